/*
 * Tests the script interpreter on its own, with a Recorder as the ScriptRunManager. Each render
 * advances the running scripts, STORE and RBSTR writes arrive as setSFR calls, and CLK reads come
 * from getSFR. NAMES maps script names to V-numbers, and the recorded ids show each one as the
 * V-number minus 256: MES is V295 and records as 39. The tests cover a full exported field script,
 * whole-word name replacement, click waits and interrupts, error codes together with the end of a
 * failing context, and reading a long script file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ScriptRateTest {
  /** Records every setSFR call as "id:value"; getSFR answers CLK (7) from click. */
  static class Recorder implements ScriptRunManager {
    List<String> calls = new ArrayList<String>();
    boolean click;
    public ScriptRate.DataCapsule getSFR(int id) throws ScriptException {
      ScriptRate.DataCapsule c = new ScriptRate.DataCapsule();
      // Any id other than 7 throws a ScriptException of type 5.
      if (id != 7) throw new ScriptException("get " + id, 5);
      // 0 while a click is pending and 1 otherwise; the reset lets each click be read only once.
      c.i = click ? 0 : 1;
      click = false;
      return c;
    }
    public void setSFR(int id, ScriptRate.DataCapsule c) {
      // Uses the capsule's text form, which quotes strings, as in 39:"hi".
      calls.add(id + ":" + c);
    }
  }

  static final String[][] NAMES = {{"MES", "V295"}, {"MESC", "V296"}, {"CH_X", "V288"},
      {"CH_X2", "V314"}, {"SE", "V262"}, {"BSET", "V273"}, {"CLK", "V263"}, {"FPRM", "V258"},
      {"FBLC", "V259"}, {"FATR", "V260"}, {"MBLC", "V269"}};

  Recorder rec;
  ScriptRunner runner;

  @Before
  public void setUp() {
    rec = new Recorder();
    // A new runner per test, so no script or wait carries over between tests.
    runner = new ScriptRunner(rec);
    runner.setRPL_List(NAMES);
  }

  void run(String body, int frames) {
    // A header line comes before #SCRIPT_START, so the runner must skip it.
    runner.throwScript("header\r\n#SCRIPT_START\r\n" + body);
    for (int i = 0; i < frames; i++) runner.render();
  }

  @Test
  public void exportedFieldRunsInOrderWithinEightRenders() {
    StringBuilder field = new StringBuilder("FSET\t0\r\n#SCRIPT_START\r\n\tRBSTR\tFPRM\t30,30,192,224,255,0\r\n");
    for (int j = 0; j < 30; j++) field.append("\tSTORE\tFBLC\t\"000000000000000000000000000001\"\r\n");
    field.append("\t\r\n");
    for (int j = 0; j < 30; j++) field.append("\tSTORE\tFATR\t\"ooooooooooooooooooooooooooooC0\"\r\n");
    field.append("\t\r\n\tRBSTR\tMBLC\t6,2,3,4,120,5,4,120,0,-1\r\n\t\r\n\tEND\r\n*MYDEAD\tEND\r\n\r\n*SW0\t\r\n\tEND\r\n");
    runner.throwScript("#SCRIPT_START\r\n" + field + "\r\n\tEND");
    for (int i = 0; i < 8; i++) runner.render();
    // 6 FPRM values, 30 FBLC rows, 30 FATR rows and 10 MBLC values make 76 calls, at indices 0-5,
    // 6-35, 36-65 and 66-75, all within 8 renders.
    assertEquals(6 + 30 + 30 + 10, rec.calls.size());
    assertEquals("2:30", rec.calls.get(0));
    assertEquals("2:0", rec.calls.get(5));
    assertEquals("3:\"000000000000000000000000000001\"", rec.calls.get(6));
    assertEquals("4:\"ooooooooooooooooooooooooooooC0\"", rec.calls.get(65));
    assertEquals("13:-1", rec.calls.get(75));
    assertTrue(runner.isAllEnd());
  }

  @Test
  public void namesAreReplacedAsWholeWordsOutsideStrings() {
    // MESC (40) must not be read as MES and CH_X2 (58) not as CH_X, names inside strings stay as
    // they are, a lone \r or \n ends a line, 0x1F gives 31, and 0x7FFFFFFF + 0 stays 2147483647.
    run("\tSTORE\tMESC\t1\n\tSTORE\tCH_X2\t2\r\tSTORE\tSE\t3\n\tSTORE\tBSET\t\"SE MES\"\n"
        + "\tSTORE\tMES\t\"CH_X\"+S:(1+M2)\n\tSTORE\tV300\t0x1F\n\tSTORE\tV301\t0x7FFFFFFF+0\n\tEND", 1);
    assertEquals("[40:1, 58:2, 6:3, 17:\"SE MES\", 39:\"CH_X-1\", 44:31, 45:2147483647]", rec.calls.toString());
  }

  @Test
  public void clickWaitAndInterruptResumeAfterEnd() throws ScriptException {
    // V0 becomes 5, then WAIT 1 and JUMP back to W for as long as CLK reads nonzero, so 3 renders
    // without a click write nothing.
    run("\tSTORE\tV0\t5\n*W\tWAIT\t1\n\tJUMP\tW\tCLK\n\tSTORE\tMES\tV0\n\tEND\n*TALK\tSTORE\tMES\t\"hi\"\n\tEND", 3);
    assertTrue(rec.calls.isEmpty());
    // The interrupt runs TALK within one render and then returns to the waiting loop.
    runner.interruptScriptE("TALK");
    runner.render();
    assertEquals("[39:\"hi\"]", rec.calls.toString());
    // The click makes CLK read 0, so within two renders the loop falls through and writes V0's 5
    // to MES.
    rec.click = true;
    runner.render();
    runner.render();
    assertEquals("[39:\"hi\", 39:5]", rec.calls.toString());
    assertTrue(runner.isAllEnd());
  }

  /**
   * A lone ScriptRate with its own Recorder and owner is rendered directly, so its exception
   * reaches the test.
   */
  void assertError(String body, int code) {
    Recorder r = new Recorder();
    ScriptRunner owner = new ScriptRunner(r);
    owner.setRPL_List(NAMES);
    ScriptRate rate = new ScriptRate(owner, r, new Formular(r));
    rate.throwScript("#SCRIPT_START\n" + body);
    try {
      rate.render();
      fail("no error for " + body);
    } catch (ScriptException e) {
      assertEquals(body, code, e.getType());
    }
    // A second render must not throw again, since the failing context has ended.
    try {
      rate.render();
    } catch (ScriptException e) {
      fail("the failing context ran again: " + body);
    }
  }

  @Test
  public void errorsCarryTheirCodesAndEndTheContext() throws ScriptException {
    assertError("\tPUSH\tV0\t1", ScriptException.NOT_DEFINED_INSTRUCTION);
    assertError("\tSTORE\tV0", ScriptException.MISSING_OPERAND);
    assertError("\tSTORE\tNOPE\t1", ScriptException.NOT_FIND_FLAGNAME);
    assertError("\tSTORE\tV0\tNOPE+1", ScriptException.NOT_FIND_FLAGNAME);
    assertError("\tSTORE\tV0\t1/0", ScriptException.VALUE_EXCEPTION);
    assertError("\tRBSTR\tMES\t1,x", ScriptException.NOT_NUMBER);
    assertError("\tWAIT\t\"a\"", ScriptException.NOT_NUMBER);
    // A line that starts with a bare name and no '*', the form labels take elsewhere.
    assertError("LABEL\tEND", ScriptException.SYNTAX_EXCEPTION);
    assertError("\tRBSTR\tMES\t1 2", ScriptException.SYNTAX_EXCEPTION);
    assertError("\tJUMP\tNOWHERE", ScriptException.NOT_FIND_LABEL);
    // STORE with no END runs past the program's last line.
    assertError("\tSTORE\tV0\t1", ScriptException.OUTSIDE_PGM);
    assertEquals("NOT_NUMBER", ScriptException.EX_NAME[ScriptException.NOT_NUMBER]);
    assertEquals("OUTSIDE_PGM", ScriptException.EX_NAME[ScriptException.OUTSIDE_PGM]);
    try {
      // An interrupt to a label that does not exist.
      runner.throwScript("#SCRIPT_START\n\tWAIT\t9\n\tEND\n*L\tEND");
      runner.interruptScriptE("NONE");
      fail();
    } catch (ScriptException e) {
      assertEquals(ScriptException.NOT_FIND_LABEL, e.getType());
    }
    try {
      // MAX_PC_STACK + 1 interrupts to L, all made while the main script waits, must overflow the
      // stack.
      for (int i = 0; i <= ScriptRate.MAX_PC_STACK; i++) runner.interruptScriptE("L");
      fail();
    } catch (ScriptException e) {
      assertEquals(ScriptException.FULL_PC_STACK, e.getType());
    }
  }

  @Test
  public void aScriptOver64KiBIsRead() throws Exception {
    // The file goes next to spt/initial.spt so that readScript finds it by name.
    File dir = new File(ScriptRunner.class.getResource("spt/initial.spt").toURI()).getParentFile();
    File big = new File(dir, "big.spt");
    StringBuilder text = new StringBuilder("#SCRIPT_START\r\n");
    while (text.length() < 70000) text.append("\tSTORE\tV0\t1\r\n");
    Files.write(big.toPath(), text.toString().getBytes("UTF-8"));
    try {
      runner.readScript("big.spt");
      long until = System.currentTimeMillis() + 5000;
      while (!runner.isReadComplete() && System.currentTimeMillis() < until) Thread.sleep(10);
      assertTrue(runner.isReadComplete());
    } finally {
      // Deleted even when the read fails, so the resource folder keeps no test script.
      big.delete();
    }
  }
}
