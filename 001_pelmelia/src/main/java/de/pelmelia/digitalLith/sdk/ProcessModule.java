package de.pelmelia.digitalLith.sdk;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Interface for process modules.
 */
public interface ProcessModule {
    /**
     * In ProcessModuleBase, names, descriptions and parameter names follow the language chosen by
     * setLocale.
     */
    public int getProcessId();
    public String getProcessName();
    public String getProcessDescription();
    /** Returns the names of the customizable parameters for this process. */
    public String[] getCustomParameterNames();
    /** Returns the custom parameter names, where elements at same index position match a custom parameter name,
     * but include a trailing unit signifier, if any. */
    public String[] getCustomParameterNamesWithUnits();
    /** Returns a string array giving the custom parameter encoding formats. */
    public String[] getCustomParameterEncodingNames();
    /** Returns a double array giving default parameters. */
    public double[] getCustomParameterDefaults();
    /** Returns an array describing the custom parameters for this process. */
    public String[] getCustomParameterDescriptions();
    /**
     * ProcessModuleBase reports one expose step and isLineWise true.
     */
    public int getNumExposeSteps();
    public boolean extendsProcess(int processId);
    /** Ensure that the custom parameter values given are valid.
     * Return a list containing any invalid parameters. Empty list if all is ok.
     */
    public List<String> validateParameters(double[] values);
    /**
     * @return an arbitrary object that contains implementation-specific information about the process.
     */
    public Object prepare(double[] parameterValues, Dimension inputSize, Dimension toDeadStateSize, Point offset, LogWriter logWriter);
    /**
     * ProcessModuleBase returns a random value below 2^-24 here.
     */
    public double getMinimumExposureValue(Object givenInstance, Random rand);
    public void adjustForIteration(int iterationNumber, Object givenInstance);
    public void setLocale(Locale locale);
    public void expose(int step, boolean cumulative, double[][] input, double[][] saturation, BorderMask border, Point offestPoint, Dimension currSize, Object givenInstance, Random rand, int numberOfBins, Progress progress, LogWriter logger);

    public boolean doDevelop(int step, boolean reverse, double[][] liquidState, double[][] deadState, double[][] temp, Object givenInstance, Random rand, int iteration, LogWriter logger);

    public double getResultAdjustmentFactor(int iterations);
    /** If modules use custom parameters that depend on each other, this method can be implemented to keep
     * the derived values consistent when parameters change.
     */
    public void fixDerivedParameters(int relatedParam, double[] parameterValues);
    /**
     * ProcessModuleBase returns false for these three flags, and getGrainParameter there always
     * returns 1.0.
     */
    public boolean supportsTransparency();
    public boolean supportsBorder();
    public boolean hasGrainParameter();
    public double getGrainParameter(Object givenInstance);
    public boolean isLineWise();

    /**
     * The savedVersion overloads describe parameters stored by an older version. ProcessModuleBase
     * answers them with the current defaults and encodings and never auto-migrates.
     */
    public boolean autoMigrates(int savedVersion);
    public double[] getCustomParameterDefaults(int savedVersion);
    public String[] getCustomParameterEncodingNames(int savedVersion);
}
