/*
 * Builds a grid of every picture in the device's media store and lets the user toggle pictures
 * into the caller's list, up to the maximum. onCreateView sets up the top bar with the done
 * command, loads the pictures, then gives both lists to the grid adapter. The click listener keeps
 * the limit and the count label in step with each toggle. handleCommand returns the list when done
 * is pressed.
 */
package com.melvitia.micro.view.imageselect;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.melvitia.micro.R;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;

import java.util.ArrayList;

/**
 * Picks up to maxCount pictures from the device's media. The chosen ones are added to the list
 * the caller gave, and "完成" hands that list back with the code -99 (or just goes back when
 * nothing was chosen).
 */
public class ImageSelectFragment extends MelvitiaFragment {

    public static final String TAG = "选择图片";
    public static final int RESULT_SELECTED = -99;
    private static final int CMD_DONE = 1;

    /**
     * The caller's own list is kept, not copied, so each toggle below changes it in place.
     */
    private final ArrayList<ImageItem> mSelected;
    private final int mMaxCount;
    /**
     * Filled by loadImages; a grid position is an index into this list.
     */
    private final ArrayList<ImageItem> mImages = new ArrayList<ImageItem>();

    public ImageSelectFragment(ArrayList<ImageItem> selected, int maxCount) {
        mSelected = selected;
        mMaxCount = maxCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_select, container, false);
        EventWidget done = new EventWidget();
        done.command = CMD_DONE;
        initTopViews(view, TAG, true, true, done, "完成");
        // The label starts from the caller's earlier picks, e.g. "完成(2/9)" when two pictures were
        // passed in and the maximum is nine.
        showCount();
        loadImages();
        // An empty store still gets an empty grid; the toast only tells the user why.
        if (mImages.isEmpty()) {
            simpleToast("相册里没有图片");
        }
        AlbumGridViewAdapter adapter = new AlbumGridViewAdapter(mActivity, mImages, mSelected);
        adapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ToggleButton toggle, int position, boolean isChecked, Button chooseBt) {
                ImageItem item = mImages.get(position);
                // Only checking a box can pass the limit, so unchecking is always allowed. With a
                // maximum of 9 and 9 chosen, a tenth tap unchecks the toggle again and returns
                // before the list or the label changes.
                if (isChecked && mSelected.size() >= mMaxCount) {
                    toggle.setChecked(false);
                    simpleToast("最多选择" + mMaxCount + "张图片");
                    return;
                }
                if (isChecked) {
                    mSelected.add(item);
                } else {
                    // ImageItem does not override equals, so this removes the very object that was
                    // added from mImages.
                    mSelected.remove(item);
                }
                chooseBt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                showCount();
            }
        });
        ((GridView) view.findViewById(R.id.image_select_grid)).setAdapter(adapter);
        return view;
    }

    /** All pictures in the device's media store, newest first. */
    private void loadImages() {
        // Only the DATA column is asked for, which is why getString(0) below is the file path.
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null; the grid then stays empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                mImages.add(item);
            }
        } finally {
            cursor.close();
        }
    }

    private void showCount() {
        textbtnRightMenu.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    @Override
    public void handleCommand(int command) {
        super.handleCommand(command);
        if (command == CMD_DONE) {
            // With nothing chosen, the screen goes back with no result, so the caller never sees
            // RESULT_SELECTED with an empty list.
            if (mSelected.isEmpty()) {
                back();
            } else {
                back(RESULT_SELECTED, mSelected);
            }
        }
    }
}
