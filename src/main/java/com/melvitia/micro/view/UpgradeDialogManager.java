/*
 * Builds and updates a download-progress dialog for an upgrade. createDialog inflates the progress
 * layout, shows the version text, sets the speed label and resets the bar to 0 of 100. The setters
 * then write title, speed message, size text, percentage text and bar limits into those views.
 */
package com.melvitia.micro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvitia.micro.R;

/**
 * createDialog returns a new instance stored in the static build. The view fields are set on the
 * caller and on that instance, so the setters below work on both, and only after that call.
 */
public class UpgradeDialogManager extends Dialog {

	private Context context;

	/**
	 * Holds the dialog made by the latest createDialog call; each call replaces it.
	 */
	public static UpgradeDialogManager build;

	private TextView tvVsCode;

	private TextView tvSpeed;

	private TextView tvSize;

	private TextView tvBsb;

	private ProgressBar pgb;

	public UpgradeDialogManager(Context context) {
		super(context);
		this.context = context;
	}

	public UpgradeDialogManager(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * The instance this is called on supplies only the context; the returned dialog carries the
	 * layout and is the one to show.
	 */
	public UpgradeDialogManager createDialog(String versionCode) 
	{
		build = new UpgradeDialogManager(context,R.style.dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_progress, null);
		build.tvVsCode = tvVsCode = (TextView) v.findViewById(R.id.tv_progress_version_code);
		build.tvSpeed = tvSpeed = (TextView) v.findViewById(R.id.tv_progress_speed);
		build.tvSize = tvSize = (TextView) v.findViewById(R.id.tv_progress_download_size);
		build.tvBsb = tvBsb = (TextView) v.findViewById(R.id.tv_progress_download_bsb);
		build.pgb = pgb = (ProgressBar) v.findViewById(R.id.progressBar1);
		tvVsCode.setText(versionCode);
		tvSpeed.setText("当前速度: ");
		pgb.setMax(100);
		pgb.setProgress(0);
		build.setContentView(v);
		return build;
	}

	public void setTitle(String title)
	{
		tvVsCode.setText(title);
	}

	public void setProgress(int pg) 
	{
		pgb.setProgress(pg);
	}

	public void setMsg(String msg)
	{
		tvSpeed.setText(msg);
	}

	public void setMax(int max) 
	{
		pgb.setMax(max);
	}

	public void setPgbSize(String msg) 
	{
		tvSize.setText(msg);
	}
	
	/**
	 * Returns 100 after createDialog unless setMax has changed it.
	 */
	public int getMax()
	{
		return pgb.getMax();
	}

	public void setBsb(int progress) 
	{
		// For progress 45 the label is the fixed prefix followed by "45%".
		tvBsb.setText("当前完成:" + progress + "%");
	}

}
