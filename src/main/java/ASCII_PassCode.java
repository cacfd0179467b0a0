import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * セーブデータのバイト列とコピペできるASCII文字列(パスワード)の相互変換。
 * <pre>
 * 文字列 = 見出し(読めるまま、復元時は最後の「]」まで読み飛ばす) + 改行 + 本文
 * 本文   = initial(このゲームの印) + Base64(データ + CRC32(initial + データ)の4バイト)
 * </pre>
 * initial: the characters that mark a password as this game's; a text without them is refused.
 * inCode's int: the number of 4-character groups per line of the body.
 * Line breaks and white space in the body are ignored when decoding.
 */
class ASCII_PassCode {

  /** --- 符号化---
   *  ○ buf[off..off+len) を見出し付きの文字列にする。 */
  public String inCode(byte[] buf, int off, int len, char[] initial, String header, int n){
    byte[] data = Arrays.copyOfRange(buf, off, off + len + 4);
    long crc = check(initial, data, len);
    for(int i = 0; i < 4; i++) data[len + i] = (byte)(crc >> (i * 8));
    String body = new String(initial) + Base64.getEncoder().encodeToString(data);
    StringBuilder sb = new StringBuilder(header);
    for(int p = 0; p < body.length(); p += n * 4){
      sb.append("\r\n").append(body, p, Math.min(body.length(), p + n * 4));
    }
    return sb.toString();
  }

  /** --- 復元---
   *  ○ 書き換え・欠け・他のゲームの文字列は例外。 */
  public byte[] deCode(String text, char[] initial){
    String body = text.substring(text.lastIndexOf(']') + 1).replaceAll("\\s", "");
    String sign = new String(initial);
    if(!body.startsWith(sign)) throw new IllegalArgumentException("違うゲームのパスワード");
    String code = body.substring(sign.length());
    byte[] data = Base64.getDecoder().decode(code);
    int len = data.length - 4;
    if(len < 0 || !Base64.getEncoder().encodeToString(data).equals(code))
      throw new IllegalArgumentException("パスワードの書式");
    long crc = 0;
    for(int i = 0; i < 4; i++) crc |= (data[len + i] & 0xFFL) << (i * 8);
    if(crc != check(initial, data, len)) throw new IllegalArgumentException("パスワードの書き換え");
    return Arrays.copyOf(data, len);
  }

  private static long check(char[] initial, byte[] data, int len){
    CRC32 crc = new CRC32();
    for(char c : initial) crc.update(c);
    crc.update(data, 0, len);
    return crc.getValue();
  }
}
