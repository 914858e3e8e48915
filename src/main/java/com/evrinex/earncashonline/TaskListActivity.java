/*
 * A menu of tasks that passes the ad settings it was started with on to whichever task screen is
 * opened. The four extras are read once in onCreate, and every button's listener captures them, so
 * each opened screen gets the same adtype and ids. Extras that are absent are passed on as null.
 * The wallet balance is followed live, and its listener is removed in onDestroy.
 */
package com.evrinex.earncashonline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;

public class TaskListActivity extends AppCompatActivity {
    /**
     * Copied from the starting intent; each is null if the starter did not pass it.
     */
    String adType, bannerId, interstitialId, rewardId;
    TextView walletcoinTv;
    ValueEventListener creditsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        adType = getIntent().getStringExtra("adtype");
        bannerId = getIntent().getStringExtra("bannerId");
        interstitialId = getIntent().getStringExtra("interstitialId");
        rewardId = getIntent().getStringExtra("rewardId");

        walletcoinTv = findViewById(R.id.coins);
        creditsListener = Account.showCredits(walletcoinTv);

        opens(R.id.task3, TaskThree.class);
        opens(R.id.task4, PlayMaths.class);
        opens(R.id.survey, ServayActivity.class);
        opens(R.id.share, OfferwallActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Account.stopCredits(creditsListener);
    }

    // the button opens the task's screen with the ad extras, as the home cards do
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Intent is built on each tap, but the values it carries are fixed after
                // onCreate.
                Intent intent = new Intent(TaskListActivity.this, screen);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });
    }
}
