/*
 * Simulates a lith print: an exposure pass turns a negative into starting paper values with random
 * grain, and a development pass repeatedly grows each pixel from its own value and the brighter
 * part of its neighbourhood. prepare converts the raw parameter array into a StandardProcessData,
 * and expose, doDevelop, adjustForIteration, getMinimumExposureValue and getGrainParameter all
 * cast their data argument back to that type, so prepare has to run first. adjustForIteration
 * rewrites bromide_sulfite and keeps multiplying dilution, so the development state shifts from
 * one iteration to the next. expose spreads columns over a thread pool, and the last methods map
 * parameters from older process ids onto the current layout.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Polynomial;
import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.digitalLith.sdk.ProcessModuleBase;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.SerialDistributor;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DigitalLithProcess2025 extends ProcessModuleBase implements ProcessModule {

    /**
     * Indexes into the params array, in the same order as every parameter name, description,
     * encoding and default array below.
     */
    private static final int AREA_SIZE = 0;

    private static final int HIGHLIGHT_CONTRAST = 1;

    private static final int TRAY_MOVEMENT = 2;

    private static final int MIDTONE_GRADIENT = 3;

    private static final int SHADOW_LIFT = 4;

    private static final int BROMIDE_INCREASE = 5;

    private static final int DILUTION_INCREASE = 6;

    private static final int OVER_EXPOSURE = 7;

    private static final int DILUTION = 8;

    private static final int GRAIN = 9;

    private static final int GRAIN_GRADIENT = 10;

    private static final int SULFITE = 11;

    private static final int BROMIDE = 12;

    /**
     * Index 13 lies past the 13-entry arrays of this class; it exists only in the 14-entry layout
     * that getCustomParameterEncodingNames and getCustomParameterDefaults return for auto-migrated
     * process ids.
     */
    private static final int LINEAR_GRADIENT = 13;

    /**
     * extendsProcess compares against this id.
     */
    public static final int PROCESS_ID = 20252;

    private static final String PROCESS_NAME = "Digital Lith 2025";

    private static final String PROCESS_NAME_DE = "Digital Lith 2025";

    private static final String PROCESS_DESCRIPTION = "The 2025 digital lith process";

    private static final String PROCESS_DESCRIPTION_DE = "Der 2025 Lith Prozess";

    /**
     * Parallel to PARAM_NAMES_DE, PARAM_NAMES_WITH_UNITS, PARAM_ENCODING and PARAM_DESCS; one
     * entry per index constant from 0 to 12.
     */
    private static final String[] PARAM_NAMES = {"Area Size", "Highlight Contrast", "Tray Movement",
            "Midtone Gradient", "Shadow Lift", "Bromide Increase", "Dilution Increase", "Exposure", "Dilution", "Grain",
            "Grain Gradient", "Sulfite", "Bromide"};

    private static final String[] PARAM_NAMES_DE = {"Umgebungsgröße", "Lichterkontrast", "Schalenbewegung",
            "Mittengradient", "Schattenanhebung", "Bromidanstieg", "Verdünnungsanstieg", "Belichtung", "Verdünnung",
            "Korn", "Korngradient", "Sulfit", "Bromid"};

    private static final String[] PARAM_NAMES_WITH_UNITS = {"Area Size (0,1,...)", "Highlight Contrast (positive number)",
            "Tray Movement (number)", "Midtone Gradient (number)", "Shadow Lift (>=0, <=100)",
            "Bromide Increase (number)", "Dilution Increase (number)", "Exposure (positive number)",
            "Dilution (positive number)", "Grain (>=0, <=1)", "Grain Gradient (>=0)", "Sulfite (number)",
            "Bromide (number)"};

    private static final String[] PARAM_NAMES_WITH_UNITS_DE = {"Umgebungsgröße (0,1,...)",
            "Lichterkontrast (positive Zahl)", "Schalenbewegung (Zahl)", "Mittengradient (Zahl)",
            "Schattenanhebung (>=0, <=100)", "Bromidanstieg (Zahl)", "Verdünnungsanstieg (Zahl)", "Belichtung (Zahl)",
            "Verdünnung (positive Zahl)", "Korn (>=0, <=1)", "Korngradient (>=0)", "Sulfit (positive Zahl)",
            "Bromid (positive Zahl)"};

    private static final String[] PARAM_ENCODING = {"areaSize", "highlightContrast", "trayMovement", "midtoneGradient",
            "shadowLift", "bromideIncrease", "dilutionIncrease", "overExposure", "dilution", "grain", "grainGradient",
            "sulfite", "bromide"};

    private static final String[] PARAM_DESCS = {
            "Digital Lith is a local process where the value of a pixel in each iteration is computed from the pixels in an area around the pixel. The area size defines the radius of the area in pixels.",
            "This lets you better preserve highlight contrast. Values &gt; 1 will "
                    + "increase highlight contrast, a value &lt; 1 will decrease highlight "
                    + "contrast and increase shadow contrast. values will need to be &gt; 0.",
            "This lets you define the amount of tray movement. A lower value means less movement and local developer "
                    + "exhaustion which means the shadow development slows down. 0 is normal tray movement higher numbers is "
                    + "more movement (100 is double the movement) and lower numbers is less movement",
            "The midtone gradient controls midtone contrast. This can also be done before the image is handed into Digital Lith.",
            "The shadow lift is a linear control which pushes up shadows",
            "This defines the percentage of bromide increase from one interation step to the next.",
            "This defines the percentage of dilution increase from one iteration step to the next.",
            "Sets the level of overexposure. If the processed image is too "
                    + "contrasty, you may want to increase this number to bring the "
                    + "highlights in. This has to be a non-negative number.",
            "This defines the virtual developer dilution. The higher this value the longer the development needs. You can also get to nice images with a very low dilution but the grain forming process which makes the image more look like a lith print needs more iterations to get to a satisfying result. This value also depends on the sulfite/bromide input. With more bromide you probably want to lower the dilution to get to the same development time. Value is a positive number.",
            "This value defines the grain level used. This in some sense can be used to simulate different papers as some papers go with smooth grain (grain&lt;0.2) and others with pretty coarse grain. Values should be within 0 and 1.",
            "This parameter defines the grain gradient which is used to define how the grain is applied. A gradient of one is the same as in the standard process a gradient greater than one means the grain is applied at lower quantities in the highlights and grain application increases towards the shadows. Values should be greater or equal to 0.",
            "This defines the sulfite part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and smoother grain. More bromide will lead to longer development time and coarser clumpier grain. Values for both are positive numbers.",
            "This defines the bromide part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and smoother grain. More bromide will lead to longer development time and coarser clumpier grain. Values for both are positive numbers."};

    private static final String[] PARAM_DESCS_DE = {
            "Digital Lith ist ein lokaler Prozess bei dem der Wert eines Pixels in jeder Iteration aus den Werten der umliegenden Pixel berechnet wird. Dieser Parameter definiert den Radius der Umgebung in Pixeln.",
            "Dies beeinflusst den Lichterkontrast und macht es leichter die Lichter zu durchzeichnen. Ein Wert größer eins erhöht den Lichterkontrast, ein Wert kleiner eins verringert den Lichterkontrast",
            "Dieser Parameter definiert die Schalenbewegung. 0 ist eine normale Schalenbewegung. Größere Werte bedeuten  "
                    + "eine stärkere Bewegung der Schale (100 entspricht einer doppelt so starken Bewegung) und kleinere Werte "
                    + "bedeuten eine verminderte Schalenbewegung, was zu einer lokalen  Erschöpfung des Entwicklers führt und somit "
                    + "die Schattenentwicklung bremst.",
            "Der Mittengradient kontrolliert den Kontrast der mittleren Grautöne. Diese Anpassung könnte auch ausserhalb von DigitalLith gemacht werden.",
            "Die Schattenanhebung ist ein linearer Gradient welcher die Schatten anhebt",
            "Dies definiert den Bromidanstieg in jedem Iterationsschritt in Prozent.",
            "Dies definiert den Anstieg der Verdünnung in jedem Iterationsschritt in Prozent.",
            "Dies definiert die Überbelichtung. Falls das Ausgangsbild zu kontrastreich ist so können die Lichter durch diesen Parameter zur Entwicklung gebracht werden. Bei einem Kontrastarmen Bild kann ein negativer Wert hier den Kontrast des Resultats erhöhen.",
            "Dies definiert die Entwicklerverdünnung. Je höher dieser Wert, desto länger dauert die Entwicklung. Damit sich mehr Korn bildet kann es nötig sein die Verdünnung zu erhöhen. Dieser Wert hängt auch von den Werten für Bromid und Sulfit ab. Mehr Bromid im Prozess führt zu schärferem Korn. Dies ist eine positive Zahl.",
            "Dieser Wert definiert die Kornstärke und kann genutzt werden um unterschiedliche Papiere zu simulieren. Manche Papiere lithen mit grobem starkem Korn wohingegen andere eher mit weichem Korn lithen (&lt;0.2). Werte sollten zwischen 0 und 1 liegen.",
            "Dieser Wert definiert den Korngradienten der festlegt wie start die Kornstärke zu den Schatten hin zunimmt. Ein Wert von 1 entspreicht dem Standardprozess. Ein Wert größer 1 lässt das Korn zu den Schatten hin stärker werden. Dieser Wert sollte größer oder gleich 0 sein.",
            "Dies definiert den Sulfitanteil des Sulfit/Bromid Verhältnisses. Mehr Sulfit führt zu kürzeren Entwicklungszeiten sowie zu glatterem Korn. Weniger Sulfit erhöht die Entwicklungszeit und das Korn wird schärfer und klumpiger. Dieser Wert is eine positive Zahl.",
            "Dies definiert den Bromidanteil des Sulfit/Bromid Verhältnisses. Weniger Bromid führt zu kürzeren Entwicklungszeiten sowie zu glatterem Korn. Mehr Bromid erhöht die Entwicklungszeit und das Korn wird schärfer und klumpiger. Dieser Wert is eine positive Zahl."};

    /**
     * Serves both as the length of RESULT_ADJUSTMENT and as the iteration from which doDevelop
     * treats a pass as the last one.
     */
    private static final int ADJUSTMENT_STEPS = 70;

    /**
     * Quadratic ramp of per-iteration result factors, (i / 70) squared; index 35 gives 0.25.
     */
    private static final double[] RESULT_ADJUSTMENT;

    /**
     * (1/256) cubed, about 5.96e-8, scaled by grain in getMinimumExposureValue.
     */
    private static final double MIN;

    /**
     * Defaults in index order, for example tray movement 100, dilution 20, sulfite 2 and bromide
     * 1; 0.1f is a float literal widened to double, so grain defaults to slightly more than 0.1.
     */
    private static final double[] PARAM_DEFAULTS = {0, 1, 100, 1, 0, 0, 0, 0, 20, 0.1f, 1, 2, 1};

    static {
        RESULT_ADJUSTMENT = new double[ADJUSTMENT_STEPS];
        for (int i = 0; i < ADJUSTMENT_STEPS; i++) {
            // x runs from 0 to 69/70, so the table never reaches 1; getResultAdjustmentFactor
            // returns 1 once the table is exhausted.
            final double x = (1d * i / ((double) ADJUSTMENT_STEPS));
            RESULT_ADJUSTMENT[i] = x * x;
        }
        MIN = Math.pow(1 / 256d, 3);
    }

    /**
     * Every localized array is passed in the same order as the language list, English at position
     * 0 and German at position 1.
     */
    public DigitalLithProcess2025() {
        super(PROCESS_ID, new String[] { Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage() },
                new String[] { PROCESS_NAME, PROCESS_NAME_DE }, new String[] { PROCESS_DESCRIPTION, PROCESS_DESCRIPTION_DE },
                new String[][] { PARAM_NAMES, PARAM_NAMES_DE }, new String[][] { PARAM_NAMES_WITH_UNITS, PARAM_NAMES_WITH_UNITS_DE },
                PARAM_ENCODING, new String[][] { PARAM_DESCS, PARAM_DESCS_DE }, PARAM_DEFAULTS);
    }

    @Override
    public boolean extendsProcess(int processId) {
        // Reports false only for its own id and true for any other id.
        if (processId == PROCESS_ID) return false;
        return true;
    }

    /**
     * Per-run state built by prepare. Only bromide_sulfite and dilution change afterwards, both
     * through adjustForIteration; doDevelop reads them on every pass.
     */
    public static class StandardProcessData {

        public int dimx;

        public int dimy;

        /**
         * Null when areaSize is 0, which makes doDevelop fall back to a plain 3x3 neighbourhood
         * average.
         */
        public double[][] mask;

        /**
         * Share of bromide in the bromide plus scaled sulfite sum, between 0 and 1; it weights the
         * neighbourhood term against the plain exposure term in doDevelop.
         */
        public double bromide_sulfite;

        public double bromid;

        /**
         * Stored as the sulfite parameter divided by 100.
         */
        public double sulfit;

        public double grain;

        public double grainGradient;

        /**
         * Blend weight toward full density, derived from the overexposure parameter in prepare.
         */
        public double exposure;

        public double dilution;

        public double bromideIncrease;

        public double dilutionIncrease;

        public double flattenTone;

        public double shadowLift;

        public int rounds;

        public int areaSize;

        /**
         * Holds the reciprocal of the parameter and is used as an exponent in ExposeWorker.run.
         */
        public double highlightContrast;

        /**
         * 0 at the default tray movement of 100; it scales how much a pixel's own density damps
         * its further growth in doDevelop.
         */
        public double slowdownShadows;
    }

    /**
     * Runs every check and returns all collected failures together instead of stopping at the
     * first one.
     */
    @Override
    public List<String> validateParameters(double[] params) {
        List<String> invalid = new ArrayList<>();
        checkGreaterZero(DILUTION, params, invalid);
        checkInteger(AREA_SIZE, params, invalid);
        // prepare truncates area size with an int cast and uses 0 to mean no mask.
        checkGreaterEqualZero(AREA_SIZE, params, invalid);

        checkGreaterEqualZero(BROMIDE, params, invalid);
        checkGreaterEqualZero(SULFITE, params, invalid);

        // Either value may be zero alone, but both zero is rejected because prepare computes
        // bromid / (bromid + sulfit), which would then be zero divided by zero.
        final boolean zeroSulfiteBromideGiven = params[BROMIDE] == 0 && params[SULFITE] == 0;
        if (zeroSulfiteBromideGiven) {
            addInvalidParam(SULFITE, invalid);
            addInvalidParam(BROMIDE, invalid);
        }

        // Must be positive because prepare takes its reciprocal; prepare still falls back to an
        // exponent of 100000 for values at or below zero.
        checkGreaterZero(HIGHLIGHT_CONTRAST, params, invalid);
        checkGreaterEqualZero(GRAIN, params, invalid);
        checkGreaterEqualZero(GRAIN_GRADIENT, params, invalid);

        // expose turns shadow lift into the factor 1 - lift / 100, which stays between 0 and 1
        // inside this range.
        checkBetween(SHADOW_LIFT, 0, 100, true, params, invalid);
        return invalid;
    }

    @Override
    public Object prepare(double[] params, Dimension dim, Dimension processingDim, Point partOfLength, LogWriter writer) {
        final StandardProcessData data = new StandardProcessData();

        double e = params[OVER_EXPOSURE];

        // map negative exposure values into the range (-5, 0)
        if (e < 0) {
            // Maps negative exposure into (-5, 0) so that e / 5 + 1 in the exposure formula below
            // stays positive. For example, -5 becomes -2.5, 0 stays 0, and very large negatives
            // approach -5.
            e = -5 - 25 / (e - 5);
        }
        // The full image size; doDevelop iterates over these bounds.
        data.dimx = dim.width;
        data.dimy = dim.height;
        data.areaSize = (int) params[AREA_SIZE];
        // An exponent of 100000 drives any value below 1 to practically zero in ExposeWorker.run.
        if (params[HIGHLIGHT_CONTRAST] <= 0) {
            data.highlightContrast = 100000;
        } else {
            // Contrast 2 gives exponent 0.5, which brightens values below 1; contrast 0.5 gives
            // exponent 2, which darkens them.
            data.highlightContrast = 1 / params[HIGHLIGHT_CONTRAST];
        }
        // Tray movement 100 gives 0 and no damping, 0 gives 1, and 200 gives -1, which speeds up
        // growth in doDevelop instead.
        data.slowdownShadows = (100.0 - params[TRAY_MOVEMENT]) / 100.0;
        data.bromideIncrease = params[BROMIDE_INCREASE];
        data.dilutionIncrease = params[DILUTION_INCREASE];
        data.flattenTone = params[MIDTONE_GRADIENT];
        data.shadowLift = params[SHADOW_LIFT];
        // Turns exposure into a blend weight. e = 0 gives 0, e = 5 gives 0.5, and large e
        // approaches 1. Mapped negatives give a negative weight, for example -2.5 gives -1, which
        // can push v in ExposeWorker.run to zero or below.
        data.exposure = 1 - 1 / ((e / 5 + 1));
        data.dilution = params[DILUTION];
        // With the defaults sulfite 2 and bromide 1, sulfit is 0.02 and bromide_sulfite is 1 /
        // 1.02, about 0.98.
        data.sulfit = params[SULFITE] / 100;
        data.bromid = params[BROMIDE];
        data.grain = params[GRAIN];
        data.grainGradient = params[GRAIN_GRADIENT];
        data.bromide_sulfite = data.bromid / (data.bromid + data.sulfit);

        // Area size 0 leaves the mask null; otherwise a square weight mask is built, and
        // getAroundMask derives its radius from the mask length.
        if (data.areaSize <= 0) {
            data.mask = null;
        } else if (partOfLength == null && processingDim.width != data.dimx) {
            int targetSize = (int) (1f * data.areaSize / (1f * processingDim.width) * data.dimx);
            if (targetSize < 1) {
                targetSize = 1;
            }
            data.mask = getWeightedMask(targetSize);
        } else {
            data.mask = getWeightedMask(data.areaSize);
        }
        return data;
    }

    /**
     * Exposure work for one thread. All workers share the distributor and the two arrays, take
     * column indices x from the distributor until it returns a negative number, and process rows
     * ymin up to but excluding ymax of each column. Each worker receives its own Random.
     */
    private record ExposeWorker(SerialDistributor distributor, int ymin, int ymax, double[][] lithPaper,
            double[][] negative, double min, double exposure, double highlightContrast,
            double grainGradient, double grain, double flattenTone, double shadowLift,
            Random random, Progress progress) implements Runnable {

        @Override
        public void run() {
            Polynomial midtoneCurve;
            // Read as coefficients from x cubed down to the constant, the cubic maps 0, 0.5 and 1
            // to themselves for any flattenTone, and flattenTone 1 reduces it to the identity,
            // matching the linear branch.
            if (flattenTone == 1) {
                midtoneCurve = Polynomial.linear(1, 0);
            } else {
                midtoneCurve = Polynomial.cubic(4 - 4 * flattenTone, 6 * flattenTone - 6, 3 - 2 * flattenTone, 0);
            }
            Polynomial shadowsCurve;
            // Both branches give the same scaling, since shadowLift is 1 in the first one; a
            // shadow lift parameter of 20 arrives here as 0.8 and scales every negative value by
            // 0.8.
            if (shadowLift == 1) {
                shadowsCurve = Polynomial.linear(1, 0);
            } else {
                shadowsCurve = Polynomial.linear(shadowLift, 0);
            }
            int lastUpdate = -1;
            int range = distributor.getMax() - distributor.getMin();
            int x;
            while ((x = distributor.nextNumber()) >= 0) {
                // Percentage of the column range handed out so far; progress is reported only when
                // this percentage changes.
                final int curUpdate = (int) ((x - distributor.getMin()) * 100.0f / range);
                if (curUpdate != lastUpdate) {
                    progress.update(curUpdate);
                    lastUpdate = curUpdate;
                }

                for (int y = ymin; y < ymax; y++) {
                    negative[x][y] = shadowsCurve.eval(negative[x][y]);
                    // A zero value is replaced by min, 2/1024, before the power, so black areas
                    // still receive a small floor value.
                    double v = Math.pow(negative[x][y] == 0 ? min : negative[x][y], highlightContrast);
                    negative[x][y] = midtoneCurve.eval(v);

                    // Blends toward 1 by the exposure weight: exposure 0.5 and value 0.2 give 0.6,
                    // and 0.6 * e^0.6 gives about 1.09 for the negative.
                    v = (1 - exposure) * negative[x][y] + exposure;
                    negative[x][y] = v * Math.exp(v);
                    // Only reachable with a negative exposure weight from a negative overexposure
                    // parameter; such pixels get zero exposure and grain based on the min floor.
                    if (v <= 0) {
                        negative[x][y] = 0;
                        v = Math.pow(random.nextDouble() * Math.pow(min, 3.001), grainGradient);
                        lithPaper[x][y] = v * grain;
                    } else {
                        // Grain is a random fraction of v to the power 3.001, raised to
                        // grainGradient and scaled by grain: v 0.6 gives about 0.216, a random
                        // draw of 0.5 gives 0.108, and with gradient 1 and grain 0.1 the paper
                        // gets about 0.0108.
                        v = Math.pow(random.nextDouble() * Math.pow(v, 3.001), grainGradient);
                        lithPaper[x][y] = v * grain;
                    }
                }
            }
        }
    }

    /**
     * Converts the prepared data into worker arguments, runs one ExposeWorker per thread over the
     * columns from partOfLength.x to partOfLength.x + width, and waits for all of them.
     */
    @Override
    public void expose(int iteration, boolean white, double[][] lithPaper, final double[][] negative,
            final Point partOfLength, final Dimension dimension, Object data, final Random random, int threadCount,
            final Progress progress, LogWriter writer) {
        final StandardProcessData sData = (StandardProcessData) data;
        final double flattenTone = sData.flattenTone;
        // Shadow lift 0 to 100 becomes a scale factor from 1 down to 0.
        final double shadowLift = 1 - sData.shadowLift / 100;
        final double min = 2 / 1024d;
        final int xmax = partOfLength.x + dimension.width;
        final int ymin = partOfLength.y;
        final int ymax = ymin + dimension.height;
        final double exposure = sData.exposure;
        double grain = sData.grain;
        double grainGradient = sData.grainGradient;
        // Whole-number gradients other than 1 are moved off the integer by 1e-10, so 2 is used as
        // 2.0000000001.
        if (grainGradient != 1 && (grainGradient - (long) grainGradient) == 0) {
            grainGradient += 1e-10;
        }
        double highlightContrast = sData.highlightContrast;
        // The same nudge applies to the exponent, which is already inverted: contrast 0.5 gives
        // exponent 2, which becomes 2.0000000001.
        if (highlightContrast > 1 && (highlightContrast - (long) highlightContrast) == 0) {
            highlightContrast += 1e-10;
        }

        // Validation allows grain 0, which is replaced here with a tiny positive value.
        if (grain == 0) {
            grain = 1e-6;
        }

        // Each worker's Random is seeded from the shared random in creation order, so one seed
        // from the caller fixes the set of worker seeds.
        List<Callable<Object>> toDo = new ArrayList<>();
        final SerialDistributor distributor = new SerialDistributor(partOfLength.x, xmax);
        for (int i = 0; i < threadCount; i++) {
            toDo.add(Executors.callable(new ExposeWorker(distributor, ymin, ymax, lithPaper, negative, min, exposure,
                    highlightContrast, grainGradient, grain, flattenTone, shadowLift, new Random(random.nextLong()), progress)));
        }
        ExecutorService service = Executors.newFixedThreadPool(threadCount);
        try {
            // The distributor is reset before any worker starts taking numbers.
            distributor.reset();
            service.invokeAll(toDo);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without sending the final 100 percent
            // update.
            Thread.currentThread().interrupt();
            return;
        } finally {
            // Runs on both paths, so pool threads are never left behind by a call.
            service.shutdown();
        }
        progress.update(100);
    }

    /**
     * Returns a random value in [0, MIN * grain); grain 0.1 keeps it below about 5.96e-9.
     */
    @Override
    public double getMinimumExposureValue(Object process, Random random) {
        StandardProcessData data = (StandardProcessData) process;
        return random.nextDouble() * MIN * data.grain;
    }

    /**
     * Develops one column, given by ythread as the first array index, over every row. The result
     * is true only in a pass at or beyond ADJUSTMENT_STEPS in which some pixel reached a value
     * above 1.
     */
    @Override
    public boolean doDevelop(int iteration, boolean white, double[][] lithPaper, double[][] lithCoated, double[][] negativeExposure,
            Object data, Random random, int ythread, LogWriter writer) {
        StandardProcessData sData = (StandardProcessData) data;
        boolean lastIteration = iteration >= ADJUSTMENT_STEPS;
        boolean forceFinish = false;
        int dx = sData.dimx;
        int dy = sData.dimy;

        double gap;
        for (int y = 0; y < dy; y++) {
            if (sData.mask == null) {
                // Without a mask, the radius-1 average includes the pixel and neighbours at least
                // as dense as it, so gap is never below the pixel's own value.
                gap = getAround(lithCoated, dx, dy, ythread, y, 1, 1);
            } else {
                gap = getAroundMask(lithCoated, dx, dy, ythread, y, sData.mask, 1);
            }
            gap = gap * gap;
            // New value = coated + (exposure * (1 - b) + (1 - slowdown * coated) * g * e^g * b) /
            // dilution with g = gap squared. Coated 0.5, exposure 0.1, b 0.98, slowdown 0, gap 0.6
            // and dilution 20 give g 0.36, a bracket of about 0.508 and a new value of about
            // 0.525.
            double value = (lithCoated[ythread][y]
                    + (negativeExposure[ythread][y] * (1 - sData.bromide_sulfite)
                            + (1 - sData.slowdownShadows * lithCoated[ythread][y]) * gap * Math.exp(gap) * sData.bromide_sulfite)
                            / sData.dilution);
            // Values are clamped at 1, so paper density never exceeds full black.
            if (value > 1) {
                lithPaper[ythread][y] = 1;
                if (lastIteration) {
                    forceFinish = true;
                }
            } else {
                lithPaper[ythread][y] = value;
            }
        }
        return forceFinish;
    }

    /**
     * bromide_sulfite is recomputed from the stored bromid and sulfit on each call, so its change
     * does not compound; dilution is multiplied in place and does compound.
     */
    @Override
    public void adjustForIteration(int iteration, Object data) {
        StandardProcessData sData = (StandardProcessData) data;
        // Bromide increase 10 at iteration 3 scales sulfit by 0.9 squared, 0.81, which raises the
        // bromide share; iteration 1 gives an exponent of about 0 and leaves the initial ratio.
        sData.bromide_sulfite = sData.bromid
                / (sData.bromid + sData.sulfit * Math.pow(1 - sData.bromideIncrease / 100.0, iteration - 1 + 1e-10));
        // Dilution increase 5 multiplies by 1.05 on each call, about 1.63 times the start after
        // ten calls.
        sData.dilution *= (1 + sData.dilutionIncrease / 100.0);
    }

    /**
     * Mean of the cells in a square of the given radius, clipped to the image, that are at least
     * the centre value and at most maxValue. The centre always counts, so the divisor is at least
     * 1; centre 0.4 with neighbours 0.2, 0.6 and 0.8 averages 0.4, 0.6 and 0.8 to 0.6.
     */
    public double getAround(double[][] arr, int dx, int dy, int px, int py, int size, double maxValue) {
        // Each bound is clamped to the array edges, so border pixels use a smaller window.
        int minX = px < size ? 0 : px - size;
        int maxX = px >= dx - size ? dx - 1 : px + size;
        int minY = py < size ? 0 : py - size;
        int maxY = py >= dy - size ? dy - 1 : py + size;
        double sum = 0;
        int cnt = 0;
        double actValue = arr[px][py];
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (arr[x][y] >= actValue && (arr[x][y] <= maxValue || (x == px && y == py))) {
                    sum += arr[x][y];
                    cnt++;
                }
            }
        }
        sum /= cnt;
        return sum;
    }

    /**
     * Same selection rule as getAround, but each counted cell is weighted by the mask entry at the
     * matching offset, and the sum is divided by the total weight of the counted cells.
     */
    public double getAroundMask(double[][] arr, int dx, int dy, int px, int py, double[][] mask, double maxValue) {
        // Mask length 5 gives range 2, a 5x5 window centred on the pixel.
        int range = mask.length / 2;
        int minX = px < range ? 0 : px - range;
        // When the window is clipped at the left or top, mask indexing starts further in: px 0
        // with range 2 starts at mask column 2, so the centre still lines up with the mask centre.
        int smallMinX = px < range ? range - px : 0;
        int maxX = px >= dx - range ? dx - 1 : px + range;
        int minY = py < range ? 0 : py - range;
        int smallMinY = py < range ? range - py : 0;
        int maxY = py >= dy - range ? dy - 1 : py + range;
        double sum = 0;
        double dim = 0;
        double actValue = arr[px][py];
        int xsmall = smallMinX;
        for (int x = minX; x <= maxX; x++, xsmall++) {
            int ysmall = smallMinY;
            for (int y = minY; y <= maxY; y++, ysmall++) {
                if (arr[x][y] >= actValue && (arr[x][y] <= maxValue || (x == px && y == py))) {
                    sum += arr[x][y] * mask[xsmall][ysmall];
                    dim += mask[xsmall][ysmall];
                }
            }
        }
        sum /= dim;
        return sum;
    }

    /**
     * Iteration 35 gives 0.25; from iteration 70 on the factor is 1.
     */
    @Override
    public double getResultAdjustmentFactor(int iteration) {
        if (iteration < ADJUSTMENT_STEPS) {
            return RESULT_ADJUSTMENT[iteration];
        }
        return 1;
    }

    @Override
    public boolean hasGrainParameter() {
        return true;
    }

    /**
     * Returns the grain stored by prepare, after validation but before the tiny substitute that
     * expose uses for 0.
     */
    @Override
    public double getGrainParameter(Object data) {
        return ((StandardProcessData) data).grain;
    }

    @Override
    public boolean supportsBorder() {
        return true;
    }

    @Override
    public boolean isLineWise() {
        return false;
    }

    /**
     * Maps parameters saved under earlier process ids onto the current meaning; it writes into the
     * array in place.
     */
    @Override
    public void fixDerivedParameters(int process, double[] params) {
        if (process == 20251) {
            // Id 20251 stored tray movement as an offset from 100, so an old 0 becomes 100 and
            // slowdownShadows becomes 0.
            params[TRAY_MOVEMENT] = 100 + params[TRAY_MOVEMENT];
        }
        if (process == 20250) {
            // Id 20250 has no shadow lift of its own; it is derived from the linear gradient at
            // index 13, so 40 becomes 20. The array must therefore have the 14-entry layout.
            params[SHADOW_LIFT] = params[LINEAR_GRADIENT] / 2.0;
        }
    }

    @Override
    public boolean autoMigrates(int process) {
        // True for ids 2025 and 20250 only; 20251 gets its tray movement shift in
        // fixDerivedParameters but uses the base-class names and defaults.
        return process == 2025 || process == 20250;
    }

    @Override
    public String[] getCustomParameterEncodingNames(int process) {
        // Auto-migrated ids use the 14-entry layout, the current encodings plus linearGradient at
        // index 13; other ids get the base-class names.
        if (autoMigrates(process)) {
            return new String[] { "areaSize", "highlightContrast", "trayMovement", "midtoneGradient", "shadowLift",
                    "bromideIncrease", "dilutionIncrease", "overExposure", "dilution", "grain", "grainGradient", "sulfite",
                    "bromide", "linearGradient" };
        }
        return getCustomParameterEncodingNames();
    }

    @Override
    public double[] getCustomParameterDefaults(int process) {
        if (autoMigrates(process)) {
            // Same values as PARAM_DEFAULTS with linearGradient 0 appended, which
            // fixDerivedParameters turns into a shadow lift of 0 for id 20250.
            return new double[] { 0, 1.0, 100.0, 1.0, 0, 0, 0, 0, 20.0, 0.1f, 1.0, 2.0, 1.0, 0 };
        }
        return getCustomParameterDefaults();
    }
}
