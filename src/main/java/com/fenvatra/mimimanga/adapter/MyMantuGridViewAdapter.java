/*
 * Shows a user's saved items as image tiles with a delete overlay that appears only in edit mode.
 * Rows arrive through addData, and setEditMode switches the overlay for every tile by rebinding. A
 * delete tap shows a progress dialog and sends a delete request in an AbTask. The result is posted
 * back through mHandler, which removes the row on success and otherwise shows a failure toast. The
 * task's update step then cancels the dialog.
 */
package com.fenvatra.mimimanga.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbToastUtil;
import com.fenvatra.mimimanga.MiMiImageView;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyMantuGridViewAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater = null;
	private List<Map<String,String>> mList = null;
	private int width = 0;
	private boolean isEditMode = false;
	private Activity mContext;
	/**
	 * Because it is created in the constructor, it posts to the looper of the thread that built
	 * the adapter.
	 */
	private Handler mHandler;

	public MyMantuGridViewAdapter(Activity context,int awidth){
		this.mList = new ArrayList<Map<String,String>>();
		this.width = awidth;
		this.mContext = context;
		this.mHandler = new Handler();
		mLayoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;  
		if (convertView == null) {  
			viewHolder = new ViewHolder();  
			convertView = mLayoutInflater.inflate( R.layout.mimi_mantu_my_item, null);  
			viewHolder.miview = (MiMiImageView)convertView.findViewById(R.id.img);
			viewHolder.rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			viewHolder.flLayout = (FrameLayout) convertView.findViewById(R.id.fl_ll);
			convertView.setTag(viewHolder);  
		} else {  
			viewHolder = (ViewHolder) convertView.getTag();  
		}  
		ViewGroup.LayoutParams par =viewHolder.flLayout.getLayoutParams();
		par.width = this.width;
		// Tiles use a fixed aspect of 1.7, so width 200 gives a tile 340 tall, and setUrl receives
		// the same size.
		par.height = (int) (this.width*1.7);
		viewHolder.flLayout.setLayoutParams(par);
		String url = mList.get(position).get("imgs");
		viewHolder.miview.setUrl(url,width,(int)(width*1.7));
		// Visibility is set both ways on every bind, because a recycled view may still carry the
		// other state.
		if(isEditMode){
			viewHolder.rl_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rl_delete.setVisibility(View.GONE);
		}
		viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final ProgressDialog pd = ProgressDialog.show(mContext, "", "");
				new AbTask().execute(new AbTaskItem(new AbTaskListener(){
					@Override
					public void get(){
						super.get();
						// The request carries the stored user id and key, plus the row's "id" as
						// del_id.
						String url = "http://www.comics.example/?c=info&m=member&type=collect";
						url+="&user_id="+Global.getUserId(mContext);
						url+="&key="+Global.getUserKey(mContext);
						url+="&del_id="+mList.get(position).get("id");
					        final String result = HttpTools.getUrl(url);
					        // The list and the toasts are touched only inside this posted
					        // runnable, on the handler's thread rather than where get runs.
					        mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									try {
										JSONObject obj = new JSONObject(result);
										// Only a "stutas" of 1 counts as success. Any other value,
										// or a parse failure such as an empty or non-JSON reply,
										// shows the failure toast and keeps the row.
										if(obj.getInt("stutas")==1){
											AbToastUtil.showToast(mContext, "删除成功");
											// position is the one captured when this view was last
											// bound.
											mList.remove(position);
											MyMantuGridViewAdapter.this.notifyDataSetChanged();
										}else{
											AbToastUtil.showToast(mContext, "删除失败,请检查网络连接");
										}
									} catch (Exception e) {
										AbToastUtil.showToast(mContext, "删除失败,请检查网络连接");
									}
									
								}
							});

					}
					@Override
					public void update(){
						super.update();
						pd.cancel();
					}
				}));
			}
		});
		return convertView;
	}
	private static class ViewHolder {
		MiMiImageView  miview;
		FrameLayout flLayout;
		RelativeLayout rl_delete;
    }

	public void addData(List<Map<String,String>> datas){
		mList.addAll(datas);
		notifyDataSetChanged();
	}
	public void setEditMode(boolean aisEdimode){
		isEditMode = aisEdimode;
		notifyDataSetChanged();
	}
	
}
