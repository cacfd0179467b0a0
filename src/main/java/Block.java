/*
 * Models one 16-pixel tile of a level grid: its shape type and material attribute, how it pushes a
 * moving object out of itself, how it reacts to attacks, its countdown timers and its drawing. The
 * grid is a Block[][] indexed [column][row], and each block keeps a reference to it so that a
 * state change can reach its neighbours: switches toggle adjacent empty cells, doors clear their
 * 2x2 partners and a stopped conveyor spreads the stop to the conveyors touching it. Object,
 * camera and effect positions are 16.16 fixed point, while a block's own x, y are whole pixels.
 * Attacks start countdowns in mycnt and pass the block to apc.field.addMoveBlock; move() counts
 * mycnt down and returns true while time is left. The static helpers pick each tile's image from a
 * bitmask of matching neighbours, and changeBlock reruns them over the 3x3 area around a changed
 * cell.
 */
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.FilteredImageSource;

// タイルブロッククラス
class Block {

	/**
	 * Half of √2 (about 0.7071), so a bounce direction of (±SQRT2, ±SQRT2), as the slope cases of
	 * hitRender set it, is a unit-length 45° vector.
	 */
	public static final double SQRT2 = Math.sqrt(2) * 0.5;
	
	// ブロックタイプ
	public static final int
		TYPE_NULL		= 0,
		TYPE_RECT		= 1,
		TYPE_HALF		= 2,
		TYPE_SLOPE_FL	= 3,
		TYPE_SLOPE_FR	= 4,
		TYPE_SLOPE_RL	= 5,
		TYPE_SLOPE_RR	= 6,
		TYPE_TH_FLOOR	= 7,
		TYPE_TH_SLOPE_L	= 8,
		TYPE_TH_SLOPE_R	= 9;
	
	// ブロックアトリビュート
	public static final int
		ATRI_NORMAL1	= 0,
		ATRI_NORMAL2	= 1,
		ATRI_NORMAL3	= 2,
		ATRI_NORMAL4	= 3,
		ATRI_NORMAL5	= 4,
		ATRI_WATER		= 5,
		ATRI_ICE		= 6,
		ATRI_GLASS		= 7,
		ATRI_STEEL		= 8,
		ATRI_LIFE		= 9,
		ATRI_WOOD		= 10,
		ATRI_GATE		= 11,
		ATRI_SWITCH1	= 12,
		ATRI_SWITCH2	= 13,
		ATRI_SWITCH3	= 14,
		ATRI_NEEDLE		= 15,
		ATRI_MOVE_R		= 16,
		ATRI_MOVE_L		= 17,
		ATRI_STONE		= 18,
		ATRI_DOOR1		= 19,
		ATRI_DOOR2		= 20,
		ATRI_DOOR3		= 21,
		ATRI_MACHINE	= 22,
		ATRI_FIRE		= 23,
		ATRI_NULL		= 24;

	/**
	 * Converts a 16.16 fixed-point coordinate to pixels: (40 << 16) * D16 gives 40.0.
	 */
	public static final double D16 = 1.0 / (1 << 16);
	/**
	 * Tile edge in pixels; pixel coordinates divided by it give the cell, and each collision test
	 * measures the object against the 0..BLWID square of the tile.
	 */
	public static final int BLWID = 16;

	// 全ブロック配列
	public Block block[][] = null;
	// ブロックタイプ
	public int type;
	// ブロックアトリビュート
	public int attribute;
	// タイルブロックベース座標
	protected int x, y;
	// タイルブロック座標
	protected int px, py;
	// 描画イメージ
	public Image im, im2;
	// 描画オフセット(PIXEL)
	protected int imofX, imofY;
	// 個別ブロック用カウンタ
	public int mycnt;
	// 個別ブロックフラグ
	public int flag;
	// スイッチ、モノリスのID
	public int swNumber;
	// im2を使用するか(スイッチ、モノリス、ドア用)
	public boolean useIm2;
	// 透過(不可視)状態にするか(エディター用)
	public boolean invisible;
	/**
	 * When set, its x and y are added to the block's pixel position wherever an effect or particle
	 * is spawned at the block's centre.
	 */
	public MoveField moveCurrent;
	/**
	 * Shared context used here for sound, the image bank, the field's switch and machine counters
	 * and move list, and the applet's interrupts and particles.
	 */
	public AppletCapsule apc;
	
	// コンストラクタ
	public Block(Block[][] block, int type, int attribute,
			int bx, int by, AppletCapsule apc) {
		// The bx, by here are passed straight on as the pixel x, y of the other constructor, with
		// no moveCurrent.
		this(block, null, type, attribute, bx, by, apc);
	}
	
	// コンストラクタ
	public Block(Block[][] block, MoveField moveCurrent, int type,
			int attribute, int x, int y, AppletCapsule apc) {
		this.block = block;
		this.moveCurrent = moveCurrent;
		this.type = type;
		this.attribute = attribute;
		this.x = x;
		this.y = y;
		this.apc = apc;
		// Cell indices come from the pixel position, e.g. x = 40 gives px = 2; px and py locate
		// this block's neighbours in the grid.
		px = this.x / BLWID;
		py = this.y / BLWID;
		mycnt = 0;
		imofX = imofY = 0;
		useIm2 = false;
		invisible = false;
		flag = 0;
		swNumber = -1;
		// Each switch and each rectangular machine takes the next number from a counter in
		// apc.field, so numbering follows construction order and apc.field must already exist; the
		// number goes into the interrupt names SW, SWD and MC.
		if((this.attribute >= ATRI_SWITCH1) && (this.attribute <= ATRI_SWITCH3)) {
			this.swNumber = this.apc.field.snumIndex;
			this.apc.field.snumIndex++;
		} else if((this.attribute == ATRI_MACHINE) && (this.type == TYPE_RECT)) {
			this.swNumber = this.apc.field.mnumIndex;
			this.apc.field.mnumIndex++;
		}
	}
	
	// ブロックイメージをセット
	public void setImage(Image im) {
		this.im = im;
		// With im2 cleared, setting useIm2 makes draw show nothing for this block.
		this.im2 = null;
	}

	// ブロックイメージをセット
	public void setImage(Image im, int dx, int dy) {
		this.im = im;
		this.im2 = null;
		// The offset shifts only the ordinary image path in draw; detectBlockImage uses it to
		// nudge through-slope images by one pixel.
		imofX = dx; imofY = dy;
	}

	// ブロックイメージをセット
	public void setImage(Image im1, Image im2) {
		// Pairs a normal and an alternate frame: draw shows im2 while useIm2 is set, and fire
		// blocks alternate between the two.
		this.im = im1; this.im2 = im2;
	}
	
	// 同じ種類のブロックかチェック
	public boolean isSameBlock(int type, int attribute) {
		// Attributes must match, or both be conveyors (MOVE_R or MOVE_L); types must match or lie
		// in the same group, the solid shapes RECT..SLOPE_RR (HALF included) or the through
		// platforms TH_FLOOR..TH_SLOPE_R. E.g. RECT NORMAL1 and SLOPE_FL NORMAL1 count as the
		// same, TH_FLOOR NORMAL1 does not.
		return ((this.attribute == attribute)
				|| ((this.attribute >= ATRI_MOVE_R)
					&& (this.attribute <= ATRI_MOVE_L)
					&& (attribute >= ATRI_MOVE_R)
					&& (attribute <= ATRI_MOVE_L)))
			&& ((this.type == type)
				|| ((this.type >= TYPE_RECT) && (this.type <= TYPE_SLOPE_RR)
					&& (type >= TYPE_RECT) && (type <= TYPE_SLOPE_RR))
				|| ((this.type >= TYPE_TH_FLOOR) && (this.type <= TYPE_TH_SLOPE_R)
					&& (type >= TYPE_TH_FLOOR) && (type <= TYPE_TH_SLOPE_R)));
	}

	// 水ブロックとつながるブロックかチェック
	public boolean isWaterJoint() {
		// Rect blocks with attribute NORMAL1 through STEEL, or WOOD, join with water.
		return (type == TYPE_RECT)
				&& (((attribute >= ATRI_NORMAL1) && (attribute <= ATRI_STEEL))
				|| (attribute == ATRI_WOOD));
	}

	// 状態のデフォルト更新
	public boolean move() {
		// Returns true only while the block's countdown still has time left; attributes without a
		// timer always return false.
		boolean ret = false;
		switch(attribute) {
		case ATRI_DOOR1:
			break;
		case ATRI_DOOR2:
			break;
		case ATRI_DOOR3:
			break;
		case ATRI_WATER:
			// Water and ice get mycnt = 7 from attackHit; each block plays its effect (1 for
			// water, 2 for ice) once, when the count reaches 1.
			mycnt--;
			if(mycnt == 1) blockEffect(1);
			if(mycnt > 0) ret = true;
			break;
		case ATRI_ICE:
			mycnt--;
			if(mycnt == 1) blockEffect(2);
			if(mycnt > 0) ret = true;
			break;
		case ATRI_FIRE:
			break;
		case ATRI_NEEDLE:
			break;
		case ATRI_WOOD:
			break;
		case ATRI_STONE:
			break;
		case ATRI_GATE:
			break;
		case ATRI_LIFE:
			break;
		case ATRI_GLASS:
			break;
		case ATRI_SWITCH1:
			break;
		case ATRI_SWITCH2:
			break;
		// スイッチ
		case ATRI_SWITCH3:
			// pushSwitch re-arms mycnt to 5 on every press, so this switch stays down while it
			// keeps being touched and releases five steps after the last touch, turning its
			// neighbours back and raising SWD plus its number.
			mycnt--;
			if(mycnt <= 0) {
				ret = false;
				apc.mySound.playFieldWave(4, 1.0);
				useIm2 = false;
				turnSwitch(block, px, py, false);
				apc.applet.interrupt("SWD" + swNumber);
				flag = 0;
			} else {
				ret = true;
			}
			break;
		// 動く水
		case ATRI_MOVE_R:
			break;
		// 動く水
		case ATRI_MOVE_L:
			break;
		case ATRI_STEEL:
		case ATRI_MACHINE:
			mycnt--;
			// The effect fires a few updates after the hit: a machine starts at 120 and fires at
			// 117, a STEEL block starts at 24 and fires at 21. Further hits are ignored until
			// mycnt runs out.
			if(((attribute == ATRI_MACHINE) && (mycnt == 117)) || ((attribute == ATRI_STEEL) && (mycnt == 21))) {
				// The thunder is spawned at the block centre in 16.16 fixed point and carries
				// flag, which attackHit set to the id of the attack that hit.
				AttackField af = new AttackField(true, apc);
				if(moveCurrent != null) {
					af.appear(AttackField.TYPE_THUNDER, (x + 8 + moveCurrent.x) << 16, (y + 8 + moveCurrent.y) << 16, 16, 8, 2, flag);
				} else {
					af.appear(AttackField.TYPE_THUNDER, (x + 8) << 16, (y + 8) << 16, 16, 8, 2, flag);
				}
				apc.mySound.playMagicEffectWave(4, 0.7);
			}
			// A non-rectangular machine flashes on bit 3 of the counter, changing frame every 8
			// steps: im2 for mycnt 104..111, im for 96..103.
			if((attribute == ATRI_MACHINE) && (type != TYPE_RECT))
				useIm2 = (mycnt & 8) != 0;
			if(mycnt > 0) ret = true;
			break;
		case ATRI_NULL:
			// The timer of an emptied cell comes from attackHit: burnt wood sets flag 1 and spawns
			// a fire attack here when the count ends, while put-out fire sets flag 0 and only
			// shows effect 2.
			mycnt--;
			if(mycnt <= 0) {
				if(flag == 0) {
					blockEffect(2);
				} else if(flag == 1) {
					AttackField af = new AttackField(true, apc);
					if(moveCurrent != null) {
						af.appear(AttackField.TYPE_FIRE, (x + 8 + moveCurrent.x) << 16, (y + 8 + moveCurrent.y) << 16, 4, 20, 4, 0);
					} else {
						af.appear(AttackField.TYPE_FIRE, (x + 8) << 16, (y + 8) << 16, 8, 20, 2, 0);
					}
				}
			} else {
				ret = true;
			}
			break;
		}
		return ret;
	}
	
	// 個別ブロックエフェクト
	private void blockEffect(int ti) {
		// Draws attack effect ti at the block centre, converted to 16.16 fixed point, through
		// apc.field.attackRender.
		if(moveCurrent == null) {
			apc.field.attackRender(ti, (x + 8) << 16,
				(y + 8) << 16, 10, 1);
		} else {
			apc.field.attackRender(ti, (x + 8 + moveCurrent.x) << 16,
				(y + 8 + moveCurrent.y) << 16, 10, 1);
		}
	}
	
	// 当たり判定
	public boolean isHit(Block[][] block, int bwid, int bhgt,
			int x, int y, int blcW, int blcH, int offX, int offY) {
		// Only tests for overlap and changes nothing; x, y are the object's 16.16 centre and blcW,
		// blcH its half width and height, since the tests add them to and subtract them from the
		// centre.
		boolean ret = false;
		int sx = this.x + offX;
		int sy = this.y + offY;
		// psx, psy are the object centre relative to the tile's top-left, in pixels. Example: a
		// tile at sx = 32 and an object at x = 30 << 16 give psx = -2; with blcW = 4 the RECT test
		// -2 + 4 = 2 > 0 counts as an overlap.
		double psx = x * D16 - sx;
		double psy = y * D16 - sy;
		switch(type) {
		case TYPE_RECT:
			if((psx + blcW > 0) && (psy + blcH > 0)
				&& (psx - blcW < BLWID) && (psy - blcH < BLWID))
				ret = true;
			break;
		case TYPE_HALF:
			if((psx + blcW > 0) && (psy + blcH > BLWID >> 1)
				&& (psx - blcW < BLWID) && (psy - blcH < BLWID))
				ret = true;
			break;
		// Slope floors compare one object edge with the diagonal: FL's surface is y = x (high at
		// the left), tested at the left edge; FR's is y = 16 - x, tested at the right edge.
		case TYPE_SLOPE_FL:
			if((psy + blcH > psx - blcW)
				&& (psy + blcH > 0) && (psy + blcH < BLWID))
				ret = true;
			break;
		case TYPE_SLOPE_FR:
			if((psy + blcH > -(psx + blcW) + BLWID)
				&& (psy + blcH > 0) && (psy + blcH < BLWID))
				ret = true;
			break;
		// RL and RR are ceilings: RL is solid above y = 16 - x, tested at the object's left edge;
		// RR is solid above y = x, tested at its right edge. The through types never report a hit
		// here.
		case TYPE_SLOPE_RL:
			if((psy - blcH < -(psx - blcW) + BLWID)
				&& (psy - blcH < BLWID))
				ret = true;
			break;
		case TYPE_SLOPE_RR:
			if((psy - blcH < psx + blcW) && (psy - blcH < BLWID))
				ret = true;
			break;
		}
		return ret;
	}

	// 当たり回避処理
	public int hitRender(Block[][] block,
			int bwid, int bhgt, MyObj2 obj2) {
		// Resolves against the block at its own position, with no offset.
		return hitRender(block, bwid, bhgt, obj2, 0, 0);
	}

	// 当たり回避処理
	public int hitRender(Block[][] block,
			int bwid, int bhgt, MyObj2 obj2, int offX, int offY) {
		
		// An invisible object passes through glass and gets no flags at all.
		if(obj2.invisible && (attribute == ATRI_GLASS)) return 0;
		
		// 当たり判定返値
		int ret = 0;
		// Result bits: 1 hit from below, 2 landed on top, 4 pushed out to the right, 8 pushed out
		// to the left, 0xf stuck inside; 0x10 needle, 0x20 fire, 0x40 touching water, 0x80 bounce
		// block, 0x100 fast water.
		int sx = this.x + offX;
		int sy = this.y + offY;
		double psx = obj2.x * D16 - sx;
		double psy = obj2.y * D16 - sy;
		switch(type) {
		case TYPE_RECT:
			// A face pushes only when the neighbouring cell on that side holds no rect block, so
			// the seam between two touching blocks never catches the object. Top example: blcH =
			// 12, psy = -5 gives -1 < 0 and 7 > 0, and y is snapped to psy = -12, the bottom
			// resting on sy.
			if((obj2.y2 > -1)
				&& !Field.isBlockRect(block, bwid, bhgt, px, py - 1, obj2.invisible)
				&& (psy + (obj2.blcH - BLWID / 2) < 0)
				&& (psy + obj2.blcH > 0)) {
				// 上方向衝突
				if(attribute != ATRI_WATER) {
					obj2.y = (sy - obj2.blcH) << 16;
					// A non-floating object gets y2 = 3 on landing; bndX and bndY record the unit
					// direction in which the object was pushed.
					if(!obj2.floating) obj2.y2 = 3;
					obj2.bndX = 0;
					obj2.bndY = -1;
				}
				ret |= 2;
			} else if(!Field.isBlockRect(block, bwid, bhgt, px, py + 1, obj2.invisible)
				&& ((psy - (obj2.blcH >> 1) > BLWID)
					|| (psy > BLWID) && (obj2.y2 < 0))
				&& (psy - obj2.blcH < BLWID)) {
				// 下方向衝突
				if(attribute != ATRI_WATER) {
					// The lower face also catches an object whose centre is below the tile while
					// y2 is negative; the push puts its top edge at sy + 16.
					obj2.y = (sy + BLWID + obj2.blcH) << 16;
					if(!obj2.floating && (obj2.y2 < 0)) obj2.y2 = 0;
					obj2.bndX = 0;
					obj2.bndY = 1;
				}
				ret |= 1;
			} else if(!Field.isBlockRect(block, bwid, bhgt, px - 1, py, obj2.invisible)
				&& (psx < 0) && (psx + obj2.blcW >= 0)) {
				// 左方向衝突
				if(attribute != ATRI_WATER) {
					obj2.x = (sx - obj2.blcW) << 16;
					if(!obj2.floating) obj2.x2 = 0;
					obj2.bndX = -1;
					obj2.bndY = 0;
				}
				ret |= 8;
			} else if(!Field.isBlockRect(block, bwid, bhgt, px + 1, py, obj2.invisible)
				&& (psx >= BLWID) && (psx - obj2.blcW < BLWID)) {
				// 右方向衝突
				if(attribute != ATRI_WATER) {
					obj2.x = (sx + BLWID + obj2.blcW) << 16;
					if(!obj2.floating) obj2.x2 = 0;
					obj2.bndX = 1;
					obj2.bndY = 0;
				}
				ret |= 4;
			} else if((psx >= 0) && (psy >= 0) && (psx < BLWID) && (psy < BLWID)) {
				// ブロックの中にいたら脱出
				ret |= 0xf;
				obj2.bndX = obj2.bndY = 0;
				if(attribute != ATRI_WATER) {
					// No face applied, yet the centre is inside the tile: the object returns to
					// ox, oy and x2, y2 are zeroed.
					obj2.x = obj2.ox;
					obj2.y = obj2.oy;
					obj2.x2 = obj2.y2 = 0;
				}
			}
			// 水ブロックの中にいたら水に触れてる判定
			if((attribute == ATRI_WATER)
				&& (psx + obj2.blcW > 0) && (psy + obj2.blcH > 0)
				&& (psx - obj2.blcW < BLWID) && (psy - obj2.blcH < BLWID)) {
				ret |= 0x40;
			}
			// スイッチは踏ん付け作動
			if(((attribute == ATRI_SWITCH1) && obj2.isLiese)
				|| (attribute == ATRI_SWITCH2)
				|| (attribute == ATRI_SWITCH3)) {
				// SWITCH1 reacts only to an object with isLiese set, SWITCH2 and SWITCH3 to any
				// object; this test ignores ret, so every call on such a switch presses it.
				pushSwitch();
			}
			break;
		case TYPE_HALF:
			// HALF's top is at sy + 8; the object lands when its centre is above that line and its
			// bottom below it. Unlike RECT, it pushes even when the attribute is WATER.
			if((psy + (obj2.blcH >> 1) < 8) && (psy + obj2.blcH > 8)) {
				// 上方向衝突
				obj2.y = (sy + 8 - obj2.blcH) << 16;
				if(!obj2.floating) obj2.y2 = 0;
				ret |= 2;
				obj2.bndX = 0;
				obj2.bndY = -1;
			} else if(!Field.isBlockRect(block, bwid, bhgt, px - 1, py)
				&& (psx < 0) && (psx + obj2.blcW > 0)) {
				// 左方向衝突
				obj2.x = ((sx - obj2.blcW) << 16) - 1;
				if(!obj2.floating) obj2.x2 = 0;
				ret |= 8;
				obj2.bndX = -1;
				obj2.bndY = 0;
			} else if(!Field.isBlockRect(block, bwid, bhgt, px + 1, py)
				&& (psx > BLWID) && (psx - obj2.blcW < BLWID)) {
				// 右方向衝突
				obj2.x = (sx + BLWID + obj2.blcW) << 16;
				if(!obj2.floating) obj2.x2 = 0;
				ret |= 4;
				obj2.bndX = 1;
				obj2.bndY = 0;
			}
			break;
		case TYPE_SLOPE_FL:
			if((obj2.y2 > -1) && (psy + obj2.blcH > psx - obj2.blcW - 3)
				&& (psy + obj2.blcH > 0) && (psy + obj2.blcH < BLWID + 5)) {
				// 上方向衝突
				if(attribute != ATRI_WATER) {
					// If the upper-left cell is not a rect and the object's left edge is past the
					// tile's left side, it stands flat at sy; otherwise its bottom goes onto the
					// diagonal at sy + psx - blcW. Example: psx = 10, blcW = 4 puts the bottom at
					// sy + 6.
					if(!Field.isBlockRect(block, bwid, bhgt, px - 1, py - 1, obj2.invisible)
						&& (-obj2.blcW + (int)psx <= 0)) {
						obj2.y = (sy - obj2.blcH) << 16;
					} else {
						obj2.y = (sy - obj2.blcH + -obj2.blcW + (int)psx) << 16;
					}
					// y2 becomes 3 when x2 > 0 and 0 otherwise.
					if(!obj2.floating) obj2.y2 = (obj2.x2 > 0) ? 3 : 0;
					obj2.bndX = SQRT2;
					obj2.bndY = -SQRT2;
				}
				ret |= 2;
			}
			break;
		case TYPE_SLOPE_FR:
			if((obj2.y2 > -1) && (psy + obj2.blcH > -(psx + obj2.blcW) + BLWID - 3)
				&& (psy + obj2.blcH > 0) && (psy + obj2.blcH < BLWID + 5)) {
				// 上方向衝突
				if(attribute != ATRI_WATER) {
					// Mirror of FL: flat at sy when the upper-right cell is open and the right
					// edge passes the tile's right side, else the bottom sits at sy + 16 - psx -
					// blcW; psx = 4, blcW = 4 gives sy + 8.
					if(!Field.isBlockRect(block, bwid, bhgt, px + 1, py - 1, obj2.invisible)
						&& (-obj2.blcW - (int)psx + BLWID <= 0)) {
						obj2.y = (sy - obj2.blcH) << 16;
					} else {
						obj2.y = (sy - obj2.blcH + -obj2.blcW - (int)psx + BLWID) << 16;
					}
					if(!obj2.floating) obj2.y2 = (obj2.x2 < 0) ? 3 : 0;
					obj2.bndX = -SQRT2;
					obj2.bndY = -SQRT2;
				}
				ret |= 2;
			}
			break;
		case TYPE_SLOPE_RL:
			if((psy - obj2.blcH < -(psx - obj2.blcW) + BLWID)
				&& (psy - obj2.blcH < BLWID) && (psy - obj2.blcH >= 0)) {
				// 下方向衝突
				if(attribute != ATRI_WATER) {
					// Ceiling counterpart: the top edge is pushed to sy + 16 + blcW - psx on the
					// diagonal, or to sy + 16 when the lower-left cell is open and psx <= blcW.
					if(!Field.isBlockRect(block, bwid, bhgt, px - 1, py + 1, obj2.invisible)
						&& (BLWID + obj2.blcW - (int)psx >= BLWID)) {
						obj2.y = (sy + BLWID + obj2.blcH) << 16;
					} else {
						obj2.y = (sy + BLWID + obj2.blcH + obj2.blcW - (int)psx) << 16;
					}
					if(!obj2.floating && (obj2.y2 < 0)) obj2.y2 = 0;
					obj2.bndX = SQRT2;
					obj2.bndY = SQRT2;
				}
				ret |= 1;
			}
			break;
		case TYPE_SLOPE_RR:
			if((psy - obj2.blcH < psx + obj2.blcW) && (psy - obj2.blcH < BLWID)
				&& (psy - obj2.blcH >= 0)) {
				// 下方向衝突
				if(attribute != ATRI_WATER) {
					// The top edge goes to sy + psx + blcW, or to sy + 16 when the lower-right
					// cell is open and psx + blcW >= 16.
					if(!Field.isBlockRect(block, bwid, bhgt, px + 1, py + 1, obj2.invisible)
						&& (obj2.blcW + (int)psx >= BLWID)) {
						obj2.y = (sy + BLWID + obj2.blcH) << 16;
					} else {
						obj2.y = (sy + obj2.blcH + obj2.blcW + (int)psx) << 16;
					}
					if(!obj2.floating && (obj2.y2 < 0)) obj2.y2 = 0;
					obj2.bndX = -SQRT2;
					obj2.bndY = SQRT2;
				}
				ret |= 1;
			}
			break;
		// 足場板
		case TYPE_TH_FLOOR:
			// One-way platform: only an object without through and with y2 >= 0 lands, and only if
			// its bottom minus y2 is less than 1 pixel (BLWID >> 4) below the top. Example: blcH =
			// 8, psy = -6, y2 = 3 gives a bottom of 2 > -1 and 2 - 3 = -1 < 1, so it lands.
			if(!obj2.through && (obj2.y2 >= 0)
				&& (psy + obj2.blcH > -1)
				&& (psy - obj2.y2 + obj2.blcH < BLWID >> 4)) {
				obj2.y = (sy - obj2.blcH) << 16;
				if(!obj2.floating) obj2.y2 = 3;
				ret |= 2;
				obj2.bndX = 0;
				obj2.bndY = -1;
			}
			break;
		// 上り坂足場板
		case TYPE_TH_SLOPE_L:
			// At the old position ox, oy the bottom must have been above the diagonal at the
			// object's left edge, or the bottom must now be within 4 pixels of the tile top, so an
			// object coming from below is not caught.
			if(!obj2.through && (obj2.y2 >= 0)
				&& (psy + obj2.blcH > psx - obj2.blcW - 3)
				&& (((obj2.oy >> 16) - sy + obj2.blcH
						< (obj2.ox >> 16) - sx - obj2.blcW + 1)
					|| (psy + obj2.blcH < 4))) {
				// Flat landing when the upper-left cell is not a through block and the left edge
				// passes the tile's left; this branch sets y2 to 0 and leaves bndX, bndY
				// unchanged.
				if(!Field.isBlockThrough(block, bwid, bhgt, px - 1, py - 1)
					&& (-obj2.blcW + (int)psx <= 0)) {
					obj2.y = (sy - obj2.blcH) << 16;
					if(!obj2.floating) obj2.y2 = 0;
				} else {
					obj2.y = (sy - obj2.blcH + -obj2.blcW + (int)psx) << 16;
					if(!obj2.floating) obj2.y2 = (obj2.x2 > 0) ? 3 : 0;
					obj2.bndX = SQRT2;
					obj2.bndY = -SQRT2;
				}
				ret |= 2;
			}
			break;
		// 下り坂足場板
		case TYPE_TH_SLOPE_R:
			// Mirror of TH_SLOPE_L, using the right edge and the line y = 16 - x.
			if(!obj2.through && (obj2.y2 >= 0)
				&& (psy + obj2.blcH > -(psx + obj2.blcW) + BLWID - 3)
				&& (((obj2.oy >> 16) - sy + obj2.blcH
						< -((obj2.ox >> 16) - sx + obj2.blcW) + BLWID + 1)
					|| (psy + obj2.blcH < 4))) {
				if(!Field.isBlockThrough(block, bwid, bhgt, px + 1, py - 1)
					&& (obj2.blcW + (int)psx >= BLWID)) {
					obj2.y = (sy - obj2.blcH) << 16;
					if(!obj2.floating) obj2.y2 = 0;
				} else {
					obj2.y = (sy - obj2.blcH + -obj2.blcW - (int)psx + BLWID) << 16;
					if(!obj2.floating) obj2.y2 = (obj2.x2 < 0) ? 3 : 0;
					obj2.bndX = -SQRT2;
					obj2.bndY = -SQRT2;
				}
				ret |= 2;
			}
			break;
		default:
			// トゲの当たり
			if(attribute == ATRI_NEEDLE) {
				// The needle and fire flags come only from this default branch, that is, for types
				// not handled above.
				ret |= 0x10;
			// 炎の当たり
			} else if(attribute == ATRI_FIRE) {
				ret |= 0x20;
			}
		}
		// Post-processing applies only when some direction bit was set.
		if((ret & 0xf) != 0) {
			// 水に触れてる判定
			if(attribute == ATRI_WATER) {
				// Water turns any direction hit into touching water; 0x100 marks water still
				// counting down after it thawed.
				ret = (ret | 0x40) & ~0xf;
				// 水が激しく流れてる状態
				if(mycnt > 0) ret |= 0x100;
			// キャラが上からブロックの上に着地した判定
			} else if((ret & 2) != 0) {
				// バウンドブロック
				if(attribute == ATRI_LIFE) {
					ret |= 0x80;
				// ベルトコンベア、右
				} else if((attribute == ATRI_MOVE_R) && (flag == 0)) {
					// A running conveyor (flag 0) carries a standing object 3 pixels (196608 = 3
					// << 16) sideways per call, plus 3 pixels down or up on FL and FR slopes; the
					// object is then kept from rising above the block's own top y.
					obj2.x += 196608;
					obj2.y += (type == TYPE_SLOPE_FL) ?
						196608 : (type == TYPE_SLOPE_FR) ?
							-196608 : 0;
					if(((obj2.y >> 16) - y + obj2.blcH) < 0) obj2.y = (y - obj2.blcH) << 16;
				// ベルトコンベア、左
				} else if((attribute == ATRI_MOVE_L) && (flag == 0)) {
					obj2.x -= 196608;
					obj2.y += (type == TYPE_SLOPE_FL) ?
						-196608 : (type == TYPE_SLOPE_FR) ?
							196608 : 0;
					if(((obj2.y >> 16) - y + obj2.blcH) < 0) obj2.y = (y - obj2.blcH) << 16;
				}
			}
		}
		return ret;
	}

	// 投げ物とのぶつかり判定
	public void attackHit(AttackField af) {
		// Each attribute reacts only to certain attack types, and a mycnt <= 0 guard stops a
		// repeat reaction while a countdown is still running. Cell changes go through changeBlock
		// so that the 3x3 images are redone.
		switch(attribute) {
		case ATRI_NORMAL1:
			break;
		case ATRI_NORMAL2:
			break;
		case ATRI_NORMAL3:
			break;
		case ATRI_NORMAL4:
			break;
		case ATRI_NORMAL5:
			break;
		// 水
		case ATRI_WATER:
			// 水を凍らせる
			if((mycnt <= 0) && (af.type == AttackField.TYPE_ICE)) {
				// Ice freezes water: the cell at px, py becomes ICE with mycnt 7, which draw shows
				// as a white square until the count runs out.
				changeBlock(block, block.length, block[0].length,
					px, py, type, ATRI_ICE, apc);
				mycnt = 7;
				flag = 2;
				apc.field.addMoveBlock(this);
				apc.mySound.playMagicEffectWave(3, 0.8);
			}
			break;
		// 氷
		case ATRI_ICE:
			// 氷を溶かす
			if((mycnt <= 0) && (af.type == AttackField.TYPE_FIRE)) {
				// Fire melts ice back into water; the 7-step count also makes hitRender report
				// fast water (0x100) meanwhile.
				changeBlock(block, block.length, block[0].length,
					px, py, type, ATRI_WATER, apc);
				mycnt = 7;
				apc.field.addMoveBlock(this);
				apc.mySound.playMagicEffectWave(2, 0.8);
				if(moveCurrent != null) {
					apc.applet.randomDot(((x + 8 + moveCurrent.x) << 16),
						((y + 8 + moveCurrent.y) << 16), Color.blue, Color.blue,
						Color.blue, Color.blue, 10, 30, 1.2, 3, 0.1);
				} else {
					apc.applet.randomDot(((x + 8) << 16), ((y + 8) << 16), Color.blue, Color.blue,
						Color.blue, Color.blue, 10, 30, 1.2, 3, 0.1);
				}
			}
			break;
		// ガラス
		case ATRI_GLASS:
			break;
		// ステアログブロック
		case ATRI_STEEL:
			// 接触大魔法陣
			if((mycnt <= 0) && (af.type == AttackField.TYPE_THUNDER)) {
				Color pc = new Color(0xbf, 0x80, 0xff);
				// A thunder hit starts a 24-step count: draw paints the block yellow while mycnt >
				// 9, and move() emits thunder with this attack's id at 21.
				mycnt = 24;
				flag = af.id;
				apc.field.addMoveBlock(this);
				if(moveCurrent == null) {
					apc.applet.randomDot(((x + 8) << 16),
						((y + 8) << 16), Color.white, pc,
						Color.yellow, Color.blue, 10, 8, 10, 3, 0);
				} else {
					apc.applet.randomDot(((x + 8 + moveCurrent.x) << 16),
						((y + 8 + moveCurrent.y) << 16), Color.white, pc,
						Color.yellow, Color.blue, 10, 8, 10, 3, 0);
				}
			}
			break;
		// ライフブロック
		case ATRI_LIFE:
			break;
		// 木
		case ATRI_WOOD:
			// 時空咆哮破弾
			if((mycnt <= 0) && (af.type == AttackField.TYPE_FIRE)) {
				// Fire burns wood away: the cell becomes empty, and flag 1 makes move() spawn a
				// fire attack here after 6 steps.
				changeBlock(block, block.length, block[0].length,
					px, py, TYPE_NULL, ATRI_NULL, apc);
				mycnt = 6;
				flag = 1;
				apc.field.addMoveBlock(this);
				apc.mySound.playMagicEffectWave(2, 0.8);
				if(moveCurrent != null) {
					apc.applet.randomDot(((x + 8 + moveCurrent.x) << 16),
						((y + 8 + moveCurrent.y) << 16), Color.red, Color.black,
						Color.white, Color.red, 10, 20, 1.5, 5, -0.2);
				} else {
					apc.applet.randomDot(((x + 8) << 16), ((y + 8) << 16), Color.red, Color.black,
						Color.white, Color.red, 10, 20, 1.5, 5, -0.2);
				}
			}
			break;
		// 門
		case ATRI_GATE:
			break;
		// スイッチ
		case ATRI_SWITCH1:
			break;
		// スイッチ
		case ATRI_SWITCH2:
		case ATRI_SWITCH3:
			// SWITCH2 and SWITCH3 are pressed by any attack type.
			pushSwitch();
			break;
		// 動く水
		case ATRI_MOVE_R:
		case ATRI_MOVE_L:
			// A STOP attack halts this conveyor and every conveyor connected to it; see
			// stopMoveBlock.
			if(af.type == AttackField.TYPE_STOP) {
				stopMoveBlock();
			}
			break;
		// 消滅石
		case ATRI_STONE:
			// 空間断_壱
			if((attribute == ATRI_STONE) && (af.type == AttackField.TYPE_EXPLODE)) {
				// A stone vanishes on an explosion; only this block's fields change, without
				// changeBlock, so the neighbours' images are not recomputed.
				attribute = ATRI_NULL;
				type = TYPE_NULL;
				im = null;
			}
			break;
		// トゲ
		case ATRI_NEEDLE:
			break;
		// 鍵つき扉、赤
		case ATRI_DOOR1:
		// 鍵つき扉、緑
		case ATRI_DOOR2:
		// 鍵つき扉、青
		case ATRI_DOOR3:
			// Door n (DOOR1 = 1 up to DOOR3 = 3) opens only for an unlock attack whose dmg is at
			// least n; e.g. dmg 2 opens DOOR1 and DOOR2 but not DOOR3.
			if((af.type == AttackField.TYPE_UNLOCK)
				&& (attribute - ATRI_DOOR1 + 1 <= af.dmg))
				openDoor();
			break;
		case ATRI_MACHINE:
			if((mycnt <= 0) && (af.type == AttackField.TYPE_THUNDER)) {
				// Only a rectangular machine raises the MC interrupt; every machine gets the
				// 120-step count that move() uses for its delayed thunder and its flashing.
				if(type == TYPE_RECT) {
					apc.mySound.playFieldWave(2, 0.8);
					apc.applet.interrupt("MC" + swNumber);
				}
				mycnt = 120;
				flag = af.id;
				apc.field.addMoveBlock(this);
			}
			break;
		// 炎
		case ATRI_FIRE:
			// Ice puts fire out with no countdown guard; flag 0 makes move() show effect 2 when
			// the 6 steps end.
			if((af.type == AttackField.TYPE_ICE)) {
				changeBlock(block, block.length, block[0].length,
					px, py, TYPE_NULL, ATRI_NULL, apc);
				mycnt = 6;
				flag = 0;
				apc.field.addMoveBlock(this);
				if(moveCurrent != null) {
					apc.applet.randomDot(((x + 8 + moveCurrent.x) << 16),
						((y + 8 + moveCurrent.y) << 16), Color.black, Color.black,
						Color.black, Color.black, 10, 30, 0.8, 2, 0.1);
				} else {
					apc.applet.randomDot(((x + 8) << 16), ((y + 8) << 16), Color.black, Color.black,
						Color.black, Color.black, 10, 30, 0.8, 2, 0.1);
				}
			}
			break;
		case ATRI_NULL:
			break;
		}
	}
	
	// スイッチ作動
	public void pushSwitch() {
		// Only the first press acts: flag 1 marks the switch as down, its empty neighbours switch
		// to im2 and SW plus the number is raised. Only SWITCH3 is passed to addMoveBlock, and
		// move() releases only SWITCH3; SWITCH1 and SWITCH2 stay down until pullSwitch.
		if(flag == 0) {
			useIm2 = true;
			flag = 1;
			turnSwitch(block, px, py, true);
			apc.applet.interrupt("SW" + swNumber);
			apc.mySound.playFieldWave(4, 1.0);
			if(attribute == ATRI_SWITCH3) apc.field.addMoveBlock(this);
		}
		// スイッチ
		mycnt = 5;
	}
	
	// スイッチ解除
	public void pullSwitch() {
		// Undoes a press without raising any interrupt or sound.
		if(flag == 1) {
			useIm2 = false;
			flag = 0;
			turnSwitch(block, px, py, false);
		}
		mycnt = 0;
	}

	private void openDoor() {
		// Clears the matching door cells in the 3x3 area around this one, clipped to the grid, and
		// then this cell. Doors form 2x2 squares (see detectBlockImage), so from any of the four
		// pieces the other three lie inside this area.
		int bx1 = px - 1, by1 = py - 1, bx2 = px + 1, by2 = py + 1;
		if(bx1 < 0) bx1 = 0;
		if(by1 < 0) by1 = 0;
		if(bx2 >= block.length) bx2 = block.length - 1;
		if(by2 >= block[0].length) by2 = block[0].length - 1;
		for(int a = bx1; a <= bx2; a++) {
			for(int b = by1; b <= by2; b++) {
				if((a != px) || (b != py)) {
					if((block[a][b].attribute == attribute)) {
						block[a][b].attribute = ATRI_NULL;
						block[a][b].type = TYPE_NULL;
						block[a][b].im = null;
					}
				}
			}
		}
		attribute = ATRI_NULL;
		type = TYPE_NULL;
		im = null;
		apc.mySound.playFieldWave(1, 1.0);
	}

	// 動く水ブロックを止める
	private void stopMoveBlock() {
		// A rect normal block marked with flag 1 by detectBlockImage, because it borders
		// conveyors, switches to its stopped frame.
		if((type == TYPE_RECT)
			&& ((attribute >= ATRI_NORMAL1) && (attribute <= ATRI_NORMAL5))
			&& (flag == 1)) {
			useIm2 = true;
		}
		// A running conveyor marks itself stopped before recursing into the 3x3 area, itself
		// included, so each conveyor recurses only once and the stop spreads through all conveyors
		// joined orthogonally or diagonally.
		if(((attribute == ATRI_MOVE_R) || (attribute == ATRI_MOVE_L))
			&& (flag == 0)) {
			// 動く水
			flag = 1;
			int mx1 = px - 1, my1 = py - 1, mx2 = px + 1, my2 = py + 1;
			if(mx1 < 0) mx1 = 0;
			if(my1 < 0) my1 = 0;
			if(mx2 >= block.length) mx2 = block.length - 1;
			if(my2 >= block[0].length) my2 = block[0].length - 1;
			for(int a = mx1; a <= mx2; a++) {
				for(int b = my1; b <= my2; b++) {
					block[a][b].stopMoveBlock();
				}
			}
		}
	}

	public void draw(Camera c) {
		draw(c, 0, 0);
	}
	
	// 描写
	public void draw(Camera c, int offX, int offY) {
		// Camera positions are 16.16 fixed point, so c.x >> 16 gives the pixel scroll used by the
		// direct fillRect calls.
		Graphics2D g = c.graphics;
		// The composite is saved so that the invisible case can be undone at the end; when no
		// visibleComposite exists, an invisible block is not drawn at all.
		Composite bc = g.getComposite();
		if(invisible) {
			if(apc.applet.visibleComposite == null) return;
			g.setComposite(apc.applet.visibleComposite);
		}
		int sx = x + offX, sy = y + offY;
		// エディタならブロックを光らせる
		if((apc.applet.gameStatus == 4)
			&& (type >= TYPE_RECT) && (type <= TYPE_SLOPE_RR)) {
			g.setColor(new Color(0xff, 0xff, 0x00, 128));
			g.fillRect(sx - (c.x >> 16), sy - (c.y >> 16), BLWID, BLWID);
		}
		Image im1 = useIm2 ? im2 : im;
		if(im1 != null) {
			// Fire alternates im and im2 each time bit 4 of apc.block_cnt flips, i.e. every 16
			// counts, and ignores both useIm2 and the image offset.
			if(attribute == ATRI_FIRE) {
				// 炎
				c.drawImage(
					((apc.block_cnt & 0x10) != 0) ? im : im2,
					sx, sy);
			} else if((mycnt > 0) && (attribute == ATRI_ICE)) {
				// 氷状態
				g.setColor(Color.white);
				g.fillRect(sx - (c.x >> 16), sy - (c.y >> 16), BLWID, BLWID);
			} else if((attribute == ATRI_STEEL)
				&& (mycnt > 9)) {
				// 反射状態
				g.setColor(Color.yellow);
				g.fillRect(sx - (c.x >> 16), sy - (c.y >> 16), BLWID, BLWID);
			} else if(((attribute == ATRI_MOVE_R) || (attribute == ATRI_MOVE_L)) && (flag == 1)) {
				// A stopped conveyor is drawn through the applet's colour filter, which builds a
				// new filtered image on every draw.
				apc.applet.colorFilter.setParam(0, 0, 0, 0, 255, true);
				c.drawImage(apc.applet.createImage(new FilteredImageSource(im1.getSource(), apc.applet.colorFilter)), sx + imofX, sy + imofY);
			} else {
				// ブロック描写
				c.drawImage(im1, sx + imofX, sy + imofY);
			}
		}
		// Restores the composite saved on entry, undoing the invisible case.
		g.setComposite(bc);
	}

	
	
	//////////////////////////////////////////////
	// 本体に呼ばれる関数ここから
	//////////////////////////////////////////////
	
	// 全イメージ再検索
	public static void detectAllImage(Block block[][],
			int bwid, int bhgt, AppletCapsule apc) {
		// Visits every cell row by row; block is indexed [column][row], matching bwid and bhgt.
		for(int j = 0; j < bhgt; j++) {
			for(int i = 0; i < bwid; i++) {
				detectBlockImage(block, bwid, bhgt, i, j, block[i][j], apc);
			}
		}
	}
	
	// イメージ再検索
	public static void detectBlockImage(Block block[][],
			int bwid, int bhgt, int bx, int by, Block b1, AppletCapsule apc) {
		// Chooses b1's images from the image bank by attribute and by a neighbour mask from
		// findSameArround: 1 up, 2 down, 4 left, 8 right, 0x10 up-left, 0x20 up-right, 0x40
		// down-left, 0x80 down-right. Mask values that no case lists leave the previous image in
		// place.
		int hit;
		int type = b1.type, attribute = b1.attribute;
		switch(attribute) {
		case ATRI_NORMAL1:
		case ATRI_NORMAL2:
		case ATRI_NORMAL3:
		case ATRI_NORMAL4:
		case ATRI_NORMAL5:
		case ATRI_WATER:
		case ATRI_ICE:
		case ATRI_GLASS:
		case ATRI_STEEL:
			switch(type) {
			case TYPE_RECT:
				// 接続部分画像
				switch(
					findSameArround(block, bwid, bhgt, bx, by, 3, ATRI_MOVE_R, false) & 0xf
					) {
				// Conveyor neighbours (solid-shape MOVE_R or MOVE_L) are checked first; with
				// outside false, bit 1 is set only when by > 0, so block[bx][by - 1] is in range.
				// Above plus left (0x5) or above plus right (0x9) picks a pair by the direction of
				// the conveyor above and sets flag 1 for stopMoveBlock.
				case 0x5:
					if((attribute >= ATRI_NORMAL1) && (attribute <= ATRI_NORMAL5)) {
						b1.setImage(apc.myImage.getBlockImage(
							attribute, (block[bx][by - 1].attribute == ATRI_MOVE_R) ? 24 : 26)
							, apc.myImage.getBlockImage(
							attribute, (block[bx][by - 1].attribute == ATRI_MOVE_R) ? 28 : 30));
						b1.flag = 1;
					}
					break;
				case 0x9:
					if((attribute >= ATRI_NORMAL1) && (attribute <= ATRI_NORMAL5)) {
						b1.setImage(apc.myImage.getBlockImage(
							attribute, (block[bx][by - 1].attribute == ATRI_MOVE_R) ? 25 : 27)
							, apc.myImage.getBlockImage(
							attribute, (block[bx][by - 1].attribute == ATRI_MOVE_R) ? 29 : 31));
						b1.flag = 1;
					}
					break;
				default:
					// 周囲チェック(斜め判定あり)
					hit = findSameArround(block, bwid, bhgt, bx, by, type, attribute, true);
					// Water, ice and glass also join solid rect walls through findWaterArround, so
					// water against a wall uses an inner tile on that side.
					if((attribute == ATRI_WATER) || (attribute == ATRI_ICE) || (attribute == ATRI_GLASS))
						hit |= findWaterArround(block, bwid, bhgt, bx, by);
					// Eight-way mask with off-grid counted as joined: the full ring 0xff gives the
					// inner tile, a single missing diagonal (0xbf, 0x7f, 0xdf, 0xef) an inner
					// corner, and the rest fall through to the four orthogonal bits.
					switch(hit) {
					case 0xff:
						b1.setImage(apc.myImage.getBlockImage(attribute, 0));
						break;
					case 0xbf:
						b1.setImage(apc.myImage.getBlockImage(attribute, 6));
						break;
					case 0x7f:
						b1.setImage(apc.myImage.getBlockImage(attribute, 5));
						break;
					case 0xdf:
						b1.setImage(apc.myImage.getBlockImage(attribute, 7));
						break;
					case 0xef:
						b1.setImage(apc.myImage.getBlockImage(attribute, 8));
						break;
					case 0x08:
						b1.setImage(apc.myImage.getBlockImage(attribute, 17));
						break;
					case 0x0c:
						b1.setImage(apc.myImage.getBlockImage(attribute, 18));
						break;
					case 0x04:
						b1.setImage(apc.myImage.getBlockImage(attribute, 19));
						break;
					case 0x01:
						b1.setImage(apc.myImage.getBlockImage(attribute, 22));
						break;
					case 0x02:
						b1.setImage(apc.myImage.getBlockImage(attribute, 20));
						break;
					case 0x03:
						b1.setImage(apc.myImage.getBlockImage(attribute, 21));
						break;
					default:
						// 上下左右の接続で判定
						if((hit & 0xf) == 0) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 23));
						} else if((hit & 0xf) == 0xa) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 9));
						} else if((hit & 0xf) == 0x6) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 10));
						} else if((hit & 0xf) == 0x9) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 11));
						} else if((hit & 0xf) == 0x5) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 12));
						} else if((hit & 0xf) == 0xe) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 1));
						} else if((hit & 0xf) == 0xd) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 2));
						} else if((hit & 0xf) == 0xb) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 3));
						} else if((hit & 0xf) == 0x7) {
							b1.setImage(apc.myImage.getBlockImage(attribute, 4));
						}
						break;
					}
					break;
				}
				break;
				
			case TYPE_SLOPE_FL:
				// 斜め足場1
				b1.setImage(apc.myImage.getBlockImage(attribute, 14));
				break;
				
			case TYPE_SLOPE_FR:
				// 斜め足場2
				b1.setImage(apc.myImage.getBlockImage(attribute, 13));
				break;
				
			case TYPE_SLOPE_RL:
				// 斜め足場3
				b1.setImage(apc.myImage.getBlockImage(attribute, 16));
				break;
				
			case TYPE_SLOPE_RR:
				// 斜め足場4
				b1.setImage(apc.myImage.getBlockImage(attribute, 15));
				break;
				
			case TYPE_TH_FLOOR:
				// 足場板
				switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, false) & 0x3c) {
				case 0x10: case 0x04:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 3));
					break;
				case 0x20: case 0x8:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 1));
					break;
				case 0x30: case 0x18: case 0x24: case 0x0c:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 2));
					break;
				case 0x00:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 0));
					break;
				}
				break;
				
			case TYPE_TH_SLOPE_L:
				// 上り坂足場
				switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x94) {
				case 0x04: case 0x10:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 11), 0, 1);
					break;
				case 0x80:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 9), 0, 1);
					break;
				case 0x84: case 0x90:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 10), 0, 0);
					break;
				case 0x00:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 8));
					break;
				}
				break;
				
			case TYPE_TH_SLOPE_R:
				// 下り坂足場
				switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x68) {
				case 0x40:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 7), 0, 1);
					break;
				case 0x08: case 0x20:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 5), -1, 1);
					break;
				case 0x48: case 0x60:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 6), -1, 0);
					break;
				case 0x00:
					b1.setImage(apc.myImage.getBlockImage(ATRI_NULL, 4));
					break;
				}
				break;
			}
			break;
			
		case ATRI_LIFE:
			// ライフブロック
			switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x0c) {
			case 0x8:
				b1.setImage(apc.myImage.getBlockImage(attribute, 0));
				break;
			case 0x4:
				b1.setImage(apc.myImage.getBlockImage(attribute, 2));
				break;
			case 0:
			case 0xc:
				b1.setImage(apc.myImage.getBlockImage(attribute, 1));
				break;
			}
			break;
			
		case ATRI_WOOD:
			// 木
			switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x0c) {
			case 0x4:
				b1.setImage(apc.myImage.getBlockImage(attribute, 3));
				break;
			case 0x8:
				b1.setImage(apc.myImage.getBlockImage(attribute, 1));
				break;
			case 0x0:
				b1.setImage(apc.myImage.getBlockImage(attribute, 0));
				break;
			case 0xc:
				b1.setImage(apc.myImage.getBlockImage(attribute, 2));
				break;
			}
			break;
			
		case ATRI_GATE:
			// 風水扉
			switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x0f) {
			case 0x4:
				b1.setImage(apc.myImage.getBlockImage(attribute, 5));
				break;
			case 0x8:
				b1.setImage(apc.myImage.getBlockImage(attribute, 3));
				break;
			case 0x1:
				b1.setImage(apc.myImage.getBlockImage(attribute, 2));
				break;
			case 0x2:
				b1.setImage(apc.myImage.getBlockImage(attribute, 0));
				break;
			case 0xc:
				b1.setImage(apc.myImage.getBlockImage(attribute, 4));
				break;
			case 0x3:
				b1.setImage(apc.myImage.getBlockImage(attribute, 1));
				break;
			}
			break;
		case ATRI_MACHINE:
			// モノリス
			if(type == TYPE_RECT) {
				// A rectangular machine picks its image by whether the block above is an FL slope;
				// sloped machines get the two-frame pair that move() flashes.
				if(block[bx][by - 1].type == TYPE_SLOPE_FL) {
					b1.setImage(apc.myImage.getBlockImage(attribute, 2));
				} else {
					b1.setImage(apc.myImage.getBlockImage(attribute, 5));
				}
			} else if(type == TYPE_SLOPE_FL) {
				b1.setImage(apc.myImage.getBlockImage(attribute, 0),
					apc.myImage.getBlockImage(attribute, 1));
			} else {
				b1.setImage(apc.myImage.getBlockImage(attribute, 3),
					apc.myImage.getBlockImage(attribute, 4));
			}
			break;
		case ATRI_FIRE:
			// 炎
			switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x0c) {
			case 0x4:
				b1.setImage(apc.myImage.getBlockImage(attribute, 2),
					apc.myImage.getBlockImage(attribute, 5));
				break;
			case 0x8:
				b1.setImage(apc.myImage.getBlockImage(attribute, 0),
					apc.myImage.getBlockImage(attribute, 3));
				break;
			case 0x0:
			case 0xc:
				b1.setImage(apc.myImage.getBlockImage(attribute, 1),
					apc.myImage.getBlockImage(attribute, 4));
				break;
			}
			break;
		case ATRI_STONE:
			// 消滅石
			b1.setImage(apc.myImage.getBlockImage(attribute, 0));
			break;
		case ATRI_DOOR1:
		case ATRI_DOOR2:
		case ATRI_DOOR3:
			// 鍵つき扉
			switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true)) {
			case 0x8a:
				b1.setImage(apc.myImage.getBlockImage(attribute, 0));
				break;
			case 0x46:
				b1.setImage(apc.myImage.getBlockImage(attribute, 1));
				break;
			case 0x29:
				b1.setImage(apc.myImage.getBlockImage(attribute, 2));
				break;
			case 0x15:
				b1.setImage(apc.myImage.getBlockImage(attribute, 3));
				break;
			}
			break;
		case ATRI_MOVE_L:
		case ATRI_MOVE_R:
			// 動く水
			switch(type) {
			case TYPE_RECT:
				// Rect conveyors use the same 0x3c mask as through floors; a conveyor with no side
				// neighbours keeps its previous image.
				switch(findSameArround(block, bwid, bhgt, bx, by, type, attribute, true) & 0x3c) {
				case 0x04:
					b1.setImage(apc.myImage.getBlockImage(attribute, 2));
					break;
				case 0x08:
					b1.setImage(apc.myImage.getBlockImage(attribute, 1));
					break;
				case 0x0c: case 0x18: case 0x24:
					b1.setImage(apc.myImage.getBlockImage(attribute, 0));
					break;
				}
				break;
			case TYPE_SLOPE_FL:
				b1.setImage(apc.myImage.getBlockImage(attribute, 4));
				break;
			case TYPE_SLOPE_FR:
				b1.setImage(apc.myImage.getBlockImage(attribute, 3));
				break;
			}
			break;
		// All three switch kinds share SWITCH1's frame pair, and useIm2 selects the pressed one.
		case ATRI_SWITCH1:
		case ATRI_SWITCH2:
		case ATRI_SWITCH3:
			// スイッチ
			b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH1, 4),
					apc.myImage.getBlockImage(ATRI_SWITCH1, 5));
			break;
		case ATRI_NEEDLE:
			// 下から上へ
			hit = findWaterArround(block, bwid, bhgt, bx, by);
			// A needle takes its image from the first side holding a solid rect, checked below,
			// above, right, left in that order; off-grid counts as solid, so a needle on the
			// bottom row always takes image 0.
			if((hit & 0x2) != 0) {
				b1.setImage(apc.myImage.getBlockImage(attribute, 0));
			} else if((hit & 0x1) != 0) {
				b1.setImage(apc.myImage.getBlockImage(attribute, 1));
			} else if((hit & 0x8) != 0) {
				b1.setImage(apc.myImage.getBlockImage(attribute, 2));
			} else if((hit & 0x4) != 0) {
				b1.setImage(apc.myImage.getBlockImage(attribute, 3));
			}
			break;
		case ATRI_NULL:
			// An empty cell next to a switch shows a frame piece for the one side it touches,
			// trying SWITCH1, then SWITCH2, then SWITCH3; if no kind touches it on exactly one
			// side, its image is cleared. turnSwitch flips useIm2 on these cells.
			switch(findSameArround(block, bwid, bhgt, bx, by, TYPE_RECT, ATRI_SWITCH1, false) & 0xf) {
			case 0x1:
				b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH1, 1));
				break;
			case 0x2:
				b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH1, 0));
				break;
			case 0x4:
				b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH1, 3));
				break;
			case 0x8:
				b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH1, 2));
				break;
			default:
				switch(findSameArround(block, bwid, bhgt, bx, by, TYPE_RECT, ATRI_SWITCH2, false) & 0xf) {
				case 0x1:
					b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH2, 1));
					break;
				case 0x2:
					b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH2, 0));
					break;
				case 0x4:
					b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH2, 3));
					break;
				case 0x8:
					b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH2, 2));
					break;
				default:
					switch(findSameArround(block, bwid, bhgt, bx, by, TYPE_RECT, ATRI_SWITCH3, false) & 0xf) {
					case 0x1:
						b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH3, 1));
						break;
					case 0x2:
						b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH3, 0));
						break;
					case 0x4:
						b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH3, 3));
						break;
					case 0x8:
						b1.setImage(apc.myImage.getBlockImage(ATRI_SWITCH3, 2));
						break;
					default:
						// なにもない
						b1.setImage(null);
						break;
					}
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	// ブロック変化
	public static void changeBlock(Block block[][], int bwid, int bhgt,
			int x, int y, int type, int attribute, AppletCapsule apc) {
		// x and y are cell indices here, and a cell outside the grid is ignored. The cell's own
		// image is redone along with its eight neighbours, since their masks include it.
		if((x < 0) || (y < 0) || (x >= bwid) || (y >= bhgt)) return;
		block[x][y].type = type;
		block[x][y].attribute = attribute;
		// 周囲のイメージ更新
		int bx1 = x - 1, by1 = y - 1, bx2 = x + 1, by2 = y + 1;
		if(bx1 < 0) bx1 = 0;
		if(by1 < 0) by1 = 0;
		if(bx2 >= bwid) bx2 = bwid - 1;
		if(by2 >= bhgt) by2 = bhgt - 1;
		// Re-detection reads the type and attribute just written, so those assignments must come
		// first.
		for(int a = by1; a <= by2; a++) {
			for(int b = bx1; b <= bx2; b++) {
				Block b1 = block[b][a];
				detectBlockImage(block, bwid, bhgt, b, a, block[b][a], apc);
			}
		}
	}
	
	//////////////////////////////////////////////
	// 以下補助関数
	//////////////////////////////////////////////

	// 周囲の同じ属性のブロックを検索
	private static int findSameArround(Block[][] block,
			int bwid, int bhgt, int bx, int by, int type, int attribute, boolean outside) {
		// Builds the neighbour mask with isSameBlock; outside decides whether a cell beyond the
		// grid edge counts as matching. Example: at bx = 0 with outside true, bits 4, 0x10 and
		// 0x40 are always set.
		int ti = 0;
		// 上下左右
		if((by > 0) ? block[bx][by - 1].isSameBlock(type, attribute) : outside) ti |= 1;
		if((by < bhgt - 1) ? block[bx][by + 1].isSameBlock(type, attribute) : outside) ti |= 2;
		if((bx > 0) ? block[bx - 1][by].isSameBlock(type, attribute) : outside) ti |= 4;
		if((bx < bwid - 1) ? block[bx + 1][by].isSameBlock(type, attribute) : outside) ti |= 8;
		// 斜め
		if((by > 0) && (bx > 0) ? block[bx - 1][by - 1].isSameBlock(type, attribute) : outside) ti |= 0x10;
		if((by > 0) && (bx < bwid - 1) ? block[bx + 1][by - 1].isSameBlock(type, attribute) : outside) ti |= 0x20;
		if((by < bhgt - 1) && (bx > 0)? block[bx - 1][by + 1].isSameBlock(type, attribute) : outside) ti |= 0x40;
		if((by < bhgt - 1) && (bx < bwid - 1) ? block[bx + 1][by + 1].isSameBlock(type, attribute) : outside) ti |= 0x80;
		return ti;
	}

	// 周囲の水ブロックを検索(範囲外はつながっている扱い)
	private static int findWaterArround(Block[][] block, int bwid, int bhgt, int bx, int by) {
		// Same bit layout as findSameArround, but a neighbour counts when isWaterJoint holds, and
		// cells beyond the grid always count.
		int ti = 0;
		// 上下左右
		if((by > 0) ? block[bx][by - 1].isWaterJoint() : true) ti |= 1;
		if((by < bhgt - 1) ? block[bx][by + 1].isWaterJoint() : true) ti |= 2;
		if((bx > 0) ? block[bx - 1][by].isWaterJoint() : true) ti |= 4;
		if((bx < bwid - 1) ? block[bx + 1][by].isWaterJoint() : true) ti |= 8;
		// 斜め
		if(((by > 0) && (bx > 0)) ? block[bx - 1][by - 1].isWaterJoint() : true) ti |= 0x10;
		if(((by > 0) && (bx < bwid - 1)) ? block[bx + 1][by - 1].isWaterJoint() : true) ti |= 0x20;
		if(((by < bhgt - 1) && (bx > 0)) ? block[bx - 1][by + 1].isWaterJoint() : true) ti |= 0x40;
		if(((by < bhgt - 1) && (bx < bwid - 1)) ? block[bx + 1][by + 1].isWaterJoint() : true) ti |= 0x80;
		return ti;
	}
	
	// スイッチ切り替え
	private static void turnSwitch(Block block[][], int bx, int by, boolean on) {
		// Only the four orthogonal neighbours that are empty (ATRI_NULL) change: the cells that
		// detectBlockImage gives switch frame images.
		int bwid = block.length, bhgt = block[0].length;
		if((bx > 0) && block[bx - 1][by].attribute == ATRI_NULL)
			block[bx - 1][by].useIm2 = on;
		if((by > 0) && block[bx][by - 1].attribute == ATRI_NULL)
			block[bx][by - 1].useIm2 = on;
		if((bx < bwid - 1) && block[bx + 1][by].attribute == ATRI_NULL)
			block[bx + 1][by].useIm2 = on;
		if((by < bhgt - 1) && block[bx][by + 1].attribute == ATRI_NULL)
			block[bx][by + 1].useIm2 = on;
	}
}
