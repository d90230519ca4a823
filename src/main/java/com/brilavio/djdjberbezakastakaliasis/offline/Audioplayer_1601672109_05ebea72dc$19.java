package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class Audioplayer_1601672109_05ebea72dc$19 implements Runnable {
    final Audioplayer_1601672109_05ebea72dc this$0;

    Audioplayer_1601672109_05ebea72dc$19(
            Audioplayer_1601672109_05ebea72dc audioplayer)
    {
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first so only the message shows.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
