package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599584851_ee502555cd$18 implements Runnable {
    final Audioplayer_1599584851_ee502555cd this$0;
    final AudioItem val$item;

    Audioplayer_1599584851_ee502555cd$18(Audioplayer_1599584851_ee502555cd this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1599584851_ee502555cd.access$5300(this$0);
        Audioplayer_1599584851_ee502555cd.access$5500(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoGenre = "";
        this$0.trackInfoExtra = "";
        this$0.trackInfoPath = val$item.path;
        Audioplayer_1599584851_ee502555cd.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
