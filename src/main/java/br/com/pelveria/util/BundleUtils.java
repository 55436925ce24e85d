package br.com.pelveria.util;

import java.util.ResourceBundle;

public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * The text of the key in the application's bundle "messages", or else in the framework's own.
     */
    public static String messageBundle(final String key) {
        final ResourceBundle bundle = ResourceBundle.getBundle("messages");
        return bundle.containsKey(key) ? bundle.getString(key) : ResourceBundle.getBundle("br.com.pelveria.messages").getString(key);
    }
}
