/*
 * Writes a JPEG of 100x80 whose header carries a 40x30 thumbnail, and checks that the chooser
 * preview shows the thumbnail itself. Scaling the picture to a width of 40 would give 40x32, so
 * the height of 30 tells the two apart.
 */
package de.pelmelia.digitalLith;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;

import static org.junit.jupiter.api.Assertions.*;

class FileChooserImagePreviewTest {

    @Test
    void showsTheThumbnailEmbeddedInAJpeg(@TempDir Path dir) throws Exception {
        Util.initializeUtil(dir.toString());
        File photo = dir.resolve("photo.jpg").toFile();
        // Uses the first writer registered for jpg; the thumbnail list passed with the image goes
        // into its header.
        ImageWriter writer = ImageIO.getImageWritersBySuffix("jpg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(photo)) {
            writer.setOutput(out);
            // The JFIF header carries a 40x30 thumbnail of the 100x80 picture.
            writer.write(new IIOImage(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB),
                    List.of(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)), null));
        }
        // Frees the writer's resources once the stream is closed.
        writer.dispose();
        // As Util.chooseFile sets it up for opening an image.
        JFileChooser chooser = new JFileChooser(dir.toFile());
        FileChooserImagePreview preview = new FileChooserImagePreview(chooser, false);

        chooser.setSelectedFile(photo);
        // Called directly, so the preview loads without the chooser being shown.
        preview.loadImage();

        assertEquals(40, preview.thumbnail.getIconWidth());
        assertEquals(30, preview.thumbnail.getIconHeight());
    }
}
