/*
 * Runs an endless multiple-choice quiz from three string-array resources, with the live wallet
 * balance shown above it. questions has one entry per question, choiceTexts has four consecutive
 * entries per question, and answers has the correct text per question. A tap compares the tapped
 * button's label with the answer and records the attempt. A right answer also credits the reward,
 * and then the quiz moves to the next question, cycling back to the first. The wallet listener
 * attached in onCreate is detached in onDestroy.
 */
package com.evrinex.earncashonline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ValueEventListener;

public class QuizActivity extends AppCompatActivity {
    TextView walletcoinTv, questionTv;
    ValueEventListener creditsListener;
    /**
     * There are four buttons, and showQuestion's indexing into choiceTexts depends on this length.
     */
    Button[] choices = new Button[4];
    String[] questions, choiceTexts, answers;
    /**
     * Index of the question on screen; it wraps to 0 after the last one.
     */
    int current = 0;
    int reward = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        questions = getResources().getStringArray(R.array.quiz_questions);
        choiceTexts = getResources().getStringArray(R.array.quiz_choices);
        answers = getResources().getStringArray(R.array.quiz_answers);

        walletcoinTv = findViewById(R.id.coins);
        questionTv = findViewById(R.id.question);
        choices[0] = findViewById(R.id.choice1);
        choices[1] = findViewById(R.id.choice2);
        choices[2] = findViewById(R.id.choice3);
        choices[3] = findViewById(R.id.choice4);
        creditsListener = Account.showCredits(walletcoinTv);

        // The final loop variable lets each listener read its own button's label at tap time.
        for (final Button choice : choices) {
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(choice.getText().toString());
                }
            });
        }
        showQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Account.stopCredits(creditsListener);
    }

    public void showQuestion() {
        questionTv.setText(questions[current]);
        for (int i = 0; i < choices.length; i++) {
            // Example: question 2 fills the four buttons from choiceTexts[8] through
            // choiceTexts[11].
            choices[i].setText(choiceTexts[current * choices.length + i]);
        }
    }

    // every answer counts in quizcount; a right one earns the reward
    public void answer(String choice) {
        Account.count("quizcount");
        // The match is on exact label text, so each answers entry must equal one of its question's
        // four choices character for character.
        if (choice.equals(answers[current])) {
            Toast.makeText(this, "Correct", Toast.LENGTH_SHORT).show();
            Account.credit(this, reward);
        } else {
            Toast.makeText(this, "Wrong, the answer is " + answers[current], Toast.LENGTH_SHORT).show();
        }
        // With 5 questions, current goes from 4 back to 0.
        current = (current + 1) % questions.length;
        showQuestion();
    }
}
