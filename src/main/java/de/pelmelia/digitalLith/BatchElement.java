/*
 * Holds the settings for one batch job: process data, input and output files, target long side,
 * border size and how it is measured, border tone and a border-pattern flag. Only border and
 * borderInPercentage can change after construction. BatchProcess reads these values and stores the
 * computed pixel border back through setBorder().
 */
package de.pelmelia.digitalLith;

import java.io.File;

public class BatchElement
{
	private final ProcessData processData;
	private final File outputFile;
	private final File inputFile;
	/**
	 * Border as entered, read as pixels or as a percentage depending on borderInPercentage.
	 */
	private final double borderSize;
	/**
	 * Border width in pixels; it is 0 until the batch worker sets it after scaling.
	 */
	private int border;
	private final int longSide;
	private final double borderTone;
	private final boolean noPatternOnBorder, borderOnLongSide;
	private boolean borderInPercentage;

	
	public BatchElement(ProcessData processData, double borderSize, boolean borderOnLongSide, boolean borderInPercentage, double borderTone, int longSide, boolean noPatternOnBorder, File inputFile, File outputFile)
	{
		this.processData = processData;
		this.outputFile = outputFile;
		// A null inputFile makes the batch worker use a generated gray gradient instead of reading
		// a file.
		this.inputFile = inputFile;
		this.borderSize = borderSize;
		this.longSide = longSide;
		this.borderTone = borderTone;
		this.border = 0;
		this.noPatternOnBorder = noPatternOnBorder;
		this.borderOnLongSide = borderOnLongSide;
		this.borderInPercentage = borderInPercentage;
	}
	
	public ProcessData getProcessData()
	{
		return this.processData;
	}
	
	public File getOutputFile()
	{
		return this.outputFile;
	}
	
	public File getInputFile()
	{
		return this.inputFile;
	}
	
	public double getBorderSize()
	{
		return this.borderSize;
	}
	
	public int getBorder()
	{
		return this.border;
	}
	
	public void setBorder (int border)
	{
		this.border = border;
	}
	public boolean noPatternOnBorder()
	{
		return this.noPatternOnBorder;
	}
	
	public int getLongSide()
	{
		return this.longSide;
	}
	
	public double getBorderTone()
	{
		return this.borderTone;
	}
	
	public boolean computeBorderFromLongSide()
	{
		return this.borderOnLongSide;
	}
	
	public String getOutputFileName()
	{
		return this.outputFile.getName();
	}

	public boolean isBorderInPercentage()
	{
		return this.borderInPercentage;
	}

	public void setBorderInPercentage(final boolean selected)
	{
		this.borderInPercentage = selected;
	}
}
