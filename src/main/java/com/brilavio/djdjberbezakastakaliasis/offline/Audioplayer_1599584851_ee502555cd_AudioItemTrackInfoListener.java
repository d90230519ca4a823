/*
 * Receives tags read on a worker thread and posted to the main thread, then fills the activity's
 * info fields with the item's title and path plus artist, album and genre, and shows dialog 2.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599584851_ee502555cd_AudioItemTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1599584851_ee502555cd activity;
    final AudioItem item;

    Audioplayer_1599584851_ee502555cd_AudioItemTrackInfoListener(Audioplayer_1599584851_ee502555cd activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        activity.resetTrackInfo();
        activity.trackInfoTitle = item.title;
        // readTags gives null when the file has none of its five tags; then the tag fields stay
        // blank.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoGenre = trackInfo.genre;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoGenre = "";
        }
        // Fields are cleared each time so that values from an earlier item do not carry over.
        activity.trackInfoExtra = "";
        activity.trackInfoPath = item.path;
        activity.updateTrackInfo();
        activity.trackInfoLoaded = true;
        // This still comes before showDialog, so the dialog is rebuilt with the text just made.
        activity.prepareTrackInfoDialog();
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
