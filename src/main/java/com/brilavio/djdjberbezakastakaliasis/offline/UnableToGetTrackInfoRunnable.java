/*
 * Swaps the reading-track-info dialog for a long toast showing the unable_to_get_track_info
 * string; audioPlayer also serves as the toast's Context.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{
  final Audioplayer_1599584855_ce2fea4962 audioPlayer;

  UnableToGetTrackInfoRunnable(Audioplayer_1599584855_ce2fea4962 audioPlayer)
  {
    this.audioPlayer = audioPlayer;
  }

  public final void run()
  {
    audioPlayer.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
    Toast toast = Toast.makeText(audioPlayer,
                                 R.string.unable_to_get_track_info,
                                 Toast.LENGTH_LONG);
    toast.show();
  }
}
