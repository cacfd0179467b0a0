/**
 * Base of the game objects: position (x, y) in 16.16 fixed point, velocity (x2, y2) in pixels per
 * frame, and a set of bit flags.
 */
class MyObj {
  public int x, y;
  public double x2, y2;
  public AppletCapsule apc;
  private int flag;

  public MyObj() {
    x = y = 0;
    x2 = y2 = 0;
    flag = 0;
  }

  /** Sets the position and the velocity; it puts the object on no list. */
  public void apFirst(int x, int y, double vx, double vy) {
    this.x = x;
    this.y = y;
    x2 = vx;
    y2 = vy;
  }

  public void setFlag(int n) {
    flag |= 1 << n;
  }

  public boolean getFlag(int n) {
    return (flag & 1 << n) != 0;
  }
}
