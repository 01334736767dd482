package app.game;

import java.util.Date;

// Флаги
public class AppFlags {

	// Даты
	public static Date
			firstLaunchDate = new Date(),
			lastLaunchDate = new Date();

	// Флаги
	public static boolean premiumUnlocked, updatesChecked;;

	// Промо
	public static long lastPromoTime;
	/**
	 * Preference key name; changing it loses the stored value.
	 */
	public static String lastPromoIdKey = "lastPromoID",
			pendingMessage = "";
	static boolean promoShownThisSession = false;
}
