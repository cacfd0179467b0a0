/**
 * A rectangle (pixels) that acts when an object enters it. The label form (INTER) interrupts the
 * script at its label; its n is 0 to act once (the area is then removed), otherwise on each entry.
 * The stage form (INSCH) moves to a stage and tile on each entry.
 */
class InterruptArea {
  private int x, y, w, h;
  private String label;
  private int n, stage, tx, ty;
  private AppletCapsule apc;
  private boolean inside = false;

  public InterruptArea(int x, int y, int w, int h, String label, int n, AppletCapsule apc) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.label = label;
    this.n = n;
    this.apc = apc;
  }

  public InterruptArea(int x, int y, int w, int h, int stage, int tx, int ty, AppletCapsule apc) {
    this(x, y, w, h, null, 1, apc);
    this.stage = stage;
    this.tx = tx;
    this.ty = ty;
  }

  /** @return true when the area is done and can be removed */
  public boolean interruptCheck(MyObj2 obj) {
    int px = obj.x >> 16, py = obj.y >> 16;
    boolean was = inside;
    inside = px >= x && px < x + w && py >= y && py < y + h;
    if (!inside || was) return false;
    if (label == null) apc.applet.moveMap(stage, tx, ty);
    else apc.applet.interrupt(label);
    return n == 0;
  }
}
