/*
 * A horizontally scrolling tab bar whose one child, a SlidingTabStrip, gets the colour and scroll
 * settings, while TabView objects in a parallel list hold each tab's selected state and draw its
 * text. setCurrentTab drives selection: selectTab moves the selected flag, redraws the old and new
 * tabs and smooth-scrolls the bar, then the strip gets the position. Each TabView takes its width
 * from the viewWidth stored by this view's onMeasure divided by fixedTabCount.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView{
	private Context context;
	private TabClickListener tabClickListener;
	private SlidingTabStrip tabStrip;
	private List<String> titles;
	private List<String> subtitles;
	/**
	 * Width from the last width spec passed to onMeasure; each TabView divides it by
	 * fixedTabCount.
	 */
	private int viewWidth;
	/**
	 * Number of tabs that share viewWidth; selectTab also uses it as its scroll threshold.
	 */
	private int fixedTabCount = 4;
	/**
	 * Indexed by tab position alongside the strip's children; selectTab rejects positions outside
	 * either.
	 */
	private List<TabView> tabs = new ArrayList<TabView>();
	/**
	 * Stays -1 until the first successful selectTab.
	 */
	private int selectedPosition = -1;
	
	public SlidingTabLayout(Context context){
		this(context, null);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to the full width when its tabs are narrower than the
		// view.
		setFillViewport(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setFadingEdgeLength(0);
		tabStrip = new SlidingTabStrip(context);
		// The strip is the only direct child, as HorizontalScrollView allows just one.
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titles = new ArrayList<String>();
		subtitles = new ArrayList<String>();
	}
	
	public void setCustomTabColorizer(TabColorizer tabColorizer){
		tabStrip.setCustomTabColorizer(tabColorizer);
	}
	
	public void setSelectedIndicatorColors(int... colors){
		tabStrip.setSelectedIndicatorColors(colors);
	}
	
	public void setDividerColors(int... colors){
		tabStrip.setDividerColors(colors);
	}
	
	/**
	 * function description: set the tab number that can be shown on the screen
	 * 
	 * @param number default 4
	 */
	public void setShowFixedTabCount(int number){
		fixedTabCount = number;
	}
	
	/**
	 * function description: set click listener on tab
	 * 
	 * @param tabClickListener
	 */
	public void setTabClickListener(TabClickListener tabClickListener){
		this.tabClickListener = tabClickListener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * function description: select tab. 
	 * 
	 * @param position
	 */
	public void setCurrentTab(int position){
		selectTab(position);
		// Runs even when selectTab returned early, so the strip still gets the position with
		// offset 0.
		tabStrip.setScrollPosition(position, 0);
	}
	
	private void selectTab(int position) {
		// Reselecting the current tab does nothing: no redraw and no scroll.
		if (position == selectedPosition) return ;
		final int tabCount = tabStrip.getChildCount();
		// The position must be valid for both the strip's children and the tabs list, otherwise
		// nothing changes.
		if (!(tabCount != 0 && position >= 0 && position < tabCount && position < tabs.size())) return;
		// Skipped on the first selection, when selectedPosition is still -1.
		if(selectedPosition >= 0){
			// cancel tab`s selected status
			tabs.get(selectedPosition).setTabSelected(false);
			tabs.get(selectedPosition).invalidate();
		}
		TabView selectedTab = tabs.get(position);
		selectedTab.setTabSelected(true);
		selectedTab.invalidate();
		// True when moving to the same or an earlier position, e.g. 3 to 1 gives -2; from -1 it is
		// false for any valid position.
		boolean scrollLeft = position - selectedPosition <= 0;
		selectedPosition = position;
		View tabView = tabStrip.getChildAt(position);
		if(tabView != null){
			final int x = tabView.getLeft();
			// With the default 4, positions 3 and up always scroll one tab width left of the tab,
			// e.g. x 810 and width 270 scroll to 540; earlier tabs scroll only when moving left.
			if(position >= fixedTabCount - 1){
				smoothScrollTo(x - selectedTab.getWidth(), 0);
			}else{
				if(scrollLeft){
					// Clamps to 0 so the scroll never targets a negative x.
					if(x - selectedTab.getWidth() < 0){
						smoothScrollTo(0, 0);
					}else{
						smoothScrollTo(x - selectedTab.getWidth(), 0);
					}
				}
			}
		}
	}

	/**
	 * interface description: click tab listener.
	 * 
	 */
	public interface TabClickListener{
		
	}
	
	 /**
     * customized tab bar style Colorizer description
     */
    public interface TabColorizer {
        /**
         * Implementations map a tab position to a colour.
         */
        int getIndicatorColor(int position);
        
        int getDividerColor(int position);
    }
    
	/**
	 * tab component description
	 *
	 */
	class TabView extends View{
		private int position;
		private String text;
		private String selectedText;
		private boolean selected;
		private int tabWidth;
		private int tabHeight;
		private int textWidth;
		private int textHeight;
		SlidingTabLayout layout;
		
		TabView(Context context){
			super(context);
			layout = SlidingTabLayout.this;
		}
		
		public void setTabSelected(boolean selected){
			this.selected = selected;
		}
		
		public int getPosition(){
			return position;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			RectF rect = new RectF();
			// Places a text-sized box centred in the tab; its left and top become the drawText
			// coordinates.
			rect.top = (tabHeight - textHeight)/2;
			rect.left = (tabWidth - textWidth)/2;
			rect.right = rect.left + textWidth;
			rect.bottom = rect.top + textHeight;
			Paint paint = new Paint();
			paint.setStrokeWidth(3F);
			paint.setTextSize(50F);
			paint.setColor(Color.parseColor("#ddffffff"));
			paint.setTextAlign(Paint.Align.CENTER);
			if (selected) {
	    		if (selectedText != null) {
	    			canvas.drawText(selectedText, rect.left, rect.top, paint);
				}
			}else{
				if (text != null) {
					canvas.drawText(text, rect.left, rect.top, paint);
				}
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Each tab is the width recorded by the layout's onMeasure over fixedTabCount. For
			// example, 1080 px with the default 4 gives 270 px tabs.
			tabWidth = layout.viewWidth / layout.fixedTabCount ;
			// Height comes straight from the parent's height spec.
			tabHeight = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(tabWidth, tabHeight);
		}
	}
}
