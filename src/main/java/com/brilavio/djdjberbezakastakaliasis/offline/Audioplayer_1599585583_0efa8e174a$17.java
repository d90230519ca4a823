package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599585583_0efa8e174a$17 implements TrackInfoListener {
    final Audioplayer_1599585583_0efa8e174a activity;
    final AudioItem item;

    Audioplayer_1599585583_0efa8e174a$17(Audioplayer_1599585583_0efa8e174a paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        // Dialog 3 is removed before the info fields are filled.
        this.activity.removeDialog(3);
        Audioplayer_1599585583_0efa8e174a.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and genre blank. Title and path always come from
        // the item, and the comment is always cleared.
        if (paramTrackInfo != null) {
            this.activity.infoArtist = paramTrackInfo.artist;
            this.activity.infoAlbum = paramTrackInfo.album;
            this.activity.infoGenre = paramTrackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1599585583_0efa8e174a.access$5100(this.activity);
        // trackInfoReady is set before dialog 2 is shown.
        this.activity.trackInfoReady = true;
        Audioplayer_1599585583_0efa8e174a.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
