/*
 * Provides a base for ProcessModule implementations that stores localized names, descriptions and
 * parameter texts, supplies default answers for the optional module behaviors, and offers helpers
 * for neighbourhood averaging and parameter validation. Localized arrays are indexed first by a
 * locale index, which setLocale chooses and every text getter reads, while encoding names and
 * defaults are shared by all locales. Subclasses that need validation override validateParameters
 * and call the check methods, which collect the invalid parameters' names in the current language.
 */
package de.pelmelia.digitalLith.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Helper class with all boilerplate code to implement a ProcessModule.
 * For method documentation, have a look at ProcessModule interface.
 * Important: Override validateParameters method. Otherwise all parameters are ok.
 *
 */
public abstract class ProcessModuleBase implements ProcessModule {
    private final int processId;
    private final String[] processNames;
    private final String[] processDescriptions;
    /**
     * Indexed as [locale index][parameter index]; the other two-dimensional text arrays use the
     * same layout.
     */
    private final String[][] customParameterNames;
    private final String[][] customParameterNamesWithUnits;
    private final String[] customParameterEncodingNames;
    private final String[][] customParameterDescriptions;
    private final double[] customParameterDefaults;
    /**
     * Language codes in the same order as the first index of the localized arrays; null when the
     * single-language constructor is used.
     */
    private final String[] locales;
    /**
     * Current index into the localized arrays; 0 is also the fallback language.
     */
    private int localeId;

    public ProcessModuleBase(int processId, String processName, String processDescription,
                             String[] customParameterNames, String[] customParameterNamesWithUnits, String[] customParameterEncodingNames, String[] customParameterDescriptions, double[] customParameterDefaults) {
        this.processId = processId;
        // Each single-language value is wrapped in a one-element outer array so that the getters
        // work unchanged with localeId 0.
        this.processNames = new String[] {processName};
        this.processDescriptions = new String[] {processDescription};
        this.customParameterNames = new String[][] {customParameterNames};
        this.customParameterNamesWithUnits = new String[][] {customParameterNamesWithUnits};
        this.customParameterEncodingNames = customParameterEncodingNames;
        this.customParameterDescriptions = new String[][] {customParameterDescriptions};
        this.customParameterDefaults = customParameterDefaults;
        this.localeId = 0;
        this.locales = null;
    }
    /**
     * The outer order of every localized array must match the order of locales, because setLocale
     * returns a position in locales that the getters then use on those arrays.
     */
    public ProcessModuleBase(int processId, String[] locales, String[] processNames, String[] processDescriptions,
                             String[][] customParameterNames, String[][] customParameterNamesWithUnits, String[] customParameterEncodingNames, String[][] customParameterDescriptions, double[] customParameterDefaults) {
        this.processId = processId;
        this.processNames = processNames;
        this.processDescriptions = processDescriptions;
        this.customParameterNames = customParameterNames;
        this.customParameterNamesWithUnits = customParameterNamesWithUnits;
        this.customParameterEncodingNames = customParameterEncodingNames;
        this.customParameterDescriptions = customParameterDescriptions;
        this.customParameterDefaults = customParameterDefaults;
        this.locales = locales;
        this.localeId = 0;
    }

    @Deprecated
    public ProcessModuleBase(int processId, String processName, String processDescription) {
        // Creates a module with no custom parameters, passing empty arrays so that the getters
        // return empty results instead of null.
        this(processId, processName, processDescription, new String[0], new String[0], new String[0], new String[0], new double[0]);
    }

    @Override
    public int getProcessId() {
        return processId;
    }

    @Override
    public String getProcessName() {
        // Returns the stored array or string for the current locale directly, not a copy; the same
        // holds for the other getters.
        return processNames[localeId];
    }

    @Override
    public String getProcessDescription() {
        return processDescriptions[localeId];
    }

    @Override
    public String[] getCustomParameterNames() {
        return customParameterNames[localeId];
    }

    @Override
    public String[] getCustomParameterNamesWithUnits() {
        return customParameterNamesWithUnits[localeId];
    }

    @Override
    public String[] getCustomParameterEncodingNames() {
        return customParameterEncodingNames;
    }

    @Override
    public double[] getCustomParameterDefaults() {
        return customParameterDefaults;
    }

    @Override
    public void setLocale(Locale locale) {
        if (locales != null) {
            // Only the language part of the Locale is compared, so a German locale for any country
            // picks the entry "de".
            String lang = locale.getLanguage();
            for (int loc = 0; loc < locales.length; loc++) {
                if (lang.equals(locales[loc])) {
                    localeId = loc;
                    return;
                }
            }
        }
        // Reached when locales is null or no language matched, so the first entry serves as the
        // default.
        localeId = 0;
    }

    @Override
    public String[] getCustomParameterDescriptions() {
        return customParameterDescriptions[localeId];
    }

    @Override
    public boolean extendsProcess(int processId) {
        return false;
    }

    @Override
    public int getNumExposeSteps() {
        return 1;
    }

    @Override
    public List<String> validateParameters(double[] values) {
        return new ArrayList<>();
    }

    @Override
    public double getMinimumExposureValue(Object givenInstance, Random rand) {
        // The cube of 1/256 is 1/16777216, so the result is a random value in [0, about 6e-8).
        final double PROPORTION = 1.0 / 256; // 2^-8
        return (PROPORTION*PROPORTION*PROPORTION) * rand.nextDouble();
    }

    @Override
    public void fixDerivedParameters(int relatedParam, double[] parameterValues) {
        // No dependent parameters by default
    }


    @Override
    public double getResultAdjustmentFactor(int iterationCount) {
        // No adjustment by default
        return 1.0;
    }

    @Override
    public double getGrainParameter(Object givenInstance) {
        return 1.0;
    }

    public double[][] getWeightedMask(int radius) {
        // A negative radius is treated as 0, which yields a 1x1 mask containing 1.0.
        radius = Math.max(radius, 0);
        double[][] avgMask = new double[2*radius+1][];
        for (int i = 0; i < avgMask.length; i++) {
            avgMask[i] = new double[avgMask.length];
        }
        int cX = radius, cY = radius;

        double degrade = -1.0F / (radius + 1);
        double end = +1;
        for (int i = 0; i < avgMask.length; i++) {
            for (int j = 0; j < avgMask.length; j++) { // grades around center.
                // Weight falls linearly with distance d as 1 - d/(radius+1), with values below
                // zero clamped to 0; for radius 1 the center is 1.0, the four direct neighbours
                // are 0.5 and the diagonals are about 0.29.
                double val = degrade * Math.sqrt((i-cX)*(i-cX) + (j-cY)*(j-cY)) + end;
                if (val > 0) avgMask[i][j] = val;
                else avgMask[i][j] = 0.0;
            }
        }
        return avgMask;
    }

    // possibly slow, takes average of values around a point
    public double getAround(double[][] matrix, int width, int height, int x, int y, int neighbourhood, boolean greaterOnlyMode) {
        // greaterOnlyMode: only values >= the center value are averaged.
        int xTo, xFrom, yTo, yFrom;
        // Clips the square window to the matrix bounds, so an edge point averages fewer cells; for
        // example x = 0 with neighbourhood 2 covers columns 0 to 2.
        if (x < neighbourhood) xFrom = 0; else xFrom = x - neighbourhood;
        if (x >= width - neighbourhood) xTo = width - 1; else xTo = x + neighbourhood;
        if (y < neighbourhood) yFrom = 0; else yFrom = y - neighbourhood;
        if (y >= height - neighbourhood) yTo = height - 1; else yTo = y + neighbourhood;
        int count = 0;
        double sum = 0.0;
        double c = matrix[x][y];
        for (int i = xFrom; i <= xTo; i++) {
            for (int j = yFrom; j <= yTo; j++) {
                // In greaterOnlyMode the center always passes its own test, so count is at least 1
                // for ordinary values.
                if (matrix[i][j] >= c || !greaterOnlyMode) {
                    sum += matrix[i][j];
                    count++;
                }
            }
        }
        return sum/(count);
    }

    // possibly slow, takes average of values around a point. Use avgMask (needs to be odd).
    public double getAroundMask(double[][] matrix, int width, int height, int x, int y, double[][] avgMask, boolean greaterOnlyMode) {
        // greaterOnlyMode: only values >= the center value are averaged.
        int xTo, xFrom, yTo, yFrom;
        // The mask center sits at index length/2, which lines it up with (x, y) only when the
        // length is odd.
        int neighbourhood = avgMask.length/2;

        double sum = 0.0;
        double sumAvgMask = 0;
        int lowX;
        if (x < neighbourhood) xFrom = 0; else xFrom = x - neighbourhood;
        // When the window is clipped on the left or top, lowX and lowY skip the mask entries that
        // fall outside the matrix so the mask stays centred on (x, y); for example x = 1 with
        // neighbourhood 2 starts at matrix column 0 and mask row 1. At the right or bottom the
        // window just ends early and the trailing mask entries go unused.
        if (x < neighbourhood) lowX = neighbourhood - x; else lowX = 0;
        if (x >= width - neighbourhood) xTo = width - 1; else xTo = x + neighbourhood;
        int lowY;
        if (y < neighbourhood) yFrom = 0; else yFrom = y - neighbourhood;
        if (y < neighbourhood) lowY = neighbourhood - y; else lowY = 0;
        if (y >= height - neighbourhood) yTo = height - 1; else yTo = y + neighbourhood;

        double c = matrix[x][y];
        int l = lowX;
        for (int i = xFrom; i <= xTo; i++) {
            int k = lowY;
            for (int j = yFrom; j <= yTo; j++) {
                if (matrix[i][j] >= c || !greaterOnlyMode) {
                    sum += matrix[i][j] * avgMask[l][k];
                    sumAvgMask += avgMask[l][k];
                }
                k++;
            }
            l++;
        }
        // Divides by the sum of the weights actually used, so clipped or filtered-out cells do not
        // pull the weighted mean down.
        return sum/sumAvgMask;
    }

    /**
     * Reports parameters by their name in the current language and adds each name only once, even
     * when several checks fail for the same parameter.
     */
    public void addInvalidParam(int id, List<String> invalidParams) {
        if (!invalidParams.contains(customParameterNames[localeId][id])) {
            invalidParams.add(customParameterNames[localeId][id]);
        }
    }

    public void checkInteger(int id, double[] values, List<String> invalidParams) {
        // A value equals its ceiling only when it is a whole number, so 2.5 is flagged and 3.0 is
        // not; NaN is also flagged because it equals nothing.
        if (Math.ceil(values[id]) != values[id]) {
            addInvalidParam(id, invalidParams);
        }
    }

    // simple verify that a number is > minLimit (or >= minLimit when inclusive)
    public void checkGreater(int id, double minLimit, boolean inclusive, double[] values, List<String> invalidParams) {
        // With inclusive set, a value equal to minLimit passes; otherwise it must be strictly
        // greater.
        if ( (inclusive && values[id] < minLimit)
            || (!inclusive && values[id] <= minLimit)) {
            addInvalidParam(id, invalidParams);
        }
    }

    public void checkGreaterEqualZero(int id, double[] values, List<String> invalidParams) {
        checkGreater(id, 0.0, true, values, invalidParams);
    }

    public void checkGreaterZero(int id, double[] values, List<String> invalidParams) {
        checkGreater(id, 0.0, false, values, invalidParams);
    }

    public void checkBetween(int id, double min, double max, boolean inclusive, double[] values, List<String> invalidParams) {
        // With inclusive set, the accepted range is [min, max]; otherwise it is the open range
        // (min, max).
        if (inclusive) {
            if (values[id] < min || values[id] > max) {
                addInvalidParam(id, invalidParams);
            }
        }
        else {
            if (values[id] <= min || values[id] >= max) {
                addInvalidParam(id, invalidParams);
            }
        }
    }

    public void checkLess(int id, double maxLimit, boolean inclusive, double[] values, List<String> invalidParams) {
        // With inclusive set, a value equal to maxLimit passes; otherwise it must be strictly
        // smaller.
        if ((inclusive && values[id] > maxLimit) || (!inclusive && values[id] >= maxLimit)) {
            addInvalidParam(id, invalidParams);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Default implementations of the remaining ProcessModule interface methods.

    @Override
    public boolean supportsTransparency() {
        return false;
    }

    @Override
    public boolean supportsBorder() {
        return false;
    }

    @Override
    public boolean hasGrainParameter() {
        return false;
    }

    @Override
    public boolean isLineWise() {
        return true;
    }

    @Override
    public boolean autoMigrates(int savedVersion) {
        return false;
    }

    @Override
    public double[] getCustomParameterDefaults(int savedVersion) {
        // Ignores savedVersion and delegates to the no-argument getter, so a subclass that
        // overrides that getter changes both.
        return getCustomParameterDefaults();
    }

    @Override
    public String[] getCustomParameterEncodingNames(int savedVersion) {
        return getCustomParameterEncodingNames();
    }
}
