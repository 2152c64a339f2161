package com.melvitia.micro.utils.slider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The slide the screens use: its image, filling the slider.
 */
public class TextSliderView extends BaseSliderView {

    private ImageView mImage;

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mImage == null) {
            mImage = new ImageView(mContext);
            bindView(mImage);
            if (mShow) {
                loadImage(mImage);
            }
        }
        return mImage;
    }

    /** Loads the image now (for a slide that was not marked isShow). */
    public void bind() {
        if (!mShow) {
            mShow = true;
            if (mImage != null) {
                loadImage(mImage);
            }
        }
    }
}
