/*
 * Adds randomly placed blotches of over- or under-development to a 2D gray-value array. It also
 * supplies the parameter metadata, checks and old-layout migration the streaking framework needs.
 * doStreaking validates the twelve parameters, works out blotch size, count and drift from the
 * region sizes, then streaks each blotch across its short axis via doStreakV or doStreakH. Those
 * helpers read the unchanged grayValues but write into grayTemp, with the border saved before and
 * restored after. migrateParameters first rebuilds any legacy process ID's values into the 13-slot
 * layout of ID 1300, then converts that into the current 12-slot layout of ID 1301.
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
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * The base constructor receives every localized array in the order English, German, Spanish,
 * French; each inner array must keep the parameter order given by the index constants below.
 */
public class StreakingModuleBlotchyArea4 extends StreakingModuleBase implements StreakingModule {

  /**
   * MODULE_ID is the current 12-parameter layout; OLD_MODULE_ID uses 13 slots with separate
   * boolean flags instead of the two mode selectors.
   */
  private static final int MODULE_ID = 1301;
  private static final int OLD_MODULE_ID = 1300;
  private static final String MODULE_NAME = "Blotchy Area";
  private static final String MODULE_NAME_DE = "Fleckige Bereiche";
  private static final String MODULE_NAME_ES = "Área Manchada";
  private static final String MODULE_NAME_FR = "Zone Tachetée";
  private static final String MODULE_VERSION = "25.0";
  
  /**
   * Indexes into the current parameter array; they must match the order of PARAMETER_ENCODINGS,
   * DEFAULT_VALUES and every name and tooltip array.
   */
  private static final int AMOUNT = 0;
  private static final int SPREAD_HORIZONTAL = 1;
  private static final int SPREAD_VERTICAL = 2;
  private static final int VARIANCE = 3;
  private static final int AMOUNT_STREAKS = 4;
  private static final int GRAIN_SIZE = 5;
  private static final int GRAIN_GRADIENT = 6;
  private static final int STRENGTH = 7;
  private static final int MISALIGN = 8;
  private static final int DEV_MODE = 9;
  private static final int APPLY_MODE = 10;
  private static final int IS_RELATIVE = 11;

  /**
   * Indexes of the four flag slots in the 13-slot layout of OLD_MODULE_ID; slots 0 to 8 have the
   * same meaning as in the current layout.
   */
  private static final int OLD_IS_RELATIVE = 9;
  private static final int OLD_IS_PAPER_ONLY = 10;
  private static final int OLD_IS_INVERT = 11;
  private static final int OLD_IS_UNDER_DEVELOPMENT = 12;  
  
  private static final String[] TYPE_NAMES = {"Blotchy Area"};  
  private static final String[] TYPE_NAMES_DE = {"Fleckige Bereiche"};
  private static final String[] TYPE_NAMES_FR = {"Zone Tachetée"};
  private static final String[] TYPE_NAMES_ES = {"Área Manchada"};  
  private static final int[] TYPE_IDS = {MODULE_ID};
  
  private static final String[] TYPE_DESCRIPTIONS = {"Creates a blotchy like streaking of over or under development."};
  private static final String[] TYPE_DESCRIPTIONS_DE = {"Erzeugt fleckige über- oder unterentwickelte Bereiche." };
  private static final String[] TYPE_DESCRIPTIONS_FR = {"Crée un effet de traînage de type tacheté (blotchy) de sur- ou sous-développement."};
  private static final String[] TYPE_DESCRIPTIONS_ES = {"Crea un efecto de arrastre (streaking) tipo manchado de sobre o subdesarrollo."};

  /**
   * Twelve entries per language, one per index constant; adding a parameter means extending every
   * one of these arrays in the same position.
   */
  private static final String[] PARAMETER_NAMES = {"Amount", "Horizontal/Vertical Spread", "Vertical Spread", "Variance", "Amount per Blotch", "Grain Size", "Grain Gradient", "Strength", "Misalignment", "Develop Mode", "Apply Mode", "Relative"};
  private static final String[] PARAMETER_NAMES_DE = {"Menge", "Horizontale/Vertikale Ausdehnung", "Verticale Ausdehnung", "Varianz", "Menge pro Fleck", "Korngröße", "Korngradient", "Stärke", "Versatz", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"};
  private static final String[] PARAMETER_NAMES_FR = {"Quantité", "Étalement Horizontal/Vertical", "Étalement Vertical", "Variance", "Quantité par Tache", "Taille du Grain", "Dégradé du Grain", "Force", "Désalignement", "Mode de Développement", "Mode d'Application", "Relatif"};
  private static final String[] PARAMETER_NAMES_ES = {"Cantidad", "Extensión Horizontal/Vertical", "Extensión Vertical", "Varianza", "Cantidad por Mancha", "Tamaño de Grano", "Gradiente de Grano", "Fuerza", "Desalineación", "Modo de Revelado", "Modo de Aplicación", "Relativo"};
  private static final String[] PARAMETER_NAMES_WITH_UNITS = {"Amount (%)", "Horizontal/Vertical Spread (%)", "Vertical Spread (%)", "Variance (%)", "Amount per Blotch (%)", "Grain Size (0,1,..)", "Grain Gradient (>0)", "Strength (>0)", "Misalignment (%)", "Develop Mode", "Apply Mode", "Relative"};
  private static final String[] PARAMETER_NAMES_WITH_UNITS_DE = {"Menge (%)", "Horizontale/Verticale Ausdehnung (%)", "Verticale Ausdehnung (%)", "Varianz (%)", "Menge pro Fleck (%)", "Korngröße (0,1,..)", "Korngradient (>0)", "Stärke (>0)", "Versatz (%)", "Entwicklungsmodus", "Anwendungsmodus", "Relativ"};
  private static final String[] PARAMETER_NAMES_WITH_UNITS_FR = {"Quantité (%)", "Étalement Horizontal/Vertical (%)", "Étalement Vertical (%)", "Variance (%)", "Quantité par Tache (%)", "Taille du Grain (0, 1,..)", "Dégradé du Grain (>0)", "Force (>0)", "Désalignement (%)", "Mode de Développement", "Mode d'Application", "Relatif"};
  private static final String[] PARAMETER_NAMES_WITH_UNITS_ES = {"Cantidad (%)", "Extensión Horizontal/Vertical (%)", "Extensión Vertical (%)", "Varianza (%)", "Cantidad por Mancha (%)", "Tamaño de Grano (0, 1,..)", "Gradiente de Grano (>0)", "Fuerza (>0)", "Desalineación (%)", "Modo de Revelado", "Modo de Aplicación", "Relativo"};

  private static final String[] TOOL_TIPS = {"<html><p width=300>The amount of blotchy streaking. This is a percentage of the area.</p></html>",
    "<html><p width=300>The horizontal spread of the blotches. This is a percentage of the image width.</p></html>",
    "<html><p width=300>The vertical spread of the blotches. This is a percentage of the image height.</p></html>",
    "<html><p width=300>The variance in the streak size. This is a percentage.</p></html>",
    "<html><p width=300>The amount of streaking per blotch. This is a percentage.</p></html>",
    "<html><p width=300>The grain size. This is a whole number greater or equal 0.</p></html>",
    "<html><p width=300>The grain gradient. This is a number greater 0.</p></html>",
    "<html><p width=300>The strength of the effect.</p></html>",
    "<html><p width=300>The horizontal misalignment.</p></html>",
    "<html><p width=300>Indicates if this is over or under development.</p></html>",
    "<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>",
    "<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>"};
  private static final String[] TOOL_TIPS_DE = {"<html><p width=300>Die Fleckenmenge. Dies ist ein Prozentsatz der Bildfläche</p></html>",
    "<html><p width=300>Die horizontale Ausdehnung der Bereiche. Dies ist ein Prozentsatz der Bildbreite.</p></html>",
    "<html><p width=300>Die vertikale Ausdehnung der Bereiche. Dies ist ein Prozentsatz der Bildhöhe.</p></html>",
    "<html><p width=300>Die Varianz der Bereiche. Dies ist ein Prozentsatz.</p></html>",
    "<html><p width=300>Die Menge pro Bereich. Dies ist ein Prozentsatz.</p></html>",
    "<html><p width=300>Die Korngröße. Dies ist eine ganze Zahl größergleich 0.</p></html>",
    "<html><p width=300>Der Korngradient. Dies ist eine Zahl größer als 0.</p></html>",
    "<html><p width=300>Die Stärke des Effektes.</p></html>",
    "<html><p width=300>Der Versatz entlang der längeren Seite der Flecken. Dies ist ein Prozentsatz.</p></html>",
    "<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>",
    "<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>",
    "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>"};
  private static final String[] TOOL_TIPS_FR = {"<html><p width=300>La quantité de traînées tachetées. Ceci est un pourcentage de la zone.</p></html>",
    "<html><p width=300>L'étalement horizontal des taches. Ceci est un pourcentage de la largeur de l'image.</p></html>",
    "<html><p width=300>L'étalement vertical des taches. Ceci est un pourcentage de la hauteur de l'image.</p></html>",
    "<html><p width=300>La variance dans la taille des traînées. Ceci est un pourcentage.</p></html>",
    "<html><p width=300>La quantité de traînées par tache. Ceci est un pourcentage.</p></html>",
    "<html><p width=300>La taille du grain. Ceci est un nombre entier supérieur ou égal à 0.</p></html>",
    "<html><p width=300>Le dégradé du grain. Ceci est un nombre supérieur à 0.</p></html>",
    "<html><p width=300>La force de l'effet.</p></html>",
    "<html><p width=300>Le désalignement horizontal.</p></html>",
    "<html><p width=300>Indique s'il s'agit d'un sur- ou d'un sous-développement.</p></html>",
    "<html><p width=300>Indique si cela est appliqué normalement, inversé, ou uniquement sur la couche de papier.</p></html>",
    "<html><p width=300>Indique si la force est traitée comme un facteur du paramètre de grain du processus.</p></html>"};
  private static final String[] TOOL_TIPS_ES = {"<html><p width=300>La cantidad de efecto de arrastre manchado. Este es un porcentaje del área.</p></html>",
    "<html><p width=300>La extensión horizontal de las manchas. Este es un porcentaje del ancho de la imagen.</p></html>",
    "<html><p width=300>La extensión vertical de las manchas. Este es un porcentaje de la altura de la imagen.</p></html>",
    "<html><p width=300>La varianza en el tamaño del rastro. Este es un porcentaje.</p></html>",
    "<html><p width=300>La cantidad de efecto de arrastre por mancha. Este es un porcentaje.</p></html>",
    "<html><p width=300>El tamaño del grano. Este es un número entero mayor o igual a 0.</p></html>",
    "<html><p width=300>El gradiente de grano. Este es un número mayor que 0.</p></html>",
    "<html><p width=300>La fuerza del efecto.</p></html>",
    "<html><p width=300>La desalineación horizontal.</p></html>",
    "<html><p width=300>Indica si esto es sobredesarrollo o subdesarrollo.</p></html>",
    "<html><p width=300>Indica si esto se aplica normalmente, invertido, o solo en la capa de papel.</p></html>",
    "<html><p width=300>Indica si la fuerza se trata como un factor del parámetro de grano del proceso.</p></html>"};

  /**
   * Encoding names used to store values by name; OLD_PARAMETER_ENCODINGS has 13 entries and its
   * length sizes the intermediate array in migrateParameters.
   */
  private static final String[] PARAMETER_ENCODINGS = {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","grainSize","grainGradient","strength","misalignment","devMode","applyMode","isRelative"}; 
  private static final String[] OLD_PARAMETER_ENCODINGS = {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","grainSize","grainGradient","strength","misalignment","isRelative","isPaperOnly","isInvert","isUnderDevelopment"};  
  private static final double[] DEFAULT_VALUES = {80.0, 10.0, 4.0, 10.0, 80.0, 0.0, 1.0, 1.0, 0.1f, 0.0, 0.0, 0.0};
  private static final double[] OLD_DEFAULT_VALUES = {80.0, 10.0, 4.0, 10.0, 80.0, 0.0, 1.0, 1.0, 0.1f, 0.0, 0.0, 0.0, 0.0};
  
  /**
   * Base IDs of the legacy process families; the BLOTCHY_ID family spans three consecutive IDs and
   * each other family spans four, with the offset from the base selecting the variant.
   */
  private static final int BLOTCHY_ID = 400;
  private static final int BLOTCHY2_ID = 405;
  private static final int BLOTCHY3_ID = 410;
  private static final int BLOTCHY_NEW = 540;
  private static final int BLOTCHY_REL = 544;

  public StreakingModuleBlotchyArea4() {
    super( MODULE_ID, 
            new String[] {Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage(), Locale.forLanguageTag("es").getLanguage(), Locale.FRENCH.getLanguage()}, 
            new String[] {MODULE_NAME, MODULE_NAME_DE, MODULE_NAME_ES, MODULE_NAME_FR}, MODULE_VERSION, TYPE_IDS, 
            new String[][] { TYPE_NAMES, TYPE_NAMES_DE, TYPE_NAMES_ES, TYPE_NAMES_FR }, 
            new String[][] {  TYPE_DESCRIPTIONS, TYPE_DESCRIPTIONS_DE, TYPE_DESCRIPTIONS_ES, TYPE_DESCRIPTIONS_FR }, 
            new String[][] {  PARAMETER_NAMES,PARAMETER_NAMES_DE, PARAMETER_NAMES_ES, PARAMETER_NAMES_FR }, 
            new String[][] {  PARAMETER_NAMES_WITH_UNITS,PARAMETER_NAMES_WITH_UNITS_DE, PARAMETER_NAMES_WITH_UNITS_ES, PARAMETER_NAMES_WITH_UNITS_FR }, 
            PARAMETER_ENCODINGS,
            new String[][] { TOOL_TIPS, TOOL_TIPS_DE, TOOL_TIPS_ES, TOOL_TIPS_FR }, DEFAULT_VALUES, true);
  }

  /**
   * True only when the stored value is exactly 1; 0, 0.5 or 2 all read as false.
   */
  private boolean getBoolean(int index, double[] values) {
    return values[index] == 1;
  }

  /**
   * Legacy IDs get defaults in their own shorter layouts (7 or 8 slots, see
   * getOldParameterEncodingNames), ID 1300 gets 13 slots and everything else the current 12. For
   * example, IDs 540 to 543 default strength (slot 6) to 0.1, while 544 to 547 default their
   * strengthFactor slot to 1.0.
   */
  @Override
  public double[] getDefaultParameterValues(int processId) {
    if (processId >= BLOTCHY_ID && processId < (BLOTCHY_ID+3)) { // ID 400, 401 and 402
      return new double[] {80.0, 10.0, 4.0, 10.0, 80.0, 0.1, 0.1};
    } else if (processId >= BLOTCHY2_ID && processId < (BLOTCHY2_ID+4)) { // ID 405 to 408
      return new double[] {80.0, 10.0, 4.0, 10.0, 80.0, 1.0, 0.1, 0.1};
    } else if (processId >= BLOTCHY3_ID && processId < (BLOTCHY3_ID+4)) { // ID 410 to 413
      return new double[] {80.0, 10.0, 4.0, 10.0, 80.0, 1.0, 0.1, 0.1};
    } else if (processId >= BLOTCHY_NEW && processId < (BLOTCHY_NEW+4)) { // ID 540 to 543
      return new double[] {80.0, 10.0, 4.0, 10.0, 80.0, 1.0, 0.1, 0.1};
    } else if (processId >= BLOTCHY_REL && processId < (BLOTCHY_REL+4)) { // ID 544 to 547
      return new double[] {80.0, 10.0, 4.0, 10.0, 80.0, 1.0, 1.0, 0.1};
    } else if (processId == OLD_MODULE_ID) {
      return OLD_DEFAULT_VALUES;
    } else {
      return DEFAULT_VALUES;
    }
  }

  /**
   * Works on the array from copy, so the horizontal and vertical spread values are exchanged
   * there; all other parameters are carried over unchanged.
   */
  @Override
  public double[] flipHorizontalAndVertical(double[] parameterValues) {
    double[] result = copy(parameterValues);
    flip(result, SPREAD_HORIZONTAL, SPREAD_VERTICAL);
    return result;
  }

  /**
   * Raises a gray value to the grain gradient; gradient 1 keeps it linear, and for example 4 with
   * gradient 0.5 gives 2.
   */
  private double applyGradient(double value, double gradient) {
    return Math.pow(value, gradient);
  }

  /**
   * Collects one message per failed check and returns an empty list when all pass. Either spread
   * may be zero on its own, but both zero flags both, since one axis must give the blotch a
   * length. The mode bounds match what doStreaking decodes: DEV_MODE 1 means under-development,
   * APPLY_MODE 1 invert and 2 paper only.
   */
  @Override
  public List<String> validateParameters(int processId, double[] values) {
    ArrayList<String> errors = new ArrayList<>();    
    checkGreaterZero( AMOUNT,values,errors );
    checkGreaterEqualZero( SPREAD_HORIZONTAL,values,errors );
    checkGreaterEqualZero( SPREAD_VERTICAL,values,errors );
    checkGreaterZero( AMOUNT_STREAKS,values,errors );
    checkGreaterZero( STRENGTH,values,errors );
    checkGreaterZero( VARIANCE,values,errors );
    checkInteger( GRAIN_SIZE,values,errors );
    checkGreaterEqualZero( GRAIN_SIZE,values,errors );
    checkGreaterZero( GRAIN_GRADIENT,values,errors );
    checkBetween( MISALIGN,0.0,100.0,true,values, errors );
    if ( values[SPREAD_HORIZONTAL] == 0 && values[SPREAD_VERTICAL] == 0)  {
      addInvalidParam(SPREAD_HORIZONTAL,errors);
      addInvalidParam(SPREAD_VERTICAL,errors);
    }
    checkInteger( DEV_MODE,values,errors );
    checkInteger( APPLY_MODE,values,errors );
    checkGreaterEqualZero( DEV_MODE,values,errors );
    checkGreaterEqualZero( APPLY_MODE,values,errors );
    checkLess( DEV_MODE,1.0,true,values,errors );
    checkLess( APPLY_MODE,2.0,true,values,errors );
    checkBoolean(IS_RELATIVE, values, errors);    
    return errors;
  }
  
  /**
   * If amount, either spread, amount per blotch or strength is not positive, or grain size is
   * negative, slots 0 to 5 are zeroed. Strength at slot 7 is left as it was, so isUsableParameter
   * rejects only an exact zero strength. Variance is floored at 0 and misalignment clamped to
   * 0..100, so 150 becomes 100.
   */
  @Override
  public double[] validateParameterValues(double[] values) {
    double[] result = copy(values);
    if (result[AMOUNT] <= 0 || result[SPREAD_HORIZONTAL] <= 0 || result[GRAIN_SIZE] < 0 || result[SPREAD_VERTICAL] <= 0 || result[AMOUNT_STREAKS] <= 0 || result[STRENGTH] <= 0) {
      for ( int i=0; i<6; i++ ) {
       result[i] = 0; 
      }
    }
    if (result[VARIANCE] < 0) result[VARIANCE] = 0;
    if (result[MISALIGN] < 0) result[MISALIGN] = 0;
    if (result[MISALIGN] > 100) result[MISALIGN] = 100;
    return result;
  }

  /**
   * Runs the same normalisation as doStreaking and judges only the strength slot of the result.
   */
  @Override
  public boolean isUsableParameter(double[] values) {
    double[] values2 = validateParameterValues(values);
    if (values2[STRENGTH] == 0) {
      return false;
    }
    return true;
  }

  /**
   * True because doStreaking writes its results into grayTemp while it keeps reading the source
   * values from grayValues.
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
   * Uses firstRegion for the image size and blotch positions, and lastRegion for spread sizing
   * when point is non-null. Progress is reported from 0 to 100, and any exception is logged rather
   * than thrown.
   */
  @Override
  public void doStreaking( double[][] grayValues, double[][] grayTemp, double[][] maskSpace, BorderMask borderMask, Dimension firstRegion, Dimension lastRegion, Point point, Random random, Progress progress, LogWriter log, double[] parameterValues, int dimension, double grain, double strength, int maxProgress, ExecutorService threadPool ) {
    log.log(LogWriter.LogLevel.INFO, "Streaking Module Blotchy Area New called.");
    log.log(LogWriter.LogLevel.INFO, "Grain parameter = "+grain);

    try {
      // Parameters are normalised first; an unusable set leaves grayTemp untouched and skips the
      // restore and final progress update.
      double[] p = validateParameterValues(parameterValues);
      if ( ! isUsableParameter(p)) {
        return;
      }
      // APPLY_MODE 1 inverts (max minus value) and 2 uses only max; any other value applies
      // normally. DEV_MODE 1 turns the additions negative.
      boolean isRelative = getBoolean(IS_RELATIVE, p);
      boolean isInvert = p[APPLY_MODE]==1.0;
      boolean isUnder = p[DEV_MODE]==1.0;
      boolean isPaperOnly = p[APPLY_MODE]==2.0;
      // Percent parameters become fractions here, so an amount of 80 becomes 0.8.
      double amount = p[AMOUNT]/100.0;
      double spreadH = p[SPREAD_HORIZONTAL]/100.0;
      double spreadV = p[SPREAD_VERTICAL]/100.0;
      double amountPerBlotch = p[AMOUNT_STREAKS]/100.0;
      double strength2 = p[STRENGTH]; 
      // In relative mode the strength parameter multiplies the process grain; otherwise it is used
      // as an absolute factor.
      double strengthFactor = strength2*(isRelative? grain : 1.0);
      double misalign = p[MISALIGN]/100.0;
      double variance = p[VARIANCE]/100.0;
      int grainSize = (int) p[GRAIN_SIZE];
      double grainGradient = p[GRAIN_GRADIENT];
      // A non-null point selects region mode, where spreads and misalignment are measured against
      // lastRegion instead of firstRegion.
      boolean isRegion = point != null;
      int width = firstRegion.width;
      int height = firstRegion.height;
      int rwidth = lastRegion.width;
      int rheight = lastRegion.height;
      double spread;
      double spreadY;
      double baseOffset;
      double[][] grainMap = null;
      log.log(LogWriter.LogLevel.INFO, "strength = "+strengthFactor);

      // The caller's strength is a percentage, so a factor of 1 with strength 50 becomes 0.5; a
      // zero result exits before any work.
      strengthFactor = strengthFactor*strength/100.0;
      if ( strengthFactor == 0 ) {
        return;
      }
      // The offset scales with the side that lies across the blotch's long axis. With 1000x800,
      // spreads 10% and 4% give 100 and 32 pixels, so the horizontal branch applies and
      // misalignment 0.1% gives 0.8.
      if ( isRegion ) {
        spread = spreadH*rwidth; 
        spreadY = spreadV*rheight; 
        if ( spread > spreadY ) {
          baseOffset = misalign*rheight;
        } else {
          baseOffset = misalign*rwidth;   
        }
      } else {
        spread = spreadH*width; 
        spreadY = spreadV*height; 
        if ( spread > spreadY ) {
          baseOffset = misalign*height;
        } else {
          baseOffset = misalign*width;   
        }
      }
      // Count is image area times 4 times amount divided by spread area: 1000*800*4*0.8/(100*32)
      // gives 800 blotches.
      int numBlotches = (int) ((width*height*4.0*amount)/(spread*spreadY));
      // A very small amount can truncate to zero, so at least one blotch is always drawn.
      if ( numBlotches == 0 ) numBlotches = 1;
      // Outside region mode, when the image width differs from lastRegion width, the grain size is
      // scaled by the width ratio and rounded. Grain 2 with rwidth 4000 and width 1000 becomes 1,
      // and amountPerBlotch doubles through 2/1. A result of 0 keeps the old size.
      if ( ( ! isRegion ) && rwidth != width && grainSize > 0 ) {
        int gsize = (int) (((double) grainSize / (double) rwidth * (double) width)+0.5);
        if (gsize > 0) {
          amountPerBlotch = amountPerBlotch*grainSize/gsize;
          grainSize = gsize;
        }
      }
      // The per-pixel hit probability is divided by grainSize squared, so 0.8 with grainSize 2
      // becomes 0.2; with grainSize 0 grainMap stays null.
      if ( grainSize > 0 ) {
        amountPerBlotch /= grainSize*grainSize;
        grainMap = computeGrainMap( grainSize );
      }      
      int xspread = (int) spread;
      int yspread = (int) spreadY;
      // The maximum over grayValues, taken together with borderMask, is the reference for
      // paper-only amounts and for inversion.
      double max = getMax(grayValues,borderMask);
      int lastPercent = -1;
      int iPercent;
      
      log.log(LogWriter.LogLevel.INFO, "Num Blotches = "+numBlotches);
      // The mask copy happens before any blotch is written, so restoreBorder at the end works from
      // the state before streaking.
      if (borderMask != null) {
        copyFull(grayTemp, maskSpace, width, height);
      }
      // The longer spread decides the orientation: a wide blotch walks columns and streaks each
      // one vertically, otherwise it walks rows and streaks horizontally.
      if ( xspread > yspread ) {
        for ( int i=0; i<numBlotches; i++ ) {
          // Progress fires only when the integer percent changes; with 800 blotches that is every
          // 8th blotch.
          iPercent = (int) (100.0f*i/numBlotches);
          if ( iPercent != lastPercent ) {
            lastPercent = iPercent;
            progress.update( iPercent );
          } 
          // x is the blotch centre column; baseY is the starting row of a centre line that drifts
          // from column to column.
          int x = random.nextInt(width);
          double baseY = random.nextInt(height);
          // Half-length grows randomly by up to the variance: xspread 100 with variance 0.1 gives
          // a half-length between 50 and 55.
          int spreadCurrent = (int) ((xspread*(1.0+variance*random.nextDouble()))/2.0);
          int left = x-spreadCurrent;
          int right = x+spreadCurrent;
          int from = Math.max(left,0);
          // The span is clipped to the image, and the loop runs strictly between from and to, so
          // the clipped end columns are never streaked.
          int to = right >= width? width-1 : right;

          for ( int curri = from+1; curri < to; curri++ ) {
            // Bell weight over the unclipped span: t = (curri-left)/(right-left) gives 0 at both
            // ends and 1 at t = 0.5, through (cos(2πt-π)+1)/2.
            double cosValue = (Math.cos((curri-left)/(right-left*1.0f)*Math.PI*2.0-Math.PI)+1.0)/2.0;
            // The vertical half-height follows the bell, so at the centre of a blotch with yspread
            // 32 rows baseY-32 to baseY+32 are streaked.
            int factor = (int) (yspread*cosValue);
            // Random walk: each column shifts the centre line by a uniform amount within
            // ±baseOffset/2, which gives the blotch its misalignment.
            baseY += (random.nextDouble()-0.5)*baseOffset;
            int currj = (int) baseY;
            doStreakV( grayTemp, grayValues, grainMap, max,random, currj-factor, currj+factor, curri, cosValue*strengthFactor, grainGradient, amountPerBlotch, isPaperOnly, isInvert, isUnder );
          }
        }
      } else {
        for ( int i=0; i<numBlotches; i++ ) {
          iPercent = (int) (100.0f*i/numBlotches);
          if ( iPercent != lastPercent ) {
            lastPercent = iPercent;
            progress.update( iPercent );
          } 
          // Mirror of the horizontal branch: y is the centre row, and baseY2 starts at baseX and
          // drifts as the centre column while rows are walked.
          int baseX = random.nextInt(width);
          int y = random.nextInt(height);
          double baseY2 = baseX;
          int spreadCurrent = (int) ((yspread*(1.0+variance*random.nextDouble()))/2.0);
          int left = y-spreadCurrent;
          int right = y+spreadCurrent;
          int from = Math.max(left,0);
          int to = right >= height? height-1 : right;

          for ( int currj = from+1; currj < to; currj++ ) {
            double cosValue = (Math.cos((currj-left)/(right-left*1.0f)*Math.PI*2.0-Math.PI)+1.0)/2.0;
            int factor = (int) (xspread*cosValue);
            baseY2 += (random.nextDouble()-0.5)*baseOffset;
            int currj2 = (int) baseY2;
            doStreakH( grayTemp, grayValues, grainMap, max,random, currj2-factor, currj2+factor, currj, cosValue*strengthFactor, grainGradient, amountPerBlotch, isPaperOnly, isInvert, isUnder );
          }
        }
      }
      // Border pixels are put back from maskSpace after all blotches are drawn, then progress is
      // completed.
      restoreBorder(grayTemp, maskSpace, borderMask);      
      progress.update( 100 );
      
    } catch (Exception ex) {
      // Errors are logged with their stack trace and not rethrown, so the final log line below
      // runs on both paths.
      log.logStackTrace(LogWriter.LogLevel.ERROR, "Error in Streaking Module Blotchy Area New :", ex);
    }
    log.log(LogWriter.LogLevel.INFO, "Streaking Module Blotchy Area New done.");
  }

  /**
   * Streaks grays[y][from..to]: y is the first index (the caller's column), and i runs along the
   * second index. Values are read from orgChannel and written to grays, so earlier blotches never
   * change the base of later ones. Each pixel is hit with probability amountPerBlotch and gets a
   * second bell weight over the clipped range. For example, org 0.5, gradient 2, stren 0.4 and
   * random 0.5 give 0.5*0.25*0.4 = 0.05, handed to applyGrainMap.
   */
  private void doStreakV( double[][] grays, double[][] orgChannel, double[][] grainMap, double max, Random random, int from, int to, int y, double strength, double gradient, double amountPerBlotch, boolean isPaperOnly, boolean isInvert, boolean isUnder ) {
    int YMAX = grays[0].length;

    // A range that is empty or lies wholly outside the array is skipped; otherwise it is clamped,
    // and the bound check in the loop drops index YMAX itself.
    if ( to > from && from < YMAX && to >= 0) {
      if ( from < 0 ) {
        from = 0;
      }
      if ( to >= YMAX ) {
        to = YMAX;
      }      
      // Under-development negates the strength once per call, so every amount passed to
      // applyGrainMap becomes negative.
      if ( isUnder ) {
        strength = -strength;
      }
      for ( int i=from; i<=to; i++ ) {
        if ( i >= 0 && i < YMAX ) {
          if (random.nextDouble() < amountPerBlotch) {
            double cosValue = (Math.cos((i-from)/(to-from*1.0f)*Math.PI*2.0-Math.PI)+1.0)/2.0;
            double stren = cosValue*strength;
            if ( isPaperOnly ) {
              applyGrainMap(grays, y, i, grainMap, random.nextDouble() * max * stren);
            } else {
              if ( isInvert ) {
                applyGrainMap(grays, y, i, grainMap, random.nextDouble() * applyGradient(max - orgChannel[y][i], gradient) * stren);
              } else {
                applyGrainMap(grays, y, i, grainMap, random.nextDouble() * applyGradient(orgChannel[y][i], gradient) * stren);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Same as doStreakV with the axes swapped: i runs along the first index of grays up to XMAX =
   * grays.length, and x fixes the second index.
   */
  private void doStreakH( double[][] grays, double[][] orgChannel, double[][] grainMap, double max, Random random, int from, int to, int x, double strength, double gradient, double amountPerBlotch, boolean isPaperOnly, boolean isInvert, boolean isUnder ) {
    int XMAX = grays.length;

    if ( to > from && from < XMAX && to >= 0) {
      if ( from < 0 ) {
        from = 0;
      }
      if ( to >= XMAX ) {
        to = XMAX;
      }      
      if ( isUnder ) {
        strength = -strength;
      }
      
      for ( int i=from; i<=to; i++ ) {
        if ( i >= 0 && i < XMAX ) {
          if ( random.nextDouble() < amountPerBlotch) {
            double cosValue = (Math.cos((i-from)/(to-from*1.0f)*Math.PI*2.0-Math.PI)+1.0)/2.0;
            double stren = cosValue*strength;
            if ( isPaperOnly ) {
              applyGrainMap(grays, i, x, grainMap, random.nextDouble() * max * stren);
            } else {
              if ( isInvert ) {
                applyGrainMap(grays, i, x, grainMap, random.nextDouble() * applyGradient(max - orgChannel[i][x], gradient) * stren);
              } else {
                applyGrainMap(grays, i, x, grainMap, random.nextDouble() * applyGradient(orgChannel[i][x], gradient) * stren);
              }
            }
          }
        }
      }
    }
  }  
  
  /**
   * Maps an ID inside the four-wide family starting at offset to its variant 0 to 3, e.g. 407 with
   * offset 405 gives 2; other IDs pass through unchanged.
   */
  private int fixId( int processId, int offset ) {
    if ( processId >= offset && processId < offset+4 ) {
      return processId-offset;
    }
    return processId;
  }

  /**
   * Names the slots of each legacy layout in stored order; the 544 family calls slot 6
   * strengthFactor, while the other 8-slot families call it strength.
   */
  @Override
  public String[] getOldParameterEncodingNames(int processId) {
    if (processId >= BLOTCHY_ID && processId < (BLOTCHY_ID+3)) { // ID 400, 401 and 402
      return new String[] {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","strength","misalignment"}; 
    } else if (processId >= BLOTCHY2_ID && processId < (BLOTCHY2_ID+4)) { // ID 405 to 408
      return new String[] {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","grainSize","strength","misalignment"}; 
    } else if (processId >= BLOTCHY3_ID && processId < (BLOTCHY3_ID+4)) { // ID 410 to 413
      return new String[] {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","grainSize","strength","misalignment"}; 
    } else if (processId >= BLOTCHY_NEW && processId < (BLOTCHY_NEW+4)) { // ID 540 to 543
      return new String[] {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","grainSize","strength","misalignment"}; 
    } else if (processId >= BLOTCHY_REL && processId < (BLOTCHY_REL+4)) { // ID 544 to 547
      return new String[] {"amount","spreadHorizontal","spreadVertical","variance","amountPerBlotch","grainSize","strengthFactor","misalignment"}; 
    } else if (processId == OLD_MODULE_ID) {
      return OLD_PARAMETER_ENCODINGS;
    } else {
      return getParameterEncodingNames();
    }
  }

  /**
   * For each of the 13 old slots, gives the index to read in the legacy array, or -1 when that
   * layout has no such value. The 400 family lacks grain size and gradient, and takes strength and
   * misalignment from 5 and 6. The fallback maps slots 0 to 12 to themselves.
   */
  private int[] getOldParameterIndexes( int processId ) {
    if (processId >= BLOTCHY_ID && processId < (BLOTCHY_ID+3)) { // ID 400, 401 and 402
      return new int[] {0,1,2,3,4,-1,-1,5,6}; 
    } else if (processId >= BLOTCHY2_ID && processId < (BLOTCHY2_ID+4)) { // ID 405 to 408
      return new int[] {0,1,2,3,4,5,-1,6,7}; 
    } else if (processId >= BLOTCHY3_ID && processId < (BLOTCHY3_ID+4)) { // ID 410 to 413
      return new int[] {0,1,2,3,4,5,-1,6,7}; 
    } else if (processId >= BLOTCHY_NEW && processId < (BLOTCHY_NEW+4)) { // ID 540 to 543
      return new int[] {0,1,2,3,4,5,-1,6,7}; 
    } else if (processId >= BLOTCHY_REL && processId < (BLOTCHY_REL+4)) { // ID 544 to 547
      return new int[] {0,1,2,3,4,5,-1,6,7}; 
    } else {
        return new int[] {AMOUNT,SPREAD_HORIZONTAL,SPREAD_VERTICAL,VARIANCE,AMOUNT_STREAKS,GRAIN_SIZE,GRAIN_GRADIENT,STRENGTH,MISALIGN,OLD_IS_RELATIVE,OLD_IS_PAPER_ONLY,OLD_IS_INVERT,OLD_IS_UNDER_DEVELOPMENT};
    }
  }

  /**
   * Every ID this module handles, including the current one, resolves to MODULE_ID; any other ID
   * yields -1.
   */
  @Override
  public int migrateModuleId(int processId, double[] parameterValues) {
    if (processId == MODULE_ID || processId == OLD_MODULE_ID || migrates(processId)) {
      return MODULE_ID;
    } else {
      return -1;
    }
  }

  /**
   * Current values are returned as the same array. Other IDs are built into the 13-slot layout,
   * where unmapped slots stay 0 and gradient is forced to 1, then converted into the 12-slot
   * layout.
   */
  @Override
  public double[] migrateParameters(int processId, double[] parameterValues) { 
    if (processId == MODULE_ID) {
      return parameterValues;
    } else {
      double[] oldPar;
      if (processId == OLD_MODULE_ID) {
        oldPar = parameterValues;
      } else {
        oldPar = new double[OLD_PARAMETER_ENCODINGS.length]; 
        int[] indexes = getOldParameterIndexes( processId );
        for ( int i=0; i<indexes.length; i++ ) {
          if ( indexes[i] >= 0 && indexes[i] < parameterValues.length ) {
            oldPar[i] = parameterValues[indexes[i]];
          }
        }
        oldPar[GRAIN_GRADIENT] = 1.0;
        oldPar[OLD_IS_INVERT] = 0.0;
        oldPar[OLD_IS_PAPER_ONLY] =  0.0;
        oldPar[OLD_IS_UNDER_DEVELOPMENT] =  0.0;
        // In the 400 family, 401 means paper only and 402 under-development; the rebuilt 13-slot
        // array is then passed back in as OLD_MODULE_ID for conversion.
        if (processId >= BLOTCHY_ID && processId < (BLOTCHY_ID+3)) { // ID 400, 401 and 402
          oldPar[GRAIN_SIZE] = 0.0;
          oldPar[STRENGTH] = parameterValues[5];
          oldPar[MISALIGN] = parameterValues[6]; 
          if ( processId == BLOTCHY_ID+1 ) {
            oldPar[OLD_IS_PAPER_ONLY] =  1.0;
          } else if (processId == BLOTCHY_ID+2) {
            oldPar[OLD_IS_UNDER_DEVELOPMENT] =  1.0;
          }
          return migrateParameters(OLD_MODULE_ID, oldPar);
        } else {        
          // The fixId chain reduces a family ID to its variant 0 to 3, e.g. 412 becomes 2. The 544
          // family becomes relative too, so 547 becomes variant 3 with relative set.
          processId = fixId(processId, BLOTCHY2_ID);
          processId = fixId(processId, BLOTCHY3_ID);
          processId = fixId(processId, BLOTCHY_NEW);
          if (processId >= BLOTCHY_REL && processId < BLOTCHY_REL+4) {
            processId -= BLOTCHY_REL;
            oldPar[OLD_IS_RELATIVE] = 1.0;
          }
          // An ID still above 3 here belongs to no legacy family, and the 13-slot array is
          // returned without conversion.
          if ( processId > 3 ) {
            return oldPar;
          }
          // Variant bits: 1 and 3 set paper only, 2 and 3 set under-development, and 0 leaves both
          // flags clear.
          if ( processId == 1 || processId == 3 ) {
            oldPar[OLD_IS_PAPER_ONLY] =  1.0;
          }
          if ( processId == 2 || processId == 3 ) {
            oldPar[OLD_IS_UNDER_DEVELOPMENT] =  1.0;
          }
        }
      }
      // Slots 0 to 8 are copied directly (length 12 minus 3), and relative moves from old slot 9.
      // Paper only takes precedence over invert, so an old set with both flags gives APPLY_MODE 2.
      double[] newPar = new double[PARAMETER_ENCODINGS.length];
      for ( int i=0; i<newPar.length-3; i++ ) {
        newPar[i] = oldPar[i];
      }
      newPar[IS_RELATIVE] = oldPar[OLD_IS_RELATIVE];      
      if (oldPar[OLD_IS_UNDER_DEVELOPMENT] != 0) {
        newPar[DEV_MODE] = 1.0;
      } else {
        newPar[DEV_MODE] = 0.0;
      }
      if (oldPar[OLD_IS_PAPER_ONLY] != 0) {
        newPar[APPLY_MODE] = 2.0;
      } else if (oldPar[OLD_IS_INVERT] != 0) {
        newPar[APPLY_MODE] = 1.0;
      } else {
        newPar[APPLY_MODE] = 0.0;
      }
      return newPar; 
    } 
  }  
  
  /**
   * Lists the same legacy ranges as the methods above plus ID 1300; MODULE_ID itself is not
   * included and is checked separately in migrateModuleId.
   */
  @Override
  public boolean migrates(int processId) {
    return (processId >= BLOTCHY_ID && processId < (BLOTCHY_ID+3)) || (processId >= BLOTCHY2_ID && processId < (BLOTCHY2_ID+4))
            || (processId >= BLOTCHY3_ID && processId < (BLOTCHY3_ID+4)) 
            || (processId >= BLOTCHY_NEW && processId < (BLOTCHY_NEW+4))
            || (processId >= BLOTCHY_REL && processId < (BLOTCHY_REL+4))
            || processId == OLD_MODULE_ID;
  }

  /**
   * Only the relative flag is a boolean; the two mode slots are multi-selects instead.
   */
  @Override
  public boolean isBoolean(int dimension) {
    return dimension == IS_RELATIVE;
  }
  
  @Override
  public boolean isMultiSelect(int parameter) {
    return parameter == DEV_MODE || parameter == APPLY_MODE;
  }  

  /**
   * Labels come from the inherited over/under and apply-mode arrays, translated for the locale;
   * any other parameter gets an empty list.
   */
  @Override
  public List<String> getMultiSelectLabels(int parameter, String locale) {
    if (parameter == DEV_MODE) {
      return getTranslated(locale, getStandardLanguages(), DEV_MODES_OVER_UNDER, DEV_MODES_OVER_UNDER_DE, DEV_MODES_OVER_UNDER_ES, DEV_MODES_OVER_UNDER_FR);
    } else if (parameter == APPLY_MODE) {
      return getTranslated(locale, getStandardLanguages(), APPLY_MODES, APPLY_MODES_DE, APPLY_MODES_ES, APPLY_MODES_FR);
    } else {
      return new ArrayList<>();
    }
  }

  /**
   * Only the horizontal spread reports a partner; the vertical spread, which
   * flipHorizontalAndVertical swaps with it, returns false here.
   */
  @Override
  public boolean hasPartnerParameter( int parameter ) {
    return parameter == SPREAD_HORIZONTAL;
  } 
}
