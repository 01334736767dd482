/*
 * Plays the game's short effects and its looping background music. Effects go through a SoundPool,
 * with raw resource IDs mapped to the pool's sound IDs, and music through one MediaPlayer;
 * initSounds builds both and the play methods call it lazily when they find them missing. Each
 * effect method returns at once when sound is off in Progress.shared, and playBackgroundMusic
 * starts or stops the music to match its music flag, so Progress.loadData must run first.
 */
package com.lorrator.vacationdiscount.logic;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.lorrator.vacationdiscount.R;

import java.util.HashMap;

public class Sound {

    public static final int heroMessageSound = R.raw.msg_hero;
    public static final int playerMessageSound = R.raw.msg_player;
    public static final int systemMessageSound = R.raw.system;
    public static final int buttonTapSound = R.raw.button_tap;
    public static final int menuTapSound = R.raw.menu_tap;
    public static final int switchSound = R.raw.switch_sound;
    public static final int showButtonsSound = R.raw.show_buttons;
    public static final int rewindSound = R.raw.rewind;
    public static final int endGameSound = R.raw.end_game;
    public static final int backgroundMusic = R.raw.music_bg;

    static SoundPool soundPool; // на достаточно много звуков и позже (загрузить
    // музыку в память дорого)
    static MediaPlayer mediaPlayer; // только одна музыка
    /**
     * Volumes from 0 to 1: taps quieter than messages, music at full.
     */
    static final float tapVolume = 0.4f;
    static final float msgVolume = 0.8f;
    static final float musicVolume = 1.0f;
    /**
     * Raw resource ID to SoundPool sound ID.
     */
    static HashMap<Integer, Integer> soundPoolMap;

    public static void initSounds() {
        // SoundPool.Builder needs API 21, so older devices use the constructor; at most two
        // effects play at once either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(
                    2,
                    AudioManager.STREAM_MUSIC,
                    100
            );
        }

        // Sized for the nine pooled effects; background music is not pooled.
        soundPoolMap = new HashMap<Integer, Integer>(9);
        // SoundPool loads asynchronously, so an effect played right after this may be silent.
        soundPoolMap.put(heroMessageSound,
                soundPool.load(Utils.context, heroMessageSound, 1));
        soundPoolMap.put(playerMessageSound,
                soundPool.load(Utils.context, playerMessageSound, 1));
        soundPoolMap.put(systemMessageSound,
                soundPool.load(Utils.context, systemMessageSound, 1));

        soundPoolMap.put(buttonTapSound,
                soundPool.load(Utils.context, buttonTapSound, 1));
        soundPoolMap.put(menuTapSound,
                soundPool.load(Utils.context, menuTapSound, 1));
        soundPoolMap.put(switchSound,
                soundPool.load(Utils.context, switchSound, 1));
        soundPoolMap.put(showButtonsSound,
                soundPool.load(Utils.context, showButtonsSound, 1));

        soundPoolMap.put(rewindSound,
                soundPool.load(Utils.context, rewindSound, 1));
        soundPoolMap.put(endGameSound,
                soundPool.load(Utils.context, endGameSound, 1));

        // Music loops at full volume until paused.
        mediaPlayer = MediaPlayer.create(Utils.context, backgroundMusic);
        mediaPlayer.setLooping(true); // Set looping
        mediaPlayer.setVolume(musicVolume, musicVolume);

    }

    /**
     * sound must be a resource ID loaded into soundPoolMap; a missing pool or map rebuilds both
     * the pool and the music player.
     */
    static void playSound(int sound, float volume) {
        if (soundPool == null || soundPoolMap == null) {
            initSounds();
        }
        // Priority 1, no loop, normal rate.
        soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
    }

    /**
     * Brings the player in line with musicOn: starts it when on and idle, and when off pauses and
     * rewinds it so it later starts from the beginning.
     */
    public static void playBackgroundMusic() {
        if (mediaPlayer == null) {
            initSounds();
        }
        if (Progress.shared.musicOn && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!Progress.shared.musicOn && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Pauses without rewinding, so playBackgroundMusic resumes where it stopped.
     */
    public static void pauseBackgroundMusic() {
        if (mediaPlayer == null) {
            initSounds();
        }
        // A player that has never started may not be paused.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public static void playHeroMessageSound() {
        if (!Progress.shared.soundOn)
            return;
        playSound(heroMessageSound, msgVolume);
    }

    public static void playPlayerMessageSound() {
        if (!Progress.shared.soundOn)
            return;
        playSound(playerMessageSound, msgVolume);
    }

    public static void playButtonTapSound() {
        if (!Progress.shared.soundOn)
            return;
        playSound(buttonTapSound, tapVolume);
    }

    public static void playMenuTapSound() {
        if (!Progress.shared.soundOn)
            return;
        playSound(menuTapSound, tapVolume);
    }

    public static void playSwitchSound() {
        if (!Progress.shared.soundOn)
            return;
        playSound(switchSound, tapVolume);
    }

    /**
     * Uses the louder message volume, unlike the tap sounds.
     */
    public static void playShowButtonsSound() {
        if (!Progress.shared.soundOn)
            return;
        playSound(showButtonsSound, msgVolume);
    }
}
