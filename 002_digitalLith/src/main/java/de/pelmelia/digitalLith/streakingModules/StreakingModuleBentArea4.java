/*
 * Adds bent, tapering streaks of over- or under-development to a tile of image values, creeping in
 * from one image edge. doStreaking rejects unusable parameters, brackets the work with two
 * copyFrame calls through the tmp buffer, decodes the mode values and dispatches to the vertical
 * or horizontal pass. Each pass turns percentages into pixel sizes, derives a streak count, and
 * walks every streak line by line, narrowing its width by a power curve and fading its strength
 * linearly. doStreakH or doStreakV lays a triangular cross-section on each line, and applyMap
 * turns each randomly selected cell into a signed grain-map contribution. The rest describes the
 * fourteen parameters to the host and migrates settings from legacy module ids into this layout.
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

/**
 * A single streaking type whose id equals MODULE_ID; legacy ids 420-427, 430-437, 520-527, 530-537
 * and 1000 are funnelled into it by the migration methods further down.
 */
public class StreakingModuleBentArea4 extends StreakingModuleBase implements StreakingModule {

    /**
     * Current module id; migrateModuleId returns it for every id this class accepts.
     */
    private static final int MODULE_ID                   = 1001;
    /**
     * Id of the previous single-type module, whose saved values use the fifteen-slot layout of
     * OLD_PARAMETER_ENCODINGS and OLD_DEFAULT_VALUES.
     */
    private static final int OLD_MODULE_IO               = 1000;
    private static final String MODULE_NAME               = "Bent Area";
    private static final String MODULE_NAME_DE            = "Gebogene Bereiche";
    private static final String MODULE_VERSION            = "25.0";

    /**
     * Slot indexes into the current fourteen-value params array; they must stay in step with
     * PARAMETER_NAMES, PARAMETER_ENCODINGS and DEFAULT_VALUES, which list the values in this
     * order.
     */
    private static final int AMOUNT_STREAKS               = 0;
    private static final int AMOUNT_PER_STREAK            = 1;
    private static final int STREAK_WIDTH                 = 2;
    private static final int STREAK_LENGTH                = 3;
    private static final int VARIANCE                     = 4;
    private static final int GRAIN_SIZE                   = 5;
    private static final int GRAIN_GRADIENT               = 6;
    private static final int STRENGTH                     = 7;
    private static final int MISALIGN                     = 8;
    private static final int FLECTION                     = 9;
    private static final int DEV_MODE                     = 10;
    private static final int APPLY_MODE                   = 11;
    private static final int IS_HORIZONTAL                = 12;
    private static final int IS_RELATIVE                  = 13;

    /**
     * Slot indexes of the flag values in the fifteen-slot layout; slots 0 to 9 are the same in
     * both layouts, which migrateParameters relies on when it copies them one to one.
     */
    private static final int OLD_IS_RELATIVE              = 10;
    private static final int OLD_IS_HORIZONTAL            = 11;
    private static final int OLD_IS_PAPER_ONLY            = 12;
    private static final int OLD_IS_INVERT                = 13;
    private static final int OLD_IS_UNDER_DEVELOPMENT     = 14;

    /**
     * For each slot of the fifteen-slot layout, the index of the matching value in the nine-value
     * arrays of the legacy families, or -1 where those arrays have no such value. Slot 6 (grain
     * gradient) and slot 10 (relative flag) are -1 and are filled separately; slot 7 (strength)
     * comes from legacy index 6, so the later legacy values shift up by one.
     */
    private static final int oldParamIndexes[] = {0, 1, 2, 3, 4, 5, -1, 6, 7, 8, -1};

    private static final String[]TYPE_NAMES = new String[] {
        "Bent Area"
    };
    private static final String[]TYPE_NAMES_DE = new String[] {
        "Gebogener Bereich"
    };

    /**
     * Holds only MODULE_ID, so the module exposes exactly one type.
     */
    private static final int[]TYPE_IDS = new int[] {
        1001
    };

    private static final String[] TYPE_DESCRIPTIONS = new String[] {
        "Bent Area provides a kind of streaking which results in bent streaks of over or under development creeping in from the edges of the image."
    };

        private static final String[] TYPE_DESCRIPTIONS_DE = new String[] {
            "Erzeugt gebogene über- oder unterentwickelte Schlieren von den Rändern zur Bildmitte.",
        };


    /**
     * Display names in the slot order of the index constants; the German, unit and tool-tip arrays
     * below follow the same order, and the constructor pairs each English array with its German
     * counterpart.
     */
    private static final String[] PARAMETER_NAMES = {
        "Amount Streaks",
        "Amount Per Streak",
        "Streak Width/Length",
        "Streak Length",
        "Variance",
        "Grain Size",
        "Grain Gradient",
        "Strength",
        "Misalignment",
        "Flection",
        "Develop Mode",
        "Apply Mode",
        "Horizontal",
        "Relative"
    };

    private static final String[]PARAMETER_NAMES_DE = {
        "Anzahl Schlieren",
        "Menge pro Schliere",
        "Schlierenbreite/länge",
        "Schlierenlänge",
        "Varianz",
        "Korngröße",
        "Korngradient",
        "Stärke",
        "Versatz",
        "Biegung",
        "Entwicklungsmodus",
        "Anwendungsmodus",
        "Horizontal",
        "Relativ"
    };

    private static final String[] PARAMETER_NAMES_WITH_UNITS = {
        "Amount Streaks (%)",
        "Amount Per Streak (%)",
        "Streak Width/Length (%)",
        "Streak Length (%)",
        "Variance (%)",
        "Grain Size (0,1,...)",
        "Grain Gradient (>0)",
        "Strength (>=0)",
        "Misalignment (%)",
        "Flection (>0)",
        "Develop Mode",
        "Apply Mode",
        "Horizontal",
        "Relative"
    };

    private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = {
        "Anzahl Schlieren (%)",
        "Menge pro Schliere (%)",
        "Schlierenbreite/länge (%)",
        "Schlierenlänge (%)",
        "Varianz (%)",
        "Korngröße (0, 1,...)",
        "Korngradient (>0)",
        "Stärke (>=0)",
        "Versatz (%)",
        "Biegung (>0)",
        "Entwicklungsmodus",
        "Anwendungsmodus",
        "Horizontal",
        "Relativ"
    };

    private static final String[] TOOL_TIPS = {
        "<html><p width=300>The amount of streaking to be applied. This is a percentage of the image area.</p></html>",
        "<html><p width=300>The amount per streak. This is a percentage.</p></html>",
        "<html><p width=300>The width of the streaks. This is a percentage.</p></html>",
        "<html><p width=300>The length of the streaks. This is a percentage.</p></html>",
        "<html><p width=300>The variance in the streak size. This is a percentage.</p></html>",
        "<html><p width=300>The grain size. This is a whole number &ge; 0.</p></html>",
        "<html><p width=300>The grain gradient. This is a positive number.</p></html>",
        "<html><p width=300>The strength of the effect. This is a number like the grain parameter.</p></html>",
        "<html><p width=300>The misalignment of the streaks.</p></html>",
        "<html><p width=300>The flection. This is a positive number.</p></html>",
        "<html><p width=300>Indicates if this is over or under development.</p></html>",
        "<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>",
        "<html><p width=300>Indicates if this is horizontal or vertical streaking.</p></html>",
        "<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>"
    };


    private static final String[] TOOL_TIPS_DE = {
        "<html><p width=300>Die Menge erzeugter Schlieren. Dies ist ein Prozentsatz der Bildfläche.</p></html>",
        "<html><p width=300>Die Menge pro Schliere. Dies ist ein Prozentsatz.</p></html>",
        "<html><p width=300>Die Breite der Schlieren. Dies ist ein Prozentsatz.</p></html>",
        "<html><p width=300>Die Länge der Schlieren. Dies ist ein Prozentsatz.</p></html>",
        "<html><p width=300>Die Varianz der Schlierengröße. Dies ist ein Prozentsatz.</p></html>",
        "<html><p width=300>Die Korngröße. Dies ist der Kornradius in Pixeln.</p></html>",
        "<html><p width=300>Der Korngradient. Dies ist eine positive Zahl</p></html>",
        "<html><p width=300>Die Stärke des Effektes. Dies ist ein Wert vergleichbar mit der Stärke des Korns im Prozess.</p></html>",
        "<html><p width=300>Dies ist der Versatz in einer Schliere in Prozent.</p></html>",
        "<html><p width=300>Die Biegung der Schliere. Dies ist eine positive Zahl.</p></html>",
        "<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>",
        "<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>",
        "<html><p width=300>Gibt an ob die Schlieren horizontal oder vertikal verlaufen.</p></html>",
        "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>"
    };

    /**
     * Keys under which values are stored, in slot order; getOldParameterEncodingNames falls back
     * to these for ids it does not recognise.
     */
    private static final String[] PARAMETER_ENCODINGS = {
        "amountStreaks",
        "amountPerStreak",
        "streakWidth",
        "streakLength",
        "variance",
        "grainSize",
        "grainGradient",
        "strength",
        "misalignment",
        "flection",
        "devMode",
        "applyMode",
        "isHorizontal",
        "isRelative"
    };

    /**
     * Keys of the fifteen-slot layout used by OLD_MODULE_IO; here relative, horizontal,
     * paper-only, invert and under-development are separate flags instead of the two mode
     * selectors.
     */
    private static final String[] OLD_PARAMETER_ENCODINGS = {
        "amountStreaks",
        "amountPerStreak",
        "streakWidth",
        "streakLength",
        "variance",
        "grainSize",
        "grainGradient",
        "strength",
        "misalignment",
        "flection",
        "isRelative",
        "isHorizontal",
        "isPaperOnly",
        "isInvert",
        "isUnderDevelopment"
    };

    /**
     * Defaults in slot order: 80 % coverage, 70 % selection probability, 20 % width, 70 % length,
     * 15 % variance, grain 0, gradient 1, strength 0.3, misalignment 0.1 %, flection 5, and all
     * modes and flags off. The f-suffixed literals are float values widened to double, so they are
     * the nearest floats to 0.3 and 0.1, not those decimals.
     */
    private static final double[] DEFAULT_VALUES = {
        80,
        70,
        20,
        70,
        15,
        0,
        1,
        0.3f,
        0.1f,
        5,
        0,
        0,
        0,
        0
    };

    /**
     * Defaults for the fifteen-slot layout; slot 11 (OLD_IS_HORIZONTAL) is 1, so an old-layout set
     * defaults to horizontal streaks, unlike DEFAULT_VALUES.
     */
    private static final double[] OLD_DEFAULT_VALUES = {
        80,
        70,
        20,
        70,
        15,
        0,
        1,
        0.3f,
        0.1f,
        5,
        0,
        1,
        0,
        0,
        0
    };

    /**
     * Base ids of the four legacy families. Each family covers eight consecutive ids, and the
     * offset 0 to 7 from its base encodes orientation, paper-only and under-development, as
     * decoded in migrateParameters.
     */
    private static final int BENT1_MODULE_ID            = 420;
    private static final int BENT2_MODULE_ID            = 430;
    private static final int BENT_NEW_MODULE_ID         = 520;
    private static final int BENT_RELATIVE_MODULE_ID    = 530;

    /**
     * Hands all localized metadata to the base class; each String[][] holds the English array
     * first and the German one second, matching the order of the language codes built from Locale.
     */
    public StreakingModuleBentArea4() {
        super(MODULE_ID, new String[] {Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage()},
              new String[] {MODULE_NAME, MODULE_NAME_DE},
              MODULE_VERSION, TYPE_IDS,
              new String[][] {TYPE_NAMES, TYPE_NAMES_DE},
              new String[][] {TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE},
              new String[][] {PARAMETER_NAMES, PARAMETER_NAMES_DE},
              new String[][] {PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE},
              PARAMETER_ENCODINGS,
              new String[][] {TOOL_TIPS, TOOL_TIPS_DE},
              DEFAULT_VALUES, false);
    }

    /**
     * Legacy families return their nine-value layout (strength 0.1); only the relative family uses
     * 1.0, because there strength is a factor on the process grain. MODULE_ID returns the class's
     * own DEFAULT_VALUES array, and any other id, OLD_MODULE_IO included, gets the fifteen-slot
     * defaults.
     */
    @Override
    public double[] getDefaultParameterValues(int moduleId) {
        if (moduleId >= BENT1_MODULE_ID && moduleId < BENT1_MODULE_ID+8) {
            return new double[] {80, 70, 20, 70, 15, 0, 0.1, 0.1, 5};
        } else if (moduleId >= BENT2_MODULE_ID && moduleId < BENT2_MODULE_ID+8) {
            return new double[] {80, 70, 20, 70, 15, 0, 0.1, 0.1, 5};
        } else if (moduleId >= BENT_NEW_MODULE_ID && moduleId < BENT_NEW_MODULE_ID+8) {
            return new double[]{80, 70, 20, 70, 15, 0, 0.1, 0.1, 5};
        } else if (moduleId >= BENT_RELATIVE_MODULE_ID && moduleId < BENT_RELATIVE_MODULE_ID+8) {
            return new double[]{80, 70, 20, 70, 15, 0, 0.1, 1.0, 5};
        } else if (moduleId == MODULE_ID) {
            return DEFAULT_VALUES;
        } else {
            return OLD_DEFAULT_VALUES;
        }

    }

    /**
     * True only for exactly 1.0; 0.5 or 2.0 count as false.
     */
    private boolean getBoolean(int paramNr, double[]params) {
        return params[paramNr] == 1.0;
    }

    /**
     * Collects one message per failed rule, so an empty list means the set passed. Together with
     * the non-negative and integer checks, the upper bounds of 1 and 2 line up with the values
     * doStreaking decodes: dev mode 0 or 1, apply mode 0, 1 or 2.
     */
    @Override
    public List<String> validateParameters(int moduleId, double[] params) {
        List<String> errors = new ArrayList<>();

        checkGreaterEqualZero(AMOUNT_STREAKS, params, errors);
        checkGreaterEqualZero(AMOUNT_PER_STREAK, params, errors);
        checkGreaterZero(STREAK_WIDTH, params, errors);
        checkGreaterZero(STREAK_LENGTH, params, errors);
        checkGreaterEqualZero(GRAIN_SIZE, params, errors);
        checkGreaterZero(GRAIN_GRADIENT, params, errors);
        checkInteger(GRAIN_SIZE, params, errors);
        checkGreaterEqualZero(VARIANCE, params, errors);
        checkGreaterEqualZero(STRENGTH, params, errors);
        checkGreaterEqualZero(FLECTION, params, errors);
        checkBetween(MISALIGN, 0.0, 100.0, true, params, errors);
        checkBoolean(IS_RELATIVE, params, errors);
        checkBoolean(IS_HORIZONTAL, params, errors);
        checkInteger(DEV_MODE, params, errors);
        checkInteger(APPLY_MODE, params, errors);
        checkGreaterEqualZero(DEV_MODE, params, errors);
        checkGreaterEqualZero(APPLY_MODE, params, errors);
        checkLess(DEV_MODE, 1.0, true, params, errors);
        checkLess(APPLY_MODE, 2.0, true, params, errors);

        return errors;
    }

    /**
     * Works on a copy so the caller's array is left untouched. If any core size is out of range,
     * the whole copy is zeroed, flags and modes included, so AMOUNT_STREAKS becomes 0 and
     * isUsableParameter fails. Example: a width of 0 gives all zeros, whereas a variance of -5
     * alone is only clamped to 0.
     */
    @Override
    public double[] validateParameterValues(double[] values) {
        double[] newValues = copy(values);
        // an invalid core value resets all values to zero

        if (newValues[AMOUNT_STREAKS] < 0 || newValues[AMOUNT_PER_STREAK] < 0 ||
            newValues[STREAK_WIDTH] <= 0 || newValues[STREAK_LENGTH] <= 0 || newValues[GRAIN_SIZE]<0) {
            Arrays.fill(newValues, 0.0);
        }

        if (newValues[VARIANCE] < 0) {
            newValues[VARIANCE] = 0;
        }

        if (newValues[STRENGTH] < 0) {
            newValues[STRENGTH] = 0;
        }

        // Misalignment is kept within 0 to 100 percent, the same range validateParameters checks.
        if (newValues[MISALIGN]<0) {
            newValues[MISALIGN] = 0;
        }
        if (newValues[MISALIGN]>100) {
            newValues[MISALIGN] = 100;
        }
        if (newValues[FLECTION] < 0) {
            newValues[FLECTION] = 0;
        }

        return newValues;
    }

    /**
     * Looks only at slot 0 after validation, so both a zeroed invalid set and a valid set with an
     * amount of 0 count as unusable.
     */
    @Override
    public boolean isUsableParameter(double[] values) {
        double[] tmp = validateParameterValues(values);
        if (tmp[0] == 0.0) {
            return false;
        }
        return true;
    }

    /**
     * Raises the base value to the gradient power: a gradient of 1 leaves it unchanged, while a
     * gradient of 2 turns 0.5 into 0.25, which weakens mid-range values more than high ones.
     * Math.pow returns NaN for a negative base with a non-integer exponent, so the value passed in
     * is expected to be non-negative.
     */
    private double applyGradient(double val, double gradient) {
        return Math.pow(val,gradient);
    }

    /**
     * doStreaking uses tmp to hold the frame area across the streaking pass.
     */
    @Override
    public boolean requiresTempSpace() {
        return true;
    }

    @Override
    public boolean supportsApplyOnBorder() { return true; }

    /**
     * The amount argument is not read here; the strength and ownVariance arguments are passed on
     * to the chosen pass.
     */
    @Override
    public void doStreaking(double[][] source, double[][] target, double[][] tmp, Dimension size, Dimension fullImageSize,
                            Point offset, Point border, Point corner, Random ran, Progress progressMonitor, LogWriter alert,
                            double[] params, int moduleNr, double ownVariance, double strength, int amount, ExecutorService pool) {
        if(!isUsableParameter(params)) {
            alert.log(LogWriter.LogLevel.ERROR, "Bent Area New called with invalid parameters");
            return;
        }
        alert.log(LogWriter.LogLevel.INFO, "Bent Area New called");

        // Saves the frame area from target into tmp; the mirrored call at the end copies tmp back
        // into target, so the two calls must stay paired around the streaking.
        copyFrame(target, tmp, size.width, size.height, border, corner);

        boolean isHorizontal = getBoolean(IS_HORIZONTAL, params);
        boolean isRelative = getBoolean(IS_RELATIVE, params);
        boolean isInvert, isPaperOnly, isUnderDevelop;
        // Mode values are truncated to int, so 1.7 still selects invert. Apply mode 1 means
        // invert, 2 means paper-only and 0 means neither, while dev mode 1 means
        // under-development.
        if ((int)params[APPLY_MODE] == 1) {
            isInvert = true;
        } else {
            isInvert = false;
        }
        if ((int)params[DEV_MODE] == 1) {
            isUnderDevelop = true;
        } else {
            isUnderDevelop = false;
        }
        if ((int)params[APPLY_MODE] == 2) {
            isPaperOnly = true;
        } else {
            isPaperOnly = false;
        }

        if (isHorizontal) {
            doHorizontalStreaking(source, target, size, fullImageSize, offset, border, corner, ran,
                                  progressMonitor, alert, params, ownVariance, strength, isRelative, isInvert,
                                  isUnderDevelop, isPaperOnly);
        } else {
            doVerticalStreaking(source, target, size, fullImageSize, offset, border, corner, ran,
                                progressMonitor, alert, params, ownVariance, strength, isRelative, isInvert,
                                isUnderDevelop, isPaperOnly);
        }

        copyFrame(tmp, target, size.width, size.height, border, corner);

    }

    /**
     * Streaks run down from the top edge or up from the bottom edge; each row of a streak is drawn
     * as a horizontal span by doStreakH. Any exception is logged and swallowed, so target keeps
     * whatever was drawn before the failure.
     */
    public void doVerticalStreaking(double[][] source, double[][] target, Dimension size, Dimension fullImageSize, Point offset, Point border, Point corner,
                                    Random ran, Progress progress, LogWriter alert, double[] params, double varianz, double strength,
                                    boolean isRelative, boolean isInvert, boolean isUnderDevelop, boolean isPaperOnly) {

        try {

            double[][] grainMap = null;

            // Reference values
            double amountStreaks      = params[AMOUNT_STREAKS];              // % of the image
            // Per-cell selection probability in doStreakH: 0.7 means about 70 % of the cells in a
            // span are changed.
            double amountPerStreak    = params[AMOUNT_PER_STREAK] / 100.0;   // probability
            // Halved because a span is drawn from basePoint minus to basePoint plus this value, so
            // the parameter describes the full width.
            double streakWidth        = params[STREAK_WIDTH] / 2.0;          // % of the image width
            double streakLength       = params[STREAK_LENGTH];               // % of image height
            // In relative mode the strength is a factor on the process grain variance passed in by
            // the caller.
            double filmStrength       = params[STRENGTH]*(isRelative?varianz:1.0);    // grain strength factor
            double misalign           = params[MISALIGN] ;                   // streaks longitudinal  misalignment in %
            double streakVariance     = params[VARIANCE] / 100.0;          // variance of the streaks
            double flection           = params[FLECTION];                    // flection of the streaks
            int grain                 = (int)params[GRAIN_SIZE];             // grain size
            double grainGradient      = (double)params[GRAIN_GRADIENT];      // grain gradient

            // A null offset means the whole area is sized from the tile itself; a non-null offset
            // means the tile is part of a larger image, and sizes are taken from the full image so
            // that all tiles use the same streak dimensions.
            int useOffset = 0;
            if (offset != null) {
                useOffset = 1;
            }

            int width = size.width;
            int height = size.height;
            int targetWidth = fullImageSize.width;
            int targetHeight = fullImageSize.height;

            // Example: strength parameter 0.3, caller strength 100 and relative off give 0.3; a
            // zero result would leave the image unchanged, so the pass returns early.
            double modFilmStrength = filmStrength * strength / 100.0;

            if (modFilmStrength == 0.0) {
                return;
            }

            // Example: a 1000 x 800 tile with width 20 % gives a half-width of 100 px, length 70 %
            // gives 560 px, and amount 80 % gives 640000 covered cells.
            if (useOffset == 0) {
                streakWidth = (streakWidth / 100.0) * width;
                streakLength = (streakLength / 100.0) * height;
                amountStreaks = width * height * (amountStreaks / 100.0);
                misalign = (misalign / 100.0) * width;
                // When the tile is smaller than the full image, grain is scaled down with it and
                // the selection probability is raised by the same ratio. Example: grain 4, width
                // 500, full width 2000 gives grain 1 and 4x the probability; 0.7 becomes 2.8, so
                // every cell in a span is selected.
                if (targetWidth != width && grain > 0) {
                    int oldGrain = grain;
                    grain = Math.max(1, (int) (1.0f * width * grain / (targetWidth * 1.0f)));
                    amountPerStreak = (amountPerStreak * oldGrain) / grain;
                }
            } else {
                streakWidth = (streakWidth / 100.0) * targetWidth;
                streakLength = (streakLength / 100.0) * targetHeight;
                amountStreaks = targetWidth * targetHeight * (amountStreaks / 100.0);
                misalign = (misalign / 100.0) * targetWidth;
            }

            // Each selected cell stamps a grain map of radius grain, so the target coverage is
            // divided by 2 x grain to compensate.
            if (grain > 0) {
                amountStreaks = amountStreaks / (2.0f * grain);
                grainMap = computeGrainMap(grain);
            }

            // W x L / (flection + 1) stands for the area of one tapered streak. Example: 640000 /
            // (100 x 560 / 6) = 68.57, giving 68 streaks; a result of 0 is raised to 1 so at least
            // one streak is drawn.
            int numberOfStreaks = (int)(amountStreaks / ((streakWidth * streakLength) / (flection + 1.0)));
            if (numberOfStreaks == 0) {
                numberOfStreaks = 1;
            }
            /* used for progress reporting */
            int lastProgInt = -1;

            double maxImageValue = getMax(source,width,height);

            for (int i = 0; i < numberOfStreaks; i++) {
                // With a single streak this is 0 / 0 in float, which is NaN and casts to 0, so
                // progress then reports 0.
                int progInt = (int)(100.0f * i / (numberOfStreaks - 1));
                if (progInt != lastProgInt) {
                    lastProgInt = progInt;
                    progress.update(progInt);
                }

                // Variance only enlarges a streak: with half-width 100 and variance 15 % the
                // result lies between 101 and about 116 px. The +1 keeps tiny sizes above zero.
                int modStreakWidth = (int) ((streakWidth + 1.0) * (1.0 + (ran.nextDouble() * streakVariance)));
                int modStreakLength = (int) ((streakLength + 1.0) * (1.0 + (ran.nextDouble() * streakVariance)));

                // Start column, drawn within the tile width; it later drifts by misalignment, and
                // direction picks the top or the bottom edge.
                double basePoint = ran.nextInt(width); // Start
                boolean direction = ran.nextBoolean();

                // For a tile, j starts at the tile's distance from the chosen edge of the full
                // image, so taper and fade continue where the full image would have them. If that
                // distance is at least the streak length, the loop below draws nothing in this
                // tile.
                int start = 0;
                if (useOffset == 1) {
                    if (direction) {
                        start = offset.y;
                    } else {
                        start = targetHeight-offset.y-height;
                    }
                }

                // Strength factor 1 - j / L: 1 at the edge, falling linearly towards 0 at the
                // streak tip.
                double steigung = (-1.0f / (modStreakLength));
                double y_schnittpunkt = (1.0f);
                for (int j=start, j_new = 0; j < modStreakLength && j_new < height; j++, j_new++) {
                    int mi = (int) basePoint;
                    // Half-width at step j is W - W x (j/L)^(1/flection). Example: W 20, L 100,
                    // flection 5: j 0 gives 20, j 10 gives 8, j 50 gives 3. Flection 1 gives a
                    // straight taper. Flection 0 makes the exponent Infinity, so the power is 0
                    // and the width stays full for the whole length.
                    int kurveMini = modStreakWidth - (int) (modStreakWidth * Math.pow((1.0f * j / (modStreakLength)),1.0/flection));

                    if (direction ) {
                        doStreakH(target, source, grainMap, maxImageValue, ran, mi - kurveMini, mi + kurveMini, j_new,
                                  (steigung * j + y_schnittpunkt) * modFilmStrength, grainGradient, amountPerStreak,
                                  isPaperOnly, isUnderDevelop, isInvert);
                    } else {
                        // Counting rows from the bottom makes the streak grow upward from the
                        // lower edge.
                        doStreakH(target, source, grainMap, maxImageValue, ran, mi - kurveMini, mi + kurveMini, height-j_new-1,
                                  (steigung * j + y_schnittpunkt) * modFilmStrength, grainGradient, amountPerStreak,
                                  isPaperOnly, isUnderDevelop, isInvert);
                    }

                    // Random walk of the centre line: each row moves it by up to half the
                    // misalignment in pixels either way; misalignment 1 px gives steps within plus
                    // or minus 0.5 px.
                    basePoint += (ran.nextDouble() - 0.5) * misalign;
                }
            }

        } catch (Exception ex) {
            alert.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Bent Area New", ex);
        }
    }

    /**
     * Mirror of doVerticalStreaking with the axes swapped: streaks run in from the left or right
     * edge, and each column is drawn as a vertical span by doStreakV. Width, misalignment and the
     * start row are taken from the height, and the length from the width.
     */
    public void doHorizontalStreaking(double[][] source, double[][] target, Dimension size, Dimension fullImageSize, Point offset, Point border, Point corner,
                                      Random ran, Progress progress, LogWriter alert, double[] params, double varianz, double strength,
                                      boolean isRelative, boolean isInvert, boolean isUnderDevelop, boolean isPaperOnly) {

        try {
            double[][] grainMap = null;

            // Reference values
            double amountStreaks      = params[AMOUNT_STREAKS];              // % of the image
            double amountPerStreak    = params[AMOUNT_PER_STREAK] / 100.0;   // probability
            double streakWidth        = params[STREAK_WIDTH] / 2.0;          // % of the image height
            double streakLength       = params[STREAK_LENGTH];               // % of image width
            double filmStrength       = params[STRENGTH]*(isRelative?varianz:1.0);       // grain strength factor
            double misalign           = params[MISALIGN];                   // streaks longitudinal  misalignment in %
            double streakVariance     = params[VARIANCE] / 100.0;         // variance of the streaks
            double flection           = params[FLECTION];                   // flection of the streaks
            int grain                 = (int)params[GRAIN_SIZE];       // grain size
            double grainGradient      = (double)params[GRAIN_GRADIENT];     // grain gradient

            int useOffset = 0;
            if (offset != null) {
                useOffset = 1;
            }

            int width = size.width;
            int height = size.height;
            int targetWidth = fullImageSize.width;
            int targetHeight = fullImageSize.height;

            double modFilmStrength = filmStrength * strength / 100.0;

            if (modFilmStrength == 0.0) {
                return;
            }

            if (useOffset == 0) {
                streakWidth = (streakWidth / 100.0) * height;
                streakLength = (streakLength / 100.0) * width;
                amountStreaks = width * height * (amountStreaks / 100.0);
                misalign = (misalign / 100.0) * height;
                if (targetWidth != width && grain > 0) {
                    int oldGrain = grain;
                    // Same grain rescale as the vertical pass with the multiplication reordered;
                    // rounding in float can make the two differ by one in rare cases before the
                    // max with 1.
                    grain = Math.max(1, (int) ((1.0f * grain / targetWidth) * (width * 1.0f)));
                    amountPerStreak = (amountPerStreak * oldGrain) / grain;
                }
            } else {
                streakWidth = (streakWidth / 100.0) * targetHeight;
                streakLength = (streakLength / 100.0) * targetWidth;
                amountStreaks = targetWidth * targetHeight * (amountStreaks / 100.0);
                misalign = (misalign / 100.0) * targetHeight;
            }

            if (grain > 0) {
                amountStreaks = amountStreaks / (2.0f * grain);
                grainMap = computeGrainMap(grain);
            }

            int numberOfStreaks = (int)(amountStreaks / ((streakWidth * streakLength) / (flection + 1.0)));
            if (numberOfStreaks == 0) {
                numberOfStreaks = 1;
            }

            /* used for progress reporting */
            int lastProgInt = -1;
            double maxImageValue = getMax(source,width,height);
            for (int i = 0; i < numberOfStreaks; i++) {
                int progInt = (int)(100.0f * i / (numberOfStreaks - 1));
                if (progInt != lastProgInt) {
                    lastProgInt = progInt;
                    progress.update(progInt);
                }

                int modStreakWidth = (int) ((streakWidth + 1.0) * (1.0 + (ran.nextDouble() * streakVariance)));
                int modStreakLength = (int) ((streakLength + 1.0) * (1.0 + (ran.nextDouble() * streakVariance)));

                double basePoint = ran.nextInt(height); // Start
                boolean direction = ran.nextBoolean();

                int start = 0;
                if (useOffset == 1) {
                    if (direction) {
                        // Start is the tile's distance from the left edge, or from the right edge
                        // when the streak comes from the right.
                        start = offset.x;
                    } else {
                        start = targetWidth - offset.x-width;
                    }
                }

                double steigung = (-1.0f / (modStreakLength));
                double y_schnittpunkt = (1.0f);
                for (int  j= start, j_new = 0; j < modStreakLength && j_new < width; j++, j_new++) {
                    int mi = (int) basePoint;
                    int kurveMini = modStreakWidth - (int) (modStreakWidth * Math.pow((1.0f * j / (modStreakLength)),1.0/flection));

                    if (direction) {
                        doStreakV(target, source, grainMap, maxImageValue, ran, mi - kurveMini, mi + kurveMini, j_new,
                                  (steigung * j + y_schnittpunkt) * modFilmStrength, grainGradient, amountPerStreak,
                                  isPaperOnly, isUnderDevelop, isInvert);
                    } else {
                        doStreakV(target, source, grainMap, maxImageValue, ran, mi - kurveMini, mi + kurveMini, width-j_new-1,
                                  (steigung * j + y_schnittpunkt) * modFilmStrength, grainGradient, amountPerStreak,
                                  isPaperOnly, isUnderDevelop, isInvert);
                    }

                    basePoint += (ran.nextDouble() - 0.5) * misalign;
                }
            }

        } catch (Exception ex) {
            alert.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Bent Area New", ex);
        }
    }


    /**
     * Adds one signed contribution at cell (m1, m2) through applyGrainMap. The size is a random
     * fraction of a base value times mod and tmpDiff, which the callers fill with the position
     * weight and the headroom factor. The base value is the tile maximum for paper-only, (max -
     * source)^gradient when inverted, and source^gradient otherwise. Under-development negates the
     * contribution.
     */
    private void applyMap(double target[][],double source[][], double[][] map, Random ran, int m1, int m2, double tmpMax,
                          double mod, double tmpDiff, boolean isPaperOnly, boolean isUnderDevelop,
                          boolean isInvert, double grainGradient) {
        if (isPaperOnly) {
            if (isUnderDevelop) {
                applyGrainMap(target, m1, m2, map,-ran.nextDouble() * tmpMax * mod * tmpDiff);
            } else {
                applyGrainMap(target, m1, m2, map,ran.nextDouble() * tmpMax * mod * tmpDiff);
            }
        } else {
            if (isUnderDevelop) {
                if (isInvert) {
                    applyGrainMap(target, m1, m2, map,-ran.nextDouble() * applyGradient(tmpMax - source[m1][m2], grainGradient)* mod * tmpDiff);
                } else {
                    applyGrainMap(target, m1, m2, map,-ran.nextDouble() * applyGradient(source[m1][m2], grainGradient)* mod * tmpDiff);
                }
            } else {
                if (isInvert) {
                    applyGrainMap(target, m1, m2, map,ran.nextDouble() * applyGradient(tmpMax - source[m1][m2], grainGradient)* mod * tmpDiff);
                } else {
                    applyGrainMap(target, m1, m2, map, ran.nextDouble() * applyGradient(source[m1][m2], grainGradient)* mod * tmpDiff);
                }
            }
        }
    }

    /**
     * Draws one cross-section along the second array index at fixed first index _tmpJ, with a
     * triangular weight that rises from 0 at _tmpXBase to 1 at the midpoint and falls back to 0 at
     * _tmpXMax.
     */
    private void doStreakV(double target[][], double source[][], double[][] map, double tmpMax, Random ran, int _tmpXBase, int _tmpXMax, int _tmpJ,
                           double mod, double grainGradient, double amountPerStreak, boolean isPaperOnly,
                           boolean isUnderDevelop, boolean isInvert) {
        // mod is the faded strength; at or past the streak tip it is not positive, so nothing is
        // drawn.
        if (mod<=0) {
            return;
        }

        int height = target[0].length;

        // Skips spans that are empty or lie wholly outside the array.
        if ((_tmpXMax > _tmpXBase && _tmpXBase < height && _tmpXMax >= 0)) {

            int _tmpXMEdge = (_tmpXMax + _tmpXBase) / 2;
            // Spans narrower than two cells have their midpoint on an end and are skipped; base 10
            // and max 11 give midpoint 10.
            if (_tmpXMEdge == _tmpXMax || _tmpXMEdge == _tmpXBase)
                return;

            // Line through (base, 0) and (mid, 1). It is computed before the clamping below, so
            // clipping at the array edge keeps the original weights: base -4 and max 6 give mid 1,
            // and cell 0 gets 0.8.
            double steigung = (1.0f / (_tmpXMEdge - _tmpXBase));
            double y_schnittpunkt = (_tmpXBase * 1.0f / (_tmpXBase - _tmpXMEdge));

            if (_tmpXBase < 0) {
                _tmpXBase = 0;
            }

            if (_tmpXMax >= height) {
                _tmpXMax = height;
            }
            // The per-cell bounds check still matters because the midpoint itself can lie past the
            // end of the array.
            for (int m2 = _tmpXBase; m2 <= _tmpXMEdge; m2++) {
                if (m2 < 0 || m2 >= height) {
                    continue;
                }

                double tmpDiff = (steigung * (m2) + y_schnittpunkt) * mod;
                // Only about amountPerStreak of the cells are changed. The headroom factor is 1 -
                // |current value|, or 0 once the magnitude exceeds 1, so cells that already carry
                // 0.3 get 0.7 of the contribution.
                if (ran.nextDouble() < amountPerStreak) {
                    double tmpv = target[_tmpJ][m2];
                    if (tmpv < 0) {
                        tmpv = -tmpv;
                    }
                    if (tmpv > 1.0) {
                        tmpv = 0.0;
                    } else {
                        tmpv = 1.0 - tmpv;
                    }
                    // Argument order matters: applyMap receives the position weight as mod and the
                    // headroom as tmpDiff, and multiplies both into the contribution.
                    applyMap(target, source, map, ran, _tmpJ, m2, tmpMax, tmpDiff, tmpv, isPaperOnly, isUnderDevelop,
                             isInvert, grainGradient);
                }
            }

            // Line through (mid, 1) and (max, 0) for the falling half; the midpoint cell was
            // already handled by the first loop.
            steigung = (1.0f / (_tmpXMEdge - _tmpXMax));
            y_schnittpunkt = (_tmpXMax * 1.0f / (_tmpXMax - _tmpXMEdge));

            for (int m2 = _tmpXMEdge + 1; m2 < _tmpXMax; m2++) {
                if (m2 < 0 || m2 >= height) {
                    continue;
                }
                double tmpDiff = (steigung * (m2) + y_schnittpunkt) * mod;
                if (ran.nextDouble() < amountPerStreak) {
                    double tmpv = target[_tmpJ][m2];
                    if (tmpv < 0) {
                        tmpv = -tmpv;
                    }
                    if (tmpv > 1.0) {
                        tmpv = 0.0;
                    } else {
                        tmpv = 1.0 - tmpv;
                    }
                    applyMap(target, source, map, ran, _tmpJ, m2, tmpMax, tmpDiff, tmpv, isPaperOnly, isUnderDevelop,
                             isInvert, grainGradient);
                }
            }
        }
    }

    /**
     * Same as doStreakV with the axes swapped: the span runs along the first array index at fixed
     * second index _tmpJ, and the bound is target.length.
     */
    private void doStreakH(double target[][], double source[][], double[][] map, double tmpMax, Random ran,
                           int _tmpXBase, int _tmpXMax, int _tmpJ, double mod, double grainGradient,
                           double amountPerStreak, boolean isPaperOnly, boolean isUnderDevelop, boolean isInvert) {

        if (mod<=0) {
            return;
        }

        int width = target.length;

        if ((_tmpXMax > _tmpXBase && _tmpXBase < width) && (_tmpXMax >= 0)) {

            int _tmpXMEdge = (_tmpXMax + _tmpXBase) / 2;

            if ( (_tmpXMEdge == _tmpXMax) || ( _tmpXMEdge == _tmpXBase)) {
                return;
            }

            // Rising edge weight from 0 at the unclamped base to 1 at the midpoint; computing it
            // before clamping keeps the profile unchanged when the span crosses the array edge.
            double steigung = (1.0f / (_tmpXMEdge - _tmpXBase));
            double y_schnittpunkt = (_tmpXBase * 1.0f / (_tmpXBase - _tmpXMEdge));

            if (_tmpXBase < 0) {
                _tmpXBase = 0;
            }
            if (_tmpXMax >= width) {
                _tmpXMax = width;
            }

            for (int m1 = _tmpXBase; m1<=_tmpXMEdge; m1++) {
                if (m1 < 0 || m1 >= width) {
                    continue;
                }

                double tmpDiff = (steigung*(m1)+y_schnittpunkt)*mod;
                // Random selection with density amountPerStreak, then headroom 1 - |value| capped
                // at 0, as in doStreakV.
                if (ran.nextDouble()<amountPerStreak) {
                    double tmpv = target[m1][_tmpJ];
                    if (tmpv < 0 ) {
                        tmpv = -tmpv;
                    }
                    if (tmpv > 1.0) {
                        tmpv=0.0;
                    } else {
                        tmpv = 1.0-tmpv;
                    }
                    applyMap(target, source, map, ran, m1, _tmpJ, tmpMax, tmpDiff, tmpv, isPaperOnly, isUnderDevelop,
                             isInvert, grainGradient);
                }
            }

            // Falling edge weight from 1 at the midpoint to 0 at the unclamped max.
            steigung = (1.0f / (_tmpXMEdge - _tmpXMax));
            y_schnittpunkt = (_tmpXMax * 1.0f / (_tmpXMax - _tmpXMEdge));
            for (int m1 = _tmpXMEdge + 1; m1 < _tmpXMax; m1++) {
                if (m1 < 0 || m1 >= width) {
                    continue;
                }
                double tmpDiff = (steigung * (m1) + y_schnittpunkt) * mod;
                if (ran.nextDouble() < amountPerStreak) {
                    double tmpv = target[m1][_tmpJ];
                    if (tmpv < 0 ) {
                        tmpv = -tmpv;
                    }
                    if (tmpv > 1.0) {
                        tmpv = 0.0;
                    } else {
                        tmpv = 1.0 - tmpv;
                    }
                    applyMap(target, source, map, ran, m1, _tmpJ, tmpMax, tmpDiff, tmpv, isPaperOnly, isUnderDevelop,
                             isInvert, grainGradient);
                }
            }
        }
    }


    /**
     * The legacy families all stored nine values; only the relative family names its seventh value
     * strengthFactor. OLD_MODULE_IO uses the fifteen-slot keys, and every other id, MODULE_ID
     * included, gets the current keys.
     */
    @Override
    public String[] getOldParameterEncodingNames(int oldModuleNr) {
        if (oldModuleNr >= BENT1_MODULE_ID && oldModuleNr < BENT1_MODULE_ID+8) {
            return new String[] {"amountStreaks", "amountPerStreak", "streakWidth", "streakLength",
                                 "variance", "grainSize", "strength", "misalignment", "flection"};
        } else if (oldModuleNr >= BENT2_MODULE_ID && oldModuleNr < BENT2_MODULE_ID+8) {
            return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength",
                                "variance", "grainSize", "strength", "misalignment", "flection"};
        } else if (oldModuleNr >= BENT_NEW_MODULE_ID && oldModuleNr < BENT_NEW_MODULE_ID+8) {
            return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength",
                                "variance", "grainSize", "strength", "misalignment", "flection"};
        } else if (oldModuleNr >= BENT_RELATIVE_MODULE_ID && oldModuleNr < BENT_RELATIVE_MODULE_ID+8) {
            return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength",
                                "variance", "grainSize", "strengthFactor", "misalignment", "flection"};
        } else if (oldModuleNr == OLD_MODULE_IO) {
            return OLD_PARAMETER_ENCODINGS;
        } else {
            return getParameterEncodingNames();
        }
    }


    /**
     * Accepts the four eight-id legacy ranges and OLD_MODULE_IO; MODULE_ID itself is not reported
     * as migrating.
     */
    @Override
    public boolean migrates(int oldModuleNr) {
        if (oldModuleNr >= BENT1_MODULE_ID && oldModuleNr < BENT1_MODULE_ID+8) {
            return true;
        } else if (oldModuleNr >= BENT2_MODULE_ID && oldModuleNr < BENT2_MODULE_ID+8) {
            return true;
        } else if (oldModuleNr >= BENT_NEW_MODULE_ID && oldModuleNr < BENT_NEW_MODULE_ID+8) {
            return true;
        } else if (oldModuleNr >= BENT_RELATIVE_MODULE_ID && oldModuleNr < BENT_RELATIVE_MODULE_ID+8) {
            return true;
        } else if (oldModuleNr == OLD_MODULE_IO) {
            return true;
        }
        return false;
    }

    /**
     * Works in two stages: every legacy set is first expanded into the fifteen-slot layout of
     * OLD_MODULE_IO, then that layout is folded into the current fourteen slots. Values for
     * MODULE_ID are returned as the same array without a copy. Legacy input needs at least nine
     * values.
     */
    @Override
    public double[] migrateParameters(int oldModuleNr, double[] oldParamValues) {
        double oldParams[];

        if (oldModuleNr == MODULE_ID) {
            return oldParamValues;
        } else if (oldModuleNr == OLD_MODULE_IO) {
            oldParams = oldParamValues;
        } else {
            oldParams = new double[OLD_PARAMETER_ENCODINGS.length];
            for (int i = 0; i <  oldParamIndexes.length; i++) {
                if (oldParamIndexes[i] >= 0) {
                    oldParams[i] = oldParamValues[oldParamIndexes[i]];
                }
            }
            // Gradient 1 keeps applyGradient an identity, so old settings behave as they did
            // without a gradient.
            oldParams[GRAIN_GRADIENT] = 1.0;

            if (oldModuleNr >= BENT_RELATIVE_MODULE_ID && oldModuleNr < BENT_RELATIVE_MODULE_ID+8) {
                oldParams[OLD_IS_RELATIVE] = 1.0;
            } else {
                oldParams[OLD_IS_RELATIVE] = 0.0;
            }

            // Reduces the id to its offset 0 to 7 within its family. The offset acts as three
            // bits: 4 means horizontal, 1 means paper-only and 2 means under-development. Example:
            // 533 gives offset 3, which is vertical, paper-only and under-development, plus
            // relative from its family.
            if (oldModuleNr >= BENT1_MODULE_ID && oldModuleNr < BENT1_MODULE_ID+8) {
                oldModuleNr -= BENT1_MODULE_ID;
            } else if (oldModuleNr >= BENT2_MODULE_ID && oldModuleNr < BENT2_MODULE_ID+8) {
                oldModuleNr -= BENT2_MODULE_ID;
            } else if (oldModuleNr >= BENT_NEW_MODULE_ID && oldModuleNr < BENT_NEW_MODULE_ID+8) {
                oldModuleNr -= BENT_NEW_MODULE_ID;
            } else if (oldModuleNr >= BENT_RELATIVE_MODULE_ID && oldModuleNr < BENT_RELATIVE_MODULE_ID+8) {
                oldModuleNr -= BENT_RELATIVE_MODULE_ID;
            }

            if (oldModuleNr < 4) {
                oldParams[OLD_IS_HORIZONTAL] = 0.0;
            } else {
                oldParams[OLD_IS_HORIZONTAL] = 1.0;
            }

            if (oldModuleNr == 1 || oldModuleNr == 3 || oldModuleNr == 5 || oldModuleNr == 7) {
                oldParams[OLD_IS_PAPER_ONLY] = 1.0;
            } else {
                oldParams[OLD_IS_PAPER_ONLY] = 0.0;
            }
            if (oldModuleNr == 2 || oldModuleNr == 3 || oldModuleNr == 6 || oldModuleNr == 7) {
                oldParams[OLD_IS_UNDER_DEVELOPMENT] = 1.0;
            } else {
                oldParams[OLD_IS_UNDER_DEVELOPMENT] = 0.0;
            }

            // No legacy family had an invert variant, so invert is always off for them.
            oldParams[OLD_IS_INVERT] = 0.0;
        }

        double[] newParams = new double[PARAMETER_ENCODINGS.length];
        // Slots 0 to 9 share meaning and order in both layouts and are copied one to one.
        for (int i = 0; i <=9; i++) {
            newParams[i] = oldParams[i];
        }
        newParams[IS_RELATIVE] = oldParams[OLD_IS_RELATIVE];
        newParams[IS_HORIZONTAL] = oldParams[OLD_IS_HORIZONTAL];
        // Under-development must be exactly 1.0 to count, while the paper-only and invert flags
        // below count for any non-zero value.
        if (getBoolean(OLD_IS_UNDER_DEVELOPMENT, oldParams)) {
            newParams[DEV_MODE] = 1.0;
        } else {
            newParams[DEV_MODE] = 0.0;
        }

        // Paper-only takes precedence, so a set with both paper-only and invert becomes apply mode
        // 2.
        if (oldParams[OLD_IS_PAPER_ONLY] != 0.0) {
            newParams[APPLY_MODE] = 2.0;
        } else if (oldParams[OLD_IS_INVERT] != 0.0) {
            newParams[APPLY_MODE] = 1.0;
        } else {
            newParams[APPLY_MODE] = 0.0;
        }

        return newParams;
    }

    /**
     * -1 means the id is not handled by this module.
     */
    @Override
    public int migrateModuleId(int oldModuleId, double[] oldParams) {
        if (oldModuleId == MODULE_ID || oldModuleId == OLD_MODULE_IO || migrates(oldModuleId)) {
            return MODULE_ID;
        }
        return -1;
    }

    /**
     * Only the horizontal and relative flags are shown as booleans; the two mode slots are
     * multi-selects instead.
     */
    @Override
    public boolean isBoolean(int index) {
        return index == IS_HORIZONTAL || index == IS_RELATIVE;
    }

    @Override
    public boolean isMultiSelect(int index) {
        return index == DEV_MODE || index == APPLY_MODE;
    }

    /**
     * Only the exact string "DE" selects German labels; any other code falls back to English, and
     * other parameters get an empty list. langCode must not be null, since equals is called on it.
     */
    @Override
    public List<String> getMultiSelectLabels(int paramNr, String langCode) {
        List<String> names = new ArrayList<>();
        if (paramNr == DEV_MODE) {
            names.addAll(Arrays.asList(langCode.equals("DE")?DEV_MODES_OVER_UNDER_DE:DEV_MODES_OVER_UNDER));
        } else if (paramNr == APPLY_MODE) {
            names.addAll(Arrays.asList(langCode.equals("DE")?APPLY_MODES_DE:APPLY_MODES));
        }
        return names;
    }

    /**
     * Only the width slot reports a partner; its labels read Width/Length.
     */
    @Override
    public boolean hasPartnerParameter(int paramNr) {
        return paramNr == STREAK_WIDTH;
    }
}
