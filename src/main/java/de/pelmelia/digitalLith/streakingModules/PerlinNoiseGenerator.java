/*
 * Builds 2D fractal noise from a lattice hash, averaged over each point's 3×3 neighbourhood,
 * cosine-blended within each cell and summed over four octaves. The hash constants are drawn once
 * from a seeded Random, so a non-negative seed reproduces the same field.
 */
package de.pelmelia.digitalLith.streakingModules;

import java.util.Random;

public class PerlinNoiseGenerator implements NoiseGenerator {

	private final int hashMultiplier;
    private final int hashShift;
    private final int cubicFactor;
    private final int linearFactor;
    private final int offset;
    private final double normalizer;
	
	public PerlinNoiseGenerator(long seed) {
		// A negative seed falls back to the clock, so the field then differs between runs.
		final Random random = new Random(seed < 0 ? System.currentTimeMillis() : seed);
        this.hashMultiplier = 50 + random.nextInt(200);
        this.hashShift = 8 + random.nextInt(8);
        this.cubicFactor = 10000 + random.nextInt(10000);
        this.linearFactor = 100000 + random.nextInt(100000);
        this.offset = 1_000_000_000 + random.nextInt(1_000_000_000);
        this.normalizer = 1_000_000_000 + random.nextDouble() * 1_000_000_000;
    }
 

	@Override
	public double noise(double x, double y) {
        // Four octaves with halving amplitude give maxValue 1 + 0.5 + 0.25 + 0.125 = 1.875, and
        // dividing by it at the end keeps the sum within a single octave's range.
        final int octaves = 4; double persistence = 0.5, total = 0, frequency = 1, amplitude = 1, maxValue = 0;
        final double scaledX = x / 10.0; final double scaledY = y / 10.0;

        for (int octave = 0; octave < octaves; octave++) {
            total += interpolatedNoise(scaledX * frequency, scaledY * frequency) * amplitude;
            maxValue += amplitude;
            amplitude *= persistence; frequency *= 2;
        }
        return total / maxValue;
	}
	
	private double interpolatedNoise(double x, double y) {
		// Math.floor rather than a cast, so x = -0.5 lands in cell -1 with fx = 0.5.
		final int ix = (int) Math.floor(x); 
		final int iy = (int) Math.floor(y); 
		final double fx = x - ix; 
		final double fy = y - iy; 

		final double n00 = smoothNoise(ix, iy);
		final double n10 = smoothNoise(ix + 1, iy);
		final double n01 = smoothNoise(ix, iy + 1); 
		final double n11 = smoothNoise(ix + 1, iy + 1); 

		final double nx0 = interpolate(n00, n10, fx); 
		final double nx1 = interpolate(n01, n11, fx); 
		
		return interpolate(nx0, nx1, fy); 
	}

	protected double interpolate(final double a, final double b, final double t) {
		// Cosine easing: t = 0, 0.5 and 1 give factor 0, 0.5 and 1.
		final double factor = (1 - Math.cos(t * Math.PI)) * 0.5;
		return a * (1 - factor) + b * factor;
	}

	private double smoothNoise(int x, int y) {
		// Integer arguments select the int hash overload, not the octave sum, and the weights 4/16
		// + 4/8 + 1/4 total 1.
		double corners = (noise(x - 1, y - 1) + noise(x + 1, y - 1) + noise(x - 1, y + 1) + noise(x + 1, y + 1)) / 16;
		double sides = (noise(x - 1, y) + noise(x + 1, y) + noise(x, y - 1) + noise(x, y + 1)) / 8;
		double center = noise(x, y) / 4;

		return corners + sides + center;
	}

	private double noise(int x, int y) {
		final int n = x + y * hashMultiplier;
        final int h = (n << hashShift) ^ n;
        
		// Masking the wrapped int product to non-negative and dividing by a normalizer between 1e9
		// and 2e9 yields values from about -1.15 up to 1.
		return 1.0 - ((h * (h * h * cubicFactor + linearFactor) + offset) & 0x7fffffff) / normalizer;
	}
}
