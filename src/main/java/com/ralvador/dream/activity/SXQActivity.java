/*
 * Lets the user pick a delivery address by walking a JSON tree read from an asset. The tree is an
 * object of provinces, each an object of cities, each an array of district names. One ListView and
 * its adapter show each level in turn: show() refills the shared list. onItemClick works out the
 * current level from the state kept so far, cities first and then strCity. The third tap ends the
 * screen with the joined address.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Province / city / district picker of the delivery address. The regions come from
 * assets/pca.json. A tap on a province lists its cities, a tap on a city its districts; a tap on
 * a district returns result code 1 with "省 市 区" in the String extra "address". Back returns
 * nothing.
 */
public class SXQActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private ListView lvRegion = null;
	private JSONObject regions = null;
	private JSONObject cities = null;
	private String strProvince = "";
	private String strCity = "";
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sxq);
		initView();
		initEvent();
	}

	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvRegion = (ListView) findViewById(R.id.lv_region);
		tvTitle.setText("选择省份");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		lvRegion.setAdapter(adapter);
		try {
			InputStream is = getAssets().open("pca.json");
			// Reads the whole asset into memory at once and decodes it as UTF-8 below.
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			regions = new JSONObject(new String(bytes, "utf-8"));
			// The first level lists the top-level keys, in the order the JSONObject iterator gives
			// them.
			show(regions.keys());
		} catch (Exception e) {
			// On any failure the error is logged and the list stays empty.
			Log.e("rr", "pca.json--" + e);
		}
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		lvRegion.setOnItemClickListener(this);
	}

	private void show(Iterator<String> names) {
		// The shared list is refilled in place, because the adapter was built on this very list
		// object.
		list.clear();
		while (names.hasNext()) {
			list.add(names.next());
		}
		adapter.notifyDataSetChanged();
		// Goes back to the top after each level change.
		lvRegion.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = list.get(position);
		try {
			// The level is chosen by state. While cities is null the tap picks a province. While
			// strCity is empty it picks a city. Otherwise it picks a district.
			if (cities == null) {
				strProvince = name;
				cities = regions.getJSONObject(name);
				tvTitle.setText(name);
				show(cities.keys());
			} else if (strCity.equals("")) {
				strCity = name;
				tvTitle.setText(strProvince + " " + name);
				// Districts are a JSON array of names, so they are copied into a list to reuse
				// show().
				JSONArray districts = cities.getJSONArray(name);
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < districts.length(); i++) {
					names.add(districts.getString(i));
				}
				show(names.iterator());
			} else {
				Intent intent = new Intent();
				// Parts are joined by single spaces: province A, city B and district C give "A B
				// C".
				intent.putExtra("address", strProvince + " " + strCity + " " + name);
				setResult(1, intent);
				finish();
			}
		} catch (Exception e) {
			// A missing key or wrong JSON type ends the tap here with only a log entry.
			Log.e("rr", "region--" + e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		default:
			break;
		}
	}
}
