/*
 * Checks the main screen as it appears when started from the launcher: its home and invite tabs,
 * the extras each card passes to the next screen, and the update prompt. Tests switch tabs by
 * tapping invitebar and homebutton, and read each tab's views after the switch. The share tests
 * read the intents that tap returns without starting them.
 */
package com.evrinex.earncashonline;

import static com.evrinex.earncashonline.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartShowsHomeAndSwitchesToInviteAndBack() {
        MainActivity main = launch();
        assertEquals("1200", ((TextView) main.findViewById(R.id.pointbtn)).getText().toString());
        assertEquals("ca-app-pub-1111111111111111/1000000002", main.getIntent().getStringExtra("interstitialId"));

        tap(main, R.id.invitebar);
        // The invite tab replaces the home content, so the home screen's pointbtn is no longer
        // found.
        assertNull(main.findViewById(R.id.pointbtn));
        assertEquals("EARN1200", ((TextView) main.findViewById(R.id.referralcode)).getText().toString());

        tap(main, R.id.homebutton);
        assertEquals("1200", ((TextView) main.findViewById(R.id.pointbtn)).getText().toString());
    }

    @Test
    public void eachHomeCardOpensItsScreenWithTheAdExtras() {
        set("Users/user1/lastreset", String.valueOf(hourNow()));
        MainActivity main = launch();
        int[] cards = {R.id.spincard, R.id.quizcard, R.id.blogcard, R.id.task3, R.id.task4, R.id.surveycard, R.id.sharecard, R.id.superofferwall};
        // Matched by index with cards, so each card is checked against its own screen class and
        // the same four extras.
        Class<?>[] screens = {SpinActivity.class, QuizActivity.class, TaskListActivity.class, TaskThree.class, PlayMaths.class,
                ServayActivity.class, OfferwallActivity.class, OfferWall.class};
        for (int i = 0; i < cards.length; i++) {
            Intent intent = tap(main, cards[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("admob", intent.getStringExtra("adtype"));
            assertEquals("ca-app-pub-1111111111111111/1000000001", intent.getStringExtra("bannerId"));
            assertEquals("ca-app-pub-1111111111111111/1000000002", intent.getStringExtra("interstitialId"));
            assertEquals("ca-app-pub-1111111111111111/1000000003", intent.getStringExtra("rewardId"));
        }
    }

    @Test
    public void updateDialogOnlyWhenTheVersionIsNotThree() {
        launch();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the dismissed "Just a Moment..."

        set("Appsetting/version", "4");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("A new version is available with more tasks.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void inviteListsTheHistoryOrSaysThereIsNone() {
        MainActivity main = launch();
        tap(main, R.id.invitebar);
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // The RecyclerView only creates its rows once it has been measured and laid out, so
        // getChildAt(0) would be null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        View row = list.getChildAt(0);
        assertEquals("friend@example.com", ((TextView) row.findViewById(R.id.emailofreciver)).getText().toString());
        assertEquals("2026-12-01", ((TextView) row.findViewById(R.id.timeTv)).getText().toString());
        assertEquals("Joined", ((TextView) row.findViewById(R.id.statusTv)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.refer_history_stat).getVisibility());

        set("Users/user1/invites", null);
        tap(main, R.id.homebutton);
        tap(main, R.id.invitebar);
        assertEquals(View.VISIBLE, main.findViewById(R.id.refer_history_stat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.req2).getVisibility());
    }

    @Test
    public void inviteSharesTheReferTextThroughAChooserAndToFacebook() {
        MainActivity main = launch();
        tap(main, R.id.invitebar);
        // The text has to match exactly, including the two spaces before the code.
        String text = "Earn credits with tasks, quizzes and surveys! use my refer code  EARN1200 to get 200 Credits";

        Intent chooser = tap(main, R.id.invitebutton);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the real share intent, whose text starts with the refer text followed
        // by a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + "\n"));

        Intent facebook = tap(main, R.id.shareonfacebook);
        // This share goes to one fixed app package rather than through a chooser, and its text
        // continues after a space instead of a newline.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + " "));
    }

    @Test
    public void backFromTheMathsGameOrTheSurveyReturnsHomeWithTheAdExtras() throws Exception {
        MainActivity main = launch();
        for (int card : new int[] {R.id.task4, R.id.surveycard}) {
            android.app.Activity screen = start(tap(main, card));
            // Pressing Back on these screens starts MainActivity again with the ad extras instead
            // of simply finishing. The test starts that intent to check that the home screen still
            // shows 1200.
            screen.onBackPressed();
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertEquals("admob", back.getStringExtra("adtype"));
            assertEquals("ca-app-pub-1111111111111111/1000000003", back.getStringExtra("rewardId"));
            assertEquals("1200", ((TextView) start(back).findViewById(R.id.pointbtn)).getText().toString());
        }
    }
}
