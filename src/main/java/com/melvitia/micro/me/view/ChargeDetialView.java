/*
 * Builds one recharge-record row, filling the date, time, type and amount from the ConsumerRecord
 * given at construction.
 */
package com.melvitia.micro.me.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.R;
import com.melvitia.micro.model.ConsumerRecord;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

/**
 * 充值详情item
 * 
 */
public class ChargeDetialView extends EventView {
	private MelvitiaFragmentActivity mActivity;
	private ConsumerRecord note;

	public ChargeDetialView(MelvitiaFragmentActivity context, IEventWidgetContainer listener, ConsumerRecord note) {
		super(context, listener);
		this.mActivity = context;
		this.note = note;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_chage_detail_item, null);
		return initView(view);
	}

	@Override
	public View initView(View view) {

		TextView tvDate = (TextView) view.findViewById(R.id.tvChargeDate);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvType = (TextView) view.findViewById(R.id.tvType);
		TextView tvAmt = (TextView) view.findViewById(R.id.tvPrice);
		
		// Splits the timestamp by position. Characters 0 to 9 become the date and characters from
		// 11 on become the time, skipping the separator at 10, so "YYYY-MM-DD hh:mm:ss" shows as
		// "YYYY-MM-DD" and "hh:mm:ss". A value shorter than 11 characters throws.
		tvDate.setText(note.date.substring(0, 10));
		tvTime.setText(note.date.substring(11, note.date.length()));
		tvType.setText(note.type);
		// The stored amount is divided by "100" and shown to two decimals, so 1234 shows as 12.34.
		tvAmt.setText(DecimalUtil.divideStringScaled(note.amt, "100", 2));

		return view;
	}

	@Override
	public void refresh() {

	}

	public ConsumerRecord getModel() {
		return note;
	}

	@Override
	public void handleCommand(int command) {

	}

	@Override
	public void destroy() {

	}

}
