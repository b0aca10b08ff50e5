/*
 * Forwards ImageIO write progress for an image to a LithProcessUI as batch progress, tagged with a
 * processing id and the write-phase message. Thumbnail and abort events are ignored, and a null ui
 * makes every callback do nothing.
 */
package de.pelmelia.digitalLith;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

public class ImageWriteProgress implements IIOWriteProgressListener {
	private final LithProcessUI ui;
	private final int processingId;

	public ImageWriteProgress(LithProcessUI ui, int processingId) {
		this.ui = ui;
		this.processingId = processingId;
	}

	@Override
	public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
	}

	@Override
	public void thumbnailProgress(ImageWriter source, float percentageDone) {
	}

	@Override
	public void thumbnailComplete(ImageWriter source) {
	}

	@Override
	public void imageStarted(ImageWriter source, int imageIndex) {
		if (ui != null)
			ui.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), processingId, 0);
	}

	@Override
	public void imageProgress(ImageWriter source, float percentageDone) {
		// ImageIO reports percentageDone as a float from 0 to 100; the cast truncates it, so 42.7
		// is sent as 42. Start sends 0 and completion sends 100.
		if (ui != null)
			ui.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), processingId, (int) percentageDone);
	}

	@Override
	public void imageComplete(ImageWriter source) {
		if (ui != null)
			ui.updateBatchProgress(Util.getMessage("BATCH_PROGRESS_WRITE"), processingId, 100);
	}

	@Override
	public void writeAborted(ImageWriter source) {
	}
}
