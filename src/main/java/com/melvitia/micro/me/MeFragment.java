/*
 * Shows the account tab in one of two layouts. Logged out, it offers login and register buttons;
 * logged in, it shows the head image, nickname, credits, coupon count, balance and a notification
 * dot. Both layouts have rows leading to orders, addresses, wallet, coupons, help, about,
 * feedback, exchange and messages. updateUserState runs on every resume, and also when the tab is
 * shown with needFlush set. It fills the views from the user model cached in MelvitiaApp and asks
 * UserService for fresh user info. handleServiceMessage writes that reply back into the cached
 * model and AccountUtils, then updates the views. Taps arrive through onClick keyed by view id,
 * through inline listeners, or through handleCommand for the two order rows registered as
 * EventWidgets.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.CustomView.RoundImageView;
import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.login.LoginActivity;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;

public class MeFragment extends MelvitiaFragment implements View.OnClickListener,
		ServiceCallBack {

	public static final String TAG = "我";
	private LinearLayout generalOrder;
	private LinearLayout monthOrder;
	private RelativeLayout meHelp, notice;
	private RelativeLayout meFeedBack;
	private RelativeLayout meAbout;
	private RelativeLayout meExchange;
	private RoundImageView headImg;
	private RelativeLayout headView;
	/**
	 * Shown or hidden from the delivery rule's isyouhui flag, both in initView and again on every
	 * onHiddenChanged.
	 */
	TextView awardDesc;
	private ImageView noticeMsg;
	private TextView noticePoint;
	/** 标志是否需要跟新 */
	public static boolean needFlush = false;
	private UserService userService;
	private TextView nickName, balance, credits;
	private TextView integral, couponNum;
	private RelativeLayout loginL;
	private LinearLayout loginedL;
	private SharedPref sharedPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_me, container, false);
		// The feedback row reads the saved address string from this store.
		sharedPref = new SharedPref(mActivity, "app_base_micro");
		initView(v);
		return v;
	}

	/**
	 * Called on every resume, so the user info request repeats each time the tab comes back; the
	 * reply arrives in handleServiceMessage as CMD_GET_USER_INFO.
	 */
	private void updateUserState() {

		// The login state decides which of the two layouts is shown and whether the notice row
		// appears.
		if (MelvitiaApp.getInstance().isLogin()) {
			userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
			// The reply comes back to handleServiceMessage as CMD_GET_USER_INFO.
			userService.getUserInfo(this);

			// Setting a listener also makes the view clickable again after a logged-out pass
			// turned clicking off.
			headImg.setOnClickListener(this);

			if (CommonUtil.hasLength(MelvitiaApp.getInstance().getUserModel().head_image)) {
				// A value containing a scheme separator is built with getImageURL and any other
				// value with getImgURL; both loads fall back to the user_head drawable.
				if (MelvitiaApp.getInstance().getUserModel().head_image.contains("://")) {
					ImageLoader.loadImage(NetUtils.getImageURL(MelvitiaApp
							.getInstance().getUserModel().head_image), headImg,
							R.drawable.user_head);
				} else {
					ImageLoader.loadImage(NetUtils.getImgURL(MelvitiaApp
							.getInstance().getUserModel().head_image), headImg,
							R.drawable.user_head);
				}
			} else {
				// With no stored image name, the default head drawable is shown without a network
				// load.
				headImg.setImageResource(R.drawable.user_head);
			}

			nickName.setText(MelvitiaApp.getInstance().getUserModel().nickname);
			// These fields come from the cached user; fresh values are written when the user info
			// reply succeeds.
			integral.setText(MelvitiaApp.getInstance().getUserModel().credits);
			// For example, a coupon value of 3 is shown as "3张".
			couponNum.setText(MelvitiaApp.getInstance().getUserModel().coupon + "张");
			loginL.setVisibility(View.GONE);
			loginedL.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);

		} else {
			loginL.setVisibility(View.VISIBLE);
			loginedL.setVisibility(View.GONE);
			notice.setVisibility(View.GONE);
			// Keeps the head image from opening the information screen while logged out.
			headImg.setClickable(false);
		}
	}

	private void initView(View v) {

		// The balance view is filled only from the user info reply, never from the cached model.
		balance = (TextView) v.findViewById(R.id.me_account_balance_num);
		meFeedBack = (RelativeLayout) v.findViewById(R.id.feed_back);
		notice = (RelativeLayout) v.findViewById(R.id.notice_view);
		loginL = (RelativeLayout) v.findViewById(R.id.login_layout);
		loginedL = (LinearLayout) v.findViewById(R.id.logined_view);
		TextView regist = (TextView) v.findViewById(R.id.go_regiest_button);
		TextView login = (TextView) v.findViewById(R.id.go_login_button);
		integral = (TextView) v.findViewById(R.id.me_integral_num);
		regist.setOnClickListener(this);
		login.setOnClickListener(this);
		headView = (RelativeLayout) v.findViewById(R.id.me_head_layout);

		headImg = (RoundImageView) v.findViewById(R.id.me_head_img);
		noticeMsg = (ImageView) v.findViewById(R.id.msg_icon);
		noticePoint = (TextView) v.findViewById(R.id.notice_red_point);
		nickName = (TextView) v.findViewById(R.id.me_name);
		awardDesc = (TextView) v.findViewById(R.id.awardDesc);
		if (MelvitiaApp.getInstance().getDeliveryRule().isyouhui) {
			awardDesc.setVisibility(View.VISIBLE);
		} else {
			awardDesc.setVisibility(View.GONE);
		}

		monthOrder = (LinearLayout) v.findViewById(R.id.month_order);
		generalOrder = (LinearLayout) v.findViewById(R.id.me_general_order);

		meHelp = (RelativeLayout) v.findViewById(R.id.me_help);
		meHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentParameter intent = new IntentParameter(
						MainActivity.ROOT_ID, CommandNum.VIEW_GO_HELP,
						new WebViewFragment());
				intent.setTag(WebViewFragment.TAG1);
				Bundle bundle = new Bundle();
				// The "type" value passed to WebViewFragment differs per page: "0" for help, "3"
				// for about and "1" for feedback.
				bundle.putString("type", "0");
				bundle.putString("link", ConstData.REQUEST_URL + "app/help");
				intent.setBundle(bundle);
				mActivity.startFragment(intent);
			}
		});
		headImg.setOnClickListener(this);
		meAbout = (RelativeLayout) v.findViewById(R.id.me_about);
		meAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				IntentParameter intent = new IntentParameter(
						MainActivity.ROOT_ID, CommandNum.VIEW_GO_HELP,
						new WebViewFragment());
				intent.setTag(WebViewFragment.TAG2);
				Bundle bundle = new Bundle();
				bundle.putString("type", "3");
				bundle.putString("link", ConstData.REQUEST_URL + "app/about_us");
				intent.setBundle(bundle);
				mActivity.startFragment(intent);
			}
		});

		meFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Falls back to a single space, which splits into one field and so yields an empty
				// mobile.
				String addressInfo = sharedPref.getString("all_address_information", " ");
				// The saved value is comma-separated with the phone number as its third field, so
				// "A,B,C" gives "C".
				String[] addressFields = addressInfo.split(",");
				// 未保存地址信息时没有手机号
				String mobile = addressFields.length > 2 ? addressFields[2] : "";
				IntentParameter intent = new IntentParameter(
						MainActivity.ROOT_ID, CommandNum.VIEW_GO_HELP,
						new WebViewFragment());
				intent.setTag(WebViewFragment.TAG2);
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				bundle.putString(
						"link",
						ConstData.REQUEST_URL
								+ "app/add_feedback?mobile=" + mobile
								+ "&user_type=consumer");
				intent.setBundle(bundle);
				mActivity.startFragment(intent);
			}
		});
		// 积分兑换
		meExchange = (RelativeLayout) v.findViewById(R.id.me_exchange);
		meExchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentParameter intent = new IntentParameter(
						MainActivity.ROOT_ID,
						CommandNum.VIEW_GO_EXCHANGE_LISTVIEW,
						new ExchangeProductListFragment());
				intent.setTag(ExchangeProductListFragment.TAG);
				mActivity.startFragment(intent);
			}
		});

		couponNum = (TextView) v.findViewById(R.id.me_coupon_num);

		// Uses the same id as integral, so credits and integral refer to the same TextView.
		credits = (TextView) v.findViewById(R.id.me_integral_num);

		// Runs after all the views above are bound, because initData attaches widgets and
		// listeners to them.
		initData(v);
	}

	private void initData(View v) {

		// Starts from the cached new_notify count; the user info reply sets the dot again from
		// fresh data.
		if (MelvitiaApp.getInstance().getUserModel().new_notify == 0) {
			noticePoint.setVisibility(View.GONE);
		} else {
			noticePoint.setVisibility(View.VISIBLE);
		}

		noticeMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentParameter intent = new IntentParameter(
						MainActivity.ROOT_ID, CommandNum.VIEW_SEE_MASSAGE,
						new MessageFragment());
				intent.setTag("消息");
				mActivity.startFragment(intent);
			}
		});

		// Each widget pairs a view with a command that handleCommand matches, plus colour
		// resources for the normal and focused background.
		EventWidget w1 = new EventWidget();
		w1.view = generalOrder;
		w1.command = CommandNum.ME_GO_GENERA_ORDER;
		w1.bRes = R.color.theme_white;
		w1.focus_BRes = R.color.c12;
		addWidget(w1);

		EventWidget w4 = new EventWidget();
		w4.view = monthOrder;
		w4.command = CommandNum.ME_GO_MONTH_ORDER;
		w4.bRes = R.color.theme_white;
		w4.focus_BRes = R.color.c12;
		addWidget(w4);
		((RelativeLayout) v.findViewById(R.id.me_manage_receive_address))
				.setOnClickListener(this);
		((RelativeLayout) v.findViewById(R.id.me_account_balance))
				.setOnClickListener(this);
		((RelativeLayout) v.findViewById(R.id.me_coupon))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Serves every view that registered this fragment as its listener: the head image, the
		// login and register buttons, and the address, balance and coupon rows.
		switch (v.getId()) {
		case R.id.me_head_img:
			IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_GO_INFORMATION, new MeInformetionFragment());
			intent.setTag("我的信息");
			mActivity.startFragment(intent);
			break;
		case R.id.go_regiest_button:
			// Register and login both start LoginActivity; they differ only in the "type" value,
			// "2" or "1", inside the bundle stored under the "bundle" extra.
			Intent intent1 = new Intent(mActivity, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "2");
			intent1.putExtra("bundle", bundle);
			startActivity(intent1);
			break;
		case R.id.go_login_button:
			Intent intent2 = new Intent(mActivity, LoginActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "1");
			intent2.putExtra("bundle", bundle1);
			startActivity(intent2);
			break;
		// The tag passed here equals ManageAddressFragment.TAG.
		case R.id.me_manage_receive_address:
			IntentParameter intent3 = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_MANAGE_ADDRESS, new ManageAddressFragment());
			intent3.setTag("管理收货地址");
			mActivity.startFragment(intent3);
			break;
		case R.id.me_account_balance:
			IntentParameter intent4 = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_ACCOUNT_BALANCE, new AccountBalance());
			intent4.setTag("我的钱包");
			mActivity.startFragment(intent4);
			break;
		case R.id.me_coupon:
			IntentParameter intent5 = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_GO_COUPON, new CouponFragment());
			intent5.setTag("优惠券");
			mActivity.startFragment(intent5);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleCommand(int comand) {
		super.handleCommand(comand);
		if (comand == CommandNum.ME_GO_ACCOUNT_BALANCE) {
			simpleToast("跳转我的余额界面", debug);
			IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_ACCOUNT_BALANCE, new AccountBalance());
			intent.setTag("我的钱包");
			mActivity.startFragment(intent);
		} else if (comand == CommandNum.ME_GO_GENERA_ORDER) {
			IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_GO_COMM_ORDER, new CommOrderFragment());
			intent.setTag("普通订单");
			mActivity.startFragment(intent);
		} else if (comand == CommandNum.ME_GO_MONTH_ORDER) {
			IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_MONTH_CARD_ORDER,
					new MonthOrderPageContainer());
			intent.setTag("月卡订单");
			mActivity.startFragment(intent);
		} else if (comand == CommandNum.ME_GO_MANGE_ADDRESS) {
			simpleToast("跳转地址管理", debug);
		} else if (comand == CommandNum.ME_GO_MY_COUPON) {
			simpleToast("跳转优惠券", debug);
			IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_GO_COUPON, new CouponFragment());
			intent.setTag("优惠券");
			mActivity.startFragment(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUserState();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// needFlush is read here but not reset, so each later show repeats the refresh while it
		// stays set.
		if (needFlush && !hidden) {
			updateUserState();
		}
		// Re-applied on each hide or show, so the label follows the current delivery rule.
		if (MelvitiaApp.getInstance().getDeliveryRule().isyouhui) {
			awardDesc.setVisibility(View.VISIBLE);
		} else {
			awardDesc.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An mActivity already set is kept; otherwise the host must be a MelvitiaFragmentActivity or
		// the cast throws ClassCastException.
		if (mActivity == null) {
			mActivity = (MelvitiaFragmentActivity) activity;
		}
	}

	@Override
	public void handleServiceMessage(ServiceMessage message) {
		stopProgressDialog();

		// An empty reply ends here with a toast, after the dialog has been closed.
		if (message == null || message.content == null) {
			simpleToast("服务器错误！稍后重试");
			return;
		}
		if (message.what == UserService.CMD_GET_USER_INFO) {
			ApiUserModel responeData = (ApiUserModel) message.content;
			verifyTokenL(responeData.code);
			// Any other code leaves the views showing the cached values written by
			// updateUserState.
			if (responeData.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {

				// Stores the fresh numbers in the cached model, which the next updateUserState
				// shows before its own request returns, and persists coupon and balance through
				// AccountUtils.
				MelvitiaApp.getInstance().getUserModel().coupon = responeData.data.coupon;
				MelvitiaApp.getInstance().getUserModel().credits = responeData.data.credits;
				MelvitiaApp.getInstance().getUserModel().balance = responeData.data.balance;
				AccountUtils.setCoupon(mActivity, responeData.data.coupon);
				AccountUtils.setUserBalance(mActivity, responeData.data.balance);

				// Follows the same rule as initData: zero hides the dot and any other value shows
				// it.
				if (responeData.data.new_notify == 0) {
					noticePoint.setVisibility(View.GONE);
				} else {
					noticePoint.setVisibility(View.VISIBLE);
				}

				integral.setText(responeData.data.credits);
				// The balance string is passed with divisor "100" and scale 2, so a value of 12345
				// is shown as 123.45 after the label.
				balance.setText("基本余额:" + DecimalUtil.divideStringScaled(responeData.data.balance, "100", 2));
				couponNum.setText(responeData.data.coupon + "张");
			}
		}
	}
}
