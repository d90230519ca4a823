/*
 * Ends a failed track-info request on the given player screen: the reading dialog is closed and a
 * long toast tells the user the info could not be read.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class Audioplayer_1599584851_ee502555cd_UnableToGetTrackInfoRunnable implements Runnable {
    final Audioplayer_1599584851_ee502555cd activity;

    Audioplayer_1599584851_ee502555cd_UnableToGetTrackInfoRunnable(Audioplayer_1599584851_ee502555cd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog also drops the cached dialog 3, so the next request builds it afresh.
        activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
