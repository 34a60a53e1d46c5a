/*
 * Backs the now-playing list. Each row shows title, singer and time, plus a marker on the track
 * whose play flag is set. Its buttons pass the row position to PlayControl to play or remove that
 * entry. The list lives only in memory: addAll, add and playOne change it, and notiPlay moves the
 * marker. removeOne first deletes the track's yid from the playlist database and drops the row
 * only if that delete removed something.
 */
package com.fenvatra.mimimanga.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;

import java.util.ArrayList;
import java.util.List;

public class PlayingListAdapter extends BaseAdapter {

	/**
	 * Entry order here is the row order, and the positions passed to PlayControl are indexes into
	 * it.
	 */
	private List<Mp3Info> infos;
	private LayoutInflater layoutInflater;
	private PlayerListDBHelper dbHelper;
	private Context mContext;
	public PlayingListAdapter(Context context){
		mContext = context;
		infos = new ArrayList<Mp3Info>();
		layoutInflater = LayoutInflater.from(context);
		dbHelper = new PlayerListDBHelper(mContext);
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.mimi_playing_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.author = (TextView) convertView.findViewById(R.id.author);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.imgPlaying = (ImageView) convertView.findViewById(R.id.imgplaying);
			viewHolder.rl_listen = (RelativeLayout) convertView.findViewById(R.id.rl_listen);
			viewHolder.rl_remove = (RelativeLayout) convertView.findViewById(R.id.rl_remove);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Mp3Info mp3Info = infos.get(pos);
		viewHolder.time.setText(mp3Info.getTime());
		viewHolder.name.setText(mp3Info.getName());
		String author = mp3Info.getSinger();
		// A missing or placeholder singer is replaced by a fixed label before it is shown.
		if(author == null || author.equals("未指定")){
			author = "未知歌手";
		}
		boolean isPlay = mp3Info.isPlay();
		// Visibility is set in both branches because a recycled row may still show the previous
		// track's marker.
		if(isPlay){
			viewHolder.imgPlaying.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgPlaying.setVisibility(View.GONE);
		}
		
		viewHolder.rl_listen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// pos is the position captured when this row was bound, not when it is clicked.
				PlayControl.getInstance(mContext).play_index(pos);
			}
		});
		
		viewHolder.rl_remove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PlayControl.getInstance(mContext).remove_index(pos);
			}
		});
		
		// author was prepared above and is applied only here, after the listeners are set.
		viewHolder.author.setText(author);
		return convertView;
	}
	
	private class ViewHolder{
		TextView author;
		TextView name;
		TextView time;
		ImageView imgPlaying;
		RelativeLayout rl_listen;
		RelativeLayout rl_remove;
	}

	public void addAll(List<Mp3Info> newInfos){
		infos.clear();
		infos.addAll(newInfos);
		notifyDataSetChanged();
	}
	
	public void add(Mp3Info info){
		infos.add(info);
		notifyDataSetChanged();
	}
	
	/**
	 * The new track goes to the end and becomes the only one marked; with 3 entries it lands at
	 * index 3 and notiPlay(3) clears the other flags.
	 */
	public void playOne(Mp3Info info){
		infos.add(info);
		int position = infos.size()-1;
		notiPlay(position);
		notifyDataSetChanged();
	}
	
	public void removeOne(int pos){
		// A pos outside the list makes List.get throw before the database is touched.
		Mp3Info info = infos.get(pos);
		String yid = info.getYid();
		// If the yid is not stored or the delete removes no rows, the in-memory list is left as it
		// was.
		if(dbHelper.isExsit(yid)){
			int ret = dbHelper.deleteMp3FroList(yid);
			if(ret > 0){
				infos.remove(pos);
				notifyDataSetChanged();
			}
		}
	}
	
	public void notiPlay(int cur){
		int len = infos.size();
		// Every flag is cleared first so that at most one entry ends up marked.
		for(int index = 0; index < len; index++){
			Mp3Info info = infos.get(index);
			info.setPlay(false);
		}
		// An out-of-range cur leaves nothing marked; with 5 entries, cur of -1 or 5 both clear all
		// markers.
		if(cur >= 0 && cur < len){
			Mp3Info info = infos.get(cur);
			info.setPlay(true);
		}
		notifyDataSetChanged();
	}
}
