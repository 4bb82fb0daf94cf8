/*
 * Shows contacts with their name and photo, and filters them by name through Android's Filter. Two
 * lists are held: the full one given at construction and the shown one, which each filter result
 * replaces. Counts and getItem read only the shown list. Photos load off the main thread, one task
 * per bound row, and each ImageView is tagged with its contact id so that a late result for a row
 * rebound since then is dropped. The context must be an AppCompatActivity, which the filter and
 * the loader use to post work to the UI thread.
 */
package dotslash.unified_demographics.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.Contact;
import dotslash.unified_demographics.uiextras.ContactHelper;

import java.util.ArrayList;

public class ContactsAdapter extends ArrayAdapter<Contact> implements Filterable {


    Filter m_filter=new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread and builds a fresh list, so the full list is
            // never changed by filtering.
            ArrayList<Contact> filteredList=getFilteredResults(constraint);
            FilterResults filterResults=new FilterResults();
            filterResults.values=filteredList;
            filterResults.count=filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the shown list; the full list stays, so a later, wider constraint can
            // bring contacts back.
            m_items=(ArrayList<Contact>) results.values;
            ((AppCompatActivity)m_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetInvalidated();
                }
            });
        }
        private ArrayList<Contact> getFilteredResults(CharSequence constraint) {
            ArrayList<Contact> filteredList=new ArrayList<>();
            if (m_allItems==null)
                m_allItems=new ArrayList<>();
            for (Contact contact: m_allItems){
                // Case-insensitive substring match: "an" keeps "Anna" and "Dan" but not "Bob". A
                // null constraint or a contact without a name matches nothing, while an empty
                // constraint matches every named contact.
                Boolean matches=constraint==null || contact.getName()==null? false:contact.getName().toLowerCase().contains(constraint.toString().toLowerCase());
                if (matches){
                    filteredList.add(contact);
                }
            }
            return filteredList;
        }
    };

    private Context m_context;
    private int m_resource;
    private ArrayList<Contact> m_items;
    /**
     * Starts as the same list as m_items; filtering only ever reassigns m_items.
     */
    private ArrayList<Contact> m_allItems;
    private ContentResolver m_contentResolver;

    public ContactsAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Contact> items) {
        super(context, resource, items);
        m_context=context;
        m_resource=resource;
        m_items=items;
        m_allItems=items;
        m_contentResolver=m_context.getContentResolver();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // getItem is overridden to read the shown list, so positions refer to the filtered rows.
        Contact currentItem=getItem(position);
        View newView=convertView;
        if (newView==null){
            newView=LayoutInflater.from(m_context).inflate(m_resource,null,false);
        }
        String id=currentItem.getId();
        String name=currentItem.getName();
        ImageView imgContact=newView.findViewById(R.id.imgContact);
        TextView tvContactName=newView.findViewById(R.id.tvContactName);
        tvContactName.setText(name);
        // The tag is the id string, which the loader compares later to detect a recycled row.
        imgContact.setTag(id);
        // The id must parse as a long, or Long.valueOf throws NumberFormatException. The
        // parameters go in the order ImageView then Long, matching the casts in doInBackground.
        new AsyncImageLoader().execute(imgContact,Long.valueOf(id));
        return newView;
    }

    public class AsyncImageLoader extends AsyncTask<Object,Long,Bitmap> {
        private Long conId=null;
        private Bitmap bitmap=null;
        private ImageView m_imgContact=null;
        @Override
        protected Bitmap doInBackground(Object[] params) {
            // Keeps the view and id in fields so onPostExecute can check the tag against this
            // task's id.
            m_imgContact=(ImageView)params[0];
            conId=(Long)params[1];
            if (m_contentResolver==null)
                m_contentResolver=m_context.getContentResolver();
            return ContactHelper.loadContactPhoto(m_contentResolver,conId);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            ((AppCompatActivity)m_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A row recycled for another contact meanwhile keeps that contact's photo.
                    if (!conId.toString().equals(m_imgContact.getTag()))
                        return;
                    if (bitmap==null){
                        // A null photo falls back to the default profile icon.
                        m_imgContact.setImageResource(R.mipmap.ic_profile);
                    }else {
                        m_imgContact.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return m_items==null? 0:m_items.size();
    }

    @Override
    public Contact getItem(int position) {
        return m_items.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return m_filter;
    }
}
