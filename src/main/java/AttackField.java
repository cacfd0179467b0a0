/*
 * Models a timed circular attack area at 16.16 fixed-point position x, y with pixel radius d, a
 * damage value, a type tag and an id. appear stores the parameters, clears the hit record and
 * registers the object with the shared hit judger. After that, move counts the lifetime down once
 * per frame, asks the judger for the list root covering the circle, re-links when that root
 * changes, and hands the object to the field for rendering. When the timer reaches zero, move sets
 * deadRequest instead. A small array keeps the targets passed to addDamageTo so that isDamageTo
 * can report them.
 */
import java.awt.Color;
import java.awt.Graphics2D;

class AttackField {
    
    private AppletCapsule apc;
    
    //debug
    public static final Color DEBUG_COLOR = new Color(255, 0, 0, 128);
    //debug
    
    public static final int MAX_DAMAGETO = 8;
    
    public int x, y;
    public double x2, y2;
    public double d;
    public int dmg;
    public int time;
    public int id;
    
    private MyObj2[] damageTo;
    public int type;
    
    private BiListObject lastRoot;
    public boolean deadRequest;
    public boolean enable;
    
    //hit用
    public static final int TYPE_UNDEFINED = -1;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FIRE = 1;
    public static final int TYPE_ICE = 2;
    public static final int TYPE_THUNDER = 3;
    public static final int TYPE_EXPLODE = 4;
    public static final int TYPE_UNLOCK = 5;
    public static final int TYPE_STOP = 6;
    public static final int TYPE_MISSILE = 7;
    public static final int TYPE_FLARE = 8;
    public static final int TYPE_BODY_ATTACK = 9;

    public BiListObject token;
    
    public MyObj2 current;
    
    
    public AttackField(AppletCapsule apc) {
        this(true, apc);
    }
    /**
     * Passing false leaves damageTo null, so addDamageTo does nothing, isDamageTo always returns
     * false and resetDamageTo returns at once.
     */
    public AttackField(boolean record, AppletCapsule apc) {
        if(record) {
            damageTo = new MyObj2[MAX_DAMAGETO];
        } else {
            damageTo = null;
        }
        this.apc = apc;
        reset();
    }
    
    public void reset() {
        y = x = 0;
        x2 = y2 = d = 0;
        dmg = time = id = 0;
        enable = true;
        deadRequest = false;
        lastRoot = null;
        token = null;
        type = TYPE_UNDEFINED;
        resetDamageTo();
    }
    
    public void resetDamageTo() {
        if(damageTo == null) { return; }
        for(int i = 0; i < MAX_DAMAGETO; i++) {
            damageTo[i] = null;
        }
    }
    
    public void appear(
        int type,
        int x, int y, double d,
        int dmg,
        int time,
        int id
    ) {
        setParameter(type, x, y, d, dmg, time, id);
        resetDamageTo();
        apc.hitJudger.addAttackField(this);
    }
    
    public void setParameter(
        int type,
        int x, int y, double d,
        int dmg,
        int time,
        int id
    ) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.d = d;
        this.dmg = dmg;
        this.time = time;
        this.id = id;
    }
    
    public void move() {
        // Time zero or less means inactive. Example: appear with time 3 gives two rendered frames
        // (time 2, then 1), and the third call reaches 0, sets deadRequest and skips rendering.
        if(time <= 0) { return; }
        time--;
        if(time <= 0) {
            deadRequest = true;
            return;
        }
        BiListObject root = apc.hitJudger.getAtflRoot(x, y, d);
        // lastRoot caches the root from the previous frame so tracing runs only when the circle
        // moves under a different root; reset clears the cache and setLastAtflRoot overrides it.
        if(lastRoot != root) {
            apc.hitJudger.traceAtflRoot(this, root);
            lastRoot = root;
        }
        
        //描画
        apc.field.attackRender(this);
    }
    
    public void addDamageTo(MyObj2 obj) {
        if(damageTo == null || !obj.isLive()) { return; }
        // Finds the first slot that is empty or holds a dead object, stopping at the last index;
        // objects that are already dead are never recorded.
        int idx = 0;
        while(
            idx < MAX_DAMAGETO - 1 &&
            damageTo[idx] != null && damageTo[idx].isLive()
        ) {
            idx++;
        }
        damageTo[idx] = obj;
    }
    public boolean isDamageTo(MyObj2 obj) {
        if(damageTo == null) { return false; }
        int i = 0;
        // Compares by reference, so a null argument matches any empty slot.
        while(i < MAX_DAMAGETO && damageTo[i] != obj) {
            i++;
        }
        return (i < MAX_DAMAGETO);
    }
    
    public boolean isActive() { return (time > 0); }
    public void disappear() { time = 0; }
    
    public void setLastAtflRoot(BiListObject lastRoot) {
        this.lastRoot = lastRoot;
    }
    
    
    public void debugDraw(Camera cam) {
        if(!isActive()) { return; }
        Graphics2D graph = cam.graphics;
        // Fixed-point world position minus the camera offset, shifted right by 16, gives screen
        // pixels; d is a radius, so the diameter is 2d, e.g. d 10.4 gives 20 pixels.
        int iX = (x - cam.x) >> 16;
        int iY = (y - cam.y) >> 16;
        int iD = ((int)(d * 2));
        graph.setColor(DEBUG_COLOR);
        if(enable) {
            graph.fillOval(iX - iD / 2, iY - iD / 2, iD, iD);
        } else {
            graph.drawOval(iX - iD / 2, iY - iD / 2, iD, iD);
        }
    }
}
