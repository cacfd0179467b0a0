//TODO 判定管理マネージャ(ただの当たり判定ではない)
class HitJudgeEngine {

	/**
	 * Positions are 16.16 fixed point: I16 is one unit, I16S is the matching shift, D16 equals
	 * 1/65536 and turns fixed values back into units, and D16D is 1/2^32.
	 */
	public final static int I16 =65536;
	public final static int I16S=16;
	public final static double D16=1.52587890625e-05;
	public final static double D16D=1.0/I16/I16;


	//最大ブロック幅
	public final static int MAX_BLOCK_WIDTH=128;

	//判定の検索が途方もない時に出る難しい顔
	public final static int MAX_SEARCH=1024;


	/**
	 * Block width in units is 2^division; getAtflRoot shifts a fixed position right by 16+division
	 * to get a block index, and the constructor keeps division within 3..15.
	 */
	private int division;//分割レベル
	/**
	 * Half a block width. A field with a radius above this goes to asroot, and hittables widen
	 * their block search by this much so that grid fields able to reach them are visited.
	 */
	private double maxAtflSize;
	/**
	 * Each entry is a list head, and fields hang off its next link. addAttackField stores a
	 * field's own node in its token, so the field can unlink itself.
	 */
	private BiListObject [][] aroot;//攻撃力場のルート
	private BiListObject asroot;//ブロックに収まらない攻撃力場のルート
	private BiListObject hroot;//当たる事ができるオブジェクトのルート

	private int atflLen;//攻撃力場の数
	private int htblLen;//当たり判定処理できるオブジェクトの数


	public HitJudgeEngine(){
		this(6);
	}

	public HitJudgeEngine(int division){
		// Out-of-range levels fall back to 6, which gives 64-unit blocks and a maxAtflSize of 32.
		if(division<3 || division>=16){
			System.out.println("<HitJudgeManager>分割レベルが3以上16未満でないので6を使用");
			division=6;
		}
		this.division=division;

		maxAtflSize=(1<<(division-1));
		//攻撃力場及び当たり判定対象の初期化
		aroot=new BiListObject[MAX_BLOCK_WIDTH][MAX_BLOCK_WIDTH];
		for(int i=0; i<MAX_BLOCK_WIDTH; i++){
			for(int j=0; j<MAX_BLOCK_WIDTH; j++){
				aroot[i][j]=new BiListObject();
			}
		}
		hroot=new BiListObject();
		asroot=new BiListObject();

		htblLen=0;
		atflLen=0;
	}


	public void reset(){
		//攻撃力場及び当たり判定対象のクリア
		for(int i=0; i<MAX_BLOCK_WIDTH; i++){
			for(int j=0; j<MAX_BLOCK_WIDTH; j++){
				BiListObject a=aroot[i][j].next;
				while(a!=null){
					BiListObject atmp=a.next;
					AttackField o=(AttackField)(a.obj);
					o.token.obj=null;
					o.token=null;
					a.prev=null;
					a.next=null;
					a=atmp;
				}
				aroot[i][j].prev=aroot[i][j].next=null;
			}
		}
		BiListObject a=asroot.next;
		while(a!=null){
			BiListObject atmp=a.next;
			AttackField o=(AttackField)(a.obj);
			o.token.obj=null;
			o.token=null;
			a.prev=null;
			a.next=null;
			a=atmp;
		}
		a=hroot.next;
		while(a!=null){
			BiListObject atmp=a.next;
			MyObj2 o=(MyObj2)(a.obj);
			if(o.token!=null){
				o.token.obj=null;
			}
			o.token=null;
			a.prev=null;
			a.next=null;
			a=atmp;
		}
		asroot.prev=asroot.next=hroot.prev=hroot.next=null;

		htblLen=0;
		atflLen=0;
	}


	public void hitRender(){

		int cnt=0;//TODO デバッグ用カウンタ

    	//攻撃力場のアップデート
    	BiListObject a=asroot.next;
    	// Phase one moves each active field and drops inactive ones. The next node is saved before
    	// move, because move may add, remove or relocate nodes.
    	while(a!=null){
    		//注意・（このオブジェクト内で）追加削除が行われる
    		BiListObject atmp=a.next;
    		AttackField o=(AttackField)(a.obj);
    		cnt++;
			if(o.isActive()){
				o.move();
			}else{
    			removeAttackField(o);
			}
			a=atmp;
    	}
    	for(int x=0; x<MAX_BLOCK_WIDTH; x++){
    		for(int y=0; y<MAX_BLOCK_WIDTH; y++){
    			a=aroot[x][y].next;
    			while(a!=null){
    				//注意・（このオブジェクト内で）追加削除が行われる
    				BiListObject atmp=a.next;
    				AttackField o=(AttackField)(a.obj);
    				cnt++;
					if(o.isActive()){
	    				o.move();
					}else{
						removeAttackField(o);
					}
    				a=atmp;
    			}
    		}
    	}


    	//当たり判定処理及び攻撃力場の消滅判定によるremove
    	int cnt2=0;//TODO デバッグ用カウンタ
    	MyObj2 o;
    	a=hroot.next;
    	while(a!=null){
    		BiListObject atmp=a.next;//注意・（このオブジェクト内で）追加削除が行われる
    		cnt2++;
    		o=(MyObj2)(a.obj);
    		if(o.isLive()){
    			if(o.isEnable()){
            		int sx,ex,sy,ey;
            		// The block range is the center in units, plus or minus size and maxAtflSize,
            		// shifted down by division; with division 6, x at 100 units and size 10,
            		// sx=(100-10-32)>>6=0 and ex=(100+10+32)>>6=2.
            		sx=(int)( (o.x*D16-o.size-maxAtflSize) ) >>division;
            		sy=(int)( (o.y*D16-o.size-maxAtflSize) ) >>division;
            		ex=(int)( (o.x*D16+o.size+maxAtflSize) ) >>division;
            		ey=(int)( (o.y*D16+o.size+maxAtflSize) ) >>division;

            		// Fields in asroot are tested first, and the grid is searched only if the
            		// object survives.
            		hitRender_section(o,asroot);
        			if(o.isLive()){
        	    		// Ranges wholly off the grid skip the grid search; ranges that partly
        	    		// overlap it are clamped to 0..127.
        	    		if(sx<MAX_BLOCK_WIDTH && sy<MAX_BLOCK_WIDTH && ex>=0 && ey>=0){
        	    			if(sx<0) sx=0;
        	    			if(sy<0) sy=0;
        	    			if(ex>=MAX_BLOCK_WIDTH) ex=MAX_BLOCK_WIDTH-1;
        	    			if(ey>=MAX_BLOCK_WIDTH) ey=MAX_BLOCK_WIDTH-1;
                    		for(int x=sx; x<=ex; x++){
                    			for(int y=sy; y<=ey; y++){
                    				hitRender_section(o,aroot[x][y]);
                    				if(!o.isLive()){
                    					// Setting x to ex and breaking ends both loops once the
                    					// dead object is removed.
                    					x=ex;
                    					removeHittable(o);
                    					break;
                    				}
                    			}
                    		}
        	    		}
        			}else{
        				removeHittable(o);
        			}
    			}
    		}else{
				removeHittable(o);
    		}
    		a=atmp;
    	}


    	//当たり判定処理及び攻撃力場の消滅判定による攻撃力場のremove
    	a=asroot.next;
    	AttackField f;
    	// Phase three drops fields that went inactive or were flagged with deadRequest during the
    	// hit tests.
    	while(a!=null){
    		BiListObject atmp=a.next;//注意・（このオブジェクト内で）追加削除が行われる
    		f=(AttackField)(a.obj);
    		if(!f.isActive() || f.deadRequest){
	    		removeAttackField(f);
    		}
			a=atmp;
    	}
    	for(int x=0; x<MAX_BLOCK_WIDTH; x++){
    		for(int y=0; y<MAX_BLOCK_WIDTH; y++){
    			a=aroot[x][y].next;
    			while(a!=null){
    				BiListObject atmp=a.next;//注意・（このオブジェクト内で）追加削除が行われる
    				f=(AttackField)(a.obj);
    				if(!f.isActive() || f.deadRequest){
    		    		removeAttackField(f);
    	    		}
    				a=atmp;
    			}
    		}
    	}

	}
	/**
	 * Tests one object against every field in one list. Each field damages the object at most
	 * once, through isDamageTo and addDamageTo, and the walk returns as soon as the object dies.
	 */
	private void hitRender_section(MyObj2 m,BiListObject r){
		BiListObject a=r.next;
		AttackField f;
		int cnt=HitJudgeEngine.MAX_SEARCH;//TODO debag用カウンタ

		while(a!=null){
    		BiListObject atmp=a.next;//注意・（このオブジェクト内で）追加削除が行われる
    		f=(AttackField)(a.obj);
    		if(f.enable){
    			if(f.isActive()){
    				//兄弟判定
    				if((f.id!=m.id) || (-f.id==m.id)){
    		    		if(!f.isDamageTo(m)){
    		    			if(m.isHit(f.x,f.y,f.d)){
    		    				// Damage is dmg times a factor from 1.8 to 2.2, rounded; for
    		    				// example, dmg 10 gives 18 to 22.
    		    				m.damage((int)(f.dmg*2*(1.1-Math.random()*0.2)+0.5),f);
    		    				f.addDamageTo(m);
    		    				if(f.current!=null) f.current.attackHitted(m,f);
    		    				if(!m.isLive()){
    		    					return;
    		    				}
    		    			}
    		    		}
    				}
    			}else{
    				//攻撃力場の消滅要請(entityとの衝突判定のタイミングと異なるため)
    				removeAttackField(f);
    			}
    		}
    		a=atmp;
    		// With cnt starting at MAX_SEARCH, the walk stops after 1025 nodes and prints a
    		// notice, so a list that loops back on itself cannot run forever.
    		if(cnt<=0){
    			System.out.println("<hitRender_section>関係崩壊");
    			break;
    		}
    		cnt--;//TODO このカウンタを減らす程全系のパフォーマンスは向上するor(MAX以外であった場合)異常が起こっている可能性はある
    	}
	}

	//注意・addtroot()及びremove()の両方を行う
	//removeは、判定を呼び出すタイミングによるため判定後に行った方が良い
	public void addAttackField(AttackField f){
		BiListObject a=new BiListObject(f);
		f.token=a;
		//捜した結果今はここに入れるのがよいと思っている
		BiListObject r=getAtflRoot(f.x,f.y,f.d);
		// New fields go right after the head, so each list is walked newest first. Clearing
		// deadRequest keeps a stale flag from removing the field at once.
		r.insertNext(a);
		f.deadRequest=false;
		f.setLastAtflRoot(r);
		atflLen++;
	}

	/**
	 * Relinks the field's existing node under r without changing atflLen or the field's last root.
	 */
	public void traceAtflRoot(AttackField f,BiListObject r){
		f.token.remove();
		r.insertNext(f.token);
	}

	public void addHittable(MyObj2 m){
		BiListObject a=new BiListObject(m);
		m.token=a;
		hroot.insertNext(a);
		htblLen++;
	}

	private void removeAttackField(AttackField f){
		f.token.remove();
		f.token.obj=null;
		f.token=null;
		f.deadRequest=false;
		atflLen--;
	}

	public void removeHittable(MyObj2 m){
		m.token.remove();
		m.token.obj=null;
		m.token=null;
		htblLen--;
	}

	//攻撃力場を入れるべきブロックの取得
	public BiListObject getAtflRoot(int x,int y,double d){
    	//当たり判定を行う対象が、所属ブロック範囲を越えた場合
		if(d>maxAtflSize){
			return asroot;
		}

		x>>=(I16S+division);
    	y>>=(I16S+division);
    	if(x< 0 || y< 0 || x>=MAX_BLOCK_WIDTH || y>=MAX_BLOCK_WIDTH){
    		return asroot;
    	}
    	return aroot[x][y];
	}

	public int getAttackFieldLength(){
		return atflLen;
	}

	public int getHittableLength(){
		return htblLen;
	}
}
