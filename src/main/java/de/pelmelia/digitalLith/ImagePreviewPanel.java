/*
 * Paints a preview image scaled by a factor, or a white placeholder of the preview size when no
 * image is set. The setters only store values and request no repaint.
 */
package de.pelmelia.digitalLith;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class ImagePreviewPanel extends JComponent {
   private int previewWidth,  previewHeight;
   private double scaleFactor;

   private BufferedImage image;

   public ImagePreviewPanel(int previewWidht, int previewHeight, double scaleFactor) {
      this.previewWidth = previewWidht;
      this.previewHeight = previewHeight;
      this.scaleFactor = scaleFactor;
      image = null;
   }

   public int getPreviewWidth() {
      return previewWidth;
   }

   public void setPreviewWidth(int previewWidth) {
      this.previewWidth = previewWidth;
   }

   public int getPreviewHeight() {
      return previewHeight;
   }

   public void setPreviewHeight(int previewHeight) {
      this.previewHeight = previewHeight;
   }

   public double getScaleFactor() {
      return scaleFactor;
   }

   public void setScaleFactor(double scaleFactor) {
      this.scaleFactor = scaleFactor;
   }

   public BufferedImage getImage() {
      return image;
   }

   public void setImage(BufferedImage image) {
      this.image = image;
   }

   @Override
   protected void paintComponent(Graphics g1) {
      super.paintComponent(g1);

      Graphics2D g = (Graphics2D) g1;


      if (image != null) {
         // The Graphics is scaled instead of the image, so the image is drawn at full size and
         // shrunk or enlarged on screen; at factor 0.5 a 1000-pixel-wide image appears 500 pixels
         // wide.
         g.scale(scaleFactor, scaleFactor);
         g.drawImage(image, 0, 0, null);
      } else {
         g.setColor(Color.WHITE);
         // Below factor 1, one pixel is added to each dimension before scaling: 800 by 600 at 0.5
         // gives 801 * 0.5 = 400.5 and 601 * 0.5 = 300.5, truncated to 400 by 300.
         if (scaleFactor < 1.0)
            g.fillRect(0, 0, (int) ((previewWidth + 1) * scaleFactor), (int) ((previewHeight + 1) * scaleFactor));
         else
            g.fillRect(0, 0, (int) (previewWidth * scaleFactor), (int) (previewHeight * scaleFactor));
      }

   }
}
