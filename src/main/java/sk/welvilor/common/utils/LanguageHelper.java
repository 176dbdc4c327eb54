/*
 * Changes the language of a context's resources. It copies the current configuration, sets a
 * Locale built from the given code on the copy, and applies it with the existing display metrics.
 */
package sk.welvilor.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageHelper {

	/**
	 * Switches the context's resources to the given language, e.g. "sk".
	 */
	public static void SetLanguage(Context context, String language) {
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(new Locale(language));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
