/*
 * Adds a cloudy over- or under-exposure pattern to a density image, and keeps its parameter
 * handling compatible with three earlier module ids. In doStreaking, worker threads pull column
 * indices from a shared SerialDistributor and fill tempImage with noise samples, each tracking the
 * smallest and largest value it saw. The main thread then merges those ranges, normalizes every
 * sample according to the develop mode, and weights it by two linear falloffs per axis. Finally it
 * adds the result to image, scaled by strength and by the apply mode. preComputeParameters stores
 * the seed actually used in USED_SEED, and populateFromComputedParameters copies it back into SEED
 * so a later run repeats the same pattern.
 */
package de.pelmelia.digitalLith.streakingModules;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Polynomial;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.SerialDistributor;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.digitalLith.sdk.StreakingModuleBase;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link StreakingModule} generating a cloudy pattern by using a perlin noise.
 */
public class StreakingModuleCloudy4 extends StreakingModuleBase implements StreakingModule {

	/**
	 * The current id, plus the three earlier ids that migrates and migrateModuleId accept and map
	 * onto it.
	 */
	private static final int MODULE_ID = 1503;
	private static final int OLD_MODULE_ID = 1502;
	private static final int OLDER_MODULE_ID = 1501;
	private static final int OLDEST_MODULE_ID = 1500;
	private static final String MODULE_NAME = "Cloudy";
	private static final String MODULE_NAME_DE = "Wolkig";
	private static final String MODULE_VERSION = "25.0";

	/**
	 * Positions in the current 11-entry parameter array; the name, encoding, tool tip and default
	 * arrays below all follow this order.
	 */
	private static final int NOISE_METHOD = 0;
	private static final int SCALE_X = 1;
	private static final int HORIZONTAL_REACH = 2;
	private static final int SCALE_Y = 3;
	private static final int VERTICAL_REACH = 4;
	private static final int SEED = 5;
	private static final int STRENGTH = 6;
	private static final int DEV_MODE = 7;
	private static final int APPLY_MODE = 8;
	private static final int IS_RELATIVE = 9;
	private static final int USED_SEED = 10;

	/**
	 * Positions in the 8-entry layout of OLD_MODULE_ID, which migrateOldParameters also produces
	 * as an intermediate step for the two oldest ids.
	 */
	private static final int OLD_NOISE_METHOD = 0;
	private static final int OLD_SCALE_X = 1;
	private static final int OLD_SCALE_Y = 2;
	private static final int OLD_SEED = 3;
	private static final int OLD_STRENGTH = 4;
	private static final int OLD_DEV_MODE = 5;
	private static final int OLD_APPLY_MODE = 6;
	private static final int OLD_IS_RELATIVE = 7;

	/**
	 * Positions that differ in the 9-entry layouts of OLDER_MODULE_ID and OLDEST_MODULE_ID; their
	 * first six entries sit where the OLD_* constants expect them.
	 */
	private static final int OLDER_IS_RELATIVE = 6;
	private static final int OLDER_IS_PAPER_ONLY = 7;
	private static final int OLDER_IS_INVERT = 8;

	private static final String[] TYPE_NAMES = new String[] { MODULE_NAME };
	private static final String[] TYPE_NAMES_DE = new String[] { MODULE_NAME_DE };
	private static final int[] TYPE_IDS = new int[] { MODULE_ID };
	private static final String[] TYPE_DESCRIPTIONS = new String[] {
		"Generates a cloudy pattern of over or under exposure." };
	private static final String[] TYPE_DESCRIPTIONS_DE = new String[] {
		"Erzeugt wolkiges Muster von Über- oder Unterbelichtung." };

	private static final String[] PARAMETER_NAMES = new String[] { "Method", "Horizontal Scale/Reach",
		"Horizontal Reach", "Vertical Scale/Reach", "Vertical Reach", "Seed", "Strength", "Develop Mode",
		"Apply Mode", "Relative", "Used Seed" };
	private static final String[] PARAMETER_NAMES_DE = new String[] { "Methode",
		"Horizontale Ausdehnung/Reichweite", "Horizontale Reichweite", "Verticale Ausdehnung/Reichweite",
		"Verticale Reichweite", "Seed", "Stärke", "Entwicklungsmodus", "Anwendungsmodus", "Relativ",
		"Used Seed" };

	private static final String[] PARAMETER_NAMES_WITH_UNITS = new String[] { "Method",
		"Horizontal Scale/Reach (>0)", "Horizontal Reach (%)", "Vertical Scale/Reach (>0)",
		"Vertical Reach (%)", "Seed (>0)", "Strength(>0)", "Develop Mode", "Apply Mode", "Relative",
		"Used Seed" };
	private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = new String[] { "Methode",
		"Horizontale Ausdehnung/Reichweite (>0)", "Horizontale Reichweite (%)",
		"Verticale Ausdehnung/Reichweite (>0)", "Verticale Reichweite (%)", "Seed (>0)", "Stärke (>0)",
		"Entwicklungsmodus", "Anwendungsmodus", "Relativ", "Used Seed" };
	private static final String[] PARAMETER_ENCODINGS = new String[] { "method", "scaleX", "horizontalReach",
		"scaleY", "verticalReach", "seed", "strength", "developmentMode", "applyMode", "isRelative",
		"usedSeed" };
	private static final String[] OLD_PARAMETER_ENCODINGS = new String[] { "method", "scaleX", "scaleY",
		"seed", "strength", "developmentMode", "applyMode", "isRelative" };

	private static final String[] OLDER_PARAMETER_ENCODINGS = new String[] { "method", "scaleX", "scaleY",
		"seed", "strength", "developmentMode", "isRelative", "isPaperOnly", "isInvert" };

	private static final String[] OLDEST_PARAMETER_ENCODINGS = new String[] { "method", "scaleX", "scaleY",
		"seed", "strength", "isUnderDevelopment", "isRelative", "isPaperOnly", "isInvert" };

	private static final String[] TOOL_TIPS = new String[] {
		"<html><p width=300>The method of pattern generation to use</p></html>",
		"<html><p width=300>The scale of the pattern in horizontal direction.</p></html>",
		"<html><p width=300>The horizontal reach of the pattern towards the middle.</p></html>",
		"<html><p width=300>The scale of the pattern in vertical direction.</p></html>",
		"<html><p width=300>The vertical reach of the pattern towards the middle.</p></html>",
		"<html><p width=300>The seed to initialize the streaking or -1 for a random one.</p></html>",
		"<html><p width=300>The strength of the effect. This is a number like the grain parameter.</p></html>",
		"<html><p width=300>Indicates if this is over or under development.</p></html>",
		"<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>",
		"<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>",
		"Used Seed" };
	private static final String[] TOOL_TIPS_DE = new String[] {
		"<html><p width=300>Die Methode mit der das Muster erzeugt wird/p></html>",
		"<html><p width=300>Die horizontale Ausdehnung des Musters</p></html>",
		"<html><p width=300>Die horizontale Reichweite zur Bildmitte</p></html>",
		"<html><p width=300>Die vertikale Ausdehnung des Musters</p></html>",
		"<html><p width=300>Die verticale Reichweite zur Bildmitte</p></html>",
		"<html><p width=300>Ein seed Wert zur Initialisierung oder -1 für einen zufälligen Wert</p></html>", "<html><p width=300>Die Stärke des Effektes. Diese Zahl ist vergleichbar mit dem Korn Parameter des Entwickeln Moduls</p></html>",
		"<html><p width=300>Gibt an ob es eine Über- oder eine " + "Unterentwicklung erzeugt wird.</p></html>",
		"<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem " + "Papier erzeugt "
			+ "wird.</p></html>", "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn "
				+ "Parameters des Prozesses genutzt werden soll.</p></html>",
		"Used Seed" };
	/**
	 * A seed of -1 asks for a seed to be chosen at render time; USED_SEED starts at -1 until
	 * preComputeParameters fills it.
	 */
	private static final double[] DEFAULT_VALUES = new double[] { 0.0, 50., 100., 50., 100., -1, 0.2f, 0.0, 0.0,
		0.0, -1 };
	/**
	 * Defaults in the 8-entry layout; getDefaultParameterValues hands them out for OLD_MODULE_ID.
	 */
	private static final double[] OLD_DEFAULT_VALUES = new double[] { 0.0, 50.0, 50.0, -1, 0.2f, 0.0, 0.0,
		0. };

	/**
	 * Defaults in the 9-entry layout, returned for every id other than the current and old one,
	 * OLDEST_MODULE_ID included.
	 */
	private static final double[] OLDER_DEFAULT_VALUES = new double[] { 0.0, 50.0, 50.0, -1, 0.2f, 0.0, 0.0,
		0., 0. };

	/**
	 * Labels for the noise method multi-select; a label's position is the value stored in
	 * NOISE_METHOD.
	 */
	private static final String[] METHODS = new String[] { "Cloudy 1", "Cloudy 2", "Cloudy 3" };
	private static final String[] METHODS_DE = new String[] { "Wolkig 1", "Wolkig 2", "Wolkig 3" };

	private NoiseGenerator[] generators;
	/**
	 * Seeded from the clock and used only by generateValue, not by the rendering, which receives
	 * its own Random.
	 */
	private final Random random = new Random(System.currentTimeMillis());

	public StreakingModuleCloudy4() {
		super(MODULE_ID, new String[] { Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage() },
			new String[] { MODULE_NAME, MODULE_NAME_DE }, MODULE_VERSION, TYPE_IDS,
			new String[][] { TYPE_NAMES, TYPE_NAMES_DE }, new String[][] { TYPE_DESCRIPTIONS,
				TYPE_DESCRIPTIONS_DE }, new String[][] {
				PARAMETER_NAMES, PARAMETER_NAMES_DE }, new String[][] { PARAMETER_NAMES_WITH_UNITS,
					PARAMETER_NAMES_WITH_UNITS_DE }, PARAMETER_ENCODINGS, new String[][] { TOOL_TIPS,
						TOOL_TIPS_DE }, DEFAULT_VALUES, true);
	}

	/**
	 * Only exactly 1.0 counts as true, so 0.5 or 2.0 read as false.
	 */
	private boolean getBoolean(final int index, final double[] parameters) {
		return parameters[index] == 1.0d;
	}

	/**
	 * typeIndex is not used, since there is a single type. An empty list means the array is valid,
	 * and every failing check adds its own message.
	 */
	@Override
	public List<String> validateParameters(final int typeIndex, final double[] parameters) {
		final ArrayList<String> errors = new ArrayList<>();
		checkGreaterZero(SCALE_X, parameters, errors);
		checkGreaterZero(SCALE_Y, parameters, errors);
		checkGreaterZero(HORIZONTAL_REACH, parameters, errors);
		checkGreaterZero(VERTICAL_REACH, parameters, errors);
		checkGreaterZero(STRENGTH, parameters, errors);

		checkBoolean(IS_RELATIVE, parameters, errors);

		checkInteger(DEV_MODE, parameters, errors);
		checkGreaterEqualZero(DEV_MODE, parameters, errors);
		checkLess(DEV_MODE, 2, true, parameters, errors);

		checkInteger(APPLY_MODE, parameters, errors);
		checkLess(APPLY_MODE, 2, true, parameters, errors);
		checkGreaterEqualZero(APPLY_MODE, parameters, errors);

		checkInteger(NOISE_METHOD, parameters, errors);
		// With this class's isHiddenParameter, SEED is never hidden and NOISE_METHOD always is, so
		// the seed check runs and the method range check is skipped.
		if (!isHiddenParameter(SEED)) {
			checkInteger(SEED, parameters, errors);
		}
		if (!isHiddenParameter(NOISE_METHOD)) {
			checkGreaterEqualZero(NOISE_METHOD, parameters, errors);
			checkLess(NOISE_METHOD, METHODS.length, false, parameters, errors);
		}
		return errors;
	}

	/**
	 * Any single error zeroes every entry of the returned copy, not just the bad one; the input
	 * array is left as it is.
	 */
	@Override
	public double[] validateParameterValues(final double[] parameters) {
		final List<String> testErrors = validateParameters(0, parameters);
		final double[] resultParameters = copy(parameters);
		if (!testErrors.isEmpty()) {
			Arrays.fill(resultParameters, 0);
		}
		return resultParameters;
	}

	@Override
	public boolean isUsableParameter(final double[] parameters) {
		final List<String> testErrors = validateParameters(0, parameters);
		return testErrors.isEmpty();
	}

	/**
	 * DEV_MODE and APPLY_MODE also hold whole numbers, but they are presented through
	 * isMultiSelect rather than as booleans.
	 */
	@Override
	public boolean isBoolean(final int parameterIndex) {
		return parameterIndex == IS_RELATIVE;
	}

	@Override
	public boolean supportsApplyOnBorder() {
		return true;
	}

	/**
	 * Mutates the array in place: the seed is truncated to long, and a negative one such as the
	 * default -1 is replaced by the current time in milliseconds. For example, seed -1 gives
	 * USED_SEED equal to the clock, while seed 42 gives USED_SEED 42.
	 */
	@Override
	public void preComputeParameters(final double[] parameters) {
		final long seed = (long) parameters[SEED];
		parameters[USED_SEED] = seed < 0 ? System.currentTimeMillis() : seed;
	}

	@Override
	public boolean hasComputedParameters() {
		return true;
	}

	/**
	 * Copying USED_SEED into SEED makes a clock-chosen seed permanent, so the next run with these
	 * parameters draws the same noise.
	 */
	@Override
	public void populateFromComputedParameters(final double[] parameters) {
		parameters[SEED] = parameters[USED_SEED];
	}

	/**
	 * Only the scale and reach pairs swap; every other entry is copied unchanged into a new array.
	 */
	@Override
	public double[] flipHorizontalAndVertical(final double[] parameters) {
		final double[] result = copy(parameters);
		result[SCALE_X] = parameters[SCALE_Y];
		result[SCALE_Y] = parameters[SCALE_X];
		result[HORIZONTAL_REACH] = parameters[VERTICAL_REACH];
		result[VERTICAL_REACH] = parameters[HORIZONTAL_REACH];
		return result;
	}

	@Override
	public boolean isHiddenParameter(final int parameterIndex) {
		return parameterIndex == NOISE_METHOD || parameterIndex == USED_SEED;
	}

	@Override
	public boolean isMultiSelect(final int parameterIndex) {
		return parameterIndex == NOISE_METHOD || parameterIndex == DEV_MODE || parameterIndex == APPLY_MODE;
	}

	/**
	 * The language must equal "DE" exactly to get German labels; anything else yields English, and
	 * indices that are not multi-select yield an empty list.
	 */
	@Override
	public List<String> getMultiSelectLabels(final int parameterIndex, final String language) {
		final List<String> result = new ArrayList<>();
		if (parameterIndex == NOISE_METHOD) {
			result.addAll(
				Arrays.asList(language.equals("DE") ? METHODS_DE : METHODS));
		} else if (parameterIndex == DEV_MODE) {
			result.addAll(Arrays.asList(language.equals("DE") ? DEV_MODES_OVER_UNDER_LEVELED_DE
				: DEV_MODES_OVER_UNDER_LEVELED));
		} else if (parameterIndex == APPLY_MODE) {
			result.addAll(Arrays.asList(language.equals("DE") ? APPLY_MODES_DE
				: APPLY_MODES));
		}
		return result;
	}

	/**
	 * The static array itself is returned, not a copy.
	 */
	@Override
	public double[] getDefaultParameterValues(final int moduleId) {
		if (moduleId == MODULE_ID) {
			return DEFAULT_VALUES;
		} else if (moduleId == OLD_MODULE_ID) {
			return OLD_DEFAULT_VALUES;
		}
		return OLDER_DEFAULT_VALUES;
	}

	@Override
	public boolean requiresTempSpace() {
		return true;
	}

	@Override
	public boolean allowsValueGeneration(final int parameterIndex) {
		return parameterIndex == SEED;
	}

	/**
	 * parameterIndex is ignored. Draws repeat until a strictly positive long appears, which takes
	 * about two draws on average because roughly half of all longs are negative or zero.
	 */
	@Override
	public double generateValue(final int parameterIndex) {
		long result = 0;
		do {
			result = random.nextLong();
		} while (result <= 0.d);
		return result;
	}

	/**
	 * Any id this class does not know passes through unchanged.
	 */
	@Override
	public int migrateModuleId(final int oldModuleId, final double[] parameters) {
		if (oldModuleId == MODULE_ID || oldModuleId == OLD_MODULE_ID
				|| oldModuleId == OLDER_MODULE_ID || oldModuleId == OLDEST_MODULE_ID) {
			return MODULE_ID;
		}
		return oldModuleId;
	}

	/**
	 * Brings the 9-entry layouts down to the 8-entry layout. Paper-only wins over invert, so
	 * isPaperOnly=1 with isInvert=1 gives apply mode 2, isPaperOnly=0 with isInvert=1 gives 1, and
	 * both 0 give 0. For OLDEST_MODULE_ID, the isUnderDevelopment flag lands in the develop mode
	 * slot. For any other id, the parameters are copied as they are.
	 */
	private double[] migrateOldParameters(final int moduleId, final double[] oldParameters) {
		final double[] result = new double[8];
		if (moduleId == OLDER_MODULE_ID || moduleId == OLDEST_MODULE_ID) {

			result[OLD_NOISE_METHOD] = oldParameters[OLD_NOISE_METHOD];
			result[OLD_SCALE_X] = oldParameters[OLD_SCALE_X];
			result[OLD_SCALE_Y] = oldParameters[OLD_SCALE_Y];
			result[OLD_SEED] = oldParameters[OLD_SEED];
			result[OLD_STRENGTH] = oldParameters[OLD_STRENGTH];
			result[OLD_DEV_MODE] = oldParameters[OLD_DEV_MODE];
			result[OLD_IS_RELATIVE] = oldParameters[OLDER_IS_RELATIVE];

			if (oldParameters[OLDER_IS_PAPER_ONLY] == 1.0d) {
				result[OLD_APPLY_MODE] = 2.0d;
			} else {
				result[OLD_APPLY_MODE] = oldParameters[OLDER_IS_INVERT] == 1.0d ? 1.0d : 0.0d;
			}
		} else {
			return copy(oldParameters);
		}
		return result;
	}

	/**
	 * Current-id parameters come back as the same array. Older ones pass through
	 * migrateOldParameters and are then widened to 11 entries. Both reaches are set to 100, the
	 * full reach used in DEFAULT_VALUES, and USED_SEED keeps the 0.0 from array creation.
	 */
	@Override
	public double[] migrateParameters(final int oldModuleId, final double[] oldParameters) {
		if (oldModuleId == MODULE_ID) {
			return oldParameters;
		}
		final double[] tempParameters = migrateOldParameters(oldModuleId, oldParameters);

		final double[] result = new double[PARAMETER_ENCODINGS.length];
		result[NOISE_METHOD] = tempParameters[OLD_NOISE_METHOD];
		result[SCALE_X] = tempParameters[OLD_SCALE_X];
		result[SCALE_Y] = tempParameters[OLD_SCALE_Y];
		result[SEED] = tempParameters[OLD_SEED];
		result[STRENGTH] = tempParameters[OLD_STRENGTH];
		result[DEV_MODE] = tempParameters[OLD_DEV_MODE];
		result[APPLY_MODE] = tempParameters[OLD_APPLY_MODE];
		result[IS_RELATIVE] = tempParameters[OLD_IS_RELATIVE];
		result[HORIZONTAL_REACH] = 100;
		result[VERTICAL_REACH] = 100;
		return result;
	}

	@Override
	public boolean migrates(final int moduleId) {
		return moduleId == MODULE_ID || moduleId == OLD_MODULE_ID || moduleId == OLDER_MODULE_ID
				|| moduleId == OLDEST_MODULE_ID;
	}

	/**
	 * The current encodings serve MODULE_ID and any unrecognized id.
	 */
	@Override
	public String[] getOldParameterEncodingNames(final int moduleId) {
		if (moduleId == OLDER_MODULE_ID) {
			return OLDER_PARAMETER_ENCODINGS;
		} else if (moduleId == OLDEST_MODULE_ID) {
			return OLDEST_PARAMETER_ENCODINGS;
		} else if (moduleId == OLD_MODULE_ID) {
			return OLD_PARAMETER_ENCODINGS;
		}
		return PARAMETER_ENCODINGS;
	}

	/**
	 * Marks the horizontal and vertical scale as a linked pair.
	 */
	@Override
	public boolean hasPartnerParameter(final int parameterIndex) {
		return parameterIndex == SCALE_X || parameterIndex == SCALE_Y;
	}

	/**
	 * Fills the area from min to max in tempImage with noise, then adds the weighted pattern to
	 * image while reading originalImage for the exposure base. Invalid parameters are logged and
	 * leave image untouched.
	 */
	@Override
	public void doStreaking(final double[][] originalImage, final double[][] image,
			final double[][] tempImage, final Dimension size, final Dimension resultSize,
			final Point imageShift, final Point min, final Point max, final Random random,
			final Progress progress, final LogWriter logger, final double[] parameters, final int segment,
			final double grain, final double paperDensity, final int threads,
			final ExecutorService executorService) {

		if (!isUsableParameter(parameters)) {
			logger.log(LogWriter.LogLevel.ERROR, "Cloudy 4.0 called with invalid parameters");
			return;
		}
		logger.log(LogWriter.LogLevel.INFO, "Cloudy 4.0 called");
		long seed = (long) parameters[SEED];
		final long usedSeed = (long) parameters[USED_SEED];
		final int noiseMethod = (int) parameters[NOISE_METHOD];
		final double reverseScaleX = 1.0 / parameters[SCALE_X];
		final double horizontalReachP = parameters[HORIZONTAL_REACH];
		final double reverseScaleY = 1.0 / parameters[SCALE_Y];
		final double verticalReachP = parameters[VERTICAL_REACH];
		final boolean isRelative = getBoolean(IS_RELATIVE, parameters);
		final int applyMode = (int) parameters[APPLY_MODE];
		final int devMode = (int) parameters[DEV_MODE];
		final boolean isBorder = imageShift != null;

		// For example, STRENGTH 0.2, relative, grain 2 and paperDensity 50 give 0.2*2*50/100 =
		// 0.2; the same values without relative give 0.1.
		final double strength = parameters[STRENGTH] * (isRelative ? grain : 1.0d) * paperDensity / 100;
		final int originalWidth = size.width;
		final int originalHeight = size.height;
		final int resultWidth = resultSize.width;
		final int resultHeight = resultSize.height;

		// The result size stays for border rendering; otherwise the original size replaces it
		// below. It sets the span of the reach falloffs.
		double sizeX = resultWidth;
		double sizeY = resultHeight;
		double scaleX;
		double scaleY;
		// the scale refers to the longer side of the result
		if (resultWidth > resultHeight) {
			scaleX = reverseScaleX * 3000. / resultWidth;
			scaleY = reverseScaleY * 3000. / resultWidth;
		} else {
			scaleX = reverseScaleX * 3000. / resultHeight;
			scaleY = reverseScaleY * 3000. / resultHeight;
		}
		// Rendering at original resolution with a different result width rescales both steps by
		// resultWidth/originalWidth. A 6000 result from a 3000 original turns 0.01 into 0.02, so
		// the pattern covers the same share of the frame.
		if (!isBorder && resultWidth != originalWidth) {
			scaleX = scaleX * resultWidth / originalWidth;
			scaleY = scaleY * resultWidth / originalWidth;
		}
		if (!isBorder) {
			sizeX = originalWidth;
			sizeY = originalHeight;
		}
		// Appears only in the log message below.
		final double size2 = 35;

		if (isHiddenParameter(SEED)) {
			seed = -1;
		}
		// A negative seed falls back to USED_SEED, or to the clock if that is also negative,
		// matching preComputeParameters.
		if (seed < 0) {
			seed = usedSeed < 0 ? System.currentTimeMillis() : usedSeed;
		}
		NoiseGenerator generator;
		// One generator instance is shared by all workers below.
		if (!isHiddenParameter(NOISE_METHOD)) {
			if (noiseMethod == 0) {
				generator = new PerlinNoiseGenerator(seed);
			} else if (noiseMethod == 1) {
				generator = new RefinedPerlinNoiseGenerator(seed);
			} else {
				generator = new ImprovedPerlinNoiseGenerator(seed);
			}
		} else {
			generator = new ImprovedPerlinNoiseGenerator(seed);
		}

		int oldProgress = -1;
		// The largest value of originalImage over min to max; apply modes 2 and 1 use it as their
		// reference level.
		final double maxValue = getMax(originalImage, min, max);
		logger.log(
			LogWriter.LogLevel.INFO, "Cloudy - Generate with scaleX=" + scaleX + ", scaleY=" + scaleY
					+ ", size=" + size2 + ", strength=" + strength + ", grain=" + grain + ", isRelative="
					+ (isRelative ? "true" : "false"));

		// Start values for the merged noise range; the worker results below replace them.
		double minValue = 99999.0;
		double adjustmentFactor = 1;
		double adjustmentShift = 0;
		double value = 0.d;
		double lValue = 0.d;
		double mManger = 0.d;
		double yManger = 0.d;
		double maxNoise = -99999.0d;
		// For border rendering, imageShift offsets both the noise coordinates and the falloff
		// positions; otherwise both offsets are zero.
		final double shiftX = isBorder ? imageShift.x : 0;
		final double shiftY = isBorder ? imageShift.y : 0;

		final SerialDistributor distributor = new SerialDistributor(min.x, max.x, progress, 95.);
		final List<StreakingWorker> tasks = new ArrayList<>();
		final List<Callable<Object>> callables = new ArrayList<>();
		// One worker per thread. All of them share the distributor, the generator and tempImage,
		// but each keeps its own value range.
		for (int v = 0; v < threads; v++) {
			final StreakingWorker task = new StreakingWorker(distributor, generator, tempImage, shiftX,
				shiftY, scaleX, scaleY, min, max);
			tasks.add(task);
			callables.add(Executors.callable(task));
		}
		// An interruption restores the thread's interrupt flag and ends the rendering.
		try {
			// invokeAll blocks until every worker has finished, so tempImage and the worker ranges
			// are complete before they are read below.
			distributor.reset();
			executorService.invokeAll(callables);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}

		// Merges the per-worker ranges into the overall minimum and maximum noise.
		for (final StreakingWorker task : tasks) {
			if (task.getMinValue() < minValue) {
				minValue = task.getMinValue();
			}
			if (task.getMaxValue() > maxNoise) {
				maxNoise = task.getMaxValue();
			}
		}

		// Maps each sample n to (n + shift) / factor. With min -0.4 and max 0.6, a sample of 0.1
		// becomes 0.5 in mode 0 (range 0 to 1), -0.5 in mode 1 (range -1 to 0), and 0 in mode 2
		// (range -0.5 to 0.5).
		if (devMode == 0) {
			adjustmentFactor = maxNoise - minValue;
			adjustmentShift = -minValue;
		} else if (devMode == 1) {
			adjustmentFactor = minValue - maxNoise;
			adjustmentShift = -minValue;
		} else {
			adjustmentFactor = maxNoise - minValue;
			adjustmentShift = -minValue - adjustmentFactor / 2.d;
		}

		// Reach enters as 100/reach, so 100 percent gives coefficients of plus or minus 1/size.
		// For each axis, a pixel's weight is the sum of the non-negative parts of a falling and a
		// rising linear ramp.
		final Polynomial horizontalMirror = Polynomial.linear(-100. / (sizeX * horizontalReachP), 1.0d);
		final Polynomial horizontalMirrored = Polynomial.linear(100. / (sizeX * horizontalReachP),
			1.0d - 100. / horizontalReachP);
		final Polynomial verticalMirror = Polynomial.linear(-100. / (sizeY * verticalReachP), 1.0d);
		final Polynomial verticalMirrored = Polynomial.linear(100. / (sizeY * verticalReachP),
			1.0d - 100. / verticalReachP);
		logger.log(
			LogWriter.LogLevel.INFO,
			"Cloudy - MinValue=" + minValue + ", maxValue=" + maxNoise + ", adjustmentFactor=" + adjustmentFactor
					+ ", adjustmentShift=" + adjustmentShift);
		// The second pass moves progress from 95 toward 100; for example, y at half of
		// originalHeight reports 97.
		for (int y = min.y; y < max.y; y++) {
			final int newProgress = 95 + (int) (5.f * y / originalHeight);
			if (newProgress != oldProgress) {
				oldProgress = newProgress;
				progress.update(newProgress);
			}
			// The vertical weight depends only on the row, so it is computed once per row.
			double mH = 0.d;
			double vH = verticalMirror.eval(y + shiftY);

			mH += vH < 0 ? 0 : vH;
			vH = verticalMirrored.eval(y + shiftY);
			mH += vH < 0 ? 0 : vH;

			for (int x = min.x; x < max.x; x++) {
				double mW = 0.d;
				value = tempImage[x][y];
				// tempImage still holds the raw noise the workers wrote; it is normalized here
				// with the merged range.
				value = (value + adjustmentShift) / adjustmentFactor;
				double hW = horizontalMirror.eval(x + shiftX);

				mW += hW < 0 ? 0 : hW;
				hW = horizontalMirrored.eval(x + shiftX);
				mW += hW < 0 ? 0 : hW;

				// The product of the two axis weights, so the pattern is strongest where both axes
				// keep full weight.
				mManger = mW * mH;

				lValue = image[x][y];
				// Mode 2 scales by the fixed maxValue. Mode 1 scales by maxValue minus the
				// original pixel, so it is strongest where the original is low. Mode 0 scales by
				// the original pixel itself.
				if (applyMode == 2) {
					yManger = lValue + value * maxValue * strength * mManger;
				} else if (applyMode == 1) {
					yManger = lValue + (maxValue - originalImage[x][y]) * value * strength * mManger;
				} else {
					yManger = lValue + originalImage[x][y] * value * strength * mManger;
				}
				// The result is added to the current image value, and anything above 1 is capped
				// at 1.
				image[x][y] = yManger > 1 ? 1 : yManger;
			}
		}
	}

	/**
	 * Fills whole columns of tempImage with raw noise and records the range it saw; the getters
	 * are read only after invokeAll returns.
	 */
	private class StreakingWorker implements Runnable {
		private SerialDistributor distributor;
		private NoiseGenerator generator;
		private double shiftX;
		private double shiftY;
		private double scaleX;
		private double scaleY;
		private Point min;
		private Point max;
		private double[][] tempImage;
		private double minValue = 999999.0d;
		private double maxValue = -999999.0d;

		public StreakingWorker(final SerialDistributor distributor, final NoiseGenerator generator,
				final double[][] tempImage, final double shiftX, final double shiftY, final double scaleX,
				final double scaleY, final Point min, final Point max) {
			super();
			this.distributor = distributor;
			this.generator = generator;
			this.shiftX = shiftX;
			this.shiftY = shiftY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.min = min;
			this.max = max;
			this.tempImage = tempImage;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			int newX;
			// A negative number from the distributor means no columns are left to take.
			while ((newX = distributor.nextNumber()) >= 0) {
				// fill the column with noise values and track their range
				for (int y = min.y; y < max.y; y++) {
					// Noise coordinates are pixel position plus shift, times the per-axis step, so
					// neighboring pixels sample nearby points.
					final double noise = generator.noise((shiftX + newX) * scaleX, (shiftY + y) * scaleY);
					if (noise < minValue) {
						minValue = noise;
					}
					if (noise > maxValue) {
						maxValue = noise;
					}
					// Each column is written by the worker that received its index, and the main
					// thread reads it in the second pass.
					tempImage[newX][y] = noise;
				}
			}
		}

		/**
		 * @return the minValue
		 */
		double getMinValue() {
			return minValue;
		}

		/**
		 * @return the maxValue
		 */
		double getMaxValue() {
			return maxValue;
		}

	}

}
