/*
 * Offers ads that add credits to the signed-in user's wallet. onCreate binds the cards and starts
 * a live listener on adcount and a one-time read of the reward amounts from Appsetting. It wires
 * two cards to a single interstitial, creates and loads that ad, and then starts a live listener
 * on walletcoin. When the interstitial is dismissed, adcount is written as the cached count plus
 * one, walletcoin is read once and rewritten with rewardInter added, and another ad is requested.
 * Counts and balances are stored as decimal strings and parsed to int, and onDestroy detaches both
 * listeners and destroys the ad.
 */
package com.evrinex.earncashonline;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OfferwallActivity extends AppCompatActivity {
    /**
     * Log tag taken from the class's simple name.
     */
    private  final String TAG=OfferwallActivity.class.getSimpleName();
    /**
     * chartboostinter is bound to R.id.fbinter and fbinter to R.id.fbinteradnew, and both cards
     * show the same interstitial.
     */
    CardView fbinter,chartboostreward2,chartboostinter,startappvideo;
    InterstitialAd fbinterstitialAd;
    Button interad;
    TextView rewardsad,walletcoinTv,offer1,offer2,offer3,offer4;
    /**
     * adcount mirrors the stored counter through its listener, and rewardVideo and rewardInter
     * come from Appsetting; all three stay 0 until their reads arrive, so a dismissal before then
     * adds 0 credits. reward is a fixed 150 used only by rewardtheuser.
     */
    int adcount=0,rewardVideo=0,rewardInter=0,reward=150;
    ValueEventListener coinListener,adcountListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwall);
        chartboostreward2=(CardView)findViewById(R.id.videoad2);
        chartboostinter=(CardView)findViewById(R.id.fbinter);
        walletcoinTv=(TextView)findViewById(R.id.coins);
        startappvideo=(CardView)findViewById(R.id.startappVideoad);
        fbinter=(CardView)findViewById(R.id.fbinteradnew);
        offer1=(TextView)findViewById(R.id.offer1credits);
        offer2=(TextView)findViewById(R.id.offer2credits);
        offer3=(TextView)findViewById(R.id.offer3credits);
        offer4=(TextView)findViewById(R.id.offer4credits);

        // Both reads are asynchronous and fill fields later.
        updateAdCount();
        updateRewards();

        fbinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fbinterstitialAd is assigned further down in onCreate, but a click can only run
                // after onCreate returns, so the field is set by then. Until onAdLoaded fires,
                // isAdLoaded is false and the toast is shown instead.
                if (fbinterstitialAd.isAdLoaded())
                    fbinterstitialAd.show();
                else
                    Toast.makeText(OfferwallActivity.this, "No offer right now", Toast.LENGTH_SHORT).show();
            }
        });
        chartboostinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fbinterstitialAd.isAdLoaded())
                    fbinterstitialAd.show();
                else
                    Toast.makeText(OfferwallActivity.this, "No offer right now", Toast.LENGTH_SHORT).show();
            }
        });
        fbinterstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Assumes a signed-in user; getUid would throw on a null user.
                final FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                final String currentFirebaseUserId = currentFirebaseUser.getUid();
                // Uses the cached count, so a stored "4" becomes "5", and the adcount listener
                // then moves the field to 5 as well.
                FirebaseDatabase.getInstance().getReference("Users").child(currentFirebaseUserId).child("adcount").setValue(String.valueOf(adcount+1));
                final ProgressDialog progressDialog = new ProgressDialog(OfferwallActivity.this);
                progressDialog.setMessage("Please wait..");
                progressDialog.getActionBar();
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Reads the balance once and writes it back with the reward added, so a stored
                // "200" with rewardInter 25 becomes "225".
                final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(currentFirebaseUserId).child("walletcoin");
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing or non-numeric walletcoin makes parseInt throw
                        // NumberFormatException.
                        Integer total=Integer.parseInt(dataSnapshot.getValue(String.class))+rewardInter;
                        mref.setValue(String.valueOf(total));
                        progressDialog.cancel();
                        Toast.makeText(OfferwallActivity.this, "Rewards added", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.cancel();
                        Toast.makeText(OfferwallActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                });
                // Requests a new ad so a later click has one to show.
                fbinterstitialAd.loadAd();
                Log.e(TAG, "Interstitial ad dismissed.");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        // The listener is attached before loadAd so that no load or display callback is missed.
        fbinterstitialAd.setAdListener(interstitialAdListener);
        // load the ad
        fbinterstitialAd.loadAd();
        // The live wallet listener is started last, after the ad setup.
        updatecoin();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are detached here because they write into this activity's fields and
        // views.
        Account.stopCredits(coinListener);
        Account.user().child("adcount").removeEventListener(adcountListener);
        // Releases the interstitial's resources when the activity ends.
        fbinterstitialAd.destroy();
    }
    /**
     * Listens only to the walletcoin child, so every write made by rewardtheuser or by the dismiss
     * handler shows on screen at once.
     */
    public void updatecoin(){
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String currentFirebaseUserId=currentFirebaseUser.getUid();
        DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference("Users").child(currentFirebaseUserId).child("walletcoin");
        coinListener=databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String coins=dataSnapshot.getValue(String.class);
                walletcoinTv.setText(coins);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Adds the fixed reward of 150 through the same read-then-write pattern as the dismiss
     * handler, so "200" becomes "350" while a non-cancelable dialog blocks the screen.
     */
    public void rewardtheuser(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.getActionBar();
        progressDialog.setCancelable(false);
        progressDialog.show();
      final FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final String currentFirebaseUserId = currentFirebaseUser.getUid();
        final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(currentFirebaseUserId).child("walletcoin");
        mref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Integer total=Integer.parseInt(dataSnapshot.getValue(String.class))+reward;
                mref.setValue(String.valueOf(total));
                progressDialog.cancel();
                Toast.makeText(OfferwallActivity.this, "Rewards added", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.cancel();
                Toast.makeText(OfferwallActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps adcount equal to the stored counter; if the node does not exist yet, the field keeps
     * its earlier value, which starts at 0.
     */
    public void updateAdCount(){
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final String currentFirebaseUserId=currentFirebaseUser.getUid();
        adcountListener=FirebaseDatabase.getInstance().getReference("Users").child(currentFirebaseUserId).child("adcount").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without this check a missing node would hand null to parseInt.
                if(dataSnapshot.exists()){
                    String coins=dataSnapshot.getValue(String.class);
                    adcount=Integer.parseInt(coins);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Reads both reward amounts once; a missing or non-numeric value makes parseInt throw. offer1
     * and offer4 show rewardinter and offer2 and offer3 show rewardvideo, so rewardinter "25"
     * labels offer1 "25 CREDITS".
     */
    public void updateRewards(){
        DatabaseReference dref = FirebaseDatabase.getInstance().getReference();
        dref.child("Appsetting").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String rewardstringint=dataSnapshot.child("rewardinter").getValue(String.class);
                String rewardstringvideo=dataSnapshot.child("rewardvideo").getValue(String.class);
                rewardVideo=Integer.parseInt(rewardstringvideo);
                rewardInter=Integer.parseInt(rewardstringint);
                offer1.setText(rewardstringint+" CREDITS");
                offer2.setText(rewardstringvideo+" CREDITS");
                offer3.setText(rewardstringvideo+" CREDITS");
                offer4.setText(rewardstringint+" CREDITS");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    }
