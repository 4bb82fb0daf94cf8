/*
 * Shows attachments in a grid by decoding each one's Base64 content into bytes and handing them to
 * Glide, which draws them as a bitmap scaled to fit. The adapter reads the caller's list directly,
 * so each bind reflects that list's current contents.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.Attachment;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter {
    private Context m_context;
    private ArrayList<Attachment> m_values;

    public AttachmentAdapter(Context context, ArrayList<Attachment> values) {
        m_context = context;
        m_values = values;
    }

    @Override
    public int getCount() {
        return m_values.size();
    }

    @Override
    public Object getItem(int position) {
        return m_values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow an attachment when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment attachment = m_values.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            // Inflated without a parent, so the parent does not apply the layout_ parameters of
            // the item's root element.
            convertView = inflater.inflate(R.layout.grid_attachment_item, null);

        }

        ImageView image = convertView.findViewById(R.id.gridImage);
        String imageB64 =  attachment.getContent();
        // Null content shows the placeholder.
        if (imageB64 != null) {
            // The content must be valid Base64, or Base64.decode throws IllegalArgumentException.
            byte[] byteArr = Base64.decode(imageB64, Base64.DEFAULT);
            Glide.with(m_context).load(byteArr).asBitmap().fitCenter().into(image);
        } else {
            // Clearing cancels any Glide load still pending for a recycled view, so it cannot
            // overwrite the placeholder later.
            Glide.clear(image);
            image.setImageResource(R.drawable.placeholder_icon);
        }

        return convertView;
    }

}
