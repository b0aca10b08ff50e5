/*
 * Adds line-shaped streaks of grain to an image plane. doStreaking validates the parameter array,
 * turns its percentages into a streak count, a line length and a per-step hit probability, then
 * draws that many randomly placed, randomly tilted lines through doStreak, which adds grain into
 * out with values taken from in. Parameters travel as a double array indexed by the constants
 * below, with flags and modes stored as numbers. The migration methods first expand arrays saved
 * under older module ids into the thirteen-slot layout of id 1100, then convert that into the
 * current twelve-slot layout, so the index constants of both layouts must stay in step with the
 * encoding arrays.
 */
package de.pelmelia.digitalLith.streakingModules;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.digitalLith.sdk.StreakingModuleBase;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public class StreakingModuleLine4 extends StreakingModuleBase implements StreakingModule
{
	private static final String MODULE_NAME = "Lines";
	private static final String MODULE_NAME_DE = "Linien";

	private static final String MODULE_VERSION = "25.0";

	private static final int MODULE_ID = 1101;
	private static final int OLD_MODULE_ID = 1100;

	/**
	 * Indexes into the current twelve-slot parameter array; they must match the order of
	 * PARAMETER_ENCODINGS, the name and tooltip arrays and DEFAULT_VALUES.
	 */
	private static final int AMOUNT_LINE_STREAKS = 0;
	private static final int SPREAD_LINE_STREAKS = 1;
	private static final int AMOUNT_PER_STREAK = 2;
	private static final int VARIANCE = 3;
	private static final int STRENGTH = 4;
	private static final int RADIUS = 5;
	private static final int GRAIN_GRADIENT = 6;
	private static final int ANGLE = 7;
	private static final int VARIANCE_ANGLE = 8;
	private static final int DEV_MODE = 9;
	private static final int APPLY_MODE = 10;
	private static final int IS_RELATIVE = 11;

	/**
	 * Indexes into the thirteen-slot layout of OLD_PARAMETER_ENCODINGS used by id 1100; slots 0 to
	 * 8 coincide with the current layout, which migrateParameters relies on when it copies them
	 * across.
	 */
	private static final int OLD_IS_RELATIVE = 9;
	private static final int OLD_IS_PAPER_ONLY = 10;
	private static final int OLD_IS_INVERT = 11;
	private static final int OLD_IS_UNDER_DEVELOPMENT = 12;

	private static final String[] TYPE_NAMES = new String[]{"Lines"};
	private static final String[] TYPE_NAMES_DE = new String[]{"Linien"};

	private static final int[] TYPE_IDS = new int[]{MODULE_ID};
    private static final String[] TYPE_DESCRIPTIONS = new String[]{"Generates over or under exposed lines with weighted grain."};
	private static final String[] TYPE_DESCRIPTIONS_DE = new String[]{"Erzeugt ein über- oder unterbelichtetes Linienmuster mit gewichtetem Korn."};

	private static final String[] PARAMETER_NAMES = new String[]{"Amount Streaks", "Spread", "Amount per Streak", "Variance", "Strength", "Grain Size", "Grain Gradient", "Angle", "Variance Angle", "Develop Mode", "Apply Mode", "Relative"};
	private static final String[] PARAMETER_NAMES_DE = new String[]{"Linienmenge", "Ausdehnung", "Menge pro Linie", "Varianz", "Stärke", "Korngröße", "Korngradient", "Winkel", "Varianz Winkel", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"};

	private static final String[] PARAMETER_NAMES_WITH_UNITS = new String[]{"Amount Streaks (%)", "Spread (%)", "Amount per Streak (%)", "Variance (%)", "Strength (>0)", "Grain Size (0, 1, ...)", "Grain Gradient (>0)", "Angle (>=0)", "Variance Angle (>=0)", "Develop Mode", "Apply Mode", "Relative"};
    private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = new String[]{"Linienmenge (%)", "Ausdehnung (%)", "Menge pro Linie (%)", "Varianz (%)", "Stärke (>0)", "Korngröße (0, 1, ...)", "Korngradient (>0)", "Winkel (>=0)", "Varianz Winkel (>=0)", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"};

	private static final String[] PARAMETER_ENCODINGS = new String[]{"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "grainGradient", "angle", "varianceAngle", "devMode", "applyMode", "isRelative"};

	private static final String[] OLD_PARAMETER_ENCODINGS = new String[]{"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "grainGradient", "angle", "varianceAngle", "isRelative", "isPaperOnly", "isInvert", "isUnderDevelopment"};

	/**
	 * HTML strings with a fixed paragraph width, one per parameter in index order.
	 */
	private static final String[] TOOL_TIPS = new String[]{
			"<html><p width=300>The amount of streaks. This is a percentage of the image area.</p></html>",
			"<html><p width=300>The spread of the streaks. This is a percentage of the image width.</p></html>",
			"<html><p width=300>The amount of streaking per streak. This is a percentage.</p></html>",
			"<html><p width=300>The variance in percent of amount and spread values.</p></html>",
			"<html><p width=300>The strength of the effect. This is a number like the grain parameter.</p></html>",
			"<html><p width=300>The size/radius of the generated grain.</p></html>",
			"<html><p width=300>The grain gradient.</p></html>",

			"<html><p width=300>The angle of the line pattern.</p></html>",
			"<html><p width=300>The variance of the angle of the line pattern.</p></html>",
			"<html><p width=300>Indicates if this is over or under development.</p></html>",
			"<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>",
			"<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>"
	};
	private static final String[] TOOL_TIPS_DE = new String[]{
			"<html><p width=300>Die Menge an Linien. Dies ist ein Prozentsatz der Bildfläche.</p></html>",
			"<html><p width=300>Die Ausdehnung der Linien. Dies ist ein Prozentsatz der Bildbreite oder Bildhöhe.</p></html>",
			"<html><p width=300>Die Menge an generiertem Korn pro Linie. Dies ist ein Prozentsatz.</p></html>",
			"<html><p width=300>Die Varianz der Menge und Ausdehnung. Dies ist ein Prozentsatz.</p></html>",
			"<html><p width=300>Die Stärke des Effektes. Dies ist vergleichbar mit dem Korn Parameter.</p></html>",
			"<html><p width=300>Radius des generierten Korns. 0 bedeutet ein Pixel.</p></html>",
			"<html><p width=300>Der Korngradient</p></html>",

			"<html><p width=300>Winkel des Linienmusters.</p></html>",
			"<html><p width=300>Varianz des Winkels des Linienmusters.</p></html>",
			"<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>",
			"<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>",
			"<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>"
	};

	/**
	 * Values in PARAMETER_ENCODINGS order; 0.6f is a float literal, so the stored double is the
	 * float's value rather than exactly 0.6.
	 */
	private static final double[] DEFAULT_VALUES = new double[]{25, 10, 30, 10, 0.6f, 3, 1, 0, 0, 0, 0, 0};
	private static final double[] OLD_DEFAULT_VALUES = new double[]{25, 10, 30, 10, 0.6f, 3, 1, 0, 0, 0, 0, 0, 0};

	/**
	 * Base ids of legacy ranges: the 270 range spans eight ids, the others four each, and the
	 * offset inside a range encodes paper-only and under-development in migrateParameters.
	 */
	private static final int LINE2_MODULE_ID = 270;
	private static final int LINE3_MODULE_ID = 280;
	private static final int LINE_NEW_MODULE_ID = 560;
	private static final int LINE_REL_MODULE_ID = 564;

	public StreakingModuleLine4()
	{
		// Every per-language array is passed in English, German order, matching the two language
		// codes in the first array.
		super(MODULE_ID, new String[]{Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage()}, new String[]{MODULE_NAME, MODULE_NAME_DE}, MODULE_VERSION, TYPE_IDS, new String[][]{TYPE_NAMES, TYPE_NAMES_DE}, new String[][]{TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE}, new String[][]{PARAMETER_NAMES, PARAMETER_NAMES_DE}, new String[][]{PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE}, PARAMETER_ENCODINGS, new String[][]{TOOL_TIPS, TOOL_TIPS_DE}, DEFAULT_VALUES, true);
	}

	/**
	 * Only an exact 1 counts as true; 0.5 or 2 read as false.
	 */
	private boolean getBoolean(int parameter, double[] parameterValues)
	{
		return parameterValues[parameter] == 1;
	}

	@Override
	public List<String> validateParameters(int processId, double[] parameterValues)
	{
		// VARIANCE is not checked here; it is only rejected, when negative, by
		// validateParameterValues.
		List<String> result = new ArrayList<>();

		checkGreaterZero(AMOUNT_LINE_STREAKS, parameterValues, result);
		checkGreaterZero(SPREAD_LINE_STREAKS, parameterValues, result);
		checkGreaterZero(AMOUNT_PER_STREAK, parameterValues, result);
		checkGreaterZero(STRENGTH, parameterValues, result);

		checkGreaterEqualZero(RADIUS, parameterValues, result);
		checkInteger(RADIUS, parameterValues, result);

		checkGreaterZero(GRAIN_GRADIENT, parameterValues, result);
		checkGreaterEqualZero(ANGLE, parameterValues, result);
		checkGreaterEqualZero(VARIANCE_ANGLE, parameterValues, result);

		checkInteger(DEV_MODE, parameterValues, result);
		checkInteger(APPLY_MODE, parameterValues, result);

		// Together with the integer checks these bound the develop mode by 1 and the apply mode by
		// 2, the largest values doStreaking tests for.
		checkGreaterEqualZero(DEV_MODE, parameterValues, result);
		checkGreaterEqualZero(APPLY_MODE, parameterValues, result);
		checkLess(DEV_MODE, 1.0, true, parameterValues, result);
		checkLess(APPLY_MODE, 2.0, true, parameterValues, result);

		checkBoolean(IS_RELATIVE, parameterValues, result);

		return result;
	}

	@Override
	public double[] validateParameterValues(double[] parameterValues)
	{
		double[] result = copy(parameterValues);

		// A single out-of-range value zeroes the whole array instead of clamping it; the resulting
		// zero strength makes isUsableParameter false and doStreaking return early. Grain gradient
		// and angle are not checked here.
		if (result[AMOUNT_LINE_STREAKS] <= 0 || result[SPREAD_LINE_STREAKS] <= 0 || result[AMOUNT_PER_STREAK] <= 0 || result[STRENGTH] <= 0 || result[RADIUS] < 0 || result[VARIANCE] < 0 || result[VARIANCE_ANGLE] < 0)
		{
			Arrays.fill(result, 0);
		}

		return result;
	}

	@Override
	public boolean isUsableParameter(double[] parameterValues)
	{
		// Usability is judged on the validated copy, so any value rejected there also disables the
		// module.
		double[] paramValues = validateParameterValues(parameterValues);
		return paramValues[STRENGTH] != 0;
	}

	@Override
	public double[] flipHorizontalAndVertical(double[] parameterValues)
	{
		double[] result = copy(parameterValues);

		// fix angle
		result[ANGLE] -= 90;

		// Rotates the line angle by 90 degrees and wraps negatives back by 180, since a line at a
		// and at a+180 is the same: 30 becomes -60 then 120, and 120 becomes 30.
		if (result[ANGLE] < 0)
		{
			result[ANGLE] += 180;
		}

		return result;
	}

	@Override
	public boolean requiresTempSpace()
	{
		return true;
	}

	@Override
	public boolean supportsApplyOnBorder()
	{
		return true;
	}

	@Override
	public void doStreaking(double[][] in, double[][] out, double[][] temp, Dimension size, Dimension unzoomedFrameSize, Point frameStart, Point frameStartOfProcess, Point frameEndOfProcess, Random random, Progress progress, LogWriter logger, double[] parameterValues, int id, double scaleFactor, double intensityFactor, int threadCount, ExecutorService pool)
	{
		// All later reads use this validated copy; the caller's array is not written.
		double[] paramValues = validateParameterValues(parameterValues);
		double[][] grainMap = null;

		if (!isUsableParameter(paramValues))
		{
			return;
		}

		boolean relative = getBoolean(IS_RELATIVE, paramValues);
		// Apply mode 1 inverts and 2 applies to paper only; doStreak tests paper-only first, so
		// the two never combine.
		boolean invert = paramValues[APPLY_MODE] == 1;
		boolean underDevelop = paramValues[DEV_MODE] == 1;
		boolean paperOnly = paramValues[APPLY_MODE] == 2;

		double varianceLinePercent = paramValues[VARIANCE] / 100;
		// Both variances are percentages: 20 becomes 0.2, which later shifts the angle by up to
		// plus or minus 0.1 pi, that is 18 degrees.
		double varianceAngle = paramValues[VARIANCE_ANGLE] / 100;
		double amount = paramValues[AMOUNT_LINE_STREAKS];
		// Halved because the row walk in doStreak extends the length to both sides of its centre.
		double spread = paramValues[SPREAD_LINE_STREAKS] / 2;
		double amountPerStreak = paramValues[AMOUNT_PER_STREAK];

		// With relative set the strength scales with scaleFactor; otherwise it is used as entered.
		double strength = paramValues[STRENGTH] * (relative ? scaleFactor : 1);
		int grain = (int) paramValues[RADIUS];
		double grainGradient = paramValues[GRAIN_GRADIENT];
		double angle = Math.toRadians(paramValues[ANGLE]);

		// Per-pixel scale handed to doStreak: strength 0.6 with intensityFactor 1 gives 0.006; a
		// zero here means nothing would be drawn, so the method stops.
		double innerFactor = strength * intensityFactor / 100.0f;

		if (innerFactor == 0)
		{
			return;
		}

		// A non-null frameStart marks work on a region, which switches the spread base from the
		// current size to the unzoomed frame size.
		boolean inRegion = frameStart != null;

		int width = size.width;
		int height = size.height;
		int imageWidth = unzoomedFrameSize.width;
		int imageHeight = unzoomedFrameSize.height;

		// correct wrong data
		if (grain < 0)
		{
			grain = 0;
		}

		// transform dimension to long relative to width * height and scale factor
		double spreadLength;

		// The spread is taken from the larger side of the unzoomed frame; inside a region the unzoomed
		// frame size is used, otherwise the current size.
		if (imageWidth > imageHeight)
		{
			// Example: unzoomed 4000 by 3000 with spread 10, halved to 5, gives 200 pixels inside
			// a region, or 5 percent of the current width otherwise.
			if (inRegion)
			{
				spreadLength = spread / 100.0 * imageWidth;
			}
			else
			{
				spreadLength = spread / 100.0 * width;
			}
		}
		else
		{
			if (inRegion)
			{
				spreadLength = spread / 100.0 * imageHeight;
			}
			else
			{
				spreadLength = spread / 100.0 * height;
			}
		}

		// Outside a region, when the working width differs from the unzoomed width, the grain
		// radius scales with the width ratio and the per-streak amount follows by the same ratio:
		// width 2000, unzoomed 1000, grain 3 gives grain 6 and amount 30 becomes 60. Integer
		// truncation can bring the radius to 0, which then skips the grain map.
		if (!inRegion && imageWidth != width && grain > 0)
		{
			// modify grain density on bigger images
			int modifiedGrain = (int) (1.0f * width * grain / (imageWidth * 1.0f));
			amountPerStreak = amountPerStreak * modifiedGrain / grain;
			grain = modifiedGrain;
		}

		if (underDevelop)
		{
			// Negating the factor makes every deposited value negative, which is how
			// under-development is expressed.
			innerFactor = -innerFactor;
		}

		// Radius 0 leaves grainMap null, and applyGrainMap then receives null.
		if (grain > 0)
		{
			grainMap = computeGrainMap(grain);
		}

		// Streak count is amount percent of the area divided by line length and radius: 25 percent
		// of 1000 by 800 with length 50 and grain 3 gives 200000 / 50 / 3, about 1333 streaks. The
		// per-line value is a probability per step: 30 / 100 / 3 = 0.1.
		double amountStreaksPerImage = amount / 100 * width * height / spreadLength / (grain < 1 ? 1 : grain);
		double amountStreaksPerLine = amountPerStreak / 100 / (grain < 1 ? 1 : grain);

		int streaks = (int) amountStreaksPerImage;

		// ensure that there is at least one streak
		if (streaks == 0)
		{
			streaks = 1;
		}

		// The maximum of in feeds the paper-only and inverted modes in doStreak.
		double max = getMax(in, width, height);

		int done = 0;
		int lastDone;

		progress.update(done);
		lastDone = -1;

		logger.log(LogWriter.LogLevel.INFO, "Lines - Generate " + streaks + " line streaks of angle " + paramValues[ANGLE]);

		copyFrame(out, temp, width, height, frameStartOfProcess, frameEndOfProcess);

		for (int streak = 0; streak < streaks; streak++)
		{
			// Progress is reported only when the integer percentage changes, so 10000 streaks
			// cause about 100 updates instead of 10000.
			done = (int) (streak * 100.0f / streaks);

			if (done != lastDone)
			{
				lastDone = done;
				progress.update(done);
			}

			// doStreak treats startX as a row and startY as a column in both of its walks.
			int startX = random.nextInt(width);
			int startY = random.nextInt(height);

			// generate a streak
			int spread2 = (int) (spreadLength * (1 + varianceLinePercent * random.nextDouble()));

			// The length grows by up to the variance, so 200 with variance 10 percent gives 200 to
			// 220 after truncation; the angle is shifted symmetrically around the chosen one.
			double nextAngle = angle + Math.PI * (varianceAngle * (0.5 - random.nextDouble()));

			// Truncation gives 0 for very short lengths; keeping at least 1 lets doStreak still
			// visit a position.
			if (spread2 == 0)
			{
				spread2 = 1;
			}

			// innerFactor arrives in doStreak as its strength, already signed for
			// under-development.
			doStreak(out, in, max, random, startX, startY, spread2, innerFactor, grainGradient, nextAngle, amountStreaksPerLine, grainMap, paperOnly, invert);
		}

		copyFrame(temp, out, width, height, frameStartOfProcess, frameEndOfProcess);

		progress.update(100);
	}

	private double applyGradient(double value, double grainGradient)
	{
		// Raises the input value to the gradient: gradient 1 keeps it, gradient 2 turns 0.5 into
		// 0.25, weighting grain toward brighter pixels.
		return Math.pow(value, grainGradient);
	}

	private void doStreak(double[][] out, double[][] in, double max, Random random, int startX, int startY, int spread, double strength, double grainGradient, double angle, double amountStreaksPerLine, double[][] grainMap, boolean paperOnly, boolean invert)
	{
		// Per-step advances, normalised so the main axis steps by exactly 1 and the other by the
		// tangent ratio, keeping each step to one pixel along the main axis.
		double factorX;
		double factorY;

		double cos = Math.cos(angle);
		double sin = Math.sin(angle);

		// Angle 0 gives factorX 0, factorY 1 and a walk down the rows at a fixed column; 90
		// degrees gives 1 and 0 and a walk along a fixed row; 30 degrees gives 0.577 and 1,
		// shifting the column 0.577 per row; 60 degrees gives 1 and 0.577 and walks the columns.
		// Negative ratios, such as factorY -0.577 at 120 degrees, make the minor coordinate
		// decrease.
		if (Math.abs(cos) < 0.00001)
		{
			factorX = 1;
			factorY = 0;
		}
		else if (Math.abs(sin) < 0.00001)
		{
			factorX = 0;
			factorY = 1;
		}
		else if (Math.abs(cos) < Math.abs(sin))
		{
			factorX = 1;
			factorY = cos / sin;
		}
		else
		{
			factorX = sin / cos;
			factorY = 1;
		}

		// The row walk is taken when factorY is the larger advance; the row index then steps by
		// one and currentX carries the fractional column.
		if (factorY > factorX)
		{
			double currentX = startY;

			// Rows span startX minus spread to startX plus spread, clamped to 0 and to the row
			// count; the loop bound is exclusive, so clamping to out.length suffices.
			int endY = startX + spread;
			int startYReal = startX - spread;

			if (endY >= out.length)
			{
				endY = out.length;
			}

			if (startYReal < 0)
			{
				startYReal = 0;
			}

			for (int y = startYReal; y < endY; y++)
			{
				// Each visited row deposits grain with probability amountStreaksPerLine, but the
				// column advances every row either way, so the line keeps its slope through gaps.
				if (random.nextDouble() < amountStreaksPerLine)
				{
					int x = (int) Math.round(currentX);

					// Positions drifting outside the columns are skipped rather than clamped, so
					// slanted lines are cut at the edges.
					if (x >= 0 && x < out[0].length)
					{
						// Paper-only uses the image maximum instead of the pixel, so it deposits
						// regardless of the local value; the other modes weight by the pixel or
						// its distance to max through applyGradient. Each value is also scaled by
						// a fresh random factor in [0, 1) and by the signed strength.
						if (paperOnly)
						{
							applyGrainMap(out, y, x, grainMap, random.nextDouble() * max * strength);
						}
						else if (invert)
						{
							applyGrainMap(out, y, x, grainMap, random.nextDouble() * applyGradient(max - in[y][x], grainGradient) * strength);
						}
						else
						{
							applyGrainMap(out, y, x, grainMap, random.nextDouble() * applyGradient(in[y][x], grainGradient) * strength);
						}
					}
				}

				currentX += factorX;
			}
		}
		else
		{
			double currentY = startX;

			// The column walk starts at startY and runs up to spread columns, clamped only at the
			// right edge, unlike the row walk that extends to both sides.
			int endX = startY + spread;

			if (endX >= out[0].length)
			{
				endX = out[0].length;
			}

			for (int x = startY; x < endX; x++)
			{
				// As in the row walk: probabilistic deposit, unconditional advance of currentY,
				// and a skip when the rounded row leaves the image.
				if (random.nextDouble() < amountStreaksPerLine)
				{
					int y = (int) Math.round(currentY);

					if (y >= 0 && y < out.length)
					{
						if (paperOnly)
						{
							applyGrainMap(out, y, x, grainMap, random.nextDouble() * max * strength);
						}
						else if (invert)
						{
							applyGrainMap(out, y, x, grainMap, random.nextDouble() * applyGradient(max - in[y][x], grainGradient) * strength);
						}
						else
						{
							applyGrainMap(out, y, x, grainMap, random.nextDouble() * applyGradient(in[y][x], grainGradient) * strength);
						}
					}
				}

				currentY += factorY;
			}
		}
	}

	@Override
	public String[] getOldParameterEncodingNames(int oldProcessId)
	{
		// Ranges mirror those in getDefaultParameterValues, getOldParameterIndexes and migrates;
		// the 564 range names its strength strengthFactor, and any id outside these, including
		// 1101, gets the current names.
		if (oldProcessId >= LINE2_MODULE_ID && oldProcessId < LINE2_MODULE_ID + 8)
		{
			return new String[]{"amount", "spread", "amountPerStreak", "variance", "strength", "grain"};
		}
		else if (oldProcessId >= LINE3_MODULE_ID && oldProcessId < LINE3_MODULE_ID + 4)
		{
			return new String[]{"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "angle", "varianceAngle"};
		}
		else if (oldProcessId >= LINE_NEW_MODULE_ID && oldProcessId < LINE_NEW_MODULE_ID + 4)
		{
			return new String[]{"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "angle", "varianceAngle"};
		}
		else if (oldProcessId >= LINE_REL_MODULE_ID && oldProcessId < LINE_REL_MODULE_ID + 4)
		{
			return new String[]{"amount", "spread", "amountPerStreak", "variance", "strengthFactor", "grain", "angle", "varianceAngle"};
		}
		else if (oldProcessId == OLD_MODULE_ID)
		{
			return OLD_PARAMETER_ENCODINGS;
		}

		return getParameterEncodingNames();
	}

	@Override
	public double[] getDefaultParameterValues(int oldProcessId)
	{
		// Defaults per legacy layout, one entry per name that getOldParameterEncodingNames returns
		// for the same id.
		if (oldProcessId >= LINE2_MODULE_ID && oldProcessId < LINE2_MODULE_ID + 8)
		{
			return new double[]{25, 10, 30, 10, 0.5f, 0};
		}
		else if (oldProcessId >= LINE3_MODULE_ID && oldProcessId < LINE3_MODULE_ID + 4)
		{
			return new double[]{25, 10, 30, 10, 0.5f, 0, 0, 0};
		}
		else if (oldProcessId >= LINE_NEW_MODULE_ID && oldProcessId < LINE_NEW_MODULE_ID + 4)
		{
			return new double[]{25, 10, 30, 10, 0.5f, 0, 0, 0};
		}
		else if (oldProcessId >= LINE_REL_MODULE_ID && oldProcessId < LINE_REL_MODULE_ID + 4)
		{
			return new double[]{25, 10, 30, 10, 1, 0, 0, 0};
		}
		else if (oldProcessId == OLD_MODULE_ID)
		{
			return OLD_DEFAULT_VALUES;
		}
		
		return DEFAULT_VALUES;
	}

	private int[] getOldParameterIndexes(int oldProcessId)
	{
		// Entry n gives the position in the stored array whose value lands in slot n of the
		// thirteen-slot layout; -1 leaves slot 6, the grain gradient, for migrateParameters to
		// set, so for 280 to 283 slot 7, the angle, reads stored position 6.
		if (oldProcessId >= LINE2_MODULE_ID && oldProcessId < LINE2_MODULE_ID + 8)
		{
			return new int[]{0, 1, 2, 3, 4, 5};
		}
		else if (oldProcessId >= LINE3_MODULE_ID && oldProcessId < LINE3_MODULE_ID + 4)
		{
			return new int[]{0, 1, 2, 3, 4, 5, -1, 6, 7};
		}
		else if (oldProcessId >= LINE_NEW_MODULE_ID && oldProcessId < LINE_NEW_MODULE_ID + 4)
		{
			return new int[]{0, 1, 2, 3, 4, 5, -1, 6, 7};
		}
		else if (oldProcessId >= LINE_REL_MODULE_ID && oldProcessId < LINE_REL_MODULE_ID + 4)
		{
			return new int[]{0, 1, 2, 3, 4, 5, -1, 6, 7};
		}
		else
		{
			return new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		}
	}

	//region Migrate parameters

	@Override
	public boolean migrates(int oldProcessId)
	{
		// Same ranges as the other legacy lookups plus 1100; the current id 1101 is not listed.
		return (oldProcessId >= LINE2_MODULE_ID && oldProcessId < LINE2_MODULE_ID + 8) ||
				(oldProcessId >= LINE3_MODULE_ID && oldProcessId < LINE3_MODULE_ID + 4) ||
				(oldProcessId >= LINE_NEW_MODULE_ID && oldProcessId < LINE_NEW_MODULE_ID + 4) ||
				(oldProcessId >= LINE_REL_MODULE_ID && oldProcessId < LINE_REL_MODULE_ID + 4) ||
				oldProcessId == OLD_MODULE_ID;
	}

	@Override
	public double[] migrateParameters(int oldProcessId, double[] parameterValues)
	{
		// Arrays already in the current layout are returned as they are.
		if (oldProcessId == MODULE_ID)
		{
			return parameterValues;
		}

		double[] result;

		// Legacy ids are first expanded into the thirteen-slot layout of id 1100; slots whose
		// source position lies beyond the stored array stay 0.
		if (oldProcessId != OLD_MODULE_ID)
		{
			result = new double[OLD_PARAMETER_ENCODINGS.length];

			int[] indexes = getOldParameterIndexes(oldProcessId);

			for (int n = 0; n < indexes.length; n++)
			{
				if (indexes[n] >= 0 && indexes[n] < parameterValues.length)
				{
					result[n] = parameterValues[indexes[n]];
				}
			}

			result[GRAIN_GRADIENT] = 1;

			// Ids 270 to 273 get angle 0 and 274 to 277 get angle 90; other ranges keep the angle
			// they stored.
			if (oldProcessId >= LINE2_MODULE_ID && oldProcessId < LINE2_MODULE_ID + 4)
			{
				result[ANGLE] = 0;
			}
			else if (oldProcessId >= LINE2_MODULE_ID + 4 && oldProcessId < LINE2_MODULE_ID + 8)
			{
				result[ANGLE] = 90;
			}

			// is relative
			if (oldProcessId >= LINE_REL_MODULE_ID && oldProcessId < LINE_REL_MODULE_ID + 4)
			{
				result[OLD_IS_RELATIVE] = 1;
			}
			else
			{
				result[IS_RELATIVE] = 0.0f;
			}

			// The id is reduced to its offset 0 to 3 within its range, and the offset encodes two
			// flags: 1 or 3 means under-development, 2 or 3 paper only. Example: 566 becomes
			// offset 2, a relative, paper-only over-development.
			if (oldProcessId >= LINE2_MODULE_ID && oldProcessId < LINE2_MODULE_ID + 4)
			{
				oldProcessId = oldProcessId - LINE2_MODULE_ID;
			}
			else if (oldProcessId >= LINE2_MODULE_ID + 4 && oldProcessId < LINE2_MODULE_ID + 8)
			{
				oldProcessId = oldProcessId - (LINE2_MODULE_ID + 4);
			}
			else if (oldProcessId >= LINE3_MODULE_ID && oldProcessId < LINE3_MODULE_ID + 4)
			{
				oldProcessId = oldProcessId - LINE3_MODULE_ID;
			}
			else if (oldProcessId >= LINE_NEW_MODULE_ID && oldProcessId < LINE_NEW_MODULE_ID + 4)
			{
				oldProcessId = oldProcessId - LINE_NEW_MODULE_ID;
			}
			else if (oldProcessId >= LINE_REL_MODULE_ID && oldProcessId < LINE_REL_MODULE_ID + 4)
			{
				oldProcessId = oldProcessId - (LINE_REL_MODULE_ID);
			}

			if (oldProcessId == 2 || oldProcessId == 3)
			{
				result[OLD_IS_PAPER_ONLY] = 1;
			}
			else
			{
				result[OLD_IS_PAPER_ONLY] = 0;
			}

			if (oldProcessId == 1 || oldProcessId == 3)
			{
				result[OLD_IS_UNDER_DEVELOPMENT] = 1;
			}
			else
			{
				result[OLD_IS_UNDER_DEVELOPMENT] = 0;
			}

			result[OLD_IS_INVERT] = 0.0f;
		}
		else
		{
			result = parameterValues;
		}

		// convert old parameters to new one
		double[] newResult = new double[PARAMETER_ENCODINGS.length];

		// Slots 0 to 8, amount through variance angle, share positions in both layouts and are
		// copied directly; the three flags are then rebuilt.
		for (int n = 0; n < 9; n++)
		{
			newResult[n] = result[n];
		}

		newResult[IS_RELATIVE] = result[OLD_IS_RELATIVE];

		if (result[OLD_IS_UNDER_DEVELOPMENT] != 0)
		{
			newResult[DEV_MODE] = 1;
		}
		else
		{
			newResult[DEV_MODE] = 0;
		}

		// Paper-only wins over invert when both are set, giving apply mode 2.
		if (result[OLD_IS_PAPER_ONLY] != 0)
		{
			newResult[APPLY_MODE] = 2;
		}
		else if (result[OLD_IS_INVERT] != 0)
		{
			newResult[APPLY_MODE] = 1;
		}
		else
		{
			newResult[APPLY_MODE] = 0;
		}

		return newResult;
	}

	@Override
	public int migrateModuleId(int oldProcessId, double[] parameterValues)
	{
		// 1101, 1100 and every migrated legacy id map to 1101; any other id yields -1.
		return oldProcessId == MODULE_ID || oldProcessId == OLD_MODULE_ID || migrates(oldProcessId) ? MODULE_ID : -1;
	}

	//endregion

	//region Multi selection handling

	@Override
	public boolean isMultiSelect(int parameter)
	{
		// Develop mode and apply mode are offered as choices whose labels come from
		// getMultiSelectLabels.
		return parameter == DEV_MODE || parameter == APPLY_MODE;
	}

	@Override
	public List<String> getMultiSelectLabels(int parameter, String languageCode)
	{
		List<String> labels = new ArrayList<>();

		// Only an exact, case-sensitive "DE" selects German labels; other parameters yield an
		// empty list.
		if (parameter == DEV_MODE)
		{
			labels.addAll(Arrays.asList(languageCode.equals("DE") ? DEV_MODES_OVER_UNDER_DE : DEV_MODES_OVER_UNDER));
		}
		else if (parameter == APPLY_MODE)
		{
			labels.addAll(Arrays.asList(languageCode.equals("DE") ? APPLY_MODES_DE : APPLY_MODES));
		}

		return labels;
	}

	@Override
	public boolean isBoolean(int parameter)
	{
		// Only the relative flag is a checkbox; doStreaking reads it through getBoolean as exactly
		// 1.
		return parameter == IS_RELATIVE;
	}

	//end region
}
