package com.ixleria.plugins.moreapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixleria.plugins.R;
import com.ixleria.plugins.fullads.ADSbannerView;
import com.ixleria.plugins.fullads.ExitFullADSView;
import com.ixleria.plugins.util.Common;
import com.ixleria.plugins.util.CustomerHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** "More apps": the list from Common.MORE_APP_URL, one tappable banner per app. */
public class MoreActivity extends Activity {

	private ExitFullADSView root;
	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new ExitFullADSView(this);
		ScrollView scroll = new ScrollView(this);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		root.addView(scroll);
		setContentView(root);
		new Thread() {
			@Override
			public void run() {
				CustomerHttpClient client = new CustomerHttpClient();
				client.setDelegate(new CustomerHttpClient.CustomerHTTPDelegate() {
					@Override
					public void withReceiver(String response) {
						final List<ADSinfo> apps = parse(response);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								show(apps);
							}
						});
					}

					@Override
					public void withError(String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MoreActivity.this, R.string.network_isok, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				client.get(Common.MORE_APP_URL);
			}
		}.start();
	}

	/** A JSON array of records with the ADSinfo field names; package_name is an array or "a,b". */
	static List<ADSinfo> parse(String json) {
		List<ADSinfo> apps = new ArrayList<ADSinfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ADSinfo info = new ADSinfo();
				info.name = o.optString("name");
				info.image_path = o.optString("image_path");
				info.advertiseimage_path = o.optString("advertiseimage_path");
				info.hrefUrl = o.optString("hrefUrl");
				info.description = o.optString("description");
				info.time_stamp = o.optString("time_stamp");
				info.id = o.optString("id");
				info.type = o.optString("type");
				JSONArray pk = o.optJSONArray("package_name");
				if (pk != null) {
					info.package_name = new String[pk.length()];
					for (int j = 0; j < pk.length(); j++) {
						info.package_name[j] = pk.optString(j);
					}
				} else if (o.optString("package_name").length() > 0) {
					info.package_name = o.optString("package_name").split(",");
				}
				apps.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

	private void show(List<ADSinfo> apps) {
		if (isFinishing()) {
			return;
		}
		for (ADSinfo info : apps) {
			ADSbannerView banner = new ADSbannerView(this);
			banner.setParent(root);
			banner.setAdjustViewBounds(true);
			banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 8);
			list.addView(banner, lp);
			banner.setADS(info);
		}
	}
}
