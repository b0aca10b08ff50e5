package de.pelmelia.digitalLith.lut;

import java.awt.Color;

/**
 * Generic color source describing a color as RGB and HSV
 */
public interface PointColorSource
{
	/**
	 * Current point color as RGB.
	 */
	public Color getCurrentPointColor();
	
	/**
	 * Same color as HsbColor.
	 */
	public HsbColor getCurrentPointHsbColor();
}
