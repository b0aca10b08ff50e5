package de.pelmelia.digitalLith;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The main window's menu jobs, started as main() starts the program. The dialogs they open are
 * answered as a user would: the file chooser takes {@link #chosen}, Manage Presets is closed with
 * its close box, any other dialog with OK, and its message is kept.
 */
class DigitalLithTest {

    @TempDir
    static Path dir;
    static DigitalLith window;
    static volatile File chosen;
    static final List<String> messages = new CopyOnWriteArrayList<>();
    static final Timer answerer = new Timer(100, e -> answerDialogs());

    @BeforeAll
    static void startProgram() throws Exception {
        Util.initializeUtil(dir.toString());
        Util.setCurrentLocale("en");
        OSIntegration integration = OSIntegration.getIntegration();
        Util.setIntegration(integration);
        PrintStream out = System.out, err = System.err;
        SwingUtilities.invokeAndWait(() -> {
            try {
                DigitalLith.setUIManager();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            window = new DigitalLith();
            window.initializeAndRun(new Session(), integration, null);
        });
        // The window sends both streams to its error dialog from here on.
        System.setOut(out);
        System.setErr(err);
        answerer.start();
    }

    @AfterAll
    static void closeProgram() throws Exception {
        answerer.stop();
        SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void stopBatchDropsTheQueuedImages() throws Exception {
        messages.clear();
        click("MENU_FILE_USE_GRAY_GRADIENT");
        File second = dir.resolve("second.png").toFile();
        chosen = dir.resolve("first.png").toFile();
        click("MENU_PROCESS_BATCH");
        chosen = second;
        click("MENU_PROCESS_BATCH");
        assertTrue(second.exists(), "placeholder of the queued image");

        click("MENU_PROCESS_STOP_BATCH");
        for (int i = 0; i < 600 && !messages.contains(Util.getMessage("FINISHED_BATCH_MESSAGE")); i++) {
            Thread.sleep(100);
        }
        assertTrue(messages.contains(Util.getMessage("FINISHED_BATCH_MESSAGE")), messages.toString());
        assertFalse(second.exists(), "the queued image is not developed");
    }

    @Test
    void importsAnExportedPreset() throws Exception {
        Preset preset = new Preset(new PresetId("Test", "Imported Tone"), "", Preset.FULL_PRESET, new ParameterSet());
        PresetManager.getInstance().addPreset(preset);
        File file = dir.resolve("exported.preset").toFile();
        PresetManager.getInstance().exportPreset(preset.getId(), file);
        PresetManager.getInstance().removePreset(preset.getId());
        messages.clear();

        chosen = file;
        click("MENU_PRESETS_IMPORT");

        assertTrue(PresetManager.getInstance().presetExists(preset.getId()));
        assertEquals(List.of(), messages, "no error after the import");
        PresetManager.getInstance().removePreset(preset.getId());
    }

    @Test
    void closingManagePresetsKeepsTheFavorites() throws Exception {
        Preset preset = new Preset(new PresetId("Test", "Favorite Tone"), "", Preset.FULL_PRESET, new ParameterSet());
        PresetManager.getInstance().addPreset(preset);
        PresetManager.getInstance().addToFavorites(preset.getId());

        click("MENU_PRESETS_MANAGE");

        assertTrue(PresetManager.getInstance().isFavorite(preset.getId()));
        PresetManager.getInstance().removePreset(preset.getId());
    }

    /**
     * Chooses the menu item with the text of the key, as a click on it does, and returns when its
     * job returns.
     */
    private static void click(String key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++) {
                JMenu menu = window.getJMenuBar().getMenu(m);
                for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
                    JMenuItem item = menu.getItem(i);
                    if (item != null && item.getText().equals(Util.getMessage(key))) {
                        item.doClick(0);
                        return;
                    }
                }
            }
            fail("no menu item " + key);
        });
    }

    private static void answerDialogs() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) {
                continue;
            }
            JFileChooser chooser = find(w, JFileChooser.class);
            JOptionPane pane = find(w, JOptionPane.class);
            if (w instanceof PresetsDialog) {
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            } else if (chooser != null) {
                chooser.setSelectedFile(chosen);
                chooser.approveSelection();
            } else if (pane != null) {
                if (pane.getMessage() instanceof String message) {
                    messages.add(message);
                }
                pane.setValue(JOptionPane.OK_OPTION);
            }
        }
    }

    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
