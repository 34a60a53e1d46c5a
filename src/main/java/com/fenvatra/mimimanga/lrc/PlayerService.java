/*
 * Runs background music playback driven entirely by broadcasts: a receiver registered in onCreate
 * turns each action into a playlist edit or a call into the control methods, which all end in
 * play, pause, resume or stop on one MediaPlayer. The playlist mp3Infos, current_index, play_state
 * and playmode are shared by the receiver, the completion listener and the handler. Progress goes
 * out once a second through a self-rescheduling handler message, and state changes go out through
 * sendStatus. onCreate must run first, because it builds the player, the helpers and the list that
 * everything else uses.
 */
package com.fenvatra.mimimanga.lrc;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fenvatra.mimimanga.db.PlayerListDBHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PlayerService extends Service {
	private MediaPlayer mediaPlayer;
	private PlayerActionReceiver playerActionReceiver;
	private List<Mp3Info> mp3Infos;
	/**
	 * Playback position in milliseconds, refreshed on every handler tick and overwritten directly
	 * by a seek.
	 */
	private int currentTime;
	/**
	 * Set only in onPrepared, so until a new track finishes preparing, ticks still report the
	 * previous track's length.
	 */
	private int duration;
	private static final int UPDATE_PROCESS = 100;
	/** Declared in the manifest with protectionLevel signature: only this app's broadcasts reach the player. */
	private static final String PERMISSION_PLAYER = "com.fenvatra.mimimanga.permission.PLAYER";

	/**
	 * Index into mp3Infos of the selected track; removals below it shift it down so it keeps
	 * pointing at the same song.
	 */
	private int current_index = 0;
	private PlayerListDBHelper dbHelper;
	private PlayerNotification pNotification;

	private PlayControl.PlayMode playmode = PlayControl.PlayMode.STATUS_ALL_CYCLE;
	private Util.PLAY_STATUS play_state = Util.PLAY_STATUS.PLAY_STOP;

	/**
	 * Each UPDATE_PROCESS message reads the position, broadcasts it with duration, state and
	 * index, and then posts itself again one second later.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_PROCESS && mediaPlayer != null) {
				currentTime = mediaPlayer.getCurrentPosition();

				Intent i = new Intent();
				i.setAction(PlayControl.ACTION_UPDATE);
				i.putExtra("currentTime", currentTime);
				i.putExtra("duration", duration);
				i.putExtra("state", play_state);
				i.putExtra("index", current_index);
				sendBroadcast(i);

				// This self-repost keeps the ticker alive; callers remove pending messages before
				// posting a new one so that two loops never run at once, and it stops once
				// mediaPlayer is null.
				handler.sendEmptyMessageDelayed(UPDATE_PROCESS, 1000);
			}
		}
	};

	/**
	 * Dispatches on the intent action; the play, next and previous actions show a toast instead of
	 * acting when the playlist is empty.
	 */
	public class PlayerActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PlayControl.ACTION_ADD)) {
				Mp3Info addmp3info = (Mp3Info) intent
						.getSerializableExtra("info");
				if (addmp3info == null) {
					return;
				}

				Text("添加到播放列表");

				// The track is appended and persisted but not played; ACTION_PLAY_INFO is the
				// action that adds and starts a track.
				mp3Infos.add(addmp3info);
				dbHelper.addMp3ToList(addmp3info.getYid(),
						addmp3info.getName(), addmp3info.getPath(),
						addmp3info.getSinger(), addmp3info.getTime(),
						addmp3info.getDuation(), addmp3info.getLyrics1());

			} else if (action.equals(PlayControl.ACTION_MODE)) {
				playmode = (PlayControl.PlayMode) intent.getSerializableExtra("mode");
			} else if (action.equals(PlayControl.ACTION_NEXT)) {
				if (mp3Infos.size() == 0) {
					Text("播放列表为空!");
				} else {
					controlNext();
				}
			} else if (action.equals(PlayControl.ACTION_PAUSE)) {
				controlPause();
			} else if (action.equals(PlayControl.ACTION_PLAY_NOW)) {
				if (mp3Infos.size() == 0) {
					Text("播放列表为空!");
				} else {
					controlPlay(0);
				}
			} else if (action.equals(PlayControl.ACTION_PLAY_INDEX)) {
				if (mp3Infos.size() == 0) {
					Text("播放列表为空!");
				} else {
					int pos = intent.getIntExtra("index",0);
					controlPlay(pos);
				}
			} else if (action.equals(PlayControl.ACTION_PLAY_INFO)) {
				Mp3Info minfo = (Mp3Info) intent.getSerializableExtra("info");
				if (minfo == null) {
					return;
				}
				String id = minfo.getYid();
				int pos = -1;
				// The loop does not break, so if the same id appears twice the last matching
				// position wins.
				for (int i = 0; i < mp3Infos.size(); i++) {
					if (mp3Infos.get(i).getYid().equals(id)) {
						pos = i;
					}
				}
				if (pos >= 0) {
					controlPlay(pos);
				} else {
					// An unknown track is appended, persisted and then played at the new last
					// index, for example index 4 when the list held 4 items.
					mp3Infos.add(minfo);
					dbHelper.addMp3ToList(minfo.getYid(), minfo.getName(),
							minfo.getPath(), minfo.getSinger(),
							minfo.getTime(), minfo.getDuation(),
							minfo.getLyrics1());
					controlPlay(mp3Infos.size() - 1);
				}
			} else if (action.equals(PlayControl.ACTION_PRE)) {
				if (mp3Infos.size() == 0) {
					Text("播放列表为空!");
				} else {
					controlPre();
				}
			} else if (action.equals(PlayControl.ACTION_REM)) {
				Log.e("tag", "===rem = ");
				int pos = intent.getIntExtra("index", 0);
				Log.e("tag", "==1=rem = " + pos);
				// Removing the current track stops playback first, and current_index is left at
				// the removed position.
				if (current_index == pos) {
					Log.e("tag", "==2=rem = " + current_index);
					controlStop();
				}
				Log.e("tag", "==3=rem = " + current_index);
				// Out-of-range positions leave the list unchanged.
				if (pos >= 0 && mp3Infos.size() - 1 >= pos) {
					Log.e("tag", "==4=rem = " + current_index);
					mp3Infos.remove(pos);
					// For example, with current_index 3, removing position 1 moves current_index
					// to 2, which is the same song after the shift.
					if (pos < current_index) {
						current_index--;
					}
				}
			} else if (action.equals(PlayControl.ACTION_STOP)) {
				controlStop();
			} else if (action.equals(PlayControl.ACTION_SEEKTO)) {
				int progress = intent.getIntExtra("progress", 0);
				controlSeekTo(progress);
			} else if (action.equals(PlayControl.ACTION_NOTIPLAY)) {
				// The notification action toggles: paused resumes, and any other state goes to
				// pause, which does nothing unless the player is actually playing.
				if(play_state == Util.PLAY_STATUS.PLAY_PAUSE){
					resume();
				}else{
					pause();
				}
			}
		}
	}

	/**
	 * Returning null means clients cannot bind, so the service is only started and controlled by
	 * broadcasts.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();

		dbHelper = new PlayerListDBHelper(PlayerService.this);
		pNotification = PlayerNotification.newInstance(PlayerService.this);

		// Chooses what follows a finished track: single cycle restarts it, all cycle wraps from
		// the last index to 0, order cycle stops after the last track, and random picks any index,
		// which can be the same one again.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (playmode == PlayControl.PlayMode.STATUS_SINGE_CYCLE) {
					mediaPlayer.start();
				} else if (playmode == PlayControl.PlayMode.STATUS_ALL_CYCLE) {
					current_index++;
					if (current_index > mp3Infos.size() - 1) {
						current_index = 0;
					}
					play(current_index);
				} else if (playmode == PlayControl.PlayMode.STATUS_ORDER_CYCLE) {
					current_index++;
					if (current_index > mp3Infos.size() - 1) {
						// At the end of order cycle the player is rewound and reset to the first
						// track before stopping, so the next play starts from the top.
						mediaPlayer.seekTo(0);
						current_index = 0;
						stop();
					} else {
						play(current_index);
					}
				}else if(playmode == PlayControl.PlayMode.STATUS_RAND_CYCLE){
					current_index = getRandomIndex(mp3Infos.size());
					play(current_index);
				}
			}
		});

		playerActionReceiver = new PlayerActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayControl.ACTION_ADD);
		filter.addAction(PlayControl.ACTION_MODE);
		filter.addAction(PlayControl.ACTION_NEXT);
		filter.addAction(PlayControl.ACTION_PAUSE);
		filter.addAction(PlayControl.ACTION_PLAY_NOW);
		filter.addAction(PlayControl.ACTION_PLAY_INDEX);
		filter.addAction(PlayControl.ACTION_PLAY_INFO);
		filter.addAction(PlayControl.ACTION_PRE);
		filter.addAction(PlayControl.ACTION_REM);
		filter.addAction(PlayControl.ACTION_NOTIPLAY);
		filter.addAction(PlayControl.ACTION_SEEKTO);
		// From API 33 the receiver is registered as not exported; on older versions delivery is
		// limited by the permission string instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(playerActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(playerActionReceiver, filter, PERMISSION_PLAYER, null);
		}

		mp3Infos = new ArrayList<Mp3Info>();
		mp3Infos.clear();
		// The freshly created list is handed to the database helper's query, which loads the saved
		// playlist.
		dbHelper.queryMp3List(mp3Infos);
	}

	/**
	 * Picking a different index always plays it; picking the current index toggles instead: paused
	 * resumes, playing or replaying pauses, and stopped plays it again.
	 */
	private void controlPlay(int pos) {
		if (mediaPlayer != null) {
			if (current_index != pos) {
				current_index = pos;
				play(current_index);
			} else {
				if (play_state == Util.PLAY_STATUS.PLAY_PAUSE) {
					resume();
				} else if (play_state == Util.PLAY_STATUS.PLAY_PLAYING
						|| play_state == Util.PLAY_STATUS.RLAY_REPLAY) {
					controlPause();
				} else {
					current_index = pos;
					play(current_index);
				}
			}
		}
	}

	private void controlPause() {
		pause();
	}

	private void controlStop() {
		stop();
	}

	private void controlNext() {
		handler.removeMessages(UPDATE_PROCESS);
		current_index = current_index + 1;
		if (current_index > mp3Infos.size() - 1) {
			current_index = 0;
		}
		play(current_index);
	}

	private void controlPre() {
		handler.removeMessages(UPDATE_PROCESS);
		// Wraps backwards, so with 5 tracks, stepping back from index 0 lands on index 4;
		// controlNext wraps 4 back to 0.
		if (current_index <= 0) {
			current_index = mp3Infos.size() - 1;
		} else {
			current_index -= 1;
		}
		play(current_index);
	}

	private void controlSeekTo(int prpgress) {
		// Seeking updates the reported time at once and leaves play_state unchanged.
		currentTime = prpgress;
		if (mediaPlayer != null){
			mediaPlayer.seekTo(prpgress);
		}
	}
	
	protected int getRandomIndex(int end){
		// Math.random is in [0,1), so the result lies in [0, end-1]; for end 5 that is 0 to 4.
		int index  =(int)(Math.random() * end);
		return index;
	}

	// 暂停
	private void pause() {
		// Only acts while the player is actually playing, so a pause sent while stopped or already
		// paused changes nothing and broadcasts nothing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pNotification.remNoti();
			play_state = Util.PLAY_STATUS.PLAY_PAUSE;
			handler.removeMessages(UPDATE_PROCESS);
			sendStatus();
		}
	}

	private void resume() {
		// RLAY_REPLAY is set here rather than PLAY_PLAYING; controlPlay treats both the same when
		// deciding to pause.
		mediaPlayer.start();
		play_state = Util.PLAY_STATUS.RLAY_REPLAY;
		pNotification.notiPlay();
		handler.removeMessages(UPDATE_PROCESS);
		handler.sendEmptyMessage(UPDATE_PROCESS);
		sendStatus();
	}

	/**
	 * Broadcasts only the state and index; time and duration travel in the once-a-second update
	 * broadcast.
	 */
	private void sendStatus() {
		Intent i = new Intent();
		i.setAction(PlayControl.ACTION_UPDATE_STATUS);
		i.putExtra("status", play_state);
		i.putExtra("index", current_index);
		sendBroadcast(i);
	}

	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			play_state = Util.PLAY_STATUS.PLAY_STOP;

			handler.removeMessages(UPDATE_PROCESS);
			sendStatus();
		}
	}

	@Override
	public void onDestroy() {
		// Setting mediaPlayer to null also ends the handler loop, whose tick checks for null.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		unregisterReceiver(playerActionReceiver);
		pNotification.remNoti();
	}

	// 播放列表中第 pos 首歌曲
	private void play(int pos) {
		try {
			// The ticker and the PLAY_PLAYING status start before the data source is prepared, so
			// the first ticks report the position while preparation is still running.
			handler.removeMessages(UPDATE_PROCESS);
			handler.sendEmptyMessage(UPDATE_PROCESS);

			play_state = Util.PLAY_STATUS.PLAY_PLAYING;
			sendStatus();
			String mp3UrlPath = mp3Infos.get(pos).getPath();
			pNotification.notiText(mp3Infos.get(pos).getName(), mp3Infos.get(pos).getSinger());
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mp3UrlPath);
			// prepareAsync returns at once, and PreparedListener starts playback and records the
			// duration when preparation finishes.
			mediaPlayer.prepareAsync();// prepare之后自动播放
			mediaPlayer.setOnPreparedListener(new PreparedListener());

			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int arg1) {
					Log.e("tag", "===buffer==>" + "arg1 =" + arg1);
					// Only percentages below 100 are forwarded, so listeners never receive a final
					// "fully buffered" value.
					if (arg1 < 100) {
						Intent intaIntent = new Intent(PlayControl.ACTION_UPDATE_BUFFER);
						intaIntent.putExtra("buffer", arg1);
						sendBroadcast(intaIntent);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			play_state = Util.PLAY_STATUS.PLAY_STOP;
			handler.removeMessages(UPDATE_PROCESS);
			sendStatus();
		}
	}

	private final class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
			duration = mediaPlayer.getDuration();
		}
	}

	private void Text(String str) {
		Toast.makeText(PlayerService.this, str, Toast.LENGTH_SHORT).show();
	}
}
