package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599585583_0efa8e174a_AudioItemFetchCallback implements Fetcher.FetchCallback {
    final Audioplayer_1599585583_0efa8e174a activity;
    final AudioItem item;

    Audioplayer_1599585583_0efa8e174a_AudioItemFetchCallback(Audioplayer_1599585583_0efa8e174a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult fetchResult) {
        // The fetch result is passed on together with the item this callback was built for.
        this.activity.onAudioItemFetched(this.item, fetchResult);
    }

    @Override
    public final void onFetchFailed(String message, int code) {
        // Only codes -3 and -1 store the message in fetchErrorMessage. All other codes are
        // ignored.
        if ((code == Fetcher.ERROR_NOT_AUDIO) || (code == Fetcher.ERROR_IO))
            this.activity.fetchErrorMessage = message;
    }
}
