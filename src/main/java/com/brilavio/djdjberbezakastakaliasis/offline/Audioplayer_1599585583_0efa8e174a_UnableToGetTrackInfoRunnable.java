/*
 * Handles the case where track info can't be read: it ends the waiting dialog with a message
 * string only. No track-info dialog is opened, so the activity's info fields are left unchanged.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class Audioplayer_1599585583_0efa8e174a_UnableToGetTrackInfoRunnable implements Runnable {
    final Audioplayer_1599585583_0efa8e174a activity;

    Audioplayer_1599585583_0efa8e174a_UnableToGetTrackInfoRunnable(Audioplayer_1599585583_0efa8e174a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, then a long toast is shown.
        this.activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
