/*
 * Builds one goods row of the order confirmation screen, in one of two modes picked at
 * construction. For monthly goods it shows a quantity counter that changes the static num and
 * reports each change through the UICallBack set by setBack. For ordinary order goods it shows a
 * fixed "xN" count. In both modes it fills image, name, spec and two prices, which are stored in
 * hundredths and shown with two decimals.
 */
package com.melvitia.micro.store.UI;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.OrderGoods;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

public class GoodsConfirmBuyView extends EventView {

	/**
	 * Chosen once in the constructor. It decides which of mGoods or mMonthGoods is filled, and
	 * which branch of initView reads it.
	 */
	private boolean isMonthGoods;
	private OrderGoods mGoods;
	private Goods mMonthGoods;
	/**
	 * Static, so every instance shares one count. Only the monthly-goods constructor resets it, to
	 * month_goods_num.
	 */
	public static int num = 1;
	private UICallBack back;

	public GoodsConfirmBuyView(Activity activity,
			IEventWidgetContainer container, boolean isMonthGoods,
			Goods object) {
		super(activity, container);
		this.isMonthGoods = isMonthGoods;
		// When isMonthGoods is false, the passed Goods must really be an OrderGoods, or the cast
		// throws ClassCastException.
		if (isMonthGoods) {
			mMonthGoods = object;
			num = mMonthGoods.month_goods_num;
		} else {
			mGoods = (OrderGoods) object;
		}
	}

	@Override
	public void handleCommand(int command) {

	}

	@Override
	public void destroy() {

	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Inflates with no parent, then hands the root to initView to be filled.
		return initView(inflater.inflate(R.layout.confirm_order_goods_item,
				null));
	}

	@Override
	public void refresh() {

	}

	@Override
	public View initView(View view) {

		ImageView goodsImg = (ImageView) view
				.findViewById(R.id.item_order_goods_img);
		TextView goodsName = (TextView) view
				.findViewById(R.id.item_order_goods_name);
		TextView goodsSpec = (TextView) view
				.findViewById(R.id.item_order_goods_standard);
		TextView goodsPrice = (TextView) view
				.findViewById(R.id.item_order_goods_cur_price);
		TextView goodsOldPrice = (TextView) view
				.findViewById(R.id.item_order_goods_older_price);
		goodsOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		TextView goodsNum = (TextView) view
				.findViewById(R.id.item_order_goods_num);
		LinearLayout monthGoodsLayout = (LinearLayout) view
				.findViewById(R.id.is_month_goods);

		// The monthly branch swaps the fixed count label for the counter layout. Both counter
		// buttons start hidden.
		if (isMonthGoods) {
			goodsNum.setVisibility(View.GONE);
			monthGoodsLayout.setVisibility(View.VISIBLE);
			final ImageView subBtn = (ImageView) view
					.findViewById(R.id.item_grid_view_add);
			final ImageView addBtn = (ImageView) view
					.findViewById(R.id.item_grid_view_sub);
			final TextView tvMonthGoodsNum = (TextView) view
					.findViewById(R.id.item_grid_view_shop_num);
			tvMonthGoodsNum.setText(num + "");
			subBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
			// Raises the shared count, shows the decrement view once it passes 1, and reports the
			// new value with code 2. setBack must have been called before any click, or back is
			// null.
			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					num++;
					tvMonthGoodsNum.setText(num + "");
					if (num > 1)
						subBtn.setVisibility(View.VISIBLE);
					back.backFromResult(2, num);
				}
			});

			// Lowers the count only while it is above 1, so it never drops below 1. It hides
			// itself on reaching 1, and it reports the count with code 2 even when nothing
			// changed.
			subBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (num > 1) {
						num -= 1;
						tvMonthGoodsNum.setText(num + "");
						if (num < 2)
							subBtn.setVisibility(View.GONE);
					}
					back.backFromResult(2, num);
				}
			});

			// Only the first image URL is used; with none, the failure drawable is shown.
			if (mMonthGoods.image != null && mMonthGoods.image.length > 0) {
				ImageLoader.loadImage(
						NetUtils.getImageURL(mMonthGoods.image[0]), goodsImg,
						R.drawable.default_picture_failure);
			} else {
				goodsImg.setImageResource(R.drawable.default_picture_failure);
			}

			goodsName.setText(mMonthGoods.name);

			// The spec label always takes the first standard, while both prices come from the
			// standard at select_standard. That index must be within the list.
			if (mMonthGoods.standards != null
					&& mMonthGoods.standards.size() > 0) {
				goodsSpec.setText(mMonthGoods.standards.get(0).name);
				// A stored sell_price of "1999" divided by "100" at scale 2 shows as ￥19.99.
				goodsPrice
						.setText("￥"
								+ DecimalUtil
										.divideStringScaled(
												mMonthGoods.standards
														.get(mMonthGoods.select_standard).sell_price,
												"100", 2));
				goodsOldPrice
						.setText("￥"
								+ DecimalUtil
										.divideStringScaled(
												mMonthGoods.standards
														.get(mMonthGoods.select_standard).original_price,
												"100", 2));
			} else {
				// Without standards, the label reads "no spec" and the goods' own top-level prices
				// are used.
				goodsSpec.setText("无规格");
				goodsPrice.setText("￥"
						+ DecimalUtil.divideStringScaled(mMonthGoods.sell_price,
								"100", 2));
				goodsOldPrice
						.setText("￥"
								+ DecimalUtil
										.divideStringScaled(
												mMonthGoods.original_price,
												"100", 2));
			}

		} else {
			goodsNum.setVisibility(View.VISIBLE);
			monthGoodsLayout.setVisibility(View.GONE);
			// Ordinary goods show a fixed count from getNum, for example "x3", with no way to
			// change it.
			goodsNum.setText("x" + mGoods.getNum());
			// The first URL must also be non-empty before loading; otherwise the default picture
			// is set directly.
			if (mGoods.image != null && mGoods.image.length > 0
					&& CommonUtil.hasLength(mGoods.image[0]))
				ImageLoader.loadImage(NetUtils.getImageURL(mGoods.image[0]),
						goodsImg, R.drawable.morentupian);
			else
				goodsImg.setImageResource(R.drawable.morentupian);
			goodsName.setText(mGoods.name);
			// A single space keeps the spec label present but blank when there are no standards.
			if (mGoods.standards != null && mGoods.standards.size() > 0)
				goodsSpec.setText(mGoods.standards.get(0).name);
			else
				goodsSpec.setText(" ");
			if (mGoods.standards != null && mGoods.standards.size() > 0) {
				goodsPrice
						.setText("￥"
								+ DecimalUtil
										.divideStringScaled(
												mGoods.standards
														.get(mGoods.select_standard).sell_price,
												"100", 2));
				goodsOldPrice
						.setText("￥"
								+ DecimalUtil
										.divideStringScaled(
												mGoods.standards
														.get(mGoods.select_standard).original_price,
												"100", 2));
			} else {
				goodsPrice.setText("￥"
						+ DecimalUtil.divideStringScaled(mGoods.sell_price,
								"100", 2));
				goodsOldPrice.setText("￥"
						+ DecimalUtil.divideStringScaled(mGoods.original_price,
								"100", 2));
			}
		}

		return view;
	}

	public void setBack(UICallBack back) {
		this.back = back;
	}

}
