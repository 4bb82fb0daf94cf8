/*
 * Lets the user enter or edit a postal address and save it through AddressBookAsyncApi, returning
 * the saved address to the calling screen. Intent extras prefill the form and may carry a deletion
 * marker that changes what back navigation returns. Tapping or focusing the suburb field opens
 * SearchSuburbScreen for a result, and the chosen suburb fills suburb, city and postal code. The
 * next menu action copies the fields into the shared Address model, then either marks incomplete
 * fields or starts a save or update. onResponse closes the progress dialog and then either
 * finishes with the address or shows an error.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.AddressBookAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Suburb;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.Address;
import io.swagger.client.model.User;

public class AddAddressScreen extends BaseActivity implements ICallBack {

    /**
     * Created and shown only while a save or update call is running; onResponse dismisses it.
     */
    private ProgressDialog m_progDialog;

    //edit text objects

    private TextInputLayout m_tilLine1;
    private EditText m_edttvLine1;
    private TextInputLayout m_tilLine2;
    private EditText m_edttvLine2;
    private TextInputLayout m_tilSuburb;
    private EditText m_edttvSuburb;
    private TextInputLayout m_tilCity;
    private EditText m_edttvCity;
    private TextInputLayout m_tilPostalCode;
    private EditText m_edttvPostalCode;

    //models
    private Address m_address;
    private Long m_userId;
    /**
     * Request code for the suburb search; onActivityResult matches it to read the chosen suburb.
     */
    private final int SEARCH_SUBURB = 1;
    /**
     * Tag received as textEdit when an item was deleted, handed back unchanged by onBackPressed.
     */
    private String m_textVewTag = "";
    private Boolean m_addressDeleted = false;
    /**
     * -1 means no deleted id, and onBackPressed only adds deletedID when this is above -1.
     */
    private Integer m_deletedAddress = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_screen);
        instantiateScreen();
        populateScreen();
        AnalyticsUtils.sendScreenName((Application) getApplication(), "AddAddressScreen");
    }

    /**
     * An address extra prefills every field. When there is no address or no extras at all, a blank
     * Address is created so doneTap always has a model to fill, and the title becomes Add Address
     * even if edit was set.
     */
    private void populateScreen() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_address = (Address)extras.getSerializable("address");
            Boolean edit = extras.getBoolean("edit");
            if(edit){
                setTitle("Edit Address");
            }
            // The tag and deleted id are read only when itemDeleted is true, so otherwise they
            // keep their defaults.
            m_addressDeleted = extras.getBoolean("itemDeleted", false);
            if(m_addressDeleted){
               m_textVewTag =  extras.getString("textEdit");
                m_deletedAddress = extras.getInt("deletedID", -1);
            }
            if(m_address!=null){
                m_edttvLine1.setText(m_address.getLine1());
                m_edttvLine2.setText(m_address.getLine2());
                m_edttvSuburb.setText(m_address.getSuburb());
                m_edttvCity.setText(m_address.getCity());
                m_edttvPostalCode.setText(m_address.getPostalCode());
            }
        }
        if(m_address ==null){
            m_address = new Address();
            setTitle("Add Address");
        }
    }

    /**
     * Sends the current suburb text to the search screen, replacing null or empty text with an
     * empty string, and waits for its result under SEARCH_SUBURB.
     */
    private void openSuburbSearch() {
        Bundle bundle = new Bundle();
        String currentSuburb = m_edttvSuburb.getText().toString();

        bundle.putString("currentSuburb", Utilities.stringIsNullOrEmpty(currentSuburb)
                ? "" : currentSuburb);
        goToActivityWithDataForResult(this, SearchSuburbScreen.class, bundle, SEARCH_SUBURB);
    }

    @Override
    public void onBackPressed() {
        // Normally back just closes the screen. After a deletion the caller must still learn of
        // it, so RESULT_OK is set with the tag, the itemDeleted flag and, if known, the deleted
        // id.
        if(!m_addressDeleted){
            super.onBackPressed();
        }
        else{
            Intent intent = new Intent();
            intent.putExtra("textEdit", m_textVewTag);
            intent.putExtra("itemDeleted", true);
            if(m_deletedAddress>-1){
                intent.putExtra("deletedID", m_deletedAddress);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //PRIVATE FUNCTIONS


    private void instantiateScreen() {

        // Setup action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Initiate view components
        m_tilLine1 = findViewById(R.id.addAddress_tilLine1);
        m_edttvLine1 = findViewById(R.id.addAddress_edttvLine1);
        m_tilLine2 = findViewById(R.id.addAddress_tilLine2);
        m_edttvLine2 = findViewById(R.id.addAddress_edttvLine2);
        m_tilSuburb = findViewById(R.id.addAddress_tilSuburb);
        m_edttvSuburb = findViewById(R.id.addAddress_edttvSuburb);
        m_tilCity = findViewById(R.id.addAddress_tilCity);
        m_edttvCity = findViewById(R.id.addAddress_edttvCity);
        m_tilPostalCode = findViewById(R.id.addAddress_tilPostalCode);
        m_edttvPostalCode = findViewById(R.id.addAddress_edttvPostalCode);


        m_userId = User.getSharedPrefUserId(this);

        // The layout and its text field both open the suburb search on click, and the field also
        // opens it when it gains focus.
        m_tilSuburb.setOnClickListener(m_suburbClickListener);
        m_edttvSuburb.setOnClickListener(m_suburbClickListener);
        m_edttvSuburb.setOnFocusChangeListener(m_suburbOnFocusChangeListener);
    }

    //NEXT MENU HANDLING

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_next) {
            doneTap();
            return true;
        }

        // The up arrow goes through onBackPressed so that a deletion result is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every field is copied into m_address before validation, so the model holds the typed text
     * even when the check fails.
     */
    private void doneTap() {
        AnalyticsUtils.sendAction((Application) getApplication(), "AddAddressScreen", "done click");
        m_address.setLine1(m_edttvLine1.getText().toString());

        m_address.setLine2(m_edttvLine2.getText().toString());

        m_address.setSuburb(m_edttvSuburb.getText().toString());

        m_address.setCity(m_edttvCity.getText().toString());

        m_address.setPostalCode(m_edttvPostalCode.getText().toString());

        if(Address.isComplete(m_address)){
            // The dialog can't be cancelled, so the user waits until onResponse dismisses it.
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            Long userId = User.getSharedPrefUserId(this);
            // A null or zero id means the address has not been stored yet, so it is saved; any
            // other id updates it. For example, id 0 saves and id 7 updates.
            if(m_address.getaddressId()!=null){
                if(m_address.getaddressId().intValue()!=0){
                    new AddressBookAsyncApi().updateAddressAsync(this, userId, m_address);
                }
                else{
                    new AddressBookAsyncApi().saveAddressAsync(this, userId, m_address);
                }
            }
            else{
                new AddressBookAsyncApi().saveAddressAsync(this, userId, m_address);
            }

        }
        else{
            // Line2 gets no error marker; each other field gets whatever shouldSetError returns
            // for its text.
            m_tilLine1.setError(shouldSetError(m_edttvLine1));
            m_tilSuburb.setError(shouldSetError(m_edttvSuburb));
            m_tilCity.setError(shouldSetError(m_edttvCity));
            m_tilPostalCode.setError(shouldSetError(m_edttvPostalCode));
        }
    }

    //ICALLBACK METHODS
    @Override
    public void onResponse(final BaseResult result) {
        // The result handling touches dialogs and finishes the activity, so it is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal is skipped once the activity is finishing, so a window that is being
                // torn down is not touched.
                if (m_progDialog != null && !isFinishing()) {
                    m_progDialog.dismiss();
                }

                // Success of either call is handled the same way. The returned address is sent
                // back only when it carries an id; without one, the screen stays open and shows no
                // message.
                if (result.callSuccessful("saveAddress") || result.callSuccessful("updateAddress")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "AddAddressScreen", "Address saved successfully");
                    Address address = (Address) result.data;
                    if(address.getaddressId()!=null){
                        Intent intent = new Intent();
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    //Save unsuccessful - display error
                    AnalyticsUtils.sendAction((Application) getApplication(), "AddAddressScreen", "Address not saved successfully");
                    // Any other outcome shows the result's errorMessage in a dialog and keeps the
                    // form for another try.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressScreen.this);
                    builder.setTitle("Error");
                    builder.setMessage(result.errorMessage);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        });
    }


    //LISTENERS

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so a cancelled suburb search leaves the fields as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEARCH_SUBURB:
                    Suburb suburb = (Suburb) data.getSerializableExtra("suburb");
                    populateFieldsFromSuburb(suburb);
                    break;
                default: break;

            }
        }
    }

    private View.OnClickListener m_suburbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSuburbSearch();
        }
    };

    private View.OnFocusChangeListener m_suburbOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                openSuburbSearch();
            }
        }
    };

    /**
     * A null suburb only shows a toast and leaves the fields untouched. Otherwise suburb, city and
     * postal code are cleared before filling, so a suburb without a streetCode leaves the postal
     * code blank instead of keeping the old value.
     */
    private void populateFieldsFromSuburb(Suburb suburb) {
        if (suburb == null) {
            makeToast(getString(R.string.populate_suburb_error), false);
            return;
        }

        m_edttvSuburb.setText("");
        m_edttvCity.setText("");
        m_edttvPostalCode.setText("");

        m_edttvSuburb.setText(suburb.suburb);
        m_edttvCity.setText(suburb.area);
        if (!Utilities.stringIsNullOrEmpty(suburb.streetCode)) {
            m_edttvPostalCode.setText(suburb.streetCode);
        }
    }
}
