/*
 * Runs each earning screen inside a Robolectric test app and checks how it pays out. Most tests
 * open a screen from its home card, act on it through the shared TestSupport helpers and then read
 * both the screen's views and the stored values under Users/user1. A fresh user has 1200 coins, so
 * each expected total is 1200 plus the reward for that screen. The maths tests share three
 * helpers: rightChoice finds the answer, answerMaths taps it and returns the claim dialog, and
 * claim types in the reward and submits it.
 */
package com.evrinex.earncashonline;

import static com.evrinex.earncashonline.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarnScreensTest {

    /**
     * Reads a view's text as a plain String so that tests can compare it with assertEquals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests use the intent that tap returns for the card as the one to start, so the screen
     * opens with the same extras that the home card sends.
     */
    private static <T extends Activity> T openFromHome(int card) throws Exception {
        return start(tap(launch(), card));
    }

    @Test
    public void aSpinCreditsThePrizeAndCountsTheSpin() throws Exception {
        SpinActivity spin = openFromHome(R.id.spincard);
        assertEquals("1200", text(spin, R.id.coins));
        tap(spin, R.id.spin);
        // Drops every non-digit from the result text, so text such as "You won 50" leaves 50.
        int prize = Integer.parseInt(text(spin, R.id.result).replaceAll("\\D", ""));
        // The prize only has to appear somewhere in the printed spin_values array.
        assertTrue(java.util.Arrays.toString(spin.getResources().getIntArray(R.array.spin_values)).contains(String.valueOf(prize)));
        assertEquals(String.valueOf(1200 + prize), text(spin, R.id.coins));
        assertEquals("1", value("Users/user1/spincount"));
    }

    @Test
    public void aQuizAnswerCountsAndOnlyARightOneCredits() throws Exception {
        QuizActivity quiz = openFromHome(R.id.quizcard);
        assertEquals("What is the capital of France?", text(quiz, R.id.question));
        tap(quiz, R.id.choice1); // Paris
        assertTrue(ShadowToast.showedToast("Correct"));
        // 1210 is 1200 plus 10 for one right answer.
        assertEquals("1210", value("Users/user1/walletcoin"));
        assertEquals("How many days are in a week?", text(quiz, R.id.question));

        tap(quiz, R.id.choice1); // 5
        assertEquals("Wrong, the answer is 7", ShadowToast.getTextOfLatestToast());
        assertEquals("1210", value("Users/user1/walletcoin"));
        assertEquals("2", value("Users/user1/quizcount"));
    }

    /** The choice that shows the sum. */
    private static int rightChoice(PlayMaths maths) {
        // The right answer is the sum of var1 and var2, written as text so it can be matched
        // against each choice's label.
        String sum = String.valueOf(Integer.parseInt(text(maths, R.id.var1)) + Integer.parseInt(text(maths, R.id.var2)));
        int right = 0;
        for (int choice : new int[] {R.id.var3, R.id.var4, R.id.var5, R.id.var6}) {
            // Keeps the last choice that matches; if no choice shows the sum, the method returns
            // 0.
            if (text(maths, choice).equals(sum)) right = choice;
        }
        return right;
    }

    /** Taps the choice that shows the sum; returns the claim dialog. */
    private static Dialog answerMaths(PlayMaths maths) {
        tap(maths, rightChoice(maths));
        // The result is shown in a design-library snackbar, so its text is found by that library's
        // id.
        assertEquals("Correct", text(maths, android.support.design.R.id.snackbar_text));
        return ShadowDialog.getLatestDialog();
    }

    private static int claim(Dialog dialog) {
        // The expected reward is read from the dialog itself, so the test does not depend on the
        // reward value.
        int reward = Integer.parseInt(((TextView) dialog.findViewById(R.id.coin)).getText().toString());
        ((EditText) dialog.findViewById(R.id.verifyReward)).setText(String.valueOf(reward));
        dialog.findViewById(R.id.claim).performClick();
        // Runs the main looper so the claim's queued work finishes before the caller checks any
        // stored values.
        idle();
        return reward;
    }

    @Test
    public void mathsRightAnswerClaimsThroughTheLoadedInterstitial() throws Exception {
        PlayMaths maths = openFromHome(R.id.task4);
        int reward = claim(answerMaths(maths));
        // An adcount of 1 shows the claim went through the interstitial, and the coins view shows
        // 1200 plus the reward.
        assertEquals("1", value("Users/user1/adcount"));
        assertEquals(String.valueOf(1200 + reward), text(maths, R.id.coins));
    }

    @Test
    public void mathsClaimGoesStraightToTheWalletWithoutAnInterstitial() throws Exception {
        // The null interstitialId replaces the id from the home card, so the claim skips the ad,
        // credits the wallet directly and leaves adcount at 0.
        Intent intent = tap(launch(), R.id.task4).putExtra("interstitialId", (String) null);
        PlayMaths maths = start(intent);
        int reward = claim(answerMaths(maths));
        assertEquals(String.valueOf(1200 + reward), value("Users/user1/walletcoin"));
        assertEquals("0", value("Users/user1/adcount"));
    }

    @Test
    public void mathsMovesTheSumRoundAllFourChoices() throws Exception {
        PlayMaths maths = openFromHome(R.id.task4);
        List<Integer> places = new ArrayList<>();
        for (int question = 0; question < 5; question++) {
            places.add(rightChoice(maths));
            answerMaths(maths);
        }
        // Across five questions the sum shows up on var4, var3, var5, var6 and then var4 again, so
        // its place follows a fixed order.
        assertEquals(List.of(R.id.var4, R.id.var3, R.id.var5, R.id.var6, R.id.var4), places);
    }

    @Test
    public void mathsWrongAnswerOrMistypedClaimEarnsNothing() throws Exception {
        PlayMaths maths = openFromHome(R.id.task4);
        tap(maths, R.id.var3); // the sum is on var4 first
        assertEquals("Oh no, Wrong", text(maths, android.support.design.R.id.snackbar_text));

        Dialog dialog = answerMaths(maths);
        String reward = ((TextView) dialog.findViewById(R.id.coin)).getText().toString();
        EditText field = dialog.findViewById(R.id.verifyReward);
        // A typed value of 0 does not match the reward, so the field shows "Enter <reward>", the
        // dialog stays open and the wallet keeps 1200.
        field.setText("0");
        dialog.findViewById(R.id.claim).performClick();
        idle();
        assertEquals("Enter " + reward, field.getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals("1200", value("Users/user1/walletcoin"));
    }

    @Test
    public void aCompletedSurveyCreditsTheSurveyReward() throws Exception {
        ServayActivity survey = openFromHome(R.id.surveycard);
        assertEquals("Available credits: 1200", text(survey, R.id.pointbtn));
        assertEquals("1000 Credits", text(survey, R.id.rewardcoins));
        // The survey indicator has no id, so the test finds it by its view tag.
        Button indicator = survey.getWindow().getDecorView().findViewWithTag("pollfish_indicator");
        indicator.performClick();
        idle();
        // 2200 is 1200 plus the 1000 shown as the survey reward.
        assertEquals("Available credits: 2200", text(survey, R.id.pointbtn));
    }

    @Test
    public void anOfferCardShowsTheInterstitialWhoseDismissalCountsAndCredits() throws Exception {
        OfferwallActivity offers = openFromHome(R.id.sharecard);
        assertEquals("150 CREDITS", text(offers, R.id.offer1credits));
        assertEquals("250 CREDITS", text(offers, R.id.offer2credits));
        offers.findViewById(R.id.fbinteradnew).performClick();
        offers.findViewById(R.id.fbinter).performClick(); // before the next ad has loaded
        assertEquals("No offer right now", ShadowToast.getTextOfLatestToast());
        // Idling lets the first interstitial's dismissal run, which counts one ad view and credits
        // 150, the first card's value. That gives 1350.
        idle();
        assertEquals("1", value("Users/user1/adcount"));
        assertEquals("1350", text(offers, R.id.coins));
    }

    @Test
    public void taskThreeClaimsTheShownRewardOrAsksForIt() throws Exception {
        TaskThree task = openFromHome(R.id.task3);
        String reward = text(task, R.id.coin);
        EditText field = task.findViewById(R.id.verifyReward);
        // With the field still empty, the claim is refused and the field asks for the shown
        // reward.
        tap(task, R.id.claim);
        assertEquals("Enter " + reward, field.getError().toString());

        field.setText(reward);
        tap(task, R.id.claim);
        assertEquals(String.valueOf(1200 + Integer.parseInt(reward)), text(task, R.id.coins));
    }

    @Test
    public void theTaskListOpensEachTaskWithTheAdExtras() throws Exception {
        TaskListActivity list = openFromHome(R.id.blogcard);
        int[] buttons = {R.id.task3, R.id.task4, R.id.survey, R.id.share};
        Class<?>[] screens = {TaskThree.class, PlayMaths.class, ServayActivity.class, OfferwallActivity.class};
        // The buttons and screens arrays are matched by index, so each button is checked against
        // its own target class.
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = tap(list, buttons[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("admob", intent.getStringExtra("adtype"));
            assertEquals("ca-app-pub-1111111111111111/1000000002", intent.getStringExtra("interstitialId"));
        }
    }

    @Test
    public void adSettingsShowBothIdsAndTheButtonsSetTheActiveOne() {
        // The activity is built but not yet created, so a click can be posted before the screen
        // runs.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class);
        RegisterActivity register = controller.get();
        // a tap queued before the screen asks for the settings, so it comes before they arrive
        new Handler(Looper.getMainLooper()).post(() -> register.findViewById(R.id.facebookbtn).performClick());
        controller.setup();
        idle();
        // After setup and idle, the stored active id is still the first one, so the early click
        // changed nothing.
        assertEquals("ca-app-pub-1111111111111111/1000000002", value("Adsetting/interstitial"));
        String his = "ca-app-pub-2222222222222222/2000000002";
        assertEquals("His ad id is: " + his + " \n And Currently active id is \n ca-app-pub-1111111111111111/1000000002",
                text(register, R.id.status));
        // Each button writes its id to Adsetting/interstitial, and the status line ends with the
        // id that is now active.
        tap(register, R.id.facebookbtn);
        assertEquals(his, value("Adsetting/interstitial"));
        assertTrue(text(register, R.id.status).endsWith(" " + his));
        tap(register, R.id.admobbttn);
        assertEquals("ca-app-pub-0000000000000000/0000000000", value("Adsetting/interstitial"));

        String shown = text(register, R.id.status);
        // The screen is destroyed before the stored setting changes, so the next check sees only
        // whatever the screen still shows.
        controller.destroy();
        set("Adsetting/interstitial", his);
        assertEquals(shown, text(register, R.id.status)); // a closed screen no longer follows the settings
    }
}
