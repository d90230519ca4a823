package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Shows the details dialog for the item without any track info: every source field is empty and
 * only the item's own label and details are used.
 */
final class Audioplayer_1599584855_824c7c6f13$18 implements Runnable
{
	final Audioplayer_1599584855_824c7c6f13 activity;
	final AudioItem mItem;
	
	Audioplayer_1599584855_824c7c6f13$18(final Audioplayer_1599584855_824c7c6f13 this$0, final AudioItem val$item) {
		super();
		this.activity = this$0;
		this.mItem = val$item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.removeShowFlag();
		activity.addMenuItems();
		activity.appComponent = mItem.title;
		activity.mSourceUrl = "";
		activity.webAd = "";
		activity.detailText = "";
		activity.commentText = "";
		activity.webArd = mItem.description;
		activity.showWebAds();
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
