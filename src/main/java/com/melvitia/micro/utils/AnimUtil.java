/*
 * Applies preset transition animations to views and fragment transactions. setCustomAnimations
 * maps an IntentParameter constant to four animator resources, passed as enter, exit, pop-enter
 * and pop-exit. setShowAnimation fades a single view in from fully transparent to opaque.
 */
package com.melvitia.micro.utils;

import android.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.melvitia.micro.R;
import com.melvitia.micro.view.model.IntentParameter;

public class AnimUtil {
	/**
	 * FragmentTransaction applies custom animations only to operations added after this call, so
	 * call it before add or replace. An index matching none of the constants leaves the
	 * transaction's animations unchanged.
	 */
	public static void setCustomAnimations(FragmentTransaction transaction,
                                           int index) {
		if (index == IntentParameter.SCALEX) {
			// The scale presets reuse the same enter and exit animators for the pop pair, so going
			// back plays the same motion as going forward.
			transaction.setCustomAnimations(R.animator.scalex_enter,
					R.animator.scalex_exit, R.animator.scalex_enter,
					R.animator.scalex_exit);
		} else if (index == IntentParameter.SCALEY) {
			transaction.setCustomAnimations(R.animator.scaley_enter,
					R.animator.scaley_exit, R.animator.scaley_enter,
					R.animator.scaley_exit);
		} else if (index == IntentParameter.SCALEXY) {
			transaction.setCustomAnimations(R.animator.scalexy_enter,
					R.animator.scalexy_exit, R.animator.scalexy_enter,
					R.animator.scalexy_exit);
		} else if (index == IntentParameter.FADE) {
			// Uses the framework's built-in fade animators rather than app resources.
			transaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out, android.R.animator.fade_in,
					android.R.animator.fade_out);
		} else if (index == IntentParameter.SLIDE_VERTICAL) {
			// For the directional presets, the pop pair swaps sides: forward enters from right and
			// exits left, back enters from left and exits right.
			transaction.setCustomAnimations(R.animator.slide_fragment_vertical_right_in,
					R.animator.slide_fragment_vertical_left_out, R.animator.slide_fragment_vertical_left_in,
					R.animator.slide_fragment_vertical_right_out);
		} else if (index == IntentParameter.SLIDE_HORIZONTAL) {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
					R.animator.slide_fragment_horizontal_left_out, R.animator.slide_fragment_horizontal_right_in,
					R.animator.slide_fragment_horizontal_right_out);
		} else if (index == IntentParameter.STACK) {
			transaction.setCustomAnimations(R.animator.stack_right_in,
					R.animator.stack_left_out, R.animator.stack_left_in,
					R.animator.stack_right_out);
		} else if (index == IntentParameter.CUBE) {
			transaction.setCustomAnimations(R.animator.cube_right_in,
					R.animator.cube_left_out, R.animator.cube_left_in,
					R.animator.cube_right_out);
		} else if (index == IntentParameter.ROTATE_DOWN) {
			transaction.setCustomAnimations(R.animator.rotatedown_right_in,
					R.animator.rotatedown_left_out, R.animator.rotatedown_left_in,
					R.animator.rotatedown_right_out);

		} else if (index == IntentParameter.ROTATE_UP) {
			transaction.setCustomAnimations(R.animator.rotateup_right_in,
					R.animator.rotateup_left_out, R.animator.rotateup_left_in,
					R.animator.rotateup_right_out);
		}
		else if(index==IntentParameter.ACCORDION){
			transaction.setCustomAnimations(R.animator.accordion_right_in,
					R.animator.accordion_left_out,R.animator.accordion_left_in,
					R.animator.accordion_right_out);
		}else if(index==IntentParameter.TABLE_HORIZONTAL){
			// These resource names end in "left_int" rather than "left_in"; they must match the
			// animator file names as written.
			transaction.setCustomAnimations(R.animator.table_horizontal_right_in,
					R.animator.table_horizontal_left_out,R.animator.table_horizontal_left_int,
					R.animator.table_horizontal_right_out);
		}else if(index==IntentParameter.TABLE_VERTICAL){
			transaction.setCustomAnimations(R.animator.table_vertical_right_in,
					R.animator.table_vertical_left_out,R.animator.table_vertical_left_int,
					R.animator.table_vertical_right_out);
		}else if (index == IntentParameter.FLIP_HORIZONTAL) {
			transaction.setCustomAnimations(R.animator.card_flip_horizontal_right_in,
					R.animator.card_flip_horizontal_left_out,R.animator.card_flip_horizontal_left_in,
					R.animator.card_flip_horizontal_right_out);
		}else if(index==IntentParameter.FLIP_VERTICAL){
			transaction.setCustomAnimations(R.animator.card_flip_vertical_right_in,
					R.animator.card_flip_vertical_left_out,R.animator.card_flip_vertical_left_in,
					R.animator.card_flip_vertical_right_out);
		}
		else if(index==IntentParameter.ZOOM_FROM_LEFT_CORNER){
			transaction.setCustomAnimations(R.animator.zoom_from_left_corner_right_in,
					R.animator.zoom_from_left_corner_left_out,R.animator.zoom_from_left_corner_left_in,
					R.animator.zoom_from_left_corner_right_out);
		}else if(index==IntentParameter.ZOOM_FROM_RIGHT_CORNER){
			transaction.setCustomAnimations(R.animator.zoom_from_right_corner_right_in,
					R.animator.zoom_from_right_corner_left_out,R.animator.zoom_from_right_corner_left_in,
					R.animator.zoom_from_right_corner_right_out);
		}


	}

	/**
	 * 渐入动画效果
	 */
	public static void  setShowAnimation(View v,int durationMillis){
		AlphaAnimation anim=new AlphaAnimation(0.0f,1.0f);
		// Returns without starting anything for a null view or negative duration. A duration of 0
		// is allowed and shows the view at once.
		if(v==null||durationMillis<0){
			return ;
		}
		anim.setDuration(durationMillis);
		// Fill-after keeps the final alpha of 1.0, so the view stays opaque once the animation
		// ends.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
