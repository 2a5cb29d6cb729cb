/*
 * Hosts the classifier tab: a child fragment container in which ClassifFragment levels, and
 * finally a MaterialListFragment, replace one another. onCreateView reads the catalog and puts a
 * top-level ClassifFragment into the container without a back-stack entry. showOKC and
 * showMaterialList are the callbacks those levels call, and both pass the same catalog on. Deeper
 * screens are added to the child back stack, so Back walks up one level at a time.
 */
package ru.dravonex.dravonex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dravonex.dravonex.apimodels.CatalogListItem;
import ru.dravonex.dravonex.apimodels.OKCListItem;

public class ClassifFrameFragment extends Fragment implements ClassifFragment.OnOKCSelectedCallback{
    private CatalogListItem curCatalogListItem;
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	  }
	  

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                  Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_classif_frame, container, false);
	    
	    // Stored here because showOKC and showMaterialList need it later to build arguments for
	    // each new level.
	    curCatalogListItem = (CatalogListItem)this.getArguments().getSerializable("CatalogListItem");

	    Bundle bundle = new Bundle();
		bundle.putSerializable("CatalogListItem", curCatalogListItem);
		ClassifFragment fragment_classif = new ClassifFragment();
		fragment_classif.setArguments(bundle);	    
	
	    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		 // With no back-stack entry, the top level is the bottom of the child stack. Each new view
		 // built here starts again from that level.
		 ft.replace(R.id.fragment_container, fragment_classif).commit();
	    return rootView;
	  }

	public void showOKC(OKCListItem c) {
		ClassifFragment fragment_classif = new ClassifFragment();
		Bundle bundle = new Bundle();
			bundle.putSerializable("CatalogListItem", curCatalogListItem);
			bundle.putSerializable("OKCListItem", c);
			fragment_classif.setArguments(bundle);		
		FragmentManager fm = getChildFragmentManager();// Create new fragment and transact
		FragmentTransaction transaction = fm.beginTransaction();
		// Both callbacks use "OKCshowOKC" as the tag and as the back-stack name.
		transaction.replace(R.id.fragment_container, fragment_classif, "OKCshowOKC").addToBackStack("OKCshowOKC");
		transaction.commit();
	}
	
	public void showMaterialList(OKCListItem c) {
		MaterialListFragment fragment_material_list = new MaterialListFragment();
		Bundle bundle = new Bundle();
			bundle.putSerializable("CatalogListItem", curCatalogListItem);
			bundle.putSerializable("OKCListItem", c);
			fragment_material_list.setArguments(bundle);		
		FragmentManager fm = getChildFragmentManager();// Create new fragment and transact
		
		// replace the empty classifier level instead of stacking on top of it
		fm.popBackStack();
		fm.beginTransaction().replace(R.id.fragment_container, fragment_material_list, "OKCshowOKC").addToBackStack("OKCshowOKC").commit();
		
	}
	}
