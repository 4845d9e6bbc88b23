/*
 * Turns the screen into a two-finger game pad that sends key and mouse-button presses through
 * sender. setup_views maps fixed integer ids to hotkeys entries, each pairing an image button with
 * a key string, and onResume refreshes those strings from preferences through mapSpecialkey. A
 * single touch listener on iv_touch hit-tests each finger with whichKey and keeps the key under
 * the first and second finger in hotkey1 and hotkey2. It then swaps the button image between
 * pressed and normal and sends the matching down or up. All ids must be registered before onResume
 * or onTouch runs, which onCreate ensures by calling setup_views.
 */
package com.melverix.wifimousefree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.hotkeys;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;

public class GameActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener{

	/**
	 * Id of the key under the first finger, or -1 when there is none; ACTION_UP always resets it.
	 */
	private int hotkey1 = -1;
	/**
	 * Id of the key under the second finger, or -1; it is cleared whenever a second finger lifts
	 * or all fingers lift.
	 */
	private int hotkey2 = -1;

	/**
	 * These views get no listeners; onTouch only swaps their background between the _nor and _sel
	 * images.
	 */
	private ImageView bt_up;
	private ImageView bt_left;
	private ImageView bt_right;
	private ImageView bt_down;
	
	private ImageView bt_big1;
	private ImageView bt_cus1;
	private ImageView bt_cus2;
	private ImageView bt_cus3;
	private ImageView bt_cus4;
	private ImageView bt_big2;

	/**
	 * Sorted by id, so whichKey checks 511, 607, 608 and 609, then 701 to 706. onResume and
	 * onTouch call get on these ids without null checks, so all ten must stay registered.
	 */
	private SparseArray<hotkeys> spHotkeys = null;

	private sender senderImp;
    /**
     * Re-read in every onResume, so a change made while the user is away takes effect on return.
     */
    private boolean isVibrate;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // remove notification bar  
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// An unset keepscreen counts as true, so the screen stays on by default.
		if(sharedData.getDefault(this).getBoolean("keepscreen",true)){
			//keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Must come before setup_views, whose findViewById calls search this layout.
		this.setContentView(R.layout.activity_newgame);
		
		// The cast needs the app's Application class to be rmapplication; any other class throws
		// ClassCastException here.
		int computer_system = ((rmapplication)getApplication()).getComputerSystem();
		
		senderImp = new sender(this,computer_system);
		
		
		setup_views();
		
	}
	
	private void setup_views(){
		// Only this view listens for touches; a finger's position is matched to a button through
		// whichKey.
		findViewById(R.id.iv_touch).setOnTouchListener(this);
		
		spHotkeys = new SparseArray<hotkeys>();
		spHotkeys.clear();
		
		bt_up = (ImageView) findViewById(R.id.bt_up);
		bt_left = (ImageView) findViewById(R.id.bt_left);
		bt_right = (ImageView) findViewById(R.id.bt_right);
		bt_down = (ImageView) findViewById(R.id.bt_down);
		
		bt_big1 = (ImageView) findViewById(R.id.bt_big1);
		bt_cus1 = (ImageView) findViewById(R.id.bt_cus1);
		bt_cus2 = (ImageView) findViewById(R.id.bt_cus2);
		bt_cus3 = (ImageView) findViewById(R.id.bt_cus3);
		bt_cus4 = (ImageView) findViewById(R.id.bt_cus4);
		bt_big2 = (ImageView) findViewById(R.id.bt_big2);
		
		findViewById(R.id.bt_keyconfig).setOnClickListener(this);
		
		hotkeys key0 = new hotkeys();
		key0.setView(bt_up);
		key0.setValue(sharedData.getDefault(this).getString("cus_up", "^"));
		// These defaults are unmapped, such as "^"; onResume replaces them with mapped strings
		// like "UP" before any touch is handled.
		spHotkeys.put(511, key0);
		
		hotkeys key1 = new hotkeys();
		key1.setView(bt_left);
		key1.setValue(sharedData.getDefault(this).getString("cus_left", "<"));
		spHotkeys.put(607, key1);
		
		hotkeys key2 = new hotkeys();
		key2.setView(bt_right);
		key2.setValue(sharedData.getDefault(this).getString("cus_right", ">"));
		spHotkeys.put(609, key2);
		
		hotkeys key3 = new hotkeys();
		key3.setView(bt_down);
		key3.setValue(sharedData.getDefault(this).getString("cus_down", "v."));
		spHotkeys.put(608, key3);
		
		hotkeys key4 = new hotkeys();
		key4.setView(bt_big1); 
		// An empty default leaves the button inert: onTouch still highlights it but skips sending
		// anything.
		key4.setValue(sharedData.getDefault(this).getString("game_big1", ""));
		spHotkeys.put(701, key4);
		
		hotkeys key5 = new hotkeys();
		key5.setView(bt_cus1);
		key5.setValue(sharedData.getDefault(this).getString("game_cus1", ""));
		spHotkeys.put(703, key5);
		
		hotkeys key6 = new hotkeys();
		key6.setView(bt_cus2);
		key6.setValue(sharedData.getDefault(this).getString("game_cus2", ""));
		spHotkeys.put(704, key6);
		
		hotkeys key7 = new hotkeys();
		key7.setView(bt_cus3);
		key7.setValue(sharedData.getDefault(this).getString("game_cus3", ""));
		spHotkeys.put(705, key7);
		
		hotkeys key8 = new hotkeys();
		key8.setView(bt_cus4);
		key8.setValue(sharedData.getDefault(this).getString("game_cus4", ""));
		spHotkeys.put(706, key8);
		
		hotkeys key9 = new hotkeys();
		key9.setView(bt_big2);
		key9.setValue(sharedData.getDefault(this).getString("game_big2", ""));
		spHotkeys.put(702, key9);
	}
	
	/**
	 * trans something to standard string
	 * <p>
	 * for example,"space", means hotkey is space, but here is should be "SPC" 
	 * of course, if you input just a capital or little letter, it keepe the same.
	 * 
	 * @param c the pure string
	 * */
	private String mapSpecialkey(String c){
		// escape
		if (c.equals("esc")) c="ESC";
		// shift
		if (c.equals("shift")) c="SHIFT";
		// ctrl
		if (c.equals("ctrl")) c="CTRL";
		// alt
		if (c.equals("alt")) c="ALT";
		//Return
		if (c.equals("enter")) c="RTN";
		//Space
		if (c.equals("space")) c="SPC";
		
		//Up Arrow
		if (c.equals("^")) c="UP";
		//Down Arrow
		if (c.equals("v.")) c="DW";
		//Left Arrow
		if (c.equals("<")) c="LF";
		//Right Arrow
		if (c.equals(">")) c="RT";
		// The checks are exact and case-sensitive, and no output (such as "SPC") equals a later
		// input, so at most one mapping applies; "Space" or "mouseleft" come back unchanged.
		return c;	
	}

	@Override
	public void onResume() {
		super.onResume();
		
		isVibrate = sharedData.getDefault(this).getBoolean("vibrate", true);
		
		// Example: a stored "space" becomes "SPC", a stored "<" becomes "LF", and an unset
		// game_cus1 stays "".
		String c_cus1 = mapSpecialkey(sharedData.getDefault(this).getString("game_cus1", ""));
		String c_cus2 = mapSpecialkey(sharedData.getDefault(this).getString("game_cus2", ""));
		String c_cus3 = mapSpecialkey(sharedData.getDefault(this).getString("game_cus3", ""));
		String c_cus4 = mapSpecialkey(sharedData.getDefault(this).getString("game_cus4", ""));
		
		String c_big1 = mapSpecialkey(sharedData.getDefault(this).getString("game_big1", ""));
		String c_big2 = mapSpecialkey(sharedData.getDefault(this).getString("game_big2", ""));
		
		String c_up = mapSpecialkey(sharedData.getDefault(this).getString("cus_up", "^"));
		String c_left = mapSpecialkey(sharedData.getDefault(this).getString("cus_left", "<"));
		String c_right = mapSpecialkey(sharedData.getDefault(this).getString("cus_right", ">"));
		String c_down = mapSpecialkey(sharedData.getDefault(this).getString("cus_down", "v."));
		
        // Mapping the values on each resume picks up edits made in GameKeys when the user comes
        // back.
        spHotkeys.get(511).setValue(c_up);		
		spHotkeys.get(607).setValue(c_left);		
		spHotkeys.get(609).setValue(c_right);		
		spHotkeys.get(608).setValue(c_down);
		
		spHotkeys.get(703).setValue(c_cus1);		
		spHotkeys.get(704).setValue(c_cus2);		
		spHotkeys.get(705).setValue(c_cus3);		
		spHotkeys.get(706).setValue(c_cus4);
	
		spHotkeys.get(701).setValue(c_big1);		
		spHotkeys.get(702).setValue(c_big2);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.bt_keyconfig){				
			Log.i("onClick", "bt_keyconfig");
			// Opening GameKeys pauses this activity, and the following onResume reloads every key
			// value.
			Intent mintent = new Intent(GameActivity.this, GameKeys.class);
			startActivity(mintent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Only the exact strings "mouseleft" and "mouseright" become mouse-button presses; anything
	 * else, including mapped names like "SPC", goes to send_key_down. sendkeyup uses the same
	 * tests, so each release matches the kind of press that was sent.
	 */
	private void sendkeydown(String keyl){
		if (keyl.equals("mouseleft")){
			senderImp.send_mouse_leftdown();
			return ;
		}
		
		if (keyl.equals("mouseright")){
			senderImp.send_mouse_right_down();
			return;
		}
		
		senderImp.send_key_down(keyl);			
	}
	
	private void sendkeyup(String keyl){
		//If it is a mouse action, perform a mouse action
		
		if (keyl.equals("mouseleft")){
			senderImp.send_mouse_leftup();
			return;
		}

		if (keyl.equals("mouseright")){
			senderImp.send_mouse_right_up();
			return;
		}
		senderImp.send_key_up(keyl);					
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		// A third finger's down and up events carry a count of three and are swallowed here,
		// leaving hotkey1 and hotkey2 unchanged.
		int count = event.getPointerCount();
		int tmp_key = - 1;
		String tmp_value = "";
		// if more than two pointer, no response
		if(count > 2){
			return true;
		}
		// getAction() is compared unmasked. ACTION_POINTER_2_DOWN is ACTION_POINTER_DOWN (5) with
		// pointer index 1 in bits 8 and up (1<<8 | 5). ACTION_POINTER_2_UP is ACTION_POINTER_UP (6)
		// for index 1.
		switch (event.getAction() ) {
			// The last finger has lifted: release whatever either slot still holds, restore the
			// images, then reset both slots.
			case MotionEvent.ACTION_UP:
			// key up event, release both keys
				if (hotkey1 >= 0){
					// Values were mapped in onResume, so the up carries the same string as the
					// down.
					tmp_value = spHotkeys.get(hotkey1).getValue();
					if(!tmp_value.isEmpty()){					
						sendkeyup(tmp_value);
					}
					if (hotkey1 == 511){
						bt_up.setBackgroundResource(R.mipmap.ic_game_key_up_nor);
					}
					else if (hotkey1 == 608){
						bt_down.setBackgroundResource(R.mipmap.ic_game_key_down_nor);
					}	
					else if (hotkey1 == 607){
						bt_left.setBackgroundResource(R.mipmap.ic_game_key_left_nor);					
					}
					else if (hotkey1 == 609){
						bt_right.setBackgroundResource(R.mipmap.ic_game_key_right_nor);					
					}
					else if (hotkey1 == 703){
						bt_cus1.setBackgroundResource(R.mipmap.ic_game_key_blue_nor);					
					}
					else if (hotkey1 == 704){
						bt_cus2.setBackgroundResource(R.mipmap.ic_game_key_green_nor);					
					}
					else if (hotkey1 == 705){
						bt_cus3.setBackgroundResource(R.mipmap.ic_game_key_red_nor);					
					}
					else if (hotkey1 == 706){
						bt_cus4.setBackgroundResource(R.mipmap.ic_game_key_yellow_nor);					
					}
					else if (hotkey1 == 701){
						// Both big buttons share one normal image and one _sel image.
						bt_big1.setBackgroundResource(R.mipmap.ic_game_key_big);					
					}
					else if (hotkey1 == 702){
						bt_big2.setBackgroundResource(R.mipmap.ic_game_key_big);					
					}
				}
				// Usually already -1, because a second finger's lift clears it; if it is still
				// set, that key is released too.
				if (hotkey2 >= 0)
				{
					tmp_value = spHotkeys.get(hotkey2).getValue();
					if(!tmp_value.isEmpty()){					
						sendkeyup(tmp_value);
					}
					if (hotkey2 == 511)
					{
						bt_up.setBackgroundResource(R.mipmap.ic_game_key_up_nor);
					}
					else if (hotkey2 == 608)
					{
						bt_down.setBackgroundResource(R.mipmap.ic_game_key_down_nor);
						
					}	
					else if (hotkey2 == 607)
					{
						bt_left.setBackgroundResource(R.mipmap.ic_game_key_left_nor);
						
					}
					else if (hotkey2 == 609)
					{
						bt_right.setBackgroundResource(R.mipmap.ic_game_key_right_nor);
						
					}
					else if (hotkey2 == 703)
					{
						bt_cus1.setBackgroundResource(R.mipmap.ic_game_key_blue_nor);
						
					}
					else if (hotkey2 == 704)
					{
						bt_cus2.setBackgroundResource(R.mipmap.ic_game_key_green_nor);
						
					}
					else if (hotkey2 == 705)
					{
						bt_cus3.setBackgroundResource(R.mipmap.ic_game_key_red_nor);
						
					}
					else if (hotkey2 == 706)
					{
						bt_cus4.setBackgroundResource(R.mipmap.ic_game_key_yellow_nor);
						
					}
					else if (hotkey2 == 701)
					{
						bt_big1.setBackgroundResource(R.mipmap.ic_game_key_big);
						
					}
					else if (hotkey2 == 702)
					{
						bt_big2.setBackgroundResource(R.mipmap.ic_game_key_big);
						
					}
				}
				hotkey1 = -1;
				hotkey2 = -1;
				break;
			// The first finger has touched down, and its position picks hotkey1.
			case MotionEvent.ACTION_DOWN:
				// first down
				tmp_key = whichKey((int) event.getX(0), (int) event.getY(0));
				// Stored even when -1, so a miss leaves nothing to release later.
				hotkey1 = tmp_key;
				if (tmp_key < 0)
				{
					// A miss gives no highlight, no vibration and no key.
					return true;
				}

				if (tmp_key == 511)
				{
					bt_up.setBackgroundResource(R.mipmap.ic_game_key_up_sel);
				}
				else if (tmp_key == 608)
				{
					bt_down.setBackgroundResource(R.mipmap.ic_game_key_down_sel);
					
				}	
				else if (tmp_key == 607)
				{
					bt_left.setBackgroundResource(R.mipmap.ic_game_key_left_sel);
					
				}
				else if (tmp_key == 609)
				{
					bt_right.setBackgroundResource(R.mipmap.ic_game_key_right_sel);
					
				}
				else if (tmp_key == 703)
				{
					bt_cus1.setBackgroundResource(R.mipmap.ic_game_key_blue_sel);
					
				}
				else if (tmp_key == 704)
				{
					bt_cus2.setBackgroundResource(R.mipmap.ic_game_key_green_sel);
					
				}
				else if (tmp_key == 705)
				{
					bt_cus3.setBackgroundResource(R.mipmap.ic_game_key_red_sel);
					
				}
				else if (tmp_key == 706)
				{
					bt_cus4.setBackgroundResource(R.mipmap.ic_game_key_yellow_sel);
					
				}
				else if (tmp_key == 701)
				{
					bt_big1.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
					
				}
				else if (tmp_key == 702)
				{
					bt_big2.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
					
				}
				
				// A 20 ms one-shot at amplitude 100, on the 1 to 255 scale of VibrationEffect.
				if (isVibrate) {
					
					((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(20, 100));
				}
				// An empty value still gives the highlight and vibration but sends nothing.
				tmp_value = spHotkeys.get(hotkey1).getValue();
   				if(!tmp_value.isEmpty()){					
					sendkeydown(tmp_value);
				}
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// second pointer pressed
				int one_key = whichKey((int) event.getX(0), (int) event.getY(0));
				tmp_key = whichKey((int) event.getX(1), (int) event.getY(1));
				// Set before the miss check, so a miss leaves hotkey2 at -1.
				hotkey2 = tmp_key;
				if (tmp_key < 0){
					return true;
				}
				// This 25 ms buzz happens before the one_key check, so it fires even when the
				// second key is then neither highlighted nor sent.
				if (isVibrate) {
					
					((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(25, 100));
				}
				// Example: finger one pressed 511 and still rests on it, so one_key is 511 and the
				// second key is highlighted and sent. If finger one slid to 609, one_key is 609
				// and nothing is shown or sent, yet hotkey2 keeps its id, so a later release
				// restores its image and sends its up. If the first finger missed and still
				// touches no key, both values are -1 and the second key is pressed.
				if (one_key == hotkey1){
					if (tmp_key == 511)
					{
						bt_up.setBackgroundResource(R.mipmap.ic_game_key_up_sel);
					}
					else if (tmp_key == 608)
					{
						bt_down.setBackgroundResource(R.mipmap.ic_game_key_down_sel);
						
					}	
					else if (tmp_key == 607)
					{
						bt_left.setBackgroundResource(R.mipmap.ic_game_key_left_sel);						
					}
					else if (tmp_key == 609)
					{
						bt_right.setBackgroundResource(R.mipmap.ic_game_key_right_sel);
						
					}
					else if (tmp_key == 703)
					{
						bt_cus1.setBackgroundResource(R.mipmap.ic_game_key_blue_sel);
						
					}
					else if (tmp_key == 704)
					{
						bt_cus2.setBackgroundResource(R.mipmap.ic_game_key_green_sel);
						
					}
					else if (tmp_key == 705)
					{
						bt_cus3.setBackgroundResource(R.mipmap.ic_game_key_red_sel);
						
					}
					else if (tmp_key == 706)
					{
						bt_cus4.setBackgroundResource(R.mipmap.ic_game_key_yellow_sel);
						
					}
					else if (tmp_key == 701)
					{
						bt_big1.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
						
					}
					else if (tmp_key == 702)
					{
						bt_big2.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
						
					}
					
					tmp_value = spHotkeys.get(hotkey2).getValue();
					if (!tmp_value.isEmpty())
					{
						sendkeydown(tmp_value);
					}				
				}
				break;
			// First pointer up (index 0): its key moves to hotkey2 and is released below, and the
			// key of the finger still down becomes hotkey1.
			case MotionEvent.ACTION_POINTER_UP:
				// Example: hotkey1 is 511 and hotkey2 is 609. When the first finger lifts, the
				// swap gives hotkey1 609 and hotkey2 511; the code below sends 511's up and clears
				// hotkey2, and 609 is released at ACTION_UP. With no break, control falls into the
				// next case.
				int held = hotkey2;
				hotkey2 = hotkey1;
				hotkey1 = held;
			// Reached when the second finger lifts, or the first after the swap above; only
			// hotkey2 is released.
			case MotionEvent.ACTION_POINTER_2_UP:
				// second pointer released
				if (hotkey2 >= 0)
				{
					tmp_value = spHotkeys.get(hotkey2).getValue();
	   				if(!tmp_value.isEmpty()){					
	   					sendkeyup(tmp_value);
					}
					if (hotkey2 == 511)
					{
						bt_up.setBackgroundResource(R.mipmap.ic_game_key_up_nor);
					}
					else if (hotkey2 == 608)
					{
						bt_down.setBackgroundResource(R.mipmap.ic_game_key_down_nor);
						
					}
					else if (hotkey2 == 607)
					{
						bt_left.setBackgroundResource(R.mipmap.ic_game_key_left_nor);
						
					}
					else if (hotkey2 == 609)
					{
						bt_right.setBackgroundResource(R.mipmap.ic_game_key_right_nor);
						
					}
					else if (hotkey2 == 703)
					{
						bt_cus1.setBackgroundResource(R.mipmap.ic_game_key_blue_nor);
						
					}
					else if (hotkey2 == 704)
					{
						bt_cus2.setBackgroundResource(R.mipmap.ic_game_key_green_nor);
						
					}
					else if (hotkey2 == 705)
					{
						bt_cus3.setBackgroundResource(R.mipmap.ic_game_key_red_nor);
						
					}
					else if (hotkey2 == 706)
					{
						bt_cus4.setBackgroundResource(R.mipmap.ic_game_key_yellow_nor);
						
					}
					else if (hotkey2 == 701)
					{
						bt_big1.setBackgroundResource(R.mipmap.ic_game_key_big);
						
					}
					else if (hotkey2 == 702)
					{
						bt_big2.setBackgroundResource(R.mipmap.ic_game_key_big);
						
					}
				}
				// hotkey1 stays set for the finger that is still down.
				hotkey2 = -1;
				break;
		}
		// ACTION_MOVE is not handled, so sliding a finger across buttons neither presses nor
		// releases anything; returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	/**
	 * Scans in ascending id order and returns the first id whose hotkeys entry accepts the point
	 * through isThisKey, or -1 when none does; x and y come from the event, relative to iv_touch.
	 */
	public int whichKey(int x, int y){
		for (int i=0;i<spHotkeys.size();i++)
		{
			int tmp_key = spHotkeys.keyAt(i);
			if (spHotkeys.get(tmp_key).isThisKey(x, y))
			{
				return tmp_key;
			}
		}
		return -1;		
	}
}
