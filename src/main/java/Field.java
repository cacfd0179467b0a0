/*
 * Holds one room as a grid of 16-pixel blocks, plus linked lists of moving fields, moving blocks,
 * switch blocks, interrupt areas and magic items, and uses it for per-frame movement, drawing,
 * collision, attacks and save-point handling. Object coordinates are 16.16 fixed point, so `>>16`
 * gives pixels and a further `/16` gives a cell index. A room is built in a fixed order:
 * `setFieldSize`, then one `setBlockData(String)` per row, then one `setAttributeData` per row.
 * The last attribute row triggers `makeField`, which sets `fieldComplete` and `showable`.
 * Collision and attack queries return nothing until `fieldComplete` is set.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

// フィールド・ブロック構成クラス
class Field {
	
	public AppletCapsule apc;
	
	/**
	 * Scale factor that turns a 16.16 fixed-point value into pixels as a double.
	 */
	public final static double D16 = 1./(1<<16);
	
	private int width,height;	// 幅・高さ
	private int cursorB,cursorA;	// フィールドデータ セット時カーソル
	public int snumIndex,mnumIndex;	// フィールドデータ セット時カーソル
	/**
	 * Indexed [row][column], unlike `block`, which is indexed [column][row]; `makeField` swaps the
	 * order when it copies values across.
	 */
	private int[][] blockData,attributeData;	// ブロックデータ・属性データ
	private Block[][] block;	// ブロック
	private BiListObject moveField,moveBlock,			// 動的フィールド・ブロック
	                     swBlock,inter,magicItem;	// スイッチ付き動的ブロック・割り込みエリア;
	
	/**
	 * Each entry is a triple of values; there are only 64 slots, so a 65th `addJumpLocation`
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int[][] jumpLocation;
	public int jlIndex;
	public int flareIndex;
	private Color backColor;
	public boolean showable,fieldComplete;
	public boolean dark; // 暗転可否
	public BufferedImage darkMask; // 暗転マスク
	public Graphics2D dg;
	
	//フィールド情報
	public final static double GRAVITY = .5;
	public int stageIndex;	// ステージ番号
	
	//セーブ情報管理
	public int saveX,saveY;
	/**
	 * 64 << 6 is 4096, which is 64 squared, so an object counts as being at the save point within
	 * 64 pixels of it.
	 */
	public final static int SAVE_SIZE = 64 << 6;	// セーブ判定距離の二乗
	private int savePhase;
	private int qcnt; // 縦揺れ カウンタ
	private boolean fleft; // 当たり判定走査の向き
	public final static int SAVE_WINDOW_W=120,SAVE_WINDOW_H=64;
	
	// コンストラクタ
	public Field(AppletCapsule p_apc) {
		apc = p_apc;
		moveBlock = new BiListObject();
		moveField = new BiListObject();
		magicItem = new BiListObject();
		swBlock = new BiListObject();
		inter = new BiListObject();
		
		dark = false;
		darkMask = new BufferedImage(MainApplet.GGR[0],MainApplet.GGR[1],BufferedImage.TYPE_INT_ARGB_PRE);
		dg = darkMask.createGraphics();
		
		jumpLocation = new int[64][3];
		jlIndex = 0;
		flareIndex = 0;
		reset();
	}
	
	/**
	 * Empties the head-node lists by cutting the head's `next` link, and clears every size and
	 * cursor, so any later query sees a room of size zero.
	 */
	public void reset() {
		block = null;
		moveBlock.next = moveField.next = swBlock.next = magicItem.next = null;
		width = height = cursorA = cursorB = mnumIndex = snumIndex = 0;
		blockData = attributeData = null;
		showable = fieldComplete = false;
		stageIndex = -1;
		saveX = saveY = -1;
		savePhase = qcnt = 0;
		dark = fleft = false;
		inter.next = null;
	}
	/**
	 * Runs once per frame: it updates the counters, moving blocks, moving fields and magic items,
	 * flips the scan direction used by `hitRender`, and counts down the quake timer.
	 */
	public void move() {
		apc.block_cnt++;
		apc.block_cnt &= 0x7FFFFFFF;
		BiListObject p,p2;
		for (p = moveBlock.next;p != null;p=p2) {
			// The next node is saved before `remove` so the walk can go on after the current node
			// is unlinked; a block whose `move` returns false is dropped.
			p2 = p.next;
			if (!((Block) p.obj).move()) p.remove();
		}
		for (p = moveField.next;p != null;p = p.next) {
			((MoveField) p.obj).move();
		}
		int lx = apc.applet.liese.x,ly = apc.applet.liese.y;
		double x,y;
		p = magicItem.next;
		apc.magicItem_cnt++;
		if (apc.magicItem_cnt >= 200) apc.magicItem_cnt = 0;
		while (p != null) {
			MagicItem ei = (MagicItem) p.obj;
			p2 = p.next;
			ei.move();
			x = (ei.x - lx) * D16;
			y = (ei.y - ly) * D16;
			// Both distances are in pixels, so 900 means a pickup radius of 30 pixels; for
			// example, an item 20 px right and 20 px down gives 800 and is collected.
			if (x * x + y * y < 900) {
				apc.applet.liese.li_getMagic(ei.magic);
				p.remove();
			}
			p = p2;
		}
		fleft = !fleft;
		if (qcnt > 0 ) qcnt--;
	}
	/**
	 * Each area whose check returns true is removed, so an area fires once per object that
	 * triggers it.
	 */
	public void interruptCheck(MyObj2 obj) {
		BiListObject p = inter.next,p2;
		InterruptArea ia;
		while (p != null) {
			ia = (InterruptArea) p.obj;
			p2=p.next;
			if (ia.interruptCheck(obj)) p.remove();
			p = p2;
		}
	}
	
	// セーブ ロケーションに進入しているか。
	public boolean saveCheck(MyObj2 obj) {
		// A negative `saveX` means the room has no save point.
		if (saveX < 0) return false;
		int dx = (obj.x >> 16)-saveX;
		int dy = (obj.y >> 16)-saveY;
		return dx*dx+dy*dy < SAVE_SIZE;
	}
	
	// 現在フィールドを描画
	public void draw(Camera cam) {
		Graphics2D a = cam.graphics;
		// The cell range is one cell wider than the screen, so a partly visible edge cell is still
		// drawn; the end is clamped to the last column and row.
		int startX = (cam.x >> 16)/16 ;
		int startY = (cam.y >> 16)/16 ;
		int endX = startX + MainApplet.GGR[0]/16 +1 ;
		int endY = startY + MainApplet.GGR[1]/16 +1 ;
		
		if (startX < 0) startX = 0;
		if (startY < 0) startY = 0;
		
		if (endX >= width) endX = width -1;
		if (endY >= height) endY = height -1;
		
		a.setColor((backColor != null) ? backColor : Color.WHITE);
		a.fillRect(MainApplet.GS[0],MainApplet.GS[1],MainApplet.GGR[0],MainApplet.GGR[1]);
		
		BiListObject p = moveField.next;
		while (p != null) {
			((MoveField) p.obj).draw(cam);
			p = p.next;
		}
		
		try {
			if (showable) for (int j=startY;j<=endY;j++) for (int i=startX;i<=endX;i++) block[i][j].draw(cam);	// まれにnullを読むため.
		}
		catch (NullPointerException e){}
		
		p = magicItem.next;
		while (p != null) {
			((MagicItem) p.obj).draw(cam);
			p = p.next;
		}
		
		if (saveX >= 0) {
			int sx = (saveX) -(cam.x >> 16);
			int sy = (saveY) -(cam.y >> 16);
			// `savePhase` cycles 0..120 each frame, so the outer ring grows to 120 px while its
			// alpha falls from 240 to 0.
			savePhase++;
			if (savePhase > 120) savePhase = 0;
			a.setColor(new Color(64,128,255,240-savePhase*2));
			a.fillOval(sx-savePhase/2,sy-savePhase/2,savePhase,savePhase);
			for (int i=0;i<5;i++) {
				a.setColor(new Color(255-i*32,255-i*16,255));
				// This pulses the core: at phase 0, ((-60)^2-3600)/-600+18 = 18, and at phase 60,
				// (0-3600)/-600+18 = 24, each scaled by 2/(i+2) so the five rings shrink inward.
				int r = (((savePhase-120/2)*(savePhase-120/2)-3600)/-600+18)*2/(i+2);
				a.fillOval(sx-r,sy-r,r*2,r*2);
			}
			
			// The window only shows while the player is within the save radius and `isCanTalk`
			// allows it.
			if (apc.applet.isCanTalk() && saveCheck(apc.applet.liese)) {
				Font f = new Font("SansSerif",Font.PLAIN,13);
				sx -= SAVE_WINDOW_W/2;
				sy -= 76;
				a.setColor(Color.WHITE);
				a.fillRect(sx,sy,SAVE_WINDOW_W,SAVE_WINDOW_H);
				a.setColor(Color.BLACK);
				a.drawRect(sx,sy,SAVE_WINDOW_W-1,SAVE_WINDOW_H-1);
				a.drawRect(sx+1,sy+1,SAVE_WINDOW_W-3,SAVE_WINDOW_H-3);
				a.drawRect(sx+2,sy+2,SAVE_WINDOW_W-5,SAVE_WINDOW_H-5);
				a.drawRect(sx+5,sy+5,SAVE_WINDOW_W-11,SAVE_WINDOW_H-11);
				a.setFont(f);
				switch (apc.applet.subStatus) {
				case 4:
					a.drawString("保存",sx+34,sy+19);
					a.drawString("テキスト保存",sx+34,sy+19+17);
					a.drawString("戻る",sx+34,sy+19+34);
					// The cursor image moves down 16 px for each step of `saveCursor`, which
					// matches the 17-px spacing of the three rows closely enough to line up.
					a.drawImage(apc.myImage.getOtherImage(0, 0),sx+11,sy+8+apc.applet.saveCursor*16,apc.imageObserver);
					break;
				case 5:
					a.drawString("コピペして",sx+34,sy+19);
					a.drawString("メモ帳へ。",sx+34,sy+19+17);
					a.drawString("OKで戻る",sx+34,sy+19+34);
					break;
				case 6:
					a.drawString("保存中...",sx+34,sy+19+17);
					break;
				case 7:
					a.drawString("保存完了",sx+34,sy+19+17);
					break;
				default:
					a.drawString("保存するなら",sx+34,sy+19+17-8);
					a.drawString("　[S]キー",sx+34,sy+19+34-8);
				}
			}
		}
	}
	
	// 指定セルが壁ブロックか判定 (範囲外はfalse)
	public static boolean isBlockRect(Block[][] block,int max_x,int max_y,int x1,int y1) {
		return isBlockRect(block,max_x,max_y,x1,y1,false);
	}
	/**
	 * Cells outside the grid are never walls. Cells with null, fire, needle or water attributes,
	 * or with a type outside RECT..SLOPE_RR, are not walls either.
	 */
	public static boolean isBlockRect(Block[][] block,int max_x,int max_y,int x1,int y1,boolean im) {
		boolean a = false;
		if (x1 < 0 || y1 < 0 || x1 >= max_x || y1 >= max_y)	a = false;
		else {
			Block e = block[x1][y1];
			if (im && e.attribute == Block.ATRI_GLASS) return false; // imが立っていれば属性7は壁扱いしない
			if (e.attribute != Block.ATRI_NULL && e.attribute != Block.ATRI_FIRE && e.attribute != Block.ATRI_NEEDLE && e.attribute != Block.ATRI_WATER &&
				e.type >= Block.TYPE_RECT && e.type <= Block.TYPE_SLOPE_RR) a = true;
		}
		return a;
	}
	// 通過系ブロック判定
	public static boolean isBlockThrough(Block[][] block,int max_x,int max_y,int x1,int y1) {
		boolean a = false;
		if (x1 < 0 || y1 < 0 || x1 >= max_x || y1 >= max_y) return false;	//(out of params)
		else {
			Block e = block[x1][y1];
			if (e.type >= Block.TYPE_TH_FLOOR && e.type <= Block.TYPE_TH_SLOPE_R) a = true;
		}
		return a;
	}
	
	/**
	 * A rectangle that reaches beyond the room counts as a hit, so objects cannot leave it; moving
	 * fields are tested first, and any hit returns at once.
	 */
	public boolean isHit(int ix,int iy,int iw,int ih) {
		if (!fieldComplete) return false;
		//ブロックよりMoveFieldを優先する.
		BiListObject p = moveField.next;
		while (p != null) {
			if (((MoveField) p.obj).isHit(ix,iy,iw,ih)) {
				return true;
			}
			p = p.next;
		}
		// Adding 160 px before the shift and taking 10 cells off after `/16` makes the division
		// round down for coordinates as low as -160. For example, pixel -5 gives 155/16 - 10 = -1,
		// while plain -5/16 gives 0.
		int sx = ((ix + 160*65536)>>16) - iw;
		int sy = ((iy + 160*65536)>>16) - ih;
		int ex = ((ix>>16) + iw);
		int ey = ((iy>>16) + ih);
		
		sx = sx/16 - 10;
		sy = sy/16 - 10;
		ex /= 16;
		ey /= 16;
		
		// おい室外だよ
		if (sx < 0 || sy < 0 || ex >= width || ey >= height) {
			return true;
		}
		
		for (int j=sy;j<=ey;j++) {
			for (int i=sx;i<=ex;i++) {
				if (block[i][j].isHit(block,width,height,ix,iy,iw,ih,0,0)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a bitmask ORed from moving fields and every block in range. Unlike `isHit`, the
	 * result combines all contacts rather than stopping at the first one.
	 */
	public int hitRender(MyObj2 obj) {
		if (!fieldComplete) return 0;
		int ret = 0;
		//ブロックよりMoveFieldを優先する
		BiListObject p = moveField.next;
		while (p != null) {
			ret |= ((MoveField) p.obj).hitRender(obj);
			p = p.next;
		}
		
		int sx = ((obj.x + 160*65536)>>16) - obj.blcW;
		int sy = ((obj.y + 160*65536)>>16) - obj.blcH;
		int ex = ((obj.x>>16) + obj.blcW);
		int ey = ((obj.y>>16) + obj.blcH);
		
		sx = sx/16 - 10;
		sy = sy/16 - 10;
		ex /= 16;
		ey /= 16;
		
		// おい室外だよ
		if (sx >= width || sy >= height || ex < 0 || ey < 0) {
			// When the object is wholly outside the room it gets a fixed code, and the block scan
			// is skipped.
			return obj.type == MyObj2.TYPE_CHARA ? 1055 : 1024;
		}
		if (obj.type == MyObj2.TYPE_CHARA) {
			// Only characters are pushed back inside. Each clamped edge sets its own bits and
			// moves the object to the matching border, with its half size taken into account.
			if (sx < 0) {
				obj.x = (obj.blcW << 16);
				ret |= 0x404;
			}
			if (sy < 0) {
				obj.y = (obj.blcH << 16);
				ret |= 0x401;
			}
			if (ex >= width) {
				obj.x = ((width*16-obj.blcW) << 16);
				ret |= 0x408;
			}
			if (ey >= height) {
				obj.y = ((height*16-obj.blcH) << 16);
				ret |= 0x402;
			}
		}
		
		if (sx < 0) sx = 0;
		if (sy < 0) sy = 0;
		if (ex >= width) ex = width-1;
		if (ey >= height) ey = height-1;
		
		// The scan direction alternates each frame through `fleft`, so blocks that push the object
		// are not always resolved from the same side.
		if (fleft) {
			for (int j=sy;j<=ey;j++) {
				for (int i=sx;i<=ex;i++) {
					ret |= block[i][j].hitRender(block,width,height,obj);
				}
			}
		} else {
			for (int j=sy;j<=ey;j++) {
				for (int i=ex;i>=sx;i--) {
					ret |= block[i][j].hitRender(block,width,height,obj);
				}
			}
		}
		// While a quake is counting down, any result with bit 2 set also gets bit 512.
		if (qcnt > 0 && (ret & 2) != 0) { // quick quake 縦揺れ
			ret |= 512;	
		}
		return ret;
	}
	
	/**
	 * Wraps the raw values in a fresh `AttackField` so callers without one can still hit the room.
	 */
	public void attackRender(int x,int y,int vx,int vy,int d) {
		AttackField attack = new AttackField(true,apc);
		attack.setParameter(x, y, vx, vy,d, 1, 0);
		attackRender(attack);
	}
	public void attackRender(AttackField attack) {
		if (!fieldComplete) return;
		//ブロックよりMoveFieldを優先する
		BiListObject p = moveField.next;
		while (p != null) {
			((MoveField) p.obj).attackRender(attack);
			p = p.next;
		}
		
		// The cell range is the attack radius `d` plus one block of margin on each side; the
		// circle test below then filters each cell by the distance from its centre.
		int sx = ((attack.x>>16) - (int) attack.d - 16)/16;
		int sy = ((attack.y>>16) - (int) attack.d - 16)/16;
		int ex = ((attack.x>>16) + (int) attack.d + 16)/16;
		int ey = ((attack.y>>16) + (int) attack.d + 16)/16;
		
		Block b;
		double x,y,r;
		
		// おい室外だよ
		if (sx >= width || sy >= height || ex < 0 || ey < 0) {
			return;
		}
		if (sx < 0) sx = 0;
		if (sy < 0) sy = 0;
		if (ex >= width) ex = width-1;
		if (ey >= height) ey = height-1;
		
		for (int j=sy;j<=ey;j++) {
			for (int i=sx;i<=ex;i++) {
				b = block[i][j];
				x = b.x + 8 - (double) attack.x * D16;
				y = b.y + 8 - (double) attack.y * D16;
				r = attack.d + 11.312; // 攻撃半径 + ブロック中心から角までの距離
				if (x*x + y*y < r*r) {
					b.attackHit(attack);
				}
			}
		}
	}
	
	/**
	 * `qcnt` is both the vibration length offset and the quake window that `hitRender` checks;
	 * quakes shorter than 10 frames play the sound at half volume.
	 */
	public void quake(int num) {
		qcnt = num;
		apc.applet.camera.vibrate(qcnt+16);
		apc.mySound.playEnemyWave(6,((qcnt < 10) ? 0.5 : 1.0));
	}
	
	public void setFieldSize(int a,int b,Color c_col,boolean c_bs) {
		// `reset` clears `stageIndex`, so it is saved here and put back.
		int tempInt = stageIndex;
		reset();
		stageIndex = tempInt;
		
		width = a; height = b;
		backColor = c_col;
		dark = c_bs;
		block = new Block[width][height];
		blockData = new int[height][width];
		attributeData = new int[height][width];
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * Keeps existing blocks at their top-left positions and fills new cells with type 0, attribute
	 * 24. `blockData` and `attributeData` keep their old sizes.
	 */
	public void resize(int a,int b) { // とりあえず右下だけ
		Block[][] block_t = new Block[a][b];
		for (int j=0;j<b;j++) {
			for (int i=0;i<a;i++) {
				if (j < height && i < width) block_t[i][j] = block[i][j];
				else block_t[i][j] = new Block(block_t,0,24,i*16,j*16,apc);
			}
		}
		block = block_t;
		width = a;
		height = b;
	}
	
	public void setBackColor(Color a_col) {
		backColor = a_col;
	}
	public Color getBackColor() {
		return backColor;
	}
	
	//フィールドデータのセッティング
	public void setBlockData(String str) {
		// Rows are consumed in order through `cursorB`; extra rows are logged and ignored.
		if (cursorB >= height) {
			System.out.println("<Field.setBlockData>ブロックデータ量過多");
			return;
		}
		// The string must have at least `width` characters, or `toNumArray` throws.
		toNumArray(blockData[cursorB],str);
		cursorB++;
		return;
	}
	//フィールドの属性データのセッティング
	public void setAttributeData(String str) {
		// Attribute rows are refused until every block row has arrived, which fixes the loading
		// order.
		if (cursorB < height) {
			System.out.println("<Field.setAttributeData>ブロックデータ量過少");
			return;
		}
		if (cursorA >= height) {
			System.out.println("<Field.setAttributeData>属性データ量過多");
			return;
		}
		toNumArray(attributeData[cursorA],str);
		cursorA++;
		if (cursorA == height) makeField();
		return;
	}
	// ジャンプロケーションを加える
	public void addJumpLocation(int i,int j,int a) {
		jumpLocation[jlIndex][0] = i;
		jumpLocation[jlIndex][1] = j;
		jumpLocation[jlIndex][2] = a;
		jlIndex++;
	}
	/**
	 * Decodes one character per column: '0'-'9' become 0-9, 'A'-'Z' become 10-35 and 'a'-'z'
	 * become 36-61, and anything else becomes -1. For example, "0Az" gives 0, 10, 61.
	 */
	private void toNumArray(int[] a,String str) {
		char[] c = str.toCharArray();
		for (int i=0;i<a.length;i++) {
			a[i] = c[i] >= 48 && c[i] <= 57 ? c[i]-48 :
					c[i] >= 65 && c[i] <= 90 ? c[i]-65+10 :
					c[i] >= 97 && c[i] <= 122 ? c[i]-97+36 :
					-1;
		}
	}
	public static int toNum(char a) {
		return a >= 48 && a <= 57 ? a-48 :
				a >= 65 && a <= 90 ? a-65+10 :
				a >= 97 && a <= 122 ? a-97+36 :
				-1;
	}
	
	/**
	 * `showable` is false while the grid is rebuilt so drawing skips it; switch-attribute blocks
	 * are also recorded in `swBlock` for `setSwitchPushed`.
	 */
	private void makeField() {
		showable = false;
		for (int j=0;j<height;j++) {
			for (int i=0;i<width;i++) {
				block[i][j] = new Block(block,blockData[j][i],attributeData[j][i],i*16,j*16,apc);
				
				if (block[i][j].attribute >= Block.ATRI_SWITCH1 && block[i][j].attribute <= Block.ATRI_SWITCH3) {
					swBlock.insertNext(new BiListObject(block[i][j]));
				}
			}
		}
		
		fieldComplete = true;
		// Images are chosen only after every block exists, since the selection is given the whole
		// grid.
		Block.detectAllImage(block,width,height,apc);
		showable = true;
	}
	public void detectAllImage() {
		showable = false;
		Block.detectAllImage(block,width,height,apc);
		showable = true;
	}
	
	public void addMoveField(MoveField mf) {
		moveField.insertNext(new BiListObject(mf));
	}
	public void addMoveBlock(Block b) {
		moveBlock.insertNext(new BiListObject(b));
	}
	public void addMagicItem(MagicItem ei) {
		magicItem.insertNext(new BiListObject(ei));
	}
	public void resetMoveField() {
		moveField.next = null;
	}
	public void resetMoveFieldMovement() {
		BiListObject p = moveField.next;
		MoveField mf;
		while (p != null) {
			mf = (MoveField) p.obj;
			mf.phase = mf.cnt = 0;
			p = p.next;
		}
	}
	public void moveFieldEnable(int a,int b) {
		// 逆順で引っ張ってくる
		BiListObject p = moveField;
		while (p.next != null) p = p.next;
		// Steps `a` nodes back from the tail, so `a` = 0 picks the tail. If `a` is larger than the
		// list, the walk stops at the head and nothing changes.
		while (a > 0 && p.prev != null) { p = p.prev; a--; }
		if (a <= 0 && p != moveField) {
			MoveField mf = (MoveField) p.obj;
			// `b` = 0 disables the field, 1 enables it, and any other value toggles it.
			mf.enable = b == 0 ? false : b == 1 ? true : !mf.enable;
		}
	}
	public void moveFieldAllTStop(boolean b) {
		BiListObject p = moveField.next;
		while (p != null) {
			((MoveField) p.obj).tstop = b;
			p = p.next;
		}
	}
	public void addInterruptArea(InterruptArea ia) {
		inter.insertNext(new BiListObject(ia));
	}
	// 全ブロックを空ブロック(種類0・属性24)にする
	public void fillNull() {
		showable = fieldComplete = false;
		for (int j=0;j<height;j++) {
			for (int i=0;i<width;i++) {
				block[i][j] = new Block(block,0,24,i*16,j*16,apc);
			}
		}
		showable = fieldComplete = true;
	}
	/**
	 * Fills a `w`×`h` cell rectangle whose top-left cell is (`x`, `y`) with type `t` and attribute
	 * `a`, after first correcting the type to suit the attribute.
	 */
	public void setBlockData(int x,int y,int w,int h,int t,int a) {
		if (x + w - 1 < 0 || y + h - 1 < 0 || x - w + 1 >= width || y - h + 1 >= height) {
			return;
		}
		// 属性に合わせて種類を補正
		if (a == 9) t = 2;
		if (a == 10 || a == 11 || a == 12 || a == 13 || a == 14 || a == 18 || a == 19 || a == 20 || a == 21) t = 1;
		if (a == 15 || a == 23 || a == 24) t = 0;
		// A type-0 block keeps only attributes 15 and 23; every other attribute is replaced by 24.
		if (t == 0 && a != 23 && a != 15) a = 24;
		if ( (a == 16 || a == 17 || a == 22) && t != 3 && t != 4) t = 1;
		if (t == 2 && a != 9) t = 1;
		if ( (a < 0 || a > 4) && t >= 7) t = 1;
		
		// Clip the rectangle to the room before filling; cutting the left or top edge shortens it.
		if (x < 0) { w += x; x = 0; }
		if (y < 0) { h += y; y = 0; }
		if (x + w - 1 >= width) w = width - x;
		if (y + h - 1 >= height) h = height - y;
		for (int j=x;j<x+w;j++) {
			for (int k=y;k<y+h;k++) {
				block[j][k] = new Block(block,t,a,j*16,k*16,apc);
			}
		}
		// `ex` and `ey` are one past the filled rectangle, and `x` and `y` move one before it, so
		// the images are recomputed over the rectangle plus a one-cell border, clamped to the
		// room.
		int ex = x + w -1 + 1,ey = y + h - 1 + 1;
		x--;y--;
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (ex >= width) ex = width - 1;
		if (ey >= height) ey = height - 1;
		for (int i=y;i<=ey;i++) {
			for (int j=x;j<=ex;j++) {
				Block.detectBlockImage(block,width,height,j,i,block[j][i],apc);
			}
		}
	}
	// 座標は左上
	public void setBlockInvisible(int x,int y,int w,int h) {
		// Unlike the fill, no rectangle is rejected here; the range is only clamped, so a wholly
		// outside rectangle gives an empty loop.
		int ex = x + w - 1,ey = y + h - 1;
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (ex >= width) ex = width - 1;
		if (ey >= height) ey = height - 1;
		for (int j=x;j<=ex;j++) {
			for (int k=y;k<=ey;k++) {
				block[j][k].invisible = true;
			}
		}
	}
	// 逆順
	public void setMoveFieldInvisible(int a) {
		BiListObject p = moveField;
		while (p.next != null) p = p.next;
		while (a > 0 && p.prev != null) { p = p.prev; a--; }
		if (a <= 0 && p != moveField) ((MoveField) p.obj).invisible = true;
	}
	/**
	 * Selects a switch block by counting back from the tail of `swBlock`, the same way
	 * `moveFieldEnable` does, then pushes it or pulls it.
	 */
	public void setSwitchPushed(int a,boolean b) {
		BiListObject p = swBlock;
		while (p.next != null) p = p.next;
		while (a > 0 && p.prev != null) { p = p.prev; a--; }
		if (a <= 0 && p != swBlock) {
			Block b_t = (Block) p.obj;
			if (b) b_t.pushSwitch();
			else b_t.pullSwitch();
		}
	}
	/**
	 * Writes the room back out as script text. The header and size/colour line come first, then
	 * one FBLC line of type characters and one FATR line of attribute characters per row, then the
	 * moving-field lines, and last the stub labels for each switch and each machine block.
	 */
	public String getFieldSptData() {
		String str = "FSET	0\r\n#SCRIPT_START\r\n", str2 = "", str_temp = "";
		int shcnt = 0,anacnt = 0, cnt;
		
		// `backColor` must be non-null here, even though `draw` can fall back to white.
		str += "	RBSTR	FPRM	" + width + "," + height + "," + backColor.getRed() + "," + backColor.getGreen() + "," + backColor.getBlue() + ",0" + "\r\n";
		for (int j=0;j<height;j++) {
			str_temp = "	STORE	FBLC	\"";
			for (int i=0;i<width;i++) {
				cnt = block[i][j].type;
				str_temp += getCharFromNum(cnt);
			}
			str_temp += "\"";
			str += str_temp + "\r\n";
		}
		str += "	" + "\r\n";
		for (int j=0;j<height;j++) {
			str_temp = "	STORE	FATR	\"";
			for (int i=0;i<width;i++) {
				cnt = block[i][j].attribute;
				str_temp += getCharFromNum(cnt);
				switch (cnt) {
				case Block.ATRI_SWITCH1:	case Block.ATRI_SWITCH2:
					// Switch labels are numbered in row-major scan order, so their numbers follow
					// the block positions in the grid.
					str2 += "*SW" + shcnt + "	" + "\r\n" + "	END\r\n";
					shcnt++;
					break;
				case Block.ATRI_SWITCH3:
					str2 += "*SW" + shcnt + "\t\r\n\tEND\r\n*SWD" + shcnt + "\tEND\r\n";
					shcnt++;
					break;
				case Block.ATRI_MACHINE:
					if (block[i][j].type == Block.TYPE_RECT) {
						str2 += "*MC" + anacnt + "\t" + "\r\n" + "	END\r\n";
						anacnt++;
					}
					break;
				}
			}
			str_temp += "\"";
			str += str_temp + "\r\n";
		}
		str += "	" + "\r\n";
		str += getMoveFieldScript();
		str += "	" + "\r\n" + "	END\r\n" +"*MYDEAD	END\r\n" + "\r\n" + str2;
		
		return str;
	}
	/**
	 * Each line is put in front of the ones already built, so the output lists fields in the
	 * reverse of the list order. Sizes are written minus 2, and path positions are divided by 16
	 * to give cells.
	 */
	public String getMoveFieldScript() {
		String str = "";
		BiListObject p = moveField.next;
		String str_temp;
		MoveField mf;
		while (p != null) {
			mf = (MoveField) p.obj;
			str_temp = "	RBSTR	MBLC	" + (mf.width-2) + "," + (mf.height-2) + ",";
			for (int j=0;j<mf.plen;j++) {
				str_temp += mf.move[j*3]/16 + "," + mf.move[j*3+1]/16 + "," + mf.move[j*3+2] + ",";
			}
			str_temp += mf.atri + ",-1\r\n";
			str = str_temp + str;
			p = p.next;
		}
		return str;
	}
	/**
	 * Inverse of `toNum` for 0-61; any other value is written as 'x'.
	 */
	public char getCharFromNum(int n) {
		return (char) (n >= 0 && n <= 9 ? n+48 :
			n >= 10 && n <= 35 ? n+65-10 :
			n >= 36 && n <= 61 ? n+97-36 :
			'x');
	}
	/**
	 * Also empties the moving-block list and clears `useIm2` on every block, not only on the
	 * switch and moving-attribute blocks whose `flag` is reset.
	 */
	public void resetBlockFlag() { // スイッチ系ブロックのフラグをリセット
		moveBlock.next = null;
		for (int i=0;i<width;i++) {
			for (int j=0;j<height;j++) {
				if (block[i][j].attribute >= Block.ATRI_SWITCH1 && block[i][j].attribute <= Block.ATRI_SWITCH2 || block[i][j].attribute >= Block.ATRI_MOVE_R && block[i][j].attribute <= Block.ATRI_MOVE_L) {
					block[i][j].flag = 0;
				}
				block[i][j].useIm2 = false;
			}
		}
	}
}
