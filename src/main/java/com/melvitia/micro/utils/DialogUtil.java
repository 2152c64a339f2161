/*
 * Dialog helpers. A Dialog subclass applies a layout and style and can size its window from dp
 * values. Static factories build confirm dialogs and a titled list picker, and report the user's
 * choice through the callback interfaces. The confirm factories inflate a layout, replace any
 * non-blank texts, then show either a two-button row or a single button depending on flag, and
 * every button dismisses before calling back. The office variant also stores its dialog in the
 * static disDialog, which setDialogDismiss or either button clears.
 */
package com.melvitia.micro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.view.CustomScrollView;

import java.util.List;

public class DialogUtil extends Dialog {

	/**
	 * width and height are in dp, multiplied by display density and truncated, so 300x200 at
	 * density 2.0 gives a 600x400 px window, centered. The content view is set before the window
	 * attributes are changed.
	 */
	public DialogUtil(Context context, int width, int height, int layout, int style) {
		super(context, style);
		this.setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		float density = getDensity(context);
		wl.width = (int) (width * density);
		wl.height = (int) (height * density);

		wl.gravity = Gravity.CENTER;

		window.setAttributes(wl);

	}

	/**
	 * @param context
	 *            用户返回到的content
	 * @param layout
	 *            设置dialog的布局
	 * @param style
	 *            dialog的样式
	 */
	public DialogUtil(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}

	public DialogUtil(Context context) {
		super(context);
	}

	/**
	 * 获取到密度
	 * 
	 * @param context
	 * @return
	 */
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

	// 两个选项的对话框
	public static void confirmAlertDialog(Context context, String title, String text01, String text02, boolean flag, CallBackConfirmDialog callback) {
		// Delegates with "确定" as text03, which labels both the confirm button and the single
		// button.
		confirmAlertDialog(context, title, text01, text02, "确定", flag, callback);
	}

	// 两个选项的对话框
	public static void confirmAlertDialog(final Context context, String title, String text01, String text02,
			String text03, boolean flag, final CallBackConfirmDialog callback) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);

		LinearLayout buttonView = (LinearLayout) view.findViewById(R.id.button_view);
		TextView dialogTextView01 = (TextView) view.findViewById(R.id.dialog_text01);
		TextView dialogTextView02 = (TextView) view.findViewById(R.id.dialog_text02);
		TextView dialogButton01 = (TextView) view.findViewById(R.id.confirm_yes);
		TextView dialogTitle = (TextView) view.findViewById(R.id.title);
		// text03 replaces the confirm label here and the single-button label below. Null or blank
		// texts leave the layout's own text in place.
		if (CommonUtil.hasLength(text03)) {
			dialogButton01.setText(text03);
		}
		TextView dialogButton02 = (TextView) view.findViewById(R.id.confirm_no);
		TextView dialogButton03 = (TextView) view.findViewById(R.id.confirm_no_only);
		if (CommonUtil.hasLength(text03)) {
			dialogButton03.setText(text03);
		}
		if (CommonUtil.hasLength(title)) {
			dialogTitle.setText(title);
		}
		if (CommonUtil.hasLength(text01)) {
			dialogTextView01.setText(text01);
		}
		if (CommonUtil.hasLength(text02)) {
			dialogTextView02.setText(text02);
		}
		// 定义确定的点击事件
		View.OnClickListener rightListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then calls confirm only if a callback was given.
				dialog.dismiss();
				if (callback != null) {
					callback.confirm();
				}
			}
		};

		// 定义取消的点击事件
		View.OnClickListener leftListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		};

		// When flag is true, the two-button row shows with confirm and cancel. When it is false,
		// only the single button shows and it triggers confirm, so cancel is never called in that
		// mode.
		if (flag) {
			buttonView.setVisibility(View.VISIBLE);
			dialogButton03.setVisibility(View.GONE);
			dialogButton01.setOnClickListener(rightListener);
			dialogButton02.setOnClickListener(leftListener);
		} else {
			buttonView.setVisibility(View.GONE);
			dialogButton03.setVisibility(View.VISIBLE);
			dialogButton03.setOnClickListener(rightListener);
		}

		dialog.setContentView(view);
		// Neither outside touches nor the back key close it, so the dialog ends only through a
		// button or an explicit dismiss.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	// 两个选项的对话框
	public static Dialog disDialog;

	/**
	 * Same flow as the seven-argument variant with the office layout, plus a ListView that uses
	 * the given adapter and item click listener.
	 */
	public static void confirmAlertDialog(final Context context, String title, String text01, String text02,
			String text03, boolean flag, final CallBackConfirmDialog callback, BaseAdapter adapter,
			AdapterView.OnItemClickListener mListener) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		// Stored for setDialogDismiss. A second call replaces the reference to the first dialog.
		disDialog = dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_office_confirm_layout, null);
		LinearLayout buttonView = (LinearLayout) view.findViewById(R.id.button_view);
		TextView dialogTextView01 = (TextView) view.findViewById(R.id.dialog_text01);
		TextView dialogTextView02 = (TextView) view.findViewById(R.id.dialog_text02);
		TextView dialogButton01 = (TextView) view.findViewById(R.id.confirm_yes);
		TextView dialogTitle = (TextView) view.findViewById(R.id.title);

		// office列表项
		ListView listview = (ListView) view.findViewById(R.id.lvOffices);

		if (CommonUtil.hasLength(text03)) {
			dialogButton01.setText(text03);
		}
		TextView dialogButton02 = (TextView) view.findViewById(R.id.confirm_no);
		TextView dialogButton03 = (TextView) view.findViewById(R.id.confirm_no_only);
		if (CommonUtil.hasLength(text03)) {
			dialogButton03.setText(text03);
		}
		if (CommonUtil.hasLength(title)) {
			dialogTitle.setText(title);
		}
		if (CommonUtil.hasLength(text01)) {
			dialogTextView01.setText(text01);
		}
		if (CommonUtil.hasLength(text02)) {
			dialogTextView02.setText(text02);
		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(mListener);
		// 定义确定的点击事件
		View.OnClickListener rightListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing the reference after dismissing makes a later setDialogDismiss do
				// nothing.
				disDialog = null;
				if (callback != null) {
					callback.confirm();
				}
			}
		};

		// 定义取消的点击事件
		View.OnClickListener leftListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				disDialog = null;
				if (callback != null) {
					callback.cancel();
				}
			}
		};

		if (flag) {
			buttonView.setVisibility(View.VISIBLE);
			dialogButton03.setVisibility(View.GONE);
			dialogButton01.setOnClickListener(rightListener);
			dialogButton02.setOnClickListener(leftListener);
		} else {
			buttonView.setVisibility(View.GONE);
			dialogButton03.setVisibility(View.VISIBLE);
			dialogButton03.setOnClickListener(rightListener);
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Dismisses the dialog last stored by the office variant and clears the reference. It does
	 * nothing when none is stored.
	 */
	public static void setDialogDismiss() {
		if (disDialog != null) {
			disDialog.dismiss();
			disDialog = null;
		}
	}

	/**
	 * confirm is called from the confirm or single button and cancel from the cancel button, each
	 * after the dialog is dismissed.
	 */
	public interface CallBackConfirmDialog {

		public void confirm();

		public void cancel();

	}

	/* 带标题的列表选择框 */

	public interface CallBackListAlertDialog {

		/**
		 * position is the index into the strs list given to listAlertDialog.
		 */
		public void choose(int position);

		public void cancel();

	}

	/**
	 * Builds one centered TextView per string inside the content layout, and the last row gets a
	 * different background drawable. Tapping a row dismisses the dialog and reports choose(index).
	 * Tapping the cancel image dismisses it and reports cancel().
	 */
	public static void listAlertDialog(final Context context, String title, List<String> strs,
			final CallBackListAlertDialog callBackListAlertDialog) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_area_list, null);
		// 取消选择
		ImageView cancel = (ImageView) view.findViewById(R.id.dialog_list_cancel);
		CustomScrollView scrollView = (CustomScrollView) view.findViewById(R.id.dialog_list_content_scrollview);
		scrollView.setCanDraw(false);
		// 区域列表
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_list_content_layout);
		// 标题
		TextView title_text = (TextView) view.findViewById(R.id.dialog_list_title);
		// A null title shows as an empty string.
		title_text.setText(title == null ? "" : title);
		// Clears any views the layout already contains before the rows are added.
		layout.removeAllViews();
		for (int i = 0; i < strs.size(); i++) {
			TextView t = new TextView(context);
            t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
			t.setBackgroundResource((i == strs.size() - 1) ? R.drawable.dialog_area_list_last_bg
					: R.drawable.dialog_area_list_middle_bg);
			t.setTextColor(context.getResources().getColor(R.color.theme_text_dark));
			// setTextSize(float) takes sp, while setPadding takes raw pixels, so the padding does
			// not scale with density.
			t.setTextSize(22);
			t.setPadding(15, 15, 15, 15);
			t.setGravity(Gravity.CENTER);
			t.setText(strs.get(i));
			// Copied into a final local so each row's listener reports its own index.
			final int index = i;
			t.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (callBackListAlertDialog != null) {
						callBackListAlertDialog.choose(index);
					}
				}
			});
			layout.addView(t);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callBackListAlertDialog != null) {
					callBackListAlertDialog.cancel();
				}
			}
		});
		dialog.setContentView(view);
		// setCancelable is left at its default here, so the back key can dismiss the dialog
		// without cancel() being called.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
