/*
 * Binds a list of goods grouped into sections to rows of a sectioned list, with a header per
 * section that shows the category name of the section's first goods. getItemView reads the goods
 * at section and position and asks the shop cart service how many of it are held. It stores that
 * count in postionNum under the flat index, then sets the image, name, tags, price, stock text and
 * quantity controls. MyClickListener is created on each bind with the same index, section and
 * position; it changes the cart through ShopCartService, updates postionNum and calls
 * notifyDataSetChanged so the rows rebind. Clicks do nothing until an address string is stored in
 * the shared preferences opened by the constructor.
 */
package com.melvitia.micro.view.customui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.TagModel;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.SpannableStringUtils;
import com.melvitia.micro.view.customInterface.UICallBack;

import java.util.List;

public class TestSectionedAdapter extends SectionedBaseAdapter {
	private List<List<Goods>> mGoodsData;
	private MainActivity mActivity;
	private UICallBack back;
	/**
	 * Quantity shown per row, keyed by the flat index passed to getItemView rather than by section
	 * and position; it is written on every bind and read by MyClickListener.
	 */
	private SparseArray<Integer> postionNum = new SparseArray<Integer>();
	private ShopCartService shopCartService;
	/**
	 * Currency prefix put before every price label.
	 */
	private static final String RMB = "¥";
	public SharedPref sharedPref;

	public TestSectionedAdapter(MainActivity activity, List<List<Goods>> mGoodsData) {
		this.mActivity = activity;
		this.mGoodsData = mGoodsData;
		// The same preference file is read in onClick for the stored address.
		sharedPref = new SharedPref(mActivity, "app_base_micro");
		shopCartService = (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);
	}

	@Override
	public Object getItem(int section, int position) {
		// No item object or stable id is offered; rows are bound straight from mGoodsData by
		// section and position.
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	
	@Override
	public int getSectionCount() {
		// Each inner list of mGoodsData is one section, so neither the outer list nor an inner
		// list may be null.
		return mGoodsData.size();
	}

	@Override
	public int getCountForSection(int section) {
		return mGoodsData.get(section).size();
	}

	
	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent, final int index) {
		// Rows are recycled, so every branch below must set the visibility of each view it
		// touches, or a previous goods' state would show through.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_mall_listview, null);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_order_goods_img);
			holder.goosName = (TextView) convertView.findViewById(R.id.item_order_goods_name);
			holder.choiceness = (TextView) convertView.findViewById(R.id.tag_jinxuan);
			holder.bnsn = (TextView) convertView.findViewById(R.id.tag_mysi);
			holder.discount = (TextView) convertView.findViewById(R.id.tag_discount);
			holder.goodsStands = (TextView) convertView.findViewById(R.id.item_order_goods_standard);
			holder.curPrice = (TextView) convertView.findViewById(R.id.item_order_goods_cur_price);
			holder.btnAdd = (ImageView) convertView.findViewById(R.id.item_grid_view_add);
			holder.btnSub = (ImageView) convertView.findViewById(R.id.item_grid_view_sub);
			holder.goodsNum = (TextView) convertView.findViewById(R.id.item_grid_view_shop_num);
			holder.selectStands = (TextView) convertView.findViewById(R.id.item_order_goods_num);
			holder.ll_add_sub = (LinearLayout) convertView.findViewById(R.id.ll_add_sub);
			holder.noMore = (ImageView) convertView.findViewById(R.id.iv_no_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only goods whose type is not "1" and that have at most one standard take their count
		// from the cart by goods id with a null standard; others get 0. For example, a goods with
		// two standards gets 0 even when it is in the cart, since its row hides the quantity
		// controls.
		if (!mGoodsData.get(section).get(position).type.equals("1")
				&& !(mGoodsData.get(section).get(position).standards != null
						&& mGoodsData.get(section).get(position).standards.size() > 1)) {
			postionNum.put(index, shopCartService.getSingGoodsNum(mGoodsData.get(section).get(position).id, null));

		} else {
			postionNum.put(index, 0);
		}

		// Falls back to the placeholder image when there is no first image or it is blank; setting
		// it here also clears an image left by a recycled row.
		if (mGoodsData.get(section).get(position).image.length > 0
				&& CommonUtil.hasLength(mGoodsData.get(section).get(position).image[0])) {
			ImageLoader.loadImage(NetUtils.getImageURL(mGoodsData.get(section).get(position).image[0]), holder.goodsImg,
					R.drawable.morentupian);
		} else {
			holder.goodsImg.setImageResource(R.drawable.morentupian);
		}

		holder.goosName.setText(mGoodsData.get(section).get(position).name);

		if (CommonUtil.hasLength(mGoodsData.get(section).get(position).tag_01)) {
			holder.choiceness.setText(mGoodsData.get(section).get(position).tag_01);
			holder.choiceness.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the first tag's space in the layout, while the other two tags
			// collapse with GONE.
			holder.choiceness.setVisibility(View.INVISIBLE);
		}

		if (CommonUtil.hasLength(mGoodsData.get(section).get(position).tag_02)) {
			holder.bnsn.setText(mGoodsData.get(section).get(position).tag_02);
			holder.bnsn.setVisibility(View.VISIBLE);
		} else {
			holder.bnsn.setVisibility(View.GONE);
		}

		if (CommonUtil.hasLength(mGoodsData.get(section).get(position).tag_03)) {
			holder.discount.setText(mGoodsData.get(section).get(position).tag_03);
			holder.discount.setVisibility(View.VISIBLE);
		} else {
			holder.discount.setVisibility(View.GONE);
		}

		if (mGoodsData.get(section).get(position).standards != null
				&& mGoodsData.get(section).get(position).standards.size() > 0) {
			TagModel tagModel = CommonUtil.getMinStandars(mGoodsData.get(section).get(position).standards);

			// The price comes from the standard that CommonUtil.getMinStandars picks, formatted by
			// DecimalUtil.divideStringScaled with divisor "100" and scale 2.
			holder.curPrice.setText(RMB + DecimalUtil.divideStringScaled(tagModel.sell_price, "100", 2));
			// This name-and-stock text stays only for single-standard goods, because the
			// multi-standard branch below overwrites it. Stock shows "0" when getStockSizeInt is 0
			// and the plenty text otherwise; presale goods at 0 get a red "(预售中)" suffix instead.
			if (!mGoodsData.get(section).get(position).getIsPreSell())
				holder.goodsStands
 
						.setText(tagModel.name
								+ String.format("  (库存%s)", mGoodsData.get(section).get(position).getStockSizeInt() == 0 ? "0"
										: "充足"));
			else {
				if (mGoodsData.get(section).get(position).getStockSizeInt() == 0)
					holder.goodsStands.setText(SpannableStringUtils.changeSecondStrColorAndSize(tagModel.name, "(预售中)", "#ff0000",
							1.0F));
				else
					holder.goodsStands.setText(tagModel.name + "(库存充足)");
			}

			// 规格有多个,将加减框隐藏
			if (mGoodsData.get(section).get(position).standards.size() > 1) {
				// With several standards the row shows selectStands instead of the add/sub box, so
				// no cart count is shown.
				holder.ll_add_sub.setVisibility(View.GONE);
				holder.selectStands.setVisibility(View.VISIBLE);

				if (!mGoodsData.get(section).get(position).getIsPreSell()) {
					holder.goodsStands.setText("可选规格"
							+ String.format("  (库存%s)", mGoodsData.get(section).get(position).getStockSizeInt() == 0 ? "0"
									: "充足"));
					// noMore marks the goods as sold out only when judgeNoStock finds every
					// standard at 0 or below; presale goods hide it with GONE.
					if (judgeNoStock(mGoodsData.get(section).get(position).standards)) {
						holder.noMore.setVisibility(View.VISIBLE);

					} else {
						holder.noMore.setVisibility(View.INVISIBLE);
					}

				} else {
					if (mGoodsData.get(section).get(position).getStockSizeInt() == 0) {
						holder.goodsStands.setText(SpannableStringUtils.changeSecondStrColorAndSize("可选规格", "(预售中)", "#ff0000",
								1.0F));
					} else {
						holder.goodsStands.setText("可选规格(库存充足)");
					}
					holder.noMore.setVisibility(View.GONE);
				}

			}
			// 单个商品规格
			else {
				holder.selectStands.setVisibility(View.GONE);

				// With exactly one standard, that standard's stock decides: 0 or below, outside
				// presale, shows noMore and hides the controls.
				if (mGoodsData.get(section).get(position).standards.get(0) != null
						&& mGoodsData.get(section).get(position).standards.get(0).stock <= 0
						&& !mGoodsData.get(section).get(position).getIsPreSell()) {
					holder.noMore.setVisibility(View.VISIBLE);
					holder.ll_add_sub.setVisibility(View.GONE);
				} else {
					holder.ll_add_sub.setVisibility(View.VISIBLE);
					holder.noMore.setVisibility(View.INVISIBLE);
					// btnAdd and the count appear only when the cart already holds at least one;
					// at 0 only btnSub is left, to start adding.
					if (postionNum.get(index) != null && postionNum.get(index) > 0) {
						holder.goodsNum.setText(String.valueOf(postionNum.get(index)));
						holder.goodsNum.setVisibility(View.VISIBLE);
						holder.btnAdd.setVisibility(View.VISIBLE);
					} else {
						holder.goodsNum.setText("" + 0);
						holder.btnAdd.setVisibility(View.GONE);
						holder.goodsNum.setVisibility(View.INVISIBLE);
					}

					// Type "1" goods never show a count and btnSub is made unclickable; other
					// types get a new listener for this bind's index, section and position.
					if (mGoodsData.get(section).get(position).type.equals("1")) {
						holder.goodsNum.setVisibility(View.INVISIBLE);
						holder.btnSub.setClickable(false);
					} else {
						holder.btnSub.setClickable(true);
						holder.btnSub.setOnClickListener(new MyClickListener(index, section, position, holder));

					}

				}

			}

		}

		// 无规则商品
		else {
			// Goods without standards use their own stock and sell_price, also when sold out.
			if (mGoodsData.get(section).get(position).stock <= 0 && !mGoodsData.get(section).get(position).getIsPreSell()) {
				// Sold-out goods without standards skip the cart count entirely, since the add/sub
				// box is hidden.
				holder.curPrice.setText(RMB + DecimalUtil.divideStringScaled(mGoodsData.get(section).get(position).sell_price, "100", 2));
				holder.goodsStands.setText("无规格  (库存0)");
				holder.noMore.setVisibility(View.VISIBLE);
				holder.ll_add_sub.setVisibility(View.GONE);
				holder.selectStands.setVisibility(View.GONE);
			} else {
				holder.noMore.setVisibility(View.INVISIBLE);

				holder.curPrice.setText(RMB + DecimalUtil.divideStringScaled(mGoodsData.get(section).get(position).sell_price, "100", 2));
				holder.ll_add_sub.setVisibility(View.VISIBLE);
				holder.selectStands.setVisibility(View.GONE);

				if (!mGoodsData.get(section).get(position).getIsPreSell())
					holder.goodsStands
							.setText("无规格"
									+ String.format("  (库存%s)", 
											mGoodsData.get(section).get(position).getStockSizeInt() == 0 ? "0":"充足"));
				else {
					if (mGoodsData.get(section).get(position).getStockSizeInt() == 0)
						holder.goodsStands.setText(SpannableStringUtils.changeSecondStrColorAndSize("无规格", "(预售中)", "#ff0000",
								1.0F));
					else
						holder.goodsStands.setText("无规格(库存充足)");

				}
				if (postionNum.get(index) != null && postionNum.get(index) > 0) {
					holder.goodsNum.setText(String.valueOf(postionNum.get(index)));
					holder.goodsNum.setVisibility(View.VISIBLE);
					holder.btnAdd.setVisibility(View.VISIBLE);
				} else {
					holder.goodsNum.setText("" + 0);
					holder.btnAdd.setVisibility(View.GONE);
					holder.goodsNum.setVisibility(View.INVISIBLE);
				}

				if (mGoodsData.get(section).get(position).type.equals("1")) {
					holder.goodsNum.setVisibility(View.INVISIBLE);
					holder.btnSub.setClickable(false);
				} else {
					holder.btnSub.setClickable(true);
					holder.btnSub.setOnClickListener(new MyClickListener(index, section, position, holder));

				}

			}

		}

		// btnAdd gets a fresh listener on every bind, so a recycled view does not keep one that
		// points at another row's index.
		holder.btnAdd.setOnClickListener(new MyClickListener(index, section, position, holder));
		return convertView;
	}

	/**
	 * 判断多规格是否都售罄
	 */
	private boolean judgeNoStock(List<TagModel> standards) {
		// Returns true unless some standard has stock above 0. An empty list also returns true.
		for (TagModel t : standards) {
			if (t.stock > 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {

			LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (LinearLayout) layoutInflater.inflate(R.layout.header_item, null);
		} else {
			convertView = (LinearLayout) convertView;
		}

		TextView textView = (TextView) convertView.findViewById(R.id.textItem);
		// The category name is taken from the section's first goods, so every section needs at
		// least one goods.
		textView.setText(mGoodsData.get(section).get(0).category.name);

		return convertView;
	}

	/**
	 * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder {
		public ImageView goodsImg;// 商品图片
		public TextView goosName;// 商品名字
		public TextView choiceness;
		public TextView bnsn;
		public TextView discount;// 折扣
		public TextView goodsStands;
		public TextView oldPrice;// 原价
		public TextView curPrice;// 现价
		public ImageView btnAdd;
		public ImageView btnSub;
		public TextView goodsNum;
		public TextView selectStands;
		public LinearLayout ll_add_sub;
		public ImageView noMore;

	}

	/**
	 * 
	 * 设置自定义监听接口
	 */

	public void setBack(UICallBack back) {
		// Receives the message when MyClickListener refuses an add; it must be set before such a
		// click.
		this.back = back;
	}

	/**
	 * index is the flat list index used as the key into postionNum, while section and position
	 * locate the goods.
	 */
	public class MyClickListener implements View.OnClickListener {
		private int index;
		private int section;
		private int position;
		private ViewHolder holder;

		public MyClickListener(int index, int section, int position, ViewHolder holder) {
			this.index = index;
			this.section = section;
			this.position = position;
			this.holder = holder;

		}

		@Override
		public void onClick(View v) {
			ShopCartService service = (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);

			// 判断是否设置收货地址
			String all_address_information = sharedPref.getString("all_address_information", "");

			// Without a stored address every click is ignored, removals included.
			if (!CommonUtil.hasLength(all_address_information)) {
				return;
			}

			switch (v.getId()) {
			case R.id.item_grid_view_sub:
				// The view with id item_grid_view_sub adds one to the cart. The entry for index
				// exists because getItemView put it there on the bind that created this listener.
				int num = postionNum.get(index);
				boolean isNoStock = false;
				int singGoodsNum = service.getSingGoodsNum(mGoodsData.get(section).get(position).id, null);

				// 规格判断库存！
				if (mGoodsData.get(section).get(position).standards != null
						&& mGoodsData.get(section).get(position).standards.size() > 0) {
					// With standards, the cart count for the selected standard (select_standard
					// indexes standards) is compared against that standard's stock; without
					// standards, the goods' total count is compared against its own stock. Presale
					// goods skip the stock check.
					if (service.getSingGoodsNum(mGoodsData.get(section).get(position).id,
							mGoodsData.get(section).get(position).standards.get(mGoodsData.get(section).get(position).select_standard).standard_id) >= mGoodsData
							.get(section).get(position).standards
							.get(mGoodsData.get(section).get(position).select_standard).stock
							&& !mGoodsData.get(section).get(position).getIsPreSell()) {
						isNoStock = true;
					}
				} else if (singGoodsNum >= mGoodsData.get(section).get(position).stock
						&& !mGoodsData.get(section).get(position).getIsPreSell()) {
					isNoStock = true;
				}

				// The purchase limit get_num applies only when it is above 0, and it is checked
				// against the goods' total count. Example: get_num 2 with 2 already in the cart
				// refuses the add, reports through back and leaves the cart untouched.
				if (isNoStock
						|| (mGoodsData.get(section).get(position).get_num > 0 && singGoodsNum >= mGoodsData.get(section)
								.get(position).get_num)) {
					back.backFromResult(0, "库存不足或已到限购数");
					return;
				}
				// The row count is raised and the list rebound before the cart is changed; the fly
				// animation starts from btnSub's position in the window.
				num += 1;
				postionNum.put(index, num);
				notifyDataSetChanged();

				service.addToShopCart(mGoodsData.get(section).get(position), 1);
				int[] start_location = new int[2];
				holder.btnSub.getLocationInWindow(start_location);
				ImageView img = new ImageView(mActivity);
				img.setScaleType(ImageView.ScaleType.CENTER);
				img.setImageResource(R.drawable.anim_dot);
				mActivity.setAnim(img, start_location);

				break;

			case R.id.item_grid_view_add:
				
				
				// The view with id item_grid_view_add removes one. The row count and
				// MainActivity.num drop only when subOneProduct reports success and the row count
				// was above 0.
				int num2 = postionNum.get(index);
				if (service.subOneProduct(mGoodsData.get(section).get(position))) {
					if (num2 > 0) {
						num2 -= 1;
						postionNum.put(index, num2);
						notifyDataSetChanged();
						// Hands MainActivity a callback that decrements the static
						// MainActivity.num; when it runs is up to setChage.
						mActivity.setChage(new MainActivity.ChangeCarsNum(){

							@Override
							public void doChage() {
								--MainActivity.num;
								
							}});
						
						
						
						
					}
				}
				break;
			}

		}

	}
}
