package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fallback with no track data: title and description come from the item, every other info field is
 * emptied, then dialog 3 is replaced by dialog 2.
 */
final class Audioplayer_1601672109_05ebea72dc_AudioItemInfoRunnable implements Runnable {
    final Audioplayer_1601672109_05ebea72dc activity;
    final AudioItem item;

    Audioplayer_1601672109_05ebea72dc_AudioItemInfoRunnable(
            Audioplayer_1601672109_05ebea72dc audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        activity.resetTrackInfo();
        activity.prepareTrackInfoDialog();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo();
        activity.infoReady = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
