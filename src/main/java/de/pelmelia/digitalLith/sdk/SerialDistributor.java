/*
 * Hands out the integers from min up to max - 1 one per call, synchronized so that several worker
 * threads can pull line numbers from one shared instance, and returns -1 once the range is used
 * up. When a Progress is given, each call also reports how far along the range it is, scaled to
 * maxProgress.
 */
package de.pelmelia.digitalLith.sdk;

/**
 * Helper class to distribute work serially/line wise.
 *
 */
public class SerialDistributor {
    int current = 0;
    int max = 0;
    int min = 0;
    final Progress progress;
    int newProgress;
    int oldProgress;
    double maxProgress;
    public SerialDistributor(int num) {
        this(0, num, null);
    }
    public SerialDistributor(int min, int max) {
        this(min, max, null);
    }
    public SerialDistributor(int min, int max, Progress progress) {
        this(min, max, progress, 100.0);
    }
    public SerialDistributor(int min, int max, Progress progress, double maxProgress) {
        this.min = min;
        this.max = max;
        current = min;
        this.progress = progress;
        newProgress = -1;
        oldProgress = -1;
        this.maxProgress = maxProgress;
    }

    /**
     * Restarts numbering at min and forces the next call to report progress again.
     */
    public synchronized void reset() {
        current = min;
        newProgress = -1;
        oldProgress = -1;
        // this keeps progress settings
    }

    public synchronized int nextNumber() {
        // Maps the position within [min, max] to the range 0 to maxProgress; only reported when the integer value changes.

        if (progress != null) {
            // For example min 0, max 200 and maxProgress 100 report 0 at current 0 and 1 at
            // current 2; update is called only when this integer changes, and the final call at
            // current == max reports maxProgress.
            newProgress = (int) (maxProgress * (current - min) / (max - min));
            if (newProgress != oldProgress) {
                oldProgress = newProgress;
                progress.update(newProgress);
            }
        }
        // current stays at max once reached, so every later call also returns -1 until reset.
        if (current == max) {
            return -1;
        }
        return current++;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
