/*
 * Shows a track's info without tags: it closes the reading dialog, sets the title and path with
 * blank tag fields, builds the text and shows dialog 2.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599584851_ee502555cd_AudioItemInfoRunnable implements Runnable {
    final Audioplayer_1599584851_ee502555cd activity;
    final AudioItem item;

    Audioplayer_1599584851_ee502555cd_AudioItemInfoRunnable(Audioplayer_1599584851_ee502555cd activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        activity.resetTrackInfo();
        // Dropping the cached dialog before showDialog makes it be rebuilt with the new text.
        activity.prepareTrackInfoDialog();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoGenre = "";
        activity.trackInfoExtra = "";
        activity.trackInfoPath = item.path;
        activity.updateTrackInfo();
        activity.trackInfoLoaded = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
