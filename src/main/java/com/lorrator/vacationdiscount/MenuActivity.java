/*
 * Builds the settings menu opened from the game screen. onCreate wires the back arrow and adds a
 * purchase listener that finish removes again. Each onResume reconnects billing, claims
 * GameDialogs.currentActivity and rebuilds every row through populateMenu, so labels, switches and
 * counts match current state whenever the screen returns to the front. Rows cover the promo, music
 * and sound switches saved in app.game.GameState, language, rewind, opened endings, sharing,
 * rating, the disable-ads purchase, restoring purchases and two policy pages.
 */
package com.lorrator.vacationdiscount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lorrator.vacationdiscount.logic.GameApp;

import app.game.GameDialogs;
import app.game.GameState;
import app.game.Language;
import app.game.PlayStats;
import app.game.PurchaseManager;
import app.game.RateManager;
import app.game.SoundManager;

import ui.BaseActivity;

public class MenuActivity extends BaseActivity {
    /**
     * The row that holds the disable-ads item. It is hidden once the purchase is made or when
     * billing is unavailable.
     */
    LinearLayout immortalRow;

    /**
     * Removing the listener in finish covers both the back arrow and the language dialog, since
     * both close this screen by calling finish.
     */
    @Override
    public void finish() {
        super.finish();

        PurchaseManager.instance.listeners.remove(purchaseListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonTap();
                finish();
            }
        });

        immortalRow = findViewById(R.id.immortalLayout);

        // Added once per instance, which pairs with the removal in finish.
        PurchaseManager.instance.listeners.add(purchaseListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Billing is reconnected on every resume, before populateMenu reads the product and
        // purchase state.
        PurchaseManager.instance.connectBilling();

        GameDialogs.currentActivity = this;

        // Rebuilt on each resume, so an ending count or language changed on another screen shows
        // up on return.
        populateMenu();
    }

    /**
     * Created with the instance, so it already exists when onCreate adds it. Purchase callbacks
     * move to the UI thread before touching the row.
     */
    PurchaseManager.OnPurchaseListener purchaseListener = new PurchaseManager.OnPurchaseListener() {
        @Override
        public void onPurchased() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshImmortalVisibility();
                }
            });
        }
    };

    void refreshImmortalVisibility() {
        // Hidden when the purchase is made or when billing is unavailable for
        // GameDialogs.currentActivity; the row is shown only when nothing is bought and billing
        // works.
        boolean hide = PurchaseManager.instance.isPurchased() || !PurchaseManager.isBillingAvailable(GameDialogs.currentActivity);
        immortalRow.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * True only when the remote switch is on, the language is "ru" and the user has not hidden the
     * promo from the menu. This preference key is separate from the dialog-shown flag that
     * MainActivity writes.
     */
    boolean shouldShowWaveOfFearPromo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
        return GameDialogs.waveOfFearPromoEnabled && GameApp.currentLanguage().equals("ru") && !prefs.getBoolean("hideWafeOfFearFromMenu", false);
    }

    void populateMenu() {
        setTitle(R.string.menu);

        final LinearLayout wofPromoLayout = findViewById(R.id.wof_promo_layout);

        if (shouldShowWaveOfFearPromo()) {
            ((TextView)findViewById(R.id.textViewWOFMessage)).setText(GameDialogs.waveOfFearPromoMessageMenu);

            findViewById(R.id.wof_promo_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row ignores taps while GameApp.isInputLocked() is true, before any sound
                    // plays.
                    if (GameApp.isInputLocked())
                        return;

                    SoundManager.playMenuTap();

                    // Unlike MainActivity's call, which passes false and null, this one passes
                    // true and a callback that hides the promo row.
                    GameDialogs.showWaveOfFearPromo(true, new Runnable() {
                        @Override
                        public void run() {
                            wofPromoLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });

            wofPromoLayout.setVisibility(View.VISIBLE);
        }
        else {
            wofPromoLayout.setVisibility(View.GONE);
        }

        View musicView = findViewById(R.id.list_item_switch_music);
        TextView musicTextView = musicView.findViewById(R.id.textView);
        SwitchCompat musicSwitchButton = musicView.findViewById(R.id.switchButton);

        musicTextView.setText(R.string.music);
        // The saved value is applied before the listener is attached, so on the first build,
        // setting it neither saves nor plays a sound.
        musicSwitchButton.setChecked(GameState.instance.musicOn);
        musicSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GameState.instance.musicOn = isChecked;

                // Saved on every toggle, and only switching off is logged. Only this music switch
                // calls syncMusic, so playback follows the new value at once.
                GameState.save();

                if (!GameState.instance.musicOn) {
                    PlayStats.logEventMusicOff();
                }

                SoundManager.syncMusic();
                SoundManager.playSwitchSound();
            }
        });

        View soundView = findViewById(R.id.list_item_switch_sound);
        TextView soundTextView = soundView.findViewById(R.id.textView);
        SwitchCompat soundSwitchButton = soundView.findViewById(R.id.switchButton);

        soundTextView.setText(R.string.sound);
        soundSwitchButton.setChecked(GameState.instance.soundOn);
        soundSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves and logs like the music switch but leaves music playback alone.
                GameState.instance.soundOn = isChecked;

                GameState.save();

                if (!GameState.instance.soundOn) {
                    PlayStats.logEventSoundOff();
                }

                SoundManager.playSwitchSound();
            }
        });

        View langView = findViewById(R.id.list_item_lang);
        TextView langTextView = langView.findViewById(R.id.textView);
        TextView langDetailsTextView = langView.findViewById(R.id.textViewDetails);

        langTextView.setText(R.string.language);
        langDetailsTextView.setText(Language.displayName(GameApp.currentLanguage()));
        langDetailsTextView.setVisibility(View.VISIBLE);

        langView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                // The dialog's callback closes this menu and returns to the game screen. Its
                // onResume then runs checkLanguageChange and rebuilds story state if the language
                // differs.
                GameDialogs.showLanguageDialog(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        View rewindView = findViewById(R.id.list_item_rewind);
        ((TextView)rewindView.findViewById(R.id.textView)).setText(R.string.rewind_story);

        rewindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                GameDialogs.showRewindDialog();
            }
        });

        View endsOpenedView = findViewById(R.id.list_item_ends_opened);
        TextView endsOpenedTextView = endsOpenedView.findViewById(R.id.textView);
        TextView endsOpenedTextViewDetails = endsOpenedView.findViewById(R.id.textViewDetails);
        endsOpenedTextView.setText(R.string.open_endings);
        // Shown against a fixed total of 10; with three endings opened it reads "3/10".
        endsOpenedTextViewDetails.setText(GameState.instance.endsOpened.size() + "/10");
        endsOpenedTextViewDetails.setVisibility(View.VISIBLE);

        endsOpenedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                // With no endings opened, the tap shows an alert instead of opening
                // EndsOpenedActivity.
                if (GameState.instance.endsOpened.size() == 0) {
                    GameDialogs.showAlert(GameApp.getString(R.string.not_complete_game_title), GameApp.getString(R.string.not_complete_game_message));
                }
                else {
                    Intent intent = new Intent(MenuActivity.this, EndsOpenedActivity.class);
                    startActivity(intent);
                }
            }
        });

        View shareView = findViewById(R.id.list_item_share);
        ((TextView)shareView.findViewById(R.id.textView)).setText(R.string.share);

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                PlayStats.logEventShareButtonPressed();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the localized line, a newline, and then the download link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, GameApp.getString(R.string.download_the_game) + "\nhttp://download.example/game");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, GameApp.getString(R.string.app_short_description));
                startActivity(Intent.createChooser(sendIntent, GameApp.getString(R.string.share)));
            }
        });

        View rateView = findViewById(R.id.list_item_rate);
        ((TextView)rateView.findViewById(R.id.textView)).setText(R.string.rate_game);

        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                PlayStats.logEventRate(true);

                RateManager.rateApp(MenuActivity.this);
            }
        });

        LinearLayout immortalView = findViewById(R.id.list_item_immortal);
        TextView immortalTextView = immortalView.findViewById(R.id.textView);

        // The suffix is added only when a product exists. Text "X" with price "P" becomes "X (P)",
        // then upper-cased as a whole, price included.
        String priceSuffix = PurchaseManager.instance.hasProduct() ? String.format(" (%s)", PurchaseManager.instance.getProductPrice()) : "";

        String title = String.format("%s%s", GameApp.getString(R.string.disable_ads), priceSuffix);

        // The font is loaded from assets on every populateMenu call, which means on each resume.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        immortalTextView.setTypeface(typeface);
        // toUpperCase uses the default locale, so upper-casing follows the device's locale rules.
        immortalTextView.setText(title.toUpperCase());
        immortalTextView.setTextColor(Language.Palette.orange);

        immortalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                // Uses GameDialogs.currentActivity, which onResume set to this screen.
                PurchaseManager.instance.launchPurchase(GameDialogs.currentActivity, false);
            }
        });

        View restorePurchaseView = findViewById(R.id.list_item_restore);
        ((TextView)restorePurchaseView.findViewById(R.id.textView)).setText(R.string.restore_purchases);

        restorePurchaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                PurchaseManager.instance.restorePurchases();
            }
        });

        // Run after the row is built, so its visibility matches the purchase and billing state at
        // each resume.
        refreshImmortalVisibility();

        View privacyPolicyView = findViewById(R.id.list_item_policy);
        ((TextView)privacyPolicyView.findViewById(R.id.textView)).setText(R.string.privacy_policy);

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                // Opened with ACTION_VIEW, so the system picks an app that can show the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://policy.example/privacy-policy"));
                startActivity(browserIntent);
            }
        });

        View termsAndConditionsView = findViewById(R.id.list_item_conditions);
        ((TextView)termsAndConditionsView.findViewById(R.id.textView)).setText(R.string.terms_and_conditions);

        termsAndConditionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playMenuTap();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://policy.example/terms-and-conditions"));
                startActivity(browserIntent);
            }
        });
    }
}
