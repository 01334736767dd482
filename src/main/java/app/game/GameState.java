package app.game;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrator.vacationdiscount.logic.GameApp;

import story.ButtonNode;
import story.ButtonNode.ButtonPosition;
import story.Engine;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Всё состояние игры - в одном месте.
 */
public final class GameState {

	// Экземпляр
	public static GameState instance;

	// Переменные для основных блоков
	public ArrayList<Integer> decisions;
	/**
	 * Saved position; point 0 and phrase 0 mean the start of a block.
	 */
	public int lastBlock, lastPoint, lastPhrase;
	public boolean buttonPressed, musicOn, soundOn;
	public ArrayList<String> endsOpened;
	public int lives, badEndsCount;
	public ArrayList<String> badEndsOpened;
	public ArrayList<String> allPoints;

	public interface ChangeListener { void onChanged(); }
	public static ChangeListener changeListener;
	/**
	 * True while saved decisions are being replayed; openEnd, openBadEnd and addPoint ignore calls
	 * then, so the replay does not count anything twice.
	 */
	public boolean updating = false;

	// Позиция воспроизведения при догонянии сохранённого состояния
	int decisionIndex = 0, pendingBlock = 0, pendingPoint = 0, pendingPhrase = 0;

	// Конструктор
	private GameState() {}

	// Загружаем состояние
	public static void load() {
		instance = new GameState();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GameApp.context);

		// Основные переменные
		instance.decisions = GameApp.parseDecisions(preferences.getString(PrefKeys.decisionArrayKey, ""));
		instance.lastBlock = preferences.getInt(PrefKeys.lastBlockKey, 0);
		instance.lastPoint = preferences.getInt(PrefKeys.lastPointKey, 0);
		instance.lastPhrase = preferences.getInt(PrefKeys.lastPhraseKey, 0);
		instance.buttonPressed = preferences.getBoolean(PrefKeys.buttonPressedKey, false);
		instance.musicOn = preferences.getBoolean(PrefKeys.musicOnKey, true);
		instance.soundOn = preferences.getBoolean(PrefKeys.soundOnKey, true);
		// Stored as string sets, so loading gives no defined order and no duplicates.
		instance.endsOpened =
				new ArrayList<>(
						preferences.getStringSet(PrefKeys.endsOpenedKey, new HashSet<String>()));
		instance.badEndsOpened =
				new ArrayList<>(
						preferences.getStringSet(PrefKeys.badEndsOpenedKey, new HashSet<String>()));
		instance.allPoints =
				new ArrayList<>(
						preferences.getStringSet(PrefKeys.allPointsKey, new HashSet<String>()));
		// A missing value starts the player with 3 lives.
		instance.lives = preferences.getInt(PrefKeys.livesKey, 3);
		instance.badEndsCount = preferences.getInt(PrefKeys.badEndsCountKey, 0);

		// Синхронизируем состояние
		instance.refresh();
	}

	// Сохраняем состояние
	public static void save() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PrefKeys.decisionArrayKey, GameApp.encodeDecisions(instance.decisions));
		editor.putInt(PrefKeys.lastBlockKey, instance.lastBlock);
		editor.putInt(PrefKeys.lastPointKey, instance.lastPoint);
		editor.putInt(PrefKeys.lastPhraseKey, instance.lastPhrase);
		editor.putBoolean(PrefKeys.buttonPressedKey, instance.buttonPressed);
		editor.putBoolean(PrefKeys.musicOnKey, instance.musicOn);
		editor.putBoolean(PrefKeys.soundOnKey, instance.soundOn);
		// Lists are written as sets, so duplicates are dropped and order is lost.
		editor.putStringSet(PrefKeys.endsOpenedKey, new HashSet<String>(instance.endsOpened));
		editor.putStringSet(PrefKeys.badEndsOpenedKey, new HashSet<String>(instance.badEndsOpened));
		editor.putStringSet(PrefKeys.allPointsKey, new HashSet<String>(instance.allPoints));
		editor.putInt(PrefKeys.livesKey, instance.lives);
		editor.putInt(PrefKeys.badEndsCountKey, instance.badEndsCount);
		editor.commit();
	}

	// Отмечаем нежелательную концовку
	public static void openBadEnd(int block, int point) {
		if (instance.updating)
			return;
		// The count rises on every bad end, while the key list and tracking change only on the
		// first visit to a "block:point".
		instance.badEndsCount++;
		String key = block + ":" + point;
		if (!instance.badEndsOpened.contains(key)) {
			instance.badEndsOpened.add(key);
			PlayStats.logEventOpenBadEnd(block, point);
		}
		save();
	}

	// Отмечаем открытую концовку
	public static void openEnd(int block, int point) {
		if (instance.updating)
			return;
		String key = block + ":" + point;
		// Saves and tracks only the first time this "block:point" is reached.
		if (!instance.endsOpened.contains(key)) {
			// Обновляем концовку
			instance.endsOpened.add(key);
			save();
			PlayStats.logEventOpenEnd(block, point);
		}
	}

	// Указываем точку
	public static void addPoint(int block, int point) {
		if (instance.updating)
			return;
		// Duplicates can build up in memory; they collapse on save.
		instance.allPoints.add(block + ":" + point);
		save();
	}

	// Указываем какой блок запустить ( с какого начать )
	public static void startBlock(int block) {
		setPosition(block, 0, 0, false);
	}

	// Обновление местоположения
	public static void setPosition(int block, int point, int phrase,
			boolean buttonPressed) {
		instance.lastBlock = block;
		instance.lastPoint = point;
		instance.lastPhrase = phrase;
		instance.buttonPressed = buttonPressed;
		save();

		// Сбрасываем счётчик
		instance.decisionIndex = 0;
		// After this reset, refresh compares the engine position 0:0:0 with the saved one.
		// startBlock(5) saves 5:0:0, so replay stays on until the engine reports a position in
		// block 5.
		instance.pendingBlock = instance.pendingPoint = instance.pendingPhrase = 0;

		// Обновление состояний
		instance.refresh();

		// Оповещаем слушателя
		if (changeListener != null)
			changeListener.onChanged();
	}

	// Сброс
	public static void reset() {

		// Список решений
		instance.decisions = new ArrayList<>();

		// Начинаем с начала
		startBlock(0);
	}

	// Добавляем варианты ответа
	public static void addDecision(int reply, boolean lastButton) {

		// Если отстаём, то продолжаем догонять
		if (instance.updating) {
			// During replay each reported reply consumes one recorded decision; currentDecision
			// then returns the next one.
			instance.decisionIndex++;
			instance.refresh();
		} else {

			//  Если мы догнали, то захватываем ведущую роль
			instance.decisions.add(reply);
			// Once caught up, new replies are appended and saved.
			instance.buttonPressed = lastButton;
			save();
		}
	}

	// Обновляем местоположение
	public static void updatePosition(int block, int point, int phrase) {

		// Если идёт обновление
		if (instance.updating) {

			// Запоминаем позицию
			instance.pendingBlock = block;
			instance.pendingPoint = point;
			instance.pendingPhrase = phrase;

			// Обновляем
			instance.refresh();
		} else {

			// Текущий узел-кнопка
			ButtonNode button = null;
			if (Engine.instance.currentNode() instanceof ButtonNode)
				button = (ButtonNode) Engine.instance.currentNode();

			// Не сохраняем, пока кнопка не в обычном или нижнем положении
			if (button != null){
				// On a button in any other position the save is skipped, keeping the previous
				// saved position.
				if (button.position != ButtonPosition.normal
						&& button.position != ButtonPosition.down)
					return;
			}
			instance.lastBlock = block;
			instance.lastPoint = point;
			instance.lastPhrase = phrase;
			// A plain position update always clears the pressed flag.
			instance.buttonPressed = false;

			// Сохраняем
			save();
		}
	}

	// Обновление данных
	void refresh() {
		updating = true;
		// Replay has caught up when the engine position equals the saved one.
		boolean caughtUp = pendingBlock == lastBlock && pendingPoint == lastPoint
				&& pendingPhrase == lastPhrase;
		// It has also caught up when the saved position is the start of a block and the engine is
		// already past it. Example: saved 4:0:0 and engine 4:2:0.
		boolean atStart = pendingBlock == lastBlock && lastPoint == 0 && lastPhrase == 0
				&& (pendingPhrase > 0 || pendingPoint > 0);
		caughtUp = caughtUp || atStart;

		// Если дошли до сохранённой позиции
		if (caughtUp) {

			// Текущий узел-кнопка
			ButtonNode node = Engine.instance != null && Engine.instance.currentNode() != null &&
					Engine.instance.currentNode() instanceof ButtonNode
					? (ButtonNode)Engine.instance.currentNode() : null;

			// Кнопки нет - обрезаем лишние решения и завершаем обновление
			if (node == null) {
				// Without a button, unreplayed decisions are dropped and replay ends.
				rollback();
				updating = false;
			} else {

				// Сбрасываем
				if (!buttonPressed)
					rollback();

				// Обновление продолжается, пока не пройдены все решения при обычной или нижней кнопке
				// Replay continues unless the button is normal or down and every recorded decision
				// has been consumed.
				updating = !((node.position == ButtonPosition.down
						|| node.position == ButtonPosition.normal)
						&& decisionIndex == decisions.size());
			}
		}

		// Визуализируем
		if (!updating && Engine.instance != null)
			Engine.instance.refresh();
	}

	// Получаем настоящий вариант
	public int currentDecision() {
		// Returns -1 when no recorded decision remains.
		return decisionIndex >= decisions.size() ? -1 : decisions.get(decisionIndex);
	}

	// Проверяем, нет ли пройденных точек начиная с указанного блока
	public boolean hasNoPointsFrom(int startBlock) {
		for (String p : allPoints) {
			// Each entry must be "block:point"; any other format throws while parsing.
			String[] parts = p.split(":");	// Блок : точка
			int block = Integer.parseInt(parts[0]);
			int point = Integer.parseInt(parts[1]);
			// Point 0 does not count, so "3:0" never makes this false.
			if (block >= startBlock && point > 0) return false;
		}
		return true;
	}

	// Сбрасываем состояние
	void rollback() {
		// The tail past decisionIndex was not replayed. Example: 5 decisions with index 3 removes
		// 2 and saves.
		int diffFound = decisions.size() - decisionIndex;
		if (diffFound > 0) {

			// Сброс вариантов ответа
			decisions.subList(decisionIndex, decisions.size()).clear();
			save();
		}
	}

	// Ключи
	static class PrefKeys {
		/**
		 * These strings name values already stored on the device; renaming one loses that saved
		 * data.
		 */
		static String decisionArrayKey = "indexDecisionArray",
				lastBlockKey = "indexLastBlock",
				lastPointKey = "indexLastPoint",
				lastPhraseKey = "indexLastPhrase",
				buttonPressedKey = "buttonPressed",
				musicOnKey = "musicOn",
				soundOnKey = "soundOn",
				endsOpenedKey = "endsOpened",
				livesKey = "lives",
				badEndsOpenedKey = "badEndsOpened",
				badEndsCountKey = "badEndsCount",
				allPointsKey = "allPoints";
	}
}
