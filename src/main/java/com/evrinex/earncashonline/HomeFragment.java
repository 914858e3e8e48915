/*
 * Home screen of a coin-earning app. It reads ad settings from the host activity's intent and ties
 * itself to the signed-in user's record under Users. It shows the wallet balance and caches the
 * check-in time, the reset time and the spin and quiz counts that gate the task cards. Coins are
 * credited by reading "walletcoin" once as a string, adding the reward field and writing the sum
 * back; rewarded videos, closed interstitials and daily check-ins all use this path. The database
 * reads started in onCreateView must deliver before the gates see real values, and onDestroyView
 * detaches the live balance listener.
 */
package com.evrinex.earncashonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class HomeFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * Whole hours since the epoch, parsed from the stored string by the live listener in
     * updatecoin. It stays 0 until that first callback, so a check-in tapped earlier passes the
     * 24-hour gate.
     */
    long lastcheckout; // last check-in time in hours, read from the database
    /**
     * Set to 0 when the node is missing. Because the hour count is far above 1, the next quiz or
     * spin tap then takes the reset branch.
     */
    long lastreset; // last reset of the spin and quiz counts in hours, read from the database
    /**
     * Kept as a field so the button listener created in knock can dismiss the same dialog it
     * shows.
     */
    Dialog dialog;
    /**
     * Filled by the Appsetting read in CheckUpdate. The update dialog's button opens url when
     * tapped, after the read has finished.
     */
    String updatev, notes,url;
    TextView walletcoinTv;
    CardView ccheckin, cspin, cplayquiz, cshareern, cblog, cTask3, cTask4, csurvey, cwatchvideos, cadwatch;
    /**
     * Reference to Users/<uid>, used for the count reads and resets and for detaching coinListener
     * in onDestroyView.
     */
    DatabaseReference commonDb;
    /**
     * The listener returned by updatecoin's addValueEventListener; it stays attached until
     * onDestroyView.
     */
    ValueEventListener coinListener;
    private RewardedVideoAd mAd;
    /**
     * Loaded once by UpdateSpinquizCount and not refreshed by the live balance listener.
     * quizIntent and spinIntent compare them against 50.
     */
    int spincount, quizcount; // el get count of spin and quiz daily..
    /**
     * Coins added per credit by rewardtheuser and by the interstitial close handler. checkin sets
     * it to 500 again before it credits.
     */
    int reward = 500;
    com.google.android.gms.ads.AdView madview;
    AdView fbadview;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    InterstitialAd fbinterstitialAd;
    /**
     * Taken from the activity intent in onCreateView and passed on as extras to every task
     * activity this screen starts.
     */
    String adType, bannerId, interstitialId, rewardId; // el get type of ad admob or facebok and ids


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.homelayout, container, false);

        // Any of these extras may be absent. The ad setup below runs only when bannerId is
        // present.
        adType = getActivity().getIntent().getStringExtra("adtype");//el get adtype and ids from the activity intent
        bannerId = getActivity().getIntent().getStringExtra("bannerId");
        interstitialId = getActivity().getIntent().getStringExtra("interstitialId");
        rewardId = getActivity().getIntent().getStringExtra("rewardId");

        // Calls getUid on the current user, so this screen expects someone to be signed in
        // already.
        commonDb = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());


        ccheckin = (CardView) view.findViewById(R.id.checkintaskcard);
        cspin = (CardView) view.findViewById(R.id.spincard);
        cplayquiz = (CardView) view.findViewById(R.id.quizcard);
        cshareern = (CardView) view.findViewById(R.id.sharecard);
        walletcoinTv = (TextView) view.findViewById(R.id.pointbtn);
        cblog = (CardView) view.findViewById(R.id.blogcard);
        cTask3 = (CardView) view.findViewById(R.id.task3);
        cTask4 = (CardView) view.findViewById(R.id.task4);
        csurvey = (CardView) view.findViewById(R.id.surveycard);


        // All three calls start asynchronous Firebase reads. The fields they fill keep their
        // defaults until the callbacks arrive.
        CheckUpdate(); // el for checking update
        updatecoin();


        // Shows a non-cancelable progress dialog until the count read succeeds or fails.
        UpdateSpinquizCount(); // el to get the spin and quiz count of the users

        // Ad objects are created only on this path. mAd and interstitialAd stay null otherwise.
        if (bannerId != null) {

            if (adType.equals("admob")) {

                //admob config here and loading admob ads
                MobileAds.initialize(getContext(), bannerId);
                final AdRequest adRequest = new AdRequest.Builder().build();
                // This fragment receives the rewarded-video callbacks. No video is loaded here;
                // loadRewardedVideoAd runs from onRewardedVideoAdClosed.
                mAd = MobileAds.getRewardedVideoAdInstance(getContext());
                mAd.setRewardedVideoAdListener(this);
                interstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
                interstitialAd.setAdUnitId(interstitialId);
                // First interstitial request. onAdClosed asks for a new one after each close so
                // another ad can be ready.
                interstitialAd.loadAd(new AdRequest.Builder().build());

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("Please wait..");
                        progressDialog.getActionBar();
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        String rid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(rid).child("walletcoin");
                        mref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The balance is stored as a decimal string. For example, "1200"
                                // with reward 500 becomes 1700 and is written back as "1700".
                                // parseInt throws if the node is missing or not numeric.
                                Integer currentR = Integer.parseInt(dataSnapshot.getValue(String.class));
                                currentR = currentR + reward;
                                String rews = String.valueOf(currentR);
                                // The read and the write are separate operations, so another
                                // change to walletcoin made between them is overwritten.
                                mref.setValue(rews);
                                progressDialog.cancel();
                                Toast.makeText(getContext(), "Rewards added", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                progressDialog.cancel();
                                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                            }
                        });
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });

            } else if (adType.equals("facebook")) {
            }
        }


        // Daily check-in card; checkin applies the 24-hour gate.
        ccheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkin();
            }
        });

        // The quiz card goes through quizIntent, which handles the reset window and the 50-play
        // limit.
        cplayquiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizIntent();
            }
        });


        // Opens TaskListActivity with the same four ad extras that the other task cards pass on.
        cblog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TaskListActivity.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });


        // The spin card goes through spinIntent, which uses the same gate as the quiz card but
        // with spincount.
        cspin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinIntent();
            }
        });

        // Opens OfferwallActivity and passes on the ad settings.
        cshareern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OfferwallActivity.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });








        cTask3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),TaskThree.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });


        // Found in the layout here and kept only as a local, because no other code refers to it.
        CardView cs=(CardView) view.findViewById(R.id.superofferwall);
        cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),OfferWall.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });


        // Opens PlayMaths with the ad extras; it has no gate, like the other plain task cards.
        cTask4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),PlayMaths.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });



        csurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),ServayActivity.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops later balance changes from writing into walletcoinTv after the view is
        // gone.
        commonDb.removeEventListener(coinListener);
    }

    /**
     * Attaches a live listener to the user node, so every change under it refreshes the balance
     * text and the cached check-in and reset hours.
     */
    public void updatecoin() {
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        coinListener = dbref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String walletcoin = dataSnapshot.child("walletcoin").getValue(String.class);
                String lastcheck = dataSnapshot.child("lastcheckout").getValue(String.class);
                // Unlike lastreset, there is no default here: Long.valueOf fails if the
                // lastcheckout node is missing.
                lastcheckout = Long.valueOf(lastcheck);
                String lastres = dataSnapshot.child("lastreset").getValue(String.class);
                lastreset = lastres == null ? 0 : Long.valueOf(lastres);
                walletcoinTv.setText(walletcoin);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Asks for the next rewarded video once the current one is closed.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The SDK reports the reward as earned, and the user gets the reward field's amount, not
        // the amount in rewardItem.
        rewardtheuser();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    /**
     * Loads only for admob, and only when no video is already loaded, so no second request is made
     * while one is ready.
     */
    private void loadRewardedVideoAd() {
        //loading the ads
        if (adType.equals("admob")) {
            if (!mAd.isLoaded()) {
                mAd.loadAd(rewardId, new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Credits reward coins to walletcoin and shows a blocking progress dialog until the read
     * completes or fails.
     */
    public void rewardtheuser() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.getActionBar();
        progressDialog.setCancelable(false);
        progressDialog.show();
        String rid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference mref = FirebaseDatabase.getInstance().getReference("Users").child(rid).child("walletcoin");
        mref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Integer currentR = Integer.parseInt(dataSnapshot.getValue(String.class));
                currentR = currentR + reward;
                String rews = String.valueOf(currentR);
                mref.setValue(rews);
                progressDialog.cancel();
                Toast.makeText(getContext(), "Rewards added", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }


    // Following two methods are for the daily check in
    public void checkin() {
        // Integer division gives whole hours since the epoch. For example, 1,800,000,000,000 ms /
        // 3,600,000 = 500000.
        long currenthour = System.currentTimeMillis() / 3600000; // current time in hours
        // A difference above 23 means at least 24 whole hours. With lastcheckout 500000, hour
        // 500024 gives 24 and passes, while hour 500023 gives 23 and is refused.
        if ((currenthour - lastcheckout) > 23) {
            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            // The new hour is written before crediting. The live listener then pushes it back into
            // lastcheckout, which blocks a quick second check-in.
            dbref.child("lastcheckout").setValue(String.valueOf(currenthour));
            reward = 500;
            rewardtheuser();
            knock();
        } else {
            // Hours left = 24 − elapsed. For example, elapsed 20 gives 24 − 20 = 4, and elapsed 0
            // gives 24.
            long timeleft = (currenthour - lastcheckout);
            timeleft = timeleft - 24;
            timeleft = -timeleft;
            String t = String.valueOf(timeleft);
            Toast.makeText(getContext(), "Please check this after " + t + " hours", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the congratulation layout after a successful check-in. Its button, or a back press,
     * closes it.
     */
    public void knock() {

        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.congrats);
        Button btn = (Button) dialog.findViewById(R.id.coolbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(true);
    }


    public void quizIntent() {
        long currenthour = System.currentTimeMillis() / 3600000;
        // A difference above 1 means at least two whole hours since the last reset. With lastreset
        // 500000, hour 500001 checks the count and hour 500002 resets.
        if ((currenthour - lastreset) > 1) {
            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            dbref.child("lastreset").setValue(String.valueOf(currenthour));
            // This clears both counts in the database, but the local spincount and quizcount
            // fields keep their old values until UpdateSpinquizCount runs again.
            commonDb.child("spincount").setValue("0");
            commonDb.child("quizcount").setValue("0");

            Intent intent = new Intent(getContext(), QuizActivity.class);
            intent.putExtra("adtype", adType);
            intent.putExtra("bannerId", bannerId);
            intent.putExtra("interstitialId", interstitialId);
            intent.putExtra("rewardId", rewardId);
            startActivity(intent);
        } else {
            // Inside the window, up to 49 recorded plays still let the quiz open. From 50 on, the
            // user gets the toast and the completion dialog.
            if (quizcount < 50) {
                Intent intent = new Intent(getContext(), QuizActivity.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), "Please check this after " + "1" + " hour ", Toast.LENGTH_SHORT).show();
                Quizdialogue();
            }
        }
    }

    /**
     * One read of the user node. It creates both counts as "0" when spincount is missing;
     * otherwise it parses both stored strings into the fields.
     */
    public void UpdateSpinquizCount() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Just a Moment...");
        progressDialog.getActionBar();
        progressDialog.setCancelable(false);
        progressDialog.show();
        commonDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only spincount is checked, so in the else branch quizcount must also exist and
                // be numeric for Integer.valueOf to work.
                if (!dataSnapshot.child("spincount").exists()) {
                    commonDb.child("spincount").setValue("0");
                    commonDb.child("quizcount").setValue("0");
                    progressDialog.dismiss();
                } else {
                    String spin = dataSnapshot.child("spincount").getValue(String.class);
                    String quiz = dataSnapshot.child("quizcount").getValue(String.class);
                    spincount = Integer.valueOf(spin);
                    quizcount = Integer.valueOf(quiz);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure the counts keep their previous values, which are 0 on first load, and
                // the progress dialog is dismissed.
                Toast.makeText(getContext(), "Please Try again", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same reset window as quizIntent. A reset also clears quizcount, so the spin and quiz limits
     * share one reset time.
     */
    public void spinIntent() {
        long currenthour = System.currentTimeMillis() / 3600000;
        if ((currenthour - lastreset) > 1) {
            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            dbref.child("lastreset").setValue(String.valueOf(currenthour));
            commonDb.child("spincount").setValue("0");
            commonDb.child("quizcount").setValue("0");
            Intent intent = new Intent(getContext(), SpinActivity.class);
            intent.putExtra("adtype", adType);
            intent.putExtra("bannerId", bannerId);
            intent.putExtra("interstitialId", interstitialId);
            intent.putExtra("rewardId", rewardId);
            startActivity(intent);
        } else {
            // Fewer than 50 spins recorded since the reset lets SpinActivity open; otherwise the
            // limit dialog is shown.
            if (spincount < 50) {
                Intent intent = new Intent(getContext(), SpinActivity.class);
                intent.putExtra("adtype", adType);
                intent.putExtra("bannerId", bannerId);
                intent.putExtra("interstitialId", interstitialId);
                intent.putExtra("rewardId", rewardId);
                startActivity(intent);

            } else {
                Toast.makeText(getContext(), "Please check this after " + "1" + " hour ", Toast.LENGTH_SHORT).show();
                Spindialog();

            }
        }
    }


    /**
     * Tells the user the quiz limit has been reached. It has one button that only dismisses it.
     */
    public void Quizdialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Task Completed!");
        builder.setIcon(R.drawable.ic_check_circle_black_24dp);
        builder.setMessage(R.string.dialogueClosequiz).setPositiveButton("Ok, I understand", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Spin counterpart of Quizdialogue, with its own message resource.
     */
    public void Spindialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Task Completed! ");
        builder.setIcon(R.drawable.ic_check_circle_black_24dp);
        builder.setMessage(R.string.dialogueClosespin).setPositiveButton("Ok, I understand", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Reads Appsetting once. If its version string differs from "3", it shows a non-cancelable
     * dialog whose button opens the stored app url.
     */
    public void CheckUpdate() {
        DatabaseReference dref = FirebaseDatabase.getInstance().getReference("Appsetting");
        dref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    updatev = dataSnapshot.child("version").getValue(String.class);
                    notes = dataSnapshot.child("updatenotes").getValue(String.class);
                    url=dataSnapshot.child("appurl").getValue(String.class);
                    // The version node must exist, because equals is called on it. The getContext
                    // check skips the dialog when the fragment has been detached before the
                    // callback arrives.
                    if(!updatev.equals("3") && getContext() != null)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Update Available");
                        builder.setMessage(notes);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Action", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the stored url with whatever app handles ACTION_VIEW for
                                // it.
                                Intent in=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(in);
                            }
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
