/*
 * Command-line tool that reads LUT data points and writes them either as a LUT definition with
 * integer RGB colors or as a raw text file in a chosen color space. main picks the reader from the
 * input file's extension (readLutData for '.lut', readData otherwise) and the writer from the
 * output file's extension (generateLut for '.lut', generateRaw otherwise). The readers fill the
 * shared state lutSize, colorSpace and minDataPoints, which is indexed by gray value with null for
 * unused values, so a reader must run before either writer. Colors are converted between spaces by
 * way of RGB.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.ColorSpaceConverter;
import de.pelmelia.json.JsonParser;
import de.pelmelia.options.OptionException;
import de.pelmelia.options.Options;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class LutGenerator2
{
	/**
	 * Zero until a size is read; readData uses it to tell the size line from data rows and to
	 * reject data rows that come before any size.
	 */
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
	/** Number formatter */
	private static final DecimalFormat standardFloatFormat = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.ENGLISH));
	/** min data points */
	private double [][] minDataPoints;
	/** The source color space */
	private ColorSpace colorSpace;
	/** The input line */
	private int lineNum;

	
	/**
	 * NONE means no space was chosen; readData then falls back to RGB.
	 */
	public enum ColorSpace {NONE,LAB,HSV,HSL,RGB};

	/**
	 * The file format section is printed only when verboseHelp is set, which main does only for an
	 * explicit -help.
	 */
	public static void printUsage(boolean verboseHelp)
	{
		System.out.println("LutGenerator [-help] [-fromColorSpace=RGB|LAB|HSV|HSL] [-toColorSpace=RGB|LAB|HSV|HSL] <input lut definition file> <output file>");
		if (verboseHelp)
		{
			System.out.println();
			System.out.println("LUT definition file given as");
			System.out.println("#[LAB|RGB|HSL|HSB]");
			System.out.println("<LUT size>");
			System.out.println("<data-vector>");
			System.out.println("...");
			System.out.println();
			System.out.println("- The gray values must be in the rage of 0..<LUT size>");
			System.out.println("- The specification of the source color space is optional and has to be specified on the");
			System.out.println("  first line");
			System.out.println("- Comments start with a '#'");
			System.out.println("- Data vectors are a comma-separated list and have different value limits depending on the");
			System.out.println("  source color space");
			System.out.println("- Data vector syntax and color space value limits in LUT definition:");
			System.out.println("  - RGB: gray,R,G,B");
			System.out.println("         R: 0-255");
			System.out.println("         G: 0-255");
			System.out.println("         B: 0-255");
			System.out.println("  - LAB: [gray],L,a,b");
			System.out.println("         L: 0-100");
			System.out.println("         a: -128-127");
			System.out.println("         b: -128-127");
			System.out.println("  - HSB: gray,H,S,B");
			System.out.println("         H: 0-360");
			System.out.println("         S: 0-100");
			System.out.println("         B: 0-100");
			System.out.println("  - HSL: gray,H,S,L");
			System.out.println("         H: 0-360");
			System.out.println("         S: 0-100");
			System.out.println("         L: 0-100");
			System.out.println();
			System.out.println("Example:");
			System.out.println("----- 8< ----- 8< ----- 8< ----- 8< -----");
			System.out.println("#LAB");
			System.out.println("# Some example Paper/Developer coloring");
			System.out.println("2000\n0,3,-2,1\n200,20,-1,4\n400,26,-1,5\n700,36,-1,6\n1000,56,-1,8\n1200,61,-1,8\n1500,82,0,11\n1700,91,0,11\n1999,93,-1,10");
			System.out.println("----- 8< ----- 8< ----- 8< ----- 8< -----");
			System.out.println();
			System.out.println("- If the output file ends with '.lut' a lut definition for use in DigitalLith is generated");
			System.out.println("  In all other cases a new raw data file is produced but in the given color space.");
			System.out.println();			
		}
	}
	
	private Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Any parse failure, a null value included, is replaced by a message carrying the current
	 * lineNum.
	 */
	private int parseInt(String value) throws Exception
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (Exception e)
		{
			throw new Exception("Error in line " + lineNum + ": Cannot parse integer");
		}
	}
	
	/**
	 * Bounds are inclusive, so for RGB 255 passes and 255.5 fails; Double.parseDouble ignores
	 * surrounding whitespace, so no trim is needed.
	 */
	private double parseDouble(String value, double lower, double upper) throws Exception
	{
		double d = 0;
		try
		{
			d = Double.parseDouble(value);
		}
		catch (Exception e)
		{
			throw new Exception("Error in line " + lineNum + ": Cannot parse number");
		}
		if (d < lower || d > upper)
			throw new Exception("Error in line " + lineNum + ": Value out of bounds (" + String.valueOf(lower) + "," + String.valueOf(upper) + ")");
		return d;
	}

	/**
	 * Drops comment and blank lines and joins the rest with spaces into one string for the JSON
	 * parser, then stores each point's three channels at its gray index.
	 */
	private void readLutData(String fileName) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		
		try (BufferedReader inputStream = new BufferedReader(new FileReader(fileName))) 
		{
			String data = null;
			while ((data = inputStream.readLine()) != null)
			{
				// Skip comments and empty lines
				data = data.trim();
				if (data.startsWith("#") || data.isEmpty())
					continue;
				sb.append(" ").append(data);
			}
		}
		catch (Exception e)
		{
			// Any failure while reading, a missing file included, is reported with this one
			// message and the cause is dropped.
			throw new Exception("Cannot read file " + fileName);
		}		

		LutDefinition ldef = LutDefinition.parse(new JsonParser().parse(sb.toString()));

		if (null == ldef)
			throw new Exception("No lookup definition found in file");

		lutSize = ldef.getLutSize();
		int [][] inputLut = ldef.getDataPoints();
		// Min input values
		minDataPoints = new double[lutSize][];
		for (int i=0; i<inputLut.length; i++)
		{
			// A gray value outside 0..lutSize-1 ends in an index exception; a repeated gray value
			// replaces the earlier row.
			int idx = inputLut[i][0];
			minDataPoints[idx] = new double[3];
			for (int j=0; j<3; j++)
				minDataPoints[idx][j] = inputLut[i][j+1];
		}
		
		// Definition rows hold RGB channels, so the source space is RGB here.
		colorSpace = ColorSpace.RGB;
	}
	
	/**
	 * Reads a text file: an optional color-space header on the first line, a size line, then rows
	 * of gray,v1,v2,v3. A header in the file wins; without one the command-line space is used,
	 * else RGB, and a header that differs from a given command-line space is an error.
	 */
	private void readData(String fileName, ColorSpace srccs) throws Exception
	{
		int idx = 0;
		
		// Parse here
		colorSpace = ColorSpace.NONE;
		try (BufferedReader inputStream = new BufferedReader(new FileReader(fileName))) 
		{
			String data = inputStream.readLine();
			if (data != null)
			{
				boolean colorSpaceFound = false;
				
				
				// The header is matched case-insensitively as a prefix, so "#Lab data" also
				// selects LAB; #HSB and #HSV both select HSV.
				if (data.toUpperCase().startsWith("#LAB"))
				{
					colorSpaceFound = true;
					colorSpace = ColorSpace.LAB;
				}
				else if (data.toUpperCase().startsWith("#HSL"))
				{
					colorSpaceFound = true;
					colorSpace = ColorSpace.HSL;
				}
				else if (data.toUpperCase().startsWith("#RGB"))
				{
					colorSpaceFound = true;
					colorSpace = ColorSpace.RGB;
				}
				else if (data.toUpperCase().startsWith("#HSV") || data.toUpperCase().startsWith("#HSB"))
				{
					colorSpaceFound = true;
					colorSpace = ColorSpace.HSV;
				}
				
				if (colorSpaceFound)
				{
					// After a header the next line is read, so the loop below starts with the
					// first line after it; otherwise the first line itself is processed, and
					// lineNum tracks file line numbers either way.
					lineNum++;
					data = inputStream.readLine();
				}
				
				if (colorSpace == ColorSpace.NONE)
				{
					if (srccs == ColorSpace.NONE)
						colorSpace = ColorSpace.RGB;
					else
			            colorSpace = srccs;
				}
				else if (srccs != ColorSpace.NONE && srccs != colorSpace)
					throw new Exception("Error: Color space given on command line and color space in file do not match");
			}			
			
			if (data == null)
				throw new Exception("No data found in file");

			do
			{
				lineNum++;
				
				// Comment?
				data = data.trim();
				// In a do-while, continue jumps to the loop condition, which reads the next line.
				if (data.isEmpty() || data.charAt(0) == '#')
					continue;				
				
				String [] toks = data.split(",");
				
				// A single token is the size line; it is accepted only once, since any later
				// one-token line finds lutSize nonzero.
				if (toks.length == 1 && lutSize != 0)
				{
					throw new Exception("Error in line " + lineNum + ": Need rows of <grayvalue>, <red>, <green>, <blue>");
				}
				if (toks.length == 1)
				{
					lutSize = parseInt(toks[0]);
					// Sizes 3 through 16000 pass this check.
					if (lutSize <=2 || lutSize > 16*1000)
						throw new Exception("Error in line " + lineNum + ": Lut size needs to be between 2 and 16000");
					idx = 0;
					minDataPoints = new double[lutSize][];
					for (int i=0; i<lutSize; i++)
					{
						minDataPoints[i] = null;
					}
				}
				else 
				{
					if (toks.length != 4)
						throw new Exception("Error in line " + lineNum + ": Need rows of <grayvalue>, <value1>, <value2>, <value3>\nA value is either a number or a comnination of two numbers divided by ':'");
					// A data row before any size line arrives here with lutSize and idx both 0, so
					// it fails here.
					if (idx >= lutSize)
						throw new Exception("Error in line " + lineNum + ": Cannot use more data points than the lut size");

					int grayValue = parseInt(toks[0]);
					if (grayValue<0 || grayValue >= lutSize)
						throw new Exception("Error in line " + lineNum + ": grayvalue needs to be in [0..lutSize)");
					// Each gray value may carry one row, so at most lutSize rows fit.
					if (minDataPoints[grayValue] != null)
						throw new Exception("Error in line " + lineNum + ": Only one data point can be specified per gray value");
						
					// Ranges depend on the source space; LAB a and b accept -128..128.
					if (colorSpace == ColorSpace.LAB)
					{
						minDataPoints[grayValue] = new double[3];
						minDataPoints[grayValue][0] = parseDouble(toks[1], 0, 100);
						minDataPoints[grayValue][1] = parseDouble(toks[2], -128, 128);
						minDataPoints[grayValue][2] = parseDouble(toks[3], -128, 128);
					}
					else if (colorSpace == ColorSpace.HSV || colorSpace == ColorSpace.HSL)
					{
						minDataPoints[grayValue] = new double[3];
						minDataPoints[grayValue][0] = parseDouble(toks[1], 0, 360);
						minDataPoints[grayValue][1] = parseDouble(toks[2], 0, 100);
						minDataPoints[grayValue][2] = parseDouble(toks[3], 0, 100);
					}
					else
					{
						// RGB	
						minDataPoints[grayValue] = new double[3];
						minDataPoints[grayValue][0] = parseDouble(toks[1], 0, 255);
						minDataPoints[grayValue][1] = parseDouble(toks[2], 0, 255);
						minDataPoints[grayValue][2] = parseDouble(toks[3], 0, 255);
					}
					idx++;
				}
			} while ((data = inputStream.readLine()) != null);
			
			// At least two data rows are required.
			if (idx < 2)
				throw new Exception("Error in line " + lineNum + ": Need two or more data points");			
		}
	}
	
	/**
	 * Converts through RGB: a non-RGB source is first turned into RGB, then RGB into the target,
	 * so HSV to LAB calls hsvToRgb then rgbToLab. Equal spaces return the input array itself; NONE
	 * as source is handled like RGB, and NONE or RGB as target returns the RGB values.
	 */
	public double [] convert(double [] data, ColorSpace srcColored, ColorSpace dest)
	{
		if (srcColored == dest)
			return data;
		
		if (srcColored == ColorSpace.LAB)
			data = ColorSpaceConverter.labToRgb(data);
		else if (srcColored == ColorSpace.HSL)
			data = ColorSpaceConverter.hslToRgb(data);
		else if (srcColored == ColorSpace.HSV)
			data = ColorSpaceConverter.hsvToRgb(data);
		
		if (dest == ColorSpace.LAB)
			return ColorSpaceConverter.rgbToLab(data);
		else if (dest == ColorSpace.HSL)
			return ColorSpaceConverter.rgbToHsl(data);
		else if (dest == ColorSpace.HSV)
			return ColorSpaceConverter.rgbToHsv(data);
		else
			return data;
	}
	
	/**
	 * Returns v limited to the range 0..max.
	 */
	private double clamp(double v, double min, double max)
	{
		return Math.max(0,Math.min(v, max));
	}
	
	/**
	 * Rounds each channel and limits it to 0..255, so 254.6 becomes 255 and -3 becomes 0.
	 */
	private int[] convertToIntRGB(double[]data)
	{
		int d[] = new int[data.length];
		for (int i=0; i<data.length; i++)
			d[i] = (int) clamp(Math.round(data[i]),0,255);
		return d;
	}
	
	/**
	 * Writes the layout readData reads back: a header naming the target space, a '#' line the
	 * reader skips, the size line, then one row per set gray value in ascending order with
	 * channels printed by format.
	 */
	public void generateRaw(String fileName, ColorSpace toColorSpace) throws Exception
	{
		try (PrintWriter pw = new PrintWriter(new FileOutputStream(fileName)))
		{
			pw.println("#" + toColorSpace.name());
			pw.println("# Generated by LutGenerator from color space " + this.colorSpace);
			pw.println(Integer.toString(lutSize));
			
			for (int i=0; i<minDataPoints.length; i++)
			{
				if (minDataPoints[i] != null)
				{
					// Convert color
					double[] color = minDataPoints[i];
					color = convert(color, this.colorSpace, toColorSpace);
					StringBuilder sb = new StringBuilder();
					sb.append(Integer.toString(i));
					for (int k=0; k<3; k++)
						sb.append(",").append(format(color[k]));
					pw.println(sb.toString());
				}
			}
		}
	}
	
	/**
	 * Counts the set gray values first so the row array has exactly one row per point, then fills
	 * rows of gray, R, G, B after conversion to integer RGB. The output starts with a '#' line,
	 * which readLutData skips before parsing.
	 */
	public void generateLut(String fileName) throws Exception
	{
		// Count entries
		int s = 0;
		for (int i=0; i<lutSize; i++)
			if (minDataPoints[i] != null)
				s++;
		int[][] data = new int[s][4];
		int idx = 0;
		for (int i=0; i<lutSize; i++)
		{
			if (minDataPoints[i] != null)
			{
				// Convert color
				double[] color = minDataPoints[i];
				data[idx][0] = i;
				color = convert(color, this.colorSpace, ColorSpace.RGB);
				int [] c = convertToIntRGB(color);
				for (int k=0; k<3; k++)
					data[idx][k+1] = c[k];
				idx++;
			}
		}
		
		LutDefinition ldef = new LutDefinition(lutSize,data);
		
		try (PrintWriter pw = new PrintWriter(new FileOutputStream(fileName)))
		{
			pw.println("# Generated LUT definition");
			pw.println(ldef.encode().encode());
		}
		
	}	
	
	/**
	 * English symbols keep '.' as the decimal separator in any locale; whole numbers print without
	 * a fraction and others keep up to three fraction digits, so 12.0 gives "12" and 0.12345 gives
	 * "0.123".
	 */
	public static String format(double v)
	{
		if (Math.floor(v) == v)
			return String.valueOf((int)v);
		else
			return standardFloatFormat.format(v);
	}	
		
	/**
	 * Ends the process with status 1 when a space is already set, otherwise returns the given one.
	 */
	public static ColorSpace selectColorSpace(ColorSpace org, ColorSpace given)
	{
		if (org != null)
		{
			System.out.println("Error: More than one color space selected");
			System.exit(1);
		}
		return given;
	}
	
	/**
	 * Matches enum names case-insensitively, NONE included; any failure becomes an OptionException
	 * with errMsg, which main answers with the short usage.
	 */
	private static ColorSpace parseColorSpace(String value, String errMsg) throws OptionException
	{
		ColorSpace cs = null;
		try
		{
		cs = ColorSpace.valueOf(value.toUpperCase());
		}
		catch (Throwable e)
		{
			throw new OptionException(errMsg);
		}
		return cs;
	}
	
	/**
	 * Option errors print their message and the short usage, -help prints the full usage, and both
	 * exit with status 1 before the file names are used.
	 */
	public static void main(String[] args) throws Exception 
	{
		int idx = 1;
		String inputFile = null;
		String outputFile = null;
		ColorSpace srcColored = ColorSpace.NONE;
		ColorSpace destColored = ColorSpace.RGB;
		
		boolean showHelp = false;
		boolean verbose = false;
		try 
		{
			Options options = new Options("-fromColorSpace=v:-toColorSpace=v:-help=b","-help",true);
			options.parse(args);
			showHelp = options.getBooleanOption("-help");
			verbose = showHelp;
			
			if (!showHelp)
			{
				// The two arguments that are not known options are taken as input and output file,
				// in that order.
				List ucOptions = options.getUnknownOptions();
				if (ucOptions.size() < 2)
				{
					throw new OptionException("Error: source and destination files need to be given");					
				}
				if (ucOptions.size() > 2)
				{
					throw new OptionException("Error: more than one file given for either source or destination or an unknown option is used");					
				}
				inputFile = (String) ucOptions.get(0);
				outputFile = (String) ucOptions.get(1);
				
				String src = options.getValueOption("-fromColorSpace");
				if (src != null)
					srcColored = parseColorSpace(src,"Error: invalid source color space");
				String dest = options.getValueOption("-toColorSpace");
				if (dest != null)
					destColored = parseColorSpace(dest,"Error: invalid destination color space");
			}
		}
		catch (OptionException ex)
		{
			System.out.println(ex.getMessage());
			showHelp = true;
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace(System.out);
			System.exit(1);
		}
		
		if (showHelp)
		{
			printUsage(verbose);
			System.exit(1);
		}

		// Extensions are compared case-insensitively; a '.lut' input is read by readLutData, which
		// ignores -fromColorSpace.
		boolean useLut = outputFile.toLowerCase().endsWith(".lut");
		boolean srcIsLut = inputFile.toLowerCase().endsWith(".lut");
		
		System.out.println("Generating " + (useLut ? "LUT" : "RAW DATA") + " with:");
		System.out.println("Input File = " + inputFile);
		System.out.println("Output File = " + outputFile);

		try
		{
			LutGenerator2 lutGen = new LutGenerator2();

			if (srcIsLut)
				lutGen.readLutData(inputFile);
			else
				lutGen.readData(inputFile, srcColored);

			if (useLut)
				lutGen.generateLut(outputFile);
			else
				lutGen.generateRaw(outputFile, destColored);
			
			System.out.println("Done.");
		}
		catch (Exception ex)
		{
			// Processing errors print only their message and exit with status 1.
			System.out.println(ex.getMessage());
			System.exit(1);
		}
		
		
	}

	
}
