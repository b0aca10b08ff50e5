package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.StreakingModule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This helper class is used to do all processing within a development pattern.
 * Creating the pattern, applying the pattern foggings and calling all streaking
 * pattern handler.
 *
 */
public class UnevenDevelopmentPattern {
	private final double[][] pattern;
	private final double[][] negative;
	private double[][] tempSpace;

	private final int width;
	private final int height;
	private final int sourceWidth;
	private final int sourceHeight;

	private final Random random;
	private final Double grain;

	/**
	 * Standard constructor for this class.
	 *
	 * @param width        The width of the pattern to create
	 * @param height       The height of the pattern to create
	 * @param sourceWidth  The width of the image, within which the patter (supposed
	 *                     to be smaller) will be places. This allows a proper
	 *                     scaling and offset calculation for the pattern, if created
	 *                     only for the image part.
	 * @param sourceHeight The height of the image, within which the patter (supposed
	 *                     to be smaller) will be places. This allows a proper
	 *                     scaling and offset calculation for the pattern, if created
	 *                     only for the image part.
	 * @param negative     An array, describing the development values created by the
	 *                     normal negative development in the same size like the
	 *                     provided width and height parameters of this instance.
	 * @param grain        The average grain size in case of film negatives. This will
	 *                     be applied during streaking adoption, when creating the
	 *                     final fogging pattern. The value can be null.
	 */
	public UnevenDevelopmentPattern(int width, int height, int sourceWidth, int sourceHeight, double[][] negative,
			Double grain) {
		this(null, width, height, sourceWidth, sourceHeight, negative, grain);
	}

	/**
	 * Alternative standard constructor for this class. This version allows also
	 * deliver an existing array to to build the development pattern. This is, for
	 * example, helpful, when using the synthetic offset pattern to create different
	 * variations of an output.
	 *
	 * @param pattern      A preexisting array with pattern. Values will be
	 *                     overwritten during pattern creation. Can be null, then a
	 *                     new one will be created.
	 * @param width        The width of the pattern to create
	 * @param height       The height of the pattern to create
	 * @param sourceWidth  The width of the image, within which the patter (supposed
	 *                     to be smaller) will be places. This allows a proper
	 *                     scaling and offset calculation for the pattern, if created
	 *                     only for the image part.
	 * @param sourceHeight The height of the image, within which the patter (supposed
	 *                     to be smaller) will be places. This allows a proper
	 *                     scaling and offset calculation for the pattern, if created
	 *                     only for the image part.
	 * @param negative     An array, describing the development values created by the
	 *                     normal negative development in the same size like the
	 *                     provided width and height parameters of this instance.
	 * @param grain        The average grain size in case of film negatives. This will
	 *                     be applied during streaking adoption, when creating the
	 *                     final fogging pattern. The value can be null.
	 */
	public UnevenDevelopmentPattern(double[][] pattern, int width, int height, int sourceWidth, int sourceHeight,
			double[][] negative, Double grain) {
		this.width = width;
		this.height = height;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;

		this.negative = negative;
		this.grain = grain;

		random = new Random();

		// A caller-supplied array is reused as-is and must be at least width by height. It is
		// zeroed here so values from an earlier run do not leak into this one, and a disabled
		// development then yields an all-zero pattern.
		this.pattern = (pattern == null ? new double[width][height] : pattern);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				this.pattern[x][y] = 0.0;
			}
		}
	}

	/**
	 * Get the final generated pattern.
	 *
	 * @return The 2D array with all individual developer densities produced by the
	 *         development pattern.
	 */
	public double[][] getPattern() {
		return pattern;
	}

	/**
	 * Multiply a provided basic strength and a correction factor
	 * {@code corrFactor} to a strength value based on the provided development
	 * {@value negative} and the provided correction mode. This a dedicated method
	 * to avoid duplicates code lines.
	 *
	 * @param strength   The basic strength value
	 * @param corrFactor The correction factor, which has been calculated, based on
	 *                   the correction type/mode.
	 * @param maxNeg     The maximum development density value within the provided
	 *                   negative
	 * @param negative   The devlopment density of the current pixel.
	 * @param mode       The correction mode.
	 * @return The calculated and replaced strenth value.
	 */
	private static double adjustStrength(double strength, double corrFactor, double maxNeg, double negative, int mode) {
		// Mode 3 scales by the pixel's own negative density, mode 2 by its distance below the
		// brightest negative value, and mode 1 by the factor alone. Mode 0 and any other value
		// return the strength unchanged.
		if (mode == 3) {
			return strength * negative * corrFactor;
		} else if (mode == 2) {
			return strength * (maxNeg - negative) * corrFactor;
		} else if (mode == 1) {
			return strength * corrFactor;
		}
		return strength;
	}

	/**
	 * Apply a bitmap pattern to the 2D dimensional development density array for an
	 * individual development.
	 *
	 * @param info       The development information object
	 * @param imageSize  The size of the entire image (if the image, to which this
	 *                   pattern is applied to was not cropped before)
	 * @param cropSource If the image, to which this development should be applied
	 *                   to was cropped before, this provides the corrdinate of the
	 *                   crop within the source image
	 * @param border     The border, which should not contain the pattern (if
	 *                   required within development settings)
	 * @param zoom       Not used when applying the bitmap pattern.
	 * @param borderColor The color of the border
	 * @param progress    Current progress, which needs to be adjusted during
	 *                    processing of this pattern.
	 */
	public void applyPattern(UnevenDevelopment info, Dimension imageSize, Point cropSource, int border, int zoom,
			double borderColor, DigitalLithBatchProgress progress) {
		// Only the magnitude is used here; a negative strength is handled through the inverse flag
		// below. Example: strength -50 with global strength 2 gives 1.0.
		double strength = (Math.abs(info.getStrength()) * info.getGlobalStrength()) / 100.0;
		if (info.usePattern() && strength > 0) {

			final int mode = info.getPatternMode();
			progress.addLogMessage(4, "UnevenDev Create: Use Pattern");

			boolean inverse = false;
			// A negative strength and the invert flag do not cancel each other; either one alone
			// inverts.
			if ((info.getStrength() < 0.0) || info.isInvert()) {
				inverse = true;
			}

			try {
				Preferences pref = Preferences.getPreferences();

				String patternFileName = info.getPatternName() + ".jpg";
				File patternDir = new File(pref.getPatternDirectory(), info.getPatternType());
				File f = new File(patternDir, patternFileName);
				if (f.isFile() && f.canRead()) {
					progress.update(0);
					BufferedImage img = Util.readImage(f);
					progress.update(20);
					if (info.getTransform() > 0) {
						img = doTransformation(img, info.getTransform());
					}

					double imgWidth = img.getWidth();
					double imgHeight = img.getHeight();
					double newWidth = imageSize.width;
					double newHeight = imageSize.height;
					int w, h;
					// The pattern bitmap is scaled to cover the target while keeping its aspect
					// ratio. Example: a 400x200 bitmap for a 300x300 image gives ratio 2 > 1, so h
					// = 300 and w = 600.
					boolean fitHeight = (imgWidth / imgHeight) > (newWidth / newHeight);
					if (fitHeight) {
						h = (int) (newHeight + 0.5);
						w = (int) (((imgWidth / imgHeight) * newHeight) + 0.5);
					} else {
						w = (int) (newWidth + 0.5);
						h = (int) (((imgHeight / imgWidth) * newWidth) + 0.5);
					}
					// One extra pixel in each direction keeps the rounded subimage below inside
					// the scaled bitmap.
					img = getScaledImage(img, new Dimension(w + 1, h + 1));
					progress.update(40);
					// The overflow is cut from the right or bottom, keeping the top-left corner. A
					// subimage shares pixel data with its parent, so later drawing on img also
					// shows in crops taken from it.
					img = img.getSubimage(0, 0, (int) (newWidth + 0.5), (int) (newHeight + 0.5));

					double max = 0, min = 1, avg = 0;

					int minX = 0, maxX = (int) newWidth, minY = 0, maxY = (int) newHeight;
					// The border is painted over the bitmap and left out of the statistics. The
					// grey is chosen by the inverse flag, so after inversion the border reads as
					// borderColor percent.
					if (border > 0 && !info.applyPatternOnBorder()) {
						Graphics g = img.getGraphics();
						float bcolor;
						if (inverse) {

							bcolor = (float) (borderColor / 100.0);
						} else {
							bcolor = (float) (1 - (borderColor / 100.0));
						}
						g.setColor(new Color(bcolor, bcolor, bcolor));
						g.fillRect(0, 0, (int) newWidth, border);
						g.fillRect(0, (int) (newHeight - border), (int) newWidth, border);
						g.fillRect(0, 0, border, (int) newHeight);
						g.fillRect((int) (newWidth - border), 0, border, (int) newHeight);
						minX = border;
						maxX = (int) newWidth - border;
						minY = border;
						maxY = (int) newHeight - border;
					}

					// Calculate the maximum and minimum values contained in the bitmap
					for (int x = minX; x < maxX; x++) {
						for (int y = minY; y < maxY; y++) {
							// Pure black, after inversion, is lifted to 1 and written back into
							// the bitmap. This keeps min above zero and makes those pixels pass
							// the val > 0 test later instead of becoming 0. Pixels inside the
							// painted border are not lifted.
							int color = img.getRGB(x, y);
							// Schwarz wäre dann 0, weiß dann 255
							double val = (((color >> 16) & 0xff) + ((color >> 8) & 0xff) + (color & 0xff)) / 3.0f;
							if (inverse) {
								val = 255 - val;
								if (val == 0.0) {
									val = 1;
									img.setRGB(x, y, 0x00FEFEFE);
								}
							} else if (val == 0.0) {
								val = 1;
								img.setRGB(x, y, 0x00010101);
							}
							val = val / 255.0;

							if (val < min) {
								min = val;
							}
							if (val > max) {
								max = val;
							}
							avg += val;
						}
					}
					progress.update(60);
					// avg is on the 0..1 scale, like min and max.
					avg = avg / ((maxX - minX) * (maxY - minY)); // avg-Wert auf 1 bezogen

					double corrFactor = 1.0;
					double maxNeg = 0.0;
					// The correction factors make the average of the mode-adjusted strength match
					// strength / avg. Example for mode 3: a pixel gives strength * negative * 1 /
					// (meanNeg * avg), which averages to strength / avg.
					if (mode != 0) {
						double neg = 0.0;
						for (int x = 0; x < width; x++) {
							for (int y = 0; y < height; y++) {
								neg = neg + negative[x][y];
								if (negative[x][y] > maxNeg) {
									maxNeg = negative[x][y];
								}
							}
						}
						neg = neg / (width * height); // avg-Wert der Eingabe
						// A uniform negative has max equal to mean, which would make mode 2 divide
						// by zero. The pattern is left all zero.
						if (maxNeg == neg) {
							// Prevent "black picture output"
							return;
						}
						// If the mean negative density is 0, corrFactor stays 1.
						if (neg > 0) {
							if (mode == 1) {
								corrFactor = 1.0 / avg;
							} else if (mode == 3) {
								corrFactor = 1.0 / (neg * avg);
							} else if (mode == 2) {
								corrFactor = 1.0 / ((maxNeg - neg) * avg);
							}
						}
						Util.logMessage(1, "XXXX -----------------");
						Util.logMessage(1, "Mode = " + mode);
						Util.logMessage(1, "avgNegative = " + neg);
						Util.logMessage(1, "avgPattern = " + avg);
						Util.logMessage(1, "corrFactor = " + corrFactor);
						Util.logMessage(1, "XXXX -----------------");
					}

					BufferedImage subimg;
					if (cropSource != null) {
						// With a crop, the matching window is taken at full scale, so cropSource
						// plus width and height must lie inside imageSize. Without one, the whole
						// bitmap is scaled down to the pattern size.
						subimg = img.getSubimage(cropSource.x, cropSource.y, width, height);
					} else {
						// Scale to the size of the pattern
						subimg = getScaledImage(img, new Dimension(width, height));
					}
					progress.update(80);

					// Maps the value piecewise linearly so that min becomes 0, avg becomes 0.5 and
					// max becomes 1, then applies the adjusted strength. Example: min 0.2, avg
					// 0.4, max 0.9 give f1 = 2.5 and f2 = 1.0, so 0.9 maps to 0.5 + 0.5 * 1.0 =
					// 1.0.
					if (info.isAutoContrast()) {
						double f1, f2;
						if (max == min) {
							f1 = 0.5;
							f2 = 0.5;
						} else {
							f1 = 0.5 / (avg - min);
							f2 = 0.5 / (max - avg);
						}
						for (int x = 0; x < width; x++) {
							for (int y = 0; y < height; y++) {
								int color = subimg.getRGB(x, y);
								double val = (((color >> 16) & 0xff) +
										((color >> 8) & 0xff) + (color & 0xff)) / 3.0f;
								if (inverse) {
									val = 255 - val;
								}
								if (val > 0) {
									val = val / 255.0;
									if (val <= avg) {
										val = (val - min) * f1 *
												adjustStrength(strength, corrFactor, maxNeg, negative[x][y], mode);
									} else {
										val = (0.5 +
												(val - avg) * f2) *
												adjustStrength(strength, corrFactor, maxNeg, negative[x][y], mode);
									}
									val = val + 0.5 * info.getAdditionalDensity();
									pattern[x][y] = val; // Set the value
								} else {
									pattern[x][y] = 0.0;
								}
							}
						}
					} else {
						// Dividing by the bitmap's average makes an average pixel contribute
						// roughly the requested strength.
						double fac = strength / avg; // Correction factor

						double bias; // Bias
						if (inverse) {
							bias = min;
							min = (255 - min) / 255.0;
						} else {
							max = max / 255.0;
							bias = (min / 255.0);
						}
						for (int x = 0; x < width; x++) {
							for (int y = 0; y < height; y++) {
								int color = subimg.getRGB(x, y);
								double val = (((color >> 16) & 0xff) + ((color >> 8) & 0xff) + (color & 0xff)) / 3.0f;
								if (inverse) {
									val = 255 - val;
								}
								if (val > 0) {
									val = (val / 255.0) - bias;
									val = val * adjustStrength(fac, corrFactor, maxNeg, negative[x][y], mode);
									val = val + avg * info.getAdditionalDensity();
									pattern[x][y] = val;
								} else {
									pattern[x][y] = 0.0;
								}
							}
						}
					}
					progress.update(100);
				}
			} // end-try
			catch (Exception ex) {
				progress.addLogMessage(1, "UnevenDev Create: Error reading and processing pattern file");
			}
		}
	}

	/**
	 * Use the provided development definition to generate fogging for an individual
	 * development. This means, apply the different pattern and scale them as
	 * requested and distribute it over the area, defined in the coordinates from
	 * {@value min} to {@value max}.
	 *
	 * @param info       The development information object
	 * @param imageSize  The size of the entire image (if the image, to which this
	 *                   pattern is applied to was not cropped before)
	 * @param cropSource If the image, to which this development should be applied
	 *                   to was cropped before, this provides the corrdinate of the
	 *                   crop within the source image
	 * @param border     The border, which should not contain the pattern (if
	 *                   required within development settings)
	 * @param zoom       The margin kept free of streaking, if the image was not
	 *                   cropped before.
	 * @param borderColor The color of the border
	 * @param progress    Current progress, which needs to be adjusted during
	 *                    processing of this pattern.
	 */
	public void create(UnevenDevelopment info, Dimension imageSize, Point cropSource, int border, int zoom,
			double borderColor, DigitalLithBatchProgress progress) {

		// Leaves the pattern as the constructor zeroed it.
		if (!info.isUsed() || !info.isEnabled() || !(info.getGlobalStrength() > 0)) {
			// return an empty pattern if used is not selected, strength is not set,
			// or if the enabled is not activated.
			return;
		}

		progress.setTopic(Util.getMessage("PROCESS_PROGRESS_PATTERN_LABEL"));
		progress.addLogMessage(4, "UnevenDev Create: Start.");

		int parallelLevel = Preferences.getPreferences().getParallelLevel();
		// A single pool is shared by all streaking modules of this call and shut down only after
		// the last one has returned.
		final ExecutorService exec = Executors.newFixedThreadPool(parallelLevel);

		// Process development pattern
		applyPattern(info, imageSize, cropSource, border, zoom, borderColor, progress);

		// Process pepper addition
		if (info.usePepper()) {
			progress.addLogMessage(4, "UnevenDev Create: Process Pepper Fogging");
			// Calculate number of grains for pepper.
			final int numGrains = (int) ((width * height) * info.getPepper());
			// Coordinates run from 1 to size - 2, so the outermost pixel frame never gets pepper,
			// and width and height must be at least 3. Example: 1000x800 with pepper 0.001 gives
			// 800 grains; repeated hits on a pixel reduce the visible count.
			for (int i = 0; i < numGrains; i++) {
				int x = random.nextInt(width - 2) + 1;
				int y = random.nextInt(height - 2) + 1;
				pattern[x][y] = 1.0;
			}
		}

		// Determine number of active steaking modules
		int steakingCount = 0;
		// This count only feeds the "n of m" progress label. It includes modules whose lookup
		// fails later.
		for (Streaking streaking : info.getStreaking()) {
			if (streaking.useStreaking()) {
				steakingCount++;
			}
		}

		int currentSteakingCount = 1;

		// Check, if any registered (and accessible) streaking module requires a temp
		// buffer
		boolean requiresTempSpace = false;

		LogWriter logWriter = Util.getStreakingLogWriter(progress);

		// Process steaking
		progress.addLogMessage(4, "UnevenDev Create: Process Streaking");

		// Check, if any registered (and accessible) streaking module requires a temp
		// buffer
		for (Streaking streaking : info.getStreaking()) {
			// The first pass only decides whether a shared temp buffer is needed; the lookup is
			// repeated in the main loop.
			if (streaking.useStreaking()) {
				final ExtensionManager.StreakingLookup lookup = ExtensionManager.getInstance().lookupStreakingModule(streaking.getStreakingType(),
						streaking.getParameters());
				if (lookup == null) {
					progress.addLogMessage(2, "UnevenDev Create: Cannot create streaking pattern for module with id "
							+ streaking.getStreakingType());
					continue;
				}
				final StreakingModule modul = lookup.streakingModule();
				requiresTempSpace = requiresTempSpace || modul.requiresTempSpace();
			}
		}
		if (requiresTempSpace) {
			// One buffer serves every module in turn. It stays null when no active module asks for
			// it.
			tempSpace = new double[width][height];
		}

		// Iterate through all streaking modules
		for (Streaking streaking : info.getStreaking()) {
			if (streaking.useStreaking()) {

				int minX = 0;
				int maxX = width;
				int minY = 0;
				int maxY = height;
				// Without a crop, a zoom-wide margin is kept free on every side. With a crop, the
				// border is given in full-image coordinates and is translated into crop-local
				// bounds. Example: border 50 and crop x 20 give minX 30; image width 1000, crop
				// width 400 at x 600 give maxX 950 - 600 = 350.
				if (!streaking.isApplyOnBorder()) {
					if (cropSource == null) {
						minX = zoom;
						maxX = width - zoom;
						minY = zoom;
						maxY = height - zoom;
					} else if (cropSource != null) {
						if (cropSource.x < border) {
							minX = border - cropSource.x;
						}
						if (cropSource.y < border) {
							minY = border - cropSource.y;
						}
						if (cropSource.x + width > imageSize.width - border) {
							maxX = (imageSize.width - border) - cropSource.x;
						}
						if (cropSource.y + height > imageSize.height - border) {
							maxY = (imageSize.height - border) - cropSource.y;
						}
					}
				}

				Point min = new Point(minX, minY);
				Point max = new Point(maxX, maxY);

				progress.setTopic(Util.getMessage("PROCESS_PROGRESS_STREAKING_LABEL", String.valueOf(currentSteakingCount), String.valueOf(steakingCount)));
				currentSteakingCount++;

				final ExtensionManager.StreakingLookup lookup = ExtensionManager.getInstance().lookupStreakingModule(streaking.getStreakingType(),
						streaking.getParameters());
				if (lookup == null) {
					progress.addLogMessage(2, "UnevenDev Create: Cannot create streaking pattern for module with id "
							+ streaking.getStreakingType());
					continue;
				}

				final StreakingModule modul = lookup.streakingModule();
				final int strTypeId = lookup.streakingType();
				final double[] params = lookup.params();

				try {
					progress.addLogMessage(4, "UnevenDev Create: Streaking pattern for module "
							+ ExtensionManager.getInstance().getStreakingTypeNameById(streaking.getStreakingType()));

					Util.logMessage(4, "Grain parameter before calling into streaking = " + grain);

					Util.logMessage(4, "Apply streaking with parameters = width = " + width + ", height = " + height + ", sourceWidth = " + sourceWidth + ", sourceHeight = "
							+ sourceHeight + (cropSource == null ? "" : ", cropSource.x = " + cropSource.x + ", cropSource.y = " + cropSource.y) + ", min.x = " + min.x + ", min.y = " + min.y + ", max.x = "
							+ max.x + ", max.y = " + max.y);
					// All modules write into the same pattern in list order, so later modules see
					// the output of earlier ones. A missing grain is passed as 1.0.
					modul.doStreaking(negative, pattern, tempSpace, new Dimension(width, height), new Dimension(sourceWidth, sourceHeight), cropSource, min, max,
							random, progress, logWriter, params, strTypeId, (grain == null ? 1.0 : grain.doubleValue()),
							info.getGlobalStrength(), parallelLevel, exec);

				} catch (Exception e) {
					progress.addLogMessage(1,
							"UnevenDev Create: Error during execution of streaking pattern for module of id " + streaking.getStreakingType() + ":" + e.getMessage(),
							e);
				}
			}
		}
		exec.shutdown();

		// Clearing the field means a later create with no temp-space module passes null again
		// instead of a stale buffer. System.gc is only a hint.
		if (tempSpace != null) {
			tempSpace = null;
			System.gc();
		}

		progress.addLogMessage(4, "UnevenDev Create: Done.");
	}

	/**
	 * Draw the image mirrored into a new image with swapped width and height.
	 *
	 * @param img The source image
	 * @return The new image.
	 */
	private static BufferedImage rotateImage(BufferedImage img) {
		int w = img.getWidth();
		int h = img.getHeight();
		// The source is stretched into the swapped size and mirrored left to right rather than
		// turned. Example: 400x200 becomes 200x400.
		BufferedImage dest = new BufferedImage(h, w, Util.getImageType(img));
		Graphics2D g2d = dest.createGraphics();
		g2d.drawImage(img, h, 0, 0, w, 0, 0, w, h, null);
		g2d.dispose();
		return dest;
	}

	/**
	 * Apply a basic transformation to the image. The follwong tranformations are
	 * supported:
	 * <ol start="0">
	 * <li>No transformation</li>
	 * <li>Rotate by 180 degrees</li>
	 * <li>Mirror left to right</li>
	 * <li>Mirror top to bottom</li>
	 * </ol>
	 *
	 * @param img           The source image
	 * @param transformType The type of the transformation, which should be applied.
	 * @return The transformed image.
	 */
	private static BufferedImage doTransformation(BufferedImage img, int transformType) {
		int w = img.getWidth();
		int h = img.getHeight();
		BufferedImage dest = Util.createLike(img);
		Graphics2D g2d = dest.createGraphics();
		// Reversing source corners flips the image; flipping both axes (type 1) equals a
		// 180-degree turn. Only types 1 to 3 draw anything into dest.
		switch (transformType) {
		case 1:
			g2d.drawImage(img, 0, 0, w, h, w, h, 0, 0, null);
			break;
		case 2:
			g2d.drawImage(img, 0, 0, w, h, w, 0, 0, h, null);
			break;
		case 3:
			g2d.drawImage(img, 0, 0, w, h, 0, h, w, 0, null);
			break;
		}
		g2d.dispose();
		return dest;
	}

	/**
	 * Get the dstination image scaled to he gven dimension.
	 *
	 * @param source The source image to scale.
	 * @param target The target dimension.
	 * @return The scaled image.
	 */
	private static BufferedImage getScaledImage(BufferedImage source, Dimension target) {
		// Returns the same instance when the size already matches, so a caller drawing on the
		// result also changes the source.
		if (source.getWidth() != target.width || source.getHeight() != target.height) {
			return ImageScaler.scaleImage(source, target, true, true);
		} else {
			return source;
		}
	}
}
