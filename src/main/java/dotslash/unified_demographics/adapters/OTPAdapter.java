/*
 * Lists the destinations a one-time code can be sent to, showing each one's masked contact text in
 * a checkable row. A single selected ID, -1 by default, decides which row appears checked. Setting
 * it does not redraw by itself, so rows reflect it the next time getView binds them.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.DestinationOTP;

import java.util.List;

public class OTPAdapter extends ArrayAdapter<DestinationOTP> {
    private Context m_context;
    private List<DestinationOTP> m_list;
    private int m_resource;
    private boolean m_showIncomplete = false;

    /**
     * -1 stands for no selection, as long as no destination uses that ID.
     */
    private long m_selectedItemID = -1;

    public OTPAdapter(Context context, List<DestinationOTP> objects) {
        super(context, R.layout.row_send_otp_row, objects);
        m_context = context;
        m_list = objects;
        m_resource = R.layout.row_send_otp_row;
    }

    @Override
    public int getCount() {
        return m_list == null ? 0 : m_list.size();
    }

    @Override
    public long getItemId(int position) {
        // Row IDs come from each destination's own ID, which the selection is compared with.
        return m_list.get(position).getId();
    }

    @Override
    public DestinationOTP getItem(int position) {
        return m_list.get(position);
    }

    public List<DestinationOTP> getAllItem() {
        return m_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DestinationOTP item = m_list.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(m_resource, parent, false);
        }

        CheckedTextView rbMobileNumber = convertView.findViewById(R.id.sendotprow_cbCellNumber);
        rbMobileNumber.setText(item.getMaskedContactInfo());

        // Only rows whose ID equals the selected one are checked. Every other row is explicitly
        // unchecked because rows are reused.
        if (item.getId().compareTo(m_selectedItemID) == 0) {
            rbMobileNumber.setChecked(true);
        } else {
            rbMobileNumber.setChecked(false);
        }
        return convertView;
    }

    public long getSelectedItemID() {
        return m_selectedItemID;
    }

    public void setSelectedItemID(long id) {
        m_selectedItemID = id;
    }
}
