/*
 * Callbacks through which lith processing reports counters, preview images, file names, batch
 * progress, log messages and completion to a user interface.
 */
package de.pelmelia.digitalLith;

import java.awt.image.BufferedImage;

public interface LithProcessUI {

   public void updateCounter(int counter);

   public void updateImage(BufferedImage preview);

   public void setFinished();

   public void setBatch(int counter);

   public void setFilename(String filename);

   /**
    * ImageWriteProgress passes step as a percentage from 0 to 100.
    */
   public void updateBatchProgress(String phase, int id, int step);

   public void addLogMessage(int level, String message);

   public void addLogMessage(int level, String message, Throwable throwable);

   public void setBatchStart();

   public void setBatchFinished();


	void updateHistogram();
}
