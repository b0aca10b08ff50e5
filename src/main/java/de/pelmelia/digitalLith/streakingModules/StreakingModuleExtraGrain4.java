/*
 * Adds randomly placed grain patches of over- or underdevelopment to an image plane and declares
 * the parameters, translations and migration rules the streaking framework needs for that. The
 * constructor hands all localized metadata and defaults to the base class. validateParameters,
 * validateParameterValues and isUsableParameter check an eight-value parameter array before
 * doStreaking uses it. doStreaking scans the image, draws per pixel whether a grain starts there,
 * and passes a randomly scaled value to applyGrainMap, which writes into target.
 * getDefaultParameterValues, getOldParameterEncodingNames, migrateModuleId, migrateParameters and
 * migrates cover the same ranges of older parameter set ids, and these must stay in step when one
 * of them changes.
 */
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
 * One module with a single type, identified by MODULE_ID; older parameter sets are converted to
 * this id by migrateParameters.
 */
public class StreakingModuleExtraGrain4 extends StreakingModuleBase implements StreakingModule {

    //parameter explanation (parameter value state)
    //amount of grain to be added (percentage of the image area), greater than zero
    //size of grain (radius in pixels)
    //gradient (greater than zero)
    //strength (greater than zero)
    //variableAmountPerGrain / uniformity (0..100)
    //devMode (over, under)
    //applyMode (normal, invert, paper only)
    //isRelative (false, true)
    
    
    private static final int MODULE_ID = 1201;
    /**
     * Parameter sets stored under this id use the nine-entry layout of OLD_PARAMETER_ENCODINGS and
     * OLD_DEFAULT_VALUES.
     */
    private static final int OLD_MODULE_ID = 1200;
    private static final String MODULE_NAME = "Extra Grain";
    private static final String MODULE_NAME_DE = "Extrakorn";
    private static final String MODULE_NAME_FR = "Grain Supplémentaire";
    private static final String MODULE_NAME_ES = "Grano Extra";
    private static final String MODULE_VERSION = "25.0";
    
    
    /**
     * Positions in the current eight-value parameter array; they must match the order of
     * PARAMETER_ENCODINGS, DEFAULT_VALUES, the caption arrays and the tooltip arrays.
     */
    private static final int AMOUNT = 0;
    private static final int GRAIN_SIZE = 1;
    private static final int GRAIN_GRADIENT = 2;
    private static final int STRENGTH = 3;
    private static final int UNIFORMITY = 4;
    /**
     * DEV_MODE is 0 for over and 1 for under development; APPLY_MODE is 0 for normal, 1 for invert
     * and 2 for paper only, as doStreaking and migrateParameters decode them.
     */
    private static final int DEV_MODE = 5;
    private static final int APPLY_MODE = 6;
    private static final int IS_RELATIVE = 7;
    
    
    /**
     * Positions of the flags in the nine-entry old layout; the first five positions equal the
     * current ones, which lets migrateParameters copy them one to one.
     */
    private static final int OLD_IS_RELATIVE = 5;
    private static final int OLD_IS_PAPER_ONLY = 6;
    private static final int OLD_IS_INVERT = 7;
    private static final int OLD_IS_UNDER_DEVELOPMENT = 8;
    
 

    /**
     * Each type array has one entry, parallel to TYPE_IDS.
     */
    private static final String[] TYPE_NAMES = {"Extra Grain"};
    private static final String[] TYPE_NAMES_DE = {"Extrakorn"};
    private static final String[] TYPE_NAMES_FR = new String[]{"Grain Supplémentaire"};
    private static final String[] TYPE_NAMES_ES = new String[]{"Grano Extra"};

    private static final int[] TYPE_IDS = {MODULE_ID};
    private static final String[] TYPE_DESCRIPTIONS = new String[]{"Extra Grain provides a kind of streaking which adds grains of over or under development."};
    private static final String[] TYPE_DESCRIPTIONS_DE = new String[]{"Erzeugt zusätzliches Korn (über- oder unterentwickelt)."};
    private static final String[] TYPE_DESCRIPTIONS_FR = new String[]{"Le Grain Supplémentaire fournit une sorte de traînage (streaking) qui ajoute des grains de sur- ou sous-développement."};
    private static final String[] TYPE_DESCRIPTIONS_ES = new String[]{"El Grano Extra proporciona un tipo de arrastre (streaking) que añade granos de sobre o subdesarrollo."};


    //input parameter captions
    private static final String[] PARAMETER_NAMES = new String[]{"Amount of Grain", "Grain Size", "Grain Gradient", "Strength", "Uniformity", "Develop Mode", "Apply Mode", "Relative"};
    private static final String[] PARAMETER_NAMES_DE = new String[]{"Kornmenge", "Korngröße", "Korngradient", "Kornstärke", "Gleichmäßigkeit", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"};
    private static final String[] PARAMETER_NAMES_FR = new String[]{"Quantité de Grain", "Taille du Grain", "Dégradé du Grain", "Force", "Uniformité", "Mode de Développement", "Mode d'Application", "Relatif"};
    private static final String[] PARAMETER_NAMES_ES = new String[]{"Cantidad de Grano", "Tamaño de Grano", "Gradiente de Grano", "Fuerza", "Uniformidad", "Modo de Revelado", "Modo de Aplicación", "Relativo"};


    //parameter names for the framework
    private static final String[] PARAMETER_NAMES_WITH_UNITS = {"Amount of Grain (%)", "Grain Size (0,1,...)", "Grain Gradient (>0)", "Strength (>0)", "Uniformity (>=0, <=100)", "Develop Mode", "Apply Mode", "Relative"};
    /**
     * The size caption lists whole numbers because validateParameters requires an integer grain
     * size.
     */
    private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = {"Kornmenge (%)", "Korngröße (0,1,...)", "Korngradient (>0)", "Kornstärke (>0)", "Gleichmäßigkeit (>=0, <=100)", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"};
    private static final String[] PARAMETER_NAMES_WITH_UNITS_FR = new String[]{"Quantité de Grain (%)", "Taille du Grain (0, 1,...)", "Dégradé du Grain (>0)", "Force (>0)", "Uniformité (>=0, <=100)", "Mode de Développement", "Mode d'Application", "Relatif"};
    private static final String[] PARAMETER_NAMES_WITH_UNITS_ES = new String[]{"Cantidad de Grano (%)", "Tamaño de Grano (0, 1,...)", "Gradiente de Grano (>0)", "Fuerza (>0)", "Uniformidad (>=0, <=100)", "Modo de Revelado", "Modo de Aplicación", "Relativo"};

    /**
     * Tooltips are HTML with a fixed paragraph width so that Swing wraps the text.
     */
    private static final String[] TOOL_TIPS = new String[]{
        "<html><p width=300>The amount of grain to be added. This is a percentage of the image area.</p></html>",
        "<html><p width=300>The area size used for the grain. This is the radius resulting in one pixel for 0, 3x3 area for 1, 5x5 area for 2 etc.</p></html>",
        "<html><p width=300>A gradient defining the application of the grain. Greater than one means application moved more to the shadows.</p></html>",
        "<html><p width=300>The strength of the effect. </p></html>",
        "<html><p width=300>The uniformity of a single grain. This allows for less even grains.</p></html>",
        "<html><p width=300>Indicates if this is over or under development.</p></html>",
        "<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>",
        "<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>"};

    private static final String[] TOOL_TIPS_DE = new String[]{
        "<html><p width=300>Die Kornmenge die hinzugefügt wird. Dies ist ein Prozentsatz der Bildfläche.</p></html>",
        "<html><p width=300>Größe des Korns. Dies bezeichnet den Radius in Pixel eines Korns. Dies ergibt Korn in der Größe eines Pixels für den Wert 0, eine 3x3 Fläche für den Wert 1 usw.</p></html>",
        "<html><p width=300>Ein Gradient der definiert wie stark die Kornstärke zu den Schatten hin zunimmt.</p></html>",
        "<html><p width=300>Die Stärke des Effektes.</p></html>",
        "<html><p width=300>Die Gleichmäßigkeit eines Korns. Dies ermöglicht ein weniger gleichmäßiges Korn.</p></html>",
        "<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>",
        "<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>",
        "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>"};

    private static final String[] TOOL_TIPS_FR = new String[]{
        "<html><p width=300>La quantité de grain à ajouter. Ceci est un pourcentage de la zone de l'image.</p></html>",
        "<html><p width=300>La taille de la zone utilisée pour le grain. C'est le rayon, donnant un pixel pour 0, une zone 3x3 pour 1, une zone 5x5 pour 2, etc.</p></html>",
        "<html><p width=300>Un dégradé définissant l'application du grain. Une valeur supérieure à un signifie que l'application est déplacée davantage vers les ombres.</p></html>",
        "<html><p width=300>La force de l'effet. </p></html>",
        "<html><p width=300>L'uniformité d'un seul grain. Cela permet d'obtenir des grains moins réguliers.</p></html>",
        "<html><p width=300>Indique s'il s'agit d'un sur- ou d'un sous-développement.</p></html>",
        "<html><p width=300>Indique si cela est appliqué normalement, inversé, ou uniquement sur la couche de papier.</p></html>",
        "<html><p width=300>Indique si la force est traitée comme un facteur du paramètre de grain du processus.</p></html>"};

    private static final String[] TOOL_TIPS_ES = new String[]{
        "<html><p width=300>La cantidad de grano a añadir. Este es un porcentaje del área de la imagen.</p></html>",
        "<html><p width=300>El tamaño de área utilizado para el grano. Este es el radio, resultando en un píxel para 0, área 3x3 para 1, área 5x5 para 2, etc.</p></html>",
        "<html><p width=300>Un gradiente que define la aplicación del grano. Mayor que uno significa que la aplicación se desplaza más hacia las sombras.</p></html>",
        "<html><p width=300>La fuerza del efecto. </p></html>",
        "<html><p width=300>La uniformidad de un solo grano. Esto permite granos menos uniformes.</p></html>",
        "<html><p width=300>Indica si esto es sobredesarrollo o subdesarrollo.</p></html>",
        "<html><p width=300>Indica si esto se aplica normalmente, invertido, o solo en la capa de papel.</p></html>",
        "<html><p width=300>Indica si la fuerza se trata como un factor del parámetro de grano del proceso.</p></html>"};

    /**
     * Names under which each value is stored, in the same order as the index constants.
     */
    private static final String[] PARAMETER_ENCODINGS = new String[]{"amountGrain", "areaSize", "grainGradient", "strength", "variableAmountPerGrain", "devMode", "applyMode", "isRelative"};
    /**
     * Nine names: the old layout kept relative, paper only, invert and under development as
     * separate flags, which migrateParameters folds into DEV_MODE and APPLY_MODE.
     */
    private static final String[] OLD_PARAMETER_ENCODINGS = new String[]{"amountGrain", "areaSize", "grainGradient", "strength", "variableAmountPerGrain", "isRelative", "isPaperOnly", "isInvert", "isUnderDevelopment"};

    //input default values
    private static final double[] DEFAULT_VALUES = {20, 0, 1, 1, 100, 0, 0, 0};
    /**
     * Nine defaults matching OLD_PARAMETER_ENCODINGS, returned for OLD_MODULE_ID.
     */
    private static final double[] OLD_DEFAULT_VALUES = {20, 0, 1, 1, 100, 0, 0, 0, 0};

    /**
     * Legacy id ranges are 120 to 127, 500 to 503 and 504 to 507; within each group of four the
     * offset 0 to 3 selects the variant that migrateParameters turns into the paper only and under
     * development flags.
     */
    private static final int MIGRATE_BASE = 120;
    private static final int MIGRATE_NEW_BASE = 500;
    private static final int MIGRATE_REL_BASE = 504;

    public StreakingModuleExtraGrain4() {
        // Languages are given as English, German, Spanish and French, and every localized array
        // below follows that order, even though the constants are declared with French before
        // Spanish.
        super(MODULE_ID, new String[]{Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage(), Locale.forLanguageTag("es").getLanguage(),
                Locale.FRENCH.getLanguage()},
                new String[]{MODULE_NAME, MODULE_NAME_DE, MODULE_NAME_ES, MODULE_NAME_FR}, MODULE_VERSION, TYPE_IDS, new String[][]{
                    TYPE_NAMES, TYPE_NAMES_DE, TYPE_NAMES_ES, TYPE_NAMES_FR
                }, new String[][]{
                    TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE, TYPE_DESCRIPTIONS_ES, TYPE_DESCRIPTIONS_FR
                }, new String[][]{
                    PARAMETER_NAMES, PARAMETER_NAMES_DE, PARAMETER_NAMES_ES, PARAMETER_NAMES_FR
                }, new String[][]{
                    PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE, PARAMETER_NAMES_WITH_UNITS_ES, PARAMETER_NAMES_WITH_UNITS_FR
                },
                PARAMETER_ENCODINGS, new String[][]{TOOL_TIPS, TOOL_TIPS_DE, TOOL_TIPS_ES, TOOL_TIPS_FR}, DEFAULT_VALUES, false);
    }

    /**
     * Only the exact value 1 reads as true; 0.5 or 2 read as false.
     */
    private boolean getBoolean(int index, double[] parameters) {
        return parameters[index] == 1;
    }

    @Override
    public List<String> validateParameters(int moduleId, double[] parameters) {
        // Each check appends its messages to result, so an empty list means the parameters passed;
        // moduleId is not consulted.
        List<String> result = new ArrayList<>();
        checkGreaterZero(AMOUNT, parameters, result);
        checkGreaterZero(STRENGTH, parameters, result);
        checkInteger(GRAIN_SIZE, parameters, result);
        checkGreaterZero(GRAIN_GRADIENT, parameters, result);
        // Grain size must be a whole number of at least zero, because doStreaking casts it to an
        // int radius.
        checkGreaterEqualZero(GRAIN_SIZE, parameters, result);
        checkGreaterEqualZero(UNIFORMITY, parameters, result);
        // The upper bounds of 100, 1 and 2 keep uniformity and both mode values inside the range
        // that doStreaking decodes.
        checkLess(UNIFORMITY, 100, true, parameters, result);
        checkInteger(DEV_MODE, parameters, result);
        checkInteger(APPLY_MODE, parameters, result);
        checkGreaterEqualZero(DEV_MODE, parameters, result);
        checkGreaterEqualZero(APPLY_MODE, parameters, result);
        checkLess(DEV_MODE, 1, true, parameters, result);
        checkLess(APPLY_MODE, 2, true, parameters, result);
        checkBoolean(IS_RELATIVE, parameters, result);
        return result;
    }

    @Override
    public double[] validateParameterValues(double[] parameters) {
        // The copy leaves the caller's array untouched; if amount or strength is not positive, or
        // the grain size is negative, every value is zeroed, so for example {0, 1, 1, 1, 100, 0,
        // 0, 0} becomes all zeros.
        double[] params = copy(parameters);
        if (params[AMOUNT] <= 0 || params[STRENGTH] <= 0 || params[GRAIN_SIZE] < 0) {
            Arrays.fill(params, 0);
        }
        return params;
    }

    @Override
    public boolean isUsableParameter(double[] parameters) {
        double[] params = validateParameterValues(parameters);
        // Because a rejected set has been zeroed, its amount is 0 and this returns false; the
        // gradient and the modes are not checked here.
        return params[AMOUNT] > 0 && params[STRENGTH] > 0 && params[GRAIN_SIZE] >= 0 && params[UNIFORMITY] >= 0 && params[UNIFORMITY] <= 100;
    }

    @Override
    public boolean supportsApplyOnBorder() {
        return true;
    }

    /**
     * Raises the value to the power of the gradient: 0.5 with gradient 2 gives 0.25, and gradient
     * 1 leaves the value unchanged.
     */
    private double applyGradient(double value, double gradient) {
        return Math.pow(value, gradient);
    }

    @Override
    public void doStreaking(double[][] source, double[][] target, double[][] temp, BorderMask borderMask, Dimension imageSize, Dimension imageOrigSize, Point upperLeft, Random rand, Progress progress, LogWriter logWriter, double[] parameters, int typeId, double strengthFactorTime, double amountFactor, int threads, ExecutorService pool) {

        // Unusable parameters leave target unchanged apart from the log entry.
        if (!isUsableParameter(parameters)) {
            //should not happen
            logWriter.log(LogWriter.LogLevel.ERROR, "Extra Grain New Streaking called with invalid parameters");
            return;
        }

        logWriter.log(LogWriter.LogLevel.INFO, "Extra Grain New Streaking called");
        try {
            boolean isRelative = getBoolean(IS_RELATIVE, parameters);
            // APPLY_MODE 1 selects invert and 2 selects paper only, so 0 leaves both false and
            // takes the normal path.
            boolean isInvert = parameters[APPLY_MODE] == 1.0;
            boolean isUnderDevelopment = parameters[DEV_MODE] == 1.0;
            boolean isPaperOnly = parameters[APPLY_MODE] == 2.0;
            // The percentage becomes a per-pixel probability: 20 gives 0.2, so about one in five
            // scanned pixels starts a grain.
            double amount = parameters[AMOUNT] / 100.0;
            // In relative mode the strength is scaled by the caller's time factor; otherwise it is
            // used as entered.
            double strength = parameters[STRENGTH] * (isRelative ? strengthFactorTime : 1.0);
            double grainGradient = parameters[GRAIN_GRADIENT];
            int grainRadius = (int) parameters[GRAIN_SIZE];
            double grainUniformity = parameters[UNIFORMITY] / 100.0;

            // A non-null upperLeft marks a preview, for which the radius is not rescaled to the
            // image size.
            boolean isPreView = upperLeft != null; //do not scale for preview
            int imageW = imageSize.width;
            int imageW2 = imageOrigSize.width;

            // With strength 1, uniformity 0.5 and amountFactor 1 this gives (1 + 1 * 0.5 / 2) * 1
            // / 100 = 0.0125; lower uniformity raises the value, and an amountFactor of 0 makes it
            // 0 so the method returns before touching target.
            double grainAmountValue = (strength + (strength * (1 - grainUniformity) / 2.0)) * amountFactor / 100.0;
            if (grainAmountValue == 0) {
                return;
            }
            double[][] grainMap = null;
            // When working on an image narrower than the original, the radius shrinks in
            // proportion and the probability rises to compensate: radius 8 at 1000 of 4000 pixels
            // becomes 2 and amount 0.2 becomes 0.8, while radius 3 becomes 0, keeping single-pixel
            // grains and the old amount.
            if (!isPreView && grainRadius > 0 && imageW2 != imageW) {
                int oldGrainRadius = grainRadius;
                grainRadius = (int) (imageSize.width * grainRadius / ((float) imageW2));
                if (grainRadius > 0) {
                    amount = amount * oldGrainRadius / grainRadius;
                }
            }
            // For radius 0 no map is built, and applyGrainMap receives null.
            if (grainRadius > 0) {
                grainMap = computeGrainMap(grainRadius);
            }

            // The maximum of source within the border mask scales paper-only grains and is the
            // reference that invert subtracts from.
            double maxOfType = getMax(source, borderMask);
            int lastPercent = -1;

            // A negative value makes every grain under development, while the random scaling below
            // stays non-negative.
            if (isUnderDevelopment) {
                grainAmountValue = -grainAmountValue;
            }
            // The band of grainRadius pixels at each edge is skipped, so every patch centre is at
            // least the radius from each edge.
            int iStart = grainRadius;
            int iEnd = imageSize.width - grainRadius;
            int jStart = grainRadius;
            int jEnd = imageSize.height - grainRadius;
            for (int i = iStart; i < iEnd; i++) {
                // Progress is based on the column against the full width; with a width of 1001,
                // column 500 reports 50, and an update is sent only when the percentage changes.
                int percent = (int) (100 * i / (float) (imageW - 1));
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.update(percent);
                }
                for (int j = jStart; j < jEnd; j++) {
                    // The random draws happen in a fixed order, one for selection and one for the
                    // value, plus any inside applyGrainMap, so the same seed reproduces the same
                    // grain.
                    if (rand.nextDouble() < amount) {
                        if (isPaperOnly) {
                            // Paper only scales by the image maximum, independent of the local
                            // source value.
                            applyGrainMap(target, i, j, grainMap, rand.nextDouble() * maxOfType * grainAmountValue, grainUniformity, rand, borderMask);
                        } else {
                            if (isInvert) {
                                // Invert raises the distance from the maximum to the gradient, so
                                // grain follows low source values instead of high ones.
                                applyGrainMap(target, i, j, grainMap, rand.nextDouble() * applyGradient(maxOfType - source[i][j], grainGradient) * grainAmountValue, grainUniformity, rand, borderMask);
                            } else {
                                // Normal mode raises the local source value to the gradient before
                                // the random scaling.
                                applyGrainMap(target, i, j, grainMap, rand.nextDouble() * applyGradient(source[i][j], grainGradient) * grainAmountValue, grainUniformity, rand, borderMask);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception is only logged; target keeps whatever grains were written before it
            // occurred.
            logWriter.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Extra Grain New", ex);
        }
    }

    @Override
    public double[] getDefaultParameterValues(int parameterSetId) {
        // Legacy ids get the four-value layout named by getOldParameterEncodingNames, with
        // positions amount, size, strength and uniformity.
        if (parameterSetId >= MIGRATE_BASE && parameterSetId < MIGRATE_BASE + 8) {
            return new double[]{20.0, 0, 0.5, 100};
        }
        if (parameterSetId >= MIGRATE_NEW_BASE && parameterSetId < MIGRATE_NEW_BASE + 4) {
            return new double[]{20.0, 0, 0.5, 100};
        }
        // The relative range 504 to 507 stores a strength factor, so its default is 1.0 rather
        // than 0.5.
        if (parameterSetId >= MIGRATE_REL_BASE && parameterSetId < MIGRATE_REL_BASE + 4) {
            return new double[]{20.0, 0, 1.0, 100};
        }
        if (parameterSetId == OLD_MODULE_ID) {
            return OLD_DEFAULT_VALUES;
        }
        return DEFAULT_VALUES;
    }

    @Override
    public String[] getOldParameterEncodingNames(int parameterSetId) {
        if (parameterSetId >= MIGRATE_BASE && parameterSetId < MIGRATE_BASE + 8) {
            return new String[]{"amountGrain", "areaSize", "strength", "variableAmountPerGrain"};
        }
        if (parameterSetId >= MIGRATE_NEW_BASE && parameterSetId < MIGRATE_NEW_BASE + 4) {
            return new String[]{"amountGrain", "areaSize", "strength", "variableAmountPerGrain"};
        }
        if (parameterSetId >= MIGRATE_REL_BASE && parameterSetId < MIGRATE_REL_BASE + 4) {
            return new String[]{"amountGrain", "areaSize", "strengthFactor", "variableAmountPerGrain"};
        }
        if (parameterSetId == OLD_MODULE_ID) {
            return OLD_PARAMETER_ENCODINGS;
        }
        return getParameterEncodingNames();
    }

    //keep entries from old module
    private final int[] oldParamIndexes = new int[]{0, 1, -1, 2, 3};

    @Override
    public int migrateModuleId(int parameterSetId, double[] oldParams) {

        // Returns -1 for ids this module does not handle, so another module can claim them.
        if (parameterSetId == MODULE_ID || parameterSetId == OLD_MODULE_ID || migrates(parameterSetId)) {
            return MODULE_ID;
        }
        return -1;
    }

    @Override
    public double[] migrateParameters(int parameterSetId, double[] oldParams) {

        if (parameterSetId == MODULE_ID) {
            return oldParams;
        }
        double[] preParams = oldParams;
        if (parameterSetId != OLD_MODULE_ID) {
            preParams = new double[OLD_PARAMETER_ENCODINGS.length];
            for (int t = 0; t < oldParamIndexes.length; t++) {
                int index = oldParamIndexes[t];
                // Positions that are missing or marked -1 stay 0 in the new array.
                if (index >= 0 && index < oldParams.length) {
                    preParams[t] = oldParams[index];
                }
            }
            //set old params
            preParams[GRAIN_GRADIENT] = 1; //flat
            preParams[OLD_IS_RELATIVE] = 0; //no relative strength (none before)
            preParams[OLD_IS_INVERT] = 0; //no invert
            preParams[OLD_IS_PAPER_ONLY] = 0; //only paper
            preParams[OLD_IS_UNDER_DEVELOPMENT] = 0; //UnderDevelopment

            // The id is reduced to its variant 0 to 3: 126 becomes 2 and 505 becomes 1, the latter
            // also setting relative strength.
            if (parameterSetId >= MIGRATE_BASE + 4 && parameterSetId < MIGRATE_BASE + 8) {
                parameterSetId -= MIGRATE_BASE + 4;
            } else if (parameterSetId >= MIGRATE_BASE && parameterSetId < MIGRATE_BASE + 4) {
                parameterSetId -= MIGRATE_BASE;
            } else if (parameterSetId >= MIGRATE_NEW_BASE && parameterSetId < MIGRATE_NEW_BASE + 4) {
                parameterSetId -= MIGRATE_NEW_BASE;
            } else if (parameterSetId >= MIGRATE_REL_BASE && parameterSetId < MIGRATE_REL_BASE + 4) {
                parameterSetId -= MIGRATE_REL_BASE;
                preParams[OLD_IS_RELATIVE] = 1; //relative strength
            } else {
                // Ids outside the legacy ranges return the nine-entry array without the second
                // conversion.
                return preParams;
            }
            // Variants 1 and 3 are paper only and variants 2 and 3 are under development, so
            // variant 3 sets both.
            if (parameterSetId == 1 || parameterSetId == 3) {
                preParams[OLD_IS_PAPER_ONLY] = 1.0; //only paper
            }
            if (parameterSetId == 2 || parameterSetId == 3) {
                preParams[OLD_IS_UNDER_DEVELOPMENT] = 1.0; //isUnderDevelopment
            }
        }
        double[] migParams = new double[PARAMETER_ENCODINGS.length];
        // Amount, size, gradient, strength and uniformity sit at the same positions in both
        // layouts.
        for (int t = 0; t < 5; t++) { //copy the values shared by both layouts
            migParams[t] = preParams[t];
        }
        migParams[IS_RELATIVE] = preParams[OLD_IS_RELATIVE];
        if (preParams[OLD_IS_UNDER_DEVELOPMENT] != 0) {
            migParams[DEV_MODE] = 1.0;
        } else {
            migParams[DEV_MODE] = 0.0;
        }
        // When both old flags are set, paper only wins over invert.
        if (preParams[OLD_IS_PAPER_ONLY] != 0) {
            migParams[APPLY_MODE] = 2.0;
        } else if (preParams[OLD_IS_INVERT] != 0) { //use old parameter indexes
            migParams[APPLY_MODE] = 1.0;
        } else {
            migParams[APPLY_MODE] = 0.0;
        }
        return migParams;
    }

    @Override
    public boolean migrates(int parameterSetId) {
        // These ranges must stay the same as those tested in getDefaultParameterValues,
        // getOldParameterEncodingNames and migrateParameters.
        return (parameterSetId >= MIGRATE_BASE && parameterSetId < MIGRATE_BASE + 8) || (parameterSetId >= MIGRATE_NEW_BASE && parameterSetId < MIGRATE_NEW_BASE + 4) || (parameterSetId >= MIGRATE_REL_BASE && parameterSetId < MIGRATE_REL_BASE + 4) || parameterSetId == OLD_MODULE_ID;
    }

    @Override
    public boolean isMultiSelect(int paramaterIndex) {
        // Both mode parameters are offered as choice lists, labelled by getMultiSelectLabels.
        return paramaterIndex == DEV_MODE || paramaterIndex == APPLY_MODE;
    }

    @Override
    public List<String> getMultiSelectLabels(int parameterIndex, String language) {
        // Any index other than the two modes gets an empty list.
        List<String> result = new ArrayList<>();
        if (parameterIndex == DEV_MODE) {
            return getTranslated(language, getStandardLanguages(), DEV_MODES_OVER_UNDER, DEV_MODES_OVER_UNDER_DE, DEV_MODES_OVER_UNDER_ES, DEV_MODES_OVER_UNDER_FR);
        } else if (parameterIndex == APPLY_MODE) {
            return getTranslated(language, getStandardLanguages(), APPLY_MODES, APPLY_MODES_DE, APPLY_MODES_ES, APPLY_MODES_FR);
        }
        return result;
    }

    @Override
    public boolean isBoolean(int parameterIndex) {
        // Only the relative flag is a boolean, and getBoolean reads it as true only when it equals
        // 1.
        return parameterIndex == IS_RELATIVE;
    }

    
    
    
}
