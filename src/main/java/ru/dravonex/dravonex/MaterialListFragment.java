/*
 * Shows a paged list of catalog materials fetched as JSON through AQuery. handleIntent copies
 * preferences and fragment arguments into the cur* fields, then ShowCatalog builds curBaseUri from
 * them and asks for the total count. jsonCallbackCount stores that count and requests the first
 * page at offset 0, and jsonCallbackList either builds the adapter or appends to it. The load-more
 * button moves curOffset forward by 100 and requests the next page into the same callback, so
 * curBaseUri must be built, and curCount known, before any page is requested. Tapping a row opens
 * a details activity for that item.
 */
package ru.dravonex.dravonex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Arrays;

import ru.dravonex.dravonex.apimodels.CatalogListItem;
import ru.dravonex.dravonex.apimodels.MaterialListItem;
import ru.dravonex.dravonex.apimodels.OKCListItem;
import ru.dravonex.dravonex.aquery.GsonTransformer;

/**
 * Response handlers are found by method name through AQuery, so jsonCallbackCount and
 * jsonCallbackList must stay public with their current signatures.
 */
public class MaterialListFragment extends ListFragment {
	AQuery aq;
	ProgressBar clistProgressBar;
	ProgressBar clistTitleProgressBar;
	ProgressBar clistBottomProgressBar;
	TextView mlistTitle;
	TextView mlistTitleCatalog;
	TextView mlistTitleCount;
	Button btnLoadMore;
		
	MaterialAdapter curAdapter;
	
	//Current Catalog item
	CatalogListItem curCatalogListItem;
	//Current OKS item
	OKCListItem curOKCListItem;
	//Current Search Query
	String curSearchQuery;
	/**
	 * Sent as NEWDOCS=1 or 0; it is false unless the arguments set it.
	 */
	boolean curNEWDOCS=false;
	/**
	 * Overwritten from the pref_key_show_omitted preference and sent as ASTATUS 1 or 0.
	 */
	boolean curSHOWOMITTED=true;
	/**
	 * Default sent as SEARCHOPTION when the arguments carry no value.
	 */
	int curSEARCHOPTION=1;
	String curSORTBY;
	int curNEWMONTHS;
	/**
	 * Offset of the last requested page, moved in steps of 100 to match the page size the code
	 * assumes.
	 */
	int curOffset=0;
	/**
	 * Total reported by the count request; it is 0 until that answer arrives, so no load-more
	 * button is shown before then.
	 */
	int curCount=0;
	/**
	 * Holds every filter parameter; the count and page endpoints are added to copies made with
	 * buildUpon.
	 */
	Uri curBaseUri;
	
	public MaterialListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A new AQuery is bound to the hosting activity each time the view is created.
		aq = new AQuery(getActivity());				
		// Init Layout
		final View rootView = inflater.inflate(R.layout.fragment_material_list, container, false);
		mlistTitle = (TextView)rootView.findViewById(R.id.listTitle);
		mlistTitleCatalog = (TextView)rootView.findViewById(R.id.listTitleCatalog);
		mlistTitleCount = (TextView)rootView.findViewById(R.id.listTitleCount);
		clistProgressBar = (ProgressBar)rootView.findViewById(R.id.listProgressBar);
		clistTitleProgressBar = (ProgressBar)rootView.findViewById(R.id.listCountProgressBar);
		// LoadMore button		
		clistBottomProgressBar = new ProgressBar(getActivity());
		// The button and the bottom spinner are created in code and only ever attached as list
		// footers.
		btnLoadMore = new Button(getActivity());
		btnLoadMore.setText("Загрузить еще");
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Indicate progress
            	clistProgressBar.setVisibility(View.VISIBLE);
            	// Swaps the button for the spinner, and addFooterView with false makes the spinner
            	// unselectable, so the page cannot be requested twice from this footer.
            	getListView().removeFooterView(btnLoadMore);
            	getListView().addFooterView(clistBottomProgressBar, null, false);
            	// Advances before the request so the URL asks for the next page; e.g. 0 becomes
            	// 100 and OFFSET=100 is sent, and a failed page steps it back.
            	curOffset+=100;
            	aq.transformer(new GsonTransformer())
    								.ajax(curBaseUri.buildUpon()
    										.appendPath("MaterialListOffset")
    										.appendQueryParameter("OFFSET", Integer.toString(curOffset))
    										.toString(),
						                   MaterialListItem[].class, MaterialListFragment.this, "jsonCallbackList");
        }});
        
        // ========== Get arguments ========= >
		handleIntent(getArguments());

		return rootView;
	}

	/**
	 * getArguments must be non-null, since containsKey is called on it directly; keys that are
	 * absent leave the field defaults in place.
	 */
	private void handleIntent(Bundle extras) {		
		
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		curSHOWOMITTED = defaultPrefs.getBoolean("pref_key_show_omitted", true);
		curSORTBY = defaultPrefs.getString("sortByPref", "1");
		// The preference is stored as a string, so a non-numeric value makes parseInt throw here.
		curNEWMONTHS= Integer.parseInt(defaultPrefs.getString("newMonthsPref", "1"));
		
		
		if (extras.containsKey("NEWDOCS")) {
			curNEWDOCS = extras.getBoolean("NEWDOCS");			
		}	
		
		if (extras.containsKey("SEARCH_QUERY")) {			
			curSearchQuery = extras.getString("SEARCH_QUERY");
		}		
		
		if (extras.containsKey("CatalogListItem")){
			curCatalogListItem = (CatalogListItem) extras.getSerializable("CatalogListItem");
		}
		
		if (extras.containsKey("OKCListItem")){
			curOKCListItem = (OKCListItem) extras.getSerializable("OKCListItem");
		}
		
		if (extras.containsKey("SEARCHOPTION")){
			curSEARCHOPTION = extras.getInt("SEARCHOPTION");
		}
		
		ShowCatalog();
	}
	
	public void ShowCatalog(){
		// Drops the old rows before the new query loads.
		this.setListAdapter(null);
		// Indicate progress
        clistProgressBar.setVisibility(View.VISIBLE);
		// ========== Get JSON data ========= >
        // Build base API request Uri       
        Uri.Builder builder = new Uri.Builder();
        // Every parameter is appended even when empty, so the server always receives the full set.
        builder.scheme("http")
        .authority("api.docs-catalog.example")
        .appendPath("Api");

        // Each part adds a line that starts with a line break; with no search, OKC filter or
        // new-docs flag the title stays empty.
        String tmptitle="";
        
        //Set CatalogID in Request 
        if (curCatalogListItem!=null){
        	builder.appendQueryParameter("ID", Integer.toString(curCatalogListItem.CATALOG_ID));
        	mlistTitleCatalog.setText(curCatalogListItem.CATALOG_TITLE);
        }else{
        	// ID 0 is sent when no catalog was passed, and the label says all documents.
        	builder.appendQueryParameter("ID", "0");
        	mlistTitleCatalog.setText("Все документы");
        }
        //Check for Search jobs
        if (curSearchQuery != null){
        	builder.appendQueryParameter("SearchString", curSearchQuery);
            tmptitle=tmptitle+"\r\n"+"Результаты поиска: "+curSearchQuery;
        }else{
        	builder.appendQueryParameter("SearchString","");
        }
        //Check for OKC data
        if(curOKCListItem!=null){
        	builder.appendQueryParameter("PSCODE", curOKCListItem.PSCODE);
        	tmptitle=tmptitle+"\r\n"+"Код ОКС/МКС: "+curOKCListItem.PSCODE+" - "+curOKCListItem.PSNAME;
        }else{
        	builder.appendQueryParameter("PSCODE","");
        }
        //Check for NEWDOCS
        if(curNEWDOCS){
        	builder.appendQueryParameter("NEWDOCS","1");
        	tmptitle=tmptitle+"\r\n"+"Новые документы";
        }else{
        	builder.appendQueryParameter("NEWDOCS","0");
        }
        //Check for Prefs...
        if(curSHOWOMITTED)builder.appendQueryParameter("ASTATUS","1"); else builder.appendQueryParameter("ASTATUS","0");
        // Sent as the raw preference string, which defaults to "1".
        builder.appendQueryParameter("SORTBY", curSORTBY);
        builder.appendQueryParameter("NEWMONTHS", Integer.toString(curNEWMONTHS));
        
        
        builder.appendQueryParameter("SEARCHOPTION", Integer.toString(curSEARCHOPTION));
        curBaseUri=builder.build();
        // Resetting the count here keeps a stale total from adding a load-more button before the
        // new count arrives.
        curCount=0;
        
        // Get catalog content count		
        aq.transformer(new GsonTransformer()).ajax(curBaseUri.buildUpon()
				.appendPath("MaterialListCount").toString(),
					        Integer.class, this, "jsonCallbackCount");
        // The title is set right away, while both requests are still running.
        mlistTitle.setText(tmptitle);
	}
	
	/**
	 * A null count means the request failed, and then no page is requested.
	 */
	public void jsonCallbackCount(String url, Integer count, AjaxStatus status) {
		if (count != null) {
			clistTitleProgressBar.setVisibility(View.GONE);
			mlistTitleCount.setText("Найдено: "+count.toString());
			// A zero offset tells jsonCallbackList to build a fresh adapter instead of appending.
			curOffset=0;
			curCount=count.intValue();
			aq.transformer(new GsonTransformer())
						.ajax(curBaseUri.buildUpon()
								.appendPath("MaterialListOffset")
								.appendQueryParameter("OFFSET", Integer.toString(curOffset))
								.toString(),
			                   MaterialListItem[].class, this, "jsonCallbackList");
		}
		// Handle request error
		else {
			clistProgressBar.setVisibility(View.GONE);
			clistTitleProgressBar.setVisibility(View.GONE);
			// Only HTTP 500 and 404 get their own messages; any other failure, including a network
			// error with no HTTP code, gets the generic one.
			if (status.getCode() == 500)
				Toast.makeText(aq.getContext(), "Server is busy or down. Try again!",
							   Toast.LENGTH_SHORT).show();
			else if (status.getCode() == 404)
				Toast.makeText(aq.getContext(), "Resource not found!",
							   Toast.LENGTH_SHORT).show();								   
			else
				Toast.makeText(aq.getContext(), "Unexpected Error occured",
							   Toast.LENGTH_SHORT).show();
		}
	} 
	
	/**
	 * Also invoked by name through AQuery. When the offset is 0 it creates the adapter; otherwise
	 * it appends the page to the existing adapter. A page that comes after the list was closed is
	 * dropped.
	 */
	public void jsonCallbackList(String url, MaterialListItem[] items, AjaxStatus status) {
		if (getActivity() == null) return;
		if (items != null) {
			// Dismiss progress
			clistProgressBar.setVisibility(View.GONE);
			// The button is added only while more items remain; e.g. with curCount 250 it is added
			// at offsets 0 and 100, but not at 200 because 300 is not below 250.
			if (curOffset+100<curCount) getListView().addFooterView(btnLoadMore);
			if (curOffset==0){
				// The array is copied into an ArrayList because the list from Arrays.asList has a
				// fixed size, and adding later pages to it would throw.
				curAdapter = new MaterialAdapter(getActivity(), R.layout.listitem_material, new ArrayList<MaterialListItem>(Arrays.asList(items)));
				setListAdapter(curAdapter);
			} else {
				// Only later pages have the bottom spinner attached; the first page uses
				// clistProgressBar alone.
				getListView().removeFooterView(clistBottomProgressBar);
				for(MaterialListItem m : items){
					curAdapter.add(m);
				}
				// Items are added one at a time, then the list is refreshed once for the whole
				// page.
				curAdapter.notifyDataSetChanged();
			}
		}
		// Handle request error: a failed page gives the load-more button back for the same page
		else {
			clistProgressBar.setVisibility(View.GONE);
			if (curOffset>0) {
				// E.g. a failed page at offset 200 steps back to 100, so the next click asks for
				// 200 again.
				curOffset-=100;
				getListView().removeFooterView(clistBottomProgressBar);
				getListView().addFooterView(btnLoadMore);
			}
			if (status.getCode() == 500)
				Toast.makeText(aq.getContext(), "Server is busy or down. Try again!",
							   Toast.LENGTH_SHORT).show();
			else if (status.getCode() == 404)
				Toast.makeText(aq.getContext(), "Resource not found!",
							   Toast.LENGTH_SHORT).show();								   
			else
				Toast.makeText(aq.getContext(), "Unexpected Error occured",
							   Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	   public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		Intent i = new Intent(getActivity(), MaterialDetailsActivity.class );
		MaterialListItem c = (MaterialListItem) listView.getAdapter().getItem(position);
		i.putExtra("MaterialListItem", c);
		startActivity(i);
	}
	
	/**
	 * Rows reuse recycled views when the list offers one and inflate listitem_material otherwise.
	 */
	private class MaterialAdapter extends ArrayAdapter<MaterialListItem> {
		private Context context;

		public MaterialAdapter(Context context, int textViewResourceId,
				ArrayList<MaterialListItem> items) {
			super(context, textViewResourceId, items);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.listitem_material, parent, false);
			}

			MaterialListItem item = getItem(position);
					
			TextView textViewTitle = (TextView) view.findViewById(R.id.listitem_material_title);
			textViewTitle.setText(item.MATERIAL_TITLE);
			
			TextView textViewStatus = (TextView) view.findViewById(R.id.listitem_material_status);
			textViewStatus.setText(item.MATERIAL_DESCRIPTION);
			
			TextView textViewDescription = (TextView) view.findViewById(R.id.listitem_material_description);
			textViewDescription.setText(item.MATERIAL_ISTATUS);
			// The icon is chosen by catalog id and active status: ids 6, 7 and 181483 each have an
			// active and an omitted icon, and any other id gets a green book when active and a red
			// one when not. Every named case ends in a break, so no case falls through to the
			// next.
			switch (item.CATALOG_ID) {
			case 6: //THIS IS ГОСТ
				if (item.MATERIAL_ASTATUS) {					
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_gost_active);
					break;					
				} else {
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_gost_omitted);
					break;
				}
			case 7: //THIS IS РСТ
				if (item.MATERIAL_ASTATUS) {					
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_rst_active);
					break;					
				} else {
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_rst_omitted);
					break;
				}
			case 181483: //THIS IS ОК
				if (item.MATERIAL_ASTATUS) {					
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_ok_active);
					break;					
				} else {
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_ok_omitted);
					break;
				}			
			default:
				if (!item.MATERIAL_ASTATUS) {
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_book_red);
				} else {
					ImageView imageViewStatus = (ImageView) view.findViewById(R.id.listitem_material_astatus_icon);
					imageViewStatus.setImageResource(R.drawable.ic_book_green);
				}
			}			
			return view;
		}	
		
	}

}
