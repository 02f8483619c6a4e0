/*
 * Shows a paged list of message conversations loaded from a server as JSON, and opens a user's
 * detail screen when a row is tapped. onCreate builds the list, attaches pull-to-refresh, click
 * and scroll listeners, and starts the first GetData task. Each GetData copies the current rows,
 * fetches the next page in the background, appends one HashMap per message, and swaps the copy in
 * on the UI thread with a new adapter. The scroll listener and GetData share current_page,
 * previousTotal, totalData and loading to decide when another page may be requested;
 * pull-to-refresh resets all four. Menu items and the back key open another screen and finish this
 * one.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Each row is a HashMap keyed by the KEY_ constants below, so the same names serve as JSON field
 * names, row keys and Intent extra names.
 */
public class MessageListing extends Activity {

	// json parser
	JSONParser2 jParser = new JSONParser2();

	// login checker and connection detector
	CheckLogin checker;
	/**
	 * Checked at the start of each GetData run to choose between fetching a page and logging the
	 * user offline.
	 */
	ConnectionDetector cd;

	// array lists
	ArrayList<HashMap<String, String>> messageList;

	// json array and url
	JSONArray data = null;
	/**
	 * Queried with GET and the parameters id and page.
	 */
	private static String url = "https://www.gallery.example/APP/get_messages.php";

	// Settings JSON Node Names
	static final String KEY_DATA_TOTAL = "total";
	/**
	 * Read into totalData on every response, so it caps how many rows scrolling may load.
	 */
	static final String KEY_MESSAGES = "messages";
	/**
	 * A value of 1 means the response carries messages and 10 logs the user out; other values add
	 * no rows.
	 */
	private static final String KEY_SUCCESS = "success";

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
	static final String KEY_USER_BLOCK = "block";
	static final String KEY_USER_PIC_URL = "thumb_url";

	/**
	 * These five keys, like KEY_USER_BLOCK, are copied into rows but are not passed as extras when
	 * a row is opened.
	 */
	static final String KEY_USER_ONLINE_STATUS = "on_status";
	static final String KEY_USER_LAST_ON = "last_on";
	static final String KEY_USER_MSG = "msg_last";
	static final String KEY_USER_MSG_TIME = "msg_time";
	static final String KEY_USER_MSG_STATUS = "msg_status";

	ListView list;
	LazyMsgAdapter adapter;
	/**
	 * Number of the last page requested; it starts at 0 and is incremented before each request, so
	 * the first request asks for page 1.
	 */
	private int current_page = 0;
	/**
	 * How many rows before the end of the list the next page is requested.
	 */
	private int visibleThreshold = 2;
	/**
	 * Item count recorded when the last page showed up in the list, used to tell when new rows
	 * have arrived.
	 */
	private int previousTotal = 0;
	/**
	 * Starts at 0, so no scroll-triggered load can happen before the first response sets it.
	 */
	private int totalData = 0;
	/**
	 * Starts true so scrolling cannot start a second load before the first page arrives.
	 */
	private boolean loading = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The newMessage field on selectUser is cleared every time this menu is built.
		selectUser.newMessage = 0;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.midevo, menu);

		// Locate MenuItem related to Locate Users
		MenuItem locate = menu.findItem(R.id.location);

		// The location item is shown only while selectUser.gpsLocation is 0.
		if (selectUser.gpsLocation == 0) {
			locate.setVisible(true);
		} else {
			locate.setVisible(false);
		}

		// Locate MenuItem related to New Message
		MenuItem mail = menu.findItem(R.id.new_mail);
		mail.setIcon(getResources().getDrawable(R.drawable.ic_action_email));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; this method returns true for every item, matched or
		// not.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		// Each case opens its target and finishes this activity, so it does not remain in the back
		// stack; new_mail and Menu_Messages reopen this same activity with CLEAR_TOP only.
		case R.id.location:
			Intent oMap = new Intent(getApplicationContext(),
					GPSuserListing.class);
			oMap.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oMap);
			finish();
			break;

		case R.id.new_mail:
			Intent oMail = new Intent(getApplicationContext(),
					MessageListing.class);
			oMail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(oMail);
			finish();
			break;

		case R.id.Menu_Online:
			Intent oOnline = new Intent(getApplicationContext(),
					AllOnlineUserListing.class);
			oOnline.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oOnline);
			finish();
			break;

		case R.id.Menu_Bilder:
			Intent oBilder = new Intent(getApplicationContext(),
					NewUserPictures.class);
			oBilder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oBilder);
			finish();
			break;

		case R.id.Menu_Visitors:
			Intent oVisField = new Intent(getApplicationContext(),
					VisitorListing.class);
			oVisField.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oVisField);
			finish();
			break;

		case R.id.Menu_Messages:
			Intent oMsgField = new Intent(getApplicationContext(),
					MessageListing.class);
			oMsgField.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(oMsgField);
			finish();
			break;

		case R.id.Menu_Friends:
			Intent oFriendField = new Intent(getApplicationContext(),
					FriendListing.class);
			oFriendField.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oFriendField);
			finish();
			break;

		case R.id.Menu_Settings:
			Intent oSetField = new Intent(getApplicationContext(),
					Settings.class);
			oSetField.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oSetField);
			finish();
			break;

		// setFlags replaces any flags instead of adding them; on a fresh Intent the effect equals
		// addFlags.
		case R.id.Menu_Info:
			Intent oInfField = new Intent(getApplicationContext(),
					Impressum.class);
			oInfField.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oInfField);
			finish();
			break;

		case R.id.Menu_Logout:
			Intent oLoutField = new Intent(getApplicationContext(),
					LogoutActivity.class);
			oLoutField.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(oLoutField);
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Back always leads to the online user list rather than to the previous screen.
	 */
	@Override
	public void onBackPressed() {
		Intent msg = new Intent(getApplicationContext(),
				AllOnlineUserListing.class);
		msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(msg);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's list view must be a PullToRefreshListView, since the casts below and in
		// onPostExecute would otherwise throw ClassCastException.
		setContentView(R.layout.all_online_users);

		cd = new ConnectionDetector(getApplicationContext());

		// hash map
		messageList = new ArrayList<HashMap<String, String>>();
		list = (ListView) findViewById(R.id.list);

		// Loading data in background Async Thread
		new GetData().execute();

		// Set a listener to be invoked when the list should be refreshed.
		((PullToRefreshListView) list)
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting the paging state makes the next request ask for page 1 and
						// blocks scroll loads until it arrives; messageList is replaced before the
						// task is built because GetData copies messageList when constructed, so
						// the refreshed list starts empty.
						current_page = 0;
						previousTotal = 0;
						totalData = 0;
						loading = true;

						// reset list and reload from the first page
						messageList = new ArrayList<HashMap<String, String>>();
						new GetData().execute();
					}
				});

		// item click event
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Values are read from the tapped row's views; position minus the first visible
			// position turns the adapter position into an index among visible children, e.g.
			// position 12 with first visible 10 gives child 2.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// get data from row
				TextView txt = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.id);
				String UserId = txt.getText().toString();

				TextView UNICK = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.nickname);
				String UserNickname = UNICK.getText().toString();

				TextView UOLD = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.old);
				String UserOld = UOLD.getText().toString();

				TextView UORT = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.ort);
				String UserOrt = UORT.getText().toString();

				TextView ULAND = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.land);
				String UserLand = ULAND.getText().toString();

				TextView UHOSE = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.hose);
				String UserHose = UHOSE.getText().toString();

				TextView UHEAD = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.headline);
				String UserHeadline = UHEAD.getText().toString();

				TextView UBILD = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.bildurl);
				String UserBild = UBILD.getText().toString();

				TextView USIZE = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.size);
				String UserSize = USIZE.getText().toString();

				TextView USEX = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.u_sex);
				String UserSex = USEX.getText().toString();

				TextView UBEZI = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.u_bezi);
				String UserBezi = UBEZI.getText().toString();

				TextView UBLOCK = (TextView) parent.getChildAt(
						position - list.getFirstVisiblePosition()).findViewById(
						R.id.block);
				// The block text must parse as an integer, otherwise Integer.valueOf throws
				// NumberFormatException.
				int UserBlock = Integer.valueOf(UBLOCK.getText().toString());

				// user isn't blocked by other user
				if (UserBlock == 0) {
					// starting new intent
					Intent in = new Intent(getApplicationContext(),
							UserDetailMenu.class);
					// sending data to new activity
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
					in.putExtra("fragment", "1");
					startActivity(in);
				} else {
					// Any nonzero block value shows this toast instead of opening the detail
					// screen.
					Toast.makeText(getBaseContext(),
							"Sorry! The User blocked you.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// loading is cleared only once the item count grows past previousTotal, meaning
				// the requested page has reached the list.
				if (loading == true) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
					}
				}

				// Example: 20 items, 8 visible, first visible 10 gives 20 - 8 = 12 <= 10 + 2 = 12,
				// so a page is requested if 20 is below totalData; with totalData 20 no further
				// page is loaded.
				if (loading == false
						&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
						&& (totalItemCount < totalData)) {
					// End has been reached

					new GetData().execute();

					// Set right after starting the task so later scroll events on the UI thread
					// cannot start a duplicate request.
					loading = true;
				}
			}
		});
	}

	/**
	 * The field initializer runs when new GetData() is called on the UI thread, so rows holds
	 * messageList as it was at that moment plus this page's messages.
	 */
	class GetData extends AsyncTask<String, String, String> {
		// this page's rows go into a copy; the list the adapter shows changes on the UI thread only
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(messageList);

		@Override
		protected String doInBackground(String... args) {
			// Without a connection no request is made; the user is marked offline and sent to the
			// start screen.
			if (cd.isConnectingToInternet()) {
				HashMap<String, String> checkdata = new DatabaseHandler(
						getApplicationContext()).getUserDetails();
				String userUid = checkdata.get("uid");
				Log.d("Check User for Online:", userUid);
				checker = new CheckLogin();
				// finish only asks the activity to close; this task continues and still requests
				// the page.
				if (checker.check(userUid, "&lat=0&long=0") == false) {
					finish();
				}

				// advance to the next page
				current_page++;
				// The same uid is read again and sent as the id parameter.
				DatabaseHandler db = new DatabaseHandler(
						getApplicationContext());
				HashMap<String, String> user = db.getUserDetails();
				String userkey = user.get("uid");
				// adding parameters to HTTP-request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", userkey));
				params.add(new BasicNameValuePair("page",
						String.valueOf(current_page)));

				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);
				Log.d("My Messages: ", json.toString());
				try {
					// Checking for SUCCESS TAG
					int success = json.getInt(KEY_SUCCESS);
					// totalData is written here on the background thread and read by onScroll; a
					// missing total field throws before success is checked, so no rows are added.
					totalData = json.getInt(KEY_DATA_TOTAL);

					// log user out and return to start screen
					if (success == 10) {
						db.setUserOffline();
						Intent delete = new Intent(getApplicationContext(),
								Midevo.class);
						delete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(delete);
						finish();
					}

					// For any other code rows stay unchanged, though current_page has still been
					// advanced.
					if (success == 1) {
						// messages found, get the array
						data = json.getJSONArray(KEY_MESSAGES);

						// looping through all messages
						for (int i = 0; i < data.length(); i++) {
							// Each getString throws JSONException when its key is absent, which
							// stops this page's loop; rows already added are kept and still
							// published.
							JSONObject c = data.getJSONObject(i);

							// storing each json item in variable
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
							String msgLast = c.getString(KEY_USER_MSG);
							String msgTime = c.getString(KEY_USER_MSG_TIME);
							String msgStatus = c.getString(KEY_USER_MSG_STATUS);
							String block = c.getString(KEY_USER_BLOCK);
							String online_status = c
									.getString(KEY_USER_ONLINE_STATUS);
							String last_on = c.getString(KEY_USER_LAST_ON);

							// creating new HashMap
							HashMap<String, String> visits = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							visits.put(KEY_ID, id);
							visits.put(KEY_USER_NICKNAME, nickname);
							visits.put(KEY_USER_OLD, alter);
							visits.put(KEY_USER_ORT, ort);
							visits.put(KEY_USER_LAND, land);
							visits.put(KEY_USER_HOSE, hose);
							// Size, sex, bezi and message time are stored with display prefixes,
							// so anything reading these keys gets the prefixed text, e.g. size 32
							// becomes My waist size: 32.
							visits.put(KEY_USER_SIZE, "My waist size: " + size);
							visits.put(KEY_USER_SEX, "Orientation: " + sex);
							visits.put(KEY_USER_BEZI, "Relationship: " + bezi);
							visits.put(KEY_USER_HEAD, head);
							visits.put(KEY_USER_PIC_URL, thumb_url);
							visits.put(KEY_USER_MSG, msgLast);
							visits.put(KEY_USER_MSG_TIME, "Last Message: "
									+ msgTime);
							visits.put(KEY_USER_MSG_STATUS, msgStatus);
							visits.put(KEY_USER_ONLINE_STATUS, online_status);
							visits.put(KEY_USER_LAST_ON, last_on);
							visits.put(KEY_USER_BLOCK, block);

							// adding HashList to ArrayList
							rows.add(visits);
						}
					}

				} catch (JSONException e) {
					// JSON errors are only printed; onPostExecute still publishes whatever rows
					// were collected.
					e.printStackTrace();
				}
			} else {
				// toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "No Internet Connection!",
								Toast.LENGTH_SHORT).show();
					}
				});
				// rows is left unchanged here and onPostExecute still runs afterward.
				DatabaseHandler db = new DatabaseHandler(
						getApplicationContext());
				db.setUserOffline();
				Intent res = new Intent(getApplicationContext(), Midevo.class);
				res.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(res);
				finish();
			}
			// The result is unused; onPostExecute ignores its argument.
			return null;
		}

		/**
		 * After completing background task refresh the list
		 * */
		@Override
		protected void onPostExecute(String file_url) {
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// persist current position
					int currentPosition = list.getFirstVisiblePosition();

					// updating listview
					messageList = rows;
					// A new adapter is built for every page instead of updating the old one.
					adapter = new LazyMsgAdapter(MessageListing.this,
							messageList);
					list.setAdapter(adapter);

					// Call onRefreshComplete when the list has been refreshed.
					((PullToRefreshListView) list).onRefreshComplete();

					// setting selection to current position
					if (current_page > 1) {
						list.setSelectionFromTop(currentPosition + 1, 0);
					}
				}
			});
		}
	}
}
