package de.pelmelia.digitalLith;

import java.awt.Component;
import java.awt.Font;

/**
 * Windows specific implementation of OSIntegration, which takes care of OS specific things.
 */
public class WindowsOSIntegration extends OSIntegration {
	
	/**
	 * Windows needs no setup here.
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
		// The size comes from defaultFontSize. AWT falls back to a default font when DejaVu Sans
		// is not installed.
		return new Font("DejaVu Sans", Font.PLAIN, defaultFontSize);
	}	
}
