/*
 * Shows another user's profile in a three-tab pager after confirming connectivity and the stored
 * login. onCreate copies the profile fields from the launching Intent into static fields. It then
 * fetches a message ticket and three status flags for the pair of local and shown user ids, builds
 * the tabs and picks the starting tab from the "fragment" extra. The profile fragment reads these
 * statics through the static getters, so onCreate must run before it renders. messageButton sends
 * the typed text with the ticket in the background and relaunches this screen on the messages tab
 * with the same extras.
 */
package de.midevo;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.midevo.adapter.TabsPagerAdapter;
import de.midevo.library.DatabaseHandler;
import de.midevo.library.JSONParser2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own action bar tabs so that a tap moves the pager, while a page-change listener
 * set in onCreate moves the tab selection back when the user swipes.
 */
public class UserDetailMenu extends FragmentActivity implements ActionBar.TabListener {
	/**
	 * JSON field names read from the ticket response in onCreate.
	 */
	private static final String KEY_SUCCESS = "success";
	static final String KEY_TICKET = "ticket";
	static final String KEY_LOG_MESSAGE  = "logmessage";
	static final String KEY_KLAPS_ALLOWED = "klaps_allowed";
	static final String KEY_FRIENDS = "freund";
	static final String KEY_BLOCK = "block";
    /**
     * Profile of the user being shown, held statically so fragments and messageButton can read it
     * without a reference to this activity; every run of onCreate overwrites these for the whole
     * process.
     */
    private static String USER_ID;
    private static String USER_NICKNAME;
    private static String USER_ALTER;
    private static String USER_ORT;
    private static String USER_LAND;
    private static String USER_HOSE;
    private static String USER_SIZE;
    private static String USER_SEX;
    private static String USER_BEZI;
    private static String USER_HEADLINE;
    private static String USER_BILD;
    private static String MESSAGE_TEXT;
    /**
     * Ticket sent back by messageButton and by the block request in UserDetails in place of the
     * two user ids.
     */
    private static String MESSAGE_TICKET;
    /**
     * Flags kept as the server's strings; UserDetails parses BLOCK with Integer.valueOf, so it
     * must hold integer text.
     */
    private static String KLAPS_ALLOWED;
    private static String FREUNDE;
    private static String BLOCK;
    /**
     * Tab to open, parsed from the "fragment" extra: 1 selects the second tab, 2 the third, and
     * anything else leaves the first; it is reset to 0 once used.
     */
    private static int FRAGMENT_SETTING;
    ConnectionDetector cd;
    CheckLogin checker;
	private ViewPager viewPager;
    private ActionBar actionBar;
    private TabsPagerAdapter mAdapter;
    /**
     * Tabs are added in this order, and onTabSelected passes a tab's position straight to the
     * pager as the page index.
     */
    private String[] tabs = { "Profil", "Messages", "Friends"};
    /**
     * Shared by the ticket request in onCreate and the background send in messageButton.
     */
    JSONParser2 jsonParser = new JSONParser2();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_menu);
		
		cd = new ConnectionDetector(getApplicationContext());
		// Check if Internet present
        if (cd.isConnectingToInternet()) {
        	DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        	// Stored local account; its "uid" is checked by CheckLogin and sent as "id" with the
        	// ticket request.
        	HashMap<String, String> user_id = db.getUserDetails(); 
        	String Id = user_id.get("uid");
        	Log.d("U-detail: Check User for ID:",Id);
        	checker = new CheckLogin();
        	
        	// Passes zero coordinates as query text; a false result asks the activity to finish.
        	if (checker.check(Id, "&lat=0&long=0") == false) {        		
            	finish();
        		}
        	
        	// Each extra is copied into the static field of the same meaning so the fragments can
        	// read it.
        	Intent i = getIntent();
    		// Receiving the Data
    		String Fendid = i.getStringExtra("user_id");
    		setUSER_ID(Fendid);
    		String Fend_nickname = i.getStringExtra("nickname");
    		setUSER_NICKNAME(Fend_nickname);
    		String Fend_alter = i.getStringExtra("alter");
    		setUSER_ALTER(Fend_alter);
    		String Fend_ort = i.getStringExtra("ort");
    		setUSER_ORT(Fend_ort);
    		String Fend_land = i.getStringExtra("land");
    		setUSER_LAND(Fend_land);
    		String Fend_hose = i.getStringExtra("hose");
    		setUSER_HOSE(Fend_hose);
    		String Fend_size = i.getStringExtra("size");
    		setUSER_SIZE(Fend_size);
    		String Fend_sex = i.getStringExtra("sex");
    		setUSER_SEX(Fend_sex);
    		String Fend_bezi = i.getStringExtra("bezi");
    		setUSER_BEZI(Fend_bezi);
    		String Fend_headline = i.getStringExtra("headline");
    		setUSER_HEADLINE(Fend_headline);
			String Fend_thumb_url = i.getStringExtra("thumb_url");
    		setUSER_BILD(Fend_thumb_url);
    		String Resume = i.getStringExtra("fragment");
    		// Integer.parseInt throws NumberFormatException when the "fragment" extra is missing
    		// or not numeric, so every launcher must supply it, as messageButton does with "1".
    		setFRAGMENT_SETTING(Integer.parseInt(Resume));
    		
    		// Hides the home icon and title so the bar shows only the tabs.
    		this.getActionBar().setDisplayShowHomeEnabled(false);
    		this.getActionBar().setDisplayShowTitleEnabled(false); 
    		
    		// Loading Message Ticket from URL
    		String post_url = "https://www.app-host.example/APP/get_message_ticket.php";
    		// Pairs the local id with the shown user's id; the reply decides login state and
    		// supplies the ticket.
    		List<NameValuePair> mTparams = new ArrayList<NameValuePair>();
    		mTparams.add(new BasicNameValuePair("id", Id));
    		mTparams.add(new BasicNameValuePair("user", Fendid));
    		
    		JSONObject mTicket = jsonParser.makeHttpRequest(post_url, "GET", mTparams);
    		Log.d("Get Message Ticket", mTicket.toString());
    		
    		try {
				// A success of 0 marks the account offline and sends the user to LoginActivity. A
				// success of 1 stores the ticket and the three flags. Any other value stores
				// nothing, so the statics keep whatever an earlier launch left.
				int success = mTicket.getInt(KEY_SUCCESS);
				String logmessage = mTicket.getString(KEY_LOG_MESSAGE);
				Log.d("GetMessage: ", logmessage);
				
				if (success == 0) {
					 // Benutzerlogin FAILED - Benutzerstatus auf offline
					 db.setUserOffline();
		             // Weiterleitung zur LoginActivity
		             Intent logoff = new Intent(getApplicationContext(), LoginActivity.class);
		             logoff.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		             startActivity(logoff);
		             // Beenden dieser Activity
		             finish();
					   }
				else if (success == 1) {
                /*********** Message Ticket ****************/
					setMESSAGE_TICKET(mTicket.getString(KEY_TICKET));
				/******* KLAPS_ALLOWED *******/
					setKLAPS_ALLOWED(mTicket.getString(KEY_KLAPS_ALLOWED));
				/******* FREUNDE STATUS *******/
					setFRIENDS(mTicket.getString(KEY_FRIENDS));
				/******* BLOCK STATUS *******/
					setBLOCK(mTicket.getString(KEY_BLOCK));	
			           }
				
			} catch (JSONException e) {
				// A missing key stops parsing at that point. For example, without "freund" the
				// ticket and KLAPS_ALLOWED are already updated, but FREUNDE and BLOCK keep their
				// earlier values.
				e.printStackTrace();
			} 
    		
    		// Initilization
            viewPager = (ViewPager) findViewById(R.id.pager);
            actionBar = getActionBar();
            // Uses the support fragment manager because this is a FragmentActivity with support
            // fragments.
            mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(mAdapter);
            // Navigation Mode
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Adding Tabs
            for (String tab_name : tabs) {
            	// Every tab reports to this activity, which maps the tab position to a pager page.
            	actionBar.addTab(actionBar.newTab()
                        .setText(tab_name)
                        .setTabListener(this));
            	 }
            
            // Tab je nach übergebener Fragment-Einstellung auswählen
         if (getFRAGMENT_SETTING() == 1) {
        	 setFRAGMENT_SETTING(0);
        	 actionBar.setSelectedNavigationItem(1);
         }
         if (getFRAGMENT_SETTING() == 2) {
        	 setFRAGMENT_SETTING(0);
        	 actionBar.setSelectedNavigationItem(2);
         }
         
          /**
          * on swiping the viewpager make respective tab selected
          * */
         viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
        	// on changing the page
        	// make respected tab selected
            actionBar.setSelectedNavigationItem(position);
        }

           @Override
           public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

           @Override
           public void onPageScrollStateChanged(int arg0) {
           }
        });
        }
       else {
    	   // Without a connection the account is marked offline and the app returns to Midevo with
    	   // CLEAR_TOP, so no statics are set on this path.
    	   Toast.makeText(getBaseContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    	   DatabaseHandler db = new DatabaseHandler(getApplicationContext());
    		db.setUserOffline();
    	   Intent mainmenu = new Intent(getApplicationContext(), Midevo.class);
           // Initialer Start ohne Verlaufsspeicherung
           mainmenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           startActivity(mainmenu);
           // Beenden dieser Activity
           finish();
       }
      }    

	@Override
	protected void onResume() {
		// Statics are shared by every instance. If another launch stored a different user,
		// recreate reruns onCreate, which re-reads this activity's own extras and fetches its
		// ticket again. A null USER_ID, as after the offline path, skips this.
		super.onResume();
		// another profile's screen has put its user and ticket in the shared fields meanwhile
		if (getUSER_ID() != null && !getUSER_ID().equals(getIntent().getStringExtra("user_id"))) {
			recreate();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	/**
	 * Reads the text from a static field of selectUser. The ticket is read now and placed into the
	 * parameter list, so a later change to MESSAGE_TICKET does not affect this send.
	 */
	public void messageButton(View v) {
		String Text = selectUser.messageText.getText().toString();
		String message_url = "https://www.app-host.example/APP/app_send_msg.php";
		
		Log.d("Sende-Ticket: ", getMESSAGE_TICKET());
		// Hinzufügen der Parameter
		List<NameValuePair> sendMessage = new ArrayList<NameValuePair>();
		sendMessage.add(new BasicNameValuePair("ticket", getMESSAGE_TICKET()));
		sendMessage.add(new BasicNameValuePair("message", Text));
			
		// Nachricht senden und Antwort als JSON lesen
		// the request runs off the UI thread
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
		JSONObject messageResponse = jsonParser.makeHttpRequest(message_url, "POST", sendMessage);
		Log.d("Create Response", messageResponse.toString());
				return null;
			}
		}.execute();
			
		// Rebuilds the launch extras from the statics and sets "fragment" to "1", so onCreate
		// reopens on the messages tab at index 1 and fetches a fresh ticket.
		Intent back2Fragment = new Intent(getApplicationContext(), UserDetailMenu.class);
		back2Fragment.putExtra("user_id", getUSER_ID());
		back2Fragment.putExtra("nickname", getUSER_NICKNAME());
		back2Fragment.putExtra("alter", getUSER_ALTER());
  	    back2Fragment.putExtra("ort", getUSER_ORT());
		back2Fragment.putExtra("land", getUSER_LAND());
		back2Fragment.putExtra("hose", getUSER_HOSE());
		back2Fragment.putExtra("size", getUSER_SIZE());
        back2Fragment.putExtra("sex", getUSER_SEX());
        back2Fragment.putExtra("bezi", getUSER_BEZI());
		back2Fragment.putExtra("headline", getUSER_HEADLINE());
		back2Fragment.putExtra("thumb_url", getUSER_BILD());
		back2Fragment.putExtra("fragment", "1");
		back2Fragment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back2Fragment);
        
		}

	  /***** Setters and Getters *****/
	public static String getUSER_NICKNAME() {
		return USER_NICKNAME;
	}

	public static void setUSER_NICKNAME(String uSER_NICKNAME) {
		USER_NICKNAME = uSER_NICKNAME;
	}

	public static String getUSER_ALTER() {
		return USER_ALTER;
	}

	public static void setUSER_ALTER(String uSER_ALTER) {
		USER_ALTER = uSER_ALTER;
	}

	public static String getUSER_ORT() {
		return USER_ORT;
	}

	public static void setUSER_ORT(String uSER_ORT) {
		USER_ORT = uSER_ORT;
	}

	public static String getUSER_LAND() {
		return USER_LAND;
	}

	public static void setUSER_LAND(String uSER_LAND) {
		USER_LAND = uSER_LAND;
	}

	public static String getUSER_HOSE() {
		return USER_HOSE;
	}

	public static void setUSER_HOSE(String uSER_HOSE) {
		USER_HOSE = uSER_HOSE;
	}
	
	public static String getUSER_HEADLINE() {
		return USER_HEADLINE;
	}

	public static String getUSER_BILD() {
		return USER_BILD;
	}

	public static void setUSER_BILD(String uSER_BILD) {
		USER_BILD = uSER_BILD;
	}

	public static void setUSER_HEADLINE(String uSER_HEADLINE) {
		USER_HEADLINE = uSER_HEADLINE;
	}

	public static String getUSER_ID() {
		return USER_ID;
	}

	public static void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public static String getMESSAGE_TICKET() {
		return MESSAGE_TICKET;
	}

	public static void setMESSAGE_TICKET(String mESSAGE_TICKET) {
		MESSAGE_TICKET = mESSAGE_TICKET;
	}

	public static String getKLAPS_ALLOWED() {
		return KLAPS_ALLOWED;
	}

	public static void setKLAPS_ALLOWED(String kLAPS_ALLOWED) {
		KLAPS_ALLOWED = kLAPS_ALLOWED;
	}

	public static String getMESSAGE_TEXT() {
		return MESSAGE_TEXT;
	}

	public static void setMESSAGE_TEXT(String mESSAGE_TEXT) {
		MESSAGE_TEXT = mESSAGE_TEXT;
	}

	public static int getFRAGMENT_SETTING() {
		return FRAGMENT_SETTING;
	}

	public static void setFRAGMENT_SETTING(int fRAGMENT_SETTING) {
		FRAGMENT_SETTING = fRAGMENT_SETTING;
	}

	/**
	 * Exposes FREUNDE under the name FRIENDS; it holds the response's "freund" value.
	 */
	public static String getFRIENDS() {
		return FREUNDE;
	}

	public static void setFRIENDS(String fREUNDE) {
		UserDetailMenu.FREUNDE = fREUNDE;
	}

	public static String getUSER_SIZE() {
		return USER_SIZE;
	}

	public static void setUSER_SIZE(String uSER_SIZE) {
		USER_SIZE = uSER_SIZE;
	}

	public static String getUSER_SEX() {
		return USER_SEX;
	}

	public static void setUSER_SEX(String uSER_SEX) {
		USER_SEX = uSER_SEX;
	}

	public static String getUSER_BEZI() {
		return USER_BEZI;
	}

	public static void setUSER_BEZI(String uSER_BEZI) {
		USER_BEZI = uSER_BEZI;
	}

	public static String getBLOCK() {
		return BLOCK;
	}

	public static void setBLOCK(String bLOCK) {
		BLOCK = bLOCK;
	}

}
