/*
 * Provides one silent mixer through the Java Sound service-provider interface, but only when no
 * other provider's mixer offers a SourceDataLine. Its lines keep a count of written bytes and let
 * that count drain at the format's frame rate times frame size. So write blocks while more than
 * one buffer is queued, as a real device would.
 */
import java.util.ArrayList;
import java.util.ServiceLoader;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * STAND-IN for a sound device (this machine and CI have no sound card). It offers one mixer whose
 * SourceDataLines take PCM and discard it at the line's real pace, so the game's wave lines and
 * the MIDI software synthesizer open and run silently. It lists no mixer where another provider
 * offers a SourceDataLine, so a real sound card is used instead of it.
 */
public class SilentMixerProvider extends MixerProvider {
  static final Mixer.Info INFO = new Mixer.Info("Silent", "stand-in", "discards sound at real pace", "1") {};

  public Mixer.Info[] getMixerInfo() {
    for (MixerProvider p : ServiceLoader.load(MixerProvider.class)) {
      if (p instanceof SilentMixerProvider) continue;
      for (Mixer.Info i : p.getMixerInfo()) {
        if (p.getMixer(i).getSourceLineInfo(new Line.Info(SourceDataLine.class)).length > 0) return new Mixer.Info[0];
      }
    }
    return new Mixer.Info[] {INFO};
  }

  public Mixer getMixer(Mixer.Info info) {
    if (info != INFO) throw new IllegalArgumentException("not this provider's mixer");
    return new SilentMixer();
  }

  static class SilentMixer extends SilentLine implements Mixer {
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)},
        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private final ArrayList<Line> lines = new ArrayList<Line>();

    SilentMixer() { info = new Line.Info(Mixer.class); }
    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : getTargetLineInfo(); }
    public Line.Info[] getTargetLineInfo(Line.Info i) { return new Line.Info[0]; }
    public boolean isLineSupported(Line.Info i) { return i.matches(LINE); }
    public Line getLine(Line.Info i) throws LineUnavailableException {
      if (!isLineSupported(i)) throw new IllegalArgumentException("only SourceDataLine");
      Line line = new SilentLine();
      synchronized (lines) { lines.add(line); }
      return line;
    }
    public int getMaxLines(Line.Info i) { return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0; }
    public Line[] getSourceLines() { synchronized (lines) { return lines.toArray(new Line[0]); } }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] l, boolean b) { throw new IllegalArgumentException("no synchronization"); }
    public void unsynchronize(Line[] l) { }
    public boolean isSynchronizationSupported(Line[] l, boolean b) { return false; }
  }

  /** A SourceDataLine whose written bytes are played (dropped) at the format's byte rate. */
  static class SilentLine implements SourceDataLine {
    Line.Info info = SilentMixer.LINE;
    private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    private int bufferSize;
    private boolean open, running;
    private long written;
    private double played;
    private long last;

    private synchronized long queued() {
      long now = System.nanoTime();
      if (running) played = Math.min(written, played + (now - last) * 1e-9 * format.getFrameRate() * format.getFrameSize());
      last = now;
      return written - (long) played;
    }
    public void open(AudioFormat f, int size) {
      format = f;
      bufferSize = size > 0 ? size - size % f.getFrameSize() : (int) (f.getFrameRate() / 2) * f.getFrameSize();
      open = true;
    }
    public void open(AudioFormat f) { open(f, AudioSystem.NOT_SPECIFIED); }
    public void open() { open(format); }
    /**
     * Accepts any len without checking that it is a whole number of frames and ignores the bytes,
     * whereas the SourceDataLine contract throws IllegalArgumentException for a partial frame.
     */
    public int write(byte[] b, int off, int len) {
      while (open && queued() > bufferSize) sleep();
      synchronized (this) { written += len; }
      return len;
    }
    private void sleep() {
      try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); open = false; }
    }
    public void drain() { while (open && running && queued() > 0) sleep(); }
    public synchronized void flush() { played = written; }
    public void start() { queued(); running = true; }
    public void stop() { queued(); running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running && queued() > 0; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    public int available() { return (int) Math.max(0, bufferSize - queued()); }
    public int getFramePosition() { return (int) getLongFramePosition(); }
    public long getLongFramePosition() { queued(); return (long) played / format.getFrameSize(); }
    public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return info; }
    public void close() { running = open = false; }
    public boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type t) { return false; }
    public Control getControl(Control.Type t) { throw new IllegalArgumentException("no controls"); }
    /**
     * Listeners are dropped, so no open, start, stop or close LineEvent ever reaches them, unlike
     * real Java Sound lines, which send those events.
     */
    public void addLineListener(LineListener l) { }
    public void removeLineListener(LineListener l) { }
  }
}
