package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Fills the activity's track details for the captured item, then shows the details dialog.
 */
final class Audioplayer_1599584855_824c7c6f13$17 implements TrackInfoListener
{
	final Audioplayer_1599584855_824c7c6f13 activity;
	final AudioItem mItem;
	
	Audioplayer_1599584855_824c7c6f13$17(final Audioplayer_1599584855_824c7c6f13 this$0, final AudioItem val$item) {
		super();
		this.activity = this$0;
		this.mItem = val$item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.removeShowFlag();
		activity.appComponent = mItem.title;
		// A null result resets these fields to empty strings so values from an earlier item are
		// not shown.
		if (trackInfo != null) {
			activity.mSourceUrl = trackInfo.artist;
			activity.webAd = trackInfo.album;
			activity.detailText = trackInfo.genre;
		}
		else {
			activity.mSourceUrl = "";
			activity.webAd = "";
			activity.detailText = "";
		}
		// Cleared in both branches, whatever the track info holds.
		activity.commentText = "";
		activity.webArd = mItem.description;
		activity.showWebAds();
		activity.trackInfoReady = true;
		activity.addMenuItems();
		activity.showDialog(2);
	}
}
