/*
 * Shows a menu of three image buttons, each opening CatalogActivity for a different fixed catalog.
 * Every handler builds a CatalogListItem by hand with an id, title and description and passes it
 * as a serializable extra under "CatalogListItem". Adding a catalog therefore means one more
 * button in the layout and one more handler of the same shape.
 */
package ru.dravonex.dravonex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ru.dravonex.dravonex.apimodels.CatalogListItem;

public class CatalogListFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_catalog_list,
				container, false);
		ImageButton imageButton_gost = (ImageButton) rootView.findViewById(R.id.imageButton_gost);
		imageButton_gost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), CatalogActivity.class);
				// The item exists only in this intent: its id, title and description are literals
				// here, not values loaded from the server, and only these three fields are set.
				CatalogListItem c = new CatalogListItem();
				c.CATALOG_ID = 6;
				c.CATALOG_TITLE ="ГОСТ, ГОСТ Р";
				c.CATALOG_DESCRIPTION ="Национальные стандарты РФ";
				// Same key name that the catalog tabs use for their fragment arguments.
				i.putExtra("CatalogListItem", c);			
				startActivity(i);
			}
		});
		
		ImageButton imageButton_ok = (ImageButton) rootView.findViewById(R.id.imageButton_ok);
		imageButton_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), CatalogActivity.class);
				CatalogListItem c = new CatalogListItem();
				c.CATALOG_ID = 181483;
				c.CATALOG_TITLE ="Общероссийские классификаторы";
				c.CATALOG_DESCRIPTION ="Общероссийские классификаторы технико-экономической и социальной информации";
				i.putExtra("CatalogListItem", c);			
				startActivity(i);
			}
		});
		

		ImageButton imageButton_rst = (ImageButton) rootView.findViewById(R.id.imageButton_rst);
		imageButton_rst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), CatalogActivity.class);
				CatalogListItem c = new CatalogListItem();
				c.CATALOG_ID = 7;
				c.CATALOG_TITLE ="Р, ПР, РД";
				c.CATALOG_DESCRIPTION ="Правила стандартизации, нормы и рекомендации в области стандартизации";
				i.putExtra("CatalogListItem", c);			
				startActivity(i);
			}
		});
		
		return rootView;
	}

	
}
