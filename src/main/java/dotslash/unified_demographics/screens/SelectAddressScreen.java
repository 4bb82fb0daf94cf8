/*
 * Lets the user pick one address from their address book and returns it, with any delete made on
 * the way, to the calling screen as an activity result. Each onResume loads the book with
 * getAddressBookAsync, and onResponse either fills the list or, on a first empty load, opens
 * AddAddressScreen straight away. A long press offers edit or delete; a confirmed delete calls
 * deleteAddressAsync, then the success dialog reloads the book and sets m_addressDeleted. That
 * flag and m_deletedAddress are shared by every exit path (next, back, add result), so each one
 * reports itemDeleted and deletedID to the caller.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.AddressAdapter;
import dotslash.unified_demographics.api.AddressBookAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Address;
import io.swagger.client.model.User;

import java.util.List;

public class SelectAddressScreen extends BaseActivity implements ICallBack{

    private ListView m_lstvwAddresses;
    /**
     * Which address field the caller is filling; it sets the title and is echoed back as
     * "textEdit" in every result.
     */
    private String m_textVewTag = "";
    private List<Address> m_addresses;
    /**
     * The highlighted address: seeded from the caller's "address" extra, changed by clicks and
     * edits, cleared after a delete, and returned by the next action.
     */
    private Address m_selectedItem;
    private AddressAdapter m_adapter;
    private ProgressDialog m_progDialog;
    /**
     * Only the first empty load opens the add screen on its own; a later empty load closes the
     * screen instead.
     */
    private Boolean m_firstTimeScreen = true;
    /**
     * Set while an add is pending so that reloads during it do not rebuild the list; a cancelled
     * add clears it again.
     */
    private Boolean m_addAddress = false;
    private Long m_userId;
    private Address m_selectedAddress, m_newAddress, m_longPressAddress;
    private Boolean m_addressDeleted = false;
    /**
     * Id of the last address sent for deletion; -1 means none, and deletedID is only put in a
     * result when it is above -1.
     */
    private Integer m_deletedAddress = -1;

    /**
     * Request codes for AddAddressScreen, told apart in onActivityResult.
     */
    public static final int ADD_ADDRESS = 1;
    public static final int EDIT_ADDRESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_screen);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Every address book call is keyed by this stored user id.
        m_userId = User.getSharedPrefUserId(this);

        AnalyticsUtils.sendScreenName((Application) getApplication(), "SelectAddressScreen");

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            m_textVewTag = extras.getString("textEdit");
            if (m_textVewTag != null) {
                if (m_textVewTag.equalsIgnoreCase("Residential")) {
                    setTitle("Residential Address");
                } else if (m_textVewTag.equalsIgnoreCase("Postal")) {
                    setTitle("Postal Address");
                } else if (m_textVewTag.equalsIgnoreCase("Employer")) {
                    setTitle("Employer Address");
                }
            }

            // A caller-supplied address becomes the first selection and is highlighted once the
            // list loads, if its id is above 0.
            if (extras.containsKey("address")){
                m_selectedItem = (Address) extras.getSerializable("address");
            }

        }

        m_lstvwAddresses = findViewById(R.id.slctAdrs_lstvwAddresses);
        m_lstvwAddresses.setOnItemClickListener(m_addressClick);
        m_lstvwAddresses.setOnItemLongClickListener(m_addressLongClick);

    }

    AdapterView.OnItemClickListener m_addressClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Address click");
            // Position indexes m_addresses because the adapter was built from that same list in
            // onResponse.
            m_selectedItem = m_addresses.get(position);
            m_adapter.setSelectedItem(m_selectedItem.getaddressId());
            m_adapter.notifyDataSetChanged();
        }
    };

    AdapterView.OnItemLongClickListener m_addressLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The long-pressed address is also selected, so the highlight matches the options
            // dialog's target.
            m_longPressAddress = m_addresses.get(position);
            m_selectedItem = m_addresses.get(position);
            m_adapter.setSelectedItem(m_selectedItem.getaddressId());
            m_adapter.notifyDataSetChanged();
            if (m_longPressAddress != null){
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddressScreen.this);
                builder.setTitle("Options");
                CharSequence[] items = {"Edit Address", "Delete Address"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 is edit, 1 is delete.
                        if (which == 0){
                            AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Edit address");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("edit", true);
                            bundle.putSerializable("address", m_longPressAddress);
                            // The edit is handled in onActivityResult under EDIT_ADDRESS; the book
                            // is reloaded anyway in onResume on return.
                            goToActivityWithDataForResult(SelectAddressScreen.this, AddAddressScreen.class, bundle, EDIT_ADDRESS);
                        }
                        else if (which == 1){
                            AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Delete address");
                            showConfirmationDialog(SelectAddressScreen.this, m_deleteYes, m_deleteNo);
                        }
                    }
                });

                builder.setNegativeButton("Cancel", null);
                builder.show();
            }

            return true;
        }
    };

    DialogInterface.OnClickListener m_deleteYes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Confirm delete address");
            m_progDialog = showProgressDialog(SelectAddressScreen.this, null);
            // Remembered before the call so that later results can report which id was removed.
            m_deletedAddress = m_longPressAddress.getaddressId();
            AddressBookAsyncApi addressAsync = new AddressBookAsyncApi();
            addressAsync.deleteAddressAsync(SelectAddressScreen.this, m_userId, m_longPressAddress.getaddressId().longValue());
        }
    };

    DialogInterface.OnClickListener m_deleteNo = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_next) {
            // An empty or unloaded book gives a toast rather than a result, and so does a missing
            // selection below.
            if (m_addresses == null || m_addresses.size() == 0){
                Toast.makeText(SelectAddressScreen.this, "Please create an address", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent i = new Intent();
                if (m_selectedItem != null) {
                    i.putExtra("textEdit", m_textVewTag);
                    i.putExtra("address", m_selectedItem);
                    // The delete details ride along with the chosen address so the caller can drop
                    // a removed address it may still hold.
                    if (m_addressDeleted) {
                        i.putExtra("itemDeleted", true);
                        if (m_deletedAddress > -1) {
                            i.putExtra("deletedID", m_deletedAddress);
                        }
                    }
                    setResult(RESULT_OK, i);
                    finish();
                }
                else{
                    Toast.makeText(SelectAddressScreen.this, "Please select an address", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        // The up arrow goes through onBackPressed, so it also reports deletes.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from AddAddressScreen, so edits and adds
        // made there show up in the list.
        AddressBookAsyncApi addressAsync = new AddressBookAsyncApi();
        addressAsync.getAddressBookAsync(this, m_userId);

        // Each load replaces m_progDialog with a new blocking dialog, which onResponse dismisses.
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();

    }

    @Override
    public void onBackPressed() {
        // After a delete, back becomes a RESULT_OK with only the delete details and no address;
        // otherwise it is a plain cancel.
        if (m_addressDeleted){
            Intent i = new Intent();
            i.putExtra("textEdit", m_textVewTag);
            i.putExtra("itemDeleted", true);
            if (m_deletedAddress > -1){
                i.putExtra("deletedID", m_deletedAddress);
            }
            setResult(RESULT_OK, i);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    public void addAddress(View view){

        AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Add address");
        // Marks an add as pending, so the reload on return leaves the list alone unless the add is
        // cancelled.
        m_addAddress = true;
        Bundle bundle = new Bundle();
        goToActivityWithDataForResult(SelectAddressScreen.this, AddAddressScreen.class, bundle, ADD_ADDRESS);

    }


    @Override
    public void onResponse(BaseResult result) {
        // The callback may come from a background thread, so all UI work is posted to the main
        // thread.
        final BaseResult finalResult = result;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_progDialog != null) {
                    // The dismiss is skipped once the activity is finishing.
                    if (!isFinishing()) {
                        m_progDialog.dismiss();
                    }
                }
                // The result is told apart by the name of the call that produced it.
                if (finalResult.callSuccessful("getAddressBook")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Successfully got addresses");
                    // listData is cast unchecked; a null list is handled just as an empty one.
                    m_addresses = (List<Address>) finalResult.listData;
                    if (m_addresses == null || m_addresses.size() == 0){
                        if (m_firstTimeScreen){
                            m_firstTimeScreen = false;
                            m_addAddress = true;
                            Bundle bundle = new Bundle();
                            // The caller's address is passed on with edit=false, so the add screen
                            // can start from it without editing it.
                            if (m_selectedItem != null) {
                                bundle.putSerializable("address", m_selectedItem);
                                bundle.putBoolean("edit", false);
                            }
                            // A first load can be empty after a delete only if it is the reload
                            // from the success dialog; the delete details are forwarded so the add
                            // screen can report them.
                            if (m_addressDeleted) {
                                bundle.putString("textEdit", m_textVewTag);
                                bundle.putBoolean("itemDeleted", true);
                                if (m_deletedAddress > -1){
                                    bundle.putInt("deletedID", m_deletedAddress);
                                }
                            }
                            goToActivityWithDataForResult(SelectAddressScreen.this, AddAddressScreen.class, bundle, ADD_ADDRESS);
                        }
                        else {
                            // A later empty book, for example after deleting the last address,
                            // closes the screen as back does, reporting any delete.
                            onBackPressed();
                        }
                    }
                    else {
                        // After an add the list is left as it is
                        if (!m_addAddress || m_addresses == null || m_addresses.size() <= 0) {
                            m_adapter = new AddressAdapter(SelectAddressScreen.this, m_addresses);
                            if (m_selectedItem != null) {
                                // Ids of 0 or below are never marked as selected.
                                if (m_selectedItem.getaddressId() > 0) {
                                    m_adapter.setSelectedItem(m_selectedItem.getaddressId());
                                }
                            }
                            m_lstvwAddresses.setAdapter(m_adapter);
                        }

                    }
                }
                else if (finalResult.callSuccessful("deleteAddress")) {
                    // The deleted address may have been the selection, so next now needs a fresh
                    // pick.
                    m_selectedItem = null;
                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Successfully deleted address");
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddressScreen.this);
                    builder.setTitle("Success");
                    builder.setMessage("Address Deleted");
                    // The reload waits for OK; the dialog cannot be cancelled, so OK is the only
                    // way on.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddressBookAsyncApi addressAsync = new AddressBookAsyncApi();
                            addressAsync.getAddressBookAsync(SelectAddressScreen.this, m_userId);

                            // Set only after the delete has succeeded, so a failed delete never
                            // reports itemDeleted.
                            m_addressDeleted = true;

                            m_progDialog = new ProgressDialog(SelectAddressScreen.this);
                            m_progDialog.setMessage("Please Wait...");
                            m_progDialog.setCancelable(false);
                            m_progDialog.show();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a cancelled add the list follows the next reload again.
        if (requestCode == ADD_ADDRESS && resultCode != RESULT_OK)
            m_addAddress = false;
       // Android calls this before onResume, so m_addAddress is already cleared when the following
       // reload is handled.
       if (resultCode == RESULT_OK) {
            if (requestCode == ADD_ADDRESS) {
                AnalyticsUtils.sendAction((Application) getApplication(), "SelectAddressScreen", "Address added");
                // A successful add ends the picker at once and hands the new address back instead
                // of letting the user choose again; textEdit is only put when an address or a
                // delete is reported.
                Address addedAddress = (Address) intent.getSerializableExtra("address");
                Intent i = new Intent();
                if (addedAddress != null) {
                    i.putExtra("textEdit", m_textVewTag);
                    i.putExtra("address", addedAddress);
                }
                if (m_addressDeleted) {
                    i.putExtra("textEdit", m_textVewTag);
                    i.putExtra("itemDeleted", true);
                    if (m_deletedAddress > -1) {
                        i.putExtra("deletedID", m_deletedAddress);
                    }
                }
                setResult(RESULT_OK, i);
                finish();
            }
            else if (requestCode == EDIT_ADDRESS){
                Address editAddress = (Address) intent.getSerializableExtra("address");
                // The edited address becomes the selection; the list content itself is refreshed
                // by the reload in onResume.
                m_selectedItem = editAddress;
                m_adapter.notifyDataSetChanged();
            }
        }
    }
}
