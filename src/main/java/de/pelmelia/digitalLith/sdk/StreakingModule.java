package de.pelmelia.digitalLith.sdk;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * Interface for streaking modules.
 */
public interface StreakingModule {
    /** Numeric id, this module will be identified by. */
    public int getModuleId();
    /**
     * Texts and defaults are looked up by typeId, one of getProvidedTypeIds. isBoolean and the
     * methods after it take a parameter index instead.
     */
    public String getModuleName();
    public String getModuleVersionString();
    public String[] getProvidedTypeNames();
    public int[] getProvidedTypeIds();
    public String[] getParameterNames();
    public String[] getParameterNamesWithUnits(int typeId);
    public String[] getParameterEncodingNames();
    public String[] getToolTips();
    public String getDescription(int typeId);
    public double[] getDefaultParameterValues(int typeId);
    public double[] getAdjustedParameters(double[] parameters, int patternWidth, int patternHeight);
    /** Ensure that the given parameter values are valid.
     * Return a list of invalid parameters. Null-list or empty list if all is ok.
     */
    public List<String> validateParameters(int typeId, double[] values);
    /**
     * Returns a values array, unlike validateParameters, where both null and an empty list mean
     * success.
     */
    public double[] validateParameterValues(double[] values);
    public double[] flipHorizontalAndVertical(double[] parameters);
    public boolean isUsableParameter(double[] parameters);
    public boolean isHorizontalVertical();
    public void setLocale(Locale locale);
    public int getLocaleId();
    public String[] getOldParameterEncodingNames(int version);
    /**
     * migrates, migrateParameters, migrateModuleId and getOldParameterEncodingNames all take the
     * version the parameters were saved with.
     */
    public boolean migrates(int version);
    /** Migrate parameters from a previous version to the current version. */
    public double[] migrateParameters(int version, double[] inputValues);
    public int migrateModuleId(int version, double[] parameters);
    /**
     * Does streaking of the given source pattern into output.
     */
    public void doStreaking(double[][] source, double[][] output, double[][] temp, BorderMask border, Dimension sourcePatternSize, Dimension resultSize,
                            Point outputLocationStart, Random rand, Progress progress, LogWriter logger, double[] parameters, int typeId, double grainParameter, double globalStrength, int parallelCount, ExecutorService parallelExecutor);

    public boolean supportsApplyOnBorder();
    public boolean isBoolean(int index);
    public boolean isMultiSelect(int index);
    /**
     * Return the options for a multiselect parameter.
     */
    public List<String> getMultiSelectLabels(int index, String language);

    public boolean requiresTempSpace();
    public boolean isHiddenParameter(int index);
    public boolean allowsValueGeneration(int index);
    public double generateValue(int index);
    public boolean hasPartnerParameter(int index);
    public void preComputeParameters(double[] params);
    public boolean hasComputedParameters();
    public void populateFromComputedParameters(double[] params);

 }
