package de.pelmelia.digitalLith.streakingModules;

import java.util.Random;

/**
 * Ken Perlin's improved noise (2002): gradient noise with the quintic fade curve and the twelve
 * cube edge gradients, taken in the z = 0 plane. The permutation table is shuffled from the seed,
 * so equal seeds give equal noise. The table is filled once in the constructor and only read
 * afterwards, so one instance can be shared by several threads.
 */
public class ImprovedPerlinNoiseGenerator implements NoiseGenerator {

	private static final int SIZE = 256;

	/**
	 * The shuffled values 0..255, repeated once so that p[i + 1] needs no wrap.
	 */
	private final int[] p = new int[2 * SIZE];

	/**
	 * A negative seed uses the current time, so output is not reproducible.
	 */
	public ImprovedPerlinNoiseGenerator(long seed) {
		final Random random = new Random(seed < 0 ? System.currentTimeMillis() : seed);
		final int[] permutation = new int[SIZE];
		for (int i = 0; i < SIZE; i++) {
			permutation[i] = i;
		}
		// Fisher-Yates shuffle
		for (int i = SIZE - 1; i > 0; i--) {
			final int j = random.nextInt(i + 1);
			final int swap = permutation[i];
			permutation[i] = permutation[j];
			permutation[j] = swap;
		}
		for (int i = 0; i < 2 * SIZE; i++) {
			p[i] = permutation[i & (SIZE - 1)];
		}
	}

	@Override
	public double noise(double x, double y) {
		// Same octave sum and coordinate scale as PerlinNoiseGenerator, so the scale parameter of a
		// module means the same feature size for every generator. Each octave lies in about
		// [-1, 1], so dividing by the amplitude sum keeps that range.
		final int octaves = 4;
		final double persistence = 0.5;
		double total = 0, frequency = 1, amplitude = 1, maxValue = 0;
		final double scaledX = x / 10.0;
		final double scaledY = y / 10.0;

		for (int octave = 0; octave < octaves; octave++) {
			total += improvedNoise(scaledX * frequency, scaledY * frequency) * amplitude;
			maxValue += amplitude;
			amplitude *= persistence;
			frequency *= 2;
		}
		return total / maxValue;
	}

	/**
	 * One octave of improved noise. It is 0 on every lattice point and the lattice repeats every
	 * 256 units.
	 */
	private double improvedNoise(double x, double y) {
		final double floorX = Math.floor(x);
		final double floorY = Math.floor(y);
		// Unit square that contains the point
		final int ix = (int) floorX & (SIZE - 1);
		final int iy = (int) floorY & (SIZE - 1);
		// Relative position in the square
		final double fx = x - floorX;
		final double fy = y - floorY;

		final double u = fade(fx);
		final double v = fade(fy);

		// Hashes of the four corners; with z = 0 the z lookup adds nothing.
		final int a = p[ix] + iy;
		final int b = p[ix + 1] + iy;
		final int aa = p[a];
		final int ab = p[a + 1];
		final int ba = p[b];
		final int bb = p[b + 1];

		return lerp(v,
				lerp(u, grad(p[aa], fx, fy), grad(p[ba], fx - 1, fy)),
				lerp(u, grad(p[ab], fx, fy - 1), grad(p[bb], fx - 1, fy - 1)));
	}

	/**
	 * 6t^5 - 15t^4 + 10t^3: first and second derivative are 0 at t = 0 and t = 1.
	 */
	private static double fade(final double t) {
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static double lerp(final double t, final double a, final double b) {
		return a + t * (b - a);
	}

	/**
	 * Dot product of (x, y, 0) with one of the twelve cube edge gradients picked by the low four
	 * bits of hash (four of them repeated to fill 16).
	 */
	private static double grad(final int hash, final double x, final double y) {
		final int h = hash & 15;
		final double u = h < 8 ? x : y;
		// z is 0, so the gradients that pick z contribute nothing for v.
		final double v = h < 4 ? y : (h == 12 || h == 14 ? x : 0);
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}
}
