/*
 * Base for game objects that adds a life count, a round hit radius and a remembered previous
 * position to MyObj, with abstract hooks that subclasses supply for damage, enablement and being
 * hit by an attack. Positions are 16.16 fixed point, and size is a radius in pixels.
 */
import java.awt.Color;
import java.awt.Graphics2D;

abstract class MyObj2 extends MyObj{
  public BiListObject token = null;//参照解除&再使用用。
  public int id = 0;

  public int type;
  public static final int TYPE_CHARA = 0;
  public static final int TYPE_MAGIC = 1;
  public int life = 0;//life=0だと、無効。
  public double size = 0;
  public double r = 0;
  public int ox=0,oy=0;//前の座標。

  //サイズ
  public int blcW, blcH;

  //当たらないフラグ。
  public boolean through = true;
  //とうめいフラグ
  public boolean invisible = false;
  public boolean isLiese = false;
  public double bndX = 1,bndY = 0;
  public int exp = 0;

  //うかぶ
  public boolean floating = false;

  //押し出し。
  public int pushFlag;

  //デバッグカラー。
  public static final Color DEBUG_COLOR = new Color(0, 255, 0, 128);

  public MyObj2(){
    super();
    ox = 0;
    through = true;
    invisible = false;
    isLiese = false;
    blcH = blcW = 0;
    bndX = 1;
    bndY = 0;
    exp = 0;
  }

  public boolean isLive(){
    return life > 0;
  }

  public void apFirst(int x, int y, double angle, double speed){
    super.apFirst(x, y, angle, speed);
    // Starts the previous position equal to the new one, so it holds no stale value.
    ox = this.x;
    oy = this.y;
  }

  //当たり判定の表示。
  public void debugDraw(Camera cam){
    Graphics2D g = cam.graphics;
    int is = (int)size;
    g.setColor(DEBUG_COLOR);
    g.fillOval(((x - cam.x) >> 16) - is, ((y - cam.y) >> 16) - is, is * 2, is * 2);
  }

  public boolean isHit(int mix, int miy, double addR){
    //範囲外。
    if(addR < 0){
      if(-addR < size){
        return false;
      }
    }

    // Converts the fixed-point offsets to pixels; offsets of 3 and 4 pixels with a sum of 6 give
    // 25 < 36, which is a hit.
    double i1 = (mix - x) * MoveField.D16, i2 = (miy - y) * MoveField.D16,
        sum = size + addR;

    return i1 * i1 + i2 * i2 < sum * sum;
  }

  //ダメージ。
  public abstract void damage(int damage, AttackField af);

  //有効か。
  public abstract boolean isEnable();

  //攻撃当たった
  public abstract void attackHitted(MyObj2 caster, AttackField af);
}
