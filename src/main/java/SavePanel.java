/*
 * A centred dialog that shows a save string in a text area, with one OK button that reports
 * ST_PLAY_SAVE_OK to the listener. Text goes in only through setPassText. Clicking the area
 * selects all of it, and imageSet supplies the button images and a white background.
 */
import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** ***********************************************  セーブパネルクラス  **********************************/
class SavePanel extends Panel3 {

  private StatusListener current;
  private LinkImage ok;
  private TextArea passArea;
  private static final int WIDTH = 280;
  private static final int HEIGHT = 202;

  public SavePanel(StatusListener iCur){
    // Centring uses GGR instead of the GR used by the start dialog.
    super(MainApplet.GGR[0]/2-WIDTH/2,MainApplet.GGR[1]/2-HEIGHT/2,WIDTH,HEIGHT,2,true);
    setLayout(null);
    current = iCur;
    ok = new LinkImage(MainApplet.ST_PLAY_SAVE_OK, current);
    passArea = new TextArea();
    // 配置
    ok.setBounds(37, 177, 206, 20);
    // The area ends at y 176, one pixel above the OK button at 177.
    passArea.setBounds(4, 4, 272, 172);
    // マウスイベント
    passArea.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent arg0) {
        passArea.requestFocusInWindow();
        passArea.selectAll();     // クリック時自動的に選択状態にする。
      }
    });
    add(ok);
    add(passArea);
    completeParts();
  }
  /** --- イメージのセット---
   *  ○ 画像のセットは外部から行う            */
  public void imageSet(MyImage img){
    setBackground(Color.WHITE);
    // Uses the same image pair (0,5) and (0,6) as the password button of the start dialog.
    ok.setImage(img.getOpImage(0, 5), img.getOpImage(0, 6),true);
  }
  /** --- パスワードの設定---   */
  public void setPassText(String iStr){
    passArea.setText(iStr);
  }
}
