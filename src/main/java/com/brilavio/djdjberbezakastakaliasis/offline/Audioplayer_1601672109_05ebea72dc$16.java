package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fetch callback that passes the result for the captured item to the outer player.
 */
final class Audioplayer_1601672109_05ebea72dc$16 implements Fetcher.FetchCallback {
    final Audioplayer_1601672109_05ebea72dc this$0;
    final AudioItem val$item;

    Audioplayer_1601672109_05ebea72dc$16(
            Audioplayer_1601672109_05ebea72dc audioplayer, AudioItem audioitem
    ) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onFetched(FetchResult fetchresult)
    {
        Audioplayer_1601672109_05ebea72dc.access$3300(this$0, val$item, fetchresult);
    }

    /**
     * Any other code returns early and leaves fetchErrorMessage as it was, so an older message may
     * remain.
     */
    @Override
    public final void onFetchFailed(String s, int i)
    {
        // Only error codes -3 and -1 keep the message.
        if (i != -3)
        {
            if (i != -1)
            {
                return;
            }
        }
        this$0.fetchErrorMessage = s;
    }
}
