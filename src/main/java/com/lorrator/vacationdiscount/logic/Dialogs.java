/*
 * Builds and shows the app's modal popups from MaterialDialogs builders, all tied to the static
 * activity field, which must be set before any method here runs. Every dialog is shown through
 * present, which counts open popups and stops the script while the activity is a MainActivity. The
 * dismiss listener added by initDialog calls popupClosed, which lowers that count and restarts the
 * game when it reaches zero. Button callbacks first drop double clicks, then play a tap sound,
 * then run their action. Several actions open further dialogs, such as episode list to rewind
 * confirmation to chosenEpisode, passing the chosen block through a static field.
 */
package com.lorrator.vacationdiscount.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.lorrator.vacationdiscount.MainActivity;
import com.lorrator.vacationdiscount.MenuActivity;
import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.ScriptClasses.Block;
import com.lorrator.vacationdiscount.ScriptClasses.Script;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {

    /**
     * Copied into the promo layout's message label each time waveOfFearPromo runs, so it must be
     * assigned before that call; if it is not, the label is set to the empty string.
     */
    public static String waveOfFearPromoMessage = "";
    public static String waveOfFearPromoMessageMenu = "";

    public static boolean showChooseEpisodeOnAdClosed = false;
    public static boolean showWaveOfFearPromo;
    /**
     * Written by the Yes button in rewindToEpisode and read by chosenEpisode, carrying the chosen
     * block index from one dialog callback to the next; it keeps its last value between calls.
     */
    public static int chooseEpisodeBlockIndex;

    /**
     * Number of popups open over a MainActivity. Because present raises it and each dismissal
     * lowers it, a dialog opened before the previous one is dismissed takes it to 2, and the game
     * stays stopped until both have closed.
     */
    static int count = 0;
    /**
     * Context for every builder and layout inflation. Its type decides whether dialogs pause the
     * game (MainActivity) and whether newGamed and chosenEpisode finish it (MenuActivity).
     */
    public static Activity activity;

    /*
    Вызывается при закрытии диалога
     */
    static void popupClosed() {
        // Dismissals over other activities are ignored. Over a MainActivity the count never goes
        // below zero, and a dismissal that arrives when it is already zero still calls
        // Script.startGame.
        if (activity instanceof MainActivity) {
            if (count > 0) count--;
            if (count == 0) Script.startGame(); // запускаем игру
        }
    }

    /*
    Добавляет диалог на экран, останавливает игру
     */
    static MaterialDialog present(MaterialDialog.Builder builder) {
        // The game is stopped before show, so it is already paused when the popup appears. The
        // shown dialog is returned so callers can dismiss it from listeners on their own custom
        // views.
        if (activity instanceof MainActivity) {
            count++;
            Script.stopGame(); // останавливаем игру
        }
        return builder.show(); // отображаем попап
    }

    private static MaterialDialog.Builder initDialog() {
        // Shared base builder with common colors and the dismiss listener wired to popupClosed, so
        // each dialog built from it lowers the counter raised in present whichever way it closes.
        // Most callers override cancelable(true) with false; rewind, changeLang, changeReplyInfo
        // and immortal keep it.
        return new MaterialDialog.Builder(activity)
                .titleColor(Consts.Colors.GrayDark) // c заголовком всё ясно
                .positiveColor(Consts.Colors.Green) // цвет позитивной кнопки
                .neutralColor(Consts.Colors.Orange) // цвет нейтральной кнопки
                .negativeColor(Consts.Colors.GrayDark) // цвет негативной кнопки
                .cancelable(true) // можно отклонить ткнув мимо попапа
                .dismissListener(new DialogInterface.OnDismissListener() { // когда закрываем попап
                    @Override
                            public void onDismiss(DialogInterface dialog) {
                        popupClosed();
                    }
                });
    }

    /**
     * One-button notice. The OK callback only filters double clicks and plays a sound; a click
     * rejected by Utils.isDoubleClick returns before the sound.
     */
    public static void OK(String title, String content) {
        present(initDialog()
                .title(title) // заголовок
                .content(content) // содержимое
                .negativeText(R.string.ok) // кнопка ОК
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                    }
                })
                .cancelable(false)); // не отклоняемый
    }

    /**
     * Either runnable may be null, in which case that button only plays the sound. A click
     * rejected as a double click skips both the sound and the runnable.
     */
    public static void yesNo(String title, String content, final Runnable yes, final Runnable no) {
        present(initDialog()
                .title(title) // заголовок
                .content(content) // содержимое
                .positiveText(R.string.yes) // кнопка Да
                .negativeText(R.string.no) // кнопка Нет
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        if (yes != null) yes.run(); // вызывает переданный блок, если нажата кнопка ДА
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        if (no != null) no.run(); // вызывает переданный блок, если нажата кнопка НЕТ
                    }
                })
                .cancelable(false)); // не отклоняемый
    }

    /*
    Начать новую игру
    */
    public static void newGame() {
        // Asks to confirm a new game; only Yes goes on to newGamed, and No just plays the sound.
        present(initDialog()
                .title(Utils.localizedString(R.string.new_game).toUpperCase()) // заголовок
                .content(R.string.new_game_ask) // содержимое
                .positiveText(R.string.yes) // кнопка Да
                .negativeText(R.string.no) // кнопка Нет
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        newGamed(); // начать новую игру
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                    }
                })
                .cancelable(false)); // не отклоняемый
    }

    /*
    Ответ "Да" на диалог - начать новую игру
     */
    public static void newGamed() {
        // Shows the progress dialog first, so it is up while Script.newGame runs; a MenuActivity
        // is finished after the new game has been started, and a MainActivity stays open.
        Utils.showProgressDialog(activity); // показываем прогресс-бар
        Script.newGame();
        if (activity instanceof MenuActivity) activity.finish(); // закрываем себя, если это MenuActivity
    }

    /*
    Отмотать историю к блоку
    */
    static void rewindToEpisode(final int blockIndex, String blockName, final Runnable accept) {
        // Confirms a rewind to one block. blockName is inserted into the localized question with
        // String.format. Yes stores blockIndex before running accept, which must not be null, so
        // chosenEpisode can read it. No reopens the episode list instead of just closing.
        present(initDialog()
                .title(Utils.localizedString(R.string.choose_episode).toUpperCase()) // заголовок
                .content(String.format(Utils.localizedString(R.string.rewind_story_ask), blockName)) // содержимое
                .positiveText(R.string.yes) // кнопка Да
                .negativeText(R.string.no) // кнопка Нет
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        chooseEpisodeBlockIndex = blockIndex; // запоминаем номер блока
                        accept.run(); // выполняет переданный блок
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        chooseEpisode(); // выбрать другой блок
                    }
                })
                .cancelable(false)); // не отклоняемый
    }

    /*
    Выбрать эпизод из списка
     */
    public static void chooseEpisode() {
        // Builds two parallel lists from Script.shared.contents, the action indexes of episode
        // blocks, so a list position from the dialog picks both an index and a label. Each action
        // is cast to Block, so an index that points at another action type throws
        // ClassCastException.
        final List<Integer> blockIndexes = new ArrayList<>();
        final List<String> blockNames = new ArrayList<>();
        for (int index : Script.shared.contents) {
            Block block = (Block)Script.shared.actions.get(index);
            blockIndexes.add(index); // добавляем номер блока в список
            // The size is read after the add, so it equals this entry's 1-based position: the
            // third block gets the label "3.\t" followed by its name.
            blockNames.add(blockIndexes.size() + ".\t" + block.name); // добавляем его название в список
        }

        present(initDialog()
                .title(Utils.localizedString(R.string.choose_episode).toUpperCase()) // заголовок
                .negativeText(R.string.cancel) // кнопка Отмена
                .items(blockNames) // добавляем названия блоков
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playMenuTapSound();
                        // The tab is replaced by a space before the label goes into the
                        // confirmation text, so "1.\t" plus the name becomes "1. " plus the name;
                        // blockIndexes.get(which) gives the matching action index.
                        rewindToEpisode(blockIndexes.get(which), blockNames.get(which).replace("\t", " "), new Runnable() { // спрашиваем, точно ли хочет отмотать
                            @Override
                            public void run() {
                                chosenEpisode();
                            }
                        });
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                    }
                })
                .cancelable(false)); // не отклоняемый
    }

    /*
    Выбрал эпизод
     */
    public static void chosenEpisode() {
        // Reads the index stored by the Yes button in rewindToEpisode. Called without that step,
        // it jumps to whatever value the field last held, 0 by default.
        Utils.showProgressDialog(activity); // показываем прогресс-бар
        Script.chooseEpisode(chooseEpisodeBlockIndex); // переходим к эпизоду
        if (activity instanceof MenuActivity) activity.finish(); // закрываем себя, если это MenuActivity
    }

    /*
    Отмотать историю
     */
    public static void rewind() {
        // Three text buttons in a custom layout. Each one dismisses this menu and then opens its
        // own dialog: new game, episode list or change-reply help.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.rewind_layout, null); // инфлейтим лэйаут
        final TextView labelTitle = layout.findViewById(R.id.textViewTitle); // заголовок
        final TextView labelNewGame = layout.findViewById(R.id.buttonNewGame); // кнопка Новая игра
        final TextView labelChooseEpisode = layout.findViewById(R.id.buttonChooseEpisode); // кнопка Выбрать эпизод
        final TextView labelChangeReply = layout.findViewById(R.id.buttonChangeReply); // кнопка Изменить выбор

        labelTitle.setText(Utils.localizedString(R.string.rewind_story).toUpperCase()); // локализуем заголовок
        labelNewGame.setText(Utils.localizedString(R.string.start_new_game).toUpperCase()); // локализуем кнопку Новая игра
        labelChooseEpisode.setText(Utils.localizedString(R.string.choose_episode).toUpperCase()); // локализуем кнопку Выбрать эпизод
        labelChangeReply.setText(Utils.localizedString(R.string.change_reply_title).toUpperCase()); // локализуем кнопку Изменить выбор

        labelNewGame.setOnTouchListener(Utils.buttonViewOnTouchListener); // обработчик нажатий
        labelChooseEpisode.setOnTouchListener(Utils.buttonViewOnTouchListener); // обработчик нажатий
        labelChangeReply.setOnTouchListener(Utils.buttonViewOnTouchListener); // обработчик нажатий

        // The click listeners are attached after present because each one captures the returned
        // dialog in order to dismiss it.
        final MaterialDialog dialog = present(initDialog()
                .customView(layout, false)); // инфлейтим кастомный лэйаут
        labelNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                dialog.dismiss();
                newGame(); // show new game dialog
            }
        });
        labelChooseEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                dialog.dismiss();
                chooseEpisode(); // show choose episode dialog
            }
        });
        labelChangeReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                dialog.dismiss();
                changeReplyInfo(); // show change reply info dialog
            }
        });
    }

    /*
    Смена языка
     */
    public static void changeLang(final Runnable onNewLang) {
        // Only Langs[0] and Langs[1] get buttons, labeled through getLanguage, to match the
        // layout's two language buttons.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.change_lang_layout, null); // инфлейтим лэйаут
        final TextView labelTitle = layout.findViewById(R.id.textViewTitle); // заголовок
        final TextView labelLang1 = layout.findViewById(R.id.buttonLang1); // кнопка язык
        final TextView labelLang2 = layout.findViewById(R.id.buttonLang2); // кнопка язык

        labelTitle.setText(Utils.localizedString(R.string.language).toUpperCase()); // локализуем заголовок
        labelLang1.setText(Consts.getLanguage(Consts.Langs[0]).toUpperCase()); // локализуем кнопку язык
        labelLang2.setText(Consts.getLanguage(Consts.Langs[1]).toUpperCase()); // локализуем кнопку язык

        labelLang1.setOnTouchListener(Utils.buttonViewOnTouchListener); // обработчик нажатий
        labelLang2.setOnTouchListener(Utils.buttonViewOnTouchListener); // обработчик нажатий

        final MaterialDialog dialog = present(initDialog()
                .customView(layout, false)); // инфлейтим кастомный лэйаут
        labelLang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                dialog.dismiss();
                setLang(Consts.Langs[0], onNewLang); // выбрали язык
            }
        });
        labelLang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                dialog.dismiss();
                setLang(Consts.Langs[1], onNewLang); // выбрали язык
            }
        });
    }

    /*
    Изменяет язык
     */
    static void setLang(String lang, Runnable runnable) {
        // Choosing the language already in use returns before the runnable, so onNewLang runs only
        // on a real change; TextUtils.equals also treats two nulls as equal. For a real change the
        // runnable must not be null.
        if (TextUtils.equals(lang, Utils.getLang())) return; // если не изменился ничего, то выходим
        Utils.setLang(lang); // устанавливаем язык
        runnable.run(); // вызываем переданный блок
    }

    /*
    Промо-диалог Wave of Fear
     */
    public static void waveOfFearPromo(final boolean fromSettings, final Runnable hideFromMenu) {
        // Each button logs its own label together with fromSettings. When fromSettings is true the
        // dialog gets a third, neutral button, and the negative button skips the follow-up OK
        // notice.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.wave_of_fear_promo_layout, null); // инфлейтим лэйаут
        TextView labelMessage = layout.findViewById(R.id.textViewMessage); // текст
        labelMessage.setText(waveOfFearPromoMessage);

        MaterialDialog.Builder builder = initDialog()
                .customView(layout, false) // инфлейтим кастомный лэйаут
                .positiveText("Загрузить")
                .negativeText("Не сейчас")
                .positiveColor(Consts.Colors.Green) // цвет позитивной кнопки
                .negativeColor(Consts.Colors.Green) // цвет негативной кнопки
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        UserAnalytics.logEventShowWaveOfFearDialog(fromSettings, "Загрузить");
                        RateUtils.goToWaveOfFearStore(activity); // открываем Wave of Fear в магазине
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        UserAnalytics.logEventShowWaveOfFearDialog(fromSettings, "Не сейчас");
                        // This OK notice is presented from inside the callback, so it is counted
                        // while the promo dialog is still closing.
                        if (!fromSettings) OK("Волна страха", "Вы можете загрузить игру позже из меню.");
                    }
                })
                .stackingBehavior(StackingBehavior.ALWAYS)
                .btnStackedGravity(GravityEnum.CENTER)
                .cancelable(false);

        // The hide-from-menu option is offered only when the dialog is opened from settings.
        if (fromSettings) {
            builder
                    .neutralText("Убрать из меню")
                    .neutralColor(Consts.Colors.Green)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (Utils.isDoubleClick()) return;
                            Sound.playButtonTapSound();
                            UserAnalytics.logEventShowWaveOfFearDialog(fromSettings, "Убрать из меню");
                            // commit writes synchronously, so the hideWafeOfFearFromMenu flag is
                            // stored in the default preferences before hideFromMenu runs.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Utils.context).edit();
                            editor.putBoolean("hideWafeOfFearFromMenu", true); // убрали из меню
                            editor.commit();
                            if (hideFromMenu != null) hideFromMenu.run(); // вызываем переданный блок
                        }
                    });
        }

        present(builder);
    }

    /*
    Инструкция, как изменить ответ
     */
    public static void changeReplyInfo() {
        // Has no buttons; the library inflates the layout from its id, and the dialog closes only
        // by cancel, because it keeps the cancelable default from initDialog.
        present(initDialog()
                .customView(R.layout.change_reply_layout, false) // инфлейтим кастомный лэйаут
        );
    }

    /*
    Диалог, сообщающий о бесмертии
    */
    public static void immortal() {
        // The layout is inflated here rather than passed by id, so the same view object can be
        // handed to Promo.init together with the shown dialog.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.immortal_layout, null);
        Promo.init(layout, present(initDialog()
                .customView(layout, false))); // отобразили поп-ап
    }

    /*
    Спросить оценить ли игру
     */
    public static void rate() {
        // Three stacked buttons: rate logs the choice and opens rating through RateUtils.rateApp,
        // another time only logs it, and never logs it and saves isRated.
        present(initDialog()
                .customView(R.layout.rate_layout, false) // инфлейтим кастомный лэйаут
                .positiveText(R.string.rate_game) // позитивная кнопка
                .negativeText(R.string.another_time) // негативная кнопка
                .neutralText(R.string.never) // нейтральная кнопка
                .positiveColor(Consts.Colors.Green) // цвет позитивной кнопки
                .negativeColor(Consts.Colors.Green) // цвет негативной кнопки
                .neutralColor(Consts.Colors.Green) // цвет нейтральной кнопки
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        UserAnalytics.logEventShowRateDialog("Оценить игру");
                        UserAnalytics.logEventRate(false);
                        RateUtils.rateApp(activity); // вызываем оценку приложения
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        UserAnalytics.logEventShowRateDialog("В другой раз");
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utils.isDoubleClick()) return;
                        Sound.playButtonTapSound();
                        UserAnalytics.logEventShowRateDialog("Никогда");
                        // isRated is saved right away through saveData, so the never choice
                        // persists instead of living only in memory.
                        RateUtils.isRated = true; // больше никогда не предлагаем
                        RateUtils.saveData();
                    }
                })
                .stackingBehavior(StackingBehavior.ALWAYS)
                .btnStackedGravity(GravityEnum.CENTER)
                .cancelable(false)); // не отклоняемый
    }
}
