/*
 * Builds and holds a per-pixel boolean mask that marks which pixels of an image area count as
 * border, stored as one BitSet per column so that get and set take (x, y). A mask can be empty, a
 * rectangular frame of fixed thickness, a rectangle cut out of another mask, or derived from an
 * image by marking white pixels reachable from the edges. For images, a simple edge scan always
 * runs first, and an iterative fill that follows it runs only when the application preferences
 * enable complex borders, because the fill grows outward from the bits the scan has already set.
 */
package de.pelmelia.digitalLith.sdk;

import de.pelmelia.digitalLith.Preferences;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.BitSet;

public class BorderMask {
    private int width;
    private int height;
    /**
     * Outer index is the column x, and each BitSet holds the row bits y for that column.
     */
    private BitSet[] mask;

    public BorderMask(int width, int height) {
        this.width = width;
        this.height = height;
        this.mask = new BitSet[width];
        for (int x = 0; x < width; x++) {
            mask[x] = new BitSet(height);
        }
    }

    public BorderMask(BorderMask other, int startX, int startY, int width, int height) {
        this.width = width;
        this.height = height;
        this.mask = new BitSet[this.width];
        for (int x = 0; x < this.width; x++) {
            // BitSet.get(from, to) returns a new set re-based to index 0, so row startY of the
            // source becomes row 0 here; for example startY = 10 and height = 5 copies source rows
            // 10 to 14 into rows 0 to 4.
            mask[x] = other.mask[x+startX].get(startY, startY+height);
        }
    }

    public BorderMask(BufferedImage img) {
        this(img.getWidth(), img.getHeight());
        applySimpleMask(img);
        if (Preferences.getPreferences().isIdentifyComplexBorder()) {
            applyComplexMask(img);
        }
    }

    private void applySimpleMask(BufferedImage img) {
        // Pixels must equal opaque white exactly, so an off-white or partly transparent pixel ends
        // a run.
        int whiteRGB = Color.WHITE.getRGB();

        // Marks the white run at each end of every column and then of every row; an all-white line
        // gets marked from both ends, which is harmless because setting a bit twice changes
        // nothing.
        for (int x = 0; x < width; x++) {
            int y = 0;
            while (y < height && img.getRGB(x, y) == whiteRGB) {
                set(x, y);
                y++;
            }
            y = height - 1;
            while (y >= 0 && img.getRGB(x, y) == whiteRGB) {
                set(x, y);
                y--;
            }
        }
        for (int y = 0; y < height; y++) {
            int x = 0;
            while (x < width && img.getRGB(x, y) == whiteRGB) {
                set(x, y);
                x++;
            }
            x = width - 1;
            while (x >= 0 && img.getRGB(x, y) == whiteRGB) {
                set(x, y);
                x--;
            }
        }
    }

    private void applyComplexMask(BufferedImage img) {
        int whiteRGB = Color.WHITE.getRGB();
        // Repeats all four directional sweeps until a full pass sets no new bit; bits are only
        // ever added and the mask is finite, so the loop ends.
        boolean changed = true;
        while (changed) {
            changed = false;
            // In each line the sweep skips a run of marked pixels and then marks the white,
            // unmarked pixels directly after it; this lets the border reach white areas hidden
            // behind a bend, which a single straight scan from the edge cannot reach.
            for (int x = 0; x < width; x++) { // From top, one pixel after detection, if white, set until non-white (and non set).
                int y = 0;
                while (y < height) {
                    if (get(x, y)) {
                        y++;
                        while (y < height && get(x, y)) {
                            y++;
                        }
                        if (y < height) {
                            while (y < height && !get(x, y) && img.getRGB(x, y) == whiteRGB) {
                                changed = true;
                                set(x, y);
                                y++;
                            }
                        }
                    }
                    else {
                        y++;
                    }
                }
            }
            for (int x = 0; x < width; x++) { // From bottom, ...
                int y = height - 1;
                while (y >= 0) {
                    if (get(x, y)) {
                        y--;
                        while (y >= 0 && get(x, y)) {
                            y--;
                        }
                        if (y >= 0) {
                            while (y >= 0 && !get(x, y) && img.getRGB(x, y) == whiteRGB) {
                                changed = true;
                                set(x, y);
                                y--;
                            }
                        }
                    }
                    else {
                        y--;
                    }
                }
            }
            for (int y = 0; y < height; y++) { // From left, ...
                int x = 0;
                while (x < width) {
                    if (get(x, y)) {
                        x++;
                        while (x < width && get(x, y)) {
                            x++;
                        }
                        if (x < width) {
                            while (x < width && !get(x, y) && img.getRGB(x, y) == whiteRGB) {
                                changed = true;
                                set(x, y);
                                x++;
                            }
                        }
                    }
                    else {
                        x++;
                    }
                }
            }
            for (int y = 0; y < height; y++) { // From right, ...
                int x = width - 1;
                while (x >= 0) {
                    if (get(x, y)) {
                        x--;
                        while (x >= 0 && get(x, y)) {
                            x--;
                        }
                        if (x >= 0) {
                            while (x >= 0 && !get(x, y) && img.getRGB(x, y) == whiteRGB) {
                                changed = true;
                                set(x, y);
                                x--;
                            }
                        }
                    }
                    else {
                        x--;
                    }
                }
            }
        }

    }

    /**
     * Marks a frame distanceFromBorder pixels thick; for example width 10, height 8 and distance 2
     * marks columns 0-1 and 8-9 over full height, plus rows 0-1 and 6-7 for columns 2-7.
     */
    public BorderMask(int width, int height, int distanceFromBorder) {
        this(width, height);
        for (int x = 0; x < distanceFromBorder; x++) {
            for (int y = 0; y < height; y++) {
                set(x, y);
            }
        }
        for (int x = width - distanceFromBorder; x < width; x++) {
            for (int y = 0; y < height; y++) {
                set(x, y);
            }
        }
        for (int y = 0; y < distanceFromBorder; y++) {
            // The x range starts and ends inside the side strips so that the corner pixels already
            // set by the column loops are not set a second time.
            for (int x = distanceFromBorder; x < width - distanceFromBorder; x++) {
                set(x, y);
            }
        }
        for (int y = height - distanceFromBorder; y < height; y++) {
            for (int x = distanceFromBorder; x < width - distanceFromBorder; x++) {
                set(x, y);
            }
        }
    }

    /**
     * i selects the column and j the row, matching the layout of mask.
     */
    public final void set(int i, int j) {
        mask[i].set(j);
    }

    public final boolean get(int i, int j) {
        return mask[i].get(j);
    }

    public final void clear(int i, int j) {
        mask[i].clear(j);
    }

    /**
     * Clears every bit but keeps the width, height and column sets.
     */
    public void clear() {
        for (int x = 0; x < width; x++) {
            mask[x].clear();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
