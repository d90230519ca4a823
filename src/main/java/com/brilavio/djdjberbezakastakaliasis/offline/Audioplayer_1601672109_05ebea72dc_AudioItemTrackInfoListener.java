package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fills the info fields from the fetched track data, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1601672109_05ebea72dc_AudioItemTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1601672109_05ebea72dc activity;
    final AudioItem item;

    Audioplayer_1601672109_05ebea72dc_AudioItemTrackInfoListener(
            Audioplayer_1601672109_05ebea72dc audioplayer, AudioItem audioitem
    ) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        activity.resetTrackInfo();
        activity.infoTitle = item.title;
        // A null TrackInfo gives empty strings rather than nulls for artist, album and year; the
        // comment field is always cleared.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo();
        // infoReady is set before dialog 2 is shown.
        activity.infoReady = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
