/*
 * Fills a list of pictures with one row per map in the shared data list. Each row shows the image,
 * its name, its vote count and the viewer's vote status, and offers a TOP button only while that
 * status is 0. getView reuses recycled rows through a UserHolder kept in the view's tag, sizes the
 * thumbnail to the width given at construction and hands the image to ImageLoaderFull. A click on
 * TOP first changes the row's map in place, then redraws the list and sends the vote to the server
 * on a background task, so the screen never waits for the network.
 */
package de.midevo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.midevo.library.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Thumbnail width in pixels applied to every row; with 300 each image is 300 px wide and its
	 * height wraps its content.
	 */
	public int weite;
	public int option;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each constructor replaces the inflater shared by all instances of this adapter.
     */
    private static LayoutInflater inflater=null;
    public ImageLoaderFull imageLoader; 
    private static String BewertURL = "https://www.app-host.example/APP/app_pic_vote.php?uid=";
    
    public ImageAdapter(Activity a, ArrayList<HashMap<String, String>> d, int wi, int opt) { 
    	weite=wi;
    	option=opt;
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoaderFull(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row's map; callers read the data through their
     * own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }     

protected Context getApplicationContext() {
	return null;
}
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        UserHolder holder;
        if(vi==null)
        {
            // Inflation happens only for a fresh row; recycled rows skip the findViewById lookups
            // by reading the holder from the tag.
            vi = inflater.inflate(R.layout.list_picture, null);

             holder = new UserHolder();
            holder.thumb_image = (ImageView) vi.findViewById(R.id.imageViews);
            holder.votes = (TextView) vi.findViewById(R.id.votings);
            holder.bildName = (TextView) vi.findViewById(R.id.bildname);
            holder.voteStatus = (TextView) vi.findViewById(R.id.votestatus);
            holder.VoteUsr = (Button) vi.findViewById(R.id.vote_usr);
            vi.setTag(holder);
        }
        else
        {
            holder=(UserHolder)vi.getTag();
        }
        
        

        LinearLayout.LayoutParams parms;
        parms = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        parms.width = weite;
        holder.thumb_image.setLayoutParams(parms);

        
        HashMap<String, String> oUser = new HashMap<String, String>();
        // The row map from the caller's list is used directly, so the vote listener below writes
        // its changes into that list.
        oUser = data.get(position);

        
        holder.votes.setText(oUser.get("bild_vote"));
        holder.bildName.setText(oUser.get("bild_name"));
        holder.voteStatus.setText(oUser.get("bild_vote_stat"));
        imageLoader.DisplayImage(oUser.get("bild_url"), holder.thumb_image);
        
        // bild_vote_stat must hold an integer string, or parseInt throws and the row cannot be
        // drawn. Visibility is set in both branches because a recycled row may still carry the
        // state of another picture.
        if(Integer.parseInt(oUser.get("bild_vote_stat")) == 0){
        	holder.VoteUsr.setVisibility(View.VISIBLE);
        	holder.VoteUsr.setText("TOP");
        	}else{
        	holder.VoteUsr.setVisibility(View.GONE);
        	}

        final UserHolder holder1 = holder;        
        // A new listener is attached on every call so it captures this call's position and holder,
        // not those the recycled view showed before.
        holder.VoteUsr.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String BildName = data.get(position).get("bild_name");
				int Stimmen = Integer.parseInt(data.get(position).get("bild_vote"));
				int votingstat = Integer.parseInt(data.get(position).get("bild_vote_stat"));
				
				
				    	// Example: bild_vote "4" with status "0" becomes "5" with status "1";
				    	// notifyDataSetChanged then redraws the row, and since the status is no
				    	// longer 0 the button is hidden.
				    	if(votingstat == 0){
				    		holder1.voteStatus.setText("1");
			        		data.get(position).put("bild_vote_stat", "1");
			        		Stimmen++;
						    data.get(position).put("bild_vote", Integer.toString(Stimmen));
						    holder1.votes.setText(data.get(position).get("bild_vote"));
				    		ImageAdapter.this.notifyDataSetChanged();
							// The signed-in user's uid comes from the local DatabaseHandler and is
							// appended to the vote address, followed by &id= and the picture name.
							DatabaseHandler ud = new DatabaseHandler(activity);
							String OwnerId = ud.getUserDetails().get("uid");
					
				            HttpClient httpclient = new DefaultHttpClient(); 
				            HttpPost httppost = new HttpPost(BewertURL+OwnerId+"&id="+BildName);
				    		Log.d("Http Vote Picture on MIDEVO:", BewertURL+OwnerId+"&id="+BildName);
				    		
				    		// the request runs off the UI thread
				    		new AsyncTask<Void, Void, Void>() {
				    			protected Void doInBackground(Void... none) {
				    		// Only the response object is logged; protocol and I/O errors are
				    		// caught with no action, so the local count stays raised whatever the
				    		// server answers.
				    		try {
				    			Log.d("Http Vote Picture on MIDEVO:",httpclient.execute(httppost).toString());

				    		} catch (ClientProtocolException e) {
				    		} catch (IOException e) {
				    		}	
				    				return null;
				    			}
				    		}.execute();
				    	}else {
				    		
					    		// Reached when the stored status is already non-zero, for example
					    		// on a tap that arrives before the redraw hides the button.
					    		Toast.makeText(activity, "You already voted that picture.", Toast.LENGTH_SHORT).show();
				    	}
						
					}
				
				
			
		});
        
        return vi;
    }
    
  static class UserHolder
    {
        ImageView thumb_image;
        TextView votes;
        TextView voteStatus;
        TextView bildName;
        Button VoteUsr;
    }
}
