/*
 * Feeds a list of user rows, each a map of strings, into list_user views, reusing recycled rows
 * and asking ImageLoader to fetch each thumbnail into its ImageView. Every getView call fills the
 * same set of text fields. It then uses the row's numeric mobil value to choose a layout: the user
 * block without the mobile icon, the user block with it, or a full-width banner loaded through
 * ImageLoaderFull. The list is held by reference, so getCount follows its current size.
 */
package de.midevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Each map must hold numeric on_status and mobil strings, because getView parses them and a
	 * missing or non-numeric value throws NumberFormatException.
	 */
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * Used only for the banner image of rows whose mobil value is 2; every thumbnail goes through
	 * imageLoader.
	 */
	public ImageLoaderFull imageLoaderFull;

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		imageLoaderFull = new ImageLoaderFull(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map, so a caller needing the data must index the
	 * list directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row comes back with the previous row's texts, colours and visibilities, so
		// everything below has to be set again or stale values remain.
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_user, null);
		}
		TextView id = (TextView) vi.findViewById(R.id.id);
		TextView head = (TextView) vi.findViewById(R.id.headline);
		TextView nickname = (TextView) vi.findViewById(R.id.nickname);
		TextView old = (TextView) vi.findViewById(R.id.old);
		TextView ort = (TextView) vi.findViewById(R.id.ort);
		TextView land = (TextView) vi.findViewById(R.id.land);
		TextView hose = (TextView) vi.findViewById(R.id.hose);
		TextView size = (TextView) vi.findViewById(R.id.size);
		TextView sex = (TextView) vi.findViewById(R.id.u_sex);
		TextView bezi = (TextView) vi.findViewById(R.id.u_bezi);
		TextView picurl = (TextView) vi.findViewById(R.id.bildurl);
		TextView block = (TextView) vi.findViewById(R.id.block);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image);
		ImageView mobil = (ImageView) vi.findViewById(R.id.mobil_icon);
		ImageView werbeBanner = (ImageView) vi.findViewById(R.id.imageViews);

		HashMap<String, String> oUser = new HashMap<String, String>();
		oUser = data.get(position);


		id.setText(oUser.get("user_id"));
		picurl.setText(oUser.get("thumb_url"));
		head.setText(oUser.get("headline"));
		nickname.setText(oUser.get("nickname"));
		old.setText(oUser.get("alter"));
		ort.setText(oUser.get("ort"));
		land.setText(oUser.get("land"));
		hose.setText(oUser.get("hose"));
		// A missing key gives null, which string concatenation prints as the word null after the
		// label.
		size.setText("My waist size: " + oUser.get("size"));
		sex.setText("Orientation: " + oUser.get("sex"));
		bezi.setText(oUser.get("bezi"));
		block.setText(oUser.get("block"));
		imageLoader.DisplayImage(oUser.get("thumb_url"), thumb_image);

		// An on_status of 0 greys the nickname; any other number, such as 1, shows it in black,
		// and both branches set the colour so a reused row is reset.
		if (Integer.valueOf(oUser.get("on_status")) == 0) {

			nickname.setTextColor(Color.GRAY);
		} else {

			nickname.setTextColor(Color.BLACK);
		}

		// 0 = regular user, 1 = mobile user, 2 = advertising banner row
		Integer Mobil = Integer.valueOf(oUser.get("mobil"));

		// Only 0, 1 and 2 change visibilities; any other value leaves the blocks as the recycled
		// row last had them. INVISIBLE keeps the icon's space in the layout while hiding it.
		if (Mobil == 0) {
			RelativeLayout block1 = (RelativeLayout) vi.findViewById(R.id.block1);
			block1.setVisibility(vi.VISIBLE);
			RelativeLayout block2 = (RelativeLayout) vi.findViewById(R.id.block2);
			block2.setVisibility(vi.GONE);
			mobil.setVisibility(vi.INVISIBLE);
		}
		if (Mobil == 1) {
			RelativeLayout block1 = (RelativeLayout) vi.findViewById(R.id.block1);
			block1.setVisibility(vi.VISIBLE);
			RelativeLayout block2 = (RelativeLayout) vi.findViewById(R.id.block2);
			block2.setVisibility(vi.GONE);
			mobil.setVisibility(vi.VISIBLE);
		}
		// The banner case hides the whole user block with GONE and does not set the mobile icon's
		// visibility.
		if (Mobil == 2) {
			String banner_url = "http://www.app-server.example/APP/banner.jpg";
			imageLoaderFull.DisplayImage(banner_url, werbeBanner);
			RelativeLayout block1 = (RelativeLayout) vi.findViewById(R.id.block1);
			block1.setVisibility(vi.GONE);
			RelativeLayout block2 = (RelativeLayout) vi.findViewById(R.id.block2);
			block2.setVisibility(vi.VISIBLE);
		}

		this.notifyDataSetChanged();
		return vi;
	}
}
