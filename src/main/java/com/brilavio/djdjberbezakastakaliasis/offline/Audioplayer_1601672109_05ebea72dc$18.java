package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fallback with no track data: title and description come from the item, every other info field is
 * emptied, then dialog 3 is replaced by dialog 2.
 */
final class Audioplayer_1601672109_05ebea72dc$18 implements Runnable {
    final Audioplayer_1601672109_05ebea72dc this$0;
    final AudioItem val$item;

    Audioplayer_1601672109_05ebea72dc$18(
            Audioplayer_1601672109_05ebea72dc audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1601672109_05ebea72dc.access$5300(this$0);
        Audioplayer_1601672109_05ebea72dc.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1601672109_05ebea72dc.access$5100(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
