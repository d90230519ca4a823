package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Callback for one item. A result goes to the outer class, and an error message is kept only for
 * the codes below.
 */
final class Audioplayer_1599584851_ee502555cd$16 implements Fetcher.FetchCallback {
    final Audioplayer_1599584851_ee502555cd this$0;
    final AudioItem val$item;

    Audioplayer_1599584851_ee502555cd$16(Audioplayer_1599584851_ee502555cd this$0,
                                         AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onFetched(FetchResult fetchResult) {
        Audioplayer_1599584851_ee502555cd.access$3300(this.this$0, val$item, fetchResult);
    }

    @Override
    public final void onFetchFailed(String errorMsg, int rc) {
        // Guardar a mensagem de erro para os códigos -3 e -1
        if (rc == -3 || rc == -1) {
            // Overwrites any earlier message. Other codes leave lastFetchError unchanged.
            this$0.lastFetchError = errorMsg;
        }
    }
}
