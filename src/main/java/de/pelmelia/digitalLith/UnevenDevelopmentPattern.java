/*
 * Builds a per-pixel density field (the pattern array, width by height, indexed [x][y]) that
 * describes uneven development for one render. create is the entry point: it fills the field from
 * a grayscale pattern image through applyPattern, then sets random interior pixels to 1.0 as
 * pepper fogging, then hands the field to the streaking module of each enabled streaking entry
 * whose lookup succeeds, in list order. The modules share one fixed thread pool and an optional
 * temporary buffer, and both live only for a single create call. getPattern returns the same array
 * the constructor zeroed, so callers read the result after create finishes.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.StreakingModule;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class creates an uneven development pattern for a given size.
 * It is based on a scaled pattern image, pepper fogging and the streaking
 * patterns of the extension modules. Whether the pattern is applied on the
 * border of the image is an additional option.
 */
public class UnevenDevelopmentPattern {

	private final double [][] pattern;
	/**
	 * Read-only input for the strength modes and the streaking modules, indexed [x][y];
	 * applyPattern reads it up to width by height, so it must be at least that large.
	 */
	private final double [][] negative;
	/**
	 * Allocated only when at least one streaking module asks for it, and set back to null at the
	 * end of create.
	 */
	private double[][] tempSpace;
	private final int width, height, sourceWidth, sourceHeight;
	private final Random random;
	/**
	 * A null grain reaches the modules as 1.0.
	 */
	private final Double grain;
	
	/**
	 * A passed-in existingPattern is reused and zeroed rather than copied; it must be at least
	 * width by height, or the zeroing loop throws.
	 */
	public UnevenDevelopmentPattern(final double[][] existingPattern, 
			final int width, final int height, 
			final int sourceWidth, final int sourceHeight, 
			final double[][] negative, final Double grain) {
		this.width = width;
		this.height = height;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
		this.negative = negative;
		this.grain = grain;
		this.random = new Random();
		this.pattern = (existingPattern == null) ? new double [width][height] : existingPattern;
		
		// initialize the pattern with 0
		for (int i=0; i<width; i++) {
			for (int j=0; j<height; j++) {
				this.pattern[i][j] = 0.0;
			}
		}
	}
	
	public double[][] getPattern() {
		return this.pattern;
	}

	/**
	 * Mode 3 scales by the pixel's negative value, mode 2 by how far the pixel lies below the
	 * maximum negative, and mode 1 by scale alone; any other mode ignores scale. With strength
	 * 0.5, scale 2, maxNegative 1 and pixel 0.25, this gives 0.25 for mode 3, 0.75 for mode 2 and
	 * 1.0 for mode 1.
	 */
	private static double adjustStrength(double strength, double scale, 
			double maxNegative, double pixelNegative, int patternMode) {
		if (patternMode == 3)
			return strength * pixelNegative * scale;
		else if (patternMode == 2)
			return strength * (maxNegative-pixelNegative) * scale;
		else if (patternMode == 1)
			return strength * scale;
		else
			return strength;
	}
	
	/**
	 * The sign of the strength only selects inversion, and its magnitude is scaled by the global
	 * percentage: strength -40 with global 50 gives 0.2, inverted. A missing pattern file returns
	 * silently, and any exception is logged at level 1 while the pattern keeps whatever was
	 * already written.
	 */
	private void applyPattern(final UnevenDevelopment unevenDev, final BorderMask border, 
			final Dimension size, final Point cropSource, final DigitalLithBatchProgress progress) {
		final double strength = Math.abs(unevenDev.getStrength())*unevenDev.getGlobalStrength()/100.0;
		
		if ((!unevenDev.usePattern()) || !(strength > 0))
			return;
		
		final int patternMode = unevenDev.getPatternMode();
		
		progress.addLogMessage(4, "UnevenDev Create: Use Pattern");
		
		final boolean invert = unevenDev.getStrength()<0 || unevenDev.isInvert();
		
		try {
			final Preferences preferences = Preferences.getPreferences();
			final String patternName = unevenDev.getPatternName()+".jpg";
			final File patternDir = new File(preferences.getPatternDirectory(), 
					unevenDev.getPatternType());
			final File patternFile = new File(patternDir, patternName);

			if (!patternFile.isFile() || !patternFile.canRead())
				return;
			
			progress.update(0);
			
			BufferedImage patternImage = Util.readImage(patternFile);
			
			progress.update(20);
			
			if (unevenDev.getTransform()>0)
				patternImage = doTransformation(patternImage, unevenDev.getTransform());
			
			//get pattern image dimension
			final double iw = patternImage.getWidth();
			final double ih = patternImage.getHeight();
			
			final double dw = size.width;
			final double dh = size.height;
			int fw, fh;
			
			//get the max size of the source image
			if (iw/ih > dw/dh) {
				fh = (int)(dh+0.5);
				fw = (int)(dh*(iw/ih)+0.5);
			} else {
				fw = (int)(dw+0.5);
				fh = (int)(dw*(ih/iw)+0.5);
			}
			
			/*
			 * now scale to the width and height we got before, plus some border, then
			 *  we crop and get a fixed result
			 */
			patternImage = getScaledImage(patternImage, new Dimension(fw+1, fh+1));
			
			progress.update(40);
			
			//crop it and limit the max and black tone
			patternImage = patternImage.getSubimage(0, 0, (int)(dw+0.5), (int)(dh+0.5));

			final double pw = patternImage.getWidth();
			final double ph = patternImage.getHeight();
			
			double min = 1, max = 0, avg = 0;
			int x, x0, x1;
			int y, y0, y1;
			int rgb;
			double tone;
			double dtone;
			x0 = 0; x1 = (int)pw;
			y0 = 0; y1 = (int)ph;
			final boolean onBorder = unevenDev.applyPatternOnBorder();
			// Gathers min, max and the sum of tones in 0..1 after optional inversion. Zero tones
			// are raised to 1/255 and the pixel is rewritten so that the later passes also read a
			// non-zero tone; this keeps avg above zero for the divisions below.
			for(x=x0; x<x1; x++) {
				for (y=y0; y<y1; y++) {
					rgb = patternImage.getRGB(x, y);
					// Because its Gray image just use one channel but do us over all
					tone = ((rgb >> 16 & 0xff)+(rgb >> 8 & 0xff)+(rgb & 0xff) )/3F; 
					// avoid a zero tone, mark the pixel with the nearest non zero gray
					if (invert) {
						tone = 255-tone;
						if (tone == 0) {
							tone = 1;
							patternImage.setRGB(x, y , 0xFEFEFE);
						}
					} else if (tone == 0) {
						tone = 1;
						patternImage.setRGB(x, y , 0x010101);
					}
					
					dtone = tone / 255.0;
					
					if (dtone < min) min = dtone;
					if (dtone > max) max = dtone;
					avg = avg + dtone;
				}
			}
			
			progress.update(60);

			avg = avg / (((x1-x0)*(y1-y0)));

			double dmax = 1.0;
			double maxNegative = 0;
			
			// dmax normalises the chosen mode by the mean pattern tone and, in modes 2 and 3, by
			// the matching mean negative term; for example, mode 1 with avg 0.4 gives dmax 2.5.
			if (patternMode != 0) {
				// calculate pixel sum and maximum of used negative area
				double sum = 0;
				for (int i=0; i<width; i++) {
					for (int j=0; j<height; j++) {
						sum += negative[i][j];
						if (negative[i][j] > maxNegative)
							maxNegative = negative[i][j];
					}
				}
			
				// calculate mean value of used negative area 
				double avgNegative = sum / (width * height);
				
				// A uniform negative (maximum equal to mean) leaves the pattern unchanged, which
				// also avoids a zero divisor in mode 2.
				if (maxNegative == avgNegative) {
					return;
				}
					
				if (avgNegative > 0) {
					if (patternMode == 1)
						dmax = 1.0 / avg;
					else if (patternMode == 3)
						dmax = 1.0 / (avg * avgNegative);
					else if (patternMode == 2)
						dmax = 1.0 / (avg *(maxNegative-avgNegative));
				}
			}
			
			// With cropSource, a width by height window at that offset is cut from the size-sized
			// image; it must lie inside it, or getSubimage throws and the error is logged. Without
			// it, the whole image is rescaled to width by height.
			BufferedImage currentPatternImage;
			if (cropSource != null)
				currentPatternImage = patternImage.getSubimage(cropSource.x, cropSource.y, width, height);
			else 
				currentPatternImage = getScaledImage(patternImage, new Dimension(width, height));
			
			progress.update(80);
			
			// Piecewise-linear stretch that maps min to 0, avg to 0.5 and max to 1 before applying
			// the adjusted strength. With min 0.2, avg 0.4 and max 0.8, factor1 is 2.5 and factor2
			// is 1.25, so tone 0.3 becomes 0.25 and tone 0.6 becomes 0.75; half the additional
			// density is then added.
			if (unevenDev.isAutoContrast()) {
				double factor1, factor2;
				if (max == min) {
					factor1 = 0.5;
					factor2 = 0.5;
				} else {
					factor1 = 0.5 / (avg - min);
					factor2 = 0.5 / (max - avg);
				}
				
				for (x=0; x<width; x++)
					for (y=0; y<height; y++) {
						// Pixels inside the border mask are forced to 0 unless the pattern applies
						// on the border.
						if (onBorder || !border.get(x,y)) {
							rgb = currentPatternImage.getRGB(x, y);
							// Because its Gray image just use one channel but use all
							tone = ((rgb >> 16 & 0xff)+(rgb >> 8 & 0xff)+(rgb & 0xff) )/3F;
							if ((tone = invert? 255-tone : tone) > 0) {
								dtone = tone / 255.0;
								if (dtone <= avg)
									dtone = (dtone-min) * factor1 * adjustStrength(strength, dmax, maxNegative, negative[x][y], patternMode);
								else
									dtone = (0.5+(dtone-avg) * factor2) * adjustStrength(strength, dmax, maxNegative, negative[x][y], patternMode);
								
								pattern[x][y] = dtone + (unevenDev.getAdditionalDensity()*0.5);
							} else {
								pattern[x][y] = 0;
							}
						} else {
							pattern[x][y] = 0;
						}
					}
			} else {
				// ddiv is the offset subtracted from every tone below, so the smallest tone gives 0.
				// min is already 0..1 and, with invert, the minimum of the inverted tones.
				double strengthFactor = strength / avg;
				double ddiv = min;
				for (x=0; x<width; x++)
					for (y=0; y<height; y++) {
						if (onBorder || !border.get(x,y)) {
							rgb = currentPatternImage.getRGB(x, y);
							// Because its Gray image just use one channel but use all;
							tone = ((rgb >> 16 & 0xff)+(rgb >> 8 & 0xff)+(rgb & 0xff) )/3F;
							if ((tone = invert? 255-tone : tone)> 0) {
								dtone = (tone/255.0)-ddiv;
								dtone = dtone * adjustStrength(strengthFactor, dmax, maxNegative, negative[x][y], patternMode)  
									+ avg * unevenDev.getAdditionalDensity();
								pattern[x][y] = dtone;
							} else {
								pattern[x][y] = 0;
							}
						} else {
							pattern[x][y] = 0;
						}
					}
			}
			
			progress.update(100);
			
		} catch (Exception e) {
			progress.addLogMessage(1, "UnevenDev Create: Error reading and processing pattern file");
		}
	}
	
	/**
	 * The order matters: applyPattern writes first, pepper then overrides single pixels with 1.0,
	 * and each streaking module then works in place on that result. A non-positive global
	 * strength, or an entry that is unused or disabled, leaves the zeroed pattern untouched.
	 */
	public void create(final UnevenDevelopment unevenDev, final BorderMask border, 
			final Dimension size, final Point cropSource, final DigitalLithBatchProgress progress) {
		final Random rand = random;
		
		if (!unevenDev.isUsed() || !unevenDev.isEnabled() || !(unevenDev.getGlobalStrength()>0))
			return;
		
		progress.setTopic(Util.getMessage("PROCESS_PROGRESS_PATTERN_LABEL"));
		
		progress.addLogMessage(4, "UnevenDev Create: Start.");
		
		final int parallelLevel = Preferences.getPreferences().getParallelLevel();
		
		final ExecutorService threadPool = Executors.newFixedThreadPool(parallelLevel);
		
		applyPattern(unevenDev, border, size, cropSource, progress);
		
		// do the pepper fogging if set
		if (unevenDev.usePepper()) {
			progress.addLogMessage(4, "UnevenDev Create: Process Pepper Fogging");
			int i, x, y;
			// 100x100 with pepper 0.01 gives 100 draws. Positions fall in 1..width-2 and
			// 1..height-2, so the outermost rows and columns are never hit; repeated positions
			// mean fewer distinct pixels. Width and height must exceed 2, since Random.nextInt
			// rejects a bound of zero or less.
			int pepperCount = (int)(width * height * unevenDev.getPepper());
			for (i=0; i<pepperCount; i++) {
				x = rand.nextInt(width-2) + 1;
				y = rand.nextInt(height-2)+ 1;
				if (!border.get(x, y)) {
					pattern[x][y] = 1.0;
				}
			}
		}
		
		/*
		 * Now we add the streaking patterns of the extension modules
		 * to the uneven development.
		 */
		final ExtensionManager extensionManager = ExtensionManager.getInstance();
		
		// n counts enabled entries for the "k of n" label, including entries whose lookup later
		// fails. k advances before the lookup, so a failed entry still uses up a number.
		int n = 0;
		
		for (Streaking streaking : unevenDev.getStreaking()) {
			if (streaking.useStreaking())
				n++;
		}
		
		int k = 1;
		final LogWriter logWriter = Util.getStreakingLogWriter(progress);
		
		String message;
		
		progress.addLogMessage(4, "UnevenDev Create: Process Streaking");
		
		boolean requiresTempSpace = false;
		
		// A separate pass so that one shared buffer is allocated once, before any module runs;
		// once one module needs it, the flag stays true.
		for (Streaking streaking : unevenDev.getStreaking()) {
			if (streaking.useStreaking()) {
				final ExtensionManager.StreakingLookup streakingLookup = 
						extensionManager.lookupStreakingModule(streaking.getStreakingType(), streaking.getParameters());

				if (streakingLookup == null) {
					progress.addLogMessage(2, 
							"UnevenDev Create: Cannot create streaking pattern for module with id "+streaking.getStreakingType());
					continue;
				}
				
				final StreakingModule streakingModule = streakingLookup.streakingModule();
				
				requiresTempSpace = !requiresTempSpace ? streakingModule.requiresTempSpace() : requiresTempSpace;
			}
		}
		
		if (requiresTempSpace) {
			tempSpace = new double[width][height];
		}
		
		for (Streaking streaking : unevenDev.getStreaking()) {
			if (streaking.useStreaking()) {
				// Passing null instead of the mask lets the module also write on the border.
				final BorderMask useBorder = streaking.isApplyOnBorder() ? null : border;
				final Point targetOffset = new Point(0,0);
				final Point targetCorner = new Point(width, height);
				message = 	Util.getMessage("PROCESS_PROGRESS_STREAKING_LABEL", String.valueOf(k), String.valueOf(n));
				progress.setTopic(message);
				k++;
				
				final ExtensionManager.StreakingLookup streakingLookup = 
						extensionManager.lookupStreakingModule(streaking.getStreakingType(), streaking.getParameters());

				if (streakingLookup == null) {
					progress.addLogMessage(2, 
							"UnevenDev Create: Cannot create streaking pattern for module with id "+streaking.getStreakingType());
					continue;
				}
				
				final StreakingModule streakingModule = streakingLookup.streakingModule();
				final int typeId = streakingLookup.streakingType();
				final double[] parameters = streakingLookup.params();
				
				try {
					
					progress.addLogMessage(4, 
							"UnevenDev Create: Streaking pattern for module "+ extensionManager.getStreakingTypeNameById(streaking.getStreakingType()));
					Util.logMessage(4, "Grain parameter before calling into streaking = "+grain);
					Util.logMessage(4, "Apply streaking with parameters = width = "+width+	
							", height = "+height+ ", sourceWidth = "+sourceWidth+", sourceHeight = "+sourceHeight+
							(cropSource == null ? "" 
									: ", cropSource.x = "+cropSource.x+", cropSource.y = "+cropSource.y ));
					
					// Each module sees the output of the earlier ones. tempSpace is null unless
					// some module requested it, and it is not cleared between modules.
					streakingModule.doStreaking(negative, pattern, tempSpace, useBorder, 
							new Dimension(width, height), new Dimension(sourceWidth, sourceHeight),
							cropSource, 
							rand, progress, logWriter, parameters, typeId, 
							(grain==null)? 1.0 : grain.doubleValue(), 
							unevenDev.getGlobalStrength(), parallelLevel, threadPool);
				} catch (Exception e) {
					progress.addLogMessage(1, 
							"UnevenDev Create: Error during execution of streaking pattern for module of id "+
									streaking.getStreakingType()+":"+e.getMessage(), e);
				}
			}
		}
		
		// shutdown stops the pool from accepting new tasks but does not wait for tasks that are
		// still running.
		threadPool.shutdown();
		
		// Dropping the reference lets the large buffer be collected between renders.
		if (tempSpace != null) {
			tempSpace = null;
			System.gc();
		}
		
		progress.addLogMessage(4, "UnevenDev Create: Done.");
	}

	private static BufferedImage rotateImage(BufferedImage image) {
		final int iw = image.getWidth();
		final int ih = image.getHeight();
		
		final BufferedImage destImage = new  BufferedImage(ih, iw, Util.getImageType(image));
		final Graphics2D graphics = destImage.createGraphics();
		graphics.drawImage(image, ih, 0, 0, iw, 0, 0, iw, ih, null);
		graphics.dispose();
		
		return destImage;
	}
	
	/**
	 * Id 1 swaps both source corners, turning the image 180 degrees. Id 2 mirrors it left to right
	 * and id 3 top to bottom. Other ids draw nothing onto the new image.
	 */
	private static BufferedImage doTransformation(final BufferedImage source, final int transformationId) {
		final int width = source.getWidth();
		final int height = source.getHeight();
		
		final BufferedImage destImage = Util.createLike(source); 
		final Graphics2D graphics = destImage.createGraphics();  
		
		switch (transformationId) {
		case 1:
			graphics.drawImage(source, 0, 0, width, height, width, height, 0, 0, null);
			break;
		case 2:
			graphics.drawImage(source, 0, 0, width, height, width, 0, 0, height, null);
			break;
		case 3:
			graphics.drawImage(source, 0, 0, width, height, 0, height, width, 0, null);
			break;
		default:
			break;
		}
		
		graphics.dispose();
		return destImage;
	}
	
	/**
	 * Returns the same instance when the size already matches, so the later setRGB calls in
	 * applyPattern can change the image that was passed in.
	 */
	private static BufferedImage getScaledImage(final BufferedImage sourceImage, final Dimension outDimension) {
		if ((sourceImage.getWidth()==outDimension.width) && (sourceImage.getHeight() == outDimension.height))
			return sourceImage;
		else
			return ImageScaler.scaleImage(sourceImage, outDimension, true, true);
	}


}
