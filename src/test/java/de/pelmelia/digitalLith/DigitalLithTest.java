/*
 * Starts the whole program once on the Swing event thread and drives its main window through its
 * menu items. A Swing timer checks every 100 ms for showing dialogs and answers them. Before a
 * click, a test sets the shared field chosen so that the file chooser picks it. Afterwards it
 * reads messages, which holds the text of each answered option pane. All tests share one window
 * and one preset store, so each test removes the presets it adds.
 */
package de.pelmelia.digitalLith;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The main window's menu jobs, started as main() starts the program. The dialogs they open are
 * answered as a user would: the file chooser takes {@link #chosen}, Manage Presets is closed with
 * its close box, Preferences gets {@link #chosen} as pattern directory and is closed with its close
 * box, an input dialog gets an empty answer, any other dialog is closed with OK, and its message
 * is kept.
 */
class DigitalLithTest {

    @TempDir
    static Path dir;
    static DigitalLith window;
    /**
     * Volatile because the test thread writes it before a click and the timer reads it on the
     * event thread when a chooser shows.
     */
    static volatile File chosen;
    /**
     * The Preferences dialog that was answered last. answerDialogs compares each dialog with it,
     * so Choose is pressed once per dialog and not again on every tick while that dialog is still
     * showing.
     */
    static volatile Window answeredPreferences;
    /**
     * Written by the timer on the event thread and read and cleared by the test thread, hence a
     * copy-on-write list.
     */
    static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * A javax.swing.Timer fires on the event thread. It can therefore still answer a modal dialog,
     * because the dialog's nested event loop keeps dispatching while click is blocked in
     * invokeAndWait.
     */
    static final Timer answerer = new Timer(100, e -> answerDialogs());

    @BeforeAll
    static void startProgram() throws Exception {
        // Points the program at the temporary directory before any window is built.
        Util.initializeUtil(dir.toString());
        Util.setCurrentLocale("en");
        OSIntegration integration = OSIntegration.getIntegration();
        Util.setIntegration(integration);
        // Kept so that the output of the tests goes to the console again once the window has
        // started.
        PrintStream out = System.out, err = System.err;
        // Builds the window on the event thread; invokeAndWait returns only when the window is set
        // up, so no test runs before it exists.
        SwingUtilities.invokeAndWait(() -> {
            try {
                DigitalLith.setUIManager();
            } catch (Exception e) {
                // Wrapped because the lambda cannot throw checked exceptions. invokeAndWait then
                // reports the failure and the class does not start.
                throw new IllegalStateException(e);
            }
            window = new DigitalLith();
            window.initializeAndRun(new Session(), integration, null);
        });
        // The window sends both streams to its error dialog from here on.
        System.setOut(out);
        System.setErr(err);
        // Started only after the window exists, so the first tick already finds the window's
        // dialogs.
        answerer.start();
    }

    @AfterAll
    static void closeProgram() throws Exception {
        // Stopped first so that no tick answers a dialog while the window is being disposed.
        answerer.stop();
        SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void stopBatchDropsTheQueuedImages() throws Exception {
        // Cleared because messages is shared by all tests and may still hold texts from earlier
        // ones.
        messages.clear();
        click("MENU_FILE_USE_GRAY_GRADIENT");
        File second = dir.resolve("second.png").toFile();
        // The first batch run gets first.png from the chooser. The second run, queued behind it,
        // gets second.png.
        chosen = dir.resolve("first.png").toFile();
        click("MENU_PROCESS_BATCH");
        chosen = second;
        click("MENU_PROCESS_BATCH");
        // A file for the queued image exists already. Its absence at the end therefore shows that
        // stopping removed it, and not that it was never written.
        assertTrue(second.exists(), "placeholder of the queued image");

        click("MENU_PROCESS_STOP_BATCH");
        // Polls up to 600 times at 100 ms, so for at most 60 seconds, until the timer has
        // collected the finished message from its option pane.
        for (int i = 0; i < 600 && !messages.contains(Util.getMessage("FINISHED_BATCH_MESSAGE")); i++) {
            Thread.sleep(100);
        }
        assertTrue(messages.contains(Util.getMessage("FINISHED_BATCH_MESSAGE")), messages.toString());
        assertFalse(second.exists(), "the queued image is not developed");
    }

    @Test
    void importsAnExportedPreset() throws Exception {
        messages.clear();

        PresetId imported = importPreset("Imported Tone");

        assertTrue(PresetManager.getInstance().presetExists(imported));
        // The import must not open any option pane, so messages stays empty.
        assertEquals(List.of(), messages, "no error after the import");
        // Removed so that other tests sharing the store do not see it.
        PresetManager.getInstance().removePreset(imported);
    }

    /** Exports a new preset of category Test and imports the file through the menu, which shows it in the tree. */
    private static PresetId importPreset(String name) throws Exception {
        Preset preset = new Preset(new PresetId("Test", name), "", Preset.FULL_PRESET, new ParameterSet());
        PresetManager.getInstance().addPreset(preset);
        File file = dir.resolve(name + ".preset").toFile();
        PresetManager.getInstance().exportPreset(preset.getId(), file);
        // Removed after the export so that the import adds it anew instead of clashing with the
        // existing preset.
        PresetManager.getInstance().removePreset(preset.getId());
        // The file chooser opened by the import item gets this file from the timer.
        chosen = file;
        click("MENU_PRESETS_IMPORT");
        return preset.getId();
    }

    @Test
    void closingManagePresetsKeepsTheFavorites() throws Exception {
        Preset preset = new Preset(new PresetId("Test", "Favorite Tone"), "", Preset.FULL_PRESET, new ParameterSet());
        PresetManager.getInstance().addPreset(preset);
        PresetManager.getInstance().addToFavorites(preset.getId());

        // The timer closes Manage Presets with its close box. The check is that this close keeps
        // the favorite.
        click("MENU_PRESETS_MANAGE");

        assertTrue(PresetManager.getInstance().isFavorite(preset.getId()));
        PresetManager.getInstance().removePreset(preset.getId());
    }

    @Test
    void categoryChosenInManagePresetsReachesTheTable() throws Exception {
        Preset preset = new Preset(new PresetId("Test", "Staying Tone"), "", Preset.FULL_PRESET, new ParameterSet());
        Preset moved = new Preset(new PresetId("Moving", "Moved Tone"), "", Preset.FULL_PRESET, new ParameterSet());
        PresetManager.getInstance().addPresets(List.of(preset, moved));
        List<Integer> updatedRows = new CopyOnWriteArrayList<>();
        int[] row = new int[1];

        // row of the moved preset selected, its pop-up > Test
        SwingUtilities.invokeAndWait(() -> {
            // Built directly instead of through the menu, so the test can reach its table.
            PresetsDialog dialog = new PresetsDialog(window);
            JTable table = ColorDialogTest.find(dialog.getContentPane(), JTable.class).get(0);
            // The row is looked up in the model's id list, because the row order depends on every
            // preset the shared store holds.
            row[0] = ((PresetsDialog.FavoritesTableModel) table.getModel()).presetIds.indexOf(moved.getId());
            table.setRowSelectionInterval(row[0], row[0]);
            // The listener is added after the selection, so only the change made by the pop-up
            // item is recorded.
            table.getModel().addTableModelListener(e -> updatedRows.add(e.getFirstRow()));
            ColorDialogTest.find(table.getComponentPopupMenu(), JMenuItem.class).stream()
                    .filter(item -> item.getText().equals("Test")).findFirst().orElseThrow().doClick(0);
            dialog.dispose();
        });

        // Exactly one change event must reach the table, and it must be for the moved preset's
        // row.
        assertEquals(List.of(row[0]), updatedRows);
        PresetManager.getInstance().removePresets(List.of(preset.getId(), moved.getId()));
    }

    @Test
    void openedSixteenBitPictureIsCroppedAndMeasured() throws Exception {
        // a 16-bit RGB PNG, as photo editors write it, all samples at 0x8080 (128 in 8 bits)
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        WritableRaster raster = model.createCompatibleWritableRaster(2000, 1500);
        // All three 16-bit samples of every pixel get the same value, so the whole picture is one
        // mid gray.
        Arrays.fill(((DataBufferUShort) raster.getDataBuffer()).getData(), (short) 0x8080);
        chosen = dir.resolve("deep.png").toFile();
        ImageIO.write(new BufferedImage(model, raster, false, null), "png", chosen);
        click("MENU_FILE_LOAD");

        // a click on the preview shows the crop under it and its histogram
        SwingUtilities.invokeAndWait(() -> {
            ImagePreviewPanel preview = ColorDialogTest.find(window.getContentPane(), ImagePreviewPanel.class).get(0);
            // Sent straight to the panel at its centre, so the crop lies inside the 2000x1500
            // picture.
            preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    preview.getWidth() / 2, preview.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
        });

        int[] histogram = window.computeHistogram();
        // Every count must fall into bin 128. The sample 0x8080 must map to 128 in 8 bits, so no
        // other bin may get any pixel.
        assertEquals(Arrays.stream(histogram).sum(), histogram[128]);
    }

    @Test
    void snatchedTestKeepsTheStoredSettingsOfTheImage() throws Exception {
        // With this preference on, the settings of a test run are stored with the picture in the
        // recent images.
        Preferences.getPreferences().setStoreTestDevInRecentImages(true);
        chosen = dir.resolve("snatched.png").toFile();
        ImageIO.write(DevelopTest.picture(60, 40), "png", chosen);
        click("MENU_FILE_LOAD");
        // the window started with a new session's parameters
        int developmentTime = new Session().getParameters().getDevelopmentTime();

        // the first snatch starts a test that runs until the second one stops it
        click("MENU_PROCESS_SNATCH");
        waitFor(window::getRunning);
        // Lets the test run for a moment before the second snatch stops it.
        Thread.sleep(300);
        click("MENU_PROCESS_SNATCH");
        // Waits until the run has finished and its result has been recorded.
        waitFor(() -> window.getFinished() && window.getLastRun() != null);

        // Looked up by the canonical path of the loaded file.
        ParameterSet stored = RecentImagesManager.getInstance().getSettings(chosen.getCanonicalPath());
        // The stored development time must be the window's own, not one set by the snatched test.
        assertEquals(developmentTime, stored.getDevelopmentTime());
    }

    @Test
    void renamingAPresetToAnEmptyNameChangesNothing() throws Exception {
        // Imported through the menu so that the preset appears in the main window's tree.
        PresetId kept = importPreset("Kept Name");
        // Cleared after the import, so that only the texts of the rename remain.
        messages.clear();

        // tree pop-up of the preset > Rename, the field cleared, OK
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = ColorDialogTest.find(window.getContentPane(), JTree.class).get(0);
            // Rows are expanded as the loop runs, so getRowCount grows and the preset rows under
            // each category are reached in the same pass.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                TreePath path = tree.getPathForRow(row);
                // A path count of 3 means root, category and preset.
                if (path.getPathCount() == 3 && path.getLastPathComponent().toString().equals(kept.getName())
                        && path.getPathComponent(1).toString().equals(kept.getCategory())) {
                    Rectangle bounds = tree.getRowBounds(row);
                    // A right-button press with the pop-up trigger flag set opens the tree's
                    // context menu.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                            bounds.x + 5, bounds.y + bounds.height / 2, 1, true, MouseEvent.BUTTON3));
                }
            }
            // The open pop-up is the first element of the menu selection path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            // Rename opens an input dialog, which the timer answers with an empty string.
            ColorDialogTest.find(popup, JMenuItem.class).stream()
                    .filter(item -> item.getText().equals(Util.getMessage("RENAME_ITEM"))).findFirst().orElseThrow().doClick(0);
        });

        assertTrue(PresetManager.getInstance().presetExists(kept));
        // Exactly one option pane must show, the rename prompt, with no error after the empty
        // answer.
        assertEquals(List.of(Util.getMessage("RENAME_PRESET_MESSAGE")), messages);
        PresetManager.getInstance().removePreset(kept);
    }

    @Test
    void closingPreferencesDropsAPickedDirectory() throws Exception {
        // Remembered so it can be compared once the dialog has closed.
        File patterns = Preferences.getPreferences().getPatternDirectory();
        chosen = Files.createDirectories(dir.resolve("patterns")).toFile();

        // The timer presses Choose, answers the chooser with the patterns directory, and then
        // closes the dialog with its close box.
        click("MENU_APP_PREFERENCES");

        assertEquals(patterns, Preferences.getPreferences().getPatternDirectory());
    }

    @Test
    void cancelAfterResetKeepsThePreferences() throws Exception {
        Preferences shown = Preferences.getPreferences();
        SwingUtilities.invokeAndWait(() -> {
            PreferencesDialog dialog = new PreferencesDialog(window, shown);
            // Reset and then Cancel are clicked in that order. After Cancel, the dialog must hand
            // back the very object it was given.
            for (String key : List.of("RESET_BUTTON", "CANCEL_BUTTON")) {
                ColorDialogTest.find(dialog.getContentPane(), AbstractButton.class).stream()
                        .filter(b -> Util.getMessage(key).equals(b.getText())).forEach(b -> b.doClick(0));
            }
            assertSame(shown, dialog.getPreferences());
            dialog.dispose();
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for at most 60 seconds. The final assert checks once more, so a
        // timeout fails with the condition still false.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Chooses the menu item with the text of the key, as a click on it does, and returns when its
     * job returns.
     */
    private static void click(String key) throws Exception {
        // Runs on the event thread. A modal dialog opened by the item therefore keeps this call
        // blocked until the timer closes the dialog.
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++) {
                JMenu menu = window.getJMenuBar().getMenu(m);
                // getMenu gives null for a component in the bar that is not a menu, and getItem
                // gives null for separators, hence the null checks.
                for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
                    JMenuItem item = menu.getItem(i);
                    if (item != null && item.getText().equals(Util.getMessage(key))) {
                        // doClick(0) fires the action at once, without holding the button in its
                        // pressed look.
                        item.doClick(0);
                        return;
                    }
                }
            }
            // Reached only when no item of any menu has the key's text.
            fail("no menu item " + key);
        });
    }

    /**
     * Runs on the event thread on every tick. The two dialog classes are checked first, before the
     * general chooser and option pane cases.
     */
    private static void answerDialogs() {
        for (Window w : Window.getWindows()) {
            // Window.getWindows also returns frames and hidden dialogs, which are skipped.
            if (!(w instanceof JDialog) || !w.isShowing()) {
                continue;
            }
            JFileChooser chooser = find(w, JFileChooser.class);
            JOptionPane pane = find(w, JOptionPane.class);
            // Handled once per dialog. The clicks are queued with invokeLater: Choose opens a
            // modal chooser, which the timer answers on a later tick, and the close is only
            // dispatched after that chooser returns.
            if (w instanceof PreferencesDialog && w != answeredPreferences) {
                answeredPreferences = w;
                AbstractButton choose = ColorDialogTest.find((Container) w, AbstractButton.class).stream()
                        .filter(b -> Util.getMessage("PREF_CHOOSE_DIR_BUTTON").equals(b.getText())).findFirst().orElseThrow();
                SwingUtilities.invokeLater(() -> {
                    choose.doClick(0);
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                });
            } else if (w instanceof PresetsDialog) {
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            } else if (chooser != null) {
                chooser.setSelectedFile(chosen);
                chooser.approveSelection();
            } else if (pane != null) {
                // Only plain text messages are kept; panes with other content are answered but not
                // recorded.
                if (pane.getMessage() instanceof String message) {
                    messages.add(message);
                }
                if (pane.getWantsInput()) {
                    pane.setInputValue("");
                }
                // Setting the value closes the pane's dialog, as a click on OK would.
                pane.setValue(JOptionPane.OK_OPTION);
            }
        }
    }

    /**
     * Depth-first search that returns the first match, the root included, or null when there is
     * none; it stops at the first hit instead of collecting a list.
     */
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
