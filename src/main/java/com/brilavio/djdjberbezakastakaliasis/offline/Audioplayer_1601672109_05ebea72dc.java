package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Activity;

public class Audioplayer_1601672109_05ebea72dc extends Activity {
    String fetchErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean infoReady;

    static void access$3300(Audioplayer_1601672109_05ebea72dc activity, AudioItem item, FetchResult fetchResult) {
        throw new UnsupportedOperationException();
    }

    static void access$5300(Audioplayer_1601672109_05ebea72dc activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5100(Audioplayer_1601672109_05ebea72dc activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5500(Audioplayer_1601672109_05ebea72dc activity) {
        throw new UnsupportedOperationException();
    }
}
