/*
 * Develops pictures end to end, mostly by exporting a preset and running DigitalLithCli in a child
 * JVM on a PNG written to the temporary directory. The tests then check the written image and the
 * parameters read back from it. Another test steps the parameter history through a session file
 * that is written and read again. The last builds the Cloudy streaking pattern directly to show
 * that its seed makes it repeatable.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Developing a picture: the command-line developer, blur, legacy streakings, the parameter history, and Cloudy streaking. */
class DevelopTest {

    /**
     * JUnit creates a new directory for each test, and sandbox hands it to Util before every test,
     * so no test sees another test's files.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void sandbox() {
        Util.initializeUtil(dir.toString());
    }

    static BufferedImage picture(int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Horizontal grey ramp, equal in red, green and blue: with integer division at
                // width 60, x 0 gives 0, x 30 gives 127 and x 59 gives 250.
                int v = 255 * x / width;
                img.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        return img;
    }

    /** Parameters as the parameter panel makes them: the default process with its defaults. */
    static ParameterSet parameters(int developmentTime) {
        ParameterSet p = new ParameterSet();
        DigitalLithProcess2025 module = new DigitalLithProcess2025();
        p.setProcessSettings(new ProcessSettings(module, module.getCustomParameterDefaults()));
        p.setDevelopmentTime(developmentTime);
        return p;
    }

    static UnevenDevelopment cloudy(long seed) {
        UnevenDevelopment uneven = new UnevenDevelopment();
        // Only the seed varies, as the sixth value; the other values are the same on every call,
        // so two patterns can differ only by seed.
        double[] params = {0.0, 10.0, 100.0, 10.0, 100.0, seed, 2.0, 0.0, 0.0, 0.0, -1.0};
        uneven.setStreaking(List.of(new Streaking(1503, params, true, false, false)));
        return uneven;
    }

    @Test
    void cliDevelopsWithExportedPresetAndBorder() throws Exception {
        ParameterSet p = parameters(60);
        p.setAdjustments(new ImageAdjustments(true, true, false, 6, false, 0, 100, false, false, 0, false, false, 0, false));
        p.setUnevenDevelopment(cloudy(42));
        Preset preset = new Preset(new PresetId("Tests", "Bordered"), "", "F", p);
        PresetManager.getInstance().addPreset(preset);
        File presetFile = dir.resolve("Bordered.preset").toFile();
        PresetManager.getInstance().exportPreset(preset.getId(), presetFile);

        BufferedImage result = cli(presetFile, picture(60, 40));
        // The output is 12 pixels wider and taller than the 60 by 40 input, a 6 pixel margin on
        // each side, so pixel (2,2) lies in that margin.
        assertEquals(72, result.getWidth());
        assertEquals(52, result.getHeight());
        // the unexposed border stays paper white
        assertEquals(0xffffff, result.getRGB(2, 2) & 0xffffff);
        // The CLI writes the parameters it used into the output image; reading them back checks
        // that the preset's development time and streaking reached the developer.
        ParameterSet used = Util.readPresetFromImage(dir.resolve("out.png").toFile(), "||");
        assertEquals(60, used.getDevelopmentTime());
        assertEquals(1503, used.getUnevenDevelopment().getStreaking().get(0).getStreakingType());
    }

    /** Develops the picture with the preset file, as from the command line; returns the written image. */
    BufferedImage cli(File presetFile, BufferedImage picture) throws Exception {
        File input = dir.resolve("in.png").toFile();
        ImageIO.write(picture, "png", input);
        File output = dir.resolve("out.png").toFile();
        // main ends with System.exit, so it runs in its own JVM
        Process cli = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), DigitalLithCli.class.getName(),
                "-settings=" + presetFile, "-input=" + input, "-output=" + output, "-sandbox=" + dir)
                .redirectErrorStream(true).redirectOutput(dir.resolve("cli.log").toFile()).start();
        // The child uses the same Java runtime and class path, gets the temporary directory as its
        // sandbox and logs to cli.log there; exit code 0 means it finished without error.
        assertEquals(0, cli.waitFor());
        return ImageIO.read(output);
    }

    @Test
    void ignoredTransparencyDevelopsAsPaperWhite() throws Exception {
        ParameterSet p = parameters(60);
        p.setAdjustments(new ImageAdjustments(false, false, false, 0, false, 0, 100, false, false, 0, false, false,
                ImageAdjustments.IGNORE_TRANSPARENCY, false));
        Preset preset = new Preset(new PresetId("Tests", "Ignore Transparency"), "", "F", p);
        PresetManager.getInstance().addPreset(preset);
        File presetFile = dir.resolve("Ignore.preset").toFile();
        PresetManager.getInstance().exportPreset(preset.getId(), presetFile);
        // the left half is transparent
        BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        // A new ARGB image starts fully transparent, so only x 30 to 59 gets opaque grey; pixel
        // (5,20) lies in the transparent half and must develop as white.
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                picture.setRGB(x, y, 0xff808080);
            }
        }

        BufferedImage result = cli(presetFile, picture);

        assertEquals(0xffffff, result.getRGB(5, 20) & 0xffffff);
    }

    /** Saves the parameters as a preset file, as Presets > Export does. */
    File export(String name, ParameterSet p) throws Exception {
        Preset preset = new Preset(new PresetId("Tests", name), "", "F", p);
        PresetManager.getInstance().addPreset(preset);
        File presetFile = dir.resolve(name + ".preset").toFile();
        PresetManager.getInstance().exportPreset(preset.getId(), presetFile);
        return presetFile;
    }

    @Test
    void blurredPaperWhiteStaysWhiteToTheEdges() throws Exception {
        ParameterSet p = parameters(60);
        p.setAdjustments(new ImageAdjustments(false, false, false, 0, false, 0, 100, false, true, 3, false, false, 0, false));
        BufferedImage white = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 60, 40);

        BufferedImage result = cli(export("Blurred", p), white);

        // The last column and the bottom row are checked because at the edges a blur's
        // neighbourhood reaches past the image.
        assertEquals(0xffffff, result.getRGB(59, 20) & 0xffffff, "right edge");
        assertEquals(0xffffff, result.getRGB(30, 39) & 0xffffff, "bottom edge");
    }

    @Test
    void presetWithLegacyBentAreaDevelops() throws Exception {
        ParameterSet p = parameters(60);
        UnevenDevelopment uneven = new UnevenDevelopment();
        // a relative bent area of a legacy family, stored with its nine values
        uneven.setStreaking(List.of(new Streaking(533, new double[]{80, 70, 20, 70, 15, 0, 1.0, 0.1, 5}, true, false, false)));
        p.setUnevenDevelopment(uneven);

        cli(export("Legacy", p), picture(60, 40));

        // stored as the current bent area: relative, inverted, under-development
        Streaking used = Util.readPresetFromImage(dir.resolve("out.png").toFile(), "||").getUnevenDevelopment().getStreaking().get(0);
        // The nine stored values were read into the current bent area type, whose parameter array
        // is longer, so index 13 exists.
        assertEquals(1001, used.getStreakingType());
        double[] params = used.getParameters();
        assertEquals(1.0, params[13], "isRelative");
        assertEquals(1.0, params[11], "applyMode invert");
        assertEquals(1.0, params[10], "devMode under");
    }

    @Test
    void historySurvivesSessionFileAndSteps() throws Exception {
        Session session = Util.readSession();
        History history = History.getInstance();
        history.add(parameters(70));
        history.add(parameters(80));
        // The history as it stands when the session is written; the set with 90 is added only
        // afterwards.
        List<Integer> stored = history.getHistory().stream().map(ParameterSet::getDevelopmentTime).toList();
        Util.writeSession(session);
        history.add(parameters(90));

        // Reading the session again loads the stored sets back into the shared History instance.
        Util.readSession();

        List<Integer> entries = history.getHistory().stream().map(ParameterSet::getDevelopmentTime).toList();
        // The stored sets must be the newest entries, so the set with 90, added after writing, is
        // not among them.
        assertEquals(stored, entries.subList(entries.size() - stored.size(), entries.size()), "the stored sets are read back");
        // Stepping back from the newest entry, 80, gives 70, and stepping forward returns to 80,
        // where a further step forward stays.
        assertEquals(70, history.historyBackward().getDevelopmentTime());
        assertEquals(80, history.historyForward().getDevelopmentTime());
        assertEquals(80, history.historyForward().getDevelopmentTime(), "stays on the newest");
    }

    /** The pattern step of DigitalLithProcess: Cloudy with a border mask of the working image. */
    static double[][] cloudyPattern(long seed, int border) {
        BufferedImage img = picture(60, 40);
        double[][] negative = new double[60][40];
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // The negative is the same ramp as the picture, from 0 at the left edge to about
                // 0.983 at the right.
                negative[x][y] = x / 60.0;
            }
        }
        UnevenDevelopmentPattern pattern = new UnevenDevelopmentPattern(null, 60, 40, 60, 40, negative, 0.1);
        pattern.create(cloudy(seed), new BorderMask(60, 40, border), new Dimension(60, 40), (Point) null,
                new DigitalLithBatchProgress(new DigitalLithCli(), 0));
        return pattern.getPattern();
    }

    @Test
    void cloudySameSeedSamePattern() {
        double[][] first = cloudyPattern(42, 5);
        // The same seed and border must give identical arrays, and a different seed must change at
        // least one value.
        assertArrayEquals(first, cloudyPattern(42, 5));
        assertFalse(java.util.Arrays.deepEquals(first, cloudyPattern(43, 5)));
    }
}
