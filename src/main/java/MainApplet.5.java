import javax.swing.JApplet;

/**
 *  メインアプレット
 */
public class MainApplet extends JApplet
    implements Runnable,LoadStatusDrawable,ScreenPanelListener {

    public int subStatus; //ゲームの進行状況
    private ScriptRunner scriptRunner; //スクリプト実行用
    private Field field; //フィールド管理

    public MyChara liese; //リエス

    //パスワード方式
    private ASCII_PassCode ASCIIpc; //ASCII方式パスワード
    private String d_stageEnterPass = "";//ステージ開始のパスワード

    private int playTime;
    private int[] eventFlag;
    private String playerName;
    private int dojoTime[];

    private int gameMode;
    private AppletCapsule apc;


    //--------------------------------------------------パスワード関連-------------

    /**
     * パスワードの生成
     */
    public String createPassword() {
        byte buf[] = new byte[2048];
        int p = 0; //バッファポインタ

        //ステージ
        insPass(buf, p, field.stageIndex,1);p++;
        //座標
        insPass(buf, p, (liese.x>>16)/16, 1); p++;
        insPass(buf, p, (liese.y>>16)/16, 1); p++;
        //レベル
        insPass(buf, p, apc.li_lv, 1); p++;
        //魔法習得状況
        int temp;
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
            // Only the lower ten magics (0-9) are saved, two bytes each. decodePassword uses the
            // same mask, so both sides keep the same byte offsets.
            if(((1<<loop)&0x3FF) != 0){
                insPass(buf, p, apc.li_mexp[loop], 2); p+=2;
            }
        }

        //リエスのLife
        insPass(buf, p, liese.life, 2); p+=2;

        //設定された魔法
        insPass(buf, p, ((apc.li_nowMagic[0]<<4)&0xF0)|(apc.li_nowMagic[1]&0xF), 1); p++;
        insPass(buf, p, apc.li_nowMagic[2]&0xF, 1); p++;

        //プレイ時間
        insPass(buf, p, playTime, 4); p+=4;

        //各種イベントフラグ
        eventFlag[3] |= 0x5000000;
        // Bits 24-27 of eventFlag[3] now hold 5. decodePassword checks that nibble to decide
        // whether the name and dojo times follow.
        for(int loop = 0;loop<4;loop++){
            insPass(buf, p, eventFlag[loop], 4); p+=4;
        }

        //プレイヤーネーム
        byte temppn[] = playerName.getBytes();
        // The length takes one byte, and decoding reads it as 0-255. Both sides use the platform
        // default charset.
        insPass(buf, p, temppn.length, 1); p++;
        for(int loop = 0;loop<temppn.length;loop++){
            insPass(buf, p, temppn[loop], 1); p++;
        }

        //道場タイム
        for(int loop = 0;loop<9;loop++){
            insPass(buf, p, dojoTime[loop], 2); p+=2;
        }

        int totalTime = 0;
        if(subStatus==101&&gameMode==2){
            for(int i = 0;i<9;i++){
                totalTime += dojoTime[i];
            }
        }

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
     * Little-endian: 0x1234 with size 2 becomes 0x34, 0x12. Bytes above size are dropped.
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
        int p = 0; //バッファポインタ
        boolean result = true;
        // Any failure returns false. Fields assigned before the failure keep their new values.
        try{
            byte[] buf = ASCIIpc.deCode(pass,PASS_INITIAL);

            //ステージ
            field.stageIndex = 0xFF & getPass(buf, p, 1); p++;
            liese.x = getPass(buf, p, 1)*16<<16; p++;
            // The stored tile index is turned back into a 16.16 fixed-point position. Y is lifted
            // by 4 pixels, so a saved y of 3 gives (48-4)<<16.
            liese.y = (getPass(buf, p, 1)*16-4)<<16; p++;

            //レベル
            apc.li_lv = getPass(buf, p, 1); p++;

            //魔法
            int temp;
            // Four 2-bit magic levels fit in one byte. Loop runs for 0, 4, 8 and 12, giving 4
            // bytes. The last byte holds only 12-14, so the guard keeps index 15 out of reach.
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
            apc.li_nowMagic[0] = (temp>>4)&0xF;
            apc.li_nowMagic[1] = temp & 0xF;
            apc.li_nowMagic[2] = getPass(buf, p, 1) & 0xF; p++;

            // An empty slot of -1 is stored as -1&0xF = 15, so 15 is turned back into -1.
            if(apc.li_nowMagic[0] == 15)apc.li_nowMagic[0] = -1;
            if(apc.li_nowMagic[1] == 15)apc.li_nowMagic[1] = -1;
            if(apc.li_nowMagic[2] == 15)apc.li_nowMagic[2] = -1;

            //プレイ時間
            playTime = getPass(buf, p, 4); p+=4;

            //各種イベントフラグ
            for(int loop = 0;loop<4;loop++){
                eventFlag[loop] = getPass(buf, p, 4); p+=4;
            }

            //リビジョンの決定
            if(((eventFlag[3] >> 24)&0xF) == 0x5){
                //プレイヤーネーム
                byte temppn[] = new byte[getPass(buf, p, 1) & 0xFF]; p++;
                for(int loop = 0;loop<temppn.length;loop++){
                    temppn[loop] = (byte)getPass(buf, p, 1); p++;
                }
                playerName = new String(temppn,0,temppn.length);

                //道場タイム
                for(int loop = 0;loop<9;loop++){
                    dojoTime[loop] = 0xFFFF & getPass(buf, p, 2); p+=2;
                }
            }else{
                playerName = "";
                for(int loop = 0;loop<9;loop++){
                    dojoTime[loop] = 65535;
                }
            }

            //レベルに応じた値の再計算
            apc.li_next = MyChara.li_getNext(apc.li_lv);

            for(int loop = 0;loop<15;loop++){
                apc.li_mnext[loop] = MyChara.li_getMnext(loop,apc.li_magic[loop]);
            }

            apc.li_mlife = MyChara.li_getMaxLife(apc.li_lv);

            //スクリプトの読み込み
            scriptRunner.readScript("stg"+field.stageIndex+".spt");
            // Only reached once the script has loaded.
            d_stageEnterPass = pass;
        }catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * For sizes 1 and 2 the result is never negative. Size 4 restores a full int.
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

    public final static char[] PASS_INITIAL = {'0','1','2'};


}
