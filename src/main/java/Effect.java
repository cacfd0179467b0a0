/*
 * Short-lived screen effects: fading rings, level-up banners, a dotted stop ring, damage numbers
 * and branching lightning. An effect joins the applet through apFirst, then each frame move
 * advances it until it returns true and draw paints it relative to the camera. Positions x and y
 * are fixed-point with 16 fractional bits, while x2 and y2 are pixels per frame scaled by 0x10000
 * in move. The r/g/b fields hold a start and end color for fill and outline, except lightning,
 * which keeps its end offset in r3 and g3 and a branch budget in b3.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;

class Effect extends MyObj{
	public static final int TYPE_DOT = 0;
	public static final int TYPE_LVUP = 1;
	public static final int TYPE_MLVUP = 2;
	public static final int TYPE_STOP = 3;
	public static final int TYPE_DAMAGE = 4;
	public static final int TYPE_THUNDER = 5;

	public static final int DAMAGE_TIME = 20;
	public static final double DAMAGE_Y2 = -6;
	public static final double DAMAGE_Y3 = 0.6;

	public int type;
	public int r1;
	public int g1;
	public int b1;
	public int r2;
	public int g2;
	public int b2;
	public int r3;
	public int g3;
	public int b3;
	public int r4;
	public int g4;
	public int b4;
	public int size;
	public int time;
	public int mtime;
	// vertical acceleration added to y2 every frame
	public double y3;

	/**
	 * Every color starts at black (0,0,0) until a setColor call.
	 */
	public Effect(int tp, int s, int mt, AppletCapsule apc){
		super();
		type = tp;
		size = s;
		mtime = mt;
		this.apc = apc;
		time = 0;
		y3 = 0;
		b4 = 0;
		g4 = 0;
		r4 = 0;
		b3 = 0;
		g3 = 0;
		r3 = 0;
		b2 = 0;
		g2 = 0;
		r2 = 0;
		b1 = 0;
		g1 = 0;
		r1 = 0;
	}

	public void apFirst(int x, int y, double vx, double vy){
		super.apFirst(x, y, vx, vy);
		apc.applet.addEffect(this);
	}

	/**
	 * Start and end get the same color, so the fill does not fade.
	 */
	public void setColor1(int r, int g, int b){
		r2 = r;
		r1 = r;
		g2 = g;
		g1 = g;
		b2 = b;
		b1 = b;
	}

	public void setColor1(Color color){
		r2 = color.getRed();
		r1 = color.getRed();
		g2 = color.getGreen();
		g1 = color.getGreen();
		b2 = color.getBlue();
		b1 = color.getBlue();
	}

	public void setColor1(int r1, int g1, int b1, int r2, int g2, int b2){
		this.r1 = r1;
		this.g1 = g1;
		this.b1 = b1;
		this.r2 = r2;
		this.g2 = g2;
		this.b2 = b2;
	}

	public void setColor1(Color c1, Color c2){
		r1 = c1.getRed();
		g1 = c1.getGreen();
		b1 = c1.getBlue();
		r2 = c2.getRed();
		g2 = c2.getGreen();
		b2 = c2.getBlue();
	}

	/**
	 * Start and end get the same outline color, so the outline does not fade.
	 */
	public void setColor2(int r, int g, int b){
		r4 = r;
		r3 = r;
		g4 = g;
		g3 = g;
		b4 = b;
		b3 = b;
	}

	public void setColor2(Color color){
		r4 = color.getRed();
		r3 = color.getRed();
		g4 = color.getGreen();
		g3 = color.getGreen();
		b4 = color.getBlue();
		b3 = color.getBlue();
	}

	public void setColor2(int r1, int g1, int b1, int r2, int g2, int b2){
		r3 = r1;
		g3 = g1;
		b3 = b1;
		r4 = r2;
		g4 = g2;
		b4 = b2;
	}

	public void setColor2(Color c1, Color c2){
		r3 = c1.getRed();
		g3 = c1.getGreen();
		b3 = c1.getBlue();
		r4 = c2.getRed();
		g4 = c2.getGreen();
		b4 = c2.getBlue();
	}

	/**
	 * Returns true once time reaches mtime; with mtime 0 the first call already ends it.
	 */
	public boolean move(){
		time++;
		x += (int)(x2 * 0x10000);
		y += (int)(y2 * 0x10000);
		// Gravity is added after the move, so it takes effect from the next frame.
		y2 += y3;
		// Branching runs only on the first frame, so each bolt spawns its children once.
		if(type == TYPE_THUNDER && time == 1){
			// spawn branch bolts from the end point of this one
			int mtime = this.b3 / 2;
			// b3 halves every generation, so branching dies out: b3=40 gives 4 to 7 children with
			// b3=20, then 2 or 3 with b3=10, then 1 with b3=5, which gives none.
			int num = (int)(this.b3 * (1 + Math.random()) * 0.1);
			for(int i = 0; i < num; i++){
				Effect e = new Effect(TYPE_THUNDER, size, this.mtime, apc);
				e.setColor1(r1, g1, b1,
							r2, g2, b2);
				e.setColor2(
						(int)((Math.random() - 0.5) * size * 2),
						(int)((Math.random() - 0.5) * size * 2),
						mtime, 0, 0, 0);
				// Children start at this bolt's end point, with the pixel offset shifted into
				// fixed-point.
				e.apFirst(x + (r3 << 16), y + (g3 << 16), 0, 0);
			}
		}
		return (time >= mtime);
	}

	public void draw(Camera camera){
		int difX = (x - camera.x) >> 16;
		int difY = (y - camera.y) >> 16;
		Graphics2D g = camera.graphics;
		double dx;
		double dy;
		double d;

		int r;
		int dotR;

		Stroke oldStroke = g.getStroke();

		switch(type){
		case TYPE_DOT:
			r = size * (mtime-time)/mtime;
			// Drag on the dot is applied here in draw, so it depends on draw running once per
			// frame.
			x2 *= 0.99;
			y2 *= 0.99;
			// Color rejects components outside 0 to 255, and BasicStroke rejects negative widths;
			// the error is printed and the frame skipped.
			try{
				g.setColor(new Color(
					(r1 * (mtime-time)+ r2 * time)/mtime,
					(g1 * (mtime-time)+ g2 * time)/mtime,
					(b1 * (mtime-time)+ b2 * time)/mtime));
				g.fillOval(difX - r, difY - r, 2*r, 2*r);

				g.setColor(new Color(
					(r3 * (mtime-time)+ r4 * time)/mtime,
					(g3 * (mtime-time)+ g4 * time)/mtime,
					(b3 * (mtime-time)+ b4 * time)/mtime));
				g.setStroke(new BasicStroke(r/8));
				g.drawOval(difX - r, difY - r, 2*r, 2*r);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;

		case TYPE_LVUP:
			y2 *= 0.98;
			final Color colorLVUP[] = {
				Color.RED, Color.YELLOW, Color.GREEN,
				new Color(0, 255, 255),
				Color.BLUE, new Color(255, 0, 255)};

			Font font = new Font("SansSerif", Font.BOLD, 20);

			// The color changes every 4 frames; n must stay below 6, so time must stay under 24
			// while drawn.
			int n = time >> 2;
			g.setFont(font);
			g.setColor(colorLVUP[n]);
			// Two offset copies form a shadow around the final centered text in the next color.
			g.drawString("LEVEL UP!", difX - 44, difY + 9);
			g.drawString("LEVEL UP!", difX - 44, difY + 9);
			g.drawString("LEVEL UP!", difX - 46, difY + 7);
			g.drawString("LEVEL UP!", difX - 46, difY + 7);
			g.setColor(colorLVUP[(n+1)%6]);
			g.drawString("LEVEL UP!", difX - 45, difY + 8);
			break;

		case TYPE_MLVUP:
			y2 *= 0.98;
			Color color = new Color(64, 0, 192);
			Color color2 = new Color(128, 128, 255);
			font = new Font("SansSerif", Font.BOLD, 14);

			g.setFont(font);
			g.setColor(color);
			g.drawString("MAGIC LEVEL UP!", difX - 54, difY + 9);
			g.drawString("MAGIC LEVEL UP!", difX - 54, difY + 9);
			g.drawString("MAGIC LEVEL UP!", difX - 56, difY + 7);
			g.drawString("MAGIC LEVEL UP!", difX - 56, difY + 7);
			g.setColor(color2);
			g.drawString("MAGIC LEVEL UP!", difX - 55, difY + 8);
			break;

		case TYPE_STOP:
			double ratio = time/(double)mtime;
			if(time == mtime / 2){
				g.setColor(Color.WHITE);
				g.fillOval(difX - size, difY - size, 2*size, 2*size);
			}
			Color colorStop = new Color(128, 128, 128);
			boolean phi = (ratio >= 0.5);
			// In the first half, white dots fly outward while spinning; from the midpoint flash
			// on, grey dots sit still at full radius.
			double angPoint = (phi)? 0 : 20 * (ratio - 0.5);
			double radius = size*((phi)? 1 : 2*ratio);
			// Dots shrink from ratio 0.9, reaching 0 at 1; at 0.9 both formulas give 0.25.
			dotR = (int)(size * ((ratio < 0.9)? 0.25 : 2.5 * (1 - ratio)));

			dx = radius * Math.cos(angPoint);
			dy = radius * Math.sin(angPoint);
			for(int i = 0;i < 6;i++){
				g.setColor((phi)? colorStop : Color.WHITE);
				g.fillOval(difX - (int)dx - dotR, difY - (int)dy - dotR, 2*dotR, 2*dotR);
				d = dx;
				// Rotates the point by 60 degrees, placing six dots evenly.
				dx = d * 0.5 - dy * 0.866;//0.866 = √3*0.5
				dy = d * 0.866 + dy * 0.5;
			}
			break;

		case TYPE_DAMAGE:
			// Each digit is about 8 pixels wide, so digit*4 centers the number.
			int digit = (size >= 100)? 3 : (size >= 10)? 2 : 1;
			apc.myImage.drawNumber(
					size, digit, g, difX - digit*4, difY - 6, 2, camera.imageObserver);
			break;

		case TYPE_THUNDER:
			int rx = difX + r3;
			int ry = difY + g3;
			Stroke strokeT1 = new BasicStroke(5);
			Stroke strokeT2 = new BasicStroke(3);
			// A wide glow line in the second color is drawn under a thinner core in the first
			// color.
			g.setColor(new Color(r2, g2, b2));
			g.setStroke(strokeT1);
			g.drawLine(difX, difY, rx, ry);
			g.setColor(new Color(r1, g1, b1));
			g.setStroke(strokeT2);
			g.drawLine(difX, difY, rx, ry);
			break;
		}
		// DOT and THUNDER change the stroke on the shared Graphics, so it is restored for later
		// drawing.
		g.setStroke(oldStroke);
	}
}
