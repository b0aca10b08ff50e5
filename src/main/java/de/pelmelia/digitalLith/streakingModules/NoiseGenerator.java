/*
 * Contract for sampling one scalar noise value at a 2D point.
 */
package de.pelmelia.digitalLith.streakingModules;

public interface NoiseGenerator {
	public double noise(final double x, final double y);
}
