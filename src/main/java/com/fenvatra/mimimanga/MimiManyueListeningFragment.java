/*
 * Shows the play list, transport buttons, seek bar and scrolling lyrics, and keeps them in step
 * with playback only through broadcasts. onCreateView loads the saved play list from
 * PlayerListDBHelper into the adapter and registers one receiver for five PlayControl actions.
 * onDestroyView unregisters it, so the receiver runs only while the view exists. The receiver and
 * the click handler share current (the playing index) and playing. showStatus is the one place
 * that updates both, and it refills lrcList, the list LrcView draws from, whenever playback moves
 * to a new song.
 */
package com.fenvatra.mimimanga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatra.mimimanga.adapter.PlayingListAdapter;
import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.IDataUpdate;
import com.fenvatra.mimimanga.lrc.LrcContent;
import com.fenvatra.mimimanga.lrc.LrcProcess;
import com.fenvatra.mimimanga.lrc.LrcView;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.lrc.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在听: the play list, the buttons, the lyrics and the seek bar, kept in step with PlayerService
 * through the broadcasts PlayControl and PlayerService send.
 */
public class MimiManyueListeningFragment extends Fragment implements View.OnClickListener {
	private PlayingListAdapter adapter;
	private List<LrcContent> lrcList = new ArrayList<LrcContent>();
	private LrcView lrcView;
	private SeekBar seekbar;
	private TextView tv_currenttime, tv_enttime;
	/**
	 * Adapter index of the song the service last reported; -1 until the first status or update
	 * arrives, which makes the play button start from item 0.
	 */
	private int current = -1;
	private boolean playing = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PlayControl.ACTION_ADD)) {
				adapter.add((Mp3Info) intent.getSerializableExtra("info"));
			} else if (action.equals(PlayControl.ACTION_PLAY_INFO)) {
				Mp3Info info = (Mp3Info) intent.getSerializableExtra("info");
				// playOne is called only when no row has the same yid, so a song already in the
				// list does not get a second row.
				if (indexOf(info.getYid()) < 0) {
					adapter.playOne(info);
				}
			} else if (action.equals(PlayControl.ACTION_REM)) {
				int index = intent.getIntExtra("index", 0);
				adapter.removeOne(index);
				// Removing a row above the playing one shifts it up by one, so current follows it:
				// with current 3, removing index 1 leaves current at 2. Removing the playing row
				// itself leaves current unchanged.
				if (index < current) {
					current--;
				}
			} else if (action.equals(PlayControl.ACTION_UPDATE_STATUS)) {
				showStatus((Util.PLAY_STATUS) intent.getSerializableExtra("status"), intent.getIntExtra("index", 0));
			} else if (action.equals(PlayControl.ACTION_UPDATE)) {
				// opened while a song plays: the once-a-second update tells which one
				int index = intent.getIntExtra("index", 0);
				// Only a change of song goes through showStatus, so lyrics are not reloaded on
				// every tick; here the status extra is named "state", not "status".
				if (index != current) {
					showStatus((Util.PLAY_STATUS) intent.getSerializableExtra("state"), index);
				}
				int time = intent.getIntExtra("currentTime", 0);
				int duration = intent.getIntExtra("duration", 0);
				seekbar.setMax(duration);
				seekbar.setProgress(time);
				tv_currenttime.setText(Util.formatTime(time));
				tv_enttime.setText(Util.formatTime(duration));
				// Picks the last lyric line whose start time is at or before the position: with
				// starts 0, 5000 and 9000 and a time of 6200, line becomes 1. With lines in time
				// order this is the current line; with no lyrics line stays 0.
				int line = 0;
				for (int i = 0; i < lrcList.size(); i++) {
					if (lrcList.get(i).getLrcTime() <= time) {
						line = i;
					}
				}
				lrcView.setIndex(line);
				lrcView.invalidate();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mimi_manyue_listening, container, false);
		ListView list = (ListView) rootView.findViewById(R.id.list);
		lrcView = (LrcView) rootView.findViewById(R.id.lrcShowView);
		seekbar = (SeekBar) rootView.findViewById(R.id.seekbar);
		tv_currenttime = (TextView) rootView.findViewById(R.id.tv_currenttime);
		tv_enttime = (TextView) rootView.findViewById(R.id.tv_enttime);
		rootView.findViewById(R.id.btn_pre).setOnClickListener(this);
		rootView.findViewById(R.id.btn_play).setOnClickListener(this);
		rootView.findViewById(R.id.btn_next).setOnClickListener(this);

		List<Mp3Info> infos = new ArrayList<Mp3Info>();
		new PlayerListDBHelper(getActivity()).queryMp3List(infos);
		adapter = new PlayingListAdapter(getActivity());
		adapter.addAll(infos);
		list.setAdapter(adapter);
		// LrcView keeps this same list object and loadLrc refills it, so the field must never be
		// replaced by a new list.
		lrcView.setmLrcList(lrcList);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger is lifted, so a drag sends one seek rather than one
				// per step; the progress uses the same units as the duration extra that the update
				// handler sets as the bar's maximum.
				PlayControl.getInstance(getActivity()).seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayControl.ACTION_ADD);
		filter.addAction(PlayControl.ACTION_PLAY_INFO);
		filter.addAction(PlayControl.ACTION_REM);
		filter.addAction(PlayControl.ACTION_UPDATE_STATUS);
		filter.addAction(PlayControl.ACTION_UPDATE);
		// Registered on the activity, so it must stay paired with the unregister in onDestroyView.
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		PlayControl control = PlayControl.getInstance(getActivity());
		switch (v.getId()) {
		case R.id.btn_pre:
			control.pre();
			break;
		case R.id.btn_play:
			if (playing) {
				control.pause();
			} else {
				// With nothing reported yet, current is -1 and the first song, index 0, is
				// started.
				control.play_index(current < 0 ? 0 : current);
			}
			break;
		case R.id.btn_next:
			control.next();
			break;
		}
	}

	private void showStatus(Util.PLAY_STATUS status, int index) {
		// Both PLAY_PLAYING and RLAY_REPLAY count as playing; any other status clears the
		// highlighted row by passing -1.
		playing = status == Util.PLAY_STATUS.PLAY_PLAYING || status == Util.PLAY_STATUS.RLAY_REPLAY;
		adapter.notiPlay(playing ? index : -1);
		// Lyrics load only when a different song is playing and its index is inside the list, so
		// an index at or past the end is never read.
		if (playing && index != current && index < adapter.getCount()) {
			loadLrc((Mp3Info) adapter.getItem(index));
		}
		// current is stored even when paused, so the play button resumes the same index.
		current = index;
	}

	/**
	 * Linear search by yid; returns -1 when no row matches.
	 */
	private int indexOf(String yid) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Mp3Info) adapter.getItem(i)).getYid().equals(yid)) {
				return i;
			}
		}
		return -1;
	}

	private void loadLrc(Mp3Info info) {
		// Clears the view and rewinds to the first line before reading, so the old song's lyrics
		// never show against the new one. With no lyrics text, only the empty view is redrawn.
		// Otherwise the callback redraws whenever LrcProcess reports new data in lrcList.
		lrcView.setEmpty();
		lrcView.setIndex(0);
		if (info.getLyrics1() == null || info.getLyrics1().equals("")) {
			lrcView.invalidate();
			return;
		}
		new LrcProcess().readLRC(getActivity(), info.getLyrics1(), lrcList, new IDataUpdate() {
			@Override
			public void onUpdate() {
				lrcView.invalidate();
			}
		});
	}
}
