/*
 * Runs the main game screen. onCreate loads stats, sounds, saved state and rate preferences, shows
 * a language-specific launch image and binds a story Engine to the list. The first onResume starts
 * a one-time 2.5-second splash. When it ends, the list replaces the image, a fresh story.GameState
 * is built, ads start loading, remote config is fetched and the purchase listener is registered.
 * Later resumes only recheck the language and resume the story that onPause suspends.
 * Interstitials show on app.game.GameState changes, and a purchase hides the banner and restores
 * the saved story position. Remote config sets AppFlags promo values and may show a one-time promo
 * dialog.
 */
package com.lorrator.vacationdiscount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrator.vacationdiscount.logic.GameApp;
import com.lorrator.vacationdiscount.logic.NotificationCreator;

import app.game.AppFlags;
import app.game.GameDialogs;
import app.game.GameState;
import app.game.Language;
import app.game.PlayStats;
import app.game.PurchaseManager;
import app.game.RateManager;
import app.game.SoundManager;

import story.Engine;

import ui.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;



public class MainActivity extends BaseActivity {
    ImageView launchImage;
    /**
     * True until startAfterSplash first runs. onResume calls that method whenever the launch image
     * is still visible, so this flag keeps a second resume during the 2500 ms wait from scheduling
     * the setup twice.
     */
    boolean splashPending = true;

    Toolbar toolbar;
    LinearLayout titleLayout;
    TableViewWithOnClick tableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setContentView(R.layout.activity_main);

        // These static stores are loaded once here, well before startAfterSplash runs.
        // checkLanguageChange calls GameState.load again only when the language has changed.
        PlayStats.loadStats();

        GameDialogs.currentActivity = this;

        NotificationCreator.init(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SoundManager.loadSounds();
        GameState.load();
        RateManager.loadPrefs();

        tableView = findViewById(R.id.listView);

        launchImage = findViewById(R.id.imageViewLaunch);
        Point point = GameApp.getScreenSize();
        // Only the language at index 1 of Language.LANGUAGES gets the launch_ru image; every other
        // language gets launch_en.
        int launchImageRes = GameApp.currentLanguage().equals(Language.LANGUAGES[1]) ? R.drawable.launch_ru : R.drawable.launch_en;
        // Glide resizes the image to the size from GameApp.getScreenSize, so the splash covers the
        // whole screen.
        Glide.with(GameApp.context).load(launchImageRes).override(point.x, point.y).into(launchImage);

        // Created before the first resume. The banner and interstitial callbacks later call
        // Engine.instance.refresh to redraw this list after the layout changes or an interstitial
        // closes.
        Engine.instance = new Engine(tableView);
        PurchaseManager.readyListener = new PurchaseManager.OnReadyListener() {
            @Override
            public void onReady() {
                shouldSkipPromo();
            }
        };

        // Initialization needs no follow-up here. The first ad requests are made only after the
        // splash, from loadBanner and scheduleInterstitialLoads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
    }

    // Runs only once: keeps the launch image on screen for a moment, then shows the game
    private void startAfterSplash() {
        // Runs at most once per activity. The flag is cleared before the post, so resumes during
        // the wait return here.
        if (!splashPending)
            return;

        splashPending = false;

        // Posted to the main looper, so the view changes in run happen on the UI thread. The 2500
        // ms delay is how long the launch image stays up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setupToolbar();

                // Captured right before checkLanguageChange, so this first call always finds the
                // language unchanged and only connects billing and resumes the story.
                language = GameApp.currentLanguage();

                story.GameState.instance = new story.GameState();

                checkLanguageChange();

                launchImage.setVisibility(View.GONE);

                toolbar.setVisibility(View.VISIBLE);
                tableView.setVisibility(View.VISIBLE);

                // The banner and interstitial loaders each return at once if the purchase is
                // already made.
                loadBanner();
                scheduleInterstitialLoads();
                // Defaults are requested before the fetch because applyRemoteConfig runs even when
                // the fetch fails, and then it reads whatever active or default values exist.
                pushPromoDefaults();
                fetchRemoteConfig();
                // Runs once per activity, behind the splashPending guard, so the purchase listener
                // is not added twice.
                registerListeners();
            }
        }, 2500);
    }

    /**
     * The language that story.GameState was last built for. It is set when the splash ends and
     * compared with GameApp.currentLanguage on each later resume.
     */
    String language;


    /**
     * Called from the splash setup and from every later resume, and it connects billing each time.
     * When the language has changed, it clears story state, reloads app.game.GameState and builds
     * a new story.GameState. In every case it ends by resuming the story, which pairs with the
     * suspend in onPause.
     */
    private void checkLanguageChange() {
        PurchaseManager.instance.connectBilling();

        if (!language.equals(GameApp.currentLanguage())) {
            language = GameApp.currentLanguage();

            story.GameState.clear();
            GameState.load();
            story.GameState.instance = new story.GameState();
        }
        story.GameState.resume();
    }

    /**
     * Kept in a field so onDestroy removes the same listener object that was added.
     */
    PurchaseManager.OnPurchaseListener purchaseListener;

    void registerListeners() {
        GameApp.log("addEvents");

        PurchaseManager.instance.listeners.add(purchaseListener = new PurchaseManager.OnPurchaseListener() {
            @Override
            public void onPurchased() {

                // Moved to the UI thread because hideAdsIfPurchased changes views and
                // applySavedProgress moves the story position.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAdsIfPurchased();
                        applySavedProgress();
                    }
                });
            }
        });

        // Set only when nothing is bought at registration time. After a later purchase the
        // listener stays, but showInterstitial returns early on its own purchase check.
        if (!PurchaseManager.instance.isPurchased()) {
            GameState.changeListener = new GameState.ChangeListener() {
                @Override
                public void onChanged() {
                    showInterstitial();
                }
            };
        }
    }

    InterstitialAd interstitialAd;

    AdView adView;

    /**
     * Requests a banner only when nothing is bought. Its listener pauses music while the ad is
     * open and resyncs music when it closes.
     */
    void loadBanner() {
        if (PurchaseManager.instance.isPurchased())
            return;

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                SoundManager.syncMusic();
            }

            @Override
            public void onAdOpened() {
                SoundManager.pauseMusic();
            }

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdImpression() {}

            @Override
            public void onAdLoaded() {
                if (PurchaseManager.instance.isPurchased())
                    return;

                // Only a banner that is still INVISIBLE is revealed, and the list is then pinned
                // above it; a load into an already visible banner changes nothing.
                // hideAdsIfPurchased removes the same rule and hides the banner again.
                if (adView.getVisibility() == View.INVISIBLE) {
                    adView.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tableView.getLayoutParams();
                    params.addRule(RelativeLayout.ABOVE, R.id.adView);
                    tableView.setLayoutParams(params);

                    // Redraws the list after its height shrank to make room for the banner.
                    Engine.instance.refresh();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {}
        });
    }

    ScheduledExecutorService refreshExecutor;

    // Tries to load an interstitial every 30 seconds until one is loaded or ads are purchased away;
    // onDestroy stops the tries
    void scheduleInterstitialLoads() {
        // Loads one interstitial at once. A single-thread executor then ticks every 30 seconds,
        // starting at time 0, and each tick loads another only when interstitialAd is null, so a
        // loaded ad is kept until it is shown or fails.
        if (PurchaseManager.instance.isPurchased())
            return;

        loadInterstitial();

        refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        refreshExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PurchaseManager.instance.isPurchased()) {
                        // Shutting down from inside the task stops every later tick once a
                        // purchase is seen.
                        refreshExecutor.shutdown();
                        return;
                    }

                    // The executor thread only schedules the work; the null check and the load run
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd == null) {
                                loadInterstitial();
                            }

                            else {
                                GameApp.log("Interstitial is already loaded");
                            }
                        }
                    });
                }

                catch (Exception e) {
                    // The exception is caught because one escaping a scheduleAtFixedRate task
                    // would cancel all later ticks.
                    GameApp.log("Error: " + e.getLocalizedMessage());
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    void fetchRemoteConfig() {
        // fetch(3600L) lets values fetched within the last 3600 seconds be reused instead of
        // fetched again, and the listener is tied to this activity. Values are activated only on
        // success, but applyRemoteConfig runs either way.
        FirebaseRemoteConfig.getInstance()
                .fetch(3600L)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            FirebaseRemoteConfig.getInstance().activate();
                        }
                        applyRemoteConfig();
                    }
                });
    }


    /**
     * Shows the game toolbar, shows titleLayout and clears the action bar title. The menu icon
     * opens MenuActivity, unless GameApp.isInputLocked is true, in which case the tap is dropped
     * before any sound plays.
     */
    void setupToolbar() {
        setSupportActionBar((toolbar = findViewById(R.id.toolbar_actionbar)));
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameApp.isInputLocked())
                    return;

                SoundManager.playButtonTap();

                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });

        (titleLayout = findViewById(R.id.titleLayout)).setVisibility(View.VISIBLE);

        setTitle("");
    }

    void loadInterstitial() {
        if (PurchaseManager.instance.isPurchased())
            return;

        // Requests one interstitial unless ads are bought. On load it stores the ad and attaches
        // callbacks that suspend the story and pause music while the ad shows, and reverse both on
        // dismissal. Every failure clears interstitialAd, so the 30-second task tries again.
        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("MobileAds", "onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("MobileAds", "Ad dismissed fullscreen content.");
                                        // Cleared because a shown interstitial is used up, so the
                                        // next 30-second tick loads a new one.
                                        interstitialAd = null;

                                        story.GameState.resume();

                                        SoundManager.syncMusic();

                                        // The list is redrawn 100 ms later through the view's own
                                        // queue, after the story has resumed and music has
                                        // resynced.
                                        tableView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Engine.instance.refresh();
                                            }
                                        }, 100);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.e("MobileAds", "Ad failed to show fullscreen content.");
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        Log.d("MobileAds", "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("MobileAds", "Ad showed fullscreen content.");

                                        story.GameState.suspend();
                                        SoundManager.pauseMusic();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        Log.d("MobileAds", "Ad was clicked.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("MobileAds", loadAdError.toString());

                        // Left null so that the next tick retries the load.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Hands the compiled-in AppFlags promo values to Remote Config as defaults. Both dates are
     * written with dd-MM-yyyy, the same pattern applyRemoteConfig parses, so a default survives
     * the round trip; for example, day 5 of month 3 becomes "05-03-" followed by the four-digit
     * year.
     */
    void pushPromoDefaults() {
        Map<String, Object> defaultsMap = new HashMap<>();

        defaultsMap.put("promo_enabled", AppFlags.promoEnabled);
        defaultsMap.put("promo_enabled_debug", AppFlags.promoEnabledDebug);
        defaultsMap.put("promo_type", AppFlags.promoType);

        // SimpleDateFormat uses the device's default time zone here and in applyRemoteConfig, so
        // writing and parsing agree.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String promoDateFromString = df.format(AppFlags.promoDateFrom);
        String promoDateToString = df.format(AppFlags.promoDateTo);

        defaultsMap.put("promo_date_from", promoDateFromString);
        defaultsMap.put("promo_date_to", promoDateToString);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(defaultsMap);
    }

    /**
     * Called from the GameState change listener. It does nothing when ads are bought, and only
     * logs when no interstitial has finished loading yet.
     */
    void showInterstitial() {
        GameApp.log("showAdMobInterstitial");

        if (PurchaseManager.instance.isPurchased())
            return;

        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
        }
        else {
            GameApp.log("The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Always returns false, so applyRemoteConfig always goes on to the promo settings after the
     * dates.
     */
    boolean shouldSkipPromo() {
        return false;
    }

    int disableAdsPromoTimesViewed;

    /**
     * Shows the promo dialog at most once. It needs the remote switch on, "ru" as the current
     * language, more than 30 played minutes and the shown flag unset.
     */
    void showWaveOfFearPromo() {
        if (!(GameDialogs.waveOfFearPromoEnabled && GameApp.currentLanguage().equals("ru")))
            return;

        // Exactly 30 minutes still returns; 31 goes on.
        if (PlayStats.updateMinutes() <= 30)
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
        if (prefs.getBoolean("wafeOfFearPromoDialogShown", false))
            return;

        GameDialogs.showWaveOfFearPromo(false, null);

        // The flag is written synchronously with commit right after the dialog is shown, so the
        // next applyRemoteConfig finds it set.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("wafeOfFearPromoDialogShown", true);
        editor.commit();
    }

    /**
     * Undoes what the banner's onAdLoaded did: it drops the ABOVE rule so the list takes the full
     * height, then hides the banner. It does nothing while unpaid.
     */
    void hideAdsIfPurchased() {
        if (!PurchaseManager.instance.isPurchased())
            return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tableView.getLayoutParams();
        params.removeRule(RelativeLayout.ABOVE);
        tableView.setLayoutParams(params);

        adView.setVisibility(View.INVISIBLE);
    }

    void applyRemoteConfig() {
        // Copies Remote Config values into AppFlags and GameDialogs, then may show the promo. A
        // date that fails to parse leaves the earlier AppFlags date unchanged.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        AppFlags.promoEnabled = remoteConfig.getBoolean("promo_enabled");
        AppFlags.promoEnabledDebug = remoteConfig.getBoolean("promo_enabled_debug");
        AppFlags.promoType = remoteConfig.getLong("promo_type");

        String promoDateFromString = remoteConfig.getString("promo_date_from");
        String promoDateToString = remoteConfig.getString("promo_date_to");

        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            AppFlags.promoDateFrom = df.parse(promoDateFromString);
        }
        catch (ParseException e) {}

        // The promo lasts until the very end of its last day
        try {
            Date date = df.parse(promoDateToString);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Parsing gives midnight at the start of that day; adding 23 h, 59 min and 59 s moves
            // it to 23:59:59 of the same day.
            c.add(Calendar.HOUR_OF_DAY, 23);
            c.add(Calendar.MINUTE, 59);
            c.add(Calendar.SECOND, 59);
            AppFlags.promoDateTo = c.getTime();
        }
        catch (ParseException e) {
        }

        // Built from the raw strings, not the parsed dates, so it is set even when parsing failed;
        // promo type 2 with strings F and T gives "2_F_T".
        AppFlags.promoId = AppFlags.promoType + "_" + promoDateFromString + "_" + promoDateToString;

        if (shouldSkipPromo())
            return;

        // These promo fields are read after the skip check and before showWaveOfFearPromo, which
        // depends on them.
        GameDialogs.waveOfFearPromoEnabled = remoteConfig.getBoolean("wave_of_fear_promo");

        GameDialogs.promoMessage = remoteConfig.getString("wave_of_fear_promo_message");
        GameDialogs.waveOfFearPromoMessageMenu = remoteConfig.getString("wave_of_fear_promo_message_menu");

        showWaveOfFearPromo();
    }

    /**
     * After a purchase, puts the story back at the block, point and phrase saved in
     * app.game.GameState. It does nothing while unpaid.
     */
    void applySavedProgress() {
        if (!PurchaseManager.instance.isPurchased())
            return;

        GameState state = GameState.instance;
        story.GameState.restorePosition(state.lastBlock, state.lastPoint, state.lastPhrase);
    }

    @Override
    protected void onDestroy() {
        // Billing is released, the interstitial task is stopped and the purchase listener is taken
        // off the shared list, so later purchases no longer call into this activity.
        if (PurchaseManager.instance.billing != null)
            PurchaseManager.instance.billing.release();
        if (refreshExecutor != null)
            refreshExecutor.shutdown();
        PurchaseManager.instance.listeners.remove(purchaseListener);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with story.GameState.resume in checkLanguageChange, which every later onResume
        // reaches.
        story.GameState.suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GameDialogs.currentActivity = this;

        // While the launch image is visible, the splash path runs, and only once through
        // splashPending. Once the image is hidden, each resume goes straight to
        // checkLanguageChange. A resume during the 2500 ms wait does neither, so the story is
        // first resumed by the delayed setup.
        if (launchImage.getVisibility() == View.VISIBLE) {
            startAfterSplash();
        }
        else {
            checkLanguageChange();
        }
    }
}
