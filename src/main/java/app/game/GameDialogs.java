/*
 * Builds and shows the game's modal dialogs with the MaterialDialog library, all from one styled
 * builder and the static currentActivity, which must be set before any show call. When that
 * activity is a MainActivity, showDialog counts open dialogs and suspends story.GameState; the
 * dismiss listener from createDialogBuilder counts down and resumes it once none remain. Menus
 * lead into one another: the rewind menu opens the new game, episode choice or reply change
 * dialog, and the episode list opens a confirmation that stores selectedEpisode and then calls
 * leaveGame. Every button callback ignores taps while GameApp reports input locked, and plays a
 * tap sound otherwise.
 */
package app.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrator.vacationdiscount.MainActivity;
import com.lorrator.vacationdiscount.MenuActivity;
import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.logic.GameApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;

import app.game.Language.Palette;

import story.BlockNode;

import java.util.ArrayList;

/**
 * Диалоги
 *
 */
public class GameDialogs {

	// Текущая активность, в которой показываются диалоги
	public static Activity currentActivity;

	// Число открытых диалогов и выбранный эпизод
	static int dialogDepth;
	/**
	 * Set only by the episode confirmation before its callback runs; leaveGame passes it to
	 * story.GameState.chooseEpisode.
	 */
	public static int selectedEpisode;

	// Строки для промо-диалога
	public static String promoMessage = "", waveOfFearPromoMessageMenu = "";
	public static boolean waveOfFearPromoEnabled;

	// Показываем сообщение
	public static void showAlert(String title, String message) {
		// OK is the negative button, so it takes the shared negative colour; cancelable(false)
		// overrides the builder default, so only the button closes the alert.
		showDialog(createDialogBuilder().title(title).content(message)
				.negativeText(R.string.ok).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
					}
				}).cancelable(false));
	}

	// Показываем диалог для смены языка
	public static void showLanguageDialog(final Runnable whenChanged) {
		// Declared before the listeners so both click handlers can capture the shown dialog, which
		// showDialog returns below.
		final MaterialDialog dialog;
		// Inflated with a null parent; the view is attached only when the dialog shows it as its
		// custom view.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(currentActivity).inflate(R.layout.change_lang_layout,
				null);
		TextView
				titleView = layout.findViewById(R.id.textViewTitle),
				buttonLang1 = layout.findViewById(R.id.buttonLang1),
				buttonLang2 = layout.findViewById(R.id.buttonLang2);
		
		titleView.setText(GameApp.getString(R.string.language).toUpperCase());
		// Button order follows LANGUAGES: the first button selects index 0 and the second index 1,
		// so reordering the array swaps what each button picks.
		buttonLang1.setText(Language.displayName(Language.LANGUAGES[0]).toUpperCase());
		buttonLang2.setText(Language.displayName(Language.LANGUAGES[1]).toUpperCase());
		
		buttonLang1.setOnTouchListener(GameApp.buttonTouchListener);
		buttonLang2.setOnTouchListener(GameApp.buttonTouchListener);
		// Shown before the click listeners are set, because those handlers need this dialog
		// reference to dismiss it.
		dialog = showDialog(createDialogBuilder().customView(layout, false));
		buttonLang1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GameApp.isInputLocked())
					return;
				SoundManager.playButtonTap();
				// The picker is dismissed before changeLanguage runs, so it is already closing
				// when whenChanged runs.
				dialog.dismiss();
				changeLanguage(Language.LANGUAGES[0], whenChanged);
			}
		});
		buttonLang2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GameApp.isInputLocked())
					return;
				SoundManager.playButtonTap();
				dialog.dismiss();
				changeLanguage(Language.LANGUAGES[1], whenChanged);
			}
		});
		
	}

	// Диалог для смены фразы
	public static void showChangeReplyDialog() {
		// Only the layout is shown; this method attaches no buttons or click handlers to it.
		showDialog(createDialogBuilder().customView(R.layout.change_reply_layout, false));
	}

	// Диалог для начала с начала
	public static void showNewGameDialog() {
		showDialog(createDialogBuilder().title(GameApp.getString(R.string.new_game).toUpperCase())
				.content(R.string.new_game_ask).positiveText(R.string.yes).negativeText(R.string.no)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						// Yes starts over; No below only plays the sound and lets the dialog
						// close.
						startNewGame();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
					}
				}).cancelable(false));
	}

	// Диалог для выбора эпизода
	public static void showEpisodeDialog() {
		// ids and titles are parallel lists: position i in the shown list maps back to ids.get(i).
		final ArrayList<Integer> ids = new ArrayList<>();
		final ArrayList<String> titles = new ArrayList<>();
		for (int id : story.GameState.instance.episodeIndices) {
			// Each episode index is looked up in the story's children and cast to BlockNode to
			// read its title.
			BlockNode node = (BlockNode) story.GameState.instance.children.get(id);
			ids.add(id);
			// Numbering uses ids.size() after the add, so it starts at 1: for episodeIndices {4,
			// 9} the entries read "1.\t…" and "2.\t…", while ids holds 4 and 9.
			titles.add(ids.size() + ".\t" + node.title);
		}
		
		showDialog(createDialogBuilder().title(GameApp.getString(R.string.choose_episode).toUpperCase())
				.negativeText(R.string.cancel)
				.items(titles)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int index,
							CharSequence text) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playMenuTap();
						 // The tab is swapped for a space before the title goes into the
						 // confirmation text, so "2.\tTitle" becomes "2. Title".
						 showEpisodeConfirm(ids.get(index), titles.get(index)
								.replace("\t", " "), new Runnable() {
							@Override
							public void run() {
								// leaveGame reads selectedEpisode, which the confirmation sets
								// just before it runs this Runnable.
								leaveGame();
							}
						});
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
					}
				}).cancelable(false));
	}

	// Выходим
	public static void leaveGame() {
		// prepareExit runs before the episode is chosen; the activity is finished only when it is
		// a MenuActivity, so a MainActivity stays open.
		GameApp.prepareExit(currentActivity);
		story.GameState.chooseEpisode(selectedEpisode);
		if (currentActivity instanceof MenuActivity)
			currentActivity.finish();
	}

	// Создаём построитель диалога в общем оформлении
	private static MaterialDialog.Builder createDialogBuilder() {
		// Shared style: slate title and negative button, teal positive, orange neutral;
		// cancelable(true) is a default that most callers override with cancelable(false).
		return new MaterialDialog.Builder(currentActivity).titleColor(Palette.slate)
				.positiveColor(Palette.teal).neutralColor(Palette.orange)
				.negativeColor(Palette.slate)
				.cancelable(true).dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onDialogDismissed();
					}
				});
	}

	// Начинаем новую игру
	public static void startNewGame() {
		// Same order as leaveGame, but resets story.GameState instead of choosing an episode.
		GameApp.prepareExit(currentActivity);
		story.GameState.reset();
		if (currentActivity instanceof MenuActivity)
			currentActivity.finish();
	}
	

	// Обработка закрытия диалога
	static void onDialogDismissed() {
		// Outside MainActivity, showDialog never counted, so nothing is counted down or resumed
		// here.
		if (!(currentActivity instanceof MainActivity))
			return;
		// The guard keeps the count at zero or above. With two stacked dialogs the depth is 2; the
		// first dismissal leaves 1 and the story stays suspended, and the second reaches 0 and
		// resumes it.
		if (dialogDepth > 0)
			--dialogDepth;
		if (dialogDepth == 0)
			story.GameState.resume();
	}

	// Показываем диалог
	static MaterialDialog showDialog(MaterialDialog.Builder builder) {
		// Each dialog shown over MainActivity adds one level and suspends story.GameState; the
		// matching decrement is in onDialogDismissed.
		if (currentActivity instanceof MainActivity) {
			++dialogDepth;
			story.GameState.suspend();
		}
		// Returns the shown dialog so callers can dismiss it from their own click handlers.
		return builder.show();
	}

	// Показываем диалог оценки
	public static void showRateDialog() {
		// All three buttons are teal and always stacked and centred, which overrides the shared
		// colours.
		showDialog(createDialogBuilder()
				.customView(R.layout.rate_layout, false)
				.positiveText(R.string.rate_game)
				.negativeText(R.string.another_time)
				.neutralText(R.string.never).positiveColor(Palette.teal)
				.negativeColor(Palette.teal).neutralColor(Palette.teal)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						// Logs the chosen label, then a rate event with false, before handing off
						// to RateManager.rateApp.
						PlayStats.logEventShowRateDialog("Оценить игру");
						PlayStats.logEventRate(false);
						RateManager.rateApp(currentActivity);
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						// Another time only logs; unlike Never, it leaves RateManager state
						// unchanged.
						PlayStats.logEventShowRateDialog("В другой раз");
					}
				}).onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						PlayStats.logEventShowRateDialog("Никогда");
						// Never marks the game as rated and persists that through
						// RateManager.savePrefs.
						RateManager.isRated = true;
						RateManager.savePrefs();
					}
				}).stackingBehavior(StackingBehavior.ALWAYS).btnStackedGravity(GravityEnum.CENTER)
				.cancelable(false));
	}

	// Показываем диалог перемотки истории
	public static void showRewindDialog() {
		// Same pattern as the language picker: inflate, set upper-case labels, attach the touch
		// listener, show, then wire the clicks.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(currentActivity).inflate(R.layout.rewind_layout, null);
		TextView
				titleView = layout.findViewById(R.id.textViewTitle),
				buttonNewGame = layout.findViewById(R.id.buttonNewGame),
				buttonChooseEpisode = layout.findViewById(R.id.buttonChooseEpisode),
				buttonChangeReply = layout.findViewById(R.id.buttonChangeReply);
		
		titleView.setText(GameApp.getString(R.string.rewind_story).toUpperCase());
		buttonNewGame.setText(GameApp.getString(R.string.start_new_game).toUpperCase());
		buttonChooseEpisode.setText(GameApp.getString(R.string.choose_episode).toUpperCase());
		buttonChangeReply.setText(GameApp.getString(R.string.change_reply_title).toUpperCase());
		
		buttonNewGame.setOnTouchListener(GameApp.buttonTouchListener);
		buttonChooseEpisode.setOnTouchListener(GameApp.buttonTouchListener);
		buttonChangeReply.setOnTouchListener(GameApp.buttonTouchListener);

		
		// Final so the three click listeners can dismiss the menu before opening the next dialog.
		final MaterialDialog dialog = showDialog(createDialogBuilder().customView(layout, false));
		
		buttonNewGame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GameApp.isInputLocked())
					return;
				SoundManager.playButtonTap();
				// Each option closes this menu before opening its follow-up dialog, so the menu
				// does not stay open beneath it.
				dialog.dismiss();
				showNewGameDialog();
			}
		});
		buttonChooseEpisode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GameApp.isInputLocked())
					return;
				SoundManager.playButtonTap();
				dialog.dismiss();
				showEpisodeDialog();
			}
		});
		buttonChangeReply.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GameApp.isInputLocked())
					return;
				SoundManager.playButtonTap();
				dialog.dismiss();
				showChangeReplyDialog();
			}
		});
	}

	// Подтверждение выбора эпизода
	static void showEpisodeConfirm(final int id, String title,
			final Runnable onConfirm) {
		// The episode title is formatted into the rewind_story_ask string with String.format.
		showDialog(createDialogBuilder().title(GameApp.getString(R.string.choose_episode).toUpperCase())
				.content(String.format(GameApp.getString(R.string.rewind_story_ask), title)).positiveText(R.string.yes)
				.negativeText(R.string.no).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						// selectedEpisode is set before onConfirm runs, because leaveGame reads it
						// from this static field.
						selectedEpisode = id;
						onConfirm.run();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						// No reopens the episode list instead of ending the flow.
						showEpisodeDialog();
					}
				}).cancelable(false));
	}

	// Смена языка
	static void changeLanguage(String lang, Runnable whenChanged) {
		// Returns without calling setLanguage or whenChanged when lang matches the current
		// language.
		if (lang == GameApp.currentLanguage())
			return;
		GameApp.setLanguage(lang);
		// whenChanged runs only after setLanguage, so it sees the new language.
		whenChanged.run();
	}

	// Показываем диалог рекламы
	public static void showWaveOfFearPromo(final boolean showHideButton,
			final Runnable hideFromMenu) {
		// Shows promoMessage in the custom layout; the button texts are fixed literals, not string
		// resources.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(currentActivity).inflate(R.layout.wave_of_fear_promo_layout, null);
		TextView text = layout.findViewById(R.id.textViewMessage);
		text.setText(promoMessage);
		
		
		MaterialDialog.Builder builder = createDialogBuilder()
				.customView(layout, false)
				.positiveText("Загрузить")
				.negativeText("Не сейчас")
				.positiveColor(Palette.teal)
				.negativeColor(Palette.teal)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						// Each button logs its label together with showHideButton, so the events
						// record whether the hide option was offered.
						PlayStats.logEventShowWaveOfFearDialog(showHideButton, "Загрузить");
						RateManager.openOtherApp(currentActivity);
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (GameApp.isInputLocked())
							return;
						SoundManager.playButtonTap();
						PlayStats.logEventShowWaveOfFearDialog(showHideButton, "Не сейчас");
						// When no hide option was offered, declining opens a follow-up alert
						// through showAlert, which is counted like any other dialog.
						if (!showHideButton)
							GameDialogs.showAlert("Волна страха", "Вы можете загрузить игру позже из меню.");
					}
				}).stackingBehavior(StackingBehavior.ALWAYS).btnStackedGravity(GravityEnum.CENTER)
				.cancelable(false);
		// The neutral hide button is added only when showHideButton is true; otherwise the dialog
		// has two buttons.
		if (showHideButton)
			builder.neutralText("Убрать из меню")
					.neutralColor(Palette.teal)
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							if (GameApp.isInputLocked())
								return;
							SoundManager.playButtonTap();
							PlayStats.logEventShowWaveOfFearDialog(showHideButton, "Убрать из меню");
							// commit writes the flag synchronously, so it is stored before
							// hideFromMenu runs.
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GameApp.context)
									.edit();
							editor.putBoolean("hideWafeOfFearFromMenu", true);
							editor.commit();
							// hideFromMenu may be null and runs only when one is given.
							if (hideFromMenu != null)
								hideFromMenu.run();
						}
					});
		// Shown through showDialog, so it suspends and counts like every other dialog.
		showDialog(builder);
	}
}
