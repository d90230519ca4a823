/*
 * Shows info for a track whose tags are not read, such as a stream. It closes the reading dialog
 * and shows dialog 2 with only the item's title and description.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599584855_824c7c6f13_AudioItemInfoRunnable implements Runnable
{
	final Audioplayer_1599584855_824c7c6f13 activity;
	final AudioItem mItem;
	
	Audioplayer_1599584855_824c7c6f13_AudioItemInfoRunnable(final Audioplayer_1599584855_824c7c6f13 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.mItem = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
		activity.resetTrackInfo();
		activity.prepareTrackInfoDialog();
		activity.trackTitle = mItem.title;
		// These are empty strings, so makeInfoText leaves these lines out.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.commentText = "";
		activity.trackDescription = mItem.description;
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
