/*
 * Base screen that applies the app's locale and ties background music, scheduled notifications and
 * session analytics to whether the app is in front. The isChangingActivity flag lets onPause tell
 * a move to another of the app's screens apart from leaving the app. On such a move, music keeps
 * playing and no notifications are created.
 */
package com.lorrator.vacationdiscount;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrator.vacationdiscount.logic.NotificationCreator;
import com.lorrator.vacationdiscount.logic.Sound;
import com.lorrator.vacationdiscount.logic.UserAnalytics;
import com.lorrator.vacationdiscount.logic.Utils;

import java.util.Date;

public class RActivity extends AppCompatActivity {

    boolean isChangingActivity;

    @Override
    protected void attachBaseContext(Context base) {
        base = Utils.setLocale(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isChangingActivity = false;
        Sound.playBackgroundMusic();
        NotificationCreator.cancelAllNotifications();
        UserAnalytics.sessionStartDate = new Date();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set by startActivity or finish before the pause arrives, while the analytics
        // data is saved on every pause.
        if(!this.isChangingActivity) {
            Sound.pauseBackgroundMusic();
            NotificationCreator.createAll();
        }
        UserAnalytics.saveData();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.isChangingActivity = true;
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing any screen but MainActivity counts as an in-app move, while finishing
        // MainActivity pauses the music on the next onPause.
        this.isChangingActivity = !this.getClass().equals(MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Sound.playButtonTapSound();
    }
}
