/*
 * Tracks a scrolling view in 16.16 fixed point. Callers set a target tx, ty through moveBy, moveTo
 * or warpTo. Each move clamps the target to the bounds from setCameraWork, then eases the position
 * halfway toward it, adding a vertical shake while bcnt is positive. drawImage and drawImageD
 * convert world coordinates to screen pixels against the current position, which needs graphics to
 * be set.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

class Camera {
    public static final double D16 = 1.0 / 65536.0;
    public static final double ASPD = 0.5;
    public static final double RASPD = 0.125;
    public int x, y;
    public int tx, ty;
    public int minX, minY;
    public int maxX, maxY;
    public int bcnt;
    public Image screen;
    public Graphics2D graphics;
    public ImageObserver imageObserver;
    public int width, height;
    
    public int mode;
    
    private boolean vibFlag;
    
    public Camera(ImageObserver imgObs) {
        this(null, null, imgObs);
    }
    public Camera(Image scr, Graphics2D graph, ImageObserver imgObs) {
        screen = scr;
        graphics = graph;
        imageObserver = imgObs;
        reset();
    }
    
    
    public void reset() {
        tx = x = ty = y = minX = minY = 0;
        // Default bounds use GGR[0] for both axes; the sizes read from screen are then overwritten
        // by the GR values, so width and height always come from GR.
        maxX = maxY = MainApplet.GGR[0];
        bcnt = 0;
        vibFlag = false;
        if (screen != null) {
            width = screen.getWidth(null);
            height = screen.getHeight(null);
        } else {
            width = height = 0;
        }
        width = MainApplet.GR[0];
        height = MainApplet.GR[1];
        
        mode = 0;
    }
    
    public void vibrate(int time) {
        // Only lengthens a shake; a shorter request never cuts a running one.
        if(time > bcnt) {
            bcnt = time;
        }
    }
    
    
    public void move() {
        if(bcnt > 0) {
            // The offset alternates sign and shrinks each frame: vibrate(3) adds +3, -2 and +1
            // pixels, and easing then pulls y back toward ty.
            int flv = vibFlag ? -bcnt : bcnt;
            y += (flv << 16);
            vibFlag = !vibFlag;
            bcnt--;
        }
        
        //カメラは16bitシフトされたものとして処理されているので
        int iwth = width << 16;
        int ihgt = height << 16;
        if (tx < minX) {
            tx = minX;
        }
        if (ty < minY) {
            ty = minY;
        }
        // The upper clamp runs after the lower one, so when the view is larger than the bounds the
        // target ends at max minus view size, below min.
        if (tx + iwth > maxX) {
            tx = maxX - iwth;
        }
        if (ty + ihgt > maxY) {
            ty = maxY - ihgt;
        }
        //補間ナリ
        x += (tx - x) * ASPD;
        y += (ty - y) * ASPD;
    }
    
    //マップごと（フィールドごと）のカメラワークを構成する
    public void setCameraWork(int minx, int miny, int maxx, int maxy) {
        minX = minx << 16;
        minY = miny << 16;
        maxX = maxx << 16;
        maxY = maxy << 16;
    }
    
    public void moveBy(int mx, int my) {
        tx += mx << 16;
        ty += my << 16;
    }
    public void moveTo(int mx, int my) {
        tx = mx << 16;
        ty = my << 16;
    }
    
    public void warpTo(int mx, int my) {
        // Centres the view on the given pixel point and sets position and target together, so no
        // easing follows.
        x = tx = (mx - (MainApplet.GR[0] / 2)) << 16;
        y = ty = (my - (MainApplet.GR[1] / 2)) << 16;
    }
   
    
    public void drawImage(Image img, int rx, int ry) {
        // drawImage takes pixel coordinates and shifts the camera only; drawImageD takes
        // fixed-point coordinates and shifts the difference.
        int xx = rx - (x >> 16);
        int yy = ry - (y >> 16);
        graphics.drawImage(img, xx, yy, imageObserver);
    }
    public void drawImageD(Image img, int rx, int ry) {
        int xx = (rx - x) >> 16;
        int yy = (ry - y) >> 16;
        graphics.drawImage(img, xx, yy, imageObserver);
    }
}
