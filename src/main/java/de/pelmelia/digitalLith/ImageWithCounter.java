package de.pelmelia.digitalLith;

import java.awt.image.BufferedImage;

/**
 * Pairs an image with an int count as one immutable value.
 */
public record ImageWithCounter(int count, BufferedImage image) {
}
