/*
 * Builds the home screen once and reuses it: a two-page ViewPager of six image tiles, a news grid,
 * and an ad area. onCreateView wires these views and then calls loadData. loadData fetches one
 * JSON document on a worker thread, parses its "news" and "wall" arrays into string maps, and
 * posts the results to the UI thread. There the results go into datasNews and datasWalls, the same
 * lists the grid adapter and the click handlers read. Tapping a tile opens a list screen for the
 * matching wall entry, and tapping a grid cell opens a news detail screen.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.fenvatra.mimimanga.adapter.ViewPagerAdapter;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.MyGridView;
import com.fenvatra.mimimanga.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiFragmentHome extends MiMiAdFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	
	/**
	 * Built only on the first onCreateView call and kept afterwards, so views, lists and the
	 * loaded data survive the fragment's view being recreated.
	 */
	private View rootView =null;
	private ViewPager viewPager;
	private LayoutInflater lay;
	private Activity mActivity;
	private MiMiImageView[] mms;
	/**
	 * Kept in pixels; init derives wiRemen from it, and wiRemen sets both the pager height and the
	 * tile sizes.
	 */
	private int screenWidth = 0;
	private int wiRemen = 0;
	private Handler mHandler = new Handler();
	private List<Map<String, String>> datasNews;
	private List<Map<String, String>> datasWalls;
	private AbImageLoader abImageLoader;
	private RadioGroup rg;
	private MyGridView newsGridView;
	private SimpleGridAdapter adapter;

	/**
	 * The order of calls matters here. mms must exist before initViewPager fills and wires it, and
	 * initViewPager must run before init, which resizes viewPager.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(rootView == null)
		{
			datasNews = new ArrayList<Map<String,String>>();
			datasWalls = new ArrayList<Map<String,String>>();
			mActivity = getActivity();
			lay = inflater;
			// Six slots: pager page one fills indexes 0 to 2 and page two fills 3 to 5, in the
			// same order as the wall entries.
			mms = new MiMiImageView[6];
			rootView = inflater.inflate(R.layout.mimi_home, container, false);
			initViewPager(rootView);
			init(rootView);
			initNews(rootView);
			rg = (RadioGroup) rootView.findViewById(R.id.rg);
			initAd(mActivity,rootView,"home");
			loadData();
		}
		// A reused rootView may still be attached to the container from an earlier pass. Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup p = (ViewGroup) rootView.getParent(); 
		   if (p != null) { 
		   p.removeView(rootView); 
		   } 
		return rootView;
	}

	
	private void initNews(View view)
	{
		newsGridView = (MyGridView) view.findViewById(R.id.newsGridView);
		adapter = new SimpleGridAdapter(datasNews);
		newsGridView.setAdapter(adapter);
		newsGridView.setOnItemClickListener(this);
		
	}


	private void initViewPager(View view)
	{
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		
		View v1 = lay.inflate(R.layout.mimi_h_t_page1, null);
		initLayout1(v1);
		
		View v2 = lay.inflate(R.layout.mimi_h_t_page2, null);
		initLayout2(v2);
		
		List<View> array = new ArrayList<View>();
		array.add(v1);
		array.add(v2);
		
		ViewPagerAdapter viewPageradapter = new ViewPagerAdapter(mActivity, array);
		
		viewPager.setAdapter(viewPageradapter);
		viewPager.setOnPageChangeListener(this);
		
		// Relies on initLayout1 and initLayout2 having filled all six slots; an empty slot would
		// throw here.
		for (int i = 0; i < 6; i++)
		{
			mms[i].setOnClickListener(this);
		}
	}

	private void initLayout2(View v2)
	{
		mms[3] = (MiMiImageView) v2.findViewById(R.id.mm4);
		mms[4] = (MiMiImageView) v2.findViewById(R.id.mm5);
		mms[5] = (MiMiImageView) v2.findViewById(R.id.mm6);
	}

	private void initLayout1(View v1)
	{
		mms[0] = (MiMiImageView) v1.findViewById(R.id.mm1);
		mms[1] = (MiMiImageView) v1.findViewById(R.id.mm2);
		mms[2] = (MiMiImageView) v1.findViewById(R.id.mm3);
	}

	private void init(View view)
	{
		//适配屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The division happens before the multiplication, so the result is two thirds of the width
		// left after three 8dp gaps, rounded down. For example, a 1080px screen with an 8dp gap of
		// 24px gives (1080-72)/3*2 = 336*2 = 672.
		wiRemen = (screenWidth - Global.dip2px(mActivity, 8)*3)/3*2;
		ViewGroup.LayoutParams par = viewPager.getLayoutParams();
		par.height = wiRemen;
		viewPager.setLayoutParams(par);
		
		// Images are capped at wiRemen in both directions, which matches the largest tile size.
		abImageLoader = AbImageLoader.newInstance(mActivity);
		abImageLoader.setMaxWidth(wiRemen);
		abImageLoader.setMaxHeight(wiRemen);
	}

	private void loadData() 
	{
		// Empties the shared lists before the new request, so the grid and the click handlers see
		// no stale entries while it runs.
		datasNews.clear();
		datasWalls.clear();
		new Thread(new Runnable()
		{
			public void run()
			{
				// This runs on a worker thread. Views and the lists they show are touched only inside
				// the mHandler.post calls below.
				String result = HttpTools.getUrl("http://www.comics-portal.example/?c=info&m=home");
				// Filled here and handed to the grid's and tiles' lists on the UI thread, which lays
				// them out meanwhile.
				final List<Map<String, String>> newsList = new ArrayList<Map<String,String>>(), wallList = new ArrayList<Map<String,String>>();
				try
				{
					JSONObject obj = new JSONObject(result);
					// Any missing key or malformed array throws, which falls to the catch below;
					// in that case nothing is posted to the lists and only a toast is shown.
					String news = obj.getString("news");
					JSONArray newsArray = new JSONArray(news);
					for (int i = 0, len = newsArray.length(); i < len; i++)
					{
						Map<String, String> map = new HashMap<String,String>();
						JSONObject jsonObject = newsArray.getJSONObject(i);
						map.put("hot", jsonObject.getString("browse"));
						map.put("title", jsonObject.getString("title"));
						map.put("img", jsonObject.getString("image"));
						map.put("id", jsonObject.getString("id"));
						newsList.add(map);
					}
					
					String wall = obj.getString("wall");
					JSONArray wallArray = new JSONArray(wall);
					for (int i = 0, len = wallArray.length(); i < len; i++)
					{
						Map<String, String> map = new HashMap<String,String>();
						JSONObject jsonObject = wallArray.getJSONObject(i);
						map.put("title", jsonObject.getString("title"));
						map.put("img", jsonObject.getString("image"));
						map.put("id", jsonObject.getString("id"));
						wallList.add(map);
					}
					mHandler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							datasNews.addAll(newsList);
							datasWalls.addAll(wallList);
							if(datasNews.size()>0)
							{
								adapter.notifyDataSetChanged();
							}
							int len = datasWalls.size();
							if(len>=6)
							{
								for(int i=0;i<6;i++)
								{
									// Tiles 0 and 5 are drawn at the full wiRemen square and tiles
									// 1 to 4 at half, so each pager page holds one large tile and
									// two small ones.
									if(i==0||i==5)
									{
										mms[i].setValue(datasWalls.get(i).get("img"), datasWalls.get(i).get("title"), wiRemen, wiRemen);
									} 
									else
									{
										mms[i].setValue(datasWalls.get(i).get("img"), datasWalls.get(i).get("title"), wiRemen/2, wiRemen/2);
									}
								}
								
							}else
							{
								// With fewer than six wall entries, only the first len tiles get
								// content and the rest stay as inflated.
								for(int i=0;i<len;i++)
								{
									if(i==0||i==5)
									{
										mms[i].setValue(datasWalls.get(i).get("img"), datasWalls.get(i).get("title"), wiRemen, wiRemen);
									} else
									{
										mms[i].setValue(datasWalls.get(i).get("img"), datasWalls.get(i).get("title"), wiRemen/2, wiRemen/2);
									}
								}
							}
						}
					});
					
				} catch (Exception e)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(mActivity, "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	
	@Override
	public void onPageSelected(int position)
	{
		// Keeps the page-indicator radio buttons in step with the pager; rg is looked up after the
		// pager is wired, which works because this only fires on later page changes.
		switch (position)
		{
		case 0:
			rg.check(R.id.rb1);
			break;
		case 1:
			rg.check(R.id.rb2);
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		// Tiles can be tapped before loading finishes; with no wall data, the tap does nothing.
		int size = datasWalls.size();
		if(size>0)
		{
			// Starts at 0, so a view id not matched below would open the first wall entry.
			int idpos = 0;
			switch (v.getId())
			{
			case R.id.mm1:
				idpos = 0;
				break;
			case R.id.mm2:
				idpos = 1;
				break;
			case R.id.mm3:
				idpos = 2;
				break;
			case R.id.mm4:
				idpos = 3;
				break;
			case R.id.mm5:
				idpos = 4;
				break;
			case R.id.mm6:
				idpos = 5;
				break;
	
			default:
				break;
			}
			// fewer than six wall entries may have been loaded
			if(idpos < size)
			{
				Intent intent = new Intent(mActivity,MiMiMantuListActivity.class);
				intent.putExtra("title", datasWalls.get(idpos).get("title"));
				intent.putExtra("id", datasWalls.get(idpos).get("id"));
				intent.putExtra("type", "list");
				startActivity(intent);
			}
		}
	}

	
	@Override
	void loadFinish()
	{
		
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Position indexes datasNews directly; because the grid shows at most the first four
		// entries, position always falls within the list.
		String newsId = datasNews.get(position).get("id");
		Intent intent = new Intent(mActivity,MiMiManxunDetailActivity.class);
		intent.putExtra("id", newsId);
		intent.putExtra("image", datasNews.get(position).get("img"));
		startActivity(intent);
	}
	
	
	/**
	 * Feeds the news grid from the list it is given, which is the shared datasNews, so addAll
	 * followed by notifyDataSetChanged is enough to refresh it.
	 */
	private class SimpleGridAdapter extends BaseAdapter
	{


		private List<Map<String, String>> datas;


		public SimpleGridAdapter(List<Map<String, String>> datas)
		{
			this.datas = datas;
		}
		
		@Override
		public int getCount()
		{
			// Caps the grid at four cells, whatever the number of news entries loaded.
			return datas.size()<4?datas.size():4;
			
		}

		@Override
		public Object getItem(int arg0)
		{
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			// Reuses the recycled cell and its holder when one is passed in, and inflates a new
			// cell only when it is null.
			VHolder vHolder = null;
			if(arg1 == null)
			{
				vHolder = new VHolder();
				arg1 = lay.inflate(R.layout.mimi_home_teshe_item, null);
				vHolder.hot = (TextView) arg1.findViewById(R.id.hot);
				vHolder.pBar = (ProgressBar) arg1.findViewById(R.id.pb);
				vHolder.title = (TextView) arg1.findViewById(R.id.title);
				vHolder.mimiView = (RoundedImageView) arg1.findViewById(R.id.mimiview);
				arg1.setTag(vHolder);
			}else
			{
				vHolder = (VHolder) arg1.getTag();
			}
			vHolder.title.setText(Global.stringFilter(datasNews.get(arg0).get("title")));
			vHolder.hot.setText(datasNews.get(arg0).get("hot"));
			String url = datasNews.get(arg0).get("img");
			// Server image paths may be relative; any value not starting with "http" gets the
			// site's base address prefixed, and a null value is passed through unchanged.
			if(url!=null && !url.startsWith("http"))
			{
				url = "http://www.comics-portal.example/"+ url;
			}
			// The single loader is pointed at this cell's progress bar just before display, so
			// each request shows its own cell's spinner.
			abImageLoader.setLoadingView(vHolder.pBar);
			abImageLoader.display(vHolder.mimiView, url);
			return arg1;
		}
		
		
		class VHolder
		{
			TextView hot,title;
			ProgressBar pBar;
			RoundedImageView mimiView;
			
		}
		
	}
	
}
