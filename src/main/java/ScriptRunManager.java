/** ----------スクリプトの実行を管理するクラスが備えておくべきメソッド-------------------
 *  ○ スクリプト実行環境を管理するのが本クラスの実装元。
 *  ○ SFRの読み込みと書き込みなどゲームとの出入り口となるメソッド。 */
interface ScriptRunManager {
  /**
   * Index-based read and write of game values as DataCapsule objects; either call may throw
   * ScriptException.
   */
  public ScriptRate.DataCapsule getSFR(int iIndex) throws ScriptException;
  public void setSFR(int iIndex,ScriptRate.DataCapsule iCap) throws ScriptException;
}
