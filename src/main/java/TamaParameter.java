/*
 * Holds the settings that shape a Tama's motion, lifetime, damage, look and ending, with defaults
 * for a weak, short-lived shot. The copy constructor copies every field one by one, so Image and
 * Color objects are shared and not duplicated. Tama reads these fields throughout its life.
 */
import java.awt.Color;
import java.awt.Image;

/** ***********************************************   タマパラメーター  *******************************************/
class TamaParameter {
  /** --- パラメーター一覧  ---
   * x3,y3 : 加速度
   * bound : trueの場合壁で反射する
   * dmg : 威力,tracking : 追従度,size : 半径,icx,icy : 画像の中心,attribute : 属性,deadWave : 消滅時の効果音
   * effective : エフェクト出現数（０でエフェクト出さない）
   * efPrm1 :  エフェクト速度パラメータ
   * efY3 :  エフェクトの縦加速度
   * explode : 爆発の半径         */
   public double x3,y3,tracking,size;
   /**
    * In Tama, time is the flight length in frames counted by apcnt, life is hit points against
    * incoming damage, and explode above 0 turns the shot into an explosion on death.
    */
   public int dmg,icx,icy,time,attribute,deadWave,life,effective,effectTime,effectSize,explode;
   /**
    * wallHit turns on the wall test at all; rhit makes the shot ignore body attacks and survive
    * touching characters.
    */
   public boolean bound,wallHit,rhit;
   public Image im;
   public Color color1,color2,ec1,ec2,ec3,ec4;
   public double efPrm1,efY3;
   public TamaParameter(){
     // The defaults give a shot that lasts one frame, makes no sound on death (deadWave -1) and
     // spawns no effects (effective 0).
     x3 = y3= 0;
     bound = false;wallHit = true; dmg = 1;tracking = 0;size = 1;im = null;icx = icy= 0;color1 = color2 = Color.WHITE;time = 1;attribute = 0;deadWave = -1;life = 1;rhit = false;
     effective = 0; effectTime = effectSize = 1;efPrm1 = efY3 = 0;ec1 = ec2 = Color.WHITE;ec3 = ec4 = new Color(0xC0,0xE0,0xFF); explode = 0;
   }
   public TamaParameter(TamaParameter iTp){
     // Copies the same field set the default constructor sets, so a copy can be changed without
     // touching the template's numbers.
     x3    = iTp.x3; y3    = iTp.y3; bound = iTp.bound; wallHit = iTp.wallHit; dmg   = iTp.dmg; tracking = iTp.tracking;
     size  = iTp.size; im  = iTp.im; icx   = iTp.icx;   icy      = iTp.icy;    color1 = iTp.color1; color2 = iTp.color2;
     time = iTp.time; attribute = iTp.attribute; deadWave = iTp.deadWave; life = iTp.life; rhit = iTp.rhit; effective = iTp.effective;
     effectTime  = iTp.effectTime; effectSize = iTp.effectSize; efPrm1 = iTp.efPrm1; efY3 = iTp.efY3; 
     ec1 = iTp.ec1; ec2 = iTp.ec2;ec3 = iTp.ec3; ec4 = iTp.ec4; explode = iTp.explode;
   }
}
