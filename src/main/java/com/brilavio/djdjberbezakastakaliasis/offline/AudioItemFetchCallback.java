/*
 * Passes the fetch outcome for one AudioItem back to the audio player. A successful FetchResult
 * goes to onAudioItemFetched together with the item. A failure only records its URI in
 * failedItemUri, and only for the not-audio and I/O error codes.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class AudioItemFetchCallback implements Fetcher.FetchCallback
{
  final Audioplayer_1599584855_ce2fea4962 audioPlayer;
  final AudioItem item;

  AudioItemFetchCallback(Audioplayer_1599584855_ce2fea4962 audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onFetched(FetchResult fetchResult)
  {
    // handle the fetched result
    audioPlayer.onAudioItemFetched(item, fetchResult);
  }

  @Override
  public final void onFetchFailed(String audioItemUri, int errorCode)
  {
    if (errorCode == Fetcher.ERROR_NOT_AUDIO
      || errorCode == Fetcher.ERROR_IO)
    {
      // remember the item that could not be fetched
      audioPlayer.failedItemUri = audioItemUri;
    }
  }
}
