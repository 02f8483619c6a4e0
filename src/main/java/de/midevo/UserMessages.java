/*
 * Shows the message thread between the logged-in user and one chosen user, and lets the user send
 * one of four "klaps" or answer an open friendship request. onCreateView reads the owner's id,
 * name and picture from DatabaseHandler and the other user's data from static getters on
 * UserDetailMenu, loads the images, wires the buttons and starts GetMessages. GetMessages fetches
 * the thread as JSON in the background, turns each message into a row map for one side of the
 * list, and records any open friendship request in the static selectUser.freundMsgId. Its
 * onPostExecute binds the rows to the ListView and, when that id is above zero, shows a dialog
 * whose answer is posted to the server before UserDetailMenu is started again. State is shared
 * through static members of selectUser and UserDetailMenu, which this fragment both reads and
 * resets.
 */
package de.midevo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.JSONParser2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class UserMessages extends Fragment {

	//// LIST-VIEW-STUFF :
	
	    // JSON ELEMENTS
	    private static final String KEY_SUCCESS = "success";
	    /**
	     * Keys read from each element of the JSON array; KEY_ONLINE names the array itself in the
	     * server reply.
	     */
	    static final String KEY_ONLINE = "user_messages"; // JSONArray-Name
	    static final String KEY_MSG_ID = "id";
	    static final String KEY_ZEIT = "zeit";
	    static final String KEY_NACHRICHT = "nachricht";
	    static final String KEY_ADDRESSAT = "adress";
	    static final String KEY_STATUS = "status";
	    /**
	     * Parsed with Integer.valueOf in GetMessages, so it must hold a number; 1 marks an open
	     * friendship request.
	     */
	    static final String KEY_FRIEND = "friend";  ////   anfrage-id ;   0 oder 1!!
	    static final String KEY_KLAPS = "klaps";
        
	    // VALUE-ELEMENTS
        static final String KEY_VON = "message_von";
        static final String KEY_AN = "message_an";
        static final String KEY_HEAD = "head";
        /**
         * GetMessages fills KEY_CONTENT_VON and KEY_CONTENT_AN with the message text for one side
         * and leaves the other empty; KEY_SEITE holds "0" or "1" to say which side the row belongs
         * to.
         */
        static final String KEY_CONTENT_VON = "content_von";
        static final String KEY_CONTENT_AN = "content_an";
        static final String KEY_SEITE = "seite";
        static final String KEY_KLAPS_STATUS = "klaps_status";

		/**
		 * One parser instance serves every GetMessages run started by this fragment.
		 */
		JSONParser2 jParser = new JSONParser2(); 
		
		// Server URLs
		private static String url = "https://www.app-server.example/APP/get_user_messages.php";
		/**
		 * Base URL for sending a klaps; a click appends the ticket from
		 * UserDetailMenu.getMESSAGE_TICKET() and "&klaps=N". Inside GetMessages a local variable
		 * with the same name hides this field.
		 */
		private static String Klaps = "https://www.app-server.example/APP/app_send_klaps.php?ticket=";
		/**
		 * Base URL for answering a friendship request; the request id and "&sel=1" (accept) or
		 * "&sel=0" (decline) are appended.
		 */
		private static String urlFriends= "https://www.app-server.example/APP/app_send_friend.php?id=";
        	
		
        /**
         * Holds the array from the latest successful load and is overwritten on each one.
         */
        JSONArray data = null;
      
        /**
         * Replaced by a new list on every successful load, so a reload never repeats rows; it is
         * filled on the background thread and only handed to the adapter in onPostExecute.
         */
        ArrayList<HashMap<String, String>> messageList;
        
        MessageAdapter adapter;
        ListView list;

		/**
		 * State of the klaps popup: 0 hidden, 1 shown; every klaps button sets it back to 0.
		 */
		int key=0;
        
        // ID des Eingeloggten Users
        String ownerId;
        // ID des ausgewählten Empfängers
        String showuserId;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View rootView = inflater.inflate(R.layout.user_messages, container, false);

                // The popup starts hidden, matching key == 0. freundMsgId is cleared so that an id
                // left from an earlier screen cannot open the friendship dialog before GetMessages
                // has looked for a new one.
                final Sliding popup = (Sliding)rootView.findViewById(R.id.sliding1);
                popup.setVisibility(Sliding.GONE);
                selectUser.freundMsgId=0;
                
                // The owner's picture, name and id are read from the locally stored user details
                // under the keys "pic", "name" and "uid"; ownerId is later sent as the "id"
                // parameter.
                DatabaseHandler db = new DatabaseHandler(getActivity()); 
				HashMap<String, String> userdata = db.getUserDetails();
				String uowner_image = userdata.get("pic");
				String ownerNick = userdata.get("name"); 
				ownerId=userdata.get("uid");
				  
				// The other user's id, nickname and picture come from static getters, so
				// UserDetailMenu must have set them before this fragment is created.
				showuserId= UserDetailMenu.getUSER_ID();
				String showuserNick= UserDetailMenu.getUSER_NICKNAME();
				String uuser_image= UserDetailMenu.getUSER_BILD(); 

				// Images for the four klaps buttons, in the same order as the numbers 1 to 4 that
				// each button sends.
				String urlKlaps1="http://www.app-server.example/APP/Po_klassik.jpg";
				String urlKlaps2="http://www.app-server.example/APP/Po_staub.jpg";
				String urlKlaps3="http://www.app-server.example/APP/Po_stock.jpg";
				String urlKlaps4="http://www.app-server.example/APP/Po_kuss.jpg";
				
				
				// LOADING IMAGES
				ImageView owner_image = (ImageView) rootView.findViewById(R.id.owner_image);
				ImageView thumb_image = (ImageView) rootView.findViewById(R.id.user_image);
				Button User_Menu = (Button) rootView.findViewById(R.id.user_menu);
				
				ImageButton Klaps1 = (ImageButton) rootView.findViewById(R.id.list_claps_1); 
				ImageButton Klaps2 = (ImageButton) rootView.findViewById(R.id.list_claps_2); 
				ImageButton Klaps3 = (ImageButton) rootView.findViewById(R.id.list_claps_3); 
				ImageButton Klaps4 = (ImageButton)rootView.findViewById(R.id.list_claps_4); 
				
				
				// One loader serves the two profile pictures and a second one serves the four
				// klaps images.
				ImageLoaderFull bildLoader = new ImageLoaderFull(rootView.getContext());
				bildLoader.DisplayImage(uuser_image, thumb_image);
				bildLoader.DisplayImage(uowner_image, owner_image);
				ImageLoaderFull klapsLoader = new ImageLoaderFull(rootView.getContext());
				klapsLoader.DisplayImage(urlKlaps1, Klaps1);
				klapsLoader.DisplayImage(urlKlaps2, Klaps2);
				klapsLoader.DisplayImage(urlKlaps3, Klaps3);
				klapsLoader.DisplayImage(urlKlaps4, Klaps4);
				
				TextView Receiver = (TextView)rootView.findViewById(R.id.receiver);
				TextView Owner = (TextView)rootView.findViewById(R.id.owner);
				Receiver.setText(showuserNick);
				Owner.setText(ownerNick);
				// KLAPS_ALLOWED must hold an integer string, or parseInt throws. "0" hides the
				// menu button, so no klaps can be sent; any other number shows it.
				int klapperlaps =Integer.parseInt(UserDetailMenu.getKLAPS_ALLOWED());
				if (klapperlaps==0){
					User_Menu.setVisibility(View.INVISIBLE);
				}
				else{
					User_Menu.setVisibility(View.VISIBLE);
				}

				// The list starts empty, and it stays empty if the first load does not report
				// success == 1.
				selectUser.newMessage=0;
				messageList = new ArrayList<HashMap<String, String>>();
				list = (ListView) rootView.findViewById(R.id.messagelist);
				new GetMessages().execute();
				// The static field is pointed at this screen's input box so that other classes can
				// reach it.
				selectUser.messageText = (EditText) rootView.findViewById(R.id.messageText);
				

				User_Menu.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						// Each click flips the popup between shown and hidden and swaps the button
						// text between "X" and "SEND CLAPS".
						if(key==0){
							key=1;
							popup.setVisibility(Sliding.VISIBLE);
							User_Menu.setText("X");

						}
						else if(key==1){
							key=0;
							popup.setVisibility(Sliding.GONE);
							User_Menu.setText("SEND CLAPS");
						}
						
						
					}
				});

				// The four klaps handlers differ only in the number sent. Each one closes the
				// popup, posts the klaps, blocks further klaps and reloads the thread.
				Klaps1.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						key=0;
						popup.setVisibility(Sliding.GONE);
						User_Menu.setText("SEND CLAPS");
						
						// PHP-upload
						
						HttpClient httpclient = new DefaultHttpClient();
						// The URL is built on the UI thread at click time; for example, a ticket
						// "T" gives "...?ticket=T&klaps=1".
						HttpPost httppost = new HttpPost(Klaps+UserDetailMenu.getMESSAGE_TICKET()+ "&klaps=1");
						Log.d("Http KLAPS-ticket MIDEVO:", UserDetailMenu.getMESSAGE_TICKET());
						// the request runs off the UI thread
						new AsyncTask<Void, Void, Void>() {
							// Network errors are caught and dropped, so the click handler carries
							// on the same way whether or not the server was reached.
							protected Void doInBackground(Void... none) {
						try {
							// This is getting the response from the server
							HttpResponse response = httpclient.execute(httppost);
							Log.d("Http KLAPS-Response from MIDEVO:", response.toString());
					
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
								return null;
							}
						}.execute();
						// These steps run as soon as the task is queued, without waiting for its
						// reply. KLAPS_ALLOWED becomes "0" and the button is hidden. GetMessages
						// starts at once and runs independently of the post.
						UserDetailMenu.setKLAPS_ALLOWED("0");
						User_Menu.setVisibility(View.INVISIBLE);
						new GetMessages().execute();
					}

				});
				// Same flow as Klaps1, sending klaps=2.
				Klaps2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						key=0;
						popup.setVisibility(Sliding.GONE);
						User_Menu.setText("SEND CLAPS");
						
						// KLAPS-upload
						
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(Klaps+UserDetailMenu.getMESSAGE_TICKET()+ "&klaps=2");
						Log.d("Http KLAPS-ticket MIDEVO:", UserDetailMenu.getMESSAGE_TICKET());
						// the request runs off the UI thread
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... none) {
						try {
							// This is getting the response from the server
							HttpResponse response = httpclient.execute(httppost);
							Log.d("Http KLAPS-Response from MIDEVO:", response.toString());
					
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
								return null;
							}
						}.execute();
						UserDetailMenu.setKLAPS_ALLOWED("0");
						User_Menu.setVisibility(View.INVISIBLE);
						new GetMessages().execute();
						
					}

				});
				// Same flow as Klaps1, sending klaps=3.
				Klaps3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						key=0;
						popup.setVisibility(Sliding.GONE);
						User_Menu.setText("SEND CLAPS");

						// KLAPS-Upload
						
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(Klaps+UserDetailMenu.getMESSAGE_TICKET()+ "&klaps=3");
						Log.d("Http KLAPS-ticket MIDEVO:", UserDetailMenu.getMESSAGE_TICKET());
						// the request runs off the UI thread
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... none) {
						try {
							// This is getting the response from the server
							HttpResponse response = httpclient.execute(httppost);
							Log.d("Http KLAPS-Response from MIDEVO:", response.toString());
					
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
								return null;
							}
						}.execute();
						
						UserDetailMenu.setKLAPS_ALLOWED("0");
						User_Menu.setVisibility(View.INVISIBLE);
						new GetMessages().execute();
					}

				});
				// Same flow as Klaps1, sending klaps=4.
				Klaps4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						key=0;
						popup.setVisibility(Sliding.GONE);
						User_Menu.setText("SEND CLAPS");

						// KLAPS-Upload

						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(Klaps+UserDetailMenu.getMESSAGE_TICKET()+ "&klaps=4");
						Log.d("Http KLAPS-ticket MIDEVO:", UserDetailMenu.getMESSAGE_TICKET());
						// the request runs off the UI thread
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... none) {
						try {
							// This is getting the response from the server
							HttpResponse response = httpclient.execute(httppost);
							Log.d("Http KLAPS-Response from MIDEVO:", response.toString());
					
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
								return null;
							}
						}.execute();
						
						UserDetailMenu.setKLAPS_ALLOWED("0");
						User_Menu.setVisibility(View.INVISIBLE);
						new GetMessages().execute();
					}

							});


		return rootView;
	}
	
	
	
	/**
	 * Loads the thread for ownerId and showuserId; its String parameters and result are not used,
	 * since doInBackground always returns null and the work goes into messageList and
	 * selectUser.freundMsgId.
	 */
	class GetMessages extends AsyncTask<String, String, String> {

	    @Override
	    protected String doInBackground(String... args) {
	        // Building Parameters
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // The server receives the owner as "id" and the other user as "user", both read from
	        // fields set in onCreateView.
	        params.add(new BasicNameValuePair("id", ownerId));
	        params.add(new BasicNameValuePair("user", showuserId));
	        
	        // CHOOSE getting JSON string from URL
	        JSONObject json = jParser.makeHttpRequest(url, "GET", params);
	        
	        // Check your log cat for JSON reponse
	        Log.d("Get Messages: ", json.toString());
	        
	        // Only success == 1 replaces the list. Any other value keeps the previous rows. A
	        // JSONException partway through keeps the rows that were parsed before it, in the new
	        // list.
	        try {
	            // Checking for SUCCESS TAG
	        	int success=0;
	            success = json.getInt(KEY_SUCCESS);

	            if (success == 1) {
	                // messages found
	                // Getting Array of Messages
	                data = json.getJSONArray(KEY_ONLINE);

	                // start a fresh list so a reload does not repeat the messages
	                messageList = new ArrayList<HashMap<String, String>>();
                   
	                // looping through All  
	                for(int i = 0; i < data.length(); i++){
	                  // Every element must carry all seven keys, or getString throws and the loop
	                  // stops at that element.
	                  JSONObject c = data.getJSONObject(i);
	                  

	                 // Storing each json item in variable
						String  MsgId = c.getString(KEY_MSG_ID);
      		            String Zeit = c.getString(KEY_ZEIT);
      		          	String Nachricht = c.getString(KEY_NACHRICHT);
      		          	String adressat = c.getString(KEY_ADDRESSAT);
      		          	String Status = c.getString(KEY_STATUS);
      		          	String Friend = c.getString(KEY_FRIEND);
      		          	String Klaps = c.getString(KEY_KLAPS);
      		          	
      		          	// "adress" decides the side of the row: 0 fills CONTENT_VON with SEITE
      		          	// "0", and 1 fills CONTENT_AN with SEITE "1". Any other value adds an
      		          	// empty map.
      		          	Integer	wechsler = Integer.valueOf(adressat);
      		          	Integer freundFrage = Integer.valueOf(Friend);
      		          	
      		          	// offene Freundschaftsanfrage ( == 1 ) an den Eingeloggten
      		          if(freundFrage==1  && wechsler ==1){
      		        	// FRAGE-ID der Aktuellen frage wird global gesetzt
      		        	Integer MessageId = Integer.valueOf(MsgId);
      		        	// For example, adress "1", friend "1" and id "57" set freundMsgId to 57.
      		        	// If several elements match, the last one wins.
      		        	selectUser.freundMsgId=MessageId;
      		          }
      		          	
      		          	// new HashMap
      		          	HashMap<String, String> visits = new HashMap<String, String>();
      		          		
      		          	// adding each child node to HashMap key => value
      		          	if(wechsler==0){
      		          	// Time and text are joined by a line break; for example, "12:00" and "Hi"
      		          	// become "12:00\nHi".
      		          	visits.put(KEY_CONTENT_VON, Zeit + "\n" + Nachricht);				
      		          	visits.put(KEY_CONTENT_AN, "");
      		          	visits.put(KEY_STATUS, Status); 
      		          	visits.put(KEY_FRIEND, Friend);
      		          	visits.put(KEY_KLAPS, Klaps); 
      		          	visits.put(KEY_SEITE, "0");
      		          	}
      		          	if(wechsler==1){
      		          		
      		          	visits.put(KEY_CONTENT_VON, "");
      		          	visits.put(KEY_CONTENT_AN,  Zeit + "\n" + Nachricht);
      		          	visits.put(KEY_STATUS, Status); 
      		          	visits.put(KEY_FRIEND, Friend);  
      		          	visits.put(KEY_KLAPS, Klaps);
      		          	visits.put(KEY_SEITE, "1");
      		          	}
      		          	
	                  // adding HashList to ArrayList
	                  messageList.add(visits);
	               }
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	 
	        return null;
	    }

	    // After completing background task show the messages
	    protected void onPostExecute(String file_url) {
	        // Updating parsed JSON data into ListView
	        if (getActivity() == null) {
	        	// the fragment has left its screen meanwhile
	        	return;
	        }
	        // onPostExecute already runs on the UI thread, and Activity.runOnUiThread runs the
	        // Runnable at once when called from that thread.
	        getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	                /**
	                 * Updating parsed JSON data into ListView
	                 * */
	            	adapter= new MessageAdapter(getActivity(), messageList);
	            	list.setAdapter(adapter);
	
	            	// Anchors the rows to the bottom of the ListView.
	            	list.setStackFromBottom(true);
	            	/**
	            	 * BESTÄTIGE FREUND 
	            	 * */
	          	  	if(selectUser.freundMsgId>0){

	            		// Create Dialog
	                	AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	                	
	                	// Shown only when the load that just finished, or an earlier one, left
	                	// freundMsgId above zero.
	                	alertDialog.setTitle("New friendship inquiry!");
	                	alertDialog.setMessage("Accept friendship with "+UserDetailMenu.getUSER_NICKNAME());

	 
	                	// "Yes" posts sel=1 for the stored request id and then reopens
	                	// UserDetailMenu once the reply arrives.
	                	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",
	                			new DialogInterface.OnClickListener() {
	 
	                				public void onClick(DialogInterface dialog, int which) {
	        							// PHP Freundschaft bestaetigen
                            	  
	        							HttpClient httpclient = new DefaultHttpClient();
	        							// The id is read when the button is clicked; for example,
	        							// 57 gives "...?id=57&sel=1".
	        							HttpPost httppost = new HttpPost(urlFriends+String.valueOf(selectUser.freundMsgId)+ "&sel=1");
	        							// the request runs off the UI thread; the screen reloads once it is answered
	        							new AsyncTask<Void, Void, Void>() {
	        								protected Void doInBackground(Void... none) {
	        							try {
	        								// This is getting the response from the server
	        								HttpResponse response = httpclient.execute(httppost);
	        								Log.d("Http Freund bestaetigt to MIDEVO:", response.toString());
	        						
	        							} catch (ClientProtocolException e) {
	        							} catch (IOException e) {
	        							}
	        									return null;
	        								}
	        								protected void onPostExecute(Void none) {
	        							// Cleared before the activity check, so the id is reset
	        							// even when the fragment has left its screen.
	        							selectUser.freundMsgId=0;
	        									if (getActivity() == null) {
	        										// the fragment has left its screen meanwhile
	        										return;
	        									}
                                    
	        							// UserDetailMenu is restarted with the same user data
	        							// taken from its static getters, plus "fragment" set to
	        							// "1". CLEAR_TOP closes the activities above it, so this
	        							// screen is rebuilt rather than stacked.
	        							Intent j = new Intent(getActivity(), UserDetailMenu.class);							
	        							j.putExtra("user_id", UserDetailMenu.getUSER_ID());
	        							j.putExtra("nickname", UserDetailMenu.getUSER_NICKNAME());
	        							j.putExtra("alter", UserDetailMenu.getUSER_ALTER());
	        							j.putExtra("ort", UserDetailMenu.getUSER_ORT());
	        							j.putExtra("land", UserDetailMenu.getUSER_LAND());
	        							j.putExtra("hose", UserDetailMenu.getUSER_HOSE());
	        							j.putExtra("size", UserDetailMenu.getUSER_SIZE());
	        							j.putExtra("sex", UserDetailMenu.getUSER_SEX());
	        							j.putExtra("bezi", UserDetailMenu.getUSER_BEZI());
	        							j.putExtra("headline", UserDetailMenu.getUSER_HEADLINE());
	        							j.putExtra("thumb_url", UserDetailMenu.getUSER_BILD());

	        							j.putExtra("fragment","1");

	        							j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Closing the Activities on top
	        							                							

	        							startActivity(j);
	        								}
	        							}.execute();

	                		}
	                			});
	 
	                	// "No" follows the same flow as "Yes" but posts sel=0.
	                	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No",
	                			new DialogInterface.OnClickListener() {
	 
									public void onClick(DialogInterface dialog,
	        				int which)
	                				{
	    							
	        							// PHP Freundschaft ablehnen
	                            	  
	        							HttpClient httpclient = new DefaultHttpClient();
	        							// For example, id 57 gives "...?id=57&sel=0".
	        							HttpPost httppost = new HttpPost(urlFriends+String.valueOf(selectUser.freundMsgId)+ "&sel=0");
	        							// the request runs off the UI thread; the screen reloads once it is answered
	        							new AsyncTask<Void, Void, Void>() {
	        								protected Void doInBackground(Void... none) {
	        							try {
	        								// This is getting the response from the server
	        								HttpResponse response = httpclient.execute(httppost);
	        								Log.d("Http Freund abgelehnt to MIDEVO:", response.toString());
	        						
	        							} catch (ClientProtocolException e) {
	        							} catch (IOException e) {
	        							}
	        									return null;
	        								}
	        								protected void onPostExecute(Void none) {
	        							selectUser.freundMsgId=0;
	        									if (getActivity() == null) {
	        										// the fragment has left its screen meanwhile
	        										return;
	        									}
                                    
	        							Intent j = new Intent(getActivity(), UserDetailMenu.class);							
	        							j.putExtra("user_id", UserDetailMenu.getUSER_ID());
	        							j.putExtra("nickname", UserDetailMenu.getUSER_NICKNAME());
	        							j.putExtra("alter", UserDetailMenu.getUSER_ALTER());
	        							j.putExtra("ort", UserDetailMenu.getUSER_ORT());
	        							j.putExtra("land", UserDetailMenu.getUSER_LAND());
	        							j.putExtra("hose", UserDetailMenu.getUSER_HOSE());
	        							j.putExtra("size", UserDetailMenu.getUSER_SIZE());
	        							j.putExtra("sex", UserDetailMenu.getUSER_SEX());
	        							j.putExtra("bezi", UserDetailMenu.getUSER_BEZI());
	        							j.putExtra("headline", UserDetailMenu.getUSER_HEADLINE());
	        							j.putExtra("thumb_url", UserDetailMenu.getUSER_BILD());

	        							j.putExtra("fragment","1");

	        							j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Closing the Activities on top
	        							                							

	        							startActivity(j);
	        								}
	        							}.execute();
	                				}
	                			});
	 
	                	
	                	// No cancel handling is set here, so freundMsgId is only reset after one
	                	// of the two answers has been posted.
	                	alertDialog.show();
	            		

	            	}
	            
	            	
	
	            }
	        });
	        

	    }
	    	
	}
}
