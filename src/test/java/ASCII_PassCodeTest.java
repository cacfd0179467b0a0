/*
 * Checks that ASCII_PassCode returns the same save data from its text however line breaks and
 * leading spaces change, and that it refuses altered, cut, empty or foreign texts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ASCII_PassCodeTest {
  static final char[] INITIAL = {'0', '1', '2'};
  final ASCII_PassCode pc = new ASCII_PassCode();

  byte[] data() {
    // Longer than any length used, so inCode's copy of len + 4 bytes stays inside it; only the
    // first 256 bytes carry a pattern.
    byte[] b = new byte[2048];
    for (int i = 0; i < 256; i++) b[i] = (byte) (i * 7);
    return b;
  }

  @Test
  public void roundTripWithAndWithoutLineBreaks() {
    for (int len : new int[] {90, 256}) {
      String text = pc.inCode(data(), 0, len, INITIAL, "[魔女みならい:Lv3:リース:ver2.2:データファイル]", 12);
      assertTrue(text.startsWith("[魔女みならい:Lv3:リース:ver2.2:データファイル]\r\n"));
      byte[] want = java.util.Arrays.copyOf(data(), len);
      assertArrayEquals(want, pc.deCode(text, INITIAL));
      assertArrayEquals(want, pc.deCode(text.replaceAll("\r|\n", ""), INITIAL));
      assertArrayEquals(want, pc.deCode("  " + text.replace("\r\n", "\n") + "\n", INITIAL));
    }
  }

  void refused(String text, char[] initial) {
    // Any exception counts as a refusal.
    try {
      pc.deCode(text, initial);
      fail("accepted " + text);
    } catch (Exception expected) {
    }
  }

  @Test
  public void changedCutOrForeignTextsAreRefused() {
    String text = pc.inCode(data(), 0, 90, INITIAL, "[h]", 12);
    // Ten characters past the ], beyond the line break and the three-character mark, so the change
    // lands in the Base64 body.
    int at = text.indexOf(']') + 10;
    char c = text.charAt(at);
    refused(text.substring(0, at) + (c == 'A' ? 'B' : 'A') + text.substring(at + 1), INITIAL);
    refused(text.substring(0, text.length() - 3), INITIAL);
    refused(text, new char[] {'0', '1', '3'});
    refused(pc.inCode(data(), 0, 90, new char[] {'9', '9', '9'}, "[h]", 12), INITIAL);
    refused("", INITIAL);
  }
}
