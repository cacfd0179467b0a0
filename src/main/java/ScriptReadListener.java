/**
 * Receives loaded script text, or null on failure, with the caller's flag.
 */
interface ScriptReadListener {
  /** --- スクリプト読み込み完了の通知---------------------------------------------------
   *  ○ 第一引数は読み込んだスクリプト（失敗時null）、第二引数は読み込み時のフラグ。   */
  public void scriptReadComplete(String iStr,int iFlag);    
}
