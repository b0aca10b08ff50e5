/*
 * Simulates lith development of an image as a pluggable process. prepare turns the flat parameter
 * array, indexed by the constants below, into a StandardProcessData object; every later call
 * receives that object back as processData. expose runs first for a layer. Worker threads rewrite
 * inputs in place into the starting surface and seed results with grain noise, one column at a
 * time. After that, doDevelop advances one column per iteration and adjustForIteration shifts the
 * bromide/sulfite ratio and the dilution between iterations by mutating the same data object.
 * validateParameters, fixDerivedParameters and the upgrade methods work only on the raw parameter
 * array.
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
 * This is a classic DigitalLith process. From a control perspective it performs
 * decent but there are a lot of parameters. Transparency support is integrated.
 */
public class DigitalLithClassicTransparencyProcess extends ProcessModuleBase implements ProcessModule, ProcessModuleUpgrade {
	
	/**
	 * Index constants into the parameter array; every PARAM_* array below and PARAM_DEFAULTS list
	 * their entries in this same order.
	 */
	private static final int DILUTION_TIME	= 0;
	private static final int DILUTION_FACTOR = 1;
	private static final int AREA_SIZE = 2;
	private static final int HIGHLIGHT_CONTRAST = 3;
	private static final int TRAY_MOVEMENT = 4;
	private static final int MIDTONE_GRADIENT = 5;
	private static final int BROMIDE_INCREASE = 6;
	private static final int DILUTION_INCREASE = 7;
	private static final int OVER_EXPOSURE = 8;
	private static final int DILUTION = 9;
	private static final int TRANSPARENT_DILUTION = 10;
	private static final int GRAIN = 11;
	private static final int GRAIN_GRADIENT = 12;
	private static final int SULFITE = 13;
	private static final int BROMIDE = 14;
	private static final int PROCESS_ID = 1;
	private static final String PROCESS_NAME = "Digital Lith Classic with Transparency";
	private static final String PROCESS_NAME_DE = "Digital Lith Classic mit Transparenz";
	private static final String PROCESS_DESCRIPTION = "The classic standard digital lith process supporting transparence";
	private static final String PROCESS_DESCRIPTION_DE = "Der Classic Digital Lith Standardprozess mit Unterstützung von Transparenz";
	private static final String [] PARAM_NAMES = new String [] 
			{"Dilution Time", "Dilution Factor", "Area Size", "Highlight Contrast", "Tray Movement", "Midtone Gradient", "Bromide Increase",
			"Dilution Increase", "Exposure", "Dilution", "Transparent Dilution", "Grain", "Grain Gradient", "Sulfite", "Bromide"};
	private static final String [] PARAM_NAMES_DE = new String [] 
			{"Verdünnungszeit", "Verdünnungsfaktor", "Umgebungsgröße", "Lichterkontrast", "Schalenbewegung", "Mittengradient", "Bromideanstieg",
			"Verdünnungsanstieg", "Belichtung", "Verdünnung", "Tranparenzverdünnung", "Korn", "Korngradient", "Sulfit", "Bromid"};
	private static final String [] PARAM_NAMES_WITH_UNITS = new String [] 
			{"Dilution Time (0,1,...)", "Dilution Factor (positive number)", "Area Size (0,1,...)", "Highlight Contrast (positive number)", 
			"Tray Movement (%)", "Midtone Gradient (number)", "Bromide Increase (number)",
			"Dilution Increase (number)", "Exposure (positive number)", "Dilution (positive number)", "Transparent Dilution (positive number)", 
			"Grain (>=0, <=1)", "Grain Gradient (>=0)", "Sulfite (number)", "Bromide (number)"};
	private static final String [] PARAM_NAMES_WITH_UNITS_DE = new String [] 
			{"Verdünnungszeit (0, 1,...)", "Verdünnungsfaktor (positive Zahl)", "Umgebungsgröße (0,1,...)", "Lichterkontrast (positive Zahl)", 
			"Schalenbewegung (%)", "Mittengradient (Zahl)", "Bromideanstieg (Zahl)", "Verdünnungsanstieg (Zahl)", "Belichtung (Zahl)", 
			"Verdünnung (positive Zahl)", "Transparenteverdünnung (positive Zahl)",
			"Korn (>=0, <=1)", "Korngradient (>=0)", "Sulfit (positive Zahl)", "Bromid (positive Zahl)"};
	private static final String [] PARAM_ENCODING = new String [] 
			{"dilutionTime", "dilutionFactor", "areaSize", "highlightContrast", "trayMovement", "midtoneGradient", "bromideIncrease",
			"dilutionIncrease", "overExposure", "dilution", "transparentDilution", "grain", "grainGradient", "sulfite", "bromide"};
	private static final String [] PARAM_DESCS = new String [] {
			"To better control the final result this defines the iteration step from which on the process runs with an adjusted dilution. "
			+ "The dilution is adjusted with the dilution factor ",
			"This is the factor the dilution is increased once the process reaches the dilution time",
			"Digital Lith is a local process where the value of a pixel in each iteration is computed from the pixels in an area around the pixel. "
			+ "The area size defines the radius of the area in pixels.",
			"This lets you better preserve highlight contrast. Values &gt; 1 will increase highlight contrast, a value &lt; 1 will decrease "
			+ "highlight contrast and increase shadow contrast. values will need to be &gt; 0.",
			"This lets you define the amount of tray movement. A lower value means less movement and local developer exhaustion which means the "
			+ "shadow development slows down. This is a percentage with the maximum at 100%.",
			"The midtone gradient controls midtone contrast. This can also be done before the image is handed into Digital Lith.",
			"This defines the percentage of bromide increase from one interation step to the next.",
			"This defines the percentage of dilution increase from one iteration step to the next.",
			"Sets the level of overexposure. If the processed image is too contrasty, you may want to increase this number to bring the highlights in. "
			+ "This has to be a non-negative number.",
			"This defines the virtual developer dilution. The higher this value the longer the development needs. You can also get to nice images "
			+ "with a very low dilution but the grain forming process which makes the image more look like a lith print needs more iterations "
			+ "to get to a satisfying result. This value also depends on the sulfite/bromide input. With more bromide you probably want to "
			+ "lower the dilution to get to the same development time. Value is a positive number.",
			"This defines the virtual developer dilution used in the transparent layer.",
			"This value defines the grain level used. This in some sense can be used to simulate different papers as some papers go with "
			+ "smooth grain (grain&lt;0.2) and others with pretty coarse grain. Values should be within 0 and 1.",
			"This parameter defines the grain gradient which is used to define how the grain is applied. A gradient of one is the same as in the "
			+ "standard process a gradient greater than one means the grain is applied at lower quantities in the highlights and grain "
			+ "application increases towards the shadows. Values should be greater or equal to 0.",
			"This defines the sulfite part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and "
			+ "smoother grain. More bromide will lead to longer development time and coarser clumpier grain. "
			+ "Values for both are positive numbers.",
			"This defines the bromide part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and "
			+ "smoother grain. More bromide will lead to longer development time and coarser clumpier grain. "
			+ "Values for both are positive numbers."
	};
	private static final String [] PARAM_DESCS_DE = new String [] {
			"Um das Resultat der Entwicklung besser kontrollieren zu können definiert dieser Parameter ab welcher "
			+ "Iteration die Verdünnung angepasst wird. Die Verdünnung wird mit dem Parameter Verdünnungsfaktor "
			+ "angepasst.",
			"Dies definiert den Faktor mit dem die Verdünnung verändert wird sollte die Verdünnungszeit erreicht werden.",
			"Digital Lith ist ein lokaler Prozess bei dem der Wert eines Pixels in jeder Iteration aus den "
			+ "Werten der umliegenden Pixel berechnet wird. Dieser Parameter definiert den Radius der Umgebung "
			+ "in Pixeln.",
			"Dies beeinflusst den Lichterkontrast und macht es leichter die Lichter zu durchzeichnen. Ein Wert "
			+ "größer einserhöht den Lichterkontrast, ein Wert kleiner eins verringert den Lichterkontrast",
			"Dieser Parameter definiert die Schalenbewegung. Ein kleinerer Wert entspricht einer weniger kontinuierlichen "
			+ " Bewegung was zu einer lokalen Erschöpfung des Entwicklers führt und somit die Schattenentwicklung bremst.",
			"Der Mittengradient kontrolliert den Kontrast der mittleren Grautöne. Diese Anpassung könnte auch "
			+ "ausserhalb von DigitalLith gemacht werden.",
			"Dies definiert den Bromidanstieg in jedem Iterationsschritt in Prozent.",
			"Dies definiert den Anstieg der Verdünnung in jedem Iterationsschritt in Prozent.",
			"Dies definiert die Überbelichtung. Falls das Ausgangsbild zu kontrastreich ist so können die Lichter durch "
			+ "diesen Parameter zur Entwicklung gebracht werden. Bei einem Kontrastarmen Bild kann ein negativer Wert "
			+ "hier den Kontrast des Resultats erhöhen.",
			"Dies definiert die Entwicklerverdünnung. Je höher dieser Wert, desto länger dauert die Entwicklung. "
			+ "Damit sich mehr Korn bildet kann es nötig sein die Verdünnung zu erhöhen. Dieser Wert hängt "
			+ "auch von den Werten für Bromid und Sulfit ab. Mehr Bromid im Prozess führt zu schärferem Korn. "
			+ "Dies ist eine positive Zahl.",
			"Dies definiert die Entwicklerverdünnung die genutzt wird um die Transparenzebene zu entwickeln.",
			"Dieser Wert definiert die Kornstärke und kann genutzt werden um unterschiedliche Papiere zu simulieren. "
			+ "Manche Papiere lithen mit grobem starkem Korn wohingegen andere eher mit weichem Korn lithen (&lt;0.2). "
			+ "Werte sollten zwischen 0 und 1 liegen.",
			"Dieser Wert definiert den Korngradienten der festlegt wie start die Kornstärke zu den Schatten "
			+ "hin zunimmt. Ein Wert von 1 entspreicht dem Standardprozess. Ein Wert größer 1 lässt das Korn "
			+ "zu den Schatten hin stärker werden. Dieser Wert sollte größer oder gleich 0 sein.",
			"Dies definiert den Sulfitanteil des Sulfit/Bromid Verhältnisses. Mehr Sulfit führt zu kürzeren Entwicklungszeiten "
			+ "sowie zu glatterem Korn. Weniger Sulfit erhöht die Entwicklungszeit und das Korn wird schärfer und "
			+ "klumpiger. Dieser Wert is eine positive Zahl.",
			"Dies definiert den Bromidanteil des Sulfit/Bromid Verhältnisses. Weniger Bromid führt zu kürzeren Entwicklungszeiten "
			+ "sowie zu glatterem Korn. Mehr Bromid erhöht die Entwicklungszeit und das Korn wird schärfer und "
			+ "klumpiger. Dieser Wert is eine positive Zahl."
	};

	/**
	 * Transparent dilution defaults to -1, and fixDerivedParameters replaces any value <= 0 with
	 * the normal dilution, so by default both layers develop at 20.
	 */
	private static final double [] PARAM_DEFAULTS = new double [] 
			{0,  0.0, 0, 1, 100.0,  1 , 0.0, 0.0, 0, 20.0, -1, 0.1f, 1, 2.0, 1.0};
	
	/**
	 * A single upgrade parameter; with its default of 100, upgradeParameters yields a tray
	 * movement of 0.
	 */
	private static final String [] UPGRADE_PARAM_ENCODINGS = new String [] {"slowdownShadows"};
	private static final double [] UPGRADE_PARAM_DEFAULTS = new double [] { 100.0};

	public DigitalLithClassicTransparencyProcess() {
		super(PROCESS_ID, new String[] {Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage()}, new String[] {PROCESS_NAME, PROCESS_NAME_DE},
				new String [] {PROCESS_DESCRIPTION, PROCESS_DESCRIPTION_DE}, new String [][] {PARAM_NAMES, PARAM_NAMES_DE},
				new String[][] {PARAM_NAMES_WITH_UNITS, PARAM_NAMES_WITH_UNITS_DE}, PARAM_ENCODING, new String [][] {PARAM_DESCS, PARAM_DESCS_DE}, 
				PARAM_DEFAULTS);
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
	public double[] upgradeParameters(double [] oldParameters, double [] newParameterValues) {
		// Stored as the complement of the upgrade value, so an old value of 30 becomes a tray
		// movement of 70; the caller's array is changed in place and returned.
		oldParameters[TRAY_MOVEMENT] = 100.0 - newParameterValues[0];
		return oldParameters;
	}

	@Override
	public boolean extendsProcess(int upgrade) {
		return upgrade == 0;
	}
	
	@Override
	public List<String> validateParameters(double [] parameters) {
		// Problems are collected as messages instead of thrown; an empty list means the parameters
		// passed every check.
		List<String> result = new ArrayList<String>();
		//dilution & transparent dilution must be greater than zero
		checkGreaterZero(DILUTION, parameters, result);
		checkGreaterZero(TRANSPARENT_DILUTION, parameters, result);
		//area size needs to be integer >= 0
		checkInteger(AREA_SIZE, parameters, result);
		checkGreaterEqualZero(AREA_SIZE, parameters, result);
		//bromide & sulfite need to be >= 0
		checkGreaterEqualZero(BROMIDE, parameters, result);
		checkGreaterEqualZero(SULFITE, parameters, result);
		//bromide & sulfite need to be valid
		if(parameters[BROMIDE] == 0.0 && parameters[SULFITE] == 0.0) {
			// Both zero would make bromid/(bromid+sulfit) in prepare a 0/0, so both entries are
			// reported.
			addInvalidParam(SULFITE, result);
			addInvalidParam(BROMIDE, result);
		}
		//tray movement between 0 and 100
		checkBetween(TRAY_MOVEMENT, 0.0, 100.0, true, parameters, result);
		//highlight contrast must be > 0
		checkGreaterZero(HIGHLIGHT_CONTRAST, parameters, result);
		//grain must be > 0
		checkGreaterZero(GRAIN, parameters, result);
		//grain gradient must be >= 0
		checkGreaterEqualZero(GRAIN_GRADIENT, parameters, result);
		//dilution time needs to be either 0 or > 0
		checkGreaterEqualZero(DILUTION_TIME, parameters, result);
		//dilution factor needs to be > 0
		if(parameters[DILUTION_TIME] > 0.0) {
			// The factor is only applied once dilution time is reached, so it is checked only when
			// a dilution time is set.
			checkGreaterZero(DILUTION_FACTOR, parameters, result);
		}
		return result;
	}

	@Override
	public Object prepare(double[] parameters, Dimension imageDimensions, Dimension originalImageDimension, Point imageOrigin, LogWriter logger) {
		StandardProcessData data = new StandardProcessData();
		//set real diff param
		double diffParam = parameters[OVER_EXPOSURE];
		// Negative overexposure is remapped by d' = -5 - 25/(d - 5), which keeps d' above -5 so
		// the divisor in the exposure formula below stays positive. It is continuous at 0: d = -5
		// gives -2.5, and d = -100 gives about -4.76.
		if(diffParam < 0) {
			//overexposure > 0, shadow = 0, highlights > 0
			diffParam = -5-25/(diffParam-5);
		}		
		data.dimx = imageDimensions.width;
		data.dimy = imageDimensions.height;
		// Truncated toward zero, so an area size of 2.9 becomes 2.
		data.areaSize = (int) parameters[AREA_SIZE];
		
		if(parameters[HIGHLIGHT_CONTRAST] <= 0) {
			data.highlightContrast = 100000;
		}else {
			// Stored as the reciprocal because expose uses it as an exponent: a contrast of 2
			// gives exponent 0.5, turning an input of 0.25 into 0.5. A non-positive value gets
			// exponent 100000, which drives every input below 1 to almost zero.
			data.highlightContrast = 1.0/parameters[HIGHLIGHT_CONTRAST];
		}
		//convert shadow slowdown percentage
		if(parameters[TRAY_MOVEMENT] < 0.0) {
			// Tray movement is clamped to 0..100 and inverted into a fraction: 100% gives 0 (no
			// shadow slowdown), 40% gives 0.6.
			data.slowdownShadows = 1.0;
		}else if(parameters[TRAY_MOVEMENT] > 100.0) {
			data.slowdownShadows = 0.0;
		}else {
			data.slowdownShadows = (100.0-parameters[TRAY_MOVEMENT])/100.0;
		}
		data.bromideIncrease = parameters[BROMIDE_INCREASE];
		data.dilutionIncrease = parameters[DILUTION_INCREASE];
		data.flattenTone = parameters[MIDTONE_GRADIENT];
		// Equals d/(d+5): 0 gives 0, 5 gives 0.5, and a remapped -2.5 gives -1. A negative
		// exposure can later push the exposed value below zero in the worker.
		data.exposure = 1 - 1.0/(diffParam/5.0f +1);
		data.dilution = parameters[DILUTION];
		data.transparentDilution = parameters[TRANSPARENT_DILUTION];
		// Only sulfite is scaled by 1/100. With defaults of 2 and 1, sulfit is 0.02 and
		// bromide_sulfite becomes 1/1.02, about 0.98.
		data.sulfit = parameters[SULFITE]/100.0;
		data.bromid = parameters[BROMIDE];
		data.grain = parameters[GRAIN];
		data.grainGradient = parameters[GRAIN_GRADIENT];
		data.diluteRounds = (int) parameters[DILUTION_TIME];
		data.diluteFactor = parameters[DILUTION_FACTOR];
		data.bromide_sulfite = data.bromid/(data.bromid+data.sulfit);
		//build area mask
		if(data.areaSize <= 0) {
			//1xpixel -->no mask
			data.mask = null;
		}else {
			// With an origin or an unscaled width the area size is used as given; otherwise the
			// image is a resized copy and the radius is scaled by the width ratio.
			if(imageOrigin != null || originalImageDimension.width == data.dimx) {
				//build mask for better performance
				data.mask = getWeightedMask(data.areaSize);
			}else {
				//need to scale the area size to the resized image because the area size is always defined with
				//respect to the original image size
				int scaledSize = (int)( 1.0f*data.areaSize/(1.0f* originalImageDimension.width)*data.dimx);
				// Example: area 1 on a 4000-wide original shown at 1000 gives 0.25, truncated to 0
				// and raised to 1; area 10 gives 2.
				if(scaledSize < 1) {
					//make sure the scaled size is >= 1
					scaledSize = 1;
				}
				data.mask = getWeightedMask(scaledSize);
			}
		}
		// The same object is handed back to expose, doDevelop and adjustForIteration;
		// adjustForIteration changes it between iterations.
		return data;
	}

	@Override
	public void expose( int step, boolean transparent, double [][] results, double [][] inputs, Point imageOrigin, 
			Dimension outputImageDimension, Object processData, Random randomNumberSource, int numThreads, 
			Progress progress, LogWriter logger) {
		StandardProcessData data = (StandardProcessData) processData;
		Polynomial diff;
		// With a gradient of 1 the cubic's coefficients reduce to 0, 0, 1, 0, so the plain linear
		// form is used instead.
		if(data.flattenTone == 1.0) {
			diff = Polynomial.linear( 1.0, 0.0);
		}else {
			// For any gradient the four coefficients sum to 1 and the last one is 0.
			diff = Polynomial.cubic(4.0-4.0*data.flattenTone,
				6*data.flattenTone-6.0, 3.0-2.0*data.flattenTone, 0.0);
		}
		// Half of one 8-bit step (1/512); it stands in for pure black so the power and cube below
		// never start from exactly zero.
		double ITEffectiveZero = 1.0/256.0/2.0;
		int xout1 = imageOrigin.x+ outputImageDimension.width;
		int yout1 = imageOrigin.y+ outputImageDimension.height;
		double tmpexp = data.exposure;
		double jpowGrain = data.grain;
		double grainGradient = data.grainGradient;
		// 10E-11 is 1e-10; only integer gradients other than 1 get this nudge.
		if(grainGradient != 1.0 && ((long) grainGradient) - grainGradient == 0) {
			//fix rounding errors for calculations
			grainGradient += 10E-11;
		}
		double highlightContrast = data.highlightContrast;
		// The nudge applies only to integer exponents above 1, that is, highlight contrast
		// parameters of 1/2, 1/3 and so on.
		if(highlightContrast > 1.0 && ((long) highlightContrast) - highlightContrast == 0) {
			//fix rounding errors for calculations when highlight contrast is integer due to exponent
			highlightContrast += 10E-11;
		}
		if(jpowGrain == 0.0) {
			//make sure zeros are not populated due to rounding errors --> avoid white speckles
			jpowGrain = 0.000001;
		}
		//build work distributor
		SerialDistributor dist = new SerialDistributor(imageOrigin.x, xout1);
		List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
		//execute DLT process in parallel
		for(int i=0; i< numThreads; i++) {
			// Each worker gets its own Random seeded in turn from the shared source, so the seeds
			// are reproducible. Which columns each worker draws still depends on thread timing.
			ExposeWorker w = new ExposeWorker(dist, imageOrigin.y, yout1, results, inputs, ITEffectiveZero, tmpexp, highlightContrast, 
					grainGradient, jpowGrain, diff, new Random(randomNumberSource.nextLong()), progress);	
			tasks.add(Executors.callable(w));
		}
		//run tasks and wait for them to finish
	   ExecutorService executor = Executors.newFixedThreadPool(numThreads);
		// A fresh pool is created per call and shut down in finally, so no threads outlive the
		// exposure.
		try {
			//reset
			dist.reset();
			//run and block
			executor.invokeAll(tasks);
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the final 100% progress update is skipped.
			Thread.currentThread().interrupt();
			return;
		} finally {
			executor.shutdown();
		}
		progress.update(100);
	}

	@Override
	public double getMinimumExposureValue(Object processData,Random randomNumberSource) {
		StandardProcessData data = (StandardProcessData) processData;
		// (1/256)^3 is about 5.96e-8; scaled by a random factor and the grain, so the default
		// grain of 0.1 gives at most about 5.96e-9.
		double startv = Math.pow(1.0/256.0, 3);
		startv = randomNumberSource.nextDouble()*startv*data.grain;
		return startv;
	}

	@Override
	public boolean doDevelop(int iteration, boolean transparent, double[][] nextState,
			double[][] currentState, double[][] initialState,
			Object processData, Random randomNumberSource, int x,
			LogWriter logger) {
		StandardProcessData data = (StandardProcessData) processData;
		// Set when any pixel of this column was clamped at 1, not only when all were; the loop
		// still finishes the column.
		boolean allFull = false;
		int dimx = data.dimx;
		int dimy = data.dimy;
		// When transparent is true, the transparent layer's dilution is used instead of the normal
		// one. Both are validated to be greater than zero, since they divide deltaInk.
		double dilution = transparent?data.transparentDilution:data.dilution;
		//iterate on all y positions for this x 
		for(int y=0;y<dimy;y++) {
			double around2;
			// Without a mask the neighbourhood is the 3x3 block around the pixel, clipped at the
			// image edges.
			if(data.mask == null) {
				//no mask: use the direct neighbours
				around2 = getAround(currentState, dimx, dimy, x,y,1,1.0);
			}else {
				around2 = getAroundMask(currentState, dimx, dimy, x,y,data.mask,1.0);
			}
			// Squared here, then used as a·e^a in deltaInk, so development speeds up steeply as
			// the lighter neighbourhood darkens.
			around2 *= around2;
			// A blend weighted by bromide_sulfite of a constant term from the initial surface and
			// an accelerating term from the neighbourhood. slowdownShadows·current damps the
			// second term as the pixel itself fills up.
			double deltaInk = (initialState[x][y] * (1.0-data.bromide_sulfite) + 
					(1.0-(data.slowdownShadows*currentState[x][y])) * around2 * Math.exp(around2) * data.bromide_sulfite);
			
			// Example: ratio 0.98, initial 0.1, current 0.2, neighbourhood 0.3 (squared 0.09), no
			// slowdown: deltaInk ≈ 0.002 + 0.0965 = 0.0985, divided by dilution 20 gives about
			// 0.2049.
			double nextValue = currentState[x][y] + deltaInk/dilution;
			if(nextValue > 1.0) {
				// Writes go only to nextState while neighbours are read from currentState, so
				// results do not depend on the order in which columns are developed.
				nextState[x][y] = 1.0;
				allFull = true;
			}else {
				nextState[x][y] = nextValue;
			}
		}
		return allFull;
	}

	@Override
	public void adjustForIteration(int iteration, Object processData) {
		StandardProcessData data = (StandardProcessData) processData;
		// Sulfite's weight decays by (1 - bromideIncrease/100) per iteration: a 10% increase at
		// iteration 3 multiplies sulfit by 0.81, raising the ratio. The 1e-10 added to the
		// exponent is negligible.
		data.bromide_sulfite = data.bromid/(data.bromid+data.sulfit*
				Math.pow(1-(data.bromideIncrease/100d), iteration-1+10E-11));
		// Compounds on every call: a 5% increase gives about 1.157 times the dilution after three
		// calls. Only the normal dilution is scaled here; transparentDilution keeps its prepared
		// value.
		data.dilution *= (1.0+(data.dilutionIncrease/100d));
		// The one-time dilution factor applies only on the iteration whose number equals the
		// truncated dilution time.
		if(data.diluteRounds == iteration) {
			data.dilution *= data.diluteFactor;
		}
	}
	
	/**
	 * Returns the mean of the values in the square window of radius size that are at least the
	 * centre value and at most steady. The centre always counts, so the divisor is at least 1.
	 * Example: centre 0.4 with neighbours 0.2, 0.5 and 0.6 gives 0.5.
	 */
	public double getAround(double[][]field,int width,int height,int centerx,int centery,int size,double steady) {
		int left = centerx<size ? 0 : centerx - size;
		// Near an edge the window is cut off at the image border rather than shifted, so edge
		// pixels average over fewer values.
		int right = centerx>=(width-size)? width-1 : centerx + size; 
		int top = centery<size ? 0 : centery - size;
		int bottom = centery>=(height-size)?height-1:centery + size;
		int numvals = 0;
		double val = 0;
		double centre = field[centerx][centery];
		for(int x=left;x<=right;x++) {
			for(int y=top;y<=bottom;y++) {
				if(field[x][y] >= centre && (field[x][y] <= steady || (x == centerx && y == centery))){
					numvals++;
		    		val += field[x][y];
				}
			}
		}
		val = val/numvals;
		return val;
	}
	
	public double getAroundMask(double[][]field,int width,int height,
			int centerx,int centery,double[][]mask,double steady) {
		// The radius is taken as half the mask length, for example 3 for a 7-wide mask.
		int size = mask.length/2;
		int left = centerx<size ? 0 : centerx - size;
		// When the window is clipped at the left, the mask index starts correspondingly further
		// in: radius 3 at centerx 1 gives left 0 and mleft 2.
		int mleft = centerx<size ? size - centerx: 0; 
		int right = centerx>=(width-size)? width-1 : centerx + size; 
		int top = centery<size ? 0 : centery - size;
		int mtop = centery<size ? size - centery : 0;
		int bottom = centery>=(height-size)?height-1:centery + size;
		double totalweight = 0;
		double val = 0;
		double centre = field[centerx][centery];
		for(int x=left,mx=mleft;x<=right;x++,mx++) {
			for(int y=top,my=mtop;y<=bottom;y++,my++) {
				if(field[x][y] >= centre && (field[x][y] <= steady || (x == centerx && y == centery))){
		    		val += field[x][y]*mask[mx][my];
		    		totalweight += mask[mx][my];
				}
			}
		}
		// Same selection rule as getAround, but each value is weighted by its mask entry and the
		// sum is divided by the accepted weight, not the count.
		val = val/totalweight;
		return val;
	}	
	

	@Override
	public void fixDerivedParameters(int processVersion, double [] parameters) {
		//if transparentDilution was not set use normal dilution
		if(parameters[TRANSPARENT_DILUTION] <= 0.0) {
			// Covers the default of -1 as well, so validation's greater-than-zero check on
			// transparent dilution passes for such stored parameter sets.
			parameters[TRANSPARENT_DILUTION] = parameters[DILUTION];
		}
		if(processVersion == 20250) {
			// For that process version the stored value is shifted by 100 and clamped to 0..100,
			// so -30 becomes 70.
			parameters[TRAY_MOVEMENT] = Math.max(0, Math.min(100, parameters[TRAY_MOVEMENT]+100));
		}
	}
	
	@Override
	public double getGrainParameter(Object processData) {
		// Fixed at 1 while hasGrainParameter reports false; the grain here acts through data.grain
		// in expose and getMinimumExposureValue instead.
		return 1;
	}

	@Override
	public boolean hasGrainParameter() {
		return false;
	}

	@Override
	public boolean supportsTransparency() {
		// doDevelop honours the transparent flag by switching to transparentDilution.
		return true;
	}

	@Override
	public boolean supportsBorder() {
		return true;
	}

	@Override
	public boolean isLineWise() {
		return false;
	}
	
	/**
	 * Mutable per-run state shared by reference across the process calls; dilution and
	 * bromide_sulfite are rewritten by adjustForIteration.
	 */
	public static class StandardProcessData{
		public int dimx;
		public int dimy;
		/**
		 * Null means no weighting and the 3x3 neighbourhood is used.
		 */
		public double [][] mask;
		public double bromide_sulfite;
		public double bromid;
		/**
		 * Holds sulfite already divided by 100.
		 */
		public double sulfit;
		public double grain;
		public double grainGradient;
		public double exposure;
		public double dilution;
		public double transparentDilution;
		public double bromideIncrease;
		public double dilutionIncrease;
		public double flattenTone;
		public int rounds;
		public int diluteRounds;
		public int areaSize;
		/**
		 * Holds the reciprocal of the parameter, used as an exponent.
		 */
		public double highlightContrast;
		/**
		 * Fraction 0..1, where 0 means no shadow slowdown.
		 */
		public double slowdownShadows;
		public double diluteFactor;
	}
	
	/**
	 * Worker that draws column indices from the shared distributor and, for rows ymin to ymax-1,
	 * writes inputs and results only in the columns it draws.
	 */
	private static record ExposeWorker(SerialDistributor dist, int ymin, int ymax, double[][] results, double[][] inputs, 
			double ITEffectiveZero, double tmpexp, double highlightContrast, double grainGradient, double jpowGrain, Polynomial diff, 
			Random random, Progress p) implements Runnable{
		@Override
		public void run() {
			int currIdx;
			int lastPercent = -1;
			int off = dist.getMax() - dist.getMin();
			while((currIdx = dist.nextNumber()) >= 0) {
				// Progress is the share of the column range already passed, reported only when the
				// whole-number percentage changes.
				int percent = (int) ((currIdx - dist.getMin())*100.0f/off);
				if(percent != lastPercent) {
					//update progress information
					p.update(percent);
					lastPercent = percent;
				}
				for(int y=ymin;y<ymax;y++) {
					// Pure black is replaced by 1/512 before the highlight-contrast power and the
					// midtone curve are applied.
					double val = Math.pow(inputs[currIdx][y]==0?ITEffectiveZero:inputs[currIdx][y],highlightContrast);
					inputs[currIdx][y] = diff.eval(val); //diff compresses the black
					// A linear blend toward 1 by the exposure: exposure 0.5 and value 0.2 give
					// 0.6, whose surface 0.6·e^0.6 is about 1.093.
					double exposed = (1-tmpexp)*inputs[currIdx][y]+tmpexp;
					inputs[currIdx][y] = exposed*Math.exp(exposed);//initial surface
					// Only possible with a negative exposure: -1 and value 0.3 give 2·0.3 - 1 =
					// -0.4, which is zeroed and seeded with black-level grain.
					if(exposed <= 0) {
						//make sure this never gets negative 
						inputs[currIdx][y] = 0.0;
						results[currIdx][y] = jpowGrain*Math.pow(random.nextDouble()* Math.pow(ITEffectiveZero,3), grainGradient);
					}else {
						// Grain noise grows with the cube of the exposed value: grain 0.1, exposed
						// 0.6 and gradient 1 give at most 0.1·0.216 = 0.0216.
						results[currIdx][y] = jpowGrain*Math.pow(random.nextDouble()* Math.pow(exposed,3), grainGradient);
					}
				}
			}
		}
	}
}
