/*
 * Draws a horizontal gray ramp into a pattern file and creates an uneven development pattern from
 * it with auto contrast off, first plain and then inverted. In each case it reads the middle row:
 * the start must be about 0 and the other end above 0.1.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.*;

class UnevenDevelopmentPatternTest {

    /**
     * Without auto contrast the pattern starts at 0 where the pattern file is darkest, or lightest
     * when inverted, and grows with the tone from there.
     */
    @Test
    void patternWithoutAutoContrastStartsAtZero(@TempDir Path dir) throws Exception {
        Util.initializeUtil(dir.toString());
        Preferences.getPreferences().setPatternDirectory(dir.toFile());
        int width = 40, height = 20;
        // Gray 60 on the left to 100 on the right.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int x = 0; x < width; x++) {
            // x runs from 0 to 39, giving 60 at the left and 100 at the right; for example x=20
            // gives 60 + 800/39 = 60 + 20 = 80.
            int gray = 60 + 40 * x / (width - 1);
            g.setColor(new Color(gray, gray, gray));
            g.drawLine(x, 0, x, height - 1);
        }
        g.dispose();
        new File(dir.toFile(), "clouds").mkdir();
        // Stored as a JPEG, whose lossy samples are why the start is only checked to within 0.02.
        ImageIO.write(image, "jpg", new File(dir.toFile(), "clouds/soft.jpg"));

        for (boolean invert : new boolean[] {false, true}) {
            UnevenDevelopment unevenDev = new UnevenDevelopment("clouds", "soft", true, 1.0, 100.0, 0.0, 0,
                    false, invert, true, 0.0, UnevenDevelopment.PATTERN_MODE_CLASSIC, List.of());
            UnevenDevelopmentPattern pattern = new UnevenDevelopmentPattern(null, width, height, width, height,
                    new double[width][height], null);
            pattern.create(unevenDev, new BorderMask(width, height), new Dimension(width, height), null,
                    new DigitalLithBatchProgress(null, 0));

            double[][] p = pattern.getPattern();
            // Middle row: when plain, the left column is the darkest; when inverted, the right
            // column is the lightest.
            double start = invert ? p[width - 1][height / 2] : p[0][height / 2];
            double end = invert ? p[0][height / 2] : p[width - 1][height / 2];
            assertEquals(0.0, start, 0.02, "invert " + invert);
            // The far end must have grown clearly above zero.
            assertTrue(end > 0.1, "invert " + invert + ": " + end);
        }
    }
}
