/*
 * Renders one coupon card with its face value, name, validity range, rule text and an optional
 * remark. When the card is built with an order total, it is shown as usable only if isUseable is
 * "1" and the total is at least the coupon's full threshold. Otherwise it is grayed, with a badge
 * showing why. When built without a total, the card always looks usable.
 */
package com.melvitia.micro.me.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.R;
import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

/**
 * Coupon item view
 *
 */
public class CouponItemView extends EventView {
	private MelvitiaFragmentActivity mActivity;
	private CouponModel mCoupon;

	public CouponItemView(MelvitiaFragmentActivity context, IEventWidgetContainer listener, CouponModel coupon, String totalPrice) {
		super(context, listener);
		mActivity = context;
		mCoupon = coupon;
		// Passing a total turns on the usability check in initView. The other constructor leaves
		// totalPrice null.
		this.totalPrice=totalPrice;
	}
	public CouponItemView(MelvitiaFragmentActivity context, IEventWidgetContainer listener, CouponModel coupon) {
		super(context, listener);
		mActivity = context;
		mCoupon = coupon;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_coupon_view, null);
		return initView(view);
	}

	@Override
	public View initView(View view) {
		couponBg = (ImageView) view.findViewById(R.id.coupon_bg);
		TextView couponPrice = (TextView) view.findViewById(R.id.coupon_price);
		String value = CommonUtil.mathPrice(mCoupon.face_value);

		couponPrice.setText(value);//面值

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(mCoupon.name);
		TextView descTV = (TextView) view.findViewById(R.id.desc);
		String des =  "有效期:" + mCoupon.start_date+ "至" + mCoupon.end_date;
		
		descTV.setText(des);

		TextView remark = (TextView) view.findViewById(R.id.remark);
		TextView tvRule = (TextView) view.findViewById(R.id.coupon_rule);
		ImageView usbale = (ImageView) view.findViewById(R.id.cant_us_coupon);
		tvRule.setText(mCoupon.message);
		// Without remarks, the remark field keeps the layout's text.
		if(CommonUtil.hasLength(mCoupon.remarks)){
			remark.setText(mCoupon.remarks);
		}
		if(totalPrice!=null){
			// The total and full are compared as decimal strings, so a total equal to full counts
			// as meeting the threshold.
			if (mCoupon.isUseable.equals("1") && DecimalUtil.isGreaterOrEqual(totalPrice,mCoupon.full)){
				couponBg.setBackgroundResource(R.drawable.coupon_bg_able);
				usbale.setVisibility(View.GONE);
			}else{
				couponBg.setBackgroundResource(R.drawable.coupon_bg_gray);
				usbale.setVisibility(View.VISIBLE);

				// One badge picture marks isUseable "0", and another marks a total below full. If
				// isUseable holds any other value while the total meets full, neither is set and
				// the layout's badge background shows.
				if (mCoupon.isUseable.equals("0")){
					usbale.setBackgroundResource(R.drawable.bksy);
				}else if (!DecimalUtil.isGreaterOrEqual(totalPrice,mCoupon.full)){
					usbale.setBackgroundResource(R.drawable.bmtj);
				}
			}
		}else{
			couponBg.setBackgroundResource(R.drawable.coupon_bg_able);
			usbale.setVisibility(View.GONE);
		}

		return view;
	}


	@Override
	public void refresh() {

	}

	/**
	 * These fields are filled by initView and by the first constructor.
	 */
	private ImageView couponBg;
	private String totalPrice;


	public CouponModel getModel() {
		return mCoupon;
	}

	@Override
	public void handleCommand(int command) {

	}


	@Override
	public void destroy() {

	}

}
