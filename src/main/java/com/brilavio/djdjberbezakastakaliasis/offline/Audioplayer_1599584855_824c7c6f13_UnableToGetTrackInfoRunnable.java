/*
 * Closes the activity's reading-track-info dialog, then shows a long toast saying the track info
 * could not be obtained.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class Audioplayer_1599584855_824c7c6f13_UnableToGetTrackInfoRunnable implements Runnable
{
	final Audioplayer_1599584855_824c7c6f13 activity;
	
	Audioplayer_1599584855_824c7c6f13_UnableToGetTrackInfoRunnable(final Audioplayer_1599584855_824c7c6f13 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
