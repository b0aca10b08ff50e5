/*
 * Builds a color lookup table of lutSize entries from a few data points, each a table position
 * with an RGB color, taken from a LutDefinition. computeLut may first reorder the colors by a
 * lightness measure chosen through DistMethod and reassign their positions. It then bends
 * positions with a power curve and hue and saturation with gammas, and fills every entry by linear
 * RGB interpolation between neighbouring points through mixColors. generateLut runs computeLut and
 * resamples the finished table to a requested row count; the lut field is filled only by
 * computeLut, so it must run before the table is read.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.ColorSpaceConverter;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Arrays;

public class LutGenerator
{
	/**
	 * ADD, MULT and LAB pick the lightness measure used to sort and place colors; GIVEN, like a
	 * null method, keeps the positions from the definition.
	 */
	public enum DistMethod {ADD, MULT, LAB, GIVEN};


	private int lutSize = 0;
	/** Gray/Position values */
	private int gs [];
	/** Colors for the corresponding gray value */
	private Color colors[];
	/** The lut */
	private Color[] lut;
	/** How many data points */
	private int numPoints = 0;
	/** Input Gradient */
	private double gradient = 1;
	/** distribution method */
	private DistMethod distMethod = null;
	
	private static final DecimalFormat standardFloatFormat = new DecimalFormat("#.########");
	
	public LutGenerator()
	{
	}

	public LutGenerator(LutDefinition ldef)
	{
		this(ldef, null, 1);
	}
		
	public LutGenerator(LutDefinition ldef, DistMethod distMethod, double gradient)
	{
		lutSize = ldef.getLutSize();
		numPoints = ldef.getDataPoints().length;
		this.gradient = gradient;
		this.distMethod = distMethod;
		
		// Collect data points
		gs = new int[ldef.getDataPoints().length];
		colors = new Color[ldef.getDataPoints().length];
		for (int i=0; i<numPoints; i++)
		{
			// Each definition row is read as position, red, green, blue; the Color constructor
			// rejects channels outside 0..255.
			gs[i] = ldef.getDataPoints()[i][0];
			colors[i] = new Color(ldef.getDataPoints()[i][1],ldef.getDataPoints()[i][2],ldef.getDataPoints()[i][3]);
		}
	}
	
	/**
	 * Row i takes table entry i*lutSize/unitsize, so the table is sampled rather than averaged:
	 * with lutSize 2000 and unitsize 256, row 255 reads entry 1992. The fourth column is a fixed
	 * alpha of 255.
	 */
	public int [][] generateLut(int unitsize, double gradient, double hueGamma, double saturationGamma) throws Exception
	{
		computeLut(gradient, hueGamma, saturationGamma,false);
		int[][] data = new int[unitsize][4];
		double p = lutSize;
		for (int i=0; i<unitsize; i++)
		{
			int idx = (int) (i*p/unitsize);
			data[i][0] = lut[idx].getRed();
			data[i][1] = lut[idx].getGreen();
			data[i][2] = lut[idx].getBlue();
			data[i][3] = 255;
		}
		
		return data;
	}
	
	public static String format(double v)
	{
		// Whole numbers print without a fraction (3.0 gives "3"); others get up to eight fraction
		// digits, using the default locale's decimal symbols.
		if (Math.floor(v) == v)
			return String.valueOf((int)v);
		else
			return standardFloatFormat.format(v);
	}

	private int getLightness(Color color)
	{
		if (null == distMethod)
			return 0;
		switch(distMethod)
		{
		case ADD:
			return color.getRed() + color.getGreen() + color.getBlue();
		case MULT:
			// Adding 1 keeps a zero channel from zeroing the product; the largest value,
			// 256*256*256, still fits in an int.
			return ((color.getRed() + 1) * (color.getGreen() + 1) * (color.getBlue() + 1));
		case LAB:
			 double[] rgb = new double[3];
			 rgb[0] = color.getRed();
			 rgb[1] = color.getGreen();
			 rgb[2] = color.getBlue();
			 // Only the L component is used, truncated to an int, so colors whose L values share
			 // the same integer part compare equal.
			 return (int) ColorSpaceConverter.rgbToLab(rgb)[0];
			 
		case GIVEN:
			return 0; // Dont care
		}
		return 0;
	}
	
	private void swapColors(int pos1, int pos2)
	{
		Color savecol = colors[pos1];
		colors[pos1] = colors[pos2];
		colors[pos2] = savecol;		
	}
	
	private String printColor(Color c)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(c.getRed());
		sb.append(",").append(c.getGreen());
		sb.append(",").append(c.getBlue()).append(")");
		return sb.toString();
	}

	
	
	@Override
	public String toString()
	{
		return "LutGenerator{" + "lutSize=" + lutSize + ", gs=" + Arrays.toString(gs) + ", colors=" + Arrays.toString(colors) + ", lut=" + Arrays.toString(lut) + ", numPoints=" + numPoints + ", lineNum=" + 0 + ", gradient=" + gradient + ", distMethod=" + distMethod + '}';
	}

	/**
	 * Sorts colors by lightness, then reassigns positions from lightness. The sort works inward
	 * from both ends: pass i scans the unsorted range i..numPoints-i-1 and moves its darkest color
	 * to i and its lightest to numPoints-i-1. Only colors move; gs is rewritten afterwards.
	 */
	private void distributeColors(boolean verbose) throws Exception
	{
		// Sort entries by lightness
		for (int i=0; i<numPoints/2; i++)
		{
			int minidx = i;
			int maxidx = i;
			int max = getLightness(colors[i]);
			int min = max;
			for (int j=i; j<numPoints-i; j++)
			{
				int curval = getLightness(colors[j]);
				if (curval > max)
				{
					max = curval;
					maxidx = j;
				}
				if (curval < min)
				{
					min = curval;
					minidx = j;
				}
			}
			// Min to low end
			swapColors(minidx, i);
			// The max may have been moved by the previous swap
			if (maxidx == i)
				maxidx = minidx;
			// Max to high end
			swapColors(maxidx, numPoints-i-1);
		}
		
		// Make sure no colors are the same
		for (int i=1; i<numPoints; i++)
		{
			// Neighbours with equal lightness raise an error only when verbose is true; otherwise
			// processing continues.
			if (getLightness(colors[i-1]) == getLightness(colors[i]))
			{
				if (verbose)
					throw new Exception("Error: Cannot distribute colors since " + printColor(colors[i-1]) + " and " + printColor(colors[i]) + " have same lightness of " + getLightness(colors[i]));
			}
		}
		
		// Distribute colors for lightness accord to gradient
		int maxLightness = getLightness(colors[numPoints-1]);
		int minLightness = getLightness(colors[0]);
		
		int lightnessWidth = maxLightness - minLightness;
		// The darkest and lightest colors are pinned to the table ends whatever their lightness.
		gs[0] = 0;
		gs[numPoints-1] = lutSize-1;
		for (int i=1; i<numPoints-1; i++)
		{
			int lightness = getLightness(colors[i]);
			// Inner points are placed by normalised lightness raised to the gradient field: for
			// lightness range 0..765, lightness 300 with lutSize 2000 and gradient 1 gives alpha
			// 0.392 and position 783.
			double alpha = (1.0*lightness - minLightness)/(lightnessWidth);
			alpha = Math.pow(alpha, gradient);
			gs[i] = (int) (alpha*(lutSize-1));
			if (verbose)
				System.out.println("Mapping " + lightness + " -> " + gs[i]);
			
			if (gs[i] == gs[i-1])
			{
				if (verbose)
					throw new Exception("Error: Cannot distribute colors since " + printColor(colors[i-1]) + " and " + printColor(colors[i]) + " map to the same lut position of " + gs[i] + " with gradient = " + gradient);
			}
		}
	}
	
	/**
	 * Compute the LUT for a given data set
	 * 
	 * @param gradient The gradient to apply
	 * @param hueGamma The hue gamma to apply
	 * @param saturationGamma The saturation gamma to apply
	 * @param verbose Whether to report distribution problems
	 * @throws Exception 
	 */
	public void computeLut(double gradient, double hueGamma, double saturationGamma, boolean verbose) throws Exception
	{
		// Redistribution runs only for ADD, MULT and LAB; for null or GIVEN the definition's
		// positions are kept.
		if (null != distMethod && distMethod != DistMethod.GIVEN)
			distributeColors(verbose);
		int [] xs = new int[gs.length];
		// Positions are copied so the gradient below leaves gs unchanged between calls; ys shares
		// colors until a gamma needs its own array.
		System.arraycopy(gs, 0, xs, 0, gs.length);
		Color[] ys = colors;

		// Apply sat and hue gammas
		if (saturationGamma <= 0)
			saturationGamma = 1.0;
		if (hueGamma <= 0)
			hueGamma = 1.0;
		// Saturation is curved with the reciprocal: a gamma of 2 gives exponent 0.5, lifting
		// saturation 0.25 to 0.5.
		double rsat = 1.0/saturationGamma;
		
		if (hueGamma != 1 || rsat != 1)
			ys = new Color[colors.length];
		float hsb[] = new float[3];
		
		// Apply Gradient
		if (gradient != 1 || hueGamma != 1 || rsat != 1)
		{
			for (int i=0; i<numPoints; i++)
			{
				if (gradient != 1)
				{
					// The parameter gradient bends positions on a 0..1 scale: position 1000 in a
					// 2000 entry table with gradient 2 becomes (1000/1999)^2*1999, truncated to
					// 500.
					xs[i] = (int)(Math.pow(1.0*xs[i]/(lutSize-1.0),gradient)*(lutSize-1.0));
					if (i > 0)
					{
						if (xs[i] == xs[i-1])
						{
							if (verbose)
								throw new Exception("Unable to apply gradient to LUT");
						}
					}
				}
				
				if (hueGamma != 1 || rsat != 1)
				{
					hsb = Color.RGBtoHSB(colors[i].getRed(),colors[i].getGreen(), colors[i].getBlue(), hsb);
					if (hueGamma != 1)
					{
						double hue = hsb[0];
						// Hue from RGBtoHSB lies in 0..1, so a gamma above 1 pulls hues toward 0.
						hsb[0] = (float) Math.pow(hsb[0],hueGamma);
					}
					if (rsat != 1)
					{
						// Curve saturation
						hsb[1] = (float) Math.pow(hsb[1],rsat);
					}
					
					ys[i] = new HsbColor(hsb[0], hsb[1], hsb[2]).rgb();
				}
			}
		}
		
		lut = new Color [lutSize];

		// Beginning of curve
		for (int i=0; i<=xs[0]; i++)
			lut[i] = ys[0];
		// Interpolate between data points
		for (int i=0; i < (numPoints-1); i++)
		{
			if (xs[i+1] != xs[i])
			{
				// dx counts both end positions and the weights run from dx:0 down to 1:dx-1; with
				// points at 0 and 2 the entries get 3:0, 2:1 and 1:2. The last entry is then
				// overwritten by the next segment or the end fill, so each point keeps its own
				// color.
				int dx   = xs[i+1] - xs[i] + 1;
				int wght1 = dx;
				int wght2 = 0;
				if (ys[i].equals(ys[i+1]))
				{
					for (int p=0; p < dx; p++)
						lut[xs[i] + p] = ys[i];
				}
				else
				{ 
					for (int p=0; p < dx; p++)
					{
						lut[xs[i] + p] = mixColors(ys[i],wght1,ys[i+1],wght2);
						wght1 = wght1-1;
						wght2 = wght2+1;
					}
				}
			}
		}
		
		// End of curve
		for (int i=xs[numPoints-1]; i<lutSize; i++)
			lut[i] = ys[numPoints-1];
	}
	
	/**
	 * Returns the channel-wise weighted average of two colors, rounded; weights 2 and 1 on red 0
	 * and 255 give 85.
	 */
	public Color mixColors(Color c1, int prop1, Color c2, int prop2)
	{
		double prop1d = prop1;
		double prop2d = prop2;
		double propal = prop1d + prop2d;
		
		// Weighted average of the channels
		int r = (int) Math.round((c1.getRed() * prop1d + c2.getRed() * prop2d)/propal);
		int g = (int) Math.round((c1.getGreen() * prop1d + c2.getGreen() * prop2d)/propal);
		int b = (int) Math.round((c1.getBlue() * prop1d + c2.getBlue() * prop2d)/propal);
		
		return new Color(r,g,b);
	}
	
	public enum ColorSpace {NONE,LAB,HSV,HSL,RGB};
	
}
