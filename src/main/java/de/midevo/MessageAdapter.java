/*
 * Binds chat message rows from string maps into list_messages views. Each row has two texts,
 * message_von and message_an, and two containers, klaps_von and klaps_an, for an optional
 * animation. The status value sets bold or normal weight. The klaps value selects one of four
 * GIFs, which is wrapped in a ShowGifView and added to the container chosen by seite. Containers
 * are emptied and hidden first, so a recycled row shows only the current message's animation.
 */
package de.midevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter {
 
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
      
    public MessageAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
       
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_messages, null);
        TextView nachricht_von = (TextView)vi.findViewById(R.id.message_von);
        TextView nachricht_an = (TextView)vi.findViewById(R.id.message_an);
        RelativeLayout klapsLayout_von = (RelativeLayout)vi.findViewById(R.id.klaps_von);
        RelativeLayout klapsLayout_an = (RelativeLayout)vi.findViewById(R.id.klaps_an);
        HashMap<String, String> oUser = new HashMap<String, String>();
        oUser = data.get(position);
        // Both texts are set from their own keys for every row; a missing key gives null to
        // setText.
        nachricht_von.setText(oUser.get("content_von"));
        nachricht_an.setText(oUser.get("content_an"));
       
        // 0 = unread message
        if (Integer.valueOf(oUser.get("status")) == 0) {
        	nachricht_von.setTypeface(null, Typeface.BOLD);
        	nachricht_an.setTypeface(null, Typeface.BOLD);
        } else {
        	nachricht_von.setTypeface(null, Typeface.NORMAL);
        	nachricht_an.setTypeface(null, Typeface.NORMAL);
        }
        // Both containers start hidden for every row, so a message with klaps 0 or less shows
        // neither.
        klapsLayout_von.setVisibility(vi.GONE);
        klapsLayout_an.setVisibility(vi.GONE);
        // a recycled row still holds the animation of the message it showed before
        klapsLayout_von.removeAllViews();
        klapsLayout_an.removeAllViews();
                
        // klaps must be a numeric string; only the values 1 to 4 set a URL in the switch below.
        int klaps = Integer.valueOf(oUser.get("klaps"));
        String klapsUrl = null;
        if(klaps > 0) {
        	switch(klaps) {
        		case 1:
        			klapsUrl = "http://www.app-server.example/community/Po_klassik_ani.gif";
        		break;
        		case 2:
        			klapsUrl = "http://www.app-server.example/community/Po_staub_ani.gif";
        		break;
        		case 3:
        			klapsUrl = "http://www.app-server.example/community/Po_stock_ani.gif";
        		break;
        		case 4:
        			klapsUrl = "http://www.app-server.example/community/Po_kuss_ani.gif";
        		break;
        	}
        	// 0 = animation shown on the sender side
        	if (Integer.valueOf(oUser.get("seite")) == 0) {
        		klapsLayout_von.addView(new ShowGifView(vi.getContext(), klapsUrl));
        		klapsLayout_von.setVisibility(vi.VISIBLE);
        		// The other container becomes INVISIBLE rather than GONE, so it keeps its space in
        		// the layout.
        		klapsLayout_an.setVisibility(vi.INVISIBLE);
        	}
        	else {
        		// Any seite value other than 0, such as 1, places the animation in klaps_an and
        		// hides klaps_von.
        		klapsLayout_an.addView(new ShowGifView(vi.getContext(), klapsUrl));
        		klapsLayout_von.setVisibility(vi.INVISIBLE);
        		klapsLayout_an.setVisibility(vi.VISIBLE);
        	}
        }
        return vi;
    }
}
