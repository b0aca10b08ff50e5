/*
 * Draws tapered, bending bands of over- or under-development into a pixel buffer. In vertical mode
 * they enter from the top and bottom edges, and in horizontal mode from the left and right edges.
 * doStreaking validates and decodes the parameter array, then calls doVerticalStreaking or
 * doHorizontalStreaking, which size, place and shape each streak and pass one cross-section per
 * row or column to doStreakH or doStreakV. Those weight pixels with a tent profile and call
 * applyMap, which scales the grain by the develop and apply modes. The remaining methods supply
 * localized labels and defaults and convert legacy parameter arrays into the current 14-entry
 * layout.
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
 * One instance serves the single streaking type MODULE_ID, and through the migration methods it
 * also maps the ids of four legacy families and OLD_MODULE_ID to MODULE_ID.
 */
public class StreakingModuleBentArea4 extends StreakingModuleBase implements StreakingModule {

  // Streaking Module ID
  private static final int MODULE_ID = 1001;
  /**
   * Id whose stored parameters use the 15-entry OLD_PARAMETER_ENCODINGS layout; migrateParameters
   * converts it without the legacy expansion step.
   */
  private static final int OLD_MODULE_ID = 1000;

  // Name and version
  private static final String MODULE_NAME = "Bent Area";
  private static final String MODULE_NAME_DE = "Gebogene Bereiche";
  private static final String MODULE_NAME_FR = "Zone Courbée";
  private static final String MODULE_NAME_ES = "Área Curvada";
  private static final String MODULE_VERSION = "25.0";

  // Parameter Index Definition
  private static final int AMOUNT_STREAKS = 0;
  private static final int AMOUNT_PER_STREAK = 1;
  private static final int STREAK_WIDTH = 2;
  private static final int STREAK_LENGTH = 3;
  private static final int VARIANCE = 4;
  private static final int GRAIN_SIZE = 5;
  private static final int GRAIN_GRADIENT = 6;
  private static final int STRENGTH = 7;
  private static final int MISALIGN = 8;
  private static final int FLECTION = 9;
  /**
   * doStreaking reads DEV_MODE 1 as under-development and anything else as over. It reads
   * APPLY_MODE 1 as invert, 2 as paper only and other values as normal. Both are truncated to int
   * before comparison, so 1.7 counts as 1.
   */
  private static final int DEV_MODE = 10;
  private static final int APPLY_MODE = 11;
  private static final int IS_HORIZONTAL = 12;
  private static final int IS_RELATIVE = 13;

  /**
   * Indexes into the 15-entry old layout. Entries 0 to 9 of that layout sit at the same positions
   * as the current constants, which the straight copy in migrateParameters relies on; only the
   * flags at 10 to 14 move.
   */
  private static final int OLD_IS_RELATIVE = 10;
  private static final int OLD_IS_HORIZONTAL = 11;
  private static final int OLD_IS_PAPER_ONLY = 12;
  private static final int OLD_IS_INVERT = 13;
  private static final int OLD_IS_UNDER_DEVELOPMENT = 14;

  /**
   * For each of the first ten positions of the old layout, gives the source index in a 9-entry
   * legacy array. The value -1 marks grainGradient, which legacy arrays lack and migrateParameters
   * sets to 1. Example: position 7 (strength) takes legacy index 6.
   */
  private static final int[] oldParamIndexes = new int[]{0, 1, 2, 3, 4, 5, -1, 6, 7, 8};

  // Type defined by this module
  private static final String[] TYPE_NAMES = new String[]{"Bent Area",};
  private static final String[] TYPE_NAMES_DE = new String[]{"Gebogener Bereich",};
  private static final String[] TYPE_NAMES_FR = new String[]{"Zone Courbée",};
  private static final String[] TYPE_NAMES_ES = new String[]{"Área Curvada",};
  private static final int[] TYPE_IDS = new int[]{MODULE_ID,};
  private static final String[] TYPE_DESCRIPTIONS = new String[]{"Bent Area provides a kind of streaking which results in bent streaks of over or under "
      + "development creeping in from the edges of the image."};
  private static final String[] TYPE_DESCRIPTIONS_DE = new String[]{"Erzeugt gebogene über- oder unterentwickelte Schlieren von den Rändern zur Bildmitte."};
  private static final String[] TYPE_DESCRIPTIONS_FR = new String[]{"La Zone Courbée produit un type d'effet de traînage (streaking) qui résulte en des "
      + "traînées courbes de sur- ou sous-développement rampant depuis les bords de l'image."};
  private static final String[] TYPE_DESCRIPTIONS_ES = new String[]{"El Área Curvada proporciona un tipo de efecto de arrastre (streaking) que resulta en "
      + "rastros curvados de sobre o subdesarrollo que se arrastran desde los bordes de la imagen hacia el centro."};

  // Names used as labels
  private static final String[] PARAMETER_NAMES = new String[]{"Amount Streaks", "Amount Per Streak", "Streak Width/Length", "Streak Length", "Variance",
      "Grain Size", "Grain Gradient", "Strength", "Misalignment", "Flection", "Develop Mode", "Apply Mode", "Horizontal", "Relative",};
  private static final String[] PARAMETER_NAMES_DE = new String[]{"Anzahl Schlieren", "Menge pro Schliere", "Schlierenbreite/länge",
      "Schlierenlänge", "Varianz", "Korngröße", "Korngradient", "Stärke", "Versatz", "Biegung", "Entwicklungsmodus", "Anwendungsmodus", "Horizontal",
      "Relativ",};
  private static final String[] PARAMETER_NAMES_FR = new String[]{"Quantité de Traînées", "Quantité Par Traînée", "Largeur/Longueur Traînée",
      "Longueur Traînée", "Variance", "Taille du Grain", "Dégradé du Grain", "Force", "Désalignement", "Flexion", "Mode de Développement",
      "Mode d'Application", "Horizontal", "Relatif",};
  private static final String[] PARAMETER_NAMES_ES = new String[]{"Cantidad de Rastros", "Cantidad Por Rastro", "Ancho/Largo del Rastro",
      "Longitud del Rastro", "Varianza", "Tamaño de Grano", "Gradiente de Grano", "Fuerza", "Desalineación", "Flexión", "Modo de Revelado",
      "Modo de Aplicación", "Horizontal", "Relativo",};
  private static final String[] PARAMETER_NAMES_WITH_UNITS = new String[]{"Amount Streaks (%)", "Amount Per Streak (%)", "Streak Width/Length (%)",
      "Streak Length (%)", "Variance (%)", "Grain Size (0,1,...)", "Grain Gradient (>0)", "Strength (>=0)", "Misalignment (%)", "Flection (>0)",
      "Develop Mode", "Apply Mode", "Horizontal", "Relative",};
  private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = new String[]{"Anzahl Schlieren (%)", "Menge pro Schliere (%)", "Schlierenbreite/länge (%)",
      "Schlierenlänge (%)", "Varianz (%)", "Korngröße (0, 1,...)", "Korngradient (>0)", "Stärke (>=0)", "Versatz (%)", "Biegung (>0)", "Entwicklungsmodus",
      "Anwendungsmodus", "Horizontal", "Relativ",};
  private static final String[] PARAMETER_NAMES_WITH_UNITS_FR = new String[]{"Quantité de Traînées (%)", "Quantité Par Traînée (%)",
      "Largeur/Longueur Traînée (%)", "Longueur Traînée (%)", "Variance (%)", "Taille du Grain (0, 1,...)", "Dégradé du Grain (>0)", "Force (>=0)",
      "Désalignement (%)", "Flexion (>0)", "Mode de Développement", "Mode d'Application", "Horizontal", "Relatif",};
  private static final String[] PARAMETER_NAMES_WITH_UNITS_ES = new String[]{"Cantidad de Rastros (%)", "Cantidad Por Rastro (%)",
      "Ancho/Largo del Rastro (%)", "Longitud del Rastro (%)", "Varianza (%)", "Tamaño de Grano (0, 1,...)", "Gradiente de Grano (>0)", "Fuerza (>=0)",
      "Desalineación (%)", "Flexión (>0)", "Modo de Revelado", "Modo de Aplicación", "Horizontal", "Relativo",};
  private static final String[] TOOL_TIPS = new String[]{"<html><p width=300>The amount of streaking to be applied. This is a percentage of the image "
      + "area.</p></html>", "<html><p width=300>The amount per streak. This is a percentage.</p></html>",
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
      "<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>",};
  private static final String[] TOOL_TIPS_DE = new String[]{"<html><p width=300>Die Menge erzeugter Schlieren. Dies ist ein Prozentsatz der "
      + "Bildfläche.</p></html>", "<html><p width=300>Die Menge pro Schliere. Dies ist ein Prozentsatz.</p></html>",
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
      "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>",};
  private static final String[] TOOL_TIPS_FR = new String[]{"<html><p width=300>La quantité d'effet de traînage à appliquer. Ceci est un pourcentage de la "
      + "zone de l'image.</p></html>", "<html><p width=300>La quantité par traînée. Ceci est un pourcentage.</p></html>",
      "<html><p width=300>La largeur des traînées. Ceci est un pourcentage.</p></html>",
      "<html><p width=300>La longueur des traînées. Ceci est un pourcentage.</p></html>",
      "<html><p width=300>La variance dans la taille des traînées. Ceci est un pourcentage.</p></html>",
      "<html><p width=300>La taille du grain. Ceci est un nombre entier &ge; 0.</p></html>",
      "<html><p width=300>Le dégradé du grain. Ceci est un nombre positif.</p></html>",
      "<html><p width=300>La force de l'effet. Ceci est un nombre similaire au paramètre de grain.</p></html>",
      "<html><p width=300>Le désalignement des traînées.</p></html>",
      "<html><p width=300>La flexion (courbure). Ceci est un nombre positif.</p></html>",
      "<html><p width=300>Indique s'il s'agit d'un sur- ou d'un sous-développement.</p></html>",
      "<html><p width=300>Indique si cela est appliqué normalement, inversé, ou uniquement sur la couche de papier.</p></html>",
      "<html><p width=300>Indique si l'effet de traînage est horizontal ou vertical.</p></html>",
      "<html><p width=300>Indique si la force est traitée comme un facteur du paramètre de grain du processus.</p></html>",};
  private static final String[] TOOL_TIPS_ES = new String[]{"<html><p width=300>La cantidad de efecto de arrastre que se aplicará. Este es un porcentaje "
      + "del área de la imagen.</p></html>", "<html><p width=300>La cantidad por rastro. Este es un porcentaje.</p></html>",
      "<html><p width=300>El ancho de los rastros. Este es un porcentaje.</p></html>",
      "<html><p width=300>La longitud de los rastros. Este es un porcentaje.</p></html>",
      "<html><p width=300>La varianza en el tamaño del rastro. Este es un porcentaje.</p></html>",
      "<html><p width=300>El tamaño del grano. Este es un número entero &ge; 0.</p></html>",
      "<html><p width=300>El gradiente de grano. Este es un número positivo.</p></html>",
      "<html><p width=300>La fuerza del efecto. Este es un número comparable al parámetro de grano.</p></html>",
      "<html><p width=300>La desalineación de los rastros.</p></html>",
      "<html><p width=300>La flexión (curvatura). Este es un número positivo.</p></html>",
      "<html><p width=300>Indica si esto es sobredesarrollo o subdesarrollo.</p></html>",
      "<html><p width=300>Indica si esto se aplica normalmente, invertido, o solo en la capa de papel.</p></html>",
      "<html><p width=300>Indica si este efecto de arrastre es horizontal o vertical.</p></html>",
      "<html><p width=300>Indica si la fuerza se trata como un factor del parámetro de grano del proceso.</p></html>",};
  // codes for encoding and decoding the parameters
  private static final String[] PARAMETER_ENCODINGS = new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength", "variance", "grainSize",
      "grainGradient", "strength", "misalignment", "flection", "devMode", "applyMode", "isHorizontal", "isRelative",};

  /**
   * Position i of each encoding array names the value stored at index i. The current list must
   * follow AMOUNT_STREAKS to IS_RELATIVE and the old list must follow the OLD_IS_* indexes;
   * reordering either changes which stored value each name refers to.
   */
  private static final String[] OLD_PARAMETER_ENCODINGS = new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength", "variance",
      "grainSize", "grainGradient", "strength", "misalignment", "flection", "isRelative", "isHorizontal", "isPaperOnly", "isInvert",
      "isUnderDevelopment",};

  /**
   * Fourteen defaults in PARAMETER_ENCODINGS order: over-development, normal apply mode, vertical
   * and non-relative. getDefaultParameterValues returns this same array instance for MODULE_ID.
   */
  private static final double[] DEFAULT_VALUES = new double[]{80, 70, 20, 70, 15, 0, 1, 0.3f, 0.1f, 5, 0, 0, 0, 0,};

  /**
   * Fifteen defaults for the old layout. Unlike the current defaults, entry 11 (OLD_IS_HORIZONTAL)
   * is 1, so migrating these values yields horizontal streaking.
   */
  private static final double[] OLD_DEFAULT_VALUES = new double[]{80, 70, 20, 70, 15, 0, 1, 0.3f, 0.1f, 5, 0, 1, 0, 0, 0,};

  /**
   * Base ids of the legacy families. Each family spans the eight ids from base to base+7, and
   * migrateParameters reads the offset from the base as bits for paper-only, invert and
   * under-development.
   */
  private static final int BENT1_MODULE_ID = 420;
  private static final int BENT2_MODULE_ID = 430;
  private static final int BENT_NEW_MODULE_ID = 520;
  private static final int BENT_RELATIVE_MODULE_ID = 530;

  /**
   * The language codes are English, German, Spanish and French, and every localized array passed
   * here follows that order. Each Spanish array is therefore passed before its French counterpart
   * even though it is declared after it.
   */
  public StreakingModuleBentArea4() {
    super(MODULE_ID, new String[]{Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage(), Locale.forLanguageTag("es").getLanguage(),
        Locale.FRENCH.getLanguage(),}, new String[]{MODULE_NAME, MODULE_NAME_DE, MODULE_NAME_ES, MODULE_NAME_FR,}, MODULE_VERSION, TYPE_IDS,
        new String[][]{TYPE_NAMES, TYPE_NAMES_DE, TYPE_NAMES_ES, TYPE_NAMES_FR,},
        new String[][]{TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE, TYPE_DESCRIPTIONS_ES, TYPE_DESCRIPTIONS_FR,},
        new String[][]{PARAMETER_NAMES, PARAMETER_NAMES_DE, PARAMETER_NAMES_ES, PARAMETER_NAMES_FR,},
        new String[][]{PARAMETER_NAMES_WITH_UNITS, PARAMETER_NAMES_WITH_UNITS_DE, PARAMETER_NAMES_WITH_UNITS_ES, PARAMETER_NAMES_WITH_UNITS_FR,},
        PARAMETER_ENCODINGS, new String[][]{TOOL_TIPS, TOOL_TIPS_DE, TOOL_TIPS_ES, TOOL_TIPS_FR,}, DEFAULT_VALUES, false);
  }

  /**
   * Legacy family ids are matched by range before the exact MODULE_ID test and get nine defaults
   * in the legacy layout named by getOldParameterEncodingNames.
   */
  @Override
  public double[] getDefaultParameterValues(int streakingType) {
    if (streakingType >= BENT1_MODULE_ID && streakingType < BENT1_MODULE_ID + 8) {// old bent area 1
      return new double[]{80, 70, 20, 70, 15, 0, 0.1, 0.1, 5,};
    }
    if (streakingType >= BENT2_MODULE_ID && streakingType < BENT2_MODULE_ID + 8) {// old bent area 2
      return new double[]{80, 70, 20, 70, 15, 0, 0.1, 0.1, 5,};
    }
    if (streakingType >= BENT_NEW_MODULE_ID && streakingType < BENT_NEW_MODULE_ID + 8) {// old bent area new
      return new double[]{80, 70, 20, 70, 15, 0, 0.1, 0.1, 5,};
    }
    if (streakingType >= BENT_RELATIVE_MODULE_ID && streakingType < BENT_RELATIVE_MODULE_ID + 8) {// old bent area relative
      // The relative family differs from the other three only at index 7, the legacy misalignment
      // position, which defaults to 1.0 instead of 0.1.
      return new double[]{80, 70, 20, 70, 15, 0, 0.1, 1.0, 5,};
    }
    if (streakingType == MODULE_ID) {
      return DEFAULT_VALUES;
    }

    // Any other type, including OLD_MODULE_ID, gets the 15-entry old layout.
    return OLD_DEFAULT_VALUES;

  }

  /**
   * Only an exact 1.0 counts as true; 0.5, 2 or -1 all read as false. The literal is a float, but
   * 1.0f converts to exactly 1.0.
   */
  private boolean getBoolean(int index, double[] paramValues) {
    return paramValues[index] == 1.0f;
  }

  /**
   * Runs every rule through the base class helpers rather than stopping at the first failure, and
   * returns the accumulated list. DEV_MODE and APPLY_MODE must be non-negative integers bounded by
   * 1 and 2, the highest codes doStreaking interprets.
   */
  @Override
  public List<String> validateParameters(int streakingType, double[] paramValues) {
    List<String> errors = new ArrayList<>();
    checkGreaterEqualZero(AMOUNT_STREAKS, paramValues, errors);
    checkGreaterEqualZero(AMOUNT_PER_STREAK, paramValues, errors);
    checkGreaterZero(STREAK_WIDTH, paramValues, errors);
    checkGreaterZero(STREAK_LENGTH, paramValues, errors);
    checkGreaterEqualZero(GRAIN_SIZE, paramValues, errors);
    checkGreaterZero(GRAIN_GRADIENT, paramValues, errors);
    // GRAIN_SIZE is checked for being whole as well as for its sign, because the streaking code
    // truncates it to int, passes it to computeGrainMap and divides the pixel count by twice its
    // value.
    checkInteger(GRAIN_SIZE, paramValues, errors);
    checkGreaterEqualZero(VARIANCE, paramValues, errors);
    checkGreaterEqualZero(STRENGTH, paramValues, errors);
    checkGreaterEqualZero(FLECTION, paramValues, errors);
    checkBetween(MISALIGN, 0, 100, true, paramValues, errors);
    checkBoolean(IS_RELATIVE, paramValues, errors);
    checkBoolean(IS_HORIZONTAL, paramValues, errors);
    checkInteger(DEV_MODE, paramValues, errors);
    checkInteger(APPLY_MODE, paramValues, errors);
    checkGreaterEqualZero(DEV_MODE, paramValues, errors);
    checkGreaterEqualZero(APPLY_MODE, paramValues, errors);
    checkLess(DEV_MODE, 1, true, paramValues, errors);
    checkLess(APPLY_MODE, 2, true, paramValues, errors);
    return errors;
  }

  /**
   * Works on the array returned by copy. A negative amount, a negative grain size, or a width or
   * length that is not positive zeroes every entry, which leaves AMOUNT_STREAKS at 0 so
   * isUsableParameter reports false. The other fields are clamped one by one instead.
   */
  @Override
  public double[] validateParameterValues(double[] paramValues) {
    double[] params = copy(paramValues);
    if (params[AMOUNT_STREAKS] < 0 || params[AMOUNT_PER_STREAK] < 0 || params[STREAK_WIDTH] <= 0f || params[STREAK_LENGTH] <= 0 || params[GRAIN_SIZE] < 0) {
      Arrays.fill(params, 0f);
    }
    if (params[VARIANCE] < 0) {
      params[VARIANCE] = 0;
    }
    if (params[STRENGTH] < 0) {
      params[STRENGTH] = 0;
    }
    if (params[MISALIGN] < 0) {
      params[MISALIGN] = 0;
    }
    // Misalignment is a percentage of the image extent across the streaks, so it is held in 0 to
    // 100; for example, 150 becomes 100.
    if (params[MISALIGN] > 100) {
      params[MISALIGN] = 100;
    }
    // At flection 0, 1/pFlection in the streak loops is infinite, and Math.pow of a ratio in [0,1)
    // to that power is 0. Streaks then keep full width along their whole length, and the
    // streak-count divisor becomes pixelWidth*pixelLength.
    if (params[FLECTION] < 0) {
      params[FLECTION] = 0;
    }
    return params;
  }

  /**
   * Tests the validated array rather than the caller's, and only its amount of streaks. An invalid
   * core field (which zeroes everything) or an amount of 0 makes doStreaking log an error and
   * return without drawing.
   */
  @Override
  public boolean isUsableParameter(double[] paramValues) {
    paramValues = validateParameterValues(paramValues);
    return paramValues[AMOUNT_STREAKS] != 0f;
  }

  /**
   * apply the grain gradient.
   *
   * @param data
   *          data value
   * @param gradient
   *          gradient
   * @return adjusted data value
   */
  private double applyGradient(double data, double gradient) {
    // A gradient of 1 returns the value unchanged. With gradient 2, 0.5 becomes 0.25 (halved)
    // while 0.9 becomes 0.81, so middle values drop proportionally more.
    return Math.pow(data, gradient);
  }

  /**
   * True because applyMap reads pixel intensity from one buffer while the grain is handed to
   * applyGrainMap with the other, so both orig and temp are needed.
   */
  @Override
  public boolean requiresTempSpace() {
    return true;
  }

  @Override
  public boolean supportsApplyOnBorder() {
    return true;
  }

  /**
   * Entry point. It rejects unusable parameters with an error log, decodes the mode flags from the
   * caller's array rather than the validated copy, and runs exactly one direction. paperStrength
   * matters only when the relative flag is set.
   */
  @Override
  public void doStreaking(double[][] orig, double[][] temp, double[][] originalOrig, BorderMask borderMask, Dimension sourceDimension,
      Dimension targetDimension, Point cutPoint, Random random, Progress progress, LogWriter logWriter, double[] paramValues, int streakingType,
      double paperStrength, double streakingAmount, int parallelLevel, ExecutorService es) {
    if (!isUsableParameter(paramValues)) {
      logWriter.log(LogWriter.LogLevel.ERROR, "Bent Area New called with invalid parameters");
      return;
    }
    logWriter.log(LogWriter.LogLevel.INFO, "Bent Area New called");
    // Only when a border mask is present are temp and originalOrig passed to copyFull over the
    // full source size before streaking; restoreBorder afterwards receives the same pair and mask.
    if (borderMask != null) {
      copyFull(temp, originalOrig, sourceDimension.width, sourceDimension.height);
    }

    boolean horizontal = getBoolean(IS_HORIZONTAL, paramValues);
    boolean relative = getBoolean(IS_RELATIVE, paramValues);
    // Invert and paper-only both come from APPLY_MODE, so they never hold together; when paperOnly
    // is true, applyMap ignores invert anyway.
    boolean invert = (int) (paramValues[APPLY_MODE]) == 1;
    boolean developUnder = (int) (paramValues[DEV_MODE]) == 1;
    boolean paperOnly = (int) (paramValues[APPLY_MODE]) == 2;

    // Horizontal streaks enter from the left and right edges and are drawn column by column with
    // doStreakV. Vertical streaks enter from the top and bottom and are drawn row by row with
    // doStreakH.
    if (horizontal) {
      doHorizontalStreaking(orig, temp, borderMask, sourceDimension, targetDimension, cutPoint, random, progress, logWriter, paramValues, paperStrength,
          streakingAmount, relative, invert, developUnder, paperOnly);
    } else {
      doVerticalStreaking(orig, temp, borderMask, sourceDimension, targetDimension, cutPoint, random, progress, logWriter, paramValues, paperStrength,
          streakingAmount, relative, invert, developUnder, paperOnly);
    }

    restoreBorder(temp, originalOrig, borderMask);
  }

  /**
   * Distance along each streak runs down from the top edge or up from the bottom edge, and each
   * cross-section spans columns. Per row, the half-width shrinks along the flection curve, the
   * strength falls linearly toward zero at the streak's length, and the centre drifts sideways by
   * the misalignment. Exceptions from any step are logged and swallowed, leaving streaks already
   * drawn in place.
   */
  public void doVerticalStreaking(double[][] orig, double[][] temp, BorderMask borderMask, Dimension sourceDimension, Dimension targetDimension,
      Point cutPoint, Random random, Progress progress, LogWriter logWriter, double[] paramValues, double paperStrength, double streakingAmount,
      boolean relative, boolean invert, boolean developUnder, boolean paperOnly) {
    try {
      // local variables
      double[][] smallGrainMapTarget = null;

      // initialize local variables from parameters
      double pAmountStreaks = paramValues[AMOUNT_STREAKS];
      double pAmountPerStreak = paramValues[AMOUNT_PER_STREAK] / 100f;
      // Halved because the cross-section extends bentWidth on each side of the midpoint, so the
      // parameter percentage covers the whole band width.
      double pStreakWidth = paramValues[STREAK_WIDTH] / 2;
      double pStreakLength = paramValues[STREAK_LENGTH];
      // In relative mode, strength is a factor of paperStrength; for example, 0.3 times 0.5 gives
      // 0.15. Otherwise it is absolute.
      double pStrength = paramValues[STRENGTH] * (relative ? paperStrength : 1);
      double pMisalign = paramValues[MISALIGN];
      double pVariance = paramValues[VARIANCE] / 100f;
      double pFlection = paramValues[FLECTION]; // Power, 1: linear, greater the stronger (1 / (1+x)), smaller, weaker (1 - 1 / (1+1/x))
      int pGrainSize = (int) (paramValues[GRAIN_SIZE]);
      double pGrainGradient = paramValues[GRAIN_GRADIENT];

      // Parameter
      final boolean pointJob = cutPoint != null;
      final int sourceWidth = sourceDimension.width;
      final int sourceHeight = sourceDimension.height;
      final int targetWidth = targetDimension.width;
      final int targetHeight = targetDimension.height;

      // streakingAmount acts as a percentage: strength 0.3 gives 0.3 at streakingAmount 100 and
      // 0.15 at 50.
      double fStrength = (pStrength * streakingAmount) / 100f;

      // if strength is zero, we directly leave here
      if (fStrength == 0) {
        return;
      }

      double pixelWidth;
      double pixelLength;
      double nrPixels;
      double pixelMisalign;
      // With a cut point, the sizes and pixel count are taken from the target dimensions, so they
      // refer to the whole target rather than the tile. Example without a point on a 1000 by 800
      // source: width 20 gives pixelWidth 100, length 70 gives 560, and amount 80 gives 640000
      // pixels.
      if (pointJob) { // we are target based and have multiple poits
        pixelWidth = (pStreakWidth / 100f) * targetWidth;
        pixelLength = (pStreakLength / 100f) * targetHeight;
        nrPixels = ((targetWidth * targetHeight) * (pAmountStreaks / 100f));
        pixelMisalign = (pMisalign / 100f) * targetWidth;
      } else {
        pixelWidth = (pStreakWidth / 100f) * sourceWidth;
        pixelLength = (pStreakLength / 100f) * sourceHeight;
        nrPixels = ((sourceWidth * sourceHeight) * (pAmountStreaks / 100f));
        pixelMisalign = (pMisalign / 100f) * sourceWidth;
      }

      // without a point, scale the grain parameter to the target size
      if (!pointJob) {
        // scale grain_parameter
        if (targetWidth != sourceWidth) {
          // Rescales the grain radius by source width over target width and compensates through
          // the per-pixel probability. Source 1000, target 500, grain 1: newParam is 2 and the
          // amount 0.7 becomes 0.35. Source 1000, target 4000, grain 2: newParam is 0, so grain is
          // switched off and the amount becomes 1.4, which every random test passes.
          int newParam = (int) ((1f * sourceWidth * pGrainSize) / (targetWidth * 1f));
          pAmountPerStreak = (pAmountPerStreak * (pGrainSize == 0 ? 1 : pGrainSize)) / (newParam == 0 ? 1 : newParam);
          pGrainSize = newParam;
        }
      }

      // with grain, reduce the number of pixels by the grain size
      if (pGrainSize > 0) {
        // With grain, the pixel budget is divided by twice the grain size; for example, grain 2
        // divides it by 4.
        smallGrainMapTarget = computeGrainMap(pGrainSize);
        nrPixels = nrPixels / (pGrainSize * 2f);
      }

      // 1/(pFlection+1) is the mean of 1 - t^(1/pFlection) over t in [0,1], the relative width
      // profile along a streak. With the figures above and flection 5, the divisor is 100*560/6 ≈
      // 9333, giving 68 streaks. A result of 0 is raised to 1 so that at least one streak is
      // attempted.
      int nrStreaks = (int) (nrPixels / (pixelWidth * pixelLength / (pFlection + 1)));
      if (nrStreaks == 0) {
        nrStreaks = 1;
      }

      // Computed once per call from orig and the mask, then passed down as the scale for
      // paper-only and inverted grain.
      double max = getMax(orig, borderMask);
      int lastProgress = -1;
      for (int i = 0; i < nrStreaks; i++) {
        // With a single streak this is 0f/0f, which is NaN, and (int) NaN is 0, so no exception
        // occurs. With 5 streaks it reports 0, 25, 50, 75 and 100. lastProgress suppresses repeats
        // when many streaks share a percentage.
        int progressValue = (int) ((i * 100f) / (nrStreaks - 1));
        if (progressValue != lastProgress) {
          lastProgress = progressValue;
          progress.update(progressValue);
        }

        // Variance only enlarges the size, and the +1 keeps tiny sizes at one pixel or more. With
        // pixelWidth 100 and variance 15%, the width lands between 101 and 116.
        int width = (int) ((pixelWidth + 1) * (1 + (random.nextDouble() * pVariance)));
        int length = (int) ((pixelLength + 1) * (1 + (random.nextDouble() * pVariance)));
        // The start column is drawn from the source width even in point jobs, while widths and
        // lengths come from the target. upperSide picks the top or bottom edge with equal odds.
        double x = random.nextInt(sourceWidth);
        boolean upperSide = random.nextBoolean();
        int start;
        if (pointJob) {
          if (upperSide) {
            start = cutPoint.y;
          } else {
            // Offset of the tile's bottom edge from the target's bottom edge. For target height
            // 4000, cut y 1000 and tile height 500 it is 2500, so a streak shorter than 2500 never
            // enters the loop.
            start = targetHeight - cutPoint.y - sourceHeight;
          }
        } else {
          start = 0;
        }
        // a*w+b equals 1 - w/length, so the applied strength starts at fStrength at the image edge
        // and falls linearly, reaching half at w = length/2.
        double a = -1f / length;
        double b = 1;
        // y counts rows inside the source tile and w the distance from the image edge; the streak
        // ends at whichever runs out first.
        for (int y = 0, w = start; y < sourceHeight && w < length; y++, w++) {
          int midPoint = (int) x;
          // Half-width along the streak. With width 101, flection 5 and w = length/2, 0.5^0.2 ≈
          // 0.87 gives (int) 87.9 = 87, so bentWidth is 14; at flection 1 it would be 51. Once it
          // reaches 0, the doStreak methods return early.
          int bentWidth = (width - (int) (width * Math.pow((1f * w) / length, 1 / pFlection)));
          int lPixel = midPoint - (bentWidth);
          int rPixel = midPoint + (bentWidth);
          if (upperSide) {
            // The buffers are passed as temp then orig, the reverse of doStreakH's parameter
            // names. Inside doStreakH, "orig" is this method's temp and is what applyGrainMap
            // receives, while its "temp" is this method's orig, read for pixel intensity. The
            // bottom branch mirrors the row with sourceHeight - y - 1.
            doStreakH(temp, orig, smallGrainMapTarget, max, random, lPixel, rPixel, y, (a * w + b) * fStrength, pGrainGradient, pAmountPerStreak, paperOnly,
                developUnder, invert);
          } else {
            doStreakH(temp, orig, smallGrainMapTarget, max, random, lPixel, rPixel, sourceHeight - y - 1, (a * w + b) * fStrength, pGrainGradient,
                pAmountPerStreak, paperOnly, developUnder, invert);
          }
          // The midpoint random-walks by up to half of pixelMisalign per row; misalignment 0.1% of
          // a 1000-wide source allows steps in [-0.5, 0.5) pixels.
          x += (random.nextDouble() - 0.5) * pixelMisalign;
        }
      }
    } catch (Exception e) {
      logWriter.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Bent Area New", e);
    }
  }

  /**
   * Same algorithm as doVerticalStreaking with the axes exchanged. Widths, misalignment and the
   * midpoint use the height, while lengths and the walk along the streak use the width. Cut-point
   * offsets come from cutPoint.x.
   */
  public void doHorizontalStreaking(double[][] orig, double[][] temp, BorderMask borderMask, Dimension sourceDimension, Dimension targetDimension,
      Point cutPoint, Random random, Progress progress, LogWriter logWriter, double[] paramValues, double paperStrength, double streakingAmount,
      boolean relative, boolean invert, boolean developUnder, boolean paperOnly) {
    try {
      // local variables
      double[][] smallGrainMapTarget = null;

      // initialize local variables from parameters
      double pAmountStreaks = paramValues[AMOUNT_STREAKS];
      double pAmountPerStreak = paramValues[AMOUNT_PER_STREAK] / 100f;
      double pStreakWidth = paramValues[STREAK_WIDTH] / 2;
      double pStreakLength = paramValues[STREAK_LENGTH];
      double pStrength = paramValues[STRENGTH] * (relative ? paperStrength : 1);
      double pMisalign = paramValues[MISALIGN];
      double pVariance = paramValues[VARIANCE] / 100f;
      double pFlection = paramValues[FLECTION]; // Power, 1: linear, greater the stronger (1 / (1+x)), smaller, weaker (1 - 1 / (1+1/x))
      int pGrainSize = (int) (paramValues[GRAIN_SIZE]);
      double pGrainGradient = paramValues[GRAIN_GRADIENT];

      // Parameter
      final boolean pointJob = cutPoint != null;
      final int sourceWidth = sourceDimension.width;
      final int sourceHeight = sourceDimension.height;
      final int targetWidth = targetDimension.width;
      final int targetHeight = targetDimension.height;

      double fStrength = (pStrength * streakingAmount) / 100f;

      // if strength is zero, we directly leave here
      if (fStrength == 0) {
        return;
      }

      double pixelWidth;
      double pixelLength;
      double nrPixels;
      double pixelMisalign;
      if (pointJob) { // we are target based and have multiple poits
        pixelWidth = (pStreakWidth / 100f) * targetHeight;
        pixelLength = (pStreakLength / 100f) * targetWidth;
        nrPixels = ((targetWidth * targetHeight) * (pAmountStreaks / 100f));
        pixelMisalign = (pMisalign / 100f) * targetHeight;
      } else {
        pixelWidth = (pStreakWidth / 100f) * sourceHeight;
        pixelLength = (pStreakLength / 100f) * sourceWidth;
        nrPixels = ((sourceWidth * sourceHeight) * (pAmountStreaks / 100f));
        pixelMisalign = (pMisalign / 100f) * sourceHeight;

        // without a point, scale the grain parameter to the target size
        if (targetWidth != sourceWidth && pGrainSize > 0) {
          // Unlike the vertical variant, this rescaling is skipped when grain is 0. The result is
          // the same, since the vertical formula then multiplies and divides the amount by 1.
          int newParam = (int) (((pGrainSize / (targetWidth * 1f)) * (sourceWidth * 1f)));
          pAmountPerStreak = (pAmountPerStreak * pGrainSize) / (newParam == 0 ? 1 : newParam);
          pGrainSize = newParam;
        }
      }

      // with grain, reduce the number of pixels by the grain size
      if (pGrainSize > 0) {
        nrPixels = nrPixels / (pGrainSize * 2f);
        smallGrainMapTarget = computeGrainMap(pGrainSize);
      }

      int nrStreaks = (int) (nrPixels / (pixelWidth * pixelLength / (pFlection + 1)));
      if (nrStreaks == 0) {
        nrStreaks = 1;
      }

      double max = getMax(orig, borderMask);
      int lastProgress = -1;
      for (int i = 0; i < nrStreaks; i++) {
        int progressValue = (int) ((i * 100f) / (nrStreaks - 1));
        if (progressValue != lastProgress) {
          lastProgress = progressValue;
          progress.update(progressValue);
        }

        int width = (int) ((pixelWidth + 1) * (1 + (random.nextDouble() * pVariance)));
        int length = (int) ((pixelLength + 1) * (1 + (random.nextDouble() * pVariance)));
        // For horizontal streaks the midpoint is a row position from the source height, and y
        // below walks columns.
        double x = random.nextInt(sourceHeight);
        boolean upperSide = random.nextBoolean();
        int start;
        if (pointJob) {
          if (upperSide) {
            start = cutPoint.x;
          } else {
            // Offset of the tile's right edge from the target's right edge, the horizontal
            // counterpart of the bottom-edge offset.
            start = targetWidth - cutPoint.x - sourceWidth;
          }
        } else {
          start = 0;
        }
        double a = -1f / length;
        double b = 1;
        for (int y = 0, w = start; y < sourceWidth && w < length; y++, w++) {
          int midPoint = (int) x;
          int bentWidth = (width - (int) (width * Math.pow((1f * w) / length, 1 / pFlection)));
          int lPixel = midPoint - (bentWidth);
          int rPixel = midPoint + (bentWidth);
          if (upperSide) {
            // As in the vertical case, the buffers are swapped relative to doStreakV's parameter
            // names; the right-edge branch mirrors the column with sourceWidth - y - 1.
            doStreakV(temp, orig, smallGrainMapTarget, max, random, lPixel, rPixel, y, (a * w + b) * fStrength, pGrainGradient, pAmountPerStreak, paperOnly,
                developUnder, invert);
          } else {
            doStreakV(temp, orig, smallGrainMapTarget, max, random, lPixel, rPixel, sourceWidth - y - 1, (a * w + b) * fStrength, pGrainGradient,
                pAmountPerStreak, paperOnly, developUnder, invert);
          }
          x += (random.nextDouble() - 0.5) * pixelMisalign;
        }
      }
    } catch (Exception e) {
      logWriter.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Bent Area New", e);
    }
  }

  /**
   * Paper-only ignores pixel intensity and uses max. Otherwise the grain scales with the input
   * pixel raised to grainGradient, or with max minus it when inverted. Under-development negates
   * the amount.
   */
  private void applyMap(double[][] orig, double[][] temp, double[][] smallGrainMapTarget, Random random, int y, int x, double max, double strengthFactor,
      double lBright, boolean paperOnly, boolean developUnder, boolean invert, double grainGradient) {
    // handle Paperonly case
    if (paperOnly) {
      if (developUnder) {
        applyGrainMap(orig, y, x, smallGrainMapTarget, -random.nextDouble() * max * strengthFactor * lBright);
      } else {
        applyGrainMap(orig, y, x, smallGrainMapTarget, random.nextDouble() * max * strengthFactor * lBright);
      }
      // Development: developUnder, invert
    } else {
      // Remember: grainGradient is the parameter for how the grain acts of the intensity of the pixel!
      if (developUnder) {
        if (invert) {
          // Inverted modes scale by the distance from max rather than by the value itself. With
          // max 1, a pixel of 0.2 and grainGradient 2, the normal factor is 0.04 and the inverted
          // one 0.64. The random factor and the sign chosen by developUnder apply in every branch.
          applyGrainMap(orig, y, x, smallGrainMapTarget, -random.nextDouble() * applyGradient(max - temp[y][x], grainGradient) * strengthFactor * lBright);
        } else {
          applyGrainMap(orig, y, x, smallGrainMapTarget, -random.nextDouble() * applyGradient(temp[y][x], grainGradient) * strengthFactor * lBright);
        }
      } else { // overdevelop
        if (invert) {
          applyGrainMap(orig, y, x, smallGrainMapTarget, random.nextDouble() * applyGradient(max - temp[y][x], grainGradient) * strengthFactor * lBright);
        } else {
          applyGrainMap(orig, y, x, smallGrainMapTarget, random.nextDouble() * applyGradient(temp[y][x], grainGradient) * strengthFactor * lBright);
        }
      }
    }
  }

  /**
   * Draws one cross-section at first index y over second-index positions lPixel to rPixel. Each
   * touched pixel gets a tent weight rising from 0 at lPixel to 1 at the middle and falling toward
   * 0 at rPixel. That weight is scaled by strength and by a factor taken from the current value in
   * the array that receives the grain.
   */
  private void doStreakV(double[][] orig, double[][] temp, double[][] smallGrainMapTarget, double max, Random random, int lPixel, int rPixel, int y,
      double strength, double grainGradient, double amount, boolean paperOnly, boolean developUnder, boolean invert) {

    // The fade 1 - w/length is positive for every w below length, so this returns only when the
    // caller's fStrength is negative.
    if (strength <= 0) {
      return;
    }

    // The bound is the array's second dimension, which in horizontal streaking holds positions
    // taken from the source height.
    int width = orig[0].length;
    int size = rPixel - lPixel;
    if (size <= 0 || lPixel >= width || rPixel < 0) {
      return;
    }
    int middle = (rPixel + lPixel) / 2;
    // A one-pixel band, for example lPixel 5 and rPixel 6, makes middle equal lPixel and would
    // give an infinite ramp slope, so it is skipped.
    if (middle == rPixel || middle == lPixel) {
      return;
    }

    // left half
    final double al = 1f / (middle - lPixel);
    final double bl = (lPixel * 1f) / (lPixel - middle);
    // al and bl are fixed before lPixel is clamped. The ramp (x - lPixel)/(middle - lPixel)
    // therefore still measures from the unclamped edge, and a band cut off at 0 starts part-way up
    // the tent. rPixel is clamped to width rather than width-1 because the right loop stops before
    // it.
    if (lPixel < 0) {
      lPixel = 0;
    }
    if (rPixel >= width) {
      rPixel = width;
    }

    for (int x = lPixel; x <= middle; x++) {
      if (x < 0 || x >= width) {
        continue;
      }
      double lBright = (al * x + bl) * strength;
      // Each pixel is touched with probability amount, the per-streak percentage as a fraction;
      // 70% touches about seven of ten pixels.
      if (random.nextDouble() < amount) {
        double d = orig[y][x];
        if (d < 0) {
          d = -d;
        }
        // The weight comes from the current value's magnitude: 0.25 gives 0.75, -0.4 gives 0.6,
        // and anything beyond 1 in magnitude gives 0. It is read from the same array applyGrainMap
        // receives, so values left by earlier streaks affect later ones.
        if (d > 1) {
          d = 0;
        } else {
          d = 1 - d;
        }

        // applyMap takes max, strengthFactor and lBright in that order, so the tent value lands in
        // strengthFactor and d in lBright. applyMap only multiplies the two, so the product is
        // unaffected.
        applyMap(orig, temp, smallGrainMapTarget, random, y, x, max, lBright, d, paperOnly, developUnder, invert, grainGradient);
      }
    }

    // right half
    final double ar = 1f / (middle - rPixel);
    // Falling ramp (rPixel - x)/(rPixel - middle): 1 at the middle and near 0 at rPixel. Unlike
    // the left half, it is computed after rPixel has been clamped to width.
    final double br = (rPixel * 1f) / (rPixel - middle);
    for (int x = middle + 1; x < rPixel; x++) {
      if (x < 0 || x >= width) {
        continue;
      }
      double lBright = (ar * x + br) * strength;

      if (random.nextDouble() < amount) {
        double d = orig[y][x];
        if (d < 0) {
          d = -d;
        }

        if (d > 1) {
          d = 0;
        } else {
          d = 1 - d;
        }

        applyMap(orig, temp, smallGrainMapTarget, random, y, x, max, lBright, d, paperOnly, developUnder, invert, grainGradient);
      }
    }
  }

  /**
   * Same as doStreakV with the index roles exchanged: the cross-section runs along the first index
   * and y stays fixed as the second, matching vertical streaking where the midpoint comes from the
   * source width.
   */
  private void doStreakH(double[][] orig, double[][] temp, double[][] smallGrainMapTarget, double max, Random random, int lPixel, int rPixel, int y,
      double strength, double grainGradient, double amount, boolean paperOnly, boolean developUnder, boolean invert) {
    if (strength <= 0) {
      return;
    }

    // The bound is the array's first dimension, which receives column positions from the source
    // width in vertical streaking.
    int height = orig.length;
    int size = rPixel - lPixel;
    if (size <= 0 || lPixel >= height || rPixel < 0) {
      return;
    }
    int middle = (rPixel + lPixel) / 2;
    if (middle == rPixel || middle == lPixel) {
      return;
    }

    // upper half
    final double al = 1f / (middle - lPixel);
    final double bl = (lPixel * 1f) / (lPixel - middle);
    if (lPixel < 0) {
      lPixel = 0;
    }
    if (rPixel >= height) {
      rPixel = height;
    }

    for (int x = lPixel; x <= middle; x++) {
      if (x < 0 || x >= height) {
        continue;
      }
      double lBright = (al * x + bl) * strength;
      if (random.nextDouble() < amount) {
        // Indexed [x][y], so applyMap receives x as its first index argument to address the same
        // element.
        double d = orig[x][y];
        if (d < 0) {
          d = -d;
        }
        if (d > 1) {
          d = 0;
        } else {
          d = 1 - d;
        }

        applyMap(orig, temp, smallGrainMapTarget, random, x, y, max, lBright, d, paperOnly, developUnder, invert, grainGradient);
      }
    }

    // lower half
    final double ar = 1f / (middle - rPixel);
    final double br = (rPixel * 1f) / (rPixel - middle);
    for (int x = middle + 1; x < rPixel; x++) {
      if (x < 0 || x >= height) {
        continue;
      }
      double lBright = (ar * x + br) * strength;

      if (random.nextDouble() < amount) {
        double d = orig[x][y];
        if (d < 0) {
          d = -d;
        }

        if (d > 1) {
          d = 0;
        } else {
          d = 1 - d;
        }

        applyMap(orig, temp, smallGrainMapTarget, random, x, y, max, lBright, d, paperOnly, developUnder, invert, grainGradient);
      }
    }
  }

  /**
   * Legacy families report nine names, with the relative family calling index 6 strengthFactor.
   * OLD_MODULE_ID reports the fifteen old names, and any other id reports the current names.
   */
  @Override
  public String[] getOldParameterEncodingNames(int moduleId) {
    if (moduleId >= BENT1_MODULE_ID && moduleId < BENT1_MODULE_ID + 8) {// old bent area 1
      return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength", "variance", "grainSize", "strength", "misalignment",
          "flection",};
    }
    if (moduleId >= BENT2_MODULE_ID && moduleId < BENT2_MODULE_ID + 8) {// old bent area 2
      return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength", "variance", "grainSize", "strength", "misalignment",
          "flection",};
    }
    if (moduleId >= BENT_NEW_MODULE_ID && moduleId < BENT_NEW_MODULE_ID + 8) {// old bent area new
      return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength", "variance", "grainSize", "strength", "misalignment",
          "flection",};
    }
    if (moduleId >= BENT_RELATIVE_MODULE_ID && moduleId < BENT_RELATIVE_MODULE_ID + 8) {// old bent area relative
      return new String[]{"amountStreaks", "amountPerStreak", "streakWidth", "streakLength", "variance", "grainSize", "strengthFactor", "misalignment",
          "flection",};
    }

    if (moduleId == OLD_MODULE_ID) {
      return OLD_PARAMETER_ENCODINGS;
    }
    return getParameterEncodingNames();
  }

  /**
   * Eight ids per family: 420-427, 430-437, 520-527 and 530-537.
   */
  @Override
  public boolean migrates(int streakingType) {
    // Covers the legacy families and OLD_MODULE_ID but not MODULE_ID.
    return (streakingType >= BENT1_MODULE_ID && streakingType < BENT1_MODULE_ID + 8)
        || (streakingType >= BENT2_MODULE_ID && streakingType < BENT2_MODULE_ID + 8)
        || (streakingType >= BENT_NEW_MODULE_ID && streakingType < BENT_NEW_MODULE_ID + 8)
        || (streakingType >= BENT_RELATIVE_MODULE_ID && streakingType < BENT_RELATIVE_MODULE_ID + 8) || (streakingType == OLD_MODULE_ID);
  }

  /**
   * Conversion runs in two stages. Legacy nine-entry arrays are first expanded into the old
   * fifteen-entry layout, then any old-layout array is mapped to the fourteen current entries.
   * MODULE_ID arrays come back as the same instance.
   */
  @Override
  public double[] migrateParameters(int streakingType, double[] oldValues) {
    if (streakingType == MODULE_ID) {
      return oldValues;
    }

    // Any type other than MODULE_ID and OLD_MODULE_ID belongs to a legacy family. It is first
    // expanded into the OLD_PARAMETER_ENCODINGS layout and then converted by the common code
    // below.
    if (streakingType != OLD_MODULE_ID) {
      double[] temp = new double[OLD_PARAMETER_ENCODINGS.length];
      // Only the first ten positions are filled from the legacy array; the five flag slots stay 0
      // until set below.
      for (int i = 0; i < oldParamIndexes.length; i++) {
        if (oldParamIndexes[i] >= 0) {
          temp[i] = oldValues[oldParamIndexes[i]];
        }
      }

      // GRAIN_GRADIENT is 6 in both layouts. The value 1 makes applyGradient return the pixel
      // value unchanged, for arrays that carried no gradient.
      temp[GRAIN_GRADIENT] = 1;

      if (streakingType >= BENT_RELATIVE_MODULE_ID && streakingType < BENT_RELATIVE_MODULE_ID + 8) {
        temp[OLD_IS_RELATIVE] = 1;
      } else {
        temp[OLD_IS_RELATIVE] = 0;
      }

      // Reducing the id to its offset 0 to 7 lets the tests below read it as bits: 4 is paper
      // only, 1 is invert and 2 is under-development.
      if (streakingType >= BENT1_MODULE_ID && streakingType < BENT1_MODULE_ID + 8) {
        streakingType = streakingType - BENT1_MODULE_ID;
      } else if (streakingType >= BENT2_MODULE_ID && streakingType < BENT2_MODULE_ID + 8) {
        streakingType = streakingType - BENT2_MODULE_ID;
      } else if (streakingType >= BENT_NEW_MODULE_ID && streakingType < BENT_NEW_MODULE_ID + 8) {
        streakingType = streakingType - BENT_NEW_MODULE_ID;
      } else if (streakingType >= BENT_RELATIVE_MODULE_ID && streakingType < BENT_RELATIVE_MODULE_ID + 8) {
        streakingType = streakingType - BENT_RELATIVE_MODULE_ID;
      }

      // paper only
      if (streakingType < 4) {
        // Id 427 is offset 7, so paper only, invert and under-development are all set; the second
        // stage then yields APPLY_MODE 2 and DEV_MODE 1, dropping the invert bit. Id 431 is offset
        // 1 and yields APPLY_MODE 1 and DEV_MODE 0.
        temp[OLD_IS_PAPER_ONLY] = 0;
      } else {
        temp[OLD_IS_PAPER_ONLY] = 1;
      }

      // invert
      if (streakingType == 1 || streakingType == 3 || streakingType == 5 || streakingType == 7) {
        temp[OLD_IS_INVERT] = 1;
      } else {
        temp[OLD_IS_INVERT] = 0;
      }

      // Develop under
      if (streakingType == 2 || streakingType == 3 || streakingType == 6 || streakingType == 7) {
        temp[OLD_IS_UNDER_DEVELOPMENT] = 1;
      } else {
        temp[OLD_IS_UNDER_DEVELOPMENT] = 0;
      }

      // Every legacy family becomes vertical, since its nine entries have no direction field.
      temp[OLD_IS_HORIZONTAL] = 0;

      oldValues = temp;
    }

    double[] paramValues = oldValues;
    double[] output = new double[PARAMETER_ENCODINGS.length];
    // Indexes 0 to 9 hold the same fields in both layouts, so they copy straight across.
    for (int i = 0; i <= 9; i++) {
      output[i] = paramValues[i];
    }
    // The two flags trade places: old 10 (relative) goes to 13, and old 11 (horizontal) goes to
    // 12.
    output[IS_RELATIVE] = paramValues[OLD_IS_RELATIVE];
    output[IS_HORIZONTAL] = paramValues[OLD_IS_HORIZONTAL];

    // Under-development must be exactly 1.0, whereas the apply-mode flags below count as set when
    // they hold any nonzero value.
    if (getBoolean(OLD_IS_UNDER_DEVELOPMENT, paramValues)) {
      output[DEV_MODE] = 1;
    } else {
      output[DEV_MODE] = 0;
    }

    // Paper only takes precedence over invert, since APPLY_MODE can hold only one of them.
    if (paramValues[OLD_IS_PAPER_ONLY] != 0) {
      output[APPLY_MODE] = 2;
    } else {
      if (paramValues[OLD_IS_INVERT] != 0) {
        output[APPLY_MODE] = 1;
      } else {
        output[APPLY_MODE] = 0;
      }
    }

    return output;
  }

  /**
   * Returns -1 for ids this module does not handle.
   */
  @Override
  public int migrateModuleId(int streakingType, double[] oldValues) {
    if (streakingType == MODULE_ID || streakingType == OLD_MODULE_ID || migrates(streakingType)) {
      return MODULE_ID;
    }
    return -1;
  }

  /**
   * These two flags are shown as booleans, and getBoolean reads them as true only at exactly 1.0.
   */
  @Override
  public boolean isBoolean(int paramDescriptionIndex) {
    return paramDescriptionIndex == IS_HORIZONTAL || paramDescriptionIndex == IS_RELATIVE;
  }

  @Override
  public boolean isMultiSelect(int paramDescriptionIndex) {
    return paramDescriptionIndex == DEV_MODE || paramDescriptionIndex == APPLY_MODE;
  }

  /**
   * Labels come from base-class lists in the same English, German, Spanish, French order as the
   * constructor. Indexes other than the two mode fields get an empty list.
   */
  @Override
  public List<String> getMultiSelectLabels(int paramDescriptionIndex, String lang) {
    if (paramDescriptionIndex == DEV_MODE) {
      return getTranslated(lang, getStandardLanguages(), DEV_MODES_OVER_UNDER, DEV_MODES_OVER_UNDER_DE, DEV_MODES_OVER_UNDER_ES, DEV_MODES_OVER_UNDER_FR);
    }
    if (paramDescriptionIndex == APPLY_MODE) {
      return getTranslated(lang, getStandardLanguages(), APPLY_MODES, APPLY_MODES_DE, APPLY_MODES_ES, APPLY_MODES_FR);
    }
    return new ArrayList<>();
  }

  /**
   * Only STREAK_WIDTH reports a partner; its label names both width and length.
   */
  @Override
  public boolean hasPartnerParameter(int paramDescriptionIndex) {
    return paramDescriptionIndex == STREAK_WIDTH;
  }

}
