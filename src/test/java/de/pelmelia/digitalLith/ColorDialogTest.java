/*
 * Tests the colour dialog and the coloring panel through their Swing components without showing
 * them. Components are found by a recursive tree search, and the curve editor gets synthetic mouse
 * events on the test thread. The tests check that a dragged curve point reaches both the returned
 * ColoringDefinition and the preview table, and that curve points are sorted with a repeated x
 * resolved. They also check that a lookup definition is ordered dark to light and that the LUT
 * list stores the chosen file name.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.lut.LutDefinition;
import de.pelmelia.digitalLith.lut.LutGenerator;
import de.pelmelia.json.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The colour dialog's curve editor, the curve rules the colourings rest on, the lookup methods, and the coloring panel's LUT list. */
public class ColorDialogTest {

    /**
     * Searches depth first and also descends into matching containers, so get(0) is the first
     * match in that order, outer before inner.
     */
    public static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container container) {
                found.addAll(find(container, type));
            }
        }
        return found;
    }

    public static void mouse(Component c, int id, int x, int y) {
        // Dispatches synchronously on the calling thread with the left button marked as held, so
        // drag handlers see a pressed button without a real event queue.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void draggedShadowCurveChangesReturnedColoring(@TempDir Path dir) throws Exception {
        // Points Util at the temporary directory before any dialog is built, so settings are read
        // from and written there.
        Util.initializeUtil(dir.toString());
        ColoringDefinition original = new ColoringDefinition(ColoringDefinition.VERSION_35);
        original.setShadowColor(new Color(40, 40, 120));
        original.setHighlightColor(new Color(230, 220, 120));
        ColorDialog dialog = new ColorDialog(new DigitalLith(), original);

        // The user presses on the middle of the shadow curve (selected at start) and drags it down;
        // the curve area lies inside the border and ColorBalance's margin of 20
        ColorBalance balance = find(dialog.getContentPane(), ColorBalance.class).get(0);
        Rectangle area = new Rectangle(balance.getInsets().left + 20, balance.getInsets().top + 20,
                balance.getWidth() - balance.getInsets().left - balance.getInsets().right - 40,
                balance.getHeight() - balance.getInsets().top - balance.getInsets().bottom - 40);
        ColorGradient preview = find(dialog.getContentPane(), ColorGradient.class).get(0);
        // The horizontal middle of the curve area is x 0.5, and dragging to 80% of the height from
        // the top gives y 0.2 on a curve measured upward; the point assertions below expect these
        // values.
        int x = area.x + area.width / 2;
        mouse(balance, MouseEvent.MOUSE_PRESSED, x, area.y + area.height / 2);
        // the test result is toned with the gradient's table after each change
        int[][] pressed = preview.getLookupTable();
        mouse(balance, MouseEvent.MOUSE_DRAGGED, x, area.y + area.height * 8 / 10);
        int[][] dragged = preview.getLookupTable();
        mouse(balance, MouseEvent.MOUSE_RELEASED, x, area.y + area.height * 8 / 10);
        find(dialog.getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getText().equals(Util.getMessage("OK_BUTTON"))).findFirst().orElseThrow().doClick();

        assertFalse(dialog.isCancelled());
        ColoringDefinition edited = dialog.getColors();
        List<CoordinatePoint> points = edited.getShadowCurve().getPoints();
        // The starting curve has two points, as the check on the caller's definition shows, and
        // the press added a third in the middle.
        assertEquals(3, points.size());
        assertEquals(0.5, points.get(1).x, 0.01);
        assertEquals(0.2, points.get(1).y, 0.01);
        assertEquals(2, original.getShadowCurve().getPoints().size(), "the caller's definition stays as it was");
        assertFalse(Arrays.deepEquals(pressed, dragged), "the tone follows the drag");
        // The preview's table equals the definition's own table of size 2000, so the dialog
        // previews exactly what it returns.
        assertArrayEquals(edited.setupLookupTable(2000), dragged);
        // as kept in a preset
        ColoringDefinition stored = ColoringDefinition.parse(new JsonParser().parse(edited.encode().encode()));
        assertEquals(edited.getShadowCurve(), stored.getShadowCurve());
    }

    @Test
    void curvePointsStaySortedAndUniqueForTheSpline() throws Exception {
        // The parameter constructor adds saturation points out of x order
        ColoringDefinition byParameters = new ColoringDefinition(Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, 0.5, 0.5, 0.2, 0.1, 0.2, 0.1);
        assertEquals(256, byParameters.setupLookupTable(256).length);
        double last = -1;
        for (CoordinatePoint p : byParameters.getSaturationCurve().getPoints()) {
            assertTrue(p.x > last);
            last = p.x;
        }

        // A stored curve with points out of order and a repeated x
        CurveDescriptor curve = CurveDescriptor.parse(new JsonParser().parse(
                "{\"points\":[{\"x\":0,\"y\":0},{\"x\":1,\"y\":1},{\"x\":0.7,\"y\":0.2},{\"x\":0.3,\"y\":0.9},{\"x\":0.7,\"y\":0.4}]}"));
        // Sorted by x, with the two points at 0.7 merged into one.
        assertEquals(List.of(0.0, 0.3, 0.7, 1.0), curve.getPoints().stream().map(p -> p.x).toList());
        assertEquals(0.4, curve.getCubicSpline().evaluate(0.7), 1e-9, "the later point replaces the earlier");
        assertEquals(0.9, curve.getCubicSpline().evaluate(0.3), 1e-9);
    }

    @Test
    void lookupMethodOrdersADefinitionFromDarkToLight() {
        // the lightest point listed first, as a LUT definition may hold it
        ColoringDefinition coloring = new ColoringDefinition();
        // The first listed row holds the lightest colour values and the middle row the darkest.
        // The expected first table row carries the darkest values and the last row the lightest,
        // each followed by 255.
        coloring.setLookupDefinition(new LutDefinition(100, new int[][]{{0, 255, 255, 200}, {50, 0, 0, 80}, {99, 128, 128, 128}}));
        coloring.setLookupMethod(LutGenerator.DistMethod.ADD);

        int[][] lut = coloring.setupLookupTable(100);

        assertArrayEquals(new int[]{0, 0, 80, 255}, lut[0], "darkest first");
        assertArrayEquals(new int[]{255, 255, 200, 255}, lut[99], "lightest last");
    }

    @Test
    void lutListAppliesTheChosenFileBesideADotFile(@TempDir Path dir) throws Exception {
        Util.initializeUtil(dir.toString());
        Path luts = Files.createDirectories(dir.resolve("luts"));
        // The dot file sorts first by name, so a list shifted by it would map the choice to the
        // wrong file; each image is a blank 256 by 1 strip.
        for (String name : List.of(".hidden.png", "amber.png", "blue.png")) {
            ImageIO.write(new BufferedImage(256, 1, BufferedImage.TYPE_INT_RGB), "png", luts.resolve(name).toFile());
        }
        Preferences.getPreferences().setLookupDirectory(luts.toFile());
        DigitalLith frame = new DigitalLith();
        frame.expandPanel("coloringPanel");
        ParameterSetPanel panel = new ParameterSetPanel(frame, new ParameterSet(), false, false);

        JComboBox<?> tables = find(panel, JComboBox.class).stream()
                .filter(box -> ((DefaultComboBoxModel<?>) box.getModel()).getIndexOf("blue") >= 0).findFirst().orElseThrow();
        tables.setSelectedItem("blue");

        assertEquals("blue.png", panel.getSettings().getColoring().getLookupTableName());
    }
}
