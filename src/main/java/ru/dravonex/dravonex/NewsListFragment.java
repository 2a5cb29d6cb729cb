/*
 * Loads an RSS feed in the background and lists its items with date, title and HTML description.
 * Tapping a row opens that item's link in whatever app handles a view intent. The parser callback
 * sets a new RSSListAdapter once parsing ends, and the adapter formats each row.
 */
package ru.dravonex.dravonex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.theengine.android.simple_rss2_android.RSSItem;
import at.theengine.android.simple_rss2_android.SimpleRss2Parser;
import at.theengine.android.simple_rss2_android.SimpleRss2ParserCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ru.dravonex.dravonex.apimodels.MaterialListItem;

public class NewsListFragment extends ListFragment {
		
	MaterialListItem curMaterialListItem;

	public NewsListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Init Layout
		final View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
	
				        
        // ========== Get RSS ========= >
        SimpleRss2Parser parser = new SimpleRss2Parser("http://www.docs-catalog.example/mobileapp/rssAndroid/",
		        new SimpleRss2ParserCallback() {
		            @Override
		            public void onFeedParsed(List<RSSItem> articles) {
		            	// The parsed list is copied to an array for the adapter. The adapter is
		            	// replaced each time a feed is parsed. A feed that comes after the screen was
		            	// closed or turned is dropped.
		            	if (getActivity() == null) return;
		            	// RSSListAdapter takes an array, so the parsed list is copied into one of
		            	// the same size.
		            	RSSItem[] items = new RSSItem[articles.size()];
		            	articles.toArray(items);
		            	setListAdapter(new RSSListAdapter(getActivity(), R.layout.listitem_material_value, items ));
		            }		 
		            @Override
		            public void onError(Exception e) {
		            	// The toast is skipped when the fragment is no longer attached, because
		            	// getActivity would then be null.
		            	if (getActivity() != null) Toast.makeText(getActivity(), "Unexpected Error occured", Toast.LENGTH_SHORT).show();
		            }
		        });		 
		// parseAsync returns at once, so the view is returned empty and filled later from the
		// callback.
		parser.parseAsync();		
		return rootView;
	}
	
	@Override
	   public void onListItemClick(ListView listView, View view, int position, long id) {
	   super.onListItemClick(listView, view, position, id);
	   RSSItem c = (RSSItem) listView.getAdapter().getItem(position);
	   // The system picks the handler for the link, and if no app can handle it, startActivity
	   // throws ActivityNotFoundException.
	   Intent i = new Intent(Intent.ACTION_VIEW);
	   i.setData(Uri.parse(c.getLink().toString()));
	   startActivity(i);	   
	}
	
	private class RSSListAdapter extends ArrayAdapter<RSSItem> {
		private Context context;

		public RSSListAdapter(Context context, int textViewResourceId,
		RSSItem[] items) {
		super(context, textViewResourceId, items);
		this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.listitem_news, parent, false);
			}
	
			RSSItem item = getItem(position);
			String date="";
			// The English locale lets feed day and month names such as "Tue" and "Mar" parse
			// whatever the device language; both formats are created again for each row.
			SimpleDateFormat feedFormat = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.ENGLISH);
			// The date is shown as day, month and four-digit year, separated by dots.
			SimpleDateFormat shownFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
			try {
				// If parsing fails, date stays "", which clears the date on a recycled row.
				date = shownFormat.format(feedFormat.parse(item.getDate()));
			} catch (ParseException e) {				
			}
			
			TextView textViewDate = (TextView) view.findViewById(R.id.listitem_news_date);
			textViewDate.setText(date);
			
			TextView textViewTitle = (TextView) view.findViewById(R.id.listitem_news_title);
			textViewTitle.setText(item.getTitle());			
			
			TextView textViewDescription = (TextView) view.findViewById(R.id.listitem_news_description);
			// The description is rendered as styled text from its HTML markup instead of being
			// shown as raw tags.
			textViewDescription.setText(Html.fromHtml(item.getDescription()));
			return view;
		}
	}	

}
