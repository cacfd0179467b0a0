/*
 * A standing character at a fixed spot, with x and y in 16.16 fixed point. move turns it to face
 * liese when liese is visible and close. It also clears focus, so the floating marker in draw
 * appears only if other code sets focus after move and before draw. The sprite is mirrored when
 * rev is set.
 */
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/** ***********************************************   人物クラス  *******************************************/
class Person extends MyObj {
  /** --- メンバ変数 ---
   *   ○ 座標はMyObjのxyを使う。   */
  private boolean rev;
  public boolean focus,talked;
  public String script;
  private int type;
  /** --- 人物コンストラクタ　---   */
  public Person(int iX,int iY,int iType,String iScript,boolean iRev,AppletCapsule iApc){
    type = iType;
    x = iX;
    y = iY;
    rev = iRev;
    apc = iApc;
    script = iScript;
    focus = false;
    talked = false;
  }
  /** --- 動き---   */
  public boolean move(){
    // リーゼが近くにいればその方向を向く
    if((!apc.applet.liese.invisible) && x > apc.applet.liese.x-3276800 && x < apc.applet.liese.x+3276750 &&
       y > apc.applet.liese.y-3276750 && y < apc.applet.liese.y+3276800)rev = x > apc.applet.liese.x;
    // The check above uses 3276800 = 50<<16, a box of about 50 pixels around liese. rev becomes
    // true when this character is to the right of liese. The method always returns false.
    return (focus = false);
  }
  /** --- 描画---   */
  public void draw(Camera camera){
    // Shifting right by 16 turns the fixed-point distance from the camera into whole pixels.
    int sx = (x-camera.x)>>16;
    int sy = (y-camera.y)>>16;
    // 反転用設定
    Graphics2D g = camera.graphics;
    AffineTransform af = g.getTransform();
    if(rev){
      // Translating by 2*sx and then scaling x by -1 maps each x to 2*sx - x, so the sprite is
      // mirrored about its own screen x.
      g.translate(sx*2,0);
      g.scale(-1.0, 1.0);
    }
    g.drawImage(apc.myImage.getPersonImage(type), sx-5, sy-13,camera.imageObserver);
    // Restoring the saved transform keeps the marker and later drawing from being mirrored.
    g.setTransform(af);
    // Bit 0x10 of person_cnt flips every 16 counts, so the marker bobs between 36 and 38 pixels
    // above the character.
    if(focus) g.drawImage(apc.myImage.getPersonImage(8), sx-9, sy -((apc.person_cnt&0x10)==0?36:38),camera.imageObserver);
  }
}
