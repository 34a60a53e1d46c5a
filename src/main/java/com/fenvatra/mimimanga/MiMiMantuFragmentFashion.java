/*
 * Shows a paged list of trend picture groups that asks for more rows at its end, and opens a
 * group's list screen on tap. onCreateView builds the list view, image loader and adapter in init,
 * then starts the first request; onLoadMore moves currentPage forward and starts another. Each
 * request's onGet parses one page into the shared tempDatas, and its onUpdate appends those rows
 * through FashionAdapter into totalDatas, the only list the adapter reads.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.AutoListView;
import com.fenvatra.mimimanga.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时尚趋势
 */
public class MiMiMantuFragmentFashion extends Fragment implements AutoListView.OnLoadMoreListener, AdapterView.OnItemClickListener{
	private Activity mActivity;
	private LayoutInflater mInflater;
	private AutoListView listView;
	private FashionAdapter adapter;
	/**
	 * Width of one row's image area in pixels, computed in init and used both as the image
	 * loader's size cap and as the row's image height.
	 */
	private int itemWidth;
	/**
	 * Paging state: currentPage is the page being or last requested; totalPage starts at 1 and is
	 * overwritten by each parsed reply, so onLoadMore does nothing until a reply reports more
	 * pages.
	 */
	private int totalPage=1;
	private int currentPage=1;
	/**
	 * totalDatas holds every row shown; tempDatas only carries the latest page from onGet to
	 * onUpdate and is cleared at the start of each onGet.
	 */
	private List<Map<String, String>> totalDatas;
	private List<Map<String, String>> tempDatas;//中转数据
	private Handler mHandler = new Handler();
    private AbImageLoader imageLoader;//图片加载
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mantu_new3, container,false);
		this.mInflater=inflater;
		this.mActivity=getActivity();
		// init must run before loadTask, since the request's callbacks use the lists, adapter and
		// list view it creates.
		init(view);
		loadTask();
		return view;
	}
	/**
	 * 初始化
	 * @param view
	 */
	private void init(View view){
		DisplayMetrics dm=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width=dm.widthPixels;
        // Half the screen width after a 10dp margin on each side; for example, a 1080px screen
        // with dip2px giving 30 yields (1080-60)/2 = 510.
        itemWidth=(width-Global.dip2px(mActivity, 10)*2)/2;
        listView=(AutoListView) view.findViewById(R.id.list);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        imageLoader=AbImageLoader.newInstance(mActivity);
        imageLoader.setEmptyImage(R.drawable.image_error);
        imageLoader.setMaxWidth(itemWidth);
        imageLoader.setMaxHeight(itemWidth);
        totalDatas=new ArrayList<>();
        tempDatas=new ArrayList<>();
        adapter=new FashionAdapter();
        listView.setAdapter(adapter);
	}
	/**
	 * 加载数据
	 */
	private void loadTask(){
		// A new listener is made per request, so failed starts false for every page.
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			private boolean failed;
			@Override
			public void onUpdate() {
				// A failed page keeps the footer and is asked for again at the next stop on it.
				if(failed){
					// Undoes the increment made in onLoadMore; if page 2 fails, currentPage goes
					// back to 1 and the next onLoadMore asks for page 2 again.
					currentPage--;
					Toast.makeText(mActivity, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				int len=tempDatas.size();
				if(len>0){
					adapter.addData(tempDatas);
				}
				// totalPage is the page count of the last page read: the footer goes after the last page.
				if(currentPage==totalPage){
					listView.removeFootview();
				}
			}
			@Override
			public void onGet() {
				String url="http://www.picfeed.example/?c=info&m=wallpaper&type=tendency&page="+currentPage;
				String result=HttpTools.getUrl(url);
				// Cleared before parsing. If parsing fails, even partway, onUpdate adds nothing.
				tempDatas.clear();
				try {
					JSONObject jsonObject=new JSONObject(result);
					// pageNum sets how far onLoadMore may go; it is read before the list, so a
					// reply that fails later in parsing still updates it.
					totalPage=jsonObject.getInt("pageNum");
					JSONArray listArray=new JSONArray(jsonObject.getString("list"));
					int len=listArray.length();
					for(int k=0;k<len;k++){
						JSONObject obj=listArray.getJSONObject(k);
						Map<String, String> m=new HashMap<>();
						m.put("id", obj.getString("id"));
						m.put("title", obj.getString("title"));
						m.put("image", obj.getString("image"));
						m.put("browse", obj.getString("browse"));
						m.put("praise", obj.getString("praise"));
						m.put("down", obj.getString("down"));
						m.put("collect", obj.getString("collect"));
						m.put("num", obj.getString("num"));
						m.put("time", obj.getString("time"));
						m.put("image_w", obj.getString("image_w"));
						m.put("image_h", obj.getString("image_h"));
						tempDatas.add(m);
					}
				} catch (Exception e) {
					failed=true;
				}
			}
		}).start();
	}
	
	
	@Override
	public void onLoadMore() {
		// Keeps requests within the reported page count; with totalPage 3, calls after page 3 has
		// loaded change nothing.
		if(currentPage<totalPage){
			currentPage++;
			loadTask();
		}
	}
	private class FashionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return totalDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return totalDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, even and odd positions, so a recycled row is only reused at a
			// position that uses the same layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position%2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				// The layout is picked by position parity when a new row is inflated. A recycled
				// row comes from a row of the same parity (getItemViewType).
				if(position%2==0){
					convertView=mInflater.inflate(R.layout.fashion_item_1, null);
				}else{
					convertView=mInflater.inflate(R.layout.fashion_item_2, null);
				}
				holder.miView=(SelectableRoundedImageView) convertView.findViewById(R.id.mimiview);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.ll_view=(LinearLayout) convertView.findViewById(R.id.ll_view);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.pb=(ProgressBar) convertView.findViewById(R.id.pb);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Relative image paths get the site root used by the requests put in front; paths
			// already starting with http are used as they are.
			String url=totalDatas.get(position).get("image");
			if(!url.startsWith("http")){
				url="http://www.picfeed.example/"+url;
			}
			// The loader is shared by all rows, so its progress bar is set to this row's just
			// before each display call.
			imageLoader.setLoadingView(holder.pb);
			imageLoader.display(holder.miView,url);
			// The cast expects ll_view to sit in a FrameLayout; its height is forced to itemWidth
			// so every row has the same image height.
			FrameLayout.LayoutParams pa=(FrameLayout.LayoutParams) holder.ll_view.getLayoutParams();
			pa.height=itemWidth;
			holder.ll_view.setLayoutParams(pa);
			holder.time.setText(totalDatas.get(position).get("time"));
			holder.title.setText(totalDatas.get(position).get("title"));
			return convertView;
		}
		class ViewHolder{
			SelectableRoundedImageView miView;
			TextView time,title;
			LinearLayout ll_view;
			ProgressBar pb;
		}
		/**
		 * 添加数据
		 * @param temp
		 */
		public void addData(List<Map<String, String>> temp){
			// Appends rather than replaces, so pages build up in order; the rows themselves are
			// added, so clearing tempDatas on the next request leaves them in place.
			totalDatas.addAll(temp);
			notifyDataSetChanged();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The group's picture count comes from num: zero shows a notice, any other value opens
		// MiMiMantuListActivity with the group's title, id and type tendency.
		if (totalDatas.size() > 0) {
			String cartoonNum = totalDatas.get(position).get("num");
			int num = Integer.parseInt(cartoonNum);
			if (num == 0) {
				Toast.makeText(mActivity, "该组下暂无漫图", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity,MiMiMantuListActivity.class);
				intent.putExtra("title", totalDatas.get(position).get("title"));
				intent.putExtra("id", totalDatas.get(position).get("id"));
				intent.putExtra("type", "tendency");
				startActivity(intent);
			}
		}
	}
	
}
