package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599585583_0efa8e174a$18 implements Runnable {
    final Audioplayer_1599585583_0efa8e174a activity;
    final AudioItem item;

    Audioplayer_1599585583_0efa8e174a$18(Audioplayer_1599585583_0efa8e174a paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        // This fills in only the item's title and path, and leaves the other info fields blank.
        this.activity.removeDialog(3);
        Audioplayer_1599585583_0efa8e174a.access$5300(this.activity);
        Audioplayer_1599585583_0efa8e174a.access$5500(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1599585583_0efa8e174a.access$5100(this.activity);
        // As in $17, the ready flag is set before dialog 2 is shown.
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
