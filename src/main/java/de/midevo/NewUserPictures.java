/*
 * Shows a scrolling list of recent user pictures, fetched page by page from a server, and its menu
 * opens the app's other screens. onCreate reads the user id and display width from the local
 * DatabaseHandler, starts the first GetLatestPictures task and installs a scroll listener that
 * starts further tasks near the end of the list. Each task requests the next page and parses it
 * into a copy of the current rows. Then, on the UI thread, it swaps that copy in and rebuilds the
 * adapter. The fields current_page, previousTotal, totalData and loading are shared between the
 * listener and the tasks, and they decide when the next page may load.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.JSONParser2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserPictures extends Activity {
		
	ListView Bildlist;
	JSONParser2 jParser = new JSONParser2();
	JSONArray getBilder = null;
	/**
	 * Number of pages requested so far. Each task increments it before sending, so the first
	 * request asks for page 1, and any value above 1 means a later page is being appended.
	 */
	private int current_page = 0;
	/**
	 * How close to the end of the list, counted in rows, the visible window may get before the
	 * next page is requested.
	 */
	private int visibleThreshold = 2;
	/**
	 * Item count last seen after a load finished; the listener clears loading only once the list
	 * grows past this count.
	 */
	private int previousTotal = 0;
	/**
	 * Total row count the server reports with each page; scroll-triggered loading stops once the
	 * list holds this many rows. It starts at 0, so no scroll can trigger a load before the first
	 * reply arrives.
	 */
	private int totalData = 0;
    /**
     * True while a page request is outstanding. It starts true because onCreate launches the first
     * request itself.
     */
    private boolean loading = true;
    
    ImageAdapter3 adapter;
 
    ArrayList<HashMap<String, String>> pictureList;
    
    String ownerId;
    
    /**
     * The KEY_ constants serve both as JSON field names in the server reply and as keys of the
     * per-row maps handed to ImageAdapter3. KEY_ONLINE names the array of rows and KEY_DATA_TOTAL
     * the total row count.
     */
    static final String KEY_ONLINE = "user_picture";
    static final String KEY_USER_PIC_URL = "bild_url";
    static final String KEY_PIC_USER_ID = "bild_user_id";
    static final String KEY_USER_NICK = "nick";
    static final String KEY_SCREEN = "width";
    static final String KEY_USER_ORT = "ort";
    
    static final String KEY_TOP_BILD = "topbild";
    
    static final String KEY_USER_MAIN_PIC_URL = "bild_main_url";
    static final String KEY_USER_PIC_NAME = "bild_name";
    
    static final String KEY_USER_PIC_VOTE = "bild_vote";
    static final String KEY_PIC_VOTE = "bild_vote_stat";
    
    static final String KEY_DATA_TOTAL = "total";

    /**
     * Display width taken from the stored user data and passed on to ImageAdapter3.
     */
    public int weite;
 
    private static String url = "https://www.picture-gallery.example/APP/get_latest_pics.php"; 
    private static final String KEY_SUCCESS = "success";
    
 
    @Override
       public boolean onCreateOptionsMenu(Menu menu) {
           // Inflate the menu; this adds items to the action bar if it is present.
           getMenuInflater().inflate(R.menu.midevo, menu);
           
           // The location entry is shown only while selectUser.gpsLocation is 0.
           MenuItem location = menu.findItem(R.id.location);
           if(selectUser.gpsLocation == 0) {
        	   location.setVisible(true);	   
           }
           else {
        	   location.setVisible(false);
           }
           
           MenuItem item = menu.findItem(R.id.new_mail);
           
           // Any nonzero selectUser.newMessage switches the mail icon to the new-mail variant.
           if(selectUser.newMessage != 0) {
        	   item.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email));
           }
           else {
        	   item.setIcon(getResources().getDrawable(R.drawable.ic_action_email));
           }
           
           return super.onCreateOptionsMenu(menu);
       }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            super.onOptionsItemSelected(item);
            // Every handled entry starts its target with the back stack cleared down to it and
            // then finishes this screen, so this list is not kept underneath. The method returns
            // true for any item, handled or not.
            switch(item.getItemId()) {
                case R.id.location:
                       Intent int2 = new Intent(getApplicationContext(), GPSuserListing.class);
                       int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                       startActivity(int2);
                       finish();
                 break;
               case R.id.new_mail:
                   Intent ij2 = new Intent(getApplicationContext(), MessageListing.class);
                   ij2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                   startActivity(ij2);
                   finish();
             break;
                   case R.id.Menu_Online:
                          Intent i1 = new Intent(getApplicationContext(), AllOnlineUserListing.class);
                          i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                          startActivity(i1);
                          finish();
                    break;
                  case R.id.Menu_Bilder:
                         // Reopening this same screen uses only CLEAR_TOP. Together with finish,
                         // this gives a fresh instance that reloads from page 1.
                         Intent i7 = new Intent(getApplicationContext(), NewUserPictures.class);
                         i7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         startActivity(i7);
                         finish();
                   break;
                  case R.id.Menu_Visitors:
                     Intent i4 = new Intent(getApplicationContext(), VisitorListing.class);
                     i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     startActivity(i4);
                     finish();
            	   break;
                  case R.id.Menu_Messages:
                      Intent i2 = new Intent(getApplicationContext(), MessageListing.class);
                      i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                      startActivity(i2);
                      finish();
                 break;
                   case R.id.Menu_Friends:
                       Intent i3 = new Intent(getApplicationContext(), FriendListing.class);
                       i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                       startActivity(i3);
                       finish();
                 break;
                   case R.id.Menu_Settings:
                       Intent i5 = new Intent(getApplicationContext(), Settings.class);
                       i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                       startActivity(i5);
                       finish();
                 break;
               case R.id.Menu_Info:
            	   
                   Intent i8 = new Intent(getApplicationContext(), Impressum.class);
                   // setFlags here replaces any flags already on the intent instead of adding to
                   // them.
                   i8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                   startActivity(i8);
                   finish();
             break; 
             case R.id.Menu_Logout:
                    Intent i6 = new Intent(getApplicationContext(), LogoutActivity.class);
                    i6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i6);
                    finish();
              break;    
            }
             return true;

    }
    
    /**
     * Back always leads to AllOnlineUserListing rather than to the previous screen.
     */
    public void onBackPressed() {
   	 Intent Ende = new Intent(getApplicationContext(), AllOnlineUserListing.class);
     Ende.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
     startActivity(Ende);
     finish();
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_pictures);
        
        DatabaseHandler ud = new DatabaseHandler(getApplicationContext());
		HashMap<String, String> userdata = ud.getUserDetails();
		
		ownerId = userdata.get("uid");
		// The width is stored as a string, and parseInt throws NumberFormatException if it is not
		// an integer. A stored 0 falls back to 200.
		weite = Integer.parseInt(userdata.get("width"));
		
		if(weite == 0)
		{
		   weite = 200;
		}
		
		pictureList = new ArrayList<HashMap<String, String>>();
        Bildlist = (ListView) findViewById(R.id.piclist);
        
            // Requests the first page; loading is already true, so the listener waits for this
            // reply.
            new GetLatestPictures().execute();
		 
		Bildlist.setOnScrollListener(new AbsListView.OnScrollListener() {

		    public void onScroll(AbsListView view,
		            int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 
		        // Once the item count grows past previousTotal, the pending page has arrived, so
		        // loading is cleared and the new count is remembered.
		        if (loading && (totalItemCount > previousTotal)) {
		            loading = false;
		            previousTotal = totalItemCount;
		        }
		        // Example: 10 rows are loaded, 6 are visible, the first visible row is 2 and
		        // totalData is 25. Then 10 - 6 = 4 is at most 2 + 2 = 4, and 10 < 25, so page 2 is
		        // requested. Setting loading stops later scroll events from starting another
		        // request until the count passes 10.
		        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
		        		&& totalItemCount < totalData) {
		            // Near the end of the list: load the next page
		        	new GetLatestPictures().execute();
		            loading = true;
		        }
		    }
		 
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
		});
        
    }
 
    /**
     * Fetches one page for the stored user and merges it with the rows already shown. The loading
     * flag keeps the listener from starting another task while one is pending.
     */
    class GetLatestPictures extends AsyncTask<String, String, String> {
        // this page's rows go into a copy; the list the adapter shows changes on the UI thread only
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(pictureList);
  
    	@Override
        protected String doInBackground(String... args) {
    		
    		// This runs on the worker thread before the request, so the page sent is always one
    		// past the last one requested.
    		current_page++;
    		
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
    		HashMap<String, String> user = db.getUserDetails();
    		String userkey = user.get("uid");
    				
            List<NameValuePair> params = new ArrayList<NameValuePair>();
           
            params.add(new BasicNameValuePair("id", userkey));
            params.add(new BasicNameValuePair("page", String.valueOf(current_page)));
            
            JSONObject json = jParser.makeHttpRequest(url, "GET", params);
            
            Log.d("Get Latest User Pics: ", json.toString());
            
            try 
            {	
            	int success = json.getInt(KEY_SUCCESS);
            	// total is read before success is checked. A reply without it throws
            	// JSONException, and then no rows are added and the code-10 branch is skipped.
            	totalData = json.getInt(KEY_DATA_TOTAL);
            	// Code 10 marks the user offline locally, opens the login screen and finishes this
            	// one; no rows are added.
            	if(success==10)
            	{
            		// User in der DB kann nicht gefunden werden, Login notwendig
            		 db.setUserOffline();
            		 
                	 Intent LoginPage = new Intent(getApplicationContext(), Midevo.class);
                     LoginPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(LoginPage);
                     finish();
            	}
            	
    
                // Only code 1 yields rows. Any other code leaves rows equal to the copy taken when
                // the task was built, so the adapter is rebuilt with the same data.
                if (success==1) {
                	
                	getBilder = json.getJSONArray(KEY_ONLINE);
                    
                    for (int i = 0; i < getBilder.length(); i++) {
                        JSONObject c = getBilder.getJSONObject(i);
                        
                        String thumb_url = c.getString(KEY_USER_PIC_URL);
                    	String thumb_name = c.getString(KEY_USER_MAIN_PIC_URL);
                    	String Vote = c.getString(KEY_USER_PIC_VOTE);
                    	String VoteStat = c.getString(KEY_PIC_VOTE);
                    	String bildUserId = c.getString(KEY_PIC_USER_ID);
                    	String UserNick = c.getString(KEY_USER_NICK);
                    	String UserOrt = c.getString(KEY_USER_ORT);
                    	
                    	String TopBild = c.getString(KEY_TOP_BILD);
                    	
                    	String BildName = c.getString(KEY_USER_PIC_NAME);
                    	
                    	HashMap<String, String> visits = new HashMap<String, String>();
             		   
                        // adding each child node to HashMap key => value
                    	visits.put(KEY_USER_PIC_URL, thumb_url);
                    	visits.put(KEY_USER_MAIN_PIC_URL, thumb_name);
                    	visits.put(KEY_USER_PIC_NAME, BildName);
                    	visits.put(KEY_USER_PIC_VOTE, Vote);
                    	visits.put(KEY_PIC_VOTE, VoteStat);
                    	visits.put(KEY_USER_NICK, UserNick);
                    	// The location is stored with its label prefix already applied; for
                    	// example, "Bonn" becomes "City: Bonn".
                    	visits.put(KEY_USER_ORT, "City: " + UserOrt);
                    	visits.put(KEY_PIC_USER_ID, bildUserId);
                    	visits.put(KEY_TOP_BILD, TopBild);
                   
                    	rows.add(visits);
    
                    }
                }
            } catch (JSONException e) {
                // On a parse error, the rows already parsed from this page stay in rows and are
                // still shown.
                e.printStackTrace();
            }
 
            return null;
        }
 
        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                	
                	// Get current position to set after refresh
                	int currentPosition = Bildlist.getFirstVisiblePosition();
                	
                	// Replaces the shown list with the copy that holds the old rows plus the new
                	// page.
                	pictureList = rows;
                	adapter=new ImageAdapter3(NewUserPictures.this, pictureList, weite, 1);
                	Bildlist.setAdapter(adapter);
                	
                	// select current position to new data position
                	if(current_page > 1)
                	{
                		// After a later page, the list is put back one row below where it was: for
                		// example, if row 7 was first visible, row 8 is now at the top. The first
                		// page keeps the top position.
                		Bildlist.setSelectionFromTop(currentPosition + 1, 0);
                	}   	
                }
                
            });
        }
    }
}
