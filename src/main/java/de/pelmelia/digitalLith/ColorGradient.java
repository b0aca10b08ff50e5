/*
 * Paints a horizontal strip in which pixel column x takes the RGB triple of table entry x, with
 * one entry per pixel of width. A separate 2000-entry table is served to callers. Both tables are
 * built lazily and cached, and setColoring drops both.
 */
package de.pelmelia.digitalLith;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class ColorGradient extends JComponent {

	private ColoringDefinition coloring = null;
	private int[][] lookupTable = null;
	private int[][] externLookupTable = null;

	private int currentWidth = 0;

	public ColorGradient( ColoringDefinition c) {
		coloring = c.copy();
	}

	/**
	  * Sets a new ColoringDefinition and discards the cached lookup tables.
	  */

	public void setColoring( ColoringDefinition c) {
		coloring = c;
		lookupTable = null;
		externLookupTable = null;
		repaint();
	}

	/**
	 * Built once per coloring and independent of the component width.
	 */
	public int[][] getLookupTable() {
		if ( externLookupTable == null)
			externLookupTable = coloring.setupLookupTable( 2000);
		return externLookupTable;
	}

	@Override
	public void paintComponent( Graphics g) {
		int width = getWidth();
		int height = getHeight();

		// A resize rebuilds the painting table, because it must hold at least width rows.
		if ( lookupTable == null || currentWidth != width) {
			currentWidth = width;
			lookupTable = coloring.setupLookupTable( width);
		}

		for ( int i = 0; i < width; i++) {
			g.setColor( new Color( lookupTable[i][0], lookupTable[i][1], lookupTable[i][2]));
			g.drawLine( i, 0, i, height);
		}
	}
}
