/*
 * Loads five sprite-sheet PNGs from the classpath folder img/ and cuts them into tables of
 * sub-images that the rest of the game fetches by row and column. The constructor requests each
 * sheet without waiting, registers it with a MediaTracker under its array index, and reports
 * progress to a LoadStatusDrawable. loadImage must then run before any getter except getImage: it
 * blocks until each sheet has loaded and fills the per-category arrays from the static rectangle
 * tables, where a null entry starts a new row. drawNumber draws integers from the digit strips.
 * The static helpers cut images by an even grid or by rectangles, copy an Image into a
 * BufferedImage, and tint one per colour channel.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RescaleOp;

//******************
//画像の管理
//******************
public class MyImage{
	/**
	 * Applet whose component backs the MediaTracker.
	 */
	Applet current;															//Appletクラス
	/**
	 * Raw sheets in filename order: 0 number.png, 1 other.png, 2 block.png, 3 icon.png, 4
	 * image.png. Each index is also that sheet's MediaTracker ID.
	 */
	private Image [] im;													//画像
	/**
	 * Cut from other.png with OP_TRIM, which has no null, so everything lands in row 0 as
	 * opIm[0][0..9].
	 */
	private Image [][] opIm;												//操作画像
	/**
	 * Cut from block.png with BLOCK_TRIM; each null-separated group of rectangles becomes one row,
	 * counted from 0.
	 */
	private Image [][] blockIm;												//ﾌﾞﾛｯｸ画像
	/**
	 * Cut from icon.png with ICON_TRIM, which has no null, giving a single row of 15 icons.
	 */
	private Image [][] iconIm;												//ｱｲｺﾝ画像
	/**
	 * Cut from image.png with ENEMY_TRIM. Rows are padded to the longest group, so unused trailing
	 * slots hold null.
	 */
	private Image [][] enmIm;												//ｷｬﾗ画像
	/**
	 * Cut from other.png with PREFER_TRIM, giving rows of 3, 6 and 2 images; row 2 has null in
	 * slots 2 to 5.
	 */
	private Image [][] preferIm;											//設定画像
	/**
	 * Cut from other.png with RIGHT_TRIM, giving five rows holding 1, 3, 2, 3 and 3 images.
	 */
	private Image [][] rightIm;					   							//HP,ｹﾞｰｼﾞ画像
	/**
	 * Cut from image.png with OTHER_TRIM's single rectangle, so only [0][0] exists.
	 */
	private Image [][] otherIm;												//ｿﾉ他画像
	/**
	 * Cut from image.png with THROWER_TRIM, whose rectangles alternate with null, giving nine rows
	 * of one image each.
	 */
	private Image [][] personIm;											//ﾋﾄ画像
	/**
	 * Cut from number.png with NUMBER_IMAGE_TRIM: six rows of eleven images. Row is the drawNumber
	 * type, slots 0 to 9 are digits, and slot 10 is drawn for a minus sign.
	 */
	private Image [][] numIm;												//数字画像
	/**
	 * Loop bound in both the constructor and loadImage, so it must match the filename list's
	 * length and the number of tracker IDs.
	 */
	public final static int imLen = 5;											//画像の数
	/**
	 * Tracks the five sheets under IDs 0 to 4 so that loadImage can wait for each one.
	 */
	private MediaTracker mt;												//画像進行管理
	
	
	//数字画像の幅
	//0,遅延時間
	//1,開始バトル画像の字
	//2,開始バトル画像の星
	//3,キャラの黄色い数字
	//4,ｼｮｯﾌﾟの数字
	//5,設定ﾊﾟﾈﾙの太い数字
	public static final int NUMBER_SPAN[] = {19,8,8,7,5,4};
	
	//各番号の数字の画像の領域のリスト
	public static final Rectangle [] NUMBER_IMAGE_TRIM = {
		//数字遅延画像
		new Rectangle(19*0,0,19,19),
		new Rectangle(19*1,0,19,19),
		new Rectangle(19*2,0,19,19),
		new Rectangle(19*3,0,19,19),
		new Rectangle(19*4,0,19,19),
		new Rectangle(19*5,0,19,19),
		new Rectangle(19*6,0,19,19),
		new Rectangle(19*7,0,19,19),
		new Rectangle(19*8,0,19,19),
		new Rectangle(19*9,0,19,19),
		new Rectangle(19*10,0,19,19),
		null,
		
		//バトル開始時の字
		new Rectangle(66+8*0,31,8,12),
		new Rectangle(66+8*1,31,8,12),
		new Rectangle(66+8*2,31,8,12),
		new Rectangle(66+8*3,31,8,12),
		new Rectangle(66+8*4,31,8,12),
		new Rectangle(66+8*5,31,8,12),
		new Rectangle(66+8*6,31,8,12),
		new Rectangle(66+8*7,31,8,12),
		new Rectangle(66+8*8,31,8,12),
		new Rectangle(66+8*9,31,8,12),
		new Rectangle(66+8*10,31,8,12),
		null,
		
		//バトル開始時の星
		new Rectangle(66+8*0,19,8,12),
		new Rectangle(66+8*1,19,8,12),
		new Rectangle(66+8*2,19,8,12),
		new Rectangle(66+8*3,19,8,12),
		new Rectangle(66+8*4,19,8,12),
		new Rectangle(66+8*5,19,8,12),
		new Rectangle(66+8*6,19,8,12),
		new Rectangle(66+8*7,19,8,12),
		new Rectangle(66+8*8,19,8,12),
		new Rectangle(66+8*9,19,8,12),
		new Rectangle(66+8*10,19,8,12),
		null,
		
		//キャラの黄色い数字
		new Rectangle(0+6*0,19,6,8),
		new Rectangle(0+6*1,19,6,8),
		new Rectangle(0+6*2,19,6,8),
		new Rectangle(0+6*3,19,6,8),
		new Rectangle(0+6*4,19,6,8),
		new Rectangle(0+6*5,19,6,8),
		new Rectangle(0+6*6,19,6,8),
		new Rectangle(0+6*7,19,6,8),
		new Rectangle(0+6*8,19,6,8),
		new Rectangle(0+6*9,19,6,8),
		new Rectangle(0+6*10,19,6,8),
		null,
		
		//ｼｮｯﾌﾟの数字
		new Rectangle(5*0,27,5,6),
		new Rectangle(5*1,27,5,6),
		new Rectangle(5*2,27,5,6),
		new Rectangle(5*3,27,5,6),
		new Rectangle(5*4,27,5,6),
		new Rectangle(5*5,27,5,6),
		new Rectangle(5*6,27,5,6),
		new Rectangle(5*7,27,5,6),
		new Rectangle(5*8,27,5,6),
		new Rectangle(5*9,27,5,6),
		new Rectangle(5*10,27,5,6),
		null,
		
		//設定パネルの字
		new Rectangle(4*0,33,4,5),
		new Rectangle(4*1,33,4,5),
		new Rectangle(4*2,33,4,5),
		new Rectangle(4*3,33,4,5),
		new Rectangle(4*4,33,4,5),
		new Rectangle(4*5,33,4,5),
		new Rectangle(4*6,33,4,5),
		new Rectangle(4*7,33,4,5),
		new Rectangle(4*8,33,4,5),
		new Rectangle(4*9,33,4,5),
		new Rectangle(4*10,33,4,5),
	};
	//操作画像の領域リスト
	public final static Rectangle [] OP_TRIM = {
		new Rectangle(0,0,280,293),
		new Rectangle(0,333,139,40),
		new Rectangle(0,373,139,40),
		new Rectangle(139,333,139,40),
		new Rectangle(139,373,139,40),
		new Rectangle(0,293,206,20),
		new Rectangle(0,313,206,20),
		new Rectangle(206,293,72,20),
		new Rectangle(206,313,72,20),
		new Rectangle(34,428,218,80)
	};
	//設定パネルの領域リスト
	public static final Rectangle [] PREFER_TRIM = {
		new Rectangle(0,413,38,15),
		new Rectangle(38,413,23,15),
		new Rectangle(61,413,30,15),
		null,
		new Rectangle(146,413,11,15),
		new Rectangle(135,413,11,15),
		new Rectangle(124,413,11,15),
		new Rectangle(113,413,11,15),
		new Rectangle(102,413,11,15),
		new Rectangle(91,413,11,15),
		null,
		new Rectangle(157,413,38,15),
		new Rectangle(195,413,42,15),
	};
	//ﾏｯﾌﾟのﾌﾞﾛｯｸ画像の領域リスト
	public static final Rectangle [] BLOCK_TRIM ={
		//ﾌﾟﾚｲﾔｰ
		new Rectangle(16*1,16*1,16,16),//右
		new Rectangle(16*1,16*2,16,16),//左
		new Rectangle(16*1,16*0,16,16),//上
		new Rectangle(16*2,16*1,16,16),//下
		new Rectangle(16*0,16*1,16,16),//死
		//木
		new Rectangle(16*0,16*0,16,16),//(0,3)
		new Rectangle(16*2,16*0,16,16),//(2,1)
		new Rectangle(16*0,16*2,16,16),//(2,3)
		new Rectangle(16*2,16*2,16,16),//(1,0)
		new Rectangle(16*3,16*1,16,16),//(2,2)
		new Rectangle(16*4,16*1,16,16),//(3,3)
		new Rectangle(16*3,16*2,16,16),//(3,0)
		new Rectangle(16*4,16*2,16,16),//(1,2)
		//川
		new Rectangle(16*6,16*0,16,16),//(3,3)
		new Rectangle(16*7,16*0,16,16),//(2,1)
		new Rectangle(16*6,16*1,16,16),//(1,1)
		new Rectangle(16*7,16*1,16,16),//(2,2)
		//miss
		new Rectangle(16*3,16*0,16,16),//(3,3)
		new Rectangle(16*6,16*2,16,16),//(2,2)
		new Rectangle(16*4,16*0,16,16),//(2,1)
		new Rectangle(16*5,16*0,16,16),//(2,1)
		new Rectangle(16*7,16*2,16,16),//(2,2)
		new Rectangle(16*5,16*1,16,16),//(2,2)
		new Rectangle(16*5,16*2,16,16),//(0,3)
		//燃えたｱｲﾃﾑ
		new Rectangle(16*8,16*0,16,16),//(2,1)
		new Rectangle(16*9,16*0,16,16),//(2,1)
		new Rectangle(16*8,16*1,16,16),//(2,1)
		new Rectangle(16*9,16*1,16,16),//(2,1)
		new Rectangle(16*18,16*11,16,16),//(3,3)
		new Rectangle(16*19,16*11,16,16),//(1,1)
		new Rectangle(16*18,16*12,16,16),//(1,1)
		new Rectangle(16*19,16*12,16,16),//(1,1)
		null,
		//ﾛﾝｸﾞｿｰﾄﾞ下
		new Rectangle(16*1,16*4,16,16),
		new Rectangle(16*1,16*5,16,16),
		new Rectangle(16*1,16*3,16,16),
		new Rectangle(16*2,16*4,16,16),
		new Rectangle(16*0,16*4,16,16),
		new Rectangle(16*0,16*3,16,16),
		new Rectangle(16*2,16*3,16,16),
		new Rectangle(16*0,16*5,16,16),
		new Rectangle(16*2,16*5,16,16),
		new Rectangle(16*3,16*4,16,16),
		new Rectangle(16*4,16*4,16,16),
		new Rectangle(16*3,16*5,16,16),
		new Rectangle(16*4,16*5,16,16),
		new Rectangle(16*6,16*3,16,16),
		new Rectangle(16*7,16*3,16,16),
		new Rectangle(16*6,16*4,16,16),
		new Rectangle(16*7,16*4,16,16),
		new Rectangle(16*3,16*3,16,16),
		new Rectangle(16*6,16*5,16,16),
		new Rectangle(16*4,16*3,16,16),
		new Rectangle(16*5,16*3,16,16),
		new Rectangle(16*7,16*5,16,16),
		new Rectangle(16*5,16*4,16,16),
		new Rectangle(16*5,16*5,16,16),
		new Rectangle(16*8,16*3,16,16),
		new Rectangle(16*9,16*3,16,16),
		new Rectangle(16*8,16*4,16,16),
		new Rectangle(16*9,16*4,16,16),
		new Rectangle(16*18,16*13,16,16),
		new Rectangle(16*19,16*13,16,16),
		new Rectangle(16*18,16*14,16,16),
		new Rectangle(16*19,16*14,16,16),
		null,
		//ﾛﾝｸﾞｿｰﾄﾞ上
		new Rectangle(16*1,16*4+16*3,16,16),
		new Rectangle(16*1,16*5+16*3,16,16),
		new Rectangle(16*1,16*3+16*3,16,16),
		new Rectangle(16*2,16*4+16*3,16,16),
		new Rectangle(16*0,16*4+16*3,16,16),
		new Rectangle(16*0,16*3+16*3,16,16),
		new Rectangle(16*2,16*3+16*3,16,16),
		new Rectangle(16*0,16*5+16*3,16,16),
		new Rectangle(16*2,16*5+16*3,16,16),
		new Rectangle(16*3,16*4+16*3,16,16),
		new Rectangle(16*4,16*4+16*3,16,16),
		new Rectangle(16*3,16*5+16*3,16,16),
		new Rectangle(16*4,16*5+16*3,16,16),
		new Rectangle(16*6,16*3+16*3,16,16),
		new Rectangle(16*7,16*3+16*3,16,16),
		new Rectangle(16*6,16*4+16*3,16,16),
		new Rectangle(16*7,16*4+16*3,16,16),
		new Rectangle(16*3,16*3+16*3,16,16),
		new Rectangle(16*6,16*5+16*3,16,16),
		new Rectangle(16*4,16*3+16*3,16,16),
		new Rectangle(16*5,16*3+16*3,16,16),
		new Rectangle(16*7,16*5+16*3,16,16),
		new Rectangle(16*5,16*4+16*3,16,16),
		new Rectangle(16*5,16*5+16*3,16,16),
		new Rectangle(16*8,16*3+16*3,16,16),
		new Rectangle(16*9,16*3+16*3,16,16),
		new Rectangle(16*8,16*4+16*3,16,16),
		new Rectangle(16*9,16*4+16*3,16,16),
		new Rectangle(16*18,16*15,16,16),
		new Rectangle(16*19,16*15,16,16),
		new Rectangle(16*18,16*16,16,16),
		new Rectangle(16*19,16*16,16,16),
		null,
		//ﾛﾝｸﾞｿｰﾄﾞﾀｲﾄﾙ画面
		new Rectangle(16*1,16*4+16*6,16,16),
		new Rectangle(16*1,16*5+16*6,16,16),
		new Rectangle(16*1,16*3+16*6,16,16),
		new Rectangle(16*2,16*4+16*6,16,16),
		new Rectangle(16*0,16*4+16*6,16,16),
		new Rectangle(16*0,16*3+16*6,16,16),
		new Rectangle(16*2,16*3+16*6,16,16),
		new Rectangle(16*0,16*5+16*6,16,16),
		new Rectangle(16*2,16*5+16*6,16,16),
		new Rectangle(16*3,16*4+16*6,16,16),
		new Rectangle(16*4,16*4+16*6,16,16),
		new Rectangle(16*3,16*5+16*6,16,16),
		new Rectangle(16*4,16*5+16*6,16,16),
		new Rectangle(16*6,16*3+16*6,16,16),
		new Rectangle(16*7,16*3+16*6,16,16),
		new Rectangle(16*6,16*4+16*6,16,16),
		new Rectangle(16*7,16*4+16*6,16,16),
		new Rectangle(16*3,16*3+16*6,16,16),
		new Rectangle(16*6,16*5+16*6,16,16),
		new Rectangle(16*4,16*3+16*6,16,16),
		new Rectangle(16*5,16*3+16*6,16,16),
		new Rectangle(16*7,16*5+16*6,16,16),
		new Rectangle(16*5,16*4+16*6,16,16),
		new Rectangle(16*5,16*5+16*6,16,16),
		new Rectangle(16*8,16*3+16*6,16,16),
		new Rectangle(16*9,16*3+16*6,16,16),
		new Rectangle(16*8,16*4+16*6,16,16),
		new Rectangle(16*9,16*4+16*6,16,16),
		new Rectangle(16*18,16*17,16,16),
		new Rectangle(16*19,16*17,16,16),
		new Rectangle(16*18,16*18,16,16),
		new Rectangle(16*19,16*18,16,16),
		null,
		new Rectangle(16*1,16*4+16*9,16,16),
		new Rectangle(16*1,16*5+16*9,16,16),
		new Rectangle(16*1,16*3+16*9,16,16),
		new Rectangle(16*2,16*4+16*9,16,16),
		new Rectangle(16*0,16*4+16*9,16,16),
		new Rectangle(16*0,16*3+16*9,16,16),
		new Rectangle(16*2,16*3+16*9,16,16),
		new Rectangle(16*0,16*5+16*9,16,16),
		new Rectangle(16*2,16*5+16*9,16,16),
		new Rectangle(16*3,16*4+16*9,16,16),
		new Rectangle(16*4,16*4+16*9,16,16),
		new Rectangle(16*3,16*5+16*9,16,16),
		new Rectangle(16*4,16*5+16*9,16,16),
		new Rectangle(16*6,16*3+16*9,16,16),
		new Rectangle(16*7,16*3+16*9,16,16),
		new Rectangle(16*6,16*4+16*9,16,16),
		new Rectangle(16*7,16*4+16*9,16,16),
		new Rectangle(16*3,16*3+16*9,16,16),
		new Rectangle(16*6,16*5+16*9,16,16),
		new Rectangle(16*4,16*3+16*9,16,16),
		new Rectangle(16*5,16*3+16*9,16,16),
		new Rectangle(16*7,16*5+16*9,16,16),
		new Rectangle(16*5,16*4+16*9,16,16),
		new Rectangle(16*5,16*5+16*9,16,16),
		new Rectangle(16*8,16*3+16*9,16,16),
		new Rectangle(16*9,16*3+16*9,16,16),
		new Rectangle(16*8,16*4+16*9,16,16),
		new Rectangle(16*9,16*4+16*9,16,16),
		new Rectangle(16*16,16*17,16,16),
		new Rectangle(16*17,16*17,16,16),
		new Rectangle(16*16,16*18,16,16),
		new Rectangle(16*17,16*18,16,16),
		null,
		new Rectangle(16*1,16*4+16*12,16,16),
		new Rectangle(16*1,16*5+16*12,16,16),
		new Rectangle(16*1,16*3+16*12,16,16),
		new Rectangle(16*2,16*4+16*12,16,16),
		new Rectangle(16*0,16*4+16*12,16,16),
		new Rectangle(16*0,16*3+16*12,16,16),
		new Rectangle(16*2,16*3+16*12,16,16),
		new Rectangle(16*0,16*5+16*12,16,16),
		new Rectangle(16*2,16*5+16*12,16,16),
		new Rectangle(16*3,16*4+16*12,16,16),
		new Rectangle(16*4,16*4+16*12,16,16),
		new Rectangle(16*3,16*5+16*12,16,16),
		new Rectangle(16*4,16*5+16*12,16,16),
		new Rectangle(16*6,16*3+16*12,16,16),
		new Rectangle(16*7,16*3+16*12,16,16),
		new Rectangle(16*6,16*4+16*12,16,16),
		new Rectangle(16*7,16*4+16*12,16,16),
		new Rectangle(16*3,16*3+16*12,16,16),
		new Rectangle(16*6,16*5+16*12,16,16),
		new Rectangle(16*4,16*3+16*12,16,16),
		new Rectangle(16*5,16*3+16*12,16,16),
		new Rectangle(16*7,16*5+16*12,16,16),
		new Rectangle(16*5,16*4+16*12,16,16),
		new Rectangle(16*5,16*5+16*12,16,16),
		new Rectangle(16*8,16*3+16*12,16,16),
		new Rectangle(16*9,16*3+16*12,16,16),
		new Rectangle(16*8,16*4+16*12,16,16),
		new Rectangle(16*9,16*4+16*12,16,16),
		null,
		//入口
		new Rectangle(16*11,16*4+16*3,16,16),
		new Rectangle(16*11,16*5+16*3,16,16),
		new Rectangle(16*11,16*3+16*3,16,16),
		new Rectangle(16*12,16*4+16*3,16,16),
		new Rectangle(16*10,16*4+16*3,16,16),
		new Rectangle(16*10,16*3+16*3,16,16),
		new Rectangle(16*12,16*3+16*3,16,16),
		new Rectangle(16*10,16*5+16*3,16,16),
		new Rectangle(16*12,16*5+16*3,16,16),
		new Rectangle(16*13,16*4+16*3,16,16),
		new Rectangle(16*14,16*4+16*3,16,16),
		new Rectangle(16*13,16*5+16*3,16,16),
		new Rectangle(16*14,16*5+16*3,16,16),
		new Rectangle(16*16,16*3+16*3,16,16),
		new Rectangle(16*17,16*3+16*3,16,16),
		new Rectangle(16*16,16*4+16*3,16,16),
		new Rectangle(16*17,16*4+16*3,16,16),
		new Rectangle(16*13,16*3+16*3,16,16),
		new Rectangle(16*16,16*5+16*3,16,16),
		new Rectangle(16*14,16*3+16*3,16,16),
		new Rectangle(16*15,16*3+16*3,16,16),
		new Rectangle(16*17,16*5+16*3,16,16),
		new Rectangle(16*15,16*4+16*3,16,16),
		new Rectangle(16*15,16*5+16*3,16,16),
		new Rectangle(16*18,16*3+16*3,16,16),
		new Rectangle(16*19,16*3+16*3,16,16),
		new Rectangle(16*18,16*4+16*3,16,16),
		new Rectangle(16*19,16*4+16*3,16,16),
		null,
		new Rectangle(16*11,16*4+16*6,16,16),
		new Rectangle(16*11,16*5+16*6,16,16),
		new Rectangle(16*11,16*3+16*6,16,16),
		new Rectangle(16*12,16*4+16*6,16,16),
		new Rectangle(16*10,16*4+16*6,16,16),
		new Rectangle(16*10,16*3+16*6,16,16),
		new Rectangle(16*12,16*3+16*6,16,16),
		new Rectangle(16*10,16*5+16*6,16,16),
		new Rectangle(16*12,16*5+16*6,16,16),
		new Rectangle(16*13,16*4+16*6,16,16),
		new Rectangle(16*14,16*4+16*6,16,16),
		new Rectangle(16*13,16*5+16*6,16,16),
		new Rectangle(16*14,16*5+16*6,16,16),
		new Rectangle(16*16,16*3+16*6,16,16),
		new Rectangle(16*17,16*3+16*6,16,16),
		new Rectangle(16*16,16*4+16*6,16,16),
		new Rectangle(16*17,16*4+16*6,16,16),
		new Rectangle(16*13,16*3+16*6,16,16),
		new Rectangle(16*16,16*5+16*6,16,16),
		new Rectangle(16*14,16*3+16*6,16,16),
		new Rectangle(16*15,16*3+16*6,16,16),
		new Rectangle(16*17,16*5+16*6,16,16),
		new Rectangle(16*15,16*4+16*6,16,16),
		new Rectangle(16*15,16*5+16*6,16,16),
		new Rectangle(16*18,16*3+16*6,16,16),
		new Rectangle(16*19,16*3+16*6,16,16),
		new Rectangle(16*18,16*4+16*6,16,16),
		new Rectangle(16*19,16*4+16*6,16,16),
		null,
		//出口
		new Rectangle(16*11,16*4+16*9,16,16),
		new Rectangle(16*11,16*5+16*9,16,16),
		new Rectangle(16*11,16*3+16*9,16,16),
		new Rectangle(16*12,16*4+16*9,16,16),
		new Rectangle(16*10,16*4+16*9,16,16),
		new Rectangle(16*10,16*3+16*9,16,16),
		new Rectangle(16*12,16*3+16*9,16,16),
		new Rectangle(16*10,16*5+16*9,16,16),
		new Rectangle(16*12,16*5+16*9,16,16),
		new Rectangle(16*13,16*4+16*9,16,16),
		new Rectangle(16*14,16*4+16*9,16,16),
		new Rectangle(16*13,16*5+16*9,16,16),
		new Rectangle(16*14,16*5+16*9,16,16),
		new Rectangle(16*16,16*3+16*9,16,16),
		new Rectangle(16*17,16*3+16*9,16,16),
		new Rectangle(16*16,16*4+16*9,16,16),
		new Rectangle(16*17,16*4+16*9,16,16),
		new Rectangle(16*13,16*3+16*9,16,16),
		new Rectangle(16*16,16*5+16*9,16,16),
		new Rectangle(16*14,16*3+16*9,16,16),
		new Rectangle(16*15,16*3+16*9,16,16),
		new Rectangle(16*17,16*5+16*9,16,16),
		new Rectangle(16*15,16*4+16*9,16,16),
		new Rectangle(16*15,16*5+16*9,16,16),
		new Rectangle(16*18,16*3+16*9,16,16),
		new Rectangle(16*19,16*3+16*9,16,16),
		new Rectangle(16*18,16*4+16*9,16,16),
		new Rectangle(16*19,16*4+16*9,16,16),
		null,
		new Rectangle(16*14,16*15,16,16),
		new Rectangle(16*15,16*15,16,16),
		new Rectangle(16*16,16*15,16,16),
		null,
		new Rectangle(16*10,16*15,16,16),
		new Rectangle(16*12,16*15,16,16),
		new Rectangle(16*13,16*15,16,16),
		new Rectangle(16*11,16*15,16,16),
		null,
		new Rectangle(16*10,16*3,16,16),
		new Rectangle(16*10,16*4,16,16),
		new Rectangle(16*10,16*5,16,16),
		new Rectangle(16*11,16*5,16,16),
		new Rectangle(16*12,16*5,16,16),
		new Rectangle(16*13,16*5,16,16),
		null,
		new Rectangle(16*18,16*4,16,16),
		new Rectangle(16*18,16*3,16,16),
		new Rectangle(16*18,16*2,16,16),
		new Rectangle(16*18,16*5,16,16),
		new Rectangle(16*15,16*2,16,16),
		new Rectangle(16*14,16*2,16,16),
		null,
		new Rectangle(16*19,16*4,16,16),
		new Rectangle(16*19,16*3,16,16),
		new Rectangle(16*19,16*2,16,16),
		new Rectangle(16*19,16*5,16,16),
		null,
		new Rectangle(16*20,16*4,16,16),
		new Rectangle(16*20,16*3,16,16),
		new Rectangle(16*20,16*2,16,16),
		new Rectangle(16*20,16*5,16,16),
		null,
		new Rectangle(16*11,16*3,16,16),
		new Rectangle(16*12,16*4,16,16),
		new Rectangle(16*11,16*4,16,16),
		new Rectangle(16*12,16*3,16,16),
		null,
		new Rectangle(16*15,16*4,16,16),
		new Rectangle(16*18,16*6,16,16),
		new Rectangle(16*19,16*6,16,16),
		new Rectangle(16*16,16*4,16,16),
		new Rectangle(16*17,16*4,16,16),
		null,
		new Rectangle(16*15,16*5,16,16),
		new Rectangle(16*18,16*7,16,16),
		new Rectangle(16*19,16*7,16,16),
		new Rectangle(16*16,16*5,16,16),
		new Rectangle(16*17,16*5,16,16),
		null,
		new Rectangle(16*14,16*5,16,16),
		null,
		new Rectangle(16*14,16*0,16,16),
		new Rectangle(16*15,16*0,16,16),
		new Rectangle(16*14,16*1,16,16),
		new Rectangle(16*15,16*1,16,16),
		null,
		new Rectangle(16*16,16*0,16,16),
		new Rectangle(16*17,16*0,16,16),
		new Rectangle(16*16,16*1,16,16),
		new Rectangle(16*17,16*1,16,16),
		null,
		new Rectangle(16*18,16*0,16,16),
		new Rectangle(16*19,16*0,16,16),
		new Rectangle(16*18,16*1,16,16),
		new Rectangle(16*19,16*1,16,16),
		null,
		new Rectangle(16*13,16*3,16,16),
		new Rectangle(16*15,16*3,16,16),
		new Rectangle(16*13,16*4,16,16),
		new Rectangle(16*14,16*3,16,16),
		new Rectangle(16*16,16*3,16,16),
		new Rectangle(16*14,16*4,16,16),
		null,
		new Rectangle(16*10,16*16,16,16),
		new Rectangle(16*11,16*16,16,16),
		new Rectangle(16*12,16*16,16,16),
		new Rectangle(16*10,16*17,16,16),
		new Rectangle(16*11,16*17,16,16),
		new Rectangle(16*12,16*17,16,16),
		null,
		new Rectangle(16*10,16*0,16,16),
		new Rectangle(16*12,16*0,16,16),
		new Rectangle(16*13,16*0,16,16),
		new Rectangle(16*11,16*0,16,16),
		new Rectangle(16*10,16*1,16,16),
		new Rectangle(16*18,16*8,17,17),
		new Rectangle(16*19+1,16*8,18,18),
		new Rectangle(16*11,16*1,16,16),
		new Rectangle(16*10,16*2,16,16),
		new Rectangle(16*18,16*9+1,17,17),
		new Rectangle(16*19+1,16*9+2,17,18),
		new Rectangle(16*11,16*2,16,16),
	};
	//ｷｬﾗｱｲｺﾝの画像の領域リスト
	public static final Rectangle [] ICON_TRIM = {
		//ﾌﾟﾚｲﾔｰ用
		new Rectangle(32*0,32*0,32,32),
		new Rectangle(32*1,32*0,32,32),
		new Rectangle(32*2,32*0,32,32),
		new Rectangle(32*3,32*0,32,32),
		new Rectangle(32*0,32*1,32,32),
		new Rectangle(32*1,32*1,32,32),
		new Rectangle(32*2,32*1,32,32),
		new Rectangle(32*3,32*1,32,32),
		new Rectangle(32*0,32*2,32,32),
		new Rectangle(32*1,32*2,32,32),
		new Rectangle(32*2,32*2,32,32),
		new Rectangle(32*3,32*2,32,32),
		new Rectangle(32*0,32*3,32,32),
		new Rectangle(32*1,32*3,32,32),
		new Rectangle(32*2,32*3,32,32),
	};
	//ｷｬﾗの画像リスト
	public final static Rectangle [] ENEMY_TRIM = {
		//まずはｱﾒｰﾊﾞ
		new Rectangle(64,473,26,32),//ｱﾒｰﾊﾞの左右
		new Rectangle(90,473,28,32),//ｱﾒｰﾊﾞの上向き
		new Rectangle(90+28,473,28,32),//ｱﾒｰﾊﾞの下向き
		new Rectangle(146,468,31,37),//ｱﾒｰﾊﾞの泣き
		new Rectangle(177,467,26,39),//ｱﾒｰﾊﾞの死体
		//ｱｼｭｸﾗの
		new Rectangle(0,507,44,32),
		new Rectangle(44,507,45,32),
		new Rectangle(89,506,45,32),
		new Rectangle(134,505,27,33),
		new Rectangle(203,467,29,43),//ﾊﾝﾏｰ
		new Rectangle(161,506,31,43),//盾
		new Rectangle(192,510,45,34),//ﾊﾝﾏｰ被弾時
		new Rectangle(237,513,31,32),//盾被弾時
		//ﾏｼﾞｯｸ弾
		new Rectangle(0,539,22,15),
		new Rectangle(22,539,9,19),
		new Rectangle(31,539,30,14),
		new Rectangle(61,539,42,16),
		null,
		//ｼｭｰﾀｰ
		new Rectangle(0,20,24,20),
		null,
		new Rectangle(0,20+20,24,20),
		null,
		new Rectangle(293,0,22,22),//弾(ｽﾅﾌﾟ用)
		new Rectangle(20,0,30,15),//ﾚｰｻﾞｰ弾
		null,
		//ｼﾞｬﾝﾌﾟ
		new Rectangle(0,60,25,20),
		new Rectangle(25,52,28,28),//ｼﾞｬﾝﾌﾟの防御
		new Rectangle(53,52,28,28),
		null,
		//ｺﾝﾎﾞｲ
		new Rectangle(24,15,20,34),//地面
		new Rectangle(44,18,20,25),//宙
		null,
		//ｼｬﾄﾙ
		new Rectangle(64,0,21,23),
		new Rectangle(85,0,22,23),
		null,
		//ｽﾉｺｰ
		new Rectangle(128,0,20,20),
		new Rectangle(148,0,20,20),
		new Rectangle(168,0,20,20),
		new Rectangle(188,0,20,20),//ｽﾉｺｰの雪の玉
		new Rectangle(138,20,34,32),//ｽﾉｺｰの雪だるま1
		new Rectangle(172,20,27,32),//雪だるま2
		new Rectangle(199,20,30,32),//雪だるま3
		null,
		//ﾎﾞﾑ
		new Rectangle(64,32,28,20),
		null,
		new Rectangle(92,24,12,24),//横の爆発ｴﾌｪｸﾄ
		new Rectangle(104,27,12,21),//縦の爆発ｴﾌｪｸﾄ
		null,
		//ﾌﾟﾚｲﾔｰﾎﾞﾑ
		new Rectangle(81,52,32,29),
		new Rectangle(113,52,32,24),
		new Rectangle(113,76,28,9),
		new Rectangle(261,204,17,17),//ﾚｰｻﾞｰ
		null,
		//ﾊﾟﾜｰｱｯﾌﾟﾎﾞﾑ
		new Rectangle(229,32,32,29),
		new Rectangle(261,32,32,24),
		new Rectangle(261,56,28,9),
		new Rectangle(278,204,17,17),//ﾚｰｻﾞｰ
		null,
		//螺旋型ｼｭｰﾀｰ
		new Rectangle(229,0,32,32),
		new Rectangle(261,0,32,32),
		new Rectangle(44,43,13,6),//弾
		null,
		
		//ﾌﾟﾚｲﾔｰ
		new Rectangle(126,267,120,100),//ﾌﾟﾚｲﾔｰ
		new Rectangle(126,367,120,100),//ﾌﾟﾚｲﾔｰの傘さし
		new Rectangle(246,267,68,20),//盾
		new Rectangle(246,287,68,25),//盾の傘さし
		null,
		//ﾗｲﾌﾞｱｰﾏｰ
		new Rectangle(0,353,26,32),
		new Rectangle(26,353,44,32),
		new Rectangle(70,353,45,32),
		new Rectangle(0,385,45,32),
		new Rectangle(93,385,27,33),
		new Rectangle(64,385,29,43),//ﾊﾝﾏｰ
		new Rectangle(289,192,18,10),//盾
		null,
		//ﾊﾟﾜｰｱｯﾌﾟ
		new Rectangle(246,312,71,57),
		null,
		new Rectangle(0,417,64,90),//ﾎﾞﾑ
		new Rectangle(246,369,64,144),//ﾊﾟﾜｰｱｯﾌﾟ
		new Rectangle(64,428,43,20),//発射準備中
		new Rectangle(64,448,43,25),//発射準備完了
		null,
		//ﾀｲﾄﾙ画面用
		new Rectangle(0,85,88,91),
		new Rectangle(88,85,109,91),
		new Rectangle(0,262,126,91),
		new Rectangle(134,176,127,91),
		new Rectangle(197,73,117,103),
		new Rectangle(0,176,134,86),
		new Rectangle(261,221,26,26),
		null,
		//ﾀｲﾄﾙの敵
		new Rectangle(31,553,31,35),
		new Rectangle(103,538,34,45),
		new Rectangle(225,545,29,45),
		new Rectangle(137,549,35,33),
		new Rectangle(172,549,53,34),
		new Rectangle(254,545,55,22),
	};
	//凹の画像領域リスト(倍1へｷｬﾗ追加)
	public static final Rectangle [] THROWER_TRIM = {
		new Rectangle(145,52,11,14),
		null,
		new Rectangle(156,52,11,14),
		null,
		new Rectangle(167,52,11,14),
		null,
		new Rectangle(178,52,11,14),
		null,
		new Rectangle(145,66,11,14),
		null,
		new Rectangle(156,66,12,14),
		null,
		new Rectangle(168,66,12,14),
		null,
		new Rectangle(180,66,12,14),
		null,
		new Rectangle(192,52,16,16),
	};
	//右ﾊﾟﾈﾙの画像領域リスト
	public static final Rectangle [] RIGHT_TRIM ={
		new Rectangle(254,413,12,8),//ｳﾞｧﾘｱﾌﾞﾙ文字
		null,
		new Rectangle(237,413,17,5),
		new Rectangle(237,418,13,5),
		new Rectangle(237,423,16,5),
		null,
		new Rectangle(266,413,5,8),
		new Rectangle(271,413,4,6),
		null,
		new Rectangle(253,421,4,6),
		new Rectangle(257,421,4,6),
		new Rectangle(261,421,4,6),
		null,
		new Rectangle(0,428,34,34),
		new Rectangle(0,462,34,34),
		new Rectangle(0,496,34,34)
	};
	//ｿﾉ他画像の領域リスト
	public static final Rectangle [] OTHER_TRIM = {
		new Rectangle(289,176,16,16),
	};
	
	//コンストラクタ
	public MyImage(Applet applet, LoadStatusDrawable drawable){
		// MediaTracker needs an AWT component to observe loading, so the applet is stored first.
		current = applet;
		//画像進行管理の設定
		mt = new MediaTracker(current);
		// Filled in filename order; getImage(index) returns these uncut sheets.
		im = new Image[imLen];
		// The order of this list fixes which im index, and which tracker ID, each sheet gets, and
		// loadImage relies on those indices.
		String [] filename = {
			"number.png",
			"other.png",
			"block.png",
			"icon.png",
			"image.png",
		};
		//画像の読み込み
		int index = 0;
		current.getDocumentBase();
		// Toolkit.getImage returns at once while the pixels load in the background; the actual
		// wait happens in loadImage.
		for(int a=0;a<imLen;a++){
			// The relative name is resolved by Class.getResource against this class's location in
			// the classpath.
			im[index] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("img/" + filename[a]));
			// Using the array index as the tracker ID lets loadImage wait for each sheet
			// individually with waitForID.
			mt.addImage(im[index], index);//モニタするためのイメージメソッド
			// One progress step for each requested sheet; loadImage adds a second step per sheet
			// once it has loaded, ten steps in all.
			drawable.addLoadStatus();//数字ﾛｰﾄﾞ
			// index moves in step with a, so sheet a is stored at im[a] with ID a.
			index++;
		}
	}
	
	//画像読み込みを行う
	public void loadImage(LoadStatusDrawable drawable){
		//読み込み完了まで待つ
		try{
			// Waits in ID order and blocks the calling thread. An InterruptedException here, or
			// any exception while cutting, is caught below and printed, and every array not yet
			// assigned stays null, so later getters on it throw NullPointerException.
			for (int i = 0; i < imLen; i++) {
				mt.waitForID(i);//ID番目の画像をモニタ,読み込み完了まで待つ
				// Second progress step for this sheet, reported only after its load has finished.
				drawable.addLoadStatus();
			}
			// Cutting happens only after all waits because the cuts draw with a null observer,
			// which copies only pixels that are already available.
			numIm = trimming(im[0],NUMBER_IMAGE_TRIM);//数字画像
			// other.png supplies three tables: operation images here, settings images, and
			// right-panel images.
			opIm = trimming(im[1],OP_TRIM);//操作画像
			preferIm = trimming(im[1],PREFER_TRIM);//設定画像
			// block.png holds the 16-pixel map tiles.
			blockIm = trimming(im[2],BLOCK_TRIM);//ﾌﾞﾛｯｸ画像
			iconIm = trimming(im[3],ICON_TRIM);//ﾌﾟﾚｲﾔｰｱｲｺﾝ画像
			rightIm = trimming(im[1],RIGHT_TRIM);//右ﾊﾟﾈﾙ画像
			// image.png supplies three tables: characters here, the single other image, and the
			// person images.
			enmIm = trimming(im[4],ENEMY_TRIM);//ｷｬﾗ画像
			otherIm = trimming(im[4],OTHER_TRIM);//その他画像
			personIm = trimming(im[4],THROWER_TRIM);//凹画像
		}catch(Exception e){System.out.println("<MyImage.loadImage>"+e);}
	}
	
	//画像を返す(番号が決まっている画像)
	public Image getImage(int index){
		// Returns an uncut sheet, 0 to 4. It is usable straight after the constructor, though its
		// pixels may still be loading.
		return im[index];
	}
	//OPの画像
	public Image getOpImage(int a,int b){
		// opIm has one row, so a must be 0 and b is 0 to 9.
		return opIm[a][b];
	}
	//設定ﾊﾟﾈﾙ画像を返す(新しく付け加えるときは変換後の画像を入れてね)
	public Image getPreferenceImage(int a,int b){
		// Row a is the a-th null-separated group of PREFER_TRIM; for example (1,0) is the 11x15
		// rectangle at (146,413) of other.png.
		return preferIm[a][b];
	}
	//ﾌﾞﾛｯｸ画像を返す(opIm,rightImと同じ)(第一引数は1から1番目)
	public Image getBlockImage(int a,int b){
		// Row a is the a-th null-separated group of BLOCK_TRIM counted from 0, so (0,0) to (0,4)
		// are its first five rectangles.
		return blockIm[a][b];
	}
	//ﾌﾟﾚｲﾔｰｱｲｺﾝを返す
	public Image getIconImage(int index){
		// Always reads row 0 because ICON_TRIM has no null; index ranges from 0 to 14.
		return iconIm[0][index];
	}
	//ｷｬﾗ画像
	public Image getCharaImage(int a,int b){
		// Rows follow the null-separated groups of ENEMY_TRIM; a slot past the end of a shorter
		// group returns null.
		return enmIm[a][b];
	}
	//その他画像(右ﾊﾟﾈﾙ)
	public Image getRightPanelImage(int a,int b){
		// Rows follow the null-separated groups of RIGHT_TRIM.
		return rightIm[a][b];
	}
	//その他画像(多分ﾊﾟﾜｰLv)
	public Image getOtherImage(int a,int b){
		// Only (0,0) exists; any other pair is out of range.
		return otherIm[a][b];
	}
	//凹画像
	public Image getPersonImage(int a){
		// Each row holds one image in slot 0, so a ranges from 0 to 8.
		return personIm[a][0];
	}
	
	//テキストとして数字画像を描写する
	//引数　描写する数字,描写する数字の桁数,グラフィック,描写の開始位置(ｘ,ｙ),描写する画像の種類
	public void drawNumber(int number, int kind, Graphics g, int x, int y, int type, ImageObserver observer){
		//桁あふれの防止
		if(Math.pow(10,kind) <= number){
			// Clamps to the largest value that fits in kind digits; for example kind 3 and number
			// 1234 gives 1000 <= 1234, so 999 is drawn. Negative numbers are not clamped. With
			// kind 0 or less the loop below draws nothing.
			number = (int)Math.pow(10,kind)-1;
		}
		//まずはﾏﾝﾊﾞﾝ
		for(int a=kind-1;a>=0;a--){
			// a runs from the highest digit position down to 0, and slot kind-a-1 puts it left to
			// right, stepping NUMBER_SPAN[type] pixels, e.g. 19 for type 0. A negative number puts
			// the minus sign in the first slot and becomes positive, so the remaining slots show
			// its lower digits: -5 with kind 3 draws "-05".
			if(number<0){
				//負の時
				number *= -1;
				// Slot 10 of the type's row is the image used for the sign.
				g.drawImage(numIm[type][10], x+NUMBER_SPAN[type]*(kind-a-1), y, observer);
			}
			else{
				// Picks digit a: for 347 and a=1, 347 % 100 = 47, and 47 / 10 = 4. Leading zeros
				// are drawn, so 7 with kind 3 shows "007".
				g.drawImage(numIm[type][((number%(int)Math.pow(10,a+1))/(int)Math.pow(10,a))], x+NUMBER_SPAN[type]*(kind-a-1), y, observer);
			}
		}
	}
	
	//静的メソッド
	
	//画像を均等に切り取って画像の配列として返す
	//images:元の画像
	//xRowNum,yRowNum:x軸,y軸方向の個数
	public static Image[][] trimming(Image images,int xRowNum,int yRowNum){
		//切り取った画像.[x][y]で取り出す
		BufferedImage [][] trimImages = new BufferedImage[xRowNum][yRowNum];
		//切り取る画像の全体に対する幅
		int imgW = images.getWidth(null)/xRowNum;
		// Cell size is found by integer division, so leftover pixels are dropped: a 100-pixel-wide
		// image split into 3 gives 33-pixel cells covering 0 to 98. getWidth(null) and
		// getHeight(null) return -1 for an image that has not loaded, and a non-positive size
		// makes the BufferedImage constructor throw.
		int imgH = images.getHeight(null)/yRowNum;
		// tx and ty hold the top-left source corner of the cell being copied.
		int tx,ty;
		// Outer index is the column and inner index the row, so the result is read as [x][y].
		for(int a=0;a<xRowNum;a++){
			for(int b=0;b<yRowNum;b++){
				// Each cell gets its own premultiplied ARGB buffer.
				trimImages[a][b] = new BufferedImage(imgW,imgH,BufferedImage.TYPE_INT_ARGB_PRE);	//ここで切り取り先の画像をつくり
				//0(透明)で塗りつぶす(念のため)
				for(int d=0;d<imgW;d++){
					// Writes one pixel at a time, imgW times imgH setRGB calls per cell.
					for(int c=0;c<imgH;c++){
						// A value of 0 is fully transparent black.
						trimImages[a][b].setRGB(d,c,0);
					}
				}
				// Source origin of cell [a][b]; with 16x16 cells, [2][1] starts at (32,16).
				tx = a*imgW;
				// The source and destination rectangles are the same size, so drawImage copies the
				// cell without scaling.
				ty = b*imgH;
				//drawImageで四角は選択しながら切り取ってるが、image.getRGBだと透明な色は0となる。スゲェ便利やん
				trimImages[a][b].createGraphics().drawImage(images,0,0,
											  imgW,imgH,
											  tx,ty,
											  (a+1)*imgW,(b+1)*imgH,null);
			}
		}
		// BufferedImage[][] is returned as Image[][] through array covariance.
		return trimImages;
	}
	//画像を指定して切り取る
	public static Image[][] trimming(Image image, Rectangle[] rectangle){
		//画像の各次元の長さを調べる(nullで次の行)
		int length = 1, len = 0, maxLen = 0;int a,b;
		// The first pass counts rows and the longest row. For PREFER_TRIM (3 rectangles, null, 6,
		// null, 2) this gives length 3 and maxLen 6. A leading, trailing or doubled null produces
		// an all-null row.
		for(a=0;a<rectangle.length;a++){
			// Each null closes the current row, so row count is nulls + 1.
			if(rectangle[a] == null){
				length++;
				len = 0;
			}
			else{
				// len counts rectangles in the current row; maxLen keeps the largest count seen.
				len++;
				if(len > maxLen){
					maxLen = len;
				}
			}
		}
		//切り取った画像.[x][y]で取り出す
		BufferedImage [][] images = new BufferedImage[length][maxLen];
		// The second pass reuses len as the column and b as the row, filling images[b][len].
		len = 0;
		// a walks the table; b starts at row 0 and only advances on null.
		for(a=0,b=0;a<rectangle.length;a++){
			if(rectangle[a] == null){
				//次の行に
				b++;
				// A new row starts writing from column 0 again.
				len = 0;
			}
			else{
				//画像幅零は認められない
				images[b][len] = new BufferedImage(rectangle[a].width,rectangle[a].height,BufferedImage.TYPE_INT_ARGB_PRE);	//ここで切り取り先の画像をつくり
				//0(透明)で塗りつぶす(念のため)
				for(int d=0;d<rectangle[a].width;d++){
					for(int c=0;c<rectangle[a].height;c++){
						// Cleared pixel by pixel to transparent before the copy. Any part of the
						// rectangle lying outside the source image is left transparent.
						images[b][len].setRGB(d,c,0);
					}
				}
				//drawImageで四角は選択しながら切り取ってるが、image.getRGBだと透明な色は0となる。スゲェ便利やん
				images[b][len].createGraphics().drawImage(image,0,0,
											  rectangle[a].width,rectangle[a].height,
											  rectangle[a].x,rectangle[a].y,
											  rectangle[a].x+rectangle[a].width,
											  rectangle[a].y+rectangle[a].height,null);
				// Moves to the next column in the same row.
				len++;
			}
		}
		// Rows shorter than maxLen keep null in their unused trailing slots.
		return (Image[][])images;
	}
	
	//画像を切り取って画像を返す
	public static Image trimImage(Image images,Rectangle rect){
		// A missing or zero-sized rectangle yields null instead of an exception from creating a
		// zero-sized BufferedImage.
		if(rect == null || rect.width == 0 || rect.height == 0){
			return null;
		}
		// The destination size must be positive, while the source rectangle below keeps the signed
		// width and height.
		int x = 0,y = 0,width = rect.width, height = rect.height;
		// A negative width is made positive for the buffer only.
		if(rect.width < 0){
			width *= -1;
			x = 1;
		}
		// Same handling for a negative height.
		if(rect.height < 0){
			height *= -1;
			y = 1;
		}
		// One buffer of the rectangle's absolute size.
		BufferedImage	trimImages = 
			new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB_PRE);	//ここで切り取り先の画像をつくり
		//0(透明)で塗りつぶす(念のため)
		for(int d=0;d<width;d++){
			for(int c=0;c<height;c++){
				// Pixel-by-pixel transparent fill, as in the grid version.
				trimImages.setRGB(d,c,0);
			}
		}
		//drawImageで四角は選択しながら切り取ってるが、image.getRGBだと透明な色は0となる。スゲェ便利やん
		trimImages.createGraphics().drawImage(images,0,0,
										width,height,
										rect.x,rect.y,
										rect.x+rect.width,
										rect.y+rect.height,null);
		// With a negative width the source corners are passed in reverse order, and drawImage
		// mirrors the copy. For example, Rectangle(48,0,-16,16) copies columns 32 to 48 flipped
		// left to right into a 16x16 image.
		return trimImages;
	}
	
	//ImageからBufferedImageを作る
	public static BufferedImage getBufferedImage(Image image){
		// Takes its size from getWidth(null) and getHeight(null), so the image must be fully
		// loaded; otherwise these return -1 and the constructor throws.
		BufferedImage tmpImage = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_ARGB_PRE);
		// Drawn once at the origin at full size with a null observer, so only pixels already
		// available are copied.
		tmpImage.createGraphics().drawImage(image,0,0,null);
		// Always premultiplied ARGB, whatever the source's format.
		return tmpImage;
	}
	
	//BufferedImageに色フィルターをかける
	public static BufferedImage getFilteredImage(BufferedImage image, int r, int g, int b){
		//フィルタ後の画像
		BufferedImage	trimImages = 
			new BufferedImage(image.getWidth(),image.getHeight(),image.getType());
		// One factor and one offset per band, in red, green, blue, alpha order. RescaleOp needs
		// the count to match the source's bands, so a four-entry array needs an image with an
		// alpha channel.
		float [] scale = new float[4];
		float [] offset = new float[4];
		
		// Each channel is multiplied by its argument over 255. For r=255, g=128, b=0, the factors
		// are 1.0, about 0.502 and 0: red is kept, green roughly halved, blue removed. Arguments
		// above 255 brighten a channel, and RescaleOp clamps the results to the band range.
		scale[0] = r/255f;
		scale[1] = g/255f;
		scale[2] = b/255f;
		// Alpha keeps its factor of 1, so transparency is unchanged.
		scale[3] = 1f;
		
		//明るさは変化させない
		offset[0] = 0;
		// Zero offsets make the filter a pure multiplication with no added constant.
		offset[1] = 0;
		offset[2] = 0;
		offset[3] = 0;
		
		// The result is written into the new buffer, leaving the source image untouched.
		new RescaleOp(scale,offset,null).filter(image,trimImages);
		
		// The tinted copy has the same size and image type as the input.
		return trimImages;
	}
}
