/*
 * Simulates lith-print development as a pluggable process over 2D double arrays holding image and
 * paper tones. prepare turns the fourteen numeric parameters into a mutable StandardProcessData
 * object, which every later method casts back from Object. expose converts the image into exposure
 * values and seeds the paper with random grain, using worker threads that share one column
 * distributor. doDevelop then grows one paper column at a time from each pixel's brighter
 * neighbours. adjustForIteration rewrites the dilution and bromide ratio in that same data object,
 * so their changes compound from one call to the next.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Polynomial;
import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.digitalLith.sdk.ProcessModuleBase;
import de.pelmelia.digitalLith.sdk.ProcessModuleUpgrade;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.SerialDistributor;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The classic digital lith process.
 */
public class DigitalLithClassicProcess extends ProcessModuleBase implements ProcessModule, ProcessModuleUpgrade {

	// PARAMETERS
	private static final int DILUTION_TIME = 0;
	/**
	 * Each index is one past the previous, running from 0 to 13. Every parameter array below must
	 * list its fourteen entries in exactly this order.
	 */
	private static final int DILUTION_FACTOR = DILUTION_TIME + 1; 						//1
	private static final int AREA_SIZE = DILUTION_FACTOR + 1;		    				//2 
	private static final int HIGHLIGHT_CONTRAST = AREA_SIZE + 1;  						//3
	private static final int TRAY_MOVEMENT = HIGHLIGHT_CONTRAST + 1;   					//4
	private static final int MIDTONE_GRADIENT = TRAY_MOVEMENT + 1;   					//5
	private static final int BROMIDE_INCREASE = MIDTONE_GRADIENT + 1;   				//6
	private static final int DILUTION_INCREASE = BROMIDE_INCREASE + 1;   				//7
	private static final int OVER_EXPOSURE = DILUTION_INCREASE + 1;   					//8
	private static final int DILUTION = OVER_EXPOSURE + 1;   							//9
	private static final int GRAIN = DILUTION + 1;   									//10
	private static final int GRAIN_GRADIENT = GRAIN + 1;   								//11
	private static final int SULFITE = GRAIN_GRADIENT + 1;   							//12
	private static final int BROMIDE = SULFITE + 1;   									//13
	
	// DATA
	private static final int PROCESS_ID = 0; 
	private static final String PROCESS_NAME = "Digital Lith Classic"; 
	private static final String PROCESS_NAME_DE = "Digital Lith Classic"; 
	private static final String PROCESS_DESCRIPTION =
			"The classic digital lith process";
	private static final String PROCESS_DESCRIPTION_DE =
			"Der Classic Digital Lith Standardprozess ";
	/**
	 * The German arrays and the unit-labelled arrays are positional twins of this one. The
	 * constructor pairs them by language, English first, so each must keep the same length and
	 * order.
	 */
	private static final String[] PARAM_NAMES = {
			"Dilution Time",
			"Dilution Factor",
			"Area Size",
			"Highlight Contrast",
			"Tray Movement",
			"Midtone Gradient",																	
			"Bromide Increase",
			"Dilution Increase",
			"Exposure",
			"Dilution",
			"Grain",
			"Grain Gradient",
			"Sulfite",
			"Bromide"	
	};
	private static final String[] PARAM_NAMES_DE = {
			"Verdünnungszeit",
			"Verdünnungsfaktor",
			"Umgebungsgröße",
			"Lichterkontrast",
			"Schalenbewegung",
			"Mittengradient",																	
			"Bromidanstieg",
			"Verdünnungsanstieg",
			"Belichtung",
			"Verdünnung",
			"Korn",
			"Korngradient",
			"Sulfit",
			"Bromid"	
	};

	private static final String[] PARAM_NAMES_WITH_UNITS = {
			"Dilution Time (0,1,...)",
			"Dilution Factor (positive number)",
			"Area Size (0,1,...)",
			"Highlight Contrast (positive number)",
			"Tray Movement (%)",
			"Midtone Gradient (number)",																	
			"Bromide Increase (number)",
			"Dilution Increase (number)",
			"Exposure (positive number)",
			"Dilution (positive number)",
			"Grain (>=0, <=1)",
			"Grain Gradient (>=0)",
			"Sulfite (number)",
			"Bromide (number)"	
	};
	private static final String[] PARAM_NAMES_WITH_UNITS_DE = {
			"Verdünnungszeit (0, 1,...)",
			"Verdünnungsfaktor (positive Zahl)",
			"Umgebungsgröße (0,1,...)",
			"Lichterkontrast (positive Zahl)",
			"Schalenbewegung (%)",
			"Mittengradient (Zahl)",																	
			"Bromidanstieg (Zahl)",
			"Verdünnungsanstieg (Zahl)",
			"Belichtung (Zahl)",
			"Verdünnung (positive Zahl)",
			"Korn (>=0, <=1)",
			"Korngradient (>=0)",
			"Sulfit (positive Zahl)",
			"Bromid (positive Zahl)"		
	};
	
	
	//
	//      API encodings
	//      =============
	//
	//      The encoding identifiers of the parameters, in parameter order.
	//
	private static final String[] PARAM_ENCODING = {
		// Parameters
		"dilutionTime",				// DILUTION TIME
		"dilutionFactor",			// DILUTION FACTOR
		"areaSize",					// AREA SIZE
		"highlightContrast",		// HIGHLIGHT CONTRAST
		"trayMovement",				// TRAY MOVEMENT
		"midtoneGradient",			// MIDTONE GRADIENT
		"bromideIncrease",			// BROMIDE INCREASE
		"dilutionIncrease",			// DILUTION INCREASE
		"overExposure",				// OVER EXPOSURE
		"dilution",					// DILUTION
		"grain",					// GRAIN
		"grainGradient",			// GRAIN GRADIENT
		"sulfite",					// SULFITE
		"bromide"					// BROMIDE
	};
	
	// DATA
	private static final String[] PARAM_DESCS = {
			"To better control the final result this defines the iteration step from which on the process runs with an adjusted dilution. The dilution is adjusted with the dilution factor ",
			"This is the factor the dilution is increased once the process reaches the dilution time",
			"Digital Lith is a local process where the value of a pixel in each "
			+ "iteration is computed from the pixels in an area around the pixel. "
			+ "The area size defines the radius of the area in pixels.",
			"This lets you better preserve highlight contrast. Values &gt; 1 will increase highlight contrast, a value &lt; 1 will decrease highlight contrast and increase shadow contrast. values will need to be &gt; 0.",
			"This lets you define the amount of tray movement. A lower value means less movement and local developer exhaustion which means the shadow development slows down. This is a percentage with the maximum at 100%.",
			"The midtone gradient controls midtone contrast. This can also be done before the image is handed into Digital Lith.",
			"This defines the percentage of bromide increase from one interation step to the next.",
			"This defines the percentage of dilution increase from one iteration step to the next.",
			"Sets the level of overexposure. If the processed image is too contrasty, you may want to increase this number to bring the highlights in. This has to be a non-negative number.",
			"This defines the virtual developer dilution. The higher this value the longer the development needs. You can also get to nice images with a very low dilution but the grain forming process which makes the image more look like a lith print needs more iterations to get to a satisfying result. This value also depends on the sulfite/bromide input. With more bromide you probably want to lower the dilution to get to the same development time. Value is a positive number.",
			"This value defines the grain level used. This in some sense can be used to simulate different papers as some papers go with smooth grain (grain&lt;0.2) and others with pretty coarse grain. Values should be within 0 and 1.",
			"This parameter defines the grain gradient which is used to define how the grain is applied. A gradient of one is the same as in the standard process a gradient greater than one means the grain is applied at lower quantities in the highlights and grain application increases towards the shadows. Values should be greater or equal to 0.",
			"This defines the sulfite part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and smoother grain. More bromide will lead to longer development time and coarser clumpier grain. Values for both are positive numbers.",
			"This defines the bromide part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and smoother grain. More bromide will lead to longer development time and coarser clumpier grain. Values for both are positive numbers."				
	};
	private static final String[] PARAM_DESCS_DE = {
			"Um das Resultat der Entwicklung besser kontrollieren zu können definiert dieser Parameter ab welcher Iteration die Verdünnung angepasst wird. Die Verdünnung wird mit dem Parameter Verdünnungsfaktor angepasst.",
			"Dies definiert den Faktor mit dem die Verdünnung verändert wird sollte die Verdünnungszeit erreicht werden.",
			"Digital Lith ist ein lokaler Prozess bei dem der Wert eines Pixels in jeder "
			+ "Iteration aus den Werten der umliegenden Pixel berechnet wird. Dieser "
			+ "Parameter definiert den Radius der Umgebung in Pixeln.",
			"Dies beeinflusst den Lichterkontrast und macht es leichter die Lichter zu durchzeichnen. Ein Wert größer einserhöht den Lichterkontrast, ein Wert kleiner eins verringert den Lichterkontrast",
			"Dieser Parameter definiert die Schalenbewegung. Ein kleinerer Wert entspricht einer weniger kontinuierlichen  Bewegung was zu einer lokalen Erschöpfung des Entwicklers führt und somit die Schattenentwicklung bremst.",
			"Der Mittengradient kontrolliert den Kontrast der mittleren Grautöne. Diese Anpassung könnte auch ausserhalb von DigitalLith gemacht werden.",
			"Dies definiert den Bromidanstieg in jedem Iterationsschritt in Prozent.",
			"Dies definiert den Anstieg der Verdünnung in jedem Iterationsschritt in Prozent.",
			"Dies definiert die Überbelichtung. Falls das Ausgangsbild zu kontrastreich ist so können die Lichter durch diesen Parameter zur Entwicklung gebracht werden. Bei einem Kontrastarmen Bild kann ein negativer Wert hier den Kontrast des Resultats erhöhen.",
			"Dies definiert die Entwicklerverdünnung. Je höher dieser Wert, desto länger dauert die Entwicklung. Damit sich mehr Korn bildet kann es nötig sein die Verdünnung zu erhöhen. Dieser Wert hängt auch von den Werten für Bromid und Sulfit ab. Mehr Bromid im Prozess führt zu schärferem Korn. Dies ist eine positive Zahl.",
			"Dieser Wert definiert die Kornstärke und kann genutzt werden um unterschiedliche Papiere zu simulieren. Manche Papiere lithen mit grobem starkem Korn wohingegen andere eher mit weichem Korn lithen (&lt;0.2). Werte sollten zwischen 0 und 1 liegen.",
			"Dieser Wert definiert den Korngradienten der festlegt wie start die Kornstärke zu den Schatten hin zunimmt. Ein Wert von 1 entspreicht dem Standardprozess. Ein Wert größer 1 lässt das Korn zu den Schatten hin stärker werden. Dieser Wert sollte größer oder gleich 0 sein.",		
			"Dies definiert den Sulfitanteil des Sulfit/Bromid Verhältnisses. Mehr Sulfit führt zu kürzeren Entwicklungszeiten sowie zu glatterem Korn. Weniger Sulfit erhöht die Entwicklungszeit und das Korn wird schärfer und klumpiger. Dieser Wert is eine positive Zahl.",
			"Dies definiert den Bromidanteil des Sulfit/Bromid Verhältnisses. Weniger Bromid führt zu kürzeren Entwicklungszeiten sowie zu glatterem Korn. Mehr Bromid erhöht die Entwicklungszeit und das Korn wird schärfer und klumpiger. Dieser Wert is eine positive Zahl."		
	};


	// DEFAULT VALUES
	private static final double[] PARAM_DEFAULTS = {
			 0,				// Dilution time 
			 0,				// Dilution factor
			 0, 			// Area size
			 1, 			// Highlight contrast
			100,			// Tray movement
			 1,				// Midtone gradient 
			 0,				// Bromide increase
			 0,				// Dilution increase
			 0,				// Over exposure
			20,				// Dilution
			 0.1f,			// Grain
			 1,				// Grain gradient
			 2,				// Sulfite
			 1,				// Bromide
	};
	

	
	// UPGRADE INFORMATION
	private static final String[] UPGRADE_PARAM_ENCODINGS =   
			new String[] { "slowdownShadows" };
	/**
	 * Holds one default for the single upgrade encoding, at the position matching
	 * UPGRADE_PARAM_ENCODINGS. upgradeParameters reads it through SLOWDOWN_SHADOWS_UPGRADE.
	 */
	private static final double[] UPGRADE_PARAM_DEFAULTS = 
			new double[] {    100.0    };
	
	
	public DigitalLithClassicProcess() {
		// Each localized array is given in the same order as the language codes, so English
		// entries come first and German entries second.
		super(PROCESS_ID,
				new String[] {Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage()},
				new String[] {PROCESS_NAME, PROCESS_NAME_DE},
				new String[] {PROCESS_DESCRIPTION, PROCESS_DESCRIPTION_DE},
				new String[][] {PARAM_NAMES, PARAM_NAMES_DE},
				new String[][] {PARAM_NAMES_WITH_UNITS, PARAM_NAMES_WITH_UNITS_DE},
				PARAM_ENCODING,
				new String[][] {PARAM_DESCS, PARAM_DESCS_DE},
				PARAM_DEFAULTS
		);
	}
	
	@Override
	public String[] getUpgradeParameterEncodings() {
		return UPGRADE_PARAM_ENCODINGS;
	}

	@Override
	public double[] getUpgradeDefaults() {
		return UPGRADE_PARAM_DEFAULTS;
	}

	@Override
	public double[] upgradeParameters(double[] old, double[] upgrade) {
		// Converts the older shadow-slowdown value into tray movement by subtracting it from 100.
		// For example, a slowdown of 30 becomes a tray movement of 70, and the default upgrade
		// value of 100 becomes 0. The old array is changed in place and then returned.
		old[TRAY_MOVEMENT] =  100.0 - upgrade[SLOWDOWN_SHADOWS_UPGRADE] ;
		return old;
	} 
	
	private static final int SLOWDOWN_SHADOWS_UPGRADE = 0;
	
	
	@Override
	public boolean extendsProcess(int id) {
		// Returns true for every id except this process's own id 0.
		return id != PROCESS_ID;
	}
	
	
	// VALIDATION
	@Override
	public List<String> validateParameters(double[] parameters) {
		// Collects every failing parameter instead of stopping at the first one, so an empty list
		// means all checks passed.
		List<String> invalidParameters = new ArrayList<String>();

		checkGreaterZero(DILUTION, parameters, invalidParameters);
		checkInteger(AREA_SIZE, parameters, invalidParameters);
		checkGreaterEqualZero(AREA_SIZE, parameters, invalidParameters);
		checkGreaterEqualZero(BROMIDE, parameters, invalidParameters);
		checkGreaterEqualZero(SULFITE, parameters, invalidParameters);
		// Each value can pass its own non-negative check while both are zero. That pairing would
		// make the ratio in prepare a division of zero by zero, so both are flagged together.
		if (parameters[BROMIDE] == 0 && parameters[SULFITE] == 0) {
			// Combination of both need to be > 0
			addInvalidParam(SULFITE, invalidParameters);
			addInvalidParam(BROMIDE, invalidParameters);
		}
		checkBetween(TRAY_MOVEMENT, 0, 100, true, parameters, invalidParameters);
		checkGreaterZero(HIGHLIGHT_CONTRAST, parameters, invalidParameters);
		checkGreaterEqualZero(GRAIN, parameters, invalidParameters);
		checkGreaterEqualZero(GRAIN_GRADIENT, parameters, invalidParameters);
		checkGreaterEqualZero(DILUTION_TIME, parameters, invalidParameters);
		// The dilution factor only matters once a dilution time is set, so it is checked only in
		// that case.
		if (parameters[DILUTION_TIME] > 0) {
			checkGreaterZero(DILUTION_FACTOR, parameters, invalidParameters);
		}
		
		return invalidParameters;
	}

	
	
	
	
	// PREPARATIONS
	@Override
	public Object prepare(double[] p, Dimension size,
			Dimension originalImageSize, Point borderSize,
			LogWriter log) {
		StandardProcessData data =
				new StandardProcessData();
		// Only the local copy is remapped here; the parameter array is left unchanged.
		double overExposure = p[OVER_EXPOSURE];
		
		if (overExposure < 0) {
			// Maps any negative value into the open range (-5, 0), which keeps overExposure/5+1
			// above zero when exposure is derived below. For example, -5 becomes -5-25/(-10) =
			// -2.5, which gives an exposure of 1-1/0.5 = -1.
			overExposure = -5-25/(overExposure-5);
		}

		data.dimx = size.width;
		data.dimy = size.height;
		data.areaSize = (int)p[AREA_SIZE];
		// The parameter is stored as its reciprocal because the worker raises pixel values to this
		// power. A contrast of 2 becomes 0.5, a square root, which lifts highlights. Values of
		// zero or below, which validation rejects, fall back to a very large exponent.
		if (p[HIGHLIGHT_CONTRAST] <= 0) {
			data.highlightContrast = 100000.0;
		} else {
			data.highlightContrast = 1/p[HIGHLIGHT_CONTRAST];
		}
		// Converts tray movement in percent into a shadow-slowdown fraction, clamped to 0..1. For
		// example, 100% movement gives 0 and 40% gives 0.6.
		if (p[TRAY_MOVEMENT] < 0) {
			data.slowdownShadows = 1.0;
		} else if (p[TRAY_MOVEMENT] > 100) {
			data.slowdownShadows = 0.0;
		} else {
			data.slowdownShadows = ((100-p[TRAY_MOVEMENT])/100.0);
		}
		data.bromideIncrease = p[BROMIDE_INCREASE];
		data.dilutionIncrease = p[DILUTION_INCREASE];
		data.flattenTone = p[MIDTONE_GRADIENT];
		// With no overexposure this is 0, and with 5 it is 1-1/2 = 0.5. Larger values approach but
		// never reach 1.
		data.exposure = 1-1/(overExposure/5+1);
		data.dilution = p[DILUTION];
		// Sulfite is scaled down by 100 against bromide. With the defaults, sulfite 2 becomes 0.02
		// and bromide stays 1, so the ratio below is 1/1.02, about 0.98.
		data.sulfit = p[SULFITE]/100;
		data.bromid = p[BROMIDE];
		data.grain = p[GRAIN];
		data.grainGradient = p[GRAIN_GRADIENT]; 
		data.diluteRounds = (int)p[DILUTION_TIME];
		data.diluteFactor = p[DILUTION_FACTOR];
		// When both are 0, this would be 0/0. Validation rejects that pairing in validateParameters.
		data.bromide_sulfite = data.bromid/(data.bromid + data.sulfit);
			
		// A zero area size leaves no mask, and doDevelop then falls back to the fixed radius-1
		// neighbourhood in getAround.
		if (data.areaSize <= 0) {
			data.mask = null;
		} else {
			
			// When no border is given and the working image is narrower or wider than the
			// original, the radius is scaled to the working width. For example, an area of 10 at
			// an original width of 4000 and a working width of 1000 gives (int)2.5 = 2. The result
			// never drops below 1.
			if (borderSize == null && originalImageSize.width != data.dimx) {
				int ref = (int)((0f+data.areaSize)/(originalImageSize.width) * data.dimx);
				if (ref < 1) {
					ref = 1;
				}
				data.mask = getWeightedMask(ref);
			} else {
				data.mask = getWeightedMask(data.areaSize);
			}
		}
		return data;
	}
	
	
	
	// EXPOSE
	@Override
	public void expose(int round, boolean fineParts, double[][] paper, double[][] image,
			Point borderSize, Dimension imageSize, Object data, Random random,
			int threadCount, Progress p, LogWriter log) {
		StandardProcessData procData = (StandardProcessData)data;
		double flatAmount = procData.flattenTone;
		Polynomial polynomial;
		// A gradient of exactly 1 uses a linear polynomial. Any other value uses a cubic whose
		// four coefficients sum to 1 for every flatAmount.
		if (flatAmount == 1) {
			polynomial = Polynomial.linear(1, 0);
		} else {
			polynomial = Polynomial.cubic(
					4-4*flatAmount,
					6*flatAmount-6,
					3-2*flatAmount,
					0
			);
		}
		// This value is given to each worker as its minimum. It replaces pure-zero pixels and
		// feeds the grain seed for pixels that end up non-positive.
		double direct = 1.0 / 512;
		
		int xmax = borderSize.x+imageSize.width;
		int ymax = borderSize.y+imageSize.height;
		double exp = procData.exposure;
		double grain = procData.grain;
		double gradient = procData.grainGradient;
		double hihiContrast = procData.highlightContrast;
		// A whole-number gradient other than 1, such as 2, is nudged to 2.0000000001 before the
		// worker uses it as a Math.pow exponent. The highlight exponent gets the same treatment
		// when it is a whole number above 1.
		if (gradient != 1 && gradient - (long)gradient == 0) {
			gradient += 1E-10;
		}
		if (hihiContrast > 1 && hihiContrast - (long)hihiContrast == 0) {
			hihiContrast += 1E-10;
		}
		// A grain of zero is replaced by 1E-6, so the paper still receives a small non-zero grain
		// value.
		if (grain == 0) {
			grain = 1E-6;
		}
		
		List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
		// The workers share this one distributor and each pulls column numbers from it. Columns
		// from borderSize.x up to xmax are therefore split dynamically rather than in fixed
		// blocks.
		SerialDistributor dist = new SerialDistributor(borderSize.x, xmax);

		for (int i = 0; i < threadCount; i++) {
			// Each worker gets its own Random, seeded from the caller's generator. The seeds are
			// taken in worker order before any thread starts.
			tasks.add(Executors.callable(new ExposeWorker(dist, 
					borderSize.y, 
					ymax, 
					paper, 
					image, 
					direct,
					exp, 
					hihiContrast, 
					gradient, 
					grain, 
					polynomial, 
					new Random(random.nextLong()), 
					p)));
		}

		// Executors.newFixedThreadPool rejects a thread count below 1, so threadCount must be at
		// least 1.
		ExecutorService exceutor = Executors.newFixedThreadPool(threadCount);
		try {
			// The distributor is reset just before the tasks run, so the workers start from the
			// first column.
			dist.reset();
			exceutor.invokeAll(tasks);
		} catch (InterruptedException e) {
			// On interruption the thread's interrupt flag is restored, and the method returns
			// without reporting 100% progress. The pool is still shut down in the finally block.
			Thread.currentThread().interrupt();
			return;
		} finally {
			exceutor.shutdown();
		}

		p.update(100);
	}
	
	@Override
	public double getMinimumExposureValue(Object data, Random random) {
		StandardProcessData procData = (StandardProcessData)data;
		// The result is a random value below (1/256)^3, scaled by the grain. With the default
		// grain of 0.1, it stays under about 6E-9.
		double minimum = Math.pow((1.0 / 256), 3);
		double grain = procData.grain;

		return (random.nextDouble() * minimum) * grain;
	}
	
	@Override
	public boolean doDevelop(int round, boolean fineParts, double[][] image,
			double[][] paper, double[][] exposedImage,
			Object data, Random random, int x, LogWriter log) {
		
		StandardProcessData procData = (StandardProcessData)data;
		boolean further = false;

		int dimx = procData.dimx;
		int dimy = procData.dimy;

		double tempcolor;
		// Walks every row of column x. Neighbour values are read from paper while new tones are
		// written to image, so pixels updated earlier in this column do not affect their
		// neighbours in the same call.
		for (int y = 0; y < dimy; ++y) {
			double val2;
			if (procData.mask == null) {
				// The neighbourhood value is the mean of the surrounding paper tones that are at
				// least the centre tone and no greater than 1.
				val2 = getAround(paper, dimx, dimy, x, y, 1, 1);
			} else {
				val2 = getAroundMask(paper, dimx, dimy, x, y,
						procData.mask, 1);
			}

			double val3 = val2 * val2;
			// The new tone is the old paper tone plus an increment divided by the dilution. The
			// increment mixes the exposure with a neighbourhood term, weighted by 1 -
			// bromide_sulfite and bromide_sulfite. The neighbourhood term is damped in darker
			// paper by the shadow slowdown. For example, with paper 0.5, exposure 0.1, ratio 0.98,
			// slowdown 0, neighbourhood 0.6 and dilution 20, the result is 0.5 + (0.002 +
			// 0.36*e^0.36*0.98)/20, about 0.525.
			tempcolor = paper[x][y]
					+ (exposedImage[x][y]
							* (1 - procData.bromide_sulfite) + (1 - procData.slowdownShadows
									* paper[x][y])
									* val3
									* Math.exp(val3)
									* procData.bromide_sulfite)
									/ procData.dilution;
			// Tones are capped at 1. Reaching the cap sets the return flag, so the result is true
			// if any pixel in the column saturated.
			if (tempcolor > 1) {
				image[x][y] = 1.0;
				further = true;
			} else {
				image[x][y] = tempcolor;
			}
		}
		return further;
	}
	
	@Override
	public void adjustForIteration(int round, Object data) {
		StandardProcessData procData = (StandardProcessData)data;
		// Recomputes the ratio from the stored bromide and sulfite, with sulfite shrunk by (1 -
		// bromideIncrease/100)^(round-1). For example, a 10% increase at round 3 scales sulfite by
		// 0.81. The tiny added exponent means a 100% increase gives Math.pow(0, 1E-10) = 0 at
		// round 1, so the ratio becomes 1.
		procData.bromide_sulfite =
				procData.bromid
				/(procData.bromid
						+ (procData.sulfit
								*
								Math.pow(
										(1.0-procData.bromideIncrease/100.0),
										round-1.0+0.0000000001
								)
						)
				);
		// The dilution compounds on every call, because it multiplies the value already stored by
		// the previous round. The extra factor applies only in the call whose round equals the
		// dilution time.
		procData.dilution =
				procData.dilution*(1+procData.dilutionIncrease/100);
		if (procData.diluteRounds == round) {
			procData.dilution *= procData.diluteFactor;
		}
	}
	
	// Mean of the values within the given radius around (x, y) that are at least
	// the centre value and not above max; the centre value always counts.
	public double getAround(double[][] values, int dimx, int dimy, int x, int y,
			int radius, double max) {
		// The window is clipped at the array edges. Near a corner it is smaller, so fewer values
		// take part in the mean.
		int xmin = x < radius ? 0 : x - radius;
		int xmax = x >= dimx - radius ? dimx - 1 : x + radius;
		int ymin = y < radius ? 0 : y - radius;
		int ymax = y >= dimy - radius ? dimy - 1 : y + radius;
		int count = 0;
		double center = values[x][y];
		double sum = 0.0;
		for (int ax = xmin; ax <= xmax; ax++) {
			for (int ay = ymin; ay <= ymax; ay++) {
				if (values[ax][ay] >= center
						&& (values[ax][ay] <= max || ax == x && ay == y)) {
					sum += values[ax][ay];
					count++;
				}
			}
		}
		return sum / count;
	}
	
	// Like getAround, but the values are weighted with the mask centred on (x, y).
	public double getAroundMask(double[][] values, int dimx, int dimy, int x, int y,
			double[][] mask, double max) {
		// The mask is treated as a square of side 2*radius+1, centred on (x, y). maskXmin and
		// maskYmin skip the mask rows and columns that fall outside the array when the window is
		// clipped at an edge.
		int radius = mask.length / 2;
		int xmin = x < radius ? 0 : x - radius;
		int maskXmin = x < radius ? radius - x : 0;
		int xmax = x >= dimx - radius ? dimx - 1 : x + radius;
		int ymin = y < radius ? 0 : y - radius;
		int maskYmin = y < radius ? radius - y : 0;
		int ymax = y >= dimy - radius ? dimy - 1 : y + radius;
		double center = values[x][y];
		double sum = 0.0;
		double weights = 0.0;
		int ax = xmin;
		int mx = maskXmin;
		// The mask indices mx and my advance together with ax and ay. This keeps each value paired
		// with the mask weight at the same offset from the centre.
		while (ax <= xmax) {
			int ay = ymin;
			int my = maskYmin;
			while (ay <= ymax) {
				if (values[ax][ay] >= center
						&& (values[ax][ay] <= max || ax == x && ay == y)) {
					sum += values[ax][ay] * mask[mx][my];
					weights += mask[mx][my];
				}
				ay++;
				my++;
			}
			ax++;
			mx++;
		}
		return sum / weights;
	}
	
	// DATA FOR THE PROCESS
	public static class StandardProcessData {
		public int dimx;
		public int dimy;
		public double[][] mask;
		public double bromide_sulfite;
		public double bromid;
		public double sulfit;
		public double grain;
		public double grainGradient;
		public double exposure;
		public double dilution;
		public double bromideIncrease;
		public double dilutionIncrease;
		public double flattenTone;
		public int rounds;
		public int diluteRounds;
		public int areaSize;
		public double highlightContrast;
		public double slowdownShadows;
		public double diluteFactor;
	}
	



	// WORKER FOR EXPOSE PROCESS
	private static record ExposeWorker(SerialDistributor dist, int ymin, int ymax,
			double[][] paper, double[][] image,
			double minimum, double exp, double hihiContrast, double gradient,
			double grain, Polynomial polynomial,
			Random random, Progress p)
	implements Runnable {

		@Override
		public void run() {
			int num;
			int lastPercent = -1;
			int span = dist.getMax()-dist.getMin();
			while ((num = dist.nextNumber()) >= 0) {
				// Progress is the fraction of the column range already handed out. It is reported
				// only when the whole percentage changes.
				int percent = (int)((0f+(num-dist.getMin()))*100/span);
				if (percent != lastPercent) {
					p.update(percent);
					lastPercent = percent;
				}
				// Rows run from ymin up to, but not including, ymax. Combined with the caller's
				// bounds, this covers borderSize.y up to borderSize.y+height-1.
				for (int y = ymin; y < ymax; ++y) {
					double val1;
					double val2;
					// A pure-zero pixel would stay zero under the power below, so it is first
					// replaced by the minimum.
					if (image[num][y] == 0) {
						image[num][y] = minimum;
					}
					val1 = Math.pow(image[num][y], hihiContrast);
					image[num][y] = polynomial.eval(val1);
					// Exposure pulls every value toward 1. For example, with exposure 0.5 a value
					// of 0.2 becomes 0.6, which is then stored as 0.6*e^0.6. A negative exposure
					// can push this value to zero or below.
					val2 = (1-exp)*image[num][y]+exp;
					image[num][y] = val2*Math.exp(val2);
					// For non-positive values the image is set to 0. The grain seed then comes
					// from the cube of the minimum instead of the value itself, because raising a
					// negative value to a fractional gradient would not give a usable number.
					if (val2 <= 0) {
						image[num][y] = 0;
						val2 = random.nextDouble()*Math.pow(minimum, 3);
						val2 = Math.pow(val2, gradient);
						paper[num][y] = val2 * grain;
					} else {
						// Grain is a random fraction of the value's cube, raised to the gradient
						// and scaled by the grain level. Brighter exposures therefore seed larger
						// paper values.
						val2 = random.nextDouble()*Math.pow(val2, 3);
						val2 = Math.pow(val2, gradient);
						paper[num][y] = val2 * grain;
					}

				}
			}
		}
	}
	
	@Override
	public boolean hasGrainParameter() {
		return true;
	}
	
	@Override
	public double getGrainParameter(Object data) {
		StandardProcessData procData = (StandardProcessData)data;
		// Returns the grain from prepare, before expose replaces a zero grain with its small
		// fallback value.
		return procData.grain;
	}
	
	@Override
	public boolean supportsBorder() {
		return true;
	}
	
	@Override
	public boolean isLineWise() {
		return false;
	}
	
	@Override
	public void fixDerivedParameters(int schemaVersion, double[] params) {
		// For this one schema version, 100 is added to tray movement and the result is clamped.
		// For example, -30 becomes 70 and 20 becomes 100.
		if (schemaVersion == 20250) {
			// Shift the tray movement of this schema version into the 0..100 range.
			params[TRAY_MOVEMENT] =
					Math.max(0, Math.min(100, params[TRAY_MOVEMENT]+100));
		}
	}
}
