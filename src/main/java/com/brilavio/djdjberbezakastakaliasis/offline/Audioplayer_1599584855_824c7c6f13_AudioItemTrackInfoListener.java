/*
 * Takes the tags read for a track, posted to the main thread, and shows them in dialog 2 with the
 * item's own title and description, after closing the reading dialog.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599584855_824c7c6f13_AudioItemTrackInfoListener implements TrackInfoListener
{
	final Audioplayer_1599584855_824c7c6f13 activity;
	final AudioItem mItem;
	
	Audioplayer_1599584855_824c7c6f13_AudioItemTrackInfoListener(final Audioplayer_1599584855_824c7c6f13 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.mItem = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
		activity.resetTrackInfo();
		// The title comes from the playlist item, not from the tag; the tag's title and year are
		// not shown.
		activity.trackTitle = mItem.title;
		// readTags gives null when the file has none of the tags; the tag lines then stay empty
		// and drop out of the text.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		}
		else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.commentText = "";
		activity.trackDescription = mItem.description;
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
