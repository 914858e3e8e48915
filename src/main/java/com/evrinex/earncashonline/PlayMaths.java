/*
 * Runs an addition quiz that pays coins into the signed-in user's walletcoin value under
 * Users/<uid> in the Firebase Realtime Database. onCreate reads the ad network settings passed in
 * the intent, draws the first sum, starts listeners that mirror the user's adcount and wallet, and
 * wires the four answer buttons to checknUpdate. A correct answer opens the rewards dialog. Once
 * the user types the offered amount, the credit is written after a loaded interstitial is closed
 * (AdMob) or dismissed (Facebook), or straight away when no ad is ready. Coins and ad counts are
 * stored as strings, so every credit reads the value, parses it, adds reward and writes it back.
 */
package com.evrinex.earncashonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

public class PlayMaths extends AppCompatActivity {
    private final String TAG=PlayMaths.class.getSimpleName();

    /**
     * AdMob interstitial, created only when adType is "admob" and a banner id was passed; its
     * close callback is what pays a claim.
     */
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Facebook Audience Network interstitial, created only for adType "facebook"; onDestroy
     * releases it.
     */
    InterstitialAd fbinterstitialAd;
    AdView fbadview;

    com.google.android.gms.ads.AdView myad;
    Button var1,var2,var3,var4,var5,var6 ;
    Snackbar snackbar ;
    View parentlayout ;

    /**
     * Operands of the current question, each 1..50. result is their sum (2..100) and is what
     * checknUpdate compares a pressed button's number against.
     */
    int number1,number2;
    int result;
    /**
     * Coins credited by the next claim. The initial 3 is replaced in onCreate by randomcoin
     * (8..15), and rewards draws again before showing its dialog; the no-ad path sets it to 0
     * after crediting.
     */
    int reward=3;
    Double dollar;
    String user_id;
    /**
     * Points at Users/<uid>; onDestroy detaches adcountListener and coinListener through it, so it
     * must name the same nodes those listeners were added to.
     */
    DatabaseReference user_id_child;
    TextView pointsbttn,walletcoinTv;
    Dialog dialog;


//    G ad variables
    String adType ;
    String bannerId ;
    String interstitialId ;
    String rewardId ;

//    For toggling between variable numbers
    int answerPosition=1;
    /**
     * withoutadtime counts claims paid without an interstitial; once it passes 3, such claims pay
     * 0. noadtim is set to 0 whenever an interstitial closes.
     */
    int withoutadtime=0,noadtim=0;


    /**
     * Mirror of Users/<uid>/adcount kept by updateAdCount; the ad close callbacks write adcount+1,
     * so a close before the listener's first value writes "1".
     */
    int adcount=0;
    ValueEventListener adcountListener,coinListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_maths);

//        Ad stuff
        adType =getIntent().getStringExtra("adtype");
        bannerId=getIntent().getStringExtra("bannerId");
        interstitialId=getIntent().getStringExtra("interstitialId");
        rewardId=getIntent().getStringExtra("rewardId");


        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Users");
        // getCurrentUser() must be non-null here and in every Firebase call below; the activity
        // assumes a signed-in user.
        user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        user_id_child = databaseReference.child(user_id);

        var1=findViewById(R.id.var1);
        var2=findViewById(R.id.var2);
        var3=findViewById(R.id.var3);
        var4=findViewById(R.id.var4);
        var5=findViewById(R.id.var5);
        var6=findViewById(R.id.var6);
        walletcoinTv=findViewById(R.id.coins);

        parentlayout = findViewById(R.id.activity_mathss);

        // Order matters: createRandom needs the buttons found above, and randomcoin replaces the
        // default reward before any claim can happen.
        createRandom();
        randomcoin();
        updateAdCount();

        updatecoin();

        pointsbttn=findViewById(R.id.msgg1);

        // The AdMob banner and interstitial are set up only when a banner id arrived; adType must
        // be non-null because equals is called on it in both branches.
        if (bannerId != null && adType.equals("admob")) {
            myad = findViewById(R.id.adView);
            MobileAds.initialize(this, bannerId);
            AdRequest ad = new AdRequest.Builder().build();
            myad.loadAd(ad);

            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialId);
            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Only a network error while loading the interstitial is treated as blocked
                    // ads: a non-cancelable dialog then finishes the activity. Other error codes
                    // leave the game running with no interstitial.
                    if (i==AdRequest.ERROR_CODE_NETWORK_ERROR){

                        AlertDialog.Builder builder=new AlertDialog.Builder(PlayMaths.this);
                        builder.setTitle("Warning!");
                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.ic_warning_black_24dp);
                        builder.setMessage("We have detected ad Blocker, Please disable that to play. ")
                                .setPositiveButton("Ok, I understand", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                });
                        builder.show();

                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();

                }


                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial pays the claim: adcount is bumped from the mirrored
                    // value, then walletcoin is read once and rewritten with reward added.
                    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    FirebaseDatabase.getInstance().getReference("Users").child(uid).child("adcount").setValue(String.valueOf(adcount+1));

                    // Non-cancelable progress dialog blocks further taps until the wallet read
                    // returns.
                    final ProgressDialog dialog= new ProgressDialog(PlayMaths.this);
                    dialog.setMessage("Please wait..");
                    dialog.getActionBar();
                    dialog.setCancelable(false);
                    dialog.show();

                    final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(uid).child("walletcoin");
                    mref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange( DataSnapshot snapshot) {

//            Getting values from database
                            String points =  snapshot.getValue(String.class);

                            // Example: stored "120" with reward 11 writes "131". A missing or
                            // non-numeric walletcoin makes parseInt throw.
                            Integer adpoints = Integer.parseInt(points)+reward;
                            mref.setValue(String.valueOf(adpoints));

                            dialog.cancel();
                            Toast.makeText(PlayMaths.this, "Rewards added", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled( DatabaseError error) {
                            dialog.cancel();
                            Toast.makeText(PlayMaths.this, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                    noadtim=0;
                    // Start loading the next interstitial now so isLoaded can be true at the next
                    // claim.
                    interstitialAd.loadAd(new AdRequest.Builder().build());


                }

            });

        }else if (adType.equals("facebook")) {
//
            fbadview = new AdView(this, bannerId, AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);

            adContainer.addView(fbadview);

            fbadview.loadAd();

            //facebook interstitial
            fbinterstitialAd = new   InterstitialAd(this,interstitialId );
// Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(TAG, "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    // Dismissal pays the claim the same way the AdMob close callback does:
                    // adcount+1, then walletcoin plus reward.
                    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    FirebaseDatabase.getInstance().getReference("Users").child(uid).child("adcount").setValue(String.valueOf(adcount+1));

                    noadtim=0;
                    final ProgressDialog dialog= new ProgressDialog(PlayMaths.this);
                    dialog.setMessage("Please wait..");
                    dialog.getActionBar();
                    dialog.setCancelable(false);
                    dialog.show();

                    final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(uid).child("walletcoin");
                    mref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange( DataSnapshot snapshot) {

//            Getting values from database
                            String points =  snapshot.getValue(String.class);

                            Integer adpoints = Integer.parseInt(points)+reward;
                            mref.setValue(String.valueOf(adpoints));

                            dialog.cancel();
                            Toast.makeText(PlayMaths.this, "Rewards added", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled( DatabaseError error) {
                            dialog.cancel();
                            Toast.makeText(PlayMaths.this, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Reload so a later claim finds an ad ready.
                    fbinterstitialAd.loadAd();

                    Log.e(TAG, "Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };
            fbinterstitialAd.setAdListener(interstitialAdListener);

            fbinterstitialAd.loadAd();

        }

        // Only var3..var6 are answer buttons; var1 and var2 show the operands. Each handler parses
        // its own label and passes the number to checknUpdate.
        var3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                calls to check the input
                int verifyVar=Integer.parseInt(var3.getText().toString());
                checknUpdate(verifyVar);
            }
        });
        var4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int verifyVar=Integer.parseInt(var4.getText().toString());
                checknUpdate(verifyVar);
            }
        });
        var5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int verifyVar=Integer.parseInt(var5.getText().toString());
                checknUpdate(verifyVar);
            }
        });
        var6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int verifyVar=Integer.parseInt(var6.getText().toString());
                checknUpdate(verifyVar);
            }
        });


    }
 /**
  * Draws a new sum and places the answer and three distractors (result+3, result-3 and result±1)
  * according to answerPosition. When offline it only shows a toast and keeps the old labels and
  * result, so a later press is still judged against the previous sum. Example: 12 and 30 at
  * position 1 give var4=42, var5=39, var3=45, var6=41.
  */
 public void createRandom(){

        if (!isConnected(PlayMaths.this)){
            Toast.makeText(this, "No internet connection, Please turn on internet to Play", Toast.LENGTH_SHORT).show();
        }else{

            Random random = new Random();
            number1 = random.nextInt(50)+1;
            number2 = random.nextInt(50)+1;
            result = number1 + number2;
            var1.setText(String.valueOf(number1));
            var2.setText(String.valueOf(number2));

//Checking If the result is prime
            boolean flag = false;
            for (int i = 2; i <= result / 2; ++i) {
                if (result % i == 0) {
                    flag = true;
                    break;
                }
            }
//            Cases

            if (answerPosition==2){
                var3.setText(String.valueOf(result));
                var4.setText(String.valueOf(result - 3));
                var5.setText(String.valueOf(result + 3));
                var6.setText(String.valueOf(result + 1));
            }else if (answerPosition == 3){

                var5.setText(String.valueOf(result));
                var4.setText(String.valueOf(result - 3));
                var3.setText(String.valueOf(result + 3));
                var6.setText(String.valueOf(result -1));
            } else if (answerPosition==1){

                var4.setText(String.valueOf(result));
                var5.setText(String.valueOf(result - 3));
                var3.setText(String.valueOf(result + 3));
                var6.setText(String.valueOf(result -1));
            }else {
                var6.setText(String.valueOf(result));
                var5.setText(String.valueOf(result - 3));
                var4.setText(String.valueOf(result + 3));
                var3.setText(String.valueOf(result -1));
            }

        }

}
/**
 * Rotates answerPosition before the next question is drawn, so consecutive answers land on
 * different buttons: 1→2→3→4→1, since 4 % 4 + 1 = 1. A new sum follows whether the answer was
 * right or wrong; only a right answer opens the rewards dialog first.
 */
public void checknUpdate(int verify){
        answerPosition = answerPosition % 4 + 1;

    if (verify == result){
                snackbar = Snackbar.make(parentlayout, "Correct", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.BLUE);
                snackbar.show();

                rewards();

                createRandom();
                }else{
                snackbar = Snackbar.make(parentlayout, "Oh no, Wrong", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.RED);
                snackbar.show();
                createRandom();
    }


}


/**
 * Sets reward to a random 8..15, since nextInt(8) gives 0..7.
 */
public void randomcoin(){
        Random random = new Random();
        reward = random.nextInt(8)+8;
}
    /**
     * Opens a non-cancelable claim dialog showing a freshly drawn reward. The user must type that
     * number exactly, because the check is a string comparison, so "08" or surrounding spaces
     * fail. On a match the dialog closes and the credit is paid through the loaded interstitial of
     * the configured network, or written directly when none is ready.
     */
    public void rewards(){
        final Dialog dialog = new Dialog(PlayMaths.this);
        dialog.setContentView(R.layout.aleartdialogfor);

        Button claim=dialog.findViewById(R.id.claim);
        randomcoin();

        TextView coinTv =dialog.findViewById(R.id.coin);
        final EditText edReward=dialog.findViewById(R.id.verifyReward);
        edReward.setHint("Enter "+reward);

        coinTv.setText(String.valueOf(reward));
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = edReward.getText().toString();
                if (data.equals(String.valueOf(reward))) {

                    dialog.dismiss();
                    // The adType test selects the interstitial that onCreate created for that
                    // network.
                    if (adType.equals("admob") && interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else if (adType.equals("facebook") && fbinterstitialAd.isAdLoaded()){
                        fbinterstitialAd.show();

                    } else {
                        // No ad is ready, so the claim is credited directly. From the fourth such
                        // claim on (withoutadtime > 3), reward is zeroed first, so 0 is added and
                        // only the toast tells the user why.
                        withoutadtime++;

                        if (withoutadtime > 3){
                            reward=0;
                            Toast.makeText(PlayMaths.this, "You are not eligible for rewards, Come back later ", Toast.LENGTH_SHORT).show();
                        }
                        final ProgressDialog dialog= new ProgressDialog(PlayMaths.this);
                        dialog.setMessage("Please wait..");
                        dialog.getActionBar();
                        dialog.setCancelable(false);
                        dialog.show();

                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(uid).child("walletcoin");
                        mref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange( DataSnapshot snapshot) {

//            Getting values from database
                                String points =  snapshot.getValue(String.class);

                                Integer adpoints = Integer.parseInt(points)+reward;
                                mref.setValue(String.valueOf(adpoints));
                                // reward stays 0 until the next rewards call draws a new one.
                                reward=0;
                                dialog.cancel();
                                Toast.makeText(PlayMaths.this, "Rewards added", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled( DatabaseError error) {
                                dialog.cancel();
                                Toast.makeText(PlayMaths.this, "Error", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {

                    edReward.setError("Enter "+reward);
                }

            }
        });
        dialog.show();
        dialog.setCancelable(false);

    }

    /**
     * True only when there is an active network that is connected or connecting and the Wi-Fi or
     * mobile network is also connected or connecting; an active network of another type on its own
     * gives false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) ||
                    (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent =new Intent(PlayMaths.this,MainActivity.class);
        intent.putExtra("adtype",adType);
        intent.putExtra("bannerId",bannerId);
        intent.putExtra("interstitialId",interstitialId);
        intent.putExtra("rewardId",rewardId);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        user_id_child.child("adcount").removeEventListener(adcountListener);
        user_id_child.removeEventListener(coinListener);
        if (fbinterstitialAd != null) fbinterstitialAd.destroy();
    }
    /**
     * Keeps adcount in step with Users/<uid>/adcount while the activity lives; an absent node
     * leaves the last value, which is 0 at start.
     */
    public void updateAdCount(){

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
      adcountListener=FirebaseDatabase.getInstance().getReference("Users").child(uid).child("adcount").addValueEventListener(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot snapshot) {
              if (snapshot.exists()) {
                  String points = snapshot.getValue(String.class);
                  adcount = Integer.parseInt(points);

              }
          }
          @Override
          public void onCancelled(DatabaseError error) {

          }
      });
    }

    /**
     * Listens to the whole Users/<uid> node, so a change to any child of the user, not just
     * walletcoin, refreshes the coin label.
     */
    public void updatecoin(){

        coinListener=FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                String walletcoin = snapshot.child("walletcoin").getValue(String.class);
                walletcoinTv.setText(walletcoin);
            }

            @Override
            public void onCancelled( DatabaseError error) {

            }
        });
    }


}
