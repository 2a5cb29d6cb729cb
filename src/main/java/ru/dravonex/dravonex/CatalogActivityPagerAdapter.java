/*
 * Supplies the three tabs of a catalog screen, each built around the one CatalogListItem passed to
 * the constructor. Positions 0 and 1 both yield a MaterialListFragment, with the second flagged by
 * NEWDOCS, and position 2 yields a ClassifFrameFragment. Titles and icons come from parallel
 * arrays read at the same position.
 */
package ru.dravonex.dravonex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.dravonex.dravonex.apimodels.CatalogListItem;

public class CatalogActivityPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the length of tabTitles and icons and the number of positions getItem handles.
     */
    final int PAGE_COUNT = 3;
    // Tab Titles
     private String tabTitles[] = new String[] { "Все документы", "Новые документы", "По группам" };
     private int icons[] = new int[] { R.drawable.ic_tab_all, R.drawable.ic_tab_new, R.drawable.ic_tab_okc };
     private CatalogListItem curCatalogListItem;

    public CatalogActivityPagerAdapter(FragmentManager fm,CatalogListItem curCatalogListItem) {
        super(fm);
    	this.curCatalogListItem=curCatalogListItem;
    }

    @Override
    public int getCount() {
    	return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Every tab receives the catalog under "CatalogListItem", the same key
        // ClassifFrameFragment reads back from its arguments.
        bundle.putSerializable("CatalogListItem", curCatalogListItem);
        if (position==0) {
        	fragment = new MaterialListFragment();
        	bundle.putSerializable("CatalogListItem", curCatalogListItem);
         }
        if (position==1) {
        	fragment = new MaterialListFragment();
        	// Only tab 1 gets this flag; tab 0 gets the same fragment type without it.
        	bundle.putBoolean("NEWDOCS", true);
         }
        if(position==2) {
        	fragment = new ClassifFrameFragment();	
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
     public CharSequence getPageTitle(int position) {
      // Generate title based on item position
      return tabTitles[position];
    }
    
    public int getPageIcon(int position) {
    	return icons[position];
    }
    
}
