/*
 * Holds up to 16 images, each with its own pivot, and draws the selected one on a Graphics2D with
 * rotation, mirroring and alpha. Positions and pivots are 16.16 fixed point. draw(g, ix, iy)
 * stores the target in drx/dry, then draw(g) subtracts the pivot, shifts to pixels, applies the
 * settings and restores the graphics state.
 */
import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.FilteredImageSource;

//TODO イナウプ専用の感覚入れる
class ImageObject {
	public final static double D16=1.52587890625e-05;
	public final static int I16=65536;

	public AppletCapsule apc;

	public final static int MAX_IMLEN=16;

	public int x,y;//数値大きい程下/右
	public int drx,dry;
	public double r;//ラジアン
	public Image[] im;
	public int[] imW,imH;
	public int[] icx,icy;
	public int imId;
	public float alpha;//透明度(0(透明)〜1(不透明))
	public boolean rev;//左右反転

	public ImageObject(AppletCapsule apc){
		im=new Image[MAX_IMLEN];
		icx=new int[MAX_IMLEN];
		icy=new int[MAX_IMLEN];
		imW=new int[MAX_IMLEN];
		imH=new int[MAX_IMLEN];
		this.apc=apc;

		reset();
	}
	/**
	 * Copies images, pivots, sizes and x, y, r, imId, alpha and rev from io, but not drx or dry.
	 */
	public ImageObject(ImageObject io,AppletCapsule apc){
		im=new Image[MAX_IMLEN];
		icx=new int[MAX_IMLEN];
		icy=new int[MAX_IMLEN];
		imW=new int[MAX_IMLEN];
		imH=new int[MAX_IMLEN];
		this.apc=apc;

		reset();
		for(int i=0; i<MAX_IMLEN; i++){
			im[i]=io.im[i];
			icx[i]=io.icx[i];
			icy[i]=io.icy[i];
			imW[i]=io.imW[i];
			imH[i]=io.imH[i];
			x=io.x;
			y=io.y;
			r=io.r;
			imId=io.imId;
			alpha=io.alpha;
			rev=io.rev;
		}
	}

	public void reset(){
		x=y=drx=dry=0;
		r=0;
		imId=-1;
		alpha=1;
		rev=false;
		for(int i=0; i<MAX_IMLEN; i++){
			im[i]=null;
			icx[i]=icy[i]=0;
			imW[i]=imH[i]=0;
		}
	}

	//TODO data追加
	// imとicxが1対1対応かをチェックする機能が必要?
	public void setImageData(int id,Image i,double cx,double cy){
		// A pivot given in pixels is scaled to fixed point, so 1.5 becomes 98304.
		setImageData(id,i,(int)(cx*I16),(int)(cy*I16));
	}
	public void setImageData(int id,Image i,int cx,int cy){
		if(id<0 || id>=MAX_IMLEN){
			return;
		}
		im[id]=i;
		icx[id]=cx;
		icy[id]=cy;
		imW[id]=(i!=null ? i.getWidth(null) : 0);
		imH[id]=(i!=null ? i.getHeight(null) : 0);
	}

	public void draw(Graphics2D g,double ix,double iy){
		drx=(int)(ix*(I16));
		dry=(int)(iy*(I16));
		draw(g);
	}
	public void draw(Graphics2D g,int ix,int iy){
		drx=ix;
		dry=iy;
		draw(g);
	}
	public void draw(Graphics2D g){
        if(imId<0 || imId>=MAX_IMLEN) return;

        Image r=im[imId];
        if(r==null){
        	return;
        }

        int tx,ty;
        // The top-left corner in pixels is the fixed draw point minus the pivot, shifted right by
        // 16.
        tx=drx-icx[imId];
        ty=dry-icy[imId];

        //TODO 描画
    	tx>>=16;
    	ty>>=16;
        Composite co_tmp=g.getComposite();
        AffineTransform af_tmp=g.getTransform();
        if(co_tmp instanceof AlphaComposite){
        	// Multiplies into any alpha already set, so nested fades compound.
        	g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha*((AlphaComposite)(co_tmp)).getAlpha()));
        }else{
        	g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        // Rotation is about the draw point, converted to pixels.
        g.rotate(this.r,drx*D16,dry*D16);
        if(rev){
        	// drx>>15 is twice the draw x in pixels; translating by it and then scaling x by -1
        	// maps x to 2p-x, which mirrors the image about the draw point.
        	g.translate(drx>>15,0);
        	g.scale(-1,1);
        }
        //TODO フィルター機能
        if(apc.imob_colorFilter!=null){
        	r=Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(r.getSource(), apc.imob_colorFilter));
        }
        g.drawImage(r,tx,ty,apc.imageObserver);

        g.setTransform(af_tmp);
        g.setComposite(co_tmp);
	}
}
