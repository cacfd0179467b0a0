/*
 * Runs on its own thread. It takes the format of the first loaded clip, opens a line in it, then
 * loops: it sums every running voice into an int buffer while holding the WaveEngine's monitor,
 * the same lock that play and stop take, and then clips the sums to bytes and writes them. Clips
 * in any other format are skipped.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Mixes the running voices of the WaveEngine's clips into one SourceDataLine, in the format of the
 * first clip, 20 ms at a time; the line's blocking write paces it. Ends when end is set.
 */
class WaveEngineRunner implements Runnable {
  public volatile boolean end = false;
  private WaveEngine engine;

  public WaveEngineRunner(WaveEngine iEngine) {
    engine = iEngine;
  }

  public void run() {
    DataClip first = null;
    for (DataClip c : engine.clips) {
      if (c != null) {
        first = c;
        break;
      }
    }
    // With no clip loaded, no line is opened and the thread ends.
    if (first == null) return;
    AudioFormat format = first.format;
    int bytes = format.getSampleSizeInBits() / 8, frame = format.getFrameSize();
    first.calculateSampleRate(20);
    // The value calculateSampleRate leaves in sampleRate is used as a byte length, cut down to
    // whole frames and at least one frame: 3530 with 4-byte frames gives 3528.
    byte[] out = new byte[Math.max(frame, first.sampleRate - first.sampleRate % frame)];
    int[] mix = new int[out.length / bytes];
    SourceDataLine line = null;
    try {
      line = AudioSystem.getSourceDataLine(format);
      // The line buffers four blocks.
      line.open(format, out.length * 4);
      line.start();
      while (!end) {
        java.util.Arrays.fill(mix, 0);
        synchronized (engine) {
          for (DataClip c : engine.clips) {
            if (c == null || !c.format.matches(format)) continue;
            for (int v = 0; v < c.running.length; v++) {
              if (!c.running[v]) continue;
              // The last piece of a clip is shorter than a block; the rest of the block gets
              // nothing from it.
              int len = Math.min(out.length, c.data.length - c.index[v]);
              c.calculateWaveform(v, len);
              for (int i = 0; i < len / bytes; i++) mix[i] += sample(c.wdata, i * bytes, format);
              c.index[v] += len;
              // Reaching the end frees the voice for play to reuse.
              if (c.index[v] >= c.data.length) c.running[v] = false;
            }
          }
        }
        for (int i = 0; i < mix.length; i++) put(out, i * bytes, mix[i], format);
        line.write(out, 0, out.length);
      }
    } catch (Exception e) {
      System.out.println("<WaveEngineRunner.run>" + e);
    } finally {
      if (line != null) line.close();
    }
  }

  /** One sample as a signed value centred on 0. */
  private static int sample(byte[] b, int at, AudioFormat f) {
    int bits = f.getSampleSizeInBits();
    int v = bits == 8 ? b[at] : f.isBigEndian() ? b[at] << 8 | b[at + 1] & 0xFF : b[at + 1] << 8 | b[at] & 0xFF;
    // Unsigned samples are shifted to centre on 0, so an 8-bit 0x80 reads as 0.
    return f.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? (v & (1 << bits) - 1) - (1 << bits - 1) : v;
  }

  private static void put(byte[] b, int at, int v, AudioFormat f) {
    int bits = f.getSampleSizeInBits(), max = (1 << bits - 1) - 1;
    // Sums are clipped, for example to -32768..32767 for 16 bits, before unsigned formats add the
    // midpoint back.
    v = Math.max(-max - 1, Math.min(max, v));
    if (f.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED) v += 1 << bits - 1;
    if (bits == 8) b[at] = (byte) v;
    else if (f.isBigEndian()) { b[at] = (byte) (v >> 8); b[at + 1] = (byte) v; }
    else { b[at] = (byte) v; b[at + 1] = (byte) (v >> 8); }
  }
}
