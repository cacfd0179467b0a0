import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/** An image button: a click on it calls statusEntered(e, id, 0). */
class LinkImage extends JComponent {
  private Image normal, active;
  /** true: the second image shows while the mouse is over the button, false: while it is pressed */
  private boolean rollover;
  private boolean over, pressed;

  public LinkImage(int id, StatusListener sl) {
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) { over = true; repaint(); }
      public void mouseExited(MouseEvent e) { over = false; repaint(); }
      public void mousePressed(MouseEvent e) { pressed = true; repaint(); }
      public void mouseReleased(MouseEvent e) {
        boolean click = pressed && contains(e.getPoint());
        pressed = false;
        repaint();
        if (click) sl.statusEntered(e, id, 0);
      }
    });
  }

  public void setImage(Image iNormal, Image iActive, boolean iRollover) {
    normal = iNormal;
    active = iActive;
    rollover = iRollover;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    Image im = (rollover ? over : pressed) ? active : normal;
    if (im != null) g.drawImage(im, 0, 0, getWidth(), getHeight(), this);
  }
}
