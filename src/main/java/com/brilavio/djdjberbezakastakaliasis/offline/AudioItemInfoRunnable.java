/*
 * Swaps the reading-track-info dialog for the track info dialog for one AudioItem. It resets the
 * player's track fields, fills only the title and path from the item, leaves artist, title, album
 * and comment empty, and then shows the dialog.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class AudioItemInfoRunnable implements Runnable
{
  final Audioplayer_1599584855_ce2fea4962 audioPlayer;
  final AudioItem item;

  AudioItemInfoRunnable(Audioplayer_1599584855_ce2fea4962 audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  public final void run()
  {
    audioPlayer.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
    audioPlayer.resetTrackInfo();
    audioPlayer.prepareTrackInfoDialog();
    audioPlayer.trackName = item.title;
    audioPlayer.trackArtist = "";
    audioPlayer.trackTitle = "";
    audioPlayer.trackAlbum = "";
    audioPlayer.trackComment = "";
    audioPlayer.trackLocation = item.path;
    audioPlayer.updateTrackInfo();
    // display track info
    audioPlayer.showTrackInfo = true;
    audioPlayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
