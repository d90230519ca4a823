/*
 * Hands a completed fetch of one audio item back to the owning activity's handleFetchResult. On
 * failure, it stores the message in the activity's errorMessage only for not-audio or I/O error
 * codes; other failures leave the activity unchanged.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599584855_824c7c6f13_AudioItemFetchCallback implements Fetcher.FetchCallback
{
	final Audioplayer_1599584855_824c7c6f13 activity;
	final AudioItem mItem;
	
	Audioplayer_1599584855_824c7c6f13_AudioItemFetchCallback(final Audioplayer_1599584855_824c7c6f13 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.mItem = item;
	}
	
	@Override
	public final void onFetched(final FetchResult fetchResult) {
		activity.handleFetchResult(mItem, fetchResult);
	}
	
	@Override
	public final void onFetchFailed(final String message, final int code) {
		if (code == Fetcher.ERROR_NOT_AUDIO || code == Fetcher.ERROR_IO) {
			activity.errorMessage = message;
		}
	}
}
