/*
 * Hosts the app's fragments in fragment_container and makes sure the ad settings are on this
 * activity's own intent before the first fragment is shown. If the activity was started with an
 * adtype extra, the home fragment shows at once. Otherwise it reads the Adsetting node once,
 * copies its four values into the intent as extras, and then shows home. SdkCore.create runs
 * first, so the SDK core exists for this application before any offer wall screen asks for it.
 */
package com.evrinex.earncashonline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.seldara.android.internal.SdkCore;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SdkCore.create(getApplicationContext());

        findViewById(R.id.homebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new HomeFragment());
            }
        });
        findViewById(R.id.invitebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Invite());
            }
        });

        // Only the presence of adtype is checked; the other three ids are assumed to have come
        // with it.
        if (getIntent().getStringExtra("adtype") != null) {
            show(new HomeFragment());
        } else {
            // a launcher start: the screens take the ad type and ids from Adsetting, through the intent
            FirebaseDatabase.getInstance().getReference("Adsetting").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Writing onto this activity's own intent means any code that reads
                    // getIntent() after this point sees the values.
                    getIntent().putExtra("adtype", dataSnapshot.child("adtype").getValue(String.class));
                    getIntent().putExtra("bannerId", dataSnapshot.child("banner").getValue(String.class));
                    getIntent().putExtra("interstitialId", dataSnapshot.child("interstitial").getValue(String.class));
                    getIntent().putExtra("rewardId", dataSnapshot.child("reward").getValue(String.class));
                    show(new HomeFragment());
                }

                // If the read is cancelled, no fragment is shown and the container stays empty.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    private void show(Fragment fragment) {
        // replace drops whatever fragment was there, so each tap shows a fresh instance. Nothing
        // is added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
