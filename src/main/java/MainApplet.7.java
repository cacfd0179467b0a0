import java.awt.Color;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class MainApplet extends JApplet implements Runnable, LoadStatusDrawable, ScreenPanelListener {
    private int curX = 0, curY = 0;
    private boolean pushMouse = false;
    private boolean pushMouseL = false;
    private int piece = 0, attri = 0;

    private ScreenPanel screenPanel;
    public int gameStatus, subStatus;
    private ScriptRunner scriptRunner;
    private Field field;
    public MyChara liese;
    private String mfScript = "";
    private int[] lastMfX = new int[32];
    private int[] lastMfY = new int[32];
    private int mfNum = 0;
    private int[] maxMfCnt = new int[32];
    private String lastMapScript = "";
    private AppletCapsule apc;
    private MyImage myImage;
    private boolean justClick2;
    private ImageObject[][] charaTemplate = null;

    /**
     * This builds a 19 by 4 grid. No row fills more than columns 0 to 2, and any slot never
     * assigned stays null. Each frame takes an image and two numbers, and some of those numbers
     * are negative or fractional.
     */
    private void createCharaTemplate() {
        charaTemplate = new ImageObject[19][4];
        charaTemplate[0][0] = new ImageObject(apc);
        charaTemplate[0][0].setImageData(0, myImage.getCharaImage(0, 0), 17, 17);
        charaTemplate[0][0].setImageData(1, myImage.getCharaImage(0, 1), 17, 17);
        charaTemplate[0][0].setImageData(2, myImage.getCharaImage(0, 2), 16, 17);
        charaTemplate[0][0].setImageData(3, myImage.getCharaImage(0, 3), 17, 22);
        charaTemplate[0][0].setImageData(4, myImage.getCharaImage(0, 4), 17, 17);
        charaTemplate[0][0].setImageData(5, myImage.getCharaImage(0, 5), 21, 17);
        charaTemplate[0][0].setImageData(6, myImage.getCharaImage(0, 6), 23, 17);
        charaTemplate[0][0].setImageData(7, myImage.getCharaImage(0, 7), 23, 17);
        charaTemplate[0][0].setImageData(8, myImage.getCharaImage(0, 8), 17, 17);
        charaTemplate[0][0].setImageData(9, myImage.getCharaImage(0, 9), 17, 27);
        charaTemplate[0][0].setImageData(10, myImage.getCharaImage(0, 10), 19, 27);
        charaTemplate[0][0].setImageData(11, myImage.getCharaImage(0, 11), 17, 17);
        charaTemplate[0][0].setImageData(12, myImage.getCharaImage(0, 12), 20, 17);
        charaTemplate[0][1] = new ImageObject(apc);
        charaTemplate[0][1].setImageData(0, myImage.getCharaImage(0, 13), -1, 19);
        charaTemplate[0][1].setImageData(1, myImage.getCharaImage(0, 14), 19, 5);
        charaTemplate[0][1].setImageData(2, myImage.getCharaImage(0, 15), 7, -6);
        charaTemplate[0][1].setImageData(3, myImage.getCharaImage(0, 16), 15, 9);
        charaTemplate[1][0] = new ImageObject(apc);
        charaTemplate[1][0].setImageData(0, myImage.getCharaImage(1, 0), 12, 10);
        charaTemplate[2][0] = new ImageObject(apc);
        charaTemplate[2][0].setImageData(0, myImage.getCharaImage(2, 0), 12, 10);
        charaTemplate[3][0] = new ImageObject(apc);
        charaTemplate[3][0].setImageData(0, myImage.getCharaImage(3, 0), 11, 11);
        charaTemplate[3][0].setImageData(1, myImage.getCharaImage(3, 1), 15, 5);
        charaTemplate[4][0] = new ImageObject(apc);
        charaTemplate[4][0].setImageData(0, myImage.getCharaImage(4, 0), 13, 10);
        charaTemplate[4][0].setImageData(1, myImage.getCharaImage(4, 1), 17, 17);
        charaTemplate[4][0].setImageData(2, myImage.getCharaImage(4, 2), 17, 17);
        charaTemplate[5][0] = new ImageObject(apc);
        charaTemplate[5][0].setImageData(0, myImage.getCharaImage(5, 0), 10, 19);
        charaTemplate[5][0].setImageData(1, myImage.getCharaImage(5, 1), 10, 10);
        charaTemplate[6][0] = new ImageObject(apc);
        charaTemplate[6][0].setImageData(0, myImage.getCharaImage(6, 0), 10, 13);
        charaTemplate[6][0].setImageData(1, myImage.getCharaImage(6, 1), 11, 13);
        charaTemplate[7][0] = new ImageObject(apc);
        charaTemplate[7][0].setImageData(0, myImage.getCharaImage(7, 0), 10, 10);
        // The frame order differs from the image order here: frames 1 to 3 take images 3, 1 and 2.
        charaTemplate[7][0].setImageData(1, myImage.getCharaImage(7, 3), 10, 10);
        charaTemplate[7][0].setImageData(2, myImage.getCharaImage(7, 1), 10, 10);
        charaTemplate[7][0].setImageData(3, myImage.getCharaImage(7, 2), 10, 10);
        charaTemplate[7][0].setImageData(4, myImage.getCharaImage(7, 4), 13, 16);
        charaTemplate[7][0].setImageData(5, myImage.getCharaImage(7, 5), 12, 16);
        charaTemplate[7][0].setImageData(6, myImage.getCharaImage(7, 6), 12, 16);
        charaTemplate[8][0] = new ImageObject(apc);
        charaTemplate[8][0].setImageData(0, myImage.getCharaImage(8, 0), 10, 10);
        charaTemplate[9][0] = new ImageObject(apc);
        charaTemplate[9][0].setImageData(0, myImage.getCharaImage(9, 0), 6, 18);
        charaTemplate[9][0].setImageData(1, myImage.getCharaImage(9, 1), 6, 15);
        charaTemplate[10][0] = new ImageObject(apc);
        charaTemplate[10][0].setImageData(0, myImage.getCharaImage(10, 0), 15, 15);
        charaTemplate[10][0].setImageData(1, myImage.getCharaImage(10, 1), 15, 15);
        charaTemplate[10][1] = new ImageObject(apc);
        charaTemplate[10][1].setImageData(0, myImage.getCharaImage(10, 2), 14, 5);
        // This slot gets the same image and numbers as [10][1], but as a separate ImageObject.
        charaTemplate[10][2] = new ImageObject(apc);
        charaTemplate[10][2].setImageData(0, myImage.getCharaImage(10, 2), 14, 5);
        charaTemplate[11][0] = new ImageObject(apc);
        charaTemplate[11][0].setImageData(0, myImage.getCharaImage(11, 0), 15, 15);
        charaTemplate[11][0].setImageData(1, myImage.getCharaImage(11, 1), 15, 15);
        charaTemplate[11][1] = new ImageObject(apc);
        charaTemplate[11][1].setImageData(0, myImage.getCharaImage(11, 2), 14, 5);
        charaTemplate[11][2] = new ImageObject(apc);
        charaTemplate[11][2].setImageData(0, myImage.getCharaImage(11, 2), 14, 5);
        charaTemplate[12][0] = new ImageObject(apc);
        charaTemplate[12][0].setImageData(0, myImage.getCharaImage(12, 0), 16, 16);
        charaTemplate[12][0].setImageData(1, myImage.getCharaImage(12, 1), 16, 16);
        charaTemplate[12][1] = new ImageObject(apc);
        charaTemplate[12][1].setImageData(0, myImage.getCharaImage(12, 2), 6.5, 3);
        charaTemplate[13][0] = new ImageObject(apc);
        charaTemplate[13][0].setImageData(0, myImage.getCharaImage(13, 0), 60, 50);
        charaTemplate[13][0].setImageData(1, myImage.getCharaImage(13, 1), 60, 50);
        charaTemplate[13][1] = new ImageObject(apc);
        charaTemplate[13][1].setImageData(0, myImage.getCharaImage(13, 2), 34, 17);
        charaTemplate[13][1].setImageData(1, myImage.getCharaImage(13, 3), 34, 22);
        charaTemplate[14][0] = new ImageObject(apc);
        charaTemplate[14][0].setImageData(0, myImage.getCharaImage(14, 0), 17, 17);
        charaTemplate[14][0].setImageData(1, myImage.getCharaImage(14, 1), 21, 17);
        charaTemplate[14][0].setImageData(2, myImage.getCharaImage(14, 2), 23, 17);
        charaTemplate[14][0].setImageData(3, myImage.getCharaImage(14, 3), 23, 17);
        charaTemplate[14][0].setImageData(4, myImage.getCharaImage(14, 4), 17, 17);
        charaTemplate[14][0].setImageData(5, myImage.getCharaImage(14, 5), 17, 27);
        charaTemplate[14][1] = new ImageObject(apc);
        charaTemplate[14][1].setImageData(0, myImage.getCharaImage(14, 6), 21, 30);
        charaTemplate[15][0] = new ImageObject(apc);
        charaTemplate[15][0].setImageData(0, myImage.getCharaImage(15, 0), 29, 29);
        charaTemplate[16][0] = new ImageObject(apc);
        charaTemplate[16][0].setImageData(0, myImage.getCharaImage(16, 0), 32, 45);
        charaTemplate[16][0].setImageData(1, myImage.getCharaImage(16, 1), 32, 90);
        charaTemplate[16][1] = new ImageObject(apc);
        // Each image is used for two frames that share the first number and differ in the second.
        charaTemplate[16][1].setImageData(0, myImage.getCharaImage(16, 2), 16, 30);
        charaTemplate[16][1].setImageData(1, myImage.getCharaImage(16, 2), 16, 75);
        charaTemplate[16][1].setImageData(2, myImage.getCharaImage(16, 3), 16, 35);
        charaTemplate[16][1].setImageData(3, myImage.getCharaImage(16, 3), 16, 80);
        charaTemplate[17][0] = new ImageObject(apc);
        charaTemplate[17][0].setImageData(0, myImage.getCharaImage(17, 0), 43, 44);
        charaTemplate[17][0].setImageData(1, myImage.getCharaImage(17, 1), 63, 44);
        charaTemplate[17][0].setImageData(2, myImage.getCharaImage(17, 2), 61, 44);
        charaTemplate[17][0].setImageData(3, myImage.getCharaImage(17, 3), 82, 44);
        charaTemplate[17][0].setImageData(4, myImage.getCharaImage(17, 4), 30, 51);
        charaTemplate[17][0].setImageData(5, myImage.getCharaImage(17, 5), 66, 44);
        charaTemplate[18][0] = new ImageObject(apc);
        charaTemplate[18][0].setImageData(0, myImage.getCharaImage(18, 0), 20, 20);
        charaTemplate[18][0].setImageData(1, myImage.getCharaImage(18, 1), 19, 30);
        charaTemplate[18][0].setImageData(2, myImage.getCharaImage(18, 2), 18, 32);
        charaTemplate[18][0].setImageData(3, myImage.getCharaImage(18, 3), 19, 17);
        charaTemplate[18][0].setImageData(4, myImage.getCharaImage(18, 4), 37, 17);
        charaTemplate[18][1] = new ImageObject(apc);
        charaTemplate[18][1].setImageData(0, myImage.getCharaImage(18, 5), 32, 5);
    }

    /**
     * There is no range check. Indices outside 19 by 4 throw, and unfilled slots return null.
     */
    public ImageObject getCharaTemplate(int tmpNo, int no) {
        return charaTemplate[tmpNo][no];
    }

    public void randomDot(int x, int y, Color c1s, Color c1e, Color c2s, Color c2e, int dotnum, int size, double dot_disM, int kind, double yd) {
        // This passes a zero base velocity. The last argument, named yd here, is forwarded as yd2
        // and ends up in y3, not in the velocity.
        randomDot(x, y, 0, 0, c1s, c1e, c2s, c2e, dotnum, size, dot_disM, kind, yd);
    }

    public void randomDot(int x, int y, double xd, double yd, Color c1s, Color c1e, Color c2s, Color c2e, int dotnum, int size, double dot_disM, int kind, double yd2) {
        // A full circle in radians, so each dot's direction is uniform over every angle.
        double maxAngle = 6.2831853071795862;
        for (int i = 0; i < dotnum; i++) {
            double a = maxAngle * Math.random();
            // The distance spans half to one and a half times dot_disM. With dot_disM 2.0, each
            // dot gets a speed between 1.0 and 3.0.
            double dis = dot_disM * (Math.random() + 0.5);
            Effect ef = new Effect(0, kind, size, apc);
            ef.apFirst(x, y, Math.cos(a) * dis + xd, Math.sin(a) * dis + yd);
            ef.setColor1(c1s, c1e);
            ef.setColor2(c2s, c2e);
            ef.y3 = yd2;
        }
    }

    public void randomDotD(int x, int y, Color c1s, Color c1e, Color c2s, Color c2e, int dotnum, int size, double dot_disM, int kind) {
        double maxAngle = 6.2831853071795862;
        for (int i = 0; i < dotnum; i++) {
            double a = maxAngle * Math.random();
            double dis = dot_disM * (Math.random() + 0.5);
            Effect ef = new Effect(0, kind, size, apc);
            // Each dot starts dis*size*65536 back along its own direction and gets a velocity
            // pointing forward along it. The dots therefore begin spread around (x,y) and head
            // back toward it, the reverse of randomDot.
            ef.apFirst(x - (int) (Math.cos(a) * dis * size * 65536.0), y - (int) (Math.sin(a) * dis * size * 65536.0), Math.cos(a) * dis, Math.sin(a) * dis);
            ef.setColor1(c1s, c1e);
            ef.setColor2(c2s, c2e);
        }
    }

    class MyListener implements KeyListener, StatusListener, ScriptRunManager, MouseListener, MouseMotionListener {
        /**
         * This is used as the parent of the dialogs in mousePressed. While it is null, JOptionPane
         * falls back to its default frame.
         */
        public MainApplet applet = null;

        @Override
        public void mouseClicked(MouseEvent e) {
            screenPanel.requestFocusInWindow();
            // Focus is requested first so later key input goes to the screen panel. Only sub-state
            // 0 of status 2 advances to 1.
            if (gameStatus == 2 && subStatus == 0) {
                subStatus = 1;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // This is set on every press, whatever the current state.
            justClick2 = true;
            if (gameStatus == 4) {
                if (subStatus == 0) {
                    pushMouse = true;
                    // pushMouseL is cleared only by a right-button release, so a left release
                    // leaves it set.
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        pushMouseL = true;
                    }
                    // While the right button is held, the block is set to piece 0 with attribute
                    // 24. Otherwise it gets the current piece and attri.
                    field.setBlockData(curX, curY, 1, 1, pushMouseL ? 0 : piece, pushMouseL ? 24 : attri);
                } else if (subStatus == 4) {
                    // The prompt shows the previous point and an arrow when one exists, then the
                    // cursor block, and defaults to 120. Cancel returns null and records nothing,
                    // so the point can be picked again.
                    String sstm = (String) JOptionPane.showInputDialog(
                            applet, "位置は、"
                            + (mfNum > 0 ? "(" + lastMfX[mfNum - 1] + "," + lastMfY[mfNum - 1] + ")" + "→" : "")
                            + "(" + curX + "," + curY + ")\r\n次のブロックへの移動時間を入力。位置を再定義するならキャンセル",
                            "移動床定義", JOptionPane.QUESTION_MESSAGE, null, null, "120"
                    );
                    if (sstm != null) {
                        try {
                            int st = Integer.parseInt(sstm);
                            // Zero and negative times are rejected here. A non-numeric entry fails
                            // in parseInt. Both reach the catch below, and mfScript is not
                            // extended.
                            if (st <= 0) {
                                throw new Exception("0以下は不可");
                            }
                            // Each point adds ",x,y,time". For example, a block at (5,3) with 120
                            // appends ",5,3,120".
                            mfScript += ("," + curX + "," + curY + "," + st);
                            // The position and time are stored at index mfNum, in step with the
                            // text just added to mfScript.
                            lastMfX[mfNum] = curX;
                            lastMfY[mfNum] = curY;
                            maxMfCnt[mfNum] = st;
                            mfNum++;
                        } catch (Exception e2) {
                            JOptionPane.showMessageDialog(applet, e2, "書式ミス", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } else if (subStatus == 6 || subStatus == 5) {
                    // A click while a run is active in state 5 first hands the snapshot taken at
                    // that run's start back to the script runner. Only then does it restart at the
                    // cursor.
                    if (subStatus == 5) {
                        scriptRunner.throwScript(lastMapScript);
                        for (int cnt = 0; cnt < 8; cnt++) {
                            scriptRunner.render();
                        }
                        subStatus = 0;
                    }
                    // The field is captured before the character is placed, so the next click in
                    // state 5 can restore it.
                    lastMapScript = field.getFieldSptData();
                    // block coordinates to 16.16 fixed-point pixel position
                    liese.x = (curX << 16) * 16;
                    // Worked example: curY 3 gives (3 << 16) * 16 = 3145728, which is 48 pixels.
                    liese.y = (curY << 16) * 16;
                    // Leftover velocity is cleared so a restart never inherits motion from the
                    // previous run.
                    liese.x2 = liese.y2 = 0;
                    liese.ctrl = 2;
                    subStatus = 5;
                    field.resetMoveFieldMovement();
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (gameStatus == 4) {
                // Any button release ends painting. Only the right button clears the right-button
                // flag.
                pushMouse = false;
                if (e.getButton() == MouseEvent.BUTTON3) {
                    pushMouseL = false;
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Drags get the same handling as plain moves.
            mouseMoved(e);
        }
        /**
         * Capacity of the ss array.
         */
        public static final int MAX_SFR_STACKER = 64;
        private ScriptRate.DataCapsule[] ss = new ScriptRate.DataCapsule[MAX_SFR_STACKER];
        private int sfrID = -1;
        private int ssIndex = 0;
        private int lastChara = -1;
        private int flagGet = 0;
        private int midx;
        private int charaID = -1;
        private int dojoX = -1;
        private int dojoY = -1;
        private int dojoStg = -1;
        private int dojoID = -1;
        private int dojoBGM = -1;
        private int dtimeID = -1;
        private String dojoName = "";
        private int lv_liese = 1;
        private int exp_liese = 0;
        private int[] exp_magic = new int[15];
        private int[] lv_magic = new int[15];
        private int gettTime = 0;
        private int mem1 = 0;
    }

}
