/*
 * Plays the game's short effects through a SoundPool and loops background music through a
 * MediaPlayer. loadSounds builds both and maps each raw resource id to the sample id SoundPool
 * returns. Each playback and music entry point calls it first when its objects are null, so the
 * first use loads everything. Effect methods play only when GameState's soundOn is set, and
 * syncMusic starts or stops music to match musicOn.
 */
package app.game;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.logic.GameApp;

import java.util.HashMap;

public class SoundManager {
    static SoundPool soundPool;
    static MediaPlayer musicPlayer;
    /**
     * Keys are R.raw ids and values are SoundPool sample ids; playSound looks effects up here.
     */
    static HashMap<Integer, Integer> soundIds;

    public static void loadSounds() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();

        soundIds = new HashMap<>(9);
        // Loading is asynchronous, so a play issued before a sample finishes loading makes no
        // sound.
        soundIds.put(R.raw.msg_hero, soundPool.load(GameApp.context, R.raw.msg_hero, 1));
        soundIds.put(R.raw.msg_player, soundPool.load(GameApp.context, R.raw.msg_player, 1));
        soundIds.put(R.raw.system, soundPool.load(GameApp.context, R.raw.system, 1));
        soundIds.put(R.raw.button_tap, soundPool.load(GameApp.context, R.raw.button_tap, 1));
        soundIds.put(R.raw.menu_tap, soundPool.load(GameApp.context, R.raw.menu_tap, 1));
        soundIds.put(R.raw.switch_sound, soundPool.load(GameApp.context, R.raw.switch_sound, 1));
        soundIds.put(R.raw.show_buttons, soundPool.load(GameApp.context, R.raw.show_buttons, 1));
        soundIds.put(R.raw.rewind, soundPool.load(GameApp.context, R.raw.rewind, 1));
        soundIds.put(R.raw.end_game, soundPool.load(GameApp.context, R.raw.end_game, 1));

        // create returns a prepared player, so start can be called without a prepare step. Looping
        // is on and both channels are at full volume.
        musicPlayer = MediaPlayer.create(GameApp.context, R.raw.music_bg);
        musicPlayer.setLooping(true);
        musicPlayer.setVolume(1, 1);
    }

    public static void pauseMusic() {
        if (musicPlayer == null) {
            loadSounds();
        }
        // A player that has never started may not be paused.
        if (musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    public static void syncMusic() {
        if (musicPlayer == null) {
            loadSounds();
        }
        if (GameState.instance.musicOn) {
            if (!musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } else if (musicPlayer.isPlaying()) {
            // Stopping pauses and rewinds, so the next start plays from the beginning, while
            // pauseMusic keeps the position.
            musicPlayer.pause();
            musicPlayer.seekTo(0);
        }
    }

    public static void playButtonTap() {
        if (GameState.instance.soundOn) {
            playSound(R.raw.button_tap, 0.4f);
        }
    }

    public static void playHeroMessage() {
        if (GameState.instance.soundOn) {
            playSound(R.raw.msg_hero, 0.8f);
        }
    }

    public static void playMenuTap() {
        if (GameState.instance.soundOn) {
            playSound(R.raw.menu_tap, 0.4f);
        }
    }

    public static void playPlayerMessage() {
        if (GameState.instance.soundOn) {
            playSound(R.raw.msg_player, 0.8f);
        }
    }

    public static void playShowButtons() {
        if (GameState.instance.soundOn) {
            playSound(R.raw.show_buttons, 0.8f);
        }
    }

    static void playSound(int resId, float volume) {
        if (soundPool == null || soundIds == null) {
            loadSounds();
        }
        // The arguments are left and right volume, priority 1, no loop and normal rate. resId must
        // be one of the nine ids put in soundIds.
        soundPool.play(soundIds.get(resId), volume, volume, 1, 0, 1.0f);
    }

    public static void playSwitchSound() {
        if (GameState.instance.soundOn) {
            playSound(R.raw.switch_sound, 0.4f);
        }
    }

}
