import java.awt.Color;

import javax.swing.JApplet;

public class MainApplet extends JApplet implements Runnable,LoadStatusDrawable,ScreenPanelListener{

	private MyImage myImage;
	private AppletCapsule apc;

	/**
	 * Indexed [kind][level]. Rows default to three levels, some rows are replaced with longer
	 * arrays, and any entry that is never assigned stays null.
	 */
	private TamaParameter[][] tamaParameter;

	/**
	 * Must run after myImage is set, because kind 16 reads its images from it; a null myImage
	 * throws NullPointerException there. Most entries copy an earlier entry and override some
	 * fields, so the source entry must be assigned before any line that copies it. Moving a block
	 * earlier can copy a null or half-built entry.
	 */
	public void createTamaParameter(){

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

		// The copy keeps every field not overridden here, such as color, time, effectTime and
		// efPrm1 from level 0.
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
		// All three levels of kind 1 point to one object, so changing a field on any level changes
		// every level. Kinds 5, 6 and 7 share one object across their levels in the same way.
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
		// Copies level 0 before overriding, so level 0 keeps its own values.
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
		tamaParameter[ 5 ][ 1 ] = tamaParameter[ 5 ][ 2 ] = np;

		(np = tamaParameter[ 6 ][ 0 ] = tamaParameter[ 6 ][ 1 ] = tamaParameter[ 6 ][ 2 ] = new TamaParameter( tamaParameter[ 0 ][ 0 ] )).dmg = 7;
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
		np.color1 = null;
		np.time = 2;
		np.attribute = 5;
		np.life = 999;
		np.wallHit = false;
		tamaParameter[ 10 ][ 1 ] = np = new TamaParameter( np );
		np.dmg = 2;
		tamaParameter[ 10 ][ 2 ] = np = new TamaParameter( np );
		np.dmg = 3;

		// Kinds 11 and 12 are never filled, so getTamaInstance returns null for them. Kinds 13,
		// 14, 18, 24 and 26 have only level 0.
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



		tamaParameter[ 15 ][ 0 ] = np = new TamaParameter( tamaParameter[ 0 ][0 ] );
		np.dmg = 8;
		np.size = 10;
		np.time = 150;
		tamaParameter[ 15 ][ 1 ] = np = new TamaParameter( np );
		np.y3 = 0.1;
		// Copies level 0 rather than level 1, so this level gets tracking 3 but not the y3 of 0.1
		// set on level 1.
		tamaParameter[ 15 ][ 2 ] = np = new TamaParameter( tamaParameter[ 15 ][0 ] );
		np.tracking = 3;

		// Kind 24 copies kind 7, so kind 7 has to be filled before this point.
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
		// efY3 takes the y3 inherited from level 0, which is 0.3.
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


		// Replaces the three-slot row with six slots, so levels 0 to 5 are valid for kind 17.
		// Kinds 19 and 23 hold four levels, and kinds 25 and 27 hold five.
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

		// Copies level 0 rather than level 1, so the time of 5000 and the y3 of 0.15 do not carry
		// over. Level 3 below does the same.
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
		// Reads level 0 of this kind, so level 0 must be assigned first. This gives time 500 and
		// the y3 of 0.15 that level 0 copied from kind 1.
		np.y3 = tamaParameter[ 21 ][0].y3;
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
		np.tracking = tamaParameter[ 22 ][0].tracking;
		np.dmg = tamaParameter[ 22 ][0].dmg ;
		np.time = tamaParameter[ 22 ][0].time;
		np.color2 = new Color(255,96,96);

		tamaParameter[ 22 ][2] = np = new TamaParameter(tamaParameter[ 8 ][0]);
		np.tracking = tamaParameter[ 22 ][0].tracking;
		// With the dmg of 8 from level 0, this gives 8 + 3 = 11.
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




		// Each level scales with size: effectSize is 0.4 times size and efPrm1 is 0.22 times size.
		// For example, size 10 gives 4 and 2.2, and size 70 gives 28 and 15.4.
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


		// Each level copies the matching kind 25 level and only changes time from 150 to 75, so
		// kind 25 must be filled first.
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
	 * Returns null when kind or level is negative or out of range, or when it points at an
	 * unfilled row or entry. The checks are ordered so each index is tested before it is used. If
	 * createTamaParameter has not run, tamaParameter is null and this throws NullPointerException.
	 * Every call builds a new Tama from the stored entry.
	 */
	public Tama getTamaInstance( int kind , int level ){
		if( kind >= 0 && level >= 0 && kind < tamaParameter.length && tamaParameter[ kind ] != null && level < tamaParameter[ kind ].length && tamaParameter[ kind ][ level ] != null )
			return new Tama( tamaParameter[ kind ][ level ] , apc );
		return null;
	}
}
