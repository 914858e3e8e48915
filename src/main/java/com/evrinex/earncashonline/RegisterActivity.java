/*
 * Shows two interstitial ad unit ids kept under the Adsetting node and lets the user choose which
 * one is active. updatestat keeps hisadmobid and the status label in step with Adsetting.
 * facebookbtn copies admobinterstitial into interstitial, and admobbttn writes a fixed id there.
 * The listener is removed in onDestroy from the same node.
 */
package com.evrinex.earncashonline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class RegisterActivity extends AppCompatActivity {
    Button fbButton, admobButton;
    TextView statusTv;
    /**
     * Latest Adsetting/admobinterstitial value; null until the first snapshot arrives or when that
     * child is absent.
     */
    String hisadmobid;
    ValueEventListener statListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        statusTv = findViewById(R.id.status);

        fbButton = findViewById(R.id.facebookbtn);
        admobButton = findViewById(R.id.admobbttn);

        updatestat();
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hisadmobid == null) return; // the ad settings have not arrived yet
                FirebaseDatabase.getInstance().getReference().child("Adsetting").child("interstitial").setValue(hisadmobid);
                Toast.makeText(RegisterActivity.this, "Updated", Toast.LENGTH_LONG).show();
            }
        });
        admobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseDatabase.getInstance().getReference().child("Adsetting").child("interstitial").setValue("ca-app-pub-0000000000000000/0000000000");
                Toast.makeText(RegisterActivity.this, "Updated", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal uses the same Adsetting reference the listener was added to in updatestat.
        FirebaseDatabase.getInstance().getReference().child("Adsetting").removeEventListener(statListener);
    }

    public void updatestat() {
        statListener = FirebaseDatabase.getInstance().getReference().child("Adsetting").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hisadmobid = dataSnapshot.child("admobinterstitial").getValue(String.class);

                String currentadd = dataSnapshot.child("interstitial").getValue(String.class);

                // Either id shows as "null" in the label when its child is missing, because string
                // concatenation prints null that way.
                statusTv.setText("His ad id is: " + hisadmobid + " \n And Currently active id is \n " + currentadd);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
