/*
 * Simulates lith printing on double arrays. prepare turns the five user parameters into a
 * StandardProcessData object, and expose, doDevelop, adjustForIteration and the grain and
 * minimum-exposure getters all cast their params argument back to that object. expose splits the
 * columns of the image region among worker threads. For each point it rewrites the negative into
 * an exposure term and seeds the paper with random grain. doDevelop then grows one paper column
 * per call from that exposure term and a neighbourhood average. adjustForIteration changes the
 * shared bromide ratio and dilution in place, so the object carries state from one round to the
 * next.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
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

public class DigitalLithSimpleProcess2025 extends ProcessModuleBase implements ProcessModule {

    /**
     * Indices into the params array. The order must match PARAM_NAMES, PARAM_ENCODING, PARAM_DESCS
     * and PARAM_DEFAULTS, and each of those arrays has five entries.
     */
    private static final int TRAY_MOVEMENT = 0;
    private static final int OVER_EXPOSURE = 1;
    private static final int DILUTION = 2;
    private static final int OLD_BROWN = 3;
    private static final int PAPER_GRAININESS = 4;

    private static final int PROCESS_ID = 202500;

    private static final String PROCESS_NAME = "Simple Digital Lith 2025";
    private static final String PROCESS_NAME_DE = "Simple Digital Lith 2025";

    private static final String PROCESS_DESCRIPTION = "The 2025 simple digital lith process";
    private static final String PROCESS_DESCRIPTION_DE = "Der 2025 Simple Lith Prozess";

    private static final String[] PARAM_NAMES = { "Tray Movement", "Over Exposure", "Dilution", "Old Brown", "Paper Graininess" };
    private static final String[] PARAM_NAMES_DE = { "Schalenbewegung", "Überbelichtung", "Verdünnung", "OldBrown", "Papierkörnigkeit" };

    private static final String[] PARAM_NAMES_WITH_UNITS = { "Tray Movement (%)", "Over Exposure (number)", "Dilution (number)", "Old Brown (%)",
            "Paper Graininess (number)" };
    private static final String[] PARAM_NAMES_WITH_UNITS_DE = { "Schalenbewegung (%)", "Überbelichtung (Zahl)", "Verdünnung (Zahl)", "OldBrown (%)",
            "Papierkörnigkeit (Zahl)" };

    private static final String[] PARAM_ENCODING = { "trayMovement", "overExposure", "dilution", "oldBrown", "paperGraininess" };

    private static final String[] PARAM_DESCS = {
            "This lets you define the amount of tray movement. A lower value means less movement and local developer exhaustion which means the shadow development slows down. This is a percentage with the maximum at 100%.",
            "Sets the level of overexposure. If the processed image is too contrasty, you may want to increase this number to bring the highlights in. This has to be a non-negative number.",
            "This defines the virtual developer dilution. The higher this value the longer the development needs. You can also get to nice images with a very low dilution but the grain forming process which makes the image more look like a lith print needs more iterations to get to a satisfying result. "
                    + "This value also depends on the sulfite/bromide input. With more bromide you probably want to lower the dilution to get to the same development time. Value is a positive number.",
            "This defines the amount of old brown in the developer. It is a percentage number between 0-100.",
            "This defines the paper graininess. Different papers behave different regarding the grain that is built-up during development." };

    private static final String[] PARAM_DESCS_DE = {
            "Dieser Parameter definiert die Schalenbewegung. Ein kleinerer Wert entspricht einer weniger kontinuierlichen  Bewegung was zu einer lokalen Erschöpfung des Entwicklers führt und somit die Schattenentwicklung bremst.",
            "Dies definiert die Überbelichtung. Falls das Ausgangsbild zu kontrastreich ist so können die Lichter durch diesen Parameter zur Entwicklung gebracht werden. Bei einem Kontrastarmen Bild kann ein negativer Wert hier den Kontrast des Resultats erhöhen.",
            "Dies definiert die Entwicklerverdünnung. Je höher dieser Wert, desto länger dauert die Entwicklung. Damit sich mehr Korn bildet kann es nötig sein die Verdünnung zu erhöhen. Dieser Wert hängt auch von den Werten für Bromid und Sulfit ab. Mehr Bromid im Prozess führt zu schärferem Korn. Dies ist eine positive Zahl.",
            "Dieser gibt den Anteil von verbrauchtem Entwickler (old brown) im Entwickler an.",
            "Manche Papiere lithen mit grobem starkem Korn wohingegen andere eher mit weichem Korn lithen (&lt;0.2). Werte sollten zwischen 0 und 1 liegen." };

    /**
     * Defaults by index: tray movement 100 gives a slowdownShadows of 0, over exposure 0 takes the
     * linear(1, 0) branch, dilution is 100, old brown is 20 and grain is 0.1.
     */
    private static final double[] PARAM_DEFAULTS = { 100, 0, 100, 20, 0.1f };

    private static final int ADJUSTMENT_STEPS = 70;
    /**
     * Quadratic ramp with entry i = (i/70)^2, so entry 0 is 0, entry 35 is 0.25 and entry 69 is
     * about 0.97; getResultAdjustmentFactor returns 1 from round 70 on.
     */
    private static final double[] RESULT_ADJUSTMENT = new double[ADJUSTMENT_STEPS];
    static {
        for (int i = 0; i < ADJUSTMENT_STEPS; i++) {
            double val = 1.0 * i / ADJUSTMENT_STEPS;
            RESULT_ADJUSTMENT[i] = val * val;
        }
    }

    /**
     * Equals 1/256^3, about 5.96e-8, and is the upper bound of the random value in
     * getMinimumExposureValue before the grain factor.
     */
    private static final double MIN = Math.pow(1 / 256.0, 3);

    public DigitalLithSimpleProcess2025() {
        // Every localized array pairs its entries with the language list, English first and German
        // second, so new translations must keep that order.
        super(PROCESS_ID, new String[] { Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage() }, new String[] { PROCESS_NAME, PROCESS_NAME_DE },
                new String[] { PROCESS_DESCRIPTION, PROCESS_DESCRIPTION_DE }, new String[][] { PARAM_NAMES, PARAM_NAMES_DE },
                new String[][] { PARAM_NAMES_WITH_UNITS, PARAM_NAMES_WITH_UNITS_DE }, PARAM_ENCODING, new String[][] { PARAM_DESCS, PARAM_DESCS_DE }, PARAM_DEFAULTS);
    }

    @Override
    public List<String> validateParameters(double[] params) {
        // The over exposure parameter is not checked here, so negative values reach prepare, where
        // they give r = 0.9^over greater than 1.
        List<String> result = new ArrayList<>();
        checkGreaterZero(DILUTION, params, result);
        checkBetween(OLD_BROWN, 1.0, 99.0, true, params, result);
        checkBetween(TRAY_MOVEMENT, 0, 100, true, params, result);
        checkGreaterZero(PAPER_GRAININESS, params, result);
        return result;
    }

    /**
     * Extracts the values needed during processing into a new data object.
     */
    @Override
    public Object prepare(double[] params, Dimension paperSize, Dimension imageSize, Point paperTopLeftInImage, LogWriter log) {
        // The dimensions come from paperSize, not imageSize, and doDevelop uses them as its loop
        // bounds.
        StandardProcessData data = new StandardProcessData();
        // store dims
        data.dimx = paperSize.width;
        data.dimy = paperSize.height;

        data.grain = params[PAPER_GRAININESS];
        data.oldBrown = params[OLD_BROWN];

        // In both branches the two coefficients passed to Polynomial.linear sum to 1. For example,
        // over = 2 is nudged to 2.0000001, giving r ≈ 0.81 and coefficients 0.19 and 0.81.
        double over = params[OVER_EXPOSURE];
        if (over == 0.0) {
            data.expFunc = Polynomial.linear(1, 0);
        } else {
            if (over - (int) over == 0) {
                over += 0.0000001; // nudge whole numbers slightly off the integer value
            }

            double r = Math.pow(0.9, over);
            data.expFunc = Polynomial.linear(1 - r, r);
        }

        // Tray movement is clamped to 0..100 and then inverted, so 100 gives 0, 30 gives 0.7 and 0
        // or less gives 1.
        if (params[TRAY_MOVEMENT] < 0) {
            data.slowdownShadows = 1.0;
        } else if (params[TRAY_MOVEMENT] > 100) {
            data.slowdownShadows = 0.0;
        } else {
            data.slowdownShadows = (100 - params[TRAY_MOVEMENT]) / 100.0;
        }

        // per-iteration increase in percent, applied in adjustForIteration
        data.bromideIncrease = 0.5;
        data.dilutionIncrease = 0.5;
        data.dilution = params[DILUTION];

        // Sulfite is stored as a fraction from 0 to 1, while bromide keeps the percentage scale.
        // With the default old brown of 20, sulfite is 0.8 and bromide_sulfite is 20 / 20.8 ≈
        // 0.9615.
        double sulfite = (100 - data.oldBrown) / 100.0;
        data.bromide_sulfite = data.oldBrown / (data.oldBrown + sulfite);
        data.bromide = data.oldBrown;
        data.sulfite = sulfite;

        return data;
    }

    /**
     * Works in image coordinates: columns run from paperTopLeftInImage.x over paperSize.width, and
     * rows cover the matching y range.
     */
    @Override
    public void expose(int lithPaperDimension, boolean horizontalFlipped, double[][] lithPaper, double[][] referenceNegativeToExpose, BorderMask borderMask, Point paperTopLeftInImage,
            Dimension paperSize, Object params, Random rand, int threadCount, Progress progress, LogWriter log) {
        // barely/not visible exposure level of 1/(2^9), used for unexposed points
        double exponentialDivider = 1 / 512.0;
        StandardProcessData data = (StandardProcessData) params;
        int xstart = paperTopLeftInImage.x;
        int xend = paperTopLeftInImage.x + paperSize.width;

        int ystart = paperTopLeftInImage.y;
        int yend = paperTopLeftInImage.y + paperSize.height;

        // A grain of 0 is replaced by 1e-6, so the paper seeds written by the workers are not all
        // zero.
        final double grainParam = data.grain == 0.0 ? 0.000001 : data.grain;

        List<Callable<Object>> todo = new ArrayList<>();

        // Workers loop on dist.nextNumber() until it returns a negative value, taking their
        // columns from this shared distributor.
        SerialDistributor dist = new SerialDistributor(xstart, xend);

        // Each worker gets its own Random, seeded from the caller's rand, so the threads do not
        // share one generator.
        for (int i = 0; i < threadCount; i++) {
            todo.add(Executors.callable(new ExposeWorker(dist, ystart, yend, lithPaper, referenceNegativeToExpose, borderMask, exponentialDivider, grainParam, data.expFunc, new Random(rand.nextLong()),
                    progress)));
        }

        // The pool size equals threadCount, and Executors.newFixedThreadPool throws
        // IllegalArgumentException when threadCount is 0 or less.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);

        try {
            dist.reset();
            // invokeAll blocks until every worker has finished.
            executor.invokeAll(todo);
        } catch (InterruptedException e) {
            // keep the interrupt status for the caller and report no completion
            Thread.currentThread().interrupt();
            return;
        } finally {
            // Runs on both the normal path and the interrupt path, so the pool threads are
            // released either way.
            executor.shutdown();
        }

        // Reported only after invokeAll has returned.
        progress.update(100);
    }

    /**
     * One worker per thread. All workers write into the same two arrays, each on the columns it
     * takes from dist.
     */
    private record ExposeWorker(SerialDistributor dist, int yStart, int yEnd, double[][] lithPaper, double[][] referenceNegativeToExpose, BorderMask borderMask, double exponentialDivider,
                                double grain, Polynomial exposureFunc, Random rand, Progress progress) implements Runnable {

        @Override
        public void run() {
            // Starting at -1 means the first computed percentage is always reported.
            int last = -1;
            int x;
            int range = dist.getMax() - dist.getMin();
            while ((x = dist.nextNumber()) >= 0) {
                // Progress is the column's position within the distributor's range. For example,
                // with min 0 and max 200, column 50 reports 25.
                int val = (int) ((x - dist.getMin()) * 100.0F / range);

                if (val != last) {
                    progress.update(val);
                    last = val;
                }

                for (int y = yStart; y < yEnd; y++) {
                    // Masked points are zeroed on the paper, and their negative value is left
                    // unchanged.
                    if (borderMask.get(x, y)) {
                        lithPaper[x][y] = 0;
                    } else {
                        // The negative array is overwritten in place with f·e^f, which doDevelop
                        // later reads as the exposure term. For example, f = 0.5 becomes about
                        // 0.824.
                        double expValue = exposureFunc.eval(referenceNegativeToExpose[x][y]);
                        referenceNegativeToExpose[x][y] = expValue * Math.exp(expValue);

                        // A non-positive exposure clears the exposure term. The grain seed then
                        // uses the 1/512 level in place of expValue, so the seed is random times
                        // level^3.001 times grain; for example, expValue 1 with grain 0.1 gives a
                        // seed in [0, 0.1).
                        if (expValue <= 0) {
                            referenceNegativeToExpose[x][y] = 0;
                            // unexposed points still get a tiny random grain seed
                            lithPaper[x][y] = rand.nextDouble() * Math.pow(exponentialDivider, 3.001) * grain;
                        } else {
                            lithPaper[x][y] = rand.nextDouble() * Math.pow(expValue, 3.001) * grain;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the raw data.grain rather than the nudged value used in expose, so a grain of 0 returns
     * 0. The default grain of 0.1 gives values below about 6e-9.
     */
    @Override
    public double getMinimumExposureValue(Object params, Random rand) {
        StandardProcessData data = (StandardProcessData) params;

        // random noise scaled by the minimum level and the grain parameter
        return rand.nextDouble() * MIN * data.grain;
    }

    /**
     * Handles one paper column, xPaperCoord, in paper coordinates. It reads only previousLithPaper
     * and writes only nextLithPaper.
     */
    @Override
    public boolean doDevelop(int roundNumber, boolean horizontalFlipped, double[][] nextLithPaper, double[][] previousLithPaper, double[][] referenceNegativeToExpose, Object params, Random rand,
            int xPaperCoord, LogWriter log) {
        StandardProcessData data = (StandardProcessData) params;
        // completed can only become true from round 70 on, and only when some point in the column
        // exceeds 1.
        boolean lastRound = roundNumber >= ADJUSTMENT_STEPS;

        boolean completed = false;
        int xdim = data.dimx;
        int ydim = data.dimy;

        // traverse vertical and develop
        for (int y = 0; y < ydim; y++) {
            // getAround with range 1 and limit 1 averages the 3×3 neighbourhood, keeping only
            // values at least as high as the centre and, except for the centre, at most 1.
            double laplacian = getAround(previousLithPaper, xdim, ydim, xPaperCoord, y, 1, 1);

            // square, amplified exponentially
            double rate = laplacian * laplacian;
            // For example, an average of 0.5 gives rate = 0.25·e^0.25 ≈ 0.321.
            rate *= Math.exp(rate);

            // bromide_sulfite blends the exposure term with neighbour growth, and the growth
            // shrinks as the point darkens when slowdownShadows is above 0. With prev 0.5,
            // exposure 0.824, ratio 0.9615, slowdown 0, rate 0.321 and dilution 100, the step is
            // (0.0317 + 0.3087) / 100 ≈ 0.0034, so the result is about 0.5034.
            double nextStep = previousLithPaper[xPaperCoord][y]
                    + ((referenceNegativeToExpose[xPaperCoord][y] * (1 - data.bromide_sulfite) + ((1 - (data.slowdownShadows * previousLithPaper[xPaperCoord][y])) * rate) * data.bromide_sulfite)
                            / data.dilution);

            // Values are capped at 1.
            if (nextStep > 1) {
                nextLithPaper[xPaperCoord][y] = 1;

                if (lastRound) {
                    completed = true;
                }
            } else {
                nextLithPaper[xPaperCoord][y] = nextStep;
            }
        }

        return completed;
    }

    /**
     * Mutates the shared data object, so each call compounds on the previous ones regardless of
     * roundNumber.
     */
    @Override
    public void adjustForIteration(int roundNumber, Object params) {
        StandardProcessData data = (StandardProcessData) params;

        // The sulfite weight decays by 0.995^(round-1), so the bromide share rises. With the
        // defaults, round 1 gives 20 / 20.8 ≈ 0.9615 and round 101 gives 20 / (20 + 0.8·0.606) ≈
        // 0.976.
        data.bromide_sulfite = data.bromide / (data.bromide + data.sulfite * Math.pow(1 - (data.bromideIncrease / 100.0), roundNumber - 1 + 0.0000000001));

        // Dilution grows by 0.5% per call, compounding, so after 100 calls it is about 1.647 times
        // the start value.
        data.dilution *= (1 + (data.dilutionIncrease / 100.0));
    }

    @Override
    public double getResultAdjustmentFactor(int roundNumber) {
        // For example, round 0 gives 0, round 35 gives 0.25, and round 70 or later gives 1.
        return roundNumber < ADJUSTMENT_STEPS ? RESULT_ADJUSTMENT[roundNumber] : 1;
    }

    /**
     * 
     * @param data Array from where to select the data
     * @param xSize Width of the array
     * @param ySize Height of the array
     * @param xCoord Current X coordinate in the array
     * @param yCoord Current Y coordinate in the array
     * @param range Around which index outwards from xCoord, yCoord the average will be taken
     * @param limit the limit value on which everything above this is ignored (if not exactly at the pos xCoord, yCoord)
     * @return The average value within a certain range around the current position after eliminating all values above the limit and below the current value
     */
    public double getAround(double[][] data, int xSize, int ySize, int xCoord, int yCoord, int range, double limit) {
        // The window is clipped to the array bounds, so edge and corner points average fewer
        // cells.
        int xStart = xCoord < range ? 0 : xCoord - range;
        int xEnd = xCoord >= xSize - range ? xSize - 1 : xCoord + range;

        int yStart = yCoord < range ? 0 : yCoord - range;
        int yEnd = yCoord >= ySize - range ? ySize - 1 : yCoord + range;

        double env = 0;
        int count = 0;

        double min = data[xCoord][yCoord];

        for (int x = xStart; x <= xEnd; x++) {
            for (int y = yStart; y <= yEnd; y++) {
                double value = data[x][y];
                // For example, with a centre of 0.4 and neighbours 0.2, 0.6 and 1.2, only 0.4 and
                // 0.6 count, giving 0.5.
                if ((value >= min) && (value <= limit || (x == xCoord && y == yCoord))) {
                    env += value;
                    count++;
                }
            }
        }

        // count is at least 1, because the centre always passes both tests.
        return env / count;
    }

    @Override
    public boolean hasGrainParameter() {
        return true;
    }

    @Override
    public double getGrainParameter(Object data) {
        // Returns the raw user value, without the 1e-6 substitution used in expose.
        return ((StandardProcessData) data).grain;
    }

    /**
     * A mutable holder created by prepare and shared by the later calls. adjustForIteration
     * rewrites bromide_sulfite and dilution on it.
     */
    public static class StandardProcessData {
        public int dimx;
        public int dimy;
        /**
         * A weight between 0 and 1 that doDevelop uses to split each step between the exposure
         * term and neighbour growth.
         */
        public double bromide_sulfite;
        /**
         * On the percentage scale, while sulfite is a fraction from 0 to 1; the ratio formulas
         * depend on this mix of scales.
         */
        public double bromide;
        public double sulfite;
        public double oldBrown;

        public double grain;
        public Polynomial expFunc;
        public double dilution;
        public double bromideIncrease;
        public double dilutionIncrease;
        /**
         * A factor from 0 to 1, applied to the current paper value in doDevelop to slow the growth
         * of dark points.
         */
        public double slowdownShadows;
        public int rounds;
    }

    @Override
    public boolean supportsBorder() {
        return true;
    }

    @Override
    public boolean isLineWise() {
        return false;
    }

}
