package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Callback for one item. A result goes to the activity, and an error message is kept only for
 * the codes below.
 */
final class Audioplayer_1599584851_ee502555cd_AudioItemFetchCallback implements Fetcher.FetchCallback {
    final Audioplayer_1599584851_ee502555cd activity;
    final AudioItem item;

    Audioplayer_1599584851_ee502555cd_AudioItemFetchCallback(Audioplayer_1599584851_ee502555cd activity,
                                                             AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult fetchResult) {
        this.activity.onAudioItemFetched(item, fetchResult);
    }

    @Override
    public final void onFetchFailed(String errorMsg, int rc) {
        // Guardar a mensagem de erro para os códigos -3 e -1
        if (rc == Fetcher.ERROR_NOT_AUDIO || rc == Fetcher.ERROR_IO) {
            // Overwrites any earlier message. Other codes leave lastFetchError unchanged.
            activity.lastFetchError = errorMsg;
        }
    }
}
