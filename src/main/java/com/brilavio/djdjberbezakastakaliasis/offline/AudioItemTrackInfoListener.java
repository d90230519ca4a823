/*
 * Shows the tags read for one AudioItem. It removes the reading dialog, resets the player's track
 * fields and refills them from the item's title and path plus ti's artist, title and album, then
 * prepares and shows the track info dialog.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class AudioItemTrackInfoListener implements TrackInfoListener
{
  final Audioplayer_1599584855_ce2fea4962 audioPlayer;
  final AudioItem item;

  AudioItemTrackInfoListener(Audioplayer_1599584855_ce2fea4962 audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo ti)
  {
    audioPlayer.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
    audioPlayer.resetTrackInfo();
    audioPlayer.trackName = item.title;
    // A null ti still shows the dialog, with empty artist, title and album fields.
    if (ti != null)
    {
      audioPlayer.trackArtist = ti.artist;
      audioPlayer.trackTitle = ti.title;
      audioPlayer.trackAlbum = ti.album;
    }
    else
    {
      audioPlayer.trackArtist = "";
      audioPlayer.trackTitle = "";
      audioPlayer.trackAlbum = "";
    }
    audioPlayer.trackComment = "";
    audioPlayer.trackLocation = item.path;
    audioPlayer.updateTrackInfo();
    // display track info
    audioPlayer.showTrackInfo = true;
    audioPlayer.prepareTrackInfoDialog();
    audioPlayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
