/*
 * Perlin generator that keeps the parent's seeded hash parameters and overrides the interpolate
 * hook, which interpolatedNoise calls for every blend step.
 */
package de.pelmelia.digitalLith.streakingModules;

public class RefinedPerlinNoiseGenerator extends PerlinNoiseGenerator implements NoiseGenerator {
	
	public RefinedPerlinNoiseGenerator(long seed) {
		super(seed);
	}
	
	@Override
	protected double interpolate(final double a, final double b, final double t) {
		final double factor = (1 - Math.cos(t * Math.PI)) * 0.5;
		return a * (1 - factor) + b * factor;
	}
}
