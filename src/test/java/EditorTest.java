/*
 * Drives the area editor as a player would, through one GamePage opened for the whole class. It
 * opens the editor from the page's menu, paints and erases blocks with the mouse, exports the area
 * to pass text and imports it back, and test-plays by dropping Liese onto the painted row. It then
 * calls Field.setBlockData and Tama.move directly. Each step waits on gameStatus, subStatus or
 * positions, since the game changes them on its own frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The area editor, opened by the page's link and used with the mouse and keys. */
public class EditorTest {
  static GamePage g;

  @BeforeClass
  public static void open() throws Exception {
    g = GamePage.open();
  }

  @AfterClass
  public static void close() throws Exception {
    g.close();
  }

  static Block block(int x, int y) throws Exception {
    // The grid is indexed [x][y] in cells.
    return ((Block[][]) GamePage.get(g.get("field"), "block"))[x][y];
  }

  /**
   * Searches the window's components depth first.
   */
  static JOptionPane find(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof JOptionPane) return (JOptionPane) k;
      if (k instanceof Container) {
        JOptionPane p = find((Container) k);
        if (p != null) return p;
      }
    }
    return null;
  }

  /** A key whose handler opens a modal confirm dialog, answered yes. */
  static void keyAndConfirm(int code) throws Exception {
    Component s = g.screen();
    KeyEvent down = g.keyEvent(KeyEvent.KEY_PRESSED, code);
    // Sent with invokeLater because the handler's modal dialog blocks the event thread until
    // answered; invokeAndWait would hang here.
    SwingUtilities.invokeLater(() -> s.dispatchEvent(down));
    JOptionPane[] pane = new JOptionPane[1];
    g.waitFor(() -> {
      for (Window w : Window.getWindows()) if (w.isShowing() && (pane[0] = find(w)) != null) return true;
      return false;
    }, 5000, "dialog");
    // Setting the value closes the dialog and lets the handler go on.
    SwingUtilities.invokeAndWait(() -> pane[0].setValue(JOptionPane.YES_OPTION));
    g.keyUp(code);
    Thread.sleep(100);
  }

  void move(int cx, int cy, int id, int button) throws Exception {
    // Cells are 16 pixels and +8 aims at the centre, so cell 5 is x 88.
    g.mouse(g.screen(), id, cx * 16 + 8, cy * 16 + 8, button);
    Thread.sleep(30);
  }

  @Test
  public void editorPaintsExportsImportsAndTestRuns() throws Exception {
    JMenuItem link = (JMenuItem) g.page.frame.getJMenuBar().getMenu(0).getItem(0);
    SwingUtilities.invokeAndWait(link::doClick);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_EDITOR && g.applet.subStatus == 0, 5000, "editor");
    assertEquals(30, ((Field) g.get("field")).getWidth());

    g.key(KeyEvent.VK_9);
    move(5, 10, MouseEvent.MOUSE_MOVED, 0);
    assertEquals(5, (int) g.get("curX"));
    assertEquals(10, (int) g.get("curY"));
    move(5, 10, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1);
    // The left drag paints row 10 from cell 5 to 9; the right drag from cell 7 then erases cell 7
    // and leaves row 11 empty.
    for (int x = 6; x <= 9; x++) move(x, 10, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1);
    move(9, 10, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1);
    move(7, 10, MouseEvent.MOUSE_MOVED, 0);
    move(7, 10, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3);
    move(7, 11, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3);
    move(7, 11, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3);
    for (int x = 5; x <= 9; x++) assertEquals("x " + x, x == 7 ? Block.TYPE_NULL : Block.TYPE_RECT, block(x, 10).type);
    assertEquals(Block.TYPE_NULL, block(5, 11).type);

    keyAndConfirm(KeyEvent.VK_M);
    OP_Panel1 op = g.part(OP_Panel1.class);
    String exported = op.getPassText();
    // The painted row appears as 30 digits with a 1 at cells 5, 6, 8 and 9.
    assertTrue(exported, exported.contains("\"000001101100000000000000000000\""));
    g.click(GamePage.button(op, 3));
    g.waitFor(() -> g.applet.subStatus == 0, 2000, "back to placement");

    move(5, 10, MouseEvent.MOUSE_MOVED, 0);
    // Clearing cell 5 first shows that the import restores it.
    move(5, 10, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3);
    move(5, 10, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3);
    assertEquals(Block.TYPE_NULL, block(5, 10).type);
    keyAndConfirm(KeyEvent.VK_N);
    assertEquals(3, g.applet.subStatus);
    op.setPassText(exported);
    g.click(GamePage.button(op, 2));
    g.waitFor(() -> g.applet.subStatus == 0, 2000, "imported");
    assertEquals(Block.TYPE_RECT, block(5, 10).type);
    // The imported area exports to the same text.
    assertEquals(exported, ((Field) g.get("field")).getFieldSptData());

    g.key(KeyEvent.VK_P);
    assertEquals(6, g.applet.subStatus);
    move(6, 5, MouseEvent.MOUSE_MOVED, 0);
    // After P the sub-status is 6; a click at cell (6, 5) moves it to 5, and Liese falls from
    // there.
    g.click(g.screen(), 6 * 16 + 8, 5 * 16 + 8);
    assertEquals(5, g.applet.subStatus);
    g.waitFor(() -> g.liese().y >> 16 >= 10 * 16 - 15, 3000, "Liese falls");
    Thread.sleep(500);
    int y = g.liese().y >> 16;
    // Row 10 starts at y 160, so standing on it puts her y between 145 and 159.
    assertTrue("stands on the block: " + y, y >= 10 * 16 - 15 && y < 10 * 16);
    assertEquals(6 * 16, g.lx());
    g.key(KeyEvent.VK_P);
    assertEquals(0, g.applet.subStatus);

    // a block rectangle cut by the room's left edge keeps its right edge
    Field field = (Field) g.get("field");
    // The asserts expect this rectangle from cell -1 to end at cell 1 in row 20.
    field.setBlockData(-1, 20, 3, 1, 1, 0);
    assertEquals(Block.TYPE_RECT, block(1, 20).type);
    assertEquals(Block.TYPE_NULL, block(2, 20).type);
    // a bouncing shot whose centre gets inside solid blocks turns back
    field.setBlockData(9, 19, 5, 5, 1, 0);
    Tama shot = new Tama(((TamaParameter[][]) g.get("tamaParameter"))[2][0], g.apc());
    // Pixel (180, 344) in 16.16 fixed point, moving 3 pixels a frame to the right, inside the 5 by
    // 5 block placed just before.
    shot.apFirst((11 * 16 + 4) << 16, (21 * 16 + 8) << 16, 3, 0);
    GamePage.set(shot, "active", true);
    shot.move();
    // An x2 below -2 means the velocity reversed.
    assertTrue("turns back: " + shot.x2, shot.x2 < -2);
  }
}
