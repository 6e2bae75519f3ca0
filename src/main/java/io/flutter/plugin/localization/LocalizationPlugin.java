/*
 * Answers the engine's string lookups over LocalizationChannel and gives it the device locales.
 * The constructor registers the handler, which may look strings up in a copy of the context set to
 * a requested locale. localeFromString turns the engine's tags into Locale objects.
 * resolveNativeLocale matches a supported list against the system locales, and
 * sendLocalesToFlutter pushes the locales of a new Configuration.
 */
package io.flutter.plugin.localization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Android implementation of the localization plugin. */
public class LocalizationPlugin {
  @NonNull private final Context context;
  @NonNull private final LocalizationChannel localizationChannel;

  /**
   * The suppressions cover setting a locale on a configuration and looking strings up by name with
   * getIdentifier.
   */
  @SuppressLint({"AppBundleLocaleChanges", "DiscouragedApi"})
  @NonNull
  final LocalizationChannel.LocalizationMessageHandler localizationMessageHandler =
      new LocalizationChannel.LocalizationMessageHandler() {
        @Override
        public String getStringResource(@NonNull String key, String locale) {
          // Without a locale tag the app's own context is used, so lookup follows the current
          // system locale.
          Context localizedContext = context;
          if (locale != null) {
            Locale targetLocale = localeFromString(locale);
            // The configuration is copied so that setting the locale never changes the app's own
            // resources.
            Configuration configuration =
                new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(targetLocale);
            // Its resources use Android's normal fallback, so a key missing in the target language
            // comes from the default strings.
            localizedContext = context.createConfigurationContext(configuration);
          }
          // The package name comes from the base context because both contexts share one package.
          String packageName = context.getPackageName();
          // The resource type is fixed to string, so a key that names only another resource type
          // gives 0.
          int resId =
              localizedContext.getResources().getIdentifier(key, "string", packageName);
          // getIdentifier returns 0 when no string resource has that name, so an unknown key gives
          // null.
          if (resId != 0) {
            return localizedContext.getResources().getString(resId);
          } else {
            return null;
          }
        }
      };

  public LocalizationPlugin(@NonNull Context context, @NonNull LocalizationChannel channel) {
    this.context = context;
    this.localizationChannel = channel;
    // The handler field is initialised before the constructor body runs, so a non-null handler is
    // registered and lookups can arrive as soon as this returns.
    channel.setLocalizationMessageHandler(localizationMessageHandler);
  }

  /**
   * Parses a locale tag (BCP-47) into a Locale object.
   *
   * @param tag The locale tag.
   * @return The Locale object.
   */
  @NonNull
  public static Locale localeFromString(@NonNull String tag) {
    // Splits a tag such as "zh_Hant_TW" into language "zh", script "Hant" and country "TW"; "en"
    // gives empty script and country.
    String normalized = tag.replace('_', '-');
    // The -1 limit keeps empty trailing pieces, so "en-" gives ["en", ""] and the empty second
    // piece fails both length checks.
    String[] parts = normalized.split("-", -1);
    String language = parts[0];
    int index = 1;
    String script = "";
    // Only a four-letter second subtag is taken as the script; the country is then looked for one
    // subtag later.
    if (parts.length > 1 && parts[1].length() == 4) {
      script = parts[1];
      index = 2;
    }
    String country = "";
    // A two- or three-character subtag is taken as the country, which allows a region such as
    // "419".
    if (parts.length > index && parts[index].length() >= 2 && parts[index].length() <= 3) {
      country = parts[index];
    }
    // Locale.Builder throws IllformedLocaleException for a subtag that is not well formed;
    // "en-abc" passes the length check but fails in setRegion.
    return new Locale.Builder().setLanguage(language).setScript(script).setRegion(country).build();
  }

  /**
   * Resolves the best locale from the supported list based on system preferences.
   *
   * @param supportedLocales The list of supported locales.
   * @return The best locale, the first supported locale if none matches, or null if the list is
   *     null or empty.
   */
  public Locale resolveNativeLocale(List<Locale> supportedLocales) {
    // The early return also keeps get(0) at the end from failing on an empty list.
    if (supportedLocales == null || supportedLocales.isEmpty()) {
      return null;
    }

    // Each system locale adds three ranges in priority order; "en-US" adds "en-US", "en" and
    // "en-*", so an exact match is tried before a language-only match.
    List<Locale.LanguageRange> languageRanges = new ArrayList<>();
    LocaleList systemLocales = context.getResources().getConfiguration().getLocales();
    for (int i = 0; i < systemLocales.size(); ++i) {
      Locale locale = systemLocales.get(i);
      String localeString = locale.getLanguage();
      // A system locale without script or country adds its bare language twice in a row, which
      // only repeats a check.
      if (!locale.getScript().isEmpty()) {
        localeString = localeString + "-" + locale.getScript();
      }
      if (!locale.getCountry().isEmpty()) {
        localeString = localeString + "-" + locale.getCountry();
      }
      languageRanges.add(new Locale.LanguageRange(localeString));
      languageRanges.add(new Locale.LanguageRange(locale.getLanguage()));
      languageRanges.add(new Locale.LanguageRange(locale.getLanguage() + "-*"));
    }
    // Lookup also tries shorter forms of each range, and the "-*" range lets "en" match a
    // supported "en-GB".
    Locale resolvedLocale = Locale.lookup(languageRanges, supportedLocales);
    if (resolvedLocale != null) {
      return resolvedLocale;
    }

    // When nothing matches, the first supported locale is the default.
    return supportedLocales.get(0);
  }

  /**
   * Sends the locales of the given configuration over the channel.
   *
   * @param newConfig The new configuration.
   */
  public void sendLocalesToFlutter(@NonNull Configuration newConfig) {
    // Copies the locales in their configured priority order.
    List<Locale> locales = new ArrayList<>();
    // Reads newConfig rather than the context's resources, so the list matches exactly the
    // configuration passed in.
    LocaleList systemLocales = newConfig.getLocales();
    for (int i = 0; i < systemLocales.size(); ++i) {
      locales.add(systemLocales.get(i));
    }
    localizationChannel.sendLocales(locales);
  }
}
