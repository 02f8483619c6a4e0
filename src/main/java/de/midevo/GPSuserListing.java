/*
 * Shows a paged, pull-to-refresh list of nearby users and sends the menu, the back key and row
 * taps to other screens. onCreate starts a GetNearbyUsers task. Each task copies nearbyList,
 * fetches the next page in the background, appends the parsed rows to its copy, and in
 * onPostExecute makes that copy the shown list behind a new LazyAdapter. The scroll listener, the
 * refresh listener and the task share the paging fields current_page, previousTotal, totalData and
 * loading. Scrolling near the end starts another task, and a refresh resets all of them before
 * fetching page 1 again.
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

public class GPSuserListing extends Activity{

	//CONNECTION DETECTOR CLASS
	ConnectionDetector cd;
	/**
	 * Set anew in each fetch; its check result decides whether the activity is finished.
	 */
	CheckLogin checker;

	// Array lists
	ArrayList<HashMap<String, String>> nearbyList;

	// JSON parser class
	JSONParser2 jParser = new JSONParser2();

	// Static variables
	private static String url = "https://www.backend.example/APP/get_distance_users.php";

	// JSON Node names
	private static final String KEY_SUCCESS = "success";
	/**
	 * These names are both the keys read from each JSON row and the extra names handed to
	 * UserDetailMenu, so renaming one changes both contracts.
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
	static final String KEY_USER_PIC_URL = "thumb_url";
	static final String KEY_USER_LAST_ON = "last_on";
	static final String KEY_USER_BLOCK = "block";
	static final String KEY_USER_ONLINE_STATUS = "on_status";
	static final String KEY_USER_DIST = "dist";
	static final String KEY_USER_MOBIL = "mobil";

	// JSON Array
	static final String KEY_VISITORS = "visitors";
	/**
	 * Key of the server's total count of matching users, which caps how far endless scrolling
	 * keeps requesting pages.
	 */
	static final String KEY_DATA_TOTAL = "total";

	// visitors JSONArray
	JSONArray visitors = null;

	// for adapter
	LazyAdapter adapter;

	// list view
	ListView list;

	// paging state for endless scrolling
	private int current_page = 0;
	/**
	 * How many rows may remain below the visible ones before the next page is requested; with 2, a
	 * fetch starts once no more than two rows are left below the screen.
	 */
	private int visibleThreshold = 2;
	/**
	 * Item count seen after the last page arrived; only a larger count clears loading.
	 */
	private int previousTotal = 0;
	/**
	 * Last total reported by the server; it stays 0 until the first response, so the scroll
	 * listener cannot start a fetch before then.
	 */
	private int totalData = 0;
	/**
	 * True while a page request is outstanding; it starts true because onCreate fires the first
	 * fetch itself.
	 */
	private boolean loading = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.midevo, menu);

		// Show location-request only without GPS location
		MenuItem item = menu.findItem(R.id.location);
		// gpsLocation and newMessage are static fields of selectUser, read each time the menu is
		// built; the location item appears only when gpsLocation is 0.
		if (selectUser.gpsLocation == 0) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

		// Is there a new Email? 
		MenuItem email = menu.findItem(R.id.new_mail);
		// Any non-zero newMessage switches the mail icon to its new-mail variant.
		if (selectUser.newMessage != 0) {
			email.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email));
		} else {
			email.setIcon(getResources().getDrawable(R.drawable.ic_action_email));
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.location:
			// Restarting this same activity with CLEAR_TOP and finishing the current one reloads
			// the list from page 1.
			Intent gpsList = new Intent(getApplicationContext(), GPSuserListing.class);
			gpsList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gpsList);
			finish();
			break;
		case R.id.new_mail:
			Intent message_listing = new Intent(getApplicationContext(), MessageListing.class);
			message_listing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(message_listing);
			finish();
			break;
		case R.id.Menu_Online:
			Intent allo = new Intent(getApplicationContext(), AllOnlineUserListing.class);
			allo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(allo);
			break;
		case R.id.Menu_Bilder: 
			Intent main = new Intent(getApplicationContext(), NewUserPictures.class);
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(main);
			finish();
			break;
		case R.id.Menu_Visitors:
			Intent visitor_list = new Intent(getApplicationContext(), VisitorListing.class);
			visitor_list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(visitor_list);
			finish();
			break;
		case R.id.Menu_Messages:
			Intent message_Listing = new Intent(getApplicationContext(), MessageListing.class);
			message_Listing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(message_Listing);
			finish();
			break;
		case R.id.Menu_Friends:
			Intent fList = new Intent(getApplicationContext(), FriendListing.class);
			fList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(fList);
			finish();
			break;
		case R.id.Menu_Settings:
			Intent settings = new Intent(getApplicationContext(), Settings.class);
			settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(settings);
			finish();
			break;
		case R.id.Menu_Info:
			Intent info = new Intent(getApplicationContext(), Impressum.class);
			info.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(info);
			finish();
			break;
		case R.id.Menu_Logout:
			Intent logout = new Intent(getApplicationContext(), LogoutActivity.class);
			logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(logout);
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		// Back always goes to the online-user listing rather than the previous screen, and this
		// activity finishes.
		Intent start = new Intent(getApplicationContext(), AllOnlineUserListing.class);
		start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(start);	
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_online_users);

		//CONNECTION DETECTOR
		cd = new ConnectionDetector(getApplicationContext());

		// Starts empty; each finished task replaces this reference with its own copy.
		nearbyList = new ArrayList<HashMap<String, String>>();

		list = (ListView) findViewById(R.id.list);

		// First fetch; loading is already true, so scrolling cannot start a second request until
		// this page's rows reach the list.
		new GetNearbyUsers().execute();

		// Refresh user data on refresh
		((PullToRefreshListView) list)
		.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The paging state goes back to page 1. The new empty nearbyList must be assigned
				// before the task is created, because the task copies nearbyList when it is
				// constructed, so the refreshed list starts without the old rows.
				current_page = 0;
				previousTotal = 0;
				totalData = 0;
				loading = true;
				nearbyList = new ArrayList<HashMap<String, String>>();
				new GetNearbyUsers().execute();
			}
		});

		// on selecting single user
		// Launching the Single Buddy Menu
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				HashMap<String, String> user = db.getUserDetails(); 
				String ownernickname = user.get("name");

				// Row data is read back from the visible row views, not from the adapter.
				// Subtracting the first visible position turns the adapter position into a child
				// index: tapping position 15 while 12 is first visible reads child 3.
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
				// The block view must hold an integer; Integer.valueOf throws
				// NumberFormatException on any other text.
				int UserBlock = Integer.valueOf(((TextView) parent.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.block)).getText().toString());

				// A row whose nickname is this marker is not a profile; tapping it opens a web
				// page in a browser instead.
				if ("##ANZEIGE##".equals(UserNickname)) { 
					Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal.example/mobil/start.php"));
					startActivity(website);									

				} else {	



					// Only a block value of 0 opens the profile; any other number shows the
					// blocked message.
					if (UserBlock == 0) {


						// Check if the user is looking at himself | Don't show logged in user
						if(ownernickname.equals(UserNickname)) {
							Toast.makeText(GPSuserListing.this.getBaseContext(),
									"You can't call your own profil!",
									Toast.LENGTH_SHORT).show();
						} else {			
							// starting new Activity for Buddys Details 
							Intent in = new Intent(getApplicationContext(), UserDetailMenu.class);
							// The extras are the texts as shown in the row's views, not the raw
							// server values.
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
							// This path always sends "0"; GetUserDetails sends "1" when called
							// with schalter 0.
							in.putExtra("fragment", "0");
							startActivity(in);
						}
					} else {
						Toast.makeText(GPSuserListing.this.getBaseContext(),
								"Sorry! The User blocked you.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// on scrollchanged
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// After a fetch, the first callback that sees more items than before marks the
				// page as arrived and records the new count.
				if (loading) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
					}
				}
				// Example: 20 items, 8 visible, first visible 10 gives 20-8=12 <= 10+2, so another
				// page is fetched if the server reported more than 20 users. Once totalItemCount
				// reaches totalData, no more requests are made.
				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && 
						totalItemCount < totalData) {


					// load the next page in a background task
					new GetNearbyUsers().execute();
					// Set right after execute so the next scroll callbacks don't start a second
					// task for the same page.
					loading = true;
				}


			}
		});
	} 

	/**
	 * Background page fetch. Its rows field is copied from nearbyList when the task object is
	 * created on the UI thread, so after a refresh has replaced nearbyList the task starts from an
	 * empty copy.
	 */
	class GetNearbyUsers extends AsyncTask<String, String, String> {
		// this page's rows go into a copy; the list the adapter shows changes on the UI thread only
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(nearbyList);
		@Override


		protected String doInBackground(String... args) {

			// Without a connection the toast is posted to the UI thread, the user is marked
			// offline and Midevo is started. No request is made and rows stays as copied.
			if (!cd.isConnectingToInternet()) {
				// Internet Connection is not present
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GPSuserListing.this.getBaseContext(),
								"No Internet Connection!",
								Toast.LENGTH_SHORT).show();
					}
				});
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				db.setUserOffline();
				Intent dashboard = new Intent(getApplicationContext(), Midevo.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				// closing all activities
				finish();
			} else { 

				DatabaseHandler checkdb = new DatabaseHandler(getApplicationContext());
				HashMap<String, String> checkdata = checkdb.getUserDetails(); 
				String userUid = checkdata.get("uid");
				Log.d("Check User for Online:", userUid);
				// The login check always sends zero coordinates.
				String gpsfix = "&lat=0&long=0"; 
				checker = new CheckLogin();
				boolean status = checker.check(userUid, gpsfix);

				// A failed check finishes the activity, but the method goes on and still requests
				// the page.
				if (status == false) {
					// Check user for online status - make user login - activity close
					finish();
				}


				// Incremented before the request, so the first task asks for page 1 and each later
				// task for the next page; a refresh resets it to 0 first.
				current_page += 1;

				DatabaseHandler db = new DatabaseHandler(getApplicationContext());

				// getting user details from SQLite
				HashMap<String, String> user = db.getUserDetails(); 
				String userkey = user.get("uid");

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The server receives the stored user's uid and the page number as GET parameters.
				params.add(new BasicNameValuePair("id", userkey));
				params.add(new BasicNameValuePair("page", String.valueOf(current_page)));

				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);

				// Check your log cat for JSON response
				Log.d("All GPS-Users: ", json.toString());

				try {
					// Checking for SUCCESS TAG
					int success = json.getInt(KEY_SUCCESS);
					// total is read before the status is checked, so a response without it goes
					// straight to the catch block and adds no rows.
					totalData = json.getInt(KEY_DATA_TOTAL);

					// Check whether the user is still authenticated to enter
					if (success == 10) {
						// Set user offline in database
						db.setUserOffline();

						// Status 10 means the session is no longer accepted: the user is marked
						// offline and sent back to Midevo.
						Intent dashboard = new Intent(getApplicationContext(), Midevo.class);

						// Closing all the Activities
						dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Starting Login Activity
						startActivity(dashboard);							
						// Closing UserInterface Activity
						finish();						
					}

					// Only status 1 adds rows. Each visitor object must contain every key read
					// below, or a JSONException ends the loop and keeps only the rows already
					// added from this page.
					if (success == 1) {
						// Getting Array of Buddy-Data
						visitors = json.getJSONArray(KEY_VISITORS);

						// looping through All Buddys
						for (int i = 0; i < visitors.length(); i++) {
							JSONObject c = visitors.getJSONObject(i);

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
							String block = c.getString(KEY_USER_BLOCK);
							String online_status = c.getString(KEY_USER_ONLINE_STATUS);
							String dist = c.getString(KEY_USER_DIST);
							String mobil = c.getString(KEY_USER_MOBIL);
							// Filling all in a new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(KEY_ID, id);
							map.put(KEY_USER_NICKNAME, nickname);
							// last_on is appended directly to the age text and is not stored under
							// its own key; dist likewise appears only inside the city text.
							map.put(KEY_USER_OLD, "Age: "+ alter +" years" + last_on);
							map.put(KEY_USER_ORT, "City: "+ ort +" / Distance: "+ dist +" km");
							map.put(KEY_USER_LAND, "Country: "+ land);
							map.put(KEY_USER_HOSE, "Favorite pants: "+ hose);
							map.put(KEY_USER_SIZE, size);
							map.put(KEY_USER_SEX, sex);
							map.put(KEY_USER_BEZI, "Relationship: "+ bezi);
							map.put(KEY_USER_HEAD, head);
							map.put(KEY_USER_PIC_URL, thumb_url);
							map.put(KEY_USER_ONLINE_STATUS, online_status);
							map.put(KEY_USER_BLOCK, block);
							map.put(KEY_USER_MOBIL, mobil);

							// Adding HashList to ArrayList
							rows.add(map);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged; onPostExecute still runs and shows whatever
					// rows holds.
					e.printStackTrace();           
				}
			}       
			// The result is always null; onPostExecute ignores it.
			return null;
		}

		/**
		 * Runs on the UI thread after the fetch, whatever its outcome.
		 */
		protected void onPostExecute(String file_url) {

			// updating (GUI) UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					// Remember current position
					int currentPosition = list.getFirstVisiblePosition();

					/**
					 * Updating parsed JSON data into ListView
					 * */
					nearbyList = rows;
					// A new adapter is built for the whole list on every page, which resets the
					// scroll position, hence the restore below.
					adapter = new LazyAdapter(GPSuserListing.this, nearbyList);
					list.setAdapter(adapter);

					// Call onRefreshComplete when the list has been refreshed.
					((PullToRefreshListView) list).onRefreshComplete();

					// move it back to position
					if (current_page > 1) {
						// From page 2 on, the list jumps back near where the user was: with first
						// visible position 18, the selection becomes 19 at the top edge.
						list.setSelectionFromTop(currentPosition + 1, 0);
					}
				}
			});
		}

	}
}
