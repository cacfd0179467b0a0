/**
 * Loads the game's MIDI tracks and sound effects into one MidiEngine and one WaveEngine and plays
 * them by index. The effects sit in one flat list ordered in six groups whose lengths are the w_
 * constants, so each group's play method adds the lengths of the groups before it to the local
 * index. bgm and se are volume steps from 0 to MAX_VOLUME that index MIDI_VOLUME and WAVE_VOLUME;
 * step 0 stops playback, and stepping down from 0 wraps to the maximum. Both steps start at 0
 * until loadSound fills the engines and sets them to 3.
 */
class MySound{
  public static final int w_sysLen = 3;
  public static final int w_myLen = 4;
  public static final int w_mshotLen = 4;
  public static final int w_mefLen = 10;
  public static final int w_fieldLen = 5;
  public static final int w_enemyLen = 9;

  public static final int sndLen = 14;
  /**
   * Total effect count, 3 + 4 + 4 + 10 + 5 + 9 = 35, which is the length of the list in loadSound.
   */
  public static final int wavLen =
    w_sysLen + w_myLen +
    w_mshotLen + w_mefLen + w_fieldLen + w_enemyLen;

  private int bgm,se;

  //音量段階の最大値
  public static final int MAX_VOLUME = 5;

  //MIDI_Volume
  public static final double[] MIDI_VOLUME = new double[]
            { 0, 0.30, 0.50, 0.64, 0.80, 1.00 };

  public static final double[] WAVE_VOLUME = new double[]
            { 0, 0.10, 0.25, 0.35, 0.65, 1.00 };

  private WaveEngine waveEngine = new WaveEngine();
  private MidiEngine midiEngine = new MidiEngine();

  public MySound(){
  }

  public WaveEngine getWaveEngine()
  {
    return waveEngine;
  }

  //読み込み
  public void loadSound(LoadStatusDrawable lsd){
    // Loaded in this order, with MidiEngine storing each track in its next free slot.
    String[] ml = new String[]{
      "field.mid", // 0
      "sand.mid", // 1
      "cave.mid", // 2
      "forest.mid", // 3
      "machine.mid", // 4
      "finalfield.mid", // 5
      "village.mid", // 6
      "boss.mid", // 7
      "semilast.mid", // 8
      "last.mid", // 9
      "talk.mid", // 10
      "ending.mid", // 11
      "dojo.mid", // 12
      "endingL.mid", // 13
    };

    String[] wl = new String[]{
      "system/slct3.wav", // 0
      "system/cmove.wav", // 1カーソル移動
      "system/pause.wav", // 2
      "system/jump.wav", // 3ジャンプ
      "system/mGet.wav", // 4
      "system/lvup.wav", // 5レベル
      "system/dead.wav", // 6やられ
      "magic/shot/normal.wav", // 0ノーマルショット
      "magic/shot/explode.wav", // 1爆発
      "magic/shot/canon.wav", // 2キャノン
      "magic/shot/throw.wav", // 3
      "magic/effect/hit.wav", // 0
      "magic/effect/charge.wav", // 1チャージ
      "magic/effect/fire.wav", // 2ファイアー
      "magic/effect/freeze.wav", // 3フリーズ
      "magic/effect/biri.wav", // 4
      "magic/effect/flare.wav", // 5フレア
      "magic/effect/stop.wav", // 6
      "magic/effect/exbomb.wav", // 7
      "magic/effect/barrier.wav", // 8バリア
      "magic/effect/bbreak.wav", // 9バリアブレイク
      "field/life.wav", // 0
      "field/open.wav", // 1
      "field/machine.wav", // 2機械
      "field/gate.wav", // 3げーと
      "field/switch.wav", // 4すいっち
      "enemy/dead.wav", // 0
      "enemy/bdead.wav", // 1
      "enemy/roll.wav", // 2
      "enemy/icewalk.wav", // 3
      "enemy/lockwalk.wav", // 4
      "enemy/tlockwalk.wav", // 5
      "enemy/quake.wav", // 6
      "enemy/dmgn.wav", // 7
      "enemy/bosschange.wav", // 8
    };

    // A file that fails to load is reported and skipped without adding to the load status.
    for(int i = 0; i < sndLen; i++)
    {
      try
      {
        midiEngine.load("snd/mid/" + ml[i]);
        lsd.addLoadStatus();
      }catch(Exception e){
        System.out.println("<MySound.loadSound(midi)>" + e + "\n" + ml[i]);
      }
    }

    for(int i = 0; i < wavLen; i++)
    {
      try
      {
        waveEngine.load("snd/wav/" + wl[i]);
        lsd.addLoadStatus();
      }catch(Exception e){
        System.out.println("<MySound.loadSound(wave)>" + e + "\n" + wl[i]);
      }
    }

    // Both steps start at 3, which maps to 0.64 for music and 0.35 for effects.
    se = 3;
    bgm = 3;
    midiEngine.setVolume(MIDI_VOLUME[bgm]);
    waveEngine.setVolume(WAVE_VOLUME[se]);
  }

  //全停止
  public void stop(){
    midiEngine.stop();
    for(int i = 0; i < wavLen; i++){
      waveEngine.stop(i);
    }
  }

  //一時停止(restartで再開できる)
  public void breakStop(){
    midiEngine.breakMidi();
    for(int i = 0; i < wavLen; i++){
      waveEngine.stop(i);
    }
  }

  public void restart()
  {
    midiEngine.restart();
  }

  public void stopMidi(){
    midiEngine.stop();
  }

  public void stopWave(int index){
    waveEngine.stop(index);
  }

  public void stopWave(){
    for(int i = 0; i < wavLen; i++){
      waveEngine.stop(i);
    }
  }
  
  //再生
  public void playMidi(int index){
    // With music off, the track is still made current without starting, so changeBGM can resume it
    // through restart once music is back on.
    if(bgm > 0){
      midiEngine.play(index);
    }else{
      midiEngine.setSequence(index);
    }
  }
  
  public void playWave(int index, double v){
    if(se > 0){
      waveEngine.play(index, v);
    }
    // Prints this notice on every call, whatever the effect volume.
    System.out.println("非推奨のメソッド");
  }
  
  public void playWave(int type, int index, double v){
    if(se > 0){
      switch(type){
        case 0:
          playSystemWave(index, v);
          break;
        case 1:
          playMyWave(index, v);
          break;
        case 2:
          playMagicShotWave(index, v);
          break;
        case 3:
          playMagicEffectWave(index, v);
          break;
        case 4:
          playFieldWave(index, v);
          break;
        case 5:
          playEnemyWave(index, v);
          break;
      }
    }
  }
  
  public void playSystemWave(int index, double v){
    if(se > 0){
      waveEngine.play(index, v);
    }
  }
  
  public void playMyWave(int index, double v){
    if(se > 0){
      // Offsets skip the earlier groups: effect 1 of this group plays slot 1 + 3 = 4.
      waveEngine.play(index + w_sysLen, v);
    }
  }
  
  public void playMagicShotWave(int index, double v){
    if(se > 0){
      waveEngine.play(index + w_sysLen + w_myLen, v);
    }
  }
  
  public void playMagicEffectWave(int index, double v){
    if(se > 0){
      waveEngine.play(index + w_sysLen + w_myLen + w_mshotLen, v);
    }
  }
  
  public void playFieldWave(int index, double v){
    if(se > 0){
      waveEngine.play(index + w_sysLen + w_myLen + w_mshotLen + w_mefLen, v);
    }
  }
  
  //音量。
  public void changeBGM(){
    // Each call lowers the step by one, and reaching 0 pauses playback; a call at 0 jumps to full
    // volume and resumes the paused track, giving a cycle of 3, 2, 1, 0, 5.
    if(bgm > 0)
    {
      bgm--;
      if(bgm == 0)
      {
        breakStop();
      }
    }else{
      bgm = MAX_VOLUME;
      restart();
    }
    midiEngine.setVolume(MIDI_VOLUME[bgm]);
  }
  public void offBGM(){
    bgm = 0;
    breakStop();
    midiEngine.setVolume(MIDI_VOLUME[bgm]);
  }
  public int getBGM(){
    return bgm;
  }

  
  public void playEnemyWave(int index, double v){
    if(se > 0){
      // The offset here is 26, so the last enemy effect, index 8, plays slot 34, the last of the
      // 35.
      waveEngine.play(index + w_sysLen + w_myLen + w_mshotLen + w_mefLen + w_fieldLen, v);
    }
  }
  /**
   * Same cycle as changeBGM, except that effects are stopped outright and nothing is resumed.
   */
  public void changeSE(){
    if(se > 0){
      se--;
      if(se == 0){
        stopWave();
      }
    }else{
      se = MAX_VOLUME;
    }
    waveEngine.setVolume(WAVE_VOLUME[se]);
  }
  public void offSE(){
    se = 0;
    stopWave();
    waveEngine.setVolume(WAVE_VOLUME[se]);
  }
  public int getSE(){
    return se;
  }
}
