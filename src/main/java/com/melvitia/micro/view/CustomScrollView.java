package com.melvitia.micro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose edge glow and scroll bar can be switched off.
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the scroll view draws its over-scroll glow and its scroll bar. */
	public void setCanDraw(boolean canDraw) {
		setOverScrollMode(canDraw ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(canDraw);
	}
}
