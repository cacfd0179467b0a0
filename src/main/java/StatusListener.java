import java.awt.event.MouseEvent;

/** Told of a click on a panel's button: item is the button's id, menu the panel's menu (0). */
interface StatusListener {
  public void statusEntered(MouseEvent e, int item, int menu);
}
