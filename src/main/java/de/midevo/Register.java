/*
 * Shows a registration form, loads the country list for its spinner from the server, and sends the
 * completed form back to the server. The listeners on the spinner, the checkbox and the date
 * dialog write into the shared owner map and the year/month/day fields as the user edits.
 * buttonRegister then copies the text fields into the same map and posts it. On success it stores
 * the new user locally and returns to LoginActivity. setCurrentDateOnView must run before the date
 * dialog opens, because the dialog reads its start date and upper limit from the fields that
 * method sets.
 */
package de.midevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity  {
	
	private WebView browser;	
	// Registrierungsdaten
	HashMap<String,String> owner;
	JSONParser2 jParser = new JSONParser2();
	// Laenderliste vom Server
	JSONArray datas = null;	
	/**
	 * OwnerSetUrl receives the POST in buttonRegister, and CountryUrl answers the GET made in
	 * onCreate.
	 */
	private static String OwnerSetUrl = "https://www.app-backend.example/APP/app_set_new_owner_data.php";
	private static String CountryUrl = "http://www.app-backend.example/APP/get_countries.php";
	private static String url = "http://www.app-backend.example/APP/app_impress.php";
	
	// Date Stuff
	private TextView tvDisplayDate;
	private Button btnChangeDate;	
	/**
	 * These fields hold the birth date being edited, with month zero-based as in Calendar.
	 * setCurrentDateOnView sets them first, and the date picker's listener overwrites them later.
	 */
	private int year;
	private int month;
	private int day; 
	/**
	 * showDialog passes this id, and onCreateDialog matches it in its switch to build the date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 999;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Im Speicher halten
		owner = new HashMap<String, String>();
		// init defaults
		owner.put("land","Deutschland");
		// Link zu Impressum
		TextView txt = (TextView) this.findViewById(R.id.textView2);
		txt.setPaintFlags(txt.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent imp = new Intent(getApplicationContext(),ImpressumOut.class);
				startActivity(imp);                
			}
		});

		// Country names are collected in the order the server returns them. The list stays empty
		// if success is not 1, and the spinner is then empty too.
		List<String> Land = new ArrayList<String>();
		// Countrys holen
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		// The request runs inside onCreate itself, so the form is set up only after the response
		// has been parsed; no parameters are sent.
		JSONObject json = jParser.makeHttpRequest(CountryUrl, "GET", params);
		// Log complete country list response
		Log.d("Country List: ", json.toString());

		try {
				if (json.getInt("success") == 1) {
					datas = json.getJSONArray("Countries");
					// looping through all countries
					for (int i = 0; i < datas.length(); i++) {
						JSONObject line = datas.getJSONObject(i);
						String land = line.getString("land");  
		        		Land.add(land);
					}
		        	
				// Ende Schleife
				}
			}
		// Ende Error Catch	
		catch (JSONException e) {
				// A JSONException ends the loop early, and the spinner keeps only the countries
				// read before it.
				e.printStackTrace();
			}
		// Ende

		// Country Spinner
        final Spinner Countryspinner = (Spinner) findViewById(R.id.spinner2);
        final CheckBox AgreeCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        // Spinner an ein ArrayAdapter binden
    
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, Land);
        // Ausklappmenu formatieren
        countryAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        // den Adapter zum Spinner hinzufügen
        Countryspinner.setAdapter(countryAdapter); 
        // SPinner Event
        Countryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString() ;
                // Android reports the initial selection too, so a non-empty list replaces the
                // "Deutschland" default with its first entry; with an empty list the default
                // stays.
                owner.put("land", item);
            }         
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        
        
        // _----------- Agree Checkbox -------------------
        
        AgreeCheckBox.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View v) {
      	    // The "agree" key is written only when the box is clicked. If the user never touches
      	    // it, the map has no "agree" entry and the request carries null for that field.
      	    if (((CheckBox) v).isChecked()) {
      	      owner.put("agree","1");
      	    }
      	    else {
                owner.put("agree","0");
            }
      	  }
      	});
	 // ============= Geburtstag =========== 
		
	// EVENT QUEUE
	this.setCurrentDateOnView();
	// DATEPICK
	btnChangeDate = (Button) findViewById(R.id.button3);
	btnChangeDate.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first showDialog call with this id builds the dialog through onCreateDialog.
			showDialog(DATE_DIALOG_ID);
		}
	});
	// ENDE EVENTS
		
	}
	
	
	public void buttonRegister(View view) {
		// Eingabe holen
		EditText RegUserNick = (EditText) findViewById(R.id.EditText03);
		EditText RegUserPass = (EditText) findViewById(R.id.EditText01);
		EditText RegUserMail = (EditText) findViewById(R.id.EditText02);
		EditText RegUserCity = (EditText) findViewById(R.id.EditText04); 
		// This is the same TextView as tvDisplayDate, so the birth value is the formatted date
		// with its trailing space, such as "5.3.Y " for day 5, month index 2 and year Y.
		TextView RegUserGeb = (TextView) findViewById(R.id.textView3a);
		
		String REGUserPass = RegUserPass.getText().toString();
		String REGUserMail = RegUserMail.getText().toString();
		String REGUserNick = RegUserNick.getText().toString();
		String REGUserCity = RegUserCity.getText().toString();
		String REGUserGeb = RegUserGeb.getText().toString();
		
		owner.put("pass", REGUserPass);
		owner.put("email", REGUserMail);
		owner.put("stadt",REGUserCity);
		owner.put("nick",REGUserNick);
		owner.put("birth", REGUserGeb);
		
		// List Parameter zum senden
		List<NameValuePair> parasend = new ArrayList<NameValuePair>();
		// Every field comes from owner, so "land" and "agree" carry whatever the spinner and
		// checkbox listeners last stored.
		parasend.add(new BasicNameValuePair("nick", owner.get("nick")));
		parasend.add(new BasicNameValuePair("pass", owner.get("pass")));
		parasend.add(new BasicNameValuePair("email", owner.get("email")));
		parasend.add(new BasicNameValuePair("stadt", owner.get("stadt")));
		parasend.add(new BasicNameValuePair("land", owner.get("land")));
		parasend.add(new BasicNameValuePair("birth", owner.get("birth")));
		parasend.add(new BasicNameValuePair("agree", owner.get("agree")));
		
		// New Owner JSON Objekt
		JSONObject json4 = jParser.makeHttpRequest(OwnerSetUrl, "POST", parasend);
		// Log complete register response
		Log.d("New Owner set: ", json4.toString());
		// Rückgabe prüfen
		UserFunctions userFunction = new UserFunctions();
        try {
        	// A missing "success" or "message" key throws JSONException, which goes to the catch
        	// below without any toast.
        	int success = json4.getInt("success");
    		String antwort = json4.getString("message");
    	
		if (success == 1) {	
			// Registrierung erfolgreich: neuen User lokal speichern
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			// logoutUser runs before addUser, so its effect on local state comes before the new
			// user row is written. That row takes the nick and password, and its other columns are
			// filled with the fixed values shown.
			userFunction.logoutUser(getApplicationContext());
			db.addUser(owner.get("nick"), "", owner.get("pass"), "", "0","0","1");
			Toast.makeText(getBaseContext(), antwort, Toast.LENGTH_SHORT).show();
			Log.d("Owner set: ", antwort);
			// go back to login
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			// CLEAR_TOP together with SINGLE_TOP reuses a LoginActivity already in the task and
			// removes the activities above it; finish() then closes this screen.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);	    
			startActivity(i);	    
			finish();
			// Ende User set
		}
		
		// A success value other than 0 or 1 shows nothing to the user.
		if (success == 0) {	
			// Message ausgeben
			Toast.makeText(getBaseContext(), antwort, Toast.LENGTH_SHORT).show();
			Log.d("Owner set failes: ", antwort);
			// Ende User ges failes
		}	// Ende Web responce
			

     } 	// Ende JSON Parse
     catch (JSONException e) {
    	 e.printStackTrace();
     }

	} // Ende Register Button
	
	// Ende senden
	
	@Override
    public void onBackPressed() {
		// Back does not simply pop this screen: it returns to Midevo with the same clear-top flags
		// and finishes this activity.
		Intent start = new Intent(getApplicationContext(), Midevo.class);
		start.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);	    
		startActivity(start);
		finish();
    }
	
	
	// Date Pick Stuff
	
	@Override
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
		 
			switch (id) {
			case DATE_DIALOG_ID:
				// DatePicker mit limiten
				final Calendar c_max  = Calendar.getInstance();
				final Calendar c_min  = Calendar.getInstance();
				// Calendar is lenient, so day 0 of January 1920 rolls back to 31 December 1919,
				// and that becomes the earliest date the picker allows.
				c_min.set(1920, 0, 0);
				// The upper limit is read from the fields when the dialog is created. Because a
				// managed dialog is built only once, this limit stays at the values from the first
				// opening, which by default is today minus 18 years.
				c_max.set(year, month, day);
				DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener, year, month, day);
				dpd.getDatePicker().setMaxDate(c_max.getTimeInMillis());
				dpd.getDatePicker().setMinDate(c_min.getTimeInMillis());
				return dpd;
				
		 
			}
			// An id other than DATE_DIALOG_ID falls through to here and returns null.
			return dialog;
		 
		}
		 
		private DatePickerDialog.OnDateSetListener datePickerListener 
                    = new DatePickerDialog.OnDateSetListener() {
		 
				// when dialog box is closed, below method will be called.
				@Override
				public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
					// The fields are updated before the text so that the display and the next
					// dialog use the same date. Month is shown plus one, so selectedMonth 2 is
					// displayed as 3.
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
		 
					// set selected date into textview
					tvDisplayDate.setText(new StringBuilder().append(day)
					   .append(".").append(month + 1).append(".").append(year).append(" "));
		 
					}
				};

		public void setCurrentDateOnView() {
	 
			tvDisplayDate = (TextView) findViewById(R.id.textView3a);
	 
			// default: today minus 18 years
			final Calendar c  = Calendar.getInstance();
			// The default is today's day and month in the year 18 years back. For example, day 14
			// of month index 5 in year Y gives "14.6.(Y-18) ", and this default also becomes the
			// dialog's upper limit.
			year = c.get(Calendar.YEAR)  - 18 ;
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
	 
			// set current date into textview
			tvDisplayDate.setText(new StringBuilder()
					// Month is 0 based, just add 1
				    .append(day).append(".").append(month + 1).append(".").append(year)
					.append(" "));
		}
	// Ende Date Pick Stuff
			
}
