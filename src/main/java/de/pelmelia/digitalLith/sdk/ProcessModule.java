/*
 * Declares what a pluggable process must supply: its identity and description, named custom
 * parameters with defaults and version-specific encodings, validation that returns messages, and a
 * rendering cycle. prepare returns an untyped Object, and the exposure, iteration, development and
 * grain methods each take an Object state, so an implementation can keep per-render data there and
 * cast it back.
 */
package de.pelmelia.digitalLith.sdk;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public interface ProcessModule {

    // module settings
    int getProcessId();
    String getProcessName();
    String getProcessDescription();
    String[] getCustomParameterNames();
    String[] getCustomParameterNamesWithUnits();
    String[] getCustomParameterEncodingNames();
    double[] getCustomParameterDefaults();
    String[] getCustomParameterDescriptions();
    int getNumExposeSteps();
    boolean extendsProcess(int id);

    // migration of parameter encodings
    public boolean autoMigrates(int version);
    public String[] getCustomParameterEncodingNames(int version);
    public double[] getCustomParameterDefaults(int version);

    // validation, values need to be in line & etc.
    // localiseable result messages
    List<String> validateParameters(double[] parameters);

    // rendering
    Object prepare(double[] parameters, Dimension dim, Dimension fullDimForTileOffset, Point offsetInTile,  LogWriter lw);

    double getMinimumExposureValue(Object state, Random rnd);
    void adjustForIteration(int n, Object state);

    void setLocale(Locale loc);
    void expose(int step, boolean transparent, double[][] lithPaper, double[][] negative, Point point, Dimension dimension, Object state, Random rnd, int parallelLevel, Progress progress, LogWriter lw);
    boolean doDevelop(int iteration, boolean transparent, double[][] nextPaper, double[][] lithPaper, double[][] negative, Object state, Random rnd, int line, LogWriter lw);
    double getResultAdjustmentFactor(int step);
    void fixDerivedParameters(int version, double[] parameters);

    boolean supportsTransparency();
    boolean supportsBorder();
    boolean hasGrainParameter();
    double getGrainParameter(Object pState);
    boolean isLineWise();
}
