/*
 * Shows a centred dialog panel holding a text field for a name and a LinkImage button bound to the
 * StatusListener with MainApplet.ST_NAME_DETECT. imageSet supplies the background and button
 * images. ready clears and focuses the field and sets typing before calling bye, and getText reads
 * the entered name.
 */
import java.awt.Font;

import javax.swing.JTextField;

//名前入力ボックス。
class NameBox extends Panel3{
  private StatusListener current;

  private LinkImage ok;
  private JTextField textField;

  private static final int WIDTH = 12 * 18 + 2;
  private static final int HEIGHT = 80;

  public boolean typing;

  public NameBox(StatusListener sl){
    // Centres the box in the game area whose offset is GS and size is GGR.
    super(MainApplet.GS[0] + MainApplet.GGR[0] / 2 - WIDTH / 2,
          MainApplet.GS[1] + MainApplet.GGR[1] / 2 - HEIGHT / 2,
          WIDTH, HEIGHT, 2, true);
    this.setLayout(null);
    current = sl;

    ok = new LinkImage(MainApplet.ST_NAME_DETECT, current);
    textField = new JTextField();

    ok.setBounds(2 + 4, 50 + 4, WIDTH - 12, 20);
    textField.setFont(new Font("SansSerif", Font.PLAIN, 13));
    textField.setBounds(5 * 2, 16 + 6 * 2, 18 * 11, 21);

    this.add(ok);
    this.add(textField);

    this.completeParts();

    typing = false;
  }

  public void imageSet(MyImage mi){
    setBackImage(mi.getOpImage(0, 9));

    ok.setImage(mi.getOpImage(0, 5), mi.getOpImage(0, 6), true);
  }

  public String getText(){
    return textField.getText();
  }

  public void ready(){
    typing = true;
    textField.setText("");
    textField.requestFocusInWindow();
    bye();
  }
}
