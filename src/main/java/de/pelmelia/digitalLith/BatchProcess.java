/*
 * Runs a queue of batch jobs on one background worker thread at a time and reports progress,
 * errors and completion to the UI. Callers enqueue with add, which starts the worker when none is
 * running; the worker pulls elements with get until the list is empty, builds and runs a
 * DigitalLithProcess per element, then writes the output file. The element list doubles as the
 * lock for the running flag, while processLock guards the current and reusable process so
 * stopProcessing can stop a run from another thread.
 */
package de.pelmelia.digitalLith;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.metadata.IIOMetadataNode;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Used to manage the batch processing (UI notifications etc.) 
 */
public class BatchProcess {
    /**
     * Pending elements in FIFO order; get removes from index 0, so the element being processed is
     * no longer in this list.
     */
    private final ArrayList<BatchElement> batchElements = new ArrayList<>();
    private boolean running = false;
    private final LithProcessUI lithUI;
    private int batchCount;
    private String batchFilename;
    private String batchTopic = null;
    private DigitalLithProcess process;
    /**
     * Finished process kept only when the reuse-memory preference is on, then handed to the next
     * DigitalLithProcess constructor and cleared.
     */
    private DigitalLithProcess oldProcess = null;
    private final String processLock = "";

    public BatchProcess(LithProcessUI lithUI) {
        this.lithUI = lithUI;
    }
    
    /**
     * invokeAndWait blocks the worker until the dialog is dismissed, so the queue pauses while an
     * error or finish message is shown.
     */
    private void showDialog(String message) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JOptionPane.showMessageDialog(null, message);
        });
    }
    
    /**
     * Stores count and filename in fields before the EDT runnable reads them; count is the number
     * of elements still waiting, not counting the current one.
     */
    private void updateUI(int count, String filename) {
        Runnable runnable = () -> {
            // set counter
            lithUI.setBatch(batchCount);
            lithUI.setFilename(batchFilename);
            if (batchTopic != null) {
                lithUI.updateBatchProgress(batchTopic, process.getCurrentProcessingId(), 0);
            }
        };

        try {
            batchCount = count;
            batchFilename = filename;
            batchTopic = null;
            // MUST be invoke and wait, otherwise this may be set
            // after directly calling set batchProgress
            SwingUtilities.invokeAndWait(runnable);
        } catch (java.lang.InterruptedException | InvocationTargetException ex) {
        }
    }

    private void startThread() {
        Thread thread = new Thread(() -> {
            lithUI.setBatchStart();
            BatchElement element;
            // Loops until get returns null, so elements added while this thread runs are picked up
            // in the same pass.
            while (null != (element = get())) {
                updateUI(batchElements.size(), element.getOutputFile().getName());
                try {
                    // get the file
                    BufferedImage full;
                    lithUI.updateBatchProgress(Util.getMessage("PROCESS_PROGRESS_PREPARE_LABEL"), 0, 0);

                    // without an input file, use a gray gradient as source
                    if (element.getInputFile() == null) {
                        full = Util.getGrayGradient(1500, 1000);
                    } else {
                        full = Util.readImage(element.getInputFile());
                    }
                    BufferedImage fullScaled = Util.scaleImage(full, element.getLongSide());
             
                    // An absolute border is truncated to whole pixels; a percentage border is
                    // converted against the scaled image, measured from the long side or otherwise
                    // as the element chooses.
                    int borderSize = (int) element.getBorderSize();
                    if (element.isBorderInPercentage()) {
                        borderSize = Util.getBorderInPixels(fullScaled, 
                                element.getBorderSize(), 
                                element.computeBorderFromLongSide());
                    }
                    full = Util.addBorder(fullScaled, borderSize, element.getBorderTone());
                    
                    // the source dimension includes the border
                    element.getProcessData().sourceDim =
                            new Dimension(full.getWidth(), full.getHeight());

                    // The element records the final pixel border, which is already included in
                    // sourceDim above.
                    element.setBorder(borderSize);
                    
                    // create the process
                    synchronized (processLock) {
                        // processImage runs outside this lock so stopProcessing can take the lock
                        // and call stop on the running process.
                        process = new DigitalLithProcess(oldProcess, full, element.getProcessData(), false, true);
                        oldProcess = null;
                    }
                    // and run 
                    process.processImage(null, lithUI, null, null);
                    
                    synchronized (processLock) {
                        // A stopped run deletes the output file instead of writing it.
                        if (process.stopped()) {
                            element.getOutputFile().delete();
                        } else {
                            lithUI.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), 
                                    process.getCurrentProcessingId(), 
                            0);
                            // The second argument is the negation of the reuse-memory preference.
                            BufferedImage img = process.getResult(true, !Preferences.getPreferences().reuseProcessMemory());
                            
                            if (element.getProcessData().params.getAdjustments().getApplyImageBlur()) {
                                img = Util.blurImage(img, element.getProcessData().params.getAdjustments().getImageBlur());
                            }
                            IIOMetadataNode metaData;
                            // Only the exact extension string "jpg" gets JPEG metadata; any other
                            // value, such as "jpeg", takes the PNG branch.
                            if (Util.getExtension(element.getOutputFile()).equals("jpg")) {
                                metaData = Util.createJPGMetadata(process.getRoundsNeeded(), process.snatched(), element.getProcessData().params);
                            } else {
                                metaData = Util.createPNGMetadata(process.getRoundsNeeded(), process.snatched(), element.getProcessData().params);
                            }
                            Util.writeImage(element.getOutputFile(), 
                                    img, metaData, lithUI, process.getCurrentProcessingId());
                            lithUI.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), 
                                    process.getCurrentProcessingId(), 
                                    100);
                        }
                        // Without reuse oldProcess keeps its value, which is null because it was
                        // cleared when this process was created.
                        oldProcess = Preferences.getPreferences().reuseProcessMemory() ? process : oldProcess;
                        process = null;
                    }
                    
                    System.gc();
                } catch (Throwable ex) {
                    // Any Throwable, including OutOfMemoryError, drops both process references so
                    // the memory can be collected before the user is notified.
                    synchronized (processLock) {
                        process = null;
                        oldProcess = null;
                    }
                    System.gc();
                    
                    try {
                        if (!element.getOutputFile().delete()) {
                            Util.logMessage(1, "Error removing file created for batch: " + element);
                        }
                        Util.logMessage(1, "Error during batch process: " + ex.getMessage());
                        Toolkit.getDefaultToolkit().beep();
                        // Gradient-only elements have no input file, so the message names the
                        // output file instead.
                        String sourceName = element.getInputFile() != null
                                ? element.getInputFile().getName() : element.getOutputFile().getName();
                        if (ex instanceof OutOfMemoryError) {
                            showDialog(Util.getMessage("BATCH_OUT_OF_MEMORY_ERROR", sourceName));
                        } else {
                            showDialog(Util.getMessage("ERROR_DURING_BATCH", sourceName));
                        }
                    } catch (Exception ex2) {
                        Util.logMessage(1, ex2.getMessage());
                    }
                    
                }
                updateUI(batchElements.size(), null);
                lithUI.updateBatchProgress("", 0, 0);
            }
            try {
                lithUI.setBatchFinished();
                Preferences pref = Preferences.getPreferences();
                OSIntegration.getIntegration().requestUserAttention();
                if (pref.playSoundOnFinish()) {
                    Toolkit.getDefaultToolkit().beep();
                }
                if (pref.showDialogOnFinish()) {
                    showDialog(Util.getMessage("FINISHED_BATCH_MESSAGE"));
                }
            } catch (Exception e) {
                Util.logMessage(1, e.getMessage());
            }
            // Under the list lock, an add that came after get returned null but before this block
            // saw running as true and only updated the counter; checking the list again here
            // starts a new worker for it.
            synchronized (batchElements) {
                setRunning(false);
                if (!batchElements.isEmpty()) {
                    startThread();
                }
            }
        });
        setRunning(true);
        thread.start();
    }
    
    /**
     * Stop processing the current queue.
     * Tries to stop the current process gracefully, then removes output
     * files for the rest of the process
     */
    public void stopProcessing() {
        // Only signals the running process; the worker itself deletes that element's output file
        // once stopped reports true.
        synchronized (processLock) {
            if (process != null) {
                process.stop();
            }
        }

        // Queued elements never ran, so their output files are removed and the list cleared; the
        // worker then gets null and finishes normally.
        synchronized (batchElements) {
            for (BatchElement be : batchElements) {
                if (!be.getOutputFile().delete()) {
                    Util.logMessage(1, "Error removing file created for batch: " + be);
                }
            }
            batchElements.clear();
        }
    }
    
    public boolean isRunning() {
        synchronized (batchElements) {
            return running;
        }
    }
        
    public void setRunning(boolean run) {
        synchronized (batchElements) {
            running = run;
        }
    }
    
    public void add(BatchElement be) {
        synchronized (batchElements) {
            batchElements.add(be);
            // isRunning takes the same monitor again, which is allowed because Java monitors are
            // reentrant.
            if (!isRunning()) {
                startThread();
            } else {
                lithUI.setBatch(batchElements.size());
            }
        }        
    }
    
    public BatchElement get() {
        synchronized (batchElements) {
            if (batchElements.isEmpty()) {
                return null;
            } else {
                return batchElements.remove(0);
            }
        }
    }
    
    /**
     * Copies the names under the lock so the caller can iterate without holding it; the element
     * currently in progress is not included.
     */
    public List<String> getFilenamesOnQueue() {
        List<String> list = new ArrayList<>();
        synchronized (batchElements) {
            for (BatchElement be : batchElements) {
                list.add(be.getOutputFileName());
            }
        }

        return list;
    }
    
}
