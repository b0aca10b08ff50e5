/*
 * Simulates lith printing on an image. The constructor turns the pixels into a negative density
 * array, and optionally an alpha-based one, reusing paper buffers from a previous process of the
 * same size. processImage runs the exposure steps unless it is continuing an earlier run. It then
 * develops in rounds: worker threads pull row or column indexes from a shared distributor and call
 * the process module, and the temp and lith arrays swap after each round. setResult maps the final
 * paper density through a colour lookup table into the result image, and snatch or stop end the
 * rounds early.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.digitalLith.sdk.SerialDistributor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class DigitalLithProcess {
	/**
	 * Entry count of the colour lookup table; the black-and-white path uses a 65536-entry
	 * grayscale table instead.
	 */
	private static final int LOOKUP_SIZE = 300000;
	/**
	 * Paper density indexed [x][y]; higher values print darker, since the 16-bit output writes 1
	 * minus this value as gray.
	 */
	private double[][] lithPaper;
	/**
	 * Per-pixel darkness of the source, from 0 for white to 1 for black; filled once in the
	 * constructor.
	 */
	private double[][] negative;
	/**
	 * Second buffer handed to the module's doDevelop next to lithPaper; swapped with lithPaper
	 * after each round, so the two keep trading roles.
	 */
	private double[][] tempPaper;
	private double[][] transparentLithPaper;
	private double[][] transparentNegative;
	private final BufferedImage result;
	private final int dimx;
	private final int dimy;
	private final Random random = new Random();
	private final UnevenDevelopment unevenDev;
	private final int rounds;
	/**
	 * First round in which any worker reported black; stays -1 until then and is never reset, so a
	 * continued run keeps the earlier value.
	 */
	private int blackPoint = -1;
	private boolean blackReached;
	private Dimension uiDimension;
	private int roundsNeeded = 0;
	/**
	 * Set through the synchronized setters, typically from another thread, and read by the
	 * development loop once per round.
	 */
	private boolean snatched = false, stopped = false;
	private LithProcessUI frontendUI = null;
	private final int[][] lookupTable;
	private final boolean blackAndWhite;
	private final Dimension sourceDim;
	private final Point cropSource;
	private final ProcessModule processModule;
	private ProcessModule transparencyModule;
	private final Object customProcessData;
	private DigitalLithBatchProgress batchProgress;
	/**
	 * Current round number, read by the workers through doDevelop and by
	 * getResultAdjustmentFactor.
	 */
	private int iteration;
	private final int border;
	private final double borderTone;
	private final boolean exposeBorder;
	private final int currentProcessingId;
	/**
	 * Shared counter behind getProcessingId; the first process gets id 1.
	 */
	private static int processingId = 0;
	private final boolean isTestDevelopment;
	private final boolean updateImageLabel;
	private boolean exposeTransparency;
	private int transparencyMode;
	/**
	 * True only while the workers run the transparency pass of a round.
	 */
	private boolean developTransparency = false;
	/**
	 * image is the opaque copy used for the negative; imageWithTransparency keeps the original
	 * with its alpha.
	 */
	private final BufferedImage image, imageWithTransparency;

	public DigitalLithProcess(BufferedImage image, ProcessData data, boolean isTestDevelopment) {
		this(image, data, isTestDevelopment, true);
	}

	public DigitalLithProcess(BufferedImage image, ProcessData data, boolean isTestDevelopment, boolean updateImageLabel) {
		this(null, image, data, isTestDevelopment, updateImageLabel);
	}	

	/**
	 * prev lends its buffers only when its dimensions match, so a run of test developments at the
	 * same size avoids new allocations.
	 */
	public DigitalLithProcess(DigitalLithProcess prev, BufferedImage image, ProcessData data, boolean isTestDevelopment, boolean updateImageLabel) {
		this.imageWithTransparency = image;
		this.isTestDevelopment = isTestDevelopment;
		this.updateImageLabel = updateImageLabel;

		this.transparencyMode = data.params.getAdjustments().getTransparencyMode();
		exposeTransparency = transparencyMode==ImageAdjustments.DEVELOP_TRANSPARENCY && data.params.getAdjustments().exposeTransparency();
		// A three-component colour model has no alpha band, so transparency handling is switched
		// off whatever the settings ask for.
		if (image.getColorModel().getNumComponents() == 3) {
			transparencyMode = ImageAdjustments.IGNORE_TRANSPARENCY;
			exposeTransparency = false;
			this.image = image;
		} else {
			this.image = Util.removeTransparency(this.imageWithTransparency);
		}

		currentProcessingId = getProcessingId();
		border = data.border;
		borderTone = data.params.getAdjustments().getImageBorderTone();
		exposeBorder = data.params.getAdjustments().exposeBorder();

		processModule = ExtensionManager.getInstance().getProcessModule(data.params.getProcessSettings().getProcessId());
		// The module receives a copy of the custom parameters, and its returned state object is
		// passed back to every later module call.
		customProcessData = processModule.prepare(Util.copy(data.params.getProcessSettings().getCustomParameters()), new Dimension(image.getWidth(), image.getHeight()), data.sourceDim, data.cropSource, Util.getLogWriter());

		unevenDev = data.params.getUnevenDevelopment();
		rounds = data.params.getDevelopmentTime();
		blackAndWhite = data.blackAndWhite;
		if (!blackAndWhite) {
			lookupTable = data.params.getColoring().setupLookupTable(LOOKUP_SIZE);
		} else {
			lookupTable = data.params.getColoring().setupGrayscaleLookupTable(65536);
		}

		dimx = image.getWidth();
		dimy = image.getHeight();

		boolean keepPrev = prev != null && dimx == prev.dimx && dimy == prev.dimy;			

		// lithPaper
		if (keepPrev && prev.lithPaper != null) {
			lithPaper = prev.lithPaper;
			// A reused lith buffer must be zeroed because exposure adds onto it; negative is fully
			// rewritten below.
			for (double[] lith : lithPaper) {
				Arrays.fill(lith, 0);
			}
		} else {
			lithPaper = new double[dimx][dimy];
		}

		// negative
		if (keepPrev && prev.negative != null) {
			negative = prev.negative;
		} else {
			negative = new double[dimx][dimy];				
		}

		// tempPaper
		if (keepPrev && prev.tempPaper != null) {
			tempPaper = prev.tempPaper;
		} else {
			tempPaper = new double[dimx][dimy];				
		}

		transparentLithPaper = null;
		transparentNegative = null;

		if (transparencyMode == ImageAdjustments.DEVELOP_TRANSPARENCY) {
			// transparentLithPaper
			if (keepPrev && transparencyMode == prev.transparencyMode && prev.transparentLithPaper != null) {
				transparentLithPaper = prev.transparentLithPaper;
				for (double[] lith : transparentLithPaper) {
					Arrays.fill(lith, 0);
				}
			} else {
				transparentLithPaper = new double[dimx][dimy];
			}

			// transparentNegative
			if (keepPrev && transparencyMode == prev.transparencyMode && prev.transparentNegative != null) {
				transparentNegative = prev.transparentNegative;
			} else {
				transparentNegative = new double[dimx][dimy];				
			}
			// Setting transparencyModule routes doDevelop through the call that passes the
			// developTransparency flag.
			transparencyModule = processModule;
		}

		sourceDim = data.sourceDim;
		cropSource = data.cropSource;
		for (int x = 0; x < dimx; ++x) {
			for (int y = 0; y < dimy; ++y) {
				int intVal = this.image.getRGB(x, y);
				// negative
				negative[x][y] = ((255-(((intVal >> 16) & 0xff) + ((
						intVal >> 8) & 0xff) + (intVal & 0xff)) / 3f)) / 255.0;
				// transparentNegative
				if (transparentNegative != null) {
					// Alpha becomes exposure strength: opaque 255 gives 1.0, fully transparent
					// gives 0.
					int alpha = (imageWithTransparency.getRGB(x, y) >> 24) & 0xff;
					transparentNegative[x][y] = alpha / 255.0;
				}
			}
		}		

		int imageType = BufferedImage.TYPE_INT_ARGB;
		// ARGB output is used only when the source has an alpha band and its transparency is not
		// ignored.
		if (this.imageWithTransparency.getColorModel().getNumComponents() <= 3 || transparencyMode == ImageAdjustments.IGNORE_TRANSPARENCY) {
			imageType = BufferedImage.TYPE_INT_RGB;
		}
		result = new BufferedImage(dimx, dimy, imageType);
	}

	/**
	 * A null processContinue means a fresh run with exposure; a continue type skips exposure and
	 * resumes development from the stored round count.
	 */
	public void processImage(LithProcessUI frontendUI, LithProcessUI ui, Dimension uiDimension, ProcessContinueType processContinue) {
		this.frontendUI = frontendUI;
		this.uiDimension = uiDimension;
		batchProgress = new DigitalLithBatchProgress(ui, currentProcessingId);
		batchProgress.addLogMessage(4, "ProcessImage of size ("+image.getWidth()+"x"+image.getHeight()+")");
		if (processContinue == null) {
			expose(processContinue);
		}
		develop_threaded(processContinue);
		setResult();
	}

	public synchronized void snatch() {
		snatched = true;
	}

	public synchronized void stop() {
		stopped = true;
	}

	public boolean getIsTestDevelopment() {
		return isTestDevelopment;
	}

	public int getRoundsNeeded() {
		return roundsNeeded;
	}
	public boolean snatched() {
		return snatched;
	}

	public boolean stopped() {
		return stopped;
	}

	private void setResult() {
		setResult(lookupTable);
	}

	/**
	 * Each density is scaled by the module's factor for the current iteration and turned into a
	 * table index, counted from the end of the table. For example, with 300000 entries, density
	 * 0.5 and factor 1, the index is 0.5*300000-1 = 149999 and col = 299999-149999 = 150000.
	 * Density 0 clamps to the last row and density 1 selects row 0.
	 */
	public void setResult(int lookup[][]) {
		WritableRaster raster = result.getRaster();
		Raster transpRaster = null;
		if (transparencyMode == ImageAdjustments.PRESERVE_TRANSPARENCY) {
			transpRaster = imageWithTransparency.getRaster();
		}

		int[] color = new int[4];
		int[] temp = new int[4];
		double adj = processModule.getResultAdjustmentFactor(iteration);
		for (int x = 0; x < dimx; x++) {
			for (int y = 0; y < dimy; y++) {
				int returnValue = (int) (((lithPaper[x][y]) * adj) * lookup.length - 1);
				if (returnValue > lookup.length - 1)
					returnValue = lookup.length - 1;
				if (returnValue < 0)
					returnValue = 0;
				int col = lookup.length - 1 - returnValue;
				// Preserve mode takes the colour from the table and the alpha from band 3 of the
				// original raster.
				if (transparencyMode == ImageAdjustments.PRESERVE_TRANSPARENCY) {
					color[0] = lookup[col][0];
					color[1] = lookup[col][1];
					color[2] = lookup[col][2];
					transpRaster.getPixel(x, y, temp);
					color[3] = temp[3];
					raster.setPixel(x, y, color);
				} else if (transparencyMode == ImageAdjustments.DEVELOP_TRANSPARENCY) {
					color[0] = lookup[col][0];
					color[1] = lookup[col][1];
					color[2] = lookup[col][2];
					// In develop mode alpha comes from the developed transparency paper, clamped
					// to 0..1; for example 0.5 gives alpha 127.
					double transp = transparentLithPaper[x][y];
					if (transp > 1.0)
						transp = 1.0;
					else if (transp < 0.0)
						transp = 0.0;
					color[3] = (int) (transp * 255.0);
					raster.setPixel(x, y, color);
				} else {
					// Otherwise the whole lookup row is written, so its length must match the
					// raster's band count.
					raster.setPixel(x, y, lookup[col]);
				}
			}
		}
	}

	private void swapTempAndLith() {
		double[][] swap = tempPaper;
		tempPaper = lithPaper;
		lithPaper = swap;
	}

	private void expose(ProcessContinueType processContinue) {
		batchProgress.addLogMessage(4, "Expose image: Start");
		Point normalOffset = new Point(0, 0);
		Dimension normalSize = new Dimension(dimx, dimy);
		int border_adjusted = border;
		// Without a crop the border is scaled to the working width; for example border 100, source
		// width 4000 and width 1000 give 25. The long multiply keeps border times dimx from
		// overflowing int.
		if (cropSource == null && sourceDim.width != dimx) {
			border_adjusted = (int) (1L * border * dimx / sourceDim.width);
		}

		// When the border is not exposed, exposure is limited to the inner rectangle that the
		// image border leaves free.
		if (!exposeBorder && border > 0) {
			if (cropSource == null) {
				normalOffset = new Point(border_adjusted, border_adjusted);			
				normalSize = new Dimension(dimx - 2 * border_adjusted,
						dimy - 2 * border_adjusted);
			} else {

				// In a crop border_adjusted equals border; the offset is how far the border
				// reaches into the crop, and 0 once the crop starts past it.
				int offsetX = border_adjusted - cropSource.x;
				int offsetY = border_adjusted - cropSource.y;
				if (offsetX < 0)
					offsetX = 0;
				if (offsetY < 0) 
					offsetY = 0;
				int width = dimx - offsetX;
				int height = dimy - offsetY;

				// If the crop reaches into the right border, the width shrinks by the overlap; for
				// example source width 4000, border 100, crop x 3500 and width 600 overlap by 200.
				if (cropSource.x + dimx > sourceDim.width - border) {
					width -= cropSource.x + dimx - sourceDim.width + border;
				}
				if (cropSource.y + dimy > sourceDim.height - border) {
					height -= cropSource.y + dimy - sourceDim.height + border;
				}

				normalOffset = new Point(offsetX, offsetY);
				normalSize = new Dimension(width, height);
			}			
		}

		int numExposeSteps = processModule.getNumExposeSteps();

		// expose
		updateFrontendUI(lookupTable, processContinue == ProcessContinueType.SINGLE_STEP, true);
		batchProgress.setTopic(Util.getMessage("PROCESS_PROGRESS_EXPOSE_INIT_LABEL"));
		batchProgress.addLogMessage(4, "Base exposure: Start.");

		Double grainParameter = null;
		// The test parallel level is used only for test developments that update the image label.
		int parallelLevel = isTestDevelopment && updateImageLabel ? Preferences
				.getPreferences().getTestParallelLevel() : Preferences
				.getPreferences().getParallelLevel();
		processModule.expose(1, false, lithPaper, negative, normalOffset, normalSize, 
				customProcessData, random, parallelLevel, batchProgress, Util.getLogWriter());
		if (exposeTransparency) {
			processModule.expose(1, true, transparentLithPaper, transparentNegative, normalOffset, normalSize, 
					customProcessData, random, parallelLevel, batchProgress, Util.getLogWriter());
		}

		if (processModule.hasGrainParameter()) {
			grainParameter = processModule.getGrainParameter(customProcessData);
		}
		Util.logMessage(4, "ProcessModule grain for uneven development = "+grainParameter);

		batchProgress.addLogMessage(4, "Base exposure: Done.");

		// The uneven-development pattern is computed at source resolution and added onto the
		// exposed paper below.
		UnevenDevelopmentPattern pattern = new UnevenDevelopmentPattern(
				tempPaper, dimx, dimy, sourceDim.width, sourceDim.height, lithPaper, grainParameter);

		// Add pattern/border TONE
		// The border mask marks the image border of the working image; for a crop, the part of
		// the full-size border that the crop covers.
		BorderMask borderMask = cropSource == null ? new BorderMask(dimx, dimy, border_adjusted)
				: new BorderMask(new BorderMask(sourceDim.width, sourceDim.height, border), cropSource.x, cropSource.y, dimx, dimy);
		pattern.create(unevenDev, borderMask, sourceDim, cropSource, batchProgress);

		double[][] pattern2 = pattern.getPattern();
		for (int x = 0; x < dimx; x++) {
			for (int y = 0; y < dimy; y++) {
				lithPaper[x][y] += pattern2[x][y];
			}
		}

		// Clamping runs after the pattern is added, so the second exposure starts from values in
		// 0..1.
		adjustPaper(lithPaper);
		if (exposeTransparency) {
			adjustPaper(transparentLithPaper);
		}

		if (numExposeSteps>1) {
			batchProgress.setTopic(Util.getMessage("PROCESS_PROGRESS_EXPOSE_SECOND_LABEL"));
			batchProgress.addLogMessage(4, "Second exposure: Start.");

			processModule.expose(2, false, lithPaper, negative, normalOffset, normalSize, 
					customProcessData, random, parallelLevel, batchProgress, Util.getLogWriter());
			if (exposeTransparency) {
				processModule.expose(2, true, transparentLithPaper, transparentNegative, normalOffset, normalSize, 
						customProcessData, random, parallelLevel, batchProgress, Util.getLogWriter());
			}

			batchProgress.addLogMessage(4, "Second exposure: Done.");

			adjustPaper(lithPaper);
			if (exposeTransparency) {
				adjustPaper(transparentLithPaper);
			}
		}

		batchProgress.addLogMessage(4, "Expose image: Done.");
	}

	/**
	 * Values above 1 become 1, and zero or negative values are replaced by the module's minimum
	 * exposure, which may vary per pixel because the random source is passed along.
	 */
	private void adjustPaper(double[][] paper) {
		for (int x = 0; x < dimx; x++) {
			for (int y = 0; y < dimy; y++) {
				double lithValue = paper[x][y];
				// fix up development if needed
				if (lithValue > 1.0) {
					paper[x][y] = 1.0;
				} else if  (lithValue <= 0.0) {
					paper[x][y] = processModule.getMinimumExposureValue(customProcessData, random);
				} else {
					paper[x][y] = lithValue;
				}
			}			
		}
	}

	/**
	 * Called concurrently by the workers; y is a row or a column index, depending on the module's
	 * isLineWise.
	 */
	private void doDevelop(int y, Random random) {
		boolean result;
		if (transparencyModule != null) {
			result = transparencyModule.doDevelop(iteration, developTransparency, tempPaper, lithPaper, negative, customProcessData, random, y,
					Util.getLogWriter());
		} else {
			result = processModule.doDevelop(iteration, false, tempPaper, lithPaper, negative, customProcessData, random, y,
					Util.getLogWriter());			
		}
		// blackReached is only ever set true here, so it stays true once any worker reports black
		// until develop_threaded resets it.
		if (result) {
			blackReached = result;
		}
	}

	public void updateFrontendUI(int[][] lookupTable, boolean runDirectly) {
		updateFrontendUI(lookupTable, runDirectly, false);
	}

	/**
	 * The image path renders through the given table, scales to uiDimension when set, and waits on
	 * the Swing event thread unless runDirectly is true; interruptions are ignored.
	 */
	private void updateFrontendUI(int[][] lookupTable, boolean runDirectly, boolean onlyCounter) {
		Runnable updateBefore = () -> {
			BufferedImage uiImage = getResult(false);
			if (uiDimension != null) {
				uiImage = ImageScaler.scaleImage(uiImage, uiDimension, true);
			}
			frontendUI.updateCounter(roundsNeeded);
			frontendUI.updateImage(uiImage);
		};
		Runnable updateCurrentCounterOnly = () -> {
			frontendUI.updateCounter(roundsNeeded);
		};
		if (frontendUI != null) {
			if (onlyCounter && !updateImageLabel) {
				updateCurrentCounterOnly.run();
			} else {
				if (lookupTable != null) {
					setResult(lookupTable);
				}
				if (runDirectly) {
					updateBefore.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(updateBefore);
					} catch (InterruptedException | InvocationTargetException e) {
						// ignore
					}
				}
			}
		}
	}

	private void develop_threaded(ProcessContinueType processContinue) {
		batchProgress.addLogMessage(4, "Develop image: Start.");

		String msg = Util.getMessage("PROCESS_PROGRESS_DEVELOP_LABEL");
		batchProgress.setTopic(msg);

		int parallelLevel = isTestDevelopment && updateImageLabel ? Preferences
				.getPreferences().getTestParallelLevel() : Preferences
				.getPreferences().getParallelLevel();

		blackReached = false;
		List<Callable<Object>> callList = new ArrayList<>();
		// Indexes run over rows when the module develops line by line, and over columns otherwise.
		SerialDistributor distributor = processModule.isLineWise() ?
				new SerialDistributor(dimy) : new SerialDistributor(dimx);
				for (int i = 0; i < parallelLevel; i++) {
					// Each worker gets its own Random, seeded from the main one, so no Random
					// instance is shared between threads.
					callList.add(Executors.callable(new DevWorker(distributor,
							this, new Random(random.nextLong()))));
				}
				ExecutorService executor = Executors
						.newFixedThreadPool(parallelLevel);
				int i = 1;
				// A continued run resumes at the round after the last one counted.
				if (processContinue != null) {
					i = roundsNeeded + 1;
				} else {
					roundsNeeded = 0;
				}
				int nextProgress = 100;

				boolean done = false;
				snatched = false;
				if (frontendUI == null) {
					uiDimension = null;
				}
				try {
				while (!done) {
					iteration = i;
					processModule.adjustForIteration(iteration, customProcessData);
					try {
						distributor.reset();
						// invokeAll blocks until every worker has drained the distributor, so the
						// swap below never races with development.
						executor.invokeAll(callList);
					} catch (InterruptedException ex) {
						// ignore
					}
					if (blackReached && blackPoint < 0) {
						blackPoint = i;
					}
					swapTempAndLith();
					if (transparentLithPaper != null) {
						// The transparency arrays are swapped into the main fields so the same
						// workers and doDevelop develop them; tempPaper serves both passes, and
						// the fields are restored afterwards.
						double[][] realLith = lithPaper;
						lithPaper = transparentLithPaper;
						double[][] realNegative = negative;
						negative = transparentNegative;
						// process transparency
						try {
							developTransparency = true;
							distributor.reset();
							executor.invokeAll(callList);
						} catch (InterruptedException ex) {
							// ignore
						}
						developTransparency = false;
						swapTempAndLith();

						transparentLithPaper = lithPaper;
						lithPaper = realLith;
						transparentNegative = negative;
						negative = realNegative;
					}
					if (processContinue == ProcessContinueType.SINGLE_STEP) {
						done = true;
						roundsNeeded++;
					} else if (rounds == 0 && blackReached) {
						done = true;
						roundsNeeded = i - 1;
					} else if (snatched || stopped) {
						done = true;
						roundsNeeded = i;
					} else {
						roundsNeeded = i;
						// A negative rounds value means auto black: with rounds -3 and blackPoint
						// 10, the loop stops at i = 10+3-1 = 12.
						if (rounds < 0) {
							// auto black
							done = blackReached
									&& (blackPoint - rounds - 1 == i);
						} else {
							done = (rounds == i);
						}
						i++;
					}
					updateFrontendUI(lookupTable, processContinue == ProcessContinueType.SINGLE_STEP, true);

					if (batchProgress.isOn()) {
						// The total is unknown when rounds is 0 or less, so the divisor grows by
						// 10 each time i reaches it. For example i 50 shows 50%, and i 100 moves
						// the divisor to 110 and shows 90%; 100% appears only when done.
						if (rounds <= 0) {
							if (done) {
								batchProgress.update(100);
							} else {
								if (i == nextProgress) {
									nextProgress+=10;
								}
								float progress = (float)i*100.0f/nextProgress;
								batchProgress.update((int)progress);
							}
						} else {
							float progress = (float)i*100.0f/rounds;
							batchProgress.update((int)progress);
						}
					}
				}
				if (frontendUI != null) {
					setResult();
					if (!updateImageLabel) {
						updateFrontendUI(lookupTable, true);
					}
				}
				} finally {
					// The pool is shut down even if a round throws, so its threads do not outlive
					// the run.
					executor.shutdown();
				}
				if (isTestDevelopment) {
					frontendUI.updateHistogram();
				}
				batchProgress.addLogMessage(4, "Develop image: Done.");
	}

	public BufferedImage getResult(boolean is16bit) {
		return getResult(is16bit, false);
	}

	/**
	 * release drops the working buffers to free memory; after that only the returned image stays
	 * usable. Without the 16-bit path the returned image is the same result object that setResult
	 * keeps writing into.
	 */
	public BufferedImage getResult(boolean is16bit, boolean release) {
		if (release) {
			negative = null;
			tempPaper = null;
			transparentLithPaper = null;
		}

		short[] p4 = null;
		BufferedImage res;
		if (blackAndWhite && is16bit) {
			res = new BufferedImage(dimx, dimy, BufferedImage.TYPE_USHORT_GRAY);
			p4 = ((DataBufferUShort) res.getRaster().getDataBuffer()).getData();
			int count = 0;
			for (int oy = 0; oy < dimy; ++oy) {
				for (int ox = 0; ox < dimx; ++ox) {
					double temp = 1.0 - (lithPaper[ox][oy]);
					int tempN = (int) (temp * 65535);
					if (tempN < 0) {
						tempN = 0;
					} else if (tempN > 65535) {
						tempN = 65535;
					}
					// Pixels are stored row by row, so index count equals oy*dimx+ox; for example
					// density 0.25 becomes (0.75*65535) = 49151.
					p4[count] = (short) (tempN & 0xffff);
					count++;
				}
			}
			if (release) {
				lithPaper = null;
			}
		} else {
			res = result;
		}
		if (release) {
			lithPaper = null;
			System.gc();
		}
		return res;
	}

	public int getCurrentProcessingId() {
		return currentProcessingId;
	}

	/**
	 * Synchronized so that processes created on different threads never get the same id.
	 */
	private static synchronized int getProcessingId() {
		return ++processingId;
	}

	/**
	 * SINGLE_STEP develops exactly one more round; MULTIPLE_STEP resumes with the normal stopping
	 * rules.
	 */
	public static enum ProcessContinueType {SINGLE_STEP, MULTIPLE_STEP};

	private record DevWorker(SerialDistributor dist, DigitalLithProcess lith, Random localRandom) implements Runnable {

		public void run() {
			int y;
			// Each worker keeps claiming indexes until the distributor returns a negative number,
			// so the workers share the rows or columns between them without overlap.
			while ((y = dist.nextNumber()) >= 0) {
				lith.doDevelop(y, localRandom);
			}
		}
	}

}
