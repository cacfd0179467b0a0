/*
 * Builds the centred start dialog: two start buttons, a password button, a close button and a text
 * area for the password. Each button is a LinkImage built with its own MainApplet status constant
 * and the shared StatusListener. The text area is the only holder of the typed text, and other
 * code reads or fills it through getPassText and setPassText. The panel's own images come later
 * through imageSet.
 */
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OP_Panel1 extends Panel3 {
  /** --- パネルの変数---
   *  □ 決定や終了後に外部への指令も返す。
   *  ○ 入力された文字列はテキストエリアが保持する。    */
  private StatusListener current;
  /**
   * Each button gets a different ST_OP_* constant but the same listener.
   */
  private LinkImage initStart,normalStart,passStart,cancel;
  private TextArea passArea;
  /**
   * WIDTH and HEIGHT set both the panel size and its centring offset.
   */
  private static final int WIDTH = 280;
  private static final int HEIGHT = 293;
  /** --- コンストラクタ---
   *  ○ 画面の中央を基準とする。   */
  public OP_Panel1(StatusListener iCur){
    // Left edge is half the screen width minus half the panel width, in integer division; a GR[0]
    // of 640 gives 320-140 = 180.
    super(MainApplet.GR[0]/2-WIDTH/2,MainApplet.GR[1]/2-HEIGHT/2,WIDTH,HEIGHT,2,true);
    // With no layout manager, the setBounds calls below are absolute positions inside the panel.
    setLayout(null);
    current = iCur;
    initStart = new LinkImage(MainApplet.ST_OP_GAME_INIT_START, current);
    normalStart = new LinkImage(MainApplet.ST_OP_GAME_START, current);
    passStart = new LinkImage(MainApplet.ST_OP_GAME_PASS_START, current);
    cancel = new LinkImage(MainApplet.ST_OP_GAME_CLOSE_PASS, current);
    passArea = new TextArea();
    // 配置
    initStart.setBounds(1, 56, 139, 40);
    // The second start button begins at 140, where the first (1+139) ends, and reaches 279 inside
    // the 280 width.
    normalStart.setBounds(140, 56, 139, 40);
    passStart.setBounds(1, 272, 152, 20);
    cancel.setBounds(207, 272, 72, 20);
    // The area spans y 98 to 271, just below the start buttons (56+40 = 96) and just above the
    // bottom row at 272.
    passArea.setBounds(3, 98, 274, 173);
    // マウスイベント
    passArea.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent arg0) {
        // Focus comes first so that typing after the click replaces the whole selected text.
        passArea.requestFocusInWindow();
        passArea.selectAll();     // クリック時自動的に選択状態にする。
      }
    });
    add(initStart);
    add(normalStart);
    add(passStart);
    add(cancel);
    add(passArea);
    completeParts();
  }
  /** --- イメージのセット---
   *  ○ 画像のセットは外部から行う            */
  public void imageSet(MyImage img){
    // Column 0 of row 0 is the background; columns 1 to 8 are taken in pairs, one pair per button,
    // in the order the buttons were made.
    setBackImage(img.getOpImage(0, 0));
    initStart.setImage(img.getOpImage(0, 1), img.getOpImage(0, 2),true);
    normalStart.setImage(img.getOpImage(0, 3), img.getOpImage(0, 4),true);
    passStart.setImage(img.getOpImage(0, 5), img.getOpImage(0, 6),true);
    cancel.setImage(img.getOpImage(0, 7), img.getOpImage(0, 8),true);
  }
  /** --- パスワードの取得---   */
  public String getPassText(){
    // Returns whatever is in the area now, typed by the user or put there by setPassText.
    return passArea.getText();
  }
  /** --- パスワードの設定---   */
  public void setPassText(String iStr){
    passArea.setText(iStr);
  }
}
