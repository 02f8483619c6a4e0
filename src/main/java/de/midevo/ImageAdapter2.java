/*
 * Shows the signed-in user's own pictures with one row per map: the name, a status text, a
 * checkbox marking the picture whose on_pic is 1, and a delete button. Rows are recycled through a
 * UserHolder in the view tag, and the thumbnail width comes from the constructor. Checking a box
 * or confirming a delete sends a POST to the server on a background task. When that task ends,
 * onPostExecute starts SettingsPics again and finishes the current activity, so the list is
 * rebuilt from fresh server data instead of being edited locally.
 */
package de.midevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.midevo.library.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageAdapter2 extends BaseAdapter {

	/**
	 * Thumbnail width in pixels set on every row's image; the height wraps its content.
	 */
	public int weite;

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
    /**
     * Static and replaced by each constructor, so all instances share the most recently fetched
     * inflater.
     */
    private static LayoutInflater inflater=null;
    public ImageLoaderFull imageLoader; 
    /**
     * Both addresses end in uid=, so the listeners append the owner id, then &id= and the picture
     * name.
     */
    private static String delPicURL = "https://www.app-host.example/APP/app_del_pic.php?uid=";
    private static String setPicURL = "https://www.app-host.example/APP/app_set_pic.php?uid=";

    
    public ImageAdapter2(Activity a, ArrayList<HashMap<String, String>> d, int wi) { 
    	weite=wi;
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoaderFull(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Gives back the position, not the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }     

	public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        UserHolder holder;
        if(vi==null)
        {
            vi = inflater.inflate(R.layout.list_picture2, null);

             // Built only for a fresh view; a recycled view returns its holder from the tag.
             holder = new UserHolder();
            holder.thumb_image = (ImageView) vi.findViewById(R.id.imageViews);
            holder.bildName = (TextView) vi.findViewById(R.id.bildname);
            holder.status = (TextView) vi.findViewById(R.id.status);
            holder.delPic = (Button) vi.findViewById(R.id.del_btn);
            holder.checkPic = (CheckBox) vi.findViewById(R.id.checkBox1);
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
        oUser = data.get(position);

        
        holder.bildName.setText(oUser.get("bild_name"));
        holder.status.setText(oUser.get("status"));
        imageLoader.DisplayImage(oUser.get("bild_url"), holder.thumb_image);
        
        // on_pic must parse as an integer or drawing the row throws. Both branches set the box
        // because a recycled row may still show another picture's state.
        if(Integer.parseInt(oUser.get("on_pic")) == 1){
        	holder.checkPic.setChecked(true);
        }else{
        	holder.checkPic.setChecked(false);
        }
        
        // This is a click listener, not a change listener, so the setChecked calls above never
        // trigger a request while rows are drawn. It is set again on each call so it captures the
        // current position.
        holder.checkPic.setOnClickListener(new CheckBox.OnClickListener() {			
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;			
				// Only a tap that leaves the box checked acts. Unchecking sends nothing, and the
				// box simply stays unchecked on screen.
				if(cb.isChecked()) {					
					String BildName = data.get(position).get("bild_name");
					
					DatabaseHandler ud = new DatabaseHandler(activity);
					// The owner uid is read from the local DatabaseHandler on each tap rather than
					// held by the adapter.
					String OwnerId = ud.getUserDetails().get("uid");
			
		            HttpClient httpclient = new DefaultHttpClient(); 
		            HttpPost httppost = new HttpPost(setPicURL+OwnerId+"&id="+BildName);
		    		Log.d("Http set owner main picture on MIDEVO:", setPicURL+OwnerId+"&id="+BildName);
		    		
		    		// the request runs off the UI thread; the screen reloads once it is answered
		    		new AsyncTask<Void, Void, Void>() {
		    			protected Void doInBackground(Void... none) {
		    		// Errors are caught with no action, so onPostExecute still reloads the screen
		    		// after a failed request.
		    		try {
		    			Log.d("Http set owner main picture on MIDEVO:",httpclient.execute(httppost).toString());

		    		} catch (ClientProtocolException e) {
		    		} catch (IOException e) {
		    		}
		            
		    				return null;
		    			}
		    			// Runs on the UI thread after the background call, which is why starting
		    			// an activity and finishing this one happens here.
		    			protected void onPostExecute(Void none) {
					Intent pictures = new Intent(activity, SettingsPics.class);
					activity.startActivity(pictures);
					activity.finish();
		    			}
		    		}.execute();

				}
			}			
		});
		
		
		holder.delPic.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The delete runs only from the dialog's OK button; position is captured from this
				// getView call, so OK acts on the row that was tapped.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
			 
					alertBuilder.setTitle("Delete Picture");
					alertBuilder.setMessage("Please confirm to delete");
					alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							String BildName = data.get(position).get("bild_name");
							DatabaseHandler ud = new DatabaseHandler(activity);
							String OwnerId = ud.getUserDetails().get("uid");
					
				            HttpClient httpclient = new DefaultHttpClient(); 
				            HttpPost httppost = new HttpPost(delPicURL+OwnerId+"&id="+BildName);
				    		Log.d("Http del owner picture on MIDEVO:", delPicURL+OwnerId+"&id="+BildName);
				    		
				    		// the request runs off the UI thread; the screen reloads once it is answered
				    		new AsyncTask<Void, Void, Void>() {
				    			protected Void doInBackground(Void... none) {
				    		try {
				    			Log.d("Http del owner picture on MIDEVO:",httpclient.execute(httppost).toString());

				    		} catch (ClientProtocolException e) {
				    		} catch (IOException e) {
				    		}
				            
				    				return null;
				    			}
				    			protected void onPostExecute(Void none) {
							Intent pictures = new Intent(activity, SettingsPics.class);
							activity.startActivity(pictures);
							activity.finish();
				    			}
				    		}.execute();
							
						}
					});
					// The empty handler only lets the dialog close, which AlertDialog does by
					// itself after a button click, and nothing is sent.
					alertBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
						}
					});	
				 
				AlertDialog alert = alertBuilder.create();
				alert.show();
				
						 
			}
		});
        
        return vi;
    }  
    
  static class UserHolder
    {
        ImageView thumb_image;
        TextView status;
        TextView bildName;
        Button delPic;
        CheckBox checkPic;
    }
}
