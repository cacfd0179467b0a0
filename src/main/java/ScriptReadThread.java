/*
 * Loads a script resource from "spt/<name>", relative to this class, on its own thread. It reads
 * byte by byte into a growing buffer and turns the bytes into a String with the platform default
 * charset. It then hands the result to the listener on this same thread: the text on success, null
 * on any exception.
 */
import java.io.IOException;
import java.io.InputStream;

class ScriptReadThread extends Thread {
  /** --- 変数---   */
  private String fileName;
  private ScriptReadListener srl;
  private int status;
  /** --- コンストラクタ---
   *  ○ スレッドを起動する。             */
  public ScriptReadThread(String iFileName,ScriptReadListener iSrl,int iStatus){
    fileName = iFileName;
    srl = iSrl;
    status = iStatus;
    // The thread starts from inside the constructor, so callers only construct it; the callback
    // runs on the new thread.
    start();
  }
  /** --- 読み込み---
   *  ○ 終了は読み込み完了通知で通知する。             */
  public void run(){
    // The buffer starts at 64 KiB; a longer file doubles it, 65536 to 131072 and so on.
    byte[] ba = new byte[65536];
    InputStream in = null;
    int c;
    int n = 0;
    String str = null;
    try {
      in = getClass().getResourceAsStream("spt/"+fileName);
      if (in == null) throw new IOException("ファイルが見つからない。spt/"+fileName);
      while((c = in.read())>=0) {
        // The buffer doubles when full, keeping room for the terminator.
        if(n + 1 >= ba.length) ba = java.util.Arrays.copyOf(ba, ba.length * 2);
        ba[n++] = (byte)c;
      }
      // The terminator byte lies outside the String, because only n bytes are converted.
      ba[n] = 0;            //終端
      str = new String(ba, 0, n);
    }catch(Exception e) {
      System.out.println("<ScriptReadThread.loadFile>"+e);
      // A missing resource, a read error or a failed conversion all end here with str null.
      str = null;
    }finally{
      try { if(in != null) in.close(); } catch(IOException e) { }
    }
    // Runs after the stream is closed, whether the read succeeded or not.
    srl.scriptReadComplete(str, status);
  }
}
