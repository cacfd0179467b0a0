/*
 * Runs a tab-separated script one frame at a time. throwScript keeps the lines that matter, maps
 * each label to an index in that list and loads the name table; render then calls execute until a
 * WAIT yields, the run stops or MAX_STEP steps pass. Every destination and expression first goes
 * through replace, which turns names into V numbers, and Formular evaluates the result against
 * vdata and lvdata, the arrays handed to it once in the constructor. interrupt pushes the current
 * place and wait, and end pops them, so END returns from an interrupt and otherwise stops the
 * script. throwScript must come first: until then labels is empty and pc is -1.
 */
import java.util.ArrayList;
import java.util.HashMap;

/**
 * スクリプト実行器。ScriptRunnerが作り、throwScriptで渡された文字列を1フレームずつ実行する。
 * <pre>
 * 書式: 改行(\r\n, \n, \r)で行、TABで列に分ける。列は ラベル / 命令 / 行き先 / 値。
 *   #SCRIPT_STARTより前の行はヘッダ。本文中の#行とFSET行は何もしない。ラベルだけの行は次の命令に付く。
 *   行き先はRPL_LISTの名前かV番号(0-223大域変数, 224-255局所変数, 256以上はsetSFR(n-256))。
 *   STORE 行き先 式     Formularで評価した値を書き込む。
 *   RBSTR 行き先 a,b,c  リテラルの並びを順に一つずつ書き込む。
 *   WAIT  n             nフレーム休む。
 *   JUMP  ラベル [式]   式がないか、0でも空でもなければラベルへ飛ぶ。
 *   END                 割り込み前の場所へ戻る。なければ停止。
 * </pre>
 */
class ScriptRate {
  /** --- スクリプトの値(0:int 1:double 2:String)--- */
  static class DataCapsule {
    public int type;
    public int i;
    public double d;
    public String s;
    public DataCapsule(){
      type = 0;
      i = 0;
      d = 0;
    }
    public DataCapsule(DataCapsule iCap){
      type = iCap.type;
      i = iCap.i;
      d = iCap.d;
      s = iCap.s;
    }
    /**
     * Quotes strings, so showMemory tells "1" from 1.
     */
    public String toString(){
      return type == 0 ? Integer.toString(i) : type == 1 ? Double.toString(d) : "\"" + s + "\"";
    }
  }

  /**
   * V numbers map by range as store works it out: V230 is lvdata[6], and V260 goes to setSFR(4).
   */
  public static final int GLOBAL_LEN = 224, LOCAL_LEN = 32;
  /** 割り込みで保持できる場所の数 */
  public static final int MAX_PC_STACK = 16;
  /** 1フレームで実行する命令数の上限 */
  public static final int MAX_STEP = 4096;

  private ScriptRunner runner;
  private ScriptRunManager srm;
  private Formular formular;
  private DataCapsule vdata[] = new DataCapsule[GLOBAL_LEN];
  private DataCapsule lvdata[] = new DataCapsule[LOCAL_LEN];
  /**
   * Only kept lines, each split into at most four columns, so the value column keeps any further
   * tabs.
   */
  private ArrayList<String[]> lines = new ArrayList<String[]>();
  /**
   * Maps a label to an index in lines, not to a source line number.
   */
  private HashMap<String,Integer> labels = new HashMap<String,Integer>();
  private HashMap<String,String> names = new HashMap<String,String>();
  /** 次に実行する命令(-1:停止中) */
  private int pc = -1;
  private int wait = 0;
  /**
   * Set by WAIT, or by end when it restores a pending wait, to stop the current frame's loop.
   */
  private boolean yield;
  private int pcStack[] = new int[MAX_PC_STACK], waitStack[] = new int[MAX_PC_STACK];
  private int sp = 0;

  public ScriptRate(ScriptRunner iRunner,ScriptRunManager iSrm,Formular iFormular){
    runner = iRunner;
    srm = iSrm;
    formular = iFormular;
    // reset fills both arrays before Formular receives them; later resets replace the elements but
    // keep the arrays, so Formular keeps seeing current values.
    reset();
    formular.setScriptContext(vdata, lvdata);
  }

  /** --- スクリプトの投げ込み(先頭の命令で待機し、実行はrenderで)--- */
  public void throwScript(String iStr){
    // A null script leaves the old script and its state untouched.
    if(iStr == null) return;
    lines.clear();
    labels.clear();
    names.clear();
    String rpl[][] = runner.getRPL_List();
    if(rpl != null) for(String r[] : rpl) names.put(r[0], r[1]);
    // \r\n is tried first, so CRLF counts as one break; the -1 keeps trailing empty strings.
    String all[] = iStr.split("\r\n|\n|\r", -1);
    int start = 0;
    // Without a #SCRIPT_START line, start stays 0 and every line is body.
    for(int n = 0; n < all.length; n++){
      if(all[n].trim().equals("#SCRIPT_START")){
        start = n + 1;
        break;
      }
    }
    for(int n = start; n < all.length; n++){
      // These checks don't trim, so an indented # line is kept and fails as a bad label when it
      // runs.
      if(all[n].startsWith("#") || all[n].startsWith("FSET")) continue;
      String col[] = all[n].split("\t", 4);
      // Taken before the add, so a label sharing its line with an instruction points at that line,
      // a bare label points at the next kept line, and a label after the last instruction points
      // at lines.size(), which execute rejects. The first of two equal labels wins.
      if(col[0].startsWith("*")) labels.putIfAbsent(col[0].substring(1).trim(), lines.size());
      // A first column that is no label is kept, so running it raises SYNTAX_EXCEPTION.
      if(!col[0].startsWith("*") && !col[0].trim().isEmpty()
         || col.length > 1 && !col[1].trim().isEmpty()) lines.add(col);
    }
    // Locals are cleared for each script; globals persist until reset.
    for(int n = 0; n < LOCAL_LEN; n++) lvdata[n] = new DataCapsule();
    // Saved interrupt places are dropped, and the first line waits for the next render.
    sp = 0;
    wait = 0;
    pc = 0;
  }

  /** --- 1フレーム分の実行(WAIT、停止、上限まで)--- */
  public void render() throws ScriptException{
    if(pc < 0) return;
    // WAIT n sets wait to n, and each later frame decrements it, running only once it reaches 0.
    // So WAIT 3 resumes on the third render after it, while WAIT 0 and WAIT 1 both resume on the
    // next render; a negative wait runs at once.
    if(wait > 0 && --wait > 0) return;
    yield = false;
    // A loop with no WAIT stops after MAX_STEP steps and carries on from pc in the next frame.
    for(int step = 0; pc >= 0 && !yield && step < MAX_STEP; step++){
      try{
        execute();
      }catch(ScriptException e){
        // The failed run ends as END would, returning to a saved place or stopping, before the
        // error goes up.
        end();
        throw e;
      }
    }
  }

  private void execute() throws ScriptException{
    // Also raised when a script runs past its last line without END.
    if(pc >= lines.size()) throw new ScriptException("プログラムの外 " + pc, ScriptException.OUTSIDE_PGM);
    String col[] = lines.get(pc);
    // The place moves on first, so an interrupt raised while this line runs resumes after it.
    pc++;
    if(!col[0].startsWith("*") && !col[0].trim().isEmpty())
      throw new ScriptException("ラベルの書式 " + col[0], ScriptException.SYNTAX_EXCEPTION);
    // A line that passed the label check was kept for its second column, so col[1] exists here.
    String op = col[1].trim();
    String dest = col.length > 2 ? col[2].trim() : "";
    String value = col.length > 3 ? col[3].trim() : "";
    if(op.equals("END")){
      end();
    }else if(op.equals("WAIT")){
      DataCapsule c = assess(operand(op, dest));
      if(c.type == 2) throw new ScriptException("WAIT " + dest, ScriptException.NOT_NUMBER);
      // A double is truncated, so 2.9 waits as 2.
      wait = c.type == 0 ? c.i : (int)c.d;
      yield = true;
    }else if(op.equals("JUMP")){
      // The label is looked up before the condition, so a missing label fails even when the jump
      // would not be taken.
      Integer at = label(operand(op, dest));
      if(value.isEmpty() || isTrue(assess(value))) pc = at;
    }else if(op.equals("STORE")){
      // The destination is checked before the expression is evaluated.
      int v = variable(operand(op, dest));
      store(v, assess(operand(op, value)));
    }else if(op.equals("RBSTR")){
      int v = variable(operand(op, dest));
      ArrayList<DataCapsule> list = literals(operand(op, value));
      // Each literal is stored in turn to the same place. For a V number only the last stays, so
      // RBSTR V5 1,2,3 leaves V5 at 3, while setSFR receives all three.
      for(DataCapsule c : list) store(v, c);
    }else{
      throw new ScriptException("未定義の命令 " + op, ScriptException.NOT_DEFINED_INSTRUCTION);
    }
  }

  /** --- 割り込み(今の場所を保持してラベルへ)--- */
  public void interrupt(String iLabel) throws ScriptException{
    // Looked up first, so a missing label fails with nothing changed.
    int at = label(iLabel);
    // A stopped script saves nothing, so the label's END stops it again.
    if(pc >= 0){
      // A seventeenth nested interrupt fails and leaves the stack as it was.
      if(sp >= MAX_PC_STACK) throw new ScriptException("割り込みが深すぎる " + iLabel, ScriptException.FULL_PC_STACK);
      pcStack[sp] = pc;
      waitStack[sp] = wait;
      sp++;
    }
    pc = at;
    // The label runs on the next render without waiting; the old wait is saved and resumes on
    // return.
    wait = 0;
  }

  /** 今の実行を終え、保持した場所があれば戻る */
  private void end(){
    if(sp > 0){
      sp--;
      pc = pcStack[sp];
      wait = waitStack[sp];
      // A restored wait pauses this frame, so the countdown continues where it left off.
      if(wait > 0) yield = true;
    }else{
      pc = -1;
    }
  }

  /** --- 保持した場所を捨て、今の実行を本線にする--- */
  public void lineDisable(){
    // With no saved places, the current run's END stops the script instead of returning.
    sp = 0;
  }

  public void reset(){
    for(int n = 0; n < GLOBAL_LEN; n++) vdata[n] = new DataCapsule();
    for(int n = 0; n < LOCAL_LEN; n++) lvdata[n] = new DataCapsule();
    pc = -1;
    sp = 0;
    wait = 0;
  }

  public void showMemory(){
    for(int n = 0; n < GLOBAL_LEN; n++) System.out.println("V" + n + "=" + vdata[n]);
    for(int n = 0; n < LOCAL_LEN; n++) System.out.println("V" + (n + GLOBAL_LEN) + "=" + lvdata[n]);
  }

  public boolean isAllEnd(){
    return pc < 0 && sp == 0;
  }

  private String operand(String op, String str) throws ScriptException{
    if(str.isEmpty()) throw new ScriptException(op + "の引数がない", ScriptException.MISSING_OPERAND);
    return str;
  }

  private int label(String iLabel) throws ScriptException{
    Integer at = labels.get(iLabel);
    if(at == null) throw new ScriptException("ラベルがない " + iLabel, ScriptException.NOT_FIND_LABEL);
    return at;
  }

  private int variable(String dest) throws ScriptException{
    String v = replace(dest);
    // After replacement the text must be exactly V and digits; a name mapped to V10 gives 10.
    if(!v.matches("V[0-9]+")) throw new ScriptException("行き先がない " + dest, ScriptException.NOT_FIND_FLAGNAME);
    return Integer.parseInt(v.substring(1));
  }

  private void store(int v, DataCapsule c) throws ScriptException{
    if(v < GLOBAL_LEN) vdata[v] = c;
    else if(v < GLOBAL_LEN + LOCAL_LEN) lvdata[v - GLOBAL_LEN] = c;
    else srm.setSFR(v - GLOBAL_LEN - LOCAL_LEN, c);
  }

  private DataCapsule assess(String expr) throws ScriptException{
    DataCapsule c = formular.formulaAssessment(replace(expr));
    // Formular returns null for an expression it can't parse.
    if(c == null) throw new ScriptException("式の書式 " + expr, ScriptException.SYNTAX_EXCEPTION);
    return c;
  }

  private static boolean isTrue(DataCapsule c){
    return c.type == 0 ? c.i != 0 : c.type == 1 ? c.d != 0 : !c.s.isEmpty();
  }

  /** 「,」区切りのリテラルを読む */
  private ArrayList<DataCapsule> literals(String str) throws ScriptException{
    ArrayList<DataCapsule> list = new ArrayList<DataCapsule>();
    int n = 0;
    while(true){
      while(n < str.length() && str.charAt(n) == ' ') n++;
      DataCapsule c = new DataCapsule();
      int e;
      try{
        // getData returns the index just past the literal it read into c; a throw counts as
        // reading nothing.
        e = Formular.getData(c, str, n);
      }catch(RuntimeException ex){
        e = n;
      }
      // Reading nothing, or a token that opens with a quote but doesn't give a string, is not a
      // literal.
      if(e == n || str.charAt(n) == '"' && c.type != 2)
        throw new ScriptException("リテラルでない " + str.substring(n), ScriptException.NOT_NUMBER);
      list.add(c);
      while(e < str.length() && str.charAt(e) == ' ') e++;
      if(e >= str.length()) return list;
      // After a literal, anything other than spaces and then a comma fails here.
      if(str.charAt(e) != ',') throw new ScriptException("「,」がない " + str, ScriptException.SYNTAX_EXCEPTION);
      n = e + 1;
    }
  }

  private static boolean isNameChar(char c, boolean first){
    return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || !first && c >= '0' && c <= '9';
  }

  /** 文字列リテラルの外にある名前をV番号に置き換える */
  private String replace(String str) throws ScriptException{
    // With hp named as V10, hp+1 becomes V10+1, while "hp" inside quotes is left alone.
    StringBuilder sb = new StringBuilder();
    int n = 0, len = str.length();
    while(n < len){
      char c = str.charAt(n);
      int e = n + 1;
      if(c == '"'){
        // An unclosed quote copies the rest of the text.
        e = str.indexOf('"', n + 1) + 1;
        if(e <= 0) e = len;
        sb.append(str, n, e);
      }else if(isNameChar(c, false)){
        while(e < len && isNameChar(str.charAt(e), false)) e++;
        // A word is a whole run of letters, digits and underscores, so hp2 is not hp, and a run
        // starting with a digit, such as 12, passes unless it is named.
        String w = str.substring(n, e);
        String r = names.get(w);
        // Formular's own letters (V, M, RD, I:, D:, S:) and numbers pass unchanged.
        if(r == null && isNameChar(c, true) && !w.matches("(V|M|RD|I|D|S)+[0-9]*"))
          throw new ScriptException("名前がない " + w, ScriptException.NOT_FIND_FLAGNAME);
        sb.append(r == null ? w : r);
      }else{
        sb.append(c);
      }
      n = e;
    }
    return sb.toString();
  }
}
