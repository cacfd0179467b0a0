/*
 * A message window that opens over MAX_CNT frames, reveals text two characters per frame, line by
 * line, and closes when hidden. move advances the animation and draw renders its current state. A
 * new speaker name makes the box close fully before it shows the new text.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

//基盤・メッセージ格納専用
class MessageBox {
	private int x,y;
	private int w,h;
	private int cnt;
	private int line;
	//TODO 文章出現完了せず英字動作変更とかは様子を見とく
	private int ch;//現在の行で表示済みの文字数
	public final static int MAX_CNT=6;
	private boolean active,cchange;
	private String[] mes;
	private String charaName;
	public final static Font f=new Font("SansSerif",Font.PLAIN,13);

	public MessageBox(int x,int y,int w,int h){
		this.x=x;
		this.y=y;
		this.w=w;
		this.h=h;
		cnt=0;
		ch=0;
		line=0;
		active=false;
		cchange=false;
		mes=null;
		charaName=null;
	}

	public void move(){
		if(active && !cchange){
			//出現
			if(mes!=null && line<mes.length){
				ch+=2;
				// Once ch reaches the line length the whole line counts as shown, so lines of 0 to
				// 2 characters are never drawn in part.
				if(ch>=mes[line].length()){
					ch=0;
					line++;
				}
			}
			if(cnt<MAX_CNT) cnt++;
		}else{
			//消失
			ch=0;
			line=0;
			if(cnt>0){
				cnt--;
			}else{
				// cchange clears only after the box is fully closed, and the next move then
				// reopens it.
				cchange=false;
			}
		}
	}

	/*
	 * メッセージのセットのみに限定
	 * ＞setMessageが呼ばれる場合、必ずactiveにする
	 */
	public void setMessage(String charaName,String[] mes){
		// The first call always sets cchange, because the stored name starts as null.
		if(!charaName.equals(this.charaName)){
			cchange=true;
		}
		this.charaName=charaName;
		this.mes=mes;
		this.ch=0;
		this.line=0;
		active=true;
	}

	public void hide(){
		active=false;
	}

	public void draw(Graphics2D g,int cx,int cy){
		if(cnt<=0) return;
		int w=this.w*cnt/MAX_CNT;
		int h=this.h*cnt/MAX_CNT;
		int dx=cx+this.x+(this.w-w)/2;
		int dy=cy+this.y+(this.h-h)/2;

    	g.setColor(Color.WHITE);
        g.fillRect(dx,dy,w,h);

        g.setColor(Color.BLACK);
        g.drawRect(dx,dy,w-1,h-1);
        g.drawRect(dx+1,dy+1,w-3,h-3);
        g.drawRect(dx+2,dy+2,w-5,h-5);
        g.drawRect(dx+6,dy+6,w-13,h-13);

        if(!cchange && cnt>=MAX_CNT && mes!=null){
        	g.setFont(f);
        	if(charaName!=null && !charaName.equals("")){
        		g.drawString("【 "+charaName+" 】",dx+25,dy+22);
        	}
        	int l;
        	for(l=0; l<line; l++){
    			g.drawString(mes[l],dx+12,dy+22+17*(l+1));
        	}
        	//最後の1行を表示
        	if(ch>0){
        		g.drawString(mes[l].substring(0,ch),dx+12,dy+22+17*(l+1));
        	}
        }
	}
}
