package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.innovattic.font.FontEditText;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.VersionAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.ContactUs;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for sending a contact us
 */
@Deprecated
public class ContactUsScreen extends BaseActivity implements ICallBack {

    //Private member variables
    private FontEditText m_edttvName;
    private FontEditText m_edttvEmail;
    private FontEditText m_edttvMessage;
    private FontEditText m_edttvMessageType;
    private FontEditText m_edttvScreenSelection;
    private ProgressDialog m_progressDialog;
    private int m_versionCode = 0;
    private TextInputLayout m_tilName;
    private TextInputLayout m_tilEmail;
    private TextInputLayout m_tilMessage;
    private TextInputLayout m_tilMessageType;
    private TextInputLayout m_tilScreenSelection;

    /**
     * Method for setting up the view class
     *
     * @param savedInstanceState Instance state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_screen);

        //Send screen name to analytics
        AnalyticsUtils.sendScreenName((Application) getApplication(), "ContactUsScreen");

        // The Up arrow is handled in onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        //Get the textboxes
        m_edttvName = findViewById(R.id.cu_edttxtName);
        m_edttvEmail = findViewById(R.id.cu_edttxtEmail);
        m_edttvMessageType = findViewById(R.id.cu_edttxtMessageType);
        m_edttvScreenSelection = findViewById(R.id.cu_edttxtScreen);
        m_edttvMessage = findViewById(R.id.cu_edttxtMessage);

        //Get the text input layouts
        m_tilName = findViewById(R.id.cu_tilName);
        m_tilEmail = findViewById(R.id.cu_tilEmail);
        m_tilMessageType = findViewById(R.id.cu_tilType);
        m_tilScreenSelection = findViewById(R.id.cu_tilScreen);
        m_tilMessage = findViewById(R.id.cu_tilMessage);

        //Set focus handlers
        m_edttvEmail.setOnFocusChangeListener(m_emailFocusListener);
    }

    /**
     * Event handlers for when the message field is clicked
     * @param view The message type clicked
     */
    public void messageClick(View view) {
        //Send action to analytics
        AnalyticsUtils.sendAction((Application) getApplication(), "ContactUsScreen", "Show message types");

        //Set up the options
        m_types = new ArrayList<>();
        m_types.add("Report Bug");
        m_types.add("Suggest Feature");

        //Show the popup
        showListDialog(this, m_types, "Select Message Type", m_onMessageTypeClickListener, "Cancel", null);
    }

    /**
     * Event handler for when the screen selection is clicked
     * @param view The screen selection clicked
     */
    public void screenSelectionClick(View view) {
        //Send action to analytics
        AnalyticsUtils.sendAction((Application) getApplication(), "ContactUsScreen", "Show screen options");

        //Set up the options (making sure to include the 'N/A' option first
        m_screens = new ArrayList<>();
        m_screens.add("About Logbox");
        m_screens.add("Add Address");
        m_screens.add("Add Dependant Contact Details");
        m_screens.add("Add Dependant Contact Info");
        m_screens.add("Add Dependant Medical Details");
        m_screens.add("Add Dependant Personal Details");
        m_screens.add("Add Dependant Preliminary");
        m_screens.add("Add Dependant");
        m_screens.add("Archived Inbox");
        m_screens.add("Change Contact Details");
        m_screens.add("Change Login Details");
        m_screens.add("Contact Us");
        m_screens.add("Forgot Password");
        m_screens.add("Forgot Username");
        m_screens.add("Inbox");
        m_screens.add("Invites");
        m_screens.add("Link Patient Security");
        m_screens.add("Login");
        m_screens.add("Patients");
        m_screens.add("QR Code");
        m_screens.add("Questionnaire");
        m_screens.add("Referral");
        m_screens.add("Security");
        m_screens.add("Select Address");
        m_screens.add("Select Duplicate Patient");
        m_screens.add("Select Patient");
        m_screens.add("Settings");
        m_screens.add("Sign Up");
        m_screens.add("Splash");
        m_screens.add("Terms and Conditions");
        m_screens.add("Video");
        m_screens.add("Notifications");
        // Sorting happens before "N/A" is inserted, so "N/A" stays at position 0 and the screen
        // names follow in alphabetical order, with "About Logbox" at position 1.
        Collections.sort(m_screens);
        m_screens.add(0, "N/A");

        //Show the popup
        showListDialog(this, m_screens, "Select Screen", m_onScreenSelectionClickListener, "Cancel", null);
    }

    /**
     * Event handler for onFocusChange for email box
     */
    View.OnFocusChangeListener m_emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            //If the email box received focus, return
            if (hasFocus) return;

            //If the box is empty, set the error 'Required'
            if (TextUtils.isEmpty(m_edttvEmail.getText().toString())) {
                m_edttvEmail.setError("Required");
            }
            //Otherwise, validate the email address and set the error 'Invalid' if it is invalid
            else if (!Utilities.validateEmail(m_edttvEmail.getText().toString())) {
                m_edttvEmail.setError("Invalid");
            }
        }
    };

    /**
     * Event handler for onFocusChange for the string list selection boxes
     */
    View.OnFocusChangeListener m_focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            //If it received focus, check which string list selection it was
            if (hasFocus) {
                //If it was the message type box, call its click handler
                if (view == m_edttvMessageType)
                    messageClick(view);
                    //Else if it was the screen selection box, call its click handler
                else if (view == m_edttvScreenSelection)
                    screenSelectionClick(view);
                    //Else it's a regular text box; check if it's empty and add 'Required' error if it is
                else {
                    FontEditText textbox = (FontEditText) view;
                    // TextUtils.isEmpty treats both null and an empty string as empty.
                    if (TextUtils.isEmpty(textbox.getText()))
                        textbox.setError("Required");
                }
            }
        }
    };

    private ArrayList<String> m_types;
    private ArrayList<String> m_screens;

    /**
     * Click handler for when a string list selection is chosen by the user
     */
    DialogInterface.OnClickListener m_onScreenSelectionClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            //Grab the selected item
            String screenName = "";
            // The dialog position is used as an index into m_screens exactly as
            // screenSelectionClick built it. A position outside the list leaves the name empty.
            for (int i = 0; i < m_screens.size(); i++) {
                if (item == i) {
                    screenName = m_screens.get(i);
                    break;
                }
            }

            //Send an action to analytics
            AnalyticsUtils.sendAction((Application) ContactUsScreen.this.getApplication(), "ContactUsScreen",
                    "Screen selected: " + screenName);

            //Add to textbox
            m_edttvScreenSelection.setText(screenName);
        }
    };

    DialogInterface.OnClickListener m_onMessageTypeClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            //Grab the selected item
            String messageType = "";
            // Positions 0 and 1 follow the order of m_types in messageClick, so reordering that
            // list means changing these branches too. Only "Report Bug" shows the screen selection
            // box.
            if (item == 0) {
                messageType = "Report Bug";
                m_tilScreenSelection.setVisibility(View.VISIBLE);
            } else if (item == 1) {
                messageType = "Suggest Feature";
                m_tilScreenSelection.setVisibility(View.GONE);
            }

            //Send an action to analytics
            AnalyticsUtils.sendAction((Application) ContactUsScreen.this.getApplication(), "ContactUsScreen",
                    "Message type selected: " + messageType);

            //Add to textbox
            m_edttvMessageType.setText(messageType);
        }
    };

    /**
     * Event handler for creating the options menu
     * @param menu Menu instance
     * @return Create successful
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_menu, menu);
        return true;
    }

    /**
     * Event handler for when an item is selected from the options menu
     * @param item Option item selected
     * @return Handled successfully
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The send item runs validation first and posts only when every required field passes.
        if (id == R.id.action_send) {
            doneTap();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean validateScreen() {
        boolean valid = true;

        // Each field is checked on its own rather than stopping at the first gap, so every empty
        // field shows its error at once.
        if (TextUtils.isEmpty(m_edttvName.getText())) {
            m_tilName.setError("Required");
            valid = false;
        } else {
            m_tilName.setError(null);
        }

        if (TextUtils.isEmpty(m_edttvEmail.getText())) {
            m_tilEmail.setError("Required");
            valid = false;
        } else if (!Utilities.validateEmail(m_edttvEmail.getText().toString())) {
            m_tilEmail.setError("Invalid");
            valid = false;
        } else {
            m_tilEmail.setError(null);
        }

        if (TextUtils.isEmpty(m_edttvMessage.getText())) {
            m_tilMessage.setError("Required");
            valid = false;
        } else {
            m_tilMessage.setError(null);
        }
        // An empty message type returns straight away, so the screen selection check below does
        // not run in that case.
        if (TextUtils.isEmpty(m_edttvMessageType.getText())) {
            m_tilMessageType.setError("Required");
            return false;
        }

        // A screen is required only for a bug report, which matches the box being shown only when
        // "Report Bug" is picked. The comparison ignores case.
        if (m_edttvMessageType.getText().toString().equalsIgnoreCase("REPORT BUG")) {
            m_tilMessageType.setError(null);
            if (TextUtils.isEmpty(m_edttvScreenSelection.getText())) {
                m_tilScreenSelection.setError("required");
                return false;
            }
            else{
                m_tilScreenSelection.setError(null);
            }
        }
        else{
            m_tilMessageType.setError(null);
        }

        return valid;
    }

    /**
     * Method for handling the 'done' menu item tap
     */
    private void doneTap() {
        //If the screen is invalid, cancel
        if (!validateScreen()) {
            //Send an action to analytics
            AnalyticsUtils.sendAction((Application) getApplication(), "ContactUsScreen", "Done click - incomplete");

            return;
        } else {
            //Send an action to analytics
            AnalyticsUtils.sendAction((Application) getApplication(), "ContactUsScreen", "Done click - complete");
        }

        //Show the progress dialog
        m_progressDialog = showProgressDialog(this, null);

        //Grab the application version number
        m_versionCode = 0;

        try {
            m_versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Create body of message
        String from = m_edttvEmail.getText().toString();
        String name = m_edttvName.getText().toString();
        // The subject carries the chosen message type, e.g. "...form: Report Bug".
        String subject = "[Logbox for Patients] A user submitted the contact us form: " + m_edttvMessageType.getText().toString();
        String message = m_edttvMessage.getText().toString();
        // getEditText can give null when the layout holds no edit text. The screen is then null
        // and left out of the body below.
        String screen = (m_tilScreenSelection.getEditText() != null) ? m_tilScreenSelection.getEditText().getText().toString() : null;
        // A screen chosen for a bug report is left out of any other message type.
        if (!m_edttvMessageType.getText().toString().equalsIgnoreCase("REPORT BUG"))
            screen = null;

        //Get application version
        String versionName;
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "Unavailable";
        }

        //Build the message text and send it
        String text = "Device Model: " + android.os.Build.MODEL + " | " + Build.DEVICE + "<br/>Android Version: " + Build.VERSION.RELEASE +
                "<br/>Application Version: " + versionName + " (" + m_versionCode + ")<br/><br/>";
        if (!name.isEmpty())
            text += "Name: " + name + "<br/><br/>";
        if (!Utilities.stringIsNullOrEmpty(screen))
            text += "Screen: " + screen + "<br/><br/>";
        // Newlines in the message become "<br/>" to keep the line layout in the body, so "a\nb" is
        // sent as "a<br/>b".
        text += "Message: " + message.replaceAll("\n", "<br/>");

        ContactUs contactUs = new ContactUs(from, subject, text);
        // The result comes back through onResponse, because this activity is passed as the
        // ICallBack.
        new VersionAsyncApi().postContactUsFormAsync(contactUs, ContactUsScreen.this);

    }

    /**
     * Method for clearing the screen's data
     */
    private void clearScreen() {
        m_edttvMessageType.setText("");
        m_edttvScreenSelection.setText("");
        m_edttvEmail.setText("");
        m_edttvMessage.setText("");
        m_edttvName.setText("");
    }

    /**
     * Response to http request
     *
     * @param result The data returned from the request
     */
    @Override
    public void onResponse(final BaseResult result) {
        //Return to the UI thread
        ContactUsScreen.this.runOnUiThread(new Runnable() {
            public void run() {
                //Check that the server call was successful
                if (result.callSuccessful("postContactUsForm")) {
                    //Send an action to analytics
                    AnalyticsUtils.sendAction((Application) getApplication(), "ContactUsScreen", "Send message successful");

                    //Stop the progress dialog
                    if (m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();

                    //Inform user
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactUsScreen.this);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Thank you for contacting us.");
                    builder.setPositiveButton("OK", null);
                    builder.show();

                    // Clear screen
                    clearScreen();
                } else {
                    //Stop the progress dialog
                    if (m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();

                    //Send an action to analytics
                    AnalyticsUtils.sendAction((Application) getApplication(), "ContactUsScreen", "Send message unsuccessful");
                }
            }
        });
    }
}
