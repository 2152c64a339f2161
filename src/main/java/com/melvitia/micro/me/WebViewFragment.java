/*
 * Shows a web page in a fragment, loading the URL from the "link" argument with JavaScript on, and
 * picks the title bar from the "type" argument. While a page loads, a timer moves a circular
 * progress bar. The loading overlay is hidden when the page finishes or when the tick count passes
 * 100, whichever comes first. For type "0" the title bar also gets a contact button that raises
 * the call-phone command, which handleCommand answers with the system dialer.
 */
package com.melvitia.micro.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melvitia.libary.CustomView.CircleProgressBar;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.DialogUtil;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends MelvitiaFragment {
	public static String TAG1 = "帮助";
	public static String TAG2 = "意见反馈";
	public static String TAG3 = "云公里";
	private CircleProgressBar mBar;
	private RelativeLayout loadinglayout;
	private WebView webView;
	private String type ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview, container, false);
		initView(v);
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View v) {
		// The "type" argument must be present, since a missing one throws on equals. Any type
		// other than "0", "1" or "3" skips title-bar setup.
		type = getArguments().getString("type");
		if(type.equals("0")) {
			// Registered as a widget and handed to the title bar, this listener carries
			// CMD_CALL_PHONE, which handleCommand below matches.
			EventWidget listner = new EventWidget();
			listner.view = v;
			listner.command = CommandNum.CMD_CALL_PHONE;
			addWidget(listner);
			initTopViews(v, TAG1, true, true, listner, "联系客服");
		}else if(type.equals("1")) {
			initTopViews(v, TAG2, true);
		}else if(type.equals("3")) {
			initTopViews(v, TAG3, true);
		}
		loadinglayout = (RelativeLayout) v.findViewById(R.id.web_loading_layout);
		webView = (WebView) v.findViewById(R.id.html_view);
		webView.getSettings().setJavaScriptEnabled(true);// 设置Javascript脚本支持
		webView.loadUrl(getArguments().getString("link"));
		mBar = (CircleProgressBar) v.findViewById(R.id.web_progress);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start, redirects included, schedules a fresh progress timer.
				startTimer();
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 加载完毕
				super.onPageFinished(view, url);
				loadinglayout.setVisibility(View.GONE);
				timer.cancel();
			}
		});

	}

	private Timer timer;
	private int index = 0;
	/**
	 * The tick period is 8 ms. Counting from zero, the message value passes 100 on the 101st tick,
	 * about 800 ms after the start, and the overlay is then hidden even if the page is still
	 * loading.
	 */
	private int TIME = 8;

	public void startTimer() {
		// Both handlers bind to the looper of the calling thread, which is the UI thread when
		// called from onPageStarted. The Timer's background thread only posts, so index changes
		// and view updates all run on the UI thread.
		final Handler handler = new Handler();
		Handler sHandler = new Handler() {

			public void handleMessage(Message msg) {
				int i = msg.what;
				// The decision uses the tick number carried in the message, while the bar is set
				// from the index field.
				if (i <= 100) {
					mBar.setProgress(index);
				} else {
					loadinglayout.setVisibility(View.GONE);
					timer.cancel();
				}
				super.handleMessage(msg);
			}

		};
		// A redirect starts a page again before the first finishes; its timer stops first.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(false);
		Runnable sRunnable = new Runnable() {
			public void run() {
				index++;
				Message message = new Message();
				message.what = index;
				sHandler.sendMessage(message);
			}
		};
		TimerTask task = new TimerTask() {
			public void run() {
				handler.post(sRunnable);

			}
		};
		// The task starts at once and repeats every TIME ms on the Timer's own non-daemon thread.
		timer.schedule(task, 0, TIME);
	}
	
	@Override
	public void handleCommand(int command) {
		super.handleCommand(command);
		if (command == CommandNum.CMD_CALL_PHONE) {
			final List<String> phones=  MelvitiaApp.getInstance().getCustmerServicePhone();
			DialogUtil.listAlertDialog(mActivity, "联系电话", phones, new DialogUtil.CallBackListAlertDialog() {
				
				@Override
				public void choose(int position) {
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// still places the call. An empty entry shows a busy toast instead.
					String chooseNumber = phones.get(position);
					if(CommonUtil.hasLength(chooseNumber)){
						//系统自带拨号界面
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + chooseNumber));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						
					}else{
						simpleToast("客服忙,请稍等~");
					}
				}
				
				@Override
				public void cancel() {
					
				}
			});


		}


	}


}
