/*
 * Compile-time constants for the build's version strings and its beta and alpha feature flags;
 * interface fields are implicitly public, static and final.
 */
package de.pelmelia.digitalLith;

public interface DigitalLithGenVersion {
	public static final String GLOBAL_VERSION = "26.0";
	public static final boolean IS_BETA = false;
	public static final String EXCHANGE_VERSION = "v25.0";
	public static final String BETA_VERSION = "2";
	public static final String CHECK_VERSION = "75af3b0943e9fcb4ce3e589c464ca1af492685dc";
	public static final boolean ENABLE_ALPHA_FEATURES = false; 
}
