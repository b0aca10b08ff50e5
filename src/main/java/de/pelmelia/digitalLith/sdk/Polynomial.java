package de.pelmelia.digitalLith.sdk;

import java.util.Objects;

/**
 * A polynomial that can be computed. Can be used within process modules to compute values.
 *
 */
public class Polynomial {
    private final double[] coeff; // ai where ai=coeff[i]: y = a3x³ + a2x² + a1x + a0

    /** General constructor: Creates a new Polynomial function from given coefficients. */
    public Polynomial(double[] coeff) {
        // A null array becomes zero coefficients, and eval then returns 0.0 for any x.
        this.coeff = Objects.requireNonNullElseGet(coeff, () -> new double[0]);
    }

    /** Evaluates the defined polynomial function with the given x value. */
    public double eval(double x) {
        double sum = 0.0;
        // Horner's scheme from the highest power down. For {1, 2, 3} at x = 2, sum goes 3, 8, 17,
        // which is 1 + 2*2 + 3*4.
        for (int i = coeff.length-1; i >= 0; i--) {
            sum = sum * x + coeff[i];
        }
        return sum;
    }

    /** Creates a Polynomial function of degree cubic as per y = c3*x³ + c2*x² + c1*x + c0 */
    public static Polynomial cubic(double c3, double c2, double c1, double c0) {
        // Reversed so the array index equals the power, as eval expects.
        return new Polynomial(new double[] {c0, c1, c2, c3});
    }

    /** Creates a Polynomial function of degree quadratic as per y = c2*x² + c1*x + c0  */
    public static Polynomial quadratic(double c2, double c1, double c0) {
        return new Polynomial(new double[] {c0, c1, c2});
    }

    /** Creates a Polynomial function of degree linear as per y = c1*x + c0  */
    public static Polynomial linear(double c1, double c0) {
        return new Polynomial(new double[] {c0, c1});
    }
}
