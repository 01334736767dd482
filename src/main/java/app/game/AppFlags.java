/*
 * Holds static, process-wide promo settings: a date window, enable flags, a type, an id, a
 * preference key name and a per-session shown flag.
 */
package app.game;

import java.util.Date;

// Флаги
public class AppFlags {

	// Даты
	public static Date
			promoDateFrom = new Date(),
			promoDateTo = new Date();

	// Флаги
	public static boolean promoEnabled, promoEnabledDebug;

	// Промо
	public static long promoType;
	public static String lastPromoIdKey = "lastPromoID",
			promoId = "";
	static boolean promoShownThisSession = false;
}
