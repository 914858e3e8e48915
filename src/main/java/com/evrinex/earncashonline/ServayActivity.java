/*
 * Offers a paid survey through Pollfish and credits the signed-in user's walletcoin when one is
 * completed. onCreate starts a live wallet label and fetches the per-survey payout from
 * Appsetting/surveycoin once. It also keeps the ad settings from the intent for the way back to
 * MainActivity and initializes Pollfish, which onResume initializes again each time the screen
 * returns. A completed survey triggers rewards, which reads walletcoin once and writes it back
 * with reward added.
 */
package com.evrinex.earncashonline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.main.PollFish;

public class ServayActivity extends AppCompatActivity implements PollfishCompletedSurveyListener {
    TextView pointsbttn;


    //    For addType
    String adType ;
    String bannerId ;
    String interstitialId ;
    String rewardId ;
    TextView rewardstext,rewardpointext;
    /**
     * Payout per survey. It stays 1000 unless Appsetting/surveycoin exists, so a survey finished
     * before that read returns pays 1000.
     */
    int reward=1000;
    ValueEventListener walletListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servay);

        pointsbttn=findViewById(R.id.pointbtn);
        UpdateData();

        getRewardAmount();


        //        Ad stuff
        adType =getIntent().getStringExtra("adtype");
        bannerId=getIntent().getStringExtra("bannerId");
        interstitialId=getIntent().getStringExtra("interstitialId");
        rewardId=getIntent().getStringExtra("rewardId");

        rewardstext=findViewById(R.id.rewardtext);
        rewardpointext=findViewById(R.id.rewardcoins);
        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .indicatorPosition(Position.MIDDLE_RIGHT);
        PollFish.initWith(this, paramsBuilder.build());



    }

    @Override
    public void onResume() {
        super.onResume();
        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .indicatorPosition(Position.MIDDLE_RIGHT);
        PollFish.initWith(this, paramsBuilder.build());
    }


    @Override
    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
        // rewards runs on the main thread, where its Toast and any other UI work belong.
        ServayActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewards();

            }
        });

    }



    /**
     * Read-modify-write on a string value: "250" with reward 500 becomes "750". A missing or
     * non-numeric walletcoin makes parseInt throw, and a signed-in user is assumed.
     */
    public void rewards(){

                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();


                final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(uid).child("walletcoin");
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange( DataSnapshot snapshot) {
                        String value = snapshot.getValue(String.class);

                        Integer current = Integer.parseInt(value);

//            Updating points
                        Integer adpoints = current+reward;
                        mref.setValue(String.valueOf(adpoints));

                        Toast.makeText(ServayActivity.this, "Rewards added", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled( DatabaseError error) {
                        Toast.makeText(ServayActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                });


            }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // walletListener is null when no user was signed in at onCreate, because nothing was
        // registered then.
        if (walletListener != null)
            Account.stopCredits(walletListener);
    }

    public void UpdateData(){

        // Only a signed-in user gets the live label; otherwise pointsbttn keeps its layout text.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            walletListener=FirebaseDatabase.getInstance().getReference("Users").child(uid).child("walletcoin").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot snapshot) {
                    String walletpoint = snapshot.getValue(String.class);
                    pointsbttn.setText("Available credits: " + walletpoint);
                }

                @Override
                public void onCancelled( DatabaseError error) {
                    Toast.makeText(ServayActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent =new Intent(ServayActivity.this,MainActivity.class);
        intent.putExtra("adtype",adType);
        intent.putExtra("bannerId",bannerId);
        intent.putExtra("interstitialId",interstitialId);
        intent.putExtra("rewardId",rewardId);
        startActivity(intent);
    }
    /**
     * One-time read. The labels are rewritten only when the node exists; otherwise the layout text
     * and the 1000 default stay. Example: "500" shows "Play and get +500 Credits".
     */
    public void getRewardAmount(){
        FirebaseDatabase.getInstance().getReference().child("Appsetting").child("surveycoin").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String value = snapshot.getValue(String.class);

                    reward = Integer.parseInt(value);

                    rewardstext.setText("Play and get +" + reward +" Credits ");
                    rewardpointext.setText(reward+" Credits");
                }
            }

            @Override
            public void onCancelled( DatabaseError error) {

            }
        });
    }

}
