package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Activity;

public class Audioplayer_1599584855_ce2fea4962 extends Activity {
    String failedItemUri;
    String trackName, trackArtist, trackTitle, trackAlbum, trackComment, trackLocation;
    boolean showTrackInfo;

    void onAudioItemFetched(AudioItem item, FetchResult fetchResult) {
        throw new UnsupportedOperationException();
    }

    void resetTrackInfo() {
        throw new UnsupportedOperationException();
    }

    void updateTrackInfo() {
        throw new UnsupportedOperationException();
    }

    void prepareTrackInfoDialog() {
        throw new UnsupportedOperationException();
    }
}
