package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Activity;

public class Audioplayer_1599584851_ee502555cd extends Activity {
    String lastFetchError;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoExtra, trackInfoPath;
    boolean trackInfoLoaded;

    static void access$3300(Audioplayer_1599584851_ee502555cd activity, AudioItem item, FetchResult fetchResult) {
        throw new UnsupportedOperationException();
    }

    static void access$5300(Audioplayer_1599584851_ee502555cd activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5100(Audioplayer_1599584851_ee502555cd activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5500(Audioplayer_1599584851_ee502555cd activity) {
        throw new UnsupportedOperationException();
    }
}
