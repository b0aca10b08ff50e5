/*
 * Generates randomly placed, cosine-shaped blotches of over- or under-development on a streaking
 * frame, and migrates settings saved under earlier module ids into the current twelve-slot
 * parameter layout. doStreaking validates the parameters and derives blotch count, size and grain
 * stamping from them. It then draws each blotch as a run of strips through doStreakV or doStreakH
 * into tempSpace, between two copyFrame calls that move data between tempSpace and target. For
 * legacy settings, migrateParameters first rebuilds the thirteen-slot old layout through
 * getOldParameterIndexes and fixId, then folds its flag slots into the current DEV_MODE,
 * APPLY_MODE and IS_RELATIVE slots.
 */
package de.pelmelia.digitalLith.streakingModules;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.digitalLith.sdk.StreakingModuleBase;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public class StreakingModuleBlotchyArea4  extends StreakingModuleBase implements StreakingModule {

	/**
	 * The id that migrateModuleId returns for the current id, OLD_MODULE_ID and every legacy id;
	 * migrateParameters returns arrays stored under it unchanged.
	 */
	private static final int MODULE_ID = 1301;
    /**
     * Settings stored under this id already use the thirteen-slot OLD_PARAMETER_ENCODINGS layout,
     * so migrateParameters skips index remapping for it and only converts its flags.
     */
    private static final int OLD_MODULE_ID = 1300;
    private static final String MODULE_NAME = "Blotchy Area";
    private static final String MODULE_NAME_DE = "Fleckige Bereiche";
    private static final String MODULE_VERSION = "25.0";
    
	/**
	 * Slot indices into the current twelve-slot layout; names, units, tooltips, encodings and
	 * defaults in this class all follow this order.
	 */
	private static final int AMOUNT = 0;
	private static final int SPREAD_HORIZONTAL = 1;
	private static final int SPREAD_VERTICAL = 2;
	private static final int VARIANCE = 3;
	private static final int AMOUNT_STREAKS = 4;
	private static final int GRAIN_SIZE = 5;
	private static final int GRAIN_GRADIENT = 6;
	private static final int STRENGTH = 7;
	private static final int MISALIGN = 8;
	private static final int DEV_MODE = 9;
	private static final int APPLY_MODE = 10;
	private static final int IS_RELATIVE = 11;
	/**
	 * Slot indices into the thirteen-slot old layout. Its first nine slots match the current ones,
	 * which lets migrateParameters copy them directly; from slot 9 on the layouts differ, and
	 * OLD_IS_RELATIVE shares its value with DEV_MODE.
	 */
	private static final int OLD_IS_RELATIVE = 9;
	private static final int OLD_IS_PAPER_ONLY = 10;
	private static final int OLD_IS_INVERT = 11;
	private static final int OLD_IS_UNDER_DEVELOPMENT = 12;

	private static final String[] TYPE_NAMES = new String[] {
			MODULE_NAME,
	};
	private static final String[] TYPE_NAMES_DE = new String[] {
			MODULE_NAME_DE,
	};
	private static final int[] TYPE_IDS = new int[] {
			MODULE_ID,
	};
	private static final String[] TYPE_DESCRIPTIONS = new String[] {
			"Creates a blotchy like streaking of over or under development.",
	};
	private static final String[] TYPE_DESCRIPTIONS_DE = new String[] {
			"Erzeugt fleckige über- oder unterentwickelte Bereiche.",
	};
	
	private static final String[] PARAMETER_NAMES = new String[] {
			"Amount",
			"Horizontal/Vertical Spread",
			"Vertical Spread",
			"Variance",
			"Amount per Blotch",
			"Grain Size",
			"Grain Gradient",
			"Strength",
			"Misalignment",
    		"Develop Mode",
    		"Apply Mode",
    		"Relative",
    	};
	private static final String[] PARAMETER_NAMES_DE = new String[] {
			"Menge",
			"Horizontale/Vertikale Ausdehnung",
			"Verticale Ausdehnung",
			"Varianz",
			"Menge pro Fleck",
			"Korngröße",
			"Korngradient",
			"Stärke",
			"Versatz",
	    	"Entwicklungsmodus",
	    	"Anwendungsmodus",
	    	"Relativ",
    };
	
	private static final String[] PARAMETER_NAMES_WITH_UNITS = new String[] {
			"Amount (%)",
			"Horizontal/Vertical Spread (%)",
			"Vertical Spread (%)",
			"Variance (%)",
			"Amount per Blotch (%)",
			"Grain Size (0,1,..)",
			"Grain Gradient (>0)",
			"Strength (>0)",
			"Misalignment (%)",
			"Develop Mode",
			"Apply Mode",			
			"Relative",			
    };
	private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = new String[] {
			"Menge (%)",
			"Horizontale/Verticale Ausdehnung (%)",
			"Verticale Ausdehnung (%)",
			"Varianz (%)",
			"Menge pro Fleck (%)",
			"Korngröße (0,1,..)",
			"Korngradient (>0)",
			"Stärke (>0)",
			"Versatz (%)",
			"Entwicklungsmodus",
			"Anwendungsmodus",			
			"Relativ",			
    };

	private static final String[] TOOL_TIPS = new String[] {
			"<html><p width=300>The amount of blotchy streaking. This is a percentage of the area.</p></html>",
			"<html><p width=300>The horizontal spread of the blotches. This is a percentage of the image width.</p></html>",
			"<html><p width=300>The vertical spread of the blotches. This is a percentage of the image height.</p></html>",
			"<html><p width=300>The variance in the streak size. This is a percentage.</p></html>",
			"<html><p width=300>The amount of streaking per blotch. This is a percentage.</p></html>",
			"<html><p width=300>The grain size. This is a whole number greater or equal 0.</p></html>",
			"<html><p width=300>The grain gradient. This is a number greater 0.</p></html>",
			"<html><p width=300>The strength of the effect.</p></html>",
			"<html><p width=300>The horizontal misalignment.</p></html>",
			"<html><p width=300>Indicates if this is over or under development.</p></html>",
			"<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>",
    		"<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>",
	};
	private static final String[] TOOL_TIPS_DE = new String[] {
			"<html><p width=300>Die Fleckenmenge. Dies ist ein Prozentsatz der Bildfläche</p></html>",
			"<html><p width=300>Die horizontale Ausdehnung der Bereiche. Dies ist ein Prozentsatz der Bildbreite.</p></html>",
			"<html><p width=300>Die vertikale Ausdehnung der Bereiche. Dies ist ein Prozentsatz der Bildhöhe.</p></html>",
			"<html><p width=300>Die Varianz der Bereiche. Dies ist ein Prozentsatz.</p></html>",
			"<html><p width=300>Die Menge pro Bereich. Dies ist ein Prozentsatz.</p></html>",
			"<html><p width=300>Die Korngröße. Dies ist eine ganze Zahl größergleich 0.</p></html>",
			"<html><p width=300>Der Korngradient. Dies ist eine Zahl größer als 0.</p></html>",
			"<html><p width=300>Die Stärke des Effektes.</p></html>",
			"<html><p width=300>Der Versatz entlang der längeren Seite der Flecken. Dies ist ein Prozentsatz.</p></html>",
			"<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>",
			"<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>",
			"<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>",
    };
	
	/**
	 * Keys under which values are stored; OLD_PARAMETER_ENCODINGS matches these up to
	 * misalignment, then has four flags where this layout has two mode slots and a relative flag.
	 */
	private static final String[] PARAMETER_ENCODINGS = new String[] {
    		"amount",
    		"spreadHorizontal",
    		"spreadVertical",
    		"variance",
    		"amountPerBlotch",
    		"grainSize",
    		"grainGradient",
    		"strength",
    		"misalignment",
    		"devMode",
    		"applyMode",
    		"isRelative",
    	};
	private static final String[] OLD_PARAMETER_ENCODINGS = new String[] {
    		"amount",
    		"spreadHorizontal",
    		"spreadVertical",
    		"variance",
    		"amountPerBlotch",
    		"grainSize",
    		"grainGradient",
    		"strength",
    		"misalignment",
    		"isRelative",
    		"isPaperOnly",
    		"isInvert",
    		"isUnderDevelopment",
    	};
	
	/**
	 * Defaults in current slot order, with both modes 0 and relative off.
	 */
	private static final double[] DEFAULT_VALUES = new double[] {
    		80.0,
    		10.0,
    		4.0,
    		10.0,
    		80.0,
    		0,
    		1,
    		1.0,
    		0.1f,
    		0,
    		0,
    		0,
    	};

	/**
	 * Defaults in the old thirteen-slot order, returned for OLD_MODULE_ID; the four trailing flag
	 * slots start cleared.
	 */
	private static final double[] OLD_DEFAULT_VALUES = new double[] {
    		80.0,
    		10.0,
    		4.0,
    		10.0,
    		80.0,
    		0,
    		1,
    		1.0,
    		0.1f,
    		0.0,
    		0.0,
    		0.0,
    		0.0,
    	};
	
	/**
	 * First id of each legacy series. The BLOTCHY_ID series covers three ids and each other series
	 * four; the offset inside a series selects paper-only and under-development variants in
	 * migrateParameters.
	 */
	private static final int BLOTCHY_ID = 400;
	private static final int BLOTCHY2_ID = 405;
	private static final int BLOTCHY3_ID = 410;
	private static final int BLOTCHY_NEW = 540;
	private static final int BLOTCHY_REL = 544;

	/**
	 * Passes the language codes, then per-language arrays as parallel pairs in English, German
	 * order; each inner array must keep the parameter index order.
	 */
	public StreakingModuleBlotchyArea4(){
    	super(
    			MODULE_ID, 
    			new String[] { Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage()}, 
    					new String[] { MODULE_NAME, MODULE_NAME_DE}, 
    					MODULE_VERSION, 
    					TYPE_IDS,
    					new String[][] {TYPE_NAMES, TYPE_NAMES_DE}, 
    					new String[][] {TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE}, 
    					new String[][] {PARAMETER_NAMES, PARAMETER_NAMES_DE},
    					new String[][] {PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE}, 
    					PARAMETER_ENCODINGS,
    					new String[][] {TOOL_TIPS, TOOL_TIPS_DE}, 
    					DEFAULT_VALUES, 
    					true);
	}

    /**
     * Only an exact 1.0 counts as true; any other value, such as 0.5 or 2, reads as false.
     */
    private boolean getBoolean(int i, double[] v) {
    	return v[i] == 1.0;
    }

	@Override
	public double[] getDefaultParameterValues(int moduleID) {
        // Legacy defaults keep their own shorter layouts: seven values for the first series, which
        // has no grain size, and eight for the others, matching the names
        // getOldParameterEncodingNames gives for the same id.
        if(moduleID>= BLOTCHY_ID && moduleID<BLOTCHY_ID+3) {
        	return new double[] {
        			80.0,
        			10.0,
        			4.0,
        			10.0,
        			80.0,
        			0.1,
        			0.1,
        	};
        }
        if(moduleID>= BLOTCHY2_ID && moduleID < BLOTCHY2_ID+4) {
        	return new double[] {
        			80.0,
        			10.0,
        			4.0,
        			10.0,
        			80.0,
        			1.0,
        			0.1,
        			0.1,
        	};
        }
        if(moduleID>= BLOTCHY3_ID && moduleID < BLOTCHY3_ID+4) {
        	return new double[] {
        			80.0,
        			10.0,
        			4.0,
        			10.0,
        			80.0,
        			1.0,
        			0.1,
        			0.1,
        	};
        }
        if(moduleID>= BLOTCHY_NEW && moduleID < BLOTCHY_NEW+4) {
        	return new double[] {
        			80.0,
        			10.0,
        			4.0,
        			10.0,
        			80.0,
        			1.0,
        			0.1,
        			0.1,
        	};
        }
        // Here slot 6 is named strengthFactor by getOldParameterEncodingNames and defaults to 1.0,
        // where the other eight-value series default strength to 0.1.
        if(moduleID>= BLOTCHY_REL && moduleID < BLOTCHY_REL+4) {
        	return new double[] {
        			80.0,
        			10.0,
        			4.0,
        			10.0,
        			80.0,
        			1.0,
        			1.0,
        			0.1,
        	};
        }
        if(moduleID==OLD_MODULE_ID) {
        	return OLD_DEFAULT_VALUES;
        }
    	// Any other id, MODULE_ID included, gets the current defaults.
    	return DEFAULT_VALUES;
	}

	@Override
	public double[] flipHorizontalAndVertical(double[] parameterValues) {
		double[] res = copy(parameterValues);
		
		// Only the spread pair is passed to flip; no other slot is touched here.
		flip(res, SPREAD_HORIZONTAL, SPREAD_VERTICAL);
		
		return res;
	}
	
	/**
	 * Raises an intensity to the grain gradient: gradient 1 leaves it unchanged, while gradient 2
	 * turns 0.5 into 0.25, so smaller inputs shrink relatively more when the gradient exceeds 1.
	 */
	private double applyGradient(double val, double gradient) {
		return Math.pow(val, gradient);
	}
    
	@Override
	public List<String> validateParameters(int moduleID, double[] v) {
		// Collects an entry for every failed check instead of stopping at the first one; an empty
		// list means all checks passed.
		var invalids = new ArrayList<String>();
		
		checkGreaterZero(AMOUNT, v, invalids);
		checkGreaterEqualZero(SPREAD_HORIZONTAL, v, invalids);
		checkGreaterEqualZero(SPREAD_VERTICAL, v, invalids);
		checkGreaterZero(AMOUNT_STREAKS, v, invalids);
		checkGreaterZero(STRENGTH, v, invalids);

		checkGreaterZero(VARIANCE, v, invalids);
		checkInteger(GRAIN_SIZE, v, invalids);
		checkGreaterEqualZero(GRAIN_SIZE, v, invalids);
		checkGreaterZero(GRAIN_GRADIENT, v, invalids);
		checkBetween(MISALIGN, 0, 100, true, v, invalids);

		// Either spread may be zero alone; both at zero flags both slots.
		if(v[SPREAD_HORIZONTAL] == 0 && v[SPREAD_VERTICAL] == 0) {
			addInvalidParam(SPREAD_HORIZONTAL, invalids);
			addInvalidParam(SPREAD_VERTICAL, invalids);
		}
		
		// Modes must be whole numbers of at least zero; doStreaking reads DEV_MODE 1 as
		// under-development, APPLY_MODE 1 as invert and APPLY_MODE 2 as paper-only.
		checkInteger(DEV_MODE, v, invalids);
		checkInteger(APPLY_MODE, v, invalids);
		checkGreaterEqualZero(DEV_MODE, v, invalids);
		checkGreaterEqualZero(APPLY_MODE, v, invalids);
		checkLess(DEV_MODE, 1, true, v, invalids);
		checkLess(APPLY_MODE, 2, true, v, invalids);
		
		checkBoolean(IS_RELATIVE, v, invalids);
		
		return invalids;
	}

	@Override
	public double[] validateParameterValues(double[] v) {
		// Unlike validateParameters this repairs instead of reporting: a nonpositive amount,
		// spread, amount per blotch or strength, or a negative grain size, zeroes the first six
		// slots, AMOUNT through GRAIN_SIZE.
		double[] res = copy(v);
        
		if(res[AMOUNT]<=0 || res[SPREAD_HORIZONTAL]<=0 || res[GRAIN_SIZE]<0 || res[SPREAD_VERTICAL]<=0 || res[AMOUNT_STREAKS]<=0 || res[STRENGTH]<=0) {
       		for(int i=0; i< 6; i++) {
       			res[i] = 0;
       		}
       	}
		// Variance is floored at 0 and misalignment clamped to 0..100; STRENGTH is never rewritten
		// in this method.
		if(res[VARIANCE] < 0) {
			res[VARIANCE] = 0;
		}
		if(res[MISALIGN] < 0) {
			res[MISALIGN] = 0;
		}
		if(res[MISALIGN] > 100) {
			res[MISALIGN] = 100;
		}

       	return res;
   }

	@Override
	public boolean isUsableParameter(double[] v) {
    	// Since validateParameterValues leaves STRENGTH as given, this amounts to a test for a
    	// nonzero strength.
    	return validateParameterValues(v)[STRENGTH] != 0;
	}

	@Override
	public boolean requiresTempSpace() {
		// doStreaking draws into tempSpace, so the caller must supply it.
		return true;
	}
	
	@Override
	public boolean supportsApplyOnBorder() {
		return true;
	}
	
	@Override
	public void doStreaking(
			double[][] source, 
			double[][] tempSpace, 
			double[][] target, 
			Dimension targetDimensions, 
			Dimension partnerDimensions, 
			Point partnerWorkingPoint, 
			Point sourcePoint, 
			Point targetPoint, 
			Random rnd, 
			Progress progress, 
			LogWriter w, 
			double[] parameterValues, 
			int processID, 
			double grainParameter,
			double processStrength,
			int maxThreads,
			ExecutorService executor) {

    	String message = "Streaking Module Blotchy Area New called.";
    	w.log(LogWriter.LogLevel.INFO, message);
    	message = "Grain parameter = " + grainParameter;
    	w.log(LogWriter.LogLevel.INFO, message);

    	try {
    	
    		// From here on only the validated array is read.
    		double[] parameters = validateParameterValues(parameterValues);
    		// This return happens before either copyFrame call.
    		if(!isUsableParameter(parameters)) {
    			return;
    		}
    		boolean relative = getBoolean(IS_RELATIVE, parameters);
    		// APPLY_MODE 1 inverts the source intensity against maxVal, 2 stamps an amount from
    		// maxVal alone and ignores the source, and 0 uses the source as is.
    		boolean isInvert = parameters[APPLY_MODE] == 1.0;
    		boolean isUnderDevelopment = parameters[DEV_MODE] == 1.0;
    		boolean isPaperOnly = parameters[APPLY_MODE] == 2.0;
			// Percent parameters become fractions: amount 80 gives 0.8, and spread 10 gives 0.1 of
			// the reference dimension.
			double amount = parameters[AMOUNT] / 100;
			double spreadH = parameters[SPREAD_HORIZONTAL] / 100;
			double spreadV = parameters[SPREAD_VERTICAL] / 100;
			double stampedArea = parameters[AMOUNT_STREAKS] / 100;
			// With relative on, strength multiplies the process grain parameter; strength 2 and
			// grainParameter 0.3 give 0.6 before the processStrength scaling below.
			double grainStrength = parameters[STRENGTH] * (relative ? grainParameter: 1);
			double grainAlign = parameters[MISALIGN] / 100;
			double variance = parameters[VARIANCE] / 100;
			int grainWidth = (int)parameters[GRAIN_SIZE];
			double gradient = parameters[GRAIN_GRADIENT];

			
			// A non-null partnerWorkingPoint marks the border pass; spreads and shift limit are
			// then measured against partnerDimensions instead of targetDimensions.
			boolean is2ndPassForBorders = partnerWorkingPoint != null;

			int width = targetDimensions.width;
			int height = targetDimensions.height;

			int targetDimWidth = partnerDimensions.width;
			int targetDimHeight = partnerDimensions.height;

	        double[][] grainMap = null;
	        
	        message = "strength = " + grainStrength;
	        w.log(LogWriter.LogLevel.INFO, message);

	        // processStrength is a percentage, so 50 halves the strength; a zero result ends the
	        // run before anything is drawn.
	        grainStrength = grainStrength * processStrength / 100;
	        
	        if(grainStrength == 0) {
	        	return;
	        }

    		double hS;
    		double vS;
    		double shiftLimit;
	        // shiftLimit is misalignment times the dimension across the blotch's long axis: a wide
	        // blotch (hS greater than vS) drifts vertically within a fraction of the height, a
	        // tall one horizontally within a fraction of the width.
	        if(is2ndPassForBorders) {
	    		hS = spreadH * targetDimWidth;
	    		vS = spreadV * targetDimHeight;
	    		if(hS>vS) {
	    			shiftLimit = grainAlign * targetDimHeight;
	    		} else {
	    			shiftLimit = grainAlign * targetDimWidth;
	    		}
	        } else {
	    		hS = spreadH * width;
	    		vS = spreadV * height;
	    		if(hS>vS) {
	    			shiftLimit = grainAlign * height;
	    		} else {
	    			shiftLimit = grainAlign * width;
	    		}
	        }
    		// The count covers the frame amount times over, taking a quarter of the spread
    		// rectangle as one blotch's footprint; 1000x800 with amount 0.8, hS 100 and vS 32
    		// gives 1000*800*4*0.8/3200 = 800 blotches. A count truncated to 0 is raised to one
    		// blotch.
    		int numBlotches = (int) (width*height*4.0 * amount / (hS * vS));
    		if(numBlotches == 0) {
    			numBlotches = 1;
    		}
    		
    		// On the main pass, when the frame width differs from the partner width, grain size is
    		// rescaled by width/partnerWidth and rounded, so 2 at 500 versus 1000 gives 1;
    		// stampedArea is scaled by old/new, here doubled. If rounding yields 0, both stay
    		// unchanged.
    		if(!is2ndPassForBorders && (targetDimWidth != width)) {
    			if(grainWidth > 0) {
        			double factor = (double)width / ((double)(targetDimWidth));
        			int nextGrainWidth = (int)(grainWidth * factor + 0.5);
        			if(nextGrainWidth > 0) {
        				stampedArea = stampedArea * ((double)grainWidth) / nextGrainWidth;
        				grainWidth = nextGrainWidth;
        			}
    			}
    		}
    		
    		// Each stamp covers a grainWidth-square patch, so the per-pixel stamp probability is
    		// divided by that area: 0.8 with grain size 2 becomes 0.2. With grain size 0, grainMap
    		// stays null.
    		if(grainWidth > 0) {
    			stampedArea /= grainWidth * grainWidth;
        		grainMap = computeGrainMap(grainWidth);
    		}
    		
    		// Spreads truncated to whole pixels; comparing them picks the orientation below, and a
    		// tie is handled as a tall blotch.
    		int w2 = (int)hS;
    		int h2 = (int)vS;

    		// maxVal scales the paper-only amount and is the reference that inverted intensities
    		// are taken from in doStreakV and doStreakH.
    		double maxVal = getMax(source, width, height);
    		
    		message = "Num Blotches = " + numBlotches;
    		w.log(LogWriter.LogLevel.INFO, message);
    		// p holds the last reported percent, so progress.update runs only when the integer
    		// percentage changes.
    		int p = -1;
    		int pn;

    		// The blotches are drawn into tempSpace between this call and the final copyFrame,
    		// which repeats it with the first two arguments swapped.
    		copyFrame(tempSpace, target, width, height, sourcePoint, targetPoint);

            // Wide blotches walk the columns across the blotch and stamp a vertical strip in each;
            // the else branch mirrors this for tall blotches with rows and horizontal strips.
            if(w2>h2) {

    			for(int j=0; j<numBlotches; j++) {
    				pn = (int)(100f*j / numBlotches);
    				if(pn != p) {
    					p = pn;
    					progress.update(p);
    				}
    				
    				int x = rnd.nextInt(width);
    				// Held as a double so the per-column drift can accumulate fractions.
    				double y = rnd.nextInt(height);

    	            // The half-length grows by up to the variance: w2 100, variance 0.1 and a draw
    	            // of 0.5 give (int)(100*1.05/2) = 52.
    	            int x2Ext = (int)(w2 * (1 + variance*rnd.nextDouble())/2);
    	            int x2Start = x-x2Ext;
    	            int x2End = x+x2Ext;

    	            // the loop is clipped to the image, the cosine profile keeps the unclipped extent
    	            int xFrom = x2Start;
    	            int xTo = x2End;
    	        	if(xFrom < 0) {
    	        		xFrom = 0;
    	        	}
    	    		if(xTo >= width) {
    	    			xTo = width-1;
    	    		}
    			        	
    				// Both end columns are skipped; at the unclipped ends the profile is 0 anyway.
    				// When x2Ext is 0 the range is empty, so the zero span below is never divided
    				// by.
    				for(int i=xFrom+1; i<xTo; i++) {
    					// Raised cosine over the unclipped span, 0 at both ends and 1 at the
    					// centre; with x2Start 248 and x2End 352, column 274 gives 0.5 and column
    					// 300 gives 1.
    					double v = (Math.cos((i-x2Start) / (x2End-x2Start*1f) * Math.PI*2.0 - Math.PI) + 1) / 2f;

    	    			// The strip's half-height follows the profile and reaches h2 at the
    	    			// centre; the strength passed on is scaled by the same factor.
    	    			int yExt = (int)(h2 * v);
    					
    					// Random walk of the strip centre by up to half of shiftLimit either way
    					// per column, which makes the blotch meander.
    					y += (rnd.nextDouble() - 0.5) * shiftLimit;

    					int yStart = (int)y - yExt;
    					int yEnd = (int)y + yExt;
    					
    					doStreakV(tempSpace, source, grainMap, maxVal, rnd, yStart, yEnd, i, grainStrength * v, gradient, stampedArea, isPaperOnly, isInvert, isUnderDevelopment);
    				}

    	    	}   			
            } else {

    			for(int j=0; j<numBlotches; j++) {
    				pn = (int)(100f*j / numBlotches);
    				if(pn != p) {
    					p = pn;
    					progress.update(p);
    				}

    				int x = rnd.nextInt(width);
    				int y = rnd.nextInt(height);
    				// A double copy of x so the horizontal drift can accumulate fractions; in this
    				// branch the x2 names hold row bounds.
    				double x3 = x;

    	            // Same half-length rule as in the wide branch, using h2 along the vertical
    	            // long axis.
    	            int x2Ext = (int)(h2 * (1 + variance*rnd.nextDouble())/2);
    	            int x2Start = y-x2Ext;
    	            int x2End = y+x2Ext;

    	            // the loop is clipped to the image, the cosine profile keeps the unclipped extent
    	            int yFrom = x2Start;
    	            int yTo = x2End;
    	        	if(yFrom < 0) {
    	        		yFrom = 0;
    	        	}
    	    		if(yTo >= height) {
    	    			yTo = height-1;
    	    		}
    	        	
    				// Same end-skipping and profile as the column loop, taken over rows.
    				for(int i=yFrom+1; i<yTo; i++) {
    					double v = (Math.cos((i-x2Start) / (x2End-x2Start*1f) * Math.PI*2.0 - Math.PI) + 1) / 2f;
    	    			int xExt = (int)(w2 * v);

    	    			x3 += (rnd.nextDouble() - 0.5) * shiftLimit;
    					
    	    			int xStart = (int)x3 - xExt;
    	    			int xEnd = (int)x3 + xExt;
    					
    	    			doStreakH(tempSpace, source, grainMap, maxVal, rnd, xStart, xEnd, i, grainStrength * v, gradient, stampedArea, isPaperOnly, isInvert, isUnderDevelopment);

    				}

    	    	}   			
            }

			// Reached only without an exception; on failure the error is logged and this copy and
			// the final progress update are skipped.
			copyFrame(target, tempSpace, width, height, sourcePoint, targetPoint);

    		progress.update(100);
    	} catch(Exception e) {
    		w.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Blotchy Area New :", e);
    	}

    	w.log(LogWriter.LogLevel.INFO, "Streaking Module Blotchy Area New done.");
	
	}

	/**
	 * Stamps one column strip from start to end at column x into target, whose arrays are indexed
	 * [x][y]. Each row is hit with probability stamped, and its amount is a random fraction times
	 * a raised cosine across the clipped strip times grainVal.
	 */
	private void doStreakV(double[][] target, double[][] source, double[][] grainMap, double maxValue, Random rnd, int start, int end, int x, double grainVal, double gradient, double stamped, boolean isPaperOnly, boolean isInvert, boolean isUnderDevelopment) {

    	int height = target[0].length;
    	// Empty strips and strips wholly outside the frame are dropped before clamping.
    	if(end <= start || start>=height || end < 0) {
    		return;
    	}
    	if(start<0) {
    		start = 0;
    	}
    	// end is clamped to height, one past the last row; the bounds check in the loop skips that
    	// row.
    	if(end>=height) {
    		end = height;
    	}
    	// Under-development negates the amount, so applyGrainMap receives negative values.
    	if(isUnderDevelopment) {
    		grainVal = -grainVal;
    	}
    	for(int y=start; y<=end; y++) {
	    	if(y<0 || y>=height || rnd.nextDouble() >= stamped) {
	    		continue;
	    	}
    		// The profile is measured over the clamped range, so a strip cut by the edge peaks in
    		// the middle of its visible part.
    		double fact = (Math.cos((y-start) / (end-start * 1.0f) * Math.PI * 2.0 - Math.PI) + 1.0) / 2 * grainVal;
			// Paper-only ignores the source; invert uses maxValue minus the source, and both
			// source-based modes pass through applyGradient.
			if(isPaperOnly) {
				applyGrainMap(target, x, y, grainMap, rnd.nextDouble() * maxValue * fact); 
			} else {
		        if(isInvert) {
					applyGrainMap(target, x, y, grainMap, rnd.nextDouble() * applyGradient(maxValue - source[x][y], gradient) * fact); 
		        } else {
					applyGrainMap(target, x, y, grainMap, rnd.nextDouble() * applyGradient(source[x][y], gradient) * fact); 
		        }
			}
    	}
	}
	/**
	 * Row counterpart of doStreakV: stamps one row strip at row y, clamping against target.length,
	 * with the same probability, profile and mode rules.
	 */
	private void doStreakH(double[][] target, double[][] source, double[][] grainMap, double maxValue, Random rnd, int start, int end, int y, double grainVal, double gradient, double stamped, boolean isPaperOnly, boolean isInvert, boolean isUnderDevelopment) {

    	int width = target.length;
    	if(end <= start || start>=width || end < 0) {
    		return;
    	}
    	if(start<0) {
    		start = 0;
    	}
    	if(end>=width) {
    		end = width;
    	}
    	if(isUnderDevelopment) {
    		grainVal = -grainVal;
    	}
    	for(int x=start; x<=end; x++) {
	    	if(x<0 || x>=width || rnd.nextDouble() >= stamped) {
	    		continue;
	    	}
    		double fact = (Math.cos((x-start) / (end-start * 1.0f) * Math.PI * 2.0 - Math.PI) + 1.0) / 2 * grainVal;
			if(isPaperOnly) {
				applyGrainMap(target, x, y, grainMap, rnd.nextDouble() * maxValue * fact); 
			} else {
		        if(isInvert) {
					applyGrainMap(target, x, y, grainMap, rnd.nextDouble() * applyGradient(maxValue - source[x][y], gradient) * fact); 
		        } else {
					applyGrainMap(target, x, y, grainMap, rnd.nextDouble() * applyGradient(source[x][y], gradient) * fact); 
		        }
			}
    	}
	}


	/**
	 * Returns the offset of i inside a four-id series that starts at multiplicator, or i itself
	 * when outside it; fixId(407, 405) is 2 and fixId(542, 405) is 542.
	 */
	private int fixId(int i, int multiplicator) {
    	if(i >= multiplicator && i < multiplicator + 4) {
    		return i - multiplicator;
    	}
    	return i;
	}
	
	@Override
	public String[] getOldParameterEncodingNames(int moduleID) {
        // Nested from the innermost return outward: the relative series names slot 6
        // strengthFactor; the new, third and second series use strength; the first series has only
        // seven names and no grainSize. OLD_MODULE_ID gets the thirteen old encodings and any
        // other id the current ones.
        if(moduleID<BLOTCHY_ID || moduleID>=BLOTCHY_ID+3) {
            if(moduleID<BLOTCHY2_ID || moduleID>=BLOTCHY2_ID+4) {
                if(moduleID<BLOTCHY3_ID || moduleID>=BLOTCHY3_ID+4) {
                    if(moduleID<BLOTCHY_NEW || moduleID>=BLOTCHY_NEW+4) {
                        if(moduleID<BLOTCHY_REL || moduleID>=BLOTCHY_REL+4) {
                        	if(moduleID == OLD_MODULE_ID) {
                        		return OLD_PARAMETER_ENCODINGS;
                        	}
                        	return getParameterEncodingNames();                        	
                        }
                    	return new String[] {
                    			"amount",
                    			"spreadHorizontal",
                    			"spreadVertical",
                    			"variance",
                    			"amountPerBlotch",
                    			"grainSize",
                    			"strengthFactor",
                    			"misalignment",
                    	};
                    }
                	return new String[] {
                			"amount",
                			"spreadHorizontal",
                			"spreadVertical",
                			"variance",
                			"amountPerBlotch",
                			"grainSize",
                			"strength",
                			"misalignment",
                	};
                }
            	return new String[] {
            			"amount",
            			"spreadHorizontal",
            			"spreadVertical",
            			"variance",
            			"amountPerBlotch",
                   			"grainSize",
            			"strength",
            			"misalignment",
            	};
            }
        	return new String[] {
        			"amount",
        			"spreadHorizontal",
        			"spreadVertical",
        			"variance",
        			"amountPerBlotch",
               			"grainSize",
        			"strength",
        			"misalignment",
        	};
        }
    	return new String[] {
    			"amount",
    			"spreadHorizontal",
    			"spreadVertical",
    			"variance",
    			"amountPerBlotch",
    			"strength",
    			"misalignment",
    	};
	}

	// Maps each old-layout slot to the index in the stored old parameter array, -1 if absent.
	private int[] getOldParameterIndexes(int moduleID) {
        // Each four-id legacy series maps slots 0..5 straight, leaves grain gradient absent and
        // reads strength and misalignment from slots 6 and 7. The first series has no grain size,
        // so its strength and misalignment come from slots 5 and 6. Ids outside every series map
        // all thirteen slots to themselves.
        if(moduleID<BLOTCHY_ID || moduleID>=BLOTCHY_ID+3) {
        	if(moduleID<BLOTCHY2_ID || moduleID>=BLOTCHY2_ID+4) {
        		if(moduleID<BLOTCHY3_ID || moduleID>=BLOTCHY3_ID+4) {
                    if(moduleID<BLOTCHY_NEW || moduleID>=BLOTCHY_NEW+4) {
                        if(moduleID<BLOTCHY_REL || moduleID>=BLOTCHY_REL+4) {
    						return new int[] {
    								AMOUNT,
    								SPREAD_HORIZONTAL,
    								SPREAD_VERTICAL,
    								VARIANCE,
    								AMOUNT_STREAKS,
    								GRAIN_SIZE,
    								GRAIN_GRADIENT,
    								STRENGTH,
    								MISALIGN,
    								DEV_MODE,
    								APPLY_MODE,
    								IS_RELATIVE,
    								OLD_IS_UNDER_DEVELOPMENT,
    						};
                        }
    					return new int[] {
    							AMOUNT,
    							SPREAD_HORIZONTAL,
    							SPREAD_VERTICAL,
    							VARIANCE,
    							AMOUNT_STREAKS,
    							GRAIN_SIZE,
    							-1,
    							6,
    							7,
    					};

					}
					return new int[] {
							AMOUNT,
							SPREAD_HORIZONTAL,
							SPREAD_VERTICAL,
							VARIANCE,
							AMOUNT_STREAKS,
							GRAIN_SIZE,
							-1,
							6,
							7,
					};
				}
				return new int[] {
						AMOUNT,
						SPREAD_HORIZONTAL,
						SPREAD_VERTICAL,
						VARIANCE,
						AMOUNT_STREAKS,
						GRAIN_SIZE,
						-1,
						6,
						7,
				};
			}
			return new int[] {
					AMOUNT,
					SPREAD_HORIZONTAL,
					SPREAD_VERTICAL,
					VARIANCE,
					AMOUNT_STREAKS,
					GRAIN_SIZE,
					-1,
					6,
					7,
			};
		}
		return new int[] {
				AMOUNT,
				SPREAD_HORIZONTAL,
				SPREAD_VERTICAL,
				VARIANCE,
				AMOUNT_STREAKS,
				-1,
				-1,
				5,
				6,
		};
	}
    
	@Override
	public int migrateModuleId(int moduleID, double[] v){
		// The current id and every legacy id resolve to MODULE_ID; -1 signals an id this module
		// does not handle.
		if(moduleID == MODULE_ID || moduleID == OLD_MODULE_ID || migrates(moduleID)) {
			return MODULE_ID;
		}
		return -1;
	}

	@Override
	public double[] migrateParameters(int oldModuleID, double[] v) {
		// Arrays already in the current layout are returned as the same array.
		if(oldModuleID == MODULE_ID) {
			return v;
		}

		double[] vNew = v;
		// For OLD_MODULE_ID, v is used as is and must hold all thirteen old slots, because the
		// conversion below reads up to slot 12.
		if(oldModuleID != OLD_MODULE_ID) {
			// Slots that the index map marks -1, or that lie beyond the end of v, stay 0.
			vNew = new double[OLD_PARAMETER_ENCODINGS.length];
			
			int[] ids = getOldParameterIndexes(oldModuleID);
			for(int i=0; i<ids.length; i++) {
				if(ids[i] < 0 || ids[i] >= v.length) {
					continue;
				}
				vNew[i] = v[ids[i]];
			}
			
			// Gradient is fixed at 1.0, which leaves intensities unchanged in applyGradient, and
			// every old flag starts cleared.
			vNew[GRAIN_GRADIENT] = 1.0;
			vNew[OLD_IS_PAPER_ONLY] = 0.0;
			vNew[OLD_IS_RELATIVE] = 0.0;
			vNew[OLD_IS_INVERT] = 0.0;
			vNew[OLD_IS_UNDER_DEVELOPMENT] = 0.0;
			
			// First series: the id offset picks the variant, 1 paper-only and 2 under-development;
			// strength and misalignment are set again from v slots 5 and 6.
			if(oldModuleID >= BLOTCHY_ID && oldModuleID < BLOTCHY_ID+3) {
				vNew[GRAIN_SIZE] = 0;
				vNew[STRENGTH] = v[5];
				vNew[MISALIGN] = v[6];
				if(oldModuleID == BLOTCHY_ID+1) {
					// innen
					vNew[OLD_IS_PAPER_ONLY] = 1.0;
				} else if(oldModuleID == BLOTCHY_ID+2) {
					// unter
					vNew[OLD_IS_UNDER_DEVELOPMENT] = 1.0;
				}
			} else {
				// offset within a series: 1 = paper only, 2 = under development, 3 = both
				int subId = fixId(fixId(fixId(oldModuleID, BLOTCHY2_ID), BLOTCHY3_ID), BLOTCHY_NEW);
				// fixId leaves relative-series ids untouched because they fall in no earlier
				// series, so they are reduced here and set the relative flag; 547 gives subId 3
				// with relative on.
				if(subId >= BLOTCHY_REL && subId < BLOTCHY_REL+4) {
					subId -= BLOTCHY_REL;
					vNew[OLD_IS_RELATIVE] = 1.0;
				}
				// Ids outside every series keep subId above 3 and return the thirteen-slot array
				// without the conversion below.
				if(subId > 3) {
					return vNew;
				}
				// Offset bits: 1 sets paper-only, 2 under-development, 3 both.
				if(subId == 1 || subId == 3) {
					vNew[OLD_IS_PAPER_ONLY] = 1.0;
				}
				if(subId == 2 || subId == 3) {
					vNew[OLD_IS_UNDER_DEVELOPMENT] = 1.0;
				}
			}
		}
		
		// Old to current layout: the nine shared slots copy directly, then the four old flags fold
		// into three slots.
		double[] vNew2 = new double[PARAMETER_ENCODINGS.length];
		for(int i = 0; i< 9; i++) {
			vNew2[i] = vNew[i];
		}
		vNew2[IS_RELATIVE] = vNew[OLD_IS_RELATIVE];
		
		if(vNew[OLD_IS_UNDER_DEVELOPMENT]!=0) {
			vNew2[DEV_MODE] = 1.0;
		} else {
			vNew2[DEV_MODE] = 0.0;
		}

		// Paper-only outranks invert when both old flags are set, giving APPLY_MODE 2.
		if(vNew[OLD_IS_PAPER_ONLY]!=0) {
			vNew2[APPLY_MODE] = 2.0;
		} else if(vNew[OLD_IS_INVERT]!=0) {
			vNew2[APPLY_MODE] = 1.0;
		} else {
			vNew2[APPLY_MODE] = 0.0;
		}
		return vNew2;

	}
	

	@Override
	public boolean migrates(int oldModuleID){
		// Covers the same id ranges as the migration helpers: three ids from BLOTCHY_ID, four from
		// each other series start, plus OLD_MODULE_ID.
		return (oldModuleID >= BLOTCHY_ID && oldModuleID < BLOTCHY_ID+3) || (oldModuleID >= BLOTCHY2_ID && oldModuleID < BLOTCHY2_ID+4) || (oldModuleID >= BLOTCHY3_ID && oldModuleID < BLOTCHY3_ID+4) || (oldModuleID >= BLOTCHY_NEW && oldModuleID < BLOTCHY_NEW+4) || (oldModuleID >= BLOTCHY_REL && oldModuleID < BLOTCHY_REL+4) || oldModuleID == OLD_MODULE_ID;
	}
	
	@Override
	public boolean isBoolean(int idx) {
		return idx == IS_RELATIVE;
	}

	@Override
	public boolean isMultiSelect(int idx) {
		return idx == DEV_MODE || idx == APPLY_MODE;
	}

	@Override
	public List<String> getMultiSelectLabels(int idx, String language) {
		List<String> l = new ArrayList<>();
		// German labels are chosen only for a language string exactly equal to "DE"; any other
		// string gets English, and any other index an empty list.
		if(idx == DEV_MODE) {
			l.addAll(Arrays.asList(language.equals("DE") ? DEV_MODES_OVER_UNDER_DE : DEV_MODES_OVER_UNDER));
		} else if(idx == APPLY_MODE) {
			l.addAll(Arrays.asList(language.equals("DE") ? APPLY_MODES_DE : APPLY_MODES));
		}
		return l;
	}
	
	@Override
	public boolean hasPartnerParameter(int idx) {
		// Only the horizontal spread slot reports a partner, in line with its combined
		// Horizontal/Vertical label.
		return idx == SPREAD_HORIZONTAL;
	}	

}
