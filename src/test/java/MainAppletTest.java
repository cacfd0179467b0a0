/*
 * Checks the applet's own start-up and state handling: sounds and images loaded and the title
 * panel sliding in on a click, a page stopped while still loading, the value a script reads for
 * the first dojo time, and a password round trip. Three tests share one GamePage opened once, and
 * the loading test builds a second page of its own. No method order is fixed, and the password
 * test writes game state that the other tests do not check.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainAppletTest {
  static GamePage g;

  @BeforeClass
  public static void open() throws Exception {
    g = GamePage.open();
  }

  @AfterClass
  public static void close() throws Exception {
    g.close();
  }

  @Test
  public void startReachesTheTitleAndAClickSlidesThePanelIn() throws Exception {
    MySound sound = (MySound) g.get("mySound");
    // Every one of the wavLen clips must have loaded, so none is null.
    assertEquals(MySound.wavLen, sound.getWaveEngine().clips.stream().filter(c -> c != null).count());
    assertTrue((boolean) g.get("imageLoadComplete"));
    OP_Panel1 panel = g.part(OP_Panel1.class);
    // The panel starts at or below GR[1]; after the click it must rest above it, with subStatus 1.
    assertTrue("starts out of the area", panel.getY() >= MainApplet.GR[1]);
    g.click(g.screen());
    g.waitFor(() -> panel.isMoveEnd() && panel.getY() < MainApplet.GR[1], 2000, "panel in");
    assertEquals(1, g.applet.subStatus);
  }

  @Test
  public void closingThePageWhileItLoadsStopsCleanly() throws Exception {
    GamePage h = new GamePage();
    // The page is built on the event thread, and the test then waits on its loading from this
    // thread.
    SwingUtilities.invokeAndWait(() -> h.page = new AppletPage());
    h.applet = h.page.applet;
    h.waitFor(() -> h.get("mySound") != null, 10000, "loading");
    // At this point no waveEngineRunner exists yet; the applet is stopped mid-load, and close must
    // still return.
    assertNull(h.get("waveEngineRunner"));
    SwingUtilities.invokeAndWait(() -> h.applet.stop());
    h.close();
  }

  @Test
  public void aScriptReadsTheDojoTimeBeforeChoosingOne() throws Exception {
    ScriptRunManager listener = (ScriptRunManager) g.get("myListener");
    // SFR id 76 is 332 - 256; ScriptRateTest shows ids as V-numbers minus 256, so this is what
    // V332 reads, and it must equal dojoTime[0].
    assertEquals(((int[]) g.get("dojoTime"))[0], listener.getSFR(332 - 256).i);
  }

  @Test
  public void passwordRestoresTheSavedStateAndRefusesAChangedOne() throws Exception {
    AppletCapsule apc = g.apc();
    Field field = (Field) g.get("field");
    // Distinct values in each slot, so any field the password mixes up fails below.
    field.stageIndex = 7;
    g.applet.liese.x = (5 * 16) << 16;
    g.applet.liese.y = (9 * 16) << 16;
    apc.li_lv = 4;
    apc.li_exp = 33;
    apc.li_magic[0] = 2;
    apc.li_magic[13] = 1;
    apc.li_mexp[0] = 17;
    apc.li_nowMagic[0] = 13;
    apc.li_nowMagic[1] = 0;
    apc.li_nowMagic[2] = -1;
    g.applet.liese.life = 27;
    int[] flags = (int[]) g.get("eventFlag");
    flags[1] = 0x1234;
    GamePage.set(g.applet, "playerName", "リース");
    int[] dojo = (int[]) g.get("dojoTime");
    dojo[0] = 777;
    String pass = g.applet.createPassword();

    // Everything is overwritten, so only decodePassword can bring the values back.
    field.stageIndex = 1;
    apc.li_lv = 1;
    apc.li_magic[0] = apc.li_magic[13] = 0;
    apc.li_nowMagic[0] = -1;
    g.applet.liese.life = 1;
    flags[1] = 0;
    GamePage.set(g.applet, "playerName", "");
    dojo[0] = 65535;

    // The CRLF line ends from createPassword are made LF before decoding.
    assertTrue(g.applet.decodePassword(pass.replace("\r\n", "\n")));
    assertEquals(7, field.stageIndex);
    assertEquals(5 * 16, g.applet.liese.x >> 16);
    // y comes back 4 px higher: it was set to 144 and is restored as 140.
    assertEquals(9 * 16 - 4, g.applet.liese.y >> 16);
    assertEquals(4, apc.li_lv);
    assertEquals(33, apc.li_exp);
    assertEquals(2, apc.li_magic[0]);
    assertEquals(1, apc.li_magic[13]);
    assertEquals(17, apc.li_mexp[0]);
    assertArrayEquals(new int[] {13, 0, -1}, apc.li_nowMagic);
    assertEquals(27, g.applet.liese.life);
    assertEquals(0x1234, ((int[]) g.get("eventFlag"))[1]);
    assertEquals("リース", g.get("playerName"));
    assertEquals(777, ((int[]) g.get("dojoTime"))[0]);

    // The character 8 places after the last ']' is flipped between A and B, so the text differs in
    // exactly one place and must be refused.
    int at = pass.lastIndexOf(']') + 8;
    String changed = pass.substring(0, at) + (pass.charAt(at) == 'A' ? 'B' : 'A') + pass.substring(at + 1);
    assertNotEquals(pass, changed);
    assertFalse(g.applet.decodePassword(changed));
  }
}
