package de.pelmelia.digitalLith.streakingModules;

import de.pelmelia.digitalLith.sdk.BorderMask;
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
 * StreakingModule Linien Implementation.
 */
public class StreakingModuleLine4 extends StreakingModuleBase implements StreakingModule {

    /** The module name. */
    private static final String MODULE_NAME = "Lines";

    /** The locale specific module names for German (de). */
    private static final String MODULE_NAME_DE = "Linien";

    /** The locale specific module names for Spanish (es). */
    private static final String MODULE_NAME_ES = "Líneas";

    /** The locale specific module names for French (fr). */
    private static final String MODULE_NAME_FR = "Lignes";

    /** The module version. */
    private static final String MODULE_VERSION = "25.0";

    /** The module identifier id. */
    private static final int MODULE_ID = 1101;

    /** The old module identifier id. */
    private static final int OLD_MODULE_ID = 1100;

    /** The parameter determining the amount of streaks. (percent) */
    private static final int AMOUNT_LINE_STREAKS = 0;

    /** The parameter determining spread of streaks. */
    private static final int SPREAD_LINE_STREAKS = 1;

    /** The parameter determining per streak amount. */
    private static final int AMOUNT_PER_STREAK = 2;

    /** The parameter determining variance percent. */
    private static final int VARIANCE = 3;

    /** The parameter determining strength. */
    private static final int STRENGTH = 4;

    /** The parameter determining radius. */
    private static final int RADIUS = 5;

    /** The parameter determining the grain gradient. */
    private static final int GRAIN_GRADIENT = 6;

    /** The parameter determining angle. */
    private static final int ANGLE = 7;

    /** The parameter determining variance. */
    private static final int VARIANCE_ANGLE = 8;

    /** The parameter determining if over or under development. */
    private static final int DEV_MODE = 9;

    /** The parameter determining apply mode (invert). */
    private static final int APPLY_MODE = 10;

    /** The parameter informing about absolute value or relative. */
    private static final int IS_RELATIVE = 11;

    /** The old parameter informing about absolute value or relative. */
    private static final int OLD_IS_RELATIVE = 9;

    /** The parameter determining apply mode (paper only). */
    private static final int OLD_IS_PAPER_ONLY = 10;

    /** The parameter determining apply mode (invert). */
    private static final int OLD_IS_INVERT = 11;

    /** The parameter determining if over or under development. */
    private static final int OLD_IS_UNDER_DEVELOPMENT = 12;

    /** The module name (english). */
    private static final String[] TYPE_NAMES = {MODULE_NAME};

    /** The locale specific type names for German (de). */
    private static final String[] TYPE_NAMES_DE = {MODULE_NAME_DE};

    /** The locale specific type names for French (fr). */
    private static final String[] TYPE_NAMES_FR = {MODULE_NAME_FR};

    /** The locale specific type names for Spanish (es). */
    private static final String[] TYPE_NAMES_ES = {MODULE_NAME_ES};

    /** The module types. */
    private static final int[] TYPE_IDS = {MODULE_ID};

    /** The type descriptions. */
    private static final String[] TYPE_DESCRIPTIONS = {
        "Generates over or under exposed lines with weighted grain."
    };

    /** The type descriptions for German (de). */
    private static final String[] TYPE_DESCRIPTIONS_DE = {
        "Erzeugt ein über- oder unterbelichtetes Linienmuster mit gewichtetem Korn."
    };

    /** The type descriptions for French (fr). */
    private static final String[] TYPE_DESCRIPTIONS_FR = {
        "Génère des lignes sur- ou sous-exposées avec un grain pondéré."
    };

    /** The type descriptions for Spanish (es). */
    private static final String[] TYPE_DESCRIPTIONS_ES = {
        "Genera líneas sobre o subexpuestas con grano ponderado."
    };

    /** The parameter names (english). */
    private static final String[] PARAMETER_NAMES = {"Amount Streaks", "Spread", "Amount per Streak", "Variance", "Strength", "Grain Size", "Grain Gradient",
        "Angle", "Variance Angle", "Develop Mode", "Apply Mode", "Relative"
    };

    /** The parameter names (german). */
    private static final String[] PARAMETER_NAMES_DE = {"Linienmenge", "Ausdehnung", "Menge pro Linie", "Varianz", "Stärke", "Korngröße", "Korngradient",
        "Winkel", "Varianz Winkel", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"
    };

    /** The parameter names (french). */
    private static final String[] PARAMETER_NAMES_FR = {"Quantité de Traînées", "Étalement", "Quantité par Traînée", "Variance", "Force", "Taille du Grain", "Dégradé du Grain",
        "Angle", "Variance de l'Angle", "Mode de Développement", "Mode d'Application", "Relatif"
    };

    /** The parameter names (spanish). */
    private static final String[] PARAMETER_NAMES_ES = {"Cantidad de Rastros", "Extensión", "Cantidad por Rastro", "Varianza", "Fuerza", "Tamaño de Grano", "Gradiente de Grano",
        "Ángulo", "Varianza del Ángulo", "Modo de Revelado", "Modo de Aplicación", "Relativo"
    };

    /** The parameter names with values (english). */
    private static final String[] PARAMETER_NAMES_WITH_UNITS = {"Amount Streaks (%)", "Spread (%)", "Amount per Streak (%)", "Variance (%)", "Strength (>0)", "Grain Size (0, 1, ...)", "Grain Gradient (>0)",
        "Angle (>=0)", "Variance Angle (>=0)", "Develop Mode", "Apply Mode", "Relative"
    };

    /** The parameter names with values (german). */
    private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = {"Linienmenge (%)", "Ausdehnung (%)", "Menge pro Linie (%)", "Varianz (%)", "Stärke (>0)", "Korngröße (0, 1, ...)", "Korngradient (>0)",
        "Winkel (>=0)", "Varianz Winkel (>=0)", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"
    };

    /** The parameter names with values (french). */
    private static final String[] PARAMETER_NAMES_WITH_UNITS_FR = {"Quantité de Traînées (%)", "Étalement (%)", "Quantité par Traînée (%)", "Variance (%)", "Force (>0)", "Taille du Grain (0, 1, ...)", "Dégradé du Grain (>0)",
        "Angle (>=0)", "Variance de l'Angle (>=0)", "Mode de Développement", "Mode d'Application", "Relatif"
    };

    /** The parameter names with values (spanish). */
    private static final String[] PARAMETER_NAMES_WITH_UNITS_ES = {"Cantidad de Rastros (%)", "Extensión (%)", "Cantidad por Rastro (%)", "Varianza (%)", "Fuerza (>0)", "Tamaño de Grano (0, 1, ...)", "Gradiente de Grano (>0)",
        "Ángulo (>=0)", "Varianza del Ángulo (>=0)", "Modo de Revelado", "Modo de Aplicación", "Relativo"
    };

    /** The parameter item encodings. */
    private static final String[] PARAMETER_ENCODINGS = {"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "grainGradient", "angle",
        "varianceAngle", "devMode", "applyMode", "isRelative"};

    /** The old parameter item encodings. */
    private static final String[] OLD_PARAMETER_ENCODINGS = {"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "grainGradient",
        "angle", "varianceAngle", "isRelative", "isPaperOnly", "isInvert", "isUnderDevelopment"};

    /** The parameter tool tips (english). */
    private static final String[] TOOL_TIPS = {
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

    /** The parameter tool tips (german). */
    private static final String[] TOOL_TIPS_DE = {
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

    /** The parameter tool tips (french). */
    private static final String[] TOOL_TIPS_FR = {
        "<html><p width=300>La quantité de traînées. Ceci est un pourcentage de la zone de l'image.</p></html>",
        "<html><p width=300>L'étalement des traînées. Ceci est un pourcentage de la largeur de l'image.</p></html>",
        "<html><p width=300>La quantité de traînage par traînée. Ceci est un pourcentage.</p></html>",
        "<html><p width=300>La variance en pourcentage des valeurs de quantité et d'étalement.</p></html>",
        "<html><p width=300>La force de l'effet. Ceci est un nombre comparable au paramètre de grain.</p></html>",
        "<html><p width=300>La taille/le rayon du grain généré.</p></html>",
        "<html><p width=300>Le dégradé du grain.</p></html>",
        "<html><p width=300>L'angle du motif de ligne.</p></html>",
        "<html><p width=300>La variance de l'angle du motif de ligne.</p></html>",
        "<html><p width=300>Indique s'il s'agit d'un sur- ou d'un sous-développement.</p></html>",
        "<html><p width=300>Indique si cela est appliqué normalement, inversé, ou uniquement sur la couche de papier.</p></html>",
        "<html><p width=300>Indique si la force est traitée comme un facteur du paramètre de grain du processus.</p></html>"
    };

    /** The parameter tool tips (spanish). */
    private static final String[] TOOL_TIPS_ES = {
        "<html><p width=300>La cantidad de rastros. Este es un porcentaje del área de la imagen.</p></html>",
        "<html><p width=300>La extensión de los rastros. Este es un porcentaje del ancho de la imagen.</p></html>",
        "<html><p width=300>La cantidad de arrastre por rastro. Este es un porcentaje.</p></html>",
        "<html><p width=300>La varianza en porcentaje de los valores de cantidad y extensión.</p></html>",
        "<html><p width=300>La fuerza del efecto. Este es un número comparable al parámetro de grano.</p></html>",
        "<html><p width=300>El tamaño/radio del grano generado.</p></html>",
        "<html><p width=300>El gradiente de grano.</p></html>",
        "<html><p width=300>El ángulo del patrón de línea.</p></html>",
        "<html><p width=300>La varianza del ángulo del patrón de línea.</p></html>",
        "<html><p width=300>Indica si esto es sobredesarrollo o subdesarrollo.</p></html>",
        "<html><p width=300>Indica si esto se aplica normalmente, invertido, o solo en la capa de papel.</p></html>",
        "<html><p width=300>Indica si la fuerza se trata como un factor del parámetro de grano del proceso.</p></html>"
    };

    /** The parameter default values. */
    private static final double[] DEFAULT_VALUES = {25.0, 10.0, 30.0, 10.0, 0.6f, 3.0, 1, 0.0, 0.0, 0, 0, 0};

    /** The old parameter default values. */
    private static final double[] OLD_DEFAULT_VALUES = {25.0, 10.0, 30.0, 10.0, 0.6f, 3.0, 1, 0.0, 0.0, 0, 0, 0, 0};

    /** Old module identifier id. */
    private static final int LINE2_MODULE_ID = 270;

    /** Old module identifier id. */
    private static final int LINE3_MODULE_ID = 280;

    /** Old module identifier id. */
    private static final int LINE_NEW_MODULE_ID = 560;

    /** Old module identifier id. */
    private static final int LINE_REL_MODULE_ID = 564;

    /**
     * Instantiates a new streaking module.
     */
    public StreakingModuleLine4() {
        // The language order English, German, Spanish, French must match the order inside every
        // localized array group passed here.
        super(MODULE_ID, new String[] {Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage(), Locale.forLanguageTag("es").getLanguage(), Locale.FRENCH.getLanguage()},
                new String[] {MODULE_NAME, MODULE_NAME_DE, MODULE_NAME_ES, MODULE_NAME_FR}, MODULE_VERSION, TYPE_IDS,
                new String[][] {TYPE_NAMES, TYPE_NAMES_DE, TYPE_NAMES_ES, TYPE_NAMES_FR},
                new String[][] {TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE, TYPE_DESCRIPTIONS_ES, TYPE_DESCRIPTIONS_FR},
                new String[][] {PARAMETER_NAMES, PARAMETER_NAMES_DE, PARAMETER_NAMES_ES, PARAMETER_NAMES_FR},
                new String[][] {PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE, PARAMETER_NAMES_WITH_UNITS_ES, PARAMETER_NAMES_WITH_UNITS_FR}, PARAMETER_ENCODINGS,
                new String[][] {TOOL_TIPS, TOOL_TIPS_DE, TOOL_TIPS_ES, TOOL_TIPS_FR}, DEFAULT_VALUES, true);
    }

    /**
     * Only an exact 1.0 counts as true; 0.5 or 2.0 read as false.
     */
    private boolean getBoolean(final int key, final double[] parameters) {
        return parameters[key] == 1.0 ? true : false;
    }

    /**
     * Validate parameters.
     *
     * @param id the id
     * @param parameters the parameters
     * @return the list
     */
    @Override
    public List<String> validateParameters(final int id, final double[] parameters) {
        // Every check runs and adds to the same list, so all problems are reported at once. An
        // empty list means the set passed.
        final List<String> result = new ArrayList<>();

        checkGreaterZero(AMOUNT_LINE_STREAKS, parameters, result);
        checkGreaterZero(SPREAD_LINE_STREAKS, parameters, result);
        checkGreaterZero(AMOUNT_PER_STREAK, parameters, result);
        checkGreaterZero(STRENGTH, parameters, result);
        checkGreaterEqualZero(RADIUS, parameters, result);
        checkInteger(RADIUS, parameters, result);
        checkGreaterZero(GRAIN_GRADIENT, parameters, result);
        checkGreaterEqualZero(ANGLE, parameters, result);
        checkGreaterEqualZero(VARIANCE_ANGLE, parameters, result);
        // DEV_MODE must be an integer up to 1 and APPLY_MODE an integer up to 2, the values
        // doStreaking distinguishes.
        checkInteger(DEV_MODE, parameters, result);
        checkInteger(APPLY_MODE, parameters, result);
        checkGreaterEqualZero(DEV_MODE, parameters, result);
        checkGreaterEqualZero(APPLY_MODE, parameters, result);
        checkLess(DEV_MODE, 1.0, true, parameters, result);
        checkLess(APPLY_MODE, 2.0, true, parameters, result);
        checkBoolean(IS_RELATIVE, parameters, result);
        return result;
    }

    /**
     * Validate parameter values.
     *
     * @param parameters the parameters
     * @return the double[]
     */
    @Override
    public double[] validateParameterValues(final double[] parameters) {
        // Any single out-of-range value zeroes every entry, not just the bad one. VARIANCE and
        // VARIANCE_ANGLE may be 0 but not negative.
        final double[] result = copy(parameters);

        if (result[AMOUNT_LINE_STREAKS] <= 0.0 || result[SPREAD_LINE_STREAKS] <= 0.0 || result[AMOUNT_PER_STREAK] <= 0.0
                || result[STRENGTH] <= 0.0 || result[RADIUS] < 0.0 || result[VARIANCE] < 0.0 || result[VARIANCE_ANGLE] < 0.0) {
            Arrays.fill(result, 0.0);
        }

        return result;
    }

    /**
     * Checks if is usable parameter.
     *
     * @param parameters the parameters
     * @return true, if is usable parameter
     */
    @Override
    public boolean isUsableParameter(final double[] parameters) {
        final double[] result = validateParameterValues(parameters);

        // After validation only strength needs testing: a failed bound has zeroed it, and a valid
        // set has it above zero.
        if (result[STRENGTH] != 0.0) {
            return true;
        }

        return false;
    }

    /**
     * Flip horizontal and vertical.
     *
     * @param parameters the parameters
     * @return the double[]
     */
    @Override
    public double[] flipHorizontalAndVertical(final double[] parameters) {
        // The angle turns by 90 degrees and is folded back by 180, so 30 becomes 120 and 120
        // becomes 30.
        final double[] result = copy(parameters);
        result[ANGLE] = result[ANGLE] - 90.0;
        if (result[ANGLE] < 0.0) {
            result[ANGLE] = result[ANGLE] + 180.0;
        }
        return result;
    }

    /**
     * Requires temp space.
     *
     * @return true, if successful
     */
    @Override
    public boolean requiresTempSpace() {
        return true;
    }

    /**
     * Supports apply on border.
     *
     * @return true, if successful
     */
    @Override
    public boolean supportsApplyOnBorder() {
        return true;
    }

    /**
     * Process streaking.
     *
     * It adds noise to the image. The function chooses a random position on the image and from there adds some strong noise in a line until it reaches a random position on the image of the given
     * strength. Depending on the strength the line will be over or under exposed.
     *
     * @param exposedImage the exposed image
     * @param spreadImage the output image
     * @param workImage intermediate results and information of applied filters in the match.
     * @param borderMask optional map of coordinates belonging to the border of the image frame. All pixels belonging to the border are set to true.
     * @param imageSize the image size
     * @param workImageSize the size of the work image.
     * @param frameCoordinate optional location information. Default is null.If given the filter has different behavior
     * @param random the random
     * @param progress the progress for reporting the progress of the filter. This is a value between 0 and 100.
     * @param logWriter the log writer
     * @param filterParameter the filter parameter
     * @param filterNumber the filter number
     * @param outputFactor the factor applied to the strength if it is relative
     * @param maxAmplitude the maximum amplitude
     * @param threads the threads
     * @param executorService the executor service
     */
    @Override
    public void doStreaking(final double[][] exposedImage, final double[][] spreadImage, final double[][] workImage,
            final BorderMask borderMask, final Dimension imageSize, final Dimension workImageSize, final Point frameCoordinate, final Random random,
            final Progress progress, final LogWriter logWriter, final double[] filterParameter, final int filterNumber,
            final double outputFactor, final double maxAmplitude, final int threads,
            final ExecutorService executorService) {

        // Invalid input comes back as all zeros. That makes STRENGTH zero and ends the call at the
        // usability check below.
        final double[] parameters = validateParameterValues(filterParameter);

        double[][] weightMatrix = null;

        if (!isUsableParameter(parameters)) {
            return;
        }

        // Only exact values select a mode. APPLY_MODE 1 inverts, 2 applies to paper only, and
        // anything else is normal. DEV_MODE 1 means under development.
        final boolean isRelative = getBoolean(IS_RELATIVE, parameters);
        final boolean isInvert = parameters[APPLY_MODE] == 1.0 ? true : false;
        final boolean isUnderDevelopment = parameters[DEV_MODE] == 1.0 ? true : false;
        final boolean isPaperOnly = parameters[APPLY_MODE] == 2.0 ? true : false;
        final double variance = parameters[VARIANCE] / 100.0;
        // Angle variance is a percentage of pi. A value of 20 gives 0.2, so each streak turns by
        // up to plus or minus 0.1 pi, which is 18 degrees.
        final double varianceAngle = parameters[VARIANCE_ANGLE] / 100.0;
        final double amountStreaks = parameters[AMOUNT_LINE_STREAKS];
        // Halved before scaling, so a spread of 10 gives 5 percent of the long side.
        final double widthStreaks = parameters[SPREAD_LINE_STREAKS] / 2.0;
        double absAmountPerStreak = parameters[AMOUNT_PER_STREAK];
        // Relative mode scales strength by the process output factor; absolute mode uses it as
        // entered.
        final double absStrength = parameters[STRENGTH] * (isRelative ? outputFactor : 1.0);
        int radius = (int) parameters[RADIUS];
        final double gradient = parameters[GRAIN_GRADIENT];
        final double angle = Math.toRadians(parameters[ANGLE]);

        // Strength is a percentage of the maximum amplitude: 0.6 with an amplitude of 255 gives
        // 1.53. A zero amplitude or zero output factor ends the call here.
        double strength = absStrength * maxAmplitude / 100.0;
        if (strength == 0.0) {
            return;
        }

        final boolean hasFrameCoordinate = frameCoordinate != null;

        final int width = imageSize.width;
        final int height = imageSize.height;
        final int frameWidth = workImageSize.width;
        final int frameHeight = workImageSize.height;
        double spread = 1;

        if (radius < 0) {
            radius = 0;
        }

        // Spread follows the longer side of the work image. It is measured on the frame when a
        // frame coordinate is given and on the image otherwise: 5 percent of 4000 is 200 indices.
        if (frameWidth > frameHeight) {
            if (hasFrameCoordinate) {
                spread = widthStreaks / 100.0 * frameWidth;
            } else {
                spread = widthStreaks / 100.0 * width;
            }
        } else {
            if (hasFrameCoordinate) {
                spread = widthStreaks / 100.0 * frameHeight;
            } else {
                spread = widthStreaks / 100.0 * height;
            }
        }

        // Without a frame coordinate the radius is rescaled by width over frame width. Width 2000,
        // frame width 4000 and radius 3 give 1.5, truncated to 1, and the per-streak amount is
        // multiplied by 1/3. If the new radius truncates to 0, the amount is kept and no weight
        // matrix is built.
        if (!hasFrameCoordinate && frameWidth != width && radius > 0) {
            // Has resolution change -> adapt radius and amount per streak
            final int newRadius = (int) (0.0f + ((float) width * radius / (frameWidth * 1.0f)));
            if (newRadius > 0) {
                // Provide good amount and streak amount
                absAmountPerStreak = absAmountPerStreak * newRadius / radius;
            }
            radius = newRadius;
        }

        // The sign flip comes after the spread and radius work, which use only magnitudes. From
        // here on, strength is negative for under development.
        if (isUnderDevelopment) {
            strength = -strength;
        }

        if (radius > 0) {
            weightMatrix = computeGrainMap(radius);
        }

        // The streak count is the covered area divided by spread and radius. 25 percent of 4000 by
        // 3000, over spread 200 and radius 3, gives 5000 streaks. The per-step hit chance is
        // divided by the radius too: 30 percent with radius 3 gives 0.1. Radius 0 counts as 1.
        double amount = amountStreaks / 100.0 * width * height / (spread) / ((radius < 1) ? 1 : radius);
        final double amountPerStreak = (absAmountPerStreak / 100.0) / ((radius < 1) ? 1 : radius);

        // A fractional count below one still yields one streak.
        int numberStreaks = (int) amount;
        if (numberStreaks == 0) {
            numberStreaks = 1;
        }

        // Taken before any streak is drawn, so the maximum reflects the unstreaked exposure.
        final double maxModulation = getMax(exposedImage, borderMask);

        int percent = 0;
        int lastPercent = -1;
        progress.update(percent);

        logWriter.log(LogWriter.LogLevel.INFO, "Lines - Generate " + numberStreaks + " line streaks of angle " + parameters[ANGLE]);

        // The copy is taken before any streak is drawn, so workImage holds the pre-streak state
        // that restoreBorder receives at the end.
        if (borderMask != null) {
            copyFull(spreadImage, workImage, width, height);
        }

        for (int streak = 0; streak < numberStreaks; streak++) {
            // Progress is reported only when the integer percent changes, which limits calls for
            // large streak counts.
            percent = (int) (100.0f * streak / numberStreaks);
            if (percent != lastPercent) {
                lastPercent = percent;
                progress.update(percent);
            }

            // x is drawn from the width and y from the height, then one draw each for length and
            // angle. This order fixes the output for a seeded Random.
            final int x = random.nextInt(width);
            final int y = random.nextInt(height);
            // The length lies between spread and spread times (1 + variance). Spread 200 with
            // variance 10 gives 200 to 219 after truncation. A length of zero is raised to 1.
            int streakLength = (int) (spread * (1 + variance * random.nextDouble()));
            // (0.5 - r) lies in (-0.5, 0.5], so the offset is symmetric around the set angle.
            final double angleVar = angle + Math.PI * (varianceAngle * (0.5 - random.nextDouble()));
            if (streakLength == 0) {
                streakLength = 1;
            }

            doStreak(spreadImage, exposedImage, maxModulation, random, x, y, streakLength, strength, gradient, angleVar, amountPerStreak, weightMatrix, isPaperOnly,
                    isInvert);
        }

        restoreBorder(spreadImage, workImage, borderMask);

        progress.update(100);
    }

    /**
     * Raises the base to the grain gradient; a gradient of 1 leaves it unchanged. Math.pow returns
     * NaN for a negative base with a non-integer exponent.
     */
    private double applyGradient(final double base, final double exp) {
        return Math.pow(base, exp);
    }

    /**
     * Draws one streak from (x, y). The direction vector is stepped one index at a time along its
     * larger component while the other coordinate drifts by the tangent ratio. maxModulation is
     * the maximum modulation and length the reach in indices. A step only lands grain with
     * probability amountPerStreak.
     */
    private void doStreak(final double[][] spreadImage, final double[][] originalImage, final double maxModulation, final Random random, final int x, final int y, final int length,
            final double strength, final double gradient, final double angle, final double amountPerStreak, final double[][] grainMap, final boolean isPaperOnly, final boolean isInvert) {
        final double c = Math.cos(angle);
        final double s = Math.sin(angle);
        double dx = 1.0;
        double dy = 1.0;
        // Near-vertical and near-horizontal angles get an exact zero drift, so rounding cannot
        // bend the line. Otherwise one step is 1.0 and the other is c/s or s/c: at 30 degrees dx
        // becomes about 0.577, at 60 degrees dy becomes about 0.577.
        if (Math.abs(c) < 0.00001) {
            dy = 0.0;
        } else if (Math.abs(s) < 0.00001) {
            dx = 0.0;
        } else if (Math.abs(c) < Math.abs(s)) {
            dy = c / s;
        } else {
            dx = s / c;
        }

        // When dy exceeds dx the walk runs along the first array index, which takes the x
        // coordinate, from x - length to x + length clipped to spreadImage.length. The column
        // starts at y and drifts by dx per step.
        if (dy > dx) {
            double cy = y;
            final int maxY = (x + length) < spreadImage.length ? (x + length) : spreadImage.length;
            final int minY = x - length >= 0 ? x - length : 0;
            for (int yi = minY; yi < maxY; yi++) {
                // Each step draws one random number, plus one more when it hits. With a seeded
                // Random, any change to the order or count of draws changes every following
                // streak.
                if (random.nextDouble() < amountPerStreak) {
                    int column = (int) Math.round(cy);
                    // Only the drifting coordinate can leave the image; minY and maxY already clip
                    // the stepped index.
                    if (column >= 0 && column < spreadImage[0].length) {
                        // Paper-only grain ignores the pixel and scales the maximum modulation.
                        // Invert uses the distance of the pixel from that maximum, and normal uses
                        // the pixel itself; both are raised to the grain gradient. strength
                        // carries the sign set for under development.
                        if (isPaperOnly) {
                            applyGrainMap(spreadImage, yi, column, grainMap, (maxModulation * random.nextDouble() * strength));
                        } else {
                            if (isInvert) {
                                applyGrainMap(spreadImage, yi, column, grainMap, (applyGradient((maxModulation - originalImage[yi][column]), gradient) * random.nextDouble() * strength));
                            } else {
                                applyGrainMap(spreadImage, yi, column, grainMap, (applyGradient(originalImage[yi][column], gradient) * random.nextDouble() * strength));
                            }
                        }
                    }
                }
                cy = cy + dx;
            }
        } else {
            // This branch walks the second index from y up to y + length only, clipped to the
            // array. The row starts at x and drifts by dy per step.
            double cx = x;
            final int maxX = (y + length) < spreadImage[0].length ? (y + length) : spreadImage[0].length;
            for (int xi = y; xi < maxX; xi++) {
                if (random.nextDouble() < amountPerStreak) {
                    int row = (int) Math.round(cx);
                    // Only the drifting row is range-checked; maxX already clips the stepped
                    // index.
                    if (row >= 0 && row < spreadImage.length) {
                        if (isPaperOnly) {
                            applyGrainMap(spreadImage, row, xi, grainMap, (maxModulation * random.nextDouble() * strength));
                        } else {
                            if (isInvert) {
                                applyGrainMap(spreadImage, row, xi, grainMap, (applyGradient((maxModulation - originalImage[row][xi]), gradient) * random.nextDouble() * strength));
                            } else {
                                applyGrainMap(spreadImage, row, xi, grainMap, (applyGradient(originalImage[row][xi], gradient) * random.nextDouble() * strength));
                            }
                        }
                    }
                }
                cx = cx + dy;
            }
        }
    }

    /**
     * Gets the old parameter encoding names.
     *
     * @param oldId the old id
     * @return the old parameter encoding names
     */
    @Override
    public String[] getOldParameterEncodingNames(final int oldId) {
        // Legacy ids come in blocks: 270 to 277, 280 to 283, 560 to 563 and 564 to 567. The last
        // block stores the strength as strengthFactor. Any other id falls through to the current
        // encodings.
        if (oldId >= LINE2_MODULE_ID && oldId < LINE2_MODULE_ID + 8) {
            final String[] result = {"amount", "spread", "amountPerStreak", "variance", "strength", "grain"};
            return result;
        } else if (oldId >= LINE3_MODULE_ID && oldId < LINE3_MODULE_ID + 4) {
            final String[] result = {"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "angle", "varianceAngle"};
            return result;
        } else if (oldId >= LINE_NEW_MODULE_ID && oldId < LINE_NEW_MODULE_ID + 4) {
            final String[] result = {"amount", "spread", "amountPerStreak", "variance", "strength", "grain", "angle", "varianceAngle"};
            return result;
        } else if (oldId >= LINE_REL_MODULE_ID && oldId < LINE_REL_MODULE_ID + 4) {
            final String[] result = {"amount", "spread", "amountPerStreak", "variance", "strengthFactor", "grain", "angle", "varianceAngle"};
            return result;
        } else if (oldId == OLD_MODULE_ID) {
            return OLD_PARAMETER_ENCODINGS;
        }

        return getParameterEncodingNames();
    }

    /**
     * Gets the default parameter values.
     *
     * @param id the id
     * @return the default parameter values
     */
    @Override
    public double[] getDefaultParameterValues(final int id) {
        if (id >= LINE2_MODULE_ID && id < LINE2_MODULE_ID + 8) {
            // Legacy defaults are shorter than the current set and match the lengths of the
            // encodings returned for the same ids.
            final double[] result = {25.0, 10.0, 30.0, 10.0, 0.5f, 0.0};
            return result;
        } else if (id >= LINE3_MODULE_ID && id < LINE3_MODULE_ID + 4) {
            final double[] result = {25.0, 10.0, 30.0, 10.0, 0.5f, 0.0, 0.0, 0.0};
            return result;
        } else if (id >= LINE_NEW_MODULE_ID && id < LINE_NEW_MODULE_ID + 4) {
            final double[] result = {25.0, 10.0, 30.0, 10.0, 0.5f, 0.0, 0.0, 0.0};
            return result;
        } else if (id >= LINE_REL_MODULE_ID && id < LINE_REL_MODULE_ID + 4) {
            final double[] result = {25.0, 10.0, 30.0, 10.0, 1.0f, 0.0, 0.0, 0.0};
            return result;
        } else if (id == OLD_MODULE_ID) {
            return OLD_DEFAULT_VALUES;
        }
        return DEFAULT_VALUES;
    }

    /**
     * Entry i names the legacy slot copied into slot i of the 13-slot old layout. The -1 skips
     * GRAIN_GRADIENT, so legacy angle and angle variance land in slots 7 and 8.
     */
    private int[] getOldParameterIndexes(final int id) {
        if (id >= LINE2_MODULE_ID && id < LINE2_MODULE_ID + 8) {
            final int[] result = {0, 1, 2, 3, 4, 5};
            return result;
        } else if (id >= LINE3_MODULE_ID && id < LINE3_MODULE_ID + 4) {
            final int[] result = {0, 1, 2, 3, 4, 5, -1, 6, 7};
            return result;
        } else if (id >= LINE_NEW_MODULE_ID && id < LINE_NEW_MODULE_ID + 4) {
            final int[] result = {0, 1, 2, 3, 4, 5, -1, 6, 7};
            return result;
        } else if (id >= LINE_REL_MODULE_ID && id < LINE_REL_MODULE_ID + 4) {
            final int[] result = {0, 1, 2, 3, 4, 5, -1, 6, 7};
            return result;
        }

        // Identity mapping over all 13 slots of the old layout.
        final int[] result = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        return result;
    }

    @Override
    public boolean migrates(final int oldId) {
        // The current MODULE_ID is not listed; migrateModuleId and migrateParameters handle it
        // separately.
        return (oldId >= LINE2_MODULE_ID && oldId < LINE2_MODULE_ID + 8) ||
                (oldId >= LINE3_MODULE_ID && oldId < LINE3_MODULE_ID + 4) ||
                (oldId >= LINE_NEW_MODULE_ID && oldId < LINE_NEW_MODULE_ID + 4) ||
                (oldId >= LINE_REL_MODULE_ID && oldId < LINE_REL_MODULE_ID + 4) ||
                oldId == OLD_MODULE_ID;
    }

    /**
     * Migrate parameters.
     *
     * @param oldId the old id
     * @param oldParameters the old parameters
     * @return the double[]
     */
    @Override
    public double[] migrateParameters(final int oldId, final double[] oldParameters) {
        // The current layout is returned as given, as the same array instance.
        if (oldId == MODULE_ID) {
            return oldParameters;
        }

        double[] result = null;
        double[] old = oldParameters;
        // Legacy ids are first expanded into the 13-slot layout of OLD_MODULE_ID, then both paths
        // share the conversion below.
        if (oldId != OLD_MODULE_ID) {
            result = new double[OLD_PARAMETER_ENCODINGS.length];

            // Migrate old indexes
            final int[] indexes = getOldParameterIndexes(oldId);
            for (int i = 0; i < indexes.length; i++) {
                // Slots a shorter legacy array does not have stay 0.
                if (indexes[i] >= 0 && indexes[i] < oldParameters.length) {
                    result[i] = oldParameters[indexes[i]];
                }
            }

            // Default grain gradient
            result[GRAIN_GRADIENT] = 1.0;

            // Apply angle parameter
            if (oldId >= LINE2_MODULE_ID && oldId < LINE2_MODULE_ID + 4) {
                // In the first legacy block, ids 270 to 273 draw at 0 degrees and ids 274 to 277
                // at 90 degrees.
                result[ANGLE] = 0.0;
            } else if (oldId >= LINE2_MODULE_ID + 4 && oldId < LINE2_MODULE_ID + 8) {
                result[ANGLE] = 90.0;
            }

            // Apply strength mode parameter
            if (oldId >= LINE_REL_MODULE_ID && oldId < LINE_REL_MODULE_ID + 4) {
                // Force relative
                result[OLD_IS_RELATIVE] = 1.0;
            } else {
                result[OLD_IS_RELATIVE] = 0.0;
            }

            // Extract over and under/invert parameters
            int offset = oldId;
            // Each legacy block holds four variants, and offset is the position inside its block.
            if (oldId >= LINE2_MODULE_ID && oldId < LINE2_MODULE_ID + 4) {
                offset = oldId - LINE2_MODULE_ID;
            } else if (oldId >= LINE2_MODULE_ID + 4 && oldId < LINE2_MODULE_ID + 8) {
                offset = oldId - (LINE2_MODULE_ID + 4);
            } else if (oldId >= LINE3_MODULE_ID && oldId < LINE3_MODULE_ID + 4) {
                offset = oldId - LINE3_MODULE_ID;
            } else if (oldId >= LINE_NEW_MODULE_ID && oldId < LINE_NEW_MODULE_ID + 4) {
                offset = oldId - LINE_NEW_MODULE_ID;
            } else if (oldId >= LINE_REL_MODULE_ID && oldId < LINE_REL_MODULE_ID + 4) {
                offset = oldId - LINE_REL_MODULE_ID;
            }

            // Offsets 2 and 3 are paper only, and offsets 1 and 3 are under development. Id 282
            // becomes paper only with over development; id 275 becomes under development at 90
            // degrees.
            if (offset == 2 || offset == 3) {
                result[OLD_IS_PAPER_ONLY] = 1.0;
            } else {
                result[OLD_IS_PAPER_ONLY] = 0.0;
            }
            if (offset == 1 || offset == 3) {
                result[OLD_IS_UNDER_DEVELOPMENT] = 1.0;
            } else {
                result[OLD_IS_UNDER_DEVELOPMENT] = 0.0;
            }
            result[OLD_IS_INVERT] = 0.0;
            old = result;
        }

        // Slots 0 to 8 mean the same in both layouts and are copied as they are; only the flags
        // from slot 9 on are remapped. The old array must hold all 13 slots.
        result = new double[PARAMETER_ENCODINGS.length];
        for (int i = 0; i < 9; i++) {
            result[i] = old[i];
        }

        result[IS_RELATIVE] = old[OLD_IS_RELATIVE];
        // Any nonzero flag counts as set.
        if (old[OLD_IS_UNDER_DEVELOPMENT] != 0.0) {
            result[DEV_MODE] = 1.0;
        } else {
            result[DEV_MODE] = 0.0;
        }

        // Paper only takes precedence over invert when both are set.
        if (old[OLD_IS_PAPER_ONLY] != 0.0) {
            result[APPLY_MODE] = 2.0;
        } else if (old[OLD_IS_INVERT] != 0.0) {
            result[APPLY_MODE] = 1.0;
        } else {
            result[APPLY_MODE] = 0.0;
        }
        return result;
    }

    /**
     * Migrate module id.
     *
     * @param oldId the old id
     * @param oldParameters the old parameters
     * @return the int
     */
    @Override
    public int migrateModuleId(final int oldId, final double[] oldParameters) {
        // Unknown ids yield -1.
        if (oldId == MODULE_ID || oldId == OLD_MODULE_ID || migrates(oldId)) {
            return MODULE_ID;
        }

        return -1;
    }

    /**
     * Checks if is multi select.
     *
     * @param parameterIndex the parameter index
     * @return true, if is multi select
     */
    @Override
    public boolean isMultiSelect(final int parameterIndex) {
        // These two parameters use label lists instead of number fields.
        return parameterIndex == DEV_MODE || parameterIndex == APPLY_MODE;
    }

    /**
     * Gets the multi select labels.
     *
     * @param parameterIndex the parameter index
     * @param locale the locale
     * @return the multi select labels
     */
    @Override
    public List<String> getMultiSelectLabels(final int parameterIndex, final String locale) {
        if (parameterIndex == DEV_MODE) {
            return getTranslated(locale, getStandardLanguages(), DEV_MODES_OVER_UNDER, DEV_MODES_OVER_UNDER_DE, DEV_MODES_OVER_UNDER_ES, DEV_MODES_OVER_UNDER_FR);
        } else if (parameterIndex == APPLY_MODE) {
            return getTranslated(locale, getStandardLanguages(), APPLY_MODES, APPLY_MODES_DE, APPLY_MODES_ES, APPLY_MODES_FR);
        }
        // Other parameters have no labels, so the list is empty.
        return new ArrayList<>();
    }

    /**
     * Checks if is boolean.
     *
     * @param parameterIndex the parameter index
     * @return true, if is boolean
     */
    @Override
    public boolean isBoolean(final int parameterIndex) {
        // IS_RELATIVE is the only boolean, and getBoolean reads it as true only at exactly 1.0.
        return parameterIndex == IS_RELATIVE;
    }
}
