/*
 * Bundles the objects that game classes reach through one shared reference (applet, field, hit
 * judger, key manager, image and sound helpers) together with counters and numbered state arrays
 * that those classes read and write directly.
 */
import java.awt.image.ImageObserver;

class AppletCapsule {
    public MainApplet applet;
    public Field field;
    public HitJudgeEngine hitJudger;
    public KeyManager keyManager;
    public ImageObserver imageObserver;
    public ColorFilter imob_colorFilter;
    public MyImage myImage;
    public MySound mySound;
    public int block_cnt;
    public int person_cnt;
    public int magicItem_cnt;
    public int[] li_magic = new int[15];
    public int li_lv = 1;
    public int li_exp = 0;
    public int li_next = 10;
    public int[] li_mexp = new int[15];
    public int[] li_mnext = new int[15];
    public int li_mgccnt = 10;
    public int li_mmgccnt = 10;
    public int[] li_nowMagic = new int[3];
    public Effect li_stop = null;
    public int li_repair = 0;
    public int li_mlife = 0;
    {
        // The instance initializer sets the three counters to zero, which an int field already
        // holds by default.
        block_cnt = 0;
        person_cnt = 0;
        magicItem_cnt = 0;
    }
    
    
    
}
