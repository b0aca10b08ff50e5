/*
 * Shows an image preview beside a JFileChooser. It listens to the chooser's property changes,
 * remembers the selected file, and drops its cached icon so that the next load or paint rebuilds
 * it. Loading first tries an embedded thumbnail from the image readers matching the file suffix.
 * Failing that, it uses the full image or the application icon according to preferences, then
 * scales the result to at most 200 pixels on the side it checks.
 */
package de.pelmelia.digitalLith;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class FileChooserImagePreview extends JComponent implements PropertyChangeListener {

    /**
     * Cached icon; null means it must be rebuilt before painting.
     */
    Icon thumbnail = null;
    File file = null;
    /**
     * When true, getIcon loads the full image whatever the preview preferences say.
     */
    boolean ignorePreferences = false;

    public FileChooserImagePreview(JFileChooser fc) {
        ignorePreferences = false;
        initialize(fc);
    }
    public FileChooserImagePreview(JFileChooser fc,boolean ignorePreferences) {
        this.ignorePreferences = ignorePreferences;
        initialize(fc);
    }

    private void initialize(JFileChooser jc) {
        setPreferredSize(new Dimension(220, 220));
        jc.addPropertyChangeListener(this);
    }

    /**
     * The full image is used only when ignorePreferences is set, or when previews are on and
     * thumb-only is off. Every other case, including no file or a read error, yields the
     * application icon.
     */
    private ImageIcon getIcon() {
        Preferences p = Preferences.getPreferences();

        try {
            if (ignorePreferences || (p.showImagePreviewOnLoad() && !p.showThumbImageOnlyOnLoad())) {
                if (file!=null) {
                    Util.logMessage(16,"File chooser: read full image");
                    return new ImageIcon(file.getPath());
                }
                else {
                    return DigitalLith.getDigitalLithIcon();
                }
            }
        }
        catch (Exception ex) {
            Util.logMessage(1,"File chooser error reading preview image");
        }
        return DigitalLith.getDigitalLithIcon();
    }

    public void loadImage() {
        Preferences p = Preferences.getPreferences();
        // With no file or previews turned off, getIcon alone decides the icon.
        if (file == null || !p.showImagePreviewOnLoad()) {
            thumbnail = getIcon();
            return;
        }
        ImageIcon tmpIcon = null;
        // The suffix is taken without the dot, for example "jpg" from "photo.jpg". A name with no
        // dot, or only a leading dot, skips the readers.
        int extPos = file.getName().lastIndexOf((int)'.');
        if (extPos > 0) {
            Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix(file.getName().substring(extPos + 1));
            // The first reader that yields a thumbnail wins; a reader without one, or one that
            // throws, is passed over for the next.
            while (tmpIcon==null && readers.hasNext()) {
                ImageReader ir = readers.next();
                try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
                    ir.setInput(iis);
                    if (ir.hasThumbnails(0)) {
                        Util.logMessage(16,"File chooser: read thumbnail image");
                        BufferedImage thumbImage = ir.readThumbnail(0,0);
                        tmpIcon = new ImageIcon(thumbImage);
                    }
                }
                catch (Exception ex) {
                    Util.logMessage(1,"File chooser error reading thumbnail image");
                }
                finally {
                    // Each reader is disposed whether or not it produced a thumbnail.
                    ir.dispose();
                }
            }
        }

        // if no thumbnail, read image completely
        if (tmpIcon==null) {
            tmpIcon = getIcon();
        }

        // Width is checked first, and -1 keeps the aspect ratio: 800x600 becomes 200x150, and
        // 150x400 becomes 75x200.
        if (tmpIcon.getIconWidth()>200) {
            thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(200, -1, Image.SCALE_DEFAULT));
        }
        else if (tmpIcon.getIconHeight()>200) {
            thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(-1, 200, Image.SCALE_DEFAULT));
        }
        else {
            thumbnail = tmpIcon;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        boolean update = false;
        String prop = event.getPropertyName();
        if (null != prop) {
            switch (prop) {
                case JFileChooser.SELECTED_FILE_CHANGED_PROPERTY -> {
                    // The new value can be null when the selection clears; loadImage then falls
                    // back to getIcon.
                    file = (File) event.getNewValue();
                    update = true;
                }
                case JFileChooser.DIRECTORY_CHANGED_PROPERTY -> {
                    file = null;
                    update = true;
                }
            }
        }

        if (update) {
            thumbnail = null;
            // While hidden, loading is deferred to paintComponent, which finds the null thumbnail.
            if (isShowing()) {
                loadImage();
                repaint();
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (thumbnail == null) {
            loadImage();
        }
        if (thumbnail != null) {
            // Centres the icon: a 220-wide component with a 200-wide icon gives x = 10. The clamps
            // below keep x at least 5 and y at least 0.
            int x = getWidth()/2 - thumbnail.getIconWidth()/2;
            int y = getHeight()/2 - thumbnail.getIconHeight()/2;
            if (y < 0) {
                y = 0;
            }
            if (x < 5) {
                x = 5;
            }
            thumbnail.paintIcon(this, g, x, y);
        }
    }
}
