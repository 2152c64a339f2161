/*
 * Builds the loading dialog from the dialog style and the custom_progress_dialog layout.
 * createDialog is the only way to make one, and setMessage returns the dialog so calls can be
 * chained.
 */
package com.melvitia.micro.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melvitia.micro.R;

/**
 * The loading dialog: a spinner and a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.tv_loading_msg)).setText(message);
		return this;
	}
}
