/*
 * Runs the LUT generator's main on a temporary HSB input file and checks the data points it
 * writes.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.json.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The LUT generator tool, run with a data file written as its usage describes. */
class LutGenerator2Test {

    @Test
    void hsbHeaderReadsHsbRows(@TempDir Path dir) throws Exception {
        Path input = dir.resolve("toning.txt");
        // The test expects the row with hue 0 as pure red 255,0,0 and the row with hue 240 as pure
        // blue, each keeping its leading index.
        Files.writeString(input, "#HSB\n100\n0,0,100,100\n99,240,100,100\n");
        Path output = dir.resolve("toning.lut");

        LutGenerator2.main(new String[] {input.toString(), output.toString()});

        // Only the output's second line is parsed as the JSON LUT definition.
        LutDefinition lut = LutDefinition.parse(new JsonParser().parse(Files.readAllLines(output).get(1)));
        assertArrayEquals(new int[][] {{0, 255, 0, 0}, {99, 0, 0, 255}}, lut.getDataPoints());
    }
}
