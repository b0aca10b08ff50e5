package de.pelmelia.digitalLith.sdk;

/**
 * Converts parameter arrays stored in an older layout into the layout given by the upgrade
 * encodings and defaults.
 */
public interface ProcessModuleUpgrade {
    /** Returns a string array giving the custom parameter encoding formats after the upgrade. */
    public String[] getUpgradeParameterEncodings();
    /** Returns a double array giving the default parameters after the upgrade. */
    public double[] getUpgradeDefaults();
    /**
     * Convert the given parameters from old version format to new version format.
     */
    public double[] upgradeParameters(double[] parameterValues, double[] defaultParameters);
}
