import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MySoundTest {
  int loaded;

  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static boolean anyRunning(DataClip c) {
    for (boolean b : c.running) if (b) return true;
    return false;
  }

  @Test
  public void soundsLoadPlayStopAndTheRunnerEnds() throws Exception {
    MySound sound = new MySound();
    sound.loadSound(new LoadStatusDrawable() {
      public void addLoadStatus() { loaded++; }
      public void repaint() { }
    });
    assertEquals(MySound.sndLen + MySound.wavLen, loaded);
    WaveEngine engine = sound.getWaveEngine();
    WaveEngineRunner runner = new WaveEngineRunner(engine);
    Thread t = new Thread(runner);
    t.start();

    DataClip jump = engine.clips.get(3);
    sound.playMyWave(0, 1.0);
    sound.playMyWave(0, 1.0);
    assertTrue(jump.running[0] && jump.running[1]);
    long until = System.currentTimeMillis() + 3000;
    while (anyRunning(jump) && System.currentTimeMillis() < until) Thread.sleep(10);
    assertFalse("voices end after the clip", anyRunning(jump));

    sound.playSystemWave(1, 1.0);
    sound.stopWave(1);
    assertFalse(anyRunning(engine.clips.get(1)));
    sound.offSE();
    sound.playSystemWave(1, 1.0);
    assertFalse(anyRunning(engine.clips.get(1)));

    sound.offBGM();
    sound.playMidi(6);
    sound.changeBGM();
    Object midi = field(sound, "midiEngine");
    Object[] sequences = (Object[]) field(midi, "sequences");
    assertNotNull(sequences[6]);
    assertSame(sequences[6], field(midi, "playSequence"));

    runner.end = true;
    t.join(2000);
    assertFalse(t.isAlive());
    sound.stop();
  }
}
