/*
 * Shows a list of audio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. The playlist is built straight from resource arrays in onCreate, or, when it
 * is expandable, loaded, expanded and saved by Audio94148_PlaylistManager through started-service
 * intents. The replies come back as broadcasts to receivers registered in onStart. onStart binds
 * both services and registers the receivers; onStop saves the playlist, unbinds and unregisters,
 * so code that talks to the service first checks that it is present. Shuffle and repeat choices
 * are stored in shared preferences and pushed to both the local playlist and the service's
 * playlist. Track info is collected asynchronously into fields that are saved and restored across
 * recreation.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.IOException;

/**
 * A list activity that also acts as the click listener for its own playback controls. Its state is
 * split between the local playlist, which the list shows, and the service's playlist, which is
 * what actually plays. isPlayingPlaylist tells whether the two are the same.
 */
public class Audio94148 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance. onCreate uses it only to look up the "classic" action bar
	 * configuration.
	 */
	private static ThemeHelper themeManager = new ThemeHelper();

	private static boolean sInitialized = true;

	private static final String TAG = "Audio94148";

	/**
	 * The player type that the intents carry in PLAYER_TYPE.
	 */
	private static int playerType = 0;

	/**
	 * Set as soon as bindService is called, before the connection completes. It keeps onStart from
	 * binding twice and lets onStop unbind even when the connection never arrived.
	 */
	private boolean bindRequested;
	/**
	 * Null until the audio connection supplies it, and set back to null in onDestroy, so code here
	 * checks it directly or through isPlayingPlaylist before use.
	 */
	AudioService audioService;
	/**
	 * playTrack binds again only while this is false. onStop clears it together with
	 * bindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * A single toast is reused so that a new status message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast statusToast = null;
	/**
	 * The playlist the list adapter shows. It can be a different object from the service's
	 * playlist, so play, shuffle and repeat actions update both.
	 */
	Playlist playlist;
	/**
	 * Read again from the podcast preferences on every onStart.
	 */
	private StreamMode streamMode = StreamMode.STREAM;
	boolean cacheServiceBound;

	/**
	 * Added to list positions to get playlist indexes in clicks and context menus, and subtracted
	 * again for goto_current_track. For example, with an offset of 2, row 3 maps to playlist index
	 * 5.
	 */
	private int listOffset;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean isRetaining;
	boolean showingTrackInfo;
	/**
	 * Posted on the seek bar one second out by updateSeekBar, and only while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);
	/**
	 * Created with the activity on the main thread. Results of the track info loads are posted
	 * through it, so they are applied on the UI thread.
	 */
	private final Handler handler = new Handler();
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop if one is pending.
	 */
	private CacheSyncTaskV2 pendingTask;
	BackgroundLoader fetchTask;
	/**
	 * The metadata load currently running for the info dialog. It is cleared when the load
	 * finishes or fails, and cancelled in onDestroy.
	 */
	BackgroundLoader infoTask;
	/**
	 * Saved under "GettingTrackInfo" while non-null, so a recreated activity knows a track info
	 * load was under way.
	 */
	AudioItem infoItem; // used during async loading
	/**
	 * Compared against a live stream's URI in differsFromLastBadStatusUrl. It survives recreation
	 * under the "LastBad7Html" key, which onCreate and onSaveInstanceState must spell the same way.
	 */
	volatile String lastBadStatusUrl;
	/**
	 * Looked up again on each updateSeekBar call and cleared in onStop, so it never points at a
	 * view from an earlier layout.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Saved as "StatusText" and restored in onCreate through setTrackTitle.
	 */
	String trackTitle;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	/**
	 * Holds the list view state from onRestoreInstanceState until onResume applies it and clears
	 * it.
	 */
	private Parcelable listState;

	/**
	 * Null when the refresh item was removed or the menu does not exist yet. showProgressAction
	 * uses that to decide whether to defer the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu honours it, and
	 * it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True when the track arrays describe a playlist that the playlist manager must expand. It
	 * decides between loading and saving through the manager or building the playlist directly.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private ImageView backgroundImage;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
	/**
	 * The trackInfo fields are filled by setLiveTrackInfo or by the metadata callbacks, shown by
	 * onPrepareDialog for dialog 2, and saved in onSaveInstanceState under matching keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoYear;
	/**
	 * Scroll offset of the info dialog, saved while it is showing. resetTrackInfoView zeroes it so
	 * the next dialog opens at the top.
	 */
	int trackInfoScrollY;
	String trackSource;
	/**
	 * Consumed once by refreshList, which may start track 0 and then clears it. onCreate resets it
	 * to false.
	 */
	boolean needsInitialSync;

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	AudioCacheService audioCacheService;

	/**
	 * Makes the elapsed time blink while playback is paused. updatePlaybackUi starts it and onStop
	 * stops it.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new BlinkRunnable2(this));

	boolean wasPlaying = false;
	boolean timeHidden;
	/**
	 * These five flags gate both the context menu entries and the handling of their selections,
	 * and the share menu item. All of them start as true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Builds the "listening to" text for one item: the title, then album, artist and genre in
	 * parentheses, joined by ", " and skipping empty parts, then the URI for remote items. With no
	 * title, the URI alone is used. For example, title "Song", no album, artist "A" and genre
	 * "Pop" give "Song (A, Pop)". A null item formats an empty name.
	 */
	private String describeItem(final AudioItem item) {
		String trackName = "";

		if (item != null) {
			trackName = item.getTitle();

			if ((trackName != null) && (trackName.length() > 0)) {
				// See if we have more information about the track.
				String album = item.getAlbum();
				String artist = item.getArtist();
				String genre = item.getGenre();
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveGenre = (genre != null) && (genre.length() > 0);
				boolean haveExtra = haveAlbum || haveArtist || haveGenre;

				// The parentheses are added only when at least one of album, artist or genre is
				// non-empty, so a bare title gets no "()".
				if (haveExtra) {
					trackName += " (";

					if (haveAlbum) {
						trackName += album;

						if (haveArtist) {
							trackName += ", " + artist;
						}

						if (haveGenre) {
							trackName += ", " + genre;
						}
					} else if (haveArtist) {
						trackName += artist;

						if (haveGenre) {
							trackName += ", " + genre;
						}
					} else if (haveGenre) {
						trackName += genre;
					}

					trackName += ")";
				}

				// Only remote items get their URI appended, separated by a space from any text
				// already built.
				if (item.isRemote()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}

					trackName += item.getUri();
				}
			} else {
				// With an empty or null title the text falls back to the URI, or to an empty name
				// when the URI is missing too.
				final String uri = item.getUri();

				if ((uri != null) && (uri.length() > 0)) {
					trackName = item.getUri();
				} else {
					trackName = "";
				}
			}
		}

		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and the device has telephony when a ringtone is requested. The
	 * first failed check shows a toast. If all pass, SetRingtoneService is started with the item,
	 * the playlist folder and the type, and its outcome comes back to setRingtoneReceiver as a
	 * RINGTONE_SET or ERROR broadcast.
	 */
	private void setRingtone(final int position, final int ringtoneType) {
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				}

				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isVoiceCapable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("saad.lamjarred.ana_machi_sahal.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("saad.lamjarred.ana_machi_sahal.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("saad.lamjarred.ana_machi_sahal.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillisecs through
	 * as MAX_AGE_MILLISECS. onCreate passes a day or 0, and onRestart passes a day. The answer
	 * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long maxAgeMillisecs) {
		final Intent intent = new Intent("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.LOAD", null, this,
				Audio94148_PlaylistManager.class);
		intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.FILENAME", "Audio94148_playlist.json");
		intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * The first call creates the adapter; later calls hand the current playlist to the existing
	 * adapter so the rows refresh in place. It then restores the scroll position that savePosition
	 * stored, defaulting to row 0 at offset 0.
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94148));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// A one-time sync: when the service is idle, or has loaded a different playlist, this
			// list's track 0 starts playing. The flag is cleared either way, so this runs at most
			// once per request.
			if (needsInitialSync && (playlist != null) && (audioService != null)) {
				if (audioService.isIdle()
						|| (audioService.isLoaded() && !playlist.isSameAs(audioService.getPlaylist()))) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	// Fills the track info fields from a live stream's status page.
	void setLiveTrackInfo(final AudioItem item, final LoadResult result) {
		// LoadResult.empty() is compared by identity and marks "no status available". For example,
		// title "Radio X" with song "Tune" gives "Radio X", a blank line, then "Tune". A non-zero
		// status reads as online.
		if ((result != null) && (result != LoadResult.empty())) {
			final String newline = System.getProperty("line.separator");

			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(),
							result.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							result.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							result.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							result.getBitrate())).toString();
		} else {
			// Without a status result only the item title is shown, and the stream section is left
			// empty so the dialog hides it.
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Live streams carry no artist, album or year here. trackSource holds the URL so
		// applyTrackInfo can show it when the description is empty.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
		trackSource = item.getUrl();
	}

	/**
	 * Task and item are cleared before the result is posted, so a recreation from now on does not
	 * restart the load. The result itself is applied later on the main thread by
	 * PlaylistTrackLoadRunnable.
	 */
	void loadTrackInfo(final AudioItem item, final LoadResult result) {
		infoTask = null;
		infoItem = null;

		if (handler != null) {
			handler.post(new PlaylistTrackLoadRunnable(this, item, result));
		}
	}

	/**
	 * Any order other than SHUFFLE, including the default branch, shows the "off" icon.
	 */
	void updateShuffleIndicator(final PlayOrder playOrder) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist first, shuffling it when SHUFFLE is chosen, then to
	 * the service's playlist. The mode is stored under PLAYLIST_MODE, where getPlaylistMode reads
	 * it. The toast is shown only when a non-empty message is given; the options menu passes null.
	 */
	private void setPlaylistMode(final PlayOrder playOrder, final String toastMessage) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist playlist;
		if (this.audioService != null) {
			playlist = this.audioService.getPlaylist();
		} else {
			playlist = null;
		}

		// The service's copy is shuffled only when its order does not already match the local
		// playlist's order. With no local playlist, it is shuffled unconditionally.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean shouldShuffle;

				if (this.playlist != null) {
					shouldShuffle = !playlist.hasSameOrder(this.playlist);
				} else {
					shouldShuffle = true;
				}

				if (shouldShuffle) {
					playlist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = this.getSharedPreferences("saad.lamjarred.ana_machi_sahal.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other value show the "off" icon.
	 */
	void updateRepeatIndicator(final RepeatMode repeatMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * The service is updated before the local playlist. Both use the same mode, which is stored
	 * under REPEAT_MODE in the shared "AudioActivity" preferences, read back by getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = this.getSharedPreferences("saad.lamjarred.ana_machi_sahal.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of the two buttons stays visible. Pause shows only when playback is on and the
	 * service is playing this list's playlist. For example, while the service plays some other
	 * playlist, play is shown even though audio is playing.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean show = isPlaying && isPlayingPlaylist();

		// Buttons are found lazily, because onStop-cleared or not-yet-inflated views may need
		// looking up again.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (show) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (show) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null url is never treated as different.
	 */
	boolean differsFromLastBadStatusUrl(final String url) {
		// While lastBadStatusUrl is still null, any non-null url counts as different, so the first
		// status fetch for a stream goes ahead.
		return (url != null) && !url.equals(lastBadStatusUrl);
	}

	/**
	 * False without a bound cache service or with an empty uri; the cache service is asked only
	 * after both checks pass.
	 */
	boolean isCached(final String uri) {
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& this.audioCacheService.isCached(uri);
	}

	/**
	 * Moves the local playlist to index, hands that playlist to the service with resume-on-load
	 * off, and starts the play action with TRACK_INDEX. The item is read from the list adapter, so
	 * refreshList must have set one. When audioService is null only the local index moves and
	 * nothing plays.
	 */
	void playTrack(final int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		final AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.applyPlaylist();
				this.audioService.setResumeOnLoad(false);
				final Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
						this.audioService.getClass());
				intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing the cached title view makes the next updateSeekBar look it up again and
				// fill it with the service's now-playing text.
				trackTitleView = null;

				// When not yet bound, the same play intent is used to bind. Otherwise the seek bar
				// is refreshed at once and starts its position updates.
				if (!this.serviceBound) {
					bindRequested = true;
					bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Empty or null messages are ignored. The single reused toast has its text replaced and is
	 * shown again.
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
			if (this.statusToast == null) {
				this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.statusToast != null) {
				this.statusToast.setText(message);
				this.statusToast.show();
			}
		}
	}

	private TextView totalTimeView;

	private void setTotalTime(final String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException. The callers pass only those three.
	 */
	private String getTypeLabel(final int ringtoneType) {
		final String typeLabel;

		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeLabel;
	}

	final void setCurrentTime(final String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Builds an empty playlist shell with the fixed id, the stored play order and repeat mode and
	 * this class as owner. It publishes the shell as the manager's current playlist, then asks the
	 * manager to EXPAND it from the four track resource arrays and save it afterwards. The refresh
	 * spinner runs meanwhile. If build returns null, a toast is shown and the existing list is
	 * simply refreshed.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio94148_PlaylistManager.class);
		final Playlist playlist = new PlaylistBuilder(this).setId(
				"Audio94148/playlist_485201_503402_94148").setLoadMode(LoadMode.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName()).build();

		if (playlist != null) {
			Audio94148_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio94148_track_files);
			intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio94148_track_titles);
			intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio94148_track_descriptions);
			intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio94148_track_types);
			// The same file name as in loadPlaylist and savePlaylist, so the expanded result
			// replaces the saved copy.
			intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.FILENAME", "Audio94148_playlist.json");
			intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(final String title) {
		// trackTitle is kept even when the view is missing, because it is saved and restored
		// across recreation.
		this.trackTitle = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored preference decides; a missing key gives OFF. A stored name that is not a
	 * RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = this.getSharedPreferences("saad.lamjarred.ana_machi_sahal.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF; // default
			}
		}

		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode: the stored PLAYLIST_MODE wins and defaults to SEQUENTIAL, and
	 * an unknown name makes valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;

		SharedPreferences prefs = this.getSharedPreferences("saad.lamjarred.ana_machi_sahal.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playOrder == null) {
			if (this.playlist != null) {
				playOrder = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playOrder = this.audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL; // default
			}
		}

		return playOrder;
	}

	/**
	 * Stores the first visible row and the pixel top of its view in this activity's own
	 * preferences, for refreshList to restore. For example, row 12 scrolled 30 pixels up saves 12
	 * and -30. An empty list saves a top of 0. With a playlist, its player state and current index
	 * are stored too.
	 */
	private void savePosition() {
		final int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = ((firstChild == null) ? 0 : firstChild.getTop());

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a local playlist exists, and the service's playlist
	 * counts as the same one by isSameAs.
	 */
	final boolean isPlayingPlaylist() {
		return (this.audioService != null)
				&& (this.playlist != null)
				&& this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	/**
	 * Only PHONE_TYPE_NONE counts as not voice capable; a missing TelephonyManager is treated as
	 * capable.
	 */
	private boolean isVoiceCapable() {
		final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null)
				|| (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Text source, in order: the service's now-playing text when it is prepared and not the "no
	 * track" placeholder, with the URI appended for a remote item; else describeItem of the local
	 * current item when one is selected; finally "listening to" with the app name when the text is
	 * still empty.
	 */
	private Intent buildShareIntent() {
		String text = "";

		if ((this.audioService != null) && this.audioService.isPrepared()) {
			// There is a current stream, so we know what item is playing.
			final String title = this.audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}

			final AudioItem currentItem = this.audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}

				text += currentItem.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			text = describeItem(this.playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, ThemeUtils.getAppName(this,
					themeId));
		}

		final Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, text);
		return result;
	}

	/**
	 * The spinner is put into the refresh action view when that item exists. Otherwise the request
	 * is remembered, and onCreateOptionsMenu shows it once the menu is built.
	 */
	private void showProgressAction() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}
	}

	/**
	 * Also drops any remembered request, so a later menu creation does not start a spinner.
	 */
	final void hideProgressAction() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.startProgressWhenReady = false;
	}

	/**
	 * The seek bar is enabled only while the service plays this list's playlist. Its maximum is
	 * the track duration, and a position or duration of -1 shows "0:00". An unprepared service
	 * leaves progress at 0. The change listener is replaced on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((this.audioService != null) && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);

				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());

					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}

					int currentPosition = this.audioService.getPosition();
					if (currentPosition != -1) {
						this.seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalDuration = this.audioService.getDuration();
					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					} else {
						setTotalTime("0:00");
					}

					if (this.audioService.isPlaying()) {
						// The first position update is scheduled one second out, and only while
						// playing; a pending one is dropped so only one update loop runs.
						this.seekBar.removeCallbacks(this.positionUpdater);
						this.seekBar.postDelayed(this.positionUpdater, 1000);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				// Play and pause buttons are refreshed here only in the enabled branch; otherwise
				// they keep their last state.
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is published to the manager before the SAVE intent is sent, so the service
	 * saves this activity's playlist. Completion arrives as a PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.SAVE", null, this,
				Audio94148_PlaylistManager.class);
		intent.putExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.FILENAME", "Audio94148_playlist.json");
		Audio94148_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(final Playlist newPlaylist) {
		// With no service playlist, the new one is handed over without any index or state copy.
		// When the service's playlist neither matches the local playlist nor is the same as
		// newPlaylist, the method returns and the service keeps what it has.
		if ((this.audioService != null) && (newPlaylist != null)) {
			final Playlist curPlaylist = this.audioService.getPlaylist();

			if (curPlaylist != null) {
				// The cache is reset before the comparisons below.
				Playlist.resetCache();

				// When the service's playlist matches the local one, no index search is needed.
				if (!curPlaylist.matches(this.playlist)) {
					if (!curPlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// The service playlist's own index is trusted only if its item there equals
					// the service's current item. Otherwise the current item is searched for in
					// newPlaylist, first by item and then by URI. For example, if the item sits at
					// 4 in the old list but its URI is at 6 in the new one, index 6 is selected. A
					// result of -1 leaves newPlaylist's own index.
					int sourceIndex = curPlaylist.getCurrentIndex();

					if ((sourceIndex == -1)
							|| !AudioItem.isSame(curPlaylist.getItem(sourceIndex), this.audioService.getCurrentItem())) {
						final AudioItem currentSourceItem = this.audioService.getCurrentItem();

						if (currentSourceItem != null) {
							sourceIndex = newPlaylist.indexOf(currentSourceItem);

							if (sourceIndex == -1) {
								sourceIndex = newPlaylist.indexOfUri(currentSourceItem.getUri());
							}
						} else {
							sourceIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(sourceIndex)) {
						newPlaylist.setCurrentIndex(sourceIndex);
					}
				}

				// The new playlist takes over the service's player state, so play or pause carries
				// across the swap.
				newPlaylist.setPlayerState(this.audioService.getState());
			}

			this.audioService.setPlaylist(newPlaylist);
			this.audioService.applyPlaylist();
		}
	}

	static String getLogTag() {
		return TAG;
	}

	/**
	 * Static and 0 here; sent as the PLAYER_TYPE extra in the play and start intents.
	 */
	static int getPlayerType() {
		return playerType;
	}

	// Shows the paused state, as the Paused broadcast does.
	final void updatePlaybackUi() {
		updatePlayPauseButtons(false);
		if (this.timeBlinker != null) {
			this.timeBlinker.start();
		}
	}

	/**
	 * Refreshing the list is what consumes needsInitialSync and may start the first track.
	 */
	final void performInitialSync() {
		refreshList(getListView());
	}

	final void refreshAfterSync() {
		updateSeekBar();
	}

	// Play/pause buttons from the service, shuffle and repeat indicators from the stored modes.
	final void updateControls() {
		updatePlayPauseButtons((this.audioService != null) && this.audioService.isPlaying());
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * After this, isCached returns false, and downloads and deletes go through started-service
	 * intents instead of direct calls.
	 */
	final void clearCacheState() {
		this.audioCacheService = null;
	}

	/**
	 * True only when the service plays this list's playlist, is playing, and its current item's
	 * key equals key.
	 */
	final boolean isTrackPlaying(final String key) {
		return isPlayingPlaylist() && this.audioService.isPlaying() && (this.audioService.getCurrentItem() != null)
				&& this.audioService.getCurrentItem().getKey().equals(key);
	}

	/**
	 * Empty strings rather than nulls, so the dialog's length checks hide every section.
	 */
	final void resetTrackInfo() {
		this.trackInfoTitle = "";
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoShoutcast = "";
		this.trackInfoDescription = "";
		this.trackSource = "";
	}

	// The next info dialog opens scrolled to the top.
	final void resetTrackInfoView() {
		this.trackInfoScrollY = 0;
	}

	/**
	 * Ends the pending load, and shows the source where the track has no description.
	 */
	final void applyTrackInfo() {
		this.infoTask = null;
		this.infoItem = null;
		if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() == 0)) {
			this.trackInfoDescription = this.trackSource;
		}
	}

	/**
	 * The described track becomes the current one, so the play button starts it, unless the
	 * service is playing this playlist.
	 */
	final void startLoadingTrack(final String key) {
		// key is looked up with indexOfUri; a key not found gives an invalid index and changes
		// nothing. The adapter is notified so the current-row highlight moves.
		if ((this.playlist != null) && !isPlayingPlaylist() && this.playlist.isValidIndex(this.playlist.indexOfUri(key))) {
			this.playlist.setCurrentIndex(this.playlist.indexOfUri(key));
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed() {
		// The helper runs first, then super, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public final void onClick(final View v) {
		// Play pushes the local playlist to the service and starts the local current index, or 0
		// without a playlist. Pause and stop go through the service's own actions. Previous and
		// next control the service when it plays this playlist; otherwise they only move the local
		// selection and redraw the list, with no playback.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.applyPlaylist();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TRACK_INDEX",
							this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.PLAYER_TYPE", playerType);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (this.isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					// MANUAL marks the move as a user skip.
					this.playlist.moveToNext(AdvanceMode.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle mode on/off
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle through repeat modes, showing a toast with the new
				// state.
				final RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public final boolean onContextItemSelected(final android.view.MenuItem item) {
		// The menu item's id is the list row and its group id picks the action; index adds
		// listOffset back to the row. Handled groups return true, while unknown groups and an id
		// of -1 go to super.
		boolean result = true;
		final int itemId = item.getItemId();

		if (itemId != -1) {
			final int index = listOffset + itemId;

			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // notification sound
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm sound
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					if (shareEnabled) {
						Intent intent = null;

						if (this.playlist != null) {
							final AudioItem selectedItem = this.playlist.getItem(index);

							if (selectedItem != null) {
								String text = describeItem(selectedItem);

								if (text.length() == 0) {
									text = getString(R.string.listening_to, ThemeUtils.getAppName(
											this, this.themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Only records which item to describe and opens the progress dialog;
				// onPrepareDialog for id 3 starts the actual load from infoItem.
				case 6: // track info
					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getSourceType().isLiveStream();
							infoItem = selectedItem;
							this.showDialog(3);
						}
					}
					break;
				// Non-cacheable items and live streams are ignored. A bound cache service is
				// called directly; otherwise a DOWNLOAD intent starts it. This case passes
				// AUTOPLAY true and "download next" passes false.
				case 11: // download
					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist.getItem(index);
						if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getSourceType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.startDownload(selectedItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent(
										"saad.lamjarred.ana_machi_sahal.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12: // download next
					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist.getItem(index);
						if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getSourceType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.startDownload(selectedItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent(
										"saad.lamjarred.ana_machi_sahal.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Needs a bound cache service; without one the selection does nothing.
				case 13: // cancel download
					if ((this.playlist != null) && (this.audioCacheService != null)) {
						final AudioItem selectedItem = this.playlist.getItem(index);
						if (selectedItem != null) {
							this.audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case 14: // play
					playTrack(index);
					break;
				case 15: // play current
					playTrack(index);
					break;
				// Pause and stop act only when this row is the current track of the playlist the
				// service is playing. Other rows are silently ignored.
				case 16: // pause
					if ((this.audioService != null) && (this.playlist != null)) {
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
							this.audioService.applyPlaylist();
							this.audioService.setResumeOnLoad(false);
							startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
						}
					}
					break;
				case 17: // stop
					if ((this.audioService != null) && (this.playlist != null)) {
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
							this.audioService.applyPlaylist();
							this.audioService.setResumeOnLoad(false);
							startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
						}
					}
					break;
				// For the playing row, playback seeks to 0 and the cached resume position is
				// zeroed. For another row, only the cached position is zeroed, which needs the
				// cache service. The list is redrawn only when something was reset.
				case 18: // reset
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean reset = false;

						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
							this.audioService.applyPlaylist();
							this.audioService.setResumeOnLoad(false);
							this.audioService.seekTo(0);

							if (this.audioCacheService != null) {
								this.audioCacheService.setPosition(this.playlist.getItemKey(index), 0);
							}

							reset = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setPosition(this.playlist.getItemKey(index), 0);
							reset = true;
						}

						if (reset) {
							final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // delete from cache
					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist.getItem(index);
						if (selectedItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteCache(selectedItem.getUri());
							} else {
								final Intent intent = new Intent(
										"saad.lamjarred.ana_machi_sahal.AudioCache.action.DELETE", null,
										this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI",
										selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// Inflates the controls stub, wires the buttons to onClick, applies the theme, registers
		// the list for context menus, restores saved state, and then either starts a playlist load
		// or builds the playlist directly.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own view ids, so the findViewById calls below
			// still find the controls.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {
					// A failed colour parse leaves the default text colour.
					try {
						textView.setTextColor(ColorUtils.parseColor("#bebebe"));
					} catch (final IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton b = (ImageButton) findViewById(R.id.prev);
		if (b != null) {
			b.setOnClickListener(this);
		}

		b = (ImageButton) findViewById(R.id.next);
		if (b != null) {
			b.setOnClickListener(this);
		}

		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		// The theme is resolved only once, while the sentinel -1 is still in place.
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ThemeUtils.configureActionBar(actionBar, false, themeManager.lookup(this,
					"classic"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(),
					R.drawable.audio94148_background_image);
		}

		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;

		// These keys must match the ones written in onSaveInstanceState. restoringTrackInfo becomes
		// true when track info was being fetched or shown before recreation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadStatusUrl = savedInstanceState.getString("LastBad7Html");
			infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (infoItem != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.trackTitle = savedInstanceState.getString("StatusText");
			if (this.trackTitle != null) {
				setTrackTitle(this.trackTitle);
			}

			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every creation; only code elsewhere asks for the one-time sync.
		this.needsInitialSync = false;

		// When the manager is not busy, this activity decides between loading an expandable
		// playlist and building the playlist itself. While the manager is loading or expanding,
		// its result is awaited instead.
		if (!Audio94148_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio94148_track_types,
					R.array.Audio94148_track_files);

			if (this.playlistExpandable) {
				// Load the saved playlist; a day-old copy is accepted unless
				// track info is being shown or fetched.
				this.needRefreshAction = true;
				this.loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				// Build the playlist directly from the track arrays.
				this.playlist = new PlaylistBuilder(this).setId("Audio94148/playlist_485201_503402_94148")
						.setTracks(this, R.array.Audio94148_track_files,
								R.array.Audio94148_track_titles,
								R.array.Audio94148_track_descriptions,
								R.array.Audio94148_track_types).setLoadMode(LoadMode.AUTOMATIC)
						.setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
						.setOwner(this.getClass().getName()).build();

				this.refreshList(listView);
			}
		} else {
			// The playlist manager already holds a playlist.
			if (savedInstanceState == null) {
				// Without saved state the flags are computed afresh; after recreation the restored
				// values are kept.
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio94148_track_types, R.array.Audio94148_track_files);
			}

			// A manager still expanding the playlist gets the refresh spinner shown again.
			if (Audio94148_PlaylistManager.isExpanding(this)) {
				this.showProgressAction();
			}
		}

		// The volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		// Remember the initial display rotation.
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The context menu is registered on the list view, so menuInfo carries the adapter
		// position.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries are created with the raw row as their id, and onContextItemSelected adds
		// listOffset back. The adjusted position is checked against the playlist here so no menu
		// appears for invalid rows.
		final int listPosition = info.position + this.listOffset;

		if ((this.playlist != null) && this.playlist.isValidIndex(listPosition)) {
			// The adjusted selected position points to a valid item. Build the
			// context menu.
			final AudioItem selectedItem = this.playlist.getItem(listPosition);

			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// The track info entry is added only when the item itself is non-null; the other
				// entries depend on their flags.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtones are only offered on devices with telephony.
			if (ringtoneEnabled && isVoiceCapable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected final Dialog onCreateDialog(final int id) {
		// showDialog creates each id once, and onPrepareDialog runs on every show. Id 2 keeps its
		// inflated view in trackInfoView so onPrepareDialog and onSaveInstanceState can reach it.
		// Id 3 is the progress dialog whose cancel listener handles the running load.
		Dialog dialog;

		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 2: // track info
				this.trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(
						R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(
						android.R.string.ok, new PlayerDismissListenerV2(this)).setOnCancelListener(
						new PlayerCancelListenerV2(this)).create();
				break;

			case 3: // retrieving track info
				final ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelLoadListenerV2(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// The share intent is built when the menu is created, so it reflects the playback state at
		// that moment. The default menu is appended after this one.
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, so it can host the spinner;
		// otherwise it is removed and the reference cleared.
		if (this.needRefreshAction) {
			// Keep the refresh item so progress can be shown in it.
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.startProgressWhenReady) {
				this.showProgressAction();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected final void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// The service reference is dropped without unbinding; onStop has already unbound.
		// Cancelling prevents a late metadata callback from reaching a destroyed activity.
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}

		this.infoItem = null;
		this.audioService = null;

		// Drawables are detached from the background view so its image is no longer referenced
		// once the activity is gone.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected final void onListItemClick(final ListView list, final View view, final int position, final long id) {
		// Negative adjusted positions are ignored; super still sees every click.
		final int listPosition = position + this.listOffset;

		if (listPosition >= 0) {
			playTrack(listPosition);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Items that leave result false fall through to ThemeUtils and then super. That includes
		// both shuffle items, which set the mode first.
		boolean result = false;

		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				result = true;
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				break;
			case R.id.refresh:
				result = true;
				savePosition();
				expandPlaylist();
				break;
			case R.id.share:
				result = true;
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			// The repeat items act only with a playlist; without one they fall through to
			// ThemeUtils and super.
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (this.playlist != null) {
					AudioService svc = this.audioService;
					if (isPlayingPlaylist() && svc.isPrepared()) {
						// Jumps the list to the service's current index, converted back to a row
						// by subtracting listOffset, and returns immediately. Any other case shows
						// the "no current track" toast.
						getListView().setSelection(svc.getPlaylist().getCurrentIndex() - this.listOffset);
						return true;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}

		if (!result) {
			result = ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected final void onPause() {
		// The scroll position is saved on every pause, so refreshList can restore it even after
		// the process ends.
		LifecycleHelper.onPause(this);
		super.onPause();

		this.savePosition();
		isRetaining = false;
	}

	@Override
	protected final void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Each section (artist, album, year, stream status, description) shows its heading,
			// divider and text only when its value is non-empty, and hides all three otherwise. An
			// empty title shows the "no title" string instead.
			if (this.showingTrackInfo && (this.trackInfoView != null)) {
				// Fill the dialog's text views with the collected track info.
				TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
						textView.setText(this.trackInfoTitle);
					} else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll offset is restored in a posted runnable, which runs after
							// the dialog has laid out its text.
							scrollView.post(new RestoreScrollRunnableV2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The callbacks and runnables get this snapshot even if infoItem is cleared in the
			// meantime. Without any item, a failure runnable is posted instead.
			final AudioItem itemCopy = this.infoItem;

			if (itemCopy != null) {
				// Live streams fetch their status page, unless the URI equals lastBadStatusUrl, in
				// which case an empty result is delivered at once.
				if (itemCopy.getSourceType().isLiveStream()) {
					// When the URI equals lastBadStatusUrl, no fetch is made and an empty result is
					// delivered straight away.
					if (this.differsFromLastBadStatusUrl(itemCopy.getUri())) {
						// Fetch the stream's status page.
						this.infoItem = itemCopy;
						final TrackErrorCallbackV2 callback = new TrackErrorCallbackV2(this, itemCopy);
						final TextInfoTask task = new TextInfoTask(callback);
						this.infoTask = task;
						task.execute(itemCopy.getUri());
					} else {
						this.loadTrackInfo(itemCopy, LoadResult.empty());
					}
				} else {
					this.infoItem = itemCopy;

					final TrackInfoLoadedCallbackV2 callback = new TrackInfoLoadedCallbackV2(this, itemCopy);

					// Assets are read through a file descriptor by MetadataLoader, and other items
					// by URI through UrlMetadataLoader. Either way infoTask holds the running
					// loader so onDestroy can cancel it.
					if (itemCopy.isAsset()) {
						final MetadataLoader loader = new MetadataLoader(callback);
						this.infoTask = loader;

						try {
							// Assets are looked up relative to the playlist folder.
							String url = itemCopy.getUri();
							// Asset paths are relative to the playlist folder. For example, folder
							// "tracks" and uri "a.mp3" open "tracks/a.mp3". An empty folder leaves
							// the uri unchanged. A dialog restored after a rotation runs before the
							// playlist is loaded again: no folder then.
							String baseFolder = (this.playlist != null) ? this.playlist.getFolder() : null;
							if ((baseFolder != null) && !"".equals(baseFolder)) {
								url = baseFolder + '/' + url;
							}

							// openFd throws an IOException when the asset cannot be opened as a
							// file descriptor. The catch then clears the pending state and posts
							// TrackLoadRunnableV2 with the item.
							final AssetFileDescriptor afd = getAssets().openFd(url);
							loader.execute(afd);
						} catch (final IOException ioe) {
							ioe.printStackTrace();
							this.infoTask = null;
							this.infoItem = null;

							if (handler != null) {
								handler.post(new TrackLoadRunnableV2(this, itemCopy));
							}
						}
					} else {
						final UrlMetadataLoader loader = new UrlMetadataLoader(callback);
						this.infoTask = loader;
						loader.execute(itemCopy.getUri());
					}
				}
			} else if (this.handler != null) {
				this.handler.post(new TrackInfoFailureRunnableV2(this));
			}
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entry that matches the stored shuffle and repeat modes, so the menu
		// mirrors the preferences rather than the service.
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			final SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				subMenuItem = subMenu.findItem((this.getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			final SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = this.getRepeatMode();
				int subMenuItemId;
				switch (repeatMode) {
					case OFF:
						subMenuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						subMenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subMenuItemId = R.id.repeat_mode_all;
						break;
					default:
						subMenuItemId = R.id.repeat_mode_off;
				}
				subMenuItem = subMenu.findItem(subMenuItemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected final void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded. An EXPANDED status expands again, SAVED loads
		// the file with a one-day limit, and any other status does nothing.
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus state = Audio94148_PlaylistManager.readStatus(this);

			if (state == PlaylistStatus.EXPANDED) {
				// The playlist is expanded and in memory.
				expandPlaylist();
			} else if (state == PlaylistStatus.SAVED) {
				// The playlist is saved to disk.
				this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list view and clears it.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected final void onResume() {
		super.onResume();

		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public final Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause resets the flag.
		this.isRetaining = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list state.
		this.listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", this.listState);

		if (this.infoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.infoItem);
		}

		outState.putString("LastBad7Html", this.lastBadStatusUrl);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		if (this.showingTrackInfo && (trackInfoView != null)) {
			final View v = trackInfoView.findViewById(R.id.scrollview);

			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.trackTitle);
	}

	@Override
	protected final void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ThemeUtils.updateActionBar(getSupportActionBar(), this.themeId);

		this.streamMode = PodcastPreferences.getStreamMode(this);

		// Both services are bound together, once per start; the bindRequested check keeps a second
		// onStart from binding again before onStop.
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			final Intent intent = new Intent("saad.lamjarred.ana_machi_sahal.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.PLAYER_TYPE", playerType);
			bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when none is registered, and onStop
		// unregisters it and clears the field, so every start registers exactly one of each.
		if (this.audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("saad.lamjarred.ana_machi_sahal.broadcast.STATE_CHANGED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.broadcast.POSITION_CHANGED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.broadcast.TRACK_CHANGED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(this);

			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("saad.lamjarred.ana_machi_sahal.SetRingtoneService.RINGTONE_SET");
			filter.addAction("saad.lamjarred.ana_machi_sahal.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new SetRingtoneReceiver(this);

			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		// Runs at the end, after binding has been requested; without a connected service the seek
		// bar is disabled for now.
		this.updateSeekBar();
	}

	@Override
	protected final void onStop() {
		super.onStop();

		// The playlist is saved unless the manager reports it is already saving or expanding.
		if (this.playlistExpandable && !Audio94148_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist unless the manager reports it as saved.
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbinding happens whenever a bind was requested, even one that never connected, and both
		// connections are released together because onStart binds them together.
		if (this.serviceBound || this.bindRequested) {
			unbindService(this.audioConnection);
			unbindService(this.cacheConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Views are dropped so the next onStart looks them up again. The progress spinner is
		// hidden and its pending request cleared.
		this.trackTitleView = null;
		this.seekBar = null;
		// The paused blink ends with the screen; the service connection starts it again.
		this.timeBlinker.stop();
		this.hideProgressAction();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected final void onUserLeaveHint() {
	}
}
