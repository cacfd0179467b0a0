import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.VolatileImage;

import javax.swing.JApplet;

public class MainApplet extends JApplet implements Runnable,
		LoadStatusDrawable, ScreenPanelListener {

	// ゲーム画面の幅・高さ
	public static final int[] GR = { 640, 480 };
	public static final int[] GGR = { 480, 480 };
	public static final int[] GS = { 0, 0 };

	// バックスクリーン
	private VolatileImage backScreen;

	private int loadStatus; // キャラ画像非同期読み込み状態
	private int paintQuality; // 描画品質

	// カメラ描画時のクリッピング長方形
	public static final Rectangle MAINCAMERA_CLIP_PLAY = new Rectangle(
			GS[0], GS[1], GGR[0], GGR[1]);
	public static final Rectangle MAINCAMERA_CLIP_NORMAL = new Rectangle(
			0, 0, GR[0], GR[1]);

	// ゲームオブジェクト
	public int gameStatus; // ゲームモード
	public int subStatus; // 小分類モード（プレイモード時）
	private MyImage myImage; // スプライトイメージ
	private MySound mySound; // BGMシーケンス
	private KeyManager keyManager; // キー押下状態管理
	private HitJudgeEngine hitJudger; // 当たり判定オブジェクト
	private Field field; // マップオブジェクト
	public Camera camera; // カメラ
	private Crystal crystal; // リーセクリスタルオブジェクト
	private OP_Panel1 opPanel; // マップエレメントパネル
	private BiListObject charaList; // キャラクタオブジェクト格納リスト
	private BiListObject tamaList; // 弾オブジェクト格納リスト
	private BiListObject effectList; // エフェクトオブジェクト格納リスト
	private BiListObject personList; // 人物オブジェクト格納リスト
	public MyChara liese; // リーセオブジェクト
	private MessageBox[] messageBox; // メッセージボックス

	// エフェクト管理変数
	private int flcnt, mflcnt; // フラッシュ用
	private boolean fadein, pfadein; // 黒画面フェードイン用（falseの場合フェードアウト）
	private int fcnt, mfcnt, bfcnt, pfcnt, mpfcnt; // 黒画面フェード進行度、総カウント
	private int repcnt; // メッセージボックス→プレイ画面復帰時のエフェクト用
	private int viscnt; // 視界エフェクト用
	public AlphaComposite visibleComposite; // 視界エフェクトでの半透明合成クラス

	private boolean imageLoadComplete; // スプライト画像読み込み完了

	// フォント等
	private final Font copyFont = new Font("default", Font.PLAIN, 15);
	private final Font poseFont = new Font("SansSerif", Font.BOLD | Font.ITALIC,
			60);
	private final Font poseFont2 = new Font("SansSerif", Font.BOLD | Font.ITALIC,
			24);
	private final Font opFont = new Font("SnasSerif", Font.BOLD | Font.ITALIC, 50);
	private final Font soundFont = new Font("SansSerif", Font.BOLD, 15);
	Color copyBack = new Color(196, 196, 255);
	Color poseFilter = new Color(0, 0, 0, 128);

	// エディタモード時の情報
	private int curX = 0;
	private int curY = 0; // カーソルの座標
	private int piece = 0; // ドットエディタで選択されているブロック番号
	private int attri = 0; // ドットエディタで選択されているブロック属性

	// 移動床定義モード
	private int mfWidth = 0;
	private int mfHeight = 0; // ボックスの幅（16ドットの整数倍）
	private int[] lastMfX = new int[32];
	private int[] lastMfY = new int[32]; // パスの通過点
	private int mfNum = 0; // 通過点数
	private int[] mfCnt = new int[32]; // パス上の座標更新用カウンタ
	private int[] maxMfCnt = new int[32]; // 同上・コマ数

	// プレイモード時の情報
	private int playTime; // ゲーム開始からの経過コマ数
	private String lastSavePass; // セーブファイルの途中経過座標
	private int mcursor; // ポーズメニューのカーソル
	private int gameMode;



	private void mainMove() {
		hitJudger.hitRender();

		// カメラ座標を変更
		if (camera.mode == 0) {
			// Positions are 16.16 fixed point, so >> 16 gives pixels. GGR << 15 is half the view
			// in fixed point (240 px for 480), which makes rx and ry Liese's offset from the view
			// centre.
			int rx = liese.x - (camera.x + (GGR[0] << 15));
			int ry = liese.y - (camera.y + (GGR[1] << 15));
			// GGR << 12 is a sixteenth of the view, 30 px for 480. Unary minus binds before the
			// shift. Outside this dead zone the target is set so Liese sits exactly 30 px from
			// centre.
			if (rx < -GGR[0] << 12) {
				camera.tx = liese.x + (GGR[0] << 12) - (GGR[0] << 15);
			}
			if (rx > GGR[0] << 12) {
				camera.tx = liese.x - (GGR[0] << 12) - (GGR[0] << 15);
			}
			if (ry < -GGR[1] << 12) {
				camera.ty = liese.y + (GGR[1] << 12) - (GGR[1] << 15);
			}
			if (ry > GGR[1] << 12) {
				camera.ty = liese.y - (GGR[1] << 12) - (GGR[1] << 15);
			}
		}
		// すべてのオブジェクトの移動
		camera.move();
		field.move();
		if (crystal != null) {
			if (crystal.move()) {
				crystal = null;
			}
		}

		BiListObject current, next;
		// charaList's head node holds a character itself, so iteration starts at the head rather
		// than head.next. next is read before move() because remove() unlinks current.
		for (current = charaList; current != null; current = next) {
			next = current.next;
			if (((MyChara) current.obj).move()) {
				// When move() returns true for Liese, the frame ends here. Bullets, effects,
				// message boxes and playTime are not advanced, and the game-over screen takes
				// over.
				if (current.obj == liese) { // リーセの体力ゼロ
					gameStatus = 5;
					subStatus = 0;
					return;
				}
				current.remove();
			}
		}

		tamaMove();
		effectMove();
		messageBox[0].move();
		messageBox[1].move();
		playTime++;

		if (repcnt > 0) {
			repcnt--;
		}

		// 時間の掛かるフェードインの現状
		if (viscnt > 0) {
			// This is true only when viscnt is 63, 127, 191 and so on, so the composite is rebuilt
			// once per 64 frames.
			if ((viscnt + 1) / 64 != (viscnt) / 64) {
				// Alpha goes in steps of 0.25: viscnt 255 gives 0.75, 127 gives 0.25, and 63 gives
				// 0, which is raised to 0.125. viscnt must stay below 320, since an alpha above
				// 1.0 makes getInstance throw.
				float ff = (viscnt / 64) / 4.0f;
				if (ff <= 0) {
					ff = 0.25f / 2;
				}
				visibleComposite = AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, ff);
			}
			viscnt--;
		} else {
			visibleComposite = null;
		}

		if (pfcnt > 0) {
			pfcnt--;
		}
		// 白画面フェードアウト
		if (flcnt > 0) {
			flcnt--;
		}
	}

	private void editMove() {
		camera.move();
		field.move();

		// subStatus 5 runs Liese inside the editor, with hits, bullets and effects as in play.
		if (subStatus == 5) {
			hitJudger.hitRender();

			liese.move();
			// Life refills to 10 and her motion restarts, so the editor never ends the game.
			if (liese.life <= 0) {
				// リーセダウン
				liese.life = 10;
				if ((liese.boundFlag & 0x40) == 0) {
					liese.dmgcnt = 8;
				} else {
					liese.hitEnable = true;
				}
				liese.motion = 0;
				liese.acnt = 0;
			}
			tamaMove();
			effectMove();

			// カメラ座標を変更
			int rx = liese.x - (camera.x + (GGR[0] << 15));
			// This is the same 30 px dead zone as mainMove, but applied after Liese has moved.
			// Keep both copies in step.
			int ry = liese.y - (camera.y + (GGR[1] << 15));
			if (rx < -GGR[0] << 12) {
				camera.tx = liese.x + (GGR[0] << 12) - (GGR[0] << 15);
			}
			if (rx > GGR[0] << 12) {
				camera.tx = liese.x - (GGR[0] << 12) - (GGR[0] << 15);
			}
			if (ry < -GGR[1] << 12) {
				camera.ty = liese.y + (GGR[1] << 12) - (GGR[1] << 15);
			}
			if (ry > GGR[1] << 12) {
				camera.ty = liese.y - (GGR[1] << 12) - (GGR[1] << 15);
			}
		} else {
			// カメラの移動
			if (keyManager.isKeyDown(0)) {
				camera.moveBy(0, -6);
			}
			if (keyManager.isKeyDown(1)) {
				camera.moveBy(0, 6);
			}
			if (keyManager.isKeyDown(2)) {
				camera.moveBy(-6, 0);
			}
			if (keyManager.isKeyDown(3)) {
				camera.moveBy(6, 0);
			}
		}

		if (subStatus == 1 || subStatus == 2
				|| subStatus == 3) {
			opPanel.moveOn();
		} else {
			opPanel.moveOff();
		}
	}

	private void tamaMove() {
		BiListObject current, next;
		// The heads of tamaList and effectList are sentinels, so objects start at next.
		for (current = tamaList.next; current != null; current = next) {
			next = current.next;
			if (((Tama) current.obj).move()) {
				current.remove();
			}
		}
	}

	private void effectMove() {
		BiListObject current, next;
		for (current = effectList.next; current != null; current = next) {
			next = current.next;
			if (((Effect) current.obj).move()) {
				current.remove();
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// The back buffer is rebuilt when the applet is resized or the buffer no longer fits the
		// display configuration.
		if (backScreen == null
				|| backScreen.getWidth() != this.getWidth()
				|| backScreen.getHeight() != this.getHeight()) {
			backScreen = createVolatileImage(this.getWidth(), this
					.getHeight());
		}
		if (backScreen.validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE) {
			backScreen = createVolatileImage(this.getWidth(), this
					.getHeight());
		}

		Graphics2D g2;
		// Without a graphics context this frame is skipped, and the next paint tries again.
		try {
			g2 = (Graphics2D) backScreen.getGraphics();
		} catch (NullPointerException e) {
			System.out.println("<MainApplet.paint>" + e);
			return;
		}
		super.paint(g2);

		// The fade is drawn after super.paint so it darkens everything beneath it.
		fadePaint(g2);

		drawPreference(g2);

		g2.dispose();
		// If the buffer's contents were lost while drawing, the frame is dropped rather than shown
		// half drawn.
		if (!backScreen.contentsLost()) {
			g.drawImage(backScreen, 0, 0, this);
		}
	}

	@Override
	public void update(Graphics g) {
		// paint is called directly, so no background clear happens between frames.
		paint(g);
	}

	@Override
	public void paint2(Graphics2D g) {
		// 描画品質設定
		if (paintQuality == 1) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}

		// カメラクラスに情報を渡す
		camera.graphics = g;
		camera.screen = backScreen;

		if (gameStatus == 0) { // ロード中
			drawLoadStatus(g);
		} else if (gameStatus == 2) { // オープニング
			drawOp(g);
		} else if (gameStatus == 3) {
			mainDraw(g);
			if (subStatus == 100) {
				endingDraw(g);
			}
		} else if (gameStatus == 4) { // エディタ
			editDraw(g);
		} else if (gameStatus == 1) { // ポーズ
			mainDraw(g);
			g.setColor(poseFilter);
			g.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
			g.setColor(Color.WHITE);
			g.setFont(poseFont);
			g.drawString("ポーズ中...", GGR[0] / 2 - poseFont.getSize() * 5 / 2,
					GGR[1] / 2);
			g.setFont(poseFont2);
			g.drawString("[SPACE]...再開", GGR[0] / 10, GGR[1] / 2 + 10
					+ (poseFont.getSize() + 5));
			g.drawString("[T]...タイトル画面へ", GGR[0] / 10, GGR[1] / 2 + 10
					+ (poseFont.getSize() + 5) * 2);
			g.drawString("[矢印キー]・[X][C][V]...魔法選択→", GGR[0] / 10, GGR[1] / 2
					+ 10 + (poseFont.getSize() + 5) * 3);
			Stroke s = g.getStroke();
			BasicStroke bs = new BasicStroke(3);
			g.setColor(Color.BLACK);
			g.setStroke(bs);
			// Three columns of 45 px cells start at (495, 245); mcursor 4 puts the 39 px box at
			// (540, 290).
			g.drawRect(495 + (mcursor % 3) * 45,
					245 + (mcursor / 3) * 45, 39, 39);
			g.setStroke(s);
		} else if (gameStatus == 5) { // ゲームオーバー
			Color g1 = new Color(64, 0, 0, 96);
			mainDraw(g); // ゲーム画面を表示したあと半透明の赤で塗る
			g.setColor(g1);
			g.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
			g.setColor(Color.WHITE);
			g.setFont(poseFont2);
			// The restart menu appears only with a save point, outside gameMode 2, and on
			// subStatus 0.
			if (gameMode != 2 && lastSavePass != null) {
				if (subStatus == 0) {
					if (gameMode == 1) {
						g.drawString("[Z]...決戦から再開", 40, GGR[1] / 2 + 40);
						g.drawString("[R]...最終保存地点から再開", 50, GGR[1] / 2 + 80);
						g.drawString("[N]...タイトルへ", 60, GGR[1] / 2 + 120);
					} else {
						g.drawString("[Z]...最終保存地点から再開", 40,
								GGR[1] / 2 + 80);
						g.drawString("[N]...タイトルへ", 50, GGR[1] / 2 + 120);
					}
				}
			}
		}
	}

	// 画面遷移時のフェードイン・フェードアウト用
	private void fadePaint(Graphics2D g) {
		// A finished fade-in is skipped, while a fade-out with fcnt 0 keeps the screen fully
		// black. mfcnt must not be 0.
		if (fadein && fcnt <= 0) {
			return;
		}
		int a = (fcnt * 255 / mfcnt);
		g.setColor(new Color(0, 0, 0,
				fadein ? a : (255 - a)));
		g.fillRect(0, 0, GR[0], GR[1]);
	}

	private void drawLoadStatus(Graphics2D g) {

		g.setColor(Color.BLUE);
		g.setFont(soundFont);
		g.drawString("魔女みならい\tver 2.2", 10, 30);
		g.drawString("データのロード中...いましばらく待たれよ...", 10, 60);

		g.setColor(Color.RED);
		// ロード対象の総数で割って進捗バーの長さを求める
		int x = ((GR[0] - 20) * loadStatus
				/ (5 * 2 + 14 + 35 + 8));
		// The divisor 5*2+14+35+8 is 67. loadStatus 33 gives 620*33/67 = 305 px, and 67 fills the
		// whole 620 px bar.
		g.fillRect(11, 71, x, 8);
		g.setColor(Color.BLACK);
		g.drawRect(10, 70, GR[0] - 20, 10);
	}

	private void drawCopy(Graphics2D g) {
		g.setColor(copyBack);
		g.fillRect(20, GR[1] - 40, 338, 20);
		g.setColor(Color.BLACK);
		g.drawRect(20, GR[1] - 40, 338, 20);
		g.setFont(copyFont);
		g.drawString("Copyrights(C), 2011, Example Maker, All right reserved", 30,
				GR[1] - 25);
	}

	private void drawOp(Graphics2D g) {
		g.setFont(poseFont);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, GR[0], GR[1]);
		g.setColor(Color.GREEN);
		g.drawRect(0, 0, GR[0] - 1, GR[1] - 1);
		// The camera is pinned at the origin so title-screen bullets and effects draw in screen
		// coordinates.
		camera.x = 0;
		camera.tx = 0;
		camera.y = 0;
		camera.ty = 0;
		if (imageLoadComplete) {
			tamaDraw();
			effectDraw();
		}

		Color c1 = new Color(32, 0, 128);
        g.setFont(opFont);
        g.setColor(c1);
		g.drawString("魔女みならい", 22, 82);
		g.setColor(Color.WHITE);
		g.drawString("魔女みならい", 20, 80);
		g.setFont(poseFont2);
		g.drawString("ver2.2", GR[0] - 100, GR[1] - 10);

		// 著作権表記
		drawCopy(g);
	}

	private void mainDraw(Graphics2D g) {
		camera.width = GGR[0];
		camera.height = GGR[1];
		Graphics2D g2 = camera.graphics;
		// The right panel is drawn before the clip narrows drawing to the 480x480 play area.
		drawRightPanel(g2);

		g2.setClip(MAINCAMERA_CLIP_PLAY);
		if (field.dark) {
			// dg is filled black and left in Clear mode, so later draws into it erase the black
			// instead of adding colour.
			field.dg.setComposite(AlphaComposite.SrcOver);
			field.dg.setColor(Color.BLACK);
			field.dg.fillRect(0, 0, GGR[0], GGR[1]);
			field.dg.setComposite(AlphaComposite.Clear);
		}

		field.draw(camera);
		if (crystal != null) {
			crystal.draw(camera);
		}

		if (viscnt > 300 - 64) {
			// viscnt 300 gives 255, 268 gives 128, and 237 gives 4. A viscnt above 300 pushes
			// alpha past 255, and Color throws.
			int v2 = 255 - 255 * (300 - viscnt) / 64;
			g.setColor(new Color(240 - 16, 240 - 16, 240 - 16, v2));
			g.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
		}

		BiListObject current = personList.next;
		while (current != null) {
			((Person) current.obj).draw(camera);
			current = current.next;
		}
		current = charaList;
		while (current != null) {
			((MyChara) current.obj).draw(camera);
			current = current.next;
		}
		tamaDraw();
		effectDraw();

		// Liese is drawn again over the dark mask so she stays visible.
		if (field.dark) {
			g2.drawImage(field.darkMask, GS[0], GS[1], this);
			liese.draw(camera);
		}

		if (flcnt > 0) {
			int a = (flcnt * 255 / mflcnt);
			g2.setColor(new Color(255, 255, 255, a));
			g2.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
		}

		g2.setClip(MAINCAMERA_CLIP_NORMAL);
		// メッセージボックスからの復帰エフェクト
		if (repcnt > 0) {
			int a = 0;
			// From 64 down to 41 the overlay brightens over 24 frames, with 64 giving 0; from 40
			// it fades out. A repcnt above 64 gives a negative alpha.
			if (repcnt > 40) {
				a = 255 - 255 * (repcnt - 40) / 24;
			} else {
				a = 255 * (repcnt) / 40;
			}
			g.setColor(new Color(224, 255, 240, a));
			g.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
		}

		// 黒フェード
		if (bfcnt > 0) {
			// bfcnt is on a 32-frame scale, where 32 is fully black.
			int a = (bfcnt * 255 / 32);
			g.setColor(new Color(00, 0, 0, a));
			g.fillRect(0, 0, GR[0], GR[1]);
		}
		// 白黒フェードイン・アウト
		if (pfadein == false || pfcnt > 0) {
			// With pfadein false the play area stays black even at pfcnt 0. mpfcnt must not be 0.
			int a = (pfcnt * 255 / mpfcnt);
			g2.setColor(new Color(0, 0, 0,
					pfadein ? a : (255 - a)));
			g2.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
		}

		messageBox[0].draw(g2, 0, 0);
		messageBox[1].draw(g2, 0, 0);
	}

	private void editDraw(Graphics2D g) {
		Graphics2D g2 = camera.graphics;
		camera.width = GGR[0];
		camera.height = GGR[1];
		drawRightPanel(g2);

		g2.setClip(MAINCAMERA_CLIP_PLAY);
		field.draw(camera);

		// カーソル
		g2.setColor(Color.RED);
		// Tiles are 16 px, and camera.x >> 16 converts the fixed-point camera to pixels.
		g2.drawRect(GS[0] + curX * 16 - (camera.x >> 16), GS[1] + curY * 16
				- (camera.y >> 16), 16, 16);

		if (subStatus == 4) {
			// 移動床作成
			g2.setColor(Color.GREEN);

			g2.drawRect(curX * 16 - (camera.x >> 16) - mfWidth * 16 / 2, curY
					* 16 - (camera.y >> 16) - mfHeight * 16 / 2, mfWidth * 16,
					mfHeight * 16);
			// パスの通過点を表示
			int xx = 0, yy = 0;
			for (int i = 0; i < mfNum; i++) {
				int x = lastMfX[i] * 16 - (camera.x >> 16), y = lastMfY[i] * 16
						- (camera.y >> 16);
				if (i > 0) {
					// Each segment runs from the previous point to this one. A dot moves one step
					// along it per repaint and wraps at maxMfCnt, which must be above 0.
					int c = maxMfCnt[i - 1];
					g2.drawLine(xx, yy, x, y);

					mfCnt[i - 1]++;
					if (mfCnt[i - 1] >= c) {
						mfCnt[i - 1] = 0;
					}
					int k = mfCnt[i - 1];
					// This is linear interpolation: with c 4 and k 1, the dot is a quarter of the
					// way from the previous point.
					g2.fillOval((x * k + xx * (c - k)) / c - 3,
							(y * k + yy * (c - k)) / c - 3, 6, 6);
				} else if (mfNum > 0) {
					// The first point draws the closing segment from the last point in red; every
					// other segment is blue.
					g2.setColor(Color.RED);
					int c2 = maxMfCnt[mfNum - 1];
					int xxx = lastMfX[mfNum - 1] * 16 - (camera.x >> 16), yyy = lastMfY[mfNum - 1]
							* 16 - (camera.y >> 16);

					g2.drawLine(xxx, yyy, x, y);

					mfCnt[mfNum - 1]++;
					if (mfCnt[mfNum - 1] >= c2) {
						mfCnt[mfNum - 1] = 0;
					}
					int k2 = mfCnt[mfNum - 1];
					g2.fillOval((x * k2 + xxx * (c2 - k2)) / c2 - 3,
							(y * k2 + yyy * (c2 - k2)) / c2 - 3, 6, 6);
				}

				g2.setColor(Color.BLUE);
				g2.drawRect(x - mfWidth * 16 / 2, y - mfHeight * 16 / 2,
						mfWidth * 16, mfHeight * 16);

				xx = x;
				yy = y;

			}
		} else if (subStatus == 5) {
			liese.draw(camera);
			tamaDraw();
			effectDraw();
		}

		g2.setClip(MAINCAMERA_CLIP_NORMAL);
		if (subStatus != 5) {
			// 選択中ブロック
			if (piece > 0) {
				Image im2;
				if (piece == 1) {
					im2 = myImage.getBlockImage(0, 23);
				} else if (piece == 2) {
					im2 = myImage.getBlockImage(9, 1);
				} else if (piece >= 3 && piece <= 6) {
					// + binds before ^, so pieces 3, 4, 5 and 6 map to rows 14, 13, 16 and 15.
					im2 = myImage
							.getBlockImage(0, 13 + (piece + 1 ^ 1) - 1 - 3);
				} else {
					im2 = myImage.getBlockImage(24, (piece == 7) ? 0
							: ((piece == 8) ? 8 : 4));
				}
				g2.drawImage(im2, 499, 171, this);
			}
			// Attributes 0 to 8 use row 23; all others use row 0.
			g2.drawImage(myImage.getBlockImage(attri,
					(attri >= 0 && attri <= 8) ? 23 : 0), 544, 171, this);
		}

		g2.setColor(Color.BLACK);
		g2.setFont(copyFont);
		g2.drawString((camera.x >> 16) + "," + (camera.y >> 16), 490, 60);
		g2.drawString(curX + "," + curY, 490, 80);
		g2.drawString(field.getWidth() + "," + field.getHeight(), 570, 80);

		g2.drawString((subStatus == 0) ? "ブロック配置"
				: ((subStatus == 1) ? "書き込み待ち"
						: ((subStatus == 2) ? "移動床入力待ち"
								: ((subStatus == 3) ? "読込待ち"
										: ((subStatus == 4) ? "移動床定義中"
												: ((subStatus == 5) ? "リースモード"
														: ((subStatus == 6) ? "リース位置決め"
																: "ステータス："
																		+ subStatus)))))),
				490, 100);

		if (bfcnt > 0) {
			int a = (bfcnt * 255 / 32);
			g.setColor(new Color(00, 0, 0, a));
			g.fillRect(0, 0, GR[0], GR[1]);
		}
	}

	// 弾の描画
	private void tamaDraw() {
		BiListObject current = tamaList.next;
		while (current != null) {
			((Tama) current.obj).draw(camera);
			current = current.next;
		}
	}

	// エフェクトの描画
	private void effectDraw() {
		BiListObject current = effectList.next;
		while (current != null) {
			((Effect) current.obj).draw(camera);
			current = current.next;
		}
	}
}
