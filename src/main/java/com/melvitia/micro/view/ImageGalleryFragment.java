/*
 * Shows an image carousel: before the view is created, the caller sets either a list of image
 * addresses or a list of local files, plus optional delete-menu and indicator flags. onCreateView
 * builds the top bar, attaches a SliderAdapter to the SliderLayout and adds one TextSliderView per
 * image. Tapping any image calls back(). The delete menu issues CMD_DEL, which handleCommand
 * confirms before calling back with that command. The fragment arguments bundle must be set,
 * because "title" and "startPostion" are read from it during view setup.
 */
package com.melvitia.micro.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvitia.micro.R;
import com.melvitia.micro.utils.DialogUtil;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.slider.SliderAdapter;
import com.melvitia.micro.utils.slider.SliderLayout;
import com.melvitia.micro.utils.slider.SliderTypes.BaseSliderView;
import com.melvitia.micro.utils.slider.SliderTypes.TextSliderView;
import com.melvitia.micro.utils.slider.Tricks.ViewPagerEx;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;

import java.io.File;
import java.util.List;

public class ImageGalleryFragment extends MelvitiaFragment
{
	public static final String TAG = "图片轮播";
	/**
	 * CMD_DEL is put on the right menu widget in initView and matched again in handleCommand.
	 */
	public static final int CMD_DEL = -100;
	public static final int CMD_IMG = -200;	
	
	private SliderAdapter mSlider;
	private SliderLayout listSlider;
	
	/**
	 * Only one source is shown: when mUrls is non-null, mFiles is ignored by initViewPage.
	 */
	private List<String> mUrls;
	private List<File> mFiles;
	/**
	 * Read only while the view is built, so it must be set before onCreateView runs.
	 */
	private boolean isShowMenu = false;
	private boolean isShowPoint = true;
	
	private String intro;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View contentView = inflater.inflate(R.layout.fragment_image_gallery, container, false);
		initView(contentView);
		return contentView;
	}
	
	private void initView(View contentView)
	{
		// With the menu enabled, a widget carrying CMD_DEL and the delete icon is passed to
		// initTopViews as the right menu.
		if(isShowMenu)
		{
			EventWidget rightMenu = new EventWidget();
			rightMenu.command = CMD_DEL;
			rightMenu.bRes = R.drawable.delete;
			initTopViews(contentView, getArguments().getString("title"), true, true, rightMenu, null);
		}
		else
		{
			initTopViews(contentView, getArguments().getString("title"), true);
		}
		listSlider = (SliderLayout) contentView.findViewById(R.id.gallery_slider);
		mSlider = new SliderAdapter(mActivity);
		// The adapter is attached first so initViewPage can add sliders straight into it.
		listSlider.setSliderAdapter(mSlider);
		initViewPage();
	}
	
	private void initViewPage()
	{
		if(mUrls !=null)
		{
			for(int i=0;i<mUrls.size();i++)
			{
				String item = mUrls.get(i);
				
				TextSliderView textSliderView = new TextSliderView(mActivity);
				// Addresses starting with http are loaded unchanged. Any other value is passed
				// through NetUtils.getImgURL and scaled CenterInside, so the whole image fits
				// without cropping.
				if (item.startsWith("http")) 
				{
					textSliderView.image(item);
				}
				else
				{
					textSliderView.image(NetUtils.getImgURL(item)).setScaleType(BaseSliderView.ScaleType.CenterInside);
				}
				// Marks the slider at the start index; a missing startPostion argument reads as 0,
				// so the first image is marked.
				if(i == getArguments().getInt("startPostion"))
				{
					textSliderView.isShow(true);
				}
				textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
					
					@Override
					public void onSliderClick(BaseSliderView slider) 
					{
						back();
					}
				});
	
				mSlider.addSlider(textSliderView);
			}
			// Several URL images use 4000 ms. A single image gets one day, 24*60*60*1000 =
			// 86,400,000 ms.
			if(mUrls.size()>1)
			{
				listSlider.setDuration(4000);
			}
			else
			{
				listSlider.setDuration(24*60*60*1000);
			}
		}
		else if(mFiles !=null)
		{
			for(File file : mFiles)
			{
				TextSliderView textSliderView = new TextSliderView(mActivity);
				textSliderView.image(file);
				textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
					
					@Override
					public void onSliderClick(BaseSliderView slider) 
					{
						back();
					}
				});
				mSlider.addSlider(textSliderView);
			}
			// Several file images use a longer 6000 ms; a single file gets the same one-day value.
			if(mFiles.size()>1)
			{
				listSlider.setDuration(6000);
			}
			else
			{
				listSlider.setDuration(24*60*60*1000);
			}
		}
		if(isShowPoint)
			listSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		// Runs after every slider is added, so the start index points into a filled adapter.
		listSlider.setCurrentPosition(getArguments().getInt("startPostion"));
		// Each slider added above is a TextSliderView, so the cast on page change holds for pages
		// built here; bind is called on every newly selected page.
		listSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) 
			{
				((TextSliderView)listSlider.getCurrentSlider()).bind();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}
		});
	}
	@Override
	public void handleCommand(int command) 
	{
		// The base class sees every command first; only CMD_DEL gets extra handling here.
		super.handleCommand(command);
		switch (command) 
		{
			case CMD_DEL:
				DialogUtil.confirmAlertDialog(mActivity, null, "是否删除?", "删除后无法恢复", true, new DialogUtil.CallBackConfirmDialog() {
					
					@Override
					public void confirm() 
					{
						// back is called only on confirm; cancel leaves the gallery open.
						back(CMD_DEL,true);
					}
					
					@Override
					public void cancel() 
					{
					}
				});
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	
	public boolean isShowPoint() 
	{
		return isShowPoint;
	}
	public void setShowPoint(boolean isShowPoint) 
	{
		this.isShowPoint = isShowPoint;
	}
	public List<String> getmUrls() 
	{
		return mUrls;
	}
	/**
	 * The lists are read once in initViewPage, so setting them after the view exists has no effect
	 * on the slider.
	 */
	public void setmUrls(List<String> mUrls) 
	{
		this.mUrls = mUrls;
	}
	public List<File> getmFiles() 
	{
		return mFiles;
	}
	public void setmFiles(List<File> mFiles) 
	{
		this.mFiles = mFiles;
	}
	public boolean isShowMenu() 
	{
		return isShowMenu;
	}
	public void setShowMenu(boolean isShowMenu) 
	{
		this.isShowMenu = isShowMenu;
	}
	public String getIntro() 
	{
		return intro;
	}
	public void setIntro(String intro) 
	{
		this.intro = intro;
	}
}
