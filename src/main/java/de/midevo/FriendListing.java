/*
 * Shows the signed-in user's friends in a pull-to-refresh list that loads one page at a time from
 * the portal. Each GetFriends task first checks the login through CheckLogin, then requests the
 * next page, turns every friend into a map of display strings and, on the UI thread, swaps in a
 * new adapter over the grown list. The scroll listener starts the next page near the end of the
 * list until the server's total is reached, and a refresh resets the paging fields and starts
 * over. Tapping a row reads its values back from the row's views and opens UserDetailMenu, while
 * the menu and back key open other screens and finish this one.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class FriendListing extends Activity{
	
	// JSON Response node names
	private static final String KEY_SUCCESS = "success";
	
	/**
	 * These names serve both as JSON field names in the server reply and as keys of the row maps
	 * and of the extras sent to UserDetailMenu.
	 */
	static final String KEY_FRIENDS = "friends"; // parent node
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
	static final String KEY_USER_PIC_URL = "thumb_url";
	static final String KEY_USER_LAST_ON = "last_on";
	static final String KEY_USER_ONLINE_STATUS = "on_status";
	static final String KEY_USER_MOBIL = "mobil";
	static final String KEY_USER_BLOCK = "block";
	static final String KEY_DATA_TOTAL = "total";
	 
	 ConnectionDetector cd;
	CheckLogin checker;
	
	/**
	 * Incremented before each request, so the first request asks for page 1; a refresh sets it
	 * back to 0.
	 */
	private int      current_page = 0;
	/**
	 * Number of rows from the end of the list at which the next page is requested.
	 */
	private int      visibleThreshold = 2;    
	/**
	 * Item count seen when the last page arrived; loading stays true until the list grows past it.
	 */
	private int      previousTotal = 0;
	/**
	 * Total number of friends reported by the server; no further page is requested once the list
	 * holds this many items.
	 */
	private int      totalData = 0;
	/**
	 * True while a page is pending; it starts true because onCreate starts the first load at once.
	 */
	private boolean   loading = true;
	
	    // JSON parser class
	    JSONParser2 jParser = new JSONParser2();
	    
	    // Alle freunde
	    JSONArray friends = null;
	    
	    // hashmap for ListView
	    ArrayList<HashMap<String, String>> friendList;
	    LazyAdapter adapter;
	    private static String url = "https://www.api-host.example/APP/get_friends.php";
	    
	 // ListView Elemente
	    ListView list;
	
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	MenuInflater mi = getMenuInflater();
	    	mi.inflate(R.menu.midevo, menu);
	    	
	    	MenuItem myLoc = menu.findItem(R.id.location);
	    	// The location entry is shown only while selectUser.gpsLocation is 0.
	    	if (selectUser.gpsLocation == 0) {
	            myLoc.setVisible(true);
	    	} else {
	    		myLoc.setVisible(false);
	    	}
	    	
	    	MenuItem myMail = menu.findItem(R.id.new_mail);
	    	// A nonzero newMessage, which CheckLogin.check sets from the relogin reply, switches
	    	// to the new-mail icon.
	    	if (selectUser.newMessage != 0) {
	            myMail.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email));
	    	} else {
	    		myMail.setIcon(getResources().getDrawable(R.drawable.ic_action_email));
	    	}
	    	
	        return super.onCreateOptionsMenu(menu);
	    }

	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	    	// Every known entry starts another screen and finishes this one, and the method
	    	// returns true even for ids not handled here.
	    	super.onOptionsItemSelected(item);
	    	
       	switch (item.getItemId()) {
        case R.id.location:
        	Intent wireless = new Intent(getApplicationContext(), GPSuserListing.class);
        	// Clearing all activities from stack
        	wireless.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(wireless);
        	finish();
           break;
       	// The new-mail icon and the Messages entry both open MessageListing.
       	case R.id.new_mail:
           	 Intent mailIntent = new Intent(getApplicationContext(), MessageListing.class);
           	// Clearing all activities from stack
         	  mailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mailIntent);
            finish();
            break;
        case R.id.Menu_Online:
        	 Intent OnlineIntent = new Intent(getApplicationContext(), AllOnlineUserListing.class);
        	// Clearing all activities from stack
        	  OnlineIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(OnlineIntent);
               finish();
            break;
	       	case R.id.Menu_Bilder:
	            Intent ponlineIntent = new Intent(getApplicationContext(), NewUserPictures.class);
	            // Clearing all activities from stack
	            ponlineIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	               startActivity(ponlineIntent);
	               finish();
	           break;
        case R.id.Menu_Visitors:
        	 Intent visitorIntent = new Intent(getApplicationContext(), VisitorListing.class);
        	// Clearing all activities from stack
        	visitorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(visitorIntent);
               finish();
            break;
        case R.id.Menu_Messages:
        	 Intent msgIntent = new Intent(getApplicationContext(), MessageListing.class);
            // Clearing all activities from stack
        	msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(msgIntent);
               finish();
            break;
        // Restarts this same class with only FLAG_ACTIVITY_CLEAR_TOP set, so a fresh instance
        // loads again from page 1.
        case R.id.Menu_Friends:
           	 Intent friendsIntent = new Intent(getApplicationContext(), FriendListing.class);
           	// Clearing all activities from stack
       	  		friendsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(friendsIntent);
               finish();
        	break;   
        case R.id.Menu_Settings:
           	 Intent settingsIntent = new Intent(getApplicationContext(), Settings.class);
           	// Clearing all activities from stack
       	  		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(settingsIntent);
               finish();
        	break;       
        case R.id.Menu_Info:
           	 Intent infoIntent = new Intent(getApplicationContext(), Impressum.class);
          	// Clearing all activities from stack
          	  infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
              startActivity(infoIntent);
              finish();
        	break;
        case R.id.Menu_Logout:
        	 Intent logoutIntent = new Intent(getApplicationContext(), LogoutActivity.class);
       	  // Clearing all activities from stack
        	logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(logoutIntent);
            finish();
        	break;                 	            	 
        }
       	return true;
	    }

	    /**
	     * Back always leads to AllOnlineUserListing instead of the previous screen, and this
	     * activity is finished.
	     */
	    @Override
	    public void onBackPressed() {
	    	// Modifies Back Button to prevent User fall back to Login
	    	// Back Button goes to Root View
	    	Intent startIntent = new Intent(getApplicationContext(), AllOnlineUserListing.class);
	    	// Clearing all activities from stack
	    	 startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(startIntent);
	        finish();
	    }	
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	    setContentView(R.layout.all_online_users);
	    ProgressBar wheel = (ProgressBar) findViewById(R.id.progressBar1);
	    // The progress wheel stays visible until the first GetFriends task reaches onPostExecute.
	    wheel.setVisibility(View.VISIBLE);
	    
		cd = new ConnectionDetector(getApplicationContext());
		// Hashmap for ListView
	    friendList = new ArrayList<HashMap<String, String>>();
	    
	    list = (ListView) findViewById(R.id.list);
	    
	    
	    // Loading Freunde in Background Thread
	    new GetFriends().execute();
	    
	    //Refresh Event
	    ((PullToRefreshListView) list).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	       		// friendList must be replaced before the task is created, because GetFriends
	       		// copies friendList when it is constructed; the new empty list makes the reloaded
	       		// first page start from scratch.
	       		friendList = new ArrayList<HashMap<String, String>>();
	       		current_page = 0;
	    		previousTotal = 0;
	    		totalData = 0;
	    		loading = true;
	    		new GetFriends().execute();
	        }
	    });
	    	
		    // on seleting single user
		   list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
		 
					// getting Clicked items Id's ID ist USER ID
					TextView txt = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.id);
					String UserId, UserNickname, UserOld, UserOrt, UserLand, UserHose, UserHeadline, UserBild, UserSize, UserSex, UserBezi;
					UserId = txt.getText().toString();
					 
					// Getting Details of clicked item nickname
					TextView UNICK = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.nickname);
					UserNickname = UNICK.getText().toString();
		 
					// Getting Details of clicked item alter
					TextView UOLD = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.old);
					UserOld = UOLD.getText().toString();
		 
					// Getting Details of clicked item ort
					TextView UORT = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ort);
					UserOrt = UORT.getText().toString();
		 
					// Getting Details of clicked item land
					TextView ULAND = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.land);
					UserLand = ULAND.getText().toString();
					
					// Getting Details of clicked item Hosenart
					TextView UHOSE = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.hose);
					UserHose = UHOSE.getText().toString();
					
					// Getting Details of clicked item headline
					TextView UHEAD = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.headline);
					UserHeadline = UHEAD.getText().toString();
					
					// Getting Details of clicked item Bild URL
					TextView UBILD = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.bildurl);
					UserBild = UBILD.getText().toString();
					
					// Getting Details of clicked item Size
					TextView USIZE = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.size);
					UserSize = USIZE.getText().toString();
					
					// Getting Details of clicked item Sex
					TextView USEX = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.u_sex);
					UserSex = USEX.getText().toString();
					
					// Getting Details of clicked item Beziehung
					TextView UBEZI = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.u_bezi);
					UserBezi = UBEZI.getText().toString();
					
					// Getting Details of clicked item block status
					TextView UBLOCK = (TextView)parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.block);
					// The block text must parse as an integer; 0 opens the detail screen and any
					// other value shows the toast instead.
					int UserBlock = Integer.valueOf(UBLOCK.getText().toString());
					
					// A row whose nickname equals "##ANZEIGE##" opens the portal page in a browser
					// instead of a user profile.
					if(!"##ANZEIGE##".equals(UserNickname)){
						if(UserBlock==0){
						// Starting new intent
						Intent in = new Intent(getApplicationContext(), UserDetailMenu.class);
						// sending user details to next activity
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
						// UserDetailMenu also receives "fragment" set to "0" along with the row's
						// values.
						in.putExtra("fragment", "0");
								
						// starting new activity
						startActivity(in);
						} else {
							Toast.makeText(getBaseContext(), "Sorry! The User blocked you.", Toast.LENGTH_SHORT).show();
						}
					}
					else{
					// Open the URL in a browser
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal-site.example/mobil/start.php"));
					startActivity(i);
					     }
				}
		 
	 });
	   list.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
	                        public void onScroll(AbsListView view, int firstVisibleItem,
	                                int visibleItemCount, int totalItemCount) {
	       		
	       		// After a page arrives the item count exceeds previousTotal, which clears loading
	       		// and records the new count: page 1 with 20 items sets previousTotal to 20.
	       		if(loading==true){
	       			if (totalItemCount > previousTotal) {
	  	                    loading = false;
	  	                    previousTotal = totalItemCount;
	  	                }
	       		}
	       		// With 20 items, 8 visible and row 10 first visible, 20 - 8 = 12 is at most 10 +
	       		// 2, so the end is near; a page is requested only if 20 is below totalData, for
	       		// example 45.
	       		if (loading==false && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
	       			if (totalItemCount < totalData) {
	       				// The new task copies the current friendList, so the next page is appended
	       				// after the rows already shown.
	       				new GetFriends().execute();
	  	                loading = true;
	  	            }
	  	        }
	       		
	                        }

	                        @Override
	                        public void onScrollStateChanged(AbsListView view, int scrollState) {
	                        }
	                });
	}
	 
	/**
	 * Background Async Task Arguments <Input, Progress, Result>
	 * */
	class GetFriends extends AsyncTask<String, String, String> {
		// this page's rows go into a copy; the list the adapter shows changes on the UI thread only
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(friendList);
		
		 
	   /**
	     * Getting All Freunde from url
	     * */
	    protected String doInBackground(String... args) {
	    	
	    	// Without a connection no request is made: the user is set offline locally and Midevo
	    	// is restarted, and onPostExecute still runs on the unchanged copy.
	    	if(!cd.isConnectingToInternet()){
	    		// Toasts must be shown on the UI thread
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				Toast.makeText(getBaseContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
	    			}
	    		});
	    		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	        	db.setUserOffline();
				
				// Clearing all activities from stack
				Intent intent = new Intent(getApplicationContext(), Midevo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
				
				finish();
			} 
	    	else {
	    		// CHECK LOGIN and update Online
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				HashMap<String, String> checkdata = db.getUserDetails();
				
				// The stored uid is sent with zero coordinates to CheckLogin, which also refreshes
				// selectUser.newMessage for the mail icon.
				String userUid = checkdata.get("uid");
				Log.d("Check User for Online:", userUid);
				checker = new CheckLogin(); 
				
				if (checker.check(userUid, "&lat=0&long=0")==false)
				finish();
				
	    	
	    	// This runs on the background thread; after a refresh reset to 0 it asks for page 1.
	    	current_page++;
	    	
	    	// Building Parameters
		         DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
				HashMap<String, String> user = db1.getUserDetails();
			
			String userkey = user.get("uid");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", userkey));
			params.add(new BasicNameValuePair("page", String.valueOf(current_page)));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url, "GET", params);
			// Check your log cat for JSON response
			Log.d("My Friends: ", json.toString());
			
	        try {
	        	// Both "success" and "total" must be present, or the JSONException below leaves
	        	// rows as they were and only the stack trace is printed.
	        	int success = json.getInt(KEY_SUCCESS);
	        	totalData = json.getInt(KEY_DATA_TOTAL);
	        	
	        	// When Userlogin is invalid	        	
	        	if (success == 10) {
	        		// Update Login to Offline
	        		db1.setUserOffline();
	        		
		        	// Clearing all activities from stack
	 	  			Intent intent = new Intent(getApplicationContext(), Midevo.class);
	 	  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 	  			
	 	  			startActivity(intent);
	 	  			
	 	  			finish();
	        	}
	        	// When success
	            if (success == 1) {
	                friends = json.getJSONArray(KEY_FRIENDS);
	 
	                // looping through All Users
	                for (int i = 0; i < friends.length(); i++) {
	                    JSONObject c = friends.getJSONObject(i);
	 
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
	                    String thumb_url = c.getString(KEY_USER_PIC_URL);
	                    String last_on = c.getString(KEY_USER_LAST_ON);
	                    String online_status = c.getString(KEY_USER_ONLINE_STATUS);
	                    String block = c.getString(KEY_USER_BLOCK);
	 
	                    // creating new HashMap
	                    HashMap<String, String> map = new HashMap<String, String>();
	 
	                    // adding each child node to HashMap key => value
	                    map.put(KEY_ID, id);
	                    map.put(KEY_USER_NICKNAME, nickname);
	                    // The age text carries last_on directly after it with no separator, so
	                    // alter "30" gives "Age: 30 years" followed at once by the last_on text.
	                    map.put(KEY_USER_OLD, "Age: " + alter + " years" + last_on);
	                    map.put(KEY_USER_ORT, "City: " + ort);
	                    map.put(KEY_USER_LAND, "Country: " + land);
	                    map.put(KEY_USER_HOSE, "Favorite pants: " + hose);
	                    map.put(KEY_USER_SIZE, size);
	                    map.put(KEY_USER_SEX, sex);
	                    map.put(KEY_USER_BEZI, "Relationship: " + bezi);
	                    map.put(KEY_USER_HEAD, head);
	                    map.put(KEY_USER_PIC_URL, thumb_url);
	                    map.put(KEY_USER_ONLINE_STATUS, online_status);
	                    // Rows from this list always carry mobil "0".
	                    map.put(KEY_USER_MOBIL, "0");
	                    map.put(KEY_USER_BLOCK, block);
	 
	                    // adding HashList to ArrayList
	                    rows.add(map);
	                }
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    	}
	         
	        return null;
	    }
 
	   /**
	    * After completing background task call on UI thread if we need
	    * **/
		protected void onPostExecute(String file_url) {
	    	// Updating parsed JSON data into ListView
	    	runOnUiThread(new Runnable() {     
	    		public void run() {
	    		ProgressBar wheel = (ProgressBar) findViewById(R.id.progressBar1);
	    	    wheel.setVisibility(View.GONE);
	    		// The first visible row is taken before setAdapter, so that later pages can return
	    		// the view near where the user was.
	    		int currentPosition = list.getFirstVisiblePosition();
	    		// The copy becomes the shown list, and a new adapter over it replaces the old one.
	    		friendList = rows;
	    		adapter = new LazyAdapter(FriendListing.this, friendList);
	            list.setAdapter(adapter);
	            ((PullToRefreshListView) list).onRefreshComplete();
	            // For pages after the first, the row after the remembered one goes to the top:
	            // with row 12 first visible, row 13 is placed at the top.
	            if (current_page > 1) {
	            	list.setSelectionFromTop(currentPosition + 1, 0);
	            }
	    		}
	    	});
	     
	    }
	    
	}

	}
