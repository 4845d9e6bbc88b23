/*
 * Turns touch events on a view into remote mouse commands sent through the sender instance. One
 * finger moves the pointer and a quick tap clicks, and a finger held still for 500 ms presses the
 * left button for dragging. Two fingers scroll with an inertia thread after lifting, three fingers
 * drive a drag, and four fingers page through slides. onTouch places up to four marker images
 * under the fingers, then hands each move to the handler for the current finger count, and mode
 * stops a started gesture from dropping to a handler for fewer fingers. The handlers share
 * last_posx/last_posy and the p2 to p4 fields as each finger's previous position; ACTION_DOWN
 * seeds them and lifting resets them to -1, so setSender must be called before any touch.
 */
package com.melverix.wifimousefree.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class touchpadTouch implements View.OnTouchListener
{

	private int touchIconSize = 194;//图标大小
	/**
	 * -1 while undecided in a gesture, 0 once the finger moved more than 6 dp within 500 ms of
	 * going down, 1 after a hold pressed the left button; reset on lift.
	 */
	private int isOneTapAndDrag = -1;
	private scrollDecelarate global_scroll=null;//上下滚动减速
	private scrollDecelarate global_hscroll=null;//左右滚动减速
	/**
	 * A value of 1 makes taps send separate left down and up and multiplies each scroll step by 4;
	 * any other value sends send_mouse_click.
	 */
	private final int isystem;

	public touchpadTouch(int _isystem) {
		isystem = _isystem;
	}

	public void setTouchIconSize(int _touchIconSize)
	{
		touchIconSize = _touchIconSize;
	}

	/**
	 * Sizes the finger markers to the screen: 194 px on a 1080 px short side.
	 */
	public void setScreen(int width, int height)
	{
		// Integer math multiplies before dividing, so a 720x1280 screen gives 720*194/1080 = 129
		// px.
		touchIconSize = Math.min(width, height) * 194 / 1080;
	}

	/**
	 * Picks up changed speed, scroll and vibration settings.
	 */
	public void refreshConfig()
	{
		senderImp.refreshConfig();
	}

	/**
	 * Keeps scrolling after a two-finger scroll is lifted, sending steps that shrink every 45 ms
	 * until they reach zero or the next ACTION_DOWN calls Stop; the sign of count fixes the
	 * direction.
	 */
	private class scrollDecelarate extends Thread
	{
		private int izheng;
		private final int iscroll;
		private boolean stop=false;
		private final boolean hors;
		public scrollDecelarate(boolean _horizontal,int count)
		{
			iscroll=count;
			// The first step is a third of the built-up speed: a count of -60 sends 20, 17, 14,
			// then 13 down to 1, which is 16 sends, and then stops.
			izheng=Math.abs(count)/3;
			hors=_horizontal;
		}

		public void Stop()
		{
			stop=true;
		}

		@Override
		public void run() {
			while(!stop)
			{
				if(izheng<=0)	break;

				if(!hors)
					senderImp.send_mouse_middlescroll(iscroll>0,izheng);
				else
					senderImp.send_mouse_hscroll(iscroll>0,izheng);

				if(izheng<15)
					izheng--;
				else
					izheng-=3;
				try {
					Thread.sleep(45);
				}catch (Exception ignored){}
			}
		}
	}
	
	private sender senderImp;
	public void setSender(sender instance)
	{
		this.senderImp=instance;
	}
	
	private ImageView[] img_circle; 
	public void setImageCircles(ImageView[] _circles)
	{
		this.img_circle=_circles;
	}
	/**
	 * Gesture states: ZOOM is set by the two-finger scroll handler, DRAG by the three-finger
	 * handler and TUREPAGE by the four-finger handler.
	 */
	static final int NONE = 0;
	static final int ZOOM = 1;
	static final int DRAG = 2;
	static final int TUREPAGE = 4;
	
	float cur_posx=0f;
	float cur_posy=0f;

	public float last_posx=0f;
	public float last_posy=0f;
	
	public float left_downx=0f;
	public float left_downy=0f;
	
	/**
	 * Previous positions of pointers 1 to 3; -1 marks a value with no sample in this gesture.
	 */
	public float p2_posx=-1f;
	public float p2_posy=-1f;
	public float p3_posx=-1f;
	public float p3_posy=-1f;
	public float p4_posx=-1f;
	public float p4_posy=-1f;

	int mode=NONE;
	
	//进入滑动翻页以后判断下滑还是上滑
	//0无
	//1下滑
	//2上滑
	private int slidedown=0;
	
	public long cur_downtime;
	public long cur_uptime;
	
	/**
	 * Largest total x plus y movement, in px, between the last move and the lift that still counts
	 * as a tap.
	 */
	public float touch_for_click_diff=1.6f;//轻轻一点，左右抖动穿透

	public long last_downtime=0;
	public long last_movetime=0;
	public long last_uptime=0;

	/**
	 * Signed fling speed built up while scrolling with two fingers; on lift a size above 20 starts
	 * a scrollDecelarate with it.
	 */
	private int scrollAccelate=0;
	private int hScrollAccelate=0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		int icount=event.getPointerCount();
		// Returning false leaves a touch with more than four fingers unhandled and the gesture
		// state unchanged.
		if(icount>4) return false;

		// img_circle, when set, must hold at least four views; screens without markers set none.
		// Markers for fingers that are no longer down are hidden.
		for(int i=icount;i<4 && img_circle!=null;i++) {
			img_circle[i].setVisibility(View.GONE);
		}

		for(int i=0;i<icount && img_circle!=null;i++)
		{
			if(img_circle[i].getVisibility()!=View.VISIBLE){
				img_circle[i].setVisibility(View.VISIBLE);
			}
			// Offsets by half the icon so the marker is centred on the finger.
			int ileft=(int) event.getX(i)-touchIconSize/2;
			int itop=(int) event.getY(i)-touchIconSize/2;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(touchIconSize, touchIconSize);

			img_circle[i].setLayoutParams(params);
			img_circle[i].setX(ileft);
			img_circle[i].setY(itop);
		}
		
		// Pointer down and up events for extra fingers carry the pointer index in the action
		// value, so they match no case here. Only the first down, moves and the last up are
		// handled; a cancel ends the gesture as an up does, without a click.
		switch (event.getAction()) 
		{    
		case MotionEvent.ACTION_DOWN:
			cur_downtime=event.getEventTime();
			cur_posx=event.getX(0);
			cur_posy=event.getY(0); 
			left_downx=cur_posx;
			left_downy=cur_posy;
			
			last_posx=cur_posx; 
			last_posy=cur_posy;
			
			//停掉上一次的滚动 用这次的滚动
			if(global_hscroll!=null) {
				global_hscroll.Stop();
				global_hscroll=null;
			}
			if(global_scroll!=null) {
				global_scroll.Stop();
				global_scroll=null;
			}
			
			// Kept for the 500 ms hold-to-drag check and the 200 ms two-finger tap check.
			last_downtime=cur_downtime;			
			mode=NONE;
			break;
		case MotionEvent.ACTION_MOVE:    
			{ 
				// Four fingers are checked first. After a gesture reaches a higher mode, lifting
				// fingers does not start a lower-finger action: going from three fingers to two in
				// DRAG mode starts no scroll.
				if(event.getPointerCount()==4)
				{
					processFourFingersMove(event);
				}
				if (mode != TUREPAGE)
				{
					if(event.getPointerCount()==3)
					{
						processThreeFingersMove(event);
					}
					if (mode != DRAG)
					{
						if(event.getPointerCount()==2)
						{
							processTwoFingersMove(event);
						}
						if(mode != ZOOM)
						{
							if(event.getPointerCount()==1)
							{
								processOneFingerMove(event);
							}
						}
					}
				}
			}    
			break;    
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//single click
			cur_uptime=event.getEventTime();
			for(int i=0;i<4 && img_circle!=null;i++)
			{
				img_circle[i].setVisibility(View.GONE);
			}

			if(mode == TUREPAGE){
				if(slidedown==1)
					senderImp.send_sliderup(false);
				else if(slidedown==2) 
					senderImp.send_sliderup(true);
				slidedown=0;

				senderImp.send_sliderbegin(false);
				last_posx=-1;
				last_posy=-1;
				p2_posx=-1;
				p2_posy=-1;
				p3_posx=-1;
				p3_posy=-1;
			} else if (mode == DRAG) {

					senderImp.send_drag_end();
					last_posx=-1;
					last_posy=-1;
					p2_posx=-1;
					p2_posy=-1;
					p3_posx=-1;
					p3_posy=-1;
			}	else if(mode==ZOOM) {
				// Two-finger tap: the first finger moved less than 20 px from its down point and
				// the whole touch lasted under 200 ms, so it sends a right click; a cancel never
				// clicks.
				if((Math.abs(last_posx-left_downx)+Math.abs(last_posy-left_downy))<20) 
				{
					cur_uptime=event.getEventTime();
					if(cur_uptime-last_downtime<200 && event.getAction()==MotionEvent.ACTION_UP)
					{
							senderImp.send_mouse_realrightclick();
					}
				} else {
					//如果是双指滚动方式，模拟惯性滚动效果
					if((scrollAccelate>20)||(scrollAccelate<(-20))){
							// Because the count must exceed 20 in size, the first inertia step is
							// at least 7.
							global_scroll=new scrollDecelarate(false,scrollAccelate);
							global_scroll.start();
					}
					
					if((hScrollAccelate>20)||(hScrollAccelate<(-20))) {
							global_hscroll=new scrollDecelarate(true,hScrollAccelate);
							global_hscroll.start();
					}
				}
				
				hScrollAccelate=0;
				scrollAccelate=0;
				last_posx=-1;
				last_posy=-1;
				p2_posx=-1;
				p2_posy=-1;
			} else {
				cur_posx=event.getX();
				cur_posy=event.getY();
				// Up within 150 ms of down and within touch_for_click_diff of the last position:
				// moving 0.5 px in x and 0.8 px in y gives 1.3 < 1.6, so it clicks.
				if (event.getAction() == MotionEvent.ACTION_UP && ((cur_uptime - cur_downtime < 150) && ((Math.abs(cur_posx - last_posx)
						+ Math.abs(cur_posy - last_posy)) < touch_for_click_diff))) {
					if (isystem == 1) {
						senderImp.send_mouse_leftdown();
						senderImp.send_mouse_leftup();
					} else {
						senderImp.send_mouse_click();
					}
				}

				last_posx = -1;
				last_posy = -1;
				p2_posx = -1;
				p2_posy = -1;
			}

			// Releases the left button only if the hold-to-drag in processOneFingerMove
			// pressed it, whichever mode the gesture ended in.
			if(isOneTapAndDrag!=-1) {
				if(isOneTapAndDrag==1)
					senderImp.send_mouse_leftup();
				isOneTapAndDrag=-1;
			}
				
			last_uptime=cur_uptime;
			mode=NONE;
			break;
		}
		return true;
	}

	/**
	 * 滑动翻页
	 */
	private void processFourFingersMove(MotionEvent event) {
		int idiffpoint2;
		int idiffpoint;
		// On entry, any drag in progress is ended and slide mode begins. Deltas are measured only
		// from the next move, once the stored positions have been seeded.
		if(mode!=TUREPAGE){
			if(mode==DRAG){
				senderImp.send_drag_end();
			}
		}
		if(mode!=TUREPAGE)
		{
			mode=TUREPAGE;
			senderImp.send_sliderbegin(true);
		}else 
		{
			cur_posx=event.getX(0);
			cur_posy=event.getY(0);
			idiffpoint2=(int)(cur_posy-last_posy);
			idiffpoint=(int)(cur_posx-last_posx);
			
			int second_idiffpoint2,second_idiffpoint;
			int third_idiffpoint2,third_idiffpoint;
			int fourth_idiffpoint2,fourth_idiffpoint;

			//第二根
			second_idiffpoint=(int) (event.getX(1)-p2_posx);
			second_idiffpoint2=(int) (event.getY(1)-p2_posy);
			
			//第三根
			third_idiffpoint=(int) (event.getX(2)-p3_posx);
			third_idiffpoint2=(int) (event.getY(2)-p3_posy);
			
			//第四根
			fourth_idiffpoint=(int) (event.getX(3)-p4_posx);
			fourth_idiffpoint2=(int) (event.getY(3)-p4_posy);
			
			// Keeps the larger of fingers 1 and 2 by Manhattan distance and the larger of fingers
			// 3 and 4, then the larger of those two.
			if((Math.abs(idiffpoint)+Math.abs(idiffpoint2))<(Math.abs(second_idiffpoint)+Math.abs(second_idiffpoint2)))
			{
				idiffpoint=second_idiffpoint;
				idiffpoint2=second_idiffpoint2;
			}

			if((Math.abs(third_idiffpoint)+Math.abs(third_idiffpoint2))<(Math.abs(fourth_idiffpoint)+Math.abs(fourth_idiffpoint2)))
			{
				third_idiffpoint=fourth_idiffpoint;
				third_idiffpoint2=fourth_idiffpoint2;
			}

			//横向判断取四根手指中位移最大的一根
			if((Math.abs(idiffpoint)+Math.abs(idiffpoint2))>=(Math.abs(third_idiffpoint)+Math.abs(third_idiffpoint2)))
			{
				third_idiffpoint=idiffpoint;
				third_idiffpoint2=idiffpoint2;
			}
			
			boolean slid=false;
			
			// Horizontal only when |dx| beats |dy| by more than 10. Beyond 40 px it sends
			// (int)(dx*1.2)/40 steps, so 100 px sends 3. Between 20 and 40 px it sends one step,
			// at most once every 1200 ms.
			if(Math.abs(third_idiffpoint)>(Math.abs(third_idiffpoint2)+10)){
				if(third_idiffpoint>40){	
					senderImp.send_slider(true,(int) (third_idiffpoint*1.2)/40);
					slid=true;
				}
				else if(third_idiffpoint<(-40)){
					senderImp.send_slider(false,(int) (-third_idiffpoint*1.2)/40);
					slid=true;
				}
				else if(third_idiffpoint>20)
				{
					if((event.getEventTime()-last_movetime)<1200)
						slid=false;
					else{	
						last_movetime=event.getEventTime();
						slid=true;
						senderImp.send_slider(true,1);
					}
				}
				else if(third_idiffpoint<(-20))
				{
					if((event.getEventTime()-last_movetime)<1200)
						slid=false;
					else{	
						last_movetime=event.getEventTime();
						slid=true;
						senderImp.send_slider(false,1);
					}
				}
			}

			// A vertical move only records its direction (1 for y increasing, 2 for decreasing);
			// the matching send_sliderup goes out on lift.
			if(Math.abs(idiffpoint2)>(Math.abs(idiffpoint)+(55))){
				if((cur_posy-last_posy)>55.0){
					{
						slidedown=1;
						slid=true;
					}
				}
				if((cur_posy-last_posy)<(-55.0)){
					{
						slidedown=2;
						slid=true;
					}
				}
			}
			// Any slide restarts the 1200 ms window used by the small horizontal steps.
			if(slid) 
				last_movetime=event.getEventTime();
		}
		// Stored positions change only when the truncated delta is nonzero, so slow motion builds
		// up against the old value and is not lost.
		if(((int)(event.getX(0)-last_posx))!=0)
			last_posx=event.getX(0);
		if(((int)(event.getY(0)-last_posy))!=0)
			last_posy=event.getY(0);

		if(((int)(event.getX(1)-p2_posx))!=0)
			p2_posx=event.getX(1);
		if(((int)(event.getY(1)-p2_posy))!=0)
			p2_posy=event.getY(1);
		
		if(((int)(event.getX(2)-p3_posx))!=0)
			p3_posx=event.getX(2);
		if(((int)(event.getY(2)-p3_posy))!=0)
			p3_posy=event.getY(2);
		
		//第四根
		if(((int)(event.getX(3)-p4_posx))!=0)
			p4_posx=event.getX(3);
		if(((int)(event.getY(3)-p4_posy))!=0)
			p4_posy=event.getY(3);
	}

	/**
	 * 三个手指拖动
	 */
	private void processThreeFingersMove(MotionEvent event) 
	{
		// Coming from four fingers ends the slide. The first call starts the drag, and later calls
		// send the first finger's movement since the stored position.
		if(mode!=DRAG)
		{
			if(mode==TUREPAGE){
				senderImp.send_sliderbegin(false);
			}
		}

		if(mode!=DRAG)
		{
			senderImp.send_drag_start();
			mode=DRAG;
		}else 
		{
			senderImp.send_drag_move((int)(event.getX()-last_posx), (int)(event.getY()-last_posy));
		}

		if(((int)(event.getX()-last_posx))!=0)
			last_posx=event.getX();
		if(((int)(event.getY()-last_posy))!=0)
			last_posy=event.getY();

		if(((int)(event.getX(1)-p2_posx))!=0)
			p2_posx=event.getX(1);
		if(((int)(event.getY(1)-p2_posy))!=0)
			p2_posy=event.getY(1);
	}
	
	/**
	 * 处理两指触控！
	 */
	private void processTwoFingersMove(MotionEvent event) 
	{
		// Switching from slides or a drag ends that action before scrolling starts.
		if(mode!=ZOOM)
		{
			if(mode==TUREPAGE){
				senderImp.send_sliderbegin(false);
			}
			else if(mode==DRAG)
			{
				senderImp.send_drag_end();
			}

		}
		
		float idiffpoint2,second_idiffpoint2;
		float idiffpoint,second_idiffpoint;
		
		if(mode!=ZOOM)
		{
			//如果由平移的drag变为双指的滚动，强制将累积的前馈重置0
			hScrollAccelate=0;
			scrollAccelate=0;
			mode=ZOOM;
		}

		int iscale=0;
		idiffpoint=event.getX(0)-last_posx;
		idiffpoint2=event.getY(0)-last_posy;
		second_idiffpoint=event.getX(1)-p2_posx;
		second_idiffpoint2=event.getY(1)-p2_posy;

		// A gap over 25 ms between samples clears the fling speed, so pausing before lifting gives
		// no inertia.
		if((event.getEventTime()-last_movetime)>25) 
		{
			hScrollAccelate=0;
			scrollAccelate=0;
		}
		last_movetime=event.getEventTime();

		// The first finger barely moving (under 2 px on both axes) also clears the fling speed.
		if(Math.abs(idiffpoint)<2.0 && Math.abs(idiffpoint2)<2.0)
		{
			hScrollAccelate=0;
			scrollAccelate=0;
		}

		// Both fingers must move the same way, the first by over 3 px. For x moves of -12 and -9
		// the step is 21/6 = 3; with isystem 1 it becomes 12, which is above 10, so
		// hScrollAccelate drops by 4. Leftward and upward scrolling change the fling speed by
		// different fractions than rightward and downward.
		if(idiffpoint<(-3.0)&&second_idiffpoint<0)
		{
			iscale=(int) Math.abs(idiffpoint)+(int) Math.abs(second_idiffpoint);
			iscale=iscale/6;

			if (isystem == 1) iscale = iscale * 4;

			if(iscale>10) {
				hScrollAccelate -= (iscale / 3);//左滑
			}
			senderImp.send_mouse_hscroll(false, iscale);
		}
		else if(idiffpoint>(3.0)&&second_idiffpoint>0)
		{
			iscale=(int) Math.abs(idiffpoint)+(int) Math.abs(second_idiffpoint);
			iscale=iscale/6;//数值越大滚动越慢

			if (isystem == 1) iscale = iscale * 4;

			if(iscale>10) {
				hScrollAccelate+=(iscale/2);//右滑 正数
			}
			senderImp.send_mouse_hscroll(true, iscale);
		}
		
		if(idiffpoint2<(-3.0)&&second_idiffpoint2<0)
		{
			iscale=(int) Math.abs(idiffpoint2)+(int) Math.abs(second_idiffpoint2);
			iscale=iscale/6;

			if (isystem == 1) iscale = iscale * 4;

			if(iscale>10){ 
				scrollAccelate-=(iscale/2);// 上滑
			}
			senderImp.send_mouse_middlescroll(false, iscale);
		}
		else if(idiffpoint2>(3.0)&&second_idiffpoint2>0)
		{
			iscale=(int) Math.abs(idiffpoint2)+(int) Math.abs(second_idiffpoint2);
			iscale=iscale/6;

			if (isystem == 1) iscale = iscale * 4;

			if(iscale>10){ 
				scrollAccelate+=(iscale/3);// 下滑
			}
			senderImp.send_mouse_middlescroll(true, iscale);
		}

		// Stored positions advance only after 3 px of movement, so smaller motion builds up until
		// it passes the scroll threshold.
		if(Math.abs(event.getX(0)-last_posx)>=3.0f)
			last_posx=event.getX(0);
		if(Math.abs(event.getY(0)-last_posy)>=3.0f)
			last_posy=event.getY(0);

		if(Math.abs(event.getX(1)-p2_posx)>=3.0f)
			p2_posx=event.getX(1);
		if(Math.abs(event.getY(1)-p2_posy)>=3.0f)
			p2_posy=event.getY(1);
	}

	/**
	 * 处理单指触控!
	 */
	private void processOneFingerMove(MotionEvent event) 
	{
		// A single finger clears any multi-finger mode, so the lift is treated as a tap or a plain
		// move.
		mode=NONE;

		float fdiffpointx;
		float fdiffpointy;
		if(isOneTapAndDrag!=1)
		{
			//按下超过500ms仍未明显移动，则视为拖拽，按下左键
			if((event.getEventTime()-last_downtime)<500){
				// Moving more than 6 dp within 500 ms marks a plain move. Staying within it past
				// 500 ms, while still undecided, presses the left button once for dragging.
				if((Math.abs(event.getX()-left_downx)+Math.abs(event.getY()-left_downy))>ScreenUtil.dpToPx(senderImp.getContext(), 6)) 
				{
					isOneTapAndDrag=0;
				}
			}else{
				if(isOneTapAndDrag==-1){
					isOneTapAndDrag=1;
					senderImp.send_mouse_leftdown();
				}
			}
		}
		
		fdiffpointx=event.getX()-last_posx;
		fdiffpointy=event.getY()-last_posy;

		// The delta is truncated to int while the stored position takes the exact value, so
		// fractions below a pixel are dropped on each event.
		senderImp.send_mouse((int)(fdiffpointx),(int)(fdiffpointy));
		last_posx=event.getX();
		last_posy=event.getY();
	}
}
