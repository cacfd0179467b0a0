import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel that slides in to its place (x, y) on moveOn() and out below the 640x480 area on
 * moveOff(), one step per call. It starts out. The int is the slide's divisor: each step covers
 * that part of the distance left (2: half). The boolean: true slides vertically, false
 * horizontally (out to the right).
 */
class Panel3 extends JPanel {
  private int onX, onY, outX, outY, divisor;
  private boolean on;
  private Image backImage;

  public Panel3(int x, int y, int w, int h, int iDivisor, boolean vertical) {
    onX = x;
    onY = y;
    outX = vertical ? x : MainApplet.GR[0];
    outY = vertical ? MainApplet.GR[1] : y;
    divisor = iDivisor;
    setSize(w, h);
    on = false;
  }

  /** Ends the construction: the panel stands out of the area. */
  public void completeParts() {
    setLocation(outX, outY);
  }

  public void moveOn() {
    on = true;
    step(onX, onY);
  }

  public void moveOff() {
    on = false;
    step(outX, outY);
  }

  private void step(int tx, int ty) {
    int x = getX(), y = getY();
    if (x == tx && y == ty) return;
    setLocation(x + part(tx - x), y + part(ty - y));
  }

  private int part(int d) {
    int p = d / divisor;
    return p != 0 ? p : Integer.signum(d);
  }

  public boolean isMoveEnd() {
    return on ? getX() == onX && getY() == onY : getX() == outX && getY() == outY;
  }

  /** Puts the panel out at once; the next moveOn() slides it in again. */
  public void bye() {
    on = false;
    setLocation(outX, outY);
  }

  public void setBackImage(Image im) {
    backImage = im;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    if (backImage != null) g.drawImage(backImage, 0, 0, this);
    else super.paintComponent(g);
  }
}
