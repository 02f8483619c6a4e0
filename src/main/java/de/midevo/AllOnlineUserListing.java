/*
 * Shows a paged, pull-to-refresh list of the users the backend reports as online, and adds further
 * pages as the user scrolls near the end. The scroll listener, the refresh listener and
 * GetOnlineUsers share the paging state in current_page, previousTotal, totalData and loading.
 * Each task copies the shown rows, appends one fetched page off the UI thread, then swaps the copy
 * in and rebuilds the adapter. A Handler reruns m_Runnable every three minutes while the locally
 * stored user is marked online; it pings the backend and stores the returned count in
 * selectUser.newMessage, which picks the mail icon. No connectivity, or a success code of 10,
 * marks the user offline and returns to Midevo.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOnlineUserListing extends Activity 
{
	private static final String TAG = "AllOnlineUserListing";
	// JSON Node names
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_APP_CRASHED = "KEY_APP_CRASHED";
	
	/**
	 * Endpoint for one page of online users; every request sends the stored uid as "id" and the
	 * page number as "page".
	 */
	private static String url = "https://www.app-backend.example/APP/get_online_user.php";
	
	// JSON node keys
	static final String KEY_DATA_TOTAL = "total";
	/**
	 * These keys name the fields read from each JSON user object and the map keys the adapter rows
	 * use, and most are reused as extra names for UserDetailMenu.
	 */
	static final String KEY_ID = "user_id";
	static final String KEY_USER_NICKNAME = "nickname";
	static final String KEY_USER_OLD = "alter";
	static final String KEY_USER_ORT = "ort";
	static final String KEY_USER_LAND = "land";
	static final String KEY_USER_HOSE = "hose";
	static final String KEY_USER_SIZE = "size";
	static final String KEY_USER_SEX = "sex";
	static final String KEY_USER_BEZI = "bezi";
	static final String KEY_USER_HEAD = "headline";
	static final String KEY_USER_MOBIL = "mobil";
	static final String KEY_USER_BLOCK = "block";
	static final String KEY_USER_PIC_URL = "thumb_url";
	/**
	 * Never read from the JSON: every parsed row is given "1" under this key.
	 */
	static final String KEY_USER_ONLINE_STATUS = "on_status";
	/**
	 * Name of the JSON array that holds the users of the requested page.
	 */
	static final String KEY_ONLINE = "online_user";

	JSONParser2 jParser = new JSONParser2();
	CheckLogin checker;

	/**
	 * Rows currently bound to the adapter; it is replaced as a whole, never appended to in place.
	 */
	ArrayList<HashMap<String, String>> onlineList;

	// online users JSONArray
	JSONArray online = null;

	LazyAdapter adapter;
	
	/**
	 * Local uid, set in onCreate and sent with every page request.
	 */
	private static String userkey;
	/**
	 * Last page requested: the task increments it before each request, so after a reset to 0 the
	 * first request asks for page 1.
	 */
	private int current_page = 0;
    /**
     * A load starts once no more than this many rows lie between the last visible row and the end
     * of the list.
     */
    private int visibleThreshold = 2;
    /**
     * Item count seen when the last page arrived; a larger count clears loading.
     */
    private int previousTotal = 0;
    /**
     * Server-reported total of online users, used to stop paging and for the action bar title.
     */
    private int totalData = 0;
    /**
     * Starts true so the scroll listener starts no load until the first page has arrived.
     */
    private boolean loading = true;

    // connection detector class
	ConnectionDetector cd;
	
	static InputStream is = null;
	/**
	 * Schedules m_Runnable on the main thread's looper.
	 */
	private Handler mHandler;
	ListView list;
	
	// GPS Location Class
	GPSTracker gps;
	/**
	 * Coordinate query suffix handed to CheckLogin.
	 */
	String position;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.midevo, menu);
		
			// Einblendung des GPS Logos nur wenn GPS-Standort nicht vorhanden 
			MenuItem MenuGPS=menu.findItem(R.id.location);
			// The GPS item is shown only while selectUser.gpsLocation is 0.
			if (selectUser.gpsLocation==0){
				MenuGPS.setVisible(true);
			} else {
				MenuGPS.setVisible(false);
			}
			
		    // Handling for mail icon 
		    MenuItem user_mail = menu.findItem(R.id.new_mail);
			    // Any nonzero selectUser.newMessage shows the new-mail icon; the ping's
			    // invalidateOptionsMenu reruns this method to pick up a new count.
			    if (selectUser.newMessage!=0){
			    	user_mail.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email));
			    }else{
			    	user_mail.setIcon(getResources().getDrawable(R.drawable.ic_action_email));
			    }

			     
	        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every handled item starts its target with CLEAR_TOP and SINGLE_TOP and finishes this screen;
	 * the method returns true for any id, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		super.onOptionsItemSelected(item);
		Intent intent = null;
		
		switch (item.getItemId()){
		// Menuauswahl für GPS Suche
		case R.id.location:
			intent = new Intent(getApplicationContext(), GPSuserListing.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		// Menuauswahl für neu verfasste Nachrichten  
		case R.id.new_mail:
			intent = new Intent(getApplicationContext(), MessageListing.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		// Menuauswahl für Online User 
		case R.id.Menu_Online:
			intent = new Intent(getApplicationContext(), AllOnlineUserListing.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 finish();
			 break;
		case R.id.Menu_Bilder:
			 intent = new Intent(getApplicationContext(), NewUserPictures.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 finish();
			 break;
			 
		// Menuauswahl für Besucherliste	 
		case R.id.Menu_Visitors: 
			 intent = new Intent(getApplicationContext(), VisitorListing.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 finish();
			 break;
		// Menuauswahl für Postfach
		case R.id.Menu_Messages:
			 intent = new Intent(getApplicationContext(), MessageListing.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 finish();
			 break;
		// Menuauswahl für Freundesliste 
		case R.id.Menu_Friends: 
			 intent = new Intent(getApplicationContext(), FriendListing.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 finish();
			 break;
		// Menuauswahl für Einstellungen
		case R.id.Menu_Settings:
			 intent = new Intent(getApplicationContext(), Settings.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 finish();
			 break;
		// Menuauswahl für Impressum
		case R.id.Menu_Info:
			intent = new Intent(getApplicationContext(), Impressum.class);
			// setFlags replaces the intent's flags rather than adding to them; a fresh Intent has
			// none, so the result matches the addFlags branches.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();					
			break;
		// Menuauswahl für Logout
		case R.id.Menu_Logout:
			intent = new Intent(getApplicationContext(), LogoutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();					
			break;
		}
		return true;
	}
	
	// Override Back Button to do nothing
	@Override
	public void onBackPressed() {    
	      // do nothing.
	    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_online_users);
		
		// Thread policy set to permit all, so network and disk access on the main thread is not
		// flagged.
		if (android.os.Build.VERSION.SDK_INT > 8) 
		{
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
	    }
		
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.VISIBLE);
		
        // Tags the launching intent so onResume can tell a resume that follows this onCreate from
        // a later one.
        getIntent().setAction("AllOnlineUserListing");
        
        mHandler = new Handler();
        // First alive ping after 3*60*1000 = 180000 ms.
        mHandler.postDelayed(m_Runnable, 3*60*1000);		// Alle 3 Minuten
        
		//SQLite database handler
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());

		/**
		 *
		 * Use sqlite to get user details         
		 * */
		HashMap<String, String> user = db.getUserDetails();

		userkey = user.get("uid");
		
		// Must be set before any GetOnlineUsers is constructed, because the task copies onlineList
		// in its field initializer.
		onlineList = new ArrayList<HashMap<String, String>>();

		// The refresh listener and onPostExecute cast this view to PullToRefreshListView, so the
		// layout must supply that type.
		list = (ListView) findViewById(R.id.list);
		
		// Getting Online User in Background Thread
		new GetOnlineUsers().execute();
		
		((PullToRefreshListView) list).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset paging and reload the list
                current_page = 0;
                // With onlineList replaced before the new task is constructed, that task's copy
                // starts empty and it requests page 1.
                previousTotal = 0;
                totalData = 0;
                loading = true;
                onlineList = new ArrayList<HashMap<String, String>>();
				// Getting online users
				new GetOnlineUsers().execute();
            }
        });
		
		// Row data is read back from the visible child views rather than from onlineList; position
		// minus the first visible position gives the child index, e.g. position 12 with 9 first
		// visible reads child 3.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//SQLite database handler
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				
				// Get Own Nickname
				HashMap<String, String> user = db.getUserDetails();
				String ownernickname = user.get("name");

				/* User Data speichern */
				String UserId = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.id)).getText().toString();
				String UserNickname = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.nickname)).getText().toString();
				String UserOld = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.old)).getText().toString();
				String UserOrt = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ort)).getText().toString();
				String UserLand = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.land)).getText().toString();
				String UserHose = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.hose)).getText().toString();
				String UserSize = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.size)).getText().toString();
				String UserSex = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.u_sex)).getText().toString();
				String UserBezi = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.u_bezi)).getText().toString();
				String UserHeadline = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.headline)).getText().toString();
				String UserBild = ((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.bildurl)).getText().toString();
				// The block text must be an integer string; anything else throws
				// NumberFormatException here.
				int UserBlock = Integer.valueOf(((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.block)).getText().toString());
				
				
				// A row carrying this marker nickname opens a web page in the browser instead of a
				// profile.
				if(!("##ANZEIGE##".equals(UserNickname))){
					// Block 0 opens the profile unless the row is the user's own nickname; any
					// other value only shows a toast.
					if (UserBlock == 0) {
							// Check ob eigener Nickname gewählt
							if (ownernickname.equals(UserNickname)){
								Toast.makeText(AllOnlineUserListing.this.getBaseContext(), "You can't call your own profil!",Toast.LENGTH_SHORT).show();
							}else{
								// Starting new intent
								Intent in = new Intent(getApplicationContext(),UserDetailMenu.class);
								// sending UserID to Detail Intent
								in.putExtra(KEY_ID, UserId);
								in.putExtra(KEY_USER_NICKNAME, UserNickname);
								in.putExtra(KEY_USER_OLD, UserOld);
								in.putExtra(KEY_USER_ORT, UserOrt);
								in.putExtra(KEY_USER_LAND, UserLand);
								in.putExtra(KEY_USER_HOSE, UserHose);
								in.putExtra(KEY_USER_SIZE, UserSize);
								in.putExtra(KEY_USER_SEX, UserSex);
								in.putExtra(KEY_USER_BEZI, UserBezi);
								in.putExtra(KEY_USER_HEAD, UserHeadline);
								in.putExtra(KEY_USER_PIC_URL, UserBild);
								in.putExtra("fragment","0");
								// starting new activity
								startActivity(in);
							}
						} else {
							Toast.makeText(AllOnlineUserListing.this.getBaseContext(), "Sorry! The User blocked you.",Toast.LENGTH_SHORT).show();
						}
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.web-shop.example/mobil/start.php")));
					}
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        // While a load is pending, a grown item count shows that the new page was bound,
		        // so loading is cleared and the new count becomes the baseline.
		        if (loading) {
		            if (totalItemCount > previousTotal) {
		                loading = false;
		                previousTotal = totalItemCount;
		            }
		        }
		        // Example: 20 items, 8 visible and first visible 10 give 12 <= 12, so page
		        // current_page+1 loads if 20 is below totalData.
		        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && (totalItemCount < totalData)) {
		            // Load More Data
		            new GetOnlineUsers().execute();
		            // Set right after starting the task so later scroll events start no second
		            // task for the same page.
		            loading = true;
		        }
			}
		});
	}

	/**
	 * Only the resume that follows onCreate finds the tag; it is cleared, so any later resume
	 * relaunches the screen and finishes this instance, and the list is reloaded from page 1.
	 */
	@Override
	protected void onResume() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
        
        Intent intent = getIntent();
	    String action = intent.getAction();
	 
	    if (action != null && action.equals("AllOnlineUserListing")) {
	        getIntent().setAction(null);
	    } else {
	    	Log.v("APP AllOnlineUserList","Force restart");
	    	Intent q = new Intent(this, AllOnlineUserListing.class);
		    startActivity(q);
		    finish();
	    }
	    super.onResume();
	}

	/**
	 * m_Runnable reposts itself, so without removing it here the cycle would keep running after
	 * this instance is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// the alive ping belongs to this screen; a restarted screen posts its own
		mHandler.removeCallbacks(m_Runnable);
		super.onDestroy();
	}
	
	/**
	 * One run fetches one page: if offline, it marks the user offline and returns to Midevo;
	 * otherwise it checks the login with the position, requests the next page and appends its
	 * users to rows.
	 */
	class GetOnlineUsers extends AsyncTask<String, String, String> {
		// this page's rows go into a copy; the list the adapter shows changes on the UI thread only
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(onlineList);

		/**
		 * getting All online users from url
		 * */
		
		protected String doInBackground(String... args) {
			
			// creating connection detector class instance
	        cd = new ConnectionDetector(getApplicationContext());
	 
	        // Check for Internet Connection

	        if (!cd.isConnectingToInternet()) {
	            // Internet Connection is not present; toast must be shown on the UI thread
	        	runOnUiThread(new Runnable() {
	        		public void run() {
	        			Toast.makeText(AllOnlineUserListing.this.getBaseContext(), "No Internet Connection!",Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        	
	        	// User als Offline markieren
	        	DatabaseHandler Userdb = new DatabaseHandler(getApplicationContext());
	        	// doInBackground still returns normally afterwards, so onPostExecute runs and
	        	// binds the unchanged copy.
	        	Userdb.setUserOffline();
	        	
				// Starting Main Activity
				Intent in = new Intent(getApplicationContext(),Midevo.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
	        } else {
			DatabaseHandler Userdb = new DatabaseHandler(getApplicationContext());
			HashMap<String, String> checkdata = Userdb.getUserDetails();
			String userUid = checkdata.get("uid");
			Log.d("Check User for Online:",userUid); 
			
	    	 // create class object GPS
	        gps = new GPSTracker(AllOnlineUserListing.this.getBaseContext());
	         
	        // check if GPS enabled     
	        if(gps.canGetLocation()){
	        	 
	            double latitude = gps.getLatitude();
	            double longitude = gps.getLongitude();
	            // Example: latitude 52.5 and longitude 13.4 give "&lat=52.5&long=13.4"; without a
	            // location both are sent as 0.
	            position = "&lat=" + latitude + "&long=" + longitude;
	        }else{
	        	position = "&lat=0&long=0";	            
	        }
	        checker = new CheckLogin();
	        if (!checker.check(userUid,position)){
	            finish();
	        }

			// Incremented before the request and even if it fails, so a failed page is not asked
			// for again on the next load.
			current_page += 1;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", userkey));
			params.add(new BasicNameValuePair("page", String.valueOf(current_page)));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url,"GET", params);
			
			// Check your log cat for JSON Response
			Log.d("Online User: ", json.toString());
			
			

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(KEY_SUCCESS);
				// total is read before the success code; if either key is missing the
				// JSONException skips all parsing and no rows are added.
				totalData = json.getInt(KEY_DATA_TOTAL);

				// Code 10 logs the user out; codes other than 1 and 10 add nothing.
				if (success == 10) {
					// Keine Berechtigung! User ausloggen!
					//SQLite database handler
					DatabaseHandler dbUser = new DatabaseHandler(getApplicationContext());
					/**
					*  	User dauerhaft ausloggen!                   
					**/
					dbUser.setUserOffline();
								
					// Starting Main Activity
					Intent intent = new Intent(getApplicationContext(),Midevo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
					finish();
				}
				
				if (success == 1) {

					// users found
					// Getting Array of online User
					online = json.getJSONArray(KEY_ONLINE);
					
					// looping through All users
					if (online.length() > 0) {
						
						for (int i = 0; i < online.length(); i++) {
							JSONObject c = online.getJSONObject(i);

							// Storing each json item in variable
							String id = c.getString(KEY_ID);
							String nickname = c.getString(KEY_USER_NICKNAME);
							String alter = c.getString(KEY_USER_OLD);
							String ort = c.getString(KEY_USER_ORT);
							String land = c.getString(KEY_USER_LAND);
							String hose = c.getString(KEY_USER_HOSE);
							String size = c.getString(KEY_USER_SIZE);
							String sex = c.getString(KEY_USER_SEX);
							String bezi = c.getString(KEY_USER_BEZI);
							String head = c.getString(KEY_USER_HEAD);
							String mobil = c.getString(KEY_USER_MOBIL);
							String block = c.getString(KEY_USER_BLOCK);
							String thumb_url = c.getString(KEY_USER_PIC_URL);
							
							// creating new HashMap
							HashMap<String, String> visits = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							visits.put(KEY_ID, id);
							visits.put(KEY_USER_NICKNAME, nickname);
							// Display labels are baked into the values, e.g. alter "25" becomes
							// "Age: 25", and the row views show these texts as they are.
							visits.put(KEY_USER_OLD,"Age: " + alter);
							visits.put(KEY_USER_ORT,"City: " + ort);
							visits.put(KEY_USER_LAND,"Country: " + land);
							visits.put(KEY_USER_HOSE,"Favorite pants: " + hose);
							visits.put(KEY_USER_SIZE,size);
							visits.put(KEY_USER_SEX,sex);
							visits.put(KEY_USER_BEZI,"Relationship: " + bezi);
							visits.put(KEY_USER_HEAD,head);
							visits.put(KEY_USER_PIC_URL,thumb_url);
							visits.put(KEY_USER_ONLINE_STATUS, "1");
							visits.put(KEY_USER_MOBIL,mobil);
							visits.put(KEY_USER_BLOCK,block);
										
							// adding HashList to ArrayList
							rows.add(visits);
						}
					}
				} 

			} catch (JSONException e) {
				e.printStackTrace();
			}
	        }
			// The result is never used by onPostExecute.
			return null;
		}

		/**
		 * After completing background task
		 * Hide the progress bar
		 * **/
		protected void onPostExecute(String file_url) {
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {	
				// onPostExecute already runs on the UI thread, so this Runnable runs immediately.
				public void run() {
					ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
					pb.setVisibility(View.GONE);
					
					// Read before setAdapter, which starts the new adapter at the top.
					int posY=list.getFirstVisiblePosition();
					/**
					* Updating parsed JSON data into ListView
					* */
					onlineList = rows;
					adapter = new LazyAdapter(AllOnlineUserListing.this, onlineList);
					list.setAdapter(adapter);
					((PullToRefreshListView) list).onRefreshComplete();
					// Titel des Fensters setzen
					getActionBar().setTitle(String.valueOf(totalData) + " Online User");
					// Scroll to New List
					if (current_page > 1){
						// After a further page, moves to one past the earlier first visible row,
						// e.g. 15 becomes 16 at the top.
						list.setSelectionFromTop(posY + 1, 0);
					}
				}
			});
		}
	}
	
	/**
	 * Each run rereads the online flag from the local database: 0 removes any pending run and ends
	 * the cycle, 1 sends a ping and reposts; any other value ends the cycle because nothing is
	 * reposted.
	 */
	private final Runnable m_Runnable = new Runnable() {
		public void run() {
			Log.d("Online User: ", "LOOP-Aufgerufen");
			 
			DatabaseHandler Userdb = new DatabaseHandler(getApplicationContext());
			HashMap<String, String> user = Userdb.getUserDetails();
			String userkey = user.get("uid");
			int useronline = Integer.parseInt(user.get("online"));
			
			// Wenn User offline dann Alive-Ping abschalten!
			if (useronline==0){
				mHandler.removeCallbacks(m_Runnable);
			}
							
			// Wenn User online erneut Alive-Ping senden!
			if (useronline==1){
				
			// Building Parameters Daten an Server senden
				// the ping runs off the UI thread; the menu follows its answer once it is there
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... none) {
				HttpClient httpclient = new DefaultHttpClient();
				// The uid is passed as a query parameter on the POST URL; no body is sent.
				HttpPost httppost = new HttpPost("https://www.app-backend.example/APP/app_alive_update.php"+"?id="+userkey);
				String result=null;
				InputStream is = null;
				try {
					// DefaultHttpClient
					HttpResponse response = httpclient.execute(httppost);
					Log.d("Http Response from MIDEVO:", response.toString());
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
		    		
				} catch (ClientProtocolException e) {
				} catch (IOException e) {}
				
				try{
	            // The response is read as ISO-8859-1 and its lines are joined without separators.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	            StringBuilder sb = new StringBuilder();
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	            is.close();
	            result=sb.toString();
	            Log.d("Http Response from MIDEVO:", result);
		 		// Eintrag in die Globale Variable um Mailzähler zu beeinflussen 
		 		selectUser.newMessage = Integer.parseInt(result);
		 		} catch(Exception e){
		            Log.e("Buffer Error", "Error converting result "+e.toString());
		        }
						return null;
					}
					protected void onPostExecute(Void none) {
						// Runs on the UI thread once the ping ends; rebuilding the menu lets
						// onCreateOptionsMenu pick the mail icon from the new count.
						invalidateOptionsMenu();
					}
				}.execute();
		 		// Reposted as soon as the ping starts, so runs are spaced three minutes from start
		 		// to start whatever the ping takes.
		 		mHandler.postDelayed(m_Runnable,3*60*1000);			// Alle 3 Minuten
	        }
		}
	};
}
