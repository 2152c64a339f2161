/*
 * Static helpers that rotate a view about its own centre. They offer a one-shot turn between two
 * angles that holds its end pose, an endless even-speed spin, and a cancel for the view's current
 * animation.
 */
package com.melvitia.micro.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class CircleAnimation
{

	/**
	 * 顺时针旋转
	 * 
	 * @param view
	 *            View对象
	 * @param startDegree 角度值0-360
	 * @param endDegree 角度值0-360
	 */
	public static void startCWAnimation(View view, float startDegree, float endDegree)
	{
		// 第二个参数是结束的角度
		RotateAnimation rotateAnimation = new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		// setFillAfter keeps the view at endDegree once the turn ends instead of snapping back.
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}

	/**
	 * 匀速旋转
	 * 
	 * @param view
	 */
	public static void startRotateAnimation(View view)
	{
		// 0 to 360 degrees in 1000 ms, repeated forever, gives one full turn per second.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed constant, so each repeat joins the next without
		// easing.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotateAnimation);
	}

	/**
	 * 停止动画
	 * 
	 * @param view
	 */
	public static void stopRotateAnmiation(View view)
	{
		// Cancels whatever animation the view currently holds, such as the spin above.
		view.getAnimation().cancel();
	}

}
