/*
 * Holds a toning setup made of three tint colors, five curves and lookup-table settings, reads and
 * writes it as JSON through parse and encode, and turns it into a table of int rows through
 * setupLookupTable. That method picks its source in a fixed order: embedded table data, then a
 * LutDefinition, then a named file in the preferences lookup directory, and only then rows
 * computed from the curves by the 3.5 or 4.0 algorithm chosen by version. All constructors except
 * the version one run the version constructor first to fill defaults, then overwrite and clamp
 * fields. generateVariance rewrites the hue and saturation gradients and must run before the table
 * is built for its random values to count. Reading a named file can overwrite this object's
 * lookupDefinition, version, colors and curves.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.lut.LutDefinition;
import de.pelmelia.digitalLith.lut.LutGenerator;
import de.pelmelia.digitalLith.lut.LutGenerator.DistMethod;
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
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Instances are mutable and have no synchronization, and setupLookupTableFromFile and
 * generateVariance change fields while computing, so a definition reused after building a table
 * may no longer hold the values it was created with.
 */
public class ColoringDefinition {

    /**
     * Used in two places: as the table size when setupLookupTable is asked for size 0, and as the
     * widest image row setupLookupTableFromFile reads before it scales the image down to this
     * width.
     */
    public static final int MAX_LOOKUP_SIZE = 10000;
    /**
     * Version codes stored in the version field and the JSON "version" key. Only VERSION_35 is
     * tested for directly, so any other number is handled like VERSION_40: it gets the
     * midtone-curve algorithm, and encode writes its midtone curve.
     */
    public static final int VERSION_35 = 0;
    public static final int VERSION_40 = 1;
    public static final boolean USE_LOOKUP_FACTOR = false;
    /**
     * Floor for the three gradients in parse, the gradient setters and generateVariance, so a zero
     * or negative value is raised to this tiny positive number instead of reaching the lookup
     * generator.
     */
    public static final double MIN_GRADIENT = 0.000001;

    /**
     * The three tint colors. encode writes only their red, green and blue, so any alpha set here
     * is lost in a JSON round trip.
     */
    private Color shadowColor;
    private Color midtoneColor;
    private Color highlightColor;

    /**
     * Tone-weight curves, each evaluated per table entry to give its color's share of the mix.
     * Only setupLookupTableV40 reads the midtone curve; the 3.5 algorithm derives the midtone
     * share from the other two.
     */
    private CurveDescriptor shadowCurve;
    private CurveDescriptor midtoneCurve;
    private CurveDescriptor highlightCurve;

    /**
     * The fading curve maps the table position to a luminance, and the saturation curve is then
     * evaluated at that clamped luminance, not at the table position.
     */
    private CurveDescriptor saturationCurve;
    private CurveDescriptor fadingCurve;

    /**
     * Compared in equals and hashCode, settable, and replaced by the value read from a PNG
     * coloring; encode does not write it.
     */
    private boolean  useCurves = false;

    /**
     * Picks the curve algorithm when no lookup source is set; setupLookupTableFromFile may replace
     * it with the version read from an image.
     */
    private int              version;
    private String           lookupTableName;
    /**
     * Encoded table text for Util.decodeLut. setupLookupTable tries it first, yet parse and encode
     * both drop it when a lookupDefinition is present.
     */
    private String           lookupTableData;
    /**
     * Stored by reference, also by copy(), so copies share one LutDefinition.
     * setupLookupTableFromFile assigns this field after reading a .lut file, which makes later
     * setupLookupTable calls use it ahead of the file name.
     */
    private LutDefinition    lookupDefinition;
    /**
     * Passed to every generateLut call; the constructors, parse and setter keep it positive.
     */
    private double           lookupGradient;
    private DistMethod       lookupMethod;

    /**
     * Passed to generateLut with lookupGradient; when the matching auto flag is set,
     * generateVariance overwrites it.
     */
    private double           lookupHueGradient;
    private double           lookupSatGradient;

    private double           lookupVariance; // 0.0 - 100.0
    /**
     * When true, generateVariance replaces the matching gradient with 1.0 or a random value around
     * 1.0; when false the stored gradient is left alone.
     */
    private boolean          lookupHueAutoTakeGradient;
    private boolean          lookupSatAutoTakeGradient;

    /**
     * JSON keys read by parse and written by encode. Renaming one makes previously saved
     * definitions lose that setting, which parse then fills from the defaults.
     */
    private static final String SHADOW_COLOR_ELEMENT              = "shadowColor";
    private static final String MIDTONE_COLOR_ELEMENT             = "midtoneColor";
    private static final String HIGHLIGHT_COLOR_ELEMENT           = "highlightColor";
    private static final String SHADOW_CURVE_ELEMENT              = "shadowCurve";
    private static final String MIDTONE_CURVE_ELEMENT             = "midtoneCurve";
    private static final String HIGHLIGHT_CURVE_ELEMENT           = "highlightCurve";
    private static final String SATURATION_CURVE_ELEMENT          = "saturationCurve";
    private static final String FADING_CURVE_ELEMENT              = "fadingCurve";
    private static final String VERSION_ELEMENT                   = "version";
    private static final String LOOKUP_TABLE_ELEMENT              = "lookupTable";
    private static final String LOOKUP_TABLE_DATA_ELEMENT         = "lookupTableData";
    private static final String LOOKUP_DEFINITION_ELEMENT         = "lookupTableDefinition";
    private static final String LOOKUP_GRADIENT_ELEMENT           = "lookupGradient";
    private static final String LOOKUP_METHOD_ELEMENT             = "lookupMethod";
    private static final String LOOKUP_HUE_GRADIENT_ELEMENT       = "lookupHueGradient";
    private static final String LOOKUP_SAT_GRADIENT_ELEMENT       = "lookupSatGradient";
    private static final String LOOKUP_VARIANCE_ELEMENT           = "lookupVariance";
    private static final String LOOKUP_HUE_AUTO_GRADIENT          = "lookupHueAutoTakeGradient";
    private static final String LOOKUP_SAT_AUTO_GRADIENT          = "lookupSatAutoTakeGradient";

    /**
     * Component keys inside each color object, shared by parseColor and encodeColor.
     */
    private static final String RED_ELEMENT                       = "red";
    private static final String GREEN_ELEMENT                     = "green";
    private static final String BLUE_ELEMENT                      = "blue";

    /**
     * Default constructor. This will create a version 3.5 coloring definition.
     */
    public ColoringDefinition() {
        // Delegates to the version constructor, so a plain new definition is 3.5 with gray colors
        // and no lookup source; setupGrayscaleLookupTable relies on exactly that.
        this (VERSION_35);
    }

    /**
     * Default constructor. This will create a specific version coloring definition.
     *
     * @param version coloring definition version (0=3.5, 1=4.0)
     */
    public ColoringDefinition(int version) {
        // Every other constructor runs this one first and then overwrites fields, so the values
        // below remain for anything not overwritten, such as the midtone curve in the split-point
        // constructor.
        this.version = version;

        // DARK_GRAY, GRAY and LIGHT_GRAY have zero saturation, so tables computed from these
        // defaults are gray ramps.
        shadowColor = Color.DARK_GRAY;
        midtoneColor = Color.GRAY;
        highlightColor = Color.LIGHT_GRAY;

        useCurves = true;
        // Default curves: the shadow weight falls from 1 at black to 0 at white, the highlight
        // weight rises the opposite way, and the saturation and midtone curves peak in the middle
        // with both ends at 0.
        shadowCurve = new CurveDescriptor(new CoordinatePoint(0.0, 1.0), new CoordinatePoint(1.0, 0.0));
        highlightCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 1.0));
        saturationCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
        saturationCurve.addPoint(new CoordinatePoint(0.5, 1.0));
        fadingCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 1.0));
        midtoneCurve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
        midtoneCurve.addPoint(new CoordinatePoint(0.5, 0.8f));

        // No name, data or definition is set, so setupLookupTable falls through to the
        // curve-computed table.
        lookupTableName = "";
        lookupTableData = null;
        lookupDefinition = null;
        // Gradients start at 1.0 and variance at 0, so generateVariance leaves both auto gradients
        // at 1.0 until a variance is set.
        lookupGradient = 1.0;
        lookupMethod = LutGenerator.DistMethod.GIVEN;

        lookupHueGradient = 1.0;
        lookupSatGradient = 1.0;
        lookupVariance = 0.0;
        lookupHueAutoTakeGradient = true;
        lookupSatAutoTakeGradient = true;
    }

    /**
     * Get a definition for version 3.5 definitions.
     *
     * @param shadowColor
     * @param midtoneColor
     * @param highlightColor
     * @param shadowCurve
     * @param highlightCurve
     * @param saturationCurve
     * @param fadingCurve
     * @param lookupTableName
     * @param lookupTableData
     * @param lookupDefinition
     * @param lookupGradient
     * @param lookupMethod
     * @param lookupVariance
     * @param lookupHueAutoTakeGradient
     * @param lookupSatAutoTakeGradient
     * @param lookupHueGradient
     * @param lookupSatGradient
     */
    public ColoringDefinition(Color shadowColor, Color midtoneColor, Color highlightColor, CurveDescriptor shadowCurve, CurveDescriptor highlightCurve, CurveDescriptor saturationCurve, CurveDescriptor fadingCurve, String lookupTableName, String lookupTableData, LutDefinition lookupDefinition, double lookupGradient, DistMethod lookupMethod,
            double lookupVariance, boolean lookupHueAutoTakeGradient, boolean lookupSatAutoTakeGradient, double lookupHueGradient, double lookupSatGradient) {
        // The 3.5 form takes no midtone curve. A fixed three-point curve is supplied because the
        // private constructor calls copy() on it and needs a non-null value.
        this (VERSION_35, shadowColor, midtoneColor, highlightColor, shadowCurve, getV35MidtoneCurve(), highlightCurve, saturationCurve, fadingCurve,
                lookupTableName, lookupTableData, lookupDefinition, lookupGradient, lookupMethod,
                lookupVariance, lookupHueAutoTakeGradient, lookupSatAutoTakeGradient, lookupHueGradient, lookupSatGradient);
    }

    /**
     * Builds a fresh curve on each call; its points match the default midtone curve set in the
     * version constructor.
     */
    private static final CurveDescriptor getV35MidtoneCurve () {
        // we have to simulate the real curve behaviour. the cubic spline algorithm takes the endpoints and the endpoints of the
        // neighboring vectors into account, to control the curvature. If we have only two points, this will be a straight
        // line, but we actually enter a third point, which makes it a little curvy. so we will do this here as well.
        CurveDescriptor curve = new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 0.0));
        curve.addPoint(new CoordinatePoint(0.5, 0.8f));
        return curve;
    }

    /**
     * Get a definition for version 4.0 definitions.
     *
     * @param shadowColor
     * @param midtoneColor
     * @param highlightColor
     * @param shadowCurve
     * @param midtoneCurve
     * @param highlightCurve
     * @param saturationCurve
     * @param fadingCurve
     * @param lookupTableName
     * @param lookupTableData
     * @param lookupDefinition
     * @param lookupGradient
     * @param lookupMethod
     * @param lookupVariance
     * @param lookupHueAutoTakeGradient
     * @param lookupSatAutoTakeGradient
     * @param lookupHueGradient
     * @param lookupSatGradient
     */
    public ColoringDefinition(Color shadowColor, Color midtoneColor, Color highlightColor, CurveDescriptor shadowCurve, CurveDescriptor midtoneCurve, CurveDescriptor highlightCurve, CurveDescriptor saturationCurve, CurveDescriptor fadingCurve,
            String lookupTableName, String lookupTableData, LutDefinition lookupDefinition, double lookupGradient, DistMethod lookupMethod, double lookupVariance,
            boolean lookupHueAutoTakeGradient, boolean lookupSatAutoTakeGradient, double lookupHueGradient, double lookupSatGradient) {
        // Same as the 3.5 form except that the caller's midtone curve is kept and the version is
        // VERSION_40.
        this (VERSION_40, shadowColor, midtoneColor, highlightColor, shadowCurve, midtoneCurve, highlightCurve, saturationCurve, fadingCurve,
                lookupTableName, lookupTableData, lookupDefinition, lookupGradient, lookupMethod,
                lookupVariance, lookupHueAutoTakeGradient, lookupSatAutoTakeGradient, lookupHueGradient, lookupSatGradient);
    }

    /**
     * Main constructor for a tool specific version. This will take over the passed parameters, but validate
     * them.
     *
     * @param shadowColor
     * @param midtoneColor
     * @param highlightColor
     * @param shadowCurve
     * @param midtoneCurve if version = VERSION_35, any non-null value can be passed.
     * @param highlightCurve
     * @param saturationCurve
     * @param fadingCurve
     * @param lookupTableName
     * @param lookupTableData
     * @param lookupDefinition
     * @param lookupGradient
     * @param lookupMethod
     * @param lookupVariance
     * @param lookupHueAutoTakeGradient
     * @param lookupSatAutoTakeGradient
     * @param lookupHueGradient
     * @param lookupSatGradient
     */
    private ColoringDefinition(int version, Color shadowColor, Color midtoneColor, Color highlightColor, CurveDescriptor shadowCurve, CurveDescriptor midtoneCurve, CurveDescriptor highlightCurve, CurveDescriptor saturationCurve, CurveDescriptor fadingCurve,
            String lookupTableName, String lookupTableData, LutDefinition lookupDefinition, double lookupGradient, DistMethod lookupMethod, double lookupVariance,
            boolean lookupHueAutoTakeGradient, boolean lookupSatAutoTakeGradient, double lookupHueGradient, double lookupSatGradient) {

        // Fills the defaults first; everything below replaces them. Curves are stored through
        // copy(), so the caller keeps its own instances, while colors and the LutDefinition are
        // stored as passed. A null curve fails with a NullPointerException at its copy() call.
        this(version);

        this.shadowColor = shadowColor;
        this.midtoneColor = midtoneColor;
        this.highlightColor = highlightColor;

        this.midtoneCurve = midtoneCurve.copy();
        this.shadowCurve = shadowCurve.copy();
        this.highlightCurve = highlightCurve.copy();
        this.saturationCurve = saturationCurve.copy();
        this.fadingCurve = fadingCurve.copy();

        this.lookupTableName = lookupTableName;
        this.lookupTableData = lookupTableData;
        this.lookupDefinition = lookupDefinition;

        // A gradient of zero or below becomes 1.0 here, not MIN_GRADIENT as in the setters: -2
        // gives 1.0, while 0.5 is kept.
        this.lookupGradient = (lookupGradient <= 0) ? 1.0 : lookupGradient;
        this.lookupMethod = lookupMethod;

        // Clamps the variance to 0..100: 150 is stored as 100 and -5 as 0.
        if (lookupVariance > 100.0) {
            this.lookupVariance = 100.0;
        } else if (lookupVariance < 0.0) {
            this.lookupVariance = 0.0;
        } else {
            this.lookupVariance = lookupVariance;
        }

        this.lookupHueAutoTakeGradient = lookupHueAutoTakeGradient;
        this.lookupSatAutoTakeGradient = lookupSatAutoTakeGradient;
        this.lookupHueGradient = (lookupHueGradient <= 0) ? 1.0 : lookupHueGradient;
        this.lookupSatGradient = (lookupSatGradient <= 0) ? 1.0 : lookupSatGradient;
    }

    /**
     * This constructor will return a V3.5 coloring definition
     *
     * @param shadowColor
     * @param midtoneColor
     * @param highlightColor
     * @param splitPoint
     * @param splitBalance
     * @param blackClipWidth
     * @param blackFadeHeight
     * @param whiteClipWidth
     * @param whiteFadeHeight
     */
    public ColoringDefinition(Color shadowColor, Color midtoneColor, Color highlightColor, double splitPoint, double splitBalance, double blackClipWidth, double blackFadeHeight, double whiteClipWidth, double whiteFadeHeight) {

        // Starts from the 3.5 defaults, then rebuilds the shadow, highlight, fading and saturation
        // curves from the split and clip settings; the midtone curve keeps its default.
        this(VERSION_35);

        double startX, startY;
        double endX, endY;

        // Shadow curve: from (0, 1) down to the end point derived from split point and balance
        endX = splitPoint + splitPoint * splitBalance / (1 - splitBalance);
        endY = 0;
        // An end point past 1 is pulled back to x = 1 and raised instead. Example: splitPoint 0.5
        // and splitBalance 0.6 give endX = 0.5 + 0.5*0.6/0.4 = 1.25, so the end becomes (1, 1 -
        // 1/1.25) = (1, 0.2). With balance 0 the end is simply (splitPoint, 0).
        if (endX > 1) {
            endY = 1 - 1 / endX;
            endX = 1;
        }
        shadowCurve = new CurveDescriptor(new CoordinatePoint(0, 1), new CoordinatePoint(endX, endY));

        // Highlight curve: from the start point derived from split point and balance up to (1, 1)
        startX = splitPoint - (1 - splitPoint) * splitBalance / (1 - splitBalance);
        startY = 0;
        // Mirror of the shadow case: splitPoint 0.5 and balance 0.6 give startX = 0.5 -
        // 0.5*0.6/0.4 = -0.25, so the start becomes (0, 1 - 0.4/0.5) = (0, 0.2). With balance 0
        // both curves touch zero at the split point itself.
        if (startX < 0) {
            startX = 0;
            startY = 1 - (1 - splitBalance) / (1 - splitPoint);
        }
        highlightCurve = new CurveDescriptor(new CoordinatePoint(startX, startY), new CoordinatePoint(1, 1));

        // Fade curve: lifted black end, lowered white end, flattened within the clip widths
        if (blackFadeHeight == 0 && whiteFadeHeight == 0) {
            // With no fade at either end the fading curve is the identity, so luminance equals the
            // table position.
            fadingCurve = new CurveDescriptor(new CoordinatePoint(0, 0), new CoordinatePoint(1, 1));
        } else {
            // The black end is lifted to blackFadeHeight and the white end lowered to 1 -
            // whiteFadeHeight; heights 0.1 and 0.05 give end points (0, 0.1) and (1, 0.95).
            fadingCurve = new CurveDescriptor(new CoordinatePoint(0, blackFadeHeight), new CoordinatePoint(1, 1 - whiteFadeHeight));

            // Both polynomials are built even when a clip width is 0, where getFlatten divides by
            // zero; the loop below evaluates one only when its width is nonzero.
            Polynomial flatWhite = getFlatten(whiteClipWidth, whiteFadeHeight);
            Polynomial flatBlack = getFlatten(blackClipWidth, blackFadeHeight);

            double y, x;

            // Adds nine inner points at 0.1 through 0.9. Points outside both clip zones lie on y =
            // x. The white test runs first, so it wins where the zones overlap, and near white the
            // polynomial is mirrored as y = 1 - f(1 - x).
            for (int i = 1; i < 10; ++i) {
                // x comes from float division, so 0.8 is held as 0.800000011920929, just above the
                // double 1 - 0.2; with whiteClipWidth 0.2 the point at 0.8 is therefore already
                // flattened.
                x = i / 10f;
                y = x;

                if (whiteClipWidth != 0 && x > 1 - whiteClipWidth) {
                    y = 1 - flatWhite.eval(1 - x);
                } else if (blackClipWidth != 0 && x < blackClipWidth) {
                    y = flatBlack.eval(x);
                }

                fadingCurve.addPoint(new CoordinatePoint(x, y));
            }
        }

        // now we come back to colors:
        this.highlightColor = highlightColor;
        // Colors are assigned here because this(VERSION_35) had set the gray defaults.
        this.midtoneColor = midtoneColor;
        this.shadowColor = shadowColor;

        // standard saturation curve is: hsx(0,0), hsx(1,0), hsx(0.5,1)
        saturationCurve = new CurveDescriptor(new CoordinatePoint(0, 0), new CoordinatePoint(1, 0));
        // Besides the endpoints, five points are added symmetrically about 0.5: 0.7 at 0.15 and
        // 0.85, 0.95 at 0.3 and 0.7, and 1 at 0.5, giving shoulders that the default saturation
        // curve lacks.
        saturationCurve.addPoint(new CoordinatePoint(0.5f, 1));
        saturationCurve.addPoint(new CoordinatePoint(0.15f, 0.7f));
        saturationCurve.addPoint(new CoordinatePoint(0.3f, 0.95f));
        saturationCurve.addPoint(new CoordinatePoint(0.7f, 0.95f));
        saturationCurve.addPoint(new CoordinatePoint(0.85f, 0.7f));
    }

    /**
     * Collects a localized label for each parameter that fails its check; only lookupGradient is
     * checked, and an empty list means nothing failed.
     */
    public List<String> invalidParameterNames() {
        List<String> invalids = new ArrayList<>();

        if (lookupGradient <= 0) {
            invalids.add(Util.getMessage("LOOKUP_GRADIENT_LABEL"));
        }

        return invalids;
    }

    /**
     * This will read the "red", "green" and "blue" properties of the specified JSON object and return the resulting color.
     * If the specified object is null, the specified default color is returned; missing properties take the
     * corresponding component of the default color.
     *
     * @param colorElement a JSON object retrieved from the parse function
     * @param defaultColor the default color to use in case any/all values are missing or the element is null
     * @return a color built from the passed JSON element, or the defaultColor if the element was null.
     */
    private static Color parseColor(JsonObject colorElement, Color defaultColor) {

        if (colorElement == null) {
            return defaultColor;
        }

        // Each absent component falls back on its own, so {"red": 255} with default GRAY gives
        // (255, 128, 128).
        int red = colorElement.getIntAttribute(RED_ELEMENT, defaultColor.getRed());
        int green = colorElement.getIntAttribute(GREEN_ELEMENT, defaultColor.getGreen());
        int blue = colorElement.getIntAttribute(BLUE_ELEMENT, defaultColor.getBlue());

        // Components outside 0..255 make the Color constructor throw IllegalArgumentException.
        return new Color(red, green, blue);
    }

    /**
     * Call before setupLookupTable for the randomized gradients to be used. Each call draws fresh
     * values, hue first and then saturation, so a seeded Random gives repeatable results.
     */
    public void generateVariance(Random randomizer) {

        if (lookupVariance > 0) {
            if (lookupHueAutoTakeGradient) {
                // With a variance of v percent the gradient is 1 - v/100 plus a draw from [0,
                // 2v/100): v = 20 gives a value in [0.8, 1.2), and v = 100 gives [0, 2), where a
                // draw of exactly 0 is raised to MIN_GRADIENT.
                lookupHueGradient = 1.0 - lookupVariance / 100.0 + randomizer.nextDouble() * 2 * lookupVariance / 100.0;
                if (lookupHueGradient <= 0) {
                    lookupHueGradient = MIN_GRADIENT;
                }
            }

            if (lookupSatAutoTakeGradient) {
                lookupSatGradient = 1.0 - lookupVariance / 100.0 + randomizer.nextDouble() * 2 * lookupVariance / 100.0;
                if (lookupSatGradient <= 0) {
                    lookupSatGradient = MIN_GRADIENT;
                }
            }
        } else {
            // Without variance, auto gradients are reset to 1.0, undoing any earlier random value.
            if (lookupHueAutoTakeGradient) {
                lookupHueGradient = 1.0;
            }

            if (lookupSatAutoTakeGradient) {
                lookupSatGradient = 1.0;
            }

        }
    }

    /**
     * A null object returns a default definition directly, and missing keys take that default's
     * values. Fields are read, reconciled and clamped here, then passed to the private
     * constructor, which clamps the gradients and variance again and copies the curves.
     */
    public static ColoringDefinition parse(JsonObject coloringElement) {
        ColoringDefinition coloringDef = new ColoringDefinition();

        if (coloringElement == null) {
            return coloringDef;
        }

        // Falls back to 0 (VERSION_35) when the key is absent.
        int version = coloringElement.getIntAttribute(VERSION_ELEMENT, coloringDef.version);

        Color highlightColor = parseColor(coloringElement.getAttribute(HIGHLIGHT_COLOR_ELEMENT), Color.LIGHT_GRAY);
        Color midtoneColor = parseColor(coloringElement.getAttribute(MIDTONE_COLOR_ELEMENT), Color.GRAY);
        Color shadowColor = parseColor(coloringElement.getAttribute(SHADOW_COLOR_ELEMENT), Color.DARK_GRAY);

        CurveDescriptor shadowCurve = CurveDescriptor.parse(coloringElement.getAttribute(SHADOW_CURVE_ELEMENT));
        CurveDescriptor highlightCurve = CurveDescriptor.parse(coloringElement.getAttribute(HIGHLIGHT_CURVE_ELEMENT));
        // 3.5 data has no midtone curve key because encode skips it. Whatever
        // CurveDescriptor.parse returns for the missing key is what gets stored, and the 3.5 table
        // builder never reads it.
        CurveDescriptor midtoneCurve = CurveDescriptor.parse(coloringElement.getAttribute(MIDTONE_CURVE_ELEMENT));

        CurveDescriptor saturationCurve = CurveDescriptor.parse(coloringElement.getAttribute(SATURATION_CURVE_ELEMENT));
        CurveDescriptor luminanceCurve = CurveDescriptor.parse(coloringElement.getAttribute(FADING_CURVE_ELEMENT));

        String lookupTable = coloringElement.getStringAttribute(LOOKUP_TABLE_ELEMENT, "");
        String lookupTableData = coloringElement.getStringAttribute(LOOKUP_TABLE_DATA_ELEMENT, null);

        LutDefinition lutDef = LutDefinition.parse(coloringElement.getAttribute(LOOKUP_DEFINITION_ELEMENT));
        double lookupHueGradient = coloringElement.getDoubleAttribute(LOOKUP_HUE_GRADIENT_ELEMENT, coloringDef.lookupHueGradient);
        double lookupSatGradient = coloringElement.getDoubleAttribute(LOOKUP_SAT_GRADIENT_ELEMENT, coloringDef.lookupSatGradient);
        double lookupVariance = coloringElement.getDoubleAttribute(LOOKUP_VARIANCE_ELEMENT, coloringDef.lookupVariance);
        boolean lookupHueAutoTakeGradient = coloringElement.getBooleanAttribute(LOOKUP_HUE_AUTO_GRADIENT, coloringDef.lookupHueAutoTakeGradient);
        boolean lookupSatAutoTakeGradient = coloringElement.getBooleanAttribute(LOOKUP_SAT_AUTO_GRADIENT, coloringDef.lookupSatAutoTakeGradient);

        // make sure, embedded LUT data is not used unless neccessary
        if (lutDef != null) {
            // A definition takes precedence over embedded data. Dropping the data here keeps
            // setupLookupTable, which tries data first, from bypassing the definition.
            lookupTableData = null;
        }

        double lookupGradient = coloringElement.getDoubleAttribute(LOOKUP_GRADIENT_ELEMENT, 1.0);
        // Enum.valueOf throws IllegalArgumentException for an unknown method name, so a misspelled
        // value aborts the whole parse; an absent one falls back to GIVEN.
        DistMethod lookupMethod = DistMethod.valueOf(coloringElement.getStringAttribute(LOOKUP_METHOD_ELEMENT, coloringDef.getLookupMethod().name()));

        // Flooring to MIN_GRADIENT happens before the constructor, so a stored 0 comes back as
        // MIN_GRADIENT rather than the constructor's 1.0.
        if (lookupGradient <= ColoringDefinition.MIN_GRADIENT) {
            lookupGradient = ColoringDefinition.MIN_GRADIENT;
        }
        if (lookupHueGradient <= ColoringDefinition.MIN_GRADIENT) {
            lookupHueGradient = ColoringDefinition.MIN_GRADIENT;
        }

        if (lookupSatGradient <= ColoringDefinition.MIN_GRADIENT) {
            lookupSatGradient = ColoringDefinition.MIN_GRADIENT;
        }

        if (lookupVariance > 100.0) {
            lookupVariance = 100;
        } else if (lookupVariance < 0.0) {
            lookupVariance = 0.0;
        }

        // Keeps the name non-null whatever getStringAttribute returns.
        if (lookupTable == null) {
            lookupTable = "";
        }

        // Embedded data clears the name, so a definition beats data and data beats a name; a
        // definition and a name can still both survive.
        if (lookupTableData != null) {
            lookupTable = "";
        }

        return new ColoringDefinition(version, shadowColor, midtoneColor, highlightColor, shadowCurve, midtoneCurve, highlightCurve, saturationCurve, luminanceCurve,
                lookupTable, lookupTableData, lutDef, lookupGradient, lookupMethod,
                lookupVariance, lookupHueAutoTakeGradient, lookupSatAutoTakeGradient, lookupHueGradient, lookupSatGradient);
    }

    /**
     * This will encode the color as a JSON object with red, green and blue attributes.
     *
     * @param color the color to encode as a JSON object
     * @return the JSON object representing the color
     */
    public static JsonObject encodeColor(Color color) {
        // Alpha is not written; parseColor builds an opaque Color from the three components.
        JsonObject colorElement = new JsonObject();
        colorElement.addAttribute(RED_ELEMENT, color.getRed());
        colorElement.addAttribute(GREEN_ELEMENT, color.getGreen());
        colorElement.addAttribute(BLUE_ELEMENT, color.getBlue());
        return colorElement;
    }

    /**
     * Writes all settings except useCurves. The midtone curve is left out for VERSION_35, and a
     * null name, method or definition is skipped. Colors and curves are encoded unconditionally,
     * so each must be set.
     */
    public JsonObject encode() {
        JsonObject coloringElement = new JsonObject();

        coloringElement.addAttribute(VERSION_ELEMENT, version);

        coloringElement.addAttribute(HIGHLIGHT_COLOR_ELEMENT, encodeColor(highlightColor));
        coloringElement.addAttribute(MIDTONE_COLOR_ELEMENT, encodeColor(midtoneColor));
        coloringElement.addAttribute(SHADOW_COLOR_ELEMENT, encodeColor(shadowColor));

        coloringElement.addAttribute(SHADOW_CURVE_ELEMENT, shadowCurve.encode());
        if (version != VERSION_35) {
            coloringElement.addAttribute(MIDTONE_CURVE_ELEMENT, midtoneCurve.encode());
        }
        coloringElement.addAttribute(HIGHLIGHT_CURVE_ELEMENT, highlightCurve.encode());

        coloringElement.addAttribute(SATURATION_CURVE_ELEMENT, saturationCurve.encode());
        coloringElement.addAttribute(FADING_CURVE_ELEMENT, fadingCurve.encode());

        if (lookupTableName != null) {
            coloringElement.addAttribute(LOOKUP_TABLE_ELEMENT, lookupTableName);
        }
        // Data is written only without a definition, matching parse, which discards data when a
        // definition is present.
        if ((lookupTableData != null) && (lookupDefinition == null)) {
            coloringElement.addAttribute(LOOKUP_TABLE_DATA_ELEMENT, lookupTableData);
        }
        if (lookupDefinition != null) {
            coloringElement.addAttribute(LOOKUP_DEFINITION_ELEMENT, lookupDefinition.encode());
        }
        if (lookupMethod != null) {
            coloringElement.addAttribute(LOOKUP_METHOD_ELEMENT, lookupMethod.name());
        }
        coloringElement.addAttribute(LOOKUP_GRADIENT_ELEMENT, lookupGradient);

        coloringElement.addAttribute(LOOKUP_VARIANCE_ELEMENT, lookupVariance);
        coloringElement.addAttribute(LOOKUP_HUE_GRADIENT_ELEMENT, lookupHueGradient);
        coloringElement.addAttribute(LOOKUP_SAT_GRADIENT_ELEMENT, lookupSatGradient);

        coloringElement.addAttribute(LOOKUP_HUE_AUTO_GRADIENT, lookupHueAutoTakeGradient);
        coloringElement.addAttribute(LOOKUP_SAT_AUTO_GRADIENT, lookupSatAutoTakeGradient);
        return coloringElement;
    }

    /**
     * Runs through the private constructor, so curves are copied while colors and the
     * LutDefinition are shared, and the gradients and variance pass through its clamps again.
     */
    public ColoringDefinition copy() {
        return new ColoringDefinition(version, shadowColor, midtoneColor, highlightColor, shadowCurve, midtoneCurve, highlightCurve, saturationCurve, fadingCurve,
                lookupTableName, lookupTableData, lookupDefinition, lookupGradient, lookupMethod,
                lookupVariance, lookupHueAutoTakeGradient, lookupSatAutoTakeGradient, lookupHueGradient, lookupSatGradient);
    }

    /*
     * f(0) = flatt
     * f'(0) = 0
     * f(cwl) = cwl
     * f'(cwl) = 1
     */
    public static Polynomial getFlatten(double clipWidth, double flatt) {
        // Solves the four conditions above for f(x) = a x³ + b x² + flatt, the first two arguments
        // being a = -(w - 2h)/w³ and b = (2w - 3h)/w² with w = clipWidth and h = flatt. Example: w
        // = 0.2 and h = 0.1 give a = 0 and b = 2.5, so f(0.2) = 0.1 + 2.5*0.04 = 0.2 and f'(0.2) =
        // 2*2.5*0.2 = 1. A width of 0 divides by zero.
        return Polynomial.cubic(-(clipWidth - 2 * flatt) / (clipWidth * clipWidth * clipWidth), (2 * clipWidth - 3 * flatt) / (clipWidth * clipWidth), 0, flatt);
    }

    public int[][] setupLookupTable(int preferredLookupSize) {

        // A size of 0 selects MAX_LOOKUP_SIZE for every branch below.
        if (preferredLookupSize == 0) {
            preferredLookupSize = MAX_LOOKUP_SIZE;
        }

        // A decoding or generation failure here is only logged; control falls through to the
        // definition, file and curve sources rather than returning a gray table.
        if ((lookupTableData != null) && (!lookupTableData.isEmpty())) {

            LutDefinition lutDefinition = null;

            try {
                int lutSize = preferredLookupSize;

                int[][] originalLut = Util.decodeLut(lookupTableData, lutSize);
                lutDefinition = new LutDefinition(originalLut);

                LutGenerator generator = new LutGenerator(lutDefinition, lookupMethod, 1.0);
                return generator.generateLut(lutSize, this.lookupGradient,
                        lookupHueGradient, lookupSatGradient);
            } catch (Exception exc) {
                Util.logMessage(1, "Unable to decode embedded lookup table", exc);
            }
        }

        // Unlike the data branch, a failure with a definition returns the gray table instead of
        // trying the file name.
        if (lookupDefinition != null) {
            try {
                LutGenerator generator = new LutGenerator(lookupDefinition, lookupMethod, 1.0);
                return generator.generateLut(preferredLookupSize, this.lookupGradient,
                        lookupHueGradient, lookupSatGradient);
            } catch (Exception exc) {
                Util.logMessage(1, "Unable to generate lookup table from definition: ", exc);
                return setupGrayscaleLookupTable(preferredLookupSize);
            }
        }

        // setupLookupTableFromFile may assign lookupDefinition, so on a later call the definition
        // branch above runs instead of this one.
        if (lookupTableName != null && !lookupTableName.isEmpty()) {
            return setupLookupTableFromFile(preferredLookupSize);
        }

        // Reached only when no lookup source is set.
        if (this.version == VERSION_35) {
            return setupLookupTableV35(preferredLookupSize);
        } else {
            return setupLookupTableV40(preferredLookupSize);
        }
    }

    /**
     * Each weight is its tone over the sum: tones 1, 1, 2 give 0.25, 0.25, 0.5, so a shadow red of
     * 200, midtone red 100 and highlight red 0 mix to 50 + 25 + 0 = 75. Each channel is truncated
     * to int. If the tones sum to 0, every weight is NaN, and the int casts turn each channel into
     * 0.
     */
    public int blend(int shadowRGB, int midtoneRGB, int highlightRGB, double shadowTone, double midtoneTone, double highlightTone) {
        double totalTone = (shadowTone + highlightTone + midtoneTone);
        double shadowFactor = shadowTone / totalTone;
        double midtoneFactor = midtoneTone / totalTone;
        double highlightFactor = highlightTone / totalTone;

        // The mask after >> 24 removes sign extension, so an opaque alpha of 255 stays 255 instead
        // of becoming -1.
        int blendedAlpha = (int) ((((shadowRGB >> 24) & 0xFF) * shadowFactor) + (((highlightRGB >> 24) & 0xFF) * highlightFactor) + (((midtoneRGB >> 24) & 0xFF) * midtoneFactor));
        int blendedRed = (int) ((((shadowRGB & 0xFF0000) >> 16) * shadowFactor) + (((highlightRGB & 0xFF0000) >> 16) * highlightFactor) + (((midtoneRGB & 0xFF0000) >> 16) * midtoneFactor));
        int blendedGreen = (int) ((((shadowRGB & 0xFF00) >> 8) * shadowFactor) + (((highlightRGB & 0xFF00) >> 8) * highlightFactor) + (((midtoneRGB & 0xFF00) >> 8) * midtoneFactor));
        int blendedBlue = (int) (((shadowRGB & 0xFF) * shadowFactor) + ((highlightRGB & 0xFF) * highlightFactor) + ((midtoneRGB & 0xFF) * midtoneFactor));

        return (blendedAlpha << 24) | (blendedRed << 16) | (blendedGreen << 8) | blendedBlue;
    }

    /**
     * Check if the lookup table (if any) exists
     *
     * @return true if present
     */
    public boolean checkLookupTable() {

        // Without a name there is nothing to check, so true is returned. With a name, only the
        // file in the preferences lookup directory is tested, not embedded data or a definition.
        if ((lookupTableName != null) && !lookupTableName.isEmpty()) {
            File lookupDirectory = Preferences.getPreferences().getLookupDirectory();
            File lookupTableFile = new File(lookupDirectory, lookupTableName);
            return (lookupTableFile.exists() && lookupTableFile.canRead());
        }

        return true;
    }

    public int[][] setupLookupTableFromFile(int size) {
        int[][] lut = new int[size][4];

        // read the lookup table from the PNG / LUT file
        File lookupDirectory = Preferences.getPreferences().getLookupDirectory();

        // A .lut name, in any letter case, is read as text: lines are trimmed, lines starting with
        // # and empty lines are skipped, and the rest are joined with spaces into one JSON
        // document.
        if (lookupTableName.toLowerCase().endsWith(".lut")) {
            try {
                try (BufferedReader reader = new BufferedReader(new FileReader(new File(lookupDirectory, lookupTableName)))) {
                    String line;
                    StringBuilder jsonBuilder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.startsWith("#")) {
                            // skip comment lines
                        } else if (line.isEmpty()) {
                            // skip empty lines
                        } else {
                            jsonBuilder.append(" ").append(line);
                        }
                    }

                    // The parsed definition goes into the lookupDefinition field, not a local, so
                    // it outlives this call; a null result gives the gray table.
                    lookupDefinition = LutDefinition.parse(new JsonParser().parse(jsonBuilder.toString()));
                    if (lookupDefinition == null) {
                        return setupGrayscaleLookupTable(size);
                    }
                }
            } catch (Exception exc) {
                Util.logMessage(1, "Unable to read lookup table from definition from file " + lookupTableName + ": ", exc);
                return setupGrayscaleLookupTable(size);
            }

            try {
                // Uses lookupMethod, whereas the image branch below builds its generator without
                // one.
                LutGenerator generator = new LutGenerator(lookupDefinition, lookupMethod, 1.0);
                return generator.generateLut(size, this.lookupGradient,
                        lookupHueGradient, lookupSatGradient);
            } catch (Exception exc) {
                Util.logMessage(1, "Unable to generate lookup table from definition: ", exc);
                return setupGrayscaleLookupTable(size);
            }
        } else {
            try {
                // ImageIO.read returns null for a format it cannot decode, so getWidth then
                // throws, and the outer catch returns the gray table.
                BufferedImage lookupImage = ImageIO.read(new File(lookupDirectory, lookupTableName));

                int lookupWidth = lookupImage.getWidth();
                // Images wider than MAX_LOOKUP_SIZE are scaled to that width and one pixel high;
                // either way only row 0 is read.
                if (lookupWidth > ColoringDefinition.MAX_LOOKUP_SIZE) {
                    lookupImage = ImageScaler.scaleImage(lookupImage, new Dimension(ColoringDefinition.MAX_LOOKUP_SIZE, 1), false);
                    lookupWidth = lookupImage.getWidth();
                }

                if (lookupWidth == 0) {
                    return setupGrayscaleLookupTable(size);
                }

                // Each row holds the pixel index and its red, green and blue; new Color(argb)
                // drops the alpha.
                int[][] originalLut = new int[lookupWidth][4];
                for (int x = 0; x < lookupWidth; ++x) {
                    int argb = lookupImage.getRGB(x, 0);
                    Color color = new Color(argb);
                    originalLut[x][0] = x;
                    originalLut[x][1] = color.getRed();
                    originalLut[x][2] = color.getGreen();
                    originalLut[x][3] = color.getBlue();
                }

                LutDefinition lutDefinition = new LutDefinition(lookupWidth, originalLut);
                try {
                    LutGenerator generator = new LutGenerator(lutDefinition);
                    lut = generator.generateLut(size, this.lookupGradient,
                            lookupHueGradient, lookupSatGradient);
                } catch (Exception exc) {
                    Util.logMessage(1, "Unable to generate lookup table from definition: ", exc);
                    return setupGrayscaleLookupTable(size);
                }

                // try to read coloring information from PNG image
                try {
                    // On success, the version, colors, useCurves and all five curves of this
                    // object are replaced by the coloring stored in the image, and failures are
                    // ignored. The returned table is already built, so the new values only affect
                    // later calls such as encode or the curve builders.
                    ColoringDefinition coloringDefinition = Util.readColoringFromPNGImage(new File(lookupDirectory, lookupTableName));
                    version = coloringDefinition.version;

                    shadowColor = coloringDefinition.shadowColor;
                    midtoneColor = coloringDefinition.midtoneColor;
                    highlightColor = coloringDefinition.highlightColor;

                    useCurves = coloringDefinition.useCurves;

                    shadowCurve = coloringDefinition.shadowCurve;
                    highlightCurve = coloringDefinition.highlightCurve;
                    saturationCurve = coloringDefinition.saturationCurve;
                    fadingCurve = coloringDefinition.fadingCurve;
                    midtoneCurve = coloringDefinition.midtoneCurve;
                } catch (Exception exc) {
                    // ignore
                }
            } catch (Exception exc) {
                Util.logMessage(1, "Unable to read lookup table from file " + lookupTableName + ": ", exc);
                return setupGrayscaleLookupTable(size);
            }
        }

        return lut;
    }

    public int[][] setupGrayscaleLookupTable(int size) {
        // A fresh default definition has no lookup source and gray colors, so this yields the 3.5
        // curve table in gray at the requested size.
        return new ColoringDefinition().setupLookupTable(size);
    }

    /**
     * For each entry the three colors are weighted by their curves and blended. The blend keeps
     * its hue, its saturation is scaled by the saturation curve, and its brightness is set to the
     * faded luminance. Rows hold red, green, blue and 255.
     */
    public int[][] setupLookupTableV40(int size) {
        int[][] lut = new int[size][4];

        // prepare the curves
        CubicSpline shadowSpline = shadowCurve.getCubicSpline();
        CubicSpline midtoneSpline = midtoneCurve.getCubicSpline();
        CubicSpline highlightSpline = highlightCurve.getCubicSpline();

        CubicSpline saturationSpline = saturationCurve.getCubicSpline();
        CubicSpline luminanceSpline = fadingCurve.getCubicSpline();

        int shadowRGB = shadowColor.getRGB();
        int midtoneRGB = midtoneColor.getRGB();
        int highlightRGB = highlightColor.getRGB();

        // iterate over the LUT, generate each shade
        for (int i = 0; i < size; i++) {
            // Position from 0 to 1 across the table; with size 256, entry 51 sits at 0.2.
            double x = i / (size - 1.0f);

            // get the color blending information
            double shadowTone = shadowSpline.serialEvaluate(x, 1.0, 0.0, 1.0);
            double midtoneTone = midtoneSpline.serialEvaluate(x, 1.0, 0.0, 1.0);
            double highlightTone = highlightSpline.serialEvaluate(x, 1.0, 0.0, 1.0);

            // extract the luminance
            double luminanceCutoff = luminanceSpline.serialEvaluate(x, x, 0.0, 1.0);

            if (luminanceCutoff < 0.0) {
                luminanceCutoff = 0.0;
            }
            if (luminanceCutoff > 1.0) {
                luminanceCutoff = 1.0;
            }

            // extract the saturation
            double saturation = saturationSpline.evaluate(luminanceCutoff, 0.0, 1.0);
            // Saturation is looked up by luminance, so the fading curve also shifts where the
            // saturation peak falls.
            if (saturation < 0.0) {
                saturation = 0.0;
            }
            if (saturation > 1.0) {
                saturation = 1.0;
            }

            // blend the colors based on the factor between 0 and 1
            int blendRGB = blend(shadowRGB, midtoneRGB, highlightRGB, shadowTone, midtoneTone, highlightTone);

            // new Color(int) ignores the blended alpha; only RGB goes into the HSB conversion.
            Color blendColor = new Color(blendRGB);

            // convert luminance and saturation back to RGB
            float[] hsbVals = new float[3];
            Color.RGBtoHSB(blendColor.getRed(), blendColor.getGreen(), blendColor.getBlue(), hsbVals);
            // The curve scales the blend's own saturation: 1 keeps it, and 0 gives a gray with
            // brightness luminanceCutoff.
            int luminanceRGB = Color.HSBtoRGB(hsbVals[0], hsbVals[1] * (float) saturation, (float) luminanceCutoff);
            Color finalShade = new Color(luminanceRGB);

            lut[i][0] = finalShade.getRed();
            lut[i][1] = finalShade.getGreen();
            lut[i][2] = finalShade.getBlue();
            lut[i][3] = 255;
        }

        return lut;
    }

    /**
     * Differs from 4.0 in two ways: the midtone weight is derived from the shadow and highlight
     * curves, and each color is brought to the current luminance before mixing as well as after.
     */
    public int[][] setupLookupTableV35(int size) {
        Color highlightColor = this.highlightColor;
        Color midtoneColor = this.midtoneColor;
        Color shadowColor = this.shadowColor;

        int[][] lut = new int[size][4];
        // One HSB buffer serves every conversion; each RGBtoHSB call overwrites it before it is
        // read.
        float[] hsbVals = new float[3];

        // and now the actual coloring...
        CubicSpline shadowSpline = shadowCurve.getCubicSpline();
        CubicSpline highlightSpline = highlightCurve.getCubicSpline();
        CubicSpline saturationSpline = saturationCurve.getCubicSpline();
        CubicSpline luminanceSpline = fadingCurve.getCubicSpline();

        for (int i = 0; i < size; i++) {
            double x = i / (size - 1.0f);

            double shadowValue = shadowSpline.serialEvaluate(x, 1.0, 0.0, 1.0);
            double highlightValue = highlightSpline.serialEvaluate(x, 1.0, 0.0, 1.0);

            // check for negative values:
            if (shadowValue < 0.0) {
                shadowValue = 0.0;
            }
            if (highlightValue < 0.0) {
                highlightValue = 0.0;
            }

            // Midtone fills what shadow and highlight leave: 0.3 and 0.2 leave 0.5. When the two
            // exceed 1 together, midtone is 0 and the division below rescales them: 0.7 and 0.6
            // become about 0.538 and 0.462.
            double midtoneValue = 1.0 - shadowValue - highlightValue;

            if (midtoneValue < 0.0) {
                midtoneValue = 0.0;
            }

            // For finite spline values the clamped weights sum to at least 1, so this divisor is
            // not zero.
            double divisor = (shadowValue + highlightValue + midtoneValue);
            double shadowTone = shadowValue / divisor;
            double highlightTone = highlightValue / divisor;
            double midtoneTone = midtoneValue / divisor;

            // if highlights and shadows are cumulative 100%, midtones can only be 0%.

            // extract our luminance from the spline
            double luminanceCutoff = luminanceSpline.serialEvaluate(x, x, 0.0, 1.0);

            // we check for a valid luminance.
            if (luminanceCutoff < 0.0) {
                luminanceCutoff = 0.0;
            }
            if (luminanceCutoff > 1.0) {
                luminanceCutoff = 1.0;
            }

            double saturation = saturationSpline.evaluate(luminanceCutoff, 0.0, 1.0);
            if (saturation < 0.0) {
                saturation = 0.0;
            }
            if (saturation > 1.0) {
                saturation = 1.0;
            }

            // and now we change both highlight and shadow color to the current luminance:
            Color.RGBtoHSB(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), hsbVals);
            // Each color keeps its hue and saturation but takes the current luminance as its
            // brightness.
            int highlightRGB = Color.HSBtoRGB(hsbVals[0], hsbVals[1], (float) luminanceCutoff);
            Color highlightClr = new Color(highlightRGB);

            Color.RGBtoHSB(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), hsbVals);
            int shadowRGB = Color.HSBtoRGB(hsbVals[0], hsbVals[1], (float) luminanceCutoff);
            Color shadowClr = new Color(shadowRGB);

            Color.RGBtoHSB(midtoneColor.getRed(), midtoneColor.getGreen(), midtoneColor.getBlue(), hsbVals);
            int midtoneRGB = Color.HSBtoRGB(hsbVals[0], hsbVals[1], (float) luminanceCutoff);
            Color midtoneClr = new Color(midtoneRGB);

            // we take the average / mean of these three colors. The tone determines which color has more weight:
            int red = (int) ((shadowClr.getRed() * shadowTone) + (highlightClr.getRed() * highlightTone) + (midtoneClr.getRed() * midtoneTone));
            int green = (int) ((shadowClr.getGreen() * shadowTone) + (highlightClr.getGreen() * highlightTone) + (midtoneClr.getGreen() * midtoneTone));
            int blue = (int) ((shadowClr.getBlue() * shadowTone) + (highlightClr.getBlue() * highlightTone) + (midtoneClr.getBlue() * midtoneTone));

            // Update the saturation of this color
            Color.RGBtoHSB(red, green, blue, hsbVals);
            // The mix is converted again so the saturation curve scales its saturation and the
            // brightness is reset to the luminance, which the weighted average may have moved.
            int satRGB = Color.HSBtoRGB(hsbVals[0], hsbVals[1] * (float) saturation, (float) luminanceCutoff);
            Color finalShade = new Color(satRGB);

            lut[i][0] = finalShade.getRed();
            lut[i][1] = finalShade.getGreen();
            lut[i][2] = finalShade.getBlue();
            lut[i][3] = 255;
        }

        return lut;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. The gradient enters as (int)(gradient*100), so 1.004 and
        // 1.006 hash alike, which is allowed because equals still compares them exactly.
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
        hash = 43 * hash + (int) (lookupGradient * 100);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ColoringDefinition other = (ColoringDefinition) obj;
        // Ignores lookupMethod, lookupVariance, the hue and saturation gradients and both auto
        // flags, so definitions that differ only there are equal.
        if (this.useCurves != other.useCurves) {
            return false;
        }
        if (this.version != other.version) {
            return false;
        }
        if (!Objects.equals(this.lookupTableName, other.lookupTableName)) {
            return false;
        }
        if (!Objects.equals(this.lookupTableData, other.lookupTableData)) {
            return false;
        }
        if (!Objects.equals(this.shadowColor, other.shadowColor)) {
            return false;
        }
        if (!Objects.equals(this.midtoneColor, other.midtoneColor)) {
            return false;
        }
        if (!Objects.equals(this.highlightColor, other.highlightColor)) {
            return false;
        }
        if (!Objects.equals(this.shadowCurve, other.shadowCurve)) {
            return false;
        }
        if (!Objects.equals(this.midtoneCurve, other.midtoneCurve)) {
            return false;
        }
        if (!Objects.equals(this.highlightCurve, other.highlightCurve)) {
            return false;
        }
        if (!Objects.equals(this.saturationCurve, other.saturationCurve)) {
            return false;
        }
        if (!Objects.equals(this.fadingCurve, other.fadingCurve)) {
            return false;
        }
        if (!Objects.equals(this.lookupDefinition, other.lookupDefinition)) {
            return false;
        }
        if (this.lookupGradient != other.lookupGradient) {
            return false;
        }
        return true;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Color getMidtoneColor() {
        return midtoneColor;
    }

    public void setMidtoneColor(Color midtoneColor) {
        this.midtoneColor = midtoneColor;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
    }

    public CurveDescriptor getShadowCurve() {
        return shadowCurve;
    }

    /**
     * Stores the reference, unlike the constructors, which copy curves; later edits to the passed
     * curve show up in this definition.
     */
    public void setShadowCurve(CurveDescriptor shadowCurve) {
        this.shadowCurve = shadowCurve;
    }

    public CurveDescriptor getMidtoneCurve() {
        return midtoneCurve;
    }

    public void setMidtoneCurve(CurveDescriptor midtoneCurve) {
        this.midtoneCurve = midtoneCurve;
    }

    public CurveDescriptor getHighlightCurve() {
        return highlightCurve;
    }

    public void setHighlightCurve(CurveDescriptor highlightCurve) {
        this.highlightCurve = highlightCurve;
    }

    public CurveDescriptor getSaturationCurve() {
        return saturationCurve;
    }

    public void setSaturationCurve(CurveDescriptor saturationCurve) {
        this.saturationCurve = saturationCurve;
    }

    public CurveDescriptor getFadingCurve() {
        return fadingCurve;
    }

    public void setFadingCurve(CurveDescriptor fadingCurve) {
        this.fadingCurve = fadingCurve;
    }

    public boolean isUseCurves() {
        return useCurves;
    }

    public void setUseCurves(boolean useCurves) {
        this.useCurves = useCurves;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Switches between the two curve algorithms and decides whether encode writes the midtone
     * curve.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String getLookupTableName() {
        return lookupTableName;
    }

    /**
     * setupLookupTable uses a non-empty name only after embedded data and lookupDefinition; a .lut
     * ending makes setupLookupTableFromFile read it as text, and any other ending as an image.
     */
    public void setLookupTableName(String lookupTableName) {
        this.lookupTableName = lookupTableName;
    }

    public String getLookupTableData() {
        return lookupTableData;
    }

    /**
     * Tried first by setupLookupTable, but encode skips it while a lookupDefinition is set.
     */
    public void setLookupTableData(String lookupTableData) {
        this.lookupTableData = lookupTableData;
    }

    public LutDefinition getLookupDefinition() {
        return lookupDefinition;
    }

    public void setLookupDefinition(LutDefinition lookupDefinition) {
        this.lookupDefinition = lookupDefinition;
    }

    public double getLookupGradient() {
        return lookupGradient;
    }

    public void setLookupGradient(double lookupGradient) {
        // Floors at MIN_GRADIENT, so setLookupGradient(0) stores 0.000001, where the constructor
        // would store 1.0.
        this.lookupGradient = (lookupGradient <= MIN_GRADIENT) ? MIN_GRADIENT : lookupGradient;
    }

    public void setLookupMethod(DistMethod lookupMethod) {
        this.lookupMethod = lookupMethod;
    }

    public DistMethod getLookupMethod() {
        return lookupMethod;
    }

    public double getLookupHueGradient() {
        return lookupHueGradient;
    }

    public void setLookupHueGradient(double lookupHueGradient) {
        this.lookupHueGradient = (lookupHueGradient <= MIN_GRADIENT) ? MIN_GRADIENT : lookupHueGradient;
    }

    public double getLookupSatGradient() {
        return lookupSatGradient;
    }

    public void setLookupSatGradient(double lookupSatGradient) {
        this.lookupSatGradient = (lookupSatGradient <= MIN_GRADIENT) ? MIN_GRADIENT : lookupSatGradient;
    }

    public double getLookupVariance() {
        return lookupVariance;
    }

    public void setLookupVariance(double lookupVariance) {
        if (lookupVariance > 100.0) {
            this.lookupVariance = 100;
        } else if (lookupVariance < 0.0) {
            this.lookupVariance = 0.0;
        } else {
            this.lookupVariance = lookupVariance;
        }
    }

    public boolean isLookupHueAutoTakeGradient() {
        return lookupHueAutoTakeGradient;
    }

    public void setLookupHueAutoTakeGradient(boolean lookupHueAutoTakeGradient) {
        // Takes effect at the next generateVariance call, which then overwrites the hue gradient.
        this.lookupHueAutoTakeGradient = lookupHueAutoTakeGradient;
    }

    public boolean isLookupSatAutoTakeGradient() {
        return lookupSatAutoTakeGradient;
    }

    public void setLookupSatAutoTakeGradient(boolean lookupSatAutoTakeGradient) {
        this.lookupSatAutoTakeGradient = lookupSatAutoTakeGradient;
    }
}
