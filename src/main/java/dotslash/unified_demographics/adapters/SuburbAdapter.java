package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.Suburb;

import java.util.ArrayList;

/**
 * Suburb search results, one row per suburb with its area and street code. setItems swaps in the
 * list that the screen's row clicks index.
 */
public class SuburbAdapter extends ArrayAdapter<Suburb>
{
	private Context m_context;
	private int m_resource;
	private ArrayList<Suburb> m_items;

	public SuburbAdapter(Context context, int resource, ArrayList<Suburb> items)
	{
		super(context, resource);
		m_context = context;
		m_resource = resource;
		m_items = items;
	}

	public void setItems(ArrayList<Suburb> items)
	{
		m_items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_items == null ? 0 : m_items.size();
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		Suburb suburb = m_items.get(position);

		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(m_resource, parent, false);
		}

		// A typed suburb that the search did not find has no area or street code; those lines
		// stay empty.
		((TextView) convertView.findViewById(R.id.suburbRow_tvSuburb)).setText(suburb.suburb);
		((TextView) convertView.findViewById(R.id.suburbRow_tvArea)).setText(suburb.area);
		((TextView) convertView.findViewById(R.id.suburbRow_tvStreetCode)).setText(suburb.streetCode);

		return convertView;
	}
}
