/*
 * Checks the home screen's daily check-in and the fifty-per-period limits on spins and quizzes.
 * Check-in times and reset times are stored as numbers from hourNow, so a test can move them into
 * the past by subtracting hours. A check-in pays 500 once a full day has passed. Once an hour has
 * passed since the last reset, the spin and quiz counts start again at zero.
 */
package com.evrinex.earncashonline;

import static com.evrinex.earncashonline.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void checkInAfterADayCreditsFiveHundredAndCongratulates() {
        MainActivity main = launch();
        tap(main, R.id.checkintaskcard);
        // 1700 is the starting 1200 plus the 500 check-in reward, and the check-in hour is saved
        // as lastcheckout.
        assertEquals("1700", value("Users/user1/walletcoin"));
        assertEquals(String.valueOf(hourNow()), value("Users/user1/lastcheckout"));
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(congrats.isShowing());
        congrats.findViewById(R.id.coolbutton).performClick();
        assertFalse(congrats.isShowing());
    }

    @Test
    public void checkInWithinADayTellsTheHoursLeft() {
        set("Users/user1/lastcheckout", String.valueOf(hourNow() - 5));
        MainActivity main = launch();
        tap(main, R.id.checkintaskcard);
        assertEquals("Please check this after 19 hours", ShadowToast.getTextOfLatestToast());
        assertEquals("1200", value("Users/user1/walletcoin"));
    }

    private static void assertLimitDialog(MainActivity main, int card, int message) {
        // A null intent from tap means the card started no screen and showed the limit dialog
        // instead.
        assertNull(tap(main, card));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(message), shadowOf(limit).getMessage().toString());
    }

    @Test
    public void spinAndQuizOpenBelowFiftyAndShowTheLimitAtFifty() {
        set("Users/user1/lastreset", String.valueOf(hourNow()));
        set("Users/user1/spincount", "49");
        set("Users/user1/quizcount", "50");
        MainActivity main = launch();
        assertEquals(SpinActivity.class.getName(), tap(main, R.id.spincard).getComponent().getClassName());
        assertLimitDialog(main, R.id.quizcard, R.string.dialogueClosequiz);

        set("Users/user1/spincount", "50");
        set("Users/user1/quizcount", "49");
        main = launch();
        assertEquals(QuizActivity.class.getName(), tap(main, R.id.quizcard).getComponent().getClassName());
        assertLimitDialog(main, R.id.spincard, R.string.dialogueClosespin);
    }

    @Test
    public void anHourAfterTheLastResetTheCountsStartAgainAndCheckInStaysDue() {
        set("Users/user1/lastreset", String.valueOf(hourNow() - 2));
        set("Users/user1/spincount", "50");
        MainActivity main = launch();
        Intent spin = tap(main, R.id.spincard);
        assertEquals(SpinActivity.class.getName(), spin.getComponent().getClassName());
        assertEquals("0", value("Users/user1/spincount"));

        tap(main, R.id.checkintaskcard); // the reset leaves the check-in due
        assertEquals("1700", value("Users/user1/walletcoin"));

        set("Users/user1/lastcheckout", String.valueOf(hourNow() - 24));
        set("Users/user1/lastreset", String.valueOf(hourNow() - 2));
        set("Users/user1/spincount", "50");
        tap(main, R.id.checkintaskcard); // and the check-in leaves the counts' hour alone
        assertEquals("2200", value("Users/user1/walletcoin"));
        // The spin opens even though the count is 50, because the reset is still due and runs when
        // the card is tapped.
        assertEquals(SpinActivity.class.getName(), tap(main, R.id.spincard).getComponent().getClassName());
    }
}
