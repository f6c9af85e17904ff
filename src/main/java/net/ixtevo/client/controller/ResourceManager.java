/*
 * Looks up interface labels in the labels bundle for a locale, optionally filling numbered
 * placeholders with given values.
 */
package net.ixtevo.client.controller;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the labels of the user interface in the user's language.
 */
public class ResourceManager {

    /**
     * The labels bundle, in src/main/resources.
     */
    protected static final String LABELS_BUNDLE = "net.ixtevo.client.labels";

    public static String getLabel(String key, Locale locale) {
        // The bundle is fetched on each call; a missing key throws MissingResourceException.
        return ResourceBundle.getBundle(LABELS_BUNDLE, locale).getString(key);
    }

    /**
     * @param params the values of the label's {0}, {1}... placeholders
     */
    public static String getLabel(String key, Locale locale, String[] params) {
        // For example, a label "Item {0}" with params {"3"} gives "Item 3".
        return new MessageFormat(getLabel(key, locale), locale).format(params);
    }
}
