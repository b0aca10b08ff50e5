/*
 * Static conversions between sRGB, with channels 0..255, and CIE L*a*b*, passing through XYZ
 * scaled so the D65 white has Y = 100. There are also conversions from sRGB to and from HSL and
 * HSV, with hue in degrees and the other two components in 0..100. Conversions to RGB clamp each
 * channel into 0..255, so out-of-gamut colors are clipped, while conversions from RGB do not check
 * their input. Each public conversion returns a new three-element array and keeps no state.
 */
package de.pelmelia.digitalLith;

/**
  * This class provides methods to convert between different color spaces:<br>
  * sRGB, L*a*b*, XYZ, HSL, HSV
  */
public class ColorSpaceConverter {

	/**
	  * Converts L*a*b* to sRGB.
	  */

	public static double[] labToRgb( double[] lab) {
		return xyzToRgb( labToXyz( lab));
	}

	/**
	  * Converts sRGB to L*a*b*.
	  */

	public static double[] rgbToLab( double[] rgb) {
		// For example, white (255,255,255) gives Y of about 100 and therefore L = 100, with a and
		// b near 0.
		return xyzToLab( rgbToXyz( rgb));
	}

	/**
	  * Converts from L*a*b* to XYZ.
	  */

	private static double[] labToXyz( double[] lab) {
		double l = lab[0];
		double a = lab[1];
		double b = lab[2];

		// Inverts the Lab f function: values above the threshold are cubed, and those below use
		// the linear segment, mirroring the cases in xyzToLab.
		double fy = ( l + 16.) / 116.;
		double fx = a / 500. + fy;
		double fz = fy - b / 200.;

		double[] xyz = new double[ 3];

		double x_r = fx > 0.2069 ? Math.pow( fx, 3) : ( fx - 16. / 116.) / 7.787;
		double y_r = fy > 0.2069 ? Math.pow( fy, 3) : ( fy - 16. / 116.) / 7.787;
		double z_r = fz > 0.2069 ? Math.pow( fz, 3) : ( fz - 16. / 116.) / 7.787;

		// Scales by the D65 reference white, using the same divisors as xyzToLab.
		xyz[ 0] = x_r * 95.047;
		xyz[ 1] = y_r * 100.000;
		xyz[ 2] = z_r * 108.883;

		return xyz;
	}

	/**
	  * Converts XYZ to RGB (sRGB).
	  */

	private static double[] xyzToRgb( double[] xyz) {
		double x = xyz[ 0] / 100.;
		double y = xyz[ 1] / 100.;
		double z = xyz[ 2] / 100.;

		double r = x *  3.2406 + y * -1.5372 + z * -0.4986;
		double g = x * -0.9689 + y *  1.8758 + z *  0.0415;
		double b = x *  0.0557 + y * -0.2040 + z *  1.0570;

		// Applies sRGB gamma encoding; negative linear values take the linear branch, stay
		// negative, and are then clamped to 0.
		r = r > 0.0031308 ? 1.055 * Math.pow( r, 1. / 2.4) - 0.055 : 12.92 * r;
		g = g > 0.0031308 ? 1.055 * Math.pow( g, 1. / 2.4) - 0.055 : 12.92 * g;
		b = b > 0.0031308 ? 1.055 * Math.pow( b, 1. / 2.4) - 0.055 : 12.92 * b;

		return new double[] { clamp( r * 255., 0, 255), clamp( g * 255., 0, 255), clamp( b * 255., 0, 255) };
	}

	private static double clamp( double d, double min, double max) {
		return Math.max( min, Math.min( d, max));
	}

	/**
	  * Converts sRGB to XYZ.
	  */

	private static double[] rgbToXyz( double[] rgb) {
		double r = rgb[0] / 255.;
		double g = rgb[1] / 255.;
		double b = rgb[2] / 255.;

		// Removes the sRGB gamma so the matrix below works on linear light.
		if ( r > 0.04045) r = Math.pow( ( r + 0.055) / 1.055, 2.4);
		else r = r / 12.92;
		if ( g > 0.04045) g = Math.pow( ( g + 0.055) / 1.055, 2.4);
		else g = g / 12.92;
		if ( b > 0.04045) b = Math.pow( ( b + 0.055) / 1.055, 2.4);
		else b = b / 12.92;

		r *= 100.;
		g *= 100.;
		b *= 100.;

		double[] xyz = new double[ 3];
		xyz[ 0] = r * 0.4124564 + g * 0.3575761 + b * 0.1804375;
		xyz[ 1] = r * 0.2126729 + g * 0.7151522 + b * 0.0721750;
		xyz[ 2] = r * 0.0193339 + g * 0.1191920 + b * 0.9503041;

		return xyz;
	}

	/**
	  * Converts XYZ to L*a*b*.
	  */

	private static double[] xyzToLab( double[] xyz) {
		// Normalizes by the reference white, then takes the cube root above the threshold and the
		// linear 903.3 segment below it.
		double x = xyz[0] / 95.047;
		double y = xyz[1] / 100;
		double z = xyz[2] / 108.883;
		if ( x > 0.008856) x = Math.pow( x, 1. / 3.);
		else x = (903.3 * x + 16.) / 116.;
		if ( y > 0.008856) y = Math.pow( y, 1. / 3.);
		else y = (903.3 * y + 16.) / 116.;
		if ( z > 0.008856) z = Math.pow( z, 1. / 3.);
		else z = (903.3 * z + 16.) / 116.;

		double[] lab = new double[ 3];
			// Keeps L non-negative even for negative Y input.
			lab[ 0] = Math.max( 0, 116. * y - 16.);		// L
			lab[ 1] = (x - y) * 500.;		// a
			lab[ 2] = (y - z) * 200.;		// b

		return lab;
	}

	// ---------------------------------------------------------------------------------------------

	/**
	  * Converts RGB to HSL.
	  * @return H,S,L in ranges of 360,100,100
	  */

	public static double[] rgbToHsl( double[] rgb) {
		final double r = rgb[0] / 255.;
		final double g = rgb[1] / 255.;
		final double b = rgb[2] / 255.;

		double h, s, l;

		double max = Math.max( r, Math.max( g, b));
		double min = Math.min( r, Math.min( g, b));
		double diff;

		// For example, red (255,0,0) gives l = 0.5 and s = 1/(1+0) = 1 with hue 0, so the result
		// is {0, 100, 50}.
		l = (max + min) / 2.;

		if ( max == min)
			s = h = 0;
		else {
			diff = max - min;

			s = l > 0.5
				? diff / ( 2. - max - min)
				: diff / ( max + min)
			;

			// Ties go to r first. Adding 6 when g < b keeps hue non-negative: magenta (255,0,255)
			// gives (0-1)/1 + 6 = 5, which divided by 6 and multiplied by 360 is 300 degrees.
			if ( max == r)
				h = (g - b) / diff + ( g < b ? 6 : 0);
			else if ( max == g)
				h = (b - r) / diff + 2;
			else
				h = (r - g) / diff + 4;

			h /= 6;
		}

		return new double[] { h * 360, s * 100, l * 100};
	}

	/**
	  * Converts from RGB to HSV.
	  * @return H,S,V in ranges of 360,100,100
	  */

	public static double[] rgbToHsv( double[] rgb) {
		final double r = rgb[0] / 255.;
		final double g = rgb[1] / 255.;
		final double b = rgb[2] / 255.;

		double h, s, v;
		double max = Math.max( r, Math.max( g, b));
		double min = Math.min( r, Math.min( g, b));
		double diff;

		v = max;
		diff = max - min;

		// Black has max 0 and gets saturation 0 instead of dividing by zero.
		s = max == 0
			? 0
			: diff / max
		;

		if ( max == min)
			h = 0;
		else {
			// For example, yellow (255,255,0) takes the r branch: (1-0)/1 = 1, which divided by 6
			// is 60 degrees, giving {60, 100, 100}.
			if ( max == r)
				h = (g - b) / diff + ( g < b ? 6 : 0);
			else if ( max == g)
				h = (b - r) / diff + 2;
			else
				h = (r - g) / diff + 4;

			h /= 6;
		}

		return new double[] { h * 360, s * 100, v * 100};
	}

	/**
	  * Converts from HSL to RGB.
	  * @return R,G,B in ranges of 255,255,255
	  */

	public static double[] hslToRgb( double[] hsl) {
		final double h = hsl[0] / 360.;
		final double s = hsl[1] / 100.;
		final double l = hsl[2] / 100.;

		double r, g, b;

		// For {0, 100, 50}, temp2 = 0.5 + 1 - 0.5 = 1 and temp1 = 0, and hueToRgb then yields
		// (255,0,0).
		double temp2 = l < 0.5
			? l * ( 1. + s)
			: l + s - l * s
		;

		double temp1 = 2. * l - temp2;

		r = hueToRgb( temp1, temp2, h + 1. / 3.);
		g = hueToRgb( temp1, temp2, h);
		b = hueToRgb( temp1, temp2, h - 1. / 3.);

		return new double[] { clamp( r * 255., 0, 255), clamp( g * 255., 0, 255), clamp( b * 255., 0, 255) };
	}

	private static double hueToRgb( double temp1, double temp2, double temp3) {
		double r;

		// A single shift is enough because h plus or minus 1/3 stays within -1/3..4/3 for hue in
		// 0..360.
		if ( temp3 < 0.) temp3 += 1.;
		if ( temp3 > 1.) temp3 -= 1.;

		if ( temp3 < 1. / 6.)
			r = temp1 + ( temp2 - temp1) * 6. * temp3;
		else if ( temp3 < 1. / 2.)
			r = temp2;
		else if ( temp3 < 2. / 3.)
			r = temp1 + ( temp2 - temp1) * ( 2. / 3. - temp3) * 6.;
		else
			r = temp1;

		return r;
	}

	/**
	  * Convert from HSV to RGB.
	  * @return R,G,B in ranges of 255,255,255
	  */

	public static double[] hsvToRgb( double[] hsv) {
		final double h = hsv[0] / 60.;
		final double s = hsv[1] / 100.;
		final double v = hsv[2] / 100.;

		double r, g, b;

		// hi is the 60-degree sector and f the position within it. Hue 360 gives h = 6, so hi = 0
		// and f = 0, which is red again; {60, 100, 100} gives hi = 1 and f = 0, which is
		// (255,255,0).
		int hi = (int) ( h % 6);
		double f = h - Math.floor( h);

		double p = v * ( 1. - s);
		double q = v * ( 1. - f * s);
		double t = v * ( 1. - (1. - f) * s);

		switch ( hi) {
			case 0:
				r = v;
				g = t;
				b = p;
				break;

			case 1:
				r = q;
				g = v;
				b = p;
				break;

			case 2:
				r = p;
				g = v;
				b = t;
				break;

			case 3:
				r = p;
				g = q;
				b = v;
				break;

			case 4:
				r = t;
				g = p;
				b = v;
				break;

			default: // 5
				r = v;
				g = p;
				b = q;
				break;
		}

		return new double[] { clamp( r * 255., 0, 255), clamp( g * 255., 0, 255), clamp( b * 255., 0, 255) };
	}

}
