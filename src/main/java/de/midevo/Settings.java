/*
 * Builds the profile-settings screen. In onCreate it makes four requests, one after another, to
 * fill the country, pants and size lists and to load the signed-in user's profile, and only then
 * binds those values to text fields, checkboxes, five spinners and a birthday picker. Every widget
 * listener writes its choice into the shared owner map, so the map always holds the values the
 * next save will send. Save and delete each post to the portal in an AsyncTask; on success, save
 * reopens this screen and delete logs out and goes to the start screen. The options menu and the
 * back key lead to other screens of the app, and most of them finish this one.
 */
package de.midevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.JSONParser2;
import de.midevo.library.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the country spinner's item listener early in onCreate, but a later anonymous
 * listener replaces that registration, so the two empty callbacks at the end of the class play no
 * part in editing.
 */
public class Settings extends Activity implements AdapterView.OnItemSelectedListener {
/**
 * Outer-activity reference for the delete dialog builder, used inside anonymous listeners where
 * this would name the listener.
 */
final Context context = this;
 
    // Creating JSON Parser object
    JSONParser2 jParser = new JSONParser2();
 
    /**
     * Scratch holder reused by each of the four response parsers in onCreate; after onCreate it
     * holds the Owner array.
     */
    JSONArray datas = null;
    
    // url to get country list
    private static String CountryUrl = "http://www.app-host.example/APP/get_countries.php";
    // url to get pants list
    private static String PantsUrl = "http://www.app-host.example/APP/get_pants.php";
    // url to get size list
    private static String SizeUrl = "http://www.app-host.example/APP/get_size.php";
    // url to get owner data
    private static String OwnerUrl = "https://www.app-host.example/APP/get_owner_data.php";
    // url to update owner data
    private static String OwnerUpdateUrl = "https://www.app-host.example/APP/app_set_owner_data.php";
    // url to delete owner profile
    private static String OwnerDelProfilUrl = "https://www.app-host.example/APP/app_owner_del.php";
    /**
     * Shared profile state keyed by the portal's field names: filled from the owner response,
     * changed by every listener and sent pair by pair on save. Besides the sent keys it holds
     * nick, which is only shown.
     */
    HashMap<String, String> owner;
	/**
	 * Shows the birthday as month-day-year; set in setCurrentDateOnView and rewritten by the date
	 * picker callback.
	 */
	private TextView tvDisplayDate;
	private Button btnChangeDate;
 
	/**
	 * Birthday parts in the form the date picker uses, with month zero-based; seeded from owner
	 * and used to preset the picker dialog.
	 */
	private int year;
	private int month;
	private int day;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// The location item is shown only while selectUser.gpsLocation is 0, the same value the
		// GPS checkbox sets when checked.
		getMenuInflater().inflate(R.menu.midevo, menu);
		MenuItem m1;
		m1 = menu.findItem(R.id.location);
	 	if (selectUser.gpsLocation == 0) { m1.setVisible(true); }
	 	else { m1.setVisible(false); }
	 	m1 = menu.findItem(R.id.new_mail);
	 	// Any nonzero selectUser.newMessage switches to the new-mail icon; the value is read each
	 	// time the menu is built.
	 	if (selectUser.newMessage != 0) { m1.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email)); }
		else { m1.setIcon(getResources().getDrawable(R.drawable.ic_action_email)); }		
		return super.onCreateOptionsMenu(menu);
	}
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		    // Every handled item starts another screen, and all but Menu_Online also finish this
		    // one, so going back from those screens does not return here.
		    super.onOptionsItemSelected(item);
		  	    
	        switch (item.getItemId())
	        {
	        // CLEAR_TOP with SINGLE_TOP brings an instance of the target already in the task to
	        // the front, removing the screens above it, instead of stacking a new one.
	        case R.id.location: 
	        	Intent int2 = new Intent(getApplicationContext(), GPSuserListing.class);
    			// Closing all previous activities
    			int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(int2);
    			finish();
	           break;
	        case R.id.new_mail:
		        Intent ij2 = new Intent(getApplicationContext(), MessageListing.class);
    			// Closing all previous activities
    			ij2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(ij2);
	    		finish();
	           break;
	        // Unlike the other items, this one leaves the settings screen open beneath the new
	        // one.
	        case R.id.Menu_Online: 
	        	Intent i1 = new Intent(getApplicationContext(), AllOnlineUserListing.class);
    			// Closing all previous activities
    			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(i1);
	           break;
	        case R.id.Menu_Bilder: 
	        	Intent i7 = new Intent(getApplicationContext(), NewUserPictures.class);
    			// Closing all previous activities
	        	i7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(i7);
	    		finish();
	           break;
	        case R.id.Menu_Visitors:
	        	Intent i4 = new Intent(getApplicationContext(), VisitorListing.class);
    			// Closing all previous activities
    			i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(i4);
	    		finish();
	           break;
	        case R.id.Menu_Messages:
	        	Intent i2 = new Intent(getApplicationContext(), MessageListing.class);
    			// Closing all previous activities
    			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(i2);
	    		finish();
	           break;
	        case R.id.Menu_Friends:
	        	Intent i3 = new Intent(getApplicationContext(), FriendListing.class);
    			// Closing all previous activities
    			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			startActivity(i3);
	    		finish();
	           break;
	        // Only CLEAR_TOP is set here: without SINGLE_TOP, a standard-mode instance is finished
	        // and recreated rather than reused, so onCreate runs again and reloads the profile
	        // from the portal.
	        case R.id.Menu_Settings: 
	        	Intent i5 = new Intent(getApplicationContext(), Settings.class);
    			// Closing all previous activities
    			i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(i5);
	    		finish();
	           break;
	           case R.id.Menu_Info: 
		        	// setFlags replaces the intent's flags instead of adding to them; on this new
		        	// intent the result is the same as addFlags.
		        	Intent i8 = new Intent(getApplicationContext(), Impressum.class);
		        	// Closing all previous activities
		        	i8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		        	startActivity(i8);
		    		finish();
		           break;
	           case R.id.Menu_Logout: 
		        	Intent i6 = new Intent(getApplicationContext(), LogoutActivity.class);
		        	// Closing all previous activities
		        	i6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		        	startActivity(i6);
		    		finish();
		           break;
	 
	            default: break;
	        }
	 
	        // Returns true for every item, unknown ones included, so the event counts as handled
	        // once super has seen it.
	        return true;
	    }
	 
	    @Override
	    public void onBackPressed()
	    {
	    	// Back does not return to the previous screen: super is never called, and the online
	    	// listing is brought forward while this screen finishes.
	    	Intent i = new Intent(getApplicationContext(), AllOnlineUserListing.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			startActivity(i);
			finish();
	    }
	    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profil);
        
        // Each list filled below stays empty if its request does not report success or its JSON
        // cannot be read, and its spinner then has no entries.
        List<String> Land = new ArrayList<String>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The three list requests and the owner request run synchronously within onCreate, before
        // any view is bound.
        JSONObject json = jParser.makeHttpRequest(CountryUrl, "GET", params);
        //Check your log cat for JSON reponse
        Log.d("Country List: ", json.toString());
 
        try {
            // Checking for SUCCESS TAG
            int success = json.getInt("success");
 
            // Only a success value of 1 fills the list; any other value leaves it empty without a
            // message.
            if (success == 1) {
                // Countries found
                // Getting Array of Countries
                datas = json.getJSONArray("Countries");
 
                // looping through All Countries
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject c = datas.getJSONObject(i);
                        
                    // Storing each json item in variable
                    String land = c.getString("land");
                    
                    // The response order is kept, so the spinner lists countries in the order the
                    // portal sends them.
                    Land.add(land);
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Same pattern as the country list, reading the pant field of each Pants entry into hose.
        List<String> hose = new ArrayList<String>();
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
        JSONObject json1 = jParser.makeHttpRequest(PantsUrl, "GET", params1);
        //Check your log cat for JSON reponse
        Log.d("Pant List: ", json1.toString());
 
        try {
            // Checking for SUCCESS TAG
            int success = json1.getInt("success");
 
            if (success == 1) {
                // Pants found
                // Getting Array of Pants
                datas = json1.getJSONArray("Pants");
 
                // looping through All Pants
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject c = datas.getJSONObject(i);
                        
                    // Storing each json item in variable
                    String hosen = c.getString("pant");
                                        
                    hose.add(hosen);
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Same pattern again, reading the size field of each Size entry.
        List<String> size = new ArrayList<String>();
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
        JSONObject json2 = jParser.makeHttpRequest(SizeUrl, "GET", params2);
        //Check your log cat for JSON reponse
        Log.d("Size List: ", json2.toString());
 
        try {
            // Checking for SUCCESS TAG
            int success = json2.getInt("success");
 
            if (success == 1) {
                // Sizes found
                // Getting Array of Sizes
                datas = json2.getJSONArray("Size");
 
                // looping through All Sizes
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject c = datas.getJSONObject(i);
                        
                    // Storing each json item in variable
                    String gross = c.getString("size");
                                        
                    size.add(gross);
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
                     
        //Lese Userdaten
        owner = new HashMap<String, String>();
        // The local database supplies the signed-in user's uid, which is the id parameter for this
        // request and for the save and delete posts.
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
	    String userkey = user.get("uid");
	    
	    List<NameValuePair> params3 = new ArrayList<NameValuePair>();
        params3.add(new BasicNameValuePair("id", userkey));
        // GET with the uid as id; a successful answer carries an Owner array.
        JSONObject json3 = jParser.makeHttpRequest(OwnerUrl, "GET", params3);
        //Check your log cat for JSON reponse
        Log.d("Owner Data: ", json3.toString());
 
        try {
            // Checking for SUCCESS TAG
            int success = json3.getInt("success");
 
            if (success == 1) {
                // owner found
                // Getting Array of Owner data
                datas = json3.getJSONArray("Owner");
 
                // looping through All Owner entries
                for (int i = 0; i < datas.length(); i++) {
                    // Each entry writes the same 15 keys, so if the array held several entries the
                    // last one would win.
                    JSONObject c = datas.getJSONObject(i);
                        
                    // Storing each json item in variable
                    String UserNick = c.getString("nick");
                    owner.put("nick", UserNick);
                    
                    String UserBirthday_tag = c.getString("geb_tag");
                    owner.put("geb_tag", UserBirthday_tag);
                    
                    String UserBirthday_monat = c.getString("geb_monat");
                    owner.put("geb_monat", UserBirthday_monat);
                    
                    String UserBirthday_jahr = c.getString("geb_jahr");
                    owner.put("geb_jahr", UserBirthday_jahr);
                    
                    String UserCity = c.getString("stadt");
                    owner.put("stadt", UserCity);
                    
                    String UserCountry = c.getString("land");
                    owner.put("land", UserCountry);
                    
                    String UserOrientation = c.getString("sex");
                    owner.put("sex", UserOrientation);
                    
                    String UserRelation = c.getString("bezi");
                    owner.put("bezi", UserRelation);
                    
                    String UserSize = c.getString("size");
                    owner.put("size", UserSize);
                    
                    String UserPants = c.getString("hose");
                    owner.put("hose", UserPants);
                    
                    String UserHead = c.getString("head");
                    owner.put("head", UserHead);
                    
                    String UserMail = c.getString("email");
                    owner.put("email", UserMail);
                    
                    String UserGPS = c.getString("gps");
                    owner.put("gps", UserGPS);
                    
                    String UserNotify = c.getString("klingel");
                    owner.put("klingel", UserNotify);
                    
                    String UserClaps = c.getString("klaps");
                    owner.put("klaps", UserClaps);
                } 
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This check must come before binding, because setCurrentDateOnView and the checkbox setup
        // parse owner values as integers.
        if (owner.isEmpty()) {
            // the portal gave no owner data (e.g. an unknown user): nothing to show or edit
            finish();
            return;
        }
        TextView USERnick = (TextView) findViewById(R.id.textView2);
        EditText USERcity = (EditText) findViewById(R.id.editText4);
        EditText USERhead = (EditText) findViewById(R.id.editText3);
        EditText USERmail = (EditText) findViewById(R.id.editText2);
        
        // Nick is only displayed and is not among the pairs that save sends.
        USERnick.setText(owner.get("nick"));
        USERcity.setText(owner.get("stadt"));
        USERhead.setText(owner.get("head"));
        USERmail.setText(owner.get("email"));
        
        CheckBox GpsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        // gps is stored inverted: 0 checks the box and 1 clears it, matching the click listener
        // below. parseInt needs a plain integer string here.
        if (Integer.parseInt(owner.get("gps")) == 0) { GpsCheckBox.setChecked(true); }
        else { GpsCheckBox.setChecked(false); }

        CheckBox NotifyCheckBox = (CheckBox) findViewById(R.id.checkBox2);
        // klingel uses the same inverted rule as gps, where 0 checks the box.
        if (Integer.parseInt(owner.get("klingel")) == 0) { NotifyCheckBox.setChecked(true); }
        else { NotifyCheckBox.setChecked(false); }
        
        CheckBox KlapsCheckBox = (CheckBox) findViewById(R.id.checkBox3);
        // klaps is the opposite of the two above: 1 checks the box and 0 clears it.
        if (Integer.parseInt(owner.get("klaps")) == 1) { KlapsCheckBox.setChecked(true); }
        else { KlapsCheckBox.setChecked(false); }

        
        // Country, size and pants spinners show the portal lists, while sex and bezi show the
        // fixed lists below; all five are later preselected from the stored owner values.
        Spinner Countryspinner = (Spinner) findViewById(R.id.spinner2);
        Spinner Sexspinner = (Spinner) findViewById(R.id.spinner3);
        Spinner Bezispinner = (Spinner) findViewById(R.id.spinner4);
        Spinner Sizespinner = (Spinner) findViewById(R.id.spinner5);
        Spinner Hosenspinner = (Spinner) findViewById(R.id.spinner6);

        // Spinner click listener
        Countryspinner.setOnItemSelectedListener(this);

        // Bezi
        List<String> bezi = new ArrayList<String>();
        // A stored bezi value is matched against these exact strings to preselect the spinner, and
        // the chosen string is sent back unchanged, so a stored value that differs from all four
        // is not found by getPosition.
        bezi.add("not specified");
        bezi.add("I am single");
        bezi.add("I have a partner");
        bezi.add("I am married");

        // Same rule for sex: preselection and the saved value both use these exact texts.
        List<String> sex = new ArrayList<String>();
        sex.add("not specified");
        sex.add("gay");
        sex.add("bi");
        sex.add("hetero");
        
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Land);
        // Each adapter wraps its list directly, so spinner positions equal the list indexes that
        // getPosition returns below.
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sex);
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bezi);
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, size);
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hose);
 
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        Countryspinner.setAdapter(dataAdapter);
        Sexspinner.setAdapter(dataAdapter2);
        Bezispinner.setAdapter(dataAdapter3);
        Sizespinner.setAdapter(dataAdapter4);
        Hosenspinner.setAdapter(dataAdapter5);
        
        // display the stored birthday
        setCurrentDateOnView();
		// Listener
        btnChangeDate = (Button) findViewById(R.id.button3);
 
		// The first showDialog call with this id makes the activity create the dialog through
		// onCreateDialog, and later calls reuse that same dialog.
		btnChangeDate.setOnClickListener(new View.OnClickListener() {
 
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// showDialog is deprecated, hence the suppression on this method.
				showDialog(DATE_DIALOG_ID);
			}
 
		});
        
        // Save sends the whole owner map, so spinner, checkbox and date choices made earlier are
        // included even though only four text fields are read here.
        Button btnSave = (Button) findViewById(R.id.button2);
        // Listening to save button
        btnSave.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
        		// get Views
        		EditText RegUserCity = (EditText) findViewById(R.id.editText4);
        		EditText RegUserHead = (EditText) findViewById(R.id.editText3);
        		EditText RegUserMail = (EditText) findViewById(R.id.editText2);
        		// onCreate never fills editText1, so pass carries whatever the user typed there,
        		// possibly an empty string.
        		EditText RegUserPass = (EditText) findViewById(R.id.editText1);
 
        		// get Data from Views
    		    String REGUserPass = RegUserPass.getText().toString();
    		    String REGUserMail = RegUserMail.getText().toString();
    		    String REGUserHead = RegUserHead.getText().toString();
    		    String REGUserCity = RegUserCity.getText().toString();
    		    
    		    // Update HashMap data
    		    owner.put("pass", REGUserPass);
    		    owner.put("email", REGUserMail);
    		    owner.put("stadt", REGUserCity);
    		    owner.put("head", REGUserHead);
    		    
    		    // The uid is looked up again at click time instead of reusing the value read in
    		    // onCreate.
    		    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
    	        HashMap<String, String> user = db.getUserDetails();
    		    String userkey = user.get("uid"); 
    		    
    		    // Sixteen pairs: the id plus every editable owner field, with nick left out.
    		    List<NameValuePair> parasend = new ArrayList<NameValuePair>();
    		    parasend.add(new BasicNameValuePair("id", userkey));
    		    parasend.add(new BasicNameValuePair("klaps", owner.get("klaps")));
    		    parasend.add(new BasicNameValuePair("klingel", owner.get("klingel")));
    		    parasend.add(new BasicNameValuePair("gps", owner.get("gps")));
    		    parasend.add(new BasicNameValuePair("email", owner.get("email")));
    		    parasend.add(new BasicNameValuePair("head", owner.get("head")));
    		    parasend.add(new BasicNameValuePair("hose", owner.get("hose")));
    		    parasend.add(new BasicNameValuePair("size", owner.get("size")));
    		    parasend.add(new BasicNameValuePair("bezi", owner.get("bezi")));
    		    parasend.add(new BasicNameValuePair("sex", owner.get("sex")));
    		    parasend.add(new BasicNameValuePair("land", owner.get("land")));
    		    parasend.add(new BasicNameValuePair("stadt", owner.get("stadt")));
                parasend.add(new BasicNameValuePair("geb_jahr", owner.get("geb_jahr")));
                parasend.add(new BasicNameValuePair("geb_monat", owner.get("geb_monat")));
                parasend.add(new BasicNameValuePair("geb_tag", owner.get("geb_tag")));
                parasend.add(new BasicNameValuePair("pass", owner.get("pass")));
                
                // the request runs off the UI thread; its answer is handled once it is there
                new AsyncTask<Void, Void, JSONObject>() {
                	// Runs on a background thread; parasend is complete before execute and is not
                	// changed afterwards.
                	protected JSONObject doInBackground(Void... none) {
                JSONObject json4 = jParser.makeHttpRequest(OwnerUpdateUrl, "POST", parasend);
                		return json4;
                	}
                	// Runs on the UI thread after the post returns, which is why toasts and
                	// starting an activity can happen here.
                	protected void onPostExecute(JSONObject json4) {
                //Check your log cat for JSON reponse
                Log.d("Owner Data Update: ", json4.toString());
     
                try {
                    // Checking for SUCCESS TAG
                    int success = json4.getInt("success");
     
                    // On success the screen is reopened with CLEAR_TOP alone, which recreates it
                    // and reloads the saved profile from the portal.
                    if (success == 1) {
                        // Update Success
                    	Toast.makeText(getBaseContext(), "Data Updated!", Toast.LENGTH_SHORT).show();
                    	Log.d("Owner Data Update: ", "SUCCESS!");
                    	// Launch the Settings screen
    		        	Intent i15 = new Intent(getApplicationContext(), Settings.class);
    		        	// Closing all the Activities
    		        	i15.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    		        	startActivity(i15);
    		    		finish();
                    }
                    // A success value other than 1 or 0 shows nothing, while a missing or
                    // unreadable success field goes to the catch below.
                    if (success == 0) {
                        // Update Failed
                    	Toast.makeText(getBaseContext(), "Data Update failed!", Toast.LENGTH_SHORT).show();
                    	Log.d("Owner Data Update: ", "FAILED!");
                    }
                } catch (JSONException e) {
                    // A JSON error is logged and reported with the same failure toast as success
                    // 0.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Data Update failed!", Toast.LENGTH_SHORT).show();
                }
                	}
                }.execute();
            }
 
        });
        
        // Opens the picture settings and finishes this screen, so edits held only in owner are not
        // sent.
        Button btnPic = (Button) findViewById(R.id.button1);
        // Listening to pictures button
        btnPic.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
            	// Launch the Pics screen
            	Intent ipic = new Intent(getApplicationContext(), SettingsPics.class);
            	// Closing all the Activities
            	ipic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
            	startActivity(ipic);
        		finish();
            }
        });
        // Delete profile click event
        TextView USERdel = (TextView) findViewById(R.id.textView14);
        // The delete text asks for confirmation first; setCancelable(false) means the dialog
        // closes only through YES or NO.
        USERdel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        		// set title
				alertDialogBuilder.setTitle("Delete Profil?");
				// set dialog message
				alertDialogBuilder
					.setMessage("If YES all your data will be gone!")
					.setCancelable(false)
					.setPositiveButton("YES",new DialogInterface.OnClickListener() {
						// YES posts only the user id to the delete endpoint, on a background
						// thread.
						public void onClick(DialogInterface dialog,int id) {
							// delete profile
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							HashMap<String, String> user = db.getUserDetails();
						    String userkey = user.get("uid"); 
						    
						    List<NameValuePair> parasende = new ArrayList<NameValuePair>();
					        parasende.add(new BasicNameValuePair("id", userkey));
					        
					        // the request runs off the UI thread; its answer is handled once it is there
					        new AsyncTask<Void, Void, JSONObject>() {
					        	protected JSONObject doInBackground(Void... none) {
					        JSONObject json5 = jParser.makeHttpRequest(OwnerDelProfilUrl, "POST", parasende);
					        		return json5;
					        	}
					        	protected void onPostExecute(JSONObject json5) {
					        //Check your log cat for JSON reponse
					        Log.d("Owner Profile delete: ", json5.toString());
					 
					        // Starting at 0 means a response without a readable success field is
					        // treated like a failure and does not leave the screen.
					        int success = 0;
							try {
								// Checking for SUCCESS TAG
								success = json5.getInt("success");
							
								if (success == 1) {
									// Delete Success
									Toast.makeText(getBaseContext(), "Profil deleted!", Toast.LENGTH_SHORT).show();
									Log.d("Owner Profil delete: ", "SUCCESS!");
									//Logout
									UserFunctions userFunction = new UserFunctions();
									userFunction.logoutUser(getApplicationContext());
								}
								if (success == 0) {
										// Delete Failed
										Toast.makeText(getBaseContext(), "Profil delete failed!", Toast.LENGTH_SHORT).show();
										Log.d("Owner Profil delete: ", "FAILED!");
								}
					        } catch (JSONException e) {
					        	e.printStackTrace();
					        }
					        // Navigation sits outside the try, so it happens only once success has
					        // been read as 1.
					        if (success == 1) {
								// Launch start screen
								Intent inti = new Intent(getApplicationContext(), Midevo.class);
								// Closing all the Activities
								inti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
								startActivity(inti);
								finish();
							}
							// The dialog is cancelled in every outcome, after the result has been
							// handled.
							dialog.cancel();
					        	}
					        }.execute();
						}
					  })
					.setNegativeButton("NO",new DialogInterface.OnClickListener() {
						// NO only closes the dialog; nothing is sent.
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
        	}
        });
        
        //Land listener
        @SuppressWarnings("unchecked")
		ArrayAdapter<String> myAdap = (ArrayAdapter<String>) Countryspinner.getAdapter(); //cast to an ArrayAdapter
 
        // getPosition returns the index of the stored land string in the country list, or -1 when
        // the string is not in the list.
        int spinnerPosition = myAdap.getPosition(owner.get("land"));
 
        //set the default according to value
        Countryspinner.setSelection(spinnerPosition);
 
        // This listener replaces the activity registered earlier, and each selection writes the
        // chosen country text into owner, so save sends a value taken from the list.
        Countryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 String item = parent.getItemAtPosition(position).toString();
                 owner.put("land", item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
      //Orientation listener
        @SuppressWarnings("unchecked")
		ArrayAdapter<String> myAdap2 = (ArrayAdapter<String>) Sexspinner.getAdapter(); //cast to an ArrayAdapter
 
        // Same preselect-and-write-back pattern for sex, matched against the fixed list.
        int spinnerPosition2 = myAdap2.getPosition(owner.get("sex"));
 
        //set the default according to value
        Sexspinner.setSelection(spinnerPosition2);
 
        Sexspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 String item = parent.getItemAtPosition(position).toString();
                 owner.put("sex", item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
      //Bezi listener
        @SuppressWarnings("unchecked")
		ArrayAdapter<String> myAdap3 = (ArrayAdapter<String>) Bezispinner.getAdapter(); //cast to an ArrayAdapter
 
        // Same pattern for bezi, matched against the fixed list.
        int spinnerPosition3 = myAdap3.getPosition(owner.get("bezi"));
 
        //set the default according to value
        Bezispinner.setSelection(spinnerPosition3);
 
        Bezispinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 String item = parent.getItemAtPosition(position).toString();
                 owner.put("bezi", item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
      //Size listener
        @SuppressWarnings("unchecked")
		ArrayAdapter<String> myAdap4 = (ArrayAdapter<String>) Sizespinner.getAdapter(); //cast to an ArrayAdapter
 
        // Same pattern for size, matched against the portal list.
        int spinnerPosition4 = myAdap4.getPosition(owner.get("size"));
 
        //set the default according to value
        Sizespinner.setSelection(spinnerPosition4);
 
        Sizespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 String item = parent.getItemAtPosition(position).toString();
                 owner.put("size", item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
      //Pants listener
        @SuppressWarnings("unchecked")
		ArrayAdapter<String> myAdap5 = (ArrayAdapter<String>) Hosenspinner.getAdapter(); //cast to an ArrayAdapter
 
        // Same pattern for hose, matched against the portal pants list.
        int spinnerPosition5 = myAdap5.getPosition(owner.get("hose"));
 
        //set the default according to value
        Hosenspinner.setSelection(spinnerPosition5);
 
        Hosenspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 String item = parent.getItemAtPosition(position).toString();
                 owner.put("hose", item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        // OnClickListener gps
        GpsCheckBox.setOnClickListener(new View.OnClickListener(){
    		// Reads the state after the click has toggled it.
    		public void onClick(final View v){
    			boolean checked = ((CheckBox) v).isChecked();
    			// Checked maps to 0, as in onCreate; the value is also copied into
    			// selectUser.gpsLocation at once, before any save, and is read the next time the
    			// options menu is built.
    			if (checked) { owner.put("gps", "0"); selectUser.gpsLocation = 0; }
    			else { owner.put("gps", "1"); selectUser.gpsLocation = 1; }
    		}
    	});
        
        // OnClickListener notify
        NotifyCheckBox.setOnClickListener(new View.OnClickListener(){
    		public void onClick(final View v){
    			boolean checked = ((CheckBox) v).isChecked();
    			// Same inverted mapping as gps, but only owner changes.
    			if (checked) { owner.put("klingel", "0");}
    			else { owner.put("klingel", "1"); }
    		}
    	});
        
        // OnClickListener clicks
        KlapsCheckBox.setOnClickListener(new View.OnClickListener(){
    		public void onClick(final View v){
    			boolean checked = ((CheckBox) v).isChecked();
    			// klaps maps directly: checked is 1.
    			if (checked) { owner.put("klaps", "1");}
    			else { owner.put("klaps", "0"); }
    		}
    	});
        
    }
    
	/**
	 * Called by the framework for showDialog; the picker starts at the year, month and day fields
	 * as they stand when the dialog is first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	  switch (id) {
	  // With any other id the method falls through and returns null.
	  case DATE_DIALOG_ID:
	     // date picker preset with the stored birthday
	     return new DatePickerDialog(this, datePickerListener, 
	                       year, month,day);
	  }
	return null;
	}
	 
	/**
	 * Keeps the fields, owner and the text view in step with the picked date.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener 
                = new DatePickerDialog.OnDateSetListener() {
 
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			
			// The month is stored as the picker gives it, zero-based: picking 31 December 1985
			// stores geb_jahr 1985, geb_monat 11 and geb_tag 31, and the view shows 12-31-1985.
			year = selectedYear;
			 owner.put("geb_jahr", Integer.toString(year));
			month = selectedMonth;
			 owner.put("geb_monat", Integer.toString(month));
			day = selectedDay;
			 owner.put("geb_tag", Integer.toString(day));
			// set selected date into textview
			tvDisplayDate.setText(new StringBuilder().append(month + 1)
			   .append("-").append(day).append("-").append(year)
			   .append(" "));
 
		}
	};
 
	// display stored birthday (month is stored zero-based)
	public void setCurrentDateOnView() {
 
		// Must run after owner is filled, because it parses the three birthday keys as integers;
		// onCreate calls it only after the empty-owner check.
		tvDisplayDate = (TextView) findViewById(R.id.textView3a);
 
		// Example: geb_jahr 1990, geb_monat 2 and geb_tag 5 set the fields to 1990, 2 and 5, and
		// the view shows 3-5-1990 followed by a space.
		year = Integer.parseInt(owner.get("geb_jahr"));
		month = Integer.parseInt(owner.get("geb_monat"));
		day = Integer.parseInt(owner.get("geb_tag"));
		// set stored date into textview
		tvDisplayDate.setText(new StringBuilder().append(month + 1).append("-").append(day).append("-").append(year).append(" "));
 
	}
	
	/**
	 * Empty: country changes are handled by the anonymous listener installed in onCreate, which
	 * replaces this one.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
        
	}
 
	/**
	 * Nothing in owner changes when the selection is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
    
}
