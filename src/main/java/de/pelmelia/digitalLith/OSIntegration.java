/*
 * Keeps one process-wide OS integration object. It is chosen from the os.name system property on
 * the first getIntegration call, or replaced by forceIntegration. The class also declares what
 * each platform variant supplies: a UI font, Mac and Retina checks, application setup, a button
 * bar style, and an attention request that does nothing here.
 */
package de.pelmelia.digitalLith;

import java.awt.Component;
import java.awt.Font;

public abstract class OSIntegration {

    private static OSIntegration integration = null;
    private static final String forcedIntegration = null; // "macos", "windows", "linux", "default"

    /**
     * Read by subclasses when building their font; stays 0 until setDefaultFontSize is called.
     */
    protected int defaultFontSize;

    public static void forceIntegration(String type) {
        // A null type leaves the current choice untouched; linux and default both select the
        // default integration.
        if (type != null) {
            if (type.equalsIgnoreCase("windows")) {
                integration = new WindowsOSIntegration();
            } else if (type.equalsIgnoreCase("macos")) {
                integration = new MacOSIntegration();
            } else if (type.equalsIgnoreCase("linux")) {
                integration = new DefaultOSIntegration();
            } else if (type.equalsIgnoreCase("default")) {
                integration = new DefaultOSIntegration();
            } else {
                Util.logMessage(1, "Unable to use given integration, supported: macos, windows, linux, default");
                // An unknown name keeps the integration already chosen or, if there is none yet,
                // detects one.
                integration = getIntegration();
            }
        }
    }

    public static OSIntegration getIntegration() {
        if (integration == null) {
            String OSName = System.getProperty("os.name");
            String versionStr = System.getProperty("os.version");
            if (OSName.startsWith("Mac")) {
                try {
                    // The macOS constructor sets system properties, which is where a
                    // SecurityException can arise.
                    integration = new MacOSIntegration();
                } catch (SecurityException | IllegalArgumentException e) {
                    // Fallback to default integration if creating MacOSIntegration fails
                    integration = new DefaultOSIntegration();
                }
            } else if (OSName.contains("Windows")) {
                integration = new WindowsOSIntegration();
            } else {
                integration = new DefaultOSIntegration();
            }
        }
        return integration;
    }

    public void setDefaultFontSize(int size) {
        this.defaultFontSize = size;
    }

    public abstract Font getFont();

    public abstract boolean isMac();

    public abstract boolean isRetina(Component c);

    public abstract void initialize(DigitalLith app);

    public void requestUserAttention() {
    }

    public abstract String getButtonBarStyle();
}
