/*
 * Adds a cloudy over- or under-exposure pattern, built from two-dimensional noise, to an image's
 * layer values. It also declares the module's parameters, validates them, and migrates parameter
 * arrays saved under three older type IDs into the current eleven-value layout. Seeds are resolved
 * in two steps. preComputeParameters stores a concrete seed in USED_SEED, and doStreaking reads
 * SEED first, then USED_SEED, then the clock. doStreaking runs one StreakingWorker per thread to
 * fill additionalTempSpace column by column, and the workers record the smallest and largest noise
 * values they produce. A serial pass then normalises each cell by that range, weights it by
 * edge-reach factors and adds the result into layers.
 */
package de.pelmelia.digitalLith.streakingModules;

import de.pelmelia.digitalLith.sdk.BorderMask;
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
 * Serves a single current type ID and maps its three predecessor IDs onto it through migrates,
 * migrateModuleId and migrateParameters.
 */
public class StreakingModuleCloudy4
    extends StreakingModuleBase
    implements StreakingModule {
    /**
     * migrates and migrateModuleId accept this ID and the three older ones below, and
     * migrateModuleId maps all four to MODULE_ID.
     */
    private static final int MODULE_ID = 1503;
    private static final int OLD_MODULE_ID = 1502;
    private static final int OLDER_MODULE_ID = 1501;
    private static final int OLDEST_MODULE_ID = 1500;

    private static final String MODULE_NAME = "Cloudy";
    private static final String MODULE_NAME_DE = "Wolkig";
    private static final String MODULE_NAME_FR = "Nuageux";
    private static final String MODULE_NAME_ES = "Nublado";
    private static final String MODULE_VERSION = "25.0";

    /**
     * These are positions in the current parameter array. Their order must match
     * PARAMETER_ENCODINGS, every name and tooltip array, and DEFAULT_VALUES, which all have eleven
     * entries.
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
     * Positions in the eight-value layout of OLD_MODULE_ID, which migrateOldParameters also uses
     * as the intermediate layout for the two oldest IDs.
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
     * Positions in the nine-value layouts of OLDER_MODULE_ID and OLDEST_MODULE_ID that differ from
     * the OLD layout: relative moves to 6, and two flags at 7 and 8 take the place of the apply
     * mode.
     */
    private static final int OLDER_IS_RELATIVE = 6;
    private static final int OLDER_IS_PAPER_ONLY = 7;
    private static final int OLDER_IS_INVERT = 8;

    private static final String[] TYPE_NAMES = {"Cloudy"};
    private static final String[] TYPE_NAMES_DE = {"Wolkig"};
    private static final String[] TYPE_NAMES_FR = {"Nuageux"};
    private static final String[] TYPE_NAMES_ES = {"Nublado"};
    private static final int[] TYPE_IDS = {MODULE_ID};

    private static final String[] TYPE_DESCRIPTIONS = {"Generates a cloudy pattern of over or under exposure."};
    private static final String[] TYPE_DESCRIPTIONS_DE = {
        "Erzeugt wolkiges Muster von Über- oder Unterbelichtung."};

    private static final String[] TYPE_DESCRIPTIONS_FR =
        {"Génère un motif nuageux de sur- ou sous-exposition."};

    private static final String[] TYPE_DESCRIPTIONS_ES =
        {"Genera un patrón nublado de sobre o subexposición."};

    /**
     * Each entry sits at the index of its constant above, so SCALE_X's label is at index 1 and
     * HORIZONTAL_REACH's is at index 2.
     */
    private static final String[] PARAMETER_NAMES = {
        "Method",
        "Horizontal Scale/Reach",
        "Horizontal Reach",
        "Vertical Scale/Reach",
        "Vertical Reach",
        "Seed",
        "Strength",
        "Develop Mode",
        "Apply Mode",
        "Relative",
        "Used Seed",
    };

    private static final String[] PARAMETER_NAMES_DE = {
        "Methode",
        "Horizontale Ausdehnung/Reichweite",
        "Horizontale Reichweite",
        "Verticale Ausdehnung/Reichweite",
        "Verticale Reichweite",
        "Seed",
        "Stärke",
        "Entwicklungsmodus",
        "Anwendungsmodus",
        "Relativ",
        "Used Seed",
    };

    private static final String[] PARAMETER_NAMES_FR = {
        "Méthode",
        "Échelle/Portée Horizontale",
        "Portée Horizontale",
        "Échelle/Portée Verticale",
        "Portée Verticale",
        "Graine",
        "Force",
        "Mode de Développement",
        "Mode d'Application",
        "Relatif",
        "Graine Utilisée",
    };

    private static final String[] PARAMETER_NAMES_ES = {
        "Método",
        "Escala/Alcance Horizontal",
        "Alcance Horizontal",
        "Escala/Alcance Vertical",
        "Alcance Vertical",
        "Semilla",
        "Fuerza",
        "Modo de Revelado",
        "Modo de Aplicación",
        "Relativo",
        "Semilla Utilizada",
    };

    private static final String[] PARAMETER_NAMES_WITH_UNITS = {
        "Method",
        "Horizontal Scale/Reach (>0)",
        "Horizontal Reach (%)",
        "Vertical Scale/Reach (>0)",
        "Vertical Reach (%)",
        "Seed (>0)",
        "Strength(>0)",
        "Develop Mode",
        "Apply Mode",
        "Relative",
        "Used Seed",
    };

    private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = {
        "Methode",
        "Horizontale Ausdehnung/Reichweite (>0)",
        "Horizontale Reichweite (%)",
        "Verticale Ausdehnung/Reichweite (>0)",
        "Verticale Reichweite (%)",
        "Seed (>0)",
        "Stärke (>0)",
        "Entwicklungsmodus",
        "Anwendungsmodus",
        "Relativ",
        "Used Seed",
    };

    private static final String[] PARAMETER_NAMES_WITH_UNITS_FR = {
        "Méthode",
        "Échelle/Portée Horizontale (>0)",
        "Portée Horizontale (%)",
        "Échelle/Portée Verticale (>0)",
        "Portée Verticale (%)",
        "Graine (>0)",
        "Force (>0)",
        "Mode de Développement",
        "Mode d'Application",
        "Relatif",
        "Graine Utilisée",
    };

    private static final String[] PARAMETER_NAMES_WITH_UNITS_ES = {
        "Método",
        "Escala/Alcance Horizontal (>0)",
        "Alcance Horizontal (%)",
        "Escala/Alcance Vertical (>0)",
        "Alcance Vertical (%)",
        "Semilla (>0)",
        "Fuerza (>0)",
        "Modo de Revelado",
        "Modo de Aplicación",
        "Relativo",
        "Semilla Utilizada",
    };

    /**
     * getOldParameterEncodingNames returns these names for the current ID and for any ID it does
     * not recognise.
     */
    private static final String[] PARAMETER_ENCODINGS = {
        "method",
        "scaleX",
        "horizontalReach",
        "scaleY",
        "verticalReach",
        "seed",
        "strength",
        "developmentMode",
        "applyMode",
        "isRelative",
        "usedSeed",
    };

    /**
     * Eight names matching the OLD_* index constants. This layout has no reach values, so
     * migrateParameters fills them in.
     */
    private static final String[] OLD_PARAMETER_ENCODINGS = {
        "method", "scaleX", "scaleY", "seed", "strength", "developmentMode", "applyMode", "isRelative",
    };

    private static final String[] OLDER_PARAMETER_ENCODINGS = {
        "method",
        "scaleX",
        "scaleY",
        "seed",
        "strength",
        "developmentMode",
        "isRelative",
        "isPaperOnly",
        "isInvert",
    };

    /**
     * Differs from OLDER_PARAMETER_ENCODINGS only in the name at position 5, and
     * migrateOldParameters treats both layouts in the same branch.
     */
    private static final String[] OLDEST_PARAMETER_ENCODINGS = {
        "method",
        "scaleX",
        "scaleY",
        "seed",
        "strength",
        "isUnderDevelopment",
        "isRelative",
        "isPaperOnly",
        "isInvert",
    };

    private static final String[] TOOL_TIPS = {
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
        "Used Seed",
    };

    private static final String[] TOOL_TIPS_DE = {
        "<html><p width=300>Die Methode mit der das Muster erzeugt wird</p></html>",
        "<html><p width=300>Die horizontale Ausdehnung des Musters</p></html>",
        "<html><p width=300>Die horizontale Reichweite zur Bildmitte</p></html>",
        "<html><p width=300>Die vertikale Ausdehnung des Musters</p></html>",
        "<html><p width=300>Die verticale Reichweite zur Bildmitte</p></html>",
        "<html><p width=300>Ein seed Wert zur Initialisierung oder -1 für einen zufälligen Wert</p></html>",
        "<html><p width=300>Die Stärke des Effektes. Diese Zahl ist vergleichbar mit dem Korn Parameter des Entwickeln Moduls</p></html>",
        "<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>",
        "<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>",
        "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>",
        "Used Seed",
    };

    private static final String[] TOOL_TIPS_FR = {
        "<html><p width=300>La méthode de génération de motif à utiliser.</p></html>",
        "<html><p width=300>L'échelle du motif dans la direction horizontale.</p></html>",
        "<html><p width=300>La portée horizontale du motif vers le centre.</p></html>",
        "<html><p width=300>L'échelle du motif dans la direction verticale.</p></html>",
        "<html><p width=300>La portée verticale du motif vers le centre.</p></html>",
        "<html><p width=300>La graine pour initialiser l'effet de traînage ou -1 pour une valeur aléatoire.</p></html>",
        "<html><p width=300>La force de l'effet. Ce nombre est comparable au paramètre de grain du module de développement.</p></html>",
        "<html><p width=300>Indique s'il s'agit d'un sur- ou d'un sous-développement.</p></html>",
        "<html><p width=300>Indique si cela est appliqué normalement, inversé, ou uniquement sur la couche de papier.</p></html>",
        "<html><p width=300>Indique si la force est traitée comme un facteur du paramètre de grain du processus.</p></html>",
        "Graine Utilisée",
    };

    private static final String[] TOOL_TIPS_ES = {
        "<html><p width=300>El método de generación de patrón a utilizar.</p></html>",
        "<html><p width=300>La escala del patrón en dirección horizontal.</p></html>",
        "<html><p width=300>El alcance horizontal del patrón hacia el centro.</p></html>",
        "<html><p width=300>La escala del patrón en dirección vertical.</p></html>",
        "<html><p width=300>El alcance vertical del patrón hacia el centro.</p></html>",
        "<html><p width=300>La semilla para inicializar el arrastre o -1 para una aleatoria.</p></html>",
        "<html><p width=300>La fuerza del efecto. Este número es comparable al parámetro de grano del módulo de revelado.</p></html>",
        "<html><p width=300>Indica si esto es sobredesarrollo o subdesarrollo.</p></html>",
        "<html><p width=300>Indica si esto se aplica normalmente, invertido, o solo en la capa de papel.</p></html>",
        "<html><p width=300>Indica si la fuerza se trata como un factor del parámetro de grano del proceso.</p></html>",
        "Semilla Utilizada",
    };

    /**
     * Both seeds default to -1, and a negative seed is resolved from the clock in
     * preComputeParameters. Both reaches default to 100.
     */
    private static final double[] DEFAULT_VALUES =
        {0.0, 50.0, 100.0, 50.0, 100.0, -1.0, 0.20f, 0.0f, 0.0f, 0.0f, -1.0f};

    /**
     * OLD_DEFAULT_VALUES has eight values and OLDER_DEFAULT_VALUES has nine, matching those
     * layouts. getDefaultParameterValues also returns the nine-value array for OLDEST_MODULE_ID.
     */
    private static final double[] OLD_DEFAULT_VALUES = {0.0, 50.0, 50.0, -1.0, 0.20f, 0.0, 0.0, 0.0};
    private static final double[] OLDER_DEFAULT_VALUES = {0.0, 50.0, 50.0, -1.0, 0.20f, 0.0, 0.0, 0.0, 0.0};

    /**
     * The length of this array bounds NOISE_METHOD in validateParameters, but only when that
     * parameter is not hidden.
     */
    private static final String[] METHODS = {
        "Cloudy 1", "Cloudy 2", "Cloudy 3",
    };
    private static final String[] METHODS_DE = {
        "Wolkig 1", "Wolkig 2", "Wolkig 3",
    };

    private static final String[] METHODS_ES = {
        "Nublado 1", "Nublado 2", "Nublado 3",
    };

    private static final String[] METHODS_FR = {
        "Nuageux 1", "Nuageux 2", "Nuageux 3",
    };

    private NoiseGenerator[] generators;
    /**
     * Used only by generateValue to propose new seeds. Its seed is taken from the clock at
     * construction.
     */
    private final Random random = new Random(System.currentTimeMillis());


    /**
     * The languages are passed in the order English, German, Spanish, French, and every localised
     * array argument follows that same order, not the order in which the fields are declared.
     */
    public StreakingModuleCloudy4() {
        super(MODULE_ID,
            new String[]{Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage(), Locale.forLanguageTag("es").getLanguage(),
                Locale.FRENCH.getLanguage()},
            new String[]{MODULE_NAME, MODULE_NAME_DE, MODULE_NAME_ES, MODULE_NAME_FR}, MODULE_VERSION,
            TYPE_IDS, new String[][] {TYPE_NAMES, TYPE_NAMES_DE, TYPE_NAMES_ES, TYPE_NAMES_FR},
            new String[][] {TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE, TYPE_DESCRIPTIONS_ES, TYPE_DESCRIPTIONS_FR},
            new String[][] {PARAMETER_NAMES, PARAMETER_NAMES_DE, PARAMETER_NAMES_ES, PARAMETER_NAMES_FR},
            new String[][] {PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE, PARAMETER_NAMES_WITH_UNITS_ES, PARAMETER_NAMES_WITH_UNITS_FR},
            PARAMETER_ENCODINGS, new String[][] {TOOL_TIPS, TOOL_TIPS_DE, TOOL_TIPS_ES, TOOL_TIPS_FR}, DEFAULT_VALUES, true);
    }

    /**
     * Only an exact 1.0 counts as true. Values such as 0.5 or 2.0 read as false.
     */
    private boolean getBoolean(int index, double[] parameterValues) {
        return parameterValues[index] == 1.0;
    }

    /**
     * Collects one message per failed check into the returned list, and an empty list means the
     * values are usable. typeId is not consulted.
     */
    @Override
    public List<String> validateParameters(int typeId, double[] parameterValues) {

        List<String> ret = new ArrayList<>();
        checkGreaterZero(SCALE_X, parameterValues, ret);
        checkGreaterZero(SCALE_Y, parameterValues, ret);
        checkGreaterZero(HORIZONTAL_REACH, parameterValues, ret);
        checkGreaterZero(VERTICAL_REACH, parameterValues, ret);
        checkGreaterZero(STRENGTH, parameterValues, ret);
        checkBoolean(IS_RELATIVE, parameterValues, ret);

        checkInteger(DEV_MODE, parameterValues, ret);
        checkGreaterEqualZero(DEV_MODE, parameterValues, ret);
        checkLess(DEV_MODE, 2, true, parameterValues, ret);

        checkInteger(APPLY_MODE, parameterValues, ret);
        checkLess(APPLY_MODE, 2, true, parameterValues, ret);
        checkGreaterEqualZero(APPLY_MODE, parameterValues, ret);

        checkInteger(NOISE_METHOD, parameterValues, ret);
        // With this class's isHiddenParameter, SEED is always checked as an integer, while the
        // NOISE_METHOD range check below is skipped because that field is hidden.
        if (!isHiddenParameter(SEED)) {
            checkInteger(SEED, parameterValues, ret);
        }
        if (!isHiddenParameter(NOISE_METHOD)) {
            checkGreaterEqualZero(NOISE_METHOD, parameterValues, ret);
            checkLess(NOISE_METHOD, METHODS.length, false, parameterValues, ret);
        }
        return ret;
    }


    /**
     * On any validation error, a same-length copy filled with zeros is returned instead of the
     * input values.
     */
    @Override
    public double[] validateParameterValues(double[] parameterValues) {
        List<String> errors = validateParameters(0, parameterValues);
        double[] copy = copy(parameterValues);
        if (errors.isEmpty()) {
            return copy;
        } else {
            Arrays.fill(copy, 0);
            return copy;
        }
    }

    /**
     * doStreaking uses this as its gate, so any message from validateParameters stops rendering.
     */
    @Override
    public boolean isUsableParameter(double[] parameterValues) {
        List<String> errors = validateParameters(0, parameterValues);
        return errors.isEmpty();
    }

    @Override
    public boolean isBoolean(int fieldIndex) {
        return fieldIndex == IS_RELATIVE;
    }

    @Override
    public boolean supportsApplyOnBorder() {
        return true;
    }

    /**
     * Mutates the caller's array in place. The cast truncates the seed to a long.
     */
    @Override
    public void preComputeParameters(double[] parameterValues) {
        // resolve the seed that is actually used
        long seed = (long) parameterValues[SEED];
        // A negative seed, such as the default -1, becomes the current time in milliseconds, and a
        // seed of 42 stays 42. doStreaking later falls back to this value.
        parameterValues[USED_SEED] = seed < 0 ? System.currentTimeMillis() : seed;
    }

    @Override
    public boolean hasComputedParameters() {
        return true;
    }

    /**
     * Writes the resolved seed back into SEED, so a later run with these values reproduces the
     * same pattern instead of drawing a new clock seed.
     */
    @Override
    public void populateFromComputedParameters(double[] parameterValues) {
        parameterValues[SEED] = parameterValues[USED_SEED];
    }

    /**
     * Swaps the horizontal and vertical scale and reach pairs. All other values are copied through
     * unchanged.
     */
    @Override
    public double[] flipHorizontalAndVertical(double[] values) {
        double[] newValues = copy(values);
        newValues[SCALE_X] = values[SCALE_Y];
        newValues[SCALE_Y] = values[SCALE_X];
        newValues[HORIZONTAL_REACH] = values[VERTICAL_REACH];
        newValues[VERTICAL_REACH] = values[HORIZONTAL_REACH];
        return newValues;
    }

    /**
     * Hides both the method selector and the resolved seed. doStreaking and validateParameters
     * branch on this answer.
     */
    @Override
    public boolean isHiddenParameter(int fieldIndex) {
        return fieldIndex == NOISE_METHOD || fieldIndex == USED_SEED;
    }

    /**
     * The three fields listed here are the ones getMultiSelectLabels returns localised labels for.
     * Any other index gets an empty list.
     */
    @Override
    public boolean isMultiSelect(int fieldIndex) {
        return fieldIndex == NOISE_METHOD || fieldIndex == DEV_MODE || fieldIndex == APPLY_MODE;
    }

    @Override
    public List<String> getMultiSelectLabels(int fieldIndex, String language) {
        if (fieldIndex == DEV_MODE) {
            return getTranslated(language, getStandardLanguages(), DEV_MODES_OVER_UNDER_LEVELED, DEV_MODES_OVER_UNDER_LEVELED_DE,
                DEV_MODES_OVER_UNDER_LEVELED_ES, DEV_MODES_OVER_UNDER_LEVELED_FR);
        } else if (fieldIndex == APPLY_MODE) {
            return getTranslated(language, getStandardLanguages(), APPLY_MODES, APPLY_MODES_DE, APPLY_MODES_ES, APPLY_MODES_FR);
        } else if (fieldIndex == NOISE_METHOD) {
            return getTranslated(language, getStandardLanguages(), METHODS, METHODS_DE, METHODS_ES, METHODS_FR);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Every ID other than the current and OLD IDs, including OLDEST_MODULE_ID and unknown IDs,
     * receives the nine-value older defaults.
     */
    @Override
    public double[] getDefaultParameterValues(int typeId) {
        if (typeId == MODULE_ID) {
            return DEFAULT_VALUES;
        } else if (typeId == OLD_MODULE_ID) {
            return OLD_DEFAULT_VALUES;
        } else {
            return OLDER_DEFAULT_VALUES;
        }
    }

    @Override
    public boolean requiresTempSpace() {
        return true;
    }

    @Override
    public boolean allowsValueGeneration(int fieldIndex) {
        return fieldIndex == SEED;
    }

    /**
     * fieldIndex is ignored. Draws until the long is strictly positive, so zero and negative
     * seeds, which would mean "random", are never proposed, and the long is widened to double when
     * returned.
     */
    @Override
    public double generateValue(int fieldIndex) {
        long seed;
        do {
            seed = random.nextLong();
        } while (seed <= 0);

        return seed;
    }

    /**
     * Any other ID is returned unchanged.
     */
    @Override
    public int migrateModuleId(int typeId, double[] parameterValues) {
        if (typeId == MODULE_ID || typeId == OLD_MODULE_ID || typeId == OLDER_MODULE_ID || typeId == OLDEST_MODULE_ID) {
            return MODULE_ID;
        } else {
            return typeId;
        }
    }


    /**
     * Converts the nine-value layout of the two oldest IDs into the eight-value OLD layout. Any
     * other ID, including OLD_MODULE_ID, gets a plain copy.
     */
    private double[] migrateOldParameters(int oldTypeId, double[] oldValues) {
        double[] val = new double[8];
        if (oldTypeId == OLDER_MODULE_ID || oldTypeId == OLDEST_MODULE_ID) {
            val[OLD_NOISE_METHOD] = oldValues[OLD_NOISE_METHOD];
            val[OLD_SCALE_X] = oldValues[OLD_SCALE_X];
            val[OLD_SCALE_Y] = oldValues[OLD_SCALE_Y];
            val[OLD_SEED] = oldValues[OLD_SEED];
            val[OLD_STRENGTH] = oldValues[OLD_STRENGTH];
            val[OLD_DEV_MODE] = oldValues[OLD_DEV_MODE];
            // Relative sits at 6 in the older layouts and at 7 in the OLD layout, so it cannot be
            // copied by the same index.
            val[OLD_IS_RELATIVE] = oldValues[OLDER_IS_RELATIVE];
            // apply mode: 2 = paper only, 1 = invert, 0 = normal
            if (oldValues[OLDER_IS_PAPER_ONLY] == 1) {
                val[OLD_APPLY_MODE] = 2.0;
            } else {
                if (oldValues[OLDER_IS_INVERT] == 1) {
                    val[OLD_APPLY_MODE] = 1.0;
                } else {
                    val[OLD_APPLY_MODE] = 0.0;
                }
            }
            return val;
        } else {
            return copy(oldValues);
        }
    }

    /**
     * Works in two steps: older layouts are first brought to the eight-value OLD layout, then
     * spread onto the current indices.
     */
    @Override
    public double[] migrateParameters(int oldTypeId, double[] oldValues) {
        if (oldTypeId == MODULE_ID) {
            // Current values are returned as the same array, not a copy.
            return oldValues;
        }

        double[] v1 = migrateOldParameters(oldTypeId, oldValues);
        double[] val = new double[PARAMETER_ENCODINGS.length];
        val[NOISE_METHOD] = v1[OLD_NOISE_METHOD];
        val[SCALE_X] = v1[OLD_SCALE_X];
        val[SCALE_Y] = v1[OLD_SCALE_Y];
        val[SEED] = v1[OLD_SEED];
        val[STRENGTH] = v1[OLD_STRENGTH];
        val[DEV_MODE] = v1[OLD_DEV_MODE];
        val[APPLY_MODE] = v1[OLD_APPLY_MODE];
        val[IS_RELATIVE] = v1[OLD_IS_RELATIVE];
        // Older layouts had no reach, so both reaches are set to 100, matching DEFAULT_VALUES.
        // USED_SEED is left at 0.
        val[HORIZONTAL_REACH] = 100.0f;
        val[VERTICAL_REACH] = 100.0f;
        return val;
    }

    @Override
    public boolean migrates(int oldTypeId) {
        return oldTypeId == MODULE_ID || oldTypeId == OLD_MODULE_ID || oldTypeId == OLDER_MODULE_ID || oldTypeId == OLDEST_MODULE_ID;
    }

    /**
     * OLD_PARAMETER_ENCODINGS is returned for OLD_MODULE_ID. The current encodings are returned
     * for the current ID and for any unrecognised ID.
     */
    @Override
    public String[] getOldParameterEncodingNames(int oldTypeId) {
        if (oldTypeId == OLDER_MODULE_ID) {
            return OLDER_PARAMETER_ENCODINGS;
        } else if (oldTypeId == OLDEST_MODULE_ID) {
            return OLDEST_PARAMETER_ENCODINGS;
        } else if (oldTypeId == OLD_MODULE_ID) {
            return OLD_PARAMETER_ENCODINGS;
        }
        return PARAMETER_ENCODINGS;
    }

    /**
     * Pairs the horizontal and vertical scale fields with each other. The reach fields are not
     * paired.
     */
    @Override
    public boolean hasPartnerParameter(int fieldIndex) {
        return fieldIndex == SCALE_X || fieldIndex == SCALE_Y;
    }

    @Override
    public void doStreaking(double[][] input, double[][] layers, double [][] additionalTempSpace, BorderMask border, Dimension imageSize, Dimension fullSize, Point offset,
        Random random, Progress progress, LogWriter logger, double[] parameterValues, int extra, double grain, double formatFactor,
        int nrThreads, ExecutorService threadPool) {

        // With invalid values the method logs and returns before touching layers or the temp
        // space.
        if (!isUsableParameter(parameterValues)) {
            logger.log(LogWriter.LogLevel.ERROR, "Cloudy 4.0 called with invalid parameters");
            return;
        } else {
            logger.log(LogWriter.LogLevel.INFO, "Cloudy 4.0 called");
        }

        long seed = (long) parameterValues[SEED];
        long usedSeed = (long) parameterValues[USED_SEED];

        int method = (int) parameterValues[NOISE_METHOD];
        // Scales are stored as reciprocals, so a larger parameter gives a slower-varying pattern.
        // For example, SCALE_X 50 gives 0.02.
        double scaleX = 1.0 / parameterValues[SCALE_X];
        double reachX = parameterValues[HORIZONTAL_REACH];
        double scaleY = 1.0 / parameterValues[SCALE_Y];
        double reachY = parameterValues[VERTICAL_REACH];
        boolean relative = getBoolean(IS_RELATIVE, parameterValues);
        int applyMode = (int) parameterValues[APPLY_MODE];
        int devMode = (int) parameterValues[DEV_MODE];
        boolean isBordered = offset != null;

        // For example, strength 0.2, relative with grain 2, and formatFactor 1 give 0.2 * 2 * 1 /
        // 100 = 0.004. Without relative, grain is ignored.
        double strength = parameterValues[STRENGTH] * (relative ? grain : 1) * formatFactor / 100.0;
        int rangeX = imageSize.width;
        int rangeY = imageSize.height;
        int availableRangeX = fullSize.width;
        int availableRangeY = fullSize.height;
        double safeRangeX = availableRangeX;
        double safeRangeY = availableRangeY;

        // Both scales are divided by the same longer side of the full size, so their ratio is
        // kept. For a 6000 x 4000 full size, 0.02 becomes 0.02 * 3000 / 6000 = 0.01.
        if (availableRangeX > availableRangeY) {
            scaleX = scaleX * 3000.0 / availableRangeX;
            scaleY = scaleY * 3000.0 / availableRangeX;
        } else {
            scaleX = scaleX * 3000.0 / availableRangeY;
            scaleY = scaleY * 3000.0 / availableRangeY;
        }

        // without a border offset, scale relative to the full width
        if (!isBordered && availableRangeX != rangeX) {
            scaleX = 1.0 * availableRangeX * scaleX / rangeX;
            scaleY = 1.0 * availableRangeX * scaleY / rangeX;
        }

        // The reach polynomials measure positions against the full size when an offset is given,
        // and against the rendered image otherwise.
        if (!isBordered) {
            safeRangeX = rangeX;
            safeRangeY = rangeY;
        }

        // range appears only in the log message below.
        double range = 35.0;
        // SEED is never hidden in this class, so this override does not take effect here.
        if (isHiddenParameter(SEED)) {
            seed = -1;
        }

        // Seed fallback order: a non-negative SEED, otherwise a non-negative USED_SEED, otherwise
        // the current time.
        if (seed < 0) {
            seed = usedSeed < 0 ? System.currentTimeMillis() : usedSeed;
        }
        NoiseGenerator gen;
        // NOISE_METHOD is hidden in this class, so the ImprovedPerlinNoiseGenerator branch is
        // taken whatever the method value is.
        if (!isHiddenParameter(NOISE_METHOD)) {
            if (method == 0) {
                gen = new PerlinNoiseGenerator(seed);
            } else if (method == 1) {
                gen = new RefinedPerlinNoiseGenerator(seed);
            } else {
                gen = new ImprovedPerlinNoiseGenerator(seed);
            }
        } else {
            gen = new ImprovedPerlinNoiseGenerator(seed);
        }

        int lastProgress = -1;

        // In paper-only mode, the value returned by getMax is the multiplier for every pixel, and
        // in invert mode it is the reference that each input value is subtracted from.
        double maxValue = getMax(input, border);
        logger.log(LogWriter.LogLevel.INFO, "Cloudy - Generate with scaleX=" + scaleX + ", scaleY=" + scaleY + ", size=" + range + ", strength=" +
            strength + ", grain=" + grain + ", isRelative=" + (relative ? "true" : "false"));

        // Start values that the merged worker results replace. Each worker has its own start
        // values of ±999999.
        double maxNoise = -99999.0;
        double minNoise = 99999.0;

        // The offset shifts both the noise coordinates and the reach polynomials, so a bordered
        // piece lines up with the full image.
        double offsetX = offset == null ? 0 : offset.x;
        double offsetY = offset == null ? 0 : offset.y;

        // The distributor hands out column indices from 0 to the image width and reports progress
        // up to 95.0. The final 5 percent is reported by the row loop below.
        SerialDistributor dist = new SerialDistributor(0, imageSize.width, progress, 95.0);
        List<StreakingWorker> workers = new ArrayList<>();
        List<Callable<Object>> toRun = new ArrayList<>();
        // Every worker shares the generator, the distributor and the temp space, but keeps its own
        // min and max.
        for (int i = 0; i < nrThreads; i++) {
            StreakingWorker worker =
                new StreakingWorker(dist, gen, additionalTempSpace, offsetX, offsetY, scaleX, scaleY, imageSize.height, border);

            workers.add(worker);
            toRun.add(Executors.callable(worker));
        }

        // The workers' min/max values are read only after invokeAll returns. An interruption
        // restores the thread's interrupt flag and ends the rendering.
        try {
            // The distributor is reset so column numbering starts over before the workers begin
            // pulling from it.
            dist.reset();
            threadPool.invokeAll(toRun);
        } catch (InterruptedException ex1) {
            Thread.currentThread().interrupt();
            return;
        }

        // collect max/min value
        for (StreakingWorker worker : workers) {
            if (worker.getMinValue() < minNoise) {
                minNoise = worker.getMinValue();
            }
            if (worker.getMaxValue() > maxNoise) {
                maxNoise = worker.getMaxValue();
            }
        }

        double adjustmentFactor;
        double adjustmentShift;

        // development mode: 0 = over, 1 = under, otherwise leveled
        if (devMode == 0) {
            adjustmentFactor = maxNoise - minNoise;
            adjustmentShift = -minNoise;
        } else if (devMode == 1) {
            adjustmentFactor = minNoise - maxNoise;
            adjustmentShift = -minNoise;
        } else {
            adjustmentFactor = maxNoise - minNoise;
            adjustmentShift = -minNoise - 0.5 * adjustmentFactor;
        }


        // For reach 100 and a safe range of 1000, the left pair is (-0.001, 1.0) and the right
        // pair is (0.001, 0.0). For reach 50, they are (-0.002, 1.0) and (0.002, -1.0). Each
        // evaluation is clamped at zero before the two are summed.
        Polynomial polyLeft = Polynomial.linear(-100.0 / (safeRangeX * reachX), 1.0f);
        Polynomial polyRight = Polynomial.linear(100.0 / (safeRangeX * reachX), 1.0 - 100.0 / reachX);
        Polynomial polyTop = Polynomial.linear(-100.0 / (safeRangeY * reachY), 1.0f);
        Polynomial polyBottom = Polynomial.linear(100.0 / (safeRangeY * reachY), 1 - 100.0 / reachY);
        logger.log(LogWriter.LogLevel.INFO, "Cloudy - MinValue=" + minNoise + ", maxValue=" + maxNoise + ", adjustmentFactor=" + adjustmentFactor +
            ", adjustmentShift=" + adjustmentShift);
        // The second pass runs serially row by row, after all workers have finished writing the
        // temp space.
        for (int j = 0; j < imageSize.height; j++) {
            // For a height of 200, row 99 gives 95 + (int)(5 * 100 / 200) = 97. The update is sent
            // only when this value changes.
            int nextProgress = 95 + (int) (5f * (j + 1) / rangeY);
            if (nextProgress != lastProgress) {
                lastProgress = nextProgress;
                progress.update(nextProgress);
            }

            double reachYTop = polyTop.eval(j + offsetY);
            double reachYBottom = polyBottom.eval(j + offsetY);
            // A negative evaluation contributes nothing. The vertical factor is computed once per
            // row and reused for every column.
            double reachYFactor = ((reachYTop < 0.0 ? 0 : reachYTop) + (reachYBottom < 0.0 ? 0 : reachYBottom));

            for (int i = 0; i < imageSize.width; i++) {
                // Masked cells hold 0 in the temp space and still pass through this normalisation,
                // so they take the shifted value rather than staying at zero.
                double value = (additionalTempSpace[i][j] + adjustmentShift) / (adjustmentFactor);
                double xLeft = polyLeft.eval(i + offsetX);
                double xRight = polyRight.eval(i + offsetX);
                double reachXFactor = (xLeft < 0.0 ? 0 : xLeft) + (xRight < 0.0 ? 0 : xRight);

                double plusDelta;
                // The product of the horizontal and vertical factors becomes zero wherever either
                // factor is zero.
                double reachMod = reachXFactor * reachYFactor;
                double originalValue = layers[i][j];
                // apply mode: 2 = paper only, 1 = invert, otherwise normal
                if (applyMode == 2) {
                    plusDelta = value * maxValue * strength * reachMod;
                } else if (applyMode == 1) {
                    plusDelta = (maxValue - input[i][j]) * value * strength * reachMod;
                } else {
                    plusDelta = input[i][j] * value * strength * reachMod;
                }

                // The change is added to the existing layer value, and only the upper bound of 1.0
                // is enforced.
                double newValue = originalValue + plusDelta;
                layers[i][j] = newValue > 1.0 ? 1.0 : newValue;
            }
        }
    }

    /**
     * Each worker pulls whole columns from the shared distributor, writes noise into the shared
     * temp space, and tracks the extremes of the values it generates. doStreaking reads those
     * extremes only after invokeAll returns.
     */
    private class StreakingWorker
        implements Runnable {

        private NoiseGenerator generator;
        private double shiftX;
        private double shiftY;
        private double scaleX;
        private double scaleY;
        private int height;
        /**
         * Start values that the first unmasked sample replaces. If a worker receives no unmasked
         * pixel, they remain as they are.
         */
        private double minValue = 999999.0;
        private double maxValue = -999999.0;
        private SerialDistributor dist;
        private double[][] tempSpace;
        private BorderMask mask;


        public StreakingWorker(SerialDistributor dist, NoiseGenerator generator, double[][] tempSpace, double shiftX, double shiftY,
            double scaleX, double scaleY, int height, BorderMask mask) {
            this.dist = dist;
            this.generator = generator;
            this.shiftX = shiftX;
            this.shiftY = shiftY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.height = height;
            this.tempSpace = tempSpace;
            this.mask = mask;
        }

        @Override
        public void run() {
            int x;

            // A negative number from the distributor ends this worker's loop.
            while ((x = dist.nextNumber()) >= 0) {

                for (int y = 0; y < height; y++) {
                    double value;
                    // Masked pixels are written as 0 and left out of min and max, so the border
                    // does not stretch the normalisation range.
                    if (mask != null && mask.get(x, y)) {
                        value = 0;
                        tempSpace[x][y] = value;
                    } else {
                        // Coordinates are offset before scaling. For example, x 10 with a shift of
                        // 0 and a scale of 0.01 samples the noise at 0.1.
                        value = generator.noise((shiftX + x) * scaleX, (shiftY + y) * scaleY);
                        if (value < minValue) {
                            minValue = value;
                        }
                        if (value > maxValue) {
                            maxValue = value;
                        }
                        tempSpace[x][y] = value;
                    }
                }
            }
        }

        /**
         * doStreaking reads this and getMaxValue only after invokeAll has returned.
         */
        double getMinValue() {
            return minValue;
        }

        double getMaxValue() {
            return maxValue;
        }

    }
}
