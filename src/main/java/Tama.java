/*
 * A projectile whose position is 16.16 fixed point, whose velocity x2,y2 is in pixels per frame,
 * and whose rules come from a TamaParameter. appear registers it with the applet and the hit
 * judger. For non-flare attributes it also starts an AttackField that moves with the shot; a flare
 * instead takes a rotating slot. Each move either counts down a stopped shot, runs the ending of a
 * dead one, or flies: it moves, bounces or stops at walls, steers toward enemies and ages. damage
 * and attackHitted are collision callbacks that lead to dead, which ends the shot, starts a
 * flare's fade or arms an explosion. move returns true once the shot is inactive.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.image.FilteredImageSource;

/** ***********************************************   飛び道具クラス  *******************************************/
class Tama extends MyObj2 {
  /** --- タマクラスの変数 ---
   *   ○ パラメータは全てTamaParameter型で管理する。   */
  public TamaParameter tp;
  /**
   * apcnt counts frames from appear; sapcnt keeps apcnt from the moment the shot was stopped;
   * flcnt counts frames since a flare died.
   */
  public int apcnt,sapcnt,flcnt;
  private boolean active;
  private AttackField atfl;
  /**
   * -1 unless set elsewhere; it goes to li_addExp when a hit kills the target.
   */
  public int magicExp;
  /**
   * Reaches 3 at once on a head-on wall hit without bounce, or climbs by one for each frame the
   * shot touches a wall while moving away from it; nothing here resets it.
   */
  private int hitWall;
  /**
   * toRight is fixed at appear from the sign of x2 and sets the sign of the x acceleration for the
   * whole flight.
   */
  private boolean stopFlag,toRight;
  public int flareID;
  /**
   * flareIndex wraps after 3, so flares cycle through slots 0 to 3.
   */
  public static final int MAX_FLARE = 3;
  /** --- タマコンストラクタ　---
   *  ○ 属性毎に動作が異なる。　*/
  public Tama(TamaParameter iTp,AppletCapsule iApc){
    tp = iTp;
    apc = iApc;
    life = tp.life;
    size = tp.size;
    // About size divided by the square root of 2, truncated: a size of 10 gives 7.
    blcW = blcH = (int)(size*0.707);
    sapcnt = apcnt = 0;
    magicExp = -1;
    invisible = through = true;
    active = false;
    floating = true;
    atfl = new AttackField(tp.rhit==false,apc);
    hitWall = 0;
    flcnt = 0;
    type = TYPE_MAGIC;
  }
  /** --- 生存化---
   *  ○ x2,y2は出現時の速度。アタックフィールドのIDは2で出す。
   *  ○ フレア属性の場合はアタックフィールドを出さずフレア番号を割り当てる。   */
  public void appear(int iX,int iY,double iX2,double iY2,int iId){
    ox = x = iX;
    oy = y = iY;
    x2 = iX2;
    y2 = iY2;
    // A shot thrown with x2 of 0 counts as moving right.
    toRight = (x2 >= 0);
    id = iId;
    active = true;
    apc.applet.addTama(this);
    apc.hitJudger.addHittable(this);
    if(tp.attribute != AttackField.TYPE_FLARE){
      atfl.appear(tp.attribute,x,y,tp.size,tp.dmg,2,id);
      if(tp.attribute == AttackField.TYPE_EXPLODE){    // 属性4だけダメージ無しの特殊処理
        // An exploding shot carries no damage while flying; dead puts in the real damage and the
        // radius.
        atfl.dmg = 0;
        atfl.d = 1;
      }
      atfl.current = this;
    }else{    // フレア
      flareID = apc.field.flareIndex;
      apc.field.flareIndex++;
      // A flare that takes slot 3 pushes the counter to 4, which wraps to 0.
      if(apc.field.flareIndex > MAX_FLARE) apc.field.flareIndex = 0;
    }
  }
  /** --- 動き---
   *  ○ true の場合は自殺（非生存）を伝える。    */
  public boolean move(){
    // An inactive shot reports that it is finished at once.
    if(!active) return true;
    // The previous position is saved before any branch, so a stopped or ending shot has ox,oy
    // equal to x,y.
    ox = x;
    oy = y;
    // damage sets apcnt to time-50 on stop, so a stopped shot lasts 50 more frames.
    if(stopFlag){
      apcnt ++;
      if(apcnt >= tp.time){
        active = false;
        atfl.time = 0;
        atfl.deadRequest = true;
        life = 0;
      }
      return !active;
    }
    // lifeが０のときは消滅処理
    if(life <= 0){
      // dead started the fade at time-30. The count moves on while it is below time-12, and also
      // when 120 frames have passed in light or this flare's slot is next for reuse. Otherwise it
      // is pulled back to time-18, so the flare pulses between time-18 and time-12 until one of
      // those holds.
      if(tp.attribute == AttackField.TYPE_FLARE){    // フレア
        flcnt++;
        if((!apc.field.dark && flcnt > 120) || flareID == apc.field.flareIndex || apcnt < tp.time-12){
          apcnt ++;   
        }else{        // それ以外は強制的に終了に向かう
           apcnt = tp.time-18;
        }
        if(apcnt > tp.time)active = false;
      }else if(atfl.time <= 0){
        active = false;
        atfl.time = 0;
        atfl.deadRequest = true;
        life = 0;
      }
      return !active;
    }
    // アタックフィールドの動き
    atfl.x = x += (int)(x2*0x10000);
    atfl.y = y += (int)(y2*0x10000);
    // The x acceleration is mirrored for left-moving shots, so a positive x3 always pushes along
    // the starting direction.
    x2 += (toRight?tp.x3:-tp.x3);
    y2 += tp.y3;
    // Each flying frame sets the field's time back to 4, which keeps it alive as long as the shot
    // flies.
    atfl.time = 4;
    // 壁との接触は壁の法線ベクトルを使い、反射の法則で処理する。
    if(tp.wallHit){
      double bpx2 = x2;       // 壁判定前の速度
      double bpy2 = y2;
      // A nonzero low nibble means wall contact; bndX and bndY are read as the wall normal after
      // this call.
      int n = apc.field.hitRender(this);
      if((n&0xF) != 0){
        // The normal is zero, so reflection cannot be used: a bouncing shot turns straight back,
        // and a non-bouncing shot counts as a wall hit.
        if((n&0xF) == 15){       // 中心点は判定されたが法線が０になる特異点
          if(tp.bound){
            x2 = -bpx2;
            y2 = -bpy2;
          }else hitWall = 3;
        }else 
          if(bndX*x2 + bndY*y2 <= 0) {     // 反射の法則
            if(tp.bound){
              double xx = bndX*bndX;
              double yy = bndY*bndY;
              double xy = bndX*bndY;
              // This is v - 2(v·n)n for a unit normal n: with n = (0,1), velocity (3,-2) becomes
              // (3,2).
              x2 = bpx2 -(2*bpx2*xx+2*bpy2*xy);
              y2 = bpy2 -(2*bpy2*yy+2*bpx2*xy);
            }else hitWall = 3;
        }else{
          hitWall++;
        }
        // apcnt is still 0 on the first move, so a shot that starts touching a wall dies at once.
        if(hitWall >= 3 || apcnt <= 0) dead();
      }
      // A fire shot dies whenever flag 0x100 comes back, even if it bounces.
      if(tp.attribute == AttackField.TYPE_FIRE && (n&0x100) != 0)dead();
    }
    // 追従の場合は最寄りの敵の方向へ速度を補正する
    if(tp.tracking > 0){
      // The target velocity is the unit vector toward the nearest enemy times tracking; each frame
      // closes 8% of the gap, so the shot curves gradually.
      MyObj2 mo = apc.applet.searchEnemy(x,y,id);
      if(mo != null){
        double mx = (mo.x-x)/65536.0;
        double my = (mo.y-y)/65536.0;
        double n = 1/Math.sqrt(mx*mx+my*my);
        mx *=n;
        my *=n;
        x2 += (mx*tp.tracking-x2)*0.08;
        y2 += (my*tp.tracking-y2)*0.08;
      }
    }
    apcnt++;
    // Flares leave flight 30 frames early so that dead can start their fade from time-30.
    if(apcnt > tp.time || (tp.attribute == AttackField.TYPE_FLARE && apcnt > tp.time-30))dead();      // フレアは終了30フレーム前に消滅処理へ移る
    return !active;
  }
  /** --- 描画---
   *  ○ 画像がnullの場合は内蔵の描画を行う。色１がnullの場合は描画しない。
   *  ○ 停止状態の場合は灰色で描画する。
   *  ◎ フレア属性で暗闇の場合はフィールドの暗闇用グラフィックに描画する。　　*/
  public void draw(Camera camera){
    Graphics2D g = camera.graphics;
    Composite comp = g.getComposite();
    if(tp.im != null){
      Image oriImg = tp.im;
      if(stopFlag){
        // A stopped shot's image goes through the applet's colour filter, which makes a new
        // filtered image on every draw.
        apc.applet.colorFilter.setParam(128,128,128,128,255,true);
        Image img = apc.applet.createImage(new FilteredImageSource(
                  oriImg.getSource(),apc.applet.colorFilter));
        // icx and icy are pixel offsets, shifted into fixed point to match x and y.
        camera.drawImageD(img,
              x-(tp.icx<<16), y-(tp.icy<<16));
      }else{
        camera.drawImageD(oriImg,
              x-(tp.icx<<16), y-(tp.icy<<16));
      }
    }else if(tp.attribute == AttackField.TYPE_FLARE && apcnt >= tp.time-30){
      int sx = (x-camera.x)>>16;
      int sy = (y-camera.y)>>16;
      // With k = time-apcnt-15, r = 16*size*(225-k²)/225. It is 0 at time-30 and at time, and
      // largest at time-15. For size 1 and apcnt = time-20, k = 5 and r = 14.
      int r = (int)(16*size*(225-(tp.time-apcnt-15)*(tp.time-apcnt-15)) / 225.0);
      if(apc.field.dark){
        // In darkness the disc is painted onto the field's dg graphics.
        apc.field.dg.fillOval(sx-r,sy-r,2*r,2*r);
      }else{
        BasicStroke sk = new BasicStroke(13);
        Stroke st = g.getStroke();
        g.setColor(stopFlag?new Color(192, 192, 192):Color.WHITE);
        g.fillOval(sx-r,sy-r,2*r,2*r);
        g.setColor(stopFlag?new Color(166, 166, 166):new Color(255, 192, 128));
        g.setStroke(sk);
        g.drawOval(sx-r,sy-r,2*r,2*r);
        g.setStroke(st);
      }
    }else if(tp.color1 != null){
      int sx = (x-camera.x)>>16;
      int sy = (y-camera.y)>>16;
      int r = (int)(size);
      // n takes the low 4 bits of a counter, 0 to 15. A stopped shot uses the frozen sapcnt, so
      // its pulse stops.
      int n = stopFlag?sapcnt:apcnt;
      n = n&0xF;
      Stroke st = g.getStroke();
      g.setColor(stopFlag?getGrayColor(tp.color1):tp.color1);
      g.fillOval(sx-r,sy-r,2*r,2*r);
      // The stroke thins as the ring grows: for r = 8 and n = 4 the stroke is 9 and the ring
      // radius is 4.
      g.setStroke(new BasicStroke(r*(0x10-n)/10));
      g.setColor(stopFlag?getGrayColor(tp.color2):tp.color2);
      r = r*n / 8;
      g.drawOval(sx-r,sy-r,2*r,2*r);
      g.setStroke(st);
      // An exploding shot that has died draws a white disc of the explosion radius.
      if(tp.attribute == AttackField.TYPE_EXPLODE && life <= 0){
        g.setColor(Color.WHITE);
        g.fillOval(sx-tp.explode,sy-tp.explode,2*tp.explode,2*tp.explode);
      }
    }
    g.setComposite(comp);//戻すのを忘れない
  }
  /** --- グレートーン化---  　　*/
  private static Color getGrayColor(Color iC){
    int alpha = iC.getAlpha();
    // The weights add up to 32766, about half of 65536, and 0x404000 adds about 64 after the
    // shift. Grey therefore runs from 64 for black to 191 for white.
    int n = (((((iC.getRed()* 9797 + iC.getGreen()*19234 + iC.getBlue()* 3735) 
                                              + 0x404000) >> 16)&0xff));
    return new Color(n,n,n,alpha);
  }
  /** --- 接触判定---   */
  public boolean isEnable(){
    // A shot can always be touched.
    return true;
  }
  /** --- ダメージ被弾---   */
  public void damage(int iDmg,AttackField iAtfl){
    // Piercing shots ignore body attacks. Fire against ice, or ice against fire, costs full
    // damage; any other pair costs half, rounded down by the shift, so 5 becomes 2.
    if(life > 0 && (!tp.rhit || iAtfl.type!=AttackField.TYPE_BODY_ATTACK) ){
      life -= (atfl.type==AttackField.TYPE_FIRE&&iAtfl.type==AttackField.TYPE_ICE ||
               atfl.type==AttackField.TYPE_ICE&&iAtfl.type==AttackField.TYPE_FIRE)?iDmg:(iDmg>>1);// 種類1と2の組み合わせは等倍、それ以外は半減
      if(life <= 0){
        dead();
      }
      // A stopping hit freezes the shot and disables its field. It keeps apcnt in sapcnt for
      // drawing and starts the 50-frame stop countdown.
      if(!stopFlag && iAtfl.type == AttackField.TYPE_STOP){
         stopFlag = true;
         atfl.enable = false;
         y2 = x2 = 0; 
         sapcnt = apcnt;
         apcnt = tp.time-50;
      }
    }
  }
  public void dead(){
    // A flare that is not stopped jumps to its fade stage instead of ending.
    if(!stopFlag && tp.attribute == AttackField.TYPE_FLARE){
      apcnt = tp.time-30;    // フレアは消滅の描画に移る
    }else{
      active = false;
    }    
    // The attack field stays for 3 more frames.
    atfl.time = 3;
    flcnt = 0;
    life = 0;
    // Spawns tp.effective dots, each in a random direction at efPrm1 times a factor from 0.5 to
    // 1.5.
    for(int i=0;i< tp.effective;i++){
      // 角度
      double th = Math.PI*2 * Math.random();
      double vel = tp.efPrm1 * (Math.random()+0.5);
      Effect ef = new Effect(Effect.TYPE_DOT,tp.effectSize,tp.effectTime,apc);
      ef.apFirst(x, y, Math.cos(th)*vel,Math.sin(th)*vel);
      ef.setColor1(tp.ec1,tp.ec2);
      ef.setColor2(tp.ec3,tp.ec4);
      ef.y3 = tp.efY3;
    }
    if(tp.deadWave>=0)apc.mySound.playMagicEffectWave(tp.deadWave,1);
    // 爆発処理は属性に関係なく行う
    if(tp.explode > 0){
      atfl.time = 3;
      atfl.dmg = tp.dmg;
      atfl.d = tp.explode;
      atfl.type = tp.attribute;
      active = true;
      atfl.deadRequest = false;
      atfl.resetDamageTo();
      if(tp.explode >= 100)apc.mySound.playEnemyWave(1,1);
    }
  }
  /** --- 攻撃の命中---
   *  ○ 倒した相手の経験値を加算する。    */
  public void attackHitted(MyObj2 iMo,AttackField iAtfl){
    // Experience is added only when this hit brought the target's life to 0 or below.
    if(iMo.life <= 0) apc.applet.liese.li_addExp(iMo.exp, magicExp);
    // 貫通しないタマは種類0の相手との接触で消える
    if(iMo.type == TYPE_CHARA && !tp.rhit && life >0)dead();
  }
}
