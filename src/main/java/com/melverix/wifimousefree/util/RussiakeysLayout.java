/*
 * Builds an on-screen keyboard layout in which each key is a rectangle with a text label, stored
 * in a SparseArray under an int code. The constructor scales every key's hard-coded coordinates
 * from a base_width by base_height design grid down to the given pixel size. After that, whichKey
 * maps a touch point back to a key code, and the getters return that key's label and scaled
 * geometry. Callers need a code that the constructor stored, since lookups of other codes find no
 * entry.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class RussiakeysLayout {
	
	/**
	 * Design-grid size that every coordinate in the constructor is divided by. The constructor
	 * reads these values once, so changing them later through setBaseParaments leaves the
	 * already-stored rectangles as they were scaled.
	 */
	private int base_width =1920;
	private int base_height = 1080;
    /**
     * Key codes are grouped by hundreds, one hundred per on-screen row: 1xx for the top row, 2xx
     * for the digit row, and so on down to 6xx for the bottom row. Each code is also the key under
     * which the matching rectangle is stored in spHotkeys, so codes must stay unique.
     */
    public static final int ESC = 100;
    public static final int F1 = 101;
    public static final int F2 = 102;
    public static final int F3 = 103;
    public static final int F4 = 104;
    public static final int F5 = 105;
    public static final int F6 = 106;
    public static final int F7 = 107;
    public static final int F8 = 108;
    public static final int F9 = 109;
    public static final int F10 = 110;
    public static final int F11 = 111;
    public static final int F12 = 112;
    
    /**
     * Second row, from the backtick through the digits and '-' '=' to the wide key labelled "BAS".
     */
    public static final int DUN = 201;
    public static final int N1 = 202;
    public static final int N2 = 203;
    public static final int N3 = 204;
    public static final int N4 = 205;
    public static final int N5 = 206;
    public static final int N6 = 207;
    public static final int N7 = 208;
    public static final int N8 = 209;
    public static final int N9 = 210;
    public static final int N0 = 211;
    public static final int JIAN = 212;
    public static final int DENG = 213;
    public static final int DELETE = 214;
    
    /**
     * Third row, from TAB through the letters to '[' ']' and the backslash key.
     */
    public static final int TAB = 301;
    public static final int ZQ = 302;
    public static final int ZW = 303;
    public static final int ZE = 304;
    public static final int ZR = 305;
    public static final int ZT = 306;
    public static final int ZY = 307;
    public static final int ZU = 308;
    public static final int ZI = 309;
    public static final int ZO = 310;
    public static final int ZP = 311;
    public static final int DOU = 312;
    public static final int JU = 313;
    public static final int RC1 = 314;
    
    /**
     * Fourth row: CAPS, the letters a to l, ';' and the quote key, then ENTER.
     */
    public static final int CAPS = 401;
    public static final int ZA = 402;
    public static final int ZS = 403;
    public static final int ZD = 404;
    public static final int ZF = 405;
    public static final int ZG = 406;
    public static final int ZH = 407;
    public static final int ZJ = 408;
    public static final int ZK = 409;
    public static final int ZL = 410;
    public static final int MAO = 411;
    public static final int YIN = 412;
    public static final int ENTER = 413;
    
    /**
     * Fifth row: SHIFT, the letters z to m, ',' '.' '/' and UP.
     */
    public static final int SHIFT = 501;
    public static final int ZZ = 502;
    public static final int ZX = 503;
    public static final int ZC = 504;
    public static final int ZV = 505;
    public static final int ZB = 506;
    public static final int ZN = 507;
    public static final int ZM = 508;
    public static final int RC2 = 509;
    public static final int RC3 = 510;
    public static final int XIE = 511;
    public static final int UP = 512;

    /**
     * Bottom row of modifiers, space, HOME/END and the three remaining arrow keys.
     */
    public static final int CTRL = 601;
    public static final int SYS = 602;
    public static final int ALT = 603;
    public static final int SPACE = 604;
    public static final int HOME = 605;
    public static final int END = 606;
    public static final int LEFT = 607;
    public static final int DN = 608;
    public static final int RIGHT = 609;

//-----------------------------------------------
// 游戏键
//-----------------------------------------------
    public static final int G_BIG1 = 701;
    /**
     * The constructor puts none of the codes from 701 upward into spHotkeys. whichKey therefore
     * never returns them, and the getters find no entry for them.
     */
    public static final int G_BIG2 = 702;
    public static final int G_CUS1 = 703;
    public static final int G_CUS2 = 704;
    public static final int G_CUS3 = 705;
    public static final int G_CUS4 = 706;
    public static final int G_CUS_UP = 707;
    public static final int G_CUS_LEFT = 708;
    public static final int G_CUS4_RIGHT = 709;
    public static final int G_CUS4_DOWN = 710;

    /**
     * Used only by isTabletDevice to reach the telephony service.
     */
    private final Context mContext;
    /**
     * Maps each key code to its scaled rectangle and label. SparseArray keeps its keys in
     * ascending order, which whichKey relies on when more than one rectangle contains a point.
     */
    private final SparseArray<hotkeys> spHotkeys;


	/**
	 * pwidth and pheight are the target pixel size. Each design value v becomes
	 * (v*pwidth)/base_width or (v*pheight)/base_height in integer arithmetic, so results are
	 * truncated toward zero. For example, with a 1280x720 target, F1 gets 274*1280/1920 = 182,
	 * 120*720/1080 = 80, 110*1280/1920 = 73 and 124*720/1080 = 82.
	 */
	RussiakeysLayout(Context context, int pwidth, int pheight, int system) {
		mContext = context;
		
		spHotkeys = new SparseArray<hotkeys>();
		spHotkeys.clear();
		
		// Every block follows the same three steps: create a hotkeys object, give it four scaled
		// numbers (left, top, width, height per the getter names) and a label, then store it under
		// its code. A later put with the same code would replace the earlier entry.
		hotkeys hotkey_esc = new hotkeys();
		// ESC is 150 design units wide, while F1 to F12 are 110, and it shares their top edge of
		// 120.
		hotkey_esc.setPosition((50*pwidth)/base_width,(120*pheight)/base_height, (150*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_esc.setValue("ESC");
		spHotkeys.put(ESC, hotkey_esc);
		
		hotkeys hotkey_f1 = new hotkeys();
		hotkey_f1.setPosition((274*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f1.setValue("F1");
		spHotkeys.put(F1, hotkey_f1);
		
		hotkeys hotkey_f2 = new hotkeys();
		hotkey_f2.setPosition((396*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f2.setValue("F2");
		spHotkeys.put(F2, hotkey_f2);
		
		hotkeys hotkey_f3 = new hotkeys();
		hotkey_f3.setPosition((518*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f3.setValue("F3");
		spHotkeys.put(F3, hotkey_f3);
		
		hotkeys hotkey_f4 = new hotkeys();
		hotkey_f4.setPosition((640*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f4.setValue("F4");
		spHotkeys.put(F4, hotkey_f4);
		
		hotkeys hotkey_f5 = new hotkeys();
		// F5 starts at 834 rather than 762, following F4's 640 plus the usual 122 step. That
		// leaves a gap splitting the function keys into groups of four, and the same gap occurs
		// again before F9 at 1394.
		hotkey_f5.setPosition((834*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f5.setValue("F5");
		spHotkeys.put(F5, hotkey_f5);
		
		hotkeys hotkey_f6 = new hotkeys();
		hotkey_f6.setPosition((956*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f6.setValue("F6");
		spHotkeys.put(F6, hotkey_f6);
		
		hotkeys hotkey_f7 = new hotkeys();
		hotkey_f7.setPosition((1078*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f7.setValue("F7");
		spHotkeys.put(F7, hotkey_f7);
		
		hotkeys hotkey_f8 = new hotkeys();
		hotkey_f8.setPosition((1200*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f8.setValue("F8");
		spHotkeys.put(F8, hotkey_f8);
		
		hotkeys hotkey_f9 = new hotkeys();
		hotkey_f9.setPosition((1394*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f9.setValue("F9");
		spHotkeys.put(F9, hotkey_f9);
		
		hotkeys hotkey_f10 = new hotkeys();
		hotkey_f10.setPosition((1516*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f10.setValue("F10");
		spHotkeys.put(F10, hotkey_f10);
		
		hotkeys hotkey_f11 = new hotkeys();
		hotkey_f11.setPosition((1638*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f11.setValue("F11");
		spHotkeys.put(F11, hotkey_f11);
		
		hotkeys hotkey_f12 = new hotkeys();
		hotkey_f12.setPosition((1760*pwidth)/base_width,(120*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f12.setValue("F12");
		spHotkeys.put(F12, hotkey_f12);
		
		
		
		hotkeys hotkey_dun = new hotkeys();
		// The second row starts at design y 298. Its keys step by 121 units (50, 171, 292, ...)
		// and each is 110 wide, leaving an 11-unit gap between neighbours.
		hotkey_dun.setPosition((50*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_dun.setValue("`");
		spHotkeys.put(DUN, hotkey_dun);
		
		hotkeys hotkey_n1 = new hotkeys();
		hotkey_n1.setPosition((171*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n1.setValue("1");
		spHotkeys.put(N1, hotkey_n1);
		
		hotkeys hotkey_n2 = new hotkeys();
		hotkey_n2.setPosition((292*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n2.setValue("2");
		spHotkeys.put(N2, hotkey_n2);
		
		hotkeys hotkey_n3 = new hotkeys();
		hotkey_n3.setPosition((413*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n3.setValue("3");
		spHotkeys.put(N3, hotkey_n3);
		
		hotkeys hotkey_n4 = new hotkeys();
		hotkey_n4.setPosition((534*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n4.setValue("4");
		spHotkeys.put(N4, hotkey_n4);
		
		hotkeys hotkey_n5 = new hotkeys();
		hotkey_n5.setPosition((655*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n5.setValue("5");
		spHotkeys.put(N5, hotkey_n5);
		
		hotkeys hotkey_n6 = new hotkeys();
		hotkey_n6.setPosition((776*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n6.setValue("6");
		spHotkeys.put(N6, hotkey_n6);
		
		hotkeys hotkey_n7 = new hotkeys();
		hotkey_n7.setPosition((897*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n7.setValue("7");
		spHotkeys.put(N7, hotkey_n7);
		
		hotkeys hotkey_n8 = new hotkeys();
		hotkey_n8.setPosition((1018*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n8.setValue("8");
		spHotkeys.put(N8, hotkey_n8);
		
		hotkeys hotkey_n9 = new hotkeys();
		hotkey_n9.setPosition((1139*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n9.setValue("9");
		spHotkeys.put(N9, hotkey_n9);
		
		hotkeys hotkey_n0 = new hotkeys();
		hotkey_n0.setPosition((1260*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n0.setValue("0");
		spHotkeys.put(N0, hotkey_n0);
		
		hotkeys hotkey_jian = new hotkeys();
		hotkey_jian.setPosition((1381*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_jian.setValue("-");
		spHotkeys.put(JIAN, hotkey_jian);
		
		hotkeys hotkey_deng = new hotkeys();
		hotkey_deng.setPosition((1502*pwidth)/base_width,(298*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_deng.setValue("=");
		spHotkeys.put(DENG, hotkey_deng);
		
		
		hotkeys hotkey_delete = new hotkeys();
		// This key is 240 wide and ends at 1870, which is the same right edge as the Enter key
		// below it.
		hotkey_delete.setPosition((1630*pwidth)/base_width,(298*pheight)/base_height, (240*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_delete.setValue("BAS");
		spHotkeys.put(DELETE, hotkey_delete);
		
		
		hotkeys hotkey_tab = new hotkeys();
		// TAB is 249 wide, so the third row's letters start further right, at 310, than the digits
		// do.
		hotkey_tab.setPosition((50*pwidth)/base_width,(442*pheight)/base_height, (249*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_tab.setValue("TAB");
		spHotkeys.put(TAB, hotkey_tab);
		
		hotkeys hotkey_q = new hotkeys();
		hotkey_q.setPosition((310*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_q.setValue("q");
		spHotkeys.put(ZQ, hotkey_q);
		
		hotkeys hotkey_w = new hotkeys();
		hotkey_w.setPosition((431*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_w.setValue("w");
		spHotkeys.put(ZW, hotkey_w);
		
		hotkeys hotkey_e = new hotkeys();
		hotkey_e.setPosition((552*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_e.setValue("e");
		spHotkeys.put(ZE, hotkey_e);
		
		hotkeys hotkey_r = new hotkeys();
		hotkey_r.setPosition((673*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_r.setValue("r");
		spHotkeys.put(ZR, hotkey_r);
		
		hotkeys hotkey_t = new hotkeys();
		hotkey_t.setPosition((794*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_t.setValue("t");
		spHotkeys.put(ZT, hotkey_t);
		
		hotkeys hotkey_y = new hotkeys();
		hotkey_y.setPosition((915*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_y.setValue("y");
		spHotkeys.put(ZY, hotkey_y);
		
		hotkeys hotkey_u = new hotkeys();
		hotkey_u.setPosition((1036*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_u.setValue("u");
		spHotkeys.put(ZU, hotkey_u);
		
		hotkeys hotkey_i = new hotkeys();
		hotkey_i.setPosition((1157*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_i.setValue("i");
		spHotkeys.put(ZI, hotkey_i);
		
		hotkeys hotkey_o = new hotkeys();
		hotkey_o.setPosition((1278*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_o.setValue("o");
		spHotkeys.put(ZO, hotkey_o);
		
		hotkeys hotkey_p = new hotkeys();
		hotkey_p.setPosition((1399*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_p.setValue("p");
		spHotkeys.put(ZP, hotkey_p);
		
		hotkeys hotkey_zuo_bracket = new hotkeys();
		hotkey_zuo_bracket.setPosition((1520*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_zuo_bracket.setValue("[");
		spHotkeys.put(DOU, hotkey_zuo_bracket);
		
		hotkeys hotkey_you_bracket = new hotkeys();
		hotkey_you_bracket.setPosition((1641*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_you_bracket.setValue("]");
		spHotkeys.put(JU, hotkey_you_bracket);
		
		hotkeys hotkey_rc1 = new hotkeys();
		hotkey_rc1.setPosition((1762*pwidth)/base_width,(442*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		// The Java literal "\\" is a single backslash character, which is the label getKeyValue
		// returns for RC1.
		hotkey_rc1.setValue("\\");
		spHotkeys.put(RC1, hotkey_rc1);
		
		
		hotkeys hotkey_caps = new hotkeys();
		// CAPS is 222 wide, so the fourth row's letters start at 283.
		hotkey_caps.setPosition((50*pwidth)/base_width,(586*pheight)/base_height, (222*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_caps.setValue("CAP");
		spHotkeys.put(CAPS, hotkey_caps);
		
		hotkeys hotkey_a = new hotkeys();
		hotkey_a.setPosition((283*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_a.setValue("a");
		spHotkeys.put(ZA, hotkey_a);
		
		hotkeys hotkey_s = new hotkeys();
		hotkey_s.setPosition((404*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_s.setValue("s");
		spHotkeys.put(ZS, hotkey_s);
		
		hotkeys hotkey_d = new hotkeys();
		hotkey_d.setPosition((525*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_d.setValue("d");
		spHotkeys.put(ZD, hotkey_d);
		
		hotkeys hotkey_f = new hotkeys();
		hotkey_f.setPosition((646*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_f.setValue("f");
		spHotkeys.put(ZF, hotkey_f);
		
		hotkeys hotkey_g = new hotkeys();
		hotkey_g.setPosition((767*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_g.setValue("g");
		spHotkeys.put(ZG, hotkey_g);
		
		hotkeys hotkey_h = new hotkeys();
		hotkey_h.setPosition((888*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_h.setValue("h");
		spHotkeys.put(ZH, hotkey_h);
		
		hotkeys hotkey_j = new hotkeys();
		hotkey_j.setPosition((1009*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_j.setValue("j");
		spHotkeys.put(ZJ, hotkey_j);
		
		hotkeys hotkey_k = new hotkeys();
		hotkey_k.setPosition((1130*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_k.setValue("k");
		spHotkeys.put(ZK, hotkey_k);
		
		hotkeys hotkey_l = new hotkeys();
		hotkey_l.setPosition((1251*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_l.setValue("l");
		spHotkeys.put(ZL, hotkey_l);
		
		hotkeys hotkey_mao = new hotkeys();
		hotkey_mao.setPosition((1372*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_mao.setValue(";");
		spHotkeys.put(MAO, hotkey_mao);
		
		hotkeys hotkey_yin = new hotkeys();
		hotkey_yin.setPosition((1493*pwidth)/base_width,(586*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_yin.setValue("'");
		spHotkeys.put(YIN, hotkey_yin);
		
		
		hotkeys hotkey_enter = new hotkeys();
		// Enter is 268 design units tall instead of 124, so it reaches from y 586 to 854 and also
		// covers the fifth row's band. Its horizontal span of 1615 to 1870 overlaps UP's 1572 to
		// 1709.
		hotkey_enter.setPosition((1615*pwidth)/base_width,(586*pheight)/base_height, (255*pwidth)/base_width,(268*pheight)/base_height);
		hotkey_enter.setValue("RTN");
		spHotkeys.put(ENTER, hotkey_enter);
		
		
		hotkeys hotkey_shift = new hotkeys();
		// SHIFT is 291 wide, so the fifth row's letters start at 352.
		hotkey_shift.setPosition((50*pwidth)/base_width,(730*pheight)/base_height, (291*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_shift.setValue("SHIFT");
		spHotkeys.put(SHIFT, hotkey_shift);
		
		hotkeys hotkey_z = new hotkeys();
		hotkey_z.setPosition((352*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_z.setValue("z");
		spHotkeys.put(ZZ, hotkey_z);
		
		hotkeys hotkey_x = new hotkeys();
		hotkey_x.setPosition((473*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_x.setValue("x");
		spHotkeys.put(ZX, hotkey_x);
		
		hotkeys hotkey_c = new hotkeys();
		hotkey_c.setPosition((594*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_c.setValue("c");
		spHotkeys.put(ZC, hotkey_c);
		
		hotkeys hotkey_v = new hotkeys();
		hotkey_v.setPosition((715*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_v.setValue("v");
		spHotkeys.put(ZV, hotkey_v);
		
		hotkeys hotkey_b = new hotkeys();
		hotkey_b.setPosition((836*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_b.setValue("b");
		spHotkeys.put(ZB, hotkey_b);
		
		hotkeys hotkey_n = new hotkeys();
		hotkey_n.setPosition((957*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_n.setValue("n");
		spHotkeys.put(ZN, hotkey_n);
		
		hotkeys hotkey_m = new hotkeys();
		hotkey_m.setPosition((1078*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_m.setValue("m");
		spHotkeys.put(ZM, hotkey_m);
		
		hotkeys hotkey_dou = new hotkeys();
		hotkey_dou.setPosition((1199*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_dou.setValue(",");
		spHotkeys.put(RC2, hotkey_dou);
		
		hotkeys hotkey_ju = new hotkeys();
		hotkey_ju.setPosition((1320*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_ju.setValue(".");
		spHotkeys.put(RC3, hotkey_ju);
		
		hotkeys hotkey_xie = new hotkeys();
		hotkey_xie.setPosition((1441*pwidth)/base_width,(730*pheight)/base_height, (110*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_xie.setValue("/");
		spHotkeys.put(XIE, hotkey_xie);
		
		hotkeys hotkey_up = new hotkeys();
		// UP uses x 1572 and width 137, the same values as DN in the row below, which lines the
		// two arrows up vertically.
		hotkey_up.setPosition((1572*pwidth)/base_width,(730*pheight)/base_height, (137*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_up.setValue("UP");
		spHotkeys.put(UP, hotkey_up);
		
		hotkeys hotkey_ctrl = new hotkeys();
		// The bottom row at y 874 mixes widths. CTRL is 170, WIN 136, ALT 222 and space 383,
		// followed by HOME and END at 173 and three 137-wide arrows.
		hotkey_ctrl.setPosition((50*pwidth)/base_width,(874*pheight)/base_height, (170*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_ctrl.setValue("CTRL");
		spHotkeys.put(CTRL, hotkey_ctrl);
		
		hotkeys hotkey_sys = new hotkeys();
		hotkey_sys.setPosition((238*pwidth)/base_width,(874*pheight)/base_height, (136*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_sys.setValue("WIN");
		spHotkeys.put(SYS, hotkey_sys);
		
		hotkeys hotkey_alt = new hotkeys();
		hotkey_alt.setPosition((392*pwidth)/base_width,(874*pheight)/base_height, (222*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_alt.setValue("ALT");
		spHotkeys.put(ALT, hotkey_alt);
		
		hotkeys hotkey_space = new hotkeys();
		hotkey_space.setPosition((632*pwidth)/base_width,(874*pheight)/base_height, (383*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_space.setValue("SPC");
		spHotkeys.put(SPACE, hotkey_space);
		
		hotkeys hotkey_home = new hotkeys();
		hotkey_home.setPosition((1033*pwidth)/base_width,(874*pheight)/base_height, (173*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_home.setValue("HOME");
		spHotkeys.put(HOME, hotkey_home);
		
		hotkeys hotkey_end = new hotkeys();
		hotkey_end.setPosition((1224*pwidth)/base_width,(874*pheight)/base_height, (173*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_end.setValue("END");
		spHotkeys.put(END, hotkey_end);
		
		hotkeys hotkey_left = new hotkeys();
		hotkey_left.setPosition((1416*pwidth)/base_width,(874*pheight)/base_height, (137*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_left.setValue("LF");
		spHotkeys.put(LEFT, hotkey_left);
		
		hotkeys hotkey_dn = new hotkeys();
		hotkey_dn.setPosition((1572*pwidth)/base_width,(874*pheight)/base_height, (137*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_dn.setValue("DW");
		spHotkeys.put(DN, hotkey_dn);
		
		hotkeys hotkey_right = new hotkeys();
		// RIGHT ends at 1728+137 = 1865, the right-most key on the bottom row.
		hotkey_right.setPosition((1728*pwidth)/base_width,(874*pheight)/base_height, (137*pwidth)/base_width,(124*pheight)/base_height);
		hotkey_right.setValue("RT");
		spHotkeys.put(RIGHT, hotkey_right);
		


	}
	
	/**
	 * Treats the device as a tablet when the telephony service reports no phone radio type. This
	 * check does not read any of the layout data.
	 */
	public boolean isTabletDevice()
	{
	    final TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE; // Is Tablet
	}


    /**
     * Handle touch codes for the default key layout
     * @param touch_posx touch position X
     * @param touch_posy touch position Y
     * @return the code of the touched key, or -1 if no key was hit
     */
    public int whichKey(int touch_posx, int touch_posy) {
   	 	// Indexes run from the highest stored code down to the lowest. If two rectangles both
   	 	// contain the point, the larger code is returned. For example, a touch where Enter (413)
   	 	// and UP (512) overlap yields UP.
   	 	for(int i=spHotkeys.size()-1;i>=0;i--) {
        	// keyAt turns a position in the array into the stored code, and get then fetches that
        	// code's rectangle for the hit test.
        	int touchCode = spHotkeys.keyAt(i);
        	if(spHotkeys.get(touchCode).isThisKey(touch_posx, touch_posy)) return touchCode;
        } 
        // A touch inside no stored rectangle, such as a gap between keys, returns -1. Callers must
        // check for -1 before passing the result to any getter here.
        return -1;
    }
    
    /**
     * Returns the label set in the constructor, for example "BAS" for DELETE or "q" for ZQ.
     * SparseArray.get returns null for a code with no entry, so passing -1 or any code from 701
     * upward makes this call throw.
     */
    public String getKeyValue(int pCode) {
    	return spHotkeys.get(pCode).getValue();
    }
    
    /**
     * DPI适配
     */
    public void setBaseParaments(int width,int height) {
    	// Only base_width and base_height change here. Stored key rectangles keep the values
    	// computed in the constructor, so this affects layouts only through callers that read
    	// getBaseWidth or getBaseHeight.
    	base_width = width;
       	base_height = height;
    }
    
    /**
     * DPI适配
     */
    public int getBaseWidth() { return base_width;}
    /**
     * Returns the current design height, which is 1080 unless setBaseParaments replaced it.
     */
    public int getBaseHeight() {return base_height;}
    
    /**
     * These four getters return the already-scaled values from the constructor. They share
     * getKeyValue's precondition: the code must have been stored, or the lookup yields null and
     * the call throws.
     */
    public int getKeyPosX(int pCode) {return spHotkeys.get(pCode).getposx();}
    public int getKeyPosY(int pCode) {return spHotkeys.get(pCode).getposy();}
    public int getKeyWidth(int pCode) {return spHotkeys.get(pCode).getWidth();}
    public int getKeyHeight(int pCode) {return spHotkeys.get(pCode).getHeight();}
    
    
}
