package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Activity;

public class Audioplayer_1599585583_0efa8e174a extends Activity {
    String fetchErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean trackInfoReady;

    static void access$3300(Audioplayer_1599585583_0efa8e174a activity, AudioItem item, FetchResult fetchResult) {
        throw new UnsupportedOperationException();
    }

    static void access$5300(Audioplayer_1599585583_0efa8e174a activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5100(Audioplayer_1599585583_0efa8e174a activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5500(Audioplayer_1599585583_0efa8e174a activity) {
        throw new UnsupportedOperationException();
    }
}
