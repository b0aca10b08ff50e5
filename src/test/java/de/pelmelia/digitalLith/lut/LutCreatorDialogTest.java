/*
 * Drives the LUT creator with synthesized mouse events, using ColorDialogTest's find and mouse
 * helpers. One test adds a point, drags it, and walks the undo history back and forth. The other
 * opens the dialog through the coloring helper on the event thread, which stays held in the modal
 * dialog, while a second thread acts as the user. Afterwards it checks the saved file, the
 * helper's settings, that reading the file again gives the same points, and the favorite colours.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.ColoringDefinition;
import de.pelmelia.digitalLith.ColoringHelper;
import de.pelmelia.digitalLith.DigitalLith;
import de.pelmelia.digitalLith.OSIntegration;
import de.pelmelia.digitalLith.Preferences;
import de.pelmelia.digitalLith.Util;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static de.pelmelia.digitalLith.ColorDialogTest.find;
import static de.pelmelia.digitalLith.ColorDialogTest.mouse;
import static org.junit.jupiter.api.Assertions.*;

/** The LUT creator as the coloring panel opens it by a click on its gradient. */
class LutCreatorDialogTest {

    @TempDir
    Path dir;

    @BeforeEach
    void sandbox() {
        Util.initializeUtil(dir.toString());
        // Set only once, and kept for later tests that find it already set.
        if (Util.getIntegration() == null) {
            Util.setIntegration(OSIntegration.getIntegration());
        }
    }

    static AbstractButton button(Container root, String key) {
        // The first button whose text equals the key's message; orElseThrow fails the test when
        // there is none.
        return find(root, AbstractButton.class).stream().filter(b -> Util.getMessage(key).equals(b.getText())).findFirst().orElseThrow();
    }

    /** x of a fraction of the point selector's gradient, which has a margin of 6 on each side. */
    static int barX(PointSelector selector, double at) {
        // For example, with no insets and a width of 212: 6 + (int) (0.45 * 200) = 96.
        return selector.getInsets().left + 6 + (int) (at * (selector.getWidth() - selector.getInsets().left - selector.getInsets().right - 12));
    }

    /** A click on the gradient of the point selector, at a fraction of its width. */
    static void clickBar(PointSelector selector, double at) {
        // Press and release at the same spot, with y fixed at 20.
        mouse(selector, MouseEvent.MOUSE_PRESSED, barX(selector, at), 20);
        mouse(selector, MouseEvent.MOUSE_RELEASED, barX(selector, at), 20);
    }

    static int[][] points(LutCreatorDialog dialog) {
        return dialog.getColoringDefinition().getLookupDefinition().getDataPoints();
    }

    @Test
    void addedMovedPointIsUndoneAndRedone() {
        LutCreatorDialog dialog = new LutCreatorDialog(new DigitalLith(), new ColoringDefinition());
        PointSelector selector = find(dialog.getContentPane(), PointSelector.class).get(0);
        int[][] before = points(dialog);

        clickBar(selector, 0.45);
        int[][] added = points(dialog);
        // The click adds exactly one point.
        assertEquals(before.length + 1, added.length);
        // drag the new, selected point to the right
        int x = barX(selector, 0.45);
        // Pressing on the new point picks it up, and dragging moves it 10 pixels to the right.
        mouse(selector, MouseEvent.MOUSE_PRESSED, x, 20);
        mouse(selector, MouseEvent.MOUSE_DRAGGED, x + 10, 20);
        mouse(selector, MouseEvent.MOUSE_RELEASED, x + 10, 20);
        int[][] moved = points(dialog);
        assertFalse(Arrays.deepEquals(added, moved));

        // Back twice undoes first the move and then the add; a third back stays at the start, and
        // two forwards redo both.
        dialog.backHistoryAction().actionPerformed(null);
        assertArrayEquals(added, points(dialog));
        dialog.backHistoryAction().actionPerformed(null);
        assertArrayEquals(before, points(dialog));
        dialog.backHistoryAction().actionPerformed(null);
        assertArrayEquals(before, points(dialog), "nothing before the start");
        dialog.forwardHistoryAction().actionPerformed(null);
        dialog.forwardHistoryAction().actionPerformed(null);
        assertArrayEquals(moved, points(dialog));
    }

    /** The first T in a showing window, waited for. */
    static <T> T whenShown(Class<T> type) throws Exception {
        // Waits up to 20 seconds, polling every 50 ms, from a thread other than the event thread.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, type).isEmpty()) {
                    return find(w, type).get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    void okAndSaveWritesLutFileThatColoringReads() throws Exception {
        DigitalLith digitalLith = new DigitalLith();
        ColoringHelper helper = new ColoringHelper(digitalLith, null, new ColoringDefinition(), false, false);
        AtomicReference<Throwable> failure = new AtomicReference<>();

        // The user: picks a red swatch, adds a point with it, adds the colour as favourite, then
        // "OK & Save" and names the file
        Thread user = new Thread(() -> {
            try {
                // Runs off the event thread, which is held in the modal dialog opened below.
                PointSelector selector = whenShown(PointSelector.class);
                Container dialog = SwingUtilities.getAncestorOfClass(LutCreatorDialog.class, selector);
                SwingUtilities.invokeAndWait(() -> {
                    ColorPicker picker = find(dialog, ColorPicker.class).get(0);
                    // Presses 275 pixels right of the left inset (9 * 30 + 5) and 5 below the top
                    // inset.
                    mouse(picker, MouseEvent.MOUSE_PRESSED, picker.getInsets().left + 9 * 30 + 5, picker.getInsets().top + 5);
                    clickBar(selector, 0.45);
                    button(dialog, "ADD_FAVORITE_COLOR_BUTTON").doClick();
                    button(dialog, "OK_AND_SAVE").doClick();
                });
                // OK & Save opens a save chooser; the thread waits for it and then approves a name
                // with no extension.
                JFileChooser chooser = whenShown(JFileChooser.class);
                SwingUtilities.invokeAndWait(() -> {
                    chooser.setSelectedFile(new File(dir.toFile(), "toned"));
                    chooser.approveSelection();
                });
            } catch (Throwable t) {
                failure.set(t);
                // closes the modal dialogs, so the test ends
                SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows()).forEach(w -> w.setVisible(false)));
            }
        });
        user.start();
        // Blocks until the helper's modal dialog has been closed by the user thread.
        SwingUtilities.invokeAndWait(() -> helper.handleColoringSelection(null));
        // Joined before failure is read, so anything the user thread stored is visible here.
        user.join();
        assertNull(failure.get());

        // The chooser was given "toned"; the file is found as toned.lut.
        Path file = dir.resolve("toned.lut");
        assertEquals("# Stored LUT definition", Files.readAllLines(file).get(0));
        ColoringDefinition settings = helper.getSettings();
        assertEquals("toned.lut", settings.getLookupTableName());
        int[][] saved = settings.getLookupDefinition().getDataPoints();
        // Each data point holds a position followed by red, green and blue; the position of the
        // pure red point is taken.
        int red = Arrays.stream(saved).filter(p -> p[1] == 255 && p[2] == 0 && p[3] == 0).findFirst().orElseThrow()[0];

        ColoringDefinition read = new ColoringDefinition();
        read.setLookupTableName("toned.lut");
        // A table of 10000 entries is built from the file and indexed by that position.
        int[] entry = read.setupLookupTable(10000)[red];
        assertArrayEquals(new int[] {255, 0, 0}, Arrays.copyOf(entry, 3));
        assertEquals(settings.getLookupDefinition(), read.getLookupDefinition());
        // Pure red in HSB is hue 0 with full saturation and brightness, and it must be the only
        // favorite.
        assertEquals(List.of(new HsbColor(0f, 1f, 1f)), Preferences.getPreferences().getFavoriteLutColors());
    }
}
