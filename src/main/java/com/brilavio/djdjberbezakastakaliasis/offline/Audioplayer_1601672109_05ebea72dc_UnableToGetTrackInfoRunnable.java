package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class Audioplayer_1601672109_05ebea72dc_UnableToGetTrackInfoRunnable implements Runnable {
    final Audioplayer_1601672109_05ebea72dc activity;

    Audioplayer_1601672109_05ebea72dc_UnableToGetTrackInfoRunnable(
            Audioplayer_1601672109_05ebea72dc audioplayer)
    {
        activity = audioplayer;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        // Dialog 3 is removed first so only the message shows.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
