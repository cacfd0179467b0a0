import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.VolatileImage;

import javax.swing.JApplet;

public class MainApplet extends JApplet implements Runnable, LoadStatusDrawable, ScreenPanelListener
{

	/**
	 * This equals 1/65536, or 2^-16.
	 */
	public static final double D16 = 1.52587890625e-5;

    final public static int GR[] = { 640, 480 }, GGR[] = { 480, 480 }, GS[] = { 0, 0 };

	private Thread mainThread = null;
	private Thread thisThread = null;

	private WaveEngineRunner waveEngineRunner;
	private ScreenPanel screenPanel;
	private VolatileImage backScreen;

	public static final int LOOP_TIME = 20;
	private int loadStatus;

	private int paintQuality;

	/**
	 * These are built once from GS, GGR and GR when the class loads, so later writes into those
	 * public arrays do not move them. The play clip is 480x480 at (0,0) and the normal clip is the
	 * full 640x480.
	 */
	public static final Rectangle MAINCAMERA_CLIP_PLAY = new Rectangle(GS[0], GS[1], GGR[0], GGR[1]);
	public static final Rectangle MAINCAMERA_CLIP_NORMAL = new Rectangle(0,0,GR[0], GR[1]);

	public int gameStatus, subStatus;
	public static final int	GS_LOADING = 0, GS_POSE = 1, GS_OP = 2, GS_PLAY = 3, GS_EDITOR = 4,
							GS_GAMEOVER = 5;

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
	private int qualityCnt, seCnt, bgmCnt, flcnt, mflcnt;
	private static final int PREFERENCE_CNT = 100;
	private boolean fadein, pfadein;

	private boolean justClick, justClick2;
	private int fcnt, mfcnt, bfcnt, pfcnt, mpfcnt, repcnt, viscnt, opcnt, edcnt;
	 public AlphaComposite visibleComposite;

	private boolean bfFlag;

	private static final int OP_FADE_CNT1 = 32, BLACK_FADE_CNT = 32;
	private static final int PLAY_FADE_CNT1 = 32, FIELD_MOVE_CNT1 = 24;
	private static final int GAMEOVER_FADE_CNT1 = 24;
	private static final int MAX_VISCNT = 300;

	private boolean imageLoadComplete;

	private boolean running = true, frameRun = false;

	/**
	 * These fonts are final and set in the instance initializer, which runs before init().
	 */
	private final Font copyFont, poseFont, poseFont2, opFont, soundFont;
	{
		copyFont = new Font("default", Font.PLAIN, 15);
		poseFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 60);
		poseFont2 = new Font("SansSerif", Font.BOLD | Font.ITALIC, 24);
		opFont = new Font("SnasSerif", Font.BOLD | Font.ITALIC, 50);
		soundFont = new Font("SansSerif", Font.BOLD, 15);
	}
	Color copyBack = new Color(196,196,255);
	Color poseFilter = new Color(0x00, 0x00, 0x00, 128);

	private int curX = 0, curY = 0;
	private boolean pushMouse = false, pushMouseL = false;
	private int piece = 0, attri = 0;

	private String mfScript = "";
	private int mfWidth = 0, mfHeight = 0;
	private int[] lastMfX = new int[32], lastMfY = new int[32];
	private int mfNum = 0;
	private int[] mfCnt = new int[32], maxMfCnt = new int[32];

	private String lastMapScript = "";

	private boolean gridView = false;

	private String d_stageEnterPass = "";
	public int saveCursor;

	private int playTime;

	public static final int EVENT_FLAG_LEN = 4;
	private int[] eventFlag;

	private boolean passLoadComplete;

	private int sendSignal, readSignal;
	private int jcnt;
	private static final int MAX_JS_WAIT = 100;
	private String JSpassText;

	private String lastSavePass;

	private int mcursor;
	private boolean canTalk;

	private int moveX = 0, moveY = 0;

	private String playerName;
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

	private boolean doModification;


	public static final int VERSION_H = 2;
	public static final int VERSION_L = 2;
	public static final int VERSION_LL = 0;

	public static final int DEBUG = 0;

	// 情報集約
	private AppletCapsule apc;

	public static final int KEY_CONFIG[] = {
		KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_Z,
		KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V,
		KeyEvent.VK_S, KeyEvent.VK_SPACE,
		KeyEvent.VK_Q, KeyEvent.VK_W, KeyEvent.VK_E, KeyEvent.VK_K
	};
	/**
	 * Each KEY_ value is an index into KEY_CONFIG, so KEY_SAVE = 8 selects VK_S. Reordering one
	 * list means reordering the other.
	 */
	public static final int
		KEY_UP = 0, KEY_DOWN = 1, KEY_LEFT = 2, KEY_RIGHT = 3, KEY_JUMP = 4,
		KEY_M1 = 5, KEY_M2 = 6, KEY_M3 = 7, KEY_SAVE = 8, KEY_POSE = 9,
		KEY_QUALITY = 10, KEY_BGM = 11, KEY_SE = 12, KEY_KILL = 13;

	/**
	 * Each row pairs a script name with its V-numbered form, and the table goes to scriptRunner in
	 * init2().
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

	public static final char[] PASS_INITIAL =
	{
		'0','1','2'
	};

	private TamaParameter tamaParameter[][];
	private ImageObject charaTemplate[][] = null;

	public void init()
	{
		gameStatus = GS_LOADING;
		subStatus = ST_NONE;
		paintQuality = 1;

		runScript = false;

		bgmCnt = PREFERENCE_CNT;
		seCnt = PREFERENCE_CNT;
		qualityCnt = PREFERENCE_CNT;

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
		for(int i=0; i<DOJO_LEN; i++) dojoTime[i] = 65535;

		// 次の話
		nextCharaIndex = 2;

		doModification = false;
	}

	/**
	 * This is called from run() on the main thread, so this setup happens after start() and not in
	 * init().
	 */
	public void init2()
	{
		Container cp = getContentPane();

		// Painting is driven by the loop's repaint() calls rather than by system paint requests.
		setIgnoreRepaint(true);

		cp.setIgnoreRepaint(true);
		// With a null layout, the child panels keep whatever bounds they set themselves.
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

		messageBox = new MessageBox[2];
		messageBox[0] = new MessageBox(GS[0] + 5, GS[1] + 5, GGR[0] - 10, 120);
		// The bottom box sits at y = 0 + 480 - 120 - 10 = 350, leaving a 10 pixel margin below.
		// Both boxes are 480 - 10 = 470 wide.
		messageBox[1] = new MessageBox(GS[0] + 5, GS[1] + GGR[1] - 120 - 10, GGR[0] - 10, 120);

		addLoadStatus();

		// apc was handed to Field before these members are assigned.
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
		scriptRunner.setRPL_List(RPL_LIST);

		addLoadStatus();

		opPanel = new OP_Panel1(myListener);
		savePanel = new SavePanel(myListener);
		nameBox = new NameBox(myListener);
		cp.add(opPanel);
		cp.add(savePanel);
		cp.add(nameBox);

		addLoadStatus();

		screenPanel = new ScreenPanel(GR[0], GR[1], this);
		// Both listeners receive the same key events, and keyManager's state is read once per
		// frame through render().
		screenPanel.addKeyListener(myListener);
		screenPanel.addKeyListener(keyManager);
		screenPanel.addMouseListener(myListener);
		screenPanel.addMouseMotionListener(myListener);


		cp.add(screenPanel);

		addLoadStatus();

		// 色フィルター
		colorFilter = new ColorFilter();
		apc.imob_colorFilter = colorFilter;

		visibleComposite = null;

	}

	public void imageSetter()
	{
		opPanel.imageSet(myImage);
		savePanel.imageSet(myImage);
		nameBox.imageSet(myImage);
	}

	public void start()
	{
		if (mainThread == null)
		{
			mainThread = new Thread(this);
			mainThread.start();

			waveEngineRunner = null;
		}
	}

	public void stop()
	{
		mainThread = null;
        mySound.stop();
		waveEngineRunner.end = true;
	}

	public void run()
	{
		init2();

		// Images must be loaded before imageSetter() hands them to the panels. imageLoadComplete
		// is set only after loadImage returns.
		myImage.loadImage(this);
		imageLoadComplete = true;

		mySound.loadSound(this);

		// The wave engine is taken from mySound after the sounds load and runs on its own thread.
		// stop() ends it through its end flag.
		waveEngineRunner = new WaveEngineRunner(mySound.getWaveEngine());
		new Thread(waveEngineRunner).start();

		imageSetter();
		addLoadStatus();

		createCharaTemplate();
		createTamaParameter();

        liese = new MyChara(0, 0, 0, 1
                            , 0, 3, 0, "MYDEAD", apc);

		liese.isLiese = true;

		// liese is the first entry in charaList.
		charaList = new BiListObject(liese);
		tamaList = new BiListObject();
		effectList = new BiListObject();
		personList = new BiListObject();

		addLoadStatus();

		gameStatus = GS_OP;
		subStatus = ST_NONE;

		Thread currentThread = Thread.currentThread();

		long s;
		double towait;

		// screenPanel carries the key listeners, so it needs focus for any key input to arrive.
		setFocusable(true);
		screenPanel.requestFocusInWindow();

		System.gc();

		// stop() nulls mainThread, which ends this loop. A later start() makes a new thread, and
		// the old one exits at its next check.
		while(currentThread == mainThread)
        {
			s = System.nanoTime();

			keyManager.render();

			// frameRun is read once before control() and cleared after it. While running is false,
			// one frameRun request advances control() and the script by exactly one frame.
			boolean f = frameRun;
			// A KEY_SAVE hit counts as a click. justClick2 is cleared right after, so a mouse
			// click is seen for one frame only.
			justClick = (justClick2 | keyManager.isKeyJustHit(KEY_SAVE));
			justClick2 = false;

			if(running || f) control();
			frameRun = false;

			repaint();

			if(runScript && (running || f))
			{
				scriptRunner.render();
			}

			preferenceControl();

			// The sleep covers the rest of the 20 ms frame, so 7 ms of work leaves 13 ms. A frame
			// that overruns still sleeps the full LOOP_TIME and never catches up, so the loop
			// never runs faster than one pass per 20 ms.
			towait = LOOP_TIME - ((System.nanoTime() - s) * 1e-6);
			if(towait <= 0) towait = LOOP_TIME;
			try
			{
				// An interrupted sleep breaks out of the loop and ends the game loop for good.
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
		if(keyManager.isKeyDown(KEY_QUALITY) && keyManager.isKeyJustHit(KEY_QUALITY))
		{
			// This flips paintQuality between 1 and 0, since 0 drops to -1 and wraps back to 1.
			paintQuality--;
			if(paintQuality < 0) paintQuality = 1;
			qualityCnt = PREFERENCE_CNT;
		}

		if(keyManager.isKeyDown(KEY_BGM))
		{
			if(keyManager.isKeyJustHit(KEY_BGM))
			{
				mySound.changeBGM();
				bgmCnt = PREFERENCE_CNT;
			}
			else
			{
				// Holding the key turns BGM off once, at press count 16 exactly, while a tap only
				// changes it. Because the test is ==, longer holds do not repeat the call.
				if(keyManager.getKeyPressCnt(KEY_BGM) == 16)
				{
					mySound.offBGM();
					bgmCnt = PREFERENCE_CNT;
				}
			}
		}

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


}
