/*
 * Builds one fixed on-screen keyboard layout and answers touch hit tests against it. The
 * constructor places six rows of keys in a 1920x1080 reference space. It scales each rectangle to
 * the device size it is given and stores one hotkeys object per key id in a SparseArray. whichKey
 * then maps a touch point to the id whose entry accepts it, and the getters read a key's label and
 * scaled geometry back by id. The base size fields are read only during construction, so
 * setBaseParaments can change only what getBaseWidth and getBaseHeight report afterwards.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class hotkeysLayout {
	/**
	 * The hundreds digit of each key id is its row, from 1xx for the top row down to 6xx for the
	 * bottom row. Within a row, ids rise from left to right, e.g. ESC is 100 and F1..F12 are
	 * 101..112. whichKey scans ids in ascending order, so this numbering decides which key is
	 * checked first.
	 */
	public static final int ESC=100;
	public static final int F1=101;
	public static final int F2=102;
	public static final int F3=103;
	public static final int F4=104;
	public static final int F5=105;
	public static final int F6=106;
	public static final int F7=107;
	public static final int F8=108;
	public static final int F9=109;
	public static final int F10=110;
	public static final int F11=111;
	public static final int F12=112;
	public static final int DUN=201;
	public static final int N1=202;
	public static final int N2=203;
	public static final int N3=204;
	public static final int N4=205;
	public static final int N5=206;
	public static final int N6=207;
	public static final int N7=208;
	public static final int N8=209;
	public static final int N9=210;
	public static final int N0=211;
	public static final int JIAN=212;
	public static final int DENG=213;
	public static final int DELETE=214;
	public static final int TAB=301;
	public static final int ZQ=302;
	public static final int ZW=303;
	public static final int ZE=304;
	public static final int ZR=305;
	public static final int ZT=306;
	public static final int ZY=307;
	public static final int ZU=308;
	public static final int ZI=309;
	public static final int ZO=310;
	public static final int ZP=311;
	public static final int DOU = 312;
	public static final int JU=313;
	public static final int ENTER=314;
	public static final int CAPS=401;
	public static final int ZA=402;
	public static final int ZS=403;
	public static final int ZD=404;
	public static final int ZF=405;
	public static final int ZG=406;
	public static final int ZH=407;
	public static final int ZJ=408;
	public static final int ZK=409;
	public static final int ZL=410;
	public static final int MAO=411;
	public static final int YIN=412;
	public static final int SHIFT=501;
	public static final int XIE=502;
	public static final int ZZ=503;
	public static final int ZX=504;
	public static final int ZC=505;
	public static final int ZV=506;
	public static final int ZB=507;
	public static final int ZN=508;
	public static final int ZM=509;
	public static final int PGUP=510;
	public static final int UP=511;
	public static final int PGDN=512;
	public static final int CTRL=601;
	public static final int SYS=602;
	public static final int ALT=603;
	public static final int SPACE=604;
	public static final int HOME=605;
	public static final int END=606;
	public static final int LEFT=607;
	public static final int DN=608;
	public static final int RIGHT=609;
	public static final int G_BIG1=701;
	public static final int G_BIG2=702;
	public static final int G_CUS1=703;
	public static final int G_CUS2=704;
	public static final int G_CUS3=705;
	public static final int G_CUS4=706;

	
	/**
	 * Reference width that every X and keyWidth in the constructor is written in. Each value is
	 * scaled as device_with*value/base_width, so an X of 1920 would land on the device's right
	 * edge.
	 */
	private  int base_width=1920;
	/**
	 * Reference height for every Y and keyHeight, scaled as device_height*value/base_height in the
	 * same way.
	 */
	private  int base_height=1080;
	
	/**
	 * Read only by isTabletDevice, to reach the telephony system service.
	 */
	private final Context mContext;
	/**
	 * Maps a key id to its scaled rectangle and label. It is filled once by the constructor and
	 * only read afterwards by the methods here. SparseArray keeps its keys sorted, which gives
	 * whichKey its ascending scan order.
	 */
	private final SparseArray<hotkeys> spHotkeys;
	/**
	 * device_with and device_height are the target size that each reference coordinate is scaled
	 * into. The scaling is integer arithmetic that multiplies before dividing, so precision is
	 * lost only in the final truncation, not in an intermediate ratio.
	 */
	hotkeysLayout(Context context,int device_with,int device_height,int device_dpi){
		mContext = context;
		spHotkeys=new SparseArray<hotkeys>();
		spHotkeys.clear();
		int keyWidth,keyHeight;
		// The condition is a constant, so this block runs on every construction. Every instance
		// gets this single layout, whatever isTabletDevice would report.
		if(true){     //平板布局
			// Each key gets its own hotkeys object, and every later key creates a new one before
			// setPosition. SparseArray.put stores the reference, so reusing one object would leave
			// every id pointing at the last key's rectangle and label.
			hotkeys hkey=new hotkeys();
			int X=50;
			final int first=120;  //第一行Y坐标
			int Y=first;
			keyWidth=150;
			keyHeight=124;
			// Worked example for a 1280x800 device: x=1280*50/1920=33 (33.3 truncated),
			// y=800*120/1080=88, width=1280*150/1920=100, height=800*124/1080=91. Every key below
			// repeats this exact formula with its own X, Y, keyWidth and keyHeight.
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("ESC");
			spHotkeys.put(ESC, hkey);
			// F1..F12 are 110 wide on a 122 pitch. Wider gaps separate the groups of four: F4 ends
			// at 750 and F5 starts at 834, and F8 ends at 1310 and F9 starts at 1394. F12 ends at
			// 1870, which leaves a right margin of 50 to match the left margin at X=50.
			keyWidth=110;
			keyHeight=124;
			X=274;
			Y=first;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F1");
			spHotkeys.put(F1, hkey);	
			 X=396;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F2");
			spHotkeys.put(F2, hkey);
			 X=518;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F3");
			spHotkeys.put(F3, hkey);
			 X=640;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F4");
			spHotkeys.put(F4, hkey);
			 X=834;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F5");
			spHotkeys.put(F5, hkey);
			 X=956;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F6");
			spHotkeys.put(F6, hkey);
			 X=1078;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F7");
			spHotkeys.put(F7, hkey);
			 X=1200;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F8");
			spHotkeys.put(F8, hkey);		
			 X=1394;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F9");
			spHotkeys.put(F9, hkey);
			 X=1516;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F10");
			spHotkeys.put(F10, hkey);
			 X=1638;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F11");
			spHotkeys.put(F11, hkey);
			 X=1760;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("F12");
			spHotkeys.put(F12, hkey);	
			///////////////////////////////////////////////////////////////////////////////////
			X=50;	
			// The number row starts at 298, which is 54 below the end of the top row
			// (120+124=244). Each later row steps down by 144, one key height of 124 plus a gap of
			// 20.
			Y=298;
			keyWidth=110;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("`");
			spHotkeys.put(DUN, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			// Number-row keys sit on a 121 pitch (110 wide plus an 11 gap), so X runs 50, 171, 292
			// and so on, adding 121 each time.
			X=171;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("1");
			spHotkeys.put(N1, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=292;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("2");
			spHotkeys.put(N2, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=413;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("3");
			spHotkeys.put(N3, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=534;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("4");
			spHotkeys.put(N4, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=655;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("5");
			spHotkeys.put(N5, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=776;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("6");
			spHotkeys.put(N6, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=897;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("7");
			spHotkeys.put(N7, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=1018;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("8");
			spHotkeys.put(N8, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=1139;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("9");
			spHotkeys.put(N9, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=1260;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("0");
			spHotkeys.put(N0, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=1381;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("-");
			spHotkeys.put(JIAN, hkey);	
			
			keyWidth=110;
			keyHeight=124;
			X=1502;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("=");
			spHotkeys.put(DENG, hkey);	
			
			// The backspace key is 240 wide from 1630, so its right edge is at 1870, the same
			// right margin as F12.
			keyWidth=240;
			keyHeight=124;
			X=1630;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("BAS");
			spHotkeys.put(DELETE, hkey);
			
			//////////////////////////////////////////////////////////////////////////////////
			X=50;
			Y=442;
			// TAB is 170 wide, so the first letter starts at 231 (50+170+11).
			keyWidth=170;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("TAB");
			spHotkeys.put(TAB, hkey);
			
			X=231;
			keyWidth=110;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("q");
			spHotkeys.put(ZQ, hkey);
			
			X=352;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("w");
			spHotkeys.put(ZW, hkey);
			
			X=473;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("e");
			spHotkeys.put(ZE, hkey);
			
			X=594;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("r");
			spHotkeys.put(ZR, hkey);
			
			X=715;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("t");
			spHotkeys.put(ZT, hkey);
			
			X=836;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("y");
			spHotkeys.put(ZY, hkey);
			
			X=957;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("u");
			spHotkeys.put(ZU, hkey);
			
			X=1076;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("i");
			spHotkeys.put(ZI, hkey);
			
			X=1197;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("o");
			spHotkeys.put(ZO, hkey);
			
			X=1318;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("p");
			spHotkeys.put(ZP, hkey);
			
			X=1439;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue(",");
			spHotkeys.put(DOU, hkey);
			
			// The "." key spans 1562..1672 in reference units, which runs past RTN's left edge at
			// 1615 on the same Y. If isThisKey accepts a point for both keys, whichKey returns JU
			// (313) because it comes before ENTER (314) in the scan.
			X=1562;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue(".");
			spHotkeys.put(JU, hkey);
			
			// The Enter key is 268 tall, two key heights plus the 20 gap (124+20+124), so it
			// covers Y 442..710 across this row and the CAPS row. The CAPS row ends at
			// 1493+110=1603, which is left of 1615, so those keys do not reach into it.
			X=1615;
			keyWidth=255;
			keyHeight=268;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("RTN");
			spHotkeys.put(ENTER, hkey);
			//////////////////////////////////////////////////////////////////
			X=50;
			Y=586;
			// CAPS is 222 wide, so the home-row letters start at 283 (50+222+11) and keep the 121
			// pitch.
			keyWidth=222;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("CAP");
			spHotkeys.put(CAPS, hkey);
			
			X=283;
			keyWidth=110;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("a");
			spHotkeys.put(ZA, hkey);
			
			X=404;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("s");
			spHotkeys.put(ZS, hkey);
			
			X=525;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("d");
			spHotkeys.put(ZD, hkey);
			
			X=646;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("f");
			spHotkeys.put(ZF, hkey);
			
			X=767;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("g");
			spHotkeys.put(ZG, hkey);
			
			X=888;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("h");
			spHotkeys.put(ZH, hkey);
			
			X=1009;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("j");
			spHotkeys.put(ZJ, hkey);
			
			X=1130;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("k");
			spHotkeys.put(ZK, hkey);
			
			X=1251;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("l");
			spHotkeys.put(ZL, hkey);
			
			X=1372;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue(":");
			spHotkeys.put(MAO, hkey);
			
			X=1493;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			// The label is a single double-quote character, escaped inside the Java string.
			hkey.setValue("\"");
			spHotkeys.put(YIN, hkey);		
			////////////////////////////////////////////////////////////
			X=50;
			Y=730;
			// This row opens with SHIFT at 170 wide. It is followed by "/" at 231 and z..m on the
			// 121 pitch, the same X values the q row uses for q..y.
			keyWidth=170;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("SHIFT");
			spHotkeys.put(SHIFT, hkey);

			X=231;
			keyWidth=110;
			keyHeight=124;			
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("/");
			spHotkeys.put(XIE, hkey);
			
			X=352;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("z");
			spHotkeys.put(ZZ, hkey);
			
			X=473;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("x");
			spHotkeys.put(ZX, hkey);
			
			X=594;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("c");
			spHotkeys.put(ZC, hkey);
			
			X=715;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("v");
			spHotkeys.put(ZV, hkey);
			
			X=836;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("b");
			spHotkeys.put(ZB, hkey);
			
			X=957;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("n");
			spHotkeys.put(ZN, hkey);
			
			X=1078;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("m");
			spHotkeys.put(ZM, hkey);
			
			X=1199;
			// PGUP (225 wide at 1199), UP (159 wide at 1440) and PGDN (255 wide at 1615, ending at
			// 1870) form three columns. The bottom row reuses these exact X values and widths for
			// LF, DW and RT, so those keys line up beneath them.
			keyWidth=225;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("PGUP");
			spHotkeys.put(PGUP, hkey);
			
			X=1440;
			keyWidth=159;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("UP");
			spHotkeys.put(UP, hkey);
			
			X=1615;	
			keyWidth=255;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("PGDN");
			spHotkeys.put(PGDN, hkey);
			////////////////////////////////////////////////////////////////////
			X=50;
			// The bottom row spans Y 874..998, which keeps it inside the 1080 reference height.
			Y=874;
			keyWidth=170;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("CTRL");
			spHotkeys.put(CTRL, hkey);
		
			X=238;	
			// The SYS id is labelled "WIN", and its width of 136 differs from the CTRL and ALT
			// widths.
			keyWidth=136;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("WIN");
			spHotkeys.put(SYS, hkey);
			
			X=392;
			keyWidth=222;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("ALT");
			spHotkeys.put(ALT, hkey);
			
			X=632;	
			// SPC, HOME and END each use a width of 173 at X values 632, 823 and 1010, filling the
			// space before the arrow columns.
			keyWidth=173;
			keyHeight=124;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("SPC");
			spHotkeys.put(SPACE, hkey);
			
			X=823;
			keyWidth=173;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("HOME");
			spHotkeys.put(HOME, hkey);
		
			X=1010;
			keyWidth=173;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("END");
			spHotkeys.put(END, hkey);
		
			X=1199;
			keyWidth=225;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("LF");
			spHotkeys.put(LEFT, hkey);
			
			X=1440;
			keyWidth=159;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("DW");
			spHotkeys.put(DN, hkey);
			
			X=1615;
			keyWidth=255;
			hkey=new hotkeys();
			hkey.setPosition(device_with*X/base_width, device_height*Y/base_height, device_with*keyWidth/base_width,device_height*keyHeight/base_height);
			hkey.setValue("RT");
			spHotkeys.put(RIGHT, hkey);			
		}
	}
	/**
	 * Returns true only when the telephony service reports PHONE_TYPE_NONE, i.e. the device has no
	 * phone radio. Any other phone type returns false. The result does not feed into the layout,
	 * because the constructor's block runs unconditionally.
	 */
	public boolean isTabletDevice() {
		
		 TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		 if(manager.getPhoneType()==  TelephonyManager.PHONE_TYPE_NONE){
			 return true; 
		 }else {
			 return false; 
		 } 
	}
	/**
	 * posx and posy must be in the same device units as the scaled rectangles stored at
	 * construction, not in base units. Each key's own isThisKey decides whether it accepts the
	 * point. The first key to accept it wins, checked in ascending id order.
	 */
	public int whichKey(int posx,int posy){
		for(int i = 0; i < spHotkeys.size(); i++){
			// keyAt(i) walks the sorted keys, so i=0 is ESC (100), and the scan ends with the
			// bottom row's RIGHT (609).
			int key = spHotkeys.keyAt(i);
			if(spHotkeys.get(key).isThisKey(posx, posy)){
				return key;
			}
		}
		// Returned when no key accepts the point, including when the map is empty. -1 is not a key
		// id, so callers must check for it before passing the result to the getters.
		return -1;
	}
	/**
	 * The id must be present in the map. For an absent id such as -1, SparseArray.get returns
	 * null, and calling getValue on it throws NullPointerException. The label is the string set in
	 * the constructor, e.g. "RTN" for ENTER.
	 */
	public String getKeyValue(int zkey){
		return spHotkeys.get(zkey).getValue();
	}
	//获取基准屏幕分辨率，用于数据格式化为绝对百分比
	public void setBaseParaments(int width,int height){
		// Only the two fields change here. Rectangles already stored in spHotkeys keep the scale
		// computed with the base that was in force during construction, which is 1920x1080 because
		// the constructor runs first.
		base_width=width;
		base_height=height;
	}
	/**
	 * Reports the current base width. After setBaseParaments this may differ from the width the
	 * stored rectangles were scaled with.
	 */
	public int getBaseWidth(){
		return base_width;
	}
	/**
	 * Reports the current base height, with the same caveat as getBaseWidth after
	 * setBaseParaments.
	 */
	public int getBaseHeight(){
		return base_height;
	}
	/**
	 * Returns the X scaled at construction, e.g. 33 for ESC on a 1280-wide device. An id missing
	 * from the map throws NullPointerException, as it does in getKeyValue.
	 */
	public int getKeyPosX(int zkey){
		return spHotkeys.get(zkey).getposx();
	}
	/**
	 * Returns the scaled Y; for a 1280x800 device the top row gives 800*120/1080=88. An absent id
	 * fails the same way as in getKeyPosX.
	 */
	public int getKeyPosY(int zkey){
		return spHotkeys.get(zkey).getposy();
	}
	/**
	 * Returns the scaled width. On a 1280-wide device a 110-unit key becomes 1280*110/1920=73. An
	 * absent id throws NullPointerException.
	 */
	public int getKeyWidth(int zkey){
		return spHotkeys.get(zkey).getWidth();
	}
	/**
	 * Returns the scaled height. On an 800-high device a 124-unit key becomes 91, and ENTER's 268
	 * becomes 198. An absent id fails the same way as in getKeyWidth.
	 */
	public int getKeyHeight(int zkey){
		return spHotkeys.get(zkey).getHeight();
	}
}
