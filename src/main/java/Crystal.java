/*
 * Crystal object with two behaviours chosen by flag 1, which the constructor sets when its flag
 * argument is true. Without it, the object stays put and bobs: cnt cycles 0–79 and draw offsets y
 * by up to 5 pixels along a sine. With it, the object first rises and falls under gravity while
 * drifting toward tx. Once field.hitRender reports a landing, it eases toward tx, ty. From cnt 190
 * on it sparks and shakes every frame, and at cnt 200 it fires a large flash, sounds and the
 * "CBREAK" interrupt. move returns true from that frame on.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

class Crystal extends MyObj2 {
    
    private int tx, ty;
    private int cnt;
    
    public Crystal(int x, int y, int tx, int ty, boolean flag, AppletCapsule apc) {
        this.x = x;
        this.y = y;
        this.tx = tx;
        this.ty = ty;
        this.apc = apc;
        // Initial vertical speed in pixels per frame; negative moves up, and the 0.1 added each
        // frame turns it downward after 50 frames.
        y2 = -5.0;
        cnt = 0;
        blcH = 13; blcW = 13;
        if(flag) {
            this.apc.applet.flashField(10);
            setFlag(1);
        }
    }
    
    public boolean move() {
        if(getFlag(1)) {
            if(getFlag(0)) {
                // Shift-based easing covers 1/64 of the remaining horizontal and 1/32 of the
                // vertical distance per frame.
                x += (tx - x) >> 6;
                y += (ty - y) >> 5;
                cnt++;
                // From 190 on, every frame adds dust, a shake of 4 and a sound; 190 adds a small
                // flash, and 200, the frame on which move first returns true, adds the large
                // burst.
                if(cnt >= 190) {
                    apc.applet.randomDot(x, y,
                        Color.BLACK,  Color.BLACK, Color.WHITE  , Color.WHITE,
                        20, 20, 23.0, 14, 0.0
                    );
                    apc.applet.camera.vibrate(4);
                    if(cnt == 190) {
                        apc.applet.flashField(3);
                    } else if(cnt == 200) {
                        apc.applet.randomDot(x, y,
                            Color.BLACK,  Color.BLACK, Color.WHITE  , Color.WHITE,
                            20, 20, 23.0, 14, 0.0
                        );
                        apc.mySound.playEnemyWave(1, 0.6);
                        apc.mySound.playMyWave(1, 0.8);
                        apc.applet.flashField(150);
                        apc.applet.camera.vibrate(40);
                        apc.applet.interrupt("CBREAK");
                    }
                    apc.mySound.playEnemyWave(0, 1.0);
                }
            } else {
                // Speed in pixels is scaled into fixed point before being added.
                y += (int)(y2 * 65536);
                y2 += 0.1;
                x += (tx - x) >> 7;
                int hit = apc.field.hitRender(this);
                //着地したら移動開始
                if((hit & 2) != 0) {
                    setFlag(0);
                    y2 = 0.0;
                    apc.applet.randomDot(
                        x, y + 12, 0.0, -5.0,
                        Color.BLACK,  Color.BLACK, Color.WHITE  , Color.WHITE,
                        20, 40, 6.0, 6, 0.0
                    );
                    apc.mySound.playEnemyWave(3, 1.0);
                }
            }
        } else {
            cnt++;
            // Wrapping at 80 covers one full sine period (cnt/40·π runs from 0 to 2π) and keeps
            // move returning false while idle.
            if(cnt >= 80) {
                cnt = 0;
            }
        }
        return (cnt >= 200);
    }
    
    public void draw(Camera cam) {
        Graphics2D graph = cam.graphics;
        int dx = (x - cam.x) >> 16;
        int dy = (y - cam.y + (getFlag(1) ?
            0 : ((int)(65536 * 5.0 * Math.sin(((double)cnt / 40.0) * Math.PI)))
        )) >> 16;
        int dr =  14;
        // Draws a translucent halo, a white disk, a thin inner ring and a 3-pixel ring, then
        // restores the previous stroke so later drawing is unaffected.
        Color whs = new Color(0xff, 0xff, 0xff, 128);
        Color wht = Color.WHITE;
        Color blk = Color.BLACK;
        BasicStroke bs = new BasicStroke(3);
        Stroke org = graph.getStroke();
        graph.setColor(whs);
        graph.fillOval(dx - dr - 2, dy - dr - 2, dr * 2 + 4, dr * 2 + 4);
        graph.setColor(wht);
        graph.fillOval(dx - dr, dy - dr, dr * 2, dr * 2);
        graph.setColor(blk);
        graph.drawOval(dx - dr / 2, dy - dr / 2, dr, dr);
        graph.setStroke(bs);
        graph.drawOval(dx - dr + 3, dy - dr + 3, dr * 2 - 6, dr * 2 - 6);
        graph.setStroke(org);
    }
    
    public boolean isEnable() { return false; }
    public void damage(int dmg, AttackField atfl) { }
    public void attackHitted(MyObj2 to, AttackField atfl) { }
}
