/*
 * A spin screen. Each tap picks one value at random from the spin_values integer array, credits it
 * to the wallet, adds one to spincount and shows the amount. The balance view follows the wallet
 * live while the activity exists.
 */
package com.evrinex.earncashonline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;

import java.util.Random;

public class SpinActivity extends AppCompatActivity {
    TextView walletcoinTv, resultTv;
    ValueEventListener creditsListener;
    Button spin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);

        walletcoinTv = findViewById(R.id.coins);
        resultTv = findViewById(R.id.result);
        spin = findViewById(R.id.spin);
        creditsListener = Account.showCredits(walletcoinTv);

        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Account.stopCredits(creditsListener);
    }

    // one spin of the wheel: the prize goes to the wallet and the spin to spincount
    public void spin() {
        // The array is read again on every spin. Each entry has an equal chance, so a value listed
        // twice is twice as likely.
        int[] wheel = getResources().getIntArray(R.array.spin_values);
        int prize = wheel[new Random().nextInt(wheel.length)];
        Account.count("spincount");
        Account.credit(this, prize);
        // The text appears as soon as the calls are made, before the database write completes.
        resultTv.setText("You won " + prize + " credits");
    }
}
