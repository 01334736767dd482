/*
 * Lists the supported language codes and a palette of named colours, parsed once from hex strings
 * when the class loads. It also maps a language code to the name shown in the language picker.
 */
package app.game;

import android.graphics.Color;

/**
 * Языки и цвета
 *
 */
public class Language {

	// Список - Языки
	public static String[] LANGUAGES = { "en", "ru" };

	// Цвета
	public static class Palette {
		
		// Цвета
		public static int
				slate = Color.parseColor("#546979"),
				grayBlue = Color.parseColor("#A6AFB6"),
				lightGray = Color.parseColor("#EEEEEE"),
				blue = Color.parseColor("#47A0DB"),
				coral = Color.parseColor("#ED7161"),
				teal = Color.parseColor("#159085"),
				orange = Color.parseColor("#EEAF4B"),
				white = Color.parseColor("#FFFFFF"),
				black = Color.parseColor("#000000"),
				rose = Color.parseColor("#F50053"),
				vermilion = Color.parseColor("#FF4600"),
				charcoal = Color.parseColor("#161718"),
				ink = Color.parseColor("#1B1C1E"),
				graphite = Color.parseColor("#313234"),
				amber = Color.parseColor("#FFA700"),
				jet = Color.parseColor("#141515"),
				indigo = Color.parseColor("#3F51B5"),
				crimson = Color.parseColor("#DF0A17"),
				green = Color.parseColor("#4EAD1E"),
				azure = Color.parseColor("#3182D9"),
				gold = Color.parseColor("#FBC700"),
				fern = Color.parseColor("#31A343"),
				tangerine = Color.parseColor("#D96C00");
	}

	// Получаем название языка
	public static String displayName(String code) {
		// A null code throws NullPointerException, because a switch on a String calls its
		// hashCode.
		switch (code) {
		// Any code other than "ru" takes the default branch, which shares the "en" case, so an
		// unknown code shows as English.
		default: case "en":
			return "English";
		case "ru":
			return "Русский";
		}
	}
}
