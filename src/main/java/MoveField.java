/*
 * Builds a rectangular field of 16-pixel blocks that follows a path of waypoints, draws the part
 * of it inside the camera view and tests points, objects and attacks against its blocks. The
 * constructor lays out the block grid with a one-block border and centres it on the first
 * waypoint. move is called once per step to interpolate the position along the path and records
 * that step's displacement in x2 and y2, which hitRender adds to an object riding the field.
 * Positions passed in from other objects are 16.16 fixed point, while the field's own x and y are
 * whole pixels of its top-left corner.
 */
import java.awt.Composite;
import java.awt.Graphics2D;

class MoveField{
  public AppletCapsule apc;
  /**
   * Multiplying a 16.16 fixed-point coordinate by this gives pixels as a double.
   */
  public static final double D16 = 1.0 / 65536;
  public int width;
  public int height;

  /**
   * Waypoints as flat triples of x, y and step count; a step count of 9999 marks a stop where the
   * field halts.
   */
  public int move[];
  /**
   * x and y are the top-left corner in pixels; offX and offY are half the field size, used to keep
   * waypoints at the centre.
   */
  public int x,y,offX,offY;
  public int plen;
  /**
   * Pixel displacement made by the last call to move; it is zero while the field does not move.
   */
  public int x2,y2;
  public int atri;
  public boolean enable;
  /**
   * While true, move keeps the field in place without counting steps.
   */
  public boolean tstop;
  /**
   * cnt counts steps into the current segment, and phase is the index of the segment's starting
   * triple.
   */
  public int cnt;
  public int phase;
  /**
   * Indexed [column][row], one Block per 16-pixel cell, border included.
   */
  public Block block[][];

  private boolean showable = false;

  //とうめい。
  public boolean invisible;


  public MoveField(int width,
                   int openDoor,
                   int[] move,
                   int atri,
                   boolean enable,
                   AppletCapsule apc){
    //フィールド大きさ
    this.width = width + 2;
    // Height is at least three blocks, because openDoor below 1 is treated as 1 and a border row
    // is added above and below; width 4 with openDoor 3 gives a 6 by 5 grid.
    this.height = (openDoor < 1 ? 1 : openDoor) + 2;
    //オブジェクト参照
    this.move = move;
    this.enable = enable;
    this.atri = atri;
    this.apc = apc;
    //初期化
    x = this.move[0];
    y = this.move[1];
    cnt = 0;
    phase = 0;
    x2 = y2 = 0;

    plen = this.move.length / 3;
    invisible = false;

    //最初の区間が9999なら停止状態で始める
    if(this.move[2] == 9999)
    {
      this.enable = false;
      phase++;
      if(phase >= plen)phase = 0;
    }

    block = new Block[this.width][this.height];

    //中心
    offX = this.width * 16 / 2;
    offY = this.height * 16 / 2;
    x -= offX;
    y -= offY;

    tstop = false;

    //周りを埋める。
    for(int i = 0; i < this.width; i++){
      block[i][0] = new Block(block, this, 0, 24, i * 16, 0, this.apc);
      block[i][this.height - 1] = new Block(block, this, 0, 24, i * 16, (this.height - 1) * 16, this.apc);
    }
    for(int i = 1; i < this.height - 1; i++){
      block[0][i] = new Block(block, this, 0, 24, 0, i * 16, this.apc);
      block[this.width - 1][i] = new Block(block, this, 0, 24, (this.width - 1) * 16, i * 16, this.apc);
    }

    //中身を埋める
    if(openDoor <= 0){
      for(int i = 1; i < this.width - 1; i++){
        block[i][1] = new Block(block, this, 7, 0, i * 16, 16, this.apc);
      }
    }else if(openDoor == 1){
      for(int i = 1; i < this.width - 1; i++){
        block[i][1] = new Block(block, this, 1, this.atri, i * 16, 16, this.apc);
      }
    }else{
      // Fills every inner row except the lowest, whose two end cells get other block types below.
      for(int i = 1; i < this.height - 2; i++)
        for(int j = 1; j < this.width - 1; j++)
          block[j][i] = new Block(block, this, 1, this.atri, j * 16, i * 16, this.apc);

      //最下段(両端は別の種類)
      block[1][this.height - 2] = new Block(block, this, 6, this.atri, 16, (this.height - 2) * 16, this.apc);
      for(int i = 2; i < this.width - 2; i++){
        block[i][this.height - 2] = new Block(block, this, 1, this.atri, i * 16, (this.height - 2) * 16, this.apc);
      }
      block[this.width - 2][this.height - 2] = new Block(block, this, 5, this.atri, (this.width - 2) * 16, (this.height - 2) * 16, this.apc);
    }

    //画像の決定。
    Block.detectAllImage(block, this.width, this.height, this.apc);

    // draw does nothing until this is set at the end of construction.
    showable = true;
  }

  //移動。
  public void move(){
    // ph2 indexes the current triple and ph1 the next one, wrapping to the first after the last.
    int ph1 = (phase + 1) % plen * 3,ph2 = phase * 3;

    if(enable == true && tstop == false){
      cnt++;
      if(cnt >= move[ph2 + 2]){
        cnt = 0;
        phase++;
        if(phase >= plen){
          phase = 0;
        }
        ph1 = (phase + 1) % plen * 3;
        ph2 = phase * 3;
        //9999なら停止。
        if(move[ph2 + 2] == 9999)
        {
          // Snaps to the stop point with zero displacement and disables the field; phase is left
          // on the triple after the stop, so re-enabling resumes from there.
          x = move[ph2] - offX;
          y = move[ph2 + 1] - offY;
          x2 = y2 = 0;
          phase++;
          if(phase >= plen)phase = 0;
          enable = false;
          return;
        }
      }
    }

    //前の位置。
    int px = x,py = y;

    // Linear interpolation between the two waypoints: going from 100 to 200 in 10 steps with cnt 4
    // gives (100*6 + 200*4) / 10 = 140, then offX is subtracted.
    x = (move[ph2] * (move[ph2 + 2] - cnt) + move[ph1] * cnt) / move[ph2 + 2] - offX;
    y = (move[ph2 + 1] * (move[ph2 + 2] - cnt) + move[ph1 + 1] * cnt) / move[ph2 + 2] - offY;

    x2 = x - px;
    y2 = y - py;
  }

  //描画。
  public void draw(Camera cam){
    if(!showable) return;

    Graphics2D g = cam.graphics;

    Composite tempC = g.getComposite();

    // An invisible field is drawn with the applet's composite, or not at all when that is null;
    // the previous composite is restored at the end.
    if(invisible){
      if(apc.applet.visibleComposite == null) return;
      g.setComposite(apc.applet.visibleComposite);
    }

    //画面内の範囲だけ描画。
    int startX = ((cam.x >> 16) - x) / 16;
    int startY = ((cam.y >> 16) - y) / 16;
    int endX = startX + (MainApplet.GGR[0] / 16) + 1;
    int endY = startY + (MainApplet.GGR[1] / 16) + 1;

    if(startX < 0)startX = 0;
    if(startY < 0)startY = 0;
    if(endX >= width)endX = width - 1;
    if(endY >= height)endY = height - 1;

    for(int i = startY; i <= endY; i++)
      for(int j = startX; j <= endX; j++){
        block[j][i].draw(cam, x, y);
      }

    g.setComposite(tempC);
  }

  //当たり判定。
  public boolean isHit(int mix, int miy, int w, int h){
    // Cell range covered by a box of half-size w by h around the fixed-point position; a box
    // wholly outside the grid returns false before the range is clamped.
    int m1 = ((mix >> 16) - w - x) / 16,
        m2 = ((miy >> 16) - h - y) / 16,
        m3 = ((mix >> 16) + w - x) / 16,
        m4 = ((miy >> 16) + h - y) / 16;

    if(m1 >= width || m2 >= height ||
       m3 < 0 || m4 < 0){
      return false;
    }

    if(m1 < 0)m1 = 0;
    if(m2 < 0)m2 = 0;
    if(m3 >= width)m3 = width - 1;
    if(m4 >= height)m4 = height - 1;

    for(int i = m2; i <= m4; i++)
      for(int j = m1; j <= m3; j++){
        if(block[j][i].isHit(block, width, height, mix, miy, w, h, x, y)) return true;
      }

    return false;
  }

  //オブジェクトとの当たりレンダリング。
  public int hitRender(MyObj2 my){
    int out = 0;

    int m1 = ((my.x >> 16) - my.blcW - x) / 16,
        m2 = ((my.y >> 16) - my.blcH - y) / 16,
        m3 = ((my.x >> 16) + my.blcW - x) / 16,
        m4 = ((my.y >> 16) + my.blcH - y) / 16;

    if(m1 >= width || m2 >= height ||
       m3 < 0 || m4 < 0){
      return 0;
    }

    if(m1 < 0)m1 = 0;
    if(m2 < 0)m2 = 0;
    if(m3 >= width)m3 = width - 1;
    if(m4 >= height)m4 = height - 1;

    for(int i = m2; i <= m4; i++)
      for(int j = m1; j <= m3; j++){
        out |= block[j][i].hitRender(block, width, height, my, x, y);
      }

    //乗っていれば一緒に動かす。
    if((out & 2) != 0)my.x += x2 << 16;

    return out;
  }

  //攻撃(魔法とか)との当たり。
  public void attackRender(AttackField af)
  {
    int m1 = ((af.x >> 16) - (int)af.d - x) / 16,
        m2 = ((af.y >> 16) - (int)af.d - y) / 16,
        m3 = ((af.x >> 16) + (int)af.d - x) / 16,
        m4 = ((af.y >> 16) + (int)af.d - y) / 16;

    if(m1 >= width || m2 >= height ||
       m3 < 0 || m4 < 0){
      return;
    }

    if(m1 < 0)m1 = 0;
    if(m2 < 0)m2 = 0;
    if(m3 >= width)m3 = width - 1;
    if(m4 >= height)m4 = height - 1;

    for(int i = m2; i <= m4; i++)
      for(int j = m1; j <= m3; j++)
      {
        Block b = block[j][i];
        // Distance from each cell's centre, in world pixels, to the attack point; cells closer
        // than the attack radius plus 16 are hit.
        double lenX = b.x + x + 8 - af.x * D16;
        double lenY = b.y + y + 8 - af.y * D16;

        if(lenX * lenX + lenY * lenY < (af.d + 16) * (af.d + 16)){
          b.attackHit(af);
        }
      }
  }

}
