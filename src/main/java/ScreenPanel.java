import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/** The game screen: a focusable panel whose painting is done by its listener. */
class ScreenPanel extends JComponent {
  private ScreenPanelListener listener;

  public ScreenPanel(int w, int h, ScreenPanelListener iListener) {
    listener = iListener;
    setBounds(0, 0, w, h);
    setFocusable(true);
  }

  protected void paintComponent(Graphics g) {
    listener.paint2((Graphics2D) g);
  }
}
