import java.awt.Color;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;

public class MainApplet extends JApplet implements Runnable, LoadStatusDrawable, ScreenPanelListener{
  /*サブステータス
    100…エンディング
  */
  /**********************************************
  * プログラムのステータスを示します。	  *
  ***********************************************/
  public int subStatus;
  
  private MySound mySound;
  private Field field;
  public Camera camera;
  private Crystal crystal;
  private NameBox nameBox;
  private BiListObject personList;
  public MyChara liese;
  private MessageBox[] messageBox;
  private int edcnt;//エンディングカウンタ
  private boolean bfFlag;
  private int[] eventFlag;
  private boolean canTalk;
  private String playerName;
  private int[] dojoTime;
  private int gameMode;
  
  private int nextCharaIndex;
  private boolean doModification;
  private AppletCapsule apc;
  
  /**
   * Receives script commands through setSFR. Their arguments arrive one capsule per call and are
   * buffered in ss until a command has enough of them.
   */
  class MyListener
   implements KeyListener, StatusListener, ScriptRunManager,
   MouseListener,MouseMotionListener{
    /**
     * Arguments buffered for the current command. A command's arguments must fit in these 64
     * slots.
     */
    private ScriptRate.DataCapsule[] ss=new ScriptRate.DataCapsule[64];
    /**
     * sfrID starts at -1, so the first setSFR call always starts with an empty buffer.
     */
    private int sfrID=-1,ssIndex=0,lastChara=-1,flagGet=0;
    private int midx,charaID=-1,dojoX=-1,dojoY=-1,
            dojoStg=-1,dojoID=-1,dojoBGM=-1,dtimeID=-1;
    private String dojoName="";
    private int lv_liese=1,exp_liese=0;
    private int[] exp_magic=new int[15];
    private int[] lv_magic =new int[15];
    private int gettTime=0;
    private int mem1=0;
    
    //SFR受信
    public void setSFR(int id, ScriptRate.DataCapsule capsule) throws ScriptException{
      // Builds one command from successive calls with the same id. A new id throws away any
      // half-collected arguments from the previous command. Each case clears ssIndex once it has
      // used its arguments.
      if(id!=this.sfrID) this.ssIndex=0;//IDが変わっていたらssIndexを初期化
      ss[ssIndex]=capsule;
      ssIndex++;
      // The case labels are id plus 256, so id 0 reaches case 256 and id 87 reaches case 343.
      // Unknown ids throw before sfrID is updated.
      switch(id+256){
        default:
          throw new ScriptException(
           "<set>こんなIDのSFRはない！" + id + ":" + capsule,5);
          
        case 256:
          bfFlag=capsule.i==0;
          ssIndex=0;
          break;
        
        case 257:
          if(ssIndex>=4){
            camera.setCameraWork(ss[0].i,ss[1].i,ss[2].i,ss[3].i);
            ssIndex=0;
          }
          break;
        
        case 258:
          if(ssIndex>=6){
            field.setFieldSize(ss[0].i, ss[1].i,
             new Color(ss[2].i, ss[3].i, ss[4].i),
             (ss[5].i&1)!=0);
            // Block counts are scaled by 16 for the camera, so 20 by 15 becomes 320 by 240.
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
          if(ssIndex>=6){
            if(ss[2].i!=0){
              // A type of 0 is refused. Type 18 always reuses index 1, so nextCharaIndex only
              // advances for other types.
              addChara(new MyChara(ss[2].i,ss[0].i*16,ss[1].i*16,
               ss[3].i,ss[4].i,1,nextCharaIndex,ss[5].s,apc));
              if(ss[2].i==18){
                lastChara=1;//リースは固定
              }else{
                lastChara=nextCharaIndex;
                nextCharaIndex++;
              }
              // The same command as 264, plus a dot burst at the spawn point.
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
              // Unlike case 264, these values are not multiplied by 16 before the shift.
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
            // Key input is applied only while ctrl is 0.
            if(mchr!=null&& mchr.ctrl==0){
              mchr.key=ss[1].i;
            }
            ssIndex=0;
          }
          break;
        
        case 268:
          camera.mode=capsule.i;
          ssIndex=0;
          break;
        
        // Variable-length command. It ends when the newest argument is negative. Layout: two
        // header values, then triples, then one value, then the negative terminator. A terminator
        // of -1 passes true, and any other negative value passes false. A negative value inside a
        // triple ends the command early. The number of values between header and trailer must be a
        // multiple of 3. Example: two triples give ssIndex 10, ints of length 6, and the loop runs
        // with i = 2 and i = 5.
        case 269:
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
            // Middle of the block. Block 5 gives 88, which is then shifted into 16.16 when the
            // position is applied to liese.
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
            // A negative ss[3] means "no sound". Its sign is flipped so setBlockData still
            // receives a positive value.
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
            // In game mode 2, an item appears only if its magic already has a level above 0.
            if(gameMode!=2 || bs_getMagicLv(ss[0].i)>0){
              // * binds before <<, so block 3 gives 48<<16 = 3145728 in 16.16 fixed point.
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
          // Only 99 and 111 have an effect. 99 passes true.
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
          // This selects the character that the later single-value commands (288 to 318, and 324)
          // act on.
          charaID=capsule.i;
          this.ssIndex=0;
          break;
        
        case 288:
          {
            MyChara mchr= findChara(charaID);
            if(mchr!=null){
              // An int capsule (type 0) uses i, anything else uses d. The value is then scaled to
              // 16.16: 1.5 becomes 98304.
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
              // 293 clears the given key bits, and 294 sets them.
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
        
        // The last argument must be an int capsule (type 0), and it selects the message box. Every
        // capsule between the first one and that index becomes one line. Example: title, two
        // lines, index gives ssIndex 4 and msi of length 2.
        case 295:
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
            personList.insertNext(new BiListObject(new Person(
             (ss[0].i*16+8)<<16,
             ((ss[1].i+1)*16)<<16,
             ss[2].i,(String)ss[3].s,ss[4].i==0,apc)));
            ssIndex=0;
          }
          break;
        
        case 300:
          talkEnd();
          this.ssIndex=0;
          break;
        
        case 301:
          if(ssIndex>=5){
            // + binds tighter than <<, so this is ((n*16)+8)<<16. Block 2 gives 40<<16.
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
              mchr.io[ss[0].i].imId = ss[1].i;
            }
            ssIndex=0;
          }
          break;
        
        case 313:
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
          charaAllScript(capsule.i!=0);
          // Liese can be hit only while the other characters are not under script control. Her key
          // state is cleared either way.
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
            // Stores the return point before leaving, so that case 337 with 99 can go back to
            // dojoStg, dojoX and dojoY.
            dojoID = ss[0].i;
            dojoBGM = ss[1].i;
            dojoStg = ss[2].i;
            dojoX = ss[3].i;
            dojoY = ss[4].i;
            dojoName = (String)ss[5].s;
            moveMap(198,2,24);
            ssIndex=0;
          }
        break;
        
        case 329:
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
            dojoTime[ss[0].i]= ss[1].i;
            ssIndex=0;
          }
        break;
        
        case 334:
        case 338:
        case 339:
        case 340:
        // These ids are accepted so that they do not reach the exception in the default branch.
        case 341:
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
            // subStatus 100 is the ending, as noted at the field.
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
          // This replaces only the top 4 bits of eventFlag[3] and keeps the low 28. Only the low 4
          // bits of capsule.i survive the shift. 5 gives 0x5XXXXXXX.
          eventFlag[3] = (eventFlag[3]&0x0fffffff)
           | ((capsule.i << 28)&0xf0000000);
        break;
        
        case 348:
          midx=capsule.i;
        break;
      }
      // Remembered so that the next call with the same id keeps adding to ss.
      sfrID=id;
    }
    
  }
  
 }
