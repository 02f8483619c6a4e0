/*
 * Shows a feed of pictures with one row per map: the picture, the poster's main image, nickname,
 * place, vote count and vote status, plus two tags shown only when topbild is non-zero. Rows are
 * recycled through a UserHolder in the view tag, and both images load through ImageLoaderFull. The
 * TOP button records a vote in the row map first, redraws the list, then sends the vote on a
 * background task. The profile button opens GetUserDetails for the poster unless the poster's nick
 * equals the signed-in user's name.
 */
package de.midevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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

public class ImageAdapter3 extends BaseAdapter {

	/**
	 * Width in pixels applied to the main picture only; the poster image keeps the size its layout
	 * gives it.
	 */
	public int weite;
	public int option;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each constructor replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater=null;
    public ImageLoaderFull imageLoader; 
    private static String BewertURL = "https://www.app-host.example/APP/app_pic_vote.php?uid=";
    
    public ImageAdapter3(Activity a, ArrayList<HashMap<String, String>> d, int wi, int opt) { 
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
     * Returns the position, not the row's map.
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
@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        UserHolder holder;
        if(vi==null)
        {
            // The lookups below run only for fresh views; recycled ones read the holder from the
            // tag.
            vi = inflater.inflate(R.layout.list_picture3, null);

             holder = new UserHolder();
            holder.topBild = (TextView) vi.findViewById(R.id.bildTag);
            holder.topBild1 = (TextView) vi.findViewById(R.id.bildTag2);
            holder.thumb_image = (ImageView) vi.findViewById(R.id.imageViews);
            holder.user_thumb_image = (ImageView) vi.findViewById(R.id.user_image);
            holder.votes = (TextView) vi.findViewById(R.id.votings);
            holder.bildName = (TextView) vi.findViewById(R.id.bildname);
            holder.voteStatus = (TextView) vi.findViewById(R.id.votestatus);
            holder.votetext = (TextView) vi.findViewById(R.id.text);
            holder.VoteUsr = (Button) vi.findViewById(R.id.vote_usr);
            holder.profil = (TextView) vi.findViewById(R.id.nickname);
            holder.getProfil = (ImageButton) vi.findViewById(R.id.user_menu);
            holder.ort = (TextView) vi.findViewById(R.id.ort);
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
        // The map is the caller's own object, so the vote listener's put calls change the shared
        // list.
        oUser = data.get(position);
        
        holder.profil.setText(oUser.get("nick"));
        holder.ort.setText(oUser.get("ort"));
        holder.votes.setText(oUser.get("bild_vote"));
        holder.bildName.setText(oUser.get("bild_name"));
        holder.voteStatus.setText(oUser.get("bild_vote_stat"));
        imageLoader.DisplayImage(oUser.get("bild_url"), holder.thumb_image);
        // The one loader is called twice per row: once for the picture and once for the poster's
        // main picture.
        imageLoader.DisplayImage(oUser.get("bild_main_url"), holder.user_thumb_image);
        
        // topbild, like bild_vote_stat below, must be an integer string or parseInt throws. Both
        // tags are set in both branches so a recycled row never keeps another picture's tag.
        if(Integer.parseInt(oUser.get("topbild")) == 0){
        	holder.topBild.setVisibility(View.GONE);
        	holder.topBild1.setVisibility(View.GONE);
        }else{
        	holder.topBild.setVisibility(View.VISIBLE);
        	holder.topBild1.setVisibility(View.VISIBLE);
        }
        
        // The button shows only for a status of 0, the on-screen sign that no vote has been cast
        // yet.
        if(Integer.parseInt(oUser.get("bild_vote_stat")) == 0){
        	holder.VoteUsr.setVisibility(View.VISIBLE);
        	holder.VoteUsr.setText("TOP");
        	}else{
        	holder.VoteUsr.setVisibility(View.GONE);
        	}
        
        
        final UserHolder holder1 = holder;        
        // Set anew on every call so the listener uses this call's position and holder.
        holder.VoteUsr.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				
				int Stimmen = Integer.parseInt(data.get(position).get("bild_vote"));
				int votingstat = Integer.parseInt(data.get(position).get("bild_vote_stat"));
				
				
				    	// Example: bild_vote "7" with status "0" becomes "8" with status "1"; the
				    	// redraw that follows hides the button because the status is no longer 0.
				    	if(votingstat == 0){
				    		holder1.voteStatus.setText("1");
			        		data.get(position).put("bild_vote_stat", "1");
			        		Stimmen++;
						    data.get(position).put("bild_vote", Integer.toString(Stimmen));
						    holder1.votes.setText(data.get(position).get("bild_vote"));
				    		ImageAdapter3.this.notifyDataSetChanged();
				    		// The name is read after the map was updated, but the vote never
				    		// touches bild_name, so it still names the tapped picture.
				    		String BildName = data.get(position).get("bild_name");
				    		
							DatabaseHandler ud = new DatabaseHandler(activity);
							String OwnerId = ud.getUserDetails().get("uid");
							
				            HttpClient httpclient = new DefaultHttpClient(); 
				            HttpPost httppost = new HttpPost(BewertURL+OwnerId+"&id="+BildName);
				    		Log.d("Http Vote Picture on MIDEVO:", BewertURL+OwnerId+"&id="+BildName);
				    		
				    		// the request runs off the UI thread
				    		new AsyncTask<Void, Void, Void>() {
				    			protected Void doInBackground(Void... none) {
				    		// Exceptions are caught and dropped, so the local vote stays recorded
				    		// even if the request fails.
				    		try {
				    			Log.d("Http Vote Picture on MIDEVO:",httpclient.execute(httppost).toString());

				    		} catch (ClientProtocolException e) {
				    		} catch (IOException e) {
				    		}	
				    				return null;
				    			}
				    		}.execute();
				    	}else {
					    		// Reached when the stored status is already non-zero, such as a
					    		// second tap before the redraw.
					    		Toast.makeText(activity, "You already voted that picture.", Toast.LENGTH_SHORT).show();
				    	}
						
					}
				});
				
				holder.getProfil.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						//Nickname des eingeloggten Users aus Datenbank
						  DatabaseHandler ud = new DatabaseHandler(activity);
						 // The name from the local user details is compared with the row's nick; a
						 // null name here makes the equals call below throw.
						 String ownernickname = ud.getUserDetails().get("name");
					      
						if (ownernickname.equals( data.get(position).get("nick")))
						{
							Toast.makeText(activity, "You can't call your own profil!", Toast.LENGTH_SHORT).show();
						}
						else
						{
								// The poster id travels as user_nr together with schalter set to
								// 1. The activity is started from the clicked view's context, and
								// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
								// GetUserDetails in the task.
								String BildUserId = data.get(position).get("bild_user_id");
								Intent GetUserDetails = new Intent(v.getContext(), GetUserDetails.class);			
								GetUserDetails.putExtra("user_nr", BildUserId);
								GetUserDetails.putExtra("schalter", 1);
								GetUserDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								v.getContext().startActivity(GetUserDetails);
						}
						
					}
				});
        
        return vi;
    }
    
  static class UserHolder
    {
        TextView topBild;
        TextView topBild1;
        ImageView thumb_image;
        ImageView user_thumb_image;
        TextView votes;
        TextView ort;
        TextView voteStatus;
        TextView bildName;
        TextView votetext;
        Button VoteUsr;
        TextView profil;
        ImageButton getProfil;
    }
}
