/*
 * Binds list rows to staggered-grid cards whose height follows each image's own aspect ratio, with
 * a title, a praise count and an item count below. Every card has the same width, itemwi, which
 * also bounds the AbImageLoader decode size. Rows are appended through addData, and taps are
 * reported by position to the listener.
 */
package com.fenvatra.mimimanga.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.jcodecraeer.imageloader.SystemUtils;
import com.fenvatra.mimimanga.MiMiMantuFragmentWall;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaggeredAdapter extends BaseAdapter {  
	private List<Map<String,String>> datasList = new ArrayList<Map<String,String>>();
	private LayoutInflater lay;  
	private int itemwi;
	private AbImageLoader abImageLoader;
	private MiMiMantuFragmentWall.OnPosClickListener listener;
    public StaggeredAdapter(Context context,int aItemwi,MiMiMantuFragmentWall.OnPosClickListener aListener) {    
        super();  
        itemwi = aItemwi;
        lay = LayoutInflater.from(context);  
        abImageLoader = AbImageLoader.newInstance(context);
        abImageLoader.setMaxWidth(itemwi);
        // Both bounds are itemwi, so decoding is capped at an itemwi square however tall the card
        // is drawn.
        abImageLoader.setMaxHeight(itemwi);
        listener = aListener;
    }
      
   
    private class ViewHolder {    
    	SelectableRoundedImageView miView;    
        TextView tView;  
        TextView tv_haoping;
        TextView cartoonNum;
        FrameLayout fl_ll;
    }    
    @Override  
    public View getView(int pos, View convertView, ViewGroup parent) {    
        ViewHolder holder;    
        if (convertView == null) {    
            convertView = lay.inflate(R.layout.mimi_mantu_list_item, null);    
            holder = new ViewHolder();    
            holder.miView = (SelectableRoundedImageView) convertView.findViewById(R.id.ivview);    
            holder.tView = (TextView) convertView.findViewById(R.id.title);  
            holder.tv_haoping = (TextView) convertView.findViewById(R.id.tv_haoping);
            holder.cartoonNum = (TextView) convertView.findViewById(R.id.cartoonNum);  
            holder.fl_ll = (FrameLayout) convertView.findViewById(R.id.fl_ll);  
            convertView.setTag(holder);    
        } else {    
            holder = (ViewHolder) convertView.getTag();    
        }    
        String url = datasList.get(pos).get("image");
        // "image_w" and "image_h" must be integer strings; parseInt throws on a missing or
        // non-numeric value.
        int wi = Integer.parseInt(datasList.get(pos).get("image_w"));  
        int he = Integer.parseInt(datasList.get(pos).get("image_h"));  
        // Multiplying by 1.0 makes the division floating point; a 400 by 600 image gives 1.5, and
        // with itemwi 250 the card is 375 tall.
        double ratio = he*1.0/wi;
        int addHeight = (int) (itemwi*ratio);
        // The cast requires fl_ll's parent in the item layout to be a LinearLayout.
        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) holder.fl_ll.getLayoutParams();
        par.width=itemwi;
        par.height = addHeight;
        holder.fl_ll.setLayoutParams(par);
        // Any path not starting with http is joined to the site prefix, including an empty one.
        if(!url.startsWith("http")){
        	url = "http://www.comics.example/"+url;
        }
        if (SystemUtils.getSystemVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	holder.miView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}
        abImageLoader.display(holder.miView, url);
        holder.tView.setText(datasList.get(pos).get("title"));
        // The praise value is shown with a fixed suffix, and the count is wrapped in brackets.
        holder.tv_haoping.setText(datasList.get(pos).get("praise")+"好评");
        holder.cartoonNum.setText("["+datasList.get(pos).get("num")+"]");
        // pos is copied to a final local so the click listener can capture it, and each bind
        // replaces the listener so reused cards report their current row.
        final int index = pos;
        holder.fl_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(index);
				
			}
		});
        return convertView;  
    }  
    public void addData(List<Map<String,String>> aDatas){
    	datasList.addAll(aDatas);
    	this.notifyDataSetChanged();
    }


	@Override
	public int getCount() {
		return datasList.size();
	}


	@Override
	public Object getItem(int position) {
		return datasList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}  
	  
}
