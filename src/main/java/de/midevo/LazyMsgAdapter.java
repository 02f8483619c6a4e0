/*
 * Binds conversation rows from string maps into list_user_messages views: profile fields, the last
 * message text and time, the last_on text, and a thumbnail fetched through ImageLoader. Two parsed
 * flags drive the styling. on_status either shows the profile text in black and hides last_on, or
 * greys everything and shows last_on. msg_status makes the last message look read (grey, normal
 * weight) or unread (black, bold). Both branches of each check set every property the other
 * touches, so a recycled row never keeps the previous row's styling.
 */
package de.midevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyMsgAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
     
    public LazyMsgAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
    public int getCount() {
        return data.size();
    }
 
    /**
     * Returns the position rather than the row map; callers index the list themselves to reach the
     * data.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
       
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a recycled view is passed in it is reused without inflating, which is why every
        // field below is rewritten for each position.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_user_messages, null);
 
        TextView id = (TextView)vi.findViewById(R.id.id);
        TextView head = (TextView)vi.findViewById(R.id.headline);
        TextView nickname = (TextView)vi.findViewById(R.id.nickname);
        TextView old = (TextView)vi.findViewById(R.id.old);
        TextView ort = (TextView)vi.findViewById(R.id.ort);
        TextView land = (TextView)vi.findViewById(R.id.land);
        TextView hose=(TextView)vi.findViewById(R.id.hose);
        TextView size=(TextView)vi.findViewById(R.id.size);
        TextView sex=(TextView)vi.findViewById(R.id.u_sex);
        TextView bezi=(TextView)vi.findViewById(R.id.u_bezi);
        TextView block=(TextView)vi.findViewById(R.id.block);
        TextView picurl=(TextView)vi.findViewById(R.id.bildurl);
        TextView msgText=(TextView)vi.findViewById(R.id.msg_text);
        TextView msgZeit=(TextView)vi.findViewById(R.id.msg_time);
        TextView lastOn=(TextView)vi.findViewById(R.id.last_on);
        ImageView thumb_image = (ImageView)vi.findViewById(R.id.list_image);
 
        HashMap<String, String> oUser = new HashMap<String, String>();
        oUser = data.get(position);
         
        id.setText(oUser.get("user_id"));
        picurl.setText(oUser.get("thumb_url"));
        head.setText(oUser.get("headline"));
        nickname.setText(oUser.get("nickname"));
        old.setText(oUser.get("alter"));
        ort.setText(oUser.get("ort"));
        land.setText(oUser.get("land"));
        hose.setText(oUser.get("hose"));
        // Size and sex are shown as raw values here, without the labels the user list adds.
        size.setText(oUser.get("size"));
        sex.setText(oUser.get("sex"));
        bezi.setText(oUser.get("bezi"));
        msgText.setText(oUser.get("msg_last"));
        lastOn.setText(oUser.get("last_on"));
        msgZeit.setText(oUser.get("msg_time"));
        block.setText(oUser.get("block"));
        imageLoader.DisplayImage(oUser.get("thumb_url"), thumb_image);
        
         
        // on_status and msg_status must be numeric strings; Integer.valueOf throws
        // NumberFormatException on null or non-numeric input, which aborts binding the row.
        Integer online=Integer.valueOf(oUser.get("on_status"));
        // Only 1 counts as online; 0 or any other number takes the grey branch and shows the
        // last_on text.
        if (online == 1) {
        	nickname.setTextColor(Color.BLACK);
        	old.setTextColor(Color.BLACK);
        	ort.setTextColor(Color.BLACK);
        	land.setTextColor(Color.BLACK);
        	hose.setTextColor(Color.BLACK);
        	// GONE hides the label without reserving its space, unlike INVISIBLE.
        	lastOn.setVisibility(vi.GONE);
        }
        else {
        	nickname.setTextColor(Color.GRAY);
         	old.setTextColor(Color.GRAY);
          	ort.setTextColor(Color.GRAY);
         	land.setTextColor(Color.GRAY);
           	hose.setTextColor(Color.GRAY);
        	lastOn.setTextColor(Color.GRAY);
        	lastOn.setVisibility(vi.VISIBLE);
        } 
        
        // 1 = message already read
        Integer grau = Integer.valueOf(oUser.get("msg_status"));
        
         // Any msg_status other than 1, such as 0, takes the black bold style.
         if(grau == 1) {
        	msgText.setTextColor(Color.GRAY);
        	msgZeit.setTextColor(Color.GRAY);
        	// A null typeface keeps the current family and changes only the style, so each branch
        	// must set it to undo the other branch's weight on a reused row.
        	msgText.setTypeface(null,Typeface.NORMAL);
        } else {
        	msgText.setTextColor(Color.BLACK);
        	msgZeit.setTextColor(Color.BLACK);
        	msgText.setTypeface(null,Typeface.BOLD);
        }
        
        return vi;
    }
}
