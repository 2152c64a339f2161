/*
 * Inflates the welcome layout and wires its start button to leave for MainActivity.
 */
package com.melvitia.micro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvitia.micro.view.base.MelvitiaActivity;

/**
 * First-launch screen. Its button opens MainActivity; LoadingActivity keeps it from showing again.
 */
public class WelcomeActivity extends MelvitiaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                // Finishing after the start takes this screen off the back stack, so Back in
                // MainActivity does not return here.
                finish();
            }
        });
    }
}
