/*
 * Holds a toning recipe (shadow, midtone and highlight colors, five curves and optional
 * lookup-table sources) and turns it into a lookup table with one row per index. parse and encode
 * convert it to and from JSON, and the version field decides whether the midtone curve is stored
 * and which curve generator builds the default table. setupLookupTable tries its sources in a
 * fixed order: embedded encoded data, embedded LutDefinition, a named file in the preferences
 * lookup directory, then the V3.5 or V4.0 curve generator. Failures fall back to the table of a
 * default-constructed instance. Reading a named file can overwrite this instance's
 * lookupDefinition, colors and curves, so that call changes the object's state.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.lut.LutDefinition;
import de.pelmelia.digitalLith.lut.LutGenerator;
import de.pelmelia.digitalLith.sdk.Polynomial;
import de.pelmelia.json.JsonObject;
import de.pelmelia.json.JsonParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

public class ColoringDefinition
{
   /**
    * Used in place of a requested size of 0, and as the widest image row accepted from an image
    * lookup file before it is scaled down.
    */
   public static final int MAX_LOOKUP_SIZE = 10000;
   /**
    * Version codes stored in the JSON version attribute; VERSION_35 selects the generator without
    * a midtone curve and omits that curve from encode.
    */
   public static final int VERSION_35 = 0;
   public static final int VERSION_40 = 1;

   public static final boolean USE_LOOKUP_FACTOR = false;

   private Color shadowColor;
   private Color midtoneColor;
   private Color highlightColor;
   /**
    * Curves are turned into cubic splines by the generators; midtoneCurve is read only by
    * setupLookupTableV40.
    */
   private CurveDescriptor shadowCurve;
   private CurveDescriptor midtoneCurve;
   private CurveDescriptor highlightCurve;
   private CurveDescriptor saturationCurve;
   private CurveDescriptor fadingCurve;
   
   /**
    * Set true only by the version constructor; the argument-list constructors leave it false, and
    * it takes part in equals and hashCode.
    */
   private boolean useCurves = false;
   
   private int version;
   private String lookupTableName;
   /**
    * Encoded table string decoded by Util.decodeLut; when non-empty it is tried before every other
    * source in setupLookupTable.
    */
   private String lookupTableData;
   /**
    * Parsed table definition; parse clears lookupTableData when this is present, and
    * setupLookupTableFromFile can assign it from a .lut file.
    */
   private LutDefinition lookupDefinition;
   /**
    * Passed to LutGenerator.generateLut for every table source; the setter replaces values of 0 or
    * below with 1.0.
    */
   private double lookupGradient;
   private LutGenerator.DistMethod lookupMethod;

   /**
    * JSON attribute names shared by parse and encode, so renaming one breaks reading of stored
    * definitions.
    */
   private static final String SHADOW_COLOR_ELEMENT = "shadowColor";
   private static final String MIDTONE_COLOR_ELEMENT = "midtoneColor";
   private static final String HIGHLIGHT_COLOR_ELEMENT = "highlightColor";

   private static final String SHADOW_CURVE_ELEMENT = "shadowCurve";
   private static final String MIDTONE_CURVE_ELEMENT = "midtoneCurve";
   private static final String HIGHLIGHT_CURVE_ELEMENT = "highlightCurve";
   private static final String SATURATION_CURVE_ELEMENT = "saturationCurve";
   private static final String FADING_CURVE_ELEMENT = "fadingCurve";

   private static final String VERSION_ELEMENT = "version";

   private static final String LOOKUP_TABLE_ELEMENT = "lookupTable";
   private static final String LOOKUP_TABLE_DATA_ELEMENT = "lookupTableData";
   private static final String LOOKUP_DEFINITION_ELEMENT = "lookupTableDefinition";
   private static final String LOOKUP_GRADIENT_ELEMENT = "lookupGradient";
   private static final String LOOKUP_FACTOR_ELEMENT = "lookupFactor";

   private static final String LOOKUP_METHOD_ELEMENT = "lookupMethod";

   private static final String RED_ELEMENT = "red";
   private static final String GREEN_ELEMENT = "green";
   private static final String BLUE_ELEMENT = "blue";

   /**
    * Construct a new instance of the class for V3.5
    * 
    */
   public ColoringDefinition ()
   {
      // Delegates to the version constructor, so a no-argument instance is a V3.5 definition with
      // default grays and curves and no lookup table.
      this(VERSION_35);
   }

   /**
    *
    * @param shadowColor
    * @param midtoneColor
    * @param highlightColor
    * @param shadowCurve
    * @param highlightCurve
    * @param saturationCurve
    * @param fadingCurve
    * @param lutName
    * @param lutData
    * @param lutDefinition
    * @param lutGradient
    * @param lutMethod
    */
   public ColoringDefinition (Color shadowColor, Color midtoneColor, Color highlightColor, CurveDescriptor shadowCurve, CurveDescriptor highlightCurve,
           CurveDescriptor saturationCurve, CurveDescriptor fadingCurve, String lutName, String lutData, LutDefinition lutDefinition, double lutGradient, LutGenerator.DistMethod lutMethod)
   {

      this.shadowColor = shadowColor;
      this.midtoneColor = midtoneColor;
      this.highlightColor = highlightColor;

      // This 3.5 constructor takes no midtone curve and builds the same fixed one as the version
      // constructor: (0,0), (0.5,0.8), (1,0).
      this.midtoneCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
      this.midtoneCurve.addPoint(new CoordinatePoint(0.5, 0.8f));

      // Curves are taken through copy() while colors and lookup values are stored as given; a null
      // curve argument fails here with a NullPointerException.
      this.shadowCurve = shadowCurve.copy();
      this.highlightCurve = highlightCurve.copy();
      this.saturationCurve = saturationCurve.copy();
      this.fadingCurve = fadingCurve.copy();
      this.lookupTableName = lutName;
      this.lookupTableData = lutData;
      this.lookupDefinition = lutDefinition;
      this.lookupGradient = lutGradient;
      this.lookupMethod = lutMethod;
      // Always VERSION_35, whatever the caller meant, which is how copy and parse keep a 3.5
      // definition a 3.5 one.
      this.version = VERSION_35;
   }
   
   public ColoringDefinition(int version)
   {
      this.version = version;
      
      this.shadowColor = Color.DARK_GRAY;
      this.midtoneColor = Color.GRAY;
      this.highlightColor = Color.LIGHT_GRAY;

      this.useCurves = true;
      
      // Shadow falls from 1 at x=0 to 0 at x=1 and highlight rises from 0 to 1, so shadow color
      // dominates the low end of the table and highlight the high end.
      this.shadowCurve = new CurveDescriptor(new CoordinatePoint(0.0, 1.0), new CoordinatePoint(1.0, 0.0));
      this.highlightCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 1.0));
      
      // Saturation is 0 at both ends and peaks at 1 at x=0.5, so the darkest and brightest entries
      // lose their color.
      this.saturationCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
      this.saturationCurve.addPoint(new CoordinatePoint(0.5, 1.0));
      
      this.fadingCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 1.0));
               
      this.midtoneCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
      this.midtoneCurve.addPoint(new CoordinatePoint(0.5, 0.8f));
      
      // Empty name and null data and definition make setupLookupTable fall through to the curve
      // generators.
      lookupTableName = "";
      lookupTableData = null;
      lookupDefinition = null;
      lookupGradient = 1.0;
      this.lookupMethod = LutGenerator.DistMethod.GIVEN;
   }
   
   /**
    *
    * @param shadowColor
    * @param midtoneColor
    * @param highlightColor
    * @param shadowCurve
    * @param midtoneCurve
    * @param highlightCurve
    * @param saturationCurve
    * @param fadingCurve
    * @param lutName
    * @param lutData
    * @param lutDefinition
    * @param lutGradient
    * @param lutMethod
    */
   public ColoringDefinition (Color shadowColor, Color midtoneColor, Color highlightColor, CurveDescriptor shadowCurve, CurveDescriptor midtoneCurve,
           CurveDescriptor highlightCurve, CurveDescriptor saturationCurve, CurveDescriptor fadingCurve, String lutName, String lutData, LutDefinition lutDefinition, double lutGradient, LutGenerator.DistMethod lutMethod)
   {

      // Same as the 3.5 list constructor except that the midtone curve is copied from the argument
      // and the version is set to VERSION_40.
      this.shadowColor = shadowColor;
      this.midtoneColor = midtoneColor;
      this.highlightColor = highlightColor;

      this.midtoneCurve = midtoneCurve.copy();
      this.shadowCurve = shadowCurve.copy();
      this.highlightCurve = highlightCurve.copy();
      this.saturationCurve = saturationCurve.copy();
      this.fadingCurve = fadingCurve.copy();
      this.lookupTableName = lutName;
      this.lookupTableData = lutData;
      this.lookupDefinition = lutDefinition;
      this.lookupGradient = lutGradient;
      this.lookupMethod = lutMethod;
      this.version = VERSION_40;
   }      

   /**
    *
    * @param shadow
    * @param midtone
    * @param highlight
    * @param tintContrast
    * @param saturation
    * @param setFlatten
    * @param lowLimit
    * @param highLimit
    * @param highFlatten
    */
   public ColoringDefinition (Color shadow, Color midtone, Color highlight, double tintContrast, double saturation, double setFlatten, double lowLimit, double highLimit, double highFlatten)
   {

      // Builds curves from scalar settings. With c=0.6 and saturation=0.5, shadowX = 0.6 +
      // 0.6*0.5/0.5 = 1.2, which exceeds 1, so shadowY = 1 - 1/1.2 ≈ 0.167 and shadowX becomes
      // 1.0. A saturation of 1.0 divides by zero in both endpoint formulas, which in double
      // arithmetic gives infinity or NaN, not an exception.
      double c = tintContrast;
      double shadowY = 1.0;
      double shadowX = 0.0;

      // shadow curve
      shadowX = c + c * saturation / (1.0 - saturation);
      if (shadowX > 1.0)
      {
         shadowY = 1.0 - 1.0 / shadowX;
         shadowX = 1.0;
      }
      else
         shadowY = 0.0;

      this.shadowCurve = new CurveDescriptor(new CoordinatePoint(0.0, 1.0), new CoordinatePoint(shadowX, shadowY));

      // highlight
      double highlightX = c - (1.0 - c) * saturation / (1.0 - saturation);
      double highlightY = 0.0;

      if (highlightX < 0.0)
      {
         highlightY = 1.0 - (1.0 - saturation) / (1.0 - c);
         highlightX = 0.0;
      }

      this.highlightCurve = new CurveDescriptor(new CoordinatePoint(highlightX, highlightY), new CoordinatePoint(1.0, 1.0));

      // fading
      if(lowLimit == 0.0 && highFlatten == 0.0) {
         this.fadingCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 1.0));
      } else {
         this.fadingCurve = new CurveDescriptor(new CoordinatePoint(0.0, lowLimit), new CoordinatePoint(1.0, 1.0-highFlatten));

         // Both polynomials are built even when their limit is 0; getFlatten then divides by zero,
         // but the loop guards below keep such a polynomial from being evaluated.
         Polynomial highPoly = getFlatten(highLimit, highFlatten);
         Polynomial lowPoly = getFlatten(setFlatten, lowLimit);

         for(int i = 1; i < 10; ++i) {
            float x = i / 10.0f;
            double y = x;
            // The high side is mirrored: the polynomial is evaluated at the distance 1-x from the
            // top and subtracted from 1. With highLimit=0.2 and highFlatten=0.1, getFlatten gives
            // 2.5t²+0.1, so at x=0.9 the point is 1 - 0.125 = 0.875. Between the two flattened
            // ranges the point stays on y=x.
            if(highLimit != 0.0 && x > 1.0-highLimit) {
               y = 1.0 - highPoly.eval(1.0 - x);
            } else if(setFlatten != 0.0 && x < setFlatten) {
               y = lowPoly.eval(x);
            }

            this.fadingCurve.addPoint(new CoordinatePoint(x, y));
         }
      }

      // set range of values
      this.highlightColor = highlight;
      this.midtoneColor = midtone;
      this.shadowColor = shadow;

      // saturation
      this.saturationCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
      this.saturationCurve.addPoint(new CoordinatePoint(0.5, 1.0));

      this.saturationCurve.addPoint(new CoordinatePoint(0.15f, 0.7f));
      this.saturationCurve.addPoint(new CoordinatePoint(0.3f, 0.95f));
      this.saturationCurve.addPoint(new CoordinatePoint(0.7f, 0.95f));
      this.saturationCurve.addPoint(new CoordinatePoint(0.85f, 0.7f));

      this.version = VERSION_35;
   }

   /**
    * Return a list of the names of any parameters that have invalid values in them
    *
    * @return
    */
   public List<String> invalidParameterNames ()
   {
      // Only the lookup gradient is checked; an empty list means every checked value is
      // acceptable. Entries are localized label texts from Util.getMessage, not field names.
      List<String> result = new ArrayList<>();

      if (this.lookupGradient <= 0.0)
         result.add(Util.getMessage("LOOKUP_GRADIENT_LABEL"));

      return result;
   }

   /**
    * Parse a Json object to get the color associated with it.
    *
    * @param colorDescriptor
    * @param defaultColor
    * @return The Color specified in the descriptor
    */
   private static Color parseColor (JsonObject colorDescriptor, Color defaultColor)
   {

      // A missing color object yields the default; a missing channel falls back to that channel of
      // the default, so {"red":200} over GRAY gives (200,128,128). Channel values outside 0 to 255
      // make the Color constructor throw IllegalArgumentException.
      if (colorDescriptor == null)
         return defaultColor;

      int red = colorDescriptor.getIntAttribute(RED_ELEMENT, defaultColor.getRed());
      int green = colorDescriptor.getIntAttribute(GREEN_ELEMENT, defaultColor.getGreen());
      int blue = colorDescriptor.getIntAttribute(BLUE_ELEMENT, defaultColor.getBlue());

      return new Color(red, green, blue);
   }

   /**
    *
    * @param descriptor
    * @return The color scheme descriptor
    */
   public static ColoringDefinition parse (JsonObject descriptor)
   {

      // The default instance supplies the fallback version (VERSION_35) and lookup method and is
      // returned as is for a null descriptor.
      ColoringDefinition defaultDefinition = new ColoringDefinition();

      if (descriptor == null)
         return defaultDefinition;
      
      // A descriptor without a version attribute is therefore read as a 3.5 definition.
      int version = descriptor.getIntAttribute(VERSION_ELEMENT, defaultDefinition.version);

      Color highlightColor = parseColor(descriptor.getAttribute(HIGHLIGHT_COLOR_ELEMENT), Color.LIGHT_GRAY);
      Color midtoneColor = parseColor(descriptor.getAttribute(MIDTONE_COLOR_ELEMENT), Color.GRAY);
      Color shadowColor = parseColor(descriptor.getAttribute(SHADOW_COLOR_ELEMENT), Color.DARK_GRAY);
      CurveDescriptor shadowCurve = CurveDescriptor.parse(descriptor.getAttribute(SHADOW_CURVE_ELEMENT));
      CurveDescriptor highlightCurve = CurveDescriptor.parse(descriptor.getAttribute(HIGHLIGHT_CURVE_ELEMENT));
      CurveDescriptor midtoneCurve = CurveDescriptor.parse(descriptor.getAttribute(MIDTONE_CURVE_ELEMENT));
      CurveDescriptor saturationCurve = CurveDescriptor.parse(descriptor.getAttribute(SATURATION_CURVE_ELEMENT));
      CurveDescriptor fadingCurve = CurveDescriptor.parse(descriptor.getAttribute(FADING_CURVE_ELEMENT));
      String lookupTableName = descriptor.getStringAttribute(LOOKUP_TABLE_ELEMENT, "");
      String lookupTableData = descriptor.getStringAttribute(LOOKUP_TABLE_DATA_ELEMENT, null);
      // An embedded definition wins over encoded data; the data is dropped so setupLookupTable and
      // encode see only the definition.
      LutDefinition lookupDefinition = LutDefinition.parse(descriptor.getAttribute(LOOKUP_DEFINITION_ELEMENT));
      if (lookupDefinition != null) {
         lookupTableData = null;
      }
      // Defaults to 1.0; a stored 0.0 is also turned into 1.0 below, while negative values are
      // kept and reported by invalidParameterNames.
      double lookupGradient = descriptor.getDoubleAttribute(LOOKUP_GRADIENT_ELEMENT, 1.0);

      // Enum.valueOf throws IllegalArgumentException when the stored method name matches no
      // DistMethod constant, so parse fails instead of falling back.
      LutGenerator.DistMethod lookupMethod = LutGenerator.DistMethod.valueOf(descriptor.getStringAttribute(LOOKUP_METHOD_ELEMENT, defaultDefinition.getLookupMethod().name()));

      // Upgrade LUT without scaling factor to use a factor of 1.0
      if (lookupGradient == 0.0)
         lookupGradient = 1.0;

         // The name is normalized to empty when absent, and cleared when encoded data is present,
         // so a file name never shadows the data.
         if (lookupTableName == null)
            lookupTableName = "";
         if (lookupTableData != null)
            lookupTableName = "";
      
      // Any version other than VERSION_35, including unknown numbers, goes to the 4.0 constructor,
      // which stores VERSION_40; a stored version of 7 is read back as 1.
      if(version == VERSION_35)
      {
         return new ColoringDefinition(shadowColor, midtoneColor, highlightColor, shadowCurve, highlightCurve, saturationCurve, fadingCurve, lookupTableName, lookupTableData, lookupDefinition, lookupGradient, lookupMethod);
      }
      else
      {
         return new ColoringDefinition(shadowColor, midtoneColor, highlightColor, shadowCurve, midtoneCurve, highlightCurve, saturationCurve, fadingCurve, lookupTableName, lookupTableData, lookupDefinition, lookupGradient, lookupMethod);
      }
   }

   /**
    *
    * @param color
    * @return An Json object representing the color
    */
   public static JsonObject encodeColor (Color color)
   {
      // Only red, green and blue are written, and parseColor builds opaque colors, so alpha does
      // not survive a round trip.
      JsonObject result = new JsonObject();
      result.addAttribute(RED_ELEMENT, color.getRed());
      result.addAttribute(GREEN_ELEMENT, color.getGreen());
      result.addAttribute(BLUE_ELEMENT, color.getBlue());

      return result;
   }

   /**
    *
    * @return A JsonObject representing this structure.
    */
   public JsonObject encode ()
   {
      JsonObject result = new JsonObject();

      result.addAttribute(VERSION_ELEMENT, version);

      result.addAttribute(HIGHLIGHT_COLOR_ELEMENT, encodeColor(this.highlightColor));
      result.addAttribute(MIDTONE_COLOR_ELEMENT, encodeColor(this.midtoneColor));
      result.addAttribute(SHADOW_COLOR_ELEMENT, encodeColor(this.shadowColor));

      result.addAttribute(SHADOW_CURVE_ELEMENT, this.shadowCurve.encode());
      // Mirrors the constructors: a 3.5 definition never stores its fixed midtone curve, so parse
      // rebuilds it.
      if(version != VERSION_35)
         result.addAttribute(MIDTONE_CURVE_ELEMENT, this.midtoneCurve.encode());
      result.addAttribute(HIGHLIGHT_CURVE_ELEMENT, this.highlightCurve.encode());
      result.addAttribute(SATURATION_CURVE_ELEMENT, this.saturationCurve.encode());
      result.addAttribute(FADING_CURVE_ELEMENT, this.fadingCurve.encode());

      if (this.lookupTableName != null)
         result.addAttribute(LOOKUP_TABLE_ELEMENT, this.lookupTableName);

      // Data is written only without a definition, matching the priority parse applies on reading.
      if (this.lookupTableData != null && this.lookupDefinition == null)
         result.addAttribute(LOOKUP_TABLE_DATA_ELEMENT, this.lookupTableData);

      if (this.lookupDefinition != null)
         result.addAttribute(LOOKUP_DEFINITION_ELEMENT, this.lookupDefinition.encode());

      if (this.lookupMethod != null)
         result.addAttribute(LOOKUP_METHOD_ELEMENT, this.lookupMethod.name());

      result.addAttribute(LOOKUP_GRADIENT_ELEMENT, this.lookupGradient);

      return result;
   }

   /**
    *
    * @return A duplicate of this descriptor instance
    */
   public ColoringDefinition copy ()
   {
      // Picks the constructor by version, so a 3.5 copy gets a freshly built fixed midtone curve
      // and any other version becomes VERSION_40. Curves are copied by the constructors, other
      // fields are shared, and useCurves is not carried over.
      if (version == VERSION_35)
         return new ColoringDefinition(this.shadowColor, this.midtoneColor, this.highlightColor, this.shadowCurve, this.highlightCurve, this.saturationCurve, this.fadingCurve, this.lookupTableName,
                 this.lookupTableData, this.lookupDefinition, this.lookupGradient, this.lookupMethod);
      else
         return new ColoringDefinition(this.shadowColor, this.midtoneColor, this.highlightColor, this.shadowCurve, this.midtoneCurve, this.highlightCurve, this.saturationCurve, this.fadingCurve, this.lookupTableName,
                 this.lookupTableData, this.lookupDefinition, this.lookupGradient, this.lookupMethod);

   }

   /**
    *
    * @param top
    * @param curve
    * @return The polynomial for curve
    */
   public static Polynomial getFlatten (double top, double curve)
   {
      // Builds p(t) = a·t³ + b·t² + curve with zero slope at t=0. Substituting shows p(top) = top
      // and p'(top) = 1, so the cubic joins the line y=t smoothly at t=top. With top=0.2 and
      // curve=0.1: a=0, b=2.5, p(0.1)=0.125, p(0.2)=0.2. A top of 0 divides by zero.
      double a = -(top - 2.0 * curve) / (top * top * top);
      double b = (2.0 * top - 3.0 * curve) / (top * top);
      double c = 0.0;
      double d = curve;

      return Polynomial.cubic(a, b, c, d);
   }

   /**
    *
    * @param size
    * @return The Lookup table for this definition at the specified size
    */
   public int[][] setupLookupTable (int size)
   {
      // Size 0 requests the largest table; any other size is used as is.
      if(size == 0)
         size = MAX_LOOKUP_SIZE;
      // Look for data encoded lookup table
      if (this.lookupTableData != null && !this.lookupTableData.isEmpty())
      {
         LutDefinition inDef = null;
         int[][] customLut;

         // A decoding failure is only logged and the method falls through to the next source,
         // unlike the definition branch below, which falls back to the default table.
         try
         {
            customLut = Util.decodeLut(this.lookupTableData, size);
            inDef = new LutDefinition(customLut);
            // The generator gets a fixed 1.0 at construction and the stored gradient only at
            // generateLut, in this branch and in the definition branch.
            LutGenerator generator = new LutGenerator(inDef, this.lookupMethod, 1.0);
            return generator.generateLut(size, lookupGradient);
         }
         catch (Exception e)
         {
            Util.logMessage(1, "Unable to decode embedded lookup table", e);
         }
      }
      // Look for an embedded lookup table definition
      if (this.lookupDefinition != null)
      {
         try
         {
            LutGenerator generator = new LutGenerator(this.lookupDefinition, this.lookupMethod, 1.0);
            return generator.generateLut(size, this.lookupGradient);
         }
         catch (Exception e)
         {
            Util.logMessage(1, "Unable to generate lookup table from definition: ", e);
            return setupGrayscaleLookupTable(size);
         }
      }
      // If there is an external LUT name use it
      if (this.lookupTableName != null && !this.lookupTableName.isEmpty())
      {
         return setupLookupTableFromFile(size);
      }
      // Use fixed curves for default LUT
      if(this.version == VERSION_35)
         return setupLookupTableV35(size);
         else
         return setupLookupTableV40(size);
   }

   /**
    * 
    * @param shadow
    * @param midtone
    * @param highlight
    * @param sFactor
    * @param mFactor
    * @param hFactor
    * @return Weighted sum of the 3 colors
    */
   public int blend (int shadow, int midtone, int highlight, double sFactor, double mFactor, double hFactor)
         {
            // Factors are normalized by their sum and each of the four 8-bit channels, alpha
            // included, is mixed with those weights. With 0xFF404040, 0xFF808080, 0xFFC0C0C0 and
            // factors 1, 0, 1, each color channel is 64*0.5 + 192*0.5 = 128, giving 0xFF808080. If
            // all three factors are 0, every weight is NaN and each channel casts to 0.
            double den = sFactor+mFactor+hFactor;
            double rs = sFactor / den;
            double rm = mFactor / den;
            double rh = hFactor / den;
            
            return (int) (((shadow>>24)&0xff)*rs + ((highlight>>24)&0xff)*rh + ((midtone>>24)&0xff)*rm) << 24
                    | (int) (((shadow&0xff0000)>>16)*rs + ((highlight&0xff0000)>>16)*rh + ((midtone&0xff0000)>>16)*rm) << 16
                    | (int) (((shadow&0xff00)>>8)*rs + ((highlight&0xff00)>>8)*rh + ((midtone&0xff00)>>8)*rm) << 8
                    | (int)  ((shadow&0xff)*rs + (highlight&0xff)*rh + (midtone&0xff)*rm);
         }
   
   /**
    *
    * @return True if no lutTableName is defined or the table exists
    */
   public boolean checkLookupTable ()
   {
      // The name is resolved in the lookup directory from Preferences; no name at all counts as
      // valid, since the curve generators are then used.
      if (lookupTableName != null && !lookupTableName.isEmpty())
      {
         File luts = Preferences.getPreferences().getLookupDirectory();
         File lut = new File(luts, this.lookupTableName);

         return lut.exists() && lut.canRead();
      }
      return true;
   }

   /**
    *
    * @param size
    * @return The contents of the lookup table
    */
   public int[][] setupLookupTableFromFile (int size)
   {
      int[][] result = new int[size][4];

      // Directory holding the lookup files
      File luts = Preferences.getPreferences().getLookupDirectory();

      // The extension test ignores case; any other name is read as an image.
      if (this.lookupTableName.toLowerCase().endsWith(".lut"))
      {
         try (BufferedReader input = new BufferedReader(new FileReader(new File(luts, this.lookupTableName))))
         {
            String line;
            StringBuilder sb = new StringBuilder();
            // Lines starting with # and blank lines are dropped and the rest are joined with
            // spaces before JSON parsing.
            while ((line = input.readLine()) != null)
            {
               line = line.trim();
               if (line.startsWith("#") || line.isEmpty())
                  continue;
               sb.append(" ").append(line);
            }

            JsonParser parser = new JsonParser();

            // Stored on this instance, so the parsed definition persists and also changes what
            // encode writes.
            this.lookupDefinition = LutDefinition.parse(parser.parse(sb.toString()));
            if (this.lookupDefinition == null)
               return setupGrayscaleLookupTable(size);
         }
         catch (Exception e)
         {
            Util.logMessage(1, "Unable to read lookup table from definition from file " + this.lookupTableName + ": ", e);
            return setupGrayscaleLookupTable(size);
         }

         try
         {
            LutGenerator generator = new LutGenerator(this.lookupDefinition, this.lookupMethod, 1.0);
            return generator.generateLut(size, this.lookupGradient);
         }
         catch (Exception e)
         {
            Util.logMessage(1, "Unable to generate lookup table from definition: ", e);
            return setupGrayscaleLookupTable(size);
         }
      }
      // Read contents of image
      try
      {
         // ImageIO.read returns null when no reader accepts the file; the resulting
         // NullPointerException is caught below and yields the default table.
         BufferedImage lutImage = ImageIO.read(new File(luts, this.lookupTableName));

         int scale = lutImage.getWidth();

         // Wider images are scaled to MAX_LOOKUP_SIZE by 1 pixel; only row 0 is ever read.
         if (scale > MAX_LOOKUP_SIZE)
         {
            lutImage = ImageScaler.scaleImage(lutImage, new Dimension(MAX_LOOKUP_SIZE, 1), false);
            scale = lutImage.getWidth();
         }

         if (scale == 0)
         {
            return setupGrayscaleLookupTable(size);
         }

         // Rows here are [index, red, green, blue], the input layout for LutDefinition, not the
         // [red, green, blue, alpha] layout the curve generators return.
         result = new int[scale][4];

         for (int i = 0; i < scale; i++)
         {
            int rgb = lutImage.getRGB(i, 0);

            Color c = new Color(rgb);

            result[i][0] = i;
            result[i][1] = c.getRed();
            result[i][2] = c.getGreen();
            result[i][3] = c.getBlue();
         }

         LutDefinition inDef = new LutDefinition(scale, result);

         try
         {
            // The one-argument generator is used, so the stored lookupMethod is not applied to
            // image tables, only the gradient.
            LutGenerator generator = new LutGenerator(inDef);
            result = generator.generateLut(size, this.lookupGradient);
         }
         catch (Exception e)
         {
            Util.logMessage(1, "Unable to generate lookup table from definition: ", e);
            return setupGrayscaleLookupTable(size);
         }
      }
      catch (Exception e)
      {
         Util.logMessage(1, "Unable to read lookup table from file " + this.lookupTableName + ": ", e);
         return setupGrayscaleLookupTable(size);
      }

      try
      {
         // Coloring stored in the same image file replaces this instance's version, colors and
         // curves, sharing the read objects without copying; if reading fails, the current values
         // stay and the generated table is still returned.
         ColoringDefinition coloring = Util.readColoringFromPNGImage(new File(luts, this.lookupTableName));

         this.version = coloring.version;
         this.shadowColor = coloring.shadowColor;
         this.midtoneColor = coloring.midtoneColor;
         this.highlightColor = coloring.highlightColor;
         this.useCurves = coloring.useCurves;
         this.shadowCurve = coloring.shadowCurve;
         this.highlightCurve = coloring.highlightCurve;
         this.saturationCurve = coloring.saturationCurve;
         this.fadingCurve = coloring.fadingCurve;
         this.midtoneCurve = coloring.midtoneCurve;
      }
      catch (Exception e)
      {

      }

      return result;
   }

   /**
    * Convenience method to set up a grayscale LUT without creating an explicit definition.
    * @param size
    */
   public int[][] setupGrayscaleLookupTable(int size)
   {
      // Builds a default V3.5 instance, which has no lookup sources, so its setupLookupTable goes
      // straight to the curve generator without reaching this method again.
      ColoringDefinition defaultDef = new ColoringDefinition();
      return defaultDef.setupLookupTable(size);
   }

   /**
    * Generate a LUT from the curves and colors (4.0 variant).
    *
    */
   
   public int[][] setupLookupTableV40 (int size)
   {
      // Unlike V3.5, the midtone weight comes from its own curve and the three raw curve values
      // are passed to blend, which normalizes them.
      int[][] result = new int[size][4];
      
      CubicSpline s = this.shadowCurve.getCubicSpline();
      CubicSpline m = this.midtoneCurve.getCubicSpline();
      CubicSpline h = this.highlightCurve.getCubicSpline();
      CubicSpline sat = this.saturationCurve.getCubicSpline();
      CubicSpline fade = this.fadingCurve.getCubicSpline();
      
      int shadow = this.shadowColor.getRGB();
      int midtone = this.midtoneColor.getRGB();
      int highlight = this.highlightColor.getRGB();
      
      for (int i = 0; i < size; ++i)
      {
         // Maps index 0 to 0 and size-1 to 1; a size of 1 divides 0 by 0 and gives NaN.
         float x = (float) i / (float) (size-1);
         
         double sv = s.serialEvaluate((double)x, 1.0, 0.0, 1.0);
         double mv = m.serialEvaluate((double)x, 1.0, 0.0, 1.0);
         double hv = h.serialEvaluate((double)x, 1.0, 0.0, 1.0);
                  
         // The clamped fading value serves both as HSB brightness and as the input to the
         // saturation curve.
         double fv = fade.serialEvaluate((double) x, (double) x, 0.0, 1.0);
         
         if(fv < 0.0)
            fv = 0.0;
         if(fv > 1.0)
            fv = 1.0;
         
         double sf = sat.evaluate(fv, 0.0, 1.0);
         if(sf < 0.0)
            sf = 0.0;
         if(sf > 1.0)
            sf = 1.0;
         
         // Hue and base saturation come from the blended color; brightness is replaced by fv and
         // saturation scaled by sf, and alpha is always 255.
         int rgb = blend(shadow, midtone, highlight, sv, mv, hv);
         
         Color base = new Color(rgb);
         float[] baseHSV = new float[3];
         
         baseHSV = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), baseHSV);
         base = new Color(Color.HSBtoRGB(baseHSV[0], baseHSV[1]*(float) sf, (float) fv));
         
         result[i][0] = base.getRed();
         result[i][1] = base.getGreen();
         result[i][2] = base.getBlue();
         result[i][3] = 255;
         
      }
      
      return result;
   }

   /**
    * Midtone weight is not read from a curve but taken as what shadow and highlight leave;
    * midtoneCurve is unused here.
    */
   public int[][] setupLookupTableV35 (int size)
   {
      // Pull shadow, highlight and midtone colors
      Color highlight = this.highlightColor;
      Color midtone = this.midtoneColor;
      Color shadow = this.shadowColor;

      int[][] result = new int[size][4];

      float[] hsb = new float[3];

      // Prepare curve splines
      CubicSpline sCurve = this.shadowCurve.getCubicSpline();
      CubicSpline hCurve = this.highlightCurve.getCubicSpline();
      CubicSpline sat = this.saturationCurve.getCubicSpline();
      CubicSpline fCurve = this.fadingCurve.getCubicSpline();

      for (int i = 0; i < size; i++)
      {
         double x = i / (size - 1.0f); // Normalized x coordinate

         // Shadow, midtone and highlight levels based on the curve values
         double s = sCurve.serialEvaluate(x, 1.0, 0.0, 1.0);
         double h = hCurve.serialEvaluate(x, 1.0, 0.0, 1.0);
         double m;
         
         if (s < 0.0) // Make sure it does not go negative
            s = 0.0;
         if (h < 0.0)
            h = 0.0;
         
         // Midtone is what's not shadow nor highlight
         m = 1.0 - s - h;
         
         if (m < 0.0)
            m = 0.0;

         double divisor = s + h + m;

         double sWeight = s / divisor;
         double hWeight = h / divisor;
         double mWeight = m / divisor;

         // Fading level is based on the fading curve
         double f = fCurve.serialEvaluate(x, x, 0.0, 1.0);

         if (f < 0.0)
            f = 0.0;
         if (f > 1.0)
            f = 1.0;

         // Saturation level based on the fading level and the saturation curve
         double saturation = sat.evaluate(f, 0.0, 1.0);

         if (saturation < 0.0)
            saturation = 0.0;
         if (saturation > 1.0)
            saturation = 1.0;

         // High light at level base on fading level
         float[] hHSB = Color.RGBtoHSB(highlight.getRed(), highlight.getGreen(), highlight.getBlue(), hsb);
         // Each color keeps its hue and saturation but takes brightness f before the three are
         // mixed in RGB by the weights.
         Color hColor = new Color(Color.HSBtoRGB(hHSB[0], hHSB[1], (float) f));

         // Shadow color at level based on fading level
         float[] sHSB = Color.RGBtoHSB(shadow.getRed(), shadow.getGreen(), shadow.getBlue(), hsb);
         Color sColor = new Color(Color.HSBtoRGB(sHSB[0], sHSB[1], (float) f));

         // Midtone color at level based on fading level
         float[] mHSB = Color.RGBtoHSB(midtone.getRed(), midtone.getGreen(), midtone.getBlue(), hsb);
         Color mColor = new Color(Color.HSBtoRGB(mHSB[0], mHSB[1], (float) f));

         // Color is the weighted sum of the 3 faded colors, converted back to hsb components
         hsb = Color.RGBtoHSB(
            (int)(hColor.getRed() * hWeight + sColor.getRed() * sWeight + mColor.getRed() * mWeight), 
            (int)(hColor.getGreen() * hWeight + sColor.getGreen() * sWeight + mColor.getGreen() * mWeight), 
            (int)(hColor.getBlue() * hWeight + sColor.getBlue() * sWeight + mColor.getBlue() * mWeight),
            mHSB
         );

         // Apply saturation level
         Color n = new Color(Color.HSBtoRGB(hsb[0], hsb[1] * (float) saturation, (float) f));

         result[i][0] = n.getRed();
         result[i][1] = n.getGreen();
         result[i][2] = n.getBlue();
         result[i][3] = 255;
      }

      return result;
   }   

   @Override
   public int hashCode ()
   {
      // Gradient enters as (int)(gradient*100), so 1.004 and 1.0 hash alike; equal gradients still
      // hash equally. lookupMethod takes part in neither hashCode nor equals.
      int hash = 7;
      hash = 43 * hash + Objects.hashCode(this.shadowColor);
      hash = 43 * hash + Objects.hashCode(this.midtoneColor);
      hash = 43 * hash + Objects.hashCode(this.highlightColor);
      hash = 43 * hash + Objects.hashCode(this.shadowCurve);
      hash = 43 * hash + Objects.hashCode(this.midtoneCurve);
      hash = 43 * hash + Objects.hashCode(this.highlightCurve);
      hash = 43 * hash + Objects.hashCode(this.saturationCurve);
      hash = 43 * hash + Objects.hashCode(this.fadingCurve);
      hash = 43 * hash + (this.useCurves ? 1 : 0);
      hash = 43 * hash + this.version;
      hash = 43 * hash + Objects.hashCode(this.lookupTableName);
      hash = 43 * hash + Objects.hashCode(this.lookupTableData);
      hash = 43 * hash + Objects.hashCode(this.lookupDefinition);
      hash = 43 * hash + (int) (this.lookupGradient*100.0);
      return hash;
   }

   @Override
   public boolean equals (Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      final ColoringDefinition other = (ColoringDefinition) obj;
        // Field-by-field comparison; instances differing only in lookupMethod are equal, and the
        // gradient must match exactly.
        if (this.useCurves != other.useCurves)
            return false;
        if (this.version != other.version)
            return false;
      if (!Objects.equals(this.lookupTableName, other.lookupTableName))
      {
         return false;
      }
      if (!Objects.equals(this.lookupTableData, other.lookupTableData))
      {
         return false;
      }
      if (!Objects.equals(this.shadowColor, other.shadowColor))
      {
         return false;
      }
      if (!Objects.equals(this.midtoneColor, other.midtoneColor))
      {
         return false;
      }
      if (!Objects.equals(this.highlightColor, other.highlightColor))
      {
         return false;
      }
      if (!Objects.equals(this.shadowCurve, other.shadowCurve))
      {
         return false;
      }
        if (!Objects.equals(this.midtoneCurve, other.midtoneCurve))
        {
            return false;
        }
      if (!Objects.equals(this.highlightCurve, other.highlightCurve))
      {
         return false;
      }
      if (!Objects.equals(this.saturationCurve, other.saturationCurve))
      {
         return false;
      }
      if (!Objects.equals(this.fadingCurve, other.fadingCurve))
      {
         return false;
      }
      if (!Objects.equals(this.lookupDefinition, other.lookupDefinition))
      {
         return false;
      }
      return this.lookupGradient == other.lookupGradient;
   }

   public Color getShadowColor ()
   {
      return shadowColor;
   }

   public void setShadowColor (Color shadowColor)
   {
      this.shadowColor = shadowColor;
   }

   public Color getMidtoneColor ()
   {
      return midtoneColor;
   }

   public void setMidtoneColor (Color midtoneColor)
   {
      this.midtoneColor = midtoneColor;
   }

   public Color getHighlightColor ()
   {
      return highlightColor;
   }

   public void setHighlightColor (Color highlightColor)
   {
      this.highlightColor = highlightColor;
   }

   /**
    * Getters return the stored curve objects, so edits through them change this definition
    * directly.
    */
   public CurveDescriptor getShadowCurve ()
   {
      return shadowCurve;
   }

   /**
    * Stores the given curve as is, unlike the constructors, which take copies.
    */
   public void setShadowCurve (CurveDescriptor shadowCurve)
   {
      this.shadowCurve = shadowCurve;
   }

   public CurveDescriptor getMidtoneCurve ()
   {
      return midtoneCurve;
   }

   public void setMidtoneCurve (CurveDescriptor midtoneCurve)
   {
      this.midtoneCurve = midtoneCurve;
   }

   public CurveDescriptor getHighlightCurve ()
   {
      return highlightCurve;
   }

   public void setHighlightCurve (CurveDescriptor highlightCurve)
   {
      this.highlightCurve = highlightCurve;
   }

   public CurveDescriptor getSaturationCurve ()
   {
      return saturationCurve;
   }

   public void setSaturationCurve (CurveDescriptor saturationCurve)
   {
      this.saturationCurve = saturationCurve;
   }

   public CurveDescriptor getFadingCurve ()
   {
      return fadingCurve;
   }

   public void setFadingCurve (CurveDescriptor fadingCurve)
   {
      this.fadingCurve = fadingCurve;
   }

   public boolean isUseCurves ()
   {
      return useCurves;
   }

   public void setUseCurves (boolean useCurves)
   {
      this.useCurves = useCurves;
   }

   public int getVersion ()
   {
      return version;
   }

   /**
    * Changing the version switches which generator setupLookupTable uses and whether encode writes
    * the midtone curve.
    */
   public void setVersion (int version)
   {
      this.version = version;
   }

   public String getLookupTableName ()
   {
      return lookupTableName;
   }

   public void setLookupTableName (String lookupTableName)
   {
      this.lookupTableName = lookupTableName;
   }

   public String getLookupTableData ()
   {
      return lookupTableData;
   }

   public void setLookupTableData (String lookupTableData)
   {
      this.lookupTableData = lookupTableData;
   }

   public LutDefinition getLookupDefinition ()
   {
      return lookupDefinition;
   }

   public void setLookupDefinition (LutDefinition lookupDefinition)
   {
      this.lookupDefinition = lookupDefinition;
   }

   public double getLookupGradient ()
   {
      return lookupGradient;
   }

   public void setLookupGradient (double lookupGradient)
   {
      // Values of 0 or below become 1.0, so -2 is stored as 1.0; negative gradients can still
      // arrive through the constructors.
      this.lookupGradient = (lookupGradient <= 0.0) ? 1.0 : lookupGradient;
   }

   public void setLookupMethod (LutGenerator.DistMethod lookupMethod)
   {
      this.lookupMethod = lookupMethod;
   }

   public LutGenerator.DistMethod getLookupMethod ()
   {
      return lookupMethod;
   }

}
