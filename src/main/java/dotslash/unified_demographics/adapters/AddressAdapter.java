/*
 * Lists addresses as rows that show each address's display text, with a radio icon marking the
 * single selected address. Selection is held as an address id rather than a position, so it
 * follows the address if the list order changes. The caller sets it through setSelectedItem and
 * reads it back with getSelectedItem.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import dotslash.unified_demographics.R;

import io.swagger.client.model.Address;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address> {
    private List<Address> m_list;

    private Context m_context;
    /**
     * -1 marks no selection, since it matches only an address whose id is itself -1.
     */
    private int m_selectedItemID = -1;

    public AddressAdapter(Context context, List<Address> list) {
        super(context,R.layout.row_patient_item, list);
        m_context = context;
        m_list = list;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the address id, so a null id would fail on unboxing.
        return m_list.get(position).getaddressId();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Address address = m_list.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_address_item, parent, false);
        }

        final AppCompatImageView m_imgExpand = convertView.findViewById(R.id.adrsrow_imgvwExpand);
        final TextView m_tvAddress = convertView.findViewById(R.id.adrsrow_tvAddress);

        m_tvAddress.setMaxLines(5);
        // Every bound address is marked expanded, alongside the five-line limit set just above.
        address.setExpanded(true);

        // A compareTo result of zero means this row's id equals the selected id; for example, a
        // selection of 7 lights only the row whose id is 7.
        if (address.getaddressId().compareTo(m_selectedItemID) == 0)
            m_imgExpand.setImageResource(R.drawable.ic_radio_button_on);
        else
            m_imgExpand.setImageResource(R.drawable.ic_radio_button_off);


        m_tvAddress.setText(address.getDisplayString());

        return convertView;
    }

    @Override
    public int getCount() {
        return m_list == null ? 0 : m_list.size();
    }

    public int getSelectedItem() {
        return m_selectedItemID;
    }

    public void setSelectedItem(int selectedItem) {
        m_selectedItemID = selectedItem;
    }

}
