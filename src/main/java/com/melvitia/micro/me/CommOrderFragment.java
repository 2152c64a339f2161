/*
 * Builds a five-tab order screen with three parts: a row of header TextViews, a cursor image that
 * slides under them, and a pager of five OrderPagerFragment pages, each given its own type code.
 * onCreateView runs initView, InitImage and InitViewPager in that order. The adapter's
 * page-selection callback then drives all tab state: it slides the cursor from currIndex to the
 * new tab, recolours the headers, stores the new index and has that page request fresh data.
 * Header clicks only call mPager, which exists once onCreateView has finished.
 */
package com.melvitia.micro.me;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.me.view.OrderViewPagerAdapter;
import com.melvitia.micro.view.CommOrderViewPage;
import com.melvitia.micro.view.base.MelvitiaFragment;

import java.util.ArrayList;

/**
 * 普通订单界面
 */
public class CommOrderFragment extends MelvitiaFragment {

    public static final String TAG = "普通订单";
    private View baseView;
    private CommOrderViewPage mPager;//页卡内容
    private ArrayList<OrderPagerFragment> fragmentList;
    private ImageView cursorImage;//动画图片
    /**
     * Half of the space left in one fifth of the screen width after the cursor image is placed;
     * set in InitImage.
     */
    private int offset = 0;//动画图片偏移量
    /**
     * Index of the selected tab; it is the starting point of the next cursor animation.
     */
    private int currIndex = 0;//当前页卡编号
    private int bmpW;//动画图片宽度
    private int disWidth;//屏幕宽度
    /**
     * The five header TextViews in tab order, so index i matches pager page i and fragmentList
     * index i.
     */
    private ArrayList<TextView> views;
    private TextView view1, view2, view3, view4, view5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_comm_order, container, false);

        // initView must come first because switchTv needs the views list, and InitImage must set
        // offset and bmpW before any page selection uses them.
        initView();

        InitImage();

        InitViewPager();

        return baseView;
    }

    /**
     * 初始化Viewpager页
     */
    private void InitViewPager() {
        mPager = (CommOrderViewPage) baseView.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        OrderPagerFragment nopayFragment = new OrderPagerFragment();
        nopayFragment.setType("2");
        OrderPagerFragment textpayFragment = new OrderPagerFragment();
        textpayFragment.setType("31");
        OrderPagerFragment nopingjiaFragment = new OrderPagerFragment();
        nopingjiaFragment.setType("5");
        OrderPagerFragment returnGoodsFragment = new OrderPagerFragment();
        returnGoodsFragment.setType("200");
        OrderPagerFragment textfhFragment = new OrderPagerFragment();
        textfhFragment.setType("32");


        // The order of this list fixes the page indices 0 to 4 that the header clicks and the
        // views list rely on.
        fragmentList = new ArrayList<OrderPagerFragment>();
        fragmentList.add(nopayFragment);
        fragmentList.add(textpayFragment);
        fragmentList.add(nopingjiaFragment);
        fragmentList.add(returnGoodsFragment);
        fragmentList.add(textfhFragment);

        mPager.setCurrentItem(0);//设置初始展示的item
        // The adapter is given both the pager and the page list, and it reports selections through
        // the listener registered below.
        OrderViewPagerAdapter adapter = new OrderViewPagerAdapter(getActivity().getFragmentManager(), mPager, fragmentList);
        adapter.setOnExtraPageChangeListener(new OrderViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                // x is the distance from one tab start to the next, which is about one fifth of
                // the screen width. For example, with a width of 1080 and bmpW of 100, offset is
                // (216-100)/2=58 and x is 216, so moving from tab 1 to tab 3 animates from 216 to
                // 648.
                int x = offset * 2 + bmpW;
                Animation animation = new TranslateAnimation(currIndex * x, x * i, 0, 0);
                // The index is updated only after the animation is built, because the start
                // position must use the old tab.
                currIndex = i;
                animation.setFillAfter(true);//不还原
                animation.setDuration(200);//每一次0.2s
                cursorImage.startAnimation(animation);
                switchTv(i);
                // Every selection reloads the chosen page, including pages already visited.
                fragmentList.get(i).requestNewData();//刷新新的数据
            }
        });
    }


    /**
     * 动画图片的初始化
     */
    private void InitImage() {
        cursorImage = (ImageView) baseView.findViewById(R.id.cursor);

        // The drawable is decoded here only to read its width for the layout arithmetic.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 屏幕分五份，滑动的图标
        offset = (metrics.widthPixels / 5 - bmpW) / 2;

        //*设置初始化位置
        Matrix matrix = new Matrix();
        // Centres the cursor image under the first tab; the translate animations then move the
        // view from this base.
        matrix.postTranslate(offset, 0);
        cursorImage.setImageMatrix(matrix);//设置动画初始位置

    }

    /**
     * 初始化头标控件
     */
    private void initView() {
        initTopViews(baseView, TAG, true);
        views = new ArrayList<TextView>();
        view1 = (TextView) baseView.findViewById(R.id.tv_guid1);
        view2 = (TextView) baseView.findViewById(R.id.tv_guid2);
        view3 = (TextView) baseView.findViewById(R.id.tv_guid3);
        view4 = (TextView) baseView.findViewById(R.id.tv_guid4);
        view5 = (TextView) baseView.findViewById(R.id.tv_guid5);

        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        // One listener is shared by all headers and maps each header id to its page index.
        View.OnClickListener onClickLisener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_guid1:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.tv_guid2:
                        mPager.setCurrentItem(1);
                        break;
                    case R.id.tv_guid3:
                        mPager.setCurrentItem(2);
                        break;
                    case R.id.tv_guid4:
                        mPager.setCurrentItem(3);
                        break;
                    case R.id.tv_guid5:
                        mPager.setCurrentItem(4);
                        break;
                }
            }
        };
        view1.setOnClickListener(onClickLisener);
        view2.setOnClickListener(onClickLisener);
        view3.setOnClickListener(onClickLisener);
        view4.setOnClickListener(onClickLisener);
        view5.setOnClickListener(onClickLisener);
        // currIndex is still 0 here, so the first header starts highlighted.
        switchTv(currIndex);//初始状态
    }

    /**
     * 切换
     */
    private void switchTv(int position) {
        // Resets every header to colour c15 and then highlights the one at position with cg;
        // position must be 0 to 4.
        for (TextView tv : views) {
            if (tv != null) {
                tv.setTextColor(getResources().getColor(R.color.c15));
            }
        }
        views.get(position).setTextColor(getResources().getColor(R.color.cg));

    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
