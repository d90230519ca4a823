package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Activity;

public class Audioplayer_1599584855_824c7c6f13 extends Activity {
    String errorMessage;
    String appComponent, mSourceUrl, webAd, detailText, commentText, webArd;
    boolean trackInfoReady;

    void handleFetchResult(AudioItem item, FetchResult fetchResult) {
        throw new UnsupportedOperationException();
    }

    void removeShowFlag() {
        throw new UnsupportedOperationException();
    }

    void showWebAds() {
        throw new UnsupportedOperationException();
    }

    void addMenuItems() {
        throw new UnsupportedOperationException();
    }
}
