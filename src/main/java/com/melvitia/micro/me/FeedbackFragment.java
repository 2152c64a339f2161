/*
 * Feedback screen whose submit button plays a progress animation. A click while progress is 0
 * moves the CircularProgressButton to its indeterminate state at 50. startTimer then sets it to
 * 100 two seconds later. The delay runs on a java.util.Timer thread, and the update is passed back
 * through two Handlers to the thread that called startTimer, because Android views may only be
 * changed from the UI thread.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.dd.CircularProgressButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈
 */
public class FeedbackFragment extends MelvitiaFragment {

    public static final String TAG = "意见反馈";
    private EditText content;
    private CircularProgressButton submitBtn;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View attentionView = inflater.inflate(R.layout.feedback_fragment, container, false);
        initView(attentionView);
        return attentionView;
    }

    private void initView(View attentionView) {
        initTopViews(attentionView, TAG, true);
        TextView mobile = (TextView) attentionView.findViewById(R.id.attention_mobile);
        content = (EditText) attentionView.findViewById(R.id.attention_content);
        submitBtn = (CircularProgressButton) attentionView.findViewById(R.id.attention_btn);
        submitBtn.setBackgroundColor(getResources().getColor(R.color.c1));
        submitBtn.setIndeterminateProgressMode(true); // turn on indeterminate progress
        submitBtn.setStrokeColor(getResources().getColor(R.color.c1));
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Because of the progress check only the first click starts the timer; once
                // progress reaches 100, later clicks do nothing.
                if (submitBtn.getProgress() == 0) {
                    submitBtn.setProgress(50);
                    startTimer();
                }
            }
        });
    }

    /**
     * 两秒后将按钮进度设为完成
     */
    public void startTimer() {
        // Both Handlers bind to the looper of the calling thread, which is the main thread when
        // reached from the click, so their work runs there.
        final Handler handler = new Handler();
        final Handler sHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                submitBtn.setProgress(100);
                super.handleMessage(msg);
            }

        };

        // Each call builds a new Timer whose thread is not a daemon, and the field keeps only the
        // newest one.
        timer = new Timer(false);

        final Runnable sRunnable = new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                sHandler.sendMessage(message);
            }
        };

        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and only forwards to handler; the view change itself
                // happens in sHandler.handleMessage.
                handler.post(sRunnable);
            }
        };
        // One-shot run, 2000 ms after scheduling.
        timer.schedule(task, 2000);


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a MelvitiaFragmentActivity, and an existing mActivity is kept.
        if (mActivity == null) {
            mActivity = (MelvitiaFragmentActivity) activity;
        }
    }
}
