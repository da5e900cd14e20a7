/*
 * Keeps a sliding window of (duration, bytes) samples with running totals. Each addSample returns
 * total bytes scaled by 1,000,000,000 over total duration, which is bytes per second when
 * durations are nanoseconds.
 */
package unnamed;

import java.util.LinkedList;

class SpeedMeter {
    static class Sample {
        public long duration;
        public int bytes;

        public Sample(long duration, int bytes) {
            this.duration = duration;
            this.bytes = bytes;
        }
    }

    private final int maxSamples = 30;
    private LinkedList<Sample> samples = new LinkedList<Sample>();
    private long totalBytes = 0;
    private long totalTime = 0;

    public int addSample(long duration, int bytes) {
        Sample sample = null;
        // Eviction starts only once more than 30 samples are held, so the window settles at 31;
        // the evicted Sample object is reused.
        if (samples.size() > maxSamples) {
            sample = samples.removeFirst();
            totalTime -= sample.duration;
            totalBytes -= sample.bytes;
        }
        if (sample == null) {
            sample = new Sample(duration, bytes);
        } else {
            sample.duration = duration;
            sample.bytes = bytes;
        }
        samples.addLast(sample);
        totalTime += duration;
        totalBytes += bytes;
        // Example: 1,000,000 bytes over 2,000,000,000 gives 500,000; a zero total time returns 0
        // instead of dividing.
        return totalTime == 0 ? 0 : (int) ((1000 * 1000000 * totalBytes) / totalTime);
    }

    public void reset() {
        totalBytes = 0;
        totalTime = 0;
        samples.clear();
    }
}
