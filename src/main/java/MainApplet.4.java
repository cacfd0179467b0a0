import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JApplet;

public class MainApplet extends JApplet implements Runnable , LoadStatusDrawable , ScreenPanelListener{


	/** 画面幅 */
	public static final int GR[]={640,480},
							GGR[]={480,480};

	/** ロードステータス(0で初期化) */
	private int loadStatus;
	/** 描画品質 */
	private int paintQuality;
	/** ゲーム状態 */
	public int gameStatus,
	/** サブゲーム状態 */
			subStatus;
	/** MyImageクラス */
	private MyImage myImage;
	/** MySoundクラス */
	private MySound mySound;
	/** ScriptRunnerクラス */
	private ScriptRunner scriptRunner;
	/** スクリプト再生用フラグ */
	private boolean runScript;
	/** HitJudgeEngineクラス */
	private HitJudgeEngine hitJudger;
	/** Fieldクラス */
	private Field field;
	/** Cameraクラス*/
	public Camera camera;
	/** Crystalクラス */
	private Crystal crystal;
	/** キャラクタのリスト */
	private BiListObject charaList;
	/** 射撃処理のリスト */
	private BiListObject tamaList;
	/** 画面演出のリスト　 */
	private BiListObject effectList;
	/** 文章表示ＮＰＣのリスト */
	private BiListObject personList;
	/** プレイヤーキャラクタ */
	public MyChara liese;
	/** メッセージボックス 　*/
	private MessageBox[] messageBox;
	/** 画質選択ＵＩの残り表示カウント */
	private int qualityCnt,
	/** ＳＥ選択ＵＩの残り表示カウント */
				seCnt,
	/** ＢＧＭ選択ＵＩの残り表示カウント */
				bgmCnt,
	/** 画面点滅の残りカウント */
				flcnt,
	/** 画面点滅時の最大カウント */
				mflcnt;
	/** フェードイン */
	private boolean fadein,
	/** 場所移動フェードイン */
				pfadein,
	/** クリックされたか */
				justClick;
	/** フェードインのフレームカウント(フェードイン:0-mfcnt , フェードアウト:fcnt-0) */
	private int fcnt,
	/** フェードカウントの最大カウント */
				mfcnt,
	/** 場所移動フェードインのフレームカウント */
				pfcnt,
	/** 場所移動フェードインの最大カウント */
				mpfcnt,
	/** 回復エフェクトのフレームカウント */
				repcnt,
	/** 可視効果の残りフレームカウント */
				viscnt,
	/** エンディング状態のフレームカウント */
				edcnt ;
	/** 通常描画に用いられるCompositeクラス */
	public AlphaComposite visibleComposite;
	/** 画像ロードが完了したか */
	private boolean imageLoadComplete;
	/** プレイ時間（タイマー） */
	private int playTime;
	/** イベントフラグ（128種類） eventFlag[(N>>5 & 0xFF)] & (1<<(N & 31))で取得 */
	private int[] eventFlag;
	/** パスワードがロード完了状態かどうか */
	private boolean passLoadComplete;
	/** JS側へ送る信号 */
	private int sendSignal,
	/** JS側から返された信号 */
				readSignal;
	/** 文字列JSPassText */
	private String JSpassText;
	/** 最後に保存したパスワード文字列 */
	private String lastSavePass;
	/** 会話可能状態か */
	private boolean canTalk;
	/** マップ移動先の位置X */
	private int moveX=0,
	/** マップ移動先の位置Y */
				moveY=0;
	/** プレイヤーネーム */
	private String playerName;
	/** 道場タイム */
	private int[] dojoTime;
	/** ゲームモード */
	private int gameMode;
	/** Apc(AppletCapsuleのインスタンス) */
	private AppletCapsule apc;


	/**
	 * 右領域描画
	 * @param g Graphics2D
	 */
	private void drawRightPanel(Graphics2D g){
		//枠描画
		g.setColor(Color.BLACK);
		// Stacked rectangles form the frame border, each inset by one pixel.
		g.drawRect( GR[0]-160, 0, 159, GR[1]-1);
		g.drawRect( GR[0]-159, 1, 157, GR[1]-3);
		g.drawRect( GR[0]-158, 2, 155, GR[1]-5);
		g.drawRect( GR[0]-154, 6, 147, GR[1]-13);

		//線描画
		g.drawRect( GR[0]-150, 40, 50, 1);
		g.drawLine( GR[0]-150, 43, GR[0]-100, 43);
		g.fillRect( GR[0]-151, 222, 141, 3);
		g.drawLine( GR[0]-151, 227, GR[0]- 11, 227);

		Color ocl=new Color(0xC0,0xC0,0xC0);
		Color ccl=new Color(0xA0,0xA0,0xA0);

		///////////アイテム領域///////////////
		int yyy=169;

		//装備枠
		for(int i=0;i<3;i++){
			int xxx=GR[0]-143+i*45;
			g.setColor(ocl);
			g.drawLine(xxx,yyy,xxx,yyy+35);
			g.drawLine(xxx,yyy,xxx+35,yyy);
			g.setColor(ccl);
			g.drawLine(xxx+35,yyy+35,xxx+1,yyy+35);
			g.drawLine(xxx+35,yyy+35,xxx+35,yyy+1);
		}
		//魔法一覧の枠
		for(int i=0;i<3;i++){
			int xxx=GR[0]-143+i*45;
			for(int j=0;j<5;j++){
				int yyyy=GR[1]-233+j*45;
				g.setColor(ocl);
				g.drawLine(xxx,yyyy,xxx,yyyy+35);
				g.drawLine(xxx,yyyy,xxx+35,yyyy);
				g.setColor(ccl);
				g.drawLine(xxx+35,yyyy+35,xxx+1,yyyy+35);
				g.drawLine(xxx+35,yyyy+35,xxx+35,yyyy+1);
			}
		}
		///////////数値等////////////////
		if(gameStatus!=4 || subStatus==5){	//ゲーム状態4ではエディタ時のみ描画する
			g.drawImage(myImage.getRightPanelImage(0,0), 490, 32,this);
			myImage.drawNumber(apc.li_lv, 2 ,g,506,28,2,this);

			Color ceHPFull    = new Color( 0x00 , 0xFF , 0x3F );
			Color ceHP        = new Color( 0x00 , 0x80 , 0x1F );
			Color ceHPDraw    = new Color( 0x00 , 0x1F , 0x00 );

			Color ceEXPFull = new Color( 0xFF,0xFF,0x00 );
			Color ceEXP    = new Color( 0x80,0x80,0x00 );
			Color ceEXPDraw= new Color( 0x40,0x40,0x00 );

			Color ceMPFull    = new Color( 0x80 , 0x00 , 0xFF );
			Color ceMP        = new Color( 0x3F , 0x00 , 0x80 );
			Color ceMPDraw=  new Color( 0x00 , 0x00 , 0x3F );
			//HP
			g.setColor(ceHPDraw);
			g.fillRect(490,65,138,21);
			g.setColor(ceHP);
			g.drawRect(489,64,139,22);
			g.setColor(ceHPFull);
			// Fill width is proportional to life over max life. For 50 of 100 this is 69 of 138
			// px.
			g.fillRect(490,65,(int)(138*liese.life/apc.li_mlife),21);
			g.drawImage(myImage.getRightPanelImage(1,0), 493,62,this);
			g.drawImage(myImage.getRightPanelImage(2,0), 602, 76,this);
			myImage.drawNumber(liese.life, 3       ,g,583,76,3,this);
			myImage.drawNumber(apc.li_mlife,3       ,g,608,76,3,this);

			//EXP
			g.setColor(ceEXPDraw);
			g.fillRect(490,110,138,10);
			g.setColor(ceEXP);
			g.drawRect(489,109,139,11);
			g.setColor(ceEXPFull);
			g.fillRect(490,110,(int)(138*apc.li_exp/apc.li_next),10);

			g.drawImage(myImage.getRightPanelImage(1,1), 493,107,this);
			g.drawImage(myImage.getRightPanelImage(2,1), 607, 112,this);
			//文字表示
			myImage.drawNumber(apc.li_exp,3,g,591,112,4,this);
			myImage.drawNumber(apc.li_next,3,g,612,112,4,this);

			//MP
			g.setColor(ceMPDraw);
			g.fillRect(490,144,138,10);
			g.setColor(ceMP);
			g.drawRect(489,143,139,11);
			g.setColor(ceMPFull);
			g.fillRect(490,144,(int)(138*apc.li_mgccnt/apc.li_mmgccnt),10);

			g.drawImage(myImage.getRightPanelImage(1,2), 493,141,this);

			//魔法アイコン
			for(int i=0;i<15;i++){
				// Icons sit in a 3x5 grid matching the frame loop above: column i%3, row i/3, 45
				// px apart.
				if(apc.li_magic[i]>0){
					int dx=GR[0]-143+2+(i%3)*45;
					int dy=GR[1]-233+2+(i/3)*45;
					g.drawImage(myImage.getIconImage(i),dx,dy,this);
					// Bits 0-10: only magics 0-10 show a level badge, indexed by level-1.
					if( (0x7FF & (1<<i)) != 0)
						g.drawImage( myImage.getRightPanelImage(3,apc.li_magic[i]-1), dx+2 , dy+26 , this);
					// Bits 0-9: only magics 0-9 show an experience bar.
					if( (0x3FF & (1<<i)) != 0){
						//魔法経験値
						g.setColor(ceEXPDraw);
						g.fillRect(dx+7+2,dy+28-1,21,3);
						g.setColor(ceEXP);
						g.drawRect(dx+7+1,dy+28-2,21+1,3+1);
						g.setColor(ceEXPFull);
						g.fillRect(dx+7+2,dy+28-1,(int)(21*apc.li_mexp[i]/apc.li_mnext[i]),3);
					}
				}
			}
			///////////装備中の魔法////////////////
			yyy=170;
			for(int i=0;i<3;i++){
				// A negative entry means an empty equip slot.
				if(apc.li_nowMagic[i] >= 0){
					int xxx=GR[0]-142+i%3*45;
					g.drawImage(myImage.getIconImage( apc.li_nowMagic[i] ),xxx+1,yyy+1,this);
					g.drawImage(myImage.getRightPanelImage(4,i),xxx,yyy,this);
					int m=apc.li_nowMagic[i];
					// Also marks the equipped magic's cell in the full grid.
					g.drawImage(myImage.getRightPanelImage(4,i),GR[0]-143+1+(m%3)*45,GR[1]-233+1+(m/3)*45,this);
					if( (0x7FF & (1<<( m ))) != 0)
						g.drawImage( myImage.getRightPanelImage(3,apc.li_magic[m]-1), xxx+3 , yyy+27 , this);
					if( (0x3FF & (1<<( m ))) != 0){
						//魔法経験値
						g.setColor(ceEXPDraw);
						g.fillRect(xxx+8+2,yyy+28,21,3);
						g.setColor(ceEXP);
						g.drawRect(xxx+8+1,yyy+28-1,21+1,3+1);
						g.setColor(ceEXPFull);
						g.fillRect(xxx+8+2,yyy+28,(int)(21*apc.li_mexp[m]/apc.li_mnext[m]),3);
					}
				}
			}
		}
	}

	/**
	 * プレファレンス描画
	 * @param g Graphics2D
	 */
	private void drawPreference(Graphics2D g){
		if(!imageLoadComplete)
			return;
		int xxx=GGR[0]-100;
		int yyy=GGR[1]-20;

		if(bgmCnt>0){
			// Each counter is decremented per paint, so an item shows for that many paints. Items
			// stack upward by 20 px, with BGM lowest.
			bgmCnt--;
			g.drawImage( myImage.getPreferenceImage(0,0),xxx,yyy, this);
			g.drawImage( myImage.getPreferenceImage(1,mySound.getBGM()),xxx+50,yyy, this);
			yyy-=20;
		}
		if(seCnt>0){
			seCnt--;
			g.drawImage( myImage.getPreferenceImage(0,1),xxx,yyy, this);
			g.drawImage( myImage.getPreferenceImage(1,mySound.getSE()),xxx+50,yyy, this);
			yyy-=20;
		}
		if(qualityCnt>0){
			qualityCnt--;
			g.drawImage( myImage.getPreferenceImage(0,2),xxx,yyy, this);
			g.drawImage( myImage.getPreferenceImage(2,paintQuality),xxx+50,yyy, this);
		}
	}

	/**
	 * エンディング画面描画
	 * @param g Graphics2D
	 */
	private void endingDraw(Graphics2D g){
		tamaDraw();
		effectDraw();
		if(edcnt<1750){
			String staff[]={	"プログラマー：",
							"グラフィッカー：",
							"サウンドマネージャー：",
							"キャラデザイナー：",
							"シナリオライター：",
							"　　等々開発に携わった人：",
							"　　　　　　　　　　　　　　　　　　サンプル作者",
							"",
							"効果音多数：",
							"　　　　　　　　　　　　ザ・マッチメイカァズ",
							"",
							"BGM（ローサ最終決戦以外）：",
							"　　　　　　　　　　　　　　　　　　　魔王魂",
							"",
							"",
							"公開：",
							"　　　　 見本サイト - ミホン・サイト",
							"　　　　■ http://sample-site.example/ ■",
							};

			Font font=new Font("SansSerif",Font.BOLD|Font.ITALIC,60);
			Font font2=new Font("SansSerif",Font.BOLD|Font.ITALIC,35);
			Font fontTxt=new Font("SansSerif",Font.BOLD,22);

			Color epr=new Color(0x20,0x0,0x80);
			// Scroll offset in pixels. At edcnt=0 it is -480, so the roll starts one screen height
			// below the top and rises as edcnt grows.
			int mdx=(int)(edcnt*480/7.5/52.742)-GR[1];

			// Skips the title once the subtitle baseline is more than 10 px above the top.
			if(152-mdx>-10){
				g.setFont(font);
				g.setColor(epr);
				g.drawString("魔女みならい",GR[0]/2-183,73-mdx);
				g.setColor(Color.WHITE);
				// The offset copy is drawn first so the white text lies on top.
				g.drawString("魔女みならい",GR[0]/2-180,70-mdx);
				g.setFont(font2);
				g.setColor(Color.YELLOW);
				g.drawString("- スタッフロール -",GR[0]/2-152,152-mdx);
				g.setColor(Color.WHITE);
				g.drawString("- スタッフロール -",GR[0]/2-150,150-mdx);
			}

			g.setFont(fontTxt);
			// Line spacing is spread over the staff array: (2002.199...-960)/18 is about 57.9 px
			// per line. Adding or removing lines changes the spacing, not the roll length.
			double edy=(2002.199385688825-2*GR[1])/staff.length;

			for(int i=0;i<staff.length;i++){
				g.setColor(Color.GRAY);
				g.drawString( staff[i],GR[0]/2-259, 1+GR[1]+(int)(i*edy)-mdx);
				g.setColor(Color.WHITE);
				g.drawString( staff[i],GR[0]/2-260, 0+GR[1]+(int)(i*edy)-mdx);
			}
		}else if(edcnt>=2020){
			Font font=new Font("Serif",Font.BOLD|Font.ITALIC,50);
			int mdx=edcnt-2020;
			g.setFont(font);
			// Fully white for the first 60 frames, then alpha drops by 255/50 per frame.
			g.setColor(mdx<60?Color.WHITE:new Color(0xFF,0xFF,0xFF,0xFF-(mdx-60)*255/50));

			g.drawString("Fin.",GR[0]-120,GR[1]-20);
		}
	}

	@Override public void addLoadStatus(){
		loadStatus++;
		repaint();
	}


	/**
	 * 初期化する
	 */
	private void startInitial(){
		//場の初期化
		field.reset();
		camera.reset();
		// Dropping next clears every entry after the head; the head itself stays.
		effectList.next=null;
		charaList.next=null;
		field.jlIndex=0;
		messageBox[0].hide();
		messageBox[1].hide();
		personList.next=null;
		crystal=null;
		//リーゼの再セット
		liese.resetLiese();
		//当たり処理エンジンの再セット
		hitJudger.reset();
		// Must come after reset, or the player is not registered for hit checks.
		hitJudger.addHittable(liese);
		//ゲームモード
		gameMode=0;

		System.gc();
	}

	/**
	 * エディタ用に初期化する
	 */
	private void startEditInitial(){
		//場の初期化
		resetEditorField();
		//当たり処理エンジンの再セット
		hitJudger.reset();
	}

	/**
	 * エディターの場を初期化する。
	 */
	private void resetEditorField(){
		field.reset();
		field.setFieldSize(30,30,new Color(192,224,255),false);
		field.fillNull();
		camera.reset();
		camera.setCameraWork(0,0,480,480);
	}

	/**
	 * マップを移動する
	 * @param stgIndex ステージインデックス
	 * @param x 移動先タイルX座標
	 * @param y 移動先タイルY座標
	 */
	public void moveMap(int stgIndex,int x,int y){
		// The same stage only fades; another stage loads its script first.
		if(stgIndex==field.stageIndex){
			//同じステージ内の移動
			subStatus=1;
		}else{
			//別ステージへの移動
			field.stageIndex=stgIndex;
			scriptRunner.readScript("stg"+field.stageIndex+".spt");
			subStatus=2;
			runScript=false;
		}
		mpfcnt=24;
		pfcnt=24;
		pfadein=false;
		// Tile coordinates become pixels at 16 px per tile.
		moveX=x*16;
		moveY=y*16;

		liese.stageMoveReady();
		// Talking stays disabled until the move finishes.
		canTalk=false;
	}

	/**
	 * 最初からゲームを開始する
	 */
	public void gameInitialStart(){
		subStatus=2;
		liese.resetLiese();
		playTime=0;
		for(int i=0;i<4;i++)
			eventFlag[i]=0;
		mfcnt=32;
		fcnt=32;
		fadein=false;
		scriptRunner.readScript("initial.spt");
		canTalk=false;
		lastSavePass=null;
		playerName="";
		gameMode=0;
		// Nine entries, including the packed magic levels at 7 and 8.
		for(int i=0;i<8+1;i++)
			dojoTime[i]=0xFFFF;
	}

	/**
	 * 保存データからゲームを開始する
	 */
	public void gameCookieStart(){
		subStatus=3;
		liese.resetLiese();
		mfcnt=32;
		fcnt=32;
		fadein=false;
		passLoadComplete=false;
		canTalk=true;
		gameMode=0;
	}

	/**
	 * パスワードからゲームを開始する
	 */
	public void gamePassStart(){
		subStatus=4;
		liese.resetLiese();
		mfcnt=32;
		fcnt=32;
		fadein=false;
		passLoadComplete=false;
		canTalk=true;
		gameMode=0;
	}

	/**
	 * エリアエディターを開始する
	 */
	public void gameEditorStart(){
		subStatus=5;
		mfcnt=32;
		fcnt=32;
		fadein=false;
		liese.resetLiese();
		//全魔法を使用可能にする
		for(int i=0;i<15;i++)
			apc.li_magic[i]=i==10?3:1;
	}

	/**
	 * 会話のためにキャラクタとフィールドを停止する
	 * 会話フラグをOFFにする
	 */
	public void talkReady(){
		liese.hitEnable=false;
		charaAllStop(true);
		field.moveFieldAllTStop(true);
		// Must follow charaAllStop, which sets liese.ctrl to 3; this overwrites it with 0.
		// Clearing key and justClick keeps input held at talk start from being applied.
		liese.ctrl=0x00;
		liese.key=0x00;
		justClick=false;
		canTalk=false;
	}

	/**
	 * アクション状態をもとに戻す
	 * 会話フラグをONにする
	 */
	public void talkEnd(){
		canTalk=true;
		charaAllStop(false);
		field.moveFieldAllTStop(false);
		// Hits are re-enabled last, after everything resumes.
		liese.hitEnable=true;
	}

	/**
	 * タイトルに戻す
	 */
	private void toTitle(){
		mfcnt=32;
		fcnt=32;
		// Title fades in, whereas the game-start methods set fadein false.
		fadein=true;
		gameStatus=2;
		subStatus=0;
		tamaList.next=null;
		charaList.next=null;
		field.jlIndex=0;
		effectList.next=null;
	}

	/**
	 * イベントフラグを立てる
	 * @param eno イベントナンバー(0-127)
	 */
	public void setEventFlag(int eno){
		// The index is masked to 0-255, and only 0-3 is used, giving 128 flags. For eno=37 this is
		// idx 1, bit 5.
		int idx=(eno>>5)&0xFF;
		if(idx>=0 && idx<4)
			eventFlag[idx] |= 1<<(eno&31);
	}

	/**
	 * イベントフラグをおろす
	 * @param eno イベントナンバー(0-127)
	 */
	public void downEventFlag(int eno){
		int idx=(eno>>5)&0xFF;
		if(idx>=0 && idx<4)
			eventFlag[idx] &= ~(1<<(eno&31));
	}

	/**
	 * イベントフラグの状態を得る
	 * @param eno イベントナンバー(0-127)
	 * @return true:ON false:OFF
	 */
	public boolean getEventFlag(int eno){
		int idx=(eno>>5)&0xFF;
		if(idx>=0 && idx<4)
			return (eventFlag[idx] & (1<<(eno&31))) != 0;
		return false;
	}

	/**
	 * Charaを登録する
	 * @param c キャラクタ
	 */
	public void addChara(MyChara c){
		charaList.insertNext(new BiListObject(c));
	}

	/**
	 * Tamaを登録する
	 * @param t 射撃
	 */
	public void addTama(Tama t){
		tamaList.insertNext(new BiListObject(t));
	}

	/**
	 * Effectを登録する
	 * @param e エフェクト
	 */
	public void addEffect(Effect e){
		effectList.insertNext(new BiListObject(e));
	}

	public MyChara findChara(int chno){
		MyChara r=null;
		if(chno==0)
			r=((MyChara)charaList.obj);
		else{
			for(BiListObject list=charaList.next;list!=null;list=list.next){
				MyChara c=(MyChara)list.obj;
				if(c.number==chno){
					r=c;
					break;
				}
			}
		}
		return r;
	}

	/**
	 * Charaを除去する
	 * @param chno ナンバー
	 */
	public void removeChara(int chno){
		for(BiListObject list=charaList.next;list!=null;list=list.next){
			MyChara c=(MyChara)list.obj;
			if( c.number == chno ){
				list.remove();
				break;
			}
		}
	}

	/**
	 * 指定位置に最も近いキャラクタを検索する
	 * @param x 検出の原点x
	 * @param y 検出の原点y
	 * @param excID 除外するキャラクタのID
	 * @return キャラクタ(見つからない場合はnull)
	 */
	public MyChara searchEnemy(int x,int y,int excID){
		MyChara r=null;
		// Only characters closer than 1000 px can be returned. Coordinates are divided by 65536 to
		// get pixels. The loop starts at the list head, so the head object is also a candidate.
		double d=1000000;
		BiListObject list=charaList;
		for(;list!=null;){
			MyChara c=(MyChara)list.obj;
			list=list.next;
			if(excID!=c.id && !c.invisible && c.isLive()){
				double xx=(c.x-x)/65536.0;
				double yy=(c.y-y)/65536.0;
				double dd=xx*xx+yy*yy;
				if(dd<d){
					d=dd;
					r=c;
				}
			}
		}

		return r;
	}

	/**
	 * スクリプトの実行を中断させ、指定のラベル位置に飛ばす
	 * @param label 飛び先ラベル文字列
	 */
	public void interrupt(String label){
		// Ignored in game state 4.
		if(gameStatus!=4){
			try{
				scriptRunner.interruptScriptE(label);
			}catch(ScriptException e){
				// When the jump fails, the player is given ctrl 2, the value charaAllStop(false)
				// gives it.
				System.out.println(e);
				liese.ctrl=0x02;
			}
		}
	}

	/**
	 * 回復エフェクトを開始する
	 */
	public void repairEffect(){
		repcnt=64;
	}

	/**
	 * 可視効果を使用する
	 */
	public void useVisible(){
		viscnt=300;
		visibleComposite=AlphaComposite.SrcOver;
	}

	/**
	 * ScrollFieldを光らせる
	 * @param cnt 点滅フレーム数
	 */
	public void flashField(int cnt){
		// Both are set so the flash can be scaled by remaining over total.
		flcnt=mflcnt=cnt;
	}

	/**
	 * Charaの生き残りを排除する
	 * @param forceDead true:番号に関わらず排除する
	 */
	public void deadChara(boolean forceDead){
		for(BiListObject list=charaList.next;list!=null;list=list.next){
			MyChara c=(MyChara)list.obj;
			// Without forceDead, only characters with a negative number are killed.
			if(c.ctype<13 && (forceDead || c.number<0))
				c.dead();
		}
	}

	/**
	 * Charaを消去する
	 */
	public void nullChara(){
		BiListObject list,n;
		for(list=charaList.next;list!=null;list=n){
			MyChara c=(MyChara)list.obj;
			// next is saved before remove so the walk continues after unlinking.
			n=list.next;
			// Only ctype below 13 is removed; other types survive.
			if(c.ctype<13){
				list.remove();
			}
		}
	}

	/**
	 * プレイヤー以外に生存しているキャラクタがいなければtrueを返す
	 * @return 全滅していればtrue
	 */
	public boolean isCharaAllDead(){
		boolean r=true;
		for(BiListObject list=charaList.next;list!=null;list=list.next){
			MyChara c=(MyChara)list.obj;
			if(c.id!=liese.id && c.isLive()){
				r=false;
				break;
			}
		}

		return r;
	}

	/**
	 * Charaの動作を自由行動ON/OFFにする
	 * @param flag true:All Stop false:All UnStop
	 */
	public void charaAllStop(boolean flag){
		int ctrl=flag?3:1;
		// The player gets 3 or 2 while other characters get 3 or 1, so liese is handled apart from
		// the list.
		liese.ctrl=flag?3:2 ;
		for(BiListObject list=charaList.next;list!=null;list=list.next){
			MyChara c=(MyChara)list.obj;
			c.ctrl=ctrl;
		}
	}

	/**
	 * Charaの動作をスクリプトON/OFFにする
	 * @param flag true:Script false:UnScript
	 */
	public void charaAllScript(boolean flag){
		int ctrl=flag?0:1;
		liese.ctrl=flag?0:2 ;
		for(BiListObject list=charaList.next;list!=null;list=list.next){
			MyChara c=(MyChara)list.obj;
			c.ctrl=ctrl;
		}
	}

	public boolean isCanTalk(){
		return canTalk;
	}

	/**
	 * プレイ時間を取得
	 * @param f フレームタイマカウント
	 * @return xx分xx秒xx
	 */
	public String getTimeString(int f){
		// Treats 52.742 frame counts as one second and yields hundredths. For f=5274, t=9999,
		// which gives "1分39 秒 99". Minutes are omitted below t=6000.
		int t=(int)(f*100/52.742);
		String lecture_=(t>=6000)?(t/6000)+"分":"";	//分
		String lecture=(t/100%60<10?"0":"")+(t/100%60)+" 秒 ";	//秒
		String lecture__=(t%100<10?"0":"")+(t%100);					//1/100秒
		return lecture_+lecture+lecture__;
	}

	/**
	 * 魔法のレベルを調べる
	 * @param n 魔法ナンバー(0～14)
	 * @return レベル(0～3)
	 */
	public int bs_getMagicLv(int n){
		// Magic levels are packed two bits each: magic 0-7 in dojoTime[8], 8-14 in dojoTime[7].
		// For n=10 this reads (dojoTime[7]>>4)&3. After gameInitialStart every slot holds 0xFFFF,
		// so every level reads 3.
		return n<8 ? (dojoTime[8]>>(n*2)&3) : (dojoTime[7]>>((n-8)*2)&3);
	}


	/**
	 * ゲームモードを返す
	 * @return ゲームモード
	 */
	public int getGameMode(){
		return gameMode;
	}

	public int getSign(){
		return sendSignal;
	}

	public void returnSign(int sign){
		readSignal=sign;
	}

	/**
	 * パスワードを読み込ませる
	 * @param pass パスワード文字列
	 */
	public void loadPass(String pass){
		JSpassText=pass;
	}

	/**
	 * パスワードを書き出す
	 * @return 改行を除いたパスワード文字列
	 */
	public String getPass(){
		// Each CR and each LF is removed singly.
		return createPassword().replaceAll("\r|\n|\r\n","");
	}


}
