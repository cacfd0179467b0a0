/*
 * Builds the game's page on the Swing event thread, waits for the title, then plays the game by
 * dispatching key and mouse events straight to the screen component. Each event goes through
 * invokeAndWait, so its handler has run when the call returns; the game still reacts on its own
 * frames, hence the sleeps and the polling in waitFor. Private state of the applet and its objects
 * is read and written by reflection, and the walk, hold and hunt helpers build player moves from
 * these pieces.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

/** Test helper: the game in its page stand-in, driven by key and mouse events like a player. */
class GamePage {
  AppletPage page;
  MainApplet applet;

  static GamePage open() throws Exception {
    GamePage g = new GamePage();
    SwingUtilities.invokeAndWait(() -> g.page = new AppletPage());
    g.applet = g.page.applet;
    // Loading can take long, hence the 60-second wait for the title.
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_OP, 60000, "title");
    return g;
  }

  void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> page.frame.dispose());
  }

  interface Cond {
    boolean test() throws Exception;
  }

  void waitFor(Cond cond, long ms, String what) throws Exception {
    // Polls every 20 ms. The condition is tested at least once, and a timeout fails naming what
    // was awaited.
    long until = System.currentTimeMillis() + ms;
    while (!cond.test()) {
      assertTrue("waiting for " + what, System.currentTimeMillis() < until);
      Thread.sleep(20);
    }
  }

  <T> T part(Class<T> c) {
    // Looks only at direct children of the content pane and returns the first match.
    for (Component k : applet.getContentPane().getComponents()) if (c.isInstance(k)) return c.cast(k);
    throw new AssertionError("no " + c);
  }

  ScreenPanel screen() {
    return part(ScreenPanel.class);
  }

  void post(Component c, java.awt.AWTEvent e) throws Exception {
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
  }

  KeyEvent keyEvent(int id, int code) {
    // No modifiers and no character, so handlers see only the key code.
    return new KeyEvent(screen(), id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
  }

  void keyDown(int code) throws Exception {
    post(screen(), keyEvent(KeyEvent.KEY_PRESSED, code));
  }

  void keyUp(int code) throws Exception {
    post(screen(), keyEvent(KeyEvent.KEY_RELEASED, code));
  }

  /** A key held for ms milliseconds. */
  void key(int code, long ms) throws Exception {
    keyDown(code);
    Thread.sleep(ms);
    keyUp(code);
    // The pause lets a frame see the release before the next key.
    Thread.sleep(60);
  }

  void key(int code) throws Exception {
    key(code, 80);
  }

  void mouse(Component c, int id, int x, int y, int button) throws Exception {
    // Every event but a release carries the button's down mask; a move names no button.
    int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
    post(c, new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : mask,
        x, y, 1, false, id == MouseEvent.MOUSE_MOVED ? 0 : button));
  }

  void click(Component c, int x, int y) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
    Thread.sleep(40);
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
    // A release and then a click, the order AWT delivers them in for a real click.
    mouse(c, MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1);
    Thread.sleep(60);
  }

  void click(Component c) throws Exception {
    click(c, c.getWidth() / 2, c.getHeight() / 2);
  }

  /** The n-th button (LinkImage) of a panel. */
  static LinkImage button(Container panel, int n) {
    // n counts down over LinkImage children only, in component order, so 0 is the first.
    for (Component k : panel.getComponents()) if (k instanceof LinkImage && n-- == 0) return (LinkImage) k;
    throw new AssertionError("no button");
  }

  static Object get(Object o, String name) throws Exception {
    Class<?> c = o.getClass();
    while (true) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // Walks up the superclasses to reach inherited private fields, failing only past Object.
        c = c.getSuperclass();
        if (c == null) throw e;
      }
    }
  }

  static void set(Object o, String name, Object v) throws Exception {
    // Unlike get, this searches only the object's own class.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(o, v);
  }

  Object get(String name) throws Exception {
    return get(applet, name);
  }

  AppletCapsule apc() throws Exception {
    return (AppletCapsule) get("apc");
  }

  int stage() throws Exception {
    return (int) get(get("field"), "stageIndex");
  }

  MyChara liese() {
    return applet.liese;
  }

  int lx() {
    // Positions are 16.16 fixed point; the shift gives pixels.
    return liese().x >> 16;
  }

  boolean flag(int n) {
    return applet.getEventFlag(n);
  }

  Object box(int n, String what) throws Exception {
    return get(((Object[]) get("messageBox"))[n], what);
  }

  boolean boxShows(int n, String text) throws Exception {
    String[] mes = (String[]) box(n, "mes");
    // A box counts only while it is active and its joined lines contain the text.
    return (boolean) box(n, "active") && mes != null && String.join("", mes).contains(text);
  }

  /** Holds the key until the condition holds. */
  void holdUntil(int key, Cond cond, long ms, String what) throws Exception {
    keyDown(key);
    try {
      waitFor(cond, ms, what);
    } finally {
      keyUp(key);
    }
    Thread.sleep(100);
  }

  void walkTo(int px) throws Exception {
    // The direction is fixed at the start, and overshooting px still ends the hold.
    int key = px > lx() ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT;
    try {
      holdUntil(key, () -> key == KeyEvent.VK_RIGHT ? lx() >= px : lx() <= px, 10000, "walk to " + px);
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + ", stopped at " + lx() + "," + (liese().y >> 16) + " status "
          + applet.gameStatus + "/" + applet.subStatus + " life " + liese().life + " ctrl " + liese().ctrl + " motion " + liese().motion);
    }
  }

  void playing() throws Exception {
    // Waits for play mode, sub-status 0 and Liese under the player's control.
    waitFor(() -> applet.gameStatus == MainApplet.GS_PLAY && applet.subStatus == 0 && liese().ctrl == MyChara.CTRL_PLAYER, 15000, "play");
  }


  /** Faces the target, aims up or down at it and casts slot 1 until done. */
  void hunt(MyChara target, Cond done, long ms) throws Exception {
    long until = System.currentTimeMillis() + ms;
    while (!done.test()) {
      assertTrue("target beaten", System.currentTimeMillis() < until);
      int dx = (target.x - liese().x) >> 16, dy = (target.y - liese().y) >> 16;
      // Turns only when Liese faces away from the target.
      if (dx > 0 != liese().toRight) key(dx > 0 ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, 30);
      // Aims only when the vertical gap is 20 px or more: a dy of -30 holds UP, while a dy of 10
      // casts straight.
      int aim = Math.abs(dy) < 20 ? 0 : dy < 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN;
      if (aim != 0) keyDown(aim);
      key(KeyEvent.VK_X, 60);
      if (aim != 0) keyUp(aim);
      // Gives each cast time before the next check.
      Thread.sleep(250);
    }
  }
}
