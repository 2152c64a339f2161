/*
 * Shows two MonthOrderListFragment pages in a ViewPager under two tappable titles, with a cursor
 * image that slides under the selected title. onCreateView sets things up in a fixed order: titles
 * and click handlers, then cursor sizes, then the pager. This order matters because the
 * page-selected callback reads offset and bmpW and calls switchTv on the views list. A title tap
 * only moves the pager; the pager's callback then animates the cursor, records currIndex and
 * recolors the titles.
 */
package com.melvitia.micro.me;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.me.view.MonthOrderViewPagerAdapter;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.view.base.MelvitiaFragment;

import java.util.ArrayList;

public class MonthOrderPageContainer extends MelvitiaFragment {
	public static final String TAG="月卡订单";
	
	private ViewPager mPager;// 页卡内容
	private ArrayList<MonthOrderListFragment> fragmentList;// Fragment数组
	private ImageView cursorImage;// 动画图片
	private TextView view1;// 页卡标题1
	private TextView view2;// 页卡标题2
	/**
	 * Pixel margin before the cursor at page 0; it also pads each side of the cursor in the
	 * per-page step.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private View baseView;
	private ArrayList<TextView> views;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		baseView=inflater.inflate(R.layout.moth_order_page_contain_fragment, container, false);
		InitTextView();
		InitImage();
		InitViewPager();
		return baseView;
	}

	

	private void InitViewPager() {
		mPager = (ViewPager)baseView.findViewById(R.id.viewpager_01);
		// With two pages, a limit of one keeps both list fragments alive while switching.
		mPager.setOffscreenPageLimit(1);
		MonthOrderListFragment monthOrderBuyFragmengt = new MonthOrderListFragment(); 
		monthOrderBuyFragmengt.setLoadType("20");
		MonthOrderListFragment monthOrderUseFragmengt = new MonthOrderListFragment();
		monthOrderUseFragmengt.setLoadType("200");
		
		mPager.setCurrentItem(0);
		
		fragmentList = new ArrayList<MonthOrderListFragment>();
		fragmentList.add(monthOrderBuyFragmengt);				
		fragmentList.add(monthOrderUseFragmengt);
		
		// The adapter is not kept in a field; the page-selected listener given here is the only
		// hook this class has on it.
		new MonthOrderViewPagerAdapter(getActivity().getFragmentManager(), mPager,
				fragmentList).setOnExtraPageChangeListener(new MonthOrderViewPagerAdapter.OnExtraPageChangeListener() {
					
					@Override
					public void onExtraPageSelected(int i) {
						// The step between cursor positions is the cursor width plus offset on
						// each side. For example, offset 20 and bmpW 20 give 60, so going from
						// page 0 to page 1 slides the cursor from x 0 to 60.
						int one = offset * 2 + bmpW;
						Animation animation = new TranslateAnimation(currIndex
								* one, one * i, 0, 0);
						// currIndex changes only after the animation has used the old value as its
						// start point.
						currIndex = i;
						animation.setFillAfter(true);
						animation.setDuration(150);
						cursorImage.startAnimation(animation);
						// 设置按钮的显示状态
						switchTv(i);
					}
				});
	}

	private void InitImage() {
		cursorImage = (ImageView)baseView.findViewById(R.id.cursor);
		LinearLayout image = (LinearLayout) baseView.findViewById(R.id.view0);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Offset is a quarter of half the converted dimension minus the cursor width. For example,
		// 200 px and bmpW 20 give (100 - 20) / 4 = 20.
		offset = (CommonUtil.dp2px(mActivity, getResources().getDimension(
				R.dimen.size20dp))/2-bmpW) / 4;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursorImage.setImageMatrix(matrix);// 设置动画初始位置

	}

	private void InitTextView() {
		initTopViews(baseView, TAG, true);
		views=new ArrayList<TextView>();
		
		view1 = (TextView)baseView.findViewById(R.id.tv_guid1);
		view2 = (TextView)baseView.findViewById(R.id.tv_guid2);
		
		views.add(view1);
		views.add(view2);
		
		// Clicks only change the pager's item; the cursor and title colors follow from the pager's
		// selection callback.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_guid1:
					mPager.setCurrentItem(0);
					break;
				case R.id.tv_guid2:
					mPager.setCurrentItem(1);
					break;	
				default:
					break;
				}
			}
		};
		
		view1.setOnClickListener(listener);
		view2.setOnClickListener(listener);
		
		switchTv(currIndex);
	}
	

	/**
	 * Resets every title to c8, then colors the one at the given index c1. The parameter shadows
	 * the field, and an index outside 0..1 makes views.get throw.
	 */
	private void switchTv(int currIndex) {
		for (TextView textView : views) {
			if(textView!=null){
				textView.setTextColor(getResources().getColor(R.color.c8));
			}
		}
		views.get(currIndex).setTextColor(getResources().getColor(R.color.c1));
	}
	

	

	@Override
	public void onResume() {		
		super.onResume();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
