package de.pelmelia.digitalLith.sdk;

/**
 * This is the interface for giving feedback to report progress.
 *
 */
public interface Progress {
    /** Reports the current progress value. */
    void update(int progress);
}
