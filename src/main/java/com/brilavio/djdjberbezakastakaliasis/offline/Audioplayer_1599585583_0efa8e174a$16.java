package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599585583_0efa8e174a$16 implements Fetcher.FetchCallback {
    final Audioplayer_1599585583_0efa8e174a activity;
    final AudioItem item;

    Audioplayer_1599585583_0efa8e174a$16(Audioplayer_1599585583_0efa8e174a paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void onFetched(FetchResult paramFetchResult) {
        // The fetch result is passed on together with the item this callback was built for.
        Audioplayer_1599585583_0efa8e174a.access$3300(this.activity, this.item, paramFetchResult);
    }

    @Override
    public final void onFetchFailed(String paramString, int paramInt) {
        // Only codes -3 and -1 store the message in fetchErrorMessage. All other codes are
        // ignored.
        if ((paramInt == -3) || (paramInt == -1))
            this.activity.fetchErrorMessage = paramString;
    }
}
