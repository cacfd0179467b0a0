import java.awt.Color;

import javax.swing.JApplet;

// メインアプレット。ゲームの状態遷移を毎フレーム制御する。
public class MainApplet extends JApplet implements Runnable, LoadStatusDrawable, ScreenPanelListener {

    public static final int[] GR = {640, 480};    // 画面サイズ

    public int gameStatus;     // ゲームの状態(サブ状態はsubStatus、共通はfcnt,pfcntで管理)
    // 0:なし 1:メニュー 2:オープニング 3:メイン 4:編集 5:ゲームスタート
    public int subStatus;      // サブ状態

    private MySound       mySound;        // 音処理用
    private MyListener    myListener;     // リスナ
    private KeyManager    keyManager;     // キーボードアダプタ
    private ScriptRunner  scriptRunner;   // イベント処理／メッセージ表示用
    private boolean       runScript;      // イベントを実行/停止

    private HitJudgeEngine hitJudger;     // 当たり判定エンジン

    private Field         field;         // フィールド窓口
    public Camera         camera;

    private Crystal       crystal;

    private OP_Panel1     opPanel;        // オープニングパネル
    private SavePanel     savePanel;      // セーブパネル
    private NameBox       nameBox;        // 名前入力BOX

    private BiListObject  charaList;      // キャラクタオブジェクト
    private BiListObject  tamaList;       // Tamaオブジェクト
    private BiListObject  effectList;     // エフェクトオブジェクト
    private BiListObject  personList;     // PERSONオブジェクト

    public MyChara        liese;          // リーセ変数
    private MessageBox[]  messageBox;     // メッセージBOX

    private boolean       fadein;         // ON:フェードイン OFF:フェードアウト
    private boolean       pfadein;        // ON:プレフェードイン OFF:プレフェードアウト
    private boolean       justClick;      // クリック判定用
    private int           fcnt;           // フェード用カウンタ
    private int           mfcnt;          // メニュー用フェードカウンタ
    private int           bfcnt;          // bfFlagで増減するフェードカウンタ
    private int           pfcnt;          // プレフェード用カウンタ
    private int           mpfcnt;         // メニュー用プレフェードカウンタ
    private int           viscnt;         // 表示用カウンタ
    private int           opcnt;          // オープニング用カウンタ
    private int           edcnt;          // エンディング用カウンタ
    private boolean       bfFlag;         // bfcntの増減方向(ON:減少)
    public  int           saveCursor;     // セーブカーソル
    private boolean       passLoadComplete;  // パスワードロード終了で立つフラグ
    private int           sendSignal;     // JSに要求を出す為のフラグ
    private int           readSignal;     // JSから読み込む為のフラグ
    private int           jcnt;           // JS Read timeout用
    private String        JSpassText;     // JSから受け取るパスワード
    private String        lastSavePass;   // 最後にゲームセーブした時のパスワード
    private int           mcursor;  // メニューカーソル
    private boolean       canTalk;   // 会話可能状態
    private int           moveX = 0;   // 移動先X
    private int           moveY = 0;   // 移動先Y
    private int[]         dojoTime;

    private int           gameMode;   // ゲームモード

    private int           nextCharaIndex;      // charaList用インディックス
    private boolean       doModification;  // 改造フラグ

    private AppletCapsule apc;       // セーブ保存用データ

    // 毎フレームの状態制御
    private void control() {
        if (gameStatus == 0) {
            // 何もしない
        } else if (gameStatus == 2) {
// ▼■▼■ オープニング ▼■▼■
            runScript = false;
            mySound.stopMidi();
            tamaMove();
            effectMove();
            opcnt ++;
            if (opcnt >= 15) {
                // The kind is 0 to 4, skewed low by multiplying two randoms. The tama starts 150
                // px below the bottom at a random x and rises at 1 to about 4.2 px per frame.
                getTamaInstance(25, (int)(Math.random()*Math.random()*5)).appear((int)(Math.random()*GR[0]*65536), (GR[1]+150)*65536,0,-(Math.random()*GR[1]/150+1),1);
                // Resetting to 0 to 9 spaces the next spawn 6 to 15 frames apart.
                opcnt = (int)(Math.random()*10);
            }
            if (subStatus == 0) opPanel.moveOff();
            else if (subStatus == 1) opPanel.moveOn();
            else {
                opPanel.moveOff();                         // オープニングメッセージ消えた後の処理いろいろ開始
                if (subStatus == 2) {
                    // While the panel is still sliding, both fades are held at 32 so the countdown
                    // starts only after the slide ends.
                    if (!opPanel.isMoveEnd()) {mfcnt = 32; fcnt = 32;}
                    else {
                        // Both the fade must finish and the script read must complete before main
                        // starts.
                        if (fcnt <= 0 && scriptRunner.isReadComplete()) {    // 終了
                            scriptRunner.throwReadScript();
                            startInitial();
                            gameStatus = 3;
                            subStatus = 0;
                            runScript = true;
                            mfcnt = 32;  // メニュー出現ｴﾌｪ切り戻し
                            fcnt = 32;   // フィールドﾌｪｰﾄﾞｲﾝ
                            bfcnt = 32;
                            bfFlag = false;
                            fadein = true;
                            viscnt = 0;
                            liese.hitEnable = true; // 当たり判定有効
                            charaAllStop(true);
                            liese.ctrl = 0;
                            liese.key = 0;
                            justClick = false;
                            canTalk = false;
                        }
                    }
                } else if (subStatus == 3 || subStatus == 4) {    // ロード＋メインループへ
                    if (passLoadComplete) {
                        if (fcnt <= 0 && scriptRunner.isReadComplete()) {
                            scriptRunner.throwReadScript();
                            readSignal = 0;     // JSread用フラグ
                            gameStatus = 3;
                            // Opening tama and effects are dropped so they do not carry into the
                            // field.
                            tamaList.next = null;
                            effectList.next = null;
                            subStatus = 0;
                            viscnt = 0;
                            runScript = true;
                            mfcnt = 32;    // メニュー関係ｴﾌｪ切り戻し
                            fcnt = 32;
                            fadein = true;
                            liese.ctrl = 2;
                            bfFlag = true;
                            // Latched from key 4 at the moment loading finishes. It is cleared in
                            // main once fcnt drops to 21, which happens on the eleventh frame
                            // after fcnt is set to 32.
                            doModification = keyManager.isKeyDown(4);
                        }
                    } else {
                        if (subStatus == 3) {    // cookieからのロード
                            if (readSignal == 0) {  // cookie取得待ち
                                // Raises the request once and then counts frames. With no reply
                                // after 101 frames, it falls back to the last saved password held
                                // in memory.
                                if (sendSignal != 2) {sendSignal = 2; jcnt = 0;}
                                else {
                                    jcnt++;
                                    if (jcnt > 100) {
                                        // Null is checked first, so equals is never called on
                                        // null.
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
                                    // An empty cookie password is not an error. It starts a new
                                    // game instead.
                                    gameInitialStart();  // cookieのパスワードが空の時は通常開始
                                }
                            }
                        } else {    // 入力されたパスワードからのロード
                            startInitial();
                            if (decodePassword(opPanel.getPassText())) {
                                passLoadComplete = true;
                                lastSavePass = opPanel.getPassText();
                            } else {
                                // The wrong text is appended under the message so it can be
                                // corrected.
                                opPanel.setPassText("■パスワードが違います■\nコピペの間違いか、違うゲームのパスワードです。\n\n" + opPanel.getPassText());
                                subStatus = 1;
                                fcnt = 0;
                                fadein = true;
                            }
                        }
                    }
                } else if (subStatus == 5) {   // 編集モード開始
                    opPanel.moveOff();
                    if (!opPanel.isMoveEnd()) {mfcnt = 32; fcnt = 32;}
                    else {
                        if (fcnt <= 0) {
                            startEditInitial();
                            gameStatus = 4;
                            subStatus = 0;
                            mfcnt = 32;  // メニュー出現ｴﾌｪ切り戻し
                            fcnt = 32;   // フィールドﾌｪｰﾄﾞｲﾝ
                            bfcnt = 32;
                            bfFlag = true;
                            fadein = true;
                        }
                    }
                }
            }
// ▲■▲■ オープニング ▲■▲■


 // ▼▼▼ メインループ ▼▼▼
        } else if (gameStatus == 3) {

// ▼◇▼◇ メイン制御 ▼◇▼◇
            if (subStatus <= 3) mainMove();

            if (subStatus == 0) {
                field.interruptCheck(liese);     // フィールドイベント起動チェック
                // While invisible the list is skipped entirely, so no Person gets move() and p
                // stays null.
                BiListObject nowObj = liese.invisible ? null : personList.next;  // 不可視時はnullにする
                // fd starts at 50 squared. Positions are 16.16 fixed point, so scaling by 1/65536
                // gives pixels. Only a person strictly closer than 50 px can become p.
                Person p=null, fp=null;   double d, fd=50.0*50.0;
                while (nowObj != null) {    // 最も近い会話相手を探す
                    fp = (Person)nowObj.obj;  fp.move();
                    d = ((liese.x - fp.x) * (1.0/65536));
                    d *= d;
                    double t = ((liese.y - fp.y) * (1.0/65536));
                    d += t*t;          // d = sq(dist)
                    // Strict < means exactly 50 px is out, and on equal distance the earlier list
                    // entry is kept. For example dx 30 and dy 40 gives d 2500, which is not <
                    // 2500.
                    if (d < fd) {      // 50未満
                        fd = d;
                        p = fp;
                    }
                    nowObj = nowObj.next;
                }
                if (canTalk) {     // セーブ/会話の起動
                    if (field.saveCheck(liese)) {   // セーブポイント
                        if (keyManager.isKeyJustHit(8)) {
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
                            // Wraps at 256, and counts only frames spent standing visible away
                            // from a save point.
                            apc.person_cnt = (apc.person_cnt + 1) & 255;
                            if (p != null) {
                                if (keyManager.isKeyJustHit(8)) {
                                    talkReady();
                                    // After the first talk, the script name gets a "_" suffix, so
                                    // repeat talks run a different entry.
                                    interrupt(p.script + (p.talked ? "_" : "") );
                                    p.talked = true;
                                    // Liese turns to face the person she talks to.
                                    liese.toRight = (p.x > liese.x);
                                } else p.focus = true;
                            }
                        }
                    }
                }
                if (fcnt <= 21) doModification = false;
            } else {

                // Waits for the pre-fade to run out, and in the forced case also for the script
                // read.
                if (pfcnt <= 0 && (subStatus == 1 || (subStatus == 2 && scriptRunner.isReadComplete()))) {

                    if (subStatus == 2) {       // 強制終了
                        scriptRunner.throwReadScript();
                        subStatus = 3;

                        field.fieldComplete = false;

                        runScript = true;
                        // The forced end empties every object list, and the hit judger then holds
                        // only liese until the field finishes loading.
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
                        // moveX and moveY are in pixels and are shifted into 16.16 fixed point.
                        // camera.warpTo below takes them unshifted.
                        liese.x = moveX << 16;   // メイン画面リーセ移動
                        liese.y = moveY << 16;
                        liese.ctrl = 3;
                    } else {      // 通常イベント後(subStatus == 1)
                        liese.x = moveX << 16;   // メイン画面リーセ移動
                        liese.y = moveY << 16;
                        liese.stageMovedReady();
                        subStatus = 0;
                        mpfcnt = 24;
                        pfcnt = 24;
                        pfadein = true;
                        canTalk = true;
                    }
                } else if (subStatus == 3) {   // フィールドロード待ち
                    if (field.fieldComplete) {
                        liese.x = moveX << 16;   // メイン画面リーセ移動
                        liese.y = moveY << 16;
                        camera.warpTo(moveX, moveY);   //  フィールド移動先表示
                        liese.stageMovedReady();
                        subStatus = 0;
                        mpfcnt = 24;
                        pfcnt = 24;
                        pfadein = true;
                        canTalk = true;
                    }
                } else if (subStatus == 4) {   // セーブ画面
                    if (keyManager.isKeyJustHit(8)) {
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
                    } else if (keyManager.isKeyJustHit(1)) {
                        saveCursor++;
                        // saveCursor cycles 0 to 2: 0 is save, 1 is password and 2 is cancel.
                        if (saveCursor > 2) saveCursor = 0;
                        mySound.playSystemWave(1,1.0);
                    } else if (keyManager.isKeyJustHit(0)) {
                        saveCursor--;
                        if (saveCursor < 0) saveCursor = 2;
                        mySound.playSystemWave(1,1.0);
                    }
                } else if (subStatus == 6) {   // セーブ保存処理
                    if (readSignal == 1) {
                        subStatus = 7;
                        readSignal = 0;      // JSread用フラグ
                        sendSignal = 0;
                    } else {
                        jcnt++;
                        // With no reply after 101 frames, the save falls back to showing the
                        // password.
                        if (jcnt > 100) {     // JS外した時用Timeout
                            subStatus = 5;
                            savePanel.setPassText(createPassword());
                            readSignal = 0;      // JSread用フラグ
                            sendSignal = 0;
                        }
                    }
                } else if (subStatus == 7) {   // セーブ後
                    // Leaves the after-save screen on a click rather than a key.
                    if (justClick) subStatus = 0;
                } else if (subStatus == 100) {   // 全クリ後処理スタート・・・
                    mainMove();
                    edcnt++;
                    // Meteors spawn every 8th frame while edcnt is between 121 and 1699.
                    if (edcnt > 120 && edcnt < 1700 && edcnt % 8 == 0) {   // カラーメテオ
                        Color[] cols = new Color[] {
                            new Color(48,0,0), new Color(0,48,0), new Color(0,0,48),
                            new Color(48,48,0), new Color(48,0,48), new Color(0,48,48), new Color(48,48,48),
                            new Color(0,0,0)
                        };
                        Tama t = getTamaInstance(27, (int)(Math.random()*Math.random()*5));
                        // Rises at 3 to about 7.5 px per frame, which is faster than the opening
                        // tama.
                        t.appear((int)(Math.random()*GR[0]*65536), (GR[1]+150)*65536,0,-(Math.random()*(GR[1]-140)/75+3),1);
                        // cols has exactly 8 entries, matching the random index 0 to 7.
                        t.tp.ec1 = t.tp.ec2 = t.tp.ec3 = t.tp.ec4 = cols[(int)(Math.random()*8)];
                    }
                    if (edcnt >= 1850) {
                        if (gameMode == 2) {  // ボスバトルクリア
                            subStatus = 101;
                            // stageIndex and position are set only so createPassword encodes them.
                            // stageIndex is then reset to -1, so that call must stay between these
                            // two assignments.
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
                            // Fixed timeline: the message at 1850, hidden at 2020, and the outcome
                            // decided from 2130.
                            if (edcnt == 1850) {
                                messageBox[0].setMessage("リース",
                                    new String[] {"しまった！", "\u8239\u304c\u306a\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\u3044\uff01\uff01\uff01"});
                                mySound.stopMidi();
                            }
                            if (edcnt == 1850+170) messageBox[0].hide();
                            if (edcnt >= 1850+280) {
                                // Checked every frame once edcnt reaches 2130. Slots holding 65535
                                // or more fail this test, and 65535 is the value written back
                                // below.
                                if (dojoTime[0] <= 65534 && dojoTime[1] <= 65534 && dojoTime[2] <= 65534) {
                                    // 道場座標に飛んで復活
                                    field.stageIndex = 200;
                                    liese.x = 48 << 16;
                                    liese.y = 16 << 16;

                                    // Lv戻し
                                    apc.li_exp = MyChara.li_getNext(apc.li_lv/2) * (apc.li_lv % 2) / 2;
                                    apc.li_lv = apc.li_lv/2;
                                    // Level 1 halves to 0, so it is clamped back to 1 with no exp.
                                    if (apc.li_lv <= 0) {apc.li_lv = 1; apc.li_exp = 0;}
                                    // Magic戻し(旧Magicはtに詰める)
                                    int t=0, i;
                                    // Packs two bits per slot into t. Slots 0 to 9 take li_magic,
                                    // and slots 10 to 14 are filled with 1. That gives 15 slots
                                    // and 30 bits, so t stays non-negative. Each slot is zeroed
                                    // right after it is read.
                                    for (i = 0; i < 10+5; i++) {
                                        t |= (i<10?apc.li_magic[i]:1) << (i*2);
                                        apc.li_magic[i] = apc.li_mexp[i] = 0;
                                    }
                                    liese.life = MyChara.li_getMaxLife(apc.li_lv);
                                    apc.li_nowMagic[0] = apc.li_nowMagic[1] = apc.li_nowMagic[2] = -1;
                                    // The loop above leaves i at 7, so the packed magic goes into
                                    // slots 7 (high 16 bits) and 8 (low 16 bits). dojoTime must
                                    // hold at least 9 entries, and changing the loop bound moves
                                    // these writes.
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
            // The save panel is shown only for the password screen (5) and the clear password
            // (101).
            if (subStatus == 5 || subStatus == 101) savePanel.moveOn();
            else savePanel.moveOff();

// ▲◇▲◇ メイン制御 ▲◇▲◇


        } else if (gameStatus == 4) {  // 編集モード

            editMove();

        } else if (gameStatus == 1) {  // メニュー

            runScript = false;
            if (subStatus == 0) {
                if (keyManager.isKeyJustHit(5)) {
                    liese.li_setNowMagic(0, mcursor);
                } else if (keyManager.isKeyJustHit(6)) {
                    liese.li_setNowMagic(1, mcursor);
                } else if (keyManager.isKeyJustHit(7)) {
                    liese.li_setNowMagic(2, mcursor);
                }
                int preCursor = mcursor;
                // The menu is a 3-column by 5-row grid of 15 cells. Up and down move by 3 and wrap
                // within the same column. For example, 1 goes up to 13.
                if (keyManager.isKeyJustHit(0)) {
                    mcursor -= 3;
                    if (mcursor < 0) mcursor += 15;
                } else if (keyManager.isKeyJustHit(1)) {
                    mcursor += 3;
                    if (mcursor >= 15) mcursor -= 15;
                } else if (keyManager.isKeyJustHit(2)) {
                    mcursor--;
                    // Left from column 0 wraps to column 2 of the same row. 3 goes to 5, and 0
                    // goes to 2.
                    if (mcursor < 0 || mcursor % 3 == 2) mcursor += 3;
                } else if (keyManager.isKeyJustHit(3)) {
                    mcursor++;
                    // Right from column 2 wraps to column 0 of the same row. 5 goes to 3.
                    if (mcursor % 3 == 0) mcursor -= 3;
                }
                // The sound plays only when the cursor actually moved.
                if (mcursor != preCursor) mySound.playSystemWave(1,1.0);
            } else if (subStatus == 1) {
                if (fcnt <= 0) toTitle();
            }

        } else if (gameStatus == 5) {  // ゲームスタート
            runScript = false;
            if (subStatus == 0) {
                // Mode 2, or no password saved this session, skips the choice and goes straight to
                // the opening.
                if (gameMode == 2 || lastSavePass == null) {subStatus = 2; mfcnt = 24; fcnt = 24; fadein = false;}
                else {
                    // isKeyHit rather than isKeyJustHit, so a key already held also counts.
                    if (keyManager.isKeyHit(4)) {
                        if (gameMode == 0) subStatus = 1;
                        else if (gameMode == 1) subStatus = 4;
                        mfcnt = 24; fcnt = 24; fadein = false;
                    }
                }
            } else if (fcnt <= 0) {
                if (subStatus == 1) {    // 最後のパスワードから再開
                    startInitial();
                    // The return value is ignored here, unlike the other decode paths.
                    decodePassword(lastSavePass);
                    subStatus = 3;
                    mySound.stopMidi();
                } else if (subStatus == 3) {   // 読み込み終了

                    if (scriptRunner.isReadComplete()) {
                        mfcnt = 32;  // メニュー出現ｴﾌｪ切り戻し
                        fcnt = 32;   // フィールドﾌｪｰﾄﾞｲﾝ
                        fadein = true;
                        gameStatus = 3;
                        tamaList.next = null;
                        subStatus = 0;
                        scriptRunner.throwReadScript();
                        runScript = true;
                    }
                } else if (subStatus == 4) {   // モード1で開始
                    // startInitial would otherwise lose the three equipped magics, so they are
                    // copied out first and restored below.
                    int[] precursor = {apc.li_nowMagic[0], apc.li_nowMagic[1], apc.li_nowMagic[2]};
                    startInitial();
                    gameMode = 1;
                    charaList.next = null;
                    tamaList.next = null;
                    effectList.next = null;
                    // Any exception from setSFR is dropped, and the mode-1 start goes on
                    // regardless.
                    try {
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
                    mfcnt = 32;  // メニュー出現ｴﾌｪ切り戻し
                    fcnt = 32;   // フィールドﾌｪｰﾄﾞｲﾝ
                    fadein = true;
                    gameStatus = 3;    // いきなりプレイ
                    subStatus = 0; // default
                    interrupt("START"); // ゲームスタート
                    scriptRunner.lineDisable();
                    runScript = true;
                } else {
                    toTitle();   // タイトルへ
                }
            }
        } else {   // 不正値
            // Any unknown state falls back to the opening.
            gameStatus = 2;
        }
        // fcnt counts down to 0 and stops there. bfcnt moves toward 0 or 32 depending on bfFlag
        // and stays within 0 to 32.
        if (fcnt > 0) fcnt--;
        if (bfFlag) { if (bfcnt > 0) bfcnt--; }
        else if (bfcnt < 32) bfcnt++;
        // Typing is allowed only in main and the menu, and is cancelled in every other state.
        if (gameStatus != 3 && gameStatus != 1) nameBox.typing = false;
        if (nameBox.typing) nameBox.moveOn(); else nameBox.moveOff();
    }

}
