/*
 * Resizes images in one of two modes. Fit mode keeps the aspect ratio inside the target size.
 * cutOff mode crops from the top-left corner to the target's aspect ratio and fills the target
 * exactly.
 */
package de.pelmelia.digitalLith;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ImageScaler {

	public static BufferedImage scaleImage(BufferedImage bufferedImage, Dimension size, boolean fastScale) {
		// This overload always uses fit mode.
		return scaleImage(bufferedImage, size, false, fastScale);
	}

	public static BufferedImage scaleImage(BufferedImage bufferedImage, Dimension size, boolean cutOff, boolean fastScale) {
		int oldHeight = bufferedImage.getHeight();
		int oldWidth = bufferedImage.getWidth();
		int newHeight, newWidth, reqWidth, reqHeight;

		if (cutOff) {
			// Crop example: a 4000 by 2000 source into 300 by 200 has ratio 2 > 1.5, so the
			// leftmost 3000 by 2000 pixels are drawn into 300 by 200.
			if ((double) oldWidth / oldHeight > (double) size.width / size.height) {
				reqHeight = oldHeight;
				reqWidth = (int) ((double) oldHeight / size.height * size.width);
			} else {
				reqWidth = oldWidth;
				reqHeight = (int) ((double) oldWidth / size.width * size.height);
			}
			newWidth = size.width;
			newHeight = size.height;
		} else {
			// Fit example: 4000 by 2000 into 300 by 200 has ratio 2, not below 1.5, so the width
			// is fixed at 300 and the height becomes 300 / 4000 * 2000 = 150.
			if ((double) oldWidth / oldHeight < (double) size.width / size.height) {
				newHeight = size.height;
				newWidth = (int) ((double) size.height / oldHeight * oldWidth);
			} else {
				newWidth = size.width;
				newHeight = (int) ((double) size.width / oldWidth * oldHeight);
			}
			reqHeight = oldHeight;
			reqWidth = oldWidth;
		}

		// BufferedImage rejects a zero dimension, so a very thin result is raised to 1 pixel.
		if (newWidth == 0) {
			newWidth = 1;
		}
		if (newHeight == 0) {
			newHeight = 1;
		}

		BufferedImage scaledImage = new BufferedImage(newWidth, newHeight, Util.getImageType(bufferedImage));

		Graphics2D gr = scaledImage.createGraphics();
		// Nearest neighbour is used when a fast scale is requested or high-quality scaling is
		// turned off in preferences; otherwise bicubic.
		if (fastScale || !Preferences.getPreferences().useHighQualityScale()) {
			gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		} else {
			gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		}
		gr.drawImage(bufferedImage, 0, 0, newWidth, newHeight, 0, 0, reqWidth, reqHeight, null);
		gr.dispose();

		return scaledImage;
	}
}
