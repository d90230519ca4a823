package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fills the info fields from the fetched track data, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1601672109_05ebea72dc$17 implements TrackInfoListener {
    final Audioplayer_1601672109_05ebea72dc this$0;
    final AudioItem val$item;

    Audioplayer_1601672109_05ebea72dc$17(
            Audioplayer_1601672109_05ebea72dc audioplayer, AudioItem audioitem
    ) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1601672109_05ebea72dc.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // A null TrackInfo gives empty strings rather than nulls for artist, album and year; the
        // comment field is always cleared.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1601672109_05ebea72dc.access$5100(this$0);
        // infoReady is set before dialog 2 is shown.
        this$0.infoReady = true;
        Audioplayer_1601672109_05ebea72dc.access$5500(this$0);
        this$0.showDialog(2);
    }
}
