/*
 * Plays one session from a new game through the first two stages. It covers naming, walking and
 * jumping, a book pickup, talks, a switch and gate, an enemy fight, a moving floor, the stage
 * exit, the dark and crystal effects, saving, pausing, game over, password and cookie continues,
 * and the preference keys. All tests share one GamePage and run in name order, each starting where
 * the previous one left Liese, so reordering or skipping one breaks the tests after it. savedX
 * carries the saved place from a10 to a12. The cookie file set before the page opens is where a10
 * checks the save and where a14 continues from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Plays from a new game on through the shipped scripts, in order, as one player session. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScriptsTest {
  /**
   * Opened in open and closed in close; every test reads and drives the game through it.
   */
  static GamePage g;
  /**
   * The cookie file's path, handed to the game through the cookie.file property.
   */
  static File cookie;
  /**
   * Set by a10 when saving and checked by a12 after the restart.
   */
  static int savedX;

  @BeforeClass
  public static void open() throws Exception {
    cookie = File.createTempFile("cookie", ".txt");
    // Deleting the new temp file leaves a unique path with no file behind it, so the session
    // starts with no cookie until a10 writes one.
    cookie.delete();
    // Set before GamePage.open so the game picks up this path.
    System.setProperty("cookie.file", cookie.getPath());
    g = GamePage.open();
  }

  @AfterClass
  public static void close() throws Exception {
    g.close();
    cookie.delete();
  }

  static void startGame() throws Exception {
    g.click(g.screen());
    // N on the title starts a new game, and box 0 then shows the intro message.
    g.key(KeyEvent.VK_N);
    g.waitFor(() -> g.boxShows(0, "修行"), 10000, "intro message");
    g.key(KeyEvent.VK_S);
    NameBox nameBox = g.part(NameBox.class);
    // The name box must be accepting input and have stopped sliding before its field is filled.
    g.waitFor(() -> nameBox.typing && nameBox.isMoveEnd(), 5000, "name box");
    // Every JTextField in the box gets the name that a02 and a14 check.
    for (Component c : nameBox.getComponents()) if (c instanceof JTextField) ((JTextField) c).setText("ミナ");
    g.click(GamePage.button(nameBox, 0));
    g.waitFor(() -> g.stage() == 1, 10000, "stage 1");
    g.playing();
  }

  @Test
  public void a02_newGameReachesTheFirstStageUnderControl() throws Exception {
    startGame();
    assertEquals("ミナ", g.get("playerName"));
    int x = g.lx();
    // Right is held until Liese is more than 10 px past her start.
    g.holdUntil(KeyEvent.VK_RIGHT, () -> g.lx() > x + 10, 3000, "walk right");
    int y = g.liese().y;
    g.key(KeyEvent.VK_Z);
    // y is fixed point and grows downward, so a jump must rise more than 20 px, that is 20 << 16.
    g.waitFor(() -> g.liese().y < y - (20 << 16), 2000, "jump");
    // Landing counts once she is back within 2 px of her starting height.
    g.waitFor(() -> g.liese().y >= y - (2 << 16), 3000, "landed");
    Thread.sleep(200);
    // a tap pressed and let go between two frames moves Liese for one frame only
    int tx = g.lx();
    Component s = g.screen();
    KeyEvent down = g.keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT), up = g.keyEvent(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
    // Press and release are dispatched in one task on the event thread, so no frame can run
    // between them, and Liese must move less than 8 px in the next 500 ms.
    SwingUtilities.invokeAndWait(() -> {
      s.dispatchEvent(down);
      s.dispatchEvent(up);
    });
    Thread.sleep(500);
    assertTrue("tap moved " + (g.lx() - tx), g.lx() - tx < 8);
  }

  @Test
  public void a03_pickingUpTheBookTeachesMagic() throws Exception {
    // Tile 10 is x 160, where the book lies.
    g.walkTo(10 * 16);
    g.waitFor(() -> g.boxShows(0, "魔法書"), 5000, "MGET0 message");
    // After the pickup, li_magic[0] is 1 and li_nowMagic[0] is 0.
    assertEquals(1, g.apc().li_magic[0]);
    assertEquals(0, g.apc().li_nowMagic[0]);
    g.key(KeyEvent.VK_S);
    // S closes the message; flag 0 must be set and box 0 inactive.
    g.waitFor(() -> g.flag(0) && !(boolean) g.box(0, "active"), 3000, "message ends");
  }

  @Test
  public void a04_talkShowsItsMessageAndEndsThenTheSecondTalk() throws Exception {
    // Stops 20 px left of tile 15, within talking range of the person there.
    g.walkTo(15 * 16 - 20);
    g.key(KeyEvent.VK_S);
    g.waitFor(() -> g.boxShows(1, "スイッチ"), 3000, "first talk");
    // Talking stays blocked while the talk box is open.
    assertFalse(g.applet.isCanTalk());
    g.click(g.screen());
    g.waitFor(() -> g.applet.isCanTalk() && !(boolean) g.box(1, "active"), 3000, "talk ends");
    // When the talk ends, control returns to the player.
    assertEquals(MyChara.CTRL_PLAYER, g.liese().ctrl);
    g.key(KeyEvent.VK_S);
    // A second talk to the same person must show a different message.
    g.waitFor(() -> g.boxShows(1, "魔物"), 3000, "second talk runs MURA_");
    g.key(KeyEvent.VK_S);
    g.waitFor(() -> g.applet.isCanTalk(), 3000, "second talk ends");
  }

  @Test
  public void a05_theSwitchOpensTheGate() throws Exception {
    Field field = (Field) g.get("field");
    Block[][] blocks = (Block[][]) GamePage.get(field, "block");
    // Before the switch, the block at [22][26] carries the gate attribute.
    assertEquals(Block.ATRI_GATE, blocks[22][26].attribute);
    // x 19 * 16 + 8 = 312 is the switch; stepping on it runs the script that sets flag 1.
    g.walkTo(19 * 16 + 8);
    g.waitFor(() -> g.flag(1), 3000, "SW0 ran");
    // After the switch script, the gate block's type is TYPE_NULL.
    assertEquals(Block.TYPE_NULL, blocks[22][26].type);
  }

  @Test
  public void a06_shotsBeatAnEnemyAndItsDeathLabelRuns() throws Exception {
    g.walkTo(24 * 16);
    // Characters 3 and 2 are the cloud and the enemy that the test waits on and fights.
    MyChara kumo = g.applet.findChara(3);
    int ky = kumo.y, kx = kumo.x;
    // The cloud must change x or y within 3 s before the fight begins.
    g.waitFor(() -> kumo.x != kx || kumo.y != ky, 3000, "the cloud moves");
    MyChara enemy = g.applet.findChara(2);
    int life = enemy.life;
    long until = System.currentTimeMillis() + 20000;
    // X is tapped for 60 ms every 300 ms until flag 10 is set, failing after 20 s.
    while (!g.flag(10)) {
      assertTrue("enemy beaten", System.currentTimeMillis() < until);
      g.key(KeyEvent.VK_X, 60);
      Thread.sleep(300);
    }
    assertTrue(enemy.life < life);
    g.waitFor(() -> g.boxShows(1, "やった"), 2000, "EN1 label message");
    // The cloud is then hunted until its label sets flag 11, within 40 s.
    g.hunt(kumo, () -> g.flag(11), 40000);
  }

  @Test
  public void a07_movingFloorCarriesLiese() throws Exception {
    g.waitFor(() -> !(boolean) g.box(1, "active"), 3000, "message gone");
    // The first element of the field's moveField list.
    MoveField mf = (MoveField) ((BiListObject) GamePage.get(g.get("field"), "moveField")).next.obj;
    // wait for the floor at its left end, moving right, then jump onto it
    g.waitFor(() -> mf.phase == 0 && mf.cnt < 10, 6000, "floor at its start");
    // x + offX is the floor's left edge; Liese walks to 40 px left of it.
    g.walkTo(mf.x + mf.offX - 40);
    g.key(KeyEvent.VK_Z, 40);
    // Right is held until she is within 8 px of that edge.
    g.holdUntil(KeyEvent.VK_RIGHT, () -> g.lx() >= mf.x + mf.offX - 8, 2000, "over the floor");
    Thread.sleep(600);
    int x = g.lx(), fx = mf.x;
    // Standing on the floor puts y >> 16 at mf.y + 1: a floor at y 200 holds her at 201.
    assertTrue("stands on the floor " + g.lx() + "," + (g.liese().y >> 16) + " floor " + mf.x + "," + mf.y, (g.liese().y >> 16) == mf.y + 16 - 15);
    Thread.sleep(500);
    assertNotEquals(fx, mf.x);
    // After 500 ms the floor has moved, and Liese must have moved the same distance within 2 px.
    assertEquals("carried", mf.x - fx, g.lx() - x, 2);
  }

  @Test
  public void a08_exitLoadsTheNextStage() throws Exception {
    g.holdUntil(KeyEvent.VK_RIGHT, () -> g.stage() == 2, 10000, "stage 2");
    g.playing();
    // Leaving stage 1 to the right lands Liese at x 48, tile 3 of stage 2.
    assertEquals(3 * 16, g.lx());
  }

  @Test
  public void a09_fieldMechanicsOfTheSecondStage() throws Exception {
    Field field = (Field) g.get("field");
    g.walkTo(15 * 16);
    // Walking past x 240 turns the field dark.
    g.waitFor(() -> field.dark, 2000, "dark");
    g.walkTo(23 * 16);
    // At x 368 a crystal appears, and its script sets flag 3 within 15 s.
    g.waitFor(() -> g.get("crystal") != null, 2000, "crystal");
    g.waitFor(() -> g.flag(3), 15000, "CBREAK");
    // Once that script has run, the dark is gone, mflcnt is exactly 30 and the camera's bcnt is
    // above 40.
    assertFalse(field.dark);
    assertEquals("FLASH", 30, (int) g.get("mflcnt"));
    assertTrue("CVIB", g.applet.camera.bcnt > 40);
  }

  @Test
  public void a10_saveShowsThePasswordAndSavesToTheCookie() throws Exception {
    // Left is held until Liese leaves stage 2 back into stage 1.
    g.holdUntil(KeyEvent.VK_LEFT, () -> g.stage() == 1, 10000, "back to stage 1");
    g.playing();
    g.walkTo(4 * 16);
    g.key(KeyEvent.VK_S);
    // S at x 64 opens the save menu, subStatus 4.
    g.waitFor(() -> g.applet.subStatus == 4, 2000, "save menu");
    g.key(KeyEvent.VK_DOWN);
    // DOWN moves the save cursor to entry 1.
    assertEquals(1, g.applet.saveCursor);
    g.key(KeyEvent.VK_S);
    SavePanel panel = g.part(SavePanel.class);
    // S on entry 1 opens the password panel, subStatus 5.
    g.waitFor(() -> g.applet.subStatus == 5 && panel.isMoveEnd(), 2000, "save panel");
    TextArea text = null;
    for (Component c : panel.getComponents()) if (c instanceof TextArea) text = (TextArea) c;
    assertTrue(text.getText().startsWith("[魔女みならい:Lv"));
    // Button 0 closes the panel and returns to subStatus 0.
    g.click(GamePage.button(panel, 0));
    g.waitFor(() -> g.applet.subStatus == 0 && panel.isMoveEnd(), 2000, "back");
    g.key(KeyEvent.VK_S);
    g.waitFor(() -> g.applet.subStatus == 4, 2000, "save menu");
    // The second S in the menu leads to subStatus 7, after which the cookie file holds the pass.
    g.key(KeyEvent.VK_S);
    g.waitFor(() -> g.applet.subStatus == 7, 3000, "保存完了");
    // Rounded down to a tile, so that 70 becomes 64; a12 expects the restart there.
    savedX = g.lx() / 16 * 16;
    // The cookie file, read as UTF-8, must equal getPass exactly.
    assertEquals(g.applet.getPass(), new String(Files.readAllBytes(cookie.toPath()), "UTF-8"));
    g.click(g.screen());
    g.waitFor(() -> g.applet.subStatus == 0, 2000, "after save");
  }

  @Test
  public void a11_pauseMenuEquipsMagic() throws Exception {
    // Space pauses; the keys below act on the pause menu.
    g.key(KeyEvent.VK_SPACE);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_PAUSE, 2000, "pause");
    // RIGHT, LEFT, then C leave li_nowMagic[1] at 0 and li_nowMagic[0] at -1; X then sets
    // li_nowMagic[0] to 0. Each assertion depends on the keys sent before it.
    g.key(KeyEvent.VK_RIGHT);
    g.key(KeyEvent.VK_LEFT);
    g.key(KeyEvent.VK_C);
    assertEquals(0, g.apc().li_nowMagic[1]);
    assertEquals(-1, g.apc().li_nowMagic[0]);
    g.key(KeyEvent.VK_X);
    assertEquals(0, g.apc().li_nowMagic[0]);
    g.key(KeyEvent.VK_SPACE);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_PLAY, 2000, "resume");
  }

  @Test
  public void a12_gameOverThenZRestartsFromTheSave() throws Exception {
    // Back to stage 2, then right into the needles until life reaches 0.
    g.holdUntil(KeyEvent.VK_RIGHT, () -> g.stage() == 2, 10000, "stage 2");
    g.playing();
    g.holdUntil(KeyEvent.VK_RIGHT, () -> g.liese().life <= 0, 10000, "the needles");
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_GAMEOVER, 8000, "game over");
    // Z after game over restarts in stage 1 at the place saved in a10.
    g.key(KeyEvent.VK_Z);
    g.waitFor(() -> g.stage() == 1 && g.applet.gameStatus == MainApplet.GS_PLAY, 8000, "restart");
    g.playing();
    assertEquals("the saved place", savedX, g.lx());
  }

  @Test
  public void a13_passwordContinuesAndAChangedOneIsRefused() throws Exception {
    // Taken from the state a12 restored, before going to the title.
    String pass = g.applet.createPassword();
    int lv = g.apc().li_lv;
    g.key(KeyEvent.VK_SPACE);
    g.key(KeyEvent.VK_T);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_OP, 3000, "title");
    g.click(g.screen());
    OP_Panel1 op = g.part(OP_Panel1.class);
    // Line ends are made LF, then A becomes B and C becomes A, and the panel must answer with its
    // refusal text.
    op.setPassText(pass.replace("\r\n", "\n").replace("A", "B").replace("C", "A"));
    g.click(GamePage.button(op, 2));
    g.waitFor(() -> op.getPassText().startsWith("■パスワードが違います■"), 3000, "refused");
    // The unchanged password must continue with the level, the first magic and flag 1 from a05.
    op.setPassText(pass);
    g.click(GamePage.button(op, 2));
    g.waitFor(() -> g.stage() == 1 && g.applet.gameStatus == MainApplet.GS_PLAY, 5000, "continued");
    g.playing();
    assertEquals(lv, g.apc().li_lv);
    assertEquals(1, g.apc().li_magic[0]);
    assertTrue(g.flag(1));
  }

  @Test
  public void a14_cookieContinues() throws Exception {
    g.key(KeyEvent.VK_SPACE);
    g.key(KeyEvent.VK_T);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_OP, 3000, "title");
    g.click(g.screen());
    // Z on the slid-in title panel continues from the cookie written in a10.
    g.key(KeyEvent.VK_Z);
    g.waitFor(() -> g.stage() == 1 && g.applet.gameStatus == MainApplet.GS_PLAY, 8000, "continued from the cookie");
    g.playing();
    assertEquals("ミナ", g.get("playerName"));
  }

  @Test
  public void a15_preferencesToggleAndStep() throws Exception {
    MySound sound = (MySound) g.get("mySound");
    int quality = (int) g.get("paintQuality");
    // Q toggles paintQuality between values.
    g.key(KeyEvent.VK_Q);
    assertNotEquals(quality, (int) g.get("paintQuality"));
    int bgm = sound.getBGM(), se = sound.getSE();
    // W lowers the BGM volume by one and E lowers the SE volume by one.
    g.key(KeyEvent.VK_W);
    assertEquals(bgm - 1, sound.getBGM());
    g.key(KeyEvent.VK_E);
    assertEquals(se - 1, sound.getSE());
    // A 600 ms W press brings the BGM volume to 0, and the next W wraps it to MAX_VOLUME.
    g.key(KeyEvent.VK_W, 600);
    assertEquals(0, sound.getBGM());
    g.key(KeyEvent.VK_W);
    assertEquals(MySound.MAX_VOLUME, sound.getBGM());
  }
}
