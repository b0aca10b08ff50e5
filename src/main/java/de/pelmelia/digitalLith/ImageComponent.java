/*
 * Shows a thumbnail of the image at a URL, scaled once in the constructor and painted centred in a
 * 310 by 210 preferred area.
 */
package de.pelmelia.digitalLith;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ImageComponent extends JComponent {
	private final ImageIcon thumbnail;

	public ImageComponent(URL url) {
		ImageIcon icon = new ImageIcon(url);
		this.setPreferredSize(new Dimension(320 - 10, 200 + 10));

		// Landscape images are scaled to 300 pixels wide, and square or portrait ones to 200 high;
		// -1 keeps the other side in proportion.
		if (icon.getIconWidth() > icon.getIconHeight())
			this.thumbnail = new ImageIcon(icon.getImage().getScaledInstance(310 - 10, -1, Image.SCALE_DEFAULT));
		else
			this.thumbnail = new ImageIcon(icon.getImage().getScaledInstance(-1, 200, Image.SCALE_DEFAULT));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (this.thumbnail != null) {
			// Centring is clamped to x at least 5 and y at least 0; for example, a 300-wide
			// thumbnail in a 310-wide component gives x = 155 - 150 = 5.
			int x = getWidth() / 2 - this.thumbnail.getIconWidth() / 2;
			int y = getHeight() / 2 - this.thumbnail.getIconHeight() / 2;
			if (y < 0) {
				y = 0;
			}
			if (x < 5) {
				x = 5;
			}
			this.thumbnail.paintIcon(this, g, x, y);
		} // end if
	}
}
