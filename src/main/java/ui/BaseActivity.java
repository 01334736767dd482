/*
 * Base screen for the game's activities that applies the chosen language to each context and keeps
 * music, notifications and play statistics in step with the screen lifecycle. startActivity and
 * finish set a flag that onPause reads to tell a switch to another screen of the app from leaving
 * the app. On a switch, music keeps playing and no notifications are scheduled. onResume clears
 * the flag again.
 */
package ui;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrator.vacationdiscount.MainActivity;
import com.lorrator.vacationdiscount.logic.GameApp;
import com.lorrator.vacationdiscount.logic.NotificationCreator;

import app.game.PlayStats;
import app.game.SoundManager;

import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    boolean isSecondaryScreen;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(GameApp.wrapWithLanguage(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing any activity other than MainActivity sets the flag, so the following onPause
        // treats it as a screen switch. Finishing MainActivity clears the flag, so music pauses.
        isSecondaryScreen = getClass() != MainActivity.class;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoundManager.playButtonTap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Останавливаем мелодию только в том случае, когда приложение закрыто
        if (!isSecondaryScreen) {
            SoundManager.pauseMusic();
            NotificationCreator.scheduleNotifications();
        }
        // Save the statistics of the game session
        PlayStats.saveStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSecondaryScreen = false;
        SoundManager.syncMusic();
        NotificationCreator.cancelNotifications();
        // Запоминаем время возобновления
        PlayStats.lastUpdate = new Date();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The flag is set once the launch request returns, before this activity's onPause runs, so
        // launching another screen keeps the music going.
        isSecondaryScreen = true;
    }
}
