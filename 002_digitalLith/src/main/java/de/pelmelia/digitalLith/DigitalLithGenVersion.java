/*
 * Groups constant version labels, a beta flag and an alpha-feature switch in one interface.
 */
package de.pelmelia.digitalLith;

/**
 * These String and boolean fields are compile-time constants, so referencing classes inline them
 * and must be recompiled when they change.
 */
public interface DigitalLithGenVersion {
	public static final String GLOBAL_VERSION = "25.0";
	public static final boolean IS_BETA = false;
	public static final String EXCHANGE_VERSION = "v25.0";
	public static final String BETA_VERSION = "14";
	public static final String CHECK_VERSION = "94a1aff05725e6d238461c68c6e9be7f5cc45258";
	public static final boolean ENABLE_ALPHA_FEATURES = false;
}
