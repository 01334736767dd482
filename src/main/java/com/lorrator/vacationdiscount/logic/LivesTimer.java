/*
 * Declares a package-private init that takes two timer labels and three layouts; its body does
 * nothing.
 */
package com.lorrator.vacationdiscount.logic;

import android.widget.LinearLayout;
import android.widget.TextView;

public class LivesTimer {
    static void init(TextView labelTimer, TextView labelTimerToHint, LinearLayout layoutTimer, LinearLayout layoutHintTimer, final LinearLayout layoutFreeEpisodes) {
    }
}
