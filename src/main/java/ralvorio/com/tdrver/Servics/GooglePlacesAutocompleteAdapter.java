package ralvorio.com.tdrver.Servics;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import ralvorio.com.tdrver.Entitys.GooglePlaces;

/**
 * Adapter that fills its suggestions from GooglePlaces.autocomplete()
 * as the user types. Each item is the place's "sitio" text.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable
{
    Activity context;
    public GooglePlacesAutocompleteAdapter(Activity context,int resource)
    {
        super(context, resource);
        this.context = context;
    }
    public int getCount()
    {
        // resultList stays null until the first filter run, so the count is 0 before any typing.
        if(resultList==null)
            return 0;
        return resultList.size();
    }
    public String getItem(int position)
    {
        return ((GooglePlaces.objPlace) resultList.get(position)).sitio;
    }

    public ArrayList resultList;

    public Filter getFilter()
    {
        return new Filter()
        {
            // Runs off the UI thread and fetches the places for the typed text; publishResults
            // puts them in resultList on the UI thread. A null constraint yields empty results and
            // leaves resultList as it was.
            @Override protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                if (constraint != null)
                {
                    ArrayList places = GooglePlaces.autocomplete(context, constraint.toString());

                    // Assign the data to the FilterResults; getItem reads each place's sitio
                    // from resultList.
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }
            @Override protected void publishResults(CharSequence constraint, FilterResults results)
            {
                if (constraint != null && results != null)
                    resultList = (ArrayList) results.values;
                // With no matches the adapter is invalidated so the dropdown closes.
                if (results != null && results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }
}
