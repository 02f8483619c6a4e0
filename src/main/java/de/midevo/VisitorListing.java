/*
 * Shows a paged, pull-to-refresh list of the current user's visitors, fetched from a backend as
 * JSON. onCreate starts a GetVisitors task. On a worker thread that task checks connectivity and
 * login, requests the next page for the stored uid, and appends the parsed rows to a copy of
 * visitorList; onPostExecute then swaps that copy in and rebuilds the adapter. The scroll listener
 * uses loading, previousTotal and totalData to decide when to fetch the next page, and
 * pull-to-refresh resets those counters. Tapping a row reads its values back from the row's views
 * and opens UserDetailMenu, while menu items and Back replace this screen with another one.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class VisitorListing extends Activity {

  // Creating JSON Parser object
  JSONParser2 jParser = new JSONParser2();
  /**
   * Rows currently shown. Each finished task and each refresh assigns a new list here instead of
   * changing the old one in place.
   */
  ArrayList<HashMap<String, String>> visitorList;

  // url to get up a JSON object
    private static String url = "https://www.app-backend.example/APP/get_visitors.php";

  // ALL JSON node names
  private static final String KEY_SUCCESS = "success";
  static final String KEY_VISITORS = "visitors";
  static final String KEY_DATA_TOTAL = "total";
  static final String KEY_ID = "user_id";
  static final String KEY_USER_NICKNAME = "nickname";
  static final String KEY_USER_OLD ="alter";
  static final String KEY_USER_LAST_ON = "last_on";
  static final String KEY_USER_LAST_VISIT = "visit";
  static final String KEY_USER_ORT = "ort";
  static final String KEY_USER_LAND = "land";
  static final String KEY_USER_HOSE = "hose";
  static final String KEY_USER_SIZE = "size";
  static final String KEY_USER_SEX = "sex";
  static final String KEY_USER_BEZI = "bezi";
  static final String KEY_USER_HEAD = "headline";
  static final String KEY_USER_PIC_URL = "thumb_url";
  static final String KEY_USER_ONLINE_STATUS = "on_status";
  static final String KEY_USER_BLOCK = "block";
  static final String KEY_USER_MOBIL = "mobil";

  /**
   * JSON array of the most recent successful page; every page load overwrites it.
   */
  JSONArray visitors = null;

    /**
     * Number of the last page requested. It is incremented before each request, so the first
     * request asks for page 1.
     */
    private int current_page = 0;
    /**
     * The next page is requested once the last visible row is within this many rows of the end of
     * the list.
     */
    private int visibleThreshold = 2;
    /**
     * Item count seen when the last load showed up in the list. The loading flag is cleared only
     * when totalItemCount grows past this value.
     */
    private int previousTotal = 0;
    /**
     * Total number of visitors reported by the server. Scrolling loads more only while the list
     * holds fewer items than this, so before the first response (value 0) scrolling loads nothing.
     */
    private int totalData = 0;
    /**
     * Starts true so the scroll listener requests nothing until the first page's rows have reached
     * the list.
     */
    private boolean loading = true;
    ListView list;
    LazyAdapter adapter;
    ConnectionDetector cd;
    CheckLogin checker;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.midevo, menu);
        // The location item is shown only when selectUser.gpsLocation is 0.
        MenuItem glob = menu.findItem(R.id.location);
        if (selectUser.gpsLocation == 0) {
            glob.setVisible(true);
        } else {
            glob.setVisible(false);
        }
        MenuItem env = menu.findItem(R.id.new_mail);
        // Any nonzero selectUser.newMessage switches the mail item to the new-mail icon.
        if (selectUser.newMessage != 0) {
            env.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email));
        } else {
            env.setIcon(getResources().getDrawable(R.drawable.ic_action_email));
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        super.onOptionsItemSelected(item);
        Intent l;
        // Each handled item starts its target screen and finishes this one. Ids not listed here
        // fall through, and the method still returns true.
        switch(item.getItemId()){
	    	case R.id.Menu_Logout:
	    		l = new Intent(getApplicationContext(), LogoutActivity.class);
	        	l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(l);
	        	finish();
	    		break;
            case R.id.Menu_Bilder:
                l = new Intent(getApplicationContext(), NewUserPictures.class);
                l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(l);
                finish();
                break;
            case R.id.Menu_Settings:
	        	l = new Intent(getApplicationContext(), Settings.class);
	        	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(l);
	            finish();
	    		break;
            case R.id.Menu_Info:
                l = new Intent(getApplicationContext(), Impressum.class);
                l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(l);
                finish();
                break;
            case R.id.Menu_Online:
	        	l = new Intent(getApplicationContext(), AllOnlineUserListing.class);
	        	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(l);
	            finish();
	    		break;
            case R.id.Menu_Visitors:
	        	l = new Intent(getApplicationContext(), VisitorListing.class);
	        	// Relaunching this screen uses only CLEAR_TOP, so a new instance starts and
	        	// reloads from page 1.
	        	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(l);
	            finish();
	    		break;
            case R.id.Menu_Messages:
	        	l = new Intent(getApplicationContext(), MessageListing.class);
	        	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(l);
	            finish();
	    		break;
            case R.id.Menu_Friends:
	        	l = new Intent(getApplicationContext(), FriendListing.class);
	        	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(l);
	            finish();
	    		break;
            case R.id.location:
                l = new Intent(getApplicationContext(), GPSuserListing.class);
                l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(l);
                finish();
                break;
            case R.id.new_mail:
                l = new Intent(getApplicationContext(), MessageListing.class);
                l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(l);
                finish();
                break;
    	}
    	return true;
    }
    @Override
    public void onBackPressed() {
    	// Back always goes to AllOnlineUserListing rather than to whichever screen came before,
    	// and this screen is finished.
    	Intent l = new Intent(getApplicationContext(), AllOnlineUserListing.class);
        l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	startActivity(l);
    	finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list in this layout is cast to PullToRefreshListView below, so the layout must
        // supply that view type under R.id.list.
        setContentView(R.layout.all_online_users);
        
        ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBar1);
        mProgress.setVisibility(View.VISIBLE);

        cd = new ConnectionDetector(getApplicationContext());
        visitorList = new ArrayList<HashMap<String, String>>();
        list= (ListView)findViewById(R.id.list);
        // The first load starts before the listeners are attached; its rows arrive through
        // onPostExecute.
        new GetVisitors().execute();
        
        ((PullToRefreshListView) list).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Reset paging and reload from the first page
            	current_page = 0;
            	// Clearing previousTotal and totalData along with current_page makes the scroll
            	// logic behave as it does on first start.
            	previousTotal = 0;
            	totalData = 0;
            	loading = true;
            	
            	// The next task copies this empty list, so its result holds only page 1. The
            	// adapter keeps showing the old rows until that task finishes.
            	visitorList = new ArrayList<HashMap<String, String>>();
            	
                new GetVisitors().execute();
            }
        });
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		        HashMap<String, String> user = db.getUserDetails();
	            String ownernickname = user.get("name");
	            // Subtracting the first visible position from position gives the tapped row's
	            // index among the views currently on screen. Each value is then read back from a
	            // TextView in that row.
	            String UserId = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.id)).getText().toString();
	            String UserNickname = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.nickname)).getText().toString();
	            String UserOld = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.old)).getText().toString();
	            String UserOrt = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ort)).getText().toString();
	            String UserLand = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.land)).getText().toString();
	            String UserHose = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.hose)).getText().toString();
	            String UserHeadline = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.headline)).getText().toString();
	            String UserBild = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.bildurl)).getText().toString();
	            String UserSize = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.size)).getText().toString();
	            String UserSex = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.u_sex)).getText().toString();
	            String UserBezi = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.u_bezi)).getText().toString();
	            // The block view's text must parse as an integer, or Integer.valueOf throws.
	            int UserBlock = Integer.valueOf(((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.block)).getText().toString());
	            
	            // A row whose nickname is the sentinel "##ANZEIGE##" opens an external web page
	            // instead of a profile.
	            if(!"##ANZEIGE##".equals(UserNickname)) {
		            if(UserBlock == 0) {
			            // The logged-in user's "name" from the local database is compared with the
			            // tapped nickname, so the user cannot open their own profile.
			            if (ownernickname.equals(UserNickname)) {
			            	Toast.makeText(getBaseContext(), "You can't call your own profil!", Toast.LENGTH_SHORT).show();
			            } else {
				            Intent j = new Intent(getApplicationContext(), UserDetailMenu.class);
				            j.putExtra(KEY_ID, UserId);
				            j.putExtra(KEY_USER_NICKNAME, UserNickname);
				            j.putExtra(KEY_USER_OLD, UserOld);
				            j.putExtra(KEY_USER_ORT, UserOrt);
				            j.putExtra(KEY_USER_LAND, UserLand);
				            j.putExtra(KEY_USER_HOSE, UserHose);
				            j.putExtra(KEY_USER_SIZE, UserSize);
				            j.putExtra(KEY_USER_SEX, UserSex);
				            j.putExtra(KEY_USER_BEZI, UserBezi);
				            j.putExtra(KEY_USER_HEAD, UserHeadline);
				            j.putExtra(KEY_USER_PIC_URL, UserBild);
				            // UserDetailMenu receives "0" under the "fragment" key alongside the
				            // profile values.
				            j.putExtra("fragment", "0");
				            startActivity(j);
			            }
		            }else{
		            	Toast.makeText(getBaseContext(), "Sorry! The User blocked you.", Toast.LENGTH_SHORT).show();
		            }
	            }else{
	            	// Ad entry: open the website
	                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobile-portal.example/mobil/start.php"));
				    startActivity(i);
	            }
	      }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	           if (loading) {
	               // Example: when the first page of 20 rows appears, totalItemCount 20 >
	               // previousTotal 0, so loading becomes false and previousTotal becomes 20.
	               if (totalItemCount > previousTotal) {
	                  loading = false;
	                  previousTotal = totalItemCount;
	               }
	            }
	            // Load the next page when the end of the list comes near
	            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold) && totalItemCount < totalData) {
	               new GetVisitors().execute();
	               loading = true;
	            }
            }
        });
    }
    /**
     * Loads one page of visitors. Its rows list is copied from visitorList when the task is
     * created, so a task created right after a refresh starts from an empty list.
     */
    class GetVisitors extends AsyncTask<String, String, String> {
        // this page's rows go into a copy; the list the adapter shows changes on the UI thread only
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(visitorList);

        @Override
        protected String doInBackground(String... args) {

            // This runs on a worker thread, so the toast is posted to the UI thread. The user is
            // then marked offline locally and sent back to Midevo.
            if (!cd.isConnectingToInternet()) { 
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                    }
                });
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                db.setUserOffline();
            	Intent l = new Intent(getApplicationContext(), Midevo.class);
            	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(l);
            	finish();
            }else{
                // Check User in Database
                DatabaseHandler db2 = new DatabaseHandler(getApplicationContext());
		        HashMap<String, String> checkdata = db2.getUserDetails();
	            String userUid = checkdata.get("uid");
	            // The uid is written to the log before the login check runs.
	            Log.d("Check User for Online:",userUid);
        	    checker = new CheckLogin();
        	    // finish() only schedules the screen to close; the rest of this method still runs.
        	    if(!checker.check(userUid, "&lat=0&long=0")) finish();
	
	            // The page counter advances here, on the worker thread, before the request is
	            // sent.
	            current_page += 1;

                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		        HashMap<String, String> user = db.getUserDetails();
	            String userkey = user.get("uid");
	
                // Building Parameters
                List<NameValuePair> params = new ArrayList<>();
                // The request sends the stored uid as "id" and the page number as "page".
                params.add(new BasicNameValuePair("id", userkey));
                params.add(new BasicNameValuePair("page", String.valueOf(current_page)));
                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest(url, "GET", params);
                // Check your log cat for JSON reponse
                Log.d("All Visitors: ", json.toString());
                try {
                    // Both keys must be present. If one is missing, a JSONException jumps to the
                    // catch below and no rows from this response are added.
                    int success = json.getInt(KEY_SUCCESS);
                    totalData = json.getInt(KEY_DATA_TOTAL);
                    // A success value of 10 marks the user offline locally and returns to
                    // Midevo.
                    if(success == 10) {
		                db.setUserOffline();
		            	Intent l = new Intent(getApplicationContext(), Midevo.class);
		            	l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(l);
		            	finish();
                    }
                    // Only a success value of 1 adds rows; any other value leaves rows as it was
                    // copied.
                    if (success == 1) {
                        // Get Array of User Data
                        visitors = json.getJSONArray(KEY_VISITORS);

                        // Looping through all visitors
                        for (int i = 0; i < visitors.length(); i++) {
                            JSONObject c = visitors.getJSONObject(i);

                            // Saving each item of JSON in JAVA Variable
                            String id = c.getString(KEY_ID);
                            String nickname = c.getString(KEY_USER_NICKNAME);
                            String alter = c.getString(KEY_USER_OLD);
                            String ort = c.getString(KEY_USER_ORT);
                            String land = c.getString(KEY_USER_LAND);
                            String size = c.getString(KEY_USER_SIZE);
                            String sex = c.getString(KEY_USER_SEX);
                            String bezi = c.getString(KEY_USER_BEZI);
                            String head = c.getString(KEY_USER_HEAD);
                            String thumb_url = c.getString(KEY_USER_PIC_URL);
                            String last_on = c.getString(KEY_USER_LAST_ON);
                            String block = c.getString(KEY_USER_BLOCK);
                            String online_status = c.getString(KEY_USER_ONLINE_STATUS);
                            String last_visit = c.getString(KEY_USER_LAST_VISIT);
                            String mobil = c.getString(KEY_USER_MOBIL);

                            // creating new HashMap
                            HashMap<String, String> visits = new HashMap<String, String>();

                            visits.put(KEY_ID, id);
                            visits.put(KEY_USER_NICKNAME, nickname);
                            // last_on is appended directly after " years", with no separator.
                            visits.put(KEY_USER_OLD, "Age: "+alter+" years"+last_on);
                            visits.put(KEY_USER_ORT, "City: "+ort );
                            visits.put(KEY_USER_LAND, "Country: "+land);
                            visits.put(KEY_USER_HOSE, "Visited you: "+last_visit);
                            visits.put(KEY_USER_SIZE, size);
                            visits.put(KEY_USER_SEX, sex);
                            visits.put(KEY_USER_BEZI, "Relationship: "+bezi);
                            visits.put(KEY_USER_HEAD, head);
                            visits.put(KEY_USER_PIC_URL, thumb_url);
                            visits.put(KEY_USER_ONLINE_STATUS, online_status);
                            visits.put(KEY_USER_BLOCK, block);
                            visits.put(KEY_USER_MOBIL, mobil);

                            // Rows are added to the task's own copy; the displayed list is not
                            // touched on this thread.
                            rows.add(visits);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The result is always null, and onPostExecute ignores it.
            return null;
        }
        /**
         * After completing background task hide the progress bar
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBar1);
                    mProgress.setVisibility(View.GONE);
                    // The first visible position is recorded before setAdapter, because installing
                    // a new adapter moves the list back to the top.
                    int currentPosition = list.getFirstVisiblePosition();
                    // The copy replaces visitorList even when no rows were added, for example
                    // after a failed parse.
                    visitorList = rows;
                    adapter = new LazyAdapter(VisitorListing.this, visitorList);

                    list.setAdapter(adapter);
                    ((PullToRefreshListView) list).onRefreshComplete();
                    // After page 1, the list scrolls back near its earlier spot. Example: first
                    // visible position 15 leads to setSelectionFromTop(16, 0).
                    if(current_page > 1) list.setSelectionFromTop(currentPosition + 1, 0);
                }
            });
        }
    }
}
