import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Holds the wave sounds in load order as DataClips. play() starts a free voice of the clip, so a
 * sound can overlap itself up to 16 times; WaveEngineRunner mixes the running voices into a line.
 */
class WaveEngine {
  /** Load order is the index; a file that failed to load keeps its place as null. */
  ArrayList<DataClip> clips = new ArrayList<DataClip>();
  private double volume = 1;

  public void load(String path) throws IOException, UnsupportedAudioFileException {
    DataClip clip = null;
    try {
      InputStream in = WaveEngine.class.getResourceAsStream(path);
      if (in == null) throw new IOException("ファイルが見つからない。" + path);
      clip = new DataClip(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
    } finally {
      clips.add(clip);
    }
  }

  public synchronized void play(int index, double v) {
    DataClip clip = index >= 0 && index < clips.size() ? clips.get(index) : null;
    if (clip == null || volume <= 0) return;
    for (int i = 0; i < clip.running.length; i++) {
      if (!clip.running[i]) {
        clip.index[i] = 0;
        clip.amplitude[i] = v * volume;
        clip.running[i] = true;
        return;
      }
    }
  }

  public synchronized void stop(int index) {
    DataClip clip = index >= 0 && index < clips.size() ? clips.get(index) : null;
    if (clip != null) java.util.Arrays.fill(clip.running, false);
  }

  public void setVolume(double v) {
    volume = v;
  }
}
