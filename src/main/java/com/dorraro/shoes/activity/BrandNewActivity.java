/*
 * Lists the brands from a string array resource. On a tap, it opens ShowSearchListActivity with
 * listshowtype "text" and the tapped brand as keyword.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorraro.shoes.base.OptionsMenuActivity;

/**
 * Brand list; a tapped brand is searched as text, as the search field does.
 */
public class BrandNewActivity extends OptionsMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is set before super.onCreate so it exists when the base class's onCreate
		// runs.
		setContentView(R.layout.brand_new_activity);
		super.onCreate(savedInstanceState);
		// Final so the click listener can index it; the adapter shows this same array, so a row
		// position maps straight to a brand.
		final String[] brands = getResources().getStringArray(R.array.brands);
		ListView list = (ListView) findViewById(R.id.brand_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.brand_new_row, R.id.brand_name, brands));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("listshowtype", "text");
				bundle.putString("keyword", brands[position]);
				Intent intent = new Intent(BrandNewActivity.this, ShowSearchListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
