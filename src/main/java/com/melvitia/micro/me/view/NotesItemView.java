/*
 * Builds one list row for a user message. createView inflates the row layout, and initView fills
 * the title, date and content from the NotifyModel given to the constructor. The content goes into
 * both a short block and a long block. The short block starts visible and the long one hidden. The
 * row is the click listener for both arrows: the down arrow swaps to the long block and the up
 * arrow swaps back.
 */
package com.melvitia.micro.me.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.model.NotifyModel;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

/**
 * 我的消息
 */
public class NotesItemView extends EventView implements View.OnClickListener {

	private MelvitiaFragmentActivity mActivity;

	private TextView contentLong;
	private RelativeLayout rlShort, rlLong;
	private boolean isShowAll = false;
	private NotifyModel note;

	public NotesItemView(MelvitiaFragmentActivity mActivity, IEventWidgetContainer mEventWidgetContainer, NotifyModel note) {
		super(mActivity, mEventWidgetContainer);
		this.mActivity = mActivity;
		this.note = note;
	}

	@Override
	public View createView(LayoutInflater mLayoutInflater) {
		View mView = mLayoutInflater.inflate(R.layout.view_item_msg, null);
		return initView(mView);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void refresh() {

	}

	@Override
	public void handleCommand(int commandNo) {

	}

	@Override
	public View initView(View mView) {
		((TextView) mView.findViewById(R.id.msg_head)).setText(note.title);
		((TextView) mView.findViewById(R.id.msg_date)).setText(note.create_date);
		((TextView) mView.findViewById(R.id.msg_content_short)).setText(note.content);

		contentLong = ((TextView) mView.findViewById(R.id.msg_content_long));
		contentLong.setText(note.content);

		rlShort = (RelativeLayout) mView.findViewById(R.id.rl_msg_short);
		rlShort.setVisibility(View.VISIBLE);

		rlLong = (RelativeLayout) mView.findViewById(R.id.rl_msg_long);
		rlLong.setVisibility(View.GONE);

		ImageView turnDown = (ImageView) mView.findViewById(R.id.turn_down);
		ImageView turnUp = (ImageView) mView.findViewById(R.id.turn_up);

		// 内容较短时无需展开按钮
		if (note.content.length() < 80) {
			// Only the expand arrow is hidden, so a short message can never be opened. For
			// example, 79 characters hides it and 80 keeps it. content must be non-null here,
			// since length() is called on it.
			turnDown.setVisibility(View.GONE);
		}

		turnDown.setOnClickListener(this);
		turnUp.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Both arrows share this listener, so the view id picks the direction. Each branch shows
		// one block and hides the other, so exactly one block is visible after any click.
		switch (v.getId()) {
		case R.id.turn_down:
			rlLong.setVisibility(View.VISIBLE);
			rlShort.setVisibility(View.GONE);
			break;
		case R.id.turn_up:
			rlShort.setVisibility(View.VISIBLE);
			rlLong.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * Returns the same NotifyModel passed to the constructor, so a holder of this row can reach
	 * the message behind it.
	 */
	public NotifyModel getModel() {
		return note;
	}

}
