package com.melvitia.micro.utils.slider.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvitia.micro.R;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.PhotoLoader;

import java.io.File;

/**
 * One slide of a SliderLayout: an image from an address, a file or a resource, how it is scaled,
 * what a tap on it does, and a bundle for the caller's own values. A slide marked isShow(true)
 * loads its image as soon as its view is made; any other waits for bind().
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String mUrl;
    private File mFile;
    private int mRes;
    private ScaleType mScaleType = ScaleType.CenterInside;
    private OnSliderClickListener mOnSliderClickListener;
    private Bundle mBundle;
    protected boolean mShow;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView image(File file) {
        mFile = file;
        return this;
    }

    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** Whether the image loads as soon as the slide's view is made. */
    public BaseSliderView isShow(boolean show) {
        mShow = show;
        return this;
    }

    /** The slide's view, shown by the SliderLayout's pager. */
    public abstract View getView();

    /** Gives the target this slide's scaling and tap. */
    protected void bindView(ImageView target) {
        target.setScaleType(mScaleType == ScaleType.CenterCrop
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    /** Loads this slide's image into the target. */
    protected void loadImage(ImageView target) {
        if (mUrl != null) {
            ImageLoader.loadImage(mUrl, target, R.drawable.morentupian);
        } else if (mFile != null) {
            PhotoLoader.getInstance().loadImage(mFile.getPath(), target, false);
        } else if (mRes != 0) {
            target.setImageResource(mRes);
        }
    }
}
