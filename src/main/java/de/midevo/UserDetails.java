/*
 * Profile tab that fills its views from UserDetailMenu's statics, offers a block toggle and pages
 * the shown user's pictures into a list. GetPictures fetches one page per run into a copy of the
 * current rows and swaps that copy in on the UI thread. The scroll listener starts the next page
 * near the list's end while the server's total reports more rows. The loading flag and
 * previousTotal allow only one page request at a time. The block button flips its state at once
 * and sends the ticket with the new option in the background.
 */
package de.midevo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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

/**
 * Support fragment whose view state is rebuilt in onCreateView, while its fields survive for as
 * long as the instance lives.
 */
public class UserDetails extends Fragment{
	// Json Konstanten
    private static final String KEY_SUCCESS = "success";
    /**
     * Response array holding one object per picture.
     */
    static final String KEY_ONLINE = "user_picture";
    /**
     * Server's count of all the user's pictures; paging stops once the list holds this many rows.
     */
    static final String KEY_DATA_TOTAL = "total";
    static final String KEY_SCREEN = "width";
    static final String KEY_PIC_VOTE = "bild_vote_stat";
    static final String KEY_USER_PIC_NAME = "bild_name";
    static final String KEY_USER_PIC_URL = "bild_url";
    static final String KEY_USER_PIC_VOTE = "bild_vote";
	// JSON Parser Klasse
    JSONParser2 jParser = new JSONParser2();
    // Die URL zum Laden der Benutzerbilder
    private static String url = "https://www.app-host.example/APP/get_user_pictures.php";
    /**
     * Replaced as a whole in onPostExecute rather than changed in place, so the adapter's list is
     * touched on the UI thread only.
     */
    ArrayList<HashMap<String, String>> pictureList;
    /**
     * Shown user's id, read from UserDetailMenu, and the local account id; both are sent with
     * every page request.
     */
    String showuserId;
    String ownerId;
    // Definition der Adapter Variablen
    ImageAdapter adapter;
    // Screen width
    public int weite;
    // Online Array
    JSONArray online = null;
    // Bilderliste
    ListView Bildlist;
    /**
     * 0 while the popup menu is hidden, 1 while it is shown.
     */
    int key = 0;
    /**
     * 1 when the shown user is blocked, 0 when not; the button text follows this value.
     */
    int block = 0;
    /**
     * current_page counts the pages requested and grows in doInBackground. previousTotal is the
     * row count when the last page arrived. totalData is the server's total, and loading is true
     * while a page is pending.
     */
    private int current_page = 0;
    private int visibleThreshold = 2; 
    private int previousTotal = 0;
    private int totalData = 0;
    private boolean loading = true; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_details, container, false);
        // Popup Menu
        final Sliding popup = (Sliding) rootView.findViewById(R.id.sliding1);
        popup.setVisibility(View.GONE);
        // Datenbankverbindung
		DatabaseHandler db = new DatabaseHandler(getActivity());
		HashMap<String, String> user_id = db.getUserDetails(); 
		ownerId = user_id.get("uid");
		// Integer.parseInt throws if the stored width is missing or not numeric.
		weite = Integer.parseInt(user_id.get("width"));
		
		// Standardbreite, falls keine Bildschirmbreite gespeichert ist
		if (weite == 0)  {
			weite = 200;
		}
		
		// These reads need UserDetailMenu.onCreate to have stored the shown user first.
		showuserId = UserDetailMenu.getUSER_ID();
		String Nickname = UserDetailMenu.getUSER_NICKNAME();
		String Alter = UserDetailMenu.getUSER_ALTER();
		String Ort = UserDetailMenu.getUSER_ORT();
		String Land = UserDetailMenu.getUSER_LAND();
		String Hose = UserDetailMenu.getUSER_HOSE();
		String Headline = UserDetailMenu.getUSER_HEADLINE();
		String user_image = UserDetailMenu.getUSER_BILD();
		
		String Size = UserDetailMenu.getUSER_SIZE();
		String Sex = UserDetailMenu.getUSER_SEX();
		String Bezi = UserDetailMenu.getUSER_BEZI();
		
		TextView nickname = (TextView) rootView.findViewById(R.id.nickname);
		TextView nickname_d = (TextView) rootView.findViewById(R.id.nickname_d);
		TextView alter = (TextView) rootView.findViewById(R.id.old);
		TextView ort = (TextView) rootView.findViewById(R.id.ort);
		TextView ort_d = (TextView) rootView.findViewById(R.id.ort_d);
		TextView land = (TextView) rootView.findViewById(R.id.land);
		TextView hose = (TextView) rootView.findViewById(R.id.hose);
		TextView size = (TextView) rootView.findViewById(R.id.hoseSize);
		TextView sex = (TextView) rootView.findViewById(R.id.sex);
		TextView bezi = (TextView) rootView.findViewById(R.id.bezi);
		TextView headline = (TextView) rootView.findViewById(R.id.headline);
		ImageView thumb_image = (ImageView) rootView.findViewById(R.id.user_image);
		ImageView thumb_image_big = (ImageView) rootView.findViewById(R.id.user_image_big);
		// ImageButton User Detail Menu
		final ImageButton User_Menu = (ImageButton) rootView.findViewById(R.id.user_menu);
		final Button BlockUser = (Button) rootView.findViewById(R.id.blockUsers);
		// Setzen der Variablen in die TextViews
		nickname.setText(Nickname);
		nickname_d.setText(Nickname);
		alter.setText(Alter);
		ort.setText(Ort);
		ort_d.setText(Ort);
		land.setText(Land);
		hose.setText(Hose);
		size.setText(Size);
		sex.setText(Sex);
		bezi.setText(Bezi);
		headline.setText(Headline);
		ImageLoader bildLoader = new ImageLoader(rootView.getContext());
		bildLoader.DisplayImage(user_image, thumb_image);
		bildLoader.DisplayImage(user_image, thumb_image_big);
		
		//Block Auswertung und Button - Text setzen
		block = Integer.valueOf(UserDetailMenu.getBLOCK());
		if(block == 1) {
			BlockUser.setText("UNBLOCK");
			BlockUser.setTextColor(getResources().getColor(R.color.farbe_rot));
            } else if(block == 0) {
            	BlockUser.setText("BLOCK");
            	BlockUser.setTextColor(getResources().getColor(R.color.farbe_schwarz));
            			}
		
        // Hashmap für Listview
        pictureList = new ArrayList<HashMap<String, String>>();

		Bildlist = (ListView) rootView.findViewById(R.id.piclist);
		
		// Resets paging because these fields outlive the view, and a rebuilt view starts again
		// from page 1 with an empty list.
		current_page = 0;
		visibleThreshold = 2;
		previousTotal = 0;
		totalData = 0;
        loading = true;
        
        // Loads the first page; later pages come only from the scroll listener.
        new GetPictures().execute();
        // Scrollen der Listview - Scroll on last element - detect load more
        Bildlist.setOnScrollListener(new AbsListView.OnScrollListener() {
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        				int totalItemCount)
        	{
        		
        	// The first callback with more rows than before clears loading. For example, a first
        	// page of 10 rows gives 10 > 0, so loading becomes false and previousTotal becomes 10.
        	if(loading) { 
        		if(totalItemCount > previousTotal) { 
        			loading = false; 
        			previousTotal = totalItemCount; 
        			}
        		
        	}
        	
        	// Example: 10 rows with 6 visible from index 3 gives 10 - 6 = 4, which is at most 3 +
        	// 2 = 5. With a totalData of 25 the next page is requested; with a totalData of 10
        	// nothing is requested.
        	if( !loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem +
                    visibleThreshold) && totalItemCount < totalData) {
          
            new GetPictures().execute();
           
            loading = true;
        }
 }
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		   	});
        
        //Menü auf- und zuklappen
        User_Menu.setOnClickListener(    new View.OnClickListener() {
                @Override
			public void onClick(View v) {
                	
                	// Toggles the popup and swaps the icon between cancel and expand.
                	if(key == 0){
                		key = 1;
                		popup.setVisibility(View.VISIBLE);
                		User_Menu.setImageResource(R.drawable.ic_action_cancel);
                	}else if(key == 1){
                		key = 0;
                		popup.setVisibility(View.GONE);
                		User_Menu.setImageResource(R.drawable.ic_action_expand);
               }
			}
        }
        );
        
        // Nutzer blocken oder deblocken
        BlockUser.setOnClickListener(    new View.OnClickListener() {
            @Override
		public void onClick(View v) {
            	String blockurl = "https://www.app-host.example/APP/app_block_user.php";
            	String blockurlopt = "";

        		// The state and button change before the request is sent, and the response is only
        		// logged. opt=1 asks to block and opt=0 to unblock, with the ticket identifying
        		// the user pair.
        		if(block == 0){
        			block = 1;
        			BlockUser.setText("UNBLOCK");
        			BlockUser.setTextColor(getResources().getColor(R.color.farbe_rot));
        			blockurlopt = "?ticket="+UserDetailMenu.getMESSAGE_TICKET()+"&opt=1";
            	}
            	else if(block == 1){
        			block = 0;
        			BlockUser.setText("BLOCK");
        			BlockUser.setTextColor(getResources().getColor(R.color.farbe_schwarz));
        			blockurlopt = "?ticket="+UserDetailMenu.getMESSAGE_TICKET()+"&opt=0";
        			}
            	
    			// The client and request are built on the UI thread, and only execute runs in the
    			// background; protocol and I/O failures are ignored.
    			HttpClient httpclient = new DefaultHttpClient();
    		    HttpPost httppost = new HttpPost(blockurl+blockurlopt);
    		    Log.d("Http Block User on MIDEVO:", blockurl+blockurlopt);
    		    // the request runs off the UI thread
    		    new AsyncTask<Void, Void, Void>() {
    		    	protected Void doInBackground(Void... none) {
    		    try
    		    {
    			HttpResponse blocksponse = httpclient.execute(httppost);
    			Log.d("Http Block User on MIDEVO:", blocksponse.toString());
    		    }
    		    catch (ClientProtocolException e)
    		    {
    		    }
    		    catch (IOException e)
    		    {
    		    }
    		    		return null;
    		    	}
    		    }.execute();
            }
        }
        );
        
		// Picture loading and the block request continue after the view is returned.
		return rootView;
    }     
	    
    /**
     * Hintergrund Async Task ermittelt die Userbilder von der URL
     * */
    class GetPictures extends AsyncTask<String, String, String> {
        // this page's rows go into a copy; the list the adapter shows changes on the UI thread only
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(pictureList);
        /**
         * Die Daten der Seite holen
         * */
        @Override
        protected String doInBackground(String... args) {
			// Seitenzähler erhöhen
				current_page++;
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", ownerId));
            params.add(new BasicNameValuePair("user", showuserId));
            params.add(new BasicNameValuePair("page", String.valueOf(current_page)));
            
         // JSON Objekt aus url bauen
            JSONObject json = jParser.makeHttpRequest(url, "GET", params);
       
            // Logcat
            Log.d("Get User Pictures: ", json.toString());
            
            try {
                // totalData is updated before success is checked, so even a failed page changes
                // the scroll limit; a missing "total" key skips all rows of that page.
                int success = json.getInt(KEY_SUCCESS);
                totalData = json.getInt(KEY_DATA_TOTAL);
                if (success == 1) {
                    // Wenn 1 dann die Bilder in Array speichern
                    online = json.getJSONArray(KEY_ONLINE);
                    
                    // einzelnes Bild durchlaufen
                    for (int i = 0; i < online.length(); i++) {
                        // Each picture becomes a map of four strings keyed by the response's own
                        // field names.
                        JSONObject c = online.getJSONObject(i);
                        // Speichern von jedem json item in Variablen
                        String thumb_url = c.getString(KEY_USER_PIC_URL);
                        String thumb_name = c.getString(KEY_USER_PIC_NAME);
                        String Vote = c.getString(KEY_USER_PIC_VOTE);
                        String VoteStat = c.getString(KEY_PIC_VOTE);
                        // Erzeuge neue Map - Hash
                        HashMap<String, String> visits = new HashMap<String, String>();
                        // Adding each child node to HashMap key => value
                        visits.put(KEY_USER_PIC_URL, thumb_url);
                        visits.put(KEY_USER_PIC_NAME, thumb_name);
                        visits.put(KEY_USER_PIC_VOTE, Vote);
                        visits.put(KEY_PIC_VOTE, VoteStat);
                        // adding HashList to ArrayList
                        rows.add(visits);
                        }
                	}
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    	} 
           return null;
                    }
        /**
         * In UI Tread all Data 
         * und Updaten Fragments Listen
         * */
        @Override
        protected void onPostExecute(String file_url) {
            // Die UI mit den geladenen Bildern updaten
            if (getActivity() == null) {
                // the fragment has left its screen meanwhile
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Aktuelle Listenposition speichern
                	int currentPosition = Bildlist.getFirstVisiblePosition();
                	// Bilderliste mittels ImageAdapter updaten
                    pictureList = rows;
                    adapter = new ImageAdapter(getActivity(), pictureList, weite, 0);
                    Bildlist.setAdapter(adapter);
                    // Listenposition auf die letzte Position setzen
                    if (current_page > 1) {
	                    // After later pages the list jumps just past the saved row; for example, a
	                    // first visible row of 7 puts row 8 at the top. The first page stays at
	                    // the top.
	                    Bildlist.setSelectionFromTop(currentPosition + 1, 0);
							}
       		}
             });
        }

    }
}
