import java.io.IOException;
import java.net.URL;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;

/**
 * Holds up to MAX_SEQUENCE loaded sequences in load order and plays them one at a time on a single
 * shared sequencer. A sequence loops from the tick of its controller 111 event.
 */
public class MidiEngine{
  private Sequence playSequence=null;
  private Sequencer sequencer;
  private Sequence[] sequences;
  private int counter;
  private static final int MAX_SEQUENCE=256;
  private Sequence lastPlay=null;

  //ループ開始位置
  private long startTick = 0;

  //ボリューム
  public double volume = 1;

  private static final int END_OF_TRACK_MESSAGE = 0x2F;

  public MidiEngine(){
    counter=0;
    sequencer=null;
    sequences=new Sequence[MAX_SEQUENCE];
    // Per-channel CC7 values last read from a sequence, unscaled. They start at 90 until a
    // sequence reports its own.
    lastVolume = new int[16];
    for(int channel = 0; channel < 16; channel++)
    {
      lastVolume[channel] = 90;
    }
    //ボリューム用初期化
  }

  public void load(URL url)
    throws MidiUnavailableException,InvalidMidiDataException,IOException{
    // The sequencer is created and opened only on the first load, so every playback call needs at
    // least one load before it.
    if(sequencer==null){
      sequencer=MidiSystem.getSequencer();
      sequencer.open();
    }
    // The slot index is the number of earlier successful loads, and play(int) and setSequence(int)
    // use that index.
    sequences[counter]=MidiSystem.getSequence(url);
    counter++;
  }

  public void load(String filename)
    throws MidiUnavailableException,InvalidMidiDataException,IOException{
    // The name is resolved as a resource relative to the MidiEngine class.
    this.load(MidiEngine.class.getResource(filename));
  }

  //指定したCCの位置(tick)を返す(ないときは-1)
  private static long getCC(Sequence sequence, int ccNumber)
  {
    long tick = -1;

    //CCの場所を探す
    Track[] ts = sequence.getTracks();
    // Track 1 is searched, or track 0 when it is the only one (format 0).
    Track t = ts[ts.length > 1 ? 1 : 0];

    for(int i = 0, m = t.size(); i < m; i++)
    {
      MidiEvent me = t.get(i);
      byte[] vt = me.getMessage().getMessage();
      // The first control change with this controller number wins.
      if(me.getMessage().getLength() <= 3
           && (vt[0] & 0xF0) == ShortMessage.CONTROL_CHANGE
           && (vt[1] & 255) == ccNumber)
      {
        tick = me.getTick();
        break;
      }
    }

    return tick;
  }

  //ボリューム
  private void setVolume(Sequence sequence, double volume)
    throws InvalidMidiDataException
  {
    // Original CC7 events are left as they are. A scaled copy is placed at the same tick, and on
    // later calls that copy is the one rewritten.
    Track[] t = sequence.getTracks();

    //すべてのイベントチェック
    //Valueを動かすのはキケンなので追加させる。
    boolean isLast = false;
    int lastStatus = 0;
    int lastValue = 0;
    long lastTick = 0;
    for(int ti = 0; ti < t.length; ti++)
    {
      for(int ei = 0, em = t[ti].size(); ei < em; ei++)
      {
        MidiEvent me = t[ti].get(ei);
        MidiMessage mm = me.getMessage();
        byte[] vt = mm.getMessage();
        // A remembered CC7 with no copy by the end of its tick gets a new copy. Track.add puts it
        // after every event of that tick, which is right here.
        if(isLast && (me.getTick() > lastTick || ei == em - 1))
        {
          ShortMessage sm = new ShortMessage();
          sm.setMessage(lastStatus, 7, lastValue);
          MidiEvent nme = new MidiEvent(sm, lastTick);
          t[ti].add(nme);
          // The track grew by one event, so the index is advanced and the size read again.
          ei++;
          em = t[ti].size();
          isLast = false;
        }
        if((vt[0] & 0xF0) == ShortMessage.CONTROL_CHANGE && (vt[1] & 255) == 7)
        {
          if(mm.getLength() == 3)
          {
            // First CC7 of a pair: remember it and compute its scaled value. With 100 at volume
            // 0.5 this gives 50; at 1.5 it gives 150, which is clamped to 127. A CC7 of another
            // channel is not the copy, and is remembered in its place.
            if(!isLast || (vt[0] & 255) != lastStatus)
            {
              isLast = true;
              lastStatus = vt[0] & 255;
              lastValue = (int)((vt[2] & 255) * volume);
              lastTick = me.getTick();
              if(lastValue > 127)lastValue = 127;
              // The unscaled value is stored so that live volume changes always scale from the
              // original, not from an earlier result.
              lastVolume[((ShortMessage)mm).getChannel()] = (vt[2] & 255);
            }else{
              ((ShortMessage)mm).setMessage(vt[0], 7, lastValue);
              // A CC7 of the same channel at the same tick after a remembered one is taken to be
              // its copy and was rewritten above.
              isLast = false;
            }
          }
        }
      }
    }
  }

  //Sequencer直接操作
  public void play(Sequence sequence){
    // A null sequence, or the one still playing, leaves playback unchanged.
    if(sequence==null ||
       playSequence == sequence && sequencer.isRunning()) return;

    this.stop();

    //音楽ループ
    this.setSequence(sequence);
    // This is set after stop(), because stop() clears playSequence.
    playSequence = sequence;
    sequencer.start();
  }

  public void play(int n){
    this.play(sequences[n]);
  }

  public void setSequence(int n)
  {
    this.setSequence(sequences[n]);
  }

  public void setSequence(Sequence sequence)
  {
    try
    {
      sequencer.setSequence(sequence);
      lastPlay = sequence;
      startTick = getCC(lastPlay, 111);
      // Looping happens only when the loop marker lies after tick 0. A marker at tick 0 or a
      // missing one plays the sequence once.
      if(startTick > 0)
      {
        sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
        sequencer.setLoopStartPoint(startTick);
        // -1 sets the loop end to the end of the sequence.
        sequencer.setLoopEndPoint(-1);//最後
      }else{
        sequencer.setLoopCount(0);
      }
      //ボリューム
      setVolume(sequence, volume);
      // The position is reset after loop points and volume are set, so playback begins at tick 0.
      sequencer.setTickPosition(0);
    }catch(InvalidMidiDataException e){
      e.printStackTrace();
    }
  }

  public void stop()
  {
    if(sequencer == null)return;
    // Forgetting lastPlay means restart() will not resume after a full stop.
    lastPlay = null;
    playSequence = null;
    if(sequencer.isRunning())
      sequencer.stop();
  }

  public void breakMidi(){
    if(sequencer == null)return;
    if(sequencer.isRunning())
    {
      sequencer.stop();
      // lastPlay is kept only when something was running, so restart() can resume it.
      lastPlay = playSequence;
      playSequence = null;
    }
  }

  public void restart()
  {
    if(sequencer != null && lastPlay != null)
    {
      if(!sequencer.isRunning())
        play(lastPlay);
    }
  }

  public void setLastPlay(Sequence sequence)
  {
    lastPlay = sequence;
  }
  public void setLastPlay(int index)
  {
    lastPlay = sequences[index];
  }

  public void setPosition(long position)
  {
    sequencer.setTickPosition(position);
  }

  public long getPosition()
  {
    return sequencer.getTickPosition();
  }

  private int[] lastVolume;

  //ボリューム
  public void setVolume(double volume)
  {
    // The value is always stored, so a sequence set or played later picks it up in setSequence.
    this.volume = volume;
    if(playSequence != null)
    {
      try
      {
        setVolume(playSequence, this.volume);
      }catch(Exception e){
        System.out.println(e);
      }
      try
      {
        // CC7 is also sent straight to the first transmitter's receiver on all 16 channels, so the
        // change is heard without waiting for the next volume event in the sequence.
        Transmitter transmitter = sequencer.getTransmitters().get(0);
        Receiver receiver = transmitter.getReceiver();
        for(int i = 0; i < 16; i++)
        {
          // For example 90 at volume 0.64 gives 57. Like the sequence's copies, it stops at 127.
          int value = (int)(lastVolume[i] * volume);
          if(value > 127)value = 127;
          ShortMessage chMessage = new ShortMessage();
          chMessage.setMessage(ShortMessage.CONTROL_CHANGE,
                               i,
                               7,
                               value);
          // A timestamp of -1 means the message is sent without a timestamp.
          receiver.send(chMessage, -1);
        }
       }catch(Exception e){
         System.out.println("<MidiEngine.setVolume>" + e);
      }
    }
  }
}
