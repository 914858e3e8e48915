/*
 * Stand-in for Pollfish, a survey service: initWith puts a small "Survey" indicator on the
 * activity; tapping it completes a survey and tells the activity when it listens for that.
 */
package com.pollfish.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;

public class PollFish {
    private static final String INDICATOR = "pollfish_indicator";

    public static void initWith(Activity activity, Params params) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View old = content.findViewWithTag(INDICATOR);
        if (old != null) content.removeView(old);

        Button indicator = new Button(activity);
        indicator.setTag(INDICATOR);
        indicator.setText("Survey");
        // A tap completes a survey at once, unlike Pollfish, where the user answers one first.
        indicator.setOnClickListener(v -> {
            if (activity instanceof PollfishCompletedSurveyListener) {
                ((PollfishCompletedSurveyListener) activity).onPollfishSurveyCompleted(new SurveyInfo());
            }
        });
        content.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, params.position.gravity));
    }

    public static class Params {
        final Position position;

        Params(Position position) {
            this.position = position;
        }
    }

    public static class ParamsBuilder {
        private Position position = Position.MIDDLE_RIGHT;

        /**
         * Pollfish uses the API key to identify the app; this stub ignores it.
         */
        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder indicatorPosition(Position position) {
            this.position = position;
            return this;
        }

        public Params build() {
            return new Params(position);
        }
    }
}
