/*
 * Serves as a mixer with one source line, and that line is the mixer object itself: getLine hands
 * back this, and getLineInfo describes a SourceDataLine in the current format. Writes block for
 * the time the bytes would take to play and then report them all written, so a player feeding the
 * line is paced as with real output. The state is just the format, set by open, and the open and
 * running flags; there are no controls, listeners or synchronisation.
 */
package game;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device, which this machine lacks: a mixer with one output line that plays
 * in real time and discards the samples, so that the host's MIDI players can be made and started.
 */
public class SilentAudio implements Mixer, SourceDataLine {
    /**
     * Empty subclass, because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "discards all sound", "1") { };
    /**
     * 44.1 kHz, 16-bit, stereo, signed little-endian: 4-byte frames, 176400 bytes per second,
     * until open replaces it.
     */
    private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    private boolean open;
    private boolean running;

    /** Found by the sound system through META-INF/services. */
    public static class Provider extends MixerProvider {
        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            // Ignores the info and returns a new mixer on each call, so each caller gets its own
            // line and state.
            return new SilentAudio();
        }
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {getLineInfo()};
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo();
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        // True when the requested class is SourceDataLine or one of its supertypes, such as
        // DataLine or Line; requests for Clip or TargetDataLine fail.
        return info.getLineClass().isAssignableFrom(SourceDataLine.class);
    }

    public Line getLine(Line.Info info) {
        // Every request gets this same object, and getMaxLines allows one.
        return this;
    }

    public int getMaxLines(Line.Info info) {
        return 1;
    }

    /**
     * Open lines are not tracked, so these lists stay empty.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
    }

    public void unsynchronize(Line[] lines) {
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new DataLine.Info(SourceDataLine.class, format);
    }

    public void open() {
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, 0);
    }

    /**
     * The buffer size is ignored; getBufferSize always reports 4096.
     */
    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        open = true;
    }

    public void close() {
        // Closing also stops the line.
        open = running = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        // No controls exist, so every lookup fails, as Line.getControl does for an unsupported
        // type.
        throw new IllegalArgumentException("no controls");
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }

    /** Takes as long as the sound would play. */
    public int write(byte[] data, int offset, int length) {
        try {
            // Milliseconds = 1000 × bytes / (frame size × frame rate); in the default format, 4096
            // bytes give 1000 × 4096 / 176400 ≈ 23.2, cut to 23 ms.
            Thread.sleep((long) (1000L * length / (format.getFrameSize() * format.getFrameRate())));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see it; the bytes still count as
            // written.
            Thread.currentThread().interrupt();
        }
        return length;
    }

    public void drain() {
    }

    public void flush() {
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return 4096;
    }

    public int available() {
        // Always reports room for a full buffer, so a writer never waits on it.
        return 4096;
    }

    public int getFramePosition() {
        // Positions are not tracked and stay at zero.
        return 0;
    }

    public long getLongFramePosition() {
        return 0;
    }

    public long getMicrosecondPosition() {
        return 0;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }
}
