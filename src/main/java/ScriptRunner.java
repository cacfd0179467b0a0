/**
 * Wraps a ScriptRate and a Formular, both built around the same ScriptRunManager, and passes most
 * calls on to the rate. Loading is asynchronous: readScript clears readScript and starts a
 * ScriptReadThread with flag 0, and scriptReadComplete stores the text only for flag 0; volatile
 * makes that write visible to the polling thread. Callers should wait for isReadComplete before
 * throwReadScript, or null is passed on, and a failed read also leaves null so isReadComplete
 * stays false. render and interruptScript print a ScriptException and go on, while
 * interruptScriptE passes it up.
 */
class ScriptRunner implements ScriptReadListener {
  /** --- 変数---   */
  private ScriptRate rate;
  private String RPL_List[][] = null;
  private volatile String readScript;
  private Formular formular;
  /** --- コンストラクタ---
   *  ○ 式評価器とスクリプト実行器を作成。             */
  public ScriptRunner(ScriptRunManager iSrm){
    formular = new Formular(iSrm);
    rate = new ScriptRate(this,iSrm,formular);
  }
  /** --- スクリプト実行投げ込み---
   *  ○  iStr : 実行したい文字列。   */
  public void throwScript(String iStr){
    rate.throwScript(iStr);
  }
  /** --- 強制中断---
   *  ○ 例外は出力して握りつぶす   */
  public void interruptScript(String iScPrm){
    try{
      rate.interrupt(iScPrm);
    }catch(ScriptException e){
      System.out.println("<interruptsScript>"+e);
    }
  }
  /** --- 強制中断---
   *  ○ 例外をスローする   */
  public void interruptScriptE(String iScPrm)throws ScriptException{
    rate.interrupt(iScPrm);
  }
  /** --- スクリプトの読み込み---
   *  ○ 別スレッドで読み込み、完了はscriptReadCompleteで受け取る   */
  public void readScript(String iName){
    readScript = null;
    new ScriptReadThread(iName,this,0);
  }
  /** --- 読み込んだスクリプトの実行---   */
  public void throwReadScript(){
    throwScript(readScript);
  }
  /** --- スクリプト実行作業---   */
  public void render(){
    try{
    rate.render();
    }catch(ScriptException e){
      System.out.println("<ScriptRunner.render>"+e);
    }
  }
  public void showMemory(){
    rate.showMemory();
  }
  public void reset(){
    rate.reset();
  }
  public void lineDisable(){
    rate.lineDisable();
  }
  public void setRPL_List(String iRPL[][]){
    RPL_List = iRPL;
  }
  public String[][] getRPL_List(){
    return RPL_List;
  }
  /** --- 全終了---   */
  public boolean isAllEnd(){
    return rate.isAllEnd();
  }
  /** --- スクリプト読み込み完了判定---   */
  public boolean isReadComplete(){
    return readScript != null;
  }
  public void scriptReadComplete(String iStr,int iFlag){
    if(iFlag == 0) readScript = iStr;
  }
}
