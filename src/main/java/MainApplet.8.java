import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class MainApplet extends JApplet implements Runnable, LoadStatusDrawable, ScreenPanelListener{
	private ScreenPanel screenPanel;

	public int gameStatus;	//ゲームの大きい状態
	public int subStatus;	//ゲームの小さい状態
	private MySound mySound;
	private ScriptRunner scriptRunner;
	private boolean runScript;	//スクリプトを実行するかどうか
	private Field field;
	public Camera camera;
	private OP_Panel1 opPanel;
	private NameBox nameBox;
	private MessageBox[] messageBox;
	private boolean fadein;
	private boolean justClick;
	private int fcnt;
	private int mfcnt;
	private int edcnt;
	private int piece = 0;
	private int attri = 0;

	//移動床データ
	private String mfScript = "";
	private int mfWidth = 0;
	private int mfHeight = 0;
	private int mfNum = 0;

	private int playTime;	//総合プレイ時間
	private int[] eventFlag;	//イベントフラグ
	private boolean canTalk;	//会話可能かどうか
	private String playerName;
	private int[] dojoTime;
	private int gameMode;

	private AppletCapsule apc;

	//リスナー
	class MyListener implements KeyListener, StatusListener, ScriptRunManager, MouseListener, MouseMotionListener{
		public MainApplet applet = null;
		private int lastChara = -1;
		/**
		 * Selects which event flag code 282 reports.
		 */
		private int flagGet = 0;	//eventflagGetで使う
		private int midx;			//magicIndex
		/**
		 * The character that all the per-character codes in getSFR read from.
		 */
		private int charaID = -1;
		private int dojoID = -1;
		private int dojoBGM = -1;
		private int dtimeID = -1;
		private String dojoName = "";
		private int gettTime = 0;
		private int mem1 = 0; //予備...
		//KeyListener
		public void keyPressed(KeyEvent e){
			switch(e.getKeyCode()){
			case KeyEvent.VK_N:
				if(gameStatus==2&&subStatus==1){
					gameInitialStart();
				}else if(gameStatus==5){
					if(subStatus==0){
						subStatus = 2;
						fcnt=mfcnt=24;
						fadein=false;
					}
				}else if(gameStatus==4){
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
				if(gameStatus==3&&subStatus==0){
					gameStatus=1;
				}else if(gameStatus==1&&subStatus==0){
					// Space switches between states 1 and 3, and entering 3 turns script execution
					// on.
					gameStatus=3;
					runScript=true;
				}
				break;
			case KeyEvent.VK_Z:
				if(gameStatus==2&&subStatus==1){
					gameCookieStart();
				}
				break;
			case KeyEvent.VK_M:
				if(gameStatus==4){
					int result=JOptionPane.showConfirmDialog(applet,
						"保存します。「spt/editorWrite.spt」に書き込まれます。\r\n" +
						"よろしいですか？",
						"確認",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					if(result==JOptionPane.YES_OPTION){
						subStatus=1;
						// subStatus is already 1 here, so a failure below only prints a trace and
						// leaves it at 1.
						try{
							opPanel.setPassText(field.getFieldSptData());
						}catch(Exception e1){
							e1.printStackTrace();
						}
					}
				}
				break;
			case KeyEvent.VK_K:
				if(gameStatus==4){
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
								// Both numbers are parsed before anything changes, so bad input
								// leaves the field and camera as they were.
								int width=Integer.parseInt(wstr);
								int height=Integer.parseInt(hstr);
								field.resize(width, height);
								// Camera limits are in pixels at 16 per cell, so 20,15 gives 320
								// by 240.
								camera.setCameraWork(0,0,width*16,height*16);
							}catch(Exception e1){
								JOptionPane.showMessageDialog(applet, e1, "書式ミス", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
				break;
			case KeyEvent.VK_B:
				if(gameStatus==4){
					field.detectAllImage();
					System.out.println("確定！");
				}
				break;
			case KeyEvent.VK_R:
				// Only reachable with gameMode 1, which is cleared here so it cannot fire twice.
				if(gameStatus==5&&subStatus==0&&gameMode==1){
					subStatus = 1;
					fcnt=mfcnt=24;
					fadein=false;
					gameMode = 0;
				}
				break;
			case KeyEvent.VK_T:
				if(gameStatus==1){
					if(subStatus==0){
						subStatus=1;
						fcnt=mfcnt=32;
						fadein = false;
					}
				}else if(gameStatus==4){
					opPanel.setPassText(field.getMoveFieldScript());
					// The loaded text waits in the panel until menu item 3 applies it.
					subStatus = 2;	//読み込み待機
				}
				break;
			case KeyEvent.VK_Y:
				if(gameStatus==4){
					if(subStatus==0){
						String bs=(String)JOptionPane.showInputDialog(applet,
							"ブロックの幅を入力",
							"移動床定義",JOptionPane.QUESTION_MESSAGE,
							null,null,
							"8,4");
						if(bs!=null){
							// The definition restarts from scratch each time, even when the input
							// below is then rejected and subStatus stays 0.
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
								// Each block ends with ",type,-1" and a line break; subStatus
								// returns to 0 whether or not the user confirms.
								mfScript+=","+Integer.parseInt(tstr)+",-1\r\n";
								if(JOptionPane.showConfirmDialog(applet,
									"最終確認。一度確定すると、消すのが面倒です。\r\n" +
									"追加してよろしいですか？",
									"移動床定義",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION){
									// New blocks go after the existing move field script, and the
									// field is cleared and rebuilt from the whole text, so
									// existing blocks are not doubled.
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
				if(gameStatus==4){
					attri--;
					// attri wraps within 0..24 in both directions.
					if(attri<0)attri=24;
				}
				break;
			case KeyEvent.VK_O:
				if(gameStatus==4){
					attri++;
					if(attri>24)attri=0;
				}
				break;
			case KeyEvent.VK_8:
				if(gameStatus==4){
					piece--;
					// piece wraps within 0..9 in both directions.
					if(piece<0)piece=9;
				}
				break;
			case KeyEvent.VK_9:
				if(gameStatus==4){
					piece++;
					if(piece>9)piece=0;
				}
				break;
			case KeyEvent.VK_L:
				if(gameStatus==4){
					String colorList=(String)JOptionPane.showInputDialog(applet,
						"背景色を「R,G,B」で入力",
						"背景色変更",JOptionPane.QUESTION_MESSAGE,
						null,null,
						field.getBackColor().getRed()+","+
						field.getBackColor().getGreen()+","+
						field.getBackColor().getBlue());
					if(colorList!=null){
						int separator1=colorList.indexOf(",");
						// With fewer than two commas separator2 is -1 and the input is rejected.
						// Values outside 0..255 make Color throw, which the catch below reports.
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
			// Runs after the switch, so the key that leaves subStatus 0 only promotes it; N or Z
			// needs a second press at subStatus 1.
			if(gameStatus==2&&subStatus==0){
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
			// Takes focus back after a menu click so key presses keep reaching the screen panel.
			screenPanel.requestFocusInWindow();
			switch (menu) {
				case 0:
					mySound.playSystemWave(0,1.0);
					switch (item) {
						case 1:
							if (gameStatus!=4) gameInitialStart();
							break;
						case 2:
							if (gameStatus!=4) gameCookieStart();
							break;
						case 3:
							if (gameStatus!=4) gamePassStart();
							else{
								// subStatus 2 replaces the move field, so it is cleared first;
								// subStatus 3 runs the text over the current field without
								// clearing.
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
						case 4:
							if (gameStatus!=4) {
								subStatus=0;
							}else{
								subStatus=0;
							}
							break;
						case 5:
							// From subStatus 101 this hides the first message box and starts edcnt
							// at 3000.
							if(subStatus==101){
								subStatus = 102;
								messageBox[0].hide();
								edcnt = 3000;
							}else{
								subStatus=0;
							}
							break;
						case 6:	//名前入力の終了
							nameBox.typing=false;
							break;
					}
					break;
			}
		}

		public ScriptRate.DataCapsule getSFR(int code)throws ScriptException{
			ScriptRate.DataCapsule ret = new ScriptRate.DataCapsule();
			// Script codes arrive offset by 256, so case 288 answers code 32. Any code without a
			// case throws ScriptException with kind 5.
			switch(code+256){
			case 288:
				{
					MyChara chara = findChara(charaID);
					ret.type = 1;
					// Positions are fixed point with 16 fraction bits, so x = 196608 reads back as
					// 3.0. A missing character reads as -1.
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
					// A missing character leaves d at its default while type is still 1, unlike
					// the x and y cases.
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
			case 300:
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
						// Type 0 takes its maximum life from apc.li_mlife; every other type reads
						// the MyChara.LIFE table.
						ret.i =(chara.ctype==0)?apc.li_mlife:MyChara.LIFE[chara.ctype];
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
				// The top four bits of eventFlag[3], so 0x50000000 reads as 5.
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
				// Indexes outside 0..14 read as 0 instead of indexing li_magic.
				ret.i = (midx>=0&&midx<15)?apc.li_magic[midx]:0;
				break;
			case 285:
				ret.i = isCharaAllDead()?1:0;
				break;
			case 263:
				// Reading consumes the click, and the value is inverted: 0 means a click happened
				// since the last read.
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
	}
}
