/*
 * Drives the running game through its late scripts: a dojo run, the final battle with a game over
 * and restart, the ending's invitation, the boss battle that invitation unlocks, and an ending
 * without dojo times. All tests share one GamePage opened once and run in name order, because each
 * one leaves state the next needs. a1 records the dojo times that a2 checks survive a restart. a2
 * leaves the game in the final battle that a3 finishes. a3 stores the invitation text that a4
 * enters as a password, and a5 leaves a4's battle through toTitle. password builds a player state
 * and encodes it, enter types that password on the title panel, and beatTheBoss fights until the
 * ending's subStatus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The dojo, the final battle and its restart, the ending and the boss battle, through the shipped
 * scripts, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScripts2Test {
  /**
   * Opened in open and closed in close; every helper and test reads the game through it.
   */
  static GamePage g;
  /**
   * Set by a3 from the save panel and entered as a password by a4, so a4 depends on a3 having run
   * first.
   */
  static String invitation;

  @BeforeClass
  public static void open() throws Exception {
    g = GamePage.open();
  }

  @AfterClass
  public static void close() throws Exception {
    g.close();
  }

  static void toTitle() throws Exception {
    // Space pauses a running game and T on the pause screen leads to the title, as GameScriptsTest
    // does too; each step is skipped when the game is not in that state.
    if (g.applet.gameStatus == MainApplet.GS_PLAY) g.key(KeyEvent.VK_SPACE);
    if (g.applet.gameStatus == MainApplet.GS_PAUSE) g.key(KeyEvent.VK_T);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_OP, 5000, "title");
    Thread.sleep(300);
  }

  /** A player's password of a level 20 Liese with homing shots (magic 5) at the given tile. */
  static String password(int stage, int tx, int ty) throws Exception {
    AppletCapsule apc = g.apc();
    ((Field) g.get("field")).stageIndex = stage;
    // Positions are pixels shifted left 16 bits: tile 4 is 4 * 16 = 64 px, stored as 64 << 16 =
    // 4194304.
    g.liese().x = (tx * 16) << 16;
    g.liese().y = (ty * 16) << 16;
    apc.li_lv = 20;
    apc.li_magic[0] = apc.li_magic[5] = 3;
    apc.li_nowMagic[0] = 5;
    apc.li_nowMagic[1] = 0;
    apc.li_nowMagic[2] = -1;
    // Full life for level 20, so the encoded player starts the later battles unhurt.
    g.liese().life = MyChara.li_getMaxLife(20);
    // createPassword encodes the state set just above, so whatever game is loaded only serves as a
    // base.
    return g.applet.createPassword();
  }

  static void enter(String pass, int stage) throws Exception {
    // A click on the title screen slides the password panel in, as MainAppletTest checks.
    g.click(g.screen());
    OP_Panel1 op = g.part(OP_Panel1.class);
    op.setPassText(pass);
    g.click(GamePage.button(op, 2));
    // Both the stage index and GS_PLAY must hold, so keys sent afterwards reach a running stage.
    g.waitFor(() -> g.stage() == stage && g.applet.gameStatus == MainApplet.GS_PLAY, 8000, "stage " + stage);
    g.playing();
  }

  static String savePanelText() {
    // Returns the first TextArea's text, or null when the panel has none.
    for (Component c : g.part(SavePanel.class).getComponents()) if (c instanceof TextArea) return ((TextArea) c).getText();
    return null;
  }

  static MyChara boss() {
    // Scans character ids 2 to 63 and returns the first of type TYPE_BKUMO; if none is found the
    // AssertionError fails the calling test.
    for (int n = 2; n < 64; n++) {
      MyChara c = g.applet.findChara(n);
      if (c != null && c.ctype == MyChara.TYPE_BKUMO) return c;
    }
    throw new AssertionError("no boss");
  }

  /** Beats the boss with homing shots; its death label starts the ending. */
  static void beatTheBoss() throws Exception {
    MyChara boss = boss();
    // hunt chases the boss until subStatus reaches 100, failing after 90 s.
    g.hunt(boss, () -> g.applet.subStatus == 100, 90000);
  }

  @Test
  public void a1_dojoKeepsTheBestTimeAndReturns() throws Exception {
    enter(password(2, 4, 26), 2);
    int[] dojo = (int[]) g.get("dojoTime");
    for (int n = 0; n < 3; n++) {
      // The three people stand 3 tiles apart, 8 px into their tile: n = 0 gives 6 * 16 + 8 = 104,
      // so Liese walks to 84, 20 px to the left.
      int person = (6 + 3 * n) * 16 + 8;
      g.walkTo(person - 20);
      g.key(KeyEvent.VK_S);
      g.waitFor(() -> g.boxShows(1, "道場"), 3000, "master's talk");
      g.click(g.screen());
      g.waitFor(() -> g.stage() == 198, 5000, "dojo");
      g.playing();
      // Right stays held while Z, the jump key, is tapped every 300 ms until the time box shows;
      // the 20 s limit fails the loop if she never reaches the goal.
      g.keyDown(KeyEvent.VK_RIGHT);
      long until = System.currentTimeMillis() + 20000;
      while (!g.boxShows(1, "タイム")) {
        assertTrue("goal", System.currentTimeMillis() < until);
        g.key(KeyEvent.VK_Z, 60);
        Thread.sleep(300);
      }
      g.keyUp(KeyEvent.VK_RIGHT);
      int best = dojo[n];
      // 65535 is the value a5 writes for no time, so a recorded best lies strictly between 0 and
      // it.
      assertTrue(best > 0 && best < 65535);
      assertTrue(g.boxShows(1, "ベスト " + g.applet.getTimeString(best)));
      g.click(g.screen());
      g.waitFor(() -> g.stage() == 2, 5000, "back from the dojo");
      g.playing();
      // After the dojo, Liese is placed at person - 8, which is 96 px for n = 0.
      assertEquals(person - 8, g.lx());
    }
  }

  @Test
  public void a2_finalBattleGameOverThenZRebuildsTheBattle() throws Exception {
    // Cloned because the game's array is live; the copy is compared after the restart.
    int[] dojo = ((int[]) g.get("dojoTime")).clone();
    toTitle();
    enter(password(2, 24, 26), 2);
    // Row 28 of the field's attribute data. The first nonzero column from 1 on is the pit, and
    // edge is one tile before it: a pit at column 30 gives 30 * 16 - 16 = 464.
    int[] needles = ((int[][]) GamePage.get(g.get("field"), "attributeData"))[28];
    int pit = 1;
    while (needles[pit] == 0) pit++;
    int edge = pit * 16 - 16;
    g.keyDown(KeyEvent.VK_RIGHT);
    g.waitFor(() -> g.lx() >= edge, 5000, "the pit's near edge");
    // The jump at the edge, with right still held, carries Liese over the pit into stage 208.
    g.key(KeyEvent.VK_Z, 60);
    g.waitFor(() -> g.stage() == 208, 5000, "over the pit into the final battle");
    g.keyUp(KeyEvent.VK_RIGHT);
    g.playing();
    assertEquals(MyChara.li_getMaxLife(20), g.liese().life);
    assertEquals(1, g.applet.getGameMode());
    assertEquals(20, g.apc().li_lv);
    // Right is held into the needles until life reaches 0.
    g.holdUntil(KeyEvent.VK_RIGHT, () -> g.liese().life <= 0, 8000, "the needles");
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_GAMEOVER, 8000, "game over");
    g.key(KeyEvent.VK_Z);
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_PLAY, 8000, "restart");
    g.playing();
    assertEquals(1, g.applet.getGameMode());
    // The restart must put Liese back at x 112 with the field complete within 2 s.
    g.waitFor(() -> g.lx() == 112 && ((Field) g.get("field")).fieldComplete, 2000, "START rebuilt the battle");
    // The boss is rebuilt at the full life of its type.
    assertEquals(MyChara.LIFE[MyChara.TYPE_BKUMO], boss().life);
    assertEquals(MyChara.li_getMaxLife(20), g.liese().life);
    // Neither the game over nor the restart may touch the dojo times.
    assertTrue(Arrays.equals(dojo, (int[]) g.get("dojoTime")));
  }

  @Test
  public void a3_endingWithThreeDojoTimesShowsTheInvitation() throws Exception {
    // Relies on a2 leaving the game in the final battle.
    beatTheBoss();
    // subStatus turns 101 just before the save panel gets its new text.
    g.waitFor(() -> g.applet.subStatus == 101 && savePanelText().contains(":ボスバトル]"), 60000, "the invitation");
    invitation = savePanelText();
    // For 6 s after the invitation shows, the state is polled every 50 ms: no game over and
    // positive life.
    for (long until = System.currentTimeMillis() + 6000; System.currentTimeMillis() < until; Thread.sleep(50))
      assertTrue("Liese alive on the invitation", g.applet.gameStatus != MainApplet.GS_GAMEOVER && g.liese().life > 0);
    // Button 0 of the save panel dismisses the invitation and returns to the title.
    g.click(GamePage.button(g.part(SavePanel.class), 0));
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_OP, 8000, "title after the ending");
  }

  @Test
  public void a4_invitationStartsTheBossBattleAndItsClearShowsTheResult() throws Exception {
    // The stored invitation, entered as a password, loads stage 200.
    enter(invitation, 200);
    g.waitFor(() -> g.boxShows(0, "ボスバトル"), 3000, "invitation message");
    // Taken before the click that starts the battle, so the wall time is an upper bound on the
    // game's reported time.
    long start = System.currentTimeMillis();
    g.click(g.screen());
    g.waitFor(() -> g.stage() == 209, 5000, "boss battle");
    g.playing();
    assertEquals(2, g.applet.getGameMode());
    // The boss may knock Liese off the book before she reaches it; she goes back to it.
    for (long until = System.currentTimeMillis() + 15000; g.apc().li_magic[5] == 0; Thread.sleep(300)) {
      assertTrue("magic back", System.currentTimeMillis() < until);
      g.walkTo(8 * 16);
    }
    g.waitFor(() -> g.liese().motion == 0, 5000, "Liese standing");
    assertEquals(5, g.apc().li_nowMagic[0]);
    beatTheBoss();
    long wall = System.currentTimeMillis() - start;
    g.waitFor(() -> g.applet.subStatus == 101 && savePanelText().contains("成績"), 60000, "clear");
    String result = savePanelText();
    // Groups: optional minutes, then seconds, then hundredths.
    Matcher m = Pattern.compile("ボスバトル成績「(?:(\\d+)分)?(\\d+) 秒 (\\d+)」").matcher(result);
    assertTrue(result, m.find());
    // Minutes 1, seconds 2 and 34 give (1 * 60 + 2) * 1000 + 34 * 10 = 62340 ms.
    long time = ((m.group(1) == null ? 0 : Long.parseLong(m.group(1))) * 60 + Long.parseLong(m.group(2))) * 1000
        + Long.parseLong(m.group(3)) * 10;
    assertTrue(time + " ms in a battle of " + wall + " ms", time > 0 && time <= wall);
    g.click(GamePage.button(g.part(SavePanel.class), 0));
    // Button 0 on the result starts the battle again, which shows as subStatus 3 or 2.
    g.waitFor(() -> g.applet.subStatus == 3 || g.applet.subStatus == 2, 8000, "battle again");
    g.playing();
    assertEquals(209, g.stage());
    g.waitFor(() -> (int) g.get("bfcnt") == 0, 3000, "the black cover lifted");
  }

  @Test
  public void a5_endingWithoutDojoTimesReturnsToTheTitle() throws Exception {
    toTitle();
    // 65535 in every slot means no dojo times, so the ending must skip the invitation.
    Arrays.fill((int[]) g.get("dojoTime"), 65535);
    // The password's stage is 2, yet enter waits for stage 208: starting at tile 38 leads straight
    // into the final battle.
    enter(password(2, 38, 26), 208);
    beatTheBoss();
    g.waitFor(() -> g.applet.gameStatus == MainApplet.GS_OP, 60000, "title");
    // subStatus 101 is the state in which the invitation panel is shown, so its absence means no
    // invitation.
    assertNotEquals(101, g.applet.subStatus);
  }
}
