/*
 * Queues batch jobs and runs them one at a time on a background worker thread, writing each result
 * image to the job's output file. add() appends a job and starts the worker if none is running.
 * The worker repeatedly takes the oldest job with get(), loads or generates the source, scales and
 * borders it, builds a border mask, runs a DigitalLithProcess and writes the result with JPG or
 * PNG metadata. The queue list is also the monitor for the running flag, while processLock guards
 * the current process so stopProcessing() can stop it from another thread.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.metadata.IIOMetadataNode;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BatchProcess
{
	/**
	 * First-in first-out queue of pending jobs; add(), get(), the running flag and the worker's
	 * end-of-batch check all synchronize on this list.
	 */
	private final ArrayList<BatchElement> batchElements;
	private boolean running;
	/**
	 * Process working on the current job, null between jobs; it is assigned and cleared under
	 * processLock.
	 */
	private DigitalLithProcess process;
	private final LithProcessUI lithUI;
	/**
	 * Finished process handed to the next DigitalLithProcess constructor when the
	 * reuseProcessMemory preference is set; it is cleared once handed over and after any failure.
	 */
	private DigitalLithProcess oldProcess;
	private int batchCount;
	private String batchFilename;
	private String batchTopic = null;
	private final String processLock;

	/**
	 * Blocks the calling worker thread until the dialog has been shown on the Swing event thread
	 * and closed.
	 */
	private void showDialog(String message) throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			JOptionPane.showMessageDialog(null, message);
		});
	}

	/**
	 * Stores the count and file name in fields, then pushes them to the UI on the event thread and
	 * waits for that to finish; batchTopic is reset to null before the runnable runs.
	 */
	private void updateUI(int batch, String filename)
	{
		Runnable r = () ->
		{
			this.lithUI.setBatch(this.batchCount);
			this.lithUI.setFilename(this.batchFilename);
			if (this.batchTopic != null)
			{
				this.lithUI.updateBatchProgress(this.batchTopic, this.process.getCurrentProcessingId(), 0);
			}
		};
		try
		{
			this.batchCount = batch;
			this.batchFilename = filename;
			this.batchTopic = null;
			SwingUtilities.invokeAndWait(r);
		}
		catch (InterruptedException | InvocationTargetException e)
		{
			// can be ignored
		}
	}

	/**
	 * The worker handles jobs until the queue is empty. setRunning(true) comes before start(), so
	 * a concurrent add() sees the flag and does not start a second worker.
	 */
	private void startThread()
	{
		final Thread t = new Thread(() ->
		{
			this.lithUI.setBatchStart();
			BatchElement be = get();
			while (be != null)
			{
				// The size passed here no longer counts the job that get() just removed.
				updateUI(this.batchElements.size(), be.getOutputFile().getName());
				try
				{
					BufferedImage source;
					BufferedImage normalized;
					BufferedImage bordered;
					this.lithUI.updateBatchProgress(Util.getMessage("PROCESS_PROGRESS_PREPARE_LABEL"), 0, 0);
					if (be.getInputFile() == null) // no input file => use gray gradient
					{
						source = Util.getGrayGradient(1500, 1000);
					}
					else
					{
						source = Util.readImage(be.getInputFile());
					}
					// Scaling to the job's long side happens before the border is added, so a
					// percentage border is measured on the scaled image.
					normalized = Util.scaleImage(source, be.getLongSide());
					int borderSize = (int) be.getBorderSize();
					if (be.isBorderInPercentage() == true)
					{
						// A percentage border is converted to pixels of the scaled image, measured
						// from the long side when computeBorderFromLongSide() is set.
						borderSize = Util.getBorderInPixels(normalized, be.getBorderSize(), be.computeBorderFromLongSide());
					}
					bordered = Util.addBorder(normalized, borderSize);
					ImageAdjustments adjustments = be.getProcessData().params.getAdjustments();
					BorderMask mask;
					// identifyBorder builds the mask from the bordered pixels, useImageBorder
					// marks a frame borderSize pixels wide, and otherwise the mask only takes the
					// image size.
					if (adjustments.identifyBorder() == true)
					{
						mask = new BorderMask(bordered);
					}
					else if (adjustments.useImageBorder() == true)
					{
						mask = new BorderMask(bordered.getWidth(), bordered.getHeight(), borderSize);
					}
					else
					{
						mask = new BorderMask(bordered.getWidth(), bordered.getHeight());
					}
					// The bordered size and the pixel border are stored on the job before
					// processing, so later steps see the final values.
					be.getProcessData().sourceDim = new Dimension(bordered.getWidth(), bordered.getHeight());
					be.setBorder(borderSize);
					// The new process takes over oldProcess, so the field is cleared in the same
					// locked step.
					synchronized (this.processLock)
					{
						this.process = new DigitalLithProcess(this.oldProcess, bordered, mask, be.getProcessData(), false, true);
						this.oldProcess = null;
					}
					// Processing runs outside the lock so stopProcessing() can take processLock
					// and call stop() while the image is being worked on.
					this.process.processImage(null, this.lithUI, null, null);
					synchronized (this.processLock)
					{
						// A stopped run writes nothing, and its output file is deleted.
						if (this.process.stopped() == true)
						{
							be.getOutputFile().delete();
						}
						else
						{
							this.lithUI.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), this.process.getCurrentProcessingId(), 0);
							BufferedImage result = this.process.getResult(true, !Preferences.getPreferences().reuseProcessMemory());
							if (be.getProcessData().params.getAdjustments().getApplyImageBlur() == true)
							{
								result = Util.blurImage(result, be.getProcessData().params.getAdjustments().getImageBlur());
							}
							IIOMetadataNode imgMetadata;
							// Only an extension equal to "jpg", as returned by Util.getExtension,
							// selects JPG metadata; every other value takes the PNG branch.
							if (Util.getExtension(be.getOutputFile()).equals("jpg") == true)
							{
								imgMetadata = Util.createJPGMetadata(this.process.getRoundsNeeded(), this.process.snatched(), be.getProcessData().params);
							}
							else
							{
								imgMetadata = Util.createPNGMetadata(this.process.getRoundsNeeded(), this.process.snatched(), be.getProcessData().params);
							}
							Util.writeImage(be.getOutputFile(), result, imgMetadata, this.lithUI, this.process.getCurrentProcessingId());
							this.lithUI.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), this.process.getCurrentProcessingId(), 100);
						}
						// The process is kept for the next job only when reuse is enabled.
						// Otherwise oldProcess keeps its value, which is null here because it was
						// cleared when this process was built.
						this.oldProcess = Preferences.getPreferences().reuseProcessMemory() == true ? this.process : this.oldProcess;
						this.process = null;
					}
					System.gc();
				}
				catch (Throwable t1)
				{
					// On any Throwable, including OutOfMemoryError, both process references are
					// dropped so nothing is reused. The output file is deleted, the error is
					// logged, and a dialog names the input file, or the output file for a gradient
					// job.
					synchronized (this.processLock)
					{
						this.process = null;
						this.oldProcess = null;
					}
					System.gc();
					try
					{
						if (be.getOutputFile().delete() == false)
						{
							Util.logMessage(1, "Error removing file created for batch: " + be);
						}
						Util.logMessage(1, "Error during batch process: " + t1.getMessage());
						Toolkit.getDefaultToolkit().beep();
						if (t1 instanceof OutOfMemoryError)
						{
							showDialog(Util.getMessage("BATCH_OUT_OF_MEMORY_ERROR", be.getInputFile() == null ? be.getOutputFile().getName() : be.getInputFile().getName()));
						}
						else
						{
							showDialog(Util.getMessage("ERROR_DURING_BATCH", be.getInputFile() == null ? be.getOutputFile().getName() : be.getInputFile().getName()));
						}
					}
					catch (Exception e1)
					{
						Util.logMessage(1, e1.getMessage());
					}
				}
				// After every job, whether it succeeded or failed, the UI is reset before the next
				// job is taken; the loop ends when get() returns null.
				updateUI(this.batchElements.size(), null);
				this.lithUI.updateBatchProgress("", 0, 0);
				be = get();
			}
			try
			{
				this.lithUI.setBatchFinished();
				final Preferences prefs = Preferences.getPreferences();
				OSIntegration.getIntegration().requestUserAttention();
				if (prefs.playSoundOnFinish() == true)
				{
					Toolkit.getDefaultToolkit().beep();
				}
				if (prefs.showDialogOnFinish() == true)
				{
					showDialog(Util.getMessage("FINISHED_BATCH_MESSAGE"));
				}
			}
			catch (Exception e3)
			{
				Util.logMessage(1, e3.getMessage());
			}
			// Cleared only after any finish dialog has been closed. Jobs queued meanwhile get a
			// new thread.
			synchronized (this.batchElements)
			{
				// Checking the queue again under its lock covers jobs that add() queued after the
				// loop's last get() while running was still true; they get a new worker instead of
				// waiting with no thread to run them.
				if (this.batchElements.isEmpty() == true)
				{
					setRunning(false);
				}
				else
				{
					startThread();
				}
			}
		});
		setRunning(true);
		t.start();
	}

	public BatchProcess(final LithProcessUI lithUI)
	{
		super();
		this.running = false;
		this.batchElements = new ArrayList<>();
		this.lithUI = lithUI;
		this.oldProcess = null;
		this.processLock = "";
	}

	/**
	 * Stops the current process, then deletes the output files of all queued jobs and empties the
	 * queue. The running job deletes its own file when it sees stopped().
	 */
	public void stopProcessing()
	{
		synchronized (this.processLock)
		{
			if (this.process != null)
			{
				this.process.stop();
			}
		}
		synchronized (this.batchElements)
		{
			for (final BatchElement batchElement : this.batchElements)
			{
				if (batchElement.getOutputFile().delete() == false)
				{
					Util.logMessage(1, "Error removing file created for batch: " + batchElement);
				}
			}
			this.batchElements.clear();
		}
	}

	public boolean isRunning()
	{
		synchronized (this.batchElements)
		{
			return this.running;
		}
	}

	public void setRunning(final boolean running)
	{
		synchronized (this.batchElements)
		{
			this.running = running;
		}
	}

	/**
	 * When no worker is running, one is started; otherwise only the queue size shown in the UI is
	 * updated. isRunning() re-enters the same monitor, which Java allows.
	 */
	public void add(final BatchElement ele)
	{
		synchronized (this.batchElements)
		{
			this.batchElements.add(ele);
			if (isRunning() == false)
			{
				startThread();
			}
			else
			{
				this.lithUI.setBatch(this.batchElements.size());
			}
		}
	}

	/**
	 * Removes and returns the oldest job, or returns null when the queue is empty, which ends the
	 * worker loop.
	 */
	public BatchElement get()
	{
		synchronized (this.batchElements)
		{
			if (this.batchElements.isEmpty() == true)
			{
				return null;
			}
			else
			{
				return this.batchElements.remove(0);
			}
		}
	}

	/**
	 * The names are copied while the lock is held, so callers can use the list without holding it.
	 */
	public List<String> getFilenamesOnQueue()
	{
		final List<String> res = new ArrayList<>();
		synchronized (this.batchElements)
		{
			for (final BatchElement ele : this.batchElements)
			{
				res.add(ele.getOutputFileName());
			}
		}
		return res;
	}
}
