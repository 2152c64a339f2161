/*
 * Renders one product review row and opens a full-screen image gallery when its pictures are
 * tapped. initView fills the avatar, nickname, date and text, then shows up to three picture
 * slots. When pictures exist it registers the picture strip as a widget carrying CMD_GO_GALLERY.
 * The EventView base routes that command to handleCommand, which pushes an ImageGalleryFragment
 * over MainActivity.ROOT_ID holding all of the review's image URLs.
 */
package com.melvitia.micro.store.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.CustomView.RoundImageView;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.EvaluateModel;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.ImageGalleryFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.model.IntentParameter;

/**
 * 商品评价Item View
 */
public class GoodsEvalusteView extends EventView {

	/**
	 * Kept as the fragment host, since startFragment is called on it rather than on the plain
	 * Activity.
	 */
	private MelvitiaFragmentActivity mActivity;

	public GoodsEvalusteView(MelvitiaFragmentActivity activity,
			IEventWidgetContainer container, EvaluateModel review) {
		super(activity, container);
		this.mActivity = activity;
		this.mReview = review;
	}

	@Override
	public void handleCommand(int command) {

		// Reached only through the widget added in initView, so it runs only for reviews that have
		// at least one image. The gallery gets the full list, not only the three shown slots, with
		// its page dots and menu turned off.
		if (command == CommandNum.CMD_GO_GALLERY) { // 打开图片浏览器
			ImageGalleryFragment gallery = new ImageGalleryFragment();
			gallery.setShowPoint(false);
			gallery.setShowMenu(false);
			gallery.setmUrls(mReview.images);
			IntentParameter param = new IntentParameter(MainActivity.ROOT_ID,
					ImageGalleryFragment.CMD_IMG, gallery);
			param.setTag("图片轮播");
			Bundle bundle = new Bundle();
			bundle.putString("title", "商品图片");
			param.setBundle(bundle);
			mActivity.startFragment(param);

		}

	}

	@Override
	public void destroy() {

	}

	@Override
	public View createView(LayoutInflater inflater) {
		return initView(inflater.inflate(R.layout.item_goods_evaluate_view,
				null));
	}

	@Override
	public void refresh() {

	}

	/**
	 * Set once in the constructor and read by both initView and handleCommand.
	 */
	private EvaluateModel mReview;

	public void setCallBack(UICallBack callBack) {
		this.callBack = callBack;
	}

	private UICallBack callBack;

	@Override
	public View initView(View v) {
		RoundImageView head_img = (RoundImageView) v
				.findViewById(R.id.evaluator_head_img);
		// The avatar goes through NetUtils.getImageURL; an empty value falls back to the default
		// picture.
		if (CommonUtil.hasLength(mReview.head_image))
			ImageLoader.loadImage(NetUtils.getImageURL(mReview.head_image),
					head_img, R.drawable.morentupian);
		else
			head_img.setImageResource(R.drawable.morentupian);

		TextView name = (TextView) v.findViewById(R.id.evaluate_name);
		TextView date = (TextView) v.findViewById(R.id.eva_date);
		// An empty nickname is shown as "platform user".
		if (CommonUtil.hasLength(mReview.nickname))
			name.setText(mReview.nickname);
		else
			name.setText("平台用户");

		TextView content = (TextView) v
				.findViewById(R.id.evaluate_cmment_txt);
		content.setText(mReview.content);
		date.setText(mReview.create_date);
		LinearLayout evaluate_image_layout = (LinearLayout) v
				.findViewById(R.id.evaluate_image_layout);
		RelativeLayout rl_0 = (RelativeLayout) v.findViewById(R.id.rl_0);
		RelativeLayout rl_1 = (RelativeLayout) v.findViewById(R.id.rl_1);
		RelativeLayout rl_2 = (RelativeLayout) v.findViewById(R.id.rl_2);

		ImageView evaluate_image_1 = (ImageView) v
				.findViewById(R.id.evaluate_image1);
		ImageView evaluate_image_2 = (ImageView) v
				.findViewById(R.id.evaluate_image2);
		ImageView evaluate_image_3 = (ImageView) v
				.findViewById(R.id.evaluate_image3);

		// The whole picture strip becomes one tap target. An empty or null list hides the strip
		// and returns early, skipping the slot setup below.
		if (mReview.images != null && mReview.images.size() > 0) {
			evaluate_image_layout.setVisibility(View.VISIBLE);
			EventWidget widget = new EventWidget();
			widget.view = evaluate_image_layout;
			widget.command = CommandNum.CMD_GO_GALLERY;
			addWidget(widget);
		} else {
			evaluate_image_layout.setVisibility(View.GONE);
			return v;
		}
		// Four or more images fill the three slots with the first three.
		switch (mReview.images.size()) {
		default:
		case 3:
			rl_0.setVisibility(View.VISIBLE);
			checkImageUrl(evaluate_image_1, mReview.images.get(0));
			rl_1.setVisibility(View.VISIBLE);
			checkImageUrl(evaluate_image_2, mReview.images.get(1));
			rl_2.setVisibility(View.VISIBLE);
			checkImageUrl(evaluate_image_3, mReview.images.get(2));
			break;
		// With two images, slots 0 and 1 are filled and slot 2 is hidden. With one, only slot 0
		// stays visible.
		case 2:
			rl_0.setVisibility(View.VISIBLE);
			checkImageUrl(evaluate_image_1, mReview.images.get(0));
			rl_1.setVisibility(View.VISIBLE);
			checkImageUrl(evaluate_image_2, mReview.images.get(1));
			rl_2.setVisibility(View.GONE);
			break;
		case 1:
			rl_0.setVisibility(View.VISIBLE);
			checkImageUrl(evaluate_image_1, mReview.images.get(0));
			rl_1.setVisibility(View.GONE);
			rl_2.setVisibility(View.GONE);
			break;
		}

		return v;
	}

	/**
	 * Review pictures are resolved through NetUtils.getImgURL, unlike the avatar. A null or empty
	 * URL gets the default picture instead of a load.
	 */
	private void checkImageUrl(ImageView iv, String url) {
		if (CommonUtil.hasLength(url)) {
			ImageLoader.loadImage(NetUtils.getImgURL(url), iv,
					R.drawable.morentupian);
		} else {
			iv.setImageResource(R.drawable.morentupian);
		}
	}
}
