/*
 * A stationary item carrying a magic id; its move always returns false. Drawing, also available as
 * a static method, shows the icon in a white disc with a grey rim and a pulsing ring, plus a
 * vertical bob when animated.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

//魔法書アイテム
class MagicItem extends MyObj {
	public int magic;
	public final static int MAX_CNT=200;

	public MagicItem(int magic,int x,int y,AppletCapsule apc){
		this.magic=magic;
		this.x=x;
		this.y=y;
		this.apc=apc;
	}

	public boolean move(){
		return false;
	}

	public void draw(Camera camera){
		drawMagicItem(camera,x,y,magic,true,apc);
	}

	public static void drawMagicItem(Camera camera,int x,int y,int magic,boolean isAnimate,AppletCapsule apc){
		Graphics2D g=camera.graphics;
		
		int dx=(x-camera.x)>>16;
		// The bob peaks at 5 pixels and repeats every 200 counts of magicItem_cnt.
		int dy=(y-camera.y+(isAnimate ? (int)(Math.sin(apc.magicItem_cnt*0.031415926)*65536.0*5) : 0))>>16;
		int r=apc.magicItem_cnt%50;
		int rr=23*r/50;
		
		Stroke st5=new BasicStroke(5);
		Color  cl5=new Color(192,192,192);
		
		Stroke st;
		st=g.getStroke();
		g.setColor(Color.WHITE);
		// The ring grows over 50 counts while its stroke thins from 25 to 0.
		g.setStroke(new BasicStroke((50-r)/2));
		g.drawOval(dx-r,dy-r,r*2,r*2);
		g.setStroke(st);
		
		g.fillOval(dx-23,dy-23,46,46);
		g.drawImage(apc.myImage.getIconImage(magic),dx-16,dy-16,camera.imageObserver);
		
		g.setColor(cl5);
		g.setStroke(st5);
		g.drawOval(dx-25,dy-25,50,50);
		g.setStroke(st);
	}
}
