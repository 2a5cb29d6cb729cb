/*
 * Shows the field values of one document as a list of title and value rows. The document comes in
 * as the "MaterialListItem" argument. onCreateView sends a MaterialValueList request for its id
 * and returns at once, and jsonCallback later builds a MaterialDetailAdapter over the array that
 * arrives.
 */
package ru.dravonex.dravonex;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import ru.dravonex.dravonex.apimodels.MaterialListItem;
import ru.dravonex.dravonex.apimodels.MaterialValueListItem;
import ru.dravonex.dravonex.aquery.GsonTransformer;

public class MaterialDetailsFragment extends ListFragment {
	AQuery aq;
	MaterialListItem curMaterialListItem;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_material_detail, container, false);
		aq = new AQuery(getActivity());	
		// MaterialDetailsActivity supplies this argument; the id lookup below depends on it.
		curMaterialListItem = (MaterialListItem)this.getArguments().getSerializable("MaterialListItem");

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http")
		    .authority("api.catalog.example")
		    .appendPath("Api")
		    .appendPath("MaterialValueList");
		// For example, a MATERIAL_ID of 42 gives a query of ID=42; the id is the only parameter.
		builder.appendQueryParameter("ID",Integer.toString(curMaterialListItem.MATERIAL_ID));
		
		String url = builder.toString();
		// The request runs on each call to onCreateView, so a rebuilt view sends it again. AQuery
		// calls the method named "jsonCallback" on this object with the URL, the array and the
		// status.
		aq.transformer(new GsonTransformer()).ajax(url, MaterialValueListItem[].class, this, "jsonCallback");
		
		return rootView;
	}

	/**
	 * A null array means failure and shows a toast by status code. An empty array just shows an
	 * empty list. A reply that comes after the screen was closed or turned is dropped.
	 */
	public void jsonCallback(String url, MaterialValueListItem[] items, AjaxStatus status){
		if(getActivity()==null) return;
		
		if(items!=null){
			setListAdapter(new MaterialDetailAdapter(getActivity(), R.layout.listitem_material_value, items));
	    }else{
	    	// 500 and 404 get their own messages; any other code lands in the last branch.
	    	if(status.getCode() == 500){ //Server down or busy!
				Toast.makeText(aq.getContext(), "Server is busy or down. Try again!", Toast.LENGTH_SHORT).show();
			}else if(status.getCode() == 404){ //Resource not found
				Toast.makeText(aq.getContext(), "Resource not found!", Toast.LENGTH_SHORT).show(); 
			}else{ //We don't know what happened
				Toast.makeText(aq.getContext(), "Unexpected Error occured", Toast.LENGTH_SHORT).show();
			}    		
	    }
		
	}
	

	private class MaterialDetailAdapter extends ArrayAdapter<MaterialValueListItem>{
	     private Context context;

	     /**
	      * The layout id given here is the same one getView inflates for new rows.
	      */
	     public MaterialDetailAdapter(Context context, int textViewResourceId, MaterialValueListItem[] items) {
	          super(context, textViewResourceId,items);
	          this.context=context;
	     }

		@Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	         View view = convertView;
	         // A recycled row is refilled in place, and only a missing one is inflated.
	         // attachToRoot is false because the ListView adds the row itself.
	         if(view == null){
	             LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             view = vi.inflate(R.layout.listitem_material_value, parent,false);
	         }
	         MaterialValueListItem c = getItem(position);
	         TextView textViewFieldTitle = (TextView) view.findViewById(R.id.listitem_field_title);
	         textViewFieldTitle.setText(c.FIELD_TITLE);	   
	         TextView textViewValue = (TextView) view.findViewById(R.id.listitem_value_value); 
	         textViewValue.setText(c.VALUE_VALUE);
	         return view;
	     }

	}

}
