package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fetch callback that passes the result for the captured item to the player.
 */
final class Audioplayer_1601672109_05ebea72dc_AudioItemFetchCallback implements Fetcher.FetchCallback {
    final Audioplayer_1601672109_05ebea72dc activity;
    final AudioItem item;

    Audioplayer_1601672109_05ebea72dc_AudioItemFetchCallback(
            Audioplayer_1601672109_05ebea72dc audioplayer, AudioItem audioitem
    ) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onFetched(FetchResult fetchresult)
    {
        activity.onAudioItemFetched(item, fetchresult);
    }

    /**
     * Any other code returns early and leaves fetchErrorMessage as it was, so an older message may
     * remain.
     */
    @Override
    public final void onFetchFailed(String message, int code)
    {
        // Only error codes -3 and -1 keep the message.
        if (code != Fetcher.ERROR_NOT_AUDIO)
        {
            if (code != Fetcher.ERROR_IO)
            {
                return;
            }
        }
        activity.fetchErrorMessage = message;
    }
}
