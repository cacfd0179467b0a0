/*
 * Simulates and draws game characters, the player and the enemy kinds alike, with ctype indexing
 * the static tables for life, attribute, experience, contact damage, hit box and size. Each call
 * to move() either reads keys for a player-controlled character or runs the per-type AI to pick a
 * motion. It then runs that type's motion code, adds the velocity x2, y2 to the 16.16 fixed-point
 * position, lets apc.field.hitRender fill boundFlag and moves the body attack field atfl along,
 * returning true once the character should be dropped. draw() paints the state move() left, while
 * damage() and dead() change it from outside. The player's level, magic levels, equipped slots and
 * cooldowns are kept in shared li_* fields of apc rather than in the object.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Positions x and y are 16.16 fixed point: the constructor shifts pixels left by 16, pixel values
 * come back with >> 16, and the factor 1.52587890625e-05 used throughout is 1/65536, turning a
 * fixed-point distance into pixels.
 */
class MyChara extends MyObj2{

  /**
   * Type 0 is the one whose branches read the keyboard, use the apc.li_* progression fields and
   * get the player-specific death, damage and repair handling.
   */
  public static final int TYPE_LIESE = 0;

  /**
   * Types 1 to 12 (KUMO through GEER) share the 500-frame stop time in damage() and the removal
   * rule after terrain checks in move(); types from TYPE_BKUMO up get the long death sequence with
   * eight-way rings.
   */
  public static final int TYPE_KUMO = 1;
  public static final int TYPE_3KAKU = 2;
  public static final int TYPE_MARU = 3;

  public static final int TYPE_ENCHU = 4;
  public static final int TYPE_BANE = 5;
  public static final int TYPE_MAJO = 6;
  public static final int TYPE_YAZI = 7;
  public static final int TYPE_GOST = 8;

  public static final int TYPE_FIRE = 9;
  public static final int TYPE_ICE = 10;
  public static final int TYPE_ROCK = 11;
  public static final int TYPE_GEER = 12;

  public static final int TYPE_BKUMO = 13;
  public static final int TYPE_YAMI = 14;
  public static final int TYPE_BGOST = 15;
  public static final int TYPE_BBANE = 16;
  public static final int TYPE_BROCK = 17;
  public static final int TYPE_ROSA = 18;
  public static final int TYPE_CREATE = 19;


  /**
   * Starting life per ctype, also used as the maximum in ratios such as life/LIFE[ctype]; for the
   * player resetLiese replaces it with li_getMaxLife.
   */
  public static final int[] LIFE = {
    10, 9, 20, 24,
    20, 24, 18, 20,
    12, 22, 40, 10,
    28, 250, 80, 300,
    400, 500, 300, 777
  };

  //属性
  public static final int ATRI_FIRE = 0x01;
  /**
   * Attribute values are bit flags so damage() can test them with &, although each ATTRIBUTE entry
   * holds at most one of them.
   */
  public static final int ATRI_ICE = 0x02;
  public static final int ATRI_AIR = 0x04;
  public static final int ATRI_STONE = 0x08;
  /**
   * Copied into attribute by the constructor; TYPE_CREATE later overwrites its own copy when it
   * switches element in motions 26 to 28.
   */
  public static final int[] ATTRIBUTE = {
    0, ATRI_AIR, 0, 0,
    0, 0, 0, ATRI_AIR,
    0, ATRI_FIRE, ATRI_ICE, ATRI_STONE,
    0, ATRI_AIR, 0, 0,
    0, ATRI_STONE, ATRI_FIRE, 0
  };

  /**
   * Copied into the inherited exp field at construction.
   */
  public static final int[] EXP =  {
    1, 1, 1, 3,
    3, 3, 3, 3,
    2, 4, 5, 5,
    5, 30, 50, 70,
    100, 150, 100, 1
  };


  /**
   * Contact damage for the body attack field; several motions scale it, for example MARU's leap
   * doubles it and YAZI's charge quadruples it.
   */
  public static final int[] DMG = {
    0, 5, 8, 5,
    8, 12, 5, 4,
    5, 8, 12, 12,
    10, 10, 8, 14,
    50, 50, 4, 20,
  };

  //当たり判定サイズ
  public static final int[][] BHIT_SIZE = {
    {  8,  15},
    { 10,   9},
    { 12,  10},
    {  9,   9},

    { 12,  10},
    { 10,  15},
    {  8,  10},
    { 10,  10},

    { 10,  10},
    {  6,   6},
    { 12,  10},
    { 12,  10},

    { 12,  12},
    { 50,  40},
    {  8,  15},
    { 10,  10},

    { 32,  45},
    { 40,  45},
    {  8,  15},
    { 10,  10},
  };

  //サイズ
  public static final double[] SIZE = {
    13,  8,  9,  9,
    10, 13, 11,  8,
    10,  6, 16, 16,
    15, 50, 13, 28,
    50, 45, 13, 64
  };

  public static final int LV_ENABLE = 0x7ff;
  /**
   * Bit (1 << no) set means magic no can gain experience; with the bit clear, li_getMnext always
   * answers 1 and li_addExp skips the magic part.
   */
  public static final int EXP_ENABLE = 0x3ff;
  /**
   * Bit (1 << no) set marks magic no as an air shot, castable while airborne and fired within a
   * few frames; with the bit clear, useMagic only starts it while standing and li_shotMagic
   * charges until acnt 50.
   */
  public static final int AIR_SHOT = 0x23af;

  /**
   * Cooldown frames per magic index: useMagic sets both apc.li_mgccnt and apc.li_mmgccnt to this,
   * firing sets li_mgccnt to 0, and move() counts it back up one per frame, accepting magic keys
   * only once it has reached li_mmgccnt again.
   */
  public static final int[] LI_SHOT_MAGIC = {
    30, 42, 36, 42,50, 38, 1, 40,
    36, 24, 16, 1, 1, 20, 8
  };

  /**
   * Level cap: at this level li_getNext returns 999 and li_addExp stops adding player experience.
   */
  public static final int MAX_LIESE_LV = 30;
  /**
   * Maximum life per level, so li_getMaxLife(5) is 50.
   */
  public static final int LIESE_LIFE = 10;
  public int ctype;
  public int attribute;
  /**
   * io holds the image objects move() animates (frame imId, rotation r, offsets x, y); dio lists
   * the same objects in drawing order, identical except for ICE and ROCK, where entries 0 and 2
   * swap so io[2] is drawn first.
   */
  public ImageObject[] io, dio;
  public static final int IO_LEN = 4;

  /**
   * Chooses the source of key and motion each frame: CTRL_PLAYER rebuilds key from the keyboard,
   * CTRL_AUTO runs the AI switch, CTRL_STOP makes move() return at once, and CTRL_SCRIPT runs
   * neither, leaving key as other code set it.
   */
  public int ctrl;
  public static final int CTRL_SCRIPT = 0;
  public static final int CTRL_AUTO = 1;
  public static final int CTRL_PLAYER = 2;
  public static final int CTRL_STOP = 3;

  /**
   * Motion values far above any per-type motion number: dead() sets MOTION_DEAD, and a stop attack
   * in damage() sets MOTION_STOP.
   */
  public static final int MOTION_DEAD = 1000;
  public static final int MOTION_STOP = 1001;

  /**
   * Variant selector read by the AI and motion code of each type; the constructor turns a negative
   * value v into -v - 1 and uses the sign to pick a longer entry delay.
   */
  public int ai;
  public int number;
  /**
   * Bits: 0x01 up, 0x02 down, 0x04 left, 0x08 right, 0x10 jump press, 0x20, 0x40 and 0x80 the
   * three magic slots; during MOTION_DEAD it is reused as the death-ring style 0 to 3 that draw()
   * reads.
   */
  public int key;
  public boolean hitEnable;
  /**
   * State number of the per-type state machine; acnt counts frames since it last changed and most
   * transitions reset acnt to 0.
   */
  public int motion;
  /**
   * thcnt is the drop-through timer; dmgcnt counts down the hurt flash after a hit and, during
   * death, holds the frame at which draw() starts the rings.
   */
  public int acnt, thcnt, dmgcnt;
  /**
   * Frames left frozen by a stop attack; while positive, move() takes the frozen branch instead of
   * control, AI and motion code.
   */
  public int stpcnt;
  /**
   * Barrier raised by TYPE_ROSA motion 3: brrLife is how many fire hits it still absorbs, brrCnt
   * grows from 0 to 16 to animate its drawn radius.
   */
  private int brrCnt, brrLife;
  /**
   * Flags from the last apc.field.hitRender; as the code reads them, 0x01, 0x02, 0x04 and 0x08 are
   * contact above, below, left and right, with higher bits marking special tiles.
   */
  public int boundFlag;
  public boolean toRight, active;
  /**
   * When not empty, handed to apc.applet.interrupt on death or on removal by terrain.
   */
  public String label;

  /**
   * Body attack field that follows the character; move() re-arms its time to 3 on frames where it
   * should stay live and moves it to x, y.
   */
  public AttackField atfl;
  /**
   * Count of orbiting shooters and frames they remain; magic 6 sets lv + 1 of them and ROSA motion
   * 13 sets 3, both for 500 frames.
   */
  public int assister, asscnt;

  /**
   * Per-type scratch state whose meaning depends on ctype and motion, such as jump targets, phase
   * counters, repeat counts and parabola coefficients.
   */
  public int v0, v1, v2, v3, v4;
  public double d0, d1, d2;

  /**
   * Delay before the body attack field first appears; starting at 50, a newly made non-player
   * character does no contact damage for 50 frames.
   */
  public int atflCnt;
  /**
   * When 1, draw() tints the sprite red; cleared on every unfrozen frame and set again by BBANE
   * and BROCK motions.
   */
  private int dmask;

  /**
   * Puts the player's progression in apc back to level 1 and the player object into a controllable
   * state; it writes this object's fields, so it is meant for the player instance.
   */
  public void resetLiese(){
    apc.li_lv = 1;
    apc.li_exp = 0;
    apc.li_next = li_getNext(apc.li_lv);
    for(int i = 0; i < 15; i++){
      apc.li_magic[i] = 0;
      apc.li_mexp[i] = 0;
      // li_getMnext(i, 0) returns 1, so every unlearned magic reports a next-level need of 1.
      apc.li_mnext[i] = li_getMnext(i, apc.li_magic[i]);
    }
    // -1 marks an empty equip slot; li_getMagicFlag fills the first one and useMagic ignores an
    // index below 0.
    apc.li_nowMagic[0] = -1;
    apc.li_nowMagic[1] = apc.li_nowMagic[2] = -1;
    apc.li_mmgccnt = 10;
    apc.li_mgccnt = 10;

    active = true;
    invisible = false;
    // Level 1 gives 10 life, which also becomes apc.li_mlife, the bound the repair tile restores
    // to.
    life = apc.li_mlife = li_getMaxLife(apc.li_lv);
    motion = acnt = stpcnt = 0;
    thcnt = dmgcnt = 0;
    hitEnable = true;
    ctrl = CTRL_PLAYER;
    apc.li_repair = 0;
    boundFlag =asscnt = assister = 0;
  }
  /**
   * Freezes the player for a scripted scene change by disabling hits and dropping to script
   * control; stageMovedReady reverses it and resets ox, oy to the new spot, so old-position logic
   * does not see the jump as movement.
   */
  public void stageMoveReady(){
    hitEnable = false;
    ctrl = CTRL_SCRIPT;
    motion = acnt = dmgcnt = 0;
    x2 = 0; key = 0;
  }
  public void stageMovedReady(){
    hitEnable = true;
    ctrl = CTRL_PLAYER;
    motion = acnt = 0;
    x2 = y2 = 0;
    ox = x; oy = y;
    boundFlag = asscnt = assister = 0;
  }

  /**
   * Starts the pickup motion 20 + no (range 20 to 34); the level is granted later by move() once
   * the player is grounded, through li_getMagicFlag, and indexes outside 0 to 14 or magic already
   * at level 3 are ignored.
   */
  public void li_getMagic(int no){
    if(no < 0 || no >= 15 || apc.li_magic[no] >= 3) return;
    motion = 20 + no;
    hitEnable = false;
    x2 = y2 = 0;
    dmgcnt = acnt = 0;
  }

  /**
   * Raises magic no one level, zeroes its experience and equips it in the first empty slot of the
   * three; with all slots taken it is learned but not equipped.
   */
  public void li_getMagicFlag(int no){
    if(no < 0 || no >= 15 || apc.li_magic[no] >= 3) return;
    apc.li_magic[no]++;
    apc.li_mexp[no] = 0;
    apc.li_mnext[no] = li_getMnext(no, apc.li_magic[no]);
    if(apc.li_nowMagic[0] < 0) apc.li_nowMagic[0] = no;
    else if( apc.li_nowMagic[1] < 0 ) apc.li_nowMagic[1] = no;
    else if( apc.li_nowMagic[2] < 0 ) apc.li_nowMagic[2] = no;
    
    // In game mode 2 the first pickup jumps to level 1 + exp / 3 from bs_getMagicLv and presets
    // half the needed experience when exp - 1 is odd; for magic 0 with exp 4 that is level 2, next
    // 120 and mexp 60.
    if( apc.li_magic[no] == 1 && apc.applet.getGameMode() == 2 ){
      int exp = apc.applet.bs_getMagicLv(no);
      apc.li_magic[no] = 1 + exp / 3;
      apc.li_mnext[no] = li_getMnext(no, apc.li_magic[no]);
      apc.li_mexp[no] = apc.li_mnext[no] * ((exp <= 0 ? 0 : exp-1) % 2) / 2;
    }
    
  }

  /**
   * Experience for the next level is 15 per level, so level 4 needs 60; at the cap 999 is
   * returned.
   */
  public static int li_getNext(int lv){
    return lv >= MAX_LIESE_LV ? 999 : lv*15;
  }

  /**
   * The mask test parses as EXP_ENABLE & (1 << no). Learned levels 1 and 2 need base times level
   * (60 for magic 0, 100 for magic 1, 125 otherwise), so magic 2 at level 2 needs 250; level 3 and
   * above return 999.
   */
  public static int li_getMnext(int no, int lv){
    if( (EXP_ENABLE & 1 << no) == 0 ) return 1;
    return lv == 0 ? 1 : lv >= 3 ? 999 : (no == 0 ? 60 : no == 1 ? 100 : 125 ) * lv;
  }

  public static int li_getMaxLife(int lv){
    return LIESE_LIFE * lv;
  }

  /**
   * Equips learned magic no into slot order; if no already sits in another slot, that slot
   * receives what order held, so the two swap. Slots [2,5,-1] with (0,5) become [5,2,-1].
   */
  public void li_setNowMagic(int order, int no){
    if( apc.li_magic[no] <= 0 ) return;
    if(no == apc.li_nowMagic[0]) apc.li_nowMagic[0] = apc.li_nowMagic[order];
    if(no == apc.li_nowMagic[1]) apc.li_nowMagic[1] = apc.li_nowMagic[order];
    if(no == apc.li_nowMagic[2]) apc.li_nowMagic[2] = apc.li_nowMagic[order];
    apc.li_nowMagic[order] = no;
    apc.mySound.playSystemWave(0, 1);
  }

  /**
   * Adds gp to the player's level experience and to magic no's experience, with at most one
   * level-up of each per call. A player level-up raises current life by the gain in maximum life,
   * 30 to 40 from level 3 to 4, so damage already taken stays taken.
   */
  public void li_addExp(int gp, int no){
    if(no < 0 || no >= 15) return;

    if(apc.li_lv < MAX_LIESE_LV){
      apc.li_exp += gp;
      if(apc.li_exp >= apc.li_next){
        apc.mySound.playMyWave(2, 1);
        Effect effect = new Effect(Effect.TYPE_LVUP, 1, 16, apc);
        effect.apFirst(x, y, 0, -8);
        effect.y3 = 0.7;
        apc.li_lv++;
        apc.li_exp -= apc.li_next;
        int maxlife = li_getMaxLife(apc.li_lv);
        life += maxlife - apc.li_mlife;
        apc.li_mlife = maxlife;
        apc.li_next = li_getNext(apc.li_lv);
        // At the cap the counter is zeroed so it cannot keep growing against the 999 threshold.
        if(apc.li_lv >= MAX_LIESE_LV) apc.li_exp = 0;
      }
    }
    // Magic experience is only kept for magic whose EXP_ENABLE bit is set and which is still below
    // level 3.
    if( (EXP_ENABLE & 1 << no) == 0 || apc.li_magic[no] >= 3 ) return;
    apc.li_mexp[no] += gp;
    if(apc.li_mexp[no] >= apc.li_mnext[no]){
      apc.mySound.playMyWave(2, 1);
      Effect effect = new Effect(Effect.TYPE_MLVUP, 1, 16, apc);
      effect.apFirst(x, y, 0, -8);
      effect.y3 = 0.7;
      apc.li_magic[no]++;
      apc.li_mexp[no] -= apc.li_mnext[no];
      apc.li_mnext[no] = li_getMnext(no, apc.li_magic[no]);
      if( apc.li_magic[no] >= 3 ) apc.li_mexp[no] = 0;
    }
  }

  /**
   * Starts casting magic no by setting motion no + 1 (1 to 15), which move() routes to
   * li_shotMagic each frame; move() calls this only while the cooldown is full, and an empty slot
   * passes -1 and is ignored.
   */
  public void useMagic(int no){
    if(no < 0 || no >= 15 ) return;
    // Magic 6 cannot be recast while its orbiters are still active.
    if(no == 6 && assister > 0) return;
    // Casting magic 11 while invisible cancels the invisibility instead and sets a 15-frame
    // cooldown from zero.
    if(no == 11 && invisible){
      invisible = false;
      apc.li_mmgccnt = 15;
      apc.li_mgccnt = 0;
      return;
    }
    // Ground magic needs the below-contact bit 0x02; air-shot magic starts anywhere.
    if( (boundFlag & 0x02) != 0 || (AIR_SHOT & 1 << no) != 0 ){
      motion = no+1;
      apc.li_mgccnt = apc.li_mmgccnt = LI_SHOT_MAGIC[no];
      acnt = 0;
      invisible = false;
    }
  }

  /**
   * Horizontal speed is 3 pixels per frame; left is tested first, so holding both directions moves
   * left.
   */
  public void li_keySlide(){
    if( (key & 0x04) != 0 ){
      x2 = -3;
      toRight = false;
    }else if( (key & 0x08) != 0 ){
      x2 = 3;
      toRight = true;
    }else x2 = 0;
  }
  /**
   * Per-frame casting animation for magic motion - 1: one branch for ground magic, one for air
   * magic cast in the air and one for air magic cast standing. Each picks sprite frames and the
   * frame to fire, then the shared block below spawns that magic's projectiles or effect.
   */
  public void li_shotMagic(){
    boolean shot = false;
    int no = motion-1;
    if( (AIR_SHOT & 1 << no) == 0 ){
      //陸上スキル
      if(acnt <= 50) io[0].imId = 3;
      else if(no == 4 && acnt-51 < apc.li_mmgccnt-16){
        io[0].imId = acnt % 6 < 3 ? 6 : 7;
      }else if(no == 14 && acnt-51 < apc.li_mmgccnt-5){
        io[0].imId = acnt % 4 < 2 ? 6 : 7;
      }else io[0].imId = 5;
      io[1].imId = acnt > 50 && acnt <= 53 ? 0 : -1;
      if(acnt == 50) shot = true;
      if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
      // Magic 14 places a stop effect 70 pixels ahead 25 frames into the charge; while apc.li_stop
      // is set it is kept in front of the player each frame, and damage() clears it.
      if(acnt == 25 && no == 14 ){
        apc.li_stop = new Effect(Effect.TYPE_STOP, 64, 50, apc);
        apc.li_stop.apFirst(x + (toRight ? 70 << 16 : -70 << 16), y, 0, 0);
      }
      if(apc.li_stop != null){
        apc.li_stop.x = x + (toRight ? 70 << 16 : -70 << 16);
        apc.li_stop.y = y;
      }

      // Ground casting ends only once the cooldown, restarted at the shot, has refilled.
      if(acnt > 50 && apc.li_mgccnt >= apc.li_mmgccnt) motion = 0;  //終了
      x2 = 0;   //停止
    }else if( (boundFlag & 0x02) == 0){
      //空中スキル
      li_keySlide();
      io[0].imId = 11;
      io[1].imId = acnt < 3 ? 3 : -1;
      // The shot fires on the first frame in 1 to 5, and adding 10 to acnt pushes the counter past
      // the window so it fires only once; with acnt 1 it becomes 11 and the motion ends after 18.
      if(acnt >= 1 && acnt <= 5){
        shot = true;
        acnt+=10;
      }
      if(acnt > 18) motion = 0;  //終了
    }else{
      //空中スキルを地上で使った時
      io[0].imId = acnt <= 1 ? 4 : acnt > 17 ? 5 : acnt % 6 < 3 ? 6 : 7;
      io[1].imId = acnt <= 1 ? 1 : acnt <= 4 ? 2 : -1;
      // Same single-shot trick with window 2 to 6 and end after 22, keeping the player still.
      if(acnt >= 2 && acnt <= 6){
        shot = true;
        acnt += 10;
      }
      if(acnt > 22) motion = 0;  //終了
      x2 = 0;   //停止
    }
    if(shot){
      // lv is the magic's current level 1 to 3; magics 1, 5 and 7 fire lv projectiles at once, the
      // others one.
      int lv = apc.li_magic[no];
      //一度に発射する数
      int snum = no == 1 || no == 5 || no == 7 ? lv : 1;
      int type = 0;
      apc.li_mgccnt = 0;
      for(int n = 0; n < snum; n++){
        // The projectile pool is indexed by magic number and level - 1; the result is checked for
        // null before use at the end of the loop body.
        Tama tama = apc.applet.getTamaInstance(no, lv-1);
        // These locals shadow the inherited ox, oy and hold the spawn offset in pixels ahead of
        // the player.
        int ox = 16, oy = 0;
        double vx = 0, vy = 0;
        boolean up = (key & 0x01) != 0;
        boolean down = (key & 0x02) != 0;
        switch(no){
        case 0:
          vx = 5;
          break;
        // Three fixed launch directions, so level 2 adds the steeper one and level 3 the flatter
        // one.
        case 1:
          if(n == 0){
            vx = 4.5;
            vy = -4.5;
          }else if(n == 1){
            vx = 3.5;
            vy = -5.5;
          }else{
            vx = 5.5;
            vy = -3.5;
          }
          break;
        case 2:
          vx = 5 + lv*2;
          if(down) oy -= 2;
          break;
        case 3:
          // Faster levels get lower speed values; up or down sets vy here, and the common up/down
          // rotation after the switch still applies.
          if(lv == 1) vx = 14;
          else if(lv== 2) vx = 13.3;
          else vx = 12.3;
          vy =  (lv == 1 ? 5 : lv == 2 ? 4.65 : 4.22)
                * (up ? 1 : down ? -1 : 0);
          break;
        case 4:
          type = 1;
          vx = 3;
          break;
        case 5:
          if(n == 0) vx = 5;
          else{
            vx = 4.33;
            vy = n == 1 ? -2.5 : 2.5;
          }
          break;
        case 6:
          // Sets orbiters and returns before the shot sound; the fetched projectile is never
          // launched.
          assister = lv+1;
          asscnt = 500;
          motion = 0;
          return;      //ここでリターン
        case 7:
          if(n == 0) vx = 5;
          else{
            vx = 4.33;
            vy = n == 1 ? -2.5 : 2.5;
          }
          break;
        case 8:
          vx = 4;
          break;
        case 9:
          vx = 6 + lv*2;
          // Level shortens this cast's cooldown by 5 frames per level above 1, so LI_SHOT_MAGIC[9]
          // of 24 becomes 14 at level 3.
          apc.li_mmgccnt -= (lv-1) * 5;
          break;
        case 10:
        {
          Color[] color = {new Color(0x8080ff), new Color(0x80ff80), new Color(0xff8080)};
          ox += 30;
          int sx = ox * (toRight ? 1 : -1);
          double ex = 3;
          double ey = 0;
          // Eight dots, each velocity rotated 45 degrees from the last by ((x - y) * 0.707, (x +
          // y) * 0.707), with colour chosen by level.
          for(int i = 0; i < 8; i++){
            Effect effect = new Effect(Effect.TYPE_DOT, 18, 30, apc);
            effect.apFirst(x + (sx << 16), y + (oy << 16), ex, ey-3);
            double ext = ex;
            ex = (ext-ey) * 0.707;
            ey = (ext+ey) * 0.707;
            effect.setColor1(Color.WHITE);
            effect.setColor2(color[lv-1]);
            effect.y3 = 0.3;
          }
          // type -1 suppresses the shot sound for effects that are not projectiles.
          type = -1;
          break;
        }
        case 11:
          invisible = true;
          type = -1;
          motion = 0;
          break;
        case 12:
          apc.applet.useVisible();
          type = -1;
          motion = 0;
          break;
        case 13:
          vx = 5.5;
          break;
        case 14:
          apc.mySound.playMagicEffectWave(6, 1);
          type = -1;
          ox = 70;
          break;
        default:
          break;
        }
        if(tama != null){
          // Up or down turns the shot 45 degrees while keeping its speed: vx 5 becomes 3.535 with
          // vy -3.535 when up is held.
          if(up){
            vy -= vx * 0.707;
            vx *= 0.707;
          }else if(down){
            vy += vx * 0.707;
            vx *= 0.707;
          }
          if(!toRight) vx = -vx;

          tama.appear(x + (toRight ? ox << 16 : -ox << 16),
                      y + (oy << 16),
                      vx, vy, id);
          // Records motion - 1, which is no unless the case has already set motion to 0, giving
          // -1.
          tama.magicExp = motion-1;
        }
      }
      if(type >= 0) apc.mySound.playMagicShotWave(type, 1);
    }
  }

  /**
   * Builds a character at pixel position (ax, ay), takes its stats from the tables, registers it
   * with apc.hitJudger and creates its body attack field. Facing toward the player reads
   * apc.applet.liese, except for id 1, which starts facing left.
   */
  public MyChara(int c, int ax, int ay, int id, int ai, int ctrl, int number,
      String label, AppletCapsule apc){
    this.ctype = c;
    this.ox = this.x = ax << 16;
    this.oy = this.y = ay << 16;
    this.id = id;
    this.ai = ai;
    this.ctrl = ctrl;
    // TYPE_ROSA always gets number 1, whatever was passed.
    this.number = c == TYPE_ROSA ? 1 : number;
    this.label = label;
    this.apc = apc;

    attribute = ATTRIBUTE[ctype];
    life = LIFE[ctype];
    blcW = BHIT_SIZE[ctype][0];
    blcH = BHIT_SIZE[ctype][1];
    size = SIZE[ctype];
    exp = EXP[ctype];

    key = acnt = thcnt = dmgcnt = boundFlag = motion
        = assister = asscnt = dmask = brrLife = brrCnt = 0;
    atflCnt = 50;
    toRight = this.id == 1 ? false : this.apc.applet.liese.x > x;
    hitEnable = true;
    active = true;
    through = false;
    type = TYPE_CHARA;

    io = new ImageObject[IO_LEN];
    dio = new ImageObject[IO_LEN];
    // TYPE_CREATE has no image objects and is painted directly in draw(); other types copy
    // templates in order until the first null one.
    if(ctype != TYPE_CREATE){
      ImageObject imob;
      for(int i = 0; i < IO_LEN; i++){
        imob = this.apc.applet.getCharaTemplate(ctype, i);
        if(imob == null) break;
        io[i] = new ImageObject(imob, this.apc);
        dio[i] = io[i];
      }

      if(ctype == TYPE_ICE || ctype == TYPE_ROCK){
        dio[0] = io[2];
        dio[2] = io[0];
      }
    }

    this.apc.hitJudger.addHittable(this);
    atfl = new AttackField(false, this.apc);
    v4 = v3 = v2 = v1 = 0;
    // v0 is the entry delay move() uses under CTRL_AUTO: -3 idles three frames, while -8 waits
    // four frames and then until the character is inside the camera view.
    if(this.ai < 0){
      this.ai = -this.ai - 1;
      v0 = -8;
    }else v0 = -3;
    d2 = d1 = d0 = 1;
  }

  /**
   * Advances one frame and returns true when the character should be removed: after the death
   * animation ends, or at once when the terrain removal rule fires.
   */
  public boolean move(){
    if(!active) return true;
    // CTRL_STOP keeps the body attack field alive at the current position without moving.
    if(ctrl == CTRL_STOP){
      if(ctype != TYPE_LIESE){
        atfl.time = 3;
        atfl.x = x; atfl.y = y;
      }
      return false;
    }
    ox = x; oy = y;
    // Counts down the spawn grace period, then places the body attack with this type's contact
    // damage.
    if(atflCnt > 0){
      atflCnt--;
      if(atflCnt <= 0 && ctype != TYPE_LIESE) atfl.appear(AttackField.TYPE_BODY_ATTACK, x, y, size, DMG[ctype], 3, id);
    }
    // Death sequence: the motion stops, key picks the ring style and dmgcnt the frame draw()
    // starts it; the return removes the character after 128 frames (player and large types), 500
    // (TYPE_CREATE) or 24 (the rest).
    if(motion == MOTION_DEAD){
      acnt++;
      x2=y2=0;
      if(ctype == TYPE_LIESE){
        if(acnt == 1){
          //爆発
          for(int i=0; i<10; i++){
            double rt = 2 * Math.PI * Math.random();
            double p = 8 * (Math.random()+0.5);
            Effect effect = new Effect(Effect.TYPE_DOT, i/3+10, 20, apc);
            effect.apFirst(x, y, p*Math.cos(rt), p*Math.sin(rt));
            effect.setColor1(255,255,255,192,192,192);
            effect.setColor2(192,128,255);
          }
        }
        io[0].imId = 0x0c;  //真っ白
        key = 2;
        dmgcnt = 24;

        if(acnt == dmgcnt) apc.mySound.playMyWave(3, 1);
        return acnt > 128;
      }else if(ctype == TYPE_CREATE){
        apc.applet.camera.vibrate(10);
        if(acnt == 1) apc.applet.flashField(30);
        if(acnt < 300+6){
          if(Math.random()<0.08) apc.mySound.playMagicEffectWave(4, Math.random()*0.6+0.4);
          // Thunder is spawned on 15 of every 16 frames, and cn uses only the first four of the
          // six colour pairs.
          if( (acnt & 15) != 0){
            Color[] c1 = {Color.WHITE,Color.BLACK,new Color(0xffe0e0),
                (new Color(0xe0e0ff)),(new Color(0xe0e0ff)),Color.YELLOW};
            Color[] c2 = {Color.BLACK,Color.WHITE,new Color(0xff0080),
                new Color(0xff00ff),new Color(0x000060),new Color(0x200080)};
            Effect effect = new Effect(Effect.TYPE_THUNDER, 64, 3, apc);
            int cn = (int)(4*Math.random());
            effect.setColor1(c1[cn], c2[cn]);
            effect.setColor2( (int)(256*(Math.random()-0.5)), (int)(256*(Math.random()-0.5)),40,0,0,0);
            effect.apFirst(x+ (int)(256*(Math.random()-0.5)),y+ (int)(256*(Math.random()-0.5)),0,0);

          }
        }

        Color[] color = {Color.BLACK,Color.RED, Color.GREEN,
            Color.BLUE,Color.YELLOW,new Color(0,255,255),
            new Color(255,0,255),Color.WHITE};
        // One burst every 18 frames from 150 to 276, eight in all, with cno 0 to 7 indexing the
        // eight colours.
        if(acnt >= 150 && acnt <= 150+18*7 && (acnt-150)%18 == 0){
          int cno = (acnt-150)/18;
          for(int i = 0; i < 80; i++){
            double rt = 2 * Math.PI * Math.random();
            double p = 24 * (Math.random()+0.5);
            Effect effect = new Effect(Effect.TYPE_DOT, i/3+10, 30, apc);
            effect.apFirst(x, y, p*Math.cos(rt), p*Math.sin(rt));
            effect.setColor1(color[cno]);
            effect.setColor2(255,192,192);
          }
          apc.applet.camera.vibrate(30);
          apc.mySound.playMagicShotWave(2, 0.8);
        }
        if(acnt == 312){
          for(int k = 0; k < 8; k++){
            for(int i = 0; i < 20; i++){
              double rt = 2 * Math.PI * Math.random();
              double p = 26 * (Math.random()+0.5);
              Effect effect = new Effect(Effect.TYPE_DOT, i/2+20, 30, apc);
              effect.apFirst(x, y, p*Math.cos(rt), p*Math.sin(rt));
              effect.setColor1(color[k]);
              effect.setColor2(255,192,192);
            }
          }
          apc.applet.camera.vibrate(50);
        }
        // Fires at 336, 341, 346, 351 and 356, five booms after the big burst at 312.
        if(acnt >= 312+24 && acnt <= 356 && (acnt-336)%5 == 0){
          apc.mySound.playEnemyWave(1, 1);
          apc.applet.camera.vibrate(70);
        }
        key=3;
        dmgcnt = 312+24;
        return acnt > 500;
      }else if(ctype >= TYPE_BKUMO){
        apc.applet.camera.vibrate(10);
        if(acnt==24 || acnt==48){
          for(int i=0; i<50; i++){
            double rt = 2 * Math.PI * Math.random();
            double p = 16 * (Math.random()+0.5);
            Effect effect = new Effect(Effect.TYPE_DOT, i/3+10, 30, apc);
            effect.apFirst(x, y, p*Math.cos(rt), p*Math.sin(rt));
            effect.setColor1(255,255,255);
            effect.setColor2(255,192,192);
          }
          apc.applet.camera.vibrate(40);
        }
        if(acnt == 64){
          apc.mySound.playEnemyWave(1, 1);
          apc.applet.camera.vibrate(60);
        }
        key=1;
        dmgcnt = 64;
        return acnt > 128;
      }
      if(acnt==12) apc.mySound.playEnemyWave(0, 1);
      key=0;
      dmgcnt = 12;
      return acnt > 24;
    }
    //地形との当たり判定を行うか
    boolean hitJudge = true;

    // Decremented before the AI runs, so a hit that sets dmgcnt to 8 is seen as 7 on the next
    // frame; BBANE and BGOST use that to act once per hit.
    if(dmgcnt>0) dmgcnt--;
    if(stpcnt<=0){
      dmask = 0;
      atfl.enable = true;
      if(ctrl == CTRL_PLAYER) {
        // Direction bits follow held keys, while jump and magic use isKeyHit, so they trigger on a
        // press rather than every frame.
        key = 0;
        if(apc.keyManager.isKeyDown(MainApplet.KEY_UP))
          key |= 0x01;
        if(apc.keyManager.isKeyDown(MainApplet.KEY_DOWN))
          key |= 0x02;
        if(apc.keyManager.isKeyDown(MainApplet.KEY_LEFT))
          key |= 0x04;
        if(apc.keyManager.isKeyDown(MainApplet.KEY_RIGHT))
          key |= 0x08;
        if(apc.keyManager.isKeyHit(MainApplet.KEY_JUMP))
          key |= 0x10;
        if(apc.keyManager.isKeyHit(MainApplet.KEY_M1))
          key |= 0x20;
        if(apc.keyManager.isKeyHit(MainApplet.KEY_M2))
          key |= 0x40;
        if(apc.keyManager.isKeyHit(MainApplet.KEY_M3))
          key |= 0x80;
      }else if(ctrl == CTRL_AUTO) {
        // Entry delay: from -8 the counter rises to -4 while the character is hidden from attacks,
        // then waits at -4 until it is inside the camera rectangle; from -3 it simply counts up to
        // 0 over three frames while physics still runs.
        if(v0 < 0){
          if(v0 <= -4){
            if(v0 >= -4
               && x > apc.applet.camera.x
               && y > apc.applet.camera.y
               && x < apc.applet.camera.x+ (MainApplet.GGR[0] << 16)
               && y < apc.applet.camera.y+ (MainApplet.GGR[1] << 16)){
              v0 = 0;
            }else{
              if(ctype != TYPE_LIESE){
                atfl.x = x;
                atfl.y = y;
                atfl.time = 3;
              }
              if(v0 < -4) v0++;
              return false;
            }
          }else v0++;
          // On the frame the delay ends the character turns toward the player.
          if(v0 == 0) toRight = id == 1 ? false : apc.applet.liese.x > x;
        }else switch(ctype){
        // d0 and d1 are the squared-speed bounds the motion code keeps: ai 0 gives 4 and 9, ai 1
        // gives 8 and 13.
        case TYPE_KUMO:
          //DM_KUMO
          d0 = 4 + ai*ai*4;
          d1 = 9 + ai*ai*4;
          break;
        case TYPE_3KAKU:
          if(!apc.applet.liese.invisible) toRight = x < apc.applet.liese.x;
          break;
        case TYPE_MARU:
          //DM_MARU
          if( (boundFlag & 0x02) == 0){
            // v1 counts airborne frames; landing resets it and a new action is only chosen within
            // the first frame after touching down.
            v1++;
            if(motion == 1 || (motion == 3 && acnt < 40) ) motion = 0;
          }else v1 = 0;

          if(motion == 0 && v1 < 2){
            if(!apc.applet.liese.invisible) toRight = x < apc.applet.liese.x;
            else if( Math.random() < 0.03) toRight = !toRight;
            // Once grounded for over 20 frames, each frame has a 3.5% chance to start motion 1, 2
            // or 3.
            if( (boundFlag & 0x02) != 0
               && acnt > 20 && Math.random() < 0.035){
              acnt = 0;
              motion = 1 + (int)(3*Math.random());
            }
          }
          break;
        case TYPE_ENCHU:
          //DM_ENCHU
          if(motion == 0){
            if(!apc.applet.liese.invisible) toRight = x < apc.applet.liese.x;
            if(acnt > 30 && Math.random() < 0.05){
              acnt = 0;
              motion = 1;
              // v0 = ai % 3 picks the shot kind and v1 = (ai / 3) * 2 the extra repeats; ai 4
              // gives kind 1 with two repeats.
              v0 = ai%3;
              v1 = (ai/3) * 2;
            }
          }
          break;
        case TYPE_BANE:
          //DM_BANE
          if(!apc.applet.liese.invisible){
            toRight = x < apc.applet.liese.x;
          }else if( (boundFlag & 0x02) != 0
               && Math.random() < 0.35){
            toRight = !toRight;
          }
          // Jump speed for the bounce, -8 at ai 0 and 2 stronger per ai step.
          d0 = -8 - ai*2;
          break;
        case TYPE_MAJO:
          //DM_MAJO
          if(apc.applet.liese.invisible){
            motion = 0;
            acnt = 0;
            break;
          }
          // v0 takes ai and becomes the projectile kind fired at acnt 45.
          toRight = x < apc.applet.liese.x;
          if(motion == 0 && acnt > 20 && Math.random() < 0.02){
            acnt = 0;
            motion = 1;
            v0 = ai;
          }
          break;
        case TYPE_YAZI:
          //DM_YAZI
          if(motion == 0){
            if(Math.random() < 0.025){
              // Heading v0 is one of eight 45-degree directions and drifts by -1, 0 or +1 with
              // wrap-around; an attack freezes the unit vector toward the player in d0, d1.
              v0 += (int)(3*Math.random())-1;
              if(v0 >= 8) v0 -= 8;
              if(v0 < 0) v0 += 8;
            }
            if(!apc.applet.liese.invisible && Math.random() < 0.01){
              acnt = 0;
              motion = 1;
              r = Math.atan2(apc.applet.liese.y-y, apc.applet.liese.x-x);
              this.d0 = Math.cos(r);
              this.d1 = Math.sin(r);
            }
          }
          break;
        case TYPE_FIRE:
          //DM_FIRE
          if(motion == 0 && acnt > 80){
            // After 80 idle frames, each frame has a 10% chance to start the eight-way burst.
            if(Math.random() < 0.1){
              acnt = 0;
              motion = 1;
            }
          }
          break;
        case TYPE_ICE:
        case TYPE_ROCK:
          if(motion == 0){
            // ai 0 hops every 10 frames through motion 2; other variants face the player at frame
            // 40 and throw at 120.
            if(ai == 0){
              if(acnt>10){
                motion = 2;
                acnt = 0;
              }
            }else{
              if(acnt > 120){
                motion = 1;
                acnt = 0;
              }else if(acnt == 40){
                if(!apc.applet.liese.invisible) toRight = x < apc.applet.liese.x;
              }
            }
          }
          break;
        case TYPE_GEER:
          // v3 is the signed crawl and spin speed: odd ai gives (ai >> 1) + 2, so ai 3 gives 3 and
          // ai 2 gives -3.
          if( (ai & 0x1) != 0 ) v3 = (ai>>1) + 2;
          else v3 = -(ai>>1) - 2;
          break;
        case TYPE_BKUMO:
          //B.KUMO
          if(motion == 0){
            // Splits every 1000 frames, a count that hits speed up, and dashes on any wall contact
            // or at random.
            if(acnt > 1000){
              acnt = 0;
              motion = 1;
            }
            if( (boundFlag & 0xf) != 0 || Math.random()
               < (v0 == 0 ? 0.005 : 0.01)
              ) motion = 2;
          }
          break;

        case TYPE_YAMI:
          //B.YAMI
          if(dmgcnt == 1){
            //強制移動
            acnt = 0;
            // dmgcnt reaches 1 at the end of each hurt period, so every hit forces a jump away.
            motion = 2;
          }

          if(motion == 0){
            if(!apc.applet.liese.invisible){
              toRight = apc.applet.liese.x > x;
              // With the player visible, acnt 1 starts the display motion 1, and after 30 frames
              // it jumps away if within 150 pixels or picks a shooting motion 3 to 8.
              if(acnt == 1){
                motion = 1;
                acnt = 0;
              }else if(acnt > 30){
                acnt = 0;
                if(x > apc.applet.liese.x - (150<<16)
                   && x < apc.applet.liese.x + (150<<16)
                   && y > apc.applet.liese.y - (150<<16)
                   && y < apc.applet.liese.y + (150<<16)
                  ) motion = 2;
                else motion = (int) (5.5*Math.random()) + 3;
              }
            }else{
              acnt = 0;
              if(Math.random() < 0.05) toRight = !toRight;
            }
          }else if(motion == 1){
            toRight = apc.applet.liese.x > x;
            if(acnt > 50){
              motion = 0;
              acnt = 30;
            }
          }else if(motion == 2 && acnt == 1){
            // Picks a random jump location from the field (tile units times 16 give pixels),
            // rejecting any within 32 pixels horizontally of itself or within 100 pixels of the
            // player.
            do{
              int idx = (int)(Math.random()*apc.field.jlIndex);
              v0 = apc.field.jumpLocation[idx][0]*16;
              v1 = apc.field.jumpLocation[idx][1]*16;
              if(apc.field.jumpLocation[idx][2] == 1) v2 = 1;
              else{
                // v2 = 1 makes the landing chain into another jump; the chance rises as life
                // drops, never at full 300 life and 80% at life 30.
                v2 = Math.random()*LIFE[ctype] < LIFE[ctype]*0.9-life ? 1 : 0;
              }
            }while(
                ((v0<<16) > x-32*65536
                && (v0<<16) < x+32*65536-8)
                ||
                (v0 - apc.applet.liese.x*1.52587890625e-05)*(v0 - apc.applet.liese.x*1.52587890625e-05)
                + (v1 - apc.applet.liese.y*1.52587890625e-05)*(v1 - apc.applet.liese.y*1.52587890625e-05)
                < 100*100
            );
            // Solves a parabola y = d0 X^2 + d1 X + d2 in pixels through the current point and the
            // target (v0, v1): d0 from a quadratic whose coefficient depends on the higher point
            // minus 150, then d1 and d2 so both points lie on the curve.
            double gravity = 4*((v1 < y>>16 ? v1 : y>>16) - 150) - 2.0*(v1 + y*1.52587890625e-05);
            double X = v0 - x*1.52587890625e-05;
            double Y = v1 - y*1.52587890625e-05;

            d0 = (-gravity+Math.sqrt(gravity*gravity-4.0*Y*Y))/(2.0*X*X);
            d1 = (Y-(v0*v0 - 2.3283064365386963e-10*x*x)*d0)/X;
            d2 = v1-d0*v0*v0-d1*v0;
            // v1 is reused to hold the start x in pixels for the 22-frame interpolation in the
            // motion code.
            v1 = x>>16;
          }
          break;
        case TYPE_BGOST:
          //B.GOST
          if(motion == 0 && acnt > 800){
            // Every 800 frames spawns a group of ghosts.
            motion = 1;
            acnt = 0;
          }
          break;
        case TYPE_BBANE:
          //B.BANE
          if(motion == 1){
            if(!apc.applet.liese.invisible)
              toRight = apc.applet.liese.x > x;
            // Motion 1 waits; it falls back to spawning after 400 + 200 * ai frames or, after five
            // hits counted in v0, moves to the flashing motion 2.
            if(acnt > 400+ai*200){
              motion = 0;
              acnt = 0;
            }
            if(dmgcnt == 7) v0++;
            if(v0 >= 5){
              acnt = 0;
              motion = 2;
            }
          }else if(motion == 2){
            v0 = 0;
          }else if(motion == 3
                   && (boundFlag & 0x02) != 0){
            if(!apc.applet.liese.invisible)
              toRight = apc.applet.liese.x > x;
            else if(Math.random() < 0.25)
              toRight = !toRight;
          }
          break;
        case TYPE_BROCK:
          //B.ROCK
          if(motion == 0){
            // Runs once: below half life with v1 still 0 it starts motion 6, which sets v1 to 1
            // for good.
            if(v1 == 0 && LIFE[ctype] > life*2){
              acnt = 0;
              motion = 6;
              break;
            }
            if(acnt >= 60 && Math.random() < 0.05){
              acnt = 0;
              // Picks motion 1 to 3, or 1 to 4 below half life; 3 and 4 are rerolled with
              // probability 0.77 so they stay rarer.
              do{
                motion = 1 + (int) (
                  Math.random()
                  * ( LIFE[ctype] > life * 2 ? 4 : 3 )
                );
              }while(motion >= 3 && motion <= 4 && Math.random()<0.77);
              v0 = 0;
              // Step count for the stomp: 5 to 7, or 5 to 12 below half life.
              if(motion == 1) v2 = (int) (
                  Math.random()
                  * ( LIFE[ctype] > life * 2 ? 8 : 3 )
                  + 5);
            }
            if(!apc.applet.liese.invisible){
              // While idle and the player is visible, facing updates on only 20% of frames.
              if(motion == 0 && !(Math.random() < 0.2)) break;
              toRight = apc.applet.liese.x > x;
            }else if(Math.random() < 0.01) toRight = !toRight;
          }
          break;
        case TYPE_ROSA:
          if(motion == 0){
            toRight = apc.applet.liese.x > x;
            // Invisibility is cancelled with motion 2 at most once every 350 frames, counted down
            // in v0.
            if(apc.applet.liese.invisible && v0 <= 0){
              v0 = 350;
              motion = 2;
              acnt = 0;
            }else if(ai == 1 && LIFE[ctype]*(4-v1)/4 >= life){
              // Variant 1 raises a barrier each time life crosses a further quarter: with v1 0 the
              // test is 300 >= life, true at once, then 225, 150 and 75.
              v1++;
              motion = 3;
              acnt = 0;
            }
            // Grounded for 60 frames (45 for variant 1), an attack is drawn from p; the
            // hop-shooting motion 1 gets 3 hops for variant 0, and for variant 1 9 - 5 * (life -
            // 1) / 300, so 5 at full life and 9 near death.
            if( (boundFlag & 0x02) != 0
                && acnt >= (ai == 0 ? 60 : 45) ){
              double p = Math.random();
              acnt = 0;
              v2 = 0;
              if(p < 0.3){
                motion = 1;
                v2 = ai == 0 ? 3 : 9 - 5*(life-1)/LIFE[ctype];
              }else if(ai == 0){
                if(p < 0.425) {
                  motion = 4;
                  v2 = 3 + (int) (3*Math.random());
                }else if(p < 0.55) {
                  motion = 5;
                }else if(p < 0.725){
                  motion = 6;
                }else if(p < 0.9){
                  motion = 7;
                }else{
                  motion = 8;
                  v2 = 8;
                }
              }else{
                // Variant 1 picks uniformly among motions 4 to 13.
                motion = 4 + (int) (10*Math.random());
                if(motion == 8) v2 = 12;
                if(motion == 4) v2 = 4 + (int) (4*Math.random());
              }
            }
          }
          // Jumping motions choose a landing spot within 300 pixels in both axes but not within 32
          // pixels horizontally; a flagged location lifts a count of 1 or less to 2.
          if(acnt == 0 && (motion == 1 || motion == 5 || motion == 7 || motion == 9) ){
            int idx;
            do{
              idx = (int)(Math.random()*apc.field.jlIndex);
              v3 = apc.field.jumpLocation[idx][0]*16;
              v4 = apc.field.jumpLocation[idx][1]*16;
            }while(
                 ( (v3<<16) > x-32*65536
                 && (v3<<16) < x+32*65536)
                 ||
                 (v3<<16) < x-(300<<16)
                 || (v3<<16) > x+(300<<16)
                 || (v4<<16) < y-(300<<16)
                 || (v4<<16) > y+(300<<16)
              );
            if(v2 <= 1 && apc.field.jumpLocation[idx][2] != 0) v2 = 2;
          }
          // Cooldown for the anti-invisibility cast.
          if(v0 > 0) v0--;
          break;
        case TYPE_CREATE:
          if(motion == 0){
            // Picks a new hover target within 300 pixels horizontally of itself, expressed in
            // 16.16 units: x over 10% to 90% of the field width and y over 10% to 60% of 36 tiles.
            if(Math.random() <
               (attribute == ATRI_FIRE ? 0.05 : 0.02)
            ){
              do{
                v0 = (int)((Math.random()*0.8+0.1)*apc.field.getWidth()*16.0*65536.0);
                v1 = (int)((Math.random()*0.5+0.1)*36.0*16.0*65536.0);
              }while(v0 > x + (300<<16) || v0 < x - (300<<16));
            }

            // p is the life fraction; actions come every 300 frames, or 275 below 10% life.
            double p = (double)life/LIFE[ctype];
            if(acnt >= (p < 0.1 ? 275 : 300) ){
              acnt = 0;
              // The cloaking motion 29 is forced while life is in 80% to 90% and the darkness
              // motion 30 in 50% to 70% unless the field is already dark.
              if(p < 0.9 && p >= 0.8 && !invisible){
                motion = 29;
                break;
              }
              if(p < 0.7 && p >= 0.5 && !apc.field.dark){
                motion = 30;
                break;
              }
              // Weighted draw over motions 1 to 28 where many choices require p in a given band; a
              // first draw above the low band is redrawn once, and the loop repeats until some
              // motion is allowed.
              do{
                double rnd = Math.random();
                if(rnd > 0.153191489361702) rnd = Math.random();
                motion = 0;
                if(rnd < 0.012765957446808508) motion = 1;
                else if(rnd < 0.025531914893617) motion = 2;
                else if(rnd < 0.0382978723404255) motion = 3;
                else if(rnd < 0.051063829787234){
                  if(p < 0.9) motion = 4;
                }else if(rnd < 0.0638297872340425){
                  if(p < 0.9) motion = 5;
                }else if(rnd < 0.076595744680851){
                  if(p < 0.8) motion = 6;
                }else if(rnd < 0.0893617021276595){
                  if(p < 0.8) motion = 7;
                }else if(rnd < 0.102127659574468){
                  if(p < 0.6) motion = 8;
                }else if(rnd < 0.1148936170212765){
                  if(p < 0.6) motion = 9;
                }else if(rnd < 0.127659574468085){
                  if(p < 0.5) motion = 10;
                }else if(rnd < 0.1404255319148935){
                  if(p < 0.5) motion = 11;
                }else if(rnd < 0.153191489361702){
                  if(p < 0.5) motion = 12;
                }else if(rnd < 0.1957446808510637) motion = 13;
                else if(rnd < 0.2382978723404255){
                  if(p < 0.5) motion = 14;
                }else if(rnd < 0.2978723404255318){
                  if(p < 0.5) motion = 15;
                }else if(rnd < 0.3404255319148935) motion = 16;
                else if(rnd < 0.3744680851063829) motion = 17;
                else if(rnd < 0.4085106382978723) motion = 18;
                else if(rnd < 0.5787234042553191) motion = 19;
                else if(rnd < 0.7489361702127659) motion = 20;
                else if(rnd < 0.778723404255319){
                  if(p < 0.8) motion = 21;
                }else if(rnd < 0.8042553191489361){
                  if(p < 0.7) motion = 22;
                }else if(rnd < 0.8297872340425532){
                  if(p < 0.5) motion = 23;
                }else if(rnd < 0.851063829787234){
                  if(p < 0.5) motion = 24;
                }else if(rnd < 0.8723404255319149){
                  if(p < 0.4) motion = 25;
                }else if(rnd < 0.9148936170212766){
                  if(p > 0.6) motion = 26;
                }else if(rnd < 0.9574468085106383){
                  if(p > 0.6) motion = 27;
                }else if(p < 0.2) motion = 28;
              }while( motion <= 0 );
            }
          }
          break;
        default:
          break;
        }
      }

      // Gravity of 0.5 pixels per frame squared unless the type set floating.
      if(!floating) y2 += 0.5;

      // Types whose sprites face the other way set rev so the mirroring at the end of the frame
      // flips them.
      boolean rev = false;
      switch(ctype){
      case TYPE_LIESE:
      {
        io[1].imId = -1;
        io[1].x = io[1].y = 0;

        // Hurt phase: from level 20, damage() sets dmgcnt to 12 and the knock-back lasts until 5,
        // leaving four more invulnerable frames before hitEnable returns at 1; below 20 dmgcnt is
        // 8 and both happen at 1.
        if(dmgcnt > (apc.li_lv >= 20 ? 5 : 1) ){
          //ダメージ
          io[0].imId = 0xc;
          motion = 16;
          // Knocked back 6 pixels per frame away from the facing, which damage() turned toward the
          // attacker.
          x2 = toRight ? -6 : 6;  //後ろに下がる
        }else if(dmgcnt == (apc.li_lv >= 20 ? 5 : 1) ){
          //ダメージ終了
          motion = 0;
          if(apc.li_lv < 20) hitEnable = true;
        }else if(dmgcnt == 1) hitEnable = true;
        else if( (boundFlag & 0x200) != 0 ){
          // Tile bit 0x200 puts the player in the held motion 0x23, which lasts while bit 0x100
          // stays set.
          motion = 0x23;
          acnt = 0;
          x2 = 0;
          invisible = false;
          io[0].imId = 0xc;
          io[1].imId = -1;
        }else if(motion == 0x23 && dmgcnt == 0){
          motion = 0;
        }

        if(motion == 0){
          li_keySlide();
          if( (boundFlag & 0x02) != 0 ){
            //地上
            if(x2 != 0){
              // Walking alternates frames 2 and 1 over a 12-frame cycle.
              motion = 0;
              io[0].imId = acnt <= 6 ? 2 : 1;
              if(acnt >= 12) acnt = 0;
            }else{
              motion = 0;
              io[0].imId = 0;
            }
            // Jump speed -9.6; falling is capped at 5 below.
            if( (key & 0x10) != 0 ){
              apc.mySound.playMyWave(0, 1);
              y2 = -9.6;
              io[0].imId = 8;
            }
          }else{
            //空中
            if(y2 > 0) io[0].imId = (acnt & 4) != 0 ? 0x0a : 0x09;
            else io[0].imId = 8;
          }

          // Holding down drops through platforms for 10 frames, and if still held when the timer
          // reaches 1 it is set back to 2 to keep passing through.
          if( (key & 0x02) != 0 ){
            through = true;
            if(thcnt == 0) thcnt = 10;
            else if(thcnt == 1) thcnt = 2;
          }
        }else if(motion <= 15){
          li_shotMagic();
        }else if(motion >= 20 && motion <= 34){
          io[1].imId = -1;
          if( (boundFlag & 0x02) != 0 ){
            // Grounded, the first frame with acnt 8 or less grants the magic and jumps acnt to 8
            // so it is not granted twice; at 79 the "MGET" script event fires and at 80 control
            // returns.
            if(acnt <= 8){
              apc.mySound.playMyWave(1, 1);
              li_getMagicFlag(motion-20);
              apc.applet.flashField(60);
              acnt = 8;
            }
            io[0].imId = 3;
            if(acnt == 50 + 29) apc.applet.interrupt("MGET"+(motion-20));
            if(acnt >= 50 + 30) motion = 0;
          }else{
            // In the air acnt cycles 0 to 8 so the grant waits for landing.
            if(acnt == 8) acnt = 0;
            io[0].imId = (acnt & 4) != 0 ? 0x0a : 0x09;
          }
        }else if(motion == 0x23){
          if( (boundFlag & 0x100) == 0 )
            motion = 0;
        }

        if(y2 > 5) y2 = 5;
        rev = true;

        if(thcnt > 0) thcnt--;
        else through = false;

        // Refills the cooldown one frame at a time; the three magic keys are only read once it is
        // full, and only while in motion 0.
        if(apc.li_mgccnt < apc.li_mmgccnt) apc.li_mgccnt++;
        else{
          if(motion == 0 && (key & 0x20) != 0) useMagic(apc.li_nowMagic[0]);
          if(motion == 0 && (key & 0x40) != 0) useMagic(apc.li_nowMagic[1]);
          if(motion == 0 && (key & 0x80) != 0) useMagic(apc.li_nowMagic[2]);
        }

        // Standing on a 0x80 tile restores full life only when the repair timer has run out; the
        // timer is reset to 100 every frame spent there, so the player must be off it for 100
        // frames to be healed again.
        if( (boundFlag & 0x82 ) == 0x82 ){
          if(apc.li_repair <= 0){
            life = apc.li_mlife;
            apc.mySound.playFieldWave(0, 1);
            apc.applet.repairEffect();
          }
          apc.li_repair = 100;  //自動修復までのタイマー
        }else if( (boundFlag & 0x10) != 0 ){
          // Tile bit 0x10 kills at once.
          apc.mySound.playMagicEffectWave(0, 1);
          dead();
        }else if( (boundFlag & 0x20) != 0 && hitEnable){
          //ダメージ床
          damage(30,null);
        }else if( (boundFlag & 0x40) != 0){
          // On a 0x40 tile the timer counts below zero; from the ninth frame the player loses 3
          // life every frame and dies at 0.
          if(apc.li_repair > 0) apc.li_repair = 0;
          apc.li_repair--;
          if(apc.li_repair < -8){
            invisible = false;
            life -= 3;
            dmgcnt = 1;
            apc.mySound.playMagicEffectWave(0, 1);
            if(life <= 0) dead();
          }
        }else if(apc.li_repair < 0) apc.li_repair = 0;

        // Only a positive timer counts down; the negative drain count is left alone.
        if(apc.li_repair > 0) apc.li_repair--;

        break;
      }
      case TYPE_KUMO:
        // Reverses the velocity component pointing into any touched side; v1 counts consecutive
        // frames touching, and 250 of them kill the character.
        if( (boundFlag & 0xf)!=0 ){
          if( (boundFlag & 0x01)!=0 && y2<0) y2=-y2;
          if( (boundFlag & 0x02)!=0 && y2>0) y2=-y2;
          if( (boundFlag & 0x04)!=0 && x2<0) x2=-x2;
          if( (boundFlag & 0x08)!=0 && x2>0) x2=-x2;
          v1++;
          if(v1 >= 250){
            dead();
            return !active;
          }
        }else v1 = 0;
        // Keeps the squared speed between d0 and d1 by random nudges when slow and 1% damping when
        // fast.
        if(x2*x2+y2*y2 < d0) {
          x2 += (Math.random()-0.5)*0.5;
          y2 += (Math.random()-0.5)*0.5;
        }
        else if(x2*x2+y2*y2 > d1){
          x2 *= 0.99;
          y2 *= 0.99;
        }
        io[0].imId = 0;
        floating = true;
        break;
      case TYPE_3KAKU:
        x2 = 0;
        io[0].imId = 0;
        if(y2 > 4) y2 = 4;
        break;
      case TYPE_MARU:
        // Contact damage is reset each frame and doubled only by the leap and by fast rolling.
        atfl.dmg = DMG[ctype];
        switch(motion){
        case 0:
          io[0].imId = 0;
          if( (boundFlag & 0x02)!=0){
            x2 = 0;
          }
          // bndX and bndY are cleared before each terrain check and read here from the last one;
          // standing on a slope with bndY between -0.1 and -0.8 for more than two frames starts
          // rolling.
          if( (boundFlag & 0x02)!=0
             && bndY < -0.1 && bndY > -0.8){
            v0 ++;
            if(v0 > 2) motion = 4;
          }else v0 = 0;

          break;
        case 1:
          io[0].imId = (acnt & 8) != 0 ? 0 : 1;
          x2 = 0;
          if(acnt >= 31){
            motion = 0;
          }
          break;
        case 2:
          io[0].imId = 0;
          // Turns 0.0837758 rad per frame, so after 75 frames it has made about 6.28 rad, one full
          // turn, and the angle is reset.
          io[0].r = 0.0837758 * acnt * (toRight ? 1 : -1);
          x2 = 0.8377 * (toRight ? 1 : -1);
          if(acnt >= 75){
            motion = 0;
            acnt = 0;
            io[0].r = 0;
          }
          if( (boundFlag & 0x02)!=0
                 && bndY < -0.1 && bndY > -0.8){
            v0 ++;
            if(v0 > 2) motion = 4;
          }else v0 = 0;

          break;
        case 3:
          io[0].imId = acnt < 40 ? 1 : 0;
          if(acnt < 40){
            x2 = 0;
          }else if(acnt == 40){
            // At frame 40 it leaps with double contact damage and ends on landing after frame 45.
            x2 = toRight ? 4 : -4;
            y2 = -5;
            atfl.dmg = DMG[ctype]*2;
            v1 = 2;
          }else if(acnt > 45 && (boundFlag & 0x02) != 0) {
            x2 = 0;
            motion = 0;
            acnt = 0;
          }
          break;
        case 4:
          io[0].imId = 0;
          // Rolling speed eases toward 4 * bndX by 4% per frame; once slow on flat ground, the
          // angle is folded into (-pi, pi] and the roll ends within 0.04 rad of upright.
          x2 += (bndX * 4 - x2) * 0.04;
          if(Math.abs(x2) < 0.4 && bndY < -0.8){
            atfl.dmg = DMG[ctype];
            x2 = x2 > 0 ? 0.4 : -0.4;
            while(io[0].r > Math.PI) io[0].r -= 2*Math.PI;
            while(io[0].r < -Math.PI) io[0].r += 2*Math.PI;
            if(Math.abs(io[0].r) < 0.04){
              motion = 0;
              acnt = 0;
              io[0].r = 0;
            }
          }else atfl.dmg = DMG[ctype]*2;
          io[0].r += x2*0.1;

          break;
        default:
          break;
        }
        if(y2 > 4) y2 = 4;
        break;
      case TYPE_ENCHU:
        io[0].imId = 0;
        io[0].r = 0;
        if(motion == 1){
          io[0].imId = 1;
          if(v0 == 0) io[0].r = Math.PI / 4 * (toRight ? 1 : -1);

          if(acnt == 45){
            // Shot kind v0 0 flies flat at 3.5, other kinds are lobbed at (2.5, -4.5), mirrored
            // when facing left.
            Tama tama = apc.applet.getTamaInstance(15, v0);
            double rt = 3;
            double yt = 0;
            double xt;
            if(v0 == 0) xt = 3.5;
            else{
              xt = 2.5;
              yt = -4.5;
            }
            if(!toRight) xt = -xt;
            tama.appear(x,y,xt,yt,id);
            apc.mySound.playMagicShotWave(2, 1);

          }
          if(acnt >= 45) io[0].imId = 2;
          if(acnt >= 45 + 35){
            acnt = 0;
            motion = 0;
          }

          // Each repeat rewinds acnt from 56 to 38 so the shot at 45 comes again 7 frames later;
          // v1 2 gives three shots.
          if(v1 > 0 && acnt >= 45+11){
            acnt -= 18;
            v1--;
          }
        }
        if(y2 > 3) y2 = 3;
        break;
      case TYPE_BANE:
        io[0].imId = y2>4 ? 1 : 0;
        if( (boundFlag & 0x02)!=0){
          // Every ground contact relaunches at d0 and accelerates 1.5 toward the facing, capped at
          // 1.5.
          y2= d0;
          x2 += toRight ? 1.5 : -1.5;
          if(x2 >= 1.5) x2 = 1.5;
          if(x2 <= -1.5) x2 = -1.5;
        }
        if(y2 > 5) y2 = 5;
        break;
      case TYPE_MAJO:
        io[0].imId = 1;
        if(motion == 1){
          if(acnt < 45){
            io[0].imId = 0;
            // Kind 14 places a stop effect 10 pixels ahead before its shot.
            if(v0 == 14 && acnt == 20){
              new Effect(Effect.TYPE_STOP, 64, 50, apc)
                  .apFirst(x + (toRight ? 10 << 16 : -10 << 16), y, 0, 0);
            }
          }else if(acnt == 45){
            Tama tamaptr;
            tamaptr = apc.applet.getTamaInstance(v0,0);
            if(tamaptr != null){
              // Aimed shot: the pixel vector to the player is normalised and scaled to speed 4.
              double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
              double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
              double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
              tamaptr.appear(x + (toRight ? 10 << 16 : -10 << 16), y,
                          rtx*dis*4, rty*dis*4, id);
              apc.mySound.playMagicShotWave(v0 == 4 ? 1 : 0, 1);
              if(v0 == 14) apc.mySound.playMagicEffectWave(6, 1);
            }
          }else if(acnt == 45 + 45){
            acnt = 0;
            motion = 0;
          }
        }
        if(y2 > 3) y2 = 3;
        break;
      case TYPE_YAZI:
        floating = true;
        atfl.dmg = DMG[ctype];
        // Resets damage and size each frame because the charge raises both.
        atfl.d = size = SIZE[ctype];
        toRight = true;
        if(motion == 0){
          if( (boundFlag & 0x01) != 0 && y2 < 0) y2 = -y2;
          if( (boundFlag & 0x02) != 0 && y2 > 0) y2 = -y2;
          if( (boundFlag & 0x04) != 0 && x2 < 0) x2 = -x2;
          if( (boundFlag & 0x08) != 0 && x2 > 0) x2 = -x2;
          io[0].imId = (acnt/8)&3;
          // After bouncing, the heading is set from the velocity's 45-degree sector: moving left
          // gives atan2 = pi, (4 + 8) & 7 = 4, and r = 4 * pi / 4 = pi.
          if( (boundFlag & 0xf) != 0 )
            v0 = (int)(Math.atan2(y2,x2)*4/Math.PI+8)&7;
          r = v0*Math.PI/4;
          x2 += (Math.cos(r)*3-x2)*0.05;
          y2 += (Math.sin(r)*3-y2)*0.05;
        }else if(motion == 1){
          // The attack aims for 80 frames, backs off along -(d0, d1) for 14, then charges at 10
          // pixels per frame with four-fold damage and 1.5 times the size.
          if(acnt < 80){
            x2=y2=0;
            r = Math.atan2(d1,d0);
            if(acnt < 40) io[0].imId = (acnt/6)&3;
            else io[0].imId = (acnt/5+2)&3;
          }
          else if(acnt < 94){
            io[0].imId = (acnt/3)&3;
            x2 = -3*d0;
            y2 = -3*d1;
          }else{
            io[0].imId = 4 + ((acnt/2)%3);
            atfl.dmg = DMG[ctype]*4;
            atfl.d = size = SIZE[ctype]*1.5;
            x2 = 10*d0;
            y2 = 10*d1;

            if((acnt-95)%6 == 0) apc.mySound.playEnemyWave(2, 0.75);

            // The charge stops at a wall or when the point five frames ahead hits terrain, then
            // motion 2 damps speed by 0.82 per frame and recovers at 140.
            if(acnt > 98 && ( (boundFlag & 0xf)!= 0
               || apc.field.isHit(x+(int)(x2*65536*5), y+(int)(y2*65536*5), 10, 10)
               )){
              motion = 2;
              acnt = 0;
            }
          }
        }else{
          x2 *= 0.82;
          y2 *= 0.82;
          if(acnt < 40){
            io[0].imId = (acnt/3+2)&3;
          }else if(acnt < 80){
            io[0].imId = (acnt/5+3)&3;
          }else if(acnt < 110) io[0].imId = (acnt/6+2)&3;
          else if(acnt < 110+30) io[0].imId = (0)&3;
          else if(acnt >= 110+30){
            acnt = 0;
            motion = 0;
          }
        }
        break;
      case TYPE_GOST:
        invisible = true;
        floating = true;
        io[0].imId = 0;
        // Same wall bounce and 250-frame stuck death as TYPE_KUMO.
        if( (boundFlag & 0xf)!=0 ){
          if( (boundFlag & 0x01)!=0 && y2<0) y2=-y2;
          if( (boundFlag & 0x02)!=0 && y2>0) y2=-y2;
          if( (boundFlag & 0x04)!=0 && x2<0) x2=-x2;
          if( (boundFlag & 0x08)!=0 && x2>0) x2=-x2;
          v1++;
          if(v1 >= 250){
            dead();
            return !active;
          }
        }else v1 = 0;
        // Below speed sqrt(2) it drifts randomly with a slight pull toward the player.
        if(x2*x2+y2*y2 < 2) {
          double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
          double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
          double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
          rtx *= dis;  //正規化
          rty *= dis;
          x2 += (Math.random()-0.5)*0.28 + rtx*0.02;
          y2 += (Math.random()-0.5)*0.28 + rty*0.02;
        }
        x2 *= 0.995;
        y2 *= 0.995;
        // Bobs by adding a cosine offset of 0.6 pixels amplitude directly to y.
        y += (int)(Math.cos(acnt*Math.PI*0.01)*0.6*65536);
        toRight = x2>0;
        break;
      case TYPE_FIRE:
        floating = true;
        // Frame toggles every 8 counts of v2; the attack adds 2 more per frame, tripling the
        // flicker rate.
        io[0].imId = (v2&8) != 0 ? 0 : 1;
        v2++;
        // Wall contact snaps the phase counters to fixed values.
        if( (boundFlag&0x01) != 0 && y2<0) v1 = 0;
        if( (boundFlag&0x02) != 0 && y2>0) v1 = 33;
        if( (boundFlag&0x04) != 0 && x2<0) v0 = 100;
        if( (boundFlag&0x08) != 0 && x2>0) v0 = 300;
        if(motion == 0){
          // x2 follows cos(v0 * 0.01 pi), a 200-frame period, and y2 cos(v1 * 0.06 pi), about 33
          // frames.
          x2 = Math.cos(v0*Math.PI*0.01)*2.8;
          y2 = Math.cos(v1*Math.PI*0.06)*2.5;
          v0++;
          v1++;
        }else if(motion == 1){
          y2 = x2 = 0;
          if(acnt == 45){
            Tama tama;
            apc.mySound.playMagicEffectWave(5, 1);
            // Eight projectiles at 45-degree steps, speed 3.
            for(int i = 0; i < 8; i++){
              tama = apc.applet.getTamaInstance(24, 0);
              tama.appear(x,y,Math.cos(i*Math.PI/4)*3, Math.sin(i*Math.PI/4)*3, id);
            }
            motion = 0;
            acnt = 0;
          }
          v2 += 2;
        }
        break;
      case TYPE_ICE:
      case TYPE_ROCK:
        if(io[0].imId < 0) io[0].imId = 0;
        if( (boundFlag&0x02) != 0) x2 = 0;
        // Motion 1 throws one arcing projectile and returns at once to idle.
        if(motion == 1){
          io[0].imId = 0;
          io[1].imId = io[2].imId = -1;
          apc.applet.getTamaInstance(16, ctype == TYPE_ICE ? 0 : 1)
              .appear(x,y,toRight ? 4 : -4,-7,id);
          acnt = 0;
          motion = 0;
          apc.mySound.playMagicShotWave(3,1);
        }else if(motion == 2){
          // Hop animation: io[1] and io[2] are shifted opposite ways by acnt - 8, the shift by 17
          // making that twice as many pixels in 16.16, and v0 alternates which way each hop.
          io[0].imId = 1;
          io[1].imId = io[2].imId = 0;
          io[1].y = 10<<16;
          io[2].y = 5<<16;
          if(v0 == 0){
            io[1].x = acnt-8;
            io[2].x = 8-acnt;
          }else{
            io[1].x = 8-acnt;
            io[2].x = acnt-8;
          }
          io[1].x += toRight ? 0 : 0;
          io[2].x += toRight ? 0 : 0;
          io[1].x <<= 17;
          io[2].x <<= 17;
          x2 = toRight ? 2 : -2;
          // At the end of a 16-frame hop it turns away from a wall it faces.
          if(acnt >= 16){
            if(!toRight && (boundFlag&0x04)!=0) toRight = true;
            else if(toRight && (boundFlag&0x08)!=0) toRight = false;
            acnt = 0;
            motion = 0;
            v0 ^= 1;
            apc.mySound.playEnemyWave(ctype == TYPE_ICE ? 3 : 4, 1);
          }
        }
        if(ctype == TYPE_ICE){
          // ICE drops back to 3.4 when falling faster than 4.8.
          if(y2 > 4.8) y2 = 3.4;
        }else{
          if(y2 > 4.8) y2 = 4.8;
          // v1 keeps last frame's fall speed in 16.16; a ROCK landing after falling faster than
          // 4.7 shakes the field.
          if( (boundFlag&0x02) != 0
              && v1*1.52587890625e-05 > 4.7
          ) apc.field.quake(30);
          v1 = (int) (y2*65536);
        }
        // Two airborne frames in a row cancel any hop pose.
        if( (boundFlag&0x02) == 0) v2++;
        else v2 = 0;
        if(v2 >= 2){
          io[0].imId = 0;
          io[1].imId = io[2].imId = -1;
          motion = 0;
          acnt = 0;
        }
        break;
      case TYPE_GEER:
        // While io[0].imId is not 0 (reset to 0 just after), it probes 8 pixels in each direction
        // and, on finding terrain, starts crawling on that side.
        if(io[0].imId != 0){
          v1 = 4;
          if(apc.field.isHit(x, y+(8*65536), blcW, blcH)) v1 = 1;
          else if(apc.field.isHit(x, y-(8*65536), blcW, blcH)) v1 = 0;
          else if(apc.field.isHit(x-(8*65536), y, blcW, blcH)) v1 = 2;
          else if(apc.field.isHit(x+(8*65536), y, blcW, blcH)) v1 = 3;
          if(v1 != 4){
            motion = 1;
            acnt = 100;
          }
        }
        io[0].imId = 0;
        io[1].imId = 0;
        toRight = true;
        if(!apc.applet.liese.invisible){
          // Offset toward the player, or toward a fixed side based on the crawl direction when the
          // player is invisible.
          io[1].x = (apc.applet.liese.x > x ? 5 : -5) << 16;
          io[1].y = (apc.applet.liese.y > y ? 5 : -5) << 16;
        }else{
          //基準点
          io[1].x =
              (v1 == 1 ? 6 : v1 == 0 ? -6 : 0)
              * (v3 > 0 ? 1 : -1)
              << 16;
          io[1].y =
              (v1 == 2 ? -6 : v1 == 3 ? 6 : 0)
              * (v3 > 0 ? 1 : -1)
              << 16;
        }
        // v1 values 0 to 3 name the surface clung to and match the boundFlag bit 1 << v1; while
        // attached the sprite spins v3 / 16 rad per frame.
        if(v1 <= 3){
          io[0].r += v3 * 0.0625;
          if(io[0].r > Math.PI) io[0].r -= 2*Math.PI;
          if(io[0].r < -Math.PI) io[0].r += 2*Math.PI;
        }
        // Motion 0 falls normally and starts crawling on landing.
        if(motion == 0){
          floating = false;
          if(acnt == 1){
            y2 = 0;
            x2 = 0;
          }

          if( (boundFlag&0x02) != 0){
            motion = 1;
            acnt = 0;
            v1 = 1;
          }
          if(y2 > 4) y2 = 4;
        }else if(motion == 1){
          // A new contact resets acnt to 100, so the corner-turn timing below is not run at once.
          if(v1 != 1 && (boundFlag&0x02) != 0){
            v1 = 1;
            acnt = 100;
          }else if(v1 != 0 && (boundFlag&0x01) != 0){
            v1 = 0;
            acnt = 100;
          }else if(v1 != 2 && (boundFlag&0x04) != 0){
            v1 = 2;
            acnt = 100;
          }else if(v1 != 3 && (boundFlag&0x08) != 0){
            v1 = 3;
            acnt = 100;
          }
          floating = true;
          // Moves along the surface at v3, mirrored by side so it circles consistently.
          if(v1 <= 1){
            x2 = v1 == 0 ? -v3 : v3;
          }else y2 = v1 == 2 ? v3 : -v3;
          // t is distance crawled since the last corner; up to 22 it has no speed into the
          // surface, after that 1.1 times v3 pushes into it.
          int t = acnt*Math.abs(v3);
          if(t >= 22){
            if(v1 <= 1){
              y2 = (v1 == 0) ^ (v3 < 0) ? -v3 : v3;
              y2 *= 1.1;
            }else{
              x2 = (v1 == 2) ^ (v3 < 0) ? -v3 : v3;
              x2 *= 1.1;
            }
            // Losing the surface after 28: if it is the first such frame, it lets go and falls
            // with v1 4; otherwise it wraps round the corner to the next side, chosen by the sign
            // of v3.
            if(t >= 28 && (boundFlag&(1<<v1)) == 0){
              if(t < 28+Math.abs(v3)){
                acnt = 0;
                motion = 0;
                v1 = 4;
                break;
              }
              //曲がる
              if(v3 > 0){
                if(v1 == 0) v1 = 3;
                else if(v1 == 1) v1 = 2;
                else if(v1 == 2) v1 = 0;
                else v1 = 1;
              }else{
                if(v1 == 0) v1 = 2;
                else if(v1 == 1) v1 = 3;
                else if(v1 == 2) v1 = 1;
                else v1 = 0;
              }
              acnt = 0;
            }
          }else{
            if(v1 <= 1) y2=0;
            else x2=0;
          }
        }
        break;
      case TYPE_BKUMO:
        floating = true;
        // Passes through terrain and always floats.
        through = true;
        io[0].imId = io[1].imId = v0 == 0 ? 0 : 1;
        io[1].x = (apc.applet.liese.x > x ? 10 : -10) << 16;
        io[1].y = (apc.applet.liese.y > y ? 10 : -10) << 16;
        // Each hit adds 80 per hurt frame to the split timer: dmgcnt runs 7 to 1, so one hit adds
        // 560 of the 1000 frames.
        if(dmgcnt > 0) acnt += 80;
        // Second phase: random thunder, triple contact damage and faster dashes.
        if(v0 == 1){
          if(Math.random() < 0.04){
            Color[] c1 = {new Color(0xffe0e0),
                (new Color(0xe0e0ff)),(new Color(0xe0e0ff)),Color.YELLOW};
            Color[] c2 = {new Color(0xff0080),
                new Color(0xff00ff),new Color(0x8080ff),new Color(0xbf80ff)};
            Effect effect = new Effect(Effect.TYPE_THUNDER, 50, 3, apc);
            int cn = (int)(4*Math.random());
            effect.setColor1(c1[cn], c2[cn]);
            effect.setColor2( (int)(120*(Math.random()-0.5)), (int)(120*(Math.random()-0.5)),40,0,0,0);
            effect.apFirst(
              x+ (int)(100*(Math.random()-0.5)*65536),
              y+ (int)(100*(Math.random()-0.5)*65536),
              0,0
            );
          }
          atfl.dmg = DMG[ctype]*3;
        }
        if(motion == 1){
          //分裂
          apc.applet.randomDot(x,y,
              Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
              10+v0*10,30,8,6,0);
          // Splits into 3 KUMO (4 in the second phase) within 35 pixels, each with number -1.
          int mxm = 3+v0*1;
          for(int i = 0; i < mxm; i++)
            apc.applet.addChara(new MyChara(
              1,
              (x >> 16) +(int)(70*(Math.random()-0.5)),
              (y >> 16) +(int)(70*(Math.random()-0.5)),
              id, 0, CTRL_AUTO, -1, "", apc));
          acnt = 0;
          motion = 0;
          // The first split below half life switches to the second phase.
          if(v0 == 0 && life*2 < LIFE[ctype]){
            apc.mySound.playEnemyWave(8, 1);
            v0 = 1;
            apc.applet.randomDot(x,y,
                Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
                50,40,6,15,0);
            apc.applet.camera.vibrate(20);
          }
        }
        // A dash is a one-frame random velocity kick with a slight pull toward the player and up.
        if(motion == 2){
          //突進
          x2 = (Math.random() - 0.5) * (v0 == 0 ? 2 : 3.5) +
              (apc.applet.liese.x > x ? 0.3 : -0.3);
          y2 = (Math.random() - 0.5) * (v0 == 0 ? 2 : 3.5) - 0.2;
          motion = 0;
        }
        break;
      case TYPE_YAMI:
        // While io[0].imId is -1 it jumps to the player's position and starts the appearing motion
        // 9; setting -2 keeps this from repeating.
        if(io[0].imId == -1){
          motion = 9;
          acnt = 0;
          io[0].imId = -2;
          hitJudge = false;
          x = apc.applet.liese.x;
          y = apc.applet.liese.y;
        }
        rev = true;
        io[1].imId = -1;
        if(motion == 0){
          io[0].imId = 0;
        }else if(motion == 1){
          io[0].imId = 0;
          io[1].imId = acnt%12 < 6 ? 0 : -1;
        }else if(motion == 2){
          // x moves linearly from v1 to v0 over 22 frames and y follows the solved parabola, with
          // terrain checks skipped.
          if(acnt > 1){
            int prevY = y;
            x = (v0*acnt + v1*(22-acnt) << 16) / 22;
            double X = x*1.52587890625e-05;
            y = (int)((d0 * X*X + d1 * X + d2)*65536.0);
            io[0].imId = prevY > y ? 4 : 5;
            // Landing fires eight projectiles in a ring at speed 8; it chains another jump when v2
            // is 1 or when the visible player is within range, otherwise it rests.
            if(acnt >= 22){
              if(v2 != 1 && (apc.applet.liese.invisible
                || x < apc.applet.liese.x-(150<<16)
                || x > apc.applet.liese.x+9830250
                )){
                motion = 0;
                acnt = 1;
                v3 = 1;
              }else acnt = 0;
              x2 = y2 = 0;
              apc.mySound.playMagicShotWave(0,1);
              for(int i = 0; i < 8; i++){
                Tama tama = apc.applet.getTamaInstance(17,5);
                tama.appear(x,y,Math.cos(i*Math.PI/4)*8,Math.sin(i*Math.PI/4)*8,id);
              }
            }
            hitJudge = false;
          }
          // Body contact is off until the first jump has landed and set v3.
          if(v3 == 0) atfl.enable = false;
        }else if(motion == 9){
          // Appears in a black burst over 30 frames and then jumps, with body contact off
          // meanwhile.
          if(acnt == 1)apc.applet.randomDotD(x,y,Color.BLACK,Color.BLACK,
                                          Color.BLACK,Color.BLACK, 40,30,8,9);
          if(acnt >= 30){
            acnt = 0;
            motion = 2;
          }
          atfl.enable = false;
        }else{  //GUN
          // Shooting motions: the shot comes on frame 1, and the motion ends early at 20 when the
          // player is visible.
          io[0].imId = acnt < 20 ? (acnt&2) != 0 ? 2 : 3 : 1;
          if(!apc.applet.liese.invisible && acnt >= 20){
            motion = 0;
            acnt = 30;
          }else if(acnt >= 30){
            acnt = 0;
            motion = 0;
          }

          if(acnt == 1){
            apc.mySound.playMagicShotWave(0, 1);
            Tama tama;
            // Motions 3 and 4 fan five shots 22.5 degrees apart, 5 and 6 lob three, 7 fires one
            // fast and 8 one slower, and any other value returns to idle.
            switch(motion){
            case 3:
            case 4:
              for(int i = 0; i < 5; i++){
                tama = apc.applet.getTamaInstance(TYPE_BROCK, motion == 3 ? 0 : 1);
                if(motion == 3) tama.appear(x+(toRight ? 16 << 16 : -16 << 16), y,
                                   Math.cos(-(i-1) * Math.PI / 8) * (toRight ? 7 : -7),
                                   Math.sin(-(i-1) * Math.PI / 8) * 7,
                                    id);
                else tama.appear(x+(toRight ? 16 << 16 : -16 << 16), y,
                     Math.cos(-(i-0.5) * Math.PI / 8) * (toRight ? 4 : -4),
                     Math.sin(-(i-0.5) * Math.PI / 8) * 4,
                      id);
              }
              break;
            case 5:
            case 6:
              for(int i = 0; i < 3; i++){
                tama = apc.applet.getTamaInstance(TYPE_BROCK, 2);
                tama.appear(x+(toRight ? 16 << 16 : -16 << 16), y,
                      (motion == 5 ? i*2.5 + 6 : i*2+3) * (toRight ? 1 : -1),
                     -8, id);
              }
              break;
            case 7:
              tama = apc.applet.getTamaInstance(TYPE_BROCK, 3);
              tama.appear(x+(toRight ? 16 << 16 : -16 << 16), y,
                          toRight ? 22 : -22, -2, id);
              break;
            case 8:
              tama = apc.applet.getTamaInstance(TYPE_BROCK, 4);
              tama.appear(x+(toRight ? 16 << 16 : -16 << 16), y,
                  toRight ? 10 : -10, -5, id);
              break;
            default:
              motion = 0;
              acnt = 28;
              break;
            }
          }
        }
        if(y2 > 5) y2 = 5;
        break;
      case TYPE_BGOST:
        invisible = true;
        floating = true;
        through = true;
        // On the frame after each hit it fires a ring of 5 - 3 * life / 300 projectiles at speed
        // 20: 2 at full life, 4 at life 100.
        if(dmgcnt == 7){
          int n = 5 - 3*life/LIFE[ctype];
          for(int i = 0; i < n; i++){
            apc.applet.getTamaInstance(18, 0)
                .appear(x, y,
                Math.cos(i*Math.PI*2.0/n - Math.PI/2)*20,
                Math.sin(i*Math.PI*2.0/n - Math.PI/2)*20, id);
          }
        }
        // The end of each hurt period adds 30 to the 800-frame spawn timer.
        if(dmgcnt == 1) acnt += 30;
        io[0].imId = 0;
        if( (boundFlag & 0x01)!=0 && y2<0) y2=-y2;
        if( (boundFlag & 0x02)!=0 && y2>0) y2=-y2;
        if( (boundFlag & 0x04)!=0 && x2<0) x2=-x2;
        if( (boundFlag & 0x08)!=0 && x2>0) x2=-x2;
        // Drift speed limit squared is 9 - 6 * life / LIFE in integer steps: 3 at full life, up to
        // 9 near death.
        if(x2*x2+y2*y2 < 9 - 6*life/LIFE[ctype]) {
          double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
          double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
          double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
          rtx *= dis;  //正規化
          rty *= dis;
          x2 += (Math.random()-0.5)*0.28 + rtx*0.005;
          y2 += (Math.random()-0.5)*0.28 + rty*0.005;
        }
        x2 *= 0.9975;
        y2 *= 0.9975;
        // Bobs by 1.7 pixels amplitude, larger and slower than a ghost.
        y += (int)(Math.cos(acnt*Math.PI*0.018)*1.7*65536);
        toRight = x2>0;
        if(motion == 1){
          apc.applet.randomDot(x,y,
              Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
              20,30,8,6,0);
          // Spawns four GOST within 30 pixels.
          for(int i = 0; i < 4; i++)
            apc.applet.addChara(new MyChara(
              8,
              (x >> 16) +(int)(60*(Math.random()-0.5)),
              (y >> 16) +(int)(60*(Math.random()-0.5)),
              id, 0, CTRL_AUTO, -1, "", apc));
          acnt = 0;
          motion = 0;
        }
        break;
      case TYPE_BBANE:
      {
        rev = true;
        io[1].x = io[1].y = 0;
        // Motion 1 only waits; the AI decides when it ends.
        if(motion == 1){
          io[0].imId = 0;
          io[1].imId = 0;
          x2 = 0;
          break;
        }
        if(motion == 0){
          io[0].imId = io[1].imId = (acnt & 8) == 0 ? 1 : 0;
          // At frame 8 one child, BANE or GEER, is launched with acnt 2 so GEER's frame-1 reset
          // keeps the launch velocity; a BANE child's ai, and so its jump strength, grows as the
          // parent loses life.
          if(acnt == 8){
            MyChara chara = new MyChara(Math.random() < 0.5 ? 5 : 12,
                (x >> 16) + (int)((Math.random()-0.5)*30),
                (y >> 16) + (int)((Math.random()-0.5)*60), id, 0, CTRL_AUTO, -1, "", apc);
            apc.applet.addChara(chara);
            chara.acnt = 2;
            chara.y2 = -Math.random()*1.0 - 5;
            chara.x2 = (Math.random()-0.5)*10;
            if(chara.ctype == TYPE_BANE){
              chara.ai = (int)(0.0 + 4.0*Math.random()*(1.0 - (double)life/LIFE[ctype]));
              break;
            }
            chara.ai = (Math.random() < 0.5 ? 1 : 0)
                + (int)((0.0 + 2.0*Math.random()*(1.0 - (double)life/LIFE[ctype]))*2.0);
            break;
          }
          // At frame 24 two more children, then after 30 it goes back to waiting.
          if(acnt == 24){
            for(int i = 0; i < 2; i++){
              MyChara chara = new MyChara(Math.random() < 0.7 ? 5 : 12,
                  (x >> 16) + (int)((Math.random()-0.5)*30),
                  (y >> 16) + (int)((Math.random()-0.5)*60), id, 0, CTRL_AUTO, -1, "", apc);
              apc.applet.addChara(chara);
              chara.acnt = 2;
              chara.y2 = -5;
              chara.x2 = (Math.random()-0.5)*10;
              chara.ai = Math.random() < 0.5 ? 1 : 0;
            }
            break;
          }
          if(acnt >= 30){
            motion = 1;
            acnt = 0;
          }
          break;
        }
        // Flashes red for 80 frames, then the bouncing chase of motion 3.
        if(motion == 2){
          io[0].imId = 0;
          io[1].imId = 2;
          dmask = (acnt & 2) != 0 ? 1 : 0;
          x2 = 0;
          if(acnt >= 80){
            motion = 3;
            acnt = 0;
          }
          break;
        }
        // Each landing relaunches at -9, lifting by 10 units first, and accelerates toward the
        // facing up to 3; after frame 10 landings shake the field.
        if(motion == 3){
          io[0].imId = y2 > 3 ? 0 : 1;
          io[1].imId = io[0].imId + 2;
          if( (boundFlag & 0x02) != 0){
            y2 = -9;
            y -= 10;
            x2 += toRight ? 2.5 : -2.5;
            if(x2 >= 3) x2 = 3;
            if(x2 <= -3) x2 = -3;
            if(acnt > 10) apc.field.quake(40);
          }
          if(y2 > 5) y2 = 5;
        }
        break;
      }
      case TYPE_BROCK:
        through = true;
        // When the foot area overlaps terrain it is lifted 16 pixels, and oy with it.
        if(apc.field.isHit(x, y + (blcH - 16 << 16), 10, 10)){
          System.out.print("!");
          oy = y -= 16 << 16;
        }
        if(motion == 0){
          io[0].imId = 0;
          x2 = 0;
        }else if(motion == 1){
          // Stomping: one frame at 23 pixels moves it, then a pause of 50 frames (25 after motion
          // 6); it stops when steps run out, when the visible player is behind, or when terrain is
          // ahead.
          io[0].imId = v0 == 0 ? 1 : 2;
          if(acnt == 1){
            x2 = toRight ? 23 : -23;
            apc.field.quake(5);
          }else x2 = 0;
          if(acnt >= 50 - 25*v1){
            acnt = 0;
            if(v0 == 0) v0 = 1;
            else v0 = 0;
            v2--;
            if(!apc.applet.liese.invisible && (apc.applet.liese.x > x) != toRight
               || apc.field.isHit(x, y + (blcH - 24 << 16), blcW + 4, 8) || v2 <= 0){
              motion = 0;
            }
          }
        }else if(motion == 2){
          io[0].imId = 3;
          // Lobs one shot per cycle, aimed by dividing the pixel distance by an estimated flight
          // time; it rewinds acnt to 16 until 5 + 3 * v1 shots are done.
          if(acnt == 24){
            v0++;
            Tama tama = apc.applet.getTamaInstance(16, 2);
            double vy = 0;
            double vx;
            if(apc.applet.liese.invisible){
              vx = toRight ? v0 : -v0;
            }else{
              double rtx = (apc.applet.liese.x - (x + (toRight ? 60 << 16 : -60 << 16)))
                  * 1.52587890625e-05;
              double rty = (apc.applet.liese.y - (y - (22 << 16))) * 1.52587890625e-05;
              double vel;
              if(50.0 + 0.3*rty < 0) vel = 66;
              else vel = (10.0 + Math.sqrt(100.0 + 0.6*rty)) * 3.3333333;
              vx = rtx / vel;
            }
            tama.appear(x + (toRight ? 60 << 16 : -60 << 16), y - (22 << 16), vx, -10, id);
            apc.mySound.playMagicShotWave(3, 1);
          }
          if(acnt >= 32 - v1*4){
            if(v0 >= 5 + v1*3){
              acnt = 0;
              motion = 0;
            }else acnt = 16;
          }
        }else if(motion == 3){
          // Slams at 80 with five frames of quake and throws 3 + v1 ROCK children, resting until
          // 220.
          io[0].imId = acnt < 80 ? 4 : 5;
          if(acnt >= 80 && acnt <= 85){
            Color c1 = new Color(192, 160, 64);
            Color c2 = new Color(96, 80, 32);
            apc.field.quake(100);
            apc.applet.randomDot(x + ((toRight ? 35 : -35) << 16), y + (40 << 16), 0, -16,
                c1, c1, c2, c2, 12, 15, 12, 12, 0);
          }
          if(acnt == 80){
            int n = 3 + v1*1;
            for(int i = 1; i <= n; i++){
              MyChara chara = new MyChara(11, (x >> 16) + (toRight ? 40 : -40),
                  (y >> 16) + 32, id, Math.random() < 0.5 ? 1 : 0, CTRL_AUTO, -1, "", apc);
              apc.applet.addChara(chara);
              chara.acnt = 2;
              chara.y2 = -(Math.random() + 1.5) * 7;
              chara.x2 = (Math.random() - 0.5) * 18;
            }
          }
          if(acnt >= 220){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 4){
          io[0].imId = 4;
          // Leaps at -15 toward the player with horizontal speed from the same flight-time
          // estimate, and on landing places an explosion field.
          if(acnt == 1){
            y2 = -15;
            if(apc.applet.liese.invisible){
              x2 = 0;
            }else{
              double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
              double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
              double vel;
              if(112.5 + 0.5*rty < 0) vel = 60;
              else vel = (15.0 + Math.sqrt(225.0 + 1.0*rty)) / 0.5;
              x2 = rtx / vel;
            }
          }
          if(acnt > 10 && (boundFlag & 0x02) != 0){
            acnt = 0;
            motion = 5;
            new AttackField(true, apc).appear(AttackField.TYPE_EXPLODE, x - (32 << 16), y + (32 << 16), 40, 80, 3, id);
          }
        }else if(motion == 5){
          x2 = 0;
          io[0].imId = 5;
          if(acnt <= 6){
            Color c1 = new Color(192, 160, 64);
            Color c2 = new Color(96, 80, 32);
            apc.field.quake(160);
            apc.applet.randomDot(x + ((toRight ? 35 : -35) << 16), y + (40 << 16), 0, -16,
                c1, c1, c2, c2, 12, 15, 12, 12, 0);
          }
          if(acnt >= 100){
            motion = 0;
            acnt = 0;
          }
        }else if(motion == 6){
          // Power-up: shakes 2 pixels each frame and draws dots converging from 160 pixels for 200
          // frames; v1 1 stays set, giving faster stomps, more children and a red flash every 32
          // frames.
          Effect effect = new Effect(Effect.TYPE_DOT, 20, 30, apc);
          double cos = Math.cos(acnt*0.3);
          double sin = Math.sin(acnt*0.3);
          io[0].imId = 4;
          x += (acnt & 1) != 0 ? 2 << 16 : -2 << 16;
          effect.apFirst(x + (int)(cos*160*65536), y + (int)(sin*160*65536),
              -cos*5.55, -sin*5.55);
          effect.setColor1(255,255,255,0,0,0);
          effect.setColor2(255,255,255,0,0,0);
          dmask = (acnt & 3) == 0 ? 1 : 0;
          if((acnt & 0xf) == 0) apc.mySound.playMagicEffectWave(1, 1);
          v1 = 1;
          if(acnt >= 200){
            apc.applet.randomDot(x, y, Color.BLACK, Color.BLACK, Color.GRAY, Color.GRAY,
                50, 80, 4, 40, -0.2);
            apc.applet.camera.vibrate(100);
            acnt = 0;
            motion = 0;
            apc.mySound.playEnemyWave(8, 1);
          }else apc.applet.camera.vibrate(20);
        }
        if(y2 > 8) y2 = 8;
        if(v1 != 0 && (acnt & 0x1f) == 0) dmask = 1;
        break;
      case TYPE_ROSA:
      {
        // t is the jump duration in frames.
        int t = motion == 37 ? 40 : ai == 0 ? 50 : 40;
        rev = true;
        io[1].imId = -1;
        // On the first frame of a jumping motion it solves the same parabola as TYPE_YAMI toward
        // (v3, v4), then reuses v4 as the start x.
        if( (motion == 1 || motion == 5 || motion == 7 || motion == 9 || motion == 37) && acnt == 0){
          double gravity = 4*((v4 < y>>16 ? v4 : y>>16) - (motion == 37 ? v2 : 150))
              - 2.0*(v4 + y*1.52587890625e-05);
          double X = v3 - x*1.52587890625e-05;
          double Y = v4 - y*1.52587890625e-05;
          d0 = (-gravity+Math.sqrt(gravity*gravity-4.0*Y*Y))/(2.0*X*X);
          d1 = (Y - (v3*v3 - 2.3283064365386963e-10*x*x)*d0)/X;
          d2 = v4 - d0*v3*v3 - d1*v3;
          v4 = x>>16;
        }

        if(motion == 0){
          if( (boundFlag & 0x02) != 0){
            io[0].imId = 0;
            x2 = 0;
          }else io[0].imId = 2;
        }else if(motion == 1){
          io[0].imId = 2;
          if(acnt >= t){
            // Fires one aimed shot per landing and counts hops in v2; acnt -1 becomes 0 at the
            // frame's end, so the next frame picks a new jump target.
            v2--;
            if(v2 <= 0){
              motion = 0;
              acnt = 0;
            }else acnt = -1;

            Tama tama = apc.applet.getTamaInstance(19, 0);
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
            double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
            tama.appear(x,y,rtx*dis*5.5,rty*dis*5.5,id);

            apc.mySound.playMagicShotWave(0,1);
          }
        }else if(motion == 37){
          io[0].imId = 2;
          if(acnt >= t){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 2){
          io[0].imId = 1;
          if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
          if(acnt >= 50){
            apc.applet.useVisible();
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 3){
          io[0].imId = 1;
          if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
          if(acnt >= 50){
            brrLife = 5;
            brrCnt = 0;
            acnt = 0;
            motion = 0;
            apc.mySound.playMagicEffectWave(8, 1);
          }
        }else if(motion == 4){
          io[0].imId = 1;
          // Fires from 21 pixels above centre at frame 16 and rewinds to 15 from 35, one shot
          // every 20 frames, v2 times.
          if(acnt == 16){
            Tama tama = apc.applet.getTamaInstance(19, 0);
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
            double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
            tama.appear(x,y-21*65536,rtx*dis*5,rty*dis*5,id);
            apc.mySound.playMagicShotWave(0, 1);

          }
          if(acnt >= 35){
            v2--;
            if(v2 > 0) acnt = 15;
            else{
              acnt = 0;
              motion = 0;
            }
          }
        }else if(motion == 5){
          io[0].imId = acnt <= 6 ? 2 : 3;
          // Fires every 17 frames while in the air.
          if(acnt > 6 && acnt % 17 == 0){
            Tama tama = apc.applet.getTamaInstance(19, 0);
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
            double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
            tama.appear(x,y-21*65536,rtx*dis*5,rty*dis*5,id);
            apc.mySound.playMagicShotWave(0, 1);

          }
          if(acnt >= t){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 6){
          io[0].imId = 1;
          // Three shots spread 0.55 rad around the facing.
          if(acnt == 24){
            for(int i = 0; i < 3; i++){
              Tama tama = apc.applet.getTamaInstance(19, 0);
              tama.appear(x,y-21*65536,Math.cos(-(i-1)*0.55)*(toRight ? 5:-5),
                          Math.sin(-(i-1)*0.55)*5,id);
            }
            apc.applet.randomDot(x, y-21*65536,
                               Color.RED,Color.BLACK,Color.WHITE,Color.RED,
                               10,20,8,8,-0.2);
            apc.mySound.playMagicShotWave(0, 1);

          }
          if(acnt >= 48){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 7){
          io[0].imId = acnt <= 6 ? 2 : acnt <= 18 ? 3 : 4;
          io[1].imId = acnt >= 18 && acnt <= 24 ? 0 : -1;
          if(acnt == 18){
            for(int i = 0; i < 3; i++){
              Tama tama = apc.applet.getTamaInstance(19, 0);
              tama.appear(x,y-21*65536,Math.cos(i*0.55+0.2)*(toRight ? 5:-5),
                          Math.sin(i*0.55+0.2)*5,id);
            }
            apc.applet.randomDot(x+ (toRight ? 7 << 16 : -7 << 16), y,
                               Color.RED,Color.BLACK,Color.WHITE,Color.RED,
                               10,20,8,8,-0.2);
            apc.mySound.playMagicShotWave(0, 1);

          }
          if(acnt >= t){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 8){
          io[0].imId = 1;
          // Lobbed shot aimed by a flight-time estimate with random scatter, repeated v2 times.
          if(acnt == 24){
            Tama tama = apc.applet.getTamaInstance(19, 1);
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - (y - 21*65536) ) * 1.52587890625e-05;
            double vel;
            if(72.0 + 0.15*rty < 0) vel = 160;
            else vel = (12 + Math.sqrt(144+0.3*rty))*6.66666666667;
            tama.appear(x,y-21*65536,
                        rtx/vel + (Math.random()-0.5)*(Math.random()-0.5)*3
                        ,-12,id);
            apc.mySound.playMagicShotWave(2,1);
            apc.applet.randomDot(x,y - 21*65536,0,-8,Color.RED,Color.BLACK,Color.WHITE,
                                 Color.RED,8,20,4,8,-0.2);
          }
          if(acnt >= 32){
            v2--;
            if(v2 > 0) acnt = ai == 0 ? 18 : 22;
            else{
              acnt = 0;
              motion = 0;
            }
          }
        }else if(motion == 9){
          io[0].imId = acnt <= 6 ? 2 : acnt <= 18 ? 3 : 4;
          io[1].imId = acnt >= 18 && acnt <= 24 ? 0 : -1;
          if(acnt == 18){
            for(int i = 0; i < 5; i++){
              Tama tama = apc.applet.getTamaInstance(19, 0);
              tama.appear(x,y-21*65536,Math.cos(i*0.7+0.1)*(toRight ? 3.5:-3.5),
                          Math.sin(i*0.7+0.1)*3.5,id);
            }
            apc.applet.randomDot(x+ (toRight ? 7 << 16 : -7 << 16), y,
                               Color.RED,Color.BLACK,Color.WHITE,Color.RED,
                               18,20,8,8,-0.2);
            apc.mySound.playMagicShotWave(0, 1);

          }
          if(acnt >= t){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 10){
          io[0].imId = 1;
          if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
          if(acnt >= 50){

          // Within frames 50 to 100 the 16-frame test hits 64, 80 and 96, three volleys of eight
          // lobbed shots.
          if(acnt <= 100 && (acnt & 0xf) == 0){
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - (y - 21*65536) ) * 1.52587890625e-05;
            double vel;
            if(98.0 + 0.15*rty < 0) vel = 180;
            else vel = (14 + Math.sqrt(196+0.3*rty))*6.66666666667;
            double vxt = rtx / vel;
            for(int i = 0; i < 8; i++){
              apc.applet.getTamaInstance(19, 1).appear(x,y-21*65536,
                          rtx/vel + (Math.random()-0.5)*(Math.random()-0.5)*10,
                          -14+ (Math.random()-0.5)*(Math.random()-0.5)*8,id);
            }
            apc.mySound.playMagicEffectWave(2,1);
            apc.mySound.playMagicEffectWave(2,1);
            apc.applet.randomDot(x,y - 21*65536,0,-10,Color.RED,Color.BLACK,Color.WHITE,
                                 Color.RED,32,30,8,12,-0.15);
            apc.applet.camera.vibrate(30);
          }else if( (acnt & 3) != 0) apc.mySound.playMagicEffectWave(2,0.6);

          }
          if(acnt >= 50 + 90){
            acnt = 0;
            motion = 0;
          }
        }else if(motion == 11){
          // Leaps straight up at frame 50, fires downward at 80 with recoil, and ends at 140.
          if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
          if(acnt < 50) io[0].imId = 1;
          else{
            io[0].imId = acnt < 60 ? 2 : acnt < 80 ? 3 : 4;
            io[1].imId = acnt >= 78 && acnt <= 86 ? 0 : -1;
            if(acnt == 50){
              y2 = -16;
            }
            if(acnt == 80){
              Tama tama = apc.applet.getTamaInstance(19, 2);
              tama.appear(x + (toRight ? 7 << 16 : -7 << 16), y,
                            toRight ? 3 : -3, 3, id);
              apc.mySound.playMagicShotWave(1,1);
              x2 = toRight ? -2 : 2;
            }
            if( (boundFlag & 0x02)!=0){
              x2 = 0;
              io[0].imId = 0;
            }
            if(acnt >= 140){
              acnt = 0;
              motion = 0;
            }
          }
        }else if(motion == 12){
          io[0].imId = 1;
          if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
          // Fires one fast aimed shot every frame from 50 to 249, 200 shots.
          if(acnt >= 50){
            if( (acnt&1) != 0 ) apc.mySound.playMagicEffectWave(2, 0.75);
            Tama tama = apc.applet.getTamaInstance(19, 3);
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
            double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
            tama.appear(x,y-21*65536,
                        rtx*dis*12+ (Math.random()-0.5)*5,
                        rty*dis*12+ (Math.random()-0.5)*5,
                        id);
            if(acnt >= 250){
              acnt = 0;
              motion = 0;
            }
          }
        }else if(motion == 13){
          io[0].imId = 1;
          if(acnt == 1) apc.mySound.playMagicEffectWave(1, 1);
          // Calls three orbiters for 500 frames.
          if(acnt == 50){
            assister = 3;
            asscnt = 500;
          }
          if(acnt >= 60){
            acnt = 0;
            motion = 0;
          }
        }

        // During a jump x moves linearly from v4 to v3 over t frames and y follows the parabola,
        // so terrain checks are skipped.
        if(acnt > 0 && (motion == 1 || motion == 5 || motion == 7 || motion == 9 || motion == 37) ){
          x = (int)(((v3*acnt) + (v4*(t-acnt)))*65536.0/t);
          double X = x*1.52587890625e-05;
          y = (int)((d0 * X*X + d1 * X + d2)*65536.0);
          hitJudge = false;
        }
        if(y2 > 5) y2 = 5;

        // brrCnt grows to 16 while the barrier stands and resets when it falls.
        if(brrLife > 0){
          if(brrCnt < 16) brrCnt++;
        }else brrCnt = 0;

        break;
      }
      case TYPE_CREATE:
      {
        // Number of children for each summoning motion 1 to 12; the child's ctype is the motion
        // number itself.
        int[] gno = {4,4,3,3,2,2,3,3,1,2,2,2};
        // atr selects the projectile variant by current element: 1 fire, 2 ice, 0 otherwise.
        int atr = attribute == ATRI_ICE ? 2 : attribute == ATRI_FIRE ? 1 : 0;
        Color color = new Color(0xc0c0ff);
        hitJudge = false;
        floating = true;
        y2=0;x2=0;
        switch(motion){
        case 0:
          // Idles by closing 1/16 of the gap to (v0, v1) each frame; a v0 of 0 records the current
          // position as the target.
          if(v0 > 0){
            x += (v0 - x) >> 4;
            y += (v1 - y) >> 4;
          }else if(v0 == 0){
            v0 = x;
            v1 = y;
          }
          break;
        case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:
        case 9:case 10:case 11: case 12:
          apc.applet.randomDot(x,y,
                     Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
                     20,30,10,9,0);
          // Motions 4, 6 and 10 to 12 give each child a random ai variant.
          for(int re=0; re < gno[motion-1]; re++){
            int sno = 0;
            if(motion == 4) sno = (int)(3*Math.random());
            else if(motion == 6) sno = (int)(6*Math.random());
            else if(motion == 11 || motion == 10 || motion == 12) sno = (int)(2*Math.random());
            apc.applet.addChara(new MyChara(
              motion,
              (x >> 16) +(int) (100*(Math.random() - 0.5)),
              (y >> 16) +(int) (100*(Math.random() - 0.5)), id,
              sno, CTRL_AUTO, -1, "", apc));
          }
          motion = 0;
          acnt = 50;
          break;
        case 13:
          //戻す
          if(acnt < 60){
            // For 60 frames it eases toward the top centre, where width * 16 << 15 is half the
            // field width in pixels as 16.16, and picks a swing direction v4.
            v0 = apc.field.getWidth()*0x10<<15;
            v1 = 64<<16;
            x += (v0 - x) >> 4;
            y += (v1 - y) >> 4;
            if(acnt == 1) v4 = Math.random() < 0.5 ? 1 : -1;
            break;
          }
          // Then it swings along an arc centred on the field's middle until frame 240.
          x = (int)((Math.sin( (acnt-60)*v4*0.0314)
                     * (apc.field.getWidth()*0x10/2 - 80)
                     + apc.field.getWidth()*0x10/2) * 65536.0);
          y = (int)((-Math.cos( (acnt-60)*0.0314)
                     * 170.0 + 234.0
                    ) * 65536.0);
          if(acnt >= 240) motion = 0;
          break;
        case 14:
          if(acnt == 0){
            apc.applet.randomDotD(x, y, Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,60,50,8,24);
            apc.mySound.playMagicEffectWave(1, 1);
          }
          // From frame 50 until 80 it sprays two or three projectiles per frame upward.
          if(acnt >= 50){
            for(int i = 0; i < 2+(acnt%2); i++){
              apc.applet.getTamaInstance(21,atr).appear(
                  x,y,(Math.random() - 0.5) * 10,Math.random()*5-10,id
              );
              if(acnt == 50)
                apc.applet.randomDot(x,y,0,-8,
                                     Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,40,8,5,10,0);
            }
            apc.mySound.playMagicShotWave(0,0.8);
          }
          if(acnt >= 80){
            acnt = 0;
            motion = 0;
          }
          break;
        case 15:
          // Chases the player at 2 pixels per frame and gives up when the player turns invisible.
          if(apc.applet.liese.invisible){
            motion = 0;
            acnt = 250;
          }else{
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
            double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
            rtx *= dis;  //正規化
            rty *= dis;
            x2 = rtx*2;
            y2 = rty*2;
          }
          if( (acnt&15) == 0)
          apc.applet.randomDotD(x, y, Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK,30,20,14,18);
          break;
        case 16:
          // One ring of eight shots, then acnt 260 makes the next action come 40 frames later.
          apc.mySound.playMagicShotWave(0, 1);
          for(int i = 0; i < 8; i++){
            apc.applet.getTamaInstance(20,atr).appear(
                x, y, Math.cos(i*Math.PI/4)*5, Math.sin(i*Math.PI/4)*5, id
            );
          }
          apc.applet.randomDot(x,y,Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 50, 10, 8, 12, 0);
          acnt = 260;
          motion = 0;
          break;
        case 17:
        {
          double rtt;
          if(!apc.applet.liese.invisible){
            double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
            rtt = Math.atan2((apc.applet.liese.y - y) * 1.52587890625e-05, rtx);
          }else{
            rtt = Math.random() * Math.PI * 2;
          }
          for(int i = 0; i < 5; i++)
          apc.applet.getTamaInstance(20,atr).appear(
                x, y, Math.cos(rtt+(i-2)*0.3)*5, Math.sin(rtt+(i-2)*0.3)*5, id
          );
          apc.applet.randomDot(x,y,Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 50, 10, 8, 12, 0);
          apc.mySound.playMagicShotWave(0, 1);
          acnt = 250;
          motion = 0;
          break;
        }
        case 18: case 21:
          if(acnt == 0) d0 = Math.random() * Math.PI * 2;
          // Every 6 frames one shot at the player, or directly away in motion 21; when the player
          // is invisible, a turning direction. Ending at acnt 265 leaves 35 frames to the next
          // action.
          if(acnt%6 == 0){
            double vx, vy;
            if(!apc.applet.liese.invisible){
              double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
              double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
              double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
              vx = rtx * dis * (motion == 21 ? -1 : 1);
              vy = rty * dis * (motion == 21 ? -1 : 1);
            }else{
              vx = Math.cos(d0);
              vy = Math.sin(d0);
              d0 += 0.125;
            }
            apc.applet.getTamaInstance(motion == 21 ? 22 : 20,atr).appear(
                x, y, vx*5, vy*5, id
            );
            apc.applet.randomDot(x, y, vx*4, vy*4,
                Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,20,8,5,10,0);
            apc.mySound.playMagicShotWave(0, 1);
          }

          if(acnt >= 45){
            acnt = 265;
            motion = 0;
          }
          break;
        case 19: case 20:
          if(acnt == 0) d0 = Math.random() * Math.PI * 2;
          // A spiral: each shot turns 0.125 rad, eight shots over 45 frames.
          if(acnt%6 == 0){
            double cos = Math.cos(d0);
            double sin = Math.sin(d0);
            d0 += 0.125;
            apc.applet.getTamaInstance(motion == 19 ? 20 : 21,atr).appear(
                x, y, cos*6, sin*6, id
            );
            apc.applet.randomDot(x, y, cos*4, sin*4,
                Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,20,8,5,10,0);
            apc.mySound.playMagicShotWave(0, 1);
          }
          if(acnt >= 45){
            acnt = 280;
            motion = 0;
          }
          break;
        case 22:
          if(acnt < 100 && acnt == 0){
            // Moves to 70 pixels from the nearer side at height 288, then from frame 100 steps to
            // rows 32 + 64 * k pixels, firing across the field on the last frame of each 20-frame
            // step until 278.
            v0 = x < apc.field.getWidth()*0x10<<15 ? 70<<16 : apc.field.getWidth()*0x10-70<<16;
            v1 = 288<<16;
          }
          x += (v0 - x) >> 4;
          y += (v1 - y) >> 4;
          if(acnt == 80) apc.applet.randomDotD(x, y, Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,60,20,20,24);

          if(acnt >= 100){
            int t = (acnt-100)%20;
            if(t == 0) v1 = 32 + 64*((acnt-100)/20) << 16;
            else if(t == 19){
              apc.applet.camera.vibrate(30);
              apc.applet.getTamaInstance(23,0).appear(
                  x,y,v0 < 200<<16 ? 4 : -4, 0, id
              );
              apc.applet.randomDot(x, y, v0 < 200<<16 ? 8 : -8, 0, Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,40,10,12,12,0);
              apc.mySound.playMagicShotWave(2,1);
            }
            if(acnt >= 278){
              v0 = x;
              v1 = y;
              acnt = 0;
              motion = 0;
            }
          }
          break;
        case 23:
          // Charges for 200 frames, then fires aimed shots every 12 frames at speed 5 until 350
          // and every 6 at speed 7 until 600.
          if(acnt <= 200){
            Color green = new Color(0x80ff80);
            apc.applet.randomDotD(x, y, Color.WHITE,Color.WHITE,green,green,2,50,8,24);
            if(acnt == 0) d0 = Math.random() * Math.PI * 2;
            if(acnt%30 == 0){
              double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
              d0 = Math.atan2((apc.applet.liese.y - y) * 1.52587890625e-05, rtx);
              apc.mySound.playMagicEffectWave(1, 1);
            }
          }else if((acnt <= 200 ? acnt%18 : acnt <= 350 ? acnt%12 : acnt%6) == 0){
            double sped = acnt <= 200 ? 2.5 : acnt <= 350 ? 5 : 7;
            double vx, vy;
            if(!apc.applet.liese.invisible){
              double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
              double rty = (apc.applet.liese.y - y) * 1.52587890625e-05;
              double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
              vx = rtx*dis;
              vy = rty*dis;
              d0 = Math.atan2(rty, rtx);
            }else{
              vx = Math.cos(d0);
              vy = Math.sin(d0);
              d0 += Math.random() < 0.5 ? 0.25 : -0.25;
            }
            apc.applet.getTamaInstance(23,3).appear(
                x, y, vx*sped, vy*sped, id
            );
            apc.applet.randomDot(x, y, vx*4, vy*4, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 20,8,5,10,0);
            apc.mySound.playMagicShotWave(2,1);
          }
          if(acnt >= 600){
            acnt = 0;
            motion = 0;
          }
          break;
        case 24:
          if(acnt == 0){
            apc.applet.randomDotD(x, y, Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,60,50,8,24);
            apc.mySound.playMagicEffectWave(1, 1);
            d0 = Math.random() * Math.PI * 2;
          }
          // From frame 50 it fires one shot per frame at speed 10 with up to 0.5 rad of jitter
          // until 300.
          if(acnt >= 50){
            double rtt;
            if(!apc.applet.liese.invisible){
              double rtx = (apc.applet.liese.x - x) * 1.52587890625e-05;
              rtt = Math.atan2((apc.applet.liese.y - y) * 1.52587890625e-05, rtx);
            }else{
              rtt = Math.random() * Math.PI * 2;
            }
            Tama tama = apc.applet.getTamaInstance(23,1);
            double rd = rtt + (Math.random() - 0.5);
            double cos = Math.cos(rd);
            double sin = Math.sin(rd);
            tama.appear(x,y,cos*10,sin*10,id);
            apc.mySound.playMagicShotWave(2,0.7);
          }

          if(acnt >= 300){
            acnt = 0;
            motion = 0;
          }
          break;
        case 25:
          // Two charge bursts, then one large slow projectile at frame 100.
          if(acnt < 80 && acnt % 33 == 0){
            apc.applet.randomDotD(x, y, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 100, 40, 12, 24);
            apc.mySound.playMagicEffectWave(1, 1);
          }
          if(acnt >= 100){
            apc.applet.getTamaInstance(23,2).appear(
                x,y,(Math.random() - 0.5),-4,id
            );

            apc.mySound.playMagicShotWave(1, 1);
            acnt = 0;
            motion = 0;
          }
          break;
        case 26:
          if(acnt == 1)
            apc.applet.randomDotD(x, y, Color.RED, Color.BLACK, Color.WHITE, Color.RED, 100, 30, 10, 18);
          if(acnt >= 20){
            // Fire element; v2 records life, and losing 100 more life drops the element again.
            attribute = ATRI_FIRE;
            v2 = life;
            motion = 0;
            acnt = 250-50;
          }
          break;
        case 27:
          if(acnt == 1)
            apc.applet.randomDotD(x, y, color, color, Color.WHITE, Color.WHITE, 100, 30, 10, 18);
          if(acnt >= 20){
            attribute = ATRI_ICE;
            v2 = life;
            motion = 0;
            acnt = 250-50;
          }
          break;
        case 28:
          if(acnt == 1) apc.applet.randomDotD(x, y, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, 100, 30, 10, 18);
          if(acnt >= 20){
            attribute = ATRI_STONE;
            // Stone element blocks most damage and lasts 2000 frames, counted down in v2.
            v2 = 2000;
            motion = 0;
            acnt = 250-50;
          }
          break;
        case 29:
          if(acnt == 1)
            apc.applet.randomDotD(x, y, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 100, 30, 10, 18);
          if(acnt >= 20){
            // Cloaks; it is removed as soon as life leaves the 80% to 90% band.
            invisible = true;
            motion = 0;
            acnt = 250-50;
          }
          break;
        case 30:
          if(acnt <= 100){
            // Shakes with rising strength for 100 frames, then darkens the field until life falls
            // below half.
            apc.applet.camera.vibrate(acnt > 40 ? 20 : acnt/2);
            break;
          }
          apc.applet.flashField(100);
          apc.field.dark = true;
          motion = 0;
          break;
        default:
          break;
        }
        // Fire element triples contact damage.
        if(attribute == ATRI_FIRE) atfl.dmg = DMG[ctype]*3;
        else atfl.dmg = DMG[ctype];
        if(attribute != ATRI_FIRE && attribute != ATRI_ICE){
          if(attribute == ATRI_STONE){
            v2--;
            if(v2 == 0){
              apc.applet.randomDot(x, y,
                                   Color.GRAY, Color.GRAY,
                                   Color.GRAY, Color.GRAY,
                                   100, 30, 10, 18, 0);
              attribute = 0;
            }
          }
        }else if(life + 100 < v2){
          // Fire or ice is lost once life has dropped more than 100 below its value when gained.
          if(attribute == ATRI_FIRE){
            apc.applet.randomDot(x, y, Color.RED, Color.BLACK, Color.WHITE, Color.RED,
                               100, 30, 10, 18, 0);
          }else{
            apc.applet.randomDot(x, y, color, color, Color.WHITE, Color.WHITE,
                               100, 30, 10, 18, 0);
          }
          attribute = 0;
        }
        // A steady bob of 1.8 pixels amplitude on top of any motion.
        v3++;
        y += (int)(Math.cos(v3*Math.PI*0.02)*1.8*65536);
        // lc is life in tenths, 0 to 10, in integer steps.
        int lc = 10*life / LIFE[ctype];
        if(lc!=8 && invisible){
          apc.applet.randomDot(x, y,
                               Color.WHITE, Color.WHITE,
                               Color.WHITE, Color.WHITE,
                               100, 30, 10, 18, 0);
          invisible = false;
        }
        if(lc<5 && apc.field.dark){
          apc.applet.flashField(100);
          apc.field.dark = false;
        }
        break;
      }
      default:
        break;
      }
      // acnt advances once per unfrozen frame, after the motion code, so a motion set with acnt 0
      // first runs with acnt 1.
      acnt++;
      // Sprites mirror when facing right, reversed for rev types.
      for(int i = 0; i < IO_LEN && io[i] != null; i++){
        io[i].rev = toRight ^ rev;
      }
    }else{
      // Frozen: falls at up to 4 per frame with body contact off; when the count reaches zero a
      // burst of size dots marks the release.
      stpcnt--;
      floating = false;
      y2 += 0.5;
      if(y2 > 4) y2 = 4;
      atfl.enable = false;
      if(stpcnt == 0){
        motion = 0;
        acnt = 0;
        int cnn = (int)size;
        for(int i = 0; i < cnn; i++){
          double rt = 2 * Math.PI * Math.random();
          double p = 16 * (Math.random()+1.5);
          Effect effect = new Effect(Effect.TYPE_DOT, i/2+4, 10, apc);
          effect.apFirst(x, y, p*Math.cos(rt), p*Math.sin(rt));
          effect.setColor1(255,255,255);
          effect.setColor2(192,192,192);
        }
        // The player gets 8 hurt frames after release, so hitEnable returns at dmgcnt 1.
        if(ctype == TYPE_LIESE) dmgcnt = 8;
      }
      if(ctype == TYPE_LIESE && dmgcnt == 1) hitEnable = true;
    }

    // Velocity in pixels per frame becomes a 16.16 step.
    x += (int) (x2*65536);
    y += (int) (y2*65536);
    bndX = bndY = 0;
    if(hitJudge){
      // Bit 0x400 removes TYPE_GEER at once, and types 1 to 12 when grounded and not floating,
      // without a death animation; the label fires and move() reports removal.
      boundFlag = apc.field.hitRender(this);
      if( (boundFlag & 0x400) != 0
         && ( (!floating && (boundFlag&0x02)!= 0 && ctype >= TYPE_KUMO && ctype <= TYPE_GEER
                ) || ctype == TYPE_GEER)){
        active = false;
        if(label != null && ! label.equals(""))
          apc.applet.interrupt(label);
        life = 0;
        return true;
      }
    }else boundFlag = 0;

    // Non-player body attacks are kept live one more frame.
    if(ctype != TYPE_LIESE) atfl.time = 3;

    // Every 64 frames each of assister points 48 pixels out, spaced 2 pi / assister apart, looks
    // for an enemy near a spot 100 pixels out (6.5536E06 is 100 << 16) and shoots at it at speed
    // 5.
    if(asscnt > 0){
      asscnt--;
      if( (asscnt&63) == 0){
        double xt = Math.cos(2*Math.PI / assister);
        double yt = Math.sin(2*Math.PI / assister);
        double fx = Math.cos(asscnt*0.14);
        double fy = Math.sin(asscnt*0.14);
        for(int i = 0; i < assister; i++){

          MyObj2 obj = apc.applet.searchEnemy(
              x+(int)(fx*6.5536E06),
              y+(int)(fy*6.5536E06),
              id);
          if(obj != null){
            Tama tama = apc.applet.getTamaInstance(TYPE_MAJO, 0);
            double rtx = (obj.x - x) * 1.52587890625e-05 - fx*(48);
            double rty = (obj.y - y) * 1.52587890625e-05 - fy*(48);
            double dis = 1 / Math.sqrt(rtx*rtx+rty*rty);
            rtx *= dis;  //正規化
            rty *= dis;

            tama.appear(
                x+(int)(fx*(48)*65536)
                ,y+(int)(fy*(48)*65536),
                rtx*5, rty*5, id);
            // Player orbiter shots give experience to magic 6.
            if(ctype == TYPE_LIESE) tama.magicExp = 6;
          }
          // Rotates (fx, fy) by the spacing angle for the next orbiter.
          double rxt = fx;
          fx = rxt*xt - fy*yt;
          fy = rxt*yt + fy*xt;
        }
      }
    }else assister = 0;
    atfl.x = x;
    atfl.y = y;

    return !active;
  }
  /**
   * Paints the character with the camera's Graphics2D; draw() changes no game state except
   * restoring the rotation and colour filter it temporarily sets.
   */
  public void draw(Camera camera){
    Graphics2D g = camera.graphics;
    Composite oc = g.getComposite();
    boolean sfControl = stpcnt > 0;
    // Invisible characters are drawn through the translucent composite, or not at all when none is
    // set.
    if(invisible){
      if(apc.applet.visibleComposite == null) return;
      g.setComposite(apc.applet.visibleComposite);
    }

    // Death rings start at frame dmgcnt; cn counts frames since.
    if(motion == MOTION_DEAD && acnt >= dmgcnt){
      g.setColor(new Color(255,0,64,192));
      int ox = x - camera.x >> 16;
      int oy = y - camera.y >> 16;
      int cn = acnt-dmgcnt;
      if(key == 0){
        // Four circles spiral out while shrinking: radius 16 at cn 0 and gone at cn 12, matching
        // the 24-frame removal.
        int rd = (144-cn*cn)/9;
        if(rd > 0){
          int tx = (int) (cn*5*Math.cos(cn * 0.25));
          int ty = (int) (cn*5*Math.sin(cn * 0.25));
          for(int i = 0; i < 4; i++){
            g.fillOval(ox+tx-rd, oy+ty-rd, rd*2, rd*2);
            // Rotates the offset 90 degrees: (tx, ty) becomes (-ty, tx).
            int rt = tx;
            tx = -ty;
            ty = rt;
          }
        }
      }else if(key == 1){
        // Eight circles, radius 51 at cn 0 and 0 at cn 64, rotated 45 degrees apart.
        int rd = (64*64-cn*cn)/80;
        int tx = (int) (cn*12*Math.cos(cn * 0.15));
        int ty = (int) (cn*12*Math.sin(cn * 0.15));
        for(int i = 0; i < 8; i++){
          g.fillOval(ox+tx-rd, oy+ty-rd, rd*2, rd*2);
          int rt = tx-ty;
          ty = (int) ((tx+ty) * 0.707);
          tx = (int) (rt * 0.707);
        }
      }else if(key == 2){
        int rd = 0;
        // Up to three rings, each starting 16 frames after the previous.
        for(int n = 0; n < 3 && cn >= 0; cn -= 16,n++){
          rd = (60*60-cn*cn)/180;
          if(rd <= 0) continue;
          int tx = (int) (cn*5*Math.cos(cn * 0.15));
          int ty = (int) (cn*5*Math.sin(cn * 0.15));
          for(int i = 0; i < 4; i++){
            g.fillOval(ox+tx-rd, oy+ty-rd, rd*2, rd*2);
            int rt = tx;
            tx = -ty;
            ty = rt;
          }
        }
      }else if(key == 3){
        int rd = 0;
        // Up to five larger rings spaced 24 frames apart.
        for(int n = 0; n < 5 && cn >= 0; cn -= 24,n++){
          rd = (64*64-cn*cn)/60;
          if(rd <= 0) continue;
          int tx = (int) (cn*8*Math.cos(cn * 0.08));
          int ty = (int) (cn*8*Math.sin(cn * 0.08));
          for(int i = 0; i < 8; i++){
            g.fillOval(ox+tx-rd, oy+ty-rd, rd*2, rd*2);
            int rt = tx-ty;
            ty = (int) ((tx+ty) * 0.707);
            tx = (int) (rt * 0.707);
          }
        }
      }
    }else{
      int add = 0;
      apc.imob_colorFilter = null;
      // Colour filter priority: white while hurt, grey while frozen, red for dmask; the last 120
      // frozen frames also shake 1 pixel.
      if(dmgcnt > 0){
        apc.applet.colorFilter.setParam(0xff,0xff,0xff,255,255,false);
        apc.imob_colorFilter = apc.applet.colorFilter;
      }else if(sfControl){
        apc.applet.colorFilter.setParam(128,128,128,128,255,true);
        apc.imob_colorFilter = apc.applet.colorFilter;
        if(stpcnt<120) add = (stpcnt&2) != 0 ? 1<<16 : -(1<<16);
      }else if(dmask == 1){
        apc.applet.colorFilter.setParam(0xff,0,0,255,255,false);
        apc.imob_colorFilter = apc.applet.colorFilter;

      }
      if(ctype != TYPE_CREATE){
        // The inherited rotation r is added to every image for this draw and subtracted
        // afterwards, so the per-type rotation kept in io survives.
        double rvd = r;
        io[0].drx = x-camera.x+add;
        io[0].dry = y-camera.y;
        io[0].r += rvd;
        for(int i = 1; i < IO_LEN && io[i] != null; i++){
          io[i].drx = io[i].x+x-camera.x+add;
          io[i].dry = io[i].y+y-camera.y;
          io[i].r += rvd;
        }
        for(int i = 0; i < IO_LEN && dio[i] != null; i++){
          dio[i].draw(g);
        }
        io[0].r -= rvd;
        for(int i = 1; i < IO_LEN && io[i] != null; i++){
          io[i].r -= rvd;
        }

        if(ctype == TYPE_LIESE){
          //プレイヤーの追加エフェクト
          int ox,oy,rd;
          // During a ground cast's 50-frame charge, eight dots spiral inward: radius 26 pixels at
          // acnt 0, down to 1 at 50, as the orbit shrinks from 60.
          if(motion >= 1 && motion <= 15
                                                         && (AIR_SHOT & 1 << motion-1) == 0
                                                         && acnt <= 50){
            //陸上呪文の集中エフェクト
            ox = (x-camera.x>>16) - (toRight ? 4 : -4);
            oy = (y-camera.y>>16) - 17;
            rd = (2600-acnt*acnt)/100;
            double at = acnt*acnt * 0.006283185;
            double af = 60 - acnt*6/5;
            double xt = Math.cos(at)*af;
            double yt = Math.sin(at)*af;
            g.setColor(Color.WHITE);
            double xtt=0,ytt=0;
            for(int i = 0; i < 8; i++){
              g.fillOval(ox+(int)xt-rd/2,oy+(int)yt-rd/2,rd,rd);
              xtt = xt;
              ytt = yt;
              xt = (xtt - ytt) * 0.707;
              yt = (xtt + ytt) * 0.707;
            }

          }else if(motion >= 20 && motion <= 34
                   && acnt > 8
          ){
            // During a pickup the magic's icon floats above the player.
            MagicItem.drawMagicItem(camera,
                x-(toRight ? 4<<16 : -4<<16)
                ,y-37*65536,
                motion-20, false, apc);
          }

        }
        if(ctype == TYPE_ROSA){
          // ROSA's casting motions get the same charge spiral, 20 pixels above centre.
          if(motion == 2 || motion == 3 || (motion >= 10 && motion <= 13)){
            int ox = x-camera.x>>16;
            int oy = (y-camera.y>>16) - 20;
            int rd = (2600-acnt*acnt)/100;
            double at = acnt*acnt * 0.006283185;
            double af = 60 - acnt*6/5;
            double xt = Math.cos(at)*af;
            double yt = Math.sin(at)*af;
            g.setColor(Color.WHITE);
            double xtt=0,ytt=0;
            for(int i = 0; i < 8; i++){
              g.fillOval(ox+(int)xt-rd/2,oy+(int)yt-rd/2,rd,rd);
              xtt = xt;
              ytt = yt;
              xt = (xtt - ytt) * 0.707;
              yt = (xtt + ytt) * 0.707;
            }
            }
            if(brrLife > 0){
              int ox = x-camera.x>>16;
              int oy = y-camera.y>>16;
              // Barrier radius grows from 0 at brrCnt 0 to 25 at 16.
              int rd = (256-(16-brrCnt)*(16-brrCnt))/10;
              Color c1 = new Color(0xff8000); c1 = new Color(c1.getRed(), c1.getGreen(), c1.getBlue(), 128);
              Color c2 = new Color(0xff0000); c2 = new Color(c2.getRed(), c2.getGreen(), c2.getBlue(), 192);

              BasicStroke bs = new BasicStroke(10);
              Stroke os = g.getStroke();
              g.setColor(c1);
              g.fillOval(ox-rd,oy-rd,rd*2,rd*2);
              g.setStroke(bs);
              g.setColor(c2);
              g.drawOval(ox-rd,oy-rd,rd*2,rd*2);
              g.setStroke(os);
            }
        }
        // Orbiters blink, steadily after 80 frames left; the radius grows from 0 to 48 over the
        // first six frames, 24 at asscnt 497.
        if(assister > 0){
          if( (asscnt&7) <= 1 || ( (asscnt&2) == 0 && asscnt > 80)){
            int ox = x-camera.x>>16;
            int oy = y-camera.y>>16;
            int rd = asscnt > 500-6 ? (500-asscnt)*48/6 : 48;
            double xt = Math.cos(2*Math.PI / assister);
            double yt = Math.sin(2*Math.PI / assister);
            double fx = Math.cos(asscnt*0.14);
            double fy = Math.sin(asscnt*0.14);
            g.setColor(Color.WHITE);
            for(int i = 0; i < assister; i++){
              g.fillOval(ox+(int)(fx*rd)-15,oy+(int)(fy*rd)-15, 30,30);
              double rxt = fx;
              fx = rxt*xt - fy*yt;
              fy = rxt*yt + fy*xt;
            }
          }
        }
      }else{
        // TYPE_CREATE is drawn as a filled circle of radius size with a thick outline and a glyph,
        // colours picked by element and greyed while frozen.
        Color[] cga = {Color.BLUE, new Color(0xff8000), new Color(0xe0ffff), new Color(0xa0a0a0)};
        Color[] cgb = {Color.BLACK, Color.WHITE, new Color(0x40c0ff), new Color(0x606060)};
        Color[] cgc = {Color.BLACK, new Color(0xffc040), Color.WHITE, new Color(0x808080)};
        BasicStroke bs = new BasicStroke(10);
        Font f = new Font("SansSerif", Font.BOLD, 80);
        int cl = attribute == ATRI_STONE ? 3 : attribute == ATRI_ICE ? 2 : attribute == ATRI_FIRE ? 1 : 0;
        int ox = x - camera.x >> 16;
        int oy = y - camera.y >> 16;
        int rd = (int) size;
        Stroke os = g.getStroke();
        g.setColor(dmgcnt > 0 ? Color.WHITE
                   : sfControl ? getGrayColor(cga[cl]) : cga[cl]);
        g.fillOval(ox-rd,oy-rd,rd*2,rd*2);
        g.setColor(dmgcnt > 0 ? Color.WHITE
                   : sfControl ? getGrayColor(cgb[cl]) : cgb[cl]);
        g.setStroke(bs);
        g.drawOval(ox-rd,oy-rd,rd*2,rd*2);
        g.setStroke(os);

        g.setColor(dmgcnt > 0 ? Color.WHITE
                   : sfControl ? getGrayColor(cgc[cl]) : cgc[cl]);
        g.setFont(f);
        g.drawString("\u5275", ox-46, oy+30);

        // Motion 1000 is MOTION_DEAD; from frame 150 random white wedges flash over it.
        if(motion == 1000 && acnt >= 128+22){
          g.setColor(Color.WHITE);
          g.fillArc(ox-400, oy-400, 800, 800, (int)(Math.random()*360), (int)(Math.random()*60+15));
        }
      }
      apc.imob_colorFilter = null;
    }
    g.setComposite(oc);
  }
  /**
   * Greys a colour with alpha kept, mapping to the range 64 to 191: the weights sum to 32766,
   * about half of 65536, and 0x404000 adds 64.25 before the shift. White gives (255 * 32766 +
   * 4210688) >> 16 = 191, black 64.
   */
  private static Color getGrayColor(Color color){
    int alpha = color.getAlpha();
    int gray = (color.getRed()*9797 +
                color.getGreen()*19234 +
                color.getBlue()*3735
                + 0x404000)>>16;
    return new Color(gray,gray,gray,alpha);
  }

  /**
   * Applies a hit of dmg from field, which may be null for tile damage; a raised barrier absorbs
   * everything, and only fire attacks wear it down.
   */
  public void damage(int dmg, AttackField field){
    if(brrLife > 0){
      if(field.type == AttackField.TYPE_FIRE){
        brrLife--;
        dmgcnt = 5;
        if(brrLife > 0){
          apc.applet.randomDot(
              field.x + x>>1, field.y + y>>1,
              Color.RED, Color.BLACK,
              Color.WHITE, Color.RED,
              25,25,30,8,-0.3);
          apc.mySound.playMagicEffectWave(7,1);
        }else{
          apc.applet.randomDot(
              field.x + x>>1, field.y + y>>1,
              Color.RED, Color.BLACK,
              Color.WHITE, Color.RED,
              55,35,50,10,-0.1);
          apc.mySound.playMagicEffectWave(9,1);
          apc.applet.camera.vibrate(60);
        }
      }else apc.mySound.playEnemyWave(7, 1);
      return;
    }

    if(dmg > 0){
      if(field != null){
        // Stone blocks all but explosions, and ice and fire block their own kind; these cost 0
        // damage.
        if( (attribute & ATRI_STONE) != 0 && field.type != AttackField.TYPE_EXPLODE
           || (attribute & ATRI_ICE) != 0 && field.type == AttackField.TYPE_ICE
           || (attribute & ATRI_FIRE) != 0 && field.type == AttackField.TYPE_FIRE
        ){
          dmg = 0;
          //完全防御
          apc.mySound.playEnemyWave(7, 1);
        }else if(
            (attribute & ATRI_ICE) != 0 && field.type == AttackField.TYPE_FIRE
            || (attribute & ATRI_FIRE) != 0 && field.type == AttackField.TYPE_ICE
            || (attribute & ATRI_AIR) != 0 && field.type == AttackField.TYPE_MISSILE
            
        ){
          // Ice hit by fire, fire by ice and air by missiles take full damage with a spark burst.
          apc.mySound.playMagicEffectWave(7, 1);
          apc.applet.randomDot(
              field.x + x>>1, field.y + y>>1,
              Color.WHITE, Color.WHITE,
              Color.RED, Color.RED,
              15,20,12,10,0);
        }else{
          // Any other hit, and every hit without a field, is halved by a shift: 30 becomes 15 and
          // 5 becomes 2.
          apc.mySound.playMagicEffectWave(0, 1);
          dmg>>=1;
        }
      }else{
        apc.mySound.playMagicEffectWave(0, 1);
        dmg>>=1;
      }
      life -= dmg;
      // A zero-damage hit starts no hurt flash.
      if(dmg > 0) dmgcnt = 8;
      if(ctype == TYPE_LIESE) hitEnable = false;
      // Faces the attacker, which makes the player's knock-back push away from it.
      if(field != null) toRight = field.x > x;
      if(life <= 0) dead();
      // A hit on the player cancels the stop effect, invisibility and the repair timer; from level
      // 20 the hurt period is 12 frames.
      if(ctype == TYPE_LIESE){
        if(apc.li_stop != null){
          apc.li_stop.time = apc.li_stop.mtime;
          apc.li_stop = null;
        }
        invisible = false;
        apc.li_repair = 0;
        if(apc.li_lv >= 20) dmgcnt = 12;
      }
      // The damage number pops up midway between the attacker and the character.
      Effect effect = new Effect(Effect.TYPE_DAMAGE, dmg, 20, apc);
      if(field != null){
        effect.apFirst(field.x + x>>1, field.y + y >> 1, toRight ? -2 : 2, -6);
      }else effect.apFirst(x, y, toRight ? -2 : 2, -6);
      effect.y3 = 0.6;
    }
    // Stop attacks freeze regardless of damage: 500 frames for types up to GEER, 30 for the rest.
    if(field != null && field.type == AttackField.TYPE_STOP){
      stpcnt = ctype <= TYPE_GEER ? 500 : 30;
      motion = MOTION_STOP;
      y2 = 0;
      x2 = 0;
      atfl.enable = false;
    }
  }
  /**
   * Starts the death sequence; move() sets dmgcnt and the ring style per type on each following
   * frame and removes the character when it finishes.
   */
  public void dead(){
    if(label != null && ! label.equals(""))
      apc.applet.interrupt(label);
    motion = MOTION_DEAD;
    acnt = dmgcnt = 0;
    life = 0;
    stpcnt = 0;
    invisible = false;
  }
  /**
   * For the player, false from a hit until the hurt period's re-enable point, and during a stage
   * move.
   */
  public boolean isEnable(){
    return hitEnable;
  }
  public void attackHitted(MyObj2 target, AttackField atfl){}
}
