/*
 * Declares what a pluggable module must supply: its identity and version, the types it provides,
 * per-type parameter names, defaults, tooltips and validation, migration of stored parameter
 * arrays across versions, and one doStreaking operation. Parameters always travel as plain double
 * arrays, and per-parameter queries take an int index, so implementations and callers must agree
 * on the array layout.
 */
package de.pelmelia.digitalLith.sdk;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public interface StreakingModule {

    int getModuleId();
    String getModuleName();
    String getModuleVersionString();

    String[] getProvidedTypeNames();
    int[] getProvidedTypeIds();

    String[] getParameterNames();
    String[] getParameterNamesWithUnits(int type);
    String[] getParameterEncodingNames();
    String[] getToolTips();

    String getDescription(int type);
    double[] getDefaultParameterValues(int type);
    double[] getAdjustedParameters(double[] parameters, int factor, int adjustType);
    List<String> validateParameters(int parameter, double[] parameters);
    double[] validateParameterValues(double[] parameters);
    double[] flipHorizontalAndVertical(double[] parameters);

    boolean isUsableParameter(double[] parameters);
    boolean isHorizontalVertical();
    void setLocale(Locale locale);
    int getLocaleId();

    /**
     * All four migration methods take the same int version, so a caller can ask migrates first and
     * then request the rewritten parameters, the encoding names used then, or a replacement module
     * id.
     */
    boolean migrates(int version);
    double[] migrateParameters(int version, double[] parameters);
    String[] getOldParameterEncodingNames(int version);
    int migrateModuleId(int version, double[] parameters);


    /**
     * Image data arrive as double[][] arrays, and the caller passes in the Random, Progress,
     * LogWriter and ExecutorService, so how the work is spread over threads is left to each
     * implementation.
     */
    void doStreaking(
            double[][] image1, double[][] image2, double[][] maxDev, Dimension dimension,
            Dimension fullImageDimension, Point point, Point point1, Point point2,
            Random rnd, Progress progress, LogWriter lw, double[] parameters,
            int factor, double correctionFactor, double minLum, int type, ExecutorService executorService);

    boolean supportsApplyOnBorder();

    boolean isBoolean(int parameterNum);

    boolean isMultiSelect(int parameterNum);
    List<String> getMultiSelectLabels(int parameterNum, String keySet);

    boolean requiresTempSpace();

    boolean isHiddenParameter(int parameterNum);
    boolean allowsValueGeneration(int parameterNum);
    double generateValue(int parameterNum);

    boolean hasPartnerParameter(int parameterNum);

    void preComputeParameters(double[] parameters);
    boolean hasComputedParameters();
    void populateFromComputedParameters(double[] parameters);

}
