/*
 * Shows one document's details. It takes the MaterialListItem from its intent, hands it to a
 * MaterialDetailsFragment as the "MaterialListItem" argument and places that fragment in its
 * container. The toolbar serves as the action bar with an up arrow, and pressing it closes the
 * screen.
 */
package ru.dravonex.dravonex;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.dravonex.dravonex.apimodels.MaterialListItem;

public class MaterialDetailsActivity extends ActionBarActivity {
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_details);
		toolbar = (Toolbar) findViewById(R.id.toolbar); 
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	    Bundle extras = getIntent().getExtras(); 
		// The starting intent must carry a MaterialListItem under this key.
		MaterialListItem curMaterialListItem = (MaterialListItem) extras.getSerializable("MaterialListItem");
		MaterialDetailsFragment fragment_new = new MaterialDetailsFragment();
		Bundle bundle_new = new Bundle();
		bundle_new.putSerializable("MaterialListItem", curMaterialListItem);
		 fragment_new.setArguments(bundle_new);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment_new).commit();


	}

	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                // Up just ends this activity and returns to whatever started it, without a
	                // parent-activity lookup.
	                finish();
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
}
