/*
 * Shows a list of tracks, one row each with album, title and singer, and wires three row buttons
 * to shared helpers. The listen button plays the track at once through the shared PlayControl
 * instance. The add button queues it unless the playlist database already holds its yid. The
 * download button hands it to DownloadFile. Callers replace the whole list with addAll, and the
 * local flag given at construction hides the download button on every row.
 */
package com.fenvatra.mimimanga.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.DownloadFile;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	/**
	 * Fixed at construction; when true, no row shows or wires the download button.
	 */
	private boolean isLocal = false;
	private List<Mp3Info> datas = new ArrayList<Mp3Info>();
	private Context mContext;
	/**
	 * Used only to check whether a track's yid is already stored before it is queued.
	 */
	private PlayerListDBHelper dbHelper;
	
	public MusicListAdapter(Context mContext, boolean isLocal){
		this.layoutInflater = LayoutInflater.from(mContext);
		this.isLocal = isLocal;
		this.mContext = mContext;
		this.dbHelper = new PlayerListDBHelper(mContext);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the row position, so ids shift whenever addAll replaces the data.
		return arg0;
	}

	@Override
	public View getView(final int pos, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are found once and kept in the tag; a recycled
		// row reuses that holder.
		if(arg1 == null){
			arg1 = layoutInflater.inflate(R.layout.mimi_manyue_item, null);
			viewHolder = new ViewHolder();
			viewHolder.album = (TextView) arg1.findViewById(R.id.album);
			viewHolder.name = (TextView) arg1.findViewById(R.id.name);
			viewHolder.singer = (TextView) arg1.findViewById(R.id.singer);
			viewHolder.rl_listen = (RelativeLayout) arg1.findViewById(R.id.rl_listen);
			viewHolder.rl_add = (RelativeLayout) arg1.findViewById(R.id.rl_add);
			viewHolder.rl_down = (RelativeLayout) arg1.findViewById(R.id.rl_down);
			
			arg1.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) arg1.getTag();
		}
		
		Mp3Info mInfo = datas.get(pos);
		String album = mInfo.getAlbum();
		// A stored placeholder album value is swapped for a fixed display label; any other value
		// is shown unchanged.
		if(album.equals("未指定")){
			album = "未知专辑";
		}
		viewHolder.album.setText(album);
		viewHolder.name.setText(mInfo.getName());
		String singer = mInfo.getSinger();
		if(singer.equals("未指定")){
			singer = "未知歌手";
		}
		viewHolder.singer.setText(singer);
		
		// Listeners are reattached on every bind because a recycled row would otherwise still act
		// on the position it showed before.
		viewHolder.rl_listen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list is read at click time, so if addAll has replaced it since binding, pos
				// indexes the new contents.
				Mp3Info info = datas.get(pos);
				PlayControl.getInstance(mContext).play_info(info);
			}
		});
		
		viewHolder.rl_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Mp3Info info = datas.get(pos);
				String yid = info.getYid();
				// The duplicate check is by yid: an existing row only brings a toast, otherwise
				// PlayControl queues the track.
				if(dbHelper.isExsit(yid)){
					AbToastUtil.showToast(mContext, "已加入播放列表");
				}else{
					PlayControl.getInstance(mContext).addList(info);
				}
			}
		});
		
		if(isLocal){
			viewHolder.rl_down.setVisibility(View.GONE);
		}else{
			viewHolder.rl_down.setVisibility(View.VISIBLE);
			// The download listener is attached only in this branch, where the button is visible.
			viewHolder.rl_down.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					DownloadFile.downMp3(mContext, datas.get(pos));
				}
			});
		}
		return arg1;
	}
	
	public void addAll(List<Mp3Info> newDatas){
		// Clearing first makes this a replace, not an append; an empty list leaves the adapter
		// with no rows.
		datas.clear();
		datas.addAll(newDatas);
		notifyDataSetChanged();
	}
	
	private class ViewHolder{
		TextView album;
		TextView name;
		TextView singer;
		RelativeLayout rl_listen;
		RelativeLayout rl_add;
		RelativeLayout rl_down;
		
	}

}
