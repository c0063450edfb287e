/*
 * Shows the tables in TABLES as a plain list built in code, without a layout resource. A tap
 * starts MainActivity with extras saying it comes from the dashboard and which table to show, then
 * finishes the dashboard so Back does not return to it.
 */
package com.renretia.apps.footballplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.renretia.apps.footballplus.helpers.Globals;

/**
 * Lists the competition tables the app knows. Choosing one opens MainActivity on that table and
 * closes the dashboard.
 */
public class DashboardActivity extends AppCompatActivity {

	/** The tables GlobalsToOverride builds a navigation for. */
	private static final String[] TABLES = { "Endspiel", "Denmark" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ListView listTables = new ListView(this);
			listTables.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TABLES));
			listTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
						intent.putExtra("FROM_DASHBOARD", true);
						// position indexes TABLES directly because the adapter shows that array in
						// order, so tapping the second row sends "Denmark".
						intent.putExtra("FROM_PUSH_TABLE_NAME", TABLES[position]);
						startActivity(intent);
						finish();
					} catch (Exception ex) {
						Globals.log(ex);
					}
				}
			});
			setContentView(listTables);
		} catch (Exception ex) {
			// A failure here is only logged, which leaves the activity open with no content.
			Globals.log(ex);
		}
	}
}
