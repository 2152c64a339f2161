/*
 * Builds one grid cell for a goods item priced in points. It inflates the goods grid layout and
 * fills in the name, the first image, up to three tags, a standard line with a stock note, and a
 * sold-out marker. The add button, quantity and old-price views are hidden, and handleCommand,
 * refresh and destroy are empty.
 */
package com.melvitia.micro.home.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.TagModel;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

import java.util.List;

public class ExchangeItemView extends EventView {
	private MainActivity mActivity;
	private String pricePrefix = "¥";
	private Goods mGoods;
	private ImageView ivAdd;
	public ExchangeItemView(Activity activity, IEventWidgetContainer ewc,Goods goods) {
		super(activity, ewc);
		// The activity passed in must be a MainActivity, or this cast throws.
		mActivity = (MainActivity) activity;
		mGoods=goods;
	}
	@Override
	public void handleCommand(int cmd) {
	}
	
	@Override
	public void destroy() {
		
	}

	@Override
	public View createView(LayoutInflater li) {
		View v = li.inflate(R.layout.item_goods_grid_view, null);
		return initView(v);
	}

	@Override
	public void refresh() {
	}

	@Override
	public View initView(View originalView) {
		TextView itemName = (TextView)originalView.findViewById(R.id.item_grid_view_goods_name);
		TextView tagJinxuan=(TextView)originalView.findViewById(R.id.tag_jinxuan);//商品标签1
		TextView tagMYSI=(TextView)originalView.findViewById(R.id.tag_mysi);//商品标签2
		TextView tagDiscount=(TextView)originalView.findViewById(R.id.tog_discount);//商品标签3
		TextView goodsStandard=(TextView)originalView.findViewById(R.id.item_order_goods_standard);//商品规格
		TextView currentPrice = (TextView)originalView.findViewById(R.id.item_grid_view_goods_current_price);
		TextView olderPrice=(TextView)originalView.findViewById(R.id.item_grid_view_goods_older_price);
		TextView shopNum=(TextView) originalView.findViewById(R.id.item_grid_view_shop_num);//商品数量
		
		olderPrice.setVisibility(View.GONE);

		ImageView ivNoMore=(ImageView)originalView.findViewById(R.id.iv_no_more);
		ivAdd=(ImageView)originalView.findViewById(R.id.item_grid_view_add);
		ivAdd.setVisibility(View.GONE);
		shopNum.setVisibility(View.GONE);
		
		ImageView imageView=(ImageView)originalView.findViewById(R.id.item_grid_view_img);
		// image must be non-null; an empty array shows the placeholder drawable instead.
		if(mGoods.image.length>0){
			ImageLoader.loadImage(NetUtils.getImageURL(mGoods.image[0]),imageView,R.drawable.morentupian);
		}
		else
		{
			imageView.setImageResource(R.drawable.morentupian);
		}
		
		itemName.setText(mGoods.name);
		if (CommonUtil.hasLength(mGoods.tag_01)) {
			tagJinxuan.setText(mGoods.tag_01);
		}else {
			// INVISIBLE rather than GONE keeps the tag's space, so cells stay aligned whether or
			// not tags are present.
			tagJinxuan.setVisibility(View.INVISIBLE);
		}
		if (CommonUtil.hasLength(mGoods.tag_02)) {
			tagMYSI.setText(mGoods.tag_02);
		}else {
			tagMYSI.setVisibility(View.INVISIBLE);
		}
		if (CommonUtil.hasLength(mGoods.tag_03)) {
			tagDiscount.setText(mGoods.tag_03);
		}else {
			tagDiscount.setVisibility(View.INVISIBLE);
		}
		//设置商品规格
				if (mGoods.standards!=null && mGoods.standards.size()>0) {
					// The stock note reads "0" when getStockSizeInt is 0 and "充足" otherwise; the
					// block below sets this text again.
					goodsStandard.setText(mGoods.standards.get(0).name 
							+ String.format("  (库存%s)", mGoods.getStockSizeInt()==0?"0":"充足"));
				}else {
					goodsStandard.setText(" " 
							+ String.format("  (库存%s)", mGoods.getStockSizeInt()==0?"0":"充足"));
		}
		// The price is shown as convert_credits followed by "积分", not as a currency amount.
		currentPrice.setText(mGoods.convert_credits+"积分");
		// 判断改商品是否有多规格商品
		if (mGoods.standards != null && mGoods.standards.size() > 0) {
			// Overwrites the text set above. With more than one standard, it is then replaced by
			// "可选规格".
			goodsStandard.setText(mGoods.standards.get(0).name 
					+ String.format("  (库存%s)", mGoods.getStockSizeInt()==0?"0":"充足"));// 设置默认规格
			// With several standards, the sold-out marker shows if any one of them is out of
			// stock: stocks 5 and 0 show it.
			if (mGoods.standards.size() > 1) {// 多规格情况
				shopNum.setVisibility(View.GONE);
				goodsStandard.setText("可选规格" 
						+ String.format("  (库存%s)", mGoods.getStockSizeInt()==0?"0":"充足"));
				
				if (judgeNoStock(mGoods.standards)) {
					ivNoMore.setVisibility(View.VISIBLE);
				}else {
					ivNoMore.setVisibility(View.GONE);
				}
			} else if (mGoods.standards.size() == 1
					&& mGoods.standards.get(0).stock <= 0) {
				// A single standard with stock 0 or below shows the marker.
				ivNoMore.setVisibility(View.VISIBLE);
			} else {
				shopNum.setVisibility(View.GONE);
				ivNoMore.setVisibility(View.GONE);
			}
		} else {
			// Without standards, the marker depends only on the goods-level stock field.
			goodsStandard.setText("无规格" 
					+ String.format("  (库存%s)", mGoods.getStockSizeInt()==0?"0":"充足"));
			if (mGoods.stock<=0) {
				ivNoMore.setVisibility(View.VISIBLE);
			}else {
				ivNoMore.setVisibility(View.GONE);
			}
		}
		return originalView;
	}
	/**
	 * Returns true at the first standard whose stock is below 1; an empty list returns false.
	 */
	private boolean judgeNoStock(List<TagModel> standards) {
		
		for (TagModel tagModel : standards) {
			if (tagModel.stock<1) {
				return true;
			}
		}
		return false;
	}
	
}
