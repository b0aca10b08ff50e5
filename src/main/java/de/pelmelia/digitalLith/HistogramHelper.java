package de.pelmelia.digitalLith;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Shows the luminance histogram of the current result at the top of the parameter panel. The
 * histogram has one bin per tone value 0..255 and is null until a step image exists.
 */
public class HistogramHelper extends PanelHelperBase {

    private static final int BINS = 256;

    private final HistogramComponent histogramComponent = new HistogramComponent();
    /**
     * Set from the frame, possibly from a worker thread, and read while painting.
     */
    private volatile int[] histogram;

    /**
     * The histogram needs nothing from the panel; it only draws what setHistogram hands in.
     */
    public HistogramHelper(ParameterSetPanel parent) {
    }

    public void layout(JPanel panel) {
        addHeader(panel, "HISTOGRAM_HEADER");
        addRow(panel, histogramComponent);
    }

    /**
     * Shows data, 256 counts from DigitalLith.computeHistogram, or an empty frame for null.
     */
    public void setHistogram(int[] data) {
        histogram = data;
        histogramComponent.repaint();
    }

    /**
     * Draws one bar per bin, scaled to the tallest bar. With the clip preference the scale comes
     * from the inner bins 1..254 only and taller bars are cut at the top, so a large share of pure
     * black or white (the border, for example) does not flatten the rest of the histogram.
     */
    private class HistogramComponent extends JComponent {

        HistogramComponent() {
            setPreferredSize(new Dimension(BINS + 2, 80));
        }

        @Override
        protected void paintComponent(Graphics g) {
            final int width = getWidth() - 2;
            final int height = getHeight() - 2;
            g.setColor(UIManager.getColor("TextField.background"));
            g.fillRect(0, 0, width + 2, height + 2);
            g.setColor(UIManager.getColor("Component.borderColor"));
            g.drawRect(0, 0, width + 1, height + 1);

            final int[] data = histogram;
            if (data == null || width <= 0 || height <= 0) {
                return;
            }
            int max = 0;
            if (Preferences.getPreferences().isClipHistogram()) {
                for (int i = 1; i < data.length - 1; i++) {
                    max = Math.max(max, data[i]);
                }
            }
            // Without clipping, or when only the end bins hold pixels, the tallest bar sets the
            // scale.
            if (max == 0) {
                for (int value : data) {
                    max = Math.max(max, value);
                }
            }
            if (max == 0) {
                return;
            }

            final Color barColor = UIManager.getColor("Label.foreground");
            g.setColor(barColor);
            for (int i = 0; i < data.length; i++) {
                // Bin i covers x from i * width / 256 up to the start of the next bin, so the
                // bars fill the whole width at any size.
                int x0 = 1 + i * width / data.length;
                int x1 = 1 + (i + 1) * width / data.length;
                int barHeight = (int) Math.round(Math.min(1.0, (double) data[i] / max) * height);
                if (barHeight > 0) {
                    g.fillRect(x0, 1 + height - barHeight, Math.max(1, x1 - x0), barHeight);
                }
            }
        }
    }
}
