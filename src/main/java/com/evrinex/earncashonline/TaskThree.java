/*
 * A claim task: it shows a random reward, credits it only when the user types that exact number,
 * and then draws a new one. The reward field holds the current target between randomcoin and the
 * claim listener. randomcoin must run before the first click, so that the reward is set and the
 * field is cleared.
 */
package com.evrinex.earncashonline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;

import java.util.Random;

public class TaskThree extends AppCompatActivity {
    TextView walletcoinTv, coinTv;
    ValueEventListener creditsListener;
    EditText edReward;
    int reward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_three);

        walletcoinTv = findViewById(R.id.coins);
        coinTv = findViewById(R.id.coin);
        edReward = findViewById(R.id.verifyReward);
        Button claim = findViewById(R.id.claim);
        creditsListener = Account.showCredits(walletcoinTv);
        randomcoin();

        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This compares text, so "08", or "8" with a trailing space, does not match 8.
                if (edReward.getText().toString().equals(String.valueOf(reward))) {
                    Account.credit(TaskThree.this, reward);
                    randomcoin();
                } else {
                    edReward.setError("Enter " + reward);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Account.stopCredits(creditsListener);
    }

    // a new reward to claim, drawn as PlayMaths draws one
    public void randomcoin() {
        // nextInt(8) gives 0 to 7, so the reward is 8 to 15.
        reward = new Random().nextInt(8) + 8;
        coinTv.setText(String.valueOf(reward));
        edReward.setText("");
        edReward.setHint("Enter " + reward);
    }
}
