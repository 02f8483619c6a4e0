/*
 * Shows the friend list of a profile opened from UserDetailMenu, with that profile's nickname,
 * city and picture in a header, and lets the logged-in user start or end a friendship with it.
 * onCreateView reads the logged-in user's uid and name from DatabaseHandler and the viewed profile
 * from UserDetailMenu's static getters, wires the listeners, and starts the first GetFriends task.
 * Each GetFriends run fetches one page of friends as JSON, turns each entry into a string map, and
 * swaps a grown copy of the list into a new LazyAdapter on the UI thread. The scroll listener
 * starts the next page near the list's end while fewer rows are shown than the server's total, and
 * the loading and previousTotal fields keep it from starting another request until the list has
 * grown.
 */
package de.midevo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class UserFriends extends Fragment {
	
	// JSON Response node names
	private static final String KEY_SUCCESS = "success";
	/**
	 * These keys serve three roles: field names read from each JSON friend object, keys of the row
	 * maps handed to LazyAdapter, and extra names on the Intent that opens UserDetailMenu.
	 */
	static final String KEY_DATA_TOTAL = "total";
	static final String KEY_FRIENDS 	 = "friends";
    static final String KEY_ID           = "user_id";
    static final String KEY_USER_NICKNAME= "nickname";
    static final String KEY_USER_OLD   	 = "alter";
    static final String KEY_USER_ORT     = "ort";
    static final String KEY_USER_LAND    = "land";
    static final String KEY_USER_HOSE 	 = "hose";
    static final String KEY_USER_SIZE 	 = "size";
    static final String KEY_USER_SEX     = "sex";
    static final String KEY_USER_BEZI 	 = "bezi";
    static final String KEY_USER_HEAD 	 = "headline";
    static final String KEY_USER_PIC_URL = "thumb_url";
    static final String KEY_USER_LAST_ON = "last_on";
    static final String KEY_USER_ONLINE_STATUS = "on_status";
    static final String KEY_USER_MOBIL 	 = "mobil";
   
    /**
     * adapter and friendList are replaced together on every page load, and friendList always holds
     * every row fetched so far.
     */
    LazyAdapter adapter;
    ArrayList<HashMap<String,String>> friendList;
   
    ListView list;
    String freundBtnTxt;
    
    JSONParser2 jParser = new JSONParser2();
	/**
	 * Endpoint queried page by page by GetFriends; the two below get the ticket from
	 * UserDetailMenu appended as their id value.
	 */
	private static String url = "https://www.photo-portal.example/APP/get_user_friends.php";
	private static String FreundFrag = "https://www.photo-portal.example/APP/app_ask_friend.php?id=";
	private static String FreundEnd = "https://www.photo-portal.example/APP/app_end_friend.php?id=";
	/**
	 * Freunde is 1 when the viewed profile is already a friend and 0 when not; key is 0 while the
	 * confirmation popup is hidden and 1 while it is shown.
	 */
	int Freunde;
	int key = 0;
	
	String ownerId, ownernickname;
    JSONArray data = null;
    /**
     * Paging state shared by the scroll listener and GetFriends: current_page counts pages
     * requested, previousTotal is the row count when the last page arrived, totalData is the
     * server total from the latest response, and loading stays true from a request until the list
     * grows.
     */
    private int current_page = 0;
    private int visibleThreshold = 2; // remaining items before the list end that trigger loading the next page
    private int previousTotal = 0;
    private int totalData = 0;
    private boolean loading = true;
    String showuserNick;

		
	@Override		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.user_friends, container, false);
		
			//Taste Freundmachen freischalten oder verbergen
        	final Sliding popup = (Sliding) rootView.findViewById(R.id.sliding1);
        	// The confirmation popup starts hidden; User_Menu's click handler toggles it.
        	popup.setVisibility(View.GONE);

        	@SuppressWarnings("deprecation")
			DatabaseHandler ud = new DatabaseHandler(getActivity());
        	// ownerId goes into every friend query, and ownernickname keeps the user from opening
        	// their own profile from this list.
        	HashMap<String, String> userdata = ud.getUserDetails();
        	
        	ownerId 		= userdata.get("uid");
        	ownernickname 	= userdata.get("name");
        	
        	// Nickname of the profile being viewed; GetFriends sends it as friendNick so the
        	// server returns that profile's friends.
        	showuserNick = UserDetailMenu.getUSER_NICKNAME();
	        
        	final String unickname = UserDetailMenu.getUSER_NICKNAME();
	        String uort = UserDetailMenu.getUSER_ORT();
	        String uuser_image = UserDetailMenu.getUSER_BILD();
	           
	        TextView Nickname 	= (TextView) rootView.findViewById(R.id.nickname);
	        TextView Ort  		= (TextView) rootView.findViewById(R.id.ort);
	        ImageView thumb_image = (ImageView) rootView.findViewById(R.id.user_image);
	        final Button User_Menu = (Button) rootView.findViewById(R.id.user_menu);
	        Button Freundq = (Button) rootView.findViewById(R.id.button_friend);
	        final TextView DialogTxt	= (TextView) rootView.findViewById(R.id.text10);
	 		
	 		Nickname.setText(unickname);
	 		Ort.setText(uort);
	 		ImageLoader bildLoader = new ImageLoader(rootView.getContext());
			bildLoader.DisplayImage(uuser_image, thumb_image);	 	   
	        
	 		// Integer.parseInt throws NumberFormatException if getFRIENDS() returns null or
	 		// non-numeric text, so the view would not be created.
	 		Freunde = Integer.parseInt(UserDetailMenu.getFRIENDS());
	 		
	 		// freundBtnTxt is also the label restored when the popup closes; in the else branch
	 		// the button shows its layout label until then.
	 		if( Freunde == 1){
	 			freundBtnTxt = "END FRIENDS.";
	 			User_Menu.setText(freundBtnTxt);
	 			User_Menu.setVisibility(View.VISIBLE);
	 		}else{
	 			freundBtnTxt = "FRIENDSHIP"; 	 		
		        User_Menu.setVisibility(View.VISIBLE);
	 		}	
	 			       
	        
    	// The fragment object can outlive its view, so the list starts empty and the paging state
    	// below is cleared before the first fetch, making a recreated view begin again at page
    	// one.
    	friendList = new ArrayList<HashMap<String, String>>();    	
        list = (ListView) rootView.findViewById(R.id.list);
        
        //VARS NULLEN FÜR ERNEUTES ANZEIGEN
        current_page 	= 0;
        visibleThreshold= 2;
        previousTotal 	= 0;
        totalData 		= 0;
        loading = true;
        
        // Get User FRIENDS in Background Thread
        new GetFriends().execute();
                 
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
                 
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            }
         
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // While loading, the first callback that sees more rows than previousTotal marks
                // the page as arrived; the callback on an empty list (0 > 0 is false) leaves
                // loading true.
                if (loading){
                	if (totalItemCount > previousTotal){					
                        loading 	 = false;
                        previousTotal = totalItemCount;
                    }
                }
                
                // Example: totalItemCount 20, visibleItemCount 8 and firstVisibleItem 10 give 12
                // <= 12, so the next page is requested if totalData exceeds 20; once the row count
                // reaches totalData no more requests start.
                if (!loading 
                		&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                		&& totalItemCount < totalData) {
                	
                	new GetFriends().execute();
                    // Setting loading right after execute stops later scroll callbacks from
                    // starting another page before this one's rows arrive.
                    loading = true;
                }
            }
        });
         
        
        
        // Launching new screen on Selecting Single ListItem
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    
				// getChildAt takes an index among the rows on screen, so the first visible
				// position is subtracted: position 15 with first visible 12 gives child 3. Every
				// value is the text the row displays, not the raw JSON value.
				TextView txt 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.id);
				String UserId	= txt.getText().toString();
				
				TextView UNICK 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.nickname);
				String UserNickname	= UNICK.getText().toString();
				
				TextView UOLD 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.old);
				String UserOld	= UOLD.getText().toString();
				
				TextView UORT 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.ort);
				String UserOrt	= UORT.getText().toString();
				
				TextView ULAND 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.land);
				String UserLand	= ULAND.getText().toString();
				
				TextView UHOSE 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.hose);
				String UserHose	= UHOSE.getText().toString();
				
				TextView USIZE 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.size);
				String UserSize	= USIZE.getText().toString();
				
				TextView USEX 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.u_sex);
				String UserSex	= USEX.getText().toString();
				
				TextView UBEZI 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.u_bezi);
				String UserBezi	= UBEZI.getText().toString();
				
				TextView UHEAD 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.headline);
				String UserHeadline = UHEAD.getText().toString();
				
				TextView UBILD 	= (TextView) parent.getChildAt(position  - list.getFirstVisiblePosition()).findViewById(R.id.bildurl);
				String UserBild = UBILD.getText().toString();
				 
				// Own-profile detection compares nicknames, not ids.
				if(ownernickname.equals(UserNickname)){
					Toast.makeText(getActivity(), "You can't call your own profil!", Toast.LENGTH_SHORT).show();
				}else{
				Intent intent 	= new Intent(getActivity().getBaseContext(),  UserDetailMenu.class);
				//VARS contains SINGLE USER DETAILS 
				
				intent.putExtra(KEY_ID, 		UserId);
				intent.putExtra(KEY_USER_NICKNAME, UserNickname);
				intent.putExtra(KEY_USER_OLD, 	UserOld);
				intent.putExtra(KEY_USER_ORT, 	UserOrt);
				intent.putExtra(KEY_USER_LAND, 	UserLand);
				intent.putExtra(KEY_USER_HOSE, 	UserHose);
				intent.putExtra(KEY_USER_SIZE, 	UserSize);
				
				intent.putExtra(KEY_USER_SEX, 	UserSex);
				intent.putExtra(KEY_USER_BEZI, 	UserBezi);
				
				intent.putExtra(KEY_USER_HEAD, 	UserHeadline);
				intent.putExtra(KEY_USER_PIC_URL, UserBild);
				intent.putExtra("fragment", "0");//FRAGMENT SPRUNG IN ANDERE ANSICHT
				
				//START NEW ACTIVITY
				startActivity(intent);
				
				}
			}
		});
        
        User_Menu.setOnClickListener(new View.OnClickListener() {
			
			// First tap shows the popup with a prompt matching Freunde and labels the button "X";
			// the next tap hides it and restores freundBtnTxt. For a Freunde other than 0 or 1 the
			// prompt keeps its layout text.
			public void onClick(View v) {
				
				if(key == 0){
				key = 1;
				popup.setVisibility(View.VISIBLE);
	        	User_Menu.setText("X");
	        	if(Freunde == 0){
	        		DialogTxt.setText("Start friendship with this user");
	        	}	        	
	        	if(Freunde == 1){
	        		DialogTxt.setText("End friendship with this user");
	        	}
			   }else if(key == 1){
			    key = 0;
	        	popup.setVisibility(View.GONE);
	        	User_Menu.setText(freundBtnTxt);
			   }
				
			}
		});
        
        Freundq.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Resets key and hides both the popup and the menu button before the request goes
				// out.
				key = 0;
				popup.setVisibility(View.GONE);
				User_Menu.setVisibility(View.GONE);
				
				if(Freunde == 0){//BUTTON STARTET FREUNDSCHAFT
					
					HttpClient httpclient = new DefaultHttpClient();
			    	// The ticket from UserDetailMenu is appended directly to the endpoint as the
			    	// id value.
			    	HttpPost httppost = new HttpPost(FreundFrag + UserDetailMenu.getMESSAGE_TICKET());
			    	Log.d("Http Ask Freindship on MIDEVO:", UserDetailMenu.getMESSAGE_TICKET());
			
				    //Execute HTTP Post Request
					// the request runs off the UI thread
					new AsyncTask<Void, Void, Void>() {
						// The response is only logged; ClientProtocolException and IOException are
						// caught without action, so a failed request shows nothing on screen.
						protected Void doInBackground(Void... none) {
					try {
					    HttpResponse response = httpclient.execute(httppost);			   			   	
						Log.d("Http Ask Freindship on MIDEVO:", response.toString());
					}catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
							return null;
						}
					}.execute();
 
					// FriendListing starts right after the task is queued, without waiting for the
					// server's answer; CLEAR_TOP closes the activities above an existing
					// FriendListing in the task.
					Intent intent = new Intent(getActivity(), FriendListing.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);	         
								
				}
				
				// Same flow with the end endpoint; Freunde does not change between the two checks,
				// so at most one branch runs.
				if(Freunde == 1){//BUTTON ENDET FREUNDSCHAFT
					HttpClient httpclient = new DefaultHttpClient();
			    	HttpPost httppost = new HttpPost(FreundEnd + UserDetailMenu.getMESSAGE_TICKET());
			    	Log.d("Http Stop Friendship on MIDEVO:", UserDetailMenu.getMESSAGE_TICKET());
			
				    //Execute HTTP Post Request
					// the request runs off the UI thread
					new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... none) {
					try {
					    HttpResponse response = httpclient.execute(httppost);			   			   	
						Log.d("Http Stop Friendship on MIDEVO:", response.toString());
					}catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
							return null;
						}
					}.execute();
 
					Intent intent = new Intent(getActivity(), FriendListing.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent); 
				}
				
			}
		});        
        return rootView;
    }
 
    /**
     * One instance fetches one page, and a new instance is built for each page because an
     * AsyncTask runs only once; its rows copy is taken on the UI thread when the task is
     * constructed, so it already holds all earlier pages.
     */
    class GetFriends extends AsyncTask<String, String, String> {
        // this page's rows go into a copy; the list the adapter shows changes on the UI thread only
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(friendList);
         
        @Override
        protected String doInBackground(String... args) {	   
		    			
            // The page number advances in the background before the request, so the first request
            // asks for page 1; it stays advanced even if the request fails.
            current_page += 1;
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            	params.add(new BasicNameValuePair("ownerId", ownerId));
            	params.add(new BasicNameValuePair("friendNick", showuserNick));
            	params.add(new BasicNameValuePair("page", String.valueOf(current_page)));
            	// GET request carrying ownerId, friendNick and page; what JSONParser2 returns when
            	// the network fails is decided inside that class.
            	JSONObject json = jParser.makeHttpRequest(url, "GET", params);
                    
            try {
		
                // totalData is read before success is checked, so the scroll listener's stop
                // condition follows every response that carries a total; a missing key throws
                // JSONException and skips the rest.
                int success = json.getInt(KEY_SUCCESS);
                totalData = json.getInt(KEY_DATA_TOTAL);
                 
                if (success == 1) {
                	data = json.getJSONArray(KEY_FRIENDS);
                	
                    // looping through all friends
                    for (int i = 0; i < data.length(); i++) {
                        // A missing key in any entry throws JSONException and leaves the loop,
                        // keeping the rows already added from this page.
                        JSONObject c = data.getJSONObject(i);
                                          
                        // Storing each json item in variable
                        String id = c.getString(KEY_ID);
                        String nickname = c.getString(KEY_USER_NICKNAME);
                        String alter = c.getString(KEY_USER_OLD);
                        String ort = c.getString(KEY_USER_ORT);
                        String land = c.getString(KEY_USER_LAND);
                        String hose = c.getString(KEY_USER_HOSE);
                        String size = c.getString(KEY_USER_SIZE);
                        String sex  = c.getString(KEY_USER_SEX);
                        String bezi = c.getString(KEY_USER_BEZI);
                        String head = c.getString(KEY_USER_HEAD);
                        String thumb_url = c.getString(KEY_USER_PIC_URL);
                        String last_on = c.getString(KEY_USER_LAST_ON);
                        String online_status = c.getString(KEY_USER_ONLINE_STATUS);
                        // mobil is always "0" for rows from this list.
                        String mobil = "0";                       

                        // creating new HashMap
                        HashMap<String, String> visits = new HashMap<String, String>();
                        
                        // adding each child node to HashMap key => value
                        visits.put(KEY_ID, id);
                        visits.put(KEY_USER_NICKNAME, nickname);                
                        // Display strings are built here: last_on is appended directly after
                        // "years", and city, country, pants and relationship get English labels.
                        visits.put(KEY_USER_OLD, "Age: "+alter+" years"+last_on);                    
                        visits.put(KEY_USER_ORT, "City: "+ort);
                        visits.put(KEY_USER_LAND, "Country:"+land);
                        visits.put(KEY_USER_HOSE, "Favorite pants: "+hose);
                        visits.put(KEY_USER_SIZE, size);
                        visits.put(KEY_USER_SEX, sex);
                        visits.put(KEY_USER_BEZI, "Relationship:\n"+bezi);
                        visits.put(KEY_USER_HEAD, head);                        
                        visits.put(KEY_USER_PIC_URL, thumb_url);
                        visits.put(KEY_USER_ONLINE_STATUS, online_status);
                        visits.put(KEY_USER_MOBIL, mobil);
                        
				
                       rows.add(visits);
						
                     }
                }
                // null is returned either way; onPostExecute ignores it and always shows rows,
                // which equal the earlier list when success was not 1 or parsing failed at once.
                return null;
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
 
            return null;

            }
        //-----------------------------------------------
        @Override
        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            if (getActivity() == null) {
                // the fragment has left its screen meanwhile
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                	// The position is captured before setAdapter, because a new adapter puts the
                	// list back at the top.
                	int currentPosition = list.getFirstVisiblePosition();
                	friendList = rows;
                	adapter = new LazyAdapter(getActivity(), friendList);
                    list.setAdapter(adapter);
                    
                    if (current_page > 1) {
                        // For pages after the first, the row after the old first visible row is
                        // placed at the top; the first page stays at the top.
                        list.setSelectionFromTop(currentPosition + 1, 0);
                    }
                }
            });
 
        }
 
    }    
 	
}
