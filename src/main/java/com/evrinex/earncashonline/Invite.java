/*
 * Shows the signed-in user's coin balance, referral code and list of sent invites, and lets the
 * user share a referral message. onCreateView binds the views and starts three database reads.
 * updatecoin keeps a live listener on Users/<uid> that fills the balance and refercode.
 * UpdatereferCoin reads Appsetting once to fill refercoin, referText and givercredit. A
 * FirebaseRecyclerAdapter lists Users/<uid>/invites. Both share buttons need refercode and
 * referText from those asynchronous callbacks and do nothing until both have arrived, and
 * onDestroyView detaches the coin listener and the adapter.
 */
package com.evrinex.earncashonline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Invite extends Fragment {

    /**
     * These are filled only by database callbacks, so refercode and referText stay null until
     * their reads complete, and the share handlers test for that.
     */
    String email,refercode,referText,givercredit,adcount;
    Button share,facebookShare;
    private StaggeredGridLayoutManager mLayoutManager;
    private LinearLayout history_layout;
    /**
     * Set by UpdatereferCoin and put into the share text, where string concatenation would insert
     * the word null if Appsetting has no refercoin child.
     */
    String refercoin;
    private TextView history_stat;
    private RecyclerView mRecyclerView;
    private ProgressBar history_progress;

    TextView walletcoinTv,refercodeTv;
    TextView shareTextview;
    /**
     * Keeps the listener returned by addValueEventListener so onDestroyView can hand the same
     * object back for removal.
     */
    ValueEventListener coinListener;
    /**
     * Kept as a field so onDestroyView can call cleanup on the adapter built in onCreateView.
     */
    FirebaseRecyclerAdapter adapter;
    private String desc;

    /**
     * Holds the three TextViews of one refersingleelement row; the adapter is given this class and
     * creates one holder per visible row.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView email;
        TextView status;

        public MovieViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.timeTv);
            email = (TextView) v.findViewById(R.id.emailofreciver);
            status = (TextView) v.findViewById(R.id.statusTv);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it itself.
        View view= inflater.inflate(R.layout.fragment_invite, container, false);
        walletcoinTv=(TextView)view.findViewById(R.id.coins);
        share=(Button)view.findViewById(R.id.invitebutton);
        refercodeTv=(TextView)view.findViewById(R.id.referralcode);
        shareTextview=(TextView)view.findViewById(R.id.sharetext);
        history_layout = (LinearLayout)view.findViewById(R.id.req2);
        history_stat = (TextView)view.findViewById(R.id.refer_history_stat);
        facebookShare=(Button)view.findViewById(R.id.shareonfacebook);
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        // Both calls return at once; their results land in fields later, so nothing below can rely
        // on those fields being set yet.
        updatecoin();
        UpdatereferCoin();
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invite();

            }
        });
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns silently until both the user node and Appsetting have been read.
                if (referText == null || refercode == null) return;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                String appPackageName = getContext().getPackageName();
                String strAppLink = "";
                try {
                    strAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
                } catch (ActivityNotFoundException anfe) {
                    strAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
                }
                // With referText "Join", refercode "AB12" and refercoin "50" this builds "Join use
                // my refer code  AB12 to get 50 Credits", with two spaces kept before the code; a
                // space and the store link follow it in EXTRA_TEXT.
                String shareString = referText+" use my refer code  "+refercode+" to get "
                        + refercoin + " Credits";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString + " " + strAppLink);
                shareIntent.setType("text/plain");
                // setPackage limits the intent to one installed app, and startActivity throws
                // ActivityNotFoundException when no app with that package handles ACTION_SEND.
                shareIntent.setPackage("com.facebook.katana");
                startActivity(shareIntent);
            }});
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        history_progress = (ProgressBar) view.findViewById(R.id.tv_no_movies);
        history_stat = (TextView)view.findViewById(R.id.refer_history_stat);
        history_layout = (LinearLayout)view.findViewById(R.id.req2);
        // A signed-in user is required, because getCurrentUser returns null without one and getUid
        // would then throw.
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String currentUserId=currentFirebaseUser.getUid();
        if (mRecyclerView != null)
            mRecyclerView.setHasFixedSize(true);
        // A one-time check chooses between the empty-history message and the list; it is not live,
        // so an invite added later is shown only through populateViewHolder.
        databaseReference.child("Users").child(currentUserId).child("invites").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()) {
                    history_stat.setVisibility(View.VISIBLE);
                    history_layout.setVisibility(View.GONE);
                }
                else{
                    history_stat.setVisibility(View.GONE);
                    history_layout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // One span with orientation 1 (VERTICAL), which gives a single vertical column.
        mLayoutManager = new StaggeredGridLayoutManager(1,1);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Watches the invites node live, turns each child into a ReferModel and binds it to a row.
        adapter = new FirebaseRecyclerAdapter<ReferModel, MovieViewHolder>(
                ReferModel.class,
                R.layout.refersingleelement,
                MovieViewHolder.class,
                databaseReference.child("Users").child(currentUserId).child("invites")) {

            @Override
            protected void populateViewHolder(final MovieViewHolder viewHolder, ReferModel model, int position) {
                // The first bound row hides the progress bar and reveals the list; later rows skip
                // this because the bar is already gone.
                if (history_progress.getVisibility() == View.VISIBLE) {
                    history_progress.setVisibility(View.GONE);
                    history_layout.setVisibility(View.VISIBLE);
                }
                viewHolder.email.setText(model.getEmail());
                viewHolder.date.setText(model.getDate());
                viewHolder.status.setText(model.getStatus());

            }
        };
        mRecyclerView.setAdapter(adapter);

        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached here rather than in onDestroy because the listener writes into views of the
        // hierarchy being destroyed.
        Account.user().removeEventListener(coinListener);
        // Stops the adapter's own database listener, which would otherwise keep delivering rows to
        // a dead RecyclerView.
        adapter.cleanup();
    }
    /**
     * Attaches a live listener to the whole Users/<uid> node, so any change to that node redraws
     * the balance and the referral code; each value is read as a String.
     */
    public void updatecoin(){
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String currentFirebaseUserId=currentFirebaseUser.getUid();
        DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference("Users");
        DatabaseReference getCoin=  databaseReference.child(currentFirebaseUserId);
        coinListener=getCoin.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String coins=dataSnapshot.child("walletcoin").getValue(String.class);
                walletcoinTv.setText(coins);
                email=dataSnapshot.child("email").getValue(String.class);
                refercode=dataSnapshot.child("promocode").getValue(String.class);
                refercodeTv.setText(refercode);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    /**
     * Builds the same referral text as the dedicated share button but joins the link with a
     * newline, and sends it through the system picker with a fixed subject.
     */
    public void invite(){
        if (referText == null || refercode == null) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String appPackageName = getContext().getPackageName();
        String strAppLink = "";
        try {
            strAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
        } catch (ActivityNotFoundException anfe) {
            strAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
        }
        String shareString = referText+" use my refer code  "+refercode+" to get "
                + refercoin + " Credits\n" + strAppLink;
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Task App  App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        // createChooser makes the picker appear on every share instead of using a remembered
        // default app.
        startActivity(Intent.createChooser(shareIntent, "Share with.."));}
    /**
     * Reads Appsetting once; with refercoin "50" and givercredit "100" the label reads
     * "...instantly receive  +50 Credits." and then on a new line "...you will receive +100
     * Credits".
     */
    public void UpdatereferCoin(){
        DatabaseReference dref = FirebaseDatabase.getInstance().getReference();
        dref.child("Appsetting").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                refercoin=dataSnapshot.child("refercoin").getValue(String.class);
                referText=dataSnapshot.child("refertext").getValue(String.class);
                givercredit=dataSnapshot.child("givercredit").getValue(String.class);
                shareTextview.setText("Invite your friend, he will instantly receive  +"+
                        refercoin + " Credits."+
                        "\nWhen he request first payment, you will receive +"+
                        givercredit + " Credits");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getContext(), "Something is Wrong. Retry", Toast.LENGTH_SHORT).show();
            }
        });}
}
