/*
 * Exercises the sound layer without the applet: loading with a progress count, wave clips on
 * several voices being stopped and muted, BGM selection, and a MIDI engine's loop point,
 * per-channel volume scaling and replay. field reads private fields by reflection to inspect
 * engine state, and volumes extracts one channel's CC7 values from a track. The wave runner thread
 * started in the first test must end once its end flag is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class MySoundTest {
  /**
   * Counted by the load callback, once per loaded sound.
   */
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
    // One callback for each sound, sndLen plus wavLen in all.
    assertEquals(MySound.sndLen + MySound.wavLen, loaded);
    WaveEngine engine = sound.getWaveEngine();
    WaveEngineRunner runner = new WaveEngineRunner(engine);
    // The runner thread is what advances the clips' voices.
    Thread t = new Thread(runner);
    t.start();

    // playMyWave(0) plays on clip 3; two calls in a row must take voices 0 and 1.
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
    // After offSE, playSystemWave must start no voice.
    sound.offSE();
    sound.playSystemWave(1, 1.0);
    assertFalse(anyRunning(engine.clips.get(1)));

    // With the BGM off, sequence 6 is still loaded and made the playSequence.
    sound.offBGM();
    sound.playMidi(6);
    sound.changeBGM();
    Object midi = field(sound, "midiEngine");
    Object[] sequences = (Object[]) field(midi, "sequences");
    assertNotNull(sequences[6]);
    assertSame(sequences[6], field(midi, "playSequence"));

    // The end flag must stop the runner within the 2 s join.
    runner.end = true;
    t.join(2000);
    assertFalse(t.isAlive());
    sound.stop();
  }

  static MidiEvent event(int command, int channel, int d1, int d2, long tick) throws Exception {
    return new MidiEvent(new ShortMessage(command, channel, d1, d2), tick);
  }

  /** The values of one channel's CC7 events in track order, with -1 for each pitch bend. */
  static List<Integer> volumes(Track t, int channel) {
    List<Integer> v = new ArrayList<Integer>();
    for (int i = 0; i < t.size(); i++) {
      byte[] m = t.get(i).getMessage().getMessage();
      // The status byte is the command ORed with the channel, and controller 7 is the MIDI channel
      // volume.
      if ((m[0] & 0xFF) == (ShortMessage.CONTROL_CHANGE | channel) && m[1] == 7) v.add((int) m[2]);
      // Pitch bends are matched by their status byte, so a bend whose first data byte is 7 does
      // not count as a volume.
      if ((m[0] & 0xFF) == (ShortMessage.PITCH_BEND | channel)) v.add(-1);
    }
    return v;
  }

  @Test
  public void bgmLoopsFromItsMarkerScalesEachChannelAndPlaysAgain() throws Exception {
    MidiEngine engine = new MidiEngine();
    engine.load("snd/mid/field.mid");
    Sequencer sequencer = (Sequencer) field(engine, "sequencer");
    // format 0: one track with two channels' volumes in a row, a pan at their tick, a pitch bend
    // of low byte 7 and the loop marker
    Sequence song = new Sequence(Sequence.PPQ, 24);
    Track t = song.createTrack();
    t.add(event(ShortMessage.CONTROL_CHANGE, 0, 7, 100, 0));
    t.add(event(ShortMessage.CONTROL_CHANGE, 1, 7, 80, 0));
    t.add(event(ShortMessage.CONTROL_CHANGE, 1, 10, 64, 0));
    t.add(event(ShortMessage.PITCH_BEND, 1, 7, 64, 3));
    // Controller 111 at tick 4 is the loop marker that play must find.
    t.add(event(ShortMessage.CONTROL_CHANGE, 0, 111, 0, 4));
    t.add(event(ShortMessage.NOTE_ON, 0, 60, 100, 4));
    t.add(event(ShortMessage.NOTE_OFF, 0, 60, 0, 96));
    // Half volume, so each CC7 the engine adds is half the original value.
    engine.volume = 0.5;
    engine.play(song);
    assertEquals(4, sequencer.getLoopStartPoint());
    engine.setSequence(song);
    // setSequence keeps the original 80 and adds 80 * 0.5 = 40 after it, before the bend; the pan
    // is not counted.
    assertEquals("[80, 40, -1]", volumes(t, 1).toString());

    List<Integer> sent = new ArrayList<Integer>();
    // Every message with first data byte 7 that the sequencer sends is captured.
    sequencer.getTransmitters().get(0).setReceiver(new Receiver() {
      public void send(MidiMessage m, long time) {
        if (((ShortMessage) m).getData1() == 7) sent.add(((ShortMessage) m).getData2());
      }
      public void close() { }
    });
    engine.play(song);
    engine.setVolume(2.0);
    // setVolume(2.0) must send 16 volume messages; the first is 127, since 100 * 2 = 200 is above
    // the 7-bit maximum.
    assertEquals(16, sent.size());
    assertEquals(127, (int) sent.get(0));

    Sequence jingle = new Sequence(Sequence.PPQ, 24);
    // A single note at tick 24 and no marker, so the jingle must stop on its own within 3 s and
    // then start again on a second play.
    jingle.createTrack().add(event(ShortMessage.NOTE_ON, 0, 60, 100, 24));
    engine.play(jingle);
    long until = System.currentTimeMillis() + 3000;
    while (sequencer.isRunning() && System.currentTimeMillis() < until) Thread.sleep(10);
    assertFalse(sequencer.isRunning());
    engine.play(jingle);
    assertTrue("plays again", sequencer.isRunning());
    engine.stop();
  }
}
