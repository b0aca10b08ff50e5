/*
 * Builds a colour lookup table of lutSize entries from a LutDefinition whose rows hold a position
 * followed by red, green and blue. computeLut can first reorder the colours by a lightness measure
 * and space them by lightness. It then bends the positions with a power curve and fills the table
 * by blending neighbouring colours linearly. generateLut runs computeLut and resamples the result
 * to a requested number of RGBA rows. distributeColors rewrites gs and colors in place, so later
 * calls see the reordered state.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.ColorSpaceConverter;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Arrays;

public class LutGenerator {
    private int lutSize = 0;
    private int[] gs;
    private Color[] colors;
    private Color[] lut;
    private int numPoints = 0;
    /**
     * Exponent used only when distributeColors spaces colours by lightness; computeLut bends
     * positions with its own gradient argument instead.
     */
    private double gradient = 1.0;
    private DistMethod distMethod = null;

    public enum DistMethod {
        ADD,
        MULT,
        LAB,
        GIVEN
    }


    private static final DecimalFormat standardFloatFormat = new DecimalFormat("#.########");

    /**
     * Whole numbers print without a decimal point and others with up to eight fractional digits,
     * e.g. 3.0 gives "3" and 0.125 gives "0.125".
     */
    public static String format(double value) {
        if (Math.floor(value) == value)
            return String.valueOf((int) value);
        return standardFloatFormat.format(value);
    }


    public LutGenerator() {
    }


    public LutGenerator(LutDefinition ld) {
        // With no distribution method, computeLut keeps the definition's own positions and order.
        this(ld, null, 1.0);
    }


    public LutGenerator(LutDefinition ld, DistMethod distmethod, double gradient) {
        this.lutSize = ld.getLutSize();
        this.numPoints = ld.getDataPoints().length;
        this.gradient = gradient;
        this.distMethod = distmethod;

        this.gs = new int[ld.getDataPoints().length];
        this.colors = new Color[ld.getDataPoints().length];

        for (int i = 0; i < this.numPoints; i++) {
            final int g = ld.getDataPoints()[i][0];
            final int r = ld.getDataPoints()[i][1];
            final int green = ld.getDataPoints()[i][2];
            final int b = ld.getDataPoints()[i][3];

            this.gs[i] = g;
            this.colors[i] = new Color(r, green, b);
        }
    }


    /**
     * gamma becomes computeLut's gradient, and verbose is false, so colliding positions never
     * throw here.
     */
    public int[][] generateLut(final int numRgb, final double gamma) throws Exception {
        computeLut(gamma, false);
        final double size = lutSize;

        final int[][] lutData = new int[numRgb][4]; // rgba

        for (int g = 0; g < numRgb; g++) {
            // Maps each output row onto the table: with lutSize 1024 and numRgb 256, row g reads
            // entry 4 * g; if numRgb exceeds lutSize, neighbouring rows repeat an entry.
            final int idx = (int) (g * size / numRgb);
            lutData[g][0] = lut[idx].getRed();
            lutData[g][1] = lut[idx].getGreen();
            lutData[g][2] = lut[idx].getBlue();
            lutData[g][3] = 255; // alpha
        }

        return lutData;
    }


    /**
     * Scales differ by method: ADD spans 0 to 765, MULT spans 1 to 256 cubed, and LAB gives the
     * truncated L value; null and GIVEN both give 0.
     */
    private int getLightness(final Color color) {
        // lightness measure depends on the chosen distribution method
        if (null == this.distMethod) {
            return 0;
        }
        switch (this.distMethod) {
        case ADD:
            return color.getRed() + color.getGreen() + color.getBlue();
        case MULT:
            return (color.getRed() + 1) * (color.getGreen() + 1) * (color.getBlue() + 1);
        case LAB:
            final double[] rgb = new double[] {color.getRed(), color.getGreen(), color.getBlue()};
            final double[] lab = ColorSpaceConverter.rgbToLab(rgb);
            return (int) lab[0];
        default:
            return 0;
        }
    }


    private void swapColors(final int i1, final int i2) {
        final Color tmp = colors[i1];
        colors[i1] = colors[i2];
        colors[i2] = tmp;
    }


    private String printColor(Color color) {
        final StringBuilder sb = new StringBuilder();
        sb.append("(").append(color.getRed());
        sb.append(",").append(color.getGreen());
        sb.append(",").append(color.getBlue()).append(")");
        return sb.toString();
    }


    @Override
    public String toString() {
        return "LutGenerator{" +
                "lutSize=" + lutSize +
                ", gs=" + Arrays.toString(gs) +
                ", colors=" + Arrays.toString(colors) +
                ", lut=" + Arrays.toString(lut) +
                ", numPoints=" + numPoints +
                ", lineNum=" + 0 +
                ", gradient=" + gradient +
                ", distMethod=" + distMethod +
                "}";
    }


    private void distributeColors(boolean verbose) throws Exception {
        // swap colors to have ascending brightness
        // swap both, first half from low to high
        // and second half reversed from high to low
        // after this, we'll have a "sorted" set of colors
        for (int i = 0; i < numPoints / 2; i++) {
            // Each pass scans the unsorted middle [i, numPoints - i) for its darkest and brightest
            // colours, moves the darkest to the front and the brightest to the back, so numPoints
            // / 2 passes sort the whole array; strict comparisons keep the first of equal values.
            int min = i;
            int max = i;
            int curLIGHT = getLightness(colors[i]);
            int minLIGHT = curLIGHT;

            int iReverse = numPoints - i;

            for (int j = i; j < numPoints - i; j++) {
                int nextCol = getLightness(colors[j]);
                if (nextCol > curLIGHT) {
                    curLIGHT = nextCol;
                    max = j;
                }
                if (nextCol < minLIGHT) {
                    minLIGHT = nextCol;
                    min = j;
                }
            }

            swapColors(min, i);
            // If the brightest colour sat at i, the first swap has just moved it to the old
            // minimum's index.
            if (max == i) {
                max = min;
            }
            swapColors(max, iReverse - 1);
        }

        for (int i = 1; i < numPoints; i++) {
            if (getLightness(colors[i - 1]) == getLightness(colors[i]) && verbose) {
                throw new Exception("Error: Cannot distribute colors since " + printColor(colors[i - 1]) + " and " + printColor(colors[i]) + " have same lightness of " + getLightness(colors[i]));
            }
        }

        final int MAX_LIGHTNESS = getLightness(colors[numPoints - 1]);
        final int MIN_LIGHTNESS = getLightness(colors[0]);
        final int LIGHTNESS_SPAN = MAX_LIGHTNESS - MIN_LIGHTNESS;


        // step 2 : find places for sorted colors, based on their lightness

        gs[0] = 0;
        // Pinning the ends makes the darkest colour start the table and the brightest end it.
        gs[numPoints - 1] = lutSize - 1;

        for (int i = 1; i < numPoints - 1; i++) {
            int LIGHTNESS = getLightness(colors[i]);
            // generate new gs , as values from 0 - lutSize-1 range
            int X = (int) (Math.pow((1.0 * LIGHTNESS - MIN_LIGHTNESS) / LIGHTNESS_SPAN, gradient) * (lutSize - 1));
            if (verbose) { System.out.println("Mapping " + LIGHTNESS + " -> " + X); }
            gs[i] = X;

            // two neighbouring colors must not share the same lut position
            if (gs[i] == gs[i - 1] && verbose) {
                throw new Exception("Error: Cannot distribute colors since " + printColor(colors[i - 1]) + " and " + printColor(colors[i]) + " map to the same lut position of " + gs[i] + " with gradient = " + this.gradient);
            }

        }
    }

    public void computeLut(double gradient, boolean verbose) throws Exception {

        // distribute colors in gs space
        if (null != distMethod && distMethod != DistMethod.GIVEN) {
            distributeColors(verbose);
        }

        // Working on a copy leaves gs unbent for later calls.
        int[] lutPos = new int[gs.length];
        System.arraycopy(gs, 0, lutPos, 0, gs.length);

        // apply gradient to lut positions
        if (gradient != 1) {
            for (int i = 0; i < numPoints; i++) {
                // Power curve over 0 to lutSize - 1: with lutSize 256 and gradient 2, position 128
                // becomes (128 / 255)^2 * 255 = 64.25, truncated to 64, while 0 and 255 stay
                // fixed.
                lutPos[i] = (int) (Math.pow(1.0 * lutPos[i] / (lutSize - 1.0), gradient) * (lutSize - 1));
                // two neighbouring colors must not share the same lut position
                if (i > 0 && lutPos[i] == lutPos[i - 1] && verbose) {
                    throw new Exception("Unable to apply gradient to LUT");
                }
            }
        }

        this.lut = new Color[lutSize];
        for (int i = 0; i <= lutPos[0]; i++) {
            this.lut[i] = this.colors[0];
        }

        for (int i = 0; i < this.numPoints - 1; i++) {
            if (lutPos[i + 1] == lutPos[i])
                continue;

            // Both ends are included. With positions 0 and 4 the span is 5 and the weights run
            // (5,0), (4,1), (3,2), (2,3), (1,4), so the last entry is not yet pure; the next
            // segment, or the trailing fill, overwrites it with the pure next colour.
            int gsSpan = lutPos[i + 1] - lutPos[i] + 1;
            int left = gsSpan;
            int right = 0;

            // homogenous color set ? just fill it in ...
            if (this.colors[i].equals(this.colors[i + 1])) {
                for (int j = 0; j < gsSpan; j++) {
                    this.lut[lutPos[i] + j] = this.colors[i];
                }
                continue;
            }
            // apply mixed color
            for (int j = 0; j < gsSpan; j++) {
                this.lut[lutPos[i] + j] = mixColors(this.colors[i], left, this.colors[i + 1], right);
                left--;
                right++;
            }
        }

        // Repeats the last colour to the end of the table, which also sets the last segment's end
        // entry.
        for (int i = lutPos[numPoints - 1]; i < lutSize; i++) {
            this.lut[i] = colors[numPoints - 1];
        }

    }

    /**
     * Rounded weighted average per channel; only the proportion of the two ratios matters, not
     * their sum.
     */
    public Color mixColors(Color color1, int ratio1, Color color2, int ratio2) {
        double totalRatio = (ratio1 + ratio2);
        int red = (int) Math.round(((color1.getRed() * ratio1) + (color2.getRed() * ratio2)) / totalRatio);
        int green = (int) Math.round(((color1.getGreen() * ratio1) + (color2.getGreen() * ratio2)) / totalRatio);
        int blue = (int) Math.round(((color1.getBlue() * ratio1) + (color2.getBlue() * ratio2)) / totalRatio);

        return new Color(red, green, blue);
    }

    public enum ColorSpace {
        NONE,
        LAB,
        HSV,
        HSL,
        RGB
    }
}
