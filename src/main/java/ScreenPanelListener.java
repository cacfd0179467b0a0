import java.awt.Graphics2D;

/** Draws the game screen when ScreenPanel paints. */
interface ScreenPanelListener {
  public void paint2(Graphics2D g);
}
