/*
 * Supplies the macOS behaviour for the application's OS abstraction. The constructor sets toolkit
 * system properties and the system look and feel. initialize stores the application and registers
 * this object with Desktop as the About and Preferences handler, and those callbacks are forwarded
 * to the stored application. The other overrides return fixed macOS answers, request Dock
 * attention briefly, and build the UI font from the inherited default size.
 */
package de.pelmelia.digitalLith;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Taskbar;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class MacOSIntegration extends OSIntegration implements AboutHandler, PreferencesHandler {

    private DigitalLith digitalLith = null;

    public MacOSIntegration() {
        // The screen menu bar property is set only when the user preference asks for it; the
        // toolkit reads such properties itself, so they matter only if set before it does.
        if (Preferences.getPreferences().isMacUseSystemMenuBar()) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
        System.setProperty("apple.awt.graphics.EnableQ2DX", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Digital Lith");
        System.setProperty("apple.awt.textantialiasing", "true");

        try {
            // A failure to load the native look and feel is only printed, and Swing keeps its
            // current look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize(DigitalLith app) {
        this.digitalLith = app;
        if (isRetina(digitalLith)) {
            Util.logMessage(4, "Found Retina Display");
        }

        // Registering this object routes the system menu's About and Preferences items to
        // handleAbout and handlePreferences below.
        Desktop d = Desktop.getDesktop();
        d.setAboutHandler(this);
        d.setPreferencesHandler(this);
    }

    @Override
    public boolean isMac() {
        return true;
    }

    @Override
    public boolean isRetina(Component c) {
        return false;
    }

    @Override
    public void requestUserAttention() {
        if (Taskbar.isTaskbarSupported()) {
            var taskbar = Taskbar.getTaskbar();
            if (taskbar.isSupported(Taskbar.Feature.USER_ATTENTION)) {
                // Turns a non-critical attention request on, waits half a second on the calling
                // thread, then turns it off again.
                taskbar.requestUserAttention(true, false);

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    // ignore exception
                }
                taskbar.requestUserAttention(false, false);
            }
        }
    }

    @Override
    public String getButtonBarStyle() {
        return "segmented";
    }

    @Override
    public void handlePreferences(PreferencesEvent e) {
        digitalLith.handlePreferencesAction();
    }

    @Override
    public void handleAbout(AboutEvent e) {
        digitalLith.handleAboutAction();
    }

    @Override
    public Font getFont() {
        return new Font("Arial", Font.PLAIN, defaultFontSize);
    }
}
