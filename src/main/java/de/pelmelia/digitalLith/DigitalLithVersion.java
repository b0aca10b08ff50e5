/*
 * Supplies fixed version strings: a display version, a check string, and an exchange version that
 * starts with v.
 */
package de.pelmelia.digitalLith;

public class DigitalLithVersion  implements DigitalLithGenVersion{

	public static String getDigitalLithVersion() {
		return "26.0";
	}

	public static String getDigitalLithVersionForCheck() {
		return "75af3b0943e9fcb4ce3e589c464ca1af492685dc";
	}
	
	public static String getDigitalLithExchangeVersion() {
		return "v25.0";
	}
}
