/*
 * Base activity that builds a shared top bar and maps taps on its parts to integer commands.
 * initTopViews looks up the bar views, and showBackAndMenu registers the back area and an optional
 * right menu as EventWidgets. Each widget view gets a shared SimpleOnTouchListener built with this
 * activity. handleCommand finishes the activity on CMD_BACK, and subclasses override it for their
 * own commands. The class also offers a reused custom toast and a lazily created progress dialog.
 * It hides the soft keyboard when a touch lands outside the focused EditText.
 */
package com.melvitia.micro.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.micro.R;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.view.CustomProgressDialog;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.eventview.SimpleOnTouchListener;
import com.melvitia.micro.view.model.IntentMessage;

import java.util.HashSet;

public class MelvitiaActivity extends Activity implements IEventWidgetContainer
{
	public static final int CMD_BACK = -1;
	
	protected ImageView imgbtnTopBack;
	protected ImageView imgbtnRightMenu;
	protected TextView textbtnRightMenu;
	protected TextView tvTopTitle;
	
	protected RelativeLayout layoutBack;
	
	private CustomProgressDialog progressDialog;
	
	private HashSet<EventWidget> mWidgets;

	private TextView textView;
	private Toast mToast;

	/**
	 * One listener instance is shared by every registered widget view.
	 */
	private View.OnTouchListener mOnTouchListener = new SimpleOnTouchListener(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	/*
	 * initial top bar and set title
	 */
	protected void initTopViews(String tittle, boolean isShowBack)
	{
		initTopViews(tittle, isShowBack, false, null, null);
	}

	/**
	 * The current content layout must hold all five top bar ids, since each lookup result is used
	 * directly.
	 */
	protected void initTopViews(String tittle, boolean isShowBack, boolean isShowMenu, EventWidget menu, String rightText) 
	{
		
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(tittle);
		imgbtnTopBack = (ImageView) findViewById(R.id.title_left_image);
		imgbtnRightMenu = (ImageView) findViewById(R.id.title_right_menu_image);
		textbtnRightMenu = (TextView) findViewById(R.id.title_right_menu_text);
		layoutBack = (RelativeLayout) findViewById(R.id.title_left_menu);
		showBackAndMenu(isShowBack, isShowMenu, menu, rightText);
	}
	
	protected void showBackAndMenu(boolean isShowBack, boolean isShowMenu, EventWidget menu, String rightText) 
	{
		imgbtnTopBack.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
		imgbtnRightMenu.setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
		// The back widget wraps the whole left layout, so the full area carries CMD_BACK, not just
		// the arrow icon.
		if(isShowBack)
		{
			EventWidget back = new EventWidget();
			back.view = layoutBack;
			back.command = CMD_BACK;
			addWidget(back);
		}
		
		if(isShowMenu)
		{
			// With no right text the icon is shown from menu.bRes; otherwise the text button is
			// used. Either way menu.view is set before addWidget, which drops widgets without a
			// view, and menu must be non-null whenever isShowMenu is true.
			if(!CommonUtil.hasLength(rightText))
			{
				imgbtnRightMenu.setVisibility(View.VISIBLE);
				imgbtnRightMenu.setBackgroundResource(menu.bRes);
				menu.view = imgbtnRightMenu;
			}
			else
			{
				textbtnRightMenu.setVisibility(View.VISIBLE);
				textbtnRightMenu.setText(rightText);
				menu.view = textbtnRightMenu;
			}
			addWidget(menu);
		}
	}


	@Override
	public void addWidget(EventWidget widget) 
	{
		if(mWidgets == null)
		{
			mWidgets = new HashSet<EventWidget>();
		}
		
		// Widgets with no command or no view are silently skipped and get no touch listener.
		if (widget.hasCommand() && widget.view != null) 
		{
			// Matching is by view identity; an older widget on the same view is removed first, so
			// each view keeps one command.
			EventWidget old = getWidget(widget.view);
			if (old != null) 
			{
				mWidgets.remove(old);
			}
			mWidgets.add(widget);
			if (mOnTouchListener != null) 
			{

				widget.view.setOnTouchListener(mOnTouchListener);

			}
		}
	}

	@Override
	public EventWidget getWidget(View view) 
	{
		// Linear scan returning null for a null view, an empty registry or no match.
		if (view == null || mWidgets == null) 
		{
			return null;
		}
		for (EventWidget widget : mWidgets) 
		{
			if (widget.view == view) 
			{
				return widget;
			}
		}
		return null;
	}

	@Override
	public void removeWidget(EventWidget widget) 
	{
		if (mWidgets != null) 
		{
			mWidgets.remove(widget);
		}
	}

	@Override
	public void handleCommand(int com) 
	{
		switch (com) 
		{
			case CMD_BACK:
			{
				finish();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void postMessage(IntentMessage msg) 
	{

	}

	@Override
	public boolean handleEventMessage(IntentMessage msg) 
	{
		return false;
	}

	protected void simpleToast(String msg) 
	{
		// The first call creates the toast and its custom view. Later calls only change the saved
		// text view, so one toast object is reused for every message.
		if (mToast == null) 
		{
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			// Sits 200 px above the bottom edge.
			mToast.setGravity(Gravity.BOTTOM, 0, 200);
			setToastView(this, msg);
		} 
		else 
		{
			textView.setText(msg);
		}
		mToast.show();
	}

	private void setToastView(Context context, String text) 
	{
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast_layout, null);
		textView = (TextView) view.findViewById(R.id.txt_toastshow);
		textView.setText(text);
		mToast.setView(view);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		try 
		{
			boolean ret = false;
			// The keyboard check runs only on ACTION_DOWN and before normal dispatch, so the tap
			// still reaches its target view.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) 
			{
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev)) 
				{
					hideSoftInput(v.getWindowToken());
					v.clearFocus();
				}
			}
			ret = super.dispatchTouchEvent(ev);
			return ret;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 显示进度对话框，文字为：正在加载...
	 */
	protected void startProgressDialog() 
	{
		startProgressDialog("正在加载...");
	}

	protected void startProgressDialog(String msg) 
	{
		// The dialog and its message are set only when none exists. A repeat call while one is
		// open shows it again with the earlier message.
		if (progressDialog == null) 
		{
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	protected void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Clearing the field lets the next start build a fresh dialog with its own message.
			progressDialog = null;
		}
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) 
	{
		if (v != null && (v instanceof EditText)) 
		{
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Edges count as outside, because the comparisons are strict. For example, an EditText
			// at (20,100) sized 300x50 keeps the keyboard for x 21–319 and y 101–149, and a tap at
			// (10,120) hides it.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) 
			{
				// 点击EditText的事件，忽略它。
				return false;
			} 
			else 
			{
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 * 
	 */

	private void hideSoftInput(IBinder token) 
	{
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null) 
		{
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
