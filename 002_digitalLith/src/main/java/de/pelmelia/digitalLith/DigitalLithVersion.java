package de.pelmelia.digitalLith;

/**
 * This gives you access to the version of the DigitalLith-API.
 */
public class DigitalLithVersion implements DigitalLithGenVersion {

    /**
     * Gives you the version of DigitalLith.
     * 
     * @return the versions major.minor
     */
    public static String getDigitalLithVersion() {
        // Plain major.minor with no prefix.
        return "25.0";
    }
    
    /**
     * Returns the version string used for checking plugin compatibility.
     * @return the version for checking the plugin for compatability
     */
    public static String getDigitalLithVersionForCheck() {
        // A fixed opaque string used for plugin compatibility checks. It is not derived from the
        // version above.
        return "94a1aff05725e6d238461c68c6e9be7f5cc45258";
    }
    
    /**
     * The major and minor versions of the exchange format
     * @return the major and minor version 
     */
    public static String getDigitalLithExchangeVersion() {
        // Same number as getDigitalLithVersion with a leading v.
        return "v25.0";
    }
}
