package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * Screen size and the user's grid setting.
 */
public final class ScreenUtils {
    /**
     * Key of the settings checkbox that lets the grid adapt its columns.
     */
    public static final String PREF_ADAPT_COLUMNS = "adapt_columns";

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean shouldAdaptColumns(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ADAPT_COLUMNS, true);
    }
}
