package ru.dravonex.dravonex;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.dravonex.dravonex.apimodels.CatalogListItem;

/**
 * One catalogue in three tabs. The intent extras must contain "CatalogListItem".
 */
public class CatalogActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		CatalogListItem curCatalogListItem = (CatalogListItem) getIntent().getSerializableExtra("CatalogListItem");
		getSupportActionBar().setTitle(curCatalogListItem.CATALOG_TITLE);

		CatalogActivityPagerAdapter adapter = new CatalogActivityPagerAdapter(getSupportFragmentManager(), curCatalogListItem);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setupWithViewPager(pager);
		for (int i = 0; i < adapter.getCount(); i++) {
			tabs.getTabAt(i).setIcon(adapter.getPageIcon(i));
		}
	}

	@Override
	public void onBackPressed() {
		// The classifier tab keeps its levels on its own back stack, which this library version does
		// not pop on Back: the shown page steps up first.
		for (Fragment page : getSupportFragmentManager().getFragments()) {
			if (page != null && page.getUserVisibleHint() && page.getChildFragmentManager().popBackStackImmediate()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this activity and returns to the start screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
