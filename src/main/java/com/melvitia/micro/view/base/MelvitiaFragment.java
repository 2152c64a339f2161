/*
 * Base fragment for screens hosted in a MelvitiaFragmentActivity. It keeps a set of event widgets,
 * each pairing a view with a command. addWidget binds each widget to one shared
 * SimpleOnTouchListener built with this fragment, and handleCommand turns the back command into a
 * pop on the host. initTopViews looks up the title-bar views that showBackAndMenu then uses, so it
 * has to run first. onAttach stores the host, and the back, dialog, toast and login helpers all
 * use that host.
 */
package com.melvitia.micro.view.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.login.LoginActivity;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.view.CustomProgressDialog;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.eventview.SimpleOnTouchListener;
import com.melvitia.micro.view.model.IntentMessage;

import java.util.HashSet;
import java.util.Iterator;

public class MelvitiaFragment extends Fragment implements IEventWidgetContainer {

	/**
	 * Sent as the "command" extra to MainActivity by the go-home icon.
	 */
	public static final int REFRESH_UI = 0;
	/**
	 * Command carried by the back widget that showBackAndMenu creates; handleCommand maps it to
	 * back().
	 */
	public static final int CMD_BACK = -1;

	protected MelvitiaFragmentActivity mActivity;
	public boolean debug = true;
	private CustomProgressDialog progressDialog;
	private int containerID;
	private Toast mToast;
	private TextView textView;
	private UICallBack mCallBack;

	/**
	 * Created lazily by the first addWidget, so it is null until then. It holds at most one widget
	 * per view, matched by reference, and is emptied in onDestroyView.
	 */
	private HashSet<EventWidget> mWidgets;
	private View.OnTouchListener mOnTouchListener = new SimpleOnTouchListener(this);

	private boolean isRefresh = false;

	/**
	 * Key of the fragment that was current when this one became current, set by the host's
	 * setCurrentFragmentKey; Integer.MIN_VALUE means none.
	 */
	private int linkFragment = Integer.MIN_VALUE;

	public int getContainerID() {
		return containerID;
	}

	public UICallBack getUICallBack() {
		return mCallBack;
	}

	public void setUICallBack(UICallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container ID is recorded here, so subclasses that override onCreateView must call
		// this to keep getContainerID meaningful; a null container throws NullPointerException.
		containerID = container.getId();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The root view gets the same shared listener as the widget views.
		view.setOnTouchListener(mOnTouchListener);
	}

	public void removeWidget(EventWidget widget) {
		if (mWidgets == null)
			return;
		mWidgets.remove(widget);
	}

	public EventWidget getWidget(View view) {
		if (view == null || mWidgets == null)
			return null;
		// Linear scan comparing views by reference, not equals; returns the first match or null.
		Iterator<EventWidget> iterator = mWidgets.iterator();
		EventWidget widget;
		while (iterator.hasNext()) {
			widget = iterator.next();
			if (widget.view == view)
				return widget;
		}
		return null;
	}

	public HashSet<EventWidget> getWidgets() {
		return mWidgets;
	}

	public void addWidget(EventWidget widget) {
		// The set is created even when the widget is then rejected below.
		if (mWidgets == null) {
			mWidgets = new HashSet<EventWidget>();
		}
		// Widgets without a command or without a view are ignored without notice.
		if (!widget.hasCommand() || widget.view == null) {
			return;
		}
		// Replacing keeps one widget per view; for example, calling showBackAndMenu twice swaps
		// the old back widget on layoutBack for the new one.
		EventWidget tWidget = getWidget(widget.view);
		if (tWidget != null) {
			mWidgets.remove(tWidget);
		}
		mWidgets.add(widget);
		if (mOnTouchListener != null) {
			widget.view.setOnTouchListener(mOnTouchListener);
		}
	}

	protected void initTopViews(View root, String title,
			boolean backimageVisbility) {
		initTopViews(root, title, backimageVisbility, false, null, null);
	}
	protected void initTopViews(View root, String title,
			boolean backimageVisbility, boolean rightImageVis,
			EventWidget rightMenu, String rightText) {
		// Every title-bar view is looked up by a fixed id, so the root layout must contain all of
		// them; showBackAndMenu dereferences these fields without null checks.
		tvTopTitle = ((TextView) root.findViewById(R.id.tv_top_title));
		tvText = ((TextView) root.findViewById(R.id.tv_back));
		tvTopTitle.setText(title);
		imgbtnTopBack = ((ImageView) root.findViewById(R.id.title_left_image));
		imgbtnRightMenu = (ImageView) root
				.findViewById(R.id.title_right_menu_image);
		textbtnRightMenu = (TextView) root
				.findViewById(R.id.title_right_menu_text);
		layoutBack = (RelativeLayout) root.findViewById(R.id.title_left_menu);
		showBackAndMenu(backimageVisbility,rightImageVis,rightMenu,rightText);
	}

	/**
	 * When rightImageVis is true, rightMenu must be non-null. A null or empty rightText shows the
	 * image using bRes; otherwise the text button is used. Either way the widget's view is
	 * overwritten.
	 */
	protected void showBackAndMenu(boolean backimageVisibilty,boolean rightImageVis,
			EventWidget rightMenu, String rightText) {
		imgbtnTopBack.setVisibility(backimageVisibilty ? View.VISIBLE
				: View.GONE);
		imgbtnRightMenu.setVisibility(rightImageVis ? View.VISIBLE
				: View.GONE);
		// The back label follows the back image's visibility.
		tvText.setVisibility(backimageVisibilty ? View.VISIBLE : View.GONE);
		if(backimageVisibilty){
			EventWidget backWidget=new EventWidget();
			backWidget.view=layoutBack;
			backWidget.command=CMD_BACK;
			addWidget(backWidget);
		}
		if(rightImageVis){
			// For example, a rightText of null or "" uses the image with rightMenu.bRes, while
			// "Edit" shows the text button instead.
			if (!CommonUtil.hasLength(rightText)){
				imgbtnRightMenu.setVisibility(View.VISIBLE);
				imgbtnRightMenu.setBackgroundResource(rightMenu.bRes);
				rightMenu.view = imgbtnRightMenu;
			} else {
				textbtnRightMenu.setVisibility(View.VISIBLE);
				textbtnRightMenu.setText(rightText);
				rightMenu.view = textbtnRightMenu;
			}
			addWidget(rightMenu);
		}
	}

	protected TextView tvText;
	protected ImageView imgbtnTopBack;
	protected TextView tvTopTitle;
	protected TextView textbtnRightMenu;
	protected ImageView imgbtnRightMenu;
	protected RelativeLayout layoutBack;

	protected void initGoHomeIcon(View mRoot) {
		ImageView goHome = (ImageView) mRoot
				.findViewById(R.id.go_home_icon);
		// Finishes the host before starting MainActivity, passing REFRESH_UI as the "command"
		// extra.
		goHome.setOnClickListener((v) -> {
			mActivity.finish();
			Intent intent = new Intent(mActivity, MainActivity.class);
			intent.putExtra("command", REFRESH_UI);
			startActivity(intent);
		});
	}

	public void back() {
		mActivity.backAndPop();
	}

	public void back(int key) {
		mActivity.backAndPop(key);
	}

	/**
	 * The callback receives the result before the pop, while this fragment is still the host's
	 * current one.
	 */
	public void back(int key, Object result) {
		if (getUICallBack() != null) {
			getUICallBack().backFromResult(key, result);
		}
		back();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Widget views belong to the destroyed view tree, so their entries are dropped; a new view
		// must register its widgets again.
		if (mWidgets != null) {
			mWidgets.clear();
		}
	}

	@Override
	public void postMessage(IntentMessage intentMessage) {

	}

	@Override
	public void handleCommand(int key) {

		// Only CMD_BACK is handled here; any other key does nothing.
		switch (key) {
		case CMD_BACK:
			back();
			break;
		}
	}

	@Override
	public boolean handleEventMessage(IntentMessage msg) {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first host is kept. A host that is not a MelvitiaFragmentActivity throws
		// ClassCastException.
		if (mActivity == null) {
			mActivity = (MelvitiaFragmentActivity) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called by the host's backAndPop on the revealed fragment when the popped fragment had its
	 * refresh flag set; empty by default.
	 */
	public void onReresh() {

	}

	public void setLinkFragmentKey(int key) {
		this.linkFragment = key;
	}

	public int getLinkFragmentKey() {
		return this.linkFragment;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	/**
	 * Read by the host's backAndPop when this fragment is popped; if it is true, the fragment
	 * revealed underneath gets onReresh.
	 */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	protected void startProgressDialog() {
		startProgressDialog("正在加载...");
	}

	protected void startProgressDialog(String note) {
		// The note and the non-cancelable flag are applied only when the dialog is created;
		// calling again before stopProgressDialog reshows the same dialog with its first note.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mActivity);
			progressDialog.setMessage(note);
			progressDialog.setCancelable(false);
		}

		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulled so that the next start builds a fresh dialog with the new note.
			progressDialog = null;
		}
	}

	protected void simpleToast(String msg) {
		simpleToastLong(msg, Toast.LENGTH_SHORT);
	}

	protected void simpleToast(String msg, boolean isShow) {
		if (isShow)
			simpleToastLong(msg, Toast.LENGTH_SHORT);
	}

	protected void simpleToastLong(String msg, int duration) {
		// One Toast is reused. Gravity, duration and the custom view are set only on first
		// creation; later calls only change the text and show it again, so a later duration
		// argument has no effect.
		if (mToast == null) {
			mToast = Toast.makeText(mActivity, msg, duration);
			// 设置Toast显示的位置
			mToast.setGravity(Gravity.BOTTOM, 0, 200);
			setToastView(mActivity, msg);
		} else {
			textView.setText(msg);
		}
		mToast.show();
	}

	private void setToastView(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated layout replaces the default toast view, and textView is kept so that later
		// messages can update it.
		View view = inflater.inflate(R.layout.view_toast_layout, null);
		textView = (TextView) view.findViewById(R.id.txt_toastshow);
		textView.setText(msg);
		mToast.setView(view);
	}
	private SharedPref sharedPref;

	public void verifyTokenL(String msg) {
		// msg must be non-null. When it equals ConstData.STATUS_FAIL_TOKEN, this shows a notice
		// and, if logged in, blanks two stored address entries and logs out. It then opens
		// LoginActivity with a bundle whose "type" is "1".
		if (msg.equals(ConstData.STATUS_FAIL_TOKEN)) {
			simpleToast("未登录或登录已过期,请重新登录");
			if(MelvitiaApp.getInstance().isLogin()){
				sharedPref = new SharedPref(mActivity,"app_base_micro");
				sharedPref.putString("location_address_id", "");
				sharedPref.putString("all_address_information", "");
				MelvitiaApp.getInstance().logout();
			}
			Intent intent = new Intent(mActivity, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}
}
