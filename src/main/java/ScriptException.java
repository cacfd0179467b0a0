//スクリプト例外用クラス
class ScriptException extends Exception{
  /** --- 例外の種類---   */
  public static final int ILLEGAL_SEQUENCE = 0;
  /**
   * Codes run from 0 to 16 without gaps, so they index EX_NAME, which has 17 entries.
   */
  public static final int ILLEGAL_OPERATOR = 1;
  public static final int FULL_STACK = 2;
  public static final int NULL_STACK = 3;
  public static final int NOT_NUMBER = 4;
  public static final int ILLEGAL_SFR_INDEX = 5;
  public static final int SYNTAX_EXCEPTION = 6;
  public static final int VALUE_TYPE_EXCEPTION = 7;
  public static final int OUTSIDE_VARIABLE_INDEX = 8;
  public static final int NOT_DEFINED_INSTRUCTION = 9;
  public static final int MISSING_OPERAND = 10;
  public static final int NOT_FIND_FLAGNAME = 11;
  public static final int VALUE_EXCEPTION = 12;
  public static final int NOT_FIND_LABEL = 13;
  public static final int FULL_PC_STACK = 14;
  public static final int EMPTY_PC_STACK = 15;
  public static final int OUTSIDE_PGM = 16;
  public static final String EX_NAME[] = {"ILLEGAL_SEQUENCE","ILLEGAL_OPERATOR","FULL_STACK","EMPTY_STACK","NOT_NUMBER","ILLEGAL_SFR_INDEX"
  ,"SYNTAX_ERROR","VALUE_TYPE_ERROR","OUTSIDE_VARIABLE_INDEX","NOT_DEFINED_INSTRUCTION","MISSING_OPERAND",
  "NOT_FIND_FLAGNAME","VALUE_ERROR","NOT_FIND_LABEL","FULL_PGM_STACK","EMPTY_PGM_STACK", "OUTSIDE_PGM"};
  /**
   * str holds the detail text because the superclass gets no message.
   */
  private String str;
  private int type;
  /**
   * super() leaves getMessage null, so toString below carries the detail itself.
   */
  public ScriptException(String iStr,int iType){
    super();
    str = iStr;
    type = iType;
  }
  public String toString(){
    // With a null message, super.toString() is just the class name, so ("bad",6) prints
    // "ScriptException:bad[6]".
    return super.toString()+":"+str+"["+type+"]";
  }
  /**
   * The code can be used to look up EX_NAME or to branch on the kind of error.
   */
  public int getType(){
    return type;
  }
}
