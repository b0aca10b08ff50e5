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
import java.util.concurrent.Executors;

/**
 * Lith process module. prepare builds a StandardProcessData that every later call receives as
 * processData. adjustForIteration changes its dilution and bromide_sulfite in place, so each run
 * needs the instance from its own prepare call.
 */
public class DigitalLithSimpleProcess2025 extends ProcessModuleBase implements ProcessModule {
    /**
     * Indices into the params array. They must stay in the order of PARAM_NAMES, PARAM_ENCODING,
     * PARAM_DESCS and PARAM_DEFAULTS, which are all matched by position.
     */
    private static final int TRAY_MOVEMENT=0;
    private static final int OVER_EXPOSURE=1;
    private static final int DILUTION=2;
    private static final int OLD_BROWN=3;
    private static final int PAPER_GRAININESS=4;
    private static final int PROCESS_ID = 202500;
    private static final String PROCESS_NAME = "Simple Digital Lith 2025";
    private static final String PROCESS_NAME_DE = "Simple Digital Lith 2025";
    private static final String PROCESS_DESCRIPTION = "The 2025 simple digital lith process";
    private static final String PROCESS_DESCRIPTION_DE = "Der 2025 Simple Lith Prozess";
    private static final String[] PARAM_NAMES = {"Tray Movement", "Over Exposure",  "Dilution", "Old Brown", "Paper Graininess"};
    private static final String[] PARAM_NAMES_DE = {"Schalenbewegung", "Überbelichtung", "Verdünnung", "OldBrown", "Papierkörnigkeit"};
    private static final String[] PARAM_NAMES_WITH_UNITS = {"Tray Movement (%)","Over Exposure (number)", "Dilution (number)" , "Old Brown (%)", "Paper Graininess (number)"};
    private static final String[] PARAM_NAMES_WITH_UNITS_DE = {"Schalenbewegung (%)", "Überbelichtung (Zahl)" , "Verdünnung (Zahl)", "OldBrown (%)", "Papierkörnigkeit (Zahl)"};
    private static final String[] PARAM_ENCODING = {"trayMovement", "overExposure", "dilution", "oldBrown", "paperGraininess"};
    private static final String[] PARAM_DESCS = {
        "This lets you define the amount of tray movement. A lower value means less movement and local " +
        "developer exhaustion which means the shadow development slows down. This is a percentage with " +
        "the maximum at 100%.",
        
        "Sets the level of overexposure. If the processed image is too contrasty, you may want to increase " +
        "this number to bring the highlights in. This has to be a non-negative number.",
        
        "This defines the virtual developer dilution. The higher this value the longer " +
        "the development needs. You can also get to nice images with a very low dilution but the grain forming process " +
        "which makes the image more look like a lith print needs more iterations to get to a satisfying result. This " +
        "value also depends on the sulfite/bromide input. With more bromide you probably want to lower the dilution to " +
        "get to the same development time. Value is a positive number.",
        
        "This defines the amount of old brown in the developer. It is a percentage " +
        "number between 0-100.", 
        
        "This defines the paper graininess. Different papers behave " +
        "different regarding the grain that is built-up during development."
    },
    PARAM_DESCS_DE = {
        "Dieser Parameter definiert die Schalenbewegung. Ein kleinerer Wert entspricht einer weniger kontinuierlichen "
                + " Bewegung was zu einer lokalen Erschöpfung des Entwicklers führt und somit die Schattenentwicklung bremst." ,
            
        "Dies definiert die Überbelichtung. Falls das Ausgangsbild zu kontrastreich ist so können die "
            + "Lichter durch diesen Parameter zur Entwicklung gebracht werden. Bei einem Kontrastarmen Bild kann "
            + "ein negativer Wert hier den Kontrast des Resultats erhöhen.",
            
        "Dies definiert die Entwicklerverdünnung. Je höher dieser Wert, desto länger dauert die Entwicklung. "
            + "Damit sich mehr Korn bildet kann es nötig sein die Verdünnung zu erhöhen. "
            + "Dieser Wert hängt auch von den Werten für Bromid und Sulfit ab. Mehr Bromid im Prozess "
            + "führt zu schärferem Korn. Dies ist eine positive Zahl.", 
        
        "Dieser gibt den Anteil von verbrauchtem Entwickler (old brown) im Entwickler an.", 
        "Manche Papiere lithen mit grobem starkem Korn wohingegen andere eher mit "
            + "weichem Korn lithen (&lt;0.2). Werte sollten zwischen 0 und 1 liegen."};
    /**
     * Defaults in index order: tray movement 100, no over-exposure, dilution 100, old brown 20,
     * grain about 0.1.
     */
    private static final double[] PARAM_DEFAULTS = {100.0, 0.0, 100.0, 20.0, 0.10000000149011612};

    private static final int ADJUSTMENT_STEPS = 70;
    private static final double [] RESULT_ADJUSTMENT = new double[ADJUSTMENT_STEPS];
    static {
        // Quadratic ramp over the first ADJUSTMENT_STEPS rounds. Entry 0 is 0, entry 35 is 0.25
        // and entry 69 is about 0.97; getResultAdjustmentFactor returns 1.0 from round 70 on.
        for(int i=0;i<ADJUSTMENT_STEPS;i++) {
            double temp = i*1.0/ADJUSTMENT_STEPS;
            RESULT_ADJUSTMENT[i] = temp*temp;
        }
    }
    
    // minimum value of 1/256^3
    private static final double MIN = Math.pow(1.0/256.0, 3);
    
    /**
     * Per-run state built by prepare. bromide_sulfite and dilution are rewritten every round; no
     * other field is changed after prepare in this class.
     */
    public static class StandardProcessData {
        public int dimx,dimy;
        public double bromide_sulfite,bromide,sulfite,oldBrown,grain;
        public Polynomial expFunc;
        public double dilution,bromideIncrease,dilutionIncrease,slowdownShadows;
        public int rounds;
    }

    /**
     * The language codes and every per-language array are matched by position: English first, then
     * German.
     */
    public DigitalLithSimpleProcess2025() {
        super(PROCESS_ID, new String[] {Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage()},
            new String[] {PROCESS_NAME, PROCESS_NAME_DE}, new String[] {PROCESS_DESCRIPTION, PROCESS_DESCRIPTION_DE},
            new String[][] {PARAM_NAMES, PARAM_NAMES_DE}, new String[][] {PARAM_NAMES_WITH_UNITS, PARAM_NAMES_WITH_UNITS_DE}, PARAM_ENCODING, new String[][] {PARAM_DESCS, PARAM_DESCS_DE},
            PARAM_DEFAULTS);
    }

    @Override
    public List<String> validateParameters(double[] params) {
        List<String> result = new ArrayList<String>();
        this.checkGreaterZero(DILUTION, params, result);
        this.checkBetween(OLD_BROWN, 1.0, 99.0, true, params, result);
        this.checkBetween(TRAY_MOVEMENT, 0.0, 100.0, true, params, result);
        this.checkGreaterZero(PAPER_GRAININESS, params, result);
        return result;
    }
    
    @Override
    public Object prepare(double[] params, Dimension imageSize, Dimension borderSize, Point borderOffsets,
            LogWriter wr) {
        // Only tray movement is clamped here. Below 0 gives slowdownShadows 1, above 100 gives 0,
        // and 75 gives 0.25.
        StandardProcessData result = new StandardProcessData();
        
        // set dims
        result.dimx = imageSize.width;
        result.dimy = imageSize.height;
        
        // grain
        result.grain = params[PAPER_GRAININESS];
        
        // old brown
        result.oldBrown = params[OLD_BROWN];
        
        // the exposure function
        double bright = params[OVER_EXPOSURE]; 
        // Exact zero gives the identity mapping. Otherwise the slope is base = 0.9^bright and the
        // offset 1 - base, so the two always sum to 1. Bright 1 gives about 0.9 and 0.1, bright 2
        // gives 0.81 and 0.19, and a negative bright such as -1 gives about 1.11 and -0.11.
        if(bright == 0.0)// no over-exposure means we just pass the value on
            result.expFunc = Polynomial.linear(1.0, 0.0);
        else {
            // integral values of bright are moved by a small epsilon
            if(bright - (int)bright == 0.0)
                bright += 1.0E-7;
            
            // 0.9 determines at what rate the over-exposure grows with bright
            double base = Math.pow(0.9,bright);
            
            result.expFunc = Polynomial.linear(base, 1.0 - base);
        }
        
        // less tray movement slows down the shadow development
        if(params[TRAY_MOVEMENT] < 0)
            result.slowdownShadows = 1;
        else if(params[TRAY_MOVEMENT] > 100)
            result.slowdownShadows = 0;
        else
            result.slowdownShadows = (100-params[TRAY_MOVEMENT])/100;
        
        // Used as a percentage in adjustForIteration, so each round weights sulfite by a further
        // factor of 0.995.
        result.bromideIncrease = 0.5;
        
        result.dilutionIncrease = 0.5;                    // we increase the dilution by 0.5% each round
        result.dilution = params[DILUTION];
        
        // sulfite is a fraction while bromide stays the raw percentage, so bromide dominates the
        // ratio. Old brown 20 gives sulfite 0.8, bromide 20 and bromide_sulfite = 20/20.8 ≈ 0.96.
        double sulfite    = ((100-result.oldBrown)/100)*1.0;
        double bromide    = result.oldBrown;
        result.bromide_sulfite = bromide/(bromide+sulfite);
        result.bromide = bromide;
        result.sulfite = sulfite;
        
        return result;
    }

    
    /**
     * A worker thread that will process a vertical line in an image
     * @param dist A SerialDistributor that will distribute the lines to this worker
     * @param ymin The starting y value
     * @param ymax The ending y value
     * @param lithPaper The lith paper array
     * @param negative The negative array
     * @param min The minimum tone value needed
     * @param grain The amount of graininess to add
     * @param func The polynomial function to use for the exposure
     * @param random The Random that will be used for grain generation
     * @param progress The progress to update
     */
    private static record ExposeWorker(SerialDistributor dist, int ymin, int ymax, double [][] lithPaper, double [][] negative,
        double min, double grain, Polynomial func, Random random, Progress progress) implements Runnable {
        
        /**
         * Each number handed out by dist is used as a column index x. The worker rewrites
         * negative[x][y] and lithPaper[x][y] for every y in [ymin, ymax) and touches no other
         * column.
         */
        @Override
        public void run() {
            int lastPercent = -1;
            int range = dist.getMax()-dist.getMin();
            int next;
            while((next = dist.nextNumber())>=0) {
                // Progress comes from the column's offset in the distributor range: range 0..200
                // and column 50 give 25. Only changes are reported.
                int percent = (int) ((next-dist.getMin())*100f/range);
                if(percent != lastPercent) {
                    progress.update(percent);
                    lastPercent = percent;
                }
                for(int y=ymin;y<ymax;y++) {
                    // The negative is replaced by value·e^value, so 0.5 becomes about 0.82. It is
                    // set to 0 where value is not positive.
                    double value = func.eval(negative[next][y]);
                    negative[next][y] = value*Math.exp(value);
                    
                    if(value <= 0) {
                        // no exposure: the grain is based on the minimum value
                        negative[next][y] = 0;
                        // Unexposed pixels get a tiny grain seed from min: (1/512)^3.001 is about
                        // 7.4e-9, times grain and a random factor in [0, 1).
                        lithPaper[next][y] = random.nextDouble() * (Math.pow(min,3.001)) * grain;
                    
                    } else {
                        // The seed grows with roughly the cube of the exposure: value 0.5 gives at
                        // most about 0.125 times grain.
                        lithPaper[next][y] = random.nextDouble() * (Math.pow(value,3.001)) * grain; 
                    }
                }
            }
        }        
    }
    
    /**
     * Process the whole image to generate the exposed negative, will be called before the
     * development process, if any
     *
     * @param negIndex  the negative index, if this image has several negatives then this
     * number is the index of the current negative. Will be 0 if there is only one
     * negative
     * @param inv       whether this image is inverted
     * @param lithPaper the lith paper
     * @param negative  the negative paper (given the client wants to generate some more
     * detail on the negative instead of writing directly to the lith paper)
     * @param imagePos  the position in the canvas where this image starts
     * @param imageSize the size of the image to be processed
     * @param processData the data instance you obtained during prepare
     * @param random a source of random numbers (if you need) 
     * @param wr a log-writer instance to write log-messages to the log
     * @param progress a progress to update
     * @param threadCount the number of worker threads to use
     */
    @Override
    public void expose(int negIndex, boolean inv, double[][] lithPaper, double[][] negative, Point imagePos,
        Dimension imageSize, Object processData, Random random, int threadCount, Progress progress, LogWriter wr) {
        StandardProcessData processDatas = (StandardProcessData) processData;
        // minimum tone used where there is no exposure
        double min = 1.0/512.0;
        int endx = imagePos.x + imageSize.width;
        int endy = imagePos.y + imageSize.height;
        double grain = processDatas.grain;
        
        // A zero grain would make every seed written by the workers zero, so a tiny factor is used
        // instead. getGrainParameter still reports the stored value.
        if(grain == 0)
            grain = 1.0E-6;
        
        var tasks = new ArrayList<Callable<Object>>();
        var dist = new SerialDistributor(imagePos.x, endx);
        
        // One seed per worker is drawn from random here, on the calling thread, so workers never
        // share a Random.
        for(int i=0;i<threadCount;i++)
            tasks.add(Executors.callable(new ExposeWorker(dist, imagePos.y, endy, lithPaper, negative, min, grain, processDatas.expFunc, new Random(random.nextLong()), progress)));
        
        var executor = Executors.newFixedThreadPool(threadCount);
        try {
            // All tasks share dist. It is reset before invokeAll, which returns only after every
            // task has finished.
            dist.reset();
            executor.invokeAll(tasks);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return;
        } finally {
            executor.shutdown();
        }
        
        // Workers report the percentage of the column about to be processed, which stays below
        // 100, so completion is reported here.
        progress.update(100);
    }
    
    /**
     * Return the minimum exposure of a tone for this particular process.
     *
     * @param processData the data instance you obtained during prepare
     * @param random a source of random numbers (if you need) 
     * @return the minimum tone you need in the lithPaper for this process.
     */
    @Override
    public double getMinimumExposureValue(Object processData, Random random) {
        StandardProcessData processDatas = (StandardProcessData) processData;
        // A random value in [0, MIN·grain). With MIN = 1/256^3 and grain 0.1 that is below about
        // 6e-9. Unlike in expose, a zero grain is not replaced, so the result is then 0.
        return random.nextDouble() * MIN * processDatas.grain;
    }
    
    /**
     * Develops one column of the image in one step and writes the result to the lith paper.
     * Will be called until it returns true.
     *
     * @param rounds how often this function was already called
     * @param inv whether the image is inverted
     * @param lithPaper the lith paper
     * @param negative the negative
     * @param origNeg the original negative
     * @param processData the data instance you obtained during prepare
     * @param random a source of random numbers (if you need) 
     * @param col the column to develop
     * @param wr a log-writer instance to write log-messages to the log
     * @return true if you reached the limit and the developer will be discarded afterwards
     */
    @Override
    public boolean doDevelop(int rounds, boolean inv, double[][] lithPaper, double[][] negative, double[][] origNeg,
        Object processData, Random random, int col, LogWriter wr) {
        StandardProcessData processDatas = (StandardProcessData) processData;
        
        boolean result = false;
        // A column can only signal the end from round ADJUSTMENT_STEPS on, where the adjustment
        // factor reaches 1.0. Before that, pixels past white are still clipped but the method
        // returns false.
        boolean last = rounds>=ADJUSTMENT_STEPS;
        int dimx = processDatas.dimx;
        int dimy = processDatas.dimy;

        // negative and origNeg are only read and results go to lithPaper alone, so neighbouring
        // columns see the same input whatever order columns are developed in.
        for (int y = 0; y < dimy; y++) {
            // we get the average value around us but only of pixels that have a higher or equal value than
            // us and only until 1.0, because that is white and has no more exposure
            double avg = this.getAround(negative, dimx, dimy, col, y, 1, 1.0);

            // avg 0.5 gives logy 0.25 and ylog = 0.25·e^0.25 ≈ 0.32.
            double logy = avg * avg;

            double ylog = logy * Math.exp(logy);
            // shadows develop slower the less the tray is moved
            double dev_speed = (1 - processDatas.slowdownShadows * negative[col][y]);

            // Weighted blend divided by dilution: origNeg gets 1 − bromide_sulfite and the
            // shadow-slowed ylog gets bromide_sulfite. With origNeg 0.5, dev_speed 1, ylog 0.32,
            // ratio 0.96 and dilution 100, this adds (0.019 + 0.308)/100 ≈ 0.0033.
            double x = (origNeg[col][y] * (1 - processDatas.bromide_sulfite) + dev_speed * ylog * processDatas.bromide_sulfite) / (processDatas.dilution);

            double val = negative[col][y] + x;

            // Values past 1.0 are clipped to white in lithPaper.
            if (val > 1.0) {
                lithPaper[col][y] = 1.0;
                result = last;
            } else {
                lithPaper[col][y] = val;
            }
        }
        return result;
    }
    
    /**
     * Adjusts the parameters for the current round. Will be called after doDevelop iff
     * it returned false.
     *
     * @param round the current round
     * @param processData the data instance you obtained during prepare
     */
    @Override
    public void adjustForIteration(int round, Object processData) {
        // The ratio is recomputed from the unchanged bromide and sulfite and the round number, so
        // it does not compound. Sulfite is weighted by 0.995^(round−1); with old brown 20 the
        // ratio rises from about 0.96 at round 1 to about 0.976 at round 101.
        StandardProcessData processDatas = (StandardProcessData) processData;
        // Here we increase the bro-mide/sulfite ratio in developer 
        processDatas.bromide_sulfite = processDatas.bromide/(processDatas.bromide+processDatas.sulfite*Math.pow(1-processDatas.bromideIncrease/100, round-1+1.0E-10));
        // Dilution compounds on its current value, so it depends on how often this was called: 70
        // calls turn 100 into about 142.
        processDatas.dilution = processDatas.dilution * (1 + processDatas.dilutionIncrease/100);
    }
    
    /**
     * Returns a factor you multiply the calculated result with to compensate for density
     * drift. This is multiplied with the individual results of the pixels.
     *
     * @param round the current round
     * @return the factor in [0.0-1.0]
     */
    @Override
    public double getResultAdjustmentFactor(int round) {
        // round must not be negative, since a negative index throws.
        if(round < ADJUSTMENT_STEPS)
            return RESULT_ADJUSTMENT[round];
        else
            return 1.0;
    }
    
    /**
     * This gets the average of the neighbouring elements that are at least as large as the
     * center element and not larger than the given maximum value. The center element is always included.
     *
     * @param arr the values
     * @param dimx the width of the array
     * @param dimy the height of the array
     * @param x the x position of the center
     * @param y the y position of the center
     * @param rad the radius of the neighbourhood
     * @param max the maximum value
     * @return the average value
     */
    public double getAround(double[][] arr, int dimx, int dimy, int x, int y, int rad, double max) {
        // The window is clipped at the edges: radius 1 covers 3x3 inside, 2x3 along an edge and
        // 2x2 in a corner. Arrays are indexed [x][y].
        int from_x = x < rad ? 0 : x - rad;
        int to_x = x >= dimx - rad ? dimx - 1 : x + rad;
        int from_y = y < rad ? 0 : y - rad;
        int to_y = y >= dimy - rad ? dimy - 1 : y + rad;
        int cnt = 0;
        double result = 0.0;
        double val = arr[x][y];

        for (int cx = from_x; cx <= to_x; cx++) {
            for (int cy = from_y; cy <= to_y; cy++) {
                // Neighbours below the centre value are ignored. The centre always passes both
                // tests, even above max, so cnt is at least 1 and the division never divides by
                // zero.
                if (arr[cx][cy] >= val && (arr[cx][cy] <= max || (cx == x && cy == y))) {
                    result += arr[cx][cy];
                    cnt++;
                }
            }
        }
        return result / cnt;
    }

    @Override
    public boolean hasGrainParameter() {
        return true;
    }
    
    @Override
    public double getGrainParameter(Object processData) {
        StandardProcessData processDatas = (StandardProcessData) processData;
        return processDatas.grain;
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
