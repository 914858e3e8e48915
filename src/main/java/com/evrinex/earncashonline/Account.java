/*
 * Static helpers that the screens use to reach the current user's record in the Firebase Realtime
 * Database. user() resolves Users/<uid> from FirebaseAuth on each call, and the other methods work
 * on string-valued children under it. showCredits attaches a live listener and returns it; callers
 * keep that handle in a field from onCreate and pass it to stopCredits in onDestroy. credit and
 * count each do a one-shot read, then write the new value back as a decimal string.
 */
package com.evrinex.earncashonline;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

// The signed-in user's node, Users/<uid>, as the screens show, credit and stop following it.
final class Account {

    /**
     * Needs a signed-in user, because getCurrentUser() is dereferenced directly. The path follows
     * whoever is signed in when the call is made.
     */
    static DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    // keeps the text view showing the wallet's credits, until stopCredits is given the listener
    static ValueEventListener showCredits(final TextView walletcoinTv) {
        // addValueEventListener returns the listener it was given. The listener fires once with
        // the current value and again on each change until it is removed.
        return user().child("walletcoin").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Values are stored as decimal strings, such as "120", and are shown as they are.
                walletcoinTv.setText(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    static void stopCredits(ValueEventListener listener) {
        // Removal matches the listener object, so this must be the exact instance that showCredits
        // returned.
        user().child("walletcoin").removeEventListener(listener);
    }

    // read-add-write of the wallet, as the app's screens do it
    static void credit(final Context context, final int reward) {
        final DatabaseReference mref = user().child("walletcoin");
        mref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Example: a stored "120" with a reward of 10 gives 130.
                Integer total = Integer.parseInt(dataSnapshot.getValue(String.class)) + reward;
                // setValue is asynchronous, so the toast below shows once the write is queued, not
                // once the server confirms it.
                mref.setValue(String.valueOf(total));
                Toast.makeText(context, "Rewards added", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // adds one to a counter of the user, e.g. spincount
    static void count(final String name) {
        final DatabaseReference mref = user().child(name);
        mref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String count = dataSnapshot.getValue(String.class);
                // A missing counter counts as 0, so the first call writes "1". Otherwise "4"
                // becomes "5".
                mref.setValue(String.valueOf((count == null ? 0 : Integer.parseInt(count)) + 1));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
