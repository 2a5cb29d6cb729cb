/*
 * Shows one level of a classifier tree for a catalog and loads it from the server. The catalog, an
 * optional search text and an optional parent node come from the fragment arguments. ShowCatalog
 * turns them into an OKCList request and a header text, and jsonCallback fills the list from the
 * array reply. Tapping a row, or a level that comes back empty without a search, is passed up to
 * the parent fragment through OnOKCSelectedCallback, which decides what to show next.
 */
package ru.dravonex.dravonex;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import ru.dravonex.dravonex.apimodels.CatalogListItem;
import ru.dravonex.dravonex.apimodels.OKCListItem;
import ru.dravonex.dravonex.aquery.GsonTransformer;

public class ClassifFragment extends ListFragment {

	AQuery aq;
	CatalogListItem curCatalogListItem;
	OKCListItem curOKCListItem;
	String curSearchQuery;
	TextView mlistTitle;
	
	/**
	 * Implemented by the parent fragment, not the activity: showOKC opens the children of a tapped
	 * node, and showMaterialList replaces an empty level with the documents of that node.
	 */
	public interface OnOKCSelectedCallback {
		public void showOKC(OKCListItem c);
		public void showMaterialList(OKCListItem c);
	}
	OnOKCSelectedCallback mOnOKCSelectedCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		aq = new AQuery(getActivity());	
		View rootView = inflater.inflate(R.layout.fragment_classif, container, false);
		mlistTitle = (TextView)rootView.findViewById(R.id.listTitle);
		
		// The arguments must hold a CatalogListItem because ShowCatalog dereferences it.
		// mlistTitle has to be found first because ShowCatalog writes to it.
		handleIntent(getArguments());
		return rootView;
	}
	

	private void handleIntent(Bundle extras) {
		curCatalogListItem = (CatalogListItem)extras.getSerializable("CatalogListItem");
		if (extras.containsKey("SEARCH_QUERY")){
			curSearchQuery = extras.getString("SEARCH_QUERY");
		}
		if (extras.containsKey("OKCListItem")){
			curOKCListItem= (OKCListItem)extras.getSerializable("OKCListItem");
		}
		ShowCatalog();
	}
	
	public void ShowCatalog(){
		setListAdapter(null);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http")
		    .authority("api.catalog.example")
		    .appendPath("Api")
		    .appendPath("OKCList");
		     String tmptitle=curCatalogListItem.CATALOG_TITLE;
		if(curSearchQuery==null){
		builder.appendQueryParameter("SearchString","");
		}
		else{
			builder.appendQueryParameter("SearchString",curSearchQuery);
			tmptitle=tmptitle+"\r\nРезультаты поиска: "+curSearchQuery;
		}
		// For example, with a parent whose ID is 12 and no search, the request carries an empty
		// SearchString and PARENT_ID=12, and the header gets a second line with that node's code
		// and name. With no parent, PARENT_ID=0 asks for the top level.
		if(curOKCListItem==null){
			builder.appendQueryParameter("PARENT_ID","0");		
		}
		else{
			builder.appendQueryParameter("PARENT_ID",Integer.toString(curOKCListItem.ID));
			tmptitle=tmptitle+"\r\nКод ОКС/МКС: "+curOKCListItem.PSCODE+" - "+curOKCListItem.PSNAME;
		}
		mlistTitle.setText(tmptitle);
		String url = builder.toString();
		// AQuery calls back the method named "jsonCallback" on this object, so that method's name
		// must match this string.
		aq.transformer(new GsonTransformer()).ajax(url, OKCListItem[].class, this, "jsonCallback");
		
	}
	
	/**
	 * A null array means the request failed; an empty one means success with no rows. A reply that
	 * comes after this level was closed, by Back for one, is dropped.
	 */
	public void jsonCallback(String url, OKCListItem[] items, AjaxStatus status){
		if(getActivity()==null) return;
		if(items!=null){
			if(items.length==0){
				// An empty result with a search just reports no matches and keeps this level.
				// Without a search, this node has no subgroups, so the parent is asked to show its
				// documents instead.
				if(curSearchQuery!=null){
					Toast.makeText(aq.getContext(), "Ничего не найдено", Toast.LENGTH_SHORT).show();
					}
				else{
					mOnOKCSelectedCallback.showMaterialList(curOKCListItem);
					}
			}
			
			setListAdapter(new OKCAdapter(getActivity(), R.layout.listitem_material, items));
	    }else{
	    	if(status.getCode() == 500){ //Server down or busy!
				Toast.makeText(aq.getContext(), "Server is busy or down. Try again!", Toast.LENGTH_SHORT).show();
			}else if(status.getCode() == 404){ //Resource not found
				Toast.makeText(aq.getContext(), "Resource not found!", Toast.LENGTH_SHORT).show(); 
			}else{ //We don't know what happened
				Toast.makeText(aq.getContext(), "Unexpected Error occured", Toast.LENGTH_SHORT).show();
			}    		
	    }
		
	}
	
	private class OKCAdapter extends ArrayAdapter<OKCListItem>{
		
		     private Context context;
		         public OKCAdapter(Context context, int textViewResourceId,
		             OKCListItem[] items) {
		            super(context, textViewResourceId, items);
		            this.context=context;
		         }
		         @Override
		         public View getView(int position, View convertView, ViewGroup parent) {
		            // Reuses convertView when given. The row layout inflated here is used instead
		            // of the resource passed to the constructor.
		            View view = convertView;
		        	 if(view == null){
		                 LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                 view = vi.inflate(R.layout.listitem_okc, parent,false);
		             }
		        	 OKCListItem c = getItem(position);
		             TextView textViewPscode = (TextView) view.findViewById(R.id.listitem_okc_pscode);
		             textViewPscode.setText(c.PSCODE);	   
		             TextView textViewPsname = (TextView) view.findViewById(R.id.listitem_okc_psname); 
		             textViewPsname.setText(c.PSNAME);
		            return view;
		         }
		     }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
	    super.onListItemClick(l, v, position, id);
	    OKCListItem c = (OKCListItem)l.getAdapter().getItem(position);
	    mOnOKCSelectedCallback.showOKC(c);
	}
	
	
	  @Override
	public void onAttach(Activity activity) {
			super.onAttach(activity);		
			try {
				// The callback is the parent fragment. onAttach runs before onCreateView, so the
				// callback is set before any request can reply.
				mOnOKCSelectedCallback = (OnOKCSelectedCallback) getParentFragment();
			} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()+ " must implement mOnOKCSelectedCallback");
			}
		}
	
}
