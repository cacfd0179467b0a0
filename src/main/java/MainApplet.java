/*
 * Runs a side-scrolling action game as a Swing applet. start() launches a loop thread whose run()
 * builds the components, loads images and sounds, and then ticks every LOOP_TIME milliseconds: it
 * reads keys, calls control() to advance the gameStatus/subStatus state machine, requests a
 * repaint and steps the script runner. paint() draws into a volatile back buffer, with paint2
 * choosing a screen by the same state pair. The inner MyListener takes keys, mouse input, panel
 * menu items and script SFR reads and writes on the event thread, and changes the same fields the
 * loop reads. Progress is saved and restored through createPassword and decodePassword, which pack
 * fields little-endian into bytes for ASCII_PassCode.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.VolatileImage;
import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * The applet is its own loop thread body (Runnable), receives load-progress ticks through
 * addLoadStatus, and receives the play-screen graphics through paint2 as a ScreenPanelListener.
 */
public class MainApplet extends JApplet implements Runnable, LoadStatusDrawable, ScreenPanelListener
{

	/**
	 * Equals 1/65536, the step of the 16.16 fixed-point coordinates used for positions, where the
	 * upper 16 bits hold whole pixels.
	 */
	public static final double D16 = 1.52587890625e-5;

    /**
     * GR is the whole applet in pixels, GGR the play area and GS the play area's top-left corner.
     * With GS at 0,0 the play area covers x 0..479, and drawRightPanel fills the 160-pixel strip
     * from x=480 to 640.
     */
    final public static int GR[] = { 640, 480 }, GGR[] = { 480, 480 }, GS[] = { 0, 0 };

	/**
	 * run() loops only while the running thread equals mainThread, so stop() ends the loop after
	 * the current frame by setting this to null.
	 */
	private Thread mainThread = null;
	private Thread thisThread = null;

	/**
	 * Stays null until run() has loaded the sounds, which is why stop() checks it.
	 */
	private WaveEngineRunner waveEngineRunner;
	private ScreenPanel screenPanel;
	/**
	 * Off-screen buffer for every frame; paint() recreates it when the applet size changes or
	 * validation reports it incompatible.
	 */
	private VolatileImage backScreen;

	/**
	 * Target frame period in milliseconds, about 50 frames a second; run() sleeps whatever part of
	 * it the frame did not use.
	 */
	public static final int LOOP_TIME = 20;
	/**
	 * Incremented by each addLoadStatus call; drawLoadStatus divides it by 67 (5*2+14+35+8) to
	 * size the progress bar.
	 */
	private int loadStatus;

	/**
	 * 1 turns on text and shape antialiasing and bilinear interpolation in paint2; 0 leaves the
	 * defaults. KEY_QUALITY flips it between the two.
	 */
	private int paintQuality;

	/**
	 * The clip for the play area; mainDraw and editDraw set it while drawing the field and reset
	 * it to the full-screen clip afterwards.
	 */
	public static final Rectangle MAINCAMERA_CLIP_PLAY = new Rectangle(GS[0], GS[1], GGR[0], GGR[1]);
	public static final Rectangle MAINCAMERA_CLIP_NORMAL = new Rectangle(0,0,GR[0], GR[1]);

	/**
	 * gameStatus picks the screen; the meaning of subStatus depends on it, for example 0..7 and
	 * 100..102 during GS_PLAY and 0..6 in the editor.
	 */
	public int gameStatus, subStatus;
	public static final int	GS_LOADING = 0, GS_PAUSE = 1, GS_OP = 2, GS_PLAY = 3, GS_EDITOR = 4,
							GS_GAMEOVER = 5;

	/**
	 * Item codes that the panels pass to MyListener.statusEntered; each code selects one case
	 * there.
	 */
	public static final int
		ST_NONE = 0,

		ST_OP_GAME_INIT_START = 1,
		ST_OP_GAME_START = 2,
		ST_OP_GAME_PASS_START = 3,
		ST_OP_GAME_CLOSE_PASS = 4,

		ST_PLAY_SAVE_OK = 5,

		ST_NAME_DETECT= 6;

	private MyImage myImage;
	private MySound mySound;

	private MyListener myListener;

	private KeyManager keyManager;

	private ScriptRunner scriptRunner;
	private boolean runScript;

	private HitJudgeEngine hitJudger;

	private Field field;

	public Camera camera;
	private Crystal crystal;


	private ASCII_PassCode ASCIIpc;
	private OP_Panel1 opPanel;
	private SavePanel savePanel;
	private NameBox nameBox;
	private BiListObject charaList, tamaList, effectList, personList;
	public MyChara liese;
	private MessageBox messageBox[];
	/**
	 * Display countdowns for the sound and quality overlays, which drawPreference shows while
	 * above zero. flcnt counts down a white flash and mflcnt keeps its start value as the divisor
	 * for its alpha.
	 */
	private int qualityCnt, seCnt, bgmCnt, flcnt, mflcnt;
	private static final int PREFERENCE_CNT = 100;
	/**
	 * fadein sets the direction of the full-screen fade in fadePaint, and pfadein does the same
	 * for the play-area fade in mainDraw.
	 */
	private boolean fadein, pfadein;

	/**
	 * justClick2 is set by a mouse press on the event thread; each frame run() folds it with the
	 * save key into justClick and clears it, so scripts see one click per frame.
	 */
	private boolean justClick, justClick2;
	/**
	 * Frame counters: fcnt/mfcnt drive the screen fade (alpha fcnt*255/mfcnt), bfcnt the black
	 * fade, pfcnt/mpfcnt the play-area fade, repcnt the repair flash, viscnt the visibility
	 * effect, opcnt the title meteor spawns and edcnt the ending timeline.
	 */
	private int fcnt, mfcnt, bfcnt, pfcnt, mpfcnt, repcnt, viscnt, opcnt, edcnt;
	 /**
	  * Set by useVisible and stepped down by mainMove; null whenever no visibility effect is
	  * active.
	  */
	 public AlphaComposite visibleComposite;

	/**
	 * While true bfcnt counts down to 0 each frame; while false it counts up to BLACK_FADE_CNT,
	 * darkening the screen.
	 */
	private boolean bfFlag;

	private static final int OP_FADE_CNT1 = 32, BLACK_FADE_CNT = 32;
	private static final int PLAY_FADE_CNT1 = 32, FIELD_MOVE_CNT1 = 24;
	private static final int GAMEOVER_FADE_CNT1 = 24;
	/**
	 * Length in frames of the effect started by useVisible; mainDraw washes the play area white
	 * during its first 64 frames.
	 */
	private static final int MAX_VISCNT = 300;

	private boolean imageLoadComplete;

	/**
	 * control() and the script run only while running is true or frameRun requests one frame;
	 * run() clears frameRun after every frame.
	 */
	private boolean running = true, frameRun = false;

	/**
	 * The fonts are created once in this instance initializer rather than on every paint.
	 */
	private final Font copyFont, pauseFont, pauseFont2, opFont, soundFont;
	{
		copyFont = new Font(Font.DIALOG, Font.PLAIN, 15);
		pauseFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 60);
		pauseFont2 = new Font("SansSerif", Font.BOLD | Font.ITALIC, 24);
		opFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 50);
		soundFont = new Font("SansSerif", Font.BOLD, 15);
	}
	Color copyBack = new Color(196,196,255);
	Color pauseFilter = new Color(0x00, 0x00, 0x00, 128);

	/**
	 * Editor cursor cell, mouse-button state and the selected piece (0..9) and attribute (0..24);
	 * pushMouseL marks the right button, which erases instead of placing.
	 */
	private int curX = 0, curY = 0;
	private boolean pushMouse = false, pushMouseL = false;
	private int piece = 0, attri = 0;

	/**
	 * State for building a moving floor in the editor: the script text being assembled, the floor
	 * size in blocks and up to 32 path points with the frames to the next point; mfCnt animates
	 * the preview dots in editDraw.
	 */
	private String mfScript = "";
	private int mfWidth = 0, mfHeight = 0;
	private int[] lastMfX = new int[32], lastMfY = new int[32];
	private int mfNum = 0;
	private int[] mfCnt = new int[32], maxMfCnt = new int[32];

	/**
	 * Field script captured when a test run starts, thrown back into the script runner to restore
	 * the field when the run ends.
	 */
	private String lastMapScript = "";

	private boolean gridView = false;

	private String d_stageEnterPass = "";
	/**
	 * Cursor of the save menu: 0 saves, 1 shows the password, 2 cancels; control() wraps it within
	 * 0..2.
	 */
	public int saveCursor;

	/**
	 * Frames of play counted by mainMove, stored in the password and formatted by getTimeString.
	 */
	private int playTime;

	public static final int EVENT_FLAG_LEN = 4;
	/**
	 * 128 flags in four 32-bit words. The top byte of eventFlag[3] is also used for other values:
	 * createPassword marks bits 24..27 with 5 and SFR 346 keeps a value in bits 28..31.
	 */
	private int[] eventFlag;

	private boolean passLoadComplete;

	/**
	 * Handshake with whatever reads getSign and calls returnSign: sendSignal 1 asks for the
	 * password to be stored, 2 asks for a stored one; readSignal turns nonzero when it answers.
	 * jcnt counts waiting frames up to MAX_JS_WAIT, about two seconds.
	 */
	private int sendSignal, readSignal;
	private int jcnt;
	private static final int MAX_JS_WAIT = 100;
	private String JSpassText;

	/**
	 * The last password made or accepted; null means there is nothing to resume from, which hides
	 * the resume choices on the game-over screen.
	 */
	private String lastSavePass;

	/**
	 * Pause-menu cursor over the 15 magic slots, laid out as 3 columns by 5 rows, so the column is
	 * mcursor%3 and the row mcursor/3.
	 */
	private int mcursor;
	private boolean canTalk;

	/**
	 * Destination in pixels chosen by moveMap (tile*16); applied to Liese once the play-area fade
	 * has ended.
	 */
	private int moveX = 0, moveY = 0;

	private String playerName;
	/**
	 * Nine times in frames where 65535 means no record. When the boss battle is unlocked, entries
	 * 7 and 8 also hold the packed magic levels that bs_getMagicLv reads.
	 */
	private int[] dojoTime;
	private static final int DOJO_LEN = 9;

	// カウンタ
	public static final double CNT_PER_SEC = 52.742;

	// ゲームモード
	private int gameMode;

	// 色フィルタ
	public ColorFilter colorFilter;

	// 次の話
	private int nextCharaIndex;

	/**
	 * Taken from the jump key at the moment a loaded game starts. While true, the SAVE SFR also
	 * moves Liese onto the save point; control() clears it once fcnt falls to 21.
	 */
	private boolean doModification;


	public static final int VERSION_H = 2;
	public static final int VERSION_L = 2;
	public static final int VERSION_LL = 0;

	public static final int DEBUG = 0;

	// 情報集約
	private AppletCapsule apc;

	/**
	 * Key codes handed to KeyManager; the KEY_* constants below are indexes into this array, so
	 * both must keep the same order.
	 */
	public static final int KEY_CONFIG[] = {
		KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_Z,
		KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V,
		KeyEvent.VK_S, KeyEvent.VK_SPACE,
		KeyEvent.VK_Q, KeyEvent.VK_W, KeyEvent.VK_E, KeyEvent.VK_K
	};
	public static final int
		KEY_UP = 0, KEY_DOWN = 1, KEY_LEFT = 2, KEY_RIGHT = 3, KEY_JUMP = 4,
		KEY_M1 = 5, KEY_M2 = 6, KEY_M3 = 7, KEY_SAVE = 8, KEY_PAUSE = 9,
		KEY_QUALITY = 10, KEY_BGM = 11, KEY_SE = 12, KEY_KILL = 13;

	/**
	 * Name and register pairs given to ScriptRunner. The numbers match the case labels in getSFR
	 * and setSFR, which switch on code+256, so a script writing BGM reaches case 261 of setSFR.
	 */
	public static final String[][] RPL_LIST =
	{
		{"BFADE","V256"},
		{"CWORK","V257"},
		{"FPRM", "V258"},
		{"FBLC", "V259"},
		{"FATR", "V260"},
		{"BGM",  "V261"},
		{"SE",   "V262"},
		{"CLK",  "V263"},
		{"CH_AP", "V264"},
		{"CH_POS", "V265"},
		{"CH_CMODE", "V266"},
		{"CH_CTRL", "V267"},
		{"CMODE", "V268"},
		{"MBLC", "V269"},
		{"STGCH", "V270"},
		{"INTER", "V271"},
		{"SAVE",  "V272"},
		{"BSET", "V273"},
		{"BINV", "V274"},
		{"BINV_F", "V275"},
		{"DARK", "V276"},
		{"OGATE", "V277"},
		{"CGATE", "V278"},
		{"HSET", "V279"},
		{"FL_ON", "V280"},
		{"FL_OFF", "V281"},
		{"FLG",   "V282"},
		{"MITEM", "V283"},
		{"MAGIC", "V284"},
		{"ENDEAD", "V285"},
		{"ENNULL", "V286"},
		{"CHID",   "V287"},
		{"CH_X",   "V288"},
		{"CH_Y",   "V289"},
		{"CH_H",   "V290"},
		{"CH_CP", "V291"},
		{"CH_K", "V292"},
		{"CH_KU","V293"},
		{"CH_KD","V294"},
		{"MES",   "V295"},
		{"MESC",  "V296"},
		{"ACTRL", "V297"},
		{"FLASH", "V298"},
		{"PSN", "V299"},
		{"TEND", "V300"},

		{"CRYSTAL", "V301"},
		{"MBLE", "V302"},
		{"MBLTS", "V303"},
		{"CH_MT", "V304"},
		{"CH_AC", "V305"},
		{"CH_V0", "V306"},
		{"CH_V1", "V307"},
		{"CH_V2", "V308"},
		{"CH_V3", "V309"},
		{"CH_V4", "V310"},
		{"CH_TR","V311"},
		{"CH_IO","V312"},
		{"RDOT","V313"},
		{"CH_X2","V314"},
		{"CH_Y2","V315"},

		{"CVIB",  "V316"},
		{"CH_TH",  "V317"},
		{"CH_LF",  "V318"},
		{"NULLCH",  "V319"},
		{"CANTK",  "V320"},
		{"TALK",  "V321"},
		{"INSCH", "V322"},
		{"ESTOP", "V323"},
		{"CH_INV", "V324"},
		{"FCOL", "V325"},
		{"CH_AP2", "V326"},

		{"SYST",  "V334"},
		{"MODE", "V335"},
		{"SWEN",  "V343"},
		{"MEM1",  "V345"},
		{"MGC_LV",  "V348"}
	};

	/**
	 * Passed to ASCII_PassCode both when encoding and decoding, so both sides must use the same
	 * array.
	 */
	public static final char[] PASS_INITIAL =
	{
		'0','1','2'
	};

	/**
	 * Filled by createCharaTemplate as [type][part]; unfilled slots stay null.
	 */
	private ImageObject charaTemplate[][] = null;

	public void init()
	{
		// Only resets fields; the components are built later by init2 on the loop thread.
		gameStatus = GS_LOADING;
		subStatus = ST_NONE;
		paintQuality = 1;

		runScript = false;

		bgmCnt = PREFERENCE_CNT;
		seCnt = PREFERENCE_CNT;
		qualityCnt = PREFERENCE_CNT;

		// mpfcnt, mfcnt and mflcnt start at 1 because they are divisors in the fade alpha
		// formulas.
		pfcnt = 0; fcnt = 0; mpfcnt = 1; mfcnt = 1; bfcnt = 0; flcnt = 0; viscnt=0; repcnt=0;
		mflcnt = 1;

		bfFlag = true;
		pfadein = true; fadein = true;
		justClick2 = false; justClick = false;

		saveCursor=0;

		playTime = 0;
		gameMode = 0;

		passLoadComplete = false;
		eventFlag = new int[EVENT_FLAG_LEN];

		setSize(GR[0], GR[1]);
		readSignal = 0; sendSignal = 0; jcnt = 0; JSpassText = null; lastSavePass = null;
		mcursor = 0; canTalk = true;
		opcnt = 0;

		playerName = "";
		dojoTime = new int[DOJO_LEN];
		// 65535 marks a missing record, the same value bs_getMagicLv and the ending check treat as
		// unset.
		for(int i=0; i<DOJO_LEN; i++) dojoTime[i] = 65535;

		// 次の話
		nextCharaIndex = 2;

		doModification = false;
	}

	public void init2()
	{
		// Called from run() on the loop thread; each addLoadStatus call advances the loading bar
		// while this runs.
		Container cp = getContentPane();

		// Painting is driven by the loop's repaint calls, so system-triggered repaints are
		// ignored.
		setIgnoreRepaint(true);

		cp.setIgnoreRepaint(true);
		// With a null layout each panel keeps whatever bounds it sets itself.
		cp.setLayout(null);
		cp.setBackground(null);
		setBackground(Color.WHITE);

		addLoadStatus();
		ASCIIpc = new ASCII_PassCode();

		apc = new AppletCapsule();

		imageLoadComplete = false;
		myImage = new MyImage(this, this);
		mySound = new MySound();
        keyManager = new KeyManager(KEY_CONFIG);
		hitJudger = new HitJudgeEngine(6);

		addLoadStatus();
        field = new Field(apc);

		camera = new Camera(this);

		// Two boxes across the play area: one at the top and one at y=480-120-10=350 near the
		// bottom.
		messageBox = new MessageBox[2];
		messageBox[0] = new MessageBox(GS[0] + 5, GS[1] + 5, GGR[0] - 10, 120);
		messageBox[1] = new MessageBox(GS[0] + 5, GS[1] + GGR[1] - 120 - 10, GGR[0] - 10, 120);

		addLoadStatus();

		// apc carries the shared objects to every game object built with it, so it must be filled
		// before Liese and the templates are created in run().
		apc.applet = this;
		apc.field = field;
        apc.hitJudger = hitJudger;
        apc.keyManager = keyManager;
        apc.imageObserver = this;
		apc.myImage = myImage;
		apc.mySound = mySound;

		myListener = new MyListener();
		myListener.applet = this;

		scriptRunner = new ScriptRunner(myListener);
		// The replacement list must be set before any script is read.
		scriptRunner.setRPL_List(RPL_LIST);

		addLoadStatus();

		opPanel = new OP_Panel1(myListener);
		savePanel = new SavePanel(myListener);
		nameBox = new NameBox(myListener);
		// Added before screenPanel, so these panels sit above it in the z-order and overlay the
		// game screen.
		cp.add(opPanel);
		cp.add(savePanel);
		cp.add(nameBox);

		addLoadStatus();

		screenPanel = new ScreenPanel(GR[0], GR[1], this);
		// myListener handles menu and editor keys as events, while keyManager keeps the state that
		// the loop polls each frame.
		screenPanel.addKeyListener(myListener);
		screenPanel.addKeyListener(keyManager);
		screenPanel.addMouseListener(myListener);
		screenPanel.addMouseMotionListener(myListener);


		cp.add(screenPanel);

		addLoadStatus();

		// 色フィルター
		colorFilter = new ColorFilter();
		// Shared through apc so other objects can reach the same filter.
		apc.imob_colorFilter = colorFilter;

		visibleComposite = null;

	}

	public void imageSetter()
	{
		// The panels get their images only after loadImage has finished in run().
		opPanel.imageSet(myImage);
		savePanel.imageSet(myImage);
		nameBox.imageSet(myImage);
	}

	public void start()
	{
		// Only one loop thread is started; a second start() call while it runs does nothing.
		if (mainThread == null)
		{
			mainThread = new Thread(this);
			mainThread.start();

			waveEngineRunner = null;
		}
	}

	public void stop()
	{
		// Nulling mainThread makes the loop in run() exit on its next check.
		mainThread = null;
        mySound.stop();
		// Before run() has loaded the sounds there is no wave engine runner yet.
		if(waveEngineRunner != null) waveEngineRunner.end = true;
	}

	public void run()
	{
		// Order matters: init2 builds the objects, the loaders fill them, and createCharaTemplate
		// and createTamaParameter need the loaded images.
		init2();

		myImage.loadImage(this);
		imageLoadComplete = true;

		mySound.loadSound(this);

		waveEngineRunner = new WaveEngineRunner(mySound.getWaveEngine());
		new Thread(waveEngineRunner).start();

		imageSetter();
		addLoadStatus();

		createCharaTemplate();
		createTamaParameter();

        // Liese is created only after apc is filled and becomes the head of charaList. The other
        // lists start with empty heads and are walked from .next, while walks over charaList that
        // start at the head include Liese.
        liese = new MyChara(MyChara.TYPE_LIESE, 0, 0, 1
                            , 0, MyChara.CTRL_STOP, 0, "MYDEAD", apc);

		liese.isLiese = true;

		charaList = new BiListObject(liese);
		tamaList = new BiListObject();
		effectList = new BiListObject();
		personList = new BiListObject();

		addLoadStatus();

		// Leaving GS_LOADING only after everything exists; until then control() does nothing.
		gameStatus = GS_OP;
		subStatus = ST_NONE;

		Thread currentThread = Thread.currentThread();

		long s;
		double towait;

		setFocusable(true);
		screenPanel.requestFocusInWindow();

		System.gc();

		// Ends when stop() clears mainThread or the sleep is interrupted.
		while(currentThread == mainThread)
        {
			s = System.nanoTime();

			// KeyManager is updated once per frame before any key-hit query, so a hit counts for
			// exactly one frame.
			keyManager.render();

			// frameRun is sampled once so the control step and the script step agree on whether
			// this frame runs.
			boolean f = frameRun;
			justClick = (justClick2 | keyManager.isKeyJustHit(KEY_SAVE));
			justClick2 = false;

			if(running || f) control();
			frameRun = false;

			repaint();

			if(runScript && (running || f))
			{
				scriptRunner.render();
			}

			// Sound and quality keys work even when the game logic is halted.
			preferenceControl();

			// Example: a frame that took 7 ms sleeps 13 ms; a frame that overran sleeps the full
			// 20 ms rather than zero.
			towait = LOOP_TIME - ((System.nanoTime() - s) * 1e-6);
			if(towait <= 0) towait = LOOP_TIME;
			try
			{
				Thread.sleep((long)towait);
			}
			catch(Exception e)
			{
				System.out.println("mainThread:sleepError...");
				break;
			}
		}
	}

	private void preferenceControl()
	{
		// Each press steps paintQuality down and wraps below 0 to 1, so it alternates between 1
		// and 0.
		if(keyManager.isKeyDown(KEY_QUALITY) && keyManager.isKeyJustHit(KEY_QUALITY))
		{
			paintQuality--;
			if(paintQuality < 0) paintQuality = 1;
			qualityCnt = PREFERENCE_CNT;
		}

		// A tap cycles the music setting; holding the key until its press count reaches 16 frames,
		// about a third of a second, turns the music off.
		if(keyManager.isKeyDown(KEY_BGM))
		{
			if(keyManager.isKeyJustHit(KEY_BGM))
			{
				mySound.changeBGM();
				bgmCnt = PREFERENCE_CNT;
			}
			else
			{
				if(keyManager.getKeyPressCnt(KEY_BGM) == 16)
				{
					mySound.offBGM();
					bgmCnt = PREFERENCE_CNT;
				}
			}
		}

		// Same tap and hold scheme as the music key, applied to sound effects.
		if(keyManager.isKeyDown(KEY_SE))
		{
			if(keyManager.isKeyJustHit(KEY_SE))
			{
				mySound.changeSE();
				seCnt = PREFERENCE_CNT;
			}
			else
			{
				if(keyManager.getKeyPressCnt(KEY_SE) == 16)
				{
					mySound.offSE();
					seCnt = PREFERENCE_CNT;
				}
			}
		}
	}



    // 毎フレームの状態制御
    private void control() {
        // Advances one frame of the state machine for the current gameStatus, then steps the
        // shared fade counters and the name box.
        if (gameStatus == GS_LOADING) {
            // 何もしない
        } else if (gameStatus == GS_OP) {
// ▼■▼■ オープニング ▼■▼■
            runScript = false;
            // On the title screen, subStatus 0 is the idle title, 1 shows the menu panel, 2 starts
            // a new game, 3 loads from the stored save, 4 loads a typed password and 5 opens the
            // editor.
            mySound.stopMidi();
            tamaMove();
            effectMove();
            opcnt ++;
            // Spawns a title meteor: the size index (random*random*5, 0..4) favours small ones, it
            // starts 150 px below the screen and rises at 1 to about 4.2 px per frame. Resetting
            // opcnt to 0..9 gives the next one after 6 to 15 frames.
            if (opcnt >= 15) {
                getTamaInstance(25, (int)(Math.random()*Math.random()*5)).appear((int)(Math.random()*GR[0]*65536), (GR[1]+150)*65536,0,-(Math.random()*GR[1]/150+1),1);
                opcnt = (int)(Math.random()*10);
            }
            if (subStatus == 0) opPanel.moveOff();
            else if (subStatus == 1) opPanel.moveOn();
            else {
                opPanel.moveOff();                         // オープニングメッセージ消えた後の処理いろいろ開始
                if (subStatus == 2) {
                    // While the panel is still sliding away, the fade counters are held at the
                    // start so the fade-out begins only once it is gone.
                    if (!opPanel.isMoveEnd()) {mfcnt = OP_FADE_CNT1; fcnt = OP_FADE_CNT1;}
                    else {
                        // Starts play only when the fade-out has ended and initial.spt, requested
                        // by gameInitialStart, has been read.
                        if (fcnt <= 0 && scriptRunner.isReadComplete()) {    // 終了
                            scriptRunner.throwReadScript();
                            startInitial();
                            gameStatus = GS_PLAY;
                            subStatus = 0;
                            runScript = true;
                            mfcnt = PLAY_FADE_CNT1;  // メニュー出現ｴﾌｪ切り戻し
                            fcnt = PLAY_FADE_CNT1;   // フィールドﾌｪｰﾄﾞｲﾝ
                            bfcnt = BLACK_FADE_CNT;
                            bfFlag = false;
                            fadein = true;
                            viscnt = 0;
                            liese.hitEnable = true; // 当たり判定有効
                            // charaAllStop sets Liese to 3, so her control is set to script
                            // control afterwards.
                            charaAllStop(true);
                            liese.ctrl = MyChara.CTRL_SCRIPT;
                            liese.key = 0;
                            justClick = false;
                            canTalk = false;
                        }
                    }
                } else if (subStatus == 3 || subStatus == 4) {    // ロード＋メインループへ
                    // passLoadComplete is set in the branches below once a password decodes, so
                    // later frames skip straight to the start check.
                    if (passLoadComplete) {
                        if (fcnt <= 0 && scriptRunner.isReadComplete()) {
                            scriptRunner.throwReadScript();
                            readSignal = 0;     // JSread用フラグ
                            gameStatus = GS_PLAY;
                            // Characters created by the stage script are kept; only shots and
                            // effects from the title screen are dropped.
                            tamaList.next = null;
                            effectList.next = null;
                            subStatus = 0;
                            viscnt = 0;
                            runScript = true;
                            mfcnt = PLAY_FADE_CNT1;    // メニュー関係ｴﾌｪ切り戻し
                            fcnt = PLAY_FADE_CNT1;
                            fadein = true;
                            liese.ctrl = MyChara.CTRL_PLAYER;
                            bfFlag = true;
                            doModification = keyManager.isKeyDown(KEY_JUMP);
                        }
                    } else {
                        if (subStatus == 3) {    // cookieからのロード
                            // sendSignal 2 asks for the stored password. After MAX_JS_WAIT frames
                            // without an answer, the password saved during this session is tried
                            // instead; with none, an error goes to the panel.
                            if (readSignal == 0) {  // cookie取得待ち
                                if (sendSignal != 2) {sendSignal = 2; jcnt = 0;}
                                else {
                                    jcnt++;
                                    if (jcnt > MAX_JS_WAIT) {
                                        if (lastSavePass != null && !lastSavePass.equals("")) {
                                            startInitial();
                                            if (decodePassword(lastSavePass)) {
                                                passLoadComplete = true;
                                            } else {
                                                opPanel.setPassText("■エラー■\nデータを復元できませんでした。");
                                                subStatus = 1;
                                                fcnt = 0;
                                                fadein = true;
                                            }
                                        } else {
                                            opPanel.setPassText("■cookieが得られませんでした■\nJavaScriptが無効ではcookieは使えません");
                                            subStatus = 1;
                                            sendSignal = 0;
                                            fcnt = 0;
                                            fadein = true;
                                        }
                                    }
                                }
                            } else {
                                // An answer arrived; an empty one starts a new game instead of
                                // failing.
                                sendSignal = 0;
                                startInitial();
                                if (JSpassText != null && !JSpassText.equals("")) {
                                    if (decodePassword(JSpassText)) {
                                        passLoadComplete = true;
                                        lastSavePass = JSpassText;
                                    } else {
                                        opPanel.setPassText("■エラー■\ncookieのパスワードが解析できませんでした。");
                                        subStatus = 1;
                                        fcnt = 0;
                                        fadein = true;
                                    }
                                } else {
                                    gameInitialStart();  // cookieのパスワードが空の時は通常開始
                                }
                            }
                        } else {    // 入力されたパスワードからのロード
                            // A failed decode shows the error above the typed text and returns to
                            // the menu with subStatus 1.
                            startInitial();
                            if (decodePassword(opPanel.getPassText())) {
                                passLoadComplete = true;
                                lastSavePass = opPanel.getPassText();
                            } else {
                                opPanel.setPassText("■パスワードが違います■\nコピペの間違いか、違うゲームのパスワードです。\n\n" + opPanel.getPassText());
                                subStatus = 1;
                                fcnt = 0;
                                fadein = true;
                            }
                        }
                    }
                } else if (subStatus == 5) {   // 編集モード開始
                    // Same wait as the new-game path, but the editor needs no script, only the
                    // fade.
                    opPanel.moveOff();
                    if (!opPanel.isMoveEnd()) {mfcnt = OP_FADE_CNT1; fcnt = OP_FADE_CNT1;}
                    else {
                        if (fcnt <= 0) {
                            startEditInitial();
                            gameStatus = GS_EDITOR;
                            subStatus = 0;
                            mfcnt = PLAY_FADE_CNT1;  // メニュー出現ｴﾌｪ切り戻し
                            fcnt = PLAY_FADE_CNT1;   // フィールドﾌｪｰﾄﾞｲﾝ
                            bfcnt = BLACK_FADE_CNT;
                            bfFlag = true;
                            fadein = true;
                        }
                    }
                }
            }
// ▲■▲■ オープニング ▲■▲■


 // ▼▼▼ メインループ ▼▼▼
        } else if (gameStatus == GS_PLAY) {

// ▼◇▼◇ メイン制御 ▼◇▼◇
            if (subStatus <= 3) mainMove();

            // Normal play: checks field triggers, finds the nearest person and handles the save
            // and talk key.
            if (subStatus == 0) {
                field.interruptCheck(liese);     // フィールドイベント起動チェック
                // Finds the closest person within 50 px, squaring distances in pixels against
                // fd=2500. Example: dx=30, dy=30 gives 1800, which qualifies. Each person's move()
                // runs inside this loop, so persons move only in this state and only while Liese
                // is visible.
                BiListObject nowObj = liese.invisible ? null : personList.next;  // 不可視時はnullにする
                Person p=null, fp=null;   double d, fd=50.0*50.0;
                while (nowObj != null) {    // 最も近い会話相手を探す
                    fp = (Person)nowObj.obj;  fp.move();
                    d = ((liese.x - fp.x) * (1.0/65536));
                    d *= d;
                    double t = ((liese.y - fp.y) * (1.0/65536));
                    d += t*t;          // d = sq(dist)
                    if (d < fd) {      // 50未満
                        fd = d;
                        p = fp;
                    }
                    nowObj = nowObj.next;
                }
                if (canTalk) {     // セーブ/会話の起動
                    // At a save point, mode 1 shows the password directly; otherwise the save menu
                    // opens.
                    if (field.saveCheck(liese)) {   // セーブポイント
                        if (keyManager.isKeyJustHit(KEY_SAVE)) {
                            if (gameMode == 1) {
                                subStatus = 5;
                                savePanel.setPassText(createPassword());
                                readSignal = 0;      // JSread用フラグ
                                sendSignal = 0;
                             } else {
                                subStatus = 4;
                                saveCursor = 0;
                            }
                        }
                    } else {
                        if (liese.motion == 0 && !liese.invisible) {   // NPC会話
                            // person_cnt counts frames in 0..255 while Liese stands still near no
                            // save point.
                            apc.person_cnt = (apc.person_cnt + 1) & 255;
                            if (p != null) {
                                if (keyManager.isKeyJustHit(KEY_SAVE)) {
                                    talkReady();
                                    // A person already talked to starts from the label followed by
                                    // "_".
                                    interrupt(p.script + (p.talked ? "_" : "") );
                                    p.talked = true;
                                    liese.toRight = (p.x > liese.x);
                                } else p.focus = true;
                            }
                        }
                    }
                }
                if (fcnt <= 21) doModification = false;
            } else {

                // Runs once the play-area fade-out from moveMap has ended: state 1 moves within
                // the stage, and state 2 changes stage once its script has been read.
                if (pfcnt <= 0 && (subStatus == 1 || (subStatus == 2 && scriptRunner.isReadComplete()))) {

                    // A stage change clears every list, resets hit judging and waits in state 3
                    // for fieldComplete, which is cleared here and set again as the stage script
                    // builds the field.
                    if (subStatus == 2) {       // 強制終了
                        scriptRunner.throwReadScript();
                        subStatus = 3;

                        field.fieldComplete = false;

                        runScript = true;
                        charaList.next = null;
                        field.jlIndex = 0;

                        effectList.next = null;
                        tamaList.next = null;
                        personList.next = null;
                        crystal = null;
                        viscnt = 0;
                        messageBox[0].hide();
                        messageBox[1].hide();
                        nextCharaIndex = 2;
                        hitJudger.reset();
                        hitJudger.addHittable(liese);
                        // moveX and moveY are pixels, so shifting by 16 gives the 16.16 position.
                        liese.x = moveX << 16;   // メイン画面リーセ移動
                        liese.y = moveY << 16;
                        liese.ctrl = MyChara.CTRL_STOP;
                    } else {      // 通常イベント後(subStatus == 1)
                        liese.x = moveX << 16;   // メイン画面リーセ移動
                        liese.y = moveY << 16;
                        liese.stageMovedReady();
                        subStatus = 0;
                        mpfcnt = FIELD_MOVE_CNT1;
                        pfcnt = FIELD_MOVE_CNT1;
                        pfadein = true;
                        canTalk = true;
                    }
                } else if (subStatus == 3) {   // フィールドロード待ち
                    // The camera jumps straight to the destination instead of scrolling there.
                    if (field.fieldComplete) {
                        liese.x = moveX << 16;   // メイン画面リーセ移動
                        liese.y = moveY << 16;
                        camera.warpTo(moveX, moveY);   //  フィールド移動先表示
                        liese.stageMovedReady();
                        subStatus = 0;
                        mpfcnt = FIELD_MOVE_CNT1;
                        pfcnt = FIELD_MOVE_CNT1;
                        pfadein = true;
                        canTalk = true;
                    }
                } else if (subStatus == 4) {   // セーブ画面
                    // Save menu: cursor 2 cancels, 1 shows the password, 0 asks for it to be
                    // stored and waits in state 6.
                    if (keyManager.isKeyJustHit(KEY_SAVE)) {
                        if (saveCursor == 2) subStatus = 0;      // Cancel
                        else if (saveCursor == 1) {     // パスワード表示
                            subStatus = 5;
                            lastSavePass = createPassword();
                            savePanel.setPassText(lastSavePass);
                        } else {    // Save
                            subStatus = 6;
                            sendSignal = 1;
                            jcnt = 0;
                            lastSavePass = createPassword();
                        }
                    } else if (keyManager.isKeyJustHit(KEY_DOWN)) {
                        saveCursor++;
                        if (saveCursor > 2) saveCursor = 0;
                        mySound.playSystemWave(1,1.0);
                    } else if (keyManager.isKeyJustHit(KEY_UP)) {
                        saveCursor--;
                        if (saveCursor < 0) saveCursor = 2;
                        mySound.playSystemWave(1,1.0);
                    }
                } else if (subStatus == 6) {   // セーブ保存処理
                    // Waits for returnSign to report the password stored; after MAX_JS_WAIT frames
                    // it shows the password instead.
                    if (readSignal == 1) {
                        subStatus = 7;
                        readSignal = 0;      // JSread用フラグ
                        sendSignal = 0;
                    } else {
                        jcnt++;
                        if (jcnt > MAX_JS_WAIT) {     // JS外した時用Timeout
                            subStatus = 5;
                            savePanel.setPassText(createPassword());
                            readSignal = 0;      // JSread用フラグ
                            sendSignal = 0;
                        }
                    }
                } else if (subStatus == 7) {   // セーブ後
                    // Waits for one click or the save key.
                    if (justClick) subStatus = 0;
                } else if (subStatus == 100) {   // 全クリ後処理スタート・・・
                    mainMove();
                    edcnt++;
                    // Ending timeline: every 8 frames between frame 121 and 1699 a dark meteor of
                    // a random tint rises from below the screen. edcnt reaches its decision at
                    // 1850.
                    if (edcnt > 120 && edcnt < 1700 && edcnt % 8 == 0) {   // カラーメテオ
                        Color[] cols = new Color[] {
                            new Color(48,0,0), new Color(0,48,0), new Color(0,0,48),
                            new Color(48,48,0), new Color(48,0,48), new Color(0,48,48), new Color(48,48,48),
                            new Color(0,0,0)
                        };
                        Tama t = getTamaInstance(27, (int)(Math.random()*Math.random()*5));
                        t.appear((int)(Math.random()*GR[0]*65536), (GR[1]+150)*65536,0,-(Math.random()*(GR[1]-140)/75+3),1);
                        // One of 8 tints is picked, the last being black.
                        t.tp.ec1 = t.tp.ec2 = t.tp.ec3 = t.tp.ec4 = cols[(int)(Math.random()*8)];
                    }
                    if (edcnt >= 1850) {
                        if (gameMode == 2) {  // ボスバトルクリア
                            subStatus = 101;
                            // The password is made while stage 209 and position 144,208 are set,
                            // so it restarts there. The stage is then set to -1, so the later
                            // moveMap(209,...) in state 102 counts as a stage change and reads the
                            // script.
                            field.stageIndex = 209;
                            liese.x = 144 << 16;
                            liese.y = 208 << 16;
                            savePanel.setPassText(createPassword());
                            field.stageIndex = -1;
                            messageBox[0].setMessage("",
                                new String[] {
                                "ボスバトルクリアおめでとうございます。",
                                "成績はタイトル画面から、下のパスワードで確認できます。"});
                        } else {
                            // At frame 1850 a message appears and the music stops; it hides 170
                            // frames later, and at frame 2130 the game decides what follows.
                            if (edcnt == 1850) {
                                messageBox[0].setMessage("リース",
                                    new String[] {"しまった！", "\u8239\u304c\u306a\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\u3044\uff01\uff01\uff01"});
                                mySound.stopMidi();
                            }
                            if (edcnt == 1850+170) messageBox[0].hide();
                            if (edcnt >= 1850+280) {
                                // The boss battle is offered only when the first three times hold
                                // records (below 65535); otherwise the game returns to the title.
                                if (dojoTime[0] <= 65534 && dojoTime[1] <= 65534 && dojoTime[2] <= 65534) {
                                    // 道場座標に飛んで復活
                                    field.stageIndex = 200;
                                    liese.x = 48 << 16;
                                    liese.y = 16 << 16;

                                    // Lv戻し
                                    apc.li_exp = MyChara.li_getNext(apc.li_lv/2) * (apc.li_lv % 2) / 2;
                                    apc.li_lv = apc.li_lv/2;
                                    if (apc.li_lv <= 0) {apc.li_lv = 1; apc.li_exp = 0;}
                                    // Magic戻し(旧Magicはtに詰める)
                                    int t=0, i;
                                    for (i = 0; i < 10+5; i++) {
                                        t |= (i<10?apc.li_magic[i]:1) << (i*2);
                                        apc.li_magic[i] = apc.li_mexp[i] = 0;
                                    }
                                    liese.life = MyChara.li_getMaxLife(apc.li_lv);
                                    apc.li_nowMagic[0] = apc.li_nowMagic[1] = apc.li_nowMagic[2] = -1;
                                    // The loop leaves i at 7, so dojoTime[7] gets the high 16 bits
                                    // of t and dojoTime[8] the low 16, the split that
                                    // bs_getMagicLv reads back.
                                    for (i = 0; i < 7; i++) dojoTime[i] = 65535;
                                    dojoTime[i] = (t >> 16) & 65535;
                                    dojoTime[i+1] = t & 65535;
                                    subStatus = 101;
                                    savePanel.setPassText(createPassword());
                                    messageBox[0].setMessage("",
                                        new String[] {"プレイしていただきありがとうございます。",
                                        "そこそこやりこんで頂いたあなたを、", "ボスバトルに招待します。", "", "タイトル画面から下のパスワードでどうぞ・・・"});
                                } else {toTitle();}
                            }
                        }
                    }
                } else if (subStatus == 101) {   // クリアパスワード表示
                    mainMove();
                } else if (subStatus == 102) {
                    mainMove();
                    edcnt++;
                    if (edcnt >= 3100) {
                        if (gameMode == 2) moveMap(209, 9, 13);
                        else toTitle();
                    }
                }
            }
            // The save panel slides in while a password is shown (states 5 and 101) and out
            // otherwise.
            if (subStatus == 5 || subStatus == 101) savePanel.moveOn();
            else savePanel.moveOff();

// ▲◇▲◇ メイン制御 ▲◇▲◇


        } else if (gameStatus == GS_EDITOR) {  // 編集モード

            editMove();

        } else if (gameStatus == GS_PAUSE) {  // メニュー

            // Pausing also stops the script until the space key resumes play.
            runScript = false;
            if (subStatus == 0) {
                if (keyManager.isKeyJustHit(KEY_M1)) {
                    liese.li_setNowMagic(0, mcursor);
                } else if (keyManager.isKeyJustHit(KEY_M2)) {
                    liese.li_setNowMagic(1, mcursor);
                } else if (keyManager.isKeyJustHit(KEY_M3)) {
                    liese.li_setNowMagic(2, mcursor);
                }
                // Cursor moves wrap within the 3x5 grid: up from 1 gives -2+15=13, left from 3
                // gives 2 and then wraps to 5 in the same row, right from 5 gives 6 and then wraps
                // to 3.
                int preCursor = mcursor;
                if (keyManager.isKeyJustHit(KEY_UP)) {
                    mcursor -= 3;
                    if (mcursor < 0) mcursor += 15;
                } else if (keyManager.isKeyJustHit(KEY_DOWN)) {
                    mcursor += 3;
                    if (mcursor >= 15) mcursor -= 15;
                } else if (keyManager.isKeyJustHit(KEY_LEFT)) {
                    mcursor--;
                    if (mcursor < 0 || mcursor % 3 == 2) mcursor += 3;
                } else if (keyManager.isKeyJustHit(KEY_RIGHT)) {
                    mcursor++;
                    if (mcursor % 3 == 0) mcursor -= 3;
                }
                if (mcursor != preCursor) mySound.playSystemWave(1,1.0);
            } else if (subStatus == 1) {
                if (fcnt <= 0) toTitle();
            }

        } else if (gameStatus == GS_GAMEOVER) {  // ゲームスタート
            runScript = false;
            if (subStatus == 0) {
                // Without a password, or in mode 2, there is no resume choice, so the screen fades
                // out to the title at once.
                if (gameMode == 2 || lastSavePass == null) {subStatus = 2; mfcnt = GAMEOVER_FADE_CNT1; fcnt = GAMEOVER_FADE_CNT1; fadein = false;}
                else {
                    // Jump resumes: mode 0 goes to state 1, which reloads the last password, and
                    // mode 1 goes to state 4, which restarts the final battle.
                    if (keyManager.isKeyHit(KEY_JUMP)) {
                        if (gameMode == 0) subStatus = 1;
                        else if (gameMode == 1) subStatus = 4;
                        mfcnt = GAMEOVER_FADE_CNT1; fcnt = GAMEOVER_FADE_CNT1; fadein = false;
                    }
                }
            } else if (fcnt <= 0) {
                // State 1 is reached after the fade-out; the decode result is not checked, and
                // play starts once the stage script has been read in state 3.
                if (subStatus == 1) {    // 最後のパスワードから再開
                    startInitial();
                    decodePassword(lastSavePass);
                    subStatus = 3;
                    mySound.stopMidi();
                } else if (subStatus == 3) {   // 読み込み終了

                    if (scriptRunner.isReadComplete()) {
                        mfcnt = PLAY_FADE_CNT1;  // メニュー出現ｴﾌｪ切り戻し
                        fcnt = PLAY_FADE_CNT1;   // フィールドﾌｪｰﾄﾞｲﾝ
                        fadein = true;
                        gameStatus = GS_PLAY;
                        tamaList.next = null;
                        subStatus = 0;
                        scriptRunner.throwReadScript();
                        runScript = true;
                    }
                } else if (subStatus == 4) {   // モード1で開始
                    // The equipped magic is saved around startInitial and put back afterwards, and
                    // gameMode is set to 1 after it because startInitial sets gameMode to 0.
                    int[] precursor = {apc.li_nowMagic[0], apc.li_nowMagic[1], apc.li_nowMagic[2]};
                    startInitial();
                    gameMode = 1;
                    charaList.next = null;
                    tamaList.next = null;
                    effectList.next = null;
                    try {
                        // SFR 73 is case 329 in setSFR; writing 0 restores the level and magic
                        // values the script stored earlier. Any exception is ignored.
                        ScriptRate.DataCapsule dc = new ScriptRate.DataCapsule();
                        dc.type = 0;
                        dc.i = 0;
                        myListener.setSFR(73, dc);
                    } catch (Exception e) {}
                    liese.life = apc.li_mlife;
                    liese.dmgcnt = 0;
                    liese.acnt = 0;
                    liese.motion = 0;
                    liese.asscnt = 0;
                    apc.li_nowMagic[0] = precursor[0];
                    apc.li_nowMagic[1] = precursor[1];
                    apc.li_nowMagic[2] = precursor[2];

                    mySound.stopMidi();
                    mfcnt = PLAY_FADE_CNT1;  // メニュー出現ｴﾌｪ切り戻し
                    fcnt = PLAY_FADE_CNT1;   // フィールドﾌｪｰﾄﾞｲﾝ
                    fadein = true;
                    gameStatus = GS_PLAY;    // いきなりプレイ
                    subStatus = 0; // default
                    interrupt("START"); // ゲームスタート
                    scriptRunner.lineDisable();
                    runScript = true;
                } else {
                    // State 2, and any state other than 1, 3 or 4, returns to the title once the
                    // fade has ended.
                    toTitle();   // タイトルへ
                }
            }
        } else {   // 不正値
            // Any unknown gameStatus returns to the title state.
            gameStatus = GS_OP;
        }
        // The shared counters step after the state logic, so a state set this frame sees its first
        // decrement here.
        if (fcnt > 0) fcnt--;
        if (bfFlag) { if (bfcnt > 0) bfcnt--; }
        else if (bfcnt < BLACK_FADE_CNT) bfcnt++;
        // The name box may stay open only during play or pause.
        if (gameStatus != GS_PLAY && gameStatus != GS_PAUSE) nameBox.typing = false;
        if (nameBox.typing) nameBox.moveOn(); else nameBox.moveOff();
    }




	/**
	 * One world step: hit checks, camera follow, field, crystal, characters, shots, effects,
	 * message boxes, then the time and effect counters. The loop stops early on Liese's defeat.
	 */
	private void mainMove() {
		hitJudger.hitRender();

		// カメラ座標を変更
		if (camera.mode == 0) {
			// In camera mode 0 Liese may drift up to 30 px (GGR<<12 in 16.16) from the play-area
			// centre (GGR<<15). Beyond that, the camera target is placed so she sits exactly 30 px
			// off centre.
			int rx = liese.x - (camera.x + (GGR[0] << 15));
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
		// next is read before move(), so removing the current node does not break the walk; the
		// walk starts at the head, so Liese moves too.
		for (current = charaList; current != null; current = next) {
			next = current.next;
			if (((MyChara) current.obj).move()) {
				// Liese's move returning true means she was defeated; the rest of the frame is
				// skipped and the game-over screen takes over.
				if (current.obj == liese) { // リーセの体力ゼロ
					gameStatus = GS_GAMEOVER;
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
			// The composite changes only when viscnt crosses 255, 191, 127 and 63, giving alpha
			// 0.75, 0.5 and 0.25; at 63 the computed 0 is raised to 0.125. After viscnt reaches 0
			// the composite becomes null.
			if ((viscnt + 1) / 64 != (viscnt) / 64) {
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

	/**
	 * Scrolls the editor view with the arrow keys, or in test-run state 5 runs Liese, shots and
	 * effects with the play camera follow. opPanel is shown while the editor waits for text
	 * (states 1..3).
	 */
	private void editMove() {
		camera.move();
		field.move();

		if (subStatus == 5) {
			hitJudger.hitRender();

			liese.move();
			// During a test run Liese never dies: she is refilled to 10 life and her motion is
			// reset.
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
			if (keyManager.isKeyDown(KEY_UP)) {
				camera.moveBy(0, -6);
			}
			if (keyManager.isKeyDown(KEY_DOWN)) {
				camera.moveBy(0, 6);
			}
			if (keyManager.isKeyDown(KEY_LEFT)) {
				camera.moveBy(-6, 0);
			}
			if (keyManager.isKeyDown(KEY_RIGHT)) {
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

	/**
	 * Moves every shot after the list's empty head and unlinks those whose move() returns true.
	 */
	private void tamaMove() {
		BiListObject current, next;
		for (current = tamaList.next; current != null; current = next) {
			next = current.next;
			if (((Tama) current.obj).move()) {
				current.remove();
			}
		}
	}

	/**
	 * Same removal walk as tamaMove, for effects.
	 */
	private void effectMove() {
		BiListObject current, next;
		for (current = effectList.next; current != null; current = next) {
			next = current.next;
			if (((Effect) current.obj).move()) {
				current.remove();
			}
		}
	}

	/**
	 * Draws a frame into the back buffer: the components via super.paint, then the full-screen
	 * fade and the settings overlay above everything, then copies the result to the screen unless
	 * its contents were lost.
	 */
	@Override
	public void paint(Graphics g) {
		if (backScreen == null
				|| backScreen.getWidth() != this.getWidth()
				|| backScreen.getHeight() != this.getHeight()) {
			backScreen = createVolatileImage(this.getWidth(), this
					.getHeight());
		}
		// An incompatible buffer is replaced; a merely restored one is reused as it is.
		if (backScreen.validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE) {
			backScreen = createVolatileImage(this.getWidth(), this
					.getHeight());
		}

		Graphics2D g2;
		try {
			g2 = (Graphics2D) backScreen.getGraphics();
		} catch (NullPointerException e) {
			System.out.println("<MainApplet.paint>" + e);
			return;
		}
		super.paint(g2);

		fadePaint(g2);

		drawPreference(g2);

		g2.dispose();
		if (!backScreen.contentsLost()) {
			g.drawImage(backScreen, 0, 0, this);
		}
	}

	/**
	 * Skips the default clearing step, since every frame repaints the whole buffer.
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Called with the play-screen graphics; stores them in camera, since the draw methods below
	 * draw through camera.graphics.
	 */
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

		if (gameStatus == GS_LOADING) { // ロード中
			drawLoadStatus(g);
		} else if (gameStatus == GS_OP) { // オープニング
			drawOp(g);
		} else if (gameStatus == GS_PLAY) {
			mainDraw(g);
			if (subStatus == 100) {
				endingDraw(g);
			}
		} else if (gameStatus == GS_EDITOR) { // エディタ
			editDraw(g);
		} else if (gameStatus == GS_PAUSE) { // ポーズ
			mainDraw(g);
			g.setColor(pauseFilter);
			g.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
			g.setColor(Color.WHITE);
			g.setFont(pauseFont);
			// Roughly centred: x = 240 - 60*5/2 = 90 for the five-character text in the 60-point
			// font.
			g.drawString("ポーズ中...", GGR[0] / 2 - pauseFont.getSize() * 5 / 2,
					GGR[1] / 2);
			g.setFont(pauseFont2);
			g.drawString("[SPACE]...再開", GGR[0] / 10, GGR[1] / 2 + 10
					+ (pauseFont.getSize() + 5));
			g.drawString("[T]...タイトル画面へ", GGR[0] / 10, GGR[1] / 2 + 10
					+ (pauseFont.getSize() + 5) * 2);
			g.drawString("[矢印キー]・[X][C][V]...魔法選択→", GGR[0] / 10, GGR[1] / 2
					+ 10 + (pauseFont.getSize() + 5) * 3);
			Stroke s = g.getStroke();
			BasicStroke bs = new BasicStroke(3);
			g.setColor(Color.BLACK);
			g.setStroke(bs);
			// The box frames the magic slot at column mcursor%3 and row mcursor/3, 45 px apart.
			g.drawRect(495 + (mcursor % 3) * 45,
					245 + (mcursor / 3) * 45, 39, 39);
			g.setStroke(s);
		} else if (gameStatus == GS_GAMEOVER) { // ゲームオーバー
			// The red tint covers the play area; the choice text appears only while a resume is
			// possible.
			Color g1 = new Color(64, 0, 0, 96);
			mainDraw(g); // ゲーム画面を表示したあと半透明の赤で塗る
			g.setColor(g1);
			g.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
			g.setColor(Color.WHITE);
			g.setFont(pauseFont2);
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
		// Fading in, the alpha fcnt*255/mfcnt shrinks to 0 and the method stops drawing at 0.
		// Fading out, 255 minus that grows to 255 and the screen stays black until fadein is set
		// again. Example: mfcnt 32, fcnt 16 gives 127 fading in and 128 fading out.
		if (fadein && fcnt <= 0) {
			return;
		}
		int a = (fcnt * 255 / mfcnt);
		g.setColor(new Color(0, 0, 0,
				fadein ? a : (255 - a)));
		g.fillRect(0, 0, GR[0], GR[1]);
	}

	/**
	 * The bar fills (GR[0]-20)*loadStatus/67 px, so it reaches the full 620 px after 67
	 * addLoadStatus calls.
	 */
	private void drawLoadStatus(Graphics2D g) {

		g.setColor(Color.BLUE);
		g.setFont(soundFont);
		g.drawString("魔女みならい\tver 2.2", 10, 30);
		g.drawString("データのロード中...いましばらく待たれよ...", 10, 60);

		g.setColor(Color.RED);
		// ロード対象の総数で割って進捗バーの長さを求める
		int x = ((GR[0] - 20) * loadStatus
				/ (5 * 2 + 14 + 35 + 8));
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

	/**
	 * The camera is pinned to 0,0 so the title meteors are drawn in screen coordinates; the title
	 * text is drawn twice, 2 px apart, for a shadow.
	 */
	private void drawOp(Graphics2D g) {
		g.setFont(pauseFont);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, GR[0], GR[1]);
		g.setColor(Color.GREEN);
		g.drawRect(0, 0, GR[0] - 1, GR[1] - 1);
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
		g.setFont(pauseFont2);
		g.drawString("ver2.2", GR[0] - 100, GR[1] - 10);

		// 著作権表記
		drawCopy(g);
	}

	/**
	 * Draws the play screen in layers: side panel, then, clipped to the play area, the field,
	 * crystal, persons, characters, shots, effects and darkness. The overlay fades and the message
	 * boxes follow without the clip.
	 */
	private void mainDraw(Graphics2D g) {
		camera.width = GGR[0];
		camera.height = GGR[1];
		Graphics2D g2 = camera.graphics;
		drawRightPanel(g2);

		g2.setClip(MAINCAMERA_CLIP_PLAY);
		// In a dark stage the darkness buffer is filled black and then switched to Clear mode,
		// presumably so light can be cut out of it during field.draw.
		if (field.dark) {
			field.dg.setComposite(AlphaComposite.SrcOver);
			field.dg.setColor(Color.BLACK);
			field.dg.fillRect(0, 0, GGR[0], GGR[1]);
			field.dg.setComposite(AlphaComposite.Clear);
		}

		field.draw(camera);
		if (crystal != null) {
			crystal.draw(camera);
		}

		// A white wash over the first 64 frames of the visibility effect: viscnt 300 gives alpha
		// 255 and 268 gives 255-255*32/64=128.
		if (viscnt > MAX_VISCNT - 64) {
			int v2 = 255 - 255 * (MAX_VISCNT - viscnt) / 64;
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

		// Liese is drawn again above the darkness mask so she stays visible in the dark.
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
			// repcnt runs from 64: over the first 24 frames the alpha rises from 0 to near 255,
			// then falls to 0 over the last 40.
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
			int a = (bfcnt * 255 / BLACK_FADE_CNT);
			g.setColor(new Color(00, 0, 0, a));
			g.fillRect(0, 0, GR[0], GR[1]);
		}
		// 白黒フェードイン・アウト
		if (pfadein == false || pfcnt > 0) {
			int a = (pfcnt * 255 / mpfcnt);
			g2.setColor(new Color(0, 0, 0,
					pfadein ? a : (255 - a)));
			g2.fillRect(GS[0], GS[1], GGR[0], GGR[1]);
		}

		messageBox[0].draw(g2, 0, 0);
		messageBox[1].draw(g2, 0, 0);
	}

	/**
	 * Draws the editor: field, cursor, moving-floor preview or test run, the selected piece and
	 * attribute icons, and coordinates and state text in the side panel.
	 */
	private void editDraw(Graphics2D g) {
		Graphics2D g2 = camera.graphics;
		camera.width = GGR[0];
		camera.height = GGR[1];
		drawRightPanel(g2);

		g2.setClip(MAINCAMERA_CLIP_PLAY);
		field.draw(camera);

		// カーソル
		g2.setColor(Color.RED);
		// The cursor cell is drawn at cell*16 minus the camera offset in whole pixels; mouseMoved
		// inverts the same mapping.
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
					// Each segment gets a dot moving from the previous point to this one over
					// maxMfCnt frames: with c=120 and k=30 the dot is a quarter of the way. c is
					// never 0, because mousePressed rejects times below 1.
					int c = maxMfCnt[i - 1];
					g2.drawLine(xx, yy, x, y);

					mfCnt[i - 1]++;
					if (mfCnt[i - 1] >= c) {
						mfCnt[i - 1] = 0;
					}
					int k = mfCnt[i - 1];
					g2.fillOval((x * k + xx * (c - k)) / c - 3,
							(y * k + yy * (c - k)) / c - 3, 6, 6);
				} else if (mfNum > 0) {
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
					// + binds before ^, so pieces 3, 4, 5 and 6 give (piece+1)^1 of 5, 4, 7 and 6
					// and image rows 14, 13, 16 and 15.
					im2 = myImage
							.getBlockImage(0, 13 + (piece + 1 ^ 1) - 1 - 3);
				} else {
					// Pieces 7, 8 and 9 map to rows 0, 8 and 4 of column 24; piece 0 draws
					// nothing.
					im2 = myImage.getBlockImage(24, (piece == 7) ? 0
							: ((piece == 8) ? 8 : 4));
				}
				g2.drawImage(im2, 499, 171, this);
			}
			// Attributes 0..8 show row 23 of their column, others row 0.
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
			int a = (bfcnt * 255 / BLACK_FADE_CNT);
			g.setColor(new Color(00, 0, 0, a));
			g.fillRect(0, 0, GR[0], GR[1]);
		}
	}

	// 弾の描画
	private void tamaDraw() {
		// Draws the shots after the list's empty head through the camera.
		BiListObject current = tamaList.next;
		while (current != null) {
			((Tama) current.obj).draw(camera);
			current = current.next;
		}
	}

	// エフェクトの描画
	private void effectDraw() {
		// Draws the effects after the list's empty head through the camera.
		BiListObject current = effectList.next;
		while (current != null) {
			((Effect) current.obj).draw(camera);
			current = current.next;
		}
	}


	/**
	 * 右領域描画
	 * @param g Graphics2D
	 */
	private void drawRightPanel(Graphics2D g){
		//枠描画
		g.setColor(Color.BLACK);
		// Nested frames around the 160 px side panel at x=480.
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
			// Three equipment slots 45 px apart, with a light edge on the top and left and a
			// darker edge on the bottom and right.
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
				// The 3x5 magic grid starts at y=480-233=247, with the same 45 px step as the
				// pause cursor in paint2.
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
		if(gameStatus!=GS_EDITOR || subStatus==5){	//ゲーム状態4ではエディタ時のみ描画する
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
			// Bars scale to 138 px: life 30 of 60 fills 69 px. The experience and magic bars below
			// use the same formula.
			g.fillRect(490,65,138*liese.life/apc.li_mlife,21);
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
			g.fillRect(490,110,138*apc.li_exp/apc.li_next,10);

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
			g.fillRect(490,144,138*apc.li_mgccnt/apc.li_mmgccnt,10);

			g.drawImage(myImage.getRightPanelImage(1,2), 493,141,this);

			//魔法アイコン
			for(int i=0;i<15;i++){
				if(apc.li_magic[i]>0){
					int dx=GR[0]-143+2+(i%3)*45;
					int dy=GR[1]-233+2+(i/3)*45;
					g.drawImage(myImage.getIconImage(i),dx,dy,this);
					// Masks by slot index: 0x7FF gives slots 0..10 a level badge, and 0x3FF gives
					// slots 0..9 an experience bar.
					if( (0x7FF & (1<<i)) != 0)
						g.drawImage( myImage.getRightPanelImage(3,apc.li_magic[i]-1), dx+2 , dy+26 , this);
					if( (0x3FF & (1<<i)) != 0){
						//魔法経験値
						g.setColor(ceEXPDraw);
						g.fillRect(dx+7+2,dy+28-1,21,3);
						g.setColor(ceEXP);
						g.drawRect(dx+7+1,dy+28-2,21+1,3+1);
						g.setColor(ceEXPFull);
						g.fillRect(dx+7+2,dy+28-1,21*apc.li_mexp[i]/apc.li_mnext[i],3);
					}
				}
			}
			///////////装備中の魔法////////////////
			yyy=170;
			for(int i=0;i<3;i++){
				if(apc.li_nowMagic[i] >= 0){
					int xxx=GR[0]-142+i%3*45;
					g.drawImage(myImage.getIconImage( apc.li_nowMagic[i] ),xxx+1,yyy+1,this);
					g.drawImage(myImage.getRightPanelImage(4,i),xxx,yyy,this);
					int m=apc.li_nowMagic[i];
					// The equipped magic's marker is also drawn over its cell in the grid.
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
						g.fillRect(xxx+8+2,yyy+28,21*apc.li_mexp[m]/apc.li_mnext[m],3);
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
		// The overlays stack upward from the bottom right, 20 px per visible line, each shown for
		// PREFERENCE_CNT paints after its last change.
		if(!imageLoadComplete)
			return;
		int xxx=GGR[0]-100;
		int yyy=GGR[1]-20;

		if(bgmCnt>0){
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
		// Credits scroll by mdx=edcnt*480/7.5/52.742-480, about 1.21 px per frame, starting one
		// screen height below. After frame 2020, "Fin." stays solid for 60 frames and then fades
		// over 50.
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
			int mdx=(int)(edcnt*480/7.5/CNT_PER_SEC)-GR[1];

			if(152-mdx>-10){
				g.setFont(font);
				g.setColor(epr);
				g.drawString("魔女みならい",GR[0]/2-183,73-mdx);
				g.setColor(Color.WHITE);
				g.drawString("魔女みならい",GR[0]/2-180,70-mdx);
				g.setFont(font2);
				g.setColor(Color.YELLOW);
				g.drawString("- スタッフロール -",GR[0]/2-152,152-mdx);
				g.setColor(Color.WHITE);
				g.drawString("- スタッフロール -",GR[0]/2-150,150-mdx);
			}

			g.setFont(fontTxt);
			// Line spacing spreads the credit lines evenly over a fixed scroll length.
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
			g.setColor(mdx<60?Color.WHITE:new Color(0xFF,0xFF,0xFF,0xFF-(mdx-60)*255/50));

			g.drawString("Fin.",GR[0]-120,GR[1]-20);
		}
	}

	@Override public void addLoadStatus(){
		// Also repaints so the loading bar updates while run() is still loading.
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
		// Clears characters, effects, persons and the crystal, but not shots; callers that need no
		// shots clear tamaList themselves.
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
		// Liese is the only hittable object after a reset; others are added as they appear.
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
		// The editor starts from an empty 30x30 field with the camera covering 480x480.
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
		// Same stage: state 1 only repositions Liese once the fade-out ends. Another stage: its
		// script is read, the script runner is paused and state 2 waits for the read. Example:
		// moveMap(209,9,13) gives moveX 144 and moveY 208.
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
		mpfcnt=FIELD_MOVE_CNT1;
		pfcnt=FIELD_MOVE_CNT1;
		pfadein=false;
		moveX=x*16;
		moveY=y*16;

		liese.stageMoveReady();
		canTalk=false;
	}

	/**
	 * 最初からゲームを開始する
	 */
	public void gameInitialStart(){
		// Puts the title screen in state 2 with a fade-out while initial.spt is read; control()
		// starts play when both have finished.
		subStatus=2;
		liese.resetLiese();
		playTime=0;
		for(int i=0;i<4;i++)
			eventFlag[i]=0;
		mfcnt=OP_FADE_CNT1;
		fcnt=OP_FADE_CNT1;
		fadein=false;
		scriptRunner.readScript("initial.spt");
		canTalk=false;
		lastSavePass=null;
		playerName="";
		gameMode=0;
		for(int i=0;i<8+1;i++)
			dojoTime[i]=0xFFFF;
	}

	/**
	 * 保存データからゲームを開始する
	 */
	public void gameCookieStart(){
		// Title state 3: control() then requests the stored password and waits for an answer.
		subStatus=3;
		liese.resetLiese();
		mfcnt=OP_FADE_CNT1;
		fcnt=OP_FADE_CNT1;
		fadein=false;
		passLoadComplete=false;
		canTalk=true;
		gameMode=0;
	}

	/**
	 * パスワードからゲームを開始する
	 */
	public void gamePassStart(){
		// Title state 4: control() decodes the text typed into the panel on the next frame.
		subStatus=4;
		liese.resetLiese();
		mfcnt=OP_FADE_CNT1;
		fcnt=OP_FADE_CNT1;
		fadein=false;
		passLoadComplete=false;
		canTalk=true;
		gameMode=0;
	}

	/**
	 * エリアエディターを開始する
	 */
	public void gameEditorStart(){
		// Title state 5; every magic is unlocked at level 1, slot 10 at level 3, so a test run can
		// use them.
		subStatus=5;
		mfcnt=OP_FADE_CNT1;
		fcnt=OP_FADE_CNT1;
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
		// Freezes everything for a conversation: Liese cannot be hit, the characters and moving
		// floors stop, and she takes script control with no keys held.
		liese.hitEnable=false;
		charaAllStop(true);
		field.moveFieldAllTStop(true);
		liese.ctrl=MyChara.CTRL_SCRIPT;
		liese.key=0x00;
		justClick=false;
		canTalk=false;
	}

	/**
	 * アクション状態をもとに戻す
	 * 会話フラグをONにする
	 */
	public void talkEnd(){
		// Undoes talkReady; the script ends a conversation through SFR 300.
		canTalk=true;
		charaAllStop(false);
		field.moveFieldAllTStop(false);
		liese.hitEnable=true;
	}

	/**
	 * タイトルに戻す
	 */
	private void toTitle(){
		// Returns to the title with a fade-in and drops shots, effects and every character except
		// Liese.
		mfcnt=OP_FADE_CNT1;
		fcnt=OP_FADE_CNT1;
		fadein=true;
		gameStatus=GS_OP;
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
		// eno>>5 picks the word and eno&31 the bit: 70 sets bit 6 of word 2. The &0xFF turns
		// negative numbers into indexes above 3, so -1 becomes 255 and is ignored.
		int idx=(eno>>5)&0xFF;
		if(idx>=0 && idx<4)
			eventFlag[idx] |= 1<<(eno&31);
	}

	/**
	 * イベントフラグをおろす
	 * @param eno イベントナンバー(0-127)
	 */
	public void downEventFlag(int eno){
		// Same mapping as setEventFlag; out-of-range numbers are ignored.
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
		// Out-of-range numbers read as false.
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
		// insertNext places the new character right after Liese, the list head.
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

	/**
	 * Number 0 always means the list head, Liese; any other number is searched after the head, and
	 * null is returned if absent.
	 */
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
		// Starts after the head, so Liese is never removed.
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
		// Returns the nearest live, visible character other than excID, comparing squared
		// distances in pixels; the starting limit of 1,000,000 means nothing 1000 px or more away
		// is found. The walk includes Liese.
		MyChara r=null;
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
		// Ignored in the editor; if the label cannot be jumped to, the error is printed and Liese
		// gets player control back, so she is not left frozen.
		if(gameStatus!=GS_EDITOR){
			try{
				scriptRunner.interruptScriptE(label);
			}catch(ScriptException e){
				System.out.println(e);
				liese.ctrl=MyChara.CTRL_PLAYER;
			}
		}
	}

	/**
	 * 回復エフェクトを開始する
	 */
	public void repairEffect(){
		// 64 frames of the green-white flash drawn by mainDraw.
		repcnt=64;
	}

	/**
	 * 可視効果を使用する
	 */
	public void useVisible(){
		// Starts at full opacity; mainMove then steps the composite down as viscnt falls.
		viscnt=MAX_VISCNT;
		visibleComposite=AlphaComposite.SrcOver;
	}

	/**
	 * ScrollFieldを光らせる
	 * @param cnt 点滅フレーム数
	 */
	public void flashField(int cnt){
		// The flash alpha in mainDraw is flcnt*255/mflcnt, so it starts fully white and fades over
		// cnt frames.
		flcnt=mflcnt=cnt;
	}

	/**
	 * Charaの生き残りを排除する
	 * @param forceDead true:番号に関わらず排除する
	 */
	public void deadChara(boolean forceDead){
		// Affects only types below 13, and without forceDead only those with a negative number;
		// Liese, the head, is skipped.
		for(BiListObject list=charaList.next;list!=null;list=list.next){
			MyChara c=(MyChara)list.obj;
			if(c.ctype<13 && (forceDead || c.number<0))
				c.dead();
		}
	}

	/**
	 * Charaを消去する
	 */
	public void nullChara(){
		// Unlinks at once every non-head character with a type below 13; next is read before
		// removal.
		BiListObject list,n;
		for(list=charaList.next;list!=null;list=n){
			MyChara c=(MyChara)list.obj;
			n=list.next;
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
		// True when no character other than Liese is alive, including when there are none.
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
		// Other characters get control 3 or 1 and Liese 3 or 2.
		int ctrl=flag?3:1;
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
		// Other characters get control 0 or 1 and Liese 0 or 2.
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
		// Converts frames to hundredths of a second. Example: 5274 frames give t=9999, shown as
		// 1分, 39 秒 and 99 hundredths; minutes are omitted below 6000.
		int t=(int)(f*100/CNT_PER_SEC);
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
		// Two bits per magic: n below 8 reads dojoTime[8] bits n*2, and higher n reads dojoTime[7]
		// bits (n-8)*2, so n=9 reads bits 2..3 of dojoTime[7].
		return n<8 ? (dojoTime[8]>>(n*2)&3) : (dojoTime[7]>>((n-8)*2)&3);
	}


	/**
	 * ゲームモードを返す
	 * @return ゲームモード
	 */
	public int getGameMode(){
		return gameMode;
	}

	/**
	 * The request code that control() sets while waiting: 1 to store, 2 to read, 0 for none.
	 */
	public int getSign(){
		return sendSignal;
	}

	/**
	 * A nonzero value tells control() the request was answered.
	 */
	public void returnSign(int sign){
		readSignal=sign;
	}

	/**
	 * パスワードを読み込ませる
	 * @param pass パスワード文字列
	 */
	public void loadPass(String pass){
		// Read by control() in title state 3 once readSignal is nonzero.
		JSpassText=pass;
	}

	/**
	 * パスワードを書き出す
	 * @return 改行を除いたパスワード文字列
	 */
	public String getPass(){
		// The same password without line breaks, for storing as a single line.
		return createPassword().replaceAll("\r|\n|\r\n","");
	}




    //--------------------------------------------------パスワード関連-------------

    /**
     * パスワードの生成
     */
    public String createPassword() {
        // Byte layout, all little-endian: stage, x tile, y tile, level, 4 bytes of 2-bit magic
        // levels, 2 experience, 10x2 magic experience, 2 life, 2 bytes of equipped magic, 4 play
        // time, 16 event flags, name length and bytes, then 9x2 dojo times.
        byte buf[] = new byte[2048];
        int p = 0; //バッファポインタ

        //ステージ
        insPass(buf, p, field.stageIndex,1);p++;
        //座標
        insPass(buf, p, (liese.x>>16)/16, 1); p++;
        // Positions are stored as 16 px tiles, so the pixel offset within a tile is lost.
        insPass(buf, p, (liese.y>>16)/16, 1); p++;
        //レベル
        insPass(buf, p, apc.li_lv, 1); p++;
        //魔法習得状況
        int temp;
        // Four slots per byte at two bits each; the fourth byte holds slots 12..14 only.
        for(int loop = 0;loop<15;loop+=4){
            temp = 0;
            temp |= apc.li_magic[loop];
            temp |= apc.li_magic[loop+1] << 2;
            temp |= apc.li_magic[loop+2] << 4;
            if(loop+3<15)
                temp |= apc.li_magic[loop+3] << 6;
            insPass(buf, p, temp, 1); p++;
        }

        //経験値
        insPass(buf, p, apc.li_exp, 2); p+=2;

        //魔法経験値（下位10種のみ）
        for(int loop = 0;loop<15;loop++){
            // Only slots 0..9 store experience.
            if(((1<<loop)&0x3FF) != 0){
                insPass(buf, p, apc.li_mexp[loop], 2); p+=2;
            }
        }

        //リエスのLife
        insPass(buf, p, liese.life, 2); p+=2;

        //設定された魔法
        insPass(buf, p, ((apc.li_nowMagic[0]<<4)&0xF0)|(apc.li_nowMagic[1]&0xF), 1); p++;
        // Each equipped slot keeps four bits, so -1 (none) is stored as 15 and decodePassword
        // turns 15 back into -1.
        insPass(buf, p, apc.li_nowMagic[2]&0xF, 1); p++;

        //プレイ時間
        insPass(buf, p, playTime, 4); p+=4;

        //各種イベントフラグ
        eventFlag[3] |= 0x5000000;
        // The line above sets bits 24..27 of the last word to 5; decodePassword reads the name and
        // dojo times only when it finds that mark.
        for(int loop = 0;loop<4;loop++){
            insPass(buf, p, eventFlag[loop], 4); p+=4;
        }

        //プレイヤーネーム
        byte temppn[] = playerName.getBytes();
        // The length takes one byte, written with the low 8 bits.
        insPass(buf, p, temppn.length, 1); p++;
        for(int loop = 0;loop<temppn.length;loop++){
            insPass(buf, p, temppn[loop], 1); p++;
        }

        //道場タイム
        for(int loop = 0;loop<9;loop++){
            insPass(buf, p, dojoTime[loop], 2); p+=2;
        }

        // The boss battle total appears in the label only when the final password is made in mode
        // 2.
        int totalTime = 0;
        if(subStatus==101&&gameMode==2){
            for(int i = 0;i<9;i++){
                totalTime += dojoTime[i];
            }
        }

        // The label text names the level, the player and the kind of save.
        return ASCIIpc.inCode(buf, 0, p, PASS_INITIAL,
            "[魔女みならい:Lv"+apc.li_lv+":"+(playerName.equals("")?"":playerName+":")
            +"ver"+2+"."+2
            +""+":"
            +((subStatus==101)?(gameMode==2?
                 "ボスバトル成績「"+getTimeString(totalTime)+"」":"ボスバトル"):"データファイル")+"]",
            12
        );
    }

    /**
     * Writes the low size bytes, lowest first; higher bytes are dropped. Example: 0x1234 with size
     * 2 writes 0x34 then 0x12.
     */
    public void insPass(byte buf[], int pointer, int data, int size){
        //小さい方から
        for(int loop = 0;loop<size;loop++){
            buf[pointer] = (byte)(data&0xFF);
            data >>= 8;
            pointer++;
        }
    }

    /**
     * パスワードを解析してセットする
     * @return パスワード正否
     */
    public boolean decodePassword(String pass) {
        // Reads fields in the order createPassword writes them. Any exception, such as a buffer
        // too short, returns false, and fields read before the failure keep their new values.
        int p = 0; //バッファポインタ
        boolean result = true;
        try{
            byte[] buf = ASCIIpc.deCode(pass,PASS_INITIAL);

            //ステージ
            field.stageIndex = 0xFF & getPass(buf, p, 1); p++;
            liese.x = getPass(buf, p, 1)*16<<16; p++;
            // The y position is placed 4 px above the tile's top edge.
            liese.y = (getPass(buf, p, 1)*16-4)<<16; p++;

            //レベル
            apc.li_lv = getPass(buf, p, 1); p++;

            //魔法
            int temp;
            // The reverse of the 2-bit packing in createPassword.
            for(int loop = 0;loop<15;loop+=4){
                temp = 0xFF & getPass(buf, p, 1); p++;
                apc.li_magic[loop] = temp & 0x03;
                apc.li_magic[loop+1] = (temp >> 2) & 0x03;
                apc.li_magic[loop+2] = (temp >> 4) & 0x03;
                if(loop+3<15)
                    apc.li_magic[loop+3] = (temp >> 6) & 0x03;
            }

            apc.li_exp = getPass(buf, p, 2); p+=2;

            //魔法経験値（下位10種のみ）
            for(int loop = 0;loop<15;loop++){
                if(((1<<loop)&0x3FF) != 0){
                    apc.li_mexp[loop] = getPass(buf, p, 2); p+=2;
                }
            }

            //リエスのLife
            liese.life = getPass(buf, p, 2); p+=2;

            //設定された魔法
            temp = getPass(buf, p, 1); p++;
            // High nibble to slot 0, low nibble to slot 1; 15 becomes -1 below.
            apc.li_nowMagic[0] = (temp>>4)&0xF;
            apc.li_nowMagic[1] = temp & 0xF;
            apc.li_nowMagic[2] = getPass(buf, p, 1) & 0xF; p++;

            if(apc.li_nowMagic[0] == 15)apc.li_nowMagic[0] = -1;
            if(apc.li_nowMagic[1] == 15)apc.li_nowMagic[1] = -1;
            if(apc.li_nowMagic[2] == 15)apc.li_nowMagic[2] = -1;

            //プレイ時間
            playTime = getPass(buf, p, 4); p+=4;

            //各種イベントフラグ
            for(int loop = 0;loop<4;loop++){
                // Flags are read whole, so the revision mark in eventFlag[3] comes back too.
                eventFlag[loop] = getPass(buf, p, 4); p+=4;
            }

            //リビジョンの決定
            if(((eventFlag[3] >> 24)&0xF) == 0x5){
                //プレイヤーネーム
                byte temppn[] = new byte[getPass(buf, p, 1) & 0xFF]; p++;
                for(int loop = 0;loop<temppn.length;loop++){
                    temppn[loop] = (byte)getPass(buf, p, 1); p++;
                }
                // The name bytes go back through the same default-charset conversion that getBytes
                // used when encoding.
                playerName = new String(temppn,0,temppn.length);

                //道場タイム
                for(int loop = 0;loop<9;loop++){
                    dojoTime[loop] = 0xFFFF & getPass(buf, p, 2); p+=2;
                }
            }else{
                // Older passwords without the mark get an empty name and no dojo records.
                playerName = "";
                for(int loop = 0;loop<9;loop++){
                    dojoTime[loop] = 65535;
                }
            }

            //レベルに応じた値の再計算
            apc.li_next = MyChara.li_getNext(apc.li_lv);

            // Derived values are recomputed from the restored levels instead of being stored.
            for(int loop = 0;loop<15;loop++){
                apc.li_mnext[loop] = MyChara.li_getMnext(loop,apc.li_magic[loop]);
            }

            apc.li_mlife = MyChara.li_getMaxLife(apc.li_lv);

            //スクリプトの読み込み
            scriptRunner.readScript("stg"+field.stageIndex+".spt");
            // control() waits on isReadComplete for the stage script read above before play
            // resumes.
            d_stageEnterPass = pass;
        }catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Little-endian read; each byte is masked to 0..255 first, so a one-byte field never comes
     * back negative.
     */
    public int getPass(byte[] d, int pointer, int size){
        int data = 0;
        //小さい方から
        for(int loop = 0;loop<size;loop++){
            data |= (d[pointer]&0xFF) << (loop*8);
            pointer++;
        }
        return data;
    }




	/**
	 * Shot settings as [kind][level]; getTamaInstance builds shots from these entries.
	 */
	private TamaParameter[][] tamaParameter;

	public void createTamaParameter(){

		// 28 kinds with 3 levels by default. Some rows are replaced by longer arrays below (17 has
		// 6, 19 and 23 have 4, 25 and 27 have 5), and kinds 11 and 12 stay null.
		tamaParameter = new TamaParameter[28][3];

		TamaParameter np;

		tamaParameter[ 0 ][ 0 ] = np = new TamaParameter();
		np.dmg = 10;
		np.size = 12;
		np.color1 = np.color2 = Color.WHITE;
		np.time = 50;
		np.life = 5;
		np.effective = 5;
		np.effectTime = 10;
		np.effectSize = 8;
		np.efPrm1 = 10;

		// Later levels are built from the previous entry passed to the constructor, then only the
		// listed fields are changed.
		tamaParameter[ 0 ][ 1 ] = np = new TamaParameter( tamaParameter[ 0 ][ 0 ] );
		np.dmg = 12;
		np.size = 14;
		np.effective = 8;
		np.life = 6;

		tamaParameter[ 0 ][ 2 ] = np = new TamaParameter( tamaParameter[ 0 ][ 1 ] );
		np.dmg = 15;
		np.size = 16;
		np.effective = 12;
		np.life = 8;

		tamaParameter[ 1 ][ 0 ] = np = new TamaParameter();
		np.dmg = 10;
		np.size = 12;
		np.color1 = Color.WHITE;
		np.color2 = new Color( 192 , 192 , 255 );
		np.time = 150;
		np.y3 = 0.15;
		np.life = 5;
		np.effective = 5;
		np.effectTime = 10;
		np.effectSize = 8;
		np.efPrm1 = 10;
		// Levels 1 and 2 share the level-0 object, so a change to one affects all three.
		tamaParameter[ 1 ][ 2 ] = tamaParameter[ 1 ][ 1 ] = np;

		tamaParameter[ 2 ][ 0 ] = np = new TamaParameter();
		np.dmg = 10;
		np.size = 12;
		np.color1 = Color.WHITE;
		np.color2 = new Color( 255 , 255 , 160 );
		np.time = 50;
		np.life = 5;
		np.effective = 5;
		np.effectTime = 10;
		np.effectSize = 8;
		np.efPrm1 = 10;
		np.bound = true;


		tamaParameter[ 2 ][ 1 ] = np = new TamaParameter( tamaParameter[ 2 ][ 0 ] );
		np.dmg = 12;
		np.effective = 8;

		tamaParameter[ 2 ][ 2 ] = np = new TamaParameter( tamaParameter[ 2 ][ 1 ] );
		np.dmg = 15;
		np.effective = 12;

		tamaParameter[ 3 ][ 0 ] = np = new TamaParameter();
		np.dmg = 1;
		np.size = 12;
		np.color1 = Color.WHITE;
		np.color2 = new Color( 192 , 255 , 192 );
		np.time = 60;
		np.life = 10;
		np.effective = 8;
		np.effectTime = 13;
		np.effectSize = 8;
		np.efPrm1 = 10;
		np.x3 = -0.5;
		np.wallHit = false;
		np.rhit = true;

		tamaParameter[ 3 ][ 1 ] = np = new TamaParameter( tamaParameter[ 3 ][ 0 ] );
		np.time = 64;
		np.size = 16;
		np.life = 15;
		np.effective = 11;
		np.efPrm1 = 11;
		np.x3 = -0.45;


		tamaParameter[ 3 ][ 2 ] = np = new TamaParameter( tamaParameter[ 3 ][ 1 ] );
		np.size = 20;
		np.life = 20;
		np.time = 65;
		np.effective = 15;
		np.efPrm1 = 12;
		np.x3 = -0.4;

		tamaParameter[ 4 ][ 0 ] = np = new TamaParameter();
		np.dmg = 22;
		np.explode = 50;
		np.size = 8;
		np.color1 = Color.WHITE;
		np.color2 = new Color( 128 , 128 , 128 );
		np.time = 60;
		np.attribute = 4;
		np.deadWave = 7;
		np.life = 1;
		np.effective = 25;
		np.effectTime = 20;
		np.effectSize = 8;
		np.efPrm1 = 10;
		// np is rebuilt from the previous level before being changed, so level 0 keeps its values.
		np = new TamaParameter( np );
		tamaParameter[ 4 ][ 1 ] = np;
		np.color1 = new Color( 192 , 192 , 192 );
		np.color2 = new Color( 64 , 64 , 64 );
		np.dmg = 27;
		np.explode = 65;
		np.size = 10;
		np.effective = 35;
		np.effectSize = 10;
		np.efPrm1 = 14;
		np = new TamaParameter( np );
		tamaParameter[ 4 ][ 2 ] = np;
		np.color1 = new Color( 128 , 128 , 128 );
		np.color2 = Color.BLACK;
		np.dmg = 32;
		np.explode = 80;
		np.size = 12;
		np.effective = 50;
		np.effectSize = 13;
		np.efPrm1 = 18;

		tamaParameter[ 5 ][ 0 ] = np = new TamaParameter();
		np.dmg = 5;
		np.size = 8;
		np.color1 = Color.WHITE;
		np.color2 = new Color( 255 , 192 , 192 );
		np.time = 100;
		np.life = 2;
		np.effective = 5;
		np.effectTime = 10;
		np.effectSize = 8;
		np.efPrm1 = 10;
		np.tracking = 5;
		np.attribute = 7;
		// Levels 1 and 2 share this object.
		tamaParameter[ 5 ][ 1 ] = tamaParameter[ 5 ][ 2 ] = np;

		(np = tamaParameter[ 6 ][ 0 ] = tamaParameter[ 6 ][ 1 ] = tamaParameter[ 6 ][ 2 ] = new TamaParameter( tamaParameter[ 0 ][ 0 ] )).dmg = 7;
		// Kind 6 stores one object at all three levels; these lines change that shared object.
		np.size = 7;
		np.life = 2;
		np.time = 80;
		np.effective = 4;
		np.effectTime = 10;
		np.effectSize = 6;
		np.efPrm1 = 8;

		tamaParameter[ 7 ][ 0 ] = np = new TamaParameter();
		np.dmg = 10;
		np.size = 12;
		np.color1 = new Color(255,128,0);
		np.color2 = Color.RED;
		np.time = 100;
		np.attribute = 1;
		np.deadWave = 2;
		np.life = 5;
		np.effective = 10;
		np.effectTime = 20;
		np.effectSize = 5;
		np.efPrm1 = 1.75;
		np.efY3 = -0.2;
		np.ec1 = Color.RED;
		np.ec2 = Color.BLACK;
		np.ec3 = Color.WHITE;
		np.ec4 = Color.RED;
		tamaParameter[ 7 ][ 1 ] = tamaParameter[ 7 ][ 2 ] = np;

		tamaParameter[ 8 ][ 0 ] = np = new TamaParameter();
		np.dmg = 13;
		np.size = 8;
		np.color1 = new Color(160,191,255);
		np.color2 = Color.BLUE;
		np.time = 50;
		np.attribute = 2;
		np.deadWave = 3;
		np.life = 15;
		np.effective = 15;
		np.effectTime = 30;
		np.effectSize = 3;
		np.efPrm1 = 1.2;
		np.efY3 = 0.1;
		np.ec1 = np.ec2 = new Color(192,192,255);
		np.ec3 = np.ec4 = Color.WHITE;

		tamaParameter[ 8 ][ 1 ] = np = new TamaParameter(np);
		np.color1 = new Color( 160 , 191 , 255 );
		np.dmg = 16;
		np.size = 9;
		np.life = 18;
		np.effective = 20;
		np.efPrm1 = 1.35;

		tamaParameter[ 8 ][ 2 ] = np = new TamaParameter(np);
		np.color1 = new Color( 128 , 160 , 255 );
		np.dmg = 20;
		np.size = 10;
		np.life = 23;
		np.effective = 25;
		np.efPrm1 = 1.5;

		tamaParameter[ 9 ][ 0 ] = np = new TamaParameter();
		np.dmg = 8;
		np.size = 12;
		np.color1 = Color.YELLOW;
		np.color2 = new Color(191,128,255);
		np.time = 30;
		np.attribute = 3;
		np.deadWave = 4;
		np.life = 5;
		np.effective = 7;
		np.effectTime = 8;
		np.effectSize = 4;
		np.efPrm1 = 15;
		np.ec1 = Color.WHITE;
		np.ec2 = np.color2;
		np.ec3 = Color.YELLOW;
		np.ec4 = Color.BLUE;
		tamaParameter[ 9 ][ 1 ] = np = new TamaParameter( np );
		np.dmg = 9;
		tamaParameter[ 9 ][ 2 ] = np = new TamaParameter( np );
		np.dmg = 10;

		tamaParameter[ 10 ][ 0 ] = np = new TamaParameter();
		np.dmg = 1;
		np.size = 32;
		// A null first colour; other code decides how such a shot is drawn.
		np.color1 = null;
		np.time = 2;
		np.attribute = 5;
		np.life = 999;
		np.wallHit = false;
		tamaParameter[ 10 ][ 1 ] = np = new TamaParameter( np );
		np.dmg = 2;
		tamaParameter[ 10 ][ 2 ] = np = new TamaParameter( np );
		np.dmg = 3;

		tamaParameter[ 13 ][ 0 ] = np = new TamaParameter();
		np.dmg = 0;
		np.size = 8;
		np.color1 = new Color(255,192,128);
		np.color2 = Color.WHITE;
		np.time = 50;
		np.attribute = 8;
		np.life = 1;
		np.deadWave = 5;

		tamaParameter[ 14 ][ 0 ] = np = new TamaParameter();
		np.dmg = 0;
		np.size = 64;
		np.color1 = null;
		np.time = 2;
		np.attribute = 6;
		np.life = 999;
		np.wallHit = false;
		np.rhit = true;



		// Kind 15 level 2 starts again from level 0, so it gets tracking but not the y3 of level
		// 1.
		tamaParameter[ 15 ][ 0 ] = np = new TamaParameter( tamaParameter[ 0 ][0 ] );
		np.dmg = 8;
		np.size = 10;
		np.time = 150;
		tamaParameter[ 15 ][ 1 ] = np = new TamaParameter( np );
		np.y3 = 0.1;
		tamaParameter[ 15 ][ 2 ] = np = new TamaParameter( tamaParameter[ 15 ][0 ] );
		np.tracking = 3;

		tamaParameter[ 24 ][0] = np = new TamaParameter( tamaParameter[ 7 ][0]);
		np.dmg = 5;
		np.size = 5;
		np.time = 140;
		np.y3 = 0.1;
		np.effective = 5;
		np.effectSize = 3;

		tamaParameter[ 16 ][ 0 ] = np = new TamaParameter();
		np.dmg = 15;
		np.size = 8;
		np.im = myImage.getCharaImage(10,3);
		np.icx = np.icy = 9;
		np.time = 300;
		np.attribute = 2;
		np.y3 = 0.3;
		np.life = 10;
		np.effective = 20;
		np.effectTime = 40;
		np.effectSize = 4;
		np.efPrm1 = 1.5;
		np.efY3 = 0.12;
		np.ec1 = np.ec2 = new Color(192,192,255);
		np.ec3 = np.ec4 = Color.WHITE;

		tamaParameter[ 16 ][ 1 ] = np = new TamaParameter(np);
		np.im = myImage.getCharaImage( 11,3 );
		np.life = 15;
		np.effective = 20;
		np.effectTime = 15;
		np.effectSize = 6;
		np.efPrm1 = 2.4;
		np.efY3 = np.y3;
		np.ec1 = np.ec2 = new Color(160,160,160);
		np.ec3 = np.ec4 = new Color(128,128,128);

		tamaParameter[ 16 ][ 2 ] = np = new TamaParameter(np);
		np.im = myImage.getCharaImage( 17,6 );
		np.life = 25;
		np.effective = 40;
		np.effectTime = 30;
		np.effectSize = 10;
		np.efPrm1 = 4.0;
		np.efY3 = np.y3;
		np.ec1 = np.ec2 = new Color(96,64,64);
		np.ec3 = np.ec4 = new Color(64,32,32);


		// Six entries, built from earlier kinds with lower damage.
		tamaParameter[ 17 ] = new TamaParameter[ 6 ];

		tamaParameter[ 17 ][ 0 ] = np = new TamaParameter(tamaParameter[ 0 ][ 0 ]);
		np.dmg = 8;
		np.time = 50;

		tamaParameter[ 17 ][ 1 ] = np = new TamaParameter(np);
		np.time = 100;

		tamaParameter[ 17 ][ 2 ] = np = new TamaParameter(tamaParameter[ 1 ][ 0 ]);
		np.dmg = 8;
		np.time = 200;

		tamaParameter[ 17 ][ 3 ] = np = new TamaParameter(tamaParameter[ 3 ][ 0 ]);
		np.dmg = 8;
		np.x3 = -0.4;
		np.time = 120;

		tamaParameter[ 17 ][ 4 ] = np = new TamaParameter(tamaParameter[ 5 ][ 0 ]);
		np.dmg = 8;

		tamaParameter[ 17 ][ 5 ] = np = new TamaParameter(tamaParameter[ 0 ][ 0 ]);
		np.time = 30;


		tamaParameter[ 18 ][0] = np = new TamaParameter(tamaParameter[ 5 ][0]);
		np.dmg = 9;
		np.time = 80;
		np.tracking = 3;

		tamaParameter[ 19 ] = new TamaParameter[4];

		tamaParameter[ 19 ][0] = np = new TamaParameter(tamaParameter[7][0]);
		np.efPrm1 = 2.2;
		np.effective = 15;

		tamaParameter[ 19 ][1] = np = new TamaParameter(np);
		np.y3 = 0.15;
		np.time = 5000;

		tamaParameter[ 19 ][2] = np = new TamaParameter( tamaParameter[ 19 ][0] );
		np.dmg = 50;
		np.explode = 80;
		np.time = 500;
		np.color1 = Color.RED;
		np.color2 = Color.BLACK;
		np.size = 25;
		np.deadWave = 7;
		np.effective = 100;
		np.effectSize = 16;
		np.efPrm1 = 22;

		tamaParameter[ 19 ][3] = np = new TamaParameter( tamaParameter[ 19 ][0] );
		np.dmg = 3;
		np.size = 6;
		np.time = 13;
		np.life = 1;
		np.effective = 0;

		tamaParameter[ 20 ][0] = np = new TamaParameter(tamaParameter[0][0]);
		np.time = 150;
		tamaParameter[ 20 ][1] = np = new TamaParameter(tamaParameter[7][0]);
		np.time = 150;
		tamaParameter[ 20 ][2] = np = new TamaParameter(tamaParameter[8][0]);
		np.time = 150;
		np.dmg = 15;

		tamaParameter[ 21 ][0] = np = new TamaParameter(tamaParameter[1][0]);
		np.time = 500;
		tamaParameter[ 21 ][1] = np = new TamaParameter(tamaParameter[7][0]);
		np.y3 = tamaParameter[ 21 ][0].y3;
		// Copies y3 and time from level 0 of this kind, so the three levels keep the same values.
		np.time = tamaParameter[ 21 ][0].time;
		np.color2 = new Color(255,16,32);
		tamaParameter[ 21 ][2] = np = new TamaParameter(tamaParameter[8][0]);
		np.y3 = tamaParameter[ 21 ][0].y3;
		np.time = tamaParameter[ 21 ][0].time;
		np.dmg = 15;
		np.color2 = new Color(16,16,255);


		tamaParameter[ 22 ][0] = np = new TamaParameter(tamaParameter[ 5 ][0]);
		np.dmg = 8;

		tamaParameter[ 22 ][1] = np = new TamaParameter(tamaParameter[ 7 ][0]);
		// Tracking, damage and time come from level 0, the level-2 version adding 3 damage.
		np.tracking = tamaParameter[ 22 ][0].tracking;
		np.dmg = tamaParameter[ 22 ][0].dmg ;
		np.time = tamaParameter[ 22 ][0].time;
		np.color2 = new Color(255,96,96);

		tamaParameter[ 22 ][2] = np = new TamaParameter(tamaParameter[ 8 ][0]);
		np.tracking = tamaParameter[ 22 ][0].tracking;
		np.dmg = tamaParameter[ 22 ][0].dmg + 3;
		np.time = tamaParameter[ 22 ][0].time;
		np.color2 = new Color(96,48,255);


		tamaParameter[ 23 ] = new TamaParameter[4];

		tamaParameter[ 23 ][0] = np = new TamaParameter();
		np.dmg = 20;
		np.size = 30;
		np.color1 = np.color2 = new Color(192,192,192);
		np.time = 280;
		np.life = 100;
		np.effective = 0;
		np.wallHit = false;


		tamaParameter[ 23 ][1] = np = new TamaParameter( tamaParameter[ 20 ][ 0 ] );
		np.dmg = 3;
		np.size = 6;
		np.effective = 5;


		tamaParameter[ 23 ][2] = np = new TamaParameter( tamaParameter[ 4 ][ 0 ] );
		np.dmg = 60;
		np.size = 40;
		np.explode = 180;
		np.time = 500;
		np.color1 = np.color2 = Color.BLACK;
		np.y3 = 0.03;
		np.effective = 200;
		np.effectSize = 24;
		np.efPrm1 = 28;


		tamaParameter[ 23 ][3] = np = new TamaParameter( tamaParameter[ 20 ][ 0 ] );
		np.time = 100;
		np.size = 9;
		np.dmg = 8;
		np.color1 = Color.WHITE;
		np.color2 = new Color( 128 , 255 , 128 );
		np.wallHit = false;




		// Five sizes used by the title meteors, whose index comes from random*random*5 in
		// control().
		tamaParameter[ 25 ] = new TamaParameter[ 5 ];
		tamaParameter[ 25 ][ 0 ] = np = new TamaParameter();
		np.time = 150;
		np.size = 10;
		np.ec1 = np.ec2 = np.ec3 = np.ec4 = np.color1 = np.color2 = new Color(16,16,16);
		np.effective = 15;
		np.effectTime = 60;
		np.effectSize = 4;
		np.efPrm1 = 2.2;
		np.wallHit = false;
		tamaParameter[ 25 ][ 1 ] = np = new TamaParameter( np );
		np.size = 15;
		np.effectSize = 6;
		np.efPrm1 = 3.3;
		tamaParameter[ 25 ][ 2 ] = np = new TamaParameter( np );
		np.size = 20;
		np.effectSize = 8;
		np.efPrm1 = 4.4;
		tamaParameter[ 25 ][ 3 ] = np = new TamaParameter( np );
		np.size = 40;
		np.effectSize = 16;
		np.efPrm1 = 8.8;
		tamaParameter[ 25 ][ 4 ] = np = new TamaParameter( np );
		np.size = 70;
		np.effectSize = 28;
		np.efPrm1 = 15.4;


		tamaParameter[ 26 ][ 0 ] = np = new TamaParameter( tamaParameter[ 9 ][ 0 ] );
		np.time = 100;


		// The ending meteors: the five sizes of kind 25 with a shorter time.
		tamaParameter[ 27 ] = new TamaParameter[5];

		tamaParameter[ 27 ][ 0 ] = np = new TamaParameter( tamaParameter[ 25 ][ 0 ] );
		np.time = 75;
		tamaParameter[ 27 ][ 1 ] = np = new TamaParameter( tamaParameter[ 25 ][ 1 ] );
		np.time = 75;
		tamaParameter[ 27 ][ 2 ] = np = new TamaParameter( tamaParameter[ 25 ][ 2 ] );
		np.time = 75;
		tamaParameter[ 27 ][ 3 ] = np = new TamaParameter( tamaParameter[ 25 ][ 3 ] );
		np.time = 75;
		tamaParameter[ 27 ][ 4 ] = np = new TamaParameter( tamaParameter[ 25 ][ 4 ] );
		np.time = 75;
	}

	/**
	 * Returns null for a kind or level outside the table or a null entry, such as kinds 11 and 12;
	 * callers that chain calls on the result need a filled entry.
	 */
	public Tama getTamaInstance( int kind , int level ){
		if( kind >= 0 && level >= 0 && kind < tamaParameter.length && tamaParameter[ kind ] != null && level < tamaParameter[ kind ].length && tamaParameter[ kind ][ level ] != null )
			return new Tama( tamaParameter[ kind ][ level ] , apc );
		return null;
	}

    /**
     * Frames for each template are registered by index with two numbers each; several templates
     * reuse the same image.
     */
    private void createCharaTemplate() {
        charaTemplate = new ImageObject[19][4];
        charaTemplate[0][0] = new ImageObject(apc);
        charaTemplate[0][0].setImageData(0, myImage.getCharaImage(0, 0), 17, 17);
        charaTemplate[0][0].setImageData(1, myImage.getCharaImage(0, 1), 17, 17);
        charaTemplate[0][0].setImageData(2, myImage.getCharaImage(0, 2), 16, 17);
        charaTemplate[0][0].setImageData(3, myImage.getCharaImage(0, 3), 17, 22);
        charaTemplate[0][0].setImageData(4, myImage.getCharaImage(0, 4), 17, 17);
        charaTemplate[0][0].setImageData(5, myImage.getCharaImage(0, 5), 21, 17);
        charaTemplate[0][0].setImageData(6, myImage.getCharaImage(0, 6), 23, 17);
        charaTemplate[0][0].setImageData(7, myImage.getCharaImage(0, 7), 23, 17);
        charaTemplate[0][0].setImageData(8, myImage.getCharaImage(0, 8), 17, 17);
        charaTemplate[0][0].setImageData(9, myImage.getCharaImage(0, 9), 17, 27);
        charaTemplate[0][0].setImageData(10, myImage.getCharaImage(0, 10), 19, 27);
        charaTemplate[0][0].setImageData(11, myImage.getCharaImage(0, 11), 17, 17);
        charaTemplate[0][0].setImageData(12, myImage.getCharaImage(0, 12), 20, 17);
        charaTemplate[0][1] = new ImageObject(apc);
        charaTemplate[0][1].setImageData(0, myImage.getCharaImage(0, 13), -1, 19);
        charaTemplate[0][1].setImageData(1, myImage.getCharaImage(0, 14), 19, 5);
        charaTemplate[0][1].setImageData(2, myImage.getCharaImage(0, 15), 7, -6);
        charaTemplate[0][1].setImageData(3, myImage.getCharaImage(0, 16), 15, 9);
        charaTemplate[1][0] = new ImageObject(apc);
        charaTemplate[1][0].setImageData(0, myImage.getCharaImage(1, 0), 12, 10);
        charaTemplate[2][0] = new ImageObject(apc);
        charaTemplate[2][0].setImageData(0, myImage.getCharaImage(2, 0), 12, 10);
        charaTemplate[3][0] = new ImageObject(apc);
        charaTemplate[3][0].setImageData(0, myImage.getCharaImage(3, 0), 11, 11);
        charaTemplate[3][0].setImageData(1, myImage.getCharaImage(3, 1), 15, 5);
        charaTemplate[4][0] = new ImageObject(apc);
        charaTemplate[4][0].setImageData(0, myImage.getCharaImage(4, 0), 13, 10);
        charaTemplate[4][0].setImageData(1, myImage.getCharaImage(4, 1), 17, 17);
        charaTemplate[4][0].setImageData(2, myImage.getCharaImage(4, 2), 17, 17);
        charaTemplate[5][0] = new ImageObject(apc);
        charaTemplate[5][0].setImageData(0, myImage.getCharaImage(5, 0), 10, 19);
        charaTemplate[5][0].setImageData(1, myImage.getCharaImage(5, 1), 10, 10);
        charaTemplate[6][0] = new ImageObject(apc);
        charaTemplate[6][0].setImageData(0, myImage.getCharaImage(6, 0), 10, 13);
        charaTemplate[6][0].setImageData(1, myImage.getCharaImage(6, 1), 11, 13);
        charaTemplate[7][0] = new ImageObject(apc);
        charaTemplate[7][0].setImageData(0, myImage.getCharaImage(7, 0), 10, 10);
        charaTemplate[7][0].setImageData(1, myImage.getCharaImage(7, 3), 10, 10);
        charaTemplate[7][0].setImageData(2, myImage.getCharaImage(7, 1), 10, 10);
        charaTemplate[7][0].setImageData(3, myImage.getCharaImage(7, 2), 10, 10);
        charaTemplate[7][0].setImageData(4, myImage.getCharaImage(7, 4), 13, 16);
        charaTemplate[7][0].setImageData(5, myImage.getCharaImage(7, 5), 12, 16);
        charaTemplate[7][0].setImageData(6, myImage.getCharaImage(7, 6), 12, 16);
        charaTemplate[8][0] = new ImageObject(apc);
        charaTemplate[8][0].setImageData(0, myImage.getCharaImage(8, 0), 10, 10);
        charaTemplate[9][0] = new ImageObject(apc);
        charaTemplate[9][0].setImageData(0, myImage.getCharaImage(9, 0), 6, 18);
        charaTemplate[9][0].setImageData(1, myImage.getCharaImage(9, 1), 6, 15);
        charaTemplate[10][0] = new ImageObject(apc);
        charaTemplate[10][0].setImageData(0, myImage.getCharaImage(10, 0), 15, 15);
        charaTemplate[10][0].setImageData(1, myImage.getCharaImage(10, 1), 15, 15);
        charaTemplate[10][1] = new ImageObject(apc);
        charaTemplate[10][1].setImageData(0, myImage.getCharaImage(10, 2), 14, 5);
        charaTemplate[10][2] = new ImageObject(apc);
        charaTemplate[10][2].setImageData(0, myImage.getCharaImage(10, 2), 14, 5);
        charaTemplate[11][0] = new ImageObject(apc);
        charaTemplate[11][0].setImageData(0, myImage.getCharaImage(11, 0), 15, 15);
        charaTemplate[11][0].setImageData(1, myImage.getCharaImage(11, 1), 15, 15);
        charaTemplate[11][1] = new ImageObject(apc);
        charaTemplate[11][1].setImageData(0, myImage.getCharaImage(11, 2), 14, 5);
        charaTemplate[11][2] = new ImageObject(apc);
        charaTemplate[11][2].setImageData(0, myImage.getCharaImage(11, 2), 14, 5);
        charaTemplate[12][0] = new ImageObject(apc);
        charaTemplate[12][0].setImageData(0, myImage.getCharaImage(12, 0), 16, 16);
        charaTemplate[12][0].setImageData(1, myImage.getCharaImage(12, 1), 16, 16);
        charaTemplate[12][1] = new ImageObject(apc);
        charaTemplate[12][1].setImageData(0, myImage.getCharaImage(12, 2), 6.5, 3);
        charaTemplate[13][0] = new ImageObject(apc);
        charaTemplate[13][0].setImageData(0, myImage.getCharaImage(13, 0), 60, 50);
        charaTemplate[13][0].setImageData(1, myImage.getCharaImage(13, 1), 60, 50);
        charaTemplate[13][1] = new ImageObject(apc);
        charaTemplate[13][1].setImageData(0, myImage.getCharaImage(13, 2), 34, 17);
        charaTemplate[13][1].setImageData(1, myImage.getCharaImage(13, 3), 34, 22);
        charaTemplate[14][0] = new ImageObject(apc);
        charaTemplate[14][0].setImageData(0, myImage.getCharaImage(14, 0), 17, 17);
        charaTemplate[14][0].setImageData(1, myImage.getCharaImage(14, 1), 21, 17);
        charaTemplate[14][0].setImageData(2, myImage.getCharaImage(14, 2), 23, 17);
        charaTemplate[14][0].setImageData(3, myImage.getCharaImage(14, 3), 23, 17);
        charaTemplate[14][0].setImageData(4, myImage.getCharaImage(14, 4), 17, 17);
        charaTemplate[14][0].setImageData(5, myImage.getCharaImage(14, 5), 17, 27);
        charaTemplate[14][1] = new ImageObject(apc);
        charaTemplate[14][1].setImageData(0, myImage.getCharaImage(14, 6), 21, 30);
        charaTemplate[15][0] = new ImageObject(apc);
        charaTemplate[15][0].setImageData(0, myImage.getCharaImage(15, 0), 29, 29);
        charaTemplate[16][0] = new ImageObject(apc);
        charaTemplate[16][0].setImageData(0, myImage.getCharaImage(16, 0), 32, 45);
        charaTemplate[16][0].setImageData(1, myImage.getCharaImage(16, 1), 32, 90);
        charaTemplate[16][1] = new ImageObject(apc);
        charaTemplate[16][1].setImageData(0, myImage.getCharaImage(16, 2), 16, 30);
        charaTemplate[16][1].setImageData(1, myImage.getCharaImage(16, 2), 16, 75);
        charaTemplate[16][1].setImageData(2, myImage.getCharaImage(16, 3), 16, 35);
        charaTemplate[16][1].setImageData(3, myImage.getCharaImage(16, 3), 16, 80);
        charaTemplate[17][0] = new ImageObject(apc);
        charaTemplate[17][0].setImageData(0, myImage.getCharaImage(17, 0), 43, 44);
        charaTemplate[17][0].setImageData(1, myImage.getCharaImage(17, 1), 63, 44);
        charaTemplate[17][0].setImageData(2, myImage.getCharaImage(17, 2), 61, 44);
        charaTemplate[17][0].setImageData(3, myImage.getCharaImage(17, 3), 82, 44);
        charaTemplate[17][0].setImageData(4, myImage.getCharaImage(17, 4), 30, 51);
        charaTemplate[17][0].setImageData(5, myImage.getCharaImage(17, 5), 66, 44);
        charaTemplate[18][0] = new ImageObject(apc);
        charaTemplate[18][0].setImageData(0, myImage.getCharaImage(18, 0), 20, 20);
        charaTemplate[18][0].setImageData(1, myImage.getCharaImage(18, 1), 19, 30);
        charaTemplate[18][0].setImageData(2, myImage.getCharaImage(18, 2), 18, 32);
        charaTemplate[18][0].setImageData(3, myImage.getCharaImage(18, 3), 19, 17);
        charaTemplate[18][0].setImageData(4, myImage.getCharaImage(18, 4), 37, 17);
        charaTemplate[18][1] = new ImageObject(apc);
        charaTemplate[18][1].setImageData(0, myImage.getCharaImage(18, 5), 32, 5);
    }

    /**
     * No bounds check; unfilled slots return null.
     */
    public ImageObject getCharaTemplate(int tmpNo, int no) {
        return charaTemplate[tmpNo][no];
    }

    public void randomDot(int x, int y, Color c1s, Color c1e, Color c2s, Color c2e, int dotnum, int size, double dot_disM, int kind, double yd) {
        // Same burst with no base velocity.
        randomDot(x, y, 0, 0, c1s, c1e, c2s, c2e, dotnum, size, dot_disM, kind, yd);
    }

    /**
     * Makes dotnum dots at x,y, each with a random direction and a speed of dot_disM times
     * 0.5..1.5 plus xd,yd; yd2 becomes each dot's y3.
     */
    public void randomDot(int x, int y, double xd, double yd, Color c1s, Color c1e, Color c2s, Color c2e, int dotnum, int size, double dot_disM, int kind, double yd2) {
        double maxAngle = 6.2831853071795862;
        for (int i = 0; i < dotnum; i++) {
            double a = maxAngle * Math.random();
            double dis = dot_disM * (Math.random() + 0.5);
            Effect ef = new Effect(Effect.TYPE_DOT, kind, size, apc);
            ef.apFirst(x, y, Math.cos(a) * dis + xd, Math.sin(a) * dis + yd);
            ef.setColor1(c1s, c1e);
            ef.setColor2(c2s, c2e);
            ef.y3 = yd2;
        }
    }

    /**
     * Each dot starts offset from x,y against its velocity by dis*size pixels (16.16), so the dots
     * move inward toward the point.
     */
    public void randomDotD(int x, int y, Color c1s, Color c1e, Color c2s, Color c2e, int dotnum, int size, double dot_disM, int kind) {
        double maxAngle = 6.2831853071795862;
        for (int i = 0; i < dotnum; i++) {
            double a = maxAngle * Math.random();
            double dis = dot_disM * (Math.random() + 0.5);
            Effect ef = new Effect(Effect.TYPE_DOT, kind, size, apc);
            ef.apFirst(x - (int) (Math.cos(a) * dis * size * 65536.0), y - (int) (Math.sin(a) * dis * size * 65536.0), Math.cos(a) * dis, Math.sin(a) * dis);
            ef.setColor1(c1s, c1e);
            ef.setColor2(c2s, c2e);
        }
    }

    /**
     * Receives input events, panel menu items and script register reads and writes, and acts on
     * the outer applet's state. Its SFR fields hold the selections (character, flag, magic, dojo)
     * that later reads and writes use.
     */
    class MyListener implements KeyListener, StatusListener, ScriptRunManager, MouseListener, MouseMotionListener {
        public MainApplet applet = null;

        @Override
        public void mouseClicked(MouseEvent e) {
            // A click returns keyboard focus to the game screen; on the idle title it opens the
            // menu panel.
            screenPanel.requestFocusInWindow();
            if (gameStatus == GS_OP && subStatus == 0) {
                subStatus = 1;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Counts as a click for the next frame's justClick.
            justClick2 = true;
            if (gameStatus == GS_EDITOR) {
                // Block placement: the right button places piece 0 with attribute 24, otherwise
                // the selected piece and attribute.
                if (subStatus == 0) {
                    pushMouse = true;
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        pushMouseL = true;
                    }
                    field.setBlockData(curX, curY, 1, 1, pushMouseL ? 0 : piece, pushMouseL ? 24 : attri);
                } else if (subStatus == 4) {
                    // Asks for the frames to the next path point; cancelling leaves the path
                    // unchanged.
                    String sstm = (String) JOptionPane.showInputDialog(
                            applet, "位置は、"
                            + (mfNum > 0 ? "(" + lastMfX[mfNum - 1] + "," + lastMfY[mfNum - 1] + ")" + "→" : "")
                            + "(" + curX + "," + curY + ")\r\n次のブロックへの移動時間を入力。位置を再定義するならキャンセル",
                            "移動床定義", JOptionPane.QUESTION_MESSAGE, null, null, "120"
                    );
                    if (sstm != null) {
                        try {
                            int st = Integer.parseInt(sstm);
                            if (st <= 0) {
                                throw new Exception("0以下は不可");
                            }
                            // The position and time are stored at index mfNum first, so a point
                            // past the arrays fails before mfScript is extended.
                            lastMfX[mfNum] = curX;
                            lastMfY[mfNum] = curY;
                            maxMfCnt[mfNum] = st;
                            mfNum++;
                            mfScript += ("," + curX + "," + curY + "," + st);
                        } catch (Exception e2) {
                            JOptionPane.showMessageDialog(applet, e2, "書式ミス", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } else if (subStatus == 6 || subStatus == 5) {
                    // Clicking during a test run first restores the field from lastMapScript, then
                    // starts a new run from the clicked cell.
                    if (subStatus == 5) {
                        scriptRunner.throwScript(lastMapScript);
                        for (int cnt = 0; cnt < 8; cnt++) {
                            scriptRunner.render();
                        }
                        subStatus = 0;
                    }
                    // Snapshot taken before the run so it can be restored when the run ends.
                    lastMapScript = field.getFieldSptData();
                    // block coordinates to 16.16 fixed-point pixel position
                    liese.x = (curX << 16) * 16;
                    liese.y = (curY << 16) * 16;
                    liese.x2 = liese.y2 = 0;
                    liese.ctrl = MyChara.CTRL_PLAYER;
                    subStatus = 5;
                    field.resetMoveFieldMovement();
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Releasing any button stops drag painting; only the right button clears the erase
            // mode.
            if (gameStatus == GS_EDITOR) {
                pushMouse = false;
                if (e.getButton() == MouseEvent.BUTTON3) {
                    pushMouseL = false;
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        /**
         * Editor cursor tracking; clamping keeps the cell inside the field. Example: x=100 with
         * the camera at 32 px gives cell (100+32)/16=8.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            if (gameStatus == GS_EDITOR) {
                // The inverse of editDraw's cursor, kept within the field.
                int x = Math.max(0, Math.min(field.getWidth() - 1, (e.getX() - GS[0] + (camera.x >> 16)) / 16));
                int y = Math.max(0, Math.min(field.getHeight() - 1, (e.getY() - GS[1] + (camera.y >> 16)) / 16));
                // A drag with the button held paints each new cell as a press does.
                if (pushMouse && subStatus == 0 && (x != curX || y != curY)) {
                    field.setBlockData(x, y, 1, 1, pushMouseL ? 0 : piece, pushMouseL ? 24 : attri);
                }
                curX = x;
                curY = y;
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Drags follow the same path as moves.
            mouseMoved(e);
        }
        /**
         * Arguments of one multi-argument write collect in ss; ssIndex counts them and resets when
         * a different id arrives or the write completes.
         */
        public static final int MAX_SFR_STACKER = 64;
        private ScriptRate.DataCapsule[] ss = new ScriptRate.DataCapsule[MAX_SFR_STACKER];
        private int sfrID = -1;
        private int ssIndex = 0;
        /**
         * Number of the last character created by CH_AP, read back through SFR 264 or 326.
         */
        private int lastChara = -1;
        private int flagGet = 0;
        private int midx;
        private int charaID = -1;
        private int dojoX = -1;
        private int dojoY = -1;
        private int dojoStg = -1;
        private int dojoID = -1;
        private int dojoBGM = -1;
        private int dtimeID = 0;
        private String dojoName = "";
        private int lv_liese = 1;
        private int exp_liese = 0;
        private int[] exp_magic = new int[15];
        private int[] lv_magic = new int[15];
        private int gettTime = 0;
        private int mem1 = 0;
		//KeyListener
		public void keyPressed(KeyEvent e){
			// Key commands depend on gameStatus; after the switch, any key on the idle title opens
			// the menu panel.
			switch(e.getKeyCode()){
			case KeyEvent.VK_N:
				// N: new game from the title menu, the title from game over, or reading a script
				// in the editor (state 3, which waits for panel text).
				if(gameStatus==GS_OP&&subStatus==1){
					gameInitialStart();
				}else if(gameStatus==GS_GAMEOVER){
					if(subStatus==0){
						subStatus = 2;
						fcnt=mfcnt=GAMEOVER_FADE_CNT1;
						fadein=false;
					}
				}else if(gameStatus==GS_EDITOR){
					if(JOptionPane.showConfirmDialog(applet,
							"読み込みます。「spt/editorRead.spt」から読み込まれます。\r\n" +
							"\r\n" +
							"現在の内容は破棄されます！！\r\n" +
							"よろしいですか？",
							"確認",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION){
						subStatus = 3;
					}
				}
				break;
			case KeyEvent.VK_SPACE:
				// Space toggles pause, but only from the normal play state, so menus and stage
				// changes cannot be paused.
				if(gameStatus==GS_PLAY&&subStatus==0){
					gameStatus=GS_PAUSE;
				}else if(gameStatus==GS_PAUSE&&subStatus==0){
					gameStatus=GS_PLAY;
					runScript=true;
				}
				break;
			case KeyEvent.VK_Z:
				if(gameStatus==GS_OP&&subStatus==1){
					gameCookieStart();
				}
				break;
			case KeyEvent.VK_M:
				if(gameStatus==GS_EDITOR){
					// M copies the field's script into the panel for saving.
					int result=JOptionPane.showConfirmDialog(applet,
						"保存します。「spt/editorWrite.spt」に書き込まれます。\r\n" +
						"よろしいですか？",
						"確認",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					if(result==JOptionPane.YES_OPTION){
						// subStatus turns to 1 only once the text is in the panel; a failure is
						// shown and leaves the editor as it was.
						try{
							opPanel.setPassText(field.getFieldSptData());
							subStatus=1;
						}catch(Exception e1){
							e1.printStackTrace();
							JOptionPane.showMessageDialog(applet, e1, "書き込み失敗", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				break;
			case KeyEvent.VK_K:
				if(gameStatus==GS_EDITOR){
					// K resizes the field from "width,height" and widens the camera range to
					// match; bad input is reported and the field is left as it was.
					String str=(String)JOptionPane.showInputDialog(applet,
						"サイズを「横幅,縦幅」で入力",
						"サイズ変更",JOptionPane.QUESTION_MESSAGE,
						null,null,
						field.getWidth()+","+field.getHeight());
					if(str!=null){
						int separator=str.indexOf(",");
						if(separator<0){
							JOptionPane.showMessageDialog(applet, "「,」なし", "入力ミス", JOptionPane.ERROR_MESSAGE);
						}else{
							String wstr=str.substring(0, separator);
							String hstr=str.substring(separator+1);
							try{
								int width=Integer.parseInt(wstr);
								int height=Integer.parseInt(hstr);
								field.resize(width, height);
								camera.setCameraWork(0,0,width*16,height*16);
							}catch(Exception e1){
								JOptionPane.showMessageDialog(applet, e1, "書式ミス", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
				break;
			case KeyEvent.VK_P:
				// The Liese test run: placement picks her spot, and P again goes back to block
				// placement with the field as it was before the run.
				if(gameStatus==GS_EDITOR){
					if(subStatus==0){
						subStatus = 6;
					}else if(subStatus==5){
						scriptRunner.throwScript(lastMapScript);
						for(int i=0;i<8;i++)scriptRunner.render();
						subStatus = 0;
					}else if(subStatus==6){
						subStatus = 0;
					}
				}
				break;
			case KeyEvent.VK_B:
				if(gameStatus==GS_EDITOR){
					// B runs the field's image detection and prints a confirmation to the console.
					field.detectAllImage();
					System.out.println("確定！");
				}
				break;
			case KeyEvent.VK_R:
				// R on the game-over screen in mode 1 resumes from the last password as mode 0.
				if(gameStatus==GS_GAMEOVER&&subStatus==0&&gameMode==1){
					subStatus = 1;
					fcnt=mfcnt=GAMEOVER_FADE_CNT1;
					fadein=false;
					gameMode = 0;
				}
				break;
			case KeyEvent.VK_T:
				// T during pause fades out (state 1), and control() then returns to the title; in
				// the editor it puts the moving-floor script in the panel and waits in state 2.
				if(gameStatus==GS_PAUSE){
					if(subStatus==0){
						subStatus=1;
						fcnt=mfcnt=32;
						fadein = false;
					}
				}else if(gameStatus==GS_EDITOR){
					opPanel.setPassText(field.getMoveFieldScript());
					subStatus = 2;	//読み込み待機
				}
				break;
			case KeyEvent.VK_Y:
				if(gameStatus==GS_EDITOR){
					if(subStatus==0){
						// Y first asks for the floor size and starts recording the path (state 4);
						// Y again asks for the block type, ends the script with -1 and, once
						// confirmed, rebuilds every moving floor by running the old and new
						// definitions together.
						String bs=(String)JOptionPane.showInputDialog(applet,
							"ブロックの幅を入力",
							"移動床定義",JOptionPane.QUESTION_MESSAGE,
							null,null,
							"8,4");
						if(bs!=null){
							mfScript="\tRBSTR\tMBLC\t";
							int separator=bs.indexOf(",");
							if(separator<0){
								JOptionPane.showMessageDialog(applet, "「,」足りない", "入力ミス", JOptionPane.ERROR_MESSAGE);
							}else{
								String isstr=bs.substring(0, separator);
								String smstr=bs.substring(separator+1);
								try{
									mfWidth=Integer.parseInt(isstr);
									mfHeight=Integer.parseInt(smstr);
									mfScript+=mfWidth+","+mfHeight;
									subStatus=4;
									mfNum=0;
									JOptionPane.showMessageDialog(applet,
										"続けて移動先をクリックしていく。\r\n" +
										"終わるときは[Y]",
										"移動床定義",JOptionPane.PLAIN_MESSAGE);
								}catch(Exception e1){
									JOptionPane.showMessageDialog(applet, e1, "書式ミス", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}else if(subStatus==4){
						String tstr=(String)JOptionPane.showInputDialog(applet,
							"ブロックタイプを入力",
							"移動床定義",JOptionPane.QUESTION_MESSAGE,
							null,null,
							"0");
						if(tstr!=null){
							try{
								mfScript+=","+Integer.parseInt(tstr)+",-1\r\n";
								if(JOptionPane.showConfirmDialog(applet,
									"最終確認。一度確定すると、消すのが面倒です。\r\n" +
									"追加してよろしいですか？",
									"移動床定義",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION){
									mfScript=field.getMoveFieldScript()+mfScript;
									System.out.println(mfScript);
									field.resetMoveField();
									scriptRunner.throwScript("#SCRIPT_START\r\n"+mfScript+"\r\n\tEND");
									for(int i=0;i<8;i++)scriptRunner.render();
								}
								subStatus=0;
							}catch(Exception e1){
								e1.printStackTrace();
								JOptionPane.showMessageDialog(applet, e1, "書式ミス", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
				break;
			case KeyEvent.VK_I:
				if(gameStatus==GS_EDITOR){
					attri--;
					if(attri<0)attri=24;
				}
				break;
			case KeyEvent.VK_O:
				if(gameStatus==GS_EDITOR){
					attri++;
					if(attri>24)attri=0;
				}
				break;
			case KeyEvent.VK_8:
				if(gameStatus==GS_EDITOR){
					// 8 and 9 cycle the piece through 0..9 with wrap-around.
					piece--;
					if(piece<0)piece=9;
				}
				break;
			case KeyEvent.VK_9:
				if(gameStatus==GS_EDITOR){
					piece++;
					if(piece>9)piece=0;
				}
				break;
			case KeyEvent.VK_L:
				if(gameStatus==GS_EDITOR){
					// L sets the background colour from "R,G,B"; numbers outside 0..255 make the
					// Color constructor throw, which is reported.
					String colorList=(String)JOptionPane.showInputDialog(applet,
						"背景色を「R,G,B」で入力",
						"背景色変更",JOptionPane.QUESTION_MESSAGE,
						null,null,
						field.getBackColor().getRed()+","+
						field.getBackColor().getGreen()+","+
						field.getBackColor().getBlue());
					if(colorList!=null){
						int separator1=colorList.indexOf(",");
						int separator2=colorList.indexOf(",",separator1+1);
						if(separator2<0){
							JOptionPane.showMessageDialog(applet, "「,」足りない", "入力ミス", JOptionPane.ERROR_MESSAGE);
						}else{
							String rstr=colorList.substring(0, separator1);
							String gstr=colorList.substring(separator1+1, separator2);
							String bstr=colorList.substring(separator2+1);
							try{
								field.setBackColor(new Color(Integer.parseInt(rstr),Integer.parseInt(gstr),Integer.parseInt(bstr)));
							}catch(Exception e1){
								JOptionPane.showMessageDialog(applet, e1, "書式ミス", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
				break;
			}
			if(gameStatus==GS_OP&&subStatus==0){
				subStatus = 1;
			}
    	}
		public void keyReleased(KeyEvent e){
			switch(e.getKeyCode()){
			}
		}
		public void keyTyped(KeyEvent e){}

		//StatusListener
		public void statusEntered(MouseEvent e, int item, int menu){
			// Only menu 0 is handled; each item first plays system sound 0.
			screenPanel.requestFocusInWindow();
			switch (menu) {
				case 0:
					mySound.playSystemWave(0,1.0);
					switch (item) {
						case ST_OP_GAME_INIT_START:
							if (gameStatus!=GS_EDITOR) gameInitialStart();
							break;
						case ST_OP_GAME_START:
							if (gameStatus!=GS_EDITOR) gameCookieStart();
							break;
						case ST_OP_GAME_PASS_START:
							if (gameStatus!=GS_EDITOR) gamePassStart();
							else{
								// In the editor the same button runs the panel text as a script:
								// state 2 replaces the moving floors first, state 3 adds to the
								// field.
								if(subStatus==2){
									field.resetMoveField();
									scriptRunner.throwScript("#SCRIPT_START\r\n"+opPanel.getPassText()+"\r\n\tEND");
									for(int i=0;i<8;i++)scriptRunner.render();
									subStatus=0;
								}else if(subStatus==3){
									scriptRunner.throwScript("#SCRIPT_START\r\n"+opPanel.getPassText()+"\r\n\tEND");
									for(int i=0;i<8;i++)scriptRunner.render();
									subStatus=0;
								}
							}
							break;
						case ST_OP_GAME_CLOSE_PASS:
							if (gameStatus!=GS_EDITOR) {
								subStatus=0;
							}else{
								subStatus=0;
							}
							break;
						case ST_PLAY_SAVE_OK:
							// OK after the final password starts the closing state 102 with 100
							// frames left.
							if(subStatus==101){
								subStatus = 102;
								messageBox[0].hide();
								edcnt = 3000;
							}else{
								subStatus=0;
							}
							break;
						case ST_NAME_DETECT:	//名前入力の終了
							nameBox.typing=false;
							break;
					}
					break;
			}
		}

		/**
		 * Returns the register selected by code+256, using the same numbers as RPL_LIST. Character
		 * registers read the character picked by SFR 287; some report -1 when it is missing,
		 * others leave the capsule as constructed. Unknown codes throw.
		 */
		public ScriptRate.DataCapsule getSFR(int code)throws ScriptException{
			ScriptRate.DataCapsule ret = new ScriptRate.DataCapsule();
			switch(code+256){
			case 288:
				{
					MyChara chara = findChara(charaID);
					ret.type = 1;
					// Positions are returned in pixels as doubles.
					if(chara != null)ret.d = chara.x * 1.0/65536;
					else ret.d = -1;
				}
				break;
			case 289:
				{
					MyChara chara = findChara(charaID);
					ret.type = 1;
					if(chara != null)ret.d = chara.y * 1.0/65536;
					else ret.d = -1;
				}
				break;
			case 314:
				{
					MyChara chara = findChara(charaID);
					ret.type = 1;
					if(chara != null)ret.d = chara.x2;
				}
				break;
			case 315:
				{
					MyChara chara = findChara(charaID);
					ret.type = 1;
					if(chara != null)ret.d = chara.y2;
				}
				break;
			case 311:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = (chara.toRight)?1:0;
				}
				break;
			case 304:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.motion;
				}
				break;
			case 305:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.acnt;
				}
				break;
			case 291:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.ctrl;
					else ret.i = -1;
				}
				break;
			case 306:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.v0;
				}
				break;
			case 307:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.v1;
				}
				break;
			case 308:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.v2;
				}
				break;
			case 309:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.v3;
				}
				break;
			case 310:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.v4;
				}
				break;
			case 317:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = (chara.through)?1:0;
				}
				break;
			case 292:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.key;
					else ret.i = -1;
				}
				break;
			case 324:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = (chara.invisible)?1:0;
				}
				break;
			case 290:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = (chara.hitEnable)?1:0;
					else ret.i = -1;
				}
				break;
			case 349:
				{
					MyChara chara = findChara(charaID);
					if(chara != null){
						ret.i =(chara.ctype==MyChara.TYPE_LIESE)?apc.li_mlife:MyChara.LIFE[chara.ctype];
					}
					else ret.i = -1;
				}
				break;
			case 318:
				{
					MyChara chara = findChara(charaID);
					if(chara != null)ret.i = chara.life;
				}
				break;
			case 331:
				ret.type = 2;
				ret.s = playerName;
				break;
			case 287:
				ret.i = charaID;
				break;
			case 320:
				ret.i = (canTalk)?1:0;
				break;
			case 335:
				ret.i = gameMode;
				break;
			case 282:
				ret.i = (getEventFlag(flagGet))?1:0;
				break;
			case 334:
				ret.i = playTime;
				break;
			case 338:
				ret.i = dojoID;
				break;
			case 340:
				ret.type = 2;
				ret.s = dojoName;
				break;
			case 339:
				ret.i = dojoBGM;
				break;
			case 332:
				ret.i = dojoTime[dtimeID];
				break;
			case 342:
				ret.type = 2;
				ret.s = getTimeString(dojoTime[dtimeID]);
				break;
			case 341:
				ret.type = 2;
				ret.s = nameBox.getText();
				break;
			case 347:
				ret.i = (playerName.equals(""))?1:0;
				break;
			case 346:
				ret.i = (eventFlag[3]>>28)&0xf;
				break;
			case 336:
				ret.type = 2;
				ret.s = getTimeString(gettTime);
				break;
			case 348:
				ret.i = bs_getMagicLv(midx);
				break;
			case 284:
				ret.i = (midx>=0&&midx<15)?apc.li_magic[midx]:0;
				break;
			case 285:
				ret.i = isCharaAllDead()?1:0;
				break;
			case 263:
				// Reports 0 once per click and clears the click, so one click can be consumed only
				// once.
				ret.i = (justClick)?0:1;
				justClick = false;
				break;
			case 264:
			case 326:
				ret.i = lastChara;
				break;
			case 345:
				ret.i = mem1;
				break;
			case 330:
				ret.i = (nameBox.typing)?1:0;
				break;
			default:
				throw new ScriptException("<get>こんなIDのSFRはない！"+code, 5);
			}
			return ret;
		}

    //SFR受信
    public void setSFR(int id, ScriptRate.DataCapsule capsule) throws ScriptException{
      // Consecutive writes to the same id collect their values in ss until the case has enough, so
      // a multi-argument register is written once per argument, in order.
      if(id!=this.sfrID) this.ssIndex=0;//IDが変わっていたらssIndexを初期化
      ss[ssIndex]=capsule;
      ssIndex++;
      switch(id+256){
        // Listed first, but like any default it only catches ids no case matches; sfrID is then
        // not updated.
        default:
          throw new ScriptException(
           "<set>こんなIDのSFRはない！" + id + ":" + capsule,5);
          
        case 256:
          bfFlag=capsule.i==0;
          ssIndex=0;
          break;
        
        // Needs four values, the camera work area passed to setCameraWork.
        case 257:
          if(ssIndex>=4){
            camera.setCameraWork(ss[0].i,ss[1].i,ss[2].i,ss[3].i);
            ssIndex=0;
          }
          break;
        
        case 258:
          // Six values: width and height in blocks, an RGB background and a flag in bit 0; the
          // camera covers the new size in pixels.
          if(ssIndex>=6){
            field.setFieldSize(ss[0].i, ss[1].i,
             new Color(ss[2].i, ss[3].i, ss[4].i),
             (ss[5].i&1)!=0);
            camera.setCameraWork(0,0,ss[0].i * 16,ss[1].i * 16);
            ssIndex=0;
          }
          break;
        
        case 343:
          if(ssIndex>=2){
            field.setSwitchPushed(ss[0].i, ss[1].i != 0);
            ssIndex=0;
          }
          break;
        
        case 259:
          field.setBlockData(capsule.s);
          ssIndex=0;
          break;
        
        case 260:
          field.setAttributeData(capsule.s);
          ssIndex=0;
          break;
        
        case 261:
          if(capsule.i<0)mySound.stopMidi();
          else mySound.playMidi(capsule.i);
          ssIndex=0;
          break;
        
        case 262:
          if(ssIndex>=3){
            mySound.playWave(ss[0].i,ss[1].i,ss[2].d);
            ssIndex=0;
          }
          break;
        
        case 264:
        case 326:
          // Six values: x and y tile, type, two more numbers and a script label. Type 0 is refused
          // and only printed. One type always gets number 1; others take nextCharaIndex. 326 also
          // makes a dot burst.
          if(ssIndex>=6){
            if(ss[2].i!=0){
              addChara(new MyChara(ss[2].i,ss[0].i*16,ss[1].i*16,
               ss[3].i,ss[4].i,MyChara.CTRL_AUTO,nextCharaIndex,ss[5].s,apc));
              if(ss[2].i==MyChara.TYPE_ROSA){
                lastChara=1;//リースは固定
              }else{
                lastChara=nextCharaIndex;
                nextCharaIndex++;
              }
              if(id+256==326){
                randomDot(ss[0].i * 16 * 65536,ss[1].i * 16 * 65536,
                 Color.white,Color.black,Color.white,Color.black,10,30,8,6,0);
              }
            }else{
              System.out.println("CH_AP:リースは出てきてはいけない。");
            }
            ssIndex=0;
          }
          break;
        
        case 265:
          if(ssIndex>=3){
            MyChara mchr= findChara(ss[0].i);
            if(mchr!=null){
              // These coordinates are in pixels, shifted into 16.16.
              mchr.x=(ss[1].i)<<16;//対象座標はマップ座標系
              mchr.y=(ss[2].i)<<16;
              mchr.y2=0;
              mchr.x2=0;
            }
            ssIndex=0;
          }
          break;
        
        case 266:
          if(ssIndex>=2){
            MyChara mchr= findChara(ss[0].i);
            if(mchr!=null){
              mchr.ctrl=ss[1].i;
            }
            ssIndex=0;
          }
          break;
        
        case 267:
          if(ssIndex>=2){
            MyChara mchr= findChara(ss[0].i);
            if(mchr!=null&& mchr.ctrl==MyChara.CTRL_SCRIPT){
              mchr.key=ss[1].i;
            }
            ssIndex=0;
          }
          break;
        
        case 268:
          camera.mode=capsule.i;
          ssIndex=0;
          break;
        
        case 269:
          // Variable length, ending when the last value is negative: two leading values, x,y,time
          // triples, a type and the end marker. Example: 10 values hold 2 triples, giving ints of
          // length 6.
          if(ssIndex>2 && ss[ssIndex-1].i<0){
            int[] ints=new int[ssIndex-4];
            for(int i=2; i<ssIndex-2; i+=3){
              ints[i-2]=ss[i].i*16;
              ints[i+1-2]=ss[i+1].i*16;
              ints[i+2-2]=ss[i+2].i;
            }
            field.addMoveField(new MoveField(ss[0].i,ss[1].i,ints,
             ss[ssIndex-2].i,ss[ssIndex-1].i==-1,apc));
            ssIndex=0;
          }
          break;
        
        case 270:
          if(ssIndex>=3){
            moveMap(ss[0].i,ss[1].i,ss[2].i);
            ssIndex=0;
          }
          break;
        
        case 271:
          if(ssIndex>=6){
            field.addInterruptArea(new InterruptArea(ss[0].i*16,ss[1].i*16,
             ss[2].i*16, ss[3].i*16, ss[4].s, ss[5].i,apc));
            ssIndex=0;
          }
          break;
        
        case 272:
          if(ssIndex>=2){
            // The save point is the centre of the tile: tile*16+8 px.
            field.saveX=ss[0].i*16+8;
            field.saveY=ss[1].i*16+8;
            if(doModification){
              liese.x=field.saveX << 16;
              liese.y=field.saveY << 16;
              System.out.println("座標修正");
            }
            ssIndex=0;
          }
          break;
        
        case 273:
          if(ssIndex>=5){
            field.setBlockData(
             ss[0].i, ss[1].i, ss[2].i,
             ss[3].i, Field.toNum(ss[4].s.charAt(0)),
             Field.toNum(ss[4].s.charAt(1)));
            ssIndex = 0;
          }
          break;
        
        case 274:
          if(ssIndex>=4){
            field.setBlockInvisible(ss[0].i, ss[1].i, ss[2].i, ss[3].i);
            ssIndex = 0;
          }
          break;
        
        case 275:
          field.setMoveFieldInvisible(ss[0].i);
          ssIndex= 0;
          break;
        
        case 276:
          field.dark=capsule.i!=0;
          ssIndex=0;
          break;
        
        case 277:
          if(ssIndex>=4){
            // A negative block count places the gate silently and is made positive; otherwise
            // field sound 3 plays.
            if(ss[3].i<0){
              ss[3].i *= -1;
            }else{
              mySound.playFieldWave(3,1);
            }
            field.setBlockData(
             ss[0].i, ss[1].i, ss[2].i,
             ss[3].i, 0, 24);
            ssIndex = 0;
          }
          break;
        
        case 278:
          if(ssIndex>=4){
            if(ss[3].i<0){
              ss[3].i *= -1;
            }else{
              mySound.playFieldWave(3,1);
            }
            field.setBlockData(
             ss[0].i, ss[1].i, ss[2].i,
             ss[3].i, 1, 11);
            ssIndex = 0;
          }
          break;
        
        case 279:
          if(ssIndex>=2){
            MyChara mchr= findChara(ss[0].i);
            if(mchr!=null){
              mchr.hitEnable=ss[1].i!=0;
            }
            ssIndex=0;
          }
          break;
        
        case 280:
          setEventFlag(capsule.i);
          this.ssIndex=0;
          break;
        
        case 281:
          downEventFlag(capsule.i);
          this.ssIndex=0;
          break;
        
        case 282:
          flagGet=capsule.i;
          this.ssIndex=0;
          break;
        
        case 283:
          if(ssIndex>=3){
            if(gameMode!=2 || bs_getMagicLv(ss[0].i)>0){
              field.addMagicItem(new MagicItem(ss[0].i,
               ss[1].i*16<<16,ss[2].i*16<<16,apc));
            }
            ssIndex=0;
          }
          break;
        
        case 284:
          midx=capsule.i;
          this.ssIndex=0;
          break;
        
        case 285:
          if(capsule.i==99 || capsule.i==111){
            deadChara(capsule.i==99);
          }
          this.ssIndex=0;
          break;
        
        case 286:
          if(capsule.i==99) nullChara();
          this.ssIndex=0;
          break;
        
        case 287:
          charaID=capsule.i;
          this.ssIndex=0;
          break;
        
        case 288:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.x=(int)(((capsule.type==0)?capsule.i:capsule.d)*65536);
            }
            this.ssIndex=0;
          }
          break;
        
        case 289:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.y=(int)(((capsule.type==0)?capsule.i:capsule.d)*65536);
            }
            this.ssIndex=0;
          }
          break;
        
        case 290:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.hitEnable = capsule.i != 0;
              mchr.dmgcnt = 0;
            }
            this.ssIndex=0;
          }
          break;
        
        case 291:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.ctrl=capsule.i;
              mchr.key=0;
            }
            this.ssIndex=0;
          }
          break;
        
        case 292:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.key=capsule.i;
            }
            this.ssIndex=0;
          }
          break;
        
        case 293:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.key&=~(capsule.i);
            }
            this.ssIndex=0;
          }
          break;
        
        case 294:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.key|=(capsule.i);
            }
            this.ssIndex=0;
          }
          break;
        
        case 295:
          // Collects a speaker, any number of text lines and finally an integer box index; the
          // first int-typed value ends the message. Example: speaker, two lines and 0 give two
          // lines in the top box.
          if(ssIndex>1 && ss[ssIndex-1].type==0){
            String[] msi=new String[ssIndex-2];
            for(int i=0; i<msi.length; i++) msi[i]=ss[i+1].s;
            messageBox[ss[ssIndex-1].i].setMessage(ss[0].s,msi);
            ssIndex = 0;
          }
          break;
        
        case 296:
          messageBox[capsule.i].hide();
          ssIndex = 0;
          break;
        
        case 297:
          charaAllStop(capsule.i==0);
          ssIndex = 0;
          break;
        
        case 298:
          flashField(capsule.i);
          ssIndex = 0;
          break;
        
        case 299:
          if(ssIndex>=5){
            // Persons stand centred on the tile in x and at the tile's bottom edge in y.
            personList.insertNext(new BiListObject(new Person(
             (ss[0].i*16+8)<<16,
             ((ss[1].i+1)*16)<<16,
             ss[2].i,ss[3].s,ss[4].i==0,apc)));
            ssIndex=0;
          }
          break;
        
        case 300:
          talkEnd();
          this.ssIndex=0;
          break;
        
        case 301:
          if(ssIndex>=5){
            // Every coordinate is a tile centre in 16.16.
            crystal=new Crystal(ss[0].i*16+8<<16,ss[1].i*16+8<<16,
             ss[2].i*16+8<<16,ss[3].i*16+8<<16,ss[4].i!=0,apc);
            ssIndex=0;
          }
          break;
        
        case 302:
          if(ssIndex >= 2){
            field.moveFieldEnable(ss[0].i,ss[1].i);
            ssIndex=0;
          }
          break;
        
        case 303:
          field.moveFieldAllTStop(ss[0].i!=0);
          ssIndex=0;
          break;
        
        case 304:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.motion=capsule.i;
              mchr.acnt=0;
            }
            ssIndex=0;
          }
          break;
        
        case 305:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.acnt=capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 306:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.v0=capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 307:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.v1=capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 308:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.v2=capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 309:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.v3=capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 310:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.v4=capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 311:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              mchr.toRight = capsule.i >= 1;
            }
            ssIndex=0;
          }
          break;
        
        case 312:
          if(ssIndex>=2){
            MyChara mchr= findChara(charaID);
            if(mchr != null){
              // Sets image id ss[1] on part ss[0] of the selected character.
              mchr.io[ss[0].i].imId = ss[1].i;
            }
            ssIndex=0;
          }
          break;
        
        case 313:
          // 21 values for randomDot: position, velocity, four colours as RGB triples, count, size,
          // spread, kind and y3; each numeric value may be int or double.
          if(ssIndex>=21){
            randomDot((int)((ss[0].type==0?ss[0].i:ss[0].d)*65536),
             (int)((ss[1].type==0?ss[1].i:ss[1].d)*65536),
             ss[2].type==0?ss[2].i:ss[2].d,
             ss[3].type==0?ss[3].i:ss[3].d,
             new Color(ss[4].i,ss[5].i,ss[6].i),
             new Color(ss[7].i,ss[8].i,ss[9].i),
             new Color(ss[10].i,ss[11].i,ss[12].i),
             new Color(ss[13].i,ss[14].i,ss[15].i),ss[16].i,ss[17].i,
             ss[18].type==0?ss[18].i:ss[18].d,ss[19].i,
             ss[20].type==0?ss[20].i:ss[20].d);
            ssIndex=0;
          }
          break;
        
        case 314:
          {
            MyChara mchr= findChara(charaID);
            if(mchr != null){
              mchr.x2=ss[0].type==0?ss[0].i:ss[0].d;
            }
            ssIndex=0;
          }
          break;
        
        case 315:
          {
            MyChara mchr= findChara(charaID);
            if(mchr != null){
              mchr.y2=ss[0].type==0?ss[0].i:ss[0].d;
            }
            ssIndex=0;
          }
          break;
        
        case 316:
          camera.vibrate(capsule.i);
          ssIndex=0;
          break;
        
        case 317:
          {
            MyChara mchr= findChara(charaID);
            if(mchr != null){
            mchr.through = capsule.i != 0;
            }
            ssIndex=0;
          }
          break;
        
        case 318:
          {
            MyChara mchr= findChara(charaID);
            if(mchr != null){
              mchr.life = capsule.i;
            }
            ssIndex=0;
          }
          break;
        
        case 319:
          removeChara(capsule.i);
          ssIndex=0;
          break;
        
        case 320:
          {
            canTalk = capsule.i != 0;
            ssIndex=0;
            break;
          }
        
        case 321:
          if(capsule.i==99) talkReady();
          ssIndex=0;
          break;
        
        case 322:
          if(ssIndex>=7){
            field.addInterruptArea(new InterruptArea(ss[0].i*16,ss[1].i*16,
             ss[2].i*16, ss[3].i*16,
             ss[4].i, ss[5].i, ss[6].i,apc));
            ssIndex=0;
          }
          break;
        
        case 323:
          // Script mode also makes Liese unhittable and releases her keys.
          charaAllScript(capsule.i!=0);
          liese.hitEnable= capsule.i == 0;
          liese.key=0;
          ssIndex=0;
          break;
        
        case 324:
          {
            MyChara mchr= findChara(charaID);
            if(mchr != null){
              mchr.invisible = (capsule.i!=0);
            }
            ssIndex=0;
          }
          break;
        
        case 325:
          if(ssIndex>=3){
            field.setBackColor(new Color(ss[0].i,ss[1].i,ss[2].i));
            ssIndex=0;
          }
          break;
          
        case 327:
          if(ssIndex >= 3){
            field.addJumpLocation(ss[0].i,ss[1].i,ss[2].i);
            ssIndex=0;
        }
        break;
        
        case 328:
          if(ssIndex >= 6){
            dojoID = ss[0].i;
            dojoBGM = ss[1].i;
            dojoStg = ss[2].i;
            dojoX = ss[3].i;
            dojoY = ss[4].i;
            dojoName = ss[5].s;
            // Records the dojo's id, music, return stage and position, then moves to stage 198;
            // SFR 337 later returns to the recorded spot.
            moveMap(198,2,24);
            ssIndex=0;
          }
        break;
        
        case 329:
          // 0 restores the level and magic snapshot, recomputing derived values; any other value
          // takes the snapshot.
          if(capsule.i==0){
            //登録してあった値を一気に復帰させる
            apc.li_lv = lv_liese;
            apc.li_exp = exp_liese;
            apc.li_next = MyChara.li_getNext(lv_liese);
            apc.li_mlife = MyChara.li_getMaxLife(apc.li_lv);
            for(int i=0; i<15; i++){
              apc.li_magic[i] = lv_magic[i];
              apc.li_mexp[i] = exp_magic[i];
              apc.li_mnext[i] = MyChara.li_getMnext(i,lv_magic[i]);
            }
          }else{
            lv_liese = apc.li_lv;
            exp_liese = apc.li_exp;
            for(int i=0; i<15; i++){
              lv_magic[i] = apc.li_magic[i];
              exp_magic[i] = apc.li_mexp[i];
            }
          }
          ssIndex=0;
        break;
        
        case 330:
          if(capsule.i==99){
            nameBox.ready();
          }
          ssIndex=0;
        break;
        
        case 331:
          playerName = capsule.s;
          ssIndex=0;
        break;
        
        case 332:
        case 342:
          dtimeID = capsule.i;
          ssIndex=0;
        break;
        
        case 333:
          if(ssIndex>=2){
            // No range check on the index.
            dojoTime[ss[0].i]= ss[1].i;
            ssIndex=0;
          }
        break;
        
        // Read-only registers accept a write and ignore it.
        case 334:
        case 338:
        case 339:
        case 340:
        case 341:
          ssIndex=0;
        break;
        
        case 335:
          gameMode=capsule.i;
          ssIndex=0;
        break;
        
        case 336:
          gettTime=capsule.i;
          ssIndex=0;
        break;
        
        case 337:
          if(capsule.i==99){
            moveMap(dojoStg,dojoX,dojoY);
          }
          ssIndex=0;
        break;
        
        case 344:
          //エンディング開始
          if(capsule.i==99){
            // Starts the ending: state 100 with music 11, and the black fade starts darkening.
            edcnt=0;
            subStatus=100;
            mySound.playMidi(11);
            bfFlag=false;
          }
          ssIndex=0;
        break;
        
        case 345:
          mem1=capsule.i;
          ssIndex=0;
        break;
  
        case 346:
          // Keeps the low 28 bits and puts the value's low four bits in the top nibble, which
          // getSFR 346 reads back.
          eventFlag[3] = (eventFlag[3]&0x0fffffff)
           | ((capsule.i << 28)&0xf0000000);
          ssIndex=0;
        break;
        
        case 348:
          midx=capsule.i;
          ssIndex=0;
        break;
      }
      // Remembers the id so the next write with the same id continues filling ss.
      sfrID=id;
    }
    }

}
