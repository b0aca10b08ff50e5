package de.pelmelia.digitalLith;

/**
 * A spline is a function defined by giving its value at N positions, the “anchor points.”
 * between the anchor points, the value of the function is interpolated. The interpolation formula
 * used is the cubic spline. That needs 2nd derivatives at the anchor points
 *
 */
public class CubicSpline {
    private final double [] x;
    private final double [] y;
    /**
     * Second derivatives at the anchors, filled by interpolate(). They are zero at both ends
     * (natural spline).
     */
    private final double [] y2;
    private final int      n;
    /**
     * Lower anchor index of the interval last used by serialEvaluate. It only moves forward until
     * reset.
     */
    private int     serialEval;

    /**
     * define the spline
     *
     * use x,y pairs in mathematical function y(x), this is nothing but an interpolation scheme
     * in paint retouch terms: interpolation is between the nodes of the spline
     *
     * @param x vector with x values, ascending! at least 2 values
     * @param y vactor with y values, in same order as x
     * @throws Exception on illegal configuration, too few points, x,y size mismatch
     */
    public CubicSpline(double [] x, double [] y) throws Exception {
        // A single point gives no interval to interpolate, so length 1 is rejected.
        if (x == null || y == null || x.length != y.length || x.length == 1) {
            throw new Exception("Illegal values for spline");
        }
        this.n = x.length;

        // x values must be ascending order
        for (int i = 1; i < n; i++) {
            // Equal x values are rejected as well, because they would give an interval of width
            // zero that is divided by.
            if (x[i] <= x[i-1]) {
                throw new Exception("Illegal values for spline");
            }
        }

        // Copied, so later changes to the caller's arrays don't alter the spline.
        this.x = new double[n];
        System.arraycopy(x, 0, this.x, 0, n);
        this.y = new double[n];
        System.arraycopy(y, 0, this.y, 0, n);
        this.y2 = new double[n];

        interpolate();
        serialEval = 0;
    }

    /**
     * compute 2nd derivatives at anchor points
     */
    private void interpolate() {
        double p, sig;

        double [] u = new double[n-1];

        y2[0] = 0.0;
        u[0] = 0.0;

        // LU decomposition of triadiagonal matrix
        for (int i=1; i<n-1; i++) {
            // sig is the relative position of x[i] between its neighbours; equal spacing gives
            // 0.5.
            sig = (x[i] - x[i-1])/(x[i+1] - x[i-1]);
            p = sig * y2[i-1] + 2.0;
            y2[i] = (sig - 1.0)/p;
            u[i] = (y[i+1] - y[i])/(x[i+1] - x[i]) - (y[i] - y[i-1])/(x[i] - x[i-1]);
            u[i] = (6.0 * u[i] / (x[i+1] - x[i-1]) - sig * u[i-1])/p;
        }

        // With qn and un both zero, y2[n-1] is 0, matching y2[0].
        double qn = 0.0;
        p = 0.0;
        double un = (p - qn * u[n-2])/(qn * y2[n-2] + 1.0);
        y2[n-1] = un;
        // Back-substitution: on the right, y2[k] still holds the factor from the forward pass.
        // With n=2 every y2 stays 0, so the spline is linear.
        for (int k=n-2; k>=0; k--) {
            y2[k] = y2[k] * y2[k+1] + u[k];
        }
    }

    /**
     * evaluate the spline for given value
     *
     * @param aX value to interpolate
     * @param klo low anchor entry
     * @param khi hi anchor entry
     * @return interpolated value
     */
    private double evaluate(double aX, int klo, int khi) {
        double a, b;

        // h > 0 because x ascends. Example: x={0,1}, y={0,2}, y2 zero, aX=0.25 gives a=0.75,
        // b=0.25 and a result of 0.5.
        double h = this.x[khi] - this.x[klo];
        a = (this.x[khi] - aX)/h;
        b = (aX - this.x[klo])/h;
        return a * this.y[klo] + b * this.y[khi] + ((a*a*a - a) * this.y2[klo] + (b*b*b - b) * this.y2[khi]) * h * h /6.0;
    }

    /**
     * interpolate value for imput
     *
     * @param aX value to interpolate
     * @return mapped result
     */
    public double evaluate(double aX) {
        // There is no extrapolation: inputs beyond the anchors get the end values.
        if (aX < this.x[0]) {
            return this.y[0];
        } else if (aX > this.x[this.x.length-1]) {
            return this.y[this.y.length-1];
        }

        int klo, khi;
        klo = 0;
        // Stops at the first anchor above aX. For aX == x[n-1], khi becomes n, but the exact-hit
        // return is taken before khi is used.
        while (klo < n && aX >= this.x[klo]) {
            klo++;
        }
        khi = klo;
        klo--;
        if (klo >= 0 && aX == this.x[klo]) {
            return this.y[klo];
        }

        return evaluate(aX, klo, khi);
    }

    /**
     * interpolate value for imput, force return to be in [lo..hi]
     *
     * @param aX value to interpolate
     * @param lo lower limit on result
     * @param hi upper limit on result
     * @return mapped result
     */
    public double evaluate(double aX, double lo, double hi) {
        double res = evaluate(aX);

        // lo is applied first, so if lo > hi the result is hi.
        if (res < lo) {
            res = lo;
        }
        if (res > hi) {
            res = hi;
        }

        return res;
    }

    /*
     * put the interpolation engine in "reset" mode
     */
    public void resetSerialEval() {
        this.serialEval = 0;
    }

    /**
     * serial evaluation in a loop, you must call resetSerialEval() before using this version
     *
     * this kind of interpolation is optimimized for evaluation in rising x order
     *
     * @param aX value to interpolate
     * @return mapped result
     * @throws Exception on non monotone x sequence
     */
    public double serialEvaluate(double aX) throws Exception {
        if (aX < this.x[0]) {
            return this.y[0];
        } else if (aX > this.x[this.x.length-1]) {
            return this.y[this.y.length-1];
        }

        // Throws only when aX lies below the lower anchor of the current interval.
        if (aX < this.x[this.serialEval]) {
            throw new Exception("x outside bounds");
        }
        // aX <= x[n-1] here, so serialEval+1 never passes n-1.
        while (aX > this.x[this.serialEval+1]) {
            this.serialEval++;
        }

        // exact hit on an anchor point
        if (aX == this.x[this.serialEval]) {
            return this.y[this.serialEval];
        } else {
            return evaluate(aX, this.serialEval, this.serialEval+1);
        }
    }

    /**
     * serial evaluation in a loop, you must call resetSerialEval() before using this version
     *
     * this kind of interpolation is optimimized for evaluation in rising x order
     *
     * no exception is thrown on non-monotone x sequence rather fallback value is used
     *
     * @param aX value to interpolate
     * @param fallback use this value on error
     * @param lo lower limit on result
     * @param hi upper limit on result
     * @return mapped result
     */
    public double serialEvaluate(double aX, double fallback, double lo, double hi) {
        try {
            double res = serialEvaluate(aX);

            // hi is applied first here, so if lo > hi the result is lo. On an exception the
            // fallback is returned without clamping.
            if (res > hi) {
                res = hi;
            }
            if (res < lo) {
                res = lo;
            }

            return res;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * get lower limit of input domain
     *
     * @return lowest x value handled
     */
    public double getMin() {
        return this.x[0];
    }

    /**
     * get upper limit of input domain
     *
     * @return highest x value handled
     */
    public double getMax() {
        return this.x[this.n-1];
    }
}
