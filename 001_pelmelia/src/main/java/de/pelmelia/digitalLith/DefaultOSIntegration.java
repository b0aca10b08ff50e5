package de.pelmelia.digitalLith;

import java.awt.Component;
import java.awt.Font;

/**
 * Fallback implementation of OSIntegration for Linux and every other system that is neither
 * Windows nor macOS. It sets nothing up, so creating it cannot fail.
 */
public class DefaultOSIntegration extends OSIntegration {
	
	/**
	 * Nothing to set up here.
	 */
	@Override
	public void initialize(DigitalLith digitalLith) {
	}
	
	@Override
	public boolean isMac() {
		return false;
	}
	
	@Override
	public boolean isRetina(Component component) {
		return false;
	}
	
	@Override
	public String getButtonBarStyle() {
		return "segmentedRoundRect";
	}

	/**
	 * The default font, that is the font to use in the GUI
	 * @return the default GUI font
	 */
	@Override
	public Font getFont() {
		// The logical sans serif font exists on every system; fontconfig maps it to the installed
		// sans serif face. The size comes from defaultFontSize.
		return new Font(Font.SANS_SERIF, Font.PLAIN, defaultFontSize);
	}
}
