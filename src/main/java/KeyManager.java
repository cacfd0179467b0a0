/*
 * Tracks up to 16 logical keys bound to key codes or, as negative numbers, to mouse buttons.
 * Listener callbacks only set flags through downKey and upKey. render, called once per frame,
 * turns those flags into press counts and roll counts, which the query methods read. enable gates
 * only the listeners.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class KeyManager implements KeyListener,MouseListener {

	//1Pキーコンフィグを初期化しとかないとまずい(TODO)【強制的に初期化】

	public final static int MAX_KEY=16;
	/**
	 * isKeyHit stays true for the first four frames of a press.
	 */
	public final static int KEY_HIT_CNT=5;
	/**
	 * roll clears after more than 12 frames without a new press. khitRoll clears after more than
	 * 12 idle frames, counting only frames in which the key is neither held nor newly pressed.
	 */
	public final static int KEY_ROLL_ALLOW=12;

	private Key[] key;//キー管理

	//キーの全体的な動作停止【true:動いている】
	public boolean enable;

	public KeyManager(int[] keyConfig){
		key=new Key[MAX_KEY];

    	for(int i=0; i<MAX_KEY; i++){
    		// Slots beyond keyConfig get a config that no key or mouse button has.
    		key[i]=new Key(i<keyConfig.length ? keyConfig[i] : Integer.MIN_VALUE);
    	}

    	enable=true;
	}

	/*
	 * リセットには、enableは含まれない。
	 */
	public void reset(){
		// justHit, upHit and config are kept, so a press that render has not yet taken still
		// registers.
		for(int i=0; i<MAX_KEY; i++){
			key[i].pressCnt=0;
			key[i].khitRoll=key[i].roll=0;
			key[i].noHitCnt=key[i].noHitCnt2=0;
		}
	}

	public void render(){
    	for(int i=0; i<MAX_KEY; i++){
    		if(key[i].upHit && key[i].pressCnt>0){
    			// A key released before render took its press is down for that one frame only.
    			key[i].pressCnt=0;
    			key[i].upHit=false;
    		}
    		if(key[i].pressCnt>0){
    			//押しっぱの場合
    			key[i].pressCnt++;
    		}else if(key[i].justHit){
    			//キーをたたいたフレーム
    			key[i].roll++;
    			key[i].khitRoll++;
    			key[i].pressCnt=1;
    			key[i].justHit=false;
    		}else{
    			key[i].noHitCnt2++;
    			if(key[i].noHitCnt2>KEY_ROLL_ALLOW){
    				key[i].khitRoll=0;
    			}
    		}

    		//キーをたたいた頻度ですべてのroll無効
    		key[i].noHitCnt++;
    		// noHitCnt also counts frames while the key is held, so holding a key does not keep
    		// roll alive.
    		if(key[i].noHitCnt>KEY_ROLL_ALLOW){
    			key[i].roll=0;
    		}

    	}
	}

	/**
	 * These queries assume id is in 0..15; any other id throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isKeyDown(int id){
		return key[id].pressCnt>0;
	}
	public boolean isKeyHit(int id){
		return key[id].pressCnt>0 && key[id].pressCnt<KEY_HIT_CNT;
	}
	public boolean isKeyJustHit(int id){
		return key[id].pressCnt==1;
	}

	public int getKeyRoll(int id){
		return key[id].roll;
	}

	public int getKeyHitRoll(int id){
		return key[id].khitRoll;
	}

	public int getKeyPressCnt(int id){
		return key[id].pressCnt;
	}

	public void setKeyConfig(int id,int config){
		key[id].setKeyConfig(config);
	}

	public int getKeyConfig(int id){
		return key[id].getKeyConfig();
	}

	public int getKeyMask(){
		int m=0;
		for(int i=0; i<MAX_KEY; i++){
			// Bit i is set while key i is down.
			m|=(key[i].pressCnt>0 ? 1<<i : 0);
		}
		return m;
	}

	public void keyPressed(KeyEvent ke){
		if(enable){
			downKey(judgeKey(ke.getKeyCode()));
		}
	}
	public void downKey(int keyConfigId){
		// Repeat presses are ignored while the key is held, and unbound codes arrive here as -1.
		if(keyConfigId>=0 && key[keyConfigId].pressCnt<=0){
			//押す→押した
			//TODO 連打
			key[keyConfigId].noHitCnt=key[keyConfigId].noHitCnt2=0;

			key[keyConfigId].justHit=true;
			key[keyConfigId].upHit=false;
		}
	}

	public void keyReleased(KeyEvent ke){
		if(enable){
			upKey(judgeKey(ke.getKeyCode()));
		}
	}
	public void mouseClicked(MouseEvent me){
	}
	public void mouseEntered(MouseEvent me){
	}
	public void mouseExited(MouseEvent me){
	}
	public void mousePressed(MouseEvent me){
		if(enable){
			// Mouse buttons are looked up by negated button number, so a config of -1 stands for
			// button 1.
			downKey(judgeKey(-me.getButton()));
		}
	}
	public void mouseReleased(MouseEvent me){
		if(enable){
			upKey(judgeKey(-me.getButton()));
		}
	}
	public void upKey(int keyConfigId){
		if(keyConfigId>=0){
			//離す→離した
			key[keyConfigId].pressCnt=0;
			key[keyConfigId].upHit=key[keyConfigId].justHit;
		}
	}
	public void keyTyped(KeyEvent ke){
	}

	/**
	 * Returns the first slot whose config matches, or -1 when none does; with duplicate bindings
	 * only the lowest slot is ever reached.
	 */
	public int judgeKey(int jextCode){
		int keyConfigId=0;
		while(keyConfigId<MAX_KEY){
			if(key[keyConfigId].getKeyConfig()==jextCode) break;
			keyConfigId++;
		}
		if(keyConfigId>=MAX_KEY){
			return -1;
		}
		return keyConfigId;
	}

	class Key{
		public int pressCnt;//押されている時のみカウント
		public int roll;//打鍵実質無限
		public int khitRoll=0;//TODO 全体で共有か個別で共有か(今の所全体で出来ると思っているけどもう1個の仕様も用意しとく)
		public int noHitCnt;
		public int noHitCnt2;
		public int config;
		public boolean justHit;
		public boolean upHit;

		public Key(){
			this(-1);
		}
		public Key(int config){
			roll=khitRoll=0;
			pressCnt=0;//押されていない時0
			noHitCnt=noHitCnt2=0;
			this.config=config;
			justHit=false;
		}

		public void setKeyConfig(int config){
			this.config=config;
		}

		public int getKeyConfig(){
			return config;
		}
	}
}
