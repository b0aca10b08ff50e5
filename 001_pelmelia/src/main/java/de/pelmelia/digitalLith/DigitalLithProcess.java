/*
 * Simulates lith-print development on a digital image: the constructor turns the picture into a
 * per-pixel negative density grid, and processImage then exposes a paper grid and develops it in
 * rounds before rendering it through a color lookup table into an image. The exposure and per-line
 * development maths come from a ProcessModule chosen by the process settings. This class only
 * orders the steps, runs worker threads over shared double[x][y] grids and decides when to stop.
 * An optional alpha channel can be copied from the source or developed as its own paper and
 * negative pair, using the same workers. Progress, counters and previews go to a batch progress
 * object and an optional frontend UI.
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

	public static enum ProcessContinueType { SINGLE_STEP, MULTIPLE_STEP };

	/**
	 * Pulls line or column numbers from the shared distributor until it returns a negative value,
	 * so the workers split one round between them; each has its own Random, seeded from the
	 * process Random, so no Random is shared across threads.
	 */
	private record DevWorker(SerialDistributor distributor, DigitalLithProcess process,
			Random localRandom) implements Runnable {
		@Override
		public void run() {
			int lineNo;
			while ((lineNo = distributor.nextNumber()) >= 0)
				process.doDevelop(lineNo, localRandom);
		}
	}

	private static final int LOOKUP_SIZE = 300000;

	/**
	 * Grids are indexed [x][y]; values are roughly in 0..1, and the negative holds 0 for white and
	 * 1 for black source pixels.
	 */
	private double[][] lithPaper, negative, tempPaper, transparentLithPaper, transparentNegative;

	private final BorderMask borderMask;
	private final BufferedImage result;
	private final int dimx, dimy;
	private final Random random = new Random();
	private final UnevenDevelopment unevenDev;
	private final int rounds;
	/**
	 * First development round in which a worker reported black, or -1 until then; it is only set
	 * while negative, so later runs keep the first value.
	 */
	private int blackPoint = -1;
	private boolean blackReached;
	private Dimension uiDimension;
	private int roundsNeeded = 0;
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
	private int iteration;
	private final int border;
	private final int currentProcessingId;
	private static int processingId = 0;
	private final boolean isTestDevelopment, updateImageLabel;
	private boolean exposeTransparency;
	private int transparencyMode;
	private boolean developTransparency = false;
	private final BufferedImage image, imageWithTransparency;
	private final ProcessData processData;

	public DigitalLithProcess(BufferedImage image, BorderMask borderMask, ProcessData processData, boolean isTestDevelopment) {
		this(image, borderMask, processData, isTestDevelopment, true);
	}

	public DigitalLithProcess(BufferedImage image, BorderMask borderMask, ProcessData processData, boolean isTestDevelopment, boolean updateImageLabel) {
		this(null, image, borderMask, processData, isTestDevelopment, updateImageLabel);
	}

	/**
	 * When lastExecution has the same dimensions, its grids are reused to avoid reallocating; the
	 * paper grids are zeroed first, while the negative is fully rewritten below.
	 */
	public DigitalLithProcess(DigitalLithProcess lastExecution, BufferedImage imageWithTransparency, BorderMask borderMask, ProcessData processData, boolean isTestDevelopment, boolean updateImageLabel) {
		this.processData = processData;
		this.imageWithTransparency = imageWithTransparency;
		this.borderMask = borderMask;
		this.isTestDevelopment = isTestDevelopment;
		this.updateImageLabel = updateImageLabel;
		this.transparencyMode = processData.params.getAdjustments().getTransparencyMode();
		this.exposeTransparency = transparencyMode == 2 && processData.params.getAdjustments().exposeTransparency();
		// A source with three color components has no alpha, so transparency handling is turned
		// off whatever the settings say.
		if (imageWithTransparency.getColorModel().getNumComponents() == 3) {
			this.transparencyMode = 0;
			this.exposeTransparency = false;
			image = imageWithTransparency;
		} else
			image = Util.removeTransparency(imageWithTransparency);
	    currentProcessingId = getProcessingId();
		border = processData.border;
		processModule = ExtensionManager.getInstance().getProcessModule(processData.params.getProcessSettings().getProcessId());
		customProcessData = processModule.prepare(Util.copy(processData.params.getProcessSettings().getCustomParameters()), new Dimension(image.getWidth(), image.getHeight()), processData.sourceDim, processData.cropSource, Util.getLogWriter());
		unevenDev = processData.params.getUnevenDevelopment();
		rounds = processData.params.getDevelopmentTime();
		blackAndWhite = processData.blackAndWhite;
		// Color runs use a table of LOOKUP_SIZE entries, grayscale runs one of 65536 entries;
		// setResult scales paper values to whatever length the table has.
		if (!blackAndWhite)
			lookupTable = processData.params.getColoring().setupLookupTable(LOOKUP_SIZE);
		else
			lookupTable = processData.params.getColoring().setupGrayscaleLookupTable(65536);
		dimx = image.getWidth();
		dimy = image.getHeight();
		boolean sameSize = lastExecution != null && dimx == lastExecution.dimx && dimy == lastExecution.dimy;
		if (sameSize && lastExecution.lithPaper != null) {
			lithPaper = lastExecution.lithPaper;
			for (double[] line : lithPaper)
				Arrays.fill(line, 0);
		} else
			lithPaper = new double[dimx][dimy];
		negative = sameSize && lastExecution.negative != null ? lastExecution.negative : new double[dimx][dimy];
		tempPaper = sameSize && lastExecution.tempPaper != null ? lastExecution.tempPaper : new double[dimx][dimy];
		transparentLithPaper = null;
		transparentNegative = null;
		// Transparency mode 2 develops alpha as a second paper and negative pair; the old grids
		// are reused only if the previous run also used this mode.
		if (transparencyMode == 2) {
			if (sameSize && this.transparencyMode == lastExecution.transparencyMode && lastExecution.transparentLithPaper != null) {
				transparentLithPaper = lastExecution.transparentLithPaper;
				for (double[] line : transparentLithPaper)
					Arrays.fill(line, 0);
			} else
				transparentLithPaper = new double[dimx][dimy];
			transparentNegative = sameSize && this.transparencyMode == lastExecution.transparencyMode && lastExecution.transparentNegative != null ? lastExecution.transparentNegative : new double[dimx][dimy];
			transparencyModule = processModule;
		}
		sourceDim = processData.sourceDim;
		cropSource = processData.cropSource;
		for (int ix = 0; ix < this.dimx; ix++) {
			for (int iy = 0; iy < this.dimy; iy++) {
				int packedPixel = image.getRGB(ix, iy);
				// The negative is the inverted mean of red, green and blue: a pixel of
				// (255,255,255) gives 0, (0,0,0) gives 1 and (128,128,128) gives about 0.498; in
				// mode 2 the alpha byte is stored directly as 0..1.
				int neg2 = ((packedPixel >> 16 & 0xff) + (packedPixel >> 8 & 0xff) + (packedPixel & 0xff));
				double data2 = neg2 / 3f;
				this.negative[ix][iy] = (255 - data2) / 255.0;
				if (transparentNegative != null) {
					int imagePixel = this.imageWithTransparency.getRGB(ix, iy);
					double transparency = (imagePixel >> 24) & 0xff;
					transparentNegative[ix][iy] = transparency / 255.0;
				}
			}
		}

		int imageType = BufferedImage.TYPE_INT_RGB;
		// The output keeps an alpha channel only when the source has one and transparency is not
		// turned off.
		if (this.imageWithTransparency.getColorModel().getNumComponents() > 3 && this.transparencyMode != 0)
			imageType = BufferedImage.TYPE_INT_ARGB;
	    result = new BufferedImage(dimx, dimy, imageType);
	}

	public void processImage(LithProcessUI frontendUI, LithProcessUI controller, Dimension uiDimension, ProcessContinueType continueType) {
		this.frontendUI = frontendUI;
		this.uiDimension = uiDimension;
		batchProgress = new DigitalLithBatchProgress(controller, currentProcessingId);
		batchProgress.addLogMessage(4, "ProcessImage of size (" + image.getWidth() + "x" + image.getHeight() + ")");
		// A null continue type means a fresh run, so the paper is exposed first; SINGLE_STEP and
		// MULTIPLE_STEP resume development on the existing paper without a new exposure.
		if (continueType == null)
			expose(continueType);
		develop_threaded(continueType);
		setResult();
	}

	/**
	 * Called from other threads; the development loop checks the flags after each round and ends
	 * the run there.
	 */
	synchronized public void snatch() {
		snatched = true;
	}

	synchronized public void stop() {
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
	 * Each paper value v becomes index v*factor*length-1, clamped and then mirrored; with 300000
	 * entries and factor 1, v=0.5 gives 149999 and then 150000, v=0 gives -1, clamped to 0, then
	 * 299999, and v=1 gives 299999 and then 0.
	 */
	public void setResult(int[][] table) {
	    WritableRaster res_raster = result.getRaster();
	    Raster raster = null;
	    if (transparencyMode == 1)
	        raster = imageWithTransparency.getRaster();
	    int[] dest = new int[4];
	    int[] data = new int[4];
		double resultAdjustmentFactor = processModule.getResultAdjustmentFactor(iteration);
		for (int ix = 0; ix < this.dimx; ix++) {
			for (int iy = 0; iy < this.dimy; iy++) {
				int colIdx = (int) (lithPaper[ix][iy] * resultAdjustmentFactor * table.length - 1);
				if (colIdx > table.length - 1)
					colIdx = table.length - 1;
				if (colIdx < 0)
					colIdx = 0;
				colIdx = table.length - 1 - colIdx;
				// Mode 1 copies the alpha sample of the source pixel, mode 2 takes alpha from the
				// developed transparency paper clamped to 0..1 and scaled to 255, and any other
				// mode writes the table entry as the whole pixel.
				if (transparencyMode == 1) {
					int[] color = table[colIdx];
					dest[0] = color[0];
					dest[1] = color[1];
					dest[2] = color[2];
				    raster.getPixel(ix, iy, data);
					dest[3] = data[3];
					res_raster.setPixel(ix, iy, dest);
				}
				else if (transparencyMode == 2) {
					int[] color = table[colIdx];
					dest[0] = color[0];
					dest[1] = color[1];
					dest[2] = color[2];
					double trans = transparentLithPaper[ix][iy];
					if (trans > 1.0)
						trans = 1.0;
					else if (trans < 0.0)
						trans = 0.0;
				    dest[3] = (int) (trans * 255.0);
					res_raster.setPixel(ix, iy, dest);
				} else
					res_raster.setPixel(ix, iy, table[colIdx]);
			}
		}
	}

	/**
	 * Exchanges the grid passed to the module as tempPaper with lithPaper, so what the workers
	 * produced into tempPaper becomes the current paper for the next round and for rendering.
	 */
	private void swapTempAndLith() {
		double[][] temp = tempPaper;
		tempPaper = lithPaper;
		lithPaper = temp;
	}

	@SuppressWarnings("unused")
	private void expose(ProcessContinueType continueType) {
		batchProgress.addLogMessage(4, "Expose image: Start");
		Point start = new Point(0,0);
		Dimension dimensions = new Dimension(dimx, dimy);
		int ownBorder = this.border;
		if (cropSource == null && sourceDim.width != dimx)
			ownBorder = (int) (1L * this.border * dimx / sourceDim.width);
		int levels = processModule.getNumExposeSteps();

		updateFrontendUI(lookupTable, continueType == ProcessContinueType.SINGLE_STEP, true);
		batchProgress.setTopic(Util.getMessage("PROCESS_PROGRESS_EXPOSE_INIT_LABEL"));

		batchProgress.addLogMessage(4, "Base exposure: Start.");
		Double grain = null;
	    int processes = isTestDevelopment && updateImageLabel ? Preferences.getPreferences().getTestParallelLevel() : Preferences.getPreferences().getParallelLevel();
	    BorderMask borderMask = this.borderMask;
		// When the border is to be exposed too, no mask is passed to the module.
		if (processData.params.getAdjustments().exposeBorder())
			borderMask = null;
		processModule.expose(1, false, lithPaper, negative, borderMask, start, dimensions, customProcessData, random, processes, batchProgress, Util.getLogWriter());
		if (exposeTransparency)
			processModule.expose(1, true, transparentLithPaper, transparentNegative, borderMask, start, dimensions, customProcessData, random, processes, batchProgress, Util.getLogWriter());
		if (this.processModule.hasGrainParameter())
			grain = this.processModule.getGrainParameter(customProcessData);
		Util.logMessage(4, "ProcessModule grain for uneven development = " + grain);
		batchProgress.addLogMessage(4, "Base exposure: Done.");
		// The uneven-development pattern is added onto the exposed paper before clamping;
		// tempPaper is handed to the pattern builder and is free to use because development has
		// not started yet.
		if (unevenDev.isEnabled()) {
			UnevenDevelopmentPattern unevenDevPattern = new UnevenDevelopmentPattern(tempPaper, dimx, dimy, sourceDim.width, sourceDim.height, lithPaper, grain);
			unevenDevPattern.create(unevenDev, this.borderMask, sourceDim, cropSource, batchProgress);
			double[][] devPattern = unevenDevPattern.getPattern();
			for (int x = 0; x < dimx; x++)
				for (int y = 0; y < dimy; y++)
					lithPaper[x][y] += devPattern[x][y];
		}
		adjustPaper(lithPaper);
		if (exposeTransparency)
			adjustPaper(transparentLithPaper);
		// A module reporting more than one exposure step gets a second pass on the already clamped
		// paper, which is then clamped again.
		if (levels > 1) {
			batchProgress.setTopic(Util.getMessage("PROCESS_PROGRESS_EXPOSE_SECOND_LABEL"));
			batchProgress.addLogMessage(4, "Second exposure: Start.");
			processModule.expose(2, false, lithPaper, negative, borderMask, start, dimensions, customProcessData, random, processes, batchProgress, Util.getLogWriter());
			if (exposeTransparency)
				processModule.expose(2, true, transparentLithPaper, transparentNegative, borderMask, start, dimensions, customProcessData, random, processes, batchProgress, Util.getLogWriter());
			batchProgress.addLogMessage(4, "Second exposure: Done.");
			adjustPaper(lithPaper);
			if (exposeTransparency)
				adjustPaper(transparentLithPaper);
		}
		batchProgress.addLogMessage(4, "Expose image: Done.");
	}

	/**
	 * Values above 1 are capped at 1, and values at or below 0 are replaced by the module's
	 * minimum exposure, drawn with the process Random, so development never starts from an empty
	 * pixel.
	 */
	private void adjustPaper(double[][] paper) {
		for (int x = 0; x < dimx; x++)
			for (int y = 0; y < dimy; y++) {
				double z = paper[x][y];
				if (z > 1.0)
					paper[x][y] = 1.0;
				else if (z <= 0)
					paper[x][y] = processModule.getMinimumExposureValue(customProcessData, random);
				else
					paper[x][y] = z;
			}
	}

	private void doDevelop(int line, Random localRandom) {
		boolean isBlack;
		// transparencyModule is set only in transparency mode 2; developTransparency tells the
		// module whether the grids currently hold the alpha channel.
		if (transparencyModule != null)
			isBlack = transparencyModule.doDevelop(iteration, developTransparency, tempPaper, lithPaper, negative, customProcessData, localRandom, line, Util.getLogWriter());
		else
			isBlack = processModule.doDevelop(iteration, false, tempPaper, lithPaper, negative, customProcessData, localRandom, line, Util.getLogWriter());
		// Any worker reporting black sets the shared flag, and no worker clears it, so it stays
		// true for the rest of the round.
		if (isBlack)
			blackReached = isBlack;
	}

	public void updateFrontendUI(int[][] table, boolean update) {
		updateFrontendUI(table, update, false);
	}

	private void updateFrontendUI(int[][] table, boolean update, boolean updateCounterOnly) {
		Runnable updateUI = () -> {
			BufferedImage display = getResult(false);
			if (uiDimension != null)
				display = ImageScaler.scaleImage(display, uiDimension, true);
			frontendUI.updateCounter(roundsNeeded);
			frontendUI.updateImage(display);
		};
		Runnable updateTextOnly = () -> {
			frontendUI.updateCounter(roundsNeeded);
		};
		if (frontendUI != null) {
			// With the image label not being updated, counter-only updates skip rendering
			// entirely; otherwise the result is redrawn from the table and shown either on the
			// calling thread or on the Swing event thread, waiting for it.
			if (updateCounterOnly && !updateImageLabel)
				updateTextOnly.run();
			else {
				if (table != null)
					setResult(table);
				if (update)
					updateUI.run();
				else {
					try {
						SwingUtilities.invokeAndWait(updateUI);
					} catch (InterruptedException | InvocationTargetException e) {
					}
				}
			}
		}
	}

	private void develop_threaded(ProcessContinueType continueType) {
		batchProgress.addLogMessage(4, "Develop image: Start.");
		String prevMsg = Util.getMessage("PROCESS_PROGRESS_DEVELOP_LABEL");
		batchProgress.setTopic(prevMsg);

	    int processes = isTestDevelopment && updateImageLabel ? Preferences.getPreferences().getTestParallelLevel() : Preferences.getPreferences().getParallelLevel();
		blackReached = false;
		List<Callable<Object>> jobs = new ArrayList<Callable<Object>>();
		// Line-wise modules get one work item per row, the others one per column.
		SerialDistributor distributor = processModule.isLineWise() ? new SerialDistributor(dimy) : new SerialDistributor(dimx);
		for (int i = 0; i < processes; i++)
			jobs.add(Executors.callable(new DevWorker(distributor, this, new Random(random.nextLong()))));
		ExecutorService service = Executors.newFixedThreadPool(processes);

		int it = 1;
		// A continued run picks up after the rounds already done; a fresh run restarts the
		// counter.
		if (continueType != null) {
			it = roundsNeeded + 1;
		} else
			roundsNeeded = 0;
		int percentage = 100, percentageLimit = 0;
		snatched = false;
		if (frontendUI == null)
			uiDimension = null;
		try {
		while (percentageLimit == 0) {
			iteration = it;
			processModule.adjustForIteration(iteration, customProcessData);
			try {
				distributor.reset();
				// invokeAll returns only after every worker has drained the distributor, so the
				// whole grid is processed before the swap.
				service.invokeAll(jobs);
			} catch (InterruptedException e) {
			}

			if (blackReached && blackPoint < 0)
				blackPoint = it;
			swapTempAndLith();
			// The alpha grids are swapped into the main fields so the same jobs develop them, then
			// swapped back; tempPaper serves both channels in turn.
			if (transparentLithPaper != null) {
				// develop the transparency channel with the same workers by swapping it into the main papers
				double[][] tmp = lithPaper;
				lithPaper = transparentLithPaper;
				double[][] tmpN = negative;
				negative = transparentNegative;
				try {
					developTransparency = true;
					distributor.reset();
					service.invokeAll(jobs);
				} catch (InterruptedException e) {
				}
				developTransparency = false;
				swapTempAndLith();
				transparentLithPaper = lithPaper;
				lithPaper = tmp;
				transparentNegative = negative;
				negative = tmpN;
			}
			// SINGLE_STEP stops after one round; rounds of 0 stops at the first black round; a
			// snatch or stop ends the run; negative rounds go on past the black point, so
			// rounds=-3 with blackPoint=5 ends at it=7; positive rounds end when it equals rounds.
			if (continueType == ProcessContinueType.SINGLE_STEP) {
				roundsNeeded++;
				percentageLimit = 1;
			} else if (rounds == 0 && blackReached) {
				roundsNeeded = it - 1;
				percentageLimit = 1;
			} else if (snatched || stopped) {
				percentageLimit = 1;
				roundsNeeded = it;
			} else {
				if (rounds < 0) {
					if (blackReached)
						percentageLimit = (blackPoint - rounds - 1) == it ? 1 : 0;
				} else
					percentageLimit = rounds == it ? 1 : 0;
				roundsNeeded = it;
				it++;
			}
			updateFrontendUI(lookupTable, continueType == ProcessContinueType.SINGLE_STEP, true);

			// Without a fixed round count the target grows by 10 whenever it is reached: at it=100
			// the target becomes 110 and the bar shows 90 percent.
			if (batchProgress.isOn()) {
				if (rounds <= 0) {
					if (percentageLimit != 0)
						batchProgress.update(100);
					else {
						if (it == percentage)
							percentage += 10;
						batchProgress.update((int) (100f * it / percentage));
					}
				} else {
					int p = (int) (100f * it / rounds);
					batchProgress.update(p);
				}
			}
		}
		if (this.frontendUI != null) {
			setResult();
			if (!updateImageLabel)
				updateFrontendUI(lookupTable, true);
		}
		} finally {
			// The pool is shut down even when rendering or a module call throws.
			service.shutdown();
		}
		if (isTestDevelopment)
			frontendUI.updateHistogram();
		batchProgress.addLogMessage(4, "Develop image: Done.");
	}

	public BufferedImage getResult(boolean sixteenBitGrayResult) {
		return getResult(sixteenBitGrayResult, false);
	}

	/**
	 * With release set, the working grids are dropped so their memory can be reclaimed; after that
	 * the paper can no longer be rendered or developed.
	 */
	public BufferedImage getResult(boolean sixteenBitGrayResult, boolean release) {
		if (release) {
			negative = null;
			tempPaper =  null;
			transparentLithPaper = null;
		}

		BufferedImage resultFinal = null;
	    // A grayscale run can return 16-bit output: each sample is (1 - paper) * 65535, clamped,
	    // so a paper value of 0.25 gives 49151; the buffer is filled row by row, matching the
	    // raster layout.
	    if (blackAndWhite && sixteenBitGrayResult) {
			resultFinal = new BufferedImage(dimx, dimy, BufferedImage.TYPE_USHORT_GRAY);
			short[] resultArray = ((DataBufferUShort)resultFinal.getRaster().getDataBuffer() ).getData();

		    int offset = 0;
			for (int y = 0; y < dimy; y++) {
				for (int x = 0; x < dimx; x++) {
					double resultValue = 1.0 - lithPaper[x][y];
					int[] val = new int[1];
					val[0] = (int) (resultValue * 65535.0);
					if (val[0] < 0)
						val[0] = 0;
					else if (val[0] > 65535)
						val[0] = 65535;
					resultArray[offset++] = (short) (val[0] & 0xffff);
				}
			}
			if (release)
				lithPaper = null;
	    } else
			resultFinal = result;

		if (release) {
			lithPaper = null;
			System.gc();
		}
		return resultFinal;
	}

	public int getCurrentProcessingId() {
		return currentProcessingId;
	}

	/**
	 * Synchronized on the class so that concurrent constructions get distinct ids; the first id
	 * handed out is 1.
	 */
	synchronized private static int getProcessingId() {
		processingId++;
		return processingId;
	}

}
