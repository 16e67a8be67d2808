/*
 * Turns the audio service's broadcasts into updates of the Audio94148 screen. STATE_CHANGED picks
 * a branch by PlayerState to set the play/pause buttons, the seek bar, the time text and the
 * blinking time view, and then redraws the list. POSITION_CHANGED moves the seek bar and the time
 * text, while NOW_PLAYING_TEXT_CHANGED and ERROR set the track title. The receiver reads and
 * writes the activity's fields directly, and most of those views may still be null, so each use is
 * guarded.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered in Audio94148.onStart. Every broadcast is ignored unless the bound service is playing
 * this activity's playlist.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields this receiver updates; it is fixed at construction.
     */
    final Audio94148 activity;

    public AudioServiceReceiver(Audio94148 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (this.activity.isPlayingPlaylist()) {
            if ("saad.lamjarred.ana_machi_sahal.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf matches the constant name exactly, so the extra must hold a name such as
                // Playing.
                String state = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.STATE");
                // A missing or unknown STATE extra makes valueOf throw.
                PlayerState playerState = PlayerState.valueOf(state);

                switch (playerState) {
                    // A new track resets the time display to 0:00 and shows the pause button
                    // before any position arrives.
                    case Preparing:
                        // With no bound service, the title is left as it was.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);

                        // The blinker is stopped and the time view is forced visible, so a blink
                        // cannot leave the time hidden once the state moves on.
                        if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
                            this.activity.timeBlinker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Only this branch looks the seek bar up itself, so the reset to 0 happens
                        // even before the activity has found it.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
                            this.activity.timeBlinker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The track title is cleared unless it already shows the no_track
                        // placeholder.
                        if (this.activity.trackTitle != null && !this.activity.trackTitle.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the seek bar through the activity before it shows the
                        // pause button.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);

                        if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
                            this.activity.timeBlinker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // The progress ticker starts only in the paused state; every other state
                        // stops it.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.timeBlinker != null) {
                            this.activity.timeBlinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so rows reflect the new playback
                // state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                // getListAdapter is cast to BaseAdapter, so the list must use one. With no adapter
                // yet, the redraw is skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("saad.lamjarred.ana_machi_sahal.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar is not looked up.
                if (this.activity.seekBar != null) {
                    // A missing extra reads as 0. The same value sets the seek bar progress and,
                    // through TimeFormatter.format, the time text, so both use the same unit.
                    int position = intent.getIntExtra("saad.lamjarred.ana_machi_sahal.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("saad.lamjarred.ana_machi_sahal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.NOW_PLAYING_TEXT");

                // Empty text shows the no_track placeholder. While the service is stopped, any
                // other text clears the title instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    // For example, with the service Stopped and the title showing a track, new
                    // text "B" clears the title. If the title already shows no_track, "B" is shown
                    // as is. With the service unbound or not Stopped, "B" is always shown.
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.trackTitle != null && !this.activity.trackTitle.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if ("saad.lamjarred.ana_machi_sahal.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("saad.lamjarred.ana_machi_sahal.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged; an empty one blanks it.
                if (errorMsg != null) {
                    this.activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
