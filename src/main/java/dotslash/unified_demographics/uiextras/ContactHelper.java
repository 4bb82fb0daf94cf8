/*
 * Lets a screen fill its EditText fields from an entry in the device's contact list. The
 * constructor checks the READ_CONTACTS permission on a background thread. If it is granted, it
 * loads each contact's id, name and has-number flag into m_phoneContacts, sorted by name; if not,
 * it asks for the permission or shows an explanation. A showContactChooser overload records the
 * target fields and a tag, then opens a searchable list, or a progress dialog that loadContacts
 * swaps for the list once loading ends. Picking a row queries that contact's phones, emails and
 * address on demand, and the tag picks which populate method writes them into the fields.
 */
package dotslash.unified_demographics.uiextras;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.ContactsAdapter;
import dotslash.unified_demographics.models.Contact;
import dotslash.unified_demographics.screens.BaseActivity;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.Address;
import io.swagger.client.model.Phone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.wordpress.passcodelock.AppLockManager;

public class ContactHelper
{
    /**
     * Cached contacts, filled by loadContacts and reused by every chooser; the list is never
     * cleared, so each further loadContacts call appends another full pass of rows.
     */
    ArrayList<Contact>  m_phoneContacts;
    ContactsAdapter     m_contactAdapter;
    /**
     * False while READ_CONTACTS is missing or the user declined; showContactChooser then shows the
     * explanation popup instead of the list.
     */
    Boolean             m_canUseContactSelector;
    /**
     * Set when the chooser was asked for before loading finished, so loadContacts knows to reopen
     * it.
     */
    Boolean             m_showContactsClicked = false;
    /**
     * Becomes true only at the end of a loadContacts run that got a cursor; until then
     * showContactChooser shows the progress dialog.
     */
    Boolean             m_contactsDone = false;
    AlertDialog         m_alertDialog;
    SearchView          m_searchViewContacts;
    ListView            m_listContacts;
    ProgressDialog      m_progDialog;
    /**
     * Targets set by the public overloads; each populate method writes only its own subset, so the
     * overload used must match the tag passed.
     */
    EditText            m_edtName, m_edtSurname, m_edtCellNumber, m_edtWorkPhone, m_edtHomePhone, m_edtEmail;
    /**
     * The last contact picked with the "personal" tag, kept whole with the numbers, email and
     * address fetched on selection.
     */
    Contact             m_personalContact;
    AppCompatActivity   m_activity;
    Context             m_context;

    /**
     * Tag of the open chooser: "emergency", "personal", "family" or "referrer" each pick a
     * populate method; any other value only closes the dialog on selection.
     */
    String              m_contactTag;

    /**
     * Request code passed to requestPermissions, so the activity can match the permission result
     * and call contactsPermissionGranted or contactsPermissionDenied.
     */
    public static final int CONTACT_PERMISSION_CODE = 1;

    public ContactHelper(Context context, AppCompatActivity activity)
    {
        // Starts true and is corrected by checkContactPermissions once the background thread runs.
        m_canUseContactSelector = true;

        m_context = context;
        m_activity = activity;

        // The permission check and, if granted, the full contact query run off the UI thread so a
        // large address book doesn't block the screen; dialogs raised from there are posted back
        // with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                checkContactPermissions();
            }
        }).start();
    }

    /**
     * Used for the "personal" tag: sets the cell, home, work and email fields that
     * populatePersonal fills.
     */
    public void showContactChooser(String contactTag, EditText cellNumber, EditText homePhone, EditText workPhone, EditText email)
    {
        m_edtCellNumber = cellNumber;
        m_edtHomePhone = homePhone;
        m_edtWorkPhone = workPhone;
        m_edtEmail = email;

        showContactChooser(contactTag);
    }

    /**
     * Used for the "emergency" tag, which splits the contact name into the name and surname
     * fields.
     */
    public void showContactChooser(String contactTag, EditText name, EditText surname, EditText cellNumber)
    {
        m_edtSurname = surname;

        showContactChooser(contactTag, name, cellNumber);
    }

    /**
     * Used for "family" and "referrer", which fill one name field and one cell field.
     */
    public void showContactChooser(String contactTag, EditText name, EditText cellNumber)
    {
        m_edtName = name;
        m_edtCellNumber = cellNumber;

        showContactChooser(contactTag);
    }

    private void showContactChooser(String contactTag)
    {
        // A second tap while the list is open does nothing, so only one chooser exists at a time.
        if(m_alertDialog != null && m_alertDialog.isShowing())
            return;

        if(!m_canUseContactSelector)
        {
            showExplanationPopup();
            return;
        }

        // Stored before the loading check so loadContacts can reopen the chooser with the same
        // tag.
        m_contactTag = contactTag;

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(m_context);

        //  Inflate and set the layout for the dialog
        //  Pass null as the parent view because its going in the dialog layout
        View view = View.inflate(m_context, R.layout.contact_list_popup, null);

        // The view and listeners are set up even in the loading case below, but that view is
        // dropped there; the later reopen call inflates a fresh one.
        m_searchViewContacts = view.findViewById(R.id.searchContacts);
        m_listContacts = view.findViewById(R.id.listContacts);

        m_searchViewContacts.setOnQueryTextListener(m_contactQueryListener);
        m_listContacts.setOnItemClickListener(m_contactListClick);

        //  Contacts still loading: show progress, the chooser is reopened once loading finishes
        if(m_phoneContacts == null || !m_contactsDone)
        {
            m_showContactsClicked = true;

            m_progDialog = new ProgressDialog(m_context);
            m_progDialog.setMessage("Loading contacts...");
            m_progDialog.setCancelable(true);
            m_progDialog.show();

            return;
        }

        // The adapter wraps the shared list and the search listener filters through it; a fresh
        // adapter per opening starts with no filter applied.
        m_contactAdapter = new ContactsAdapter(m_context, R.layout.contact_row, m_phoneContacts);

        m_listContacts.setAdapter(m_contactAdapter);

        builder.setView(view);
        // The button labelled Cancel has no listener, so pressing it only closes the dialog.
        builder.setPositiveButton("Cancel",null);

        // Back and outside taps don't close the list; only Cancel or a selection with usable info
        // does.
        builder.setCancelable(false);

        if(m_alertDialog == null || !m_alertDialog.isShowing())
        {
            m_alertDialog = builder.create();
            m_alertDialog.show();
        }
    }

    /**
     * Runs on the constructor's background thread. Without the permission, the rationale flag
     * decides between the explanation popup and a direct system request; the grant result comes
     * back through the activity, which must call contactsPermissionGranted for contacts to be
     * loaded.
     */
    private void checkContactPermissions()
    {
        if (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            m_canUseContactSelector = false;

            if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, Manifest.permission.READ_CONTACTS))
            {
                showExplanationPopup();

                Log.i("","");
            }
            else
            {
                // LoginScreen is exempted in the passcode lock right after the request, the same
                // as in the retry button below.
                ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PERMISSION_CODE);

                //  unlock pin screen
                AppLockManager.getInstance().getCurrentAppLock()
                        .setDisabledActivities(new String[]{LoginScreen.class.getName()});
            }
        }
        else
        {
            // Granted: contacts load right here, still on the background thread.
            m_canUseContactSelector = true;

            loadContacts();
        }
    }

    /**
     * "YES" button of the explanation popup: asks the system for READ_CONTACTS again.
     */
    DialogInterface.OnClickListener m_retryPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PERMISSION_CODE);

            //  unlock pin screen
            AppLockManager.getInstance().getCurrentAppLock()
                    .setDisabledActivities(new String[]{LoginScreen.class.getName()});
        }
    };

    /**
     * "NO" button: keeps the selector off, so each later chooser request shows the explanation
     * popup again.
     */
    DialogInterface.OnClickListener m_returnPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            m_canUseContactSelector = false;
        }
    };



    ////////////////////////////////////////////////////////////////////////////////////////////////////
    ///                                                                                             ////
    ///                                      POPUP                                                  ////
    ///                                                                                             ////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showExplanationPopup()
    {
        ((AppCompatActivity) m_context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Built inside runOnUiThread because checkContactPermissions calls this from a
                // background thread; m_context must be an AppCompatActivity for the cast above.
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Permission to view Contacts");
                builder.setMessage("In order to add a contact from your phone book, Logbox requires access to the device's contact list. Would you like to allow this feature?");
                builder.setPositiveButton("YES, CONTINUE", m_retryPermission);
                builder.setNegativeButton("NO, IGNORE FEATURE", m_returnPermission);
                builder.show();
            }
        });
    }


    //  CONTACTS
    public void loadContacts()
    {
        if (m_phoneContacts == null)
            m_phoneContacts = new ArrayList<>();

        ContentResolver cr = m_activity.getContentResolver();
        //  List of columns to extract
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };

        // Only id, name and has-number are read for the whole book; numbers, emails and address
        // are fetched per contact on selection, which keeps this pass to a single query.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, null);

        // With no contacts, the loading still ends and the chooser shows an empty list.
        if (cursor == null)
            return;

        // processContacts also closes the cursor before returning.
        processContacts(cr, cursor);
        cursor.close();

        //  Sort by name alphabetically once loaded
        if (m_phoneContacts != null && m_phoneContacts.size() > 0)
        {
            // Ordering ignores case and surrounding spaces, and null or empty names count as "".
            // Example: "  bob", "Alice" and the "(No name)" placeholder sort as "(no name)",
            // "alice", "bob", since '(' has a lower char code than any letter.
            Collections.sort(m_phoneContacts, new Comparator<Contact>()
            {
                public int compare(Contact o1, Contact o2)
                {
                    String name1 = (o1 == null || TextUtils.isEmpty(o1.getName()) ? "" : o1.getName().toString().trim().toLowerCase());
                    String name2 = (o2 == null || TextUtils.isEmpty(o2.getName()) ? "" : o2.getName().toString().trim().toLowerCase());

                    return name1.compareTo(name2);
                }
            });
        }

        // Set before posting the reopen so showContactChooser takes the list branch instead of the
        // progress branch.
        m_contactsDone = true;

        //  If user already made a request for contacts
        if(m_showContactsClicked && m_progDialog != null && m_progDialog.isShowing())
        {
            m_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again on the UI thread because the activity may have started
                    // finishing after the post, and a dialog can't be shown on it then.
                    if(m_progDialog != null && !m_activity.isFinishing())
                    {
                        //  Take down progress screen
                        m_progDialog.dismiss();
                        //  Call the show contact chooser which will then show the contact
                        //      popup
                        showContactChooser(m_contactTag);
                    }
                }
            });
        }
    }

    /**
     * Builds one Contact per row with only id, name and the has-number flag; the photo stays null,
     * and loadContactPhoto is a separate static helper.
     */
    private void processContacts(ContentResolver cr, Cursor contacts)
    {
        if (contacts == null)
            return;

        while (contacts.moveToNext())
        {
            String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
            String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Empty names get the "(No name)" placeholder so the list shows something; the click
            // handler turns it back into "".
            if (TextUtils.isEmpty(name))
                name = "(No name)";

            Contact contact = new Contact();

            contact.setId(contactId);
            contact.setName(name);

            // HAS_PHONE_NUMBER is read as text and parsed; "1" sets the flag and any other number
            // such as "0" clears it.
            int hasPhoneNumber = Integer.parseInt(contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

            contact.setHasContactNumbers(hasPhoneNumber == 1 ? true : false);
            contact.setProfilePhoto(null);

            m_phoneContacts.add(contact);
        }

        contacts.close();
    }

    /**
     * Skips the query when the flag from processContacts is unset or false. Each row of a handled
     * type overwrites the one before, so with two mobile numbers the last row read wins; types
     * other than home, mobile and work are dropped.
     */
    private void processContactNumbers(ContentResolver cr, Contact contact, String contactId)
    {
        if (contact.getHasContactNumbers() == null || !contact.getHasContactNumbers())
            return;

        //  Get all phone numbers.
        Cursor phones = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactId},
                null);

        if (phones == null)
            return;

        while (phones.moveToNext())
        {
            int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            if (phoneNumber == null)
                continue;

            // Stored after passing through Phone.cleanPhoneNumber, so the fields get that form
            // rather than the raw text from the contact.
            phoneNumber = Phone.cleanPhoneNumber(phoneNumber);

            switch (phoneType)
            {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    contact.setHomePhone(phoneNumber);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    contact.setCell(phoneNumber);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    contact.setWorkPhone(phoneNumber);
                    break;
                default:
                    break;
            }
        }

        phones.close();
    }

    /**
     * Queries the generic data table filtered to this contact's postal rows; only the first row is
     * used, so extra addresses are ignored and with none the contact's address is left unchanged.
     */
    private void processContactAddress(String contactId, Contact contact)
    {
        Cursor cursorAddress = m_activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{StructuredPostal.STREET,
                        StructuredPostal.CITY, StructuredPostal.POSTCODE},
                ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(contactId), StructuredPostal.CONTENT_ITEM_TYPE}, null);

        if (cursorAddress == null)
            return;

        String street;
        String postCode;
        String city;


        if (cursorAddress.moveToNext())
        {
            // get values from the cursor
            street = cursorAddress.getString(cursorAddress.getColumnIndex(StructuredPostal.STREET));
            postCode = cursorAddress.getString(cursorAddress.getColumnIndex(StructuredPostal.POSTCODE));
            city = cursorAddress.getString(cursorAddress.getColumnIndex(StructuredPostal.CITY));

            contact.setAddress(new Address(street, null, null, city, postCode));
        }


        cursorAddress.close();
    }

    /**
     * Does not close the cursor; the click handler does. The four handled types all write the one
     * email field, so the last such row read wins, and rows of other types leave it untouched.
     */
    private void processContactEmailAddresses(Cursor emailAddresses, Contact contact)
    {
        if (emailAddresses == null)
            return;

        while (emailAddresses.moveToNext())
        {
            int emailType = emailAddresses.getInt(emailAddresses.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
            String emailAddress = emailAddresses.getString(emailAddresses.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
            emailAddresses.getString(emailAddresses.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));

            switch (emailType)
            {
                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                    contact.setEmail(emailAddress);
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                    contact.setEmail(emailAddress);
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                    contact.setEmail(emailAddress);
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                    contact.setEmail(emailAddress);
                    break;
                default:
                    break;
            }
        }
    }

    //  Called once the contacts permission has been granted
    public void contactsPermissionGranted()
    {
        m_canUseContactSelector = true;

        // Runs the query on the calling thread, unlike the constructor's path; with contacts
        // already loaded this appends a second copy, since loadContacts does not clear the list.
        loadContacts();
    }

    //  Called when the contacts permission has been denied
    public void contactsPermissionDenied()
    {
        // Only flips the flag; later chooser requests then show the explanation popup.
        m_canUseContactSelector = false;
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////                                                                        ////
    ////                              EVENTS                                    ////
    ////                                                                        ////
    /////////////////////////////////////////////////////////////////////////////////
    SearchView.OnQueryTextListener  m_contactQueryListener = new SearchView.OnQueryTextListener()
    {
        // Both callbacks filter the open chooser's adapter, live on each change and again on
        // submit; returning false leaves the SearchView's default handling in place. Before any
        // chooser exists m_contactAdapter is null and the text is ignored.
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            if (query == null)
                return false;

            if(m_contactAdapter != null)
                m_contactAdapter.getFilter().filter(query);

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            if (newText == null)
                return false;

            if(m_contactAdapter != null)
                m_contactAdapter.getFilter().filter(newText);

            return false;
        }
    };

    AdapterView.OnItemClickListener m_contactListClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String name = "", cellNumber = "", homePhone = "", workPhone = "", email = "";

            // The position refers to the adapter's current, possibly filtered, items, so it is
            // checked against getCount rather than the full list.
            if (m_contactAdapter == null || m_contactAdapter.getCount() <= position)
                return;

            Contact contact = m_contactAdapter.getItem(position);

            if(contact == null)
                return;

            // These queries write into the cached Contact in m_phoneContacts, so values found on
            // an earlier tap stay on it.
            String contactId = contact.getId();
            ContentResolver cr = m_activity.getContentResolver();

            //  process phone numbers
            processContactNumbers(cr, contact, contactId);

            //  process email addresses
            Cursor emailAddresess = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);

            if (emailAddresess != null)
            {
                processContactEmailAddresses(emailAddresess, contact);
                emailAddresess.close();
            }

            //  process address
            processContactAddress(contactId, contact);

            name = contact.getName();

            // Undoes the placeholder so no field is filled with "(No name)".
            if (name == null || name.equalsIgnoreCase("(No name)"))
                name = "";

            // A contact whose display name contains "@" and that has no email row gets that name
            // used as its email.
            if (name.contains("@") && Utilities.stringIsNullOrEmpty(contact.getEmail()))
                contact.setEmail(name);

            cellNumber = contact.getCell();
            homePhone = contact.getHomePhone();
            workPhone = contact.getWorkPhone();
            email = contact.getEmail();

            // With no tag, the dialog stays open and nothing is filled.
            if (m_contactTag == null)
                return;

            // Each case needs the EditTexts of its overload: "emergency" name, surname and cell;
            // "personal" cell, home, work and email; "family" and "referrer" name and cell.
            switch(m_contactTag)
            {
                case "emergency":
                    populateEmergency(name, cellNumber);
                    break;
                case "personal":
                    m_personalContact = contact;
                    populatePersonal(cellNumber, homePhone, workPhone, email);
                    break;
                case "family":
                    populateFamily(name, cellNumber);
                    break;
                case "referrer":
                    populateReferrer(name, cellNumber);
                    break;
                default:
                    m_alertDialog.dismiss();
                    break;
            }
        }
    };


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////                                                                                  ////
    ////                              POPULATE FIELDS                                     ////
    ////                                                                                  ////
    ////////////////////////////////////////////////////////////////////////////////////////////



    private void populateFamily(String name, String cellNumber)
    {
        // Empty values clear their field so text from a previous selection doesn't linger. The
        // dialog closes only when at least one value was filled; otherwise a toast is shown
        // through m_context, which must be a BaseActivity, and the list stays open.
        Boolean noInfo = true;

        if(!Utilities.stringIsNullOrEmpty(name))
        {
            noInfo = false;
            m_edtName.setText(name);
        }
        else
            m_edtName.setText("");

        if(!Utilities.stringIsNullOrEmpty(cellNumber))
        {
            noInfo = false;
            m_edtCellNumber.setText(cellNumber);
        }
        else
            m_edtCellNumber.setText("");

        if(noInfo)
            ((BaseActivity) m_context).makeToast("This contact has no usable info", false);
        else
            m_alertDialog.dismiss();
    }

    private void populateEmergency(String name, String cellNumber)
    {
        Boolean noInfo = true;

        // Example: "Mary Ann Smith" gives name "Mary Ann" and surname "Smith"; "Bob " with a
        // trailing space gives "Bob" and an empty surname, since the split point is the last
        // space.
        if(!Utilities.stringIsNullOrEmpty(name) && name.contains(" "))
        {
            noInfo = false;
            int     lastSpace = name.lastIndexOf(" ");

            //  Split at the last space; the space itself belongs to neither part
            String  _name = name.substring(0, lastSpace);
            String  _surname =  name.substring(lastSpace + 1, name.length());

            m_edtName.setText(_name);
            m_edtSurname.setText(_surname);
        }
        else if(!Utilities.stringIsNullOrEmpty(name) && !name.contains(" "))
        {
            // A single-word name goes wholly into the name field and the surname is cleared.
            noInfo = false;
            m_edtName.setText(name);
            m_edtSurname.setText("");
        }
        else
        {
            m_edtName.setText("");
            m_edtSurname.setText("");
        }

        if(!Utilities.stringIsNullOrEmpty(cellNumber))
        {
            noInfo = false;
            m_edtCellNumber.setText(cellNumber);
        }
        else
            m_edtCellNumber.setText("");

        if(noInfo)
            ((BaseActivity) m_context).makeToast("This contact has no usable info", false);
        else
            m_alertDialog.dismiss();
    }

    private void populatePersonal(String cell, String homePhone, String workPhone, String email)
    {
        // Same fill-or-clear rule as populateFamily across four fields; any one non-empty value
        // closes the dialog.
        Boolean noInfo = true;

        if(!Utilities.stringIsNullOrEmpty(cell))
        {
            noInfo = false;
            m_edtCellNumber.setText(cell);
        }
        else
            m_edtCellNumber.setText("");

        if(!Utilities.stringIsNullOrEmpty(homePhone))
        {
            noInfo = false;
            m_edtHomePhone.setText(homePhone);
        }
        else
            m_edtHomePhone.setText("");

        if(!Utilities.stringIsNullOrEmpty(workPhone))
        {
            noInfo = false;
            m_edtWorkPhone.setText(workPhone);
        }
        else
            m_edtWorkPhone.setText("");

        if(!Utilities.stringIsNullOrEmpty(email))
        {
            noInfo = false;
            m_edtEmail.setText(email);
        }
        else
            m_edtEmail.setText("");

        if(noInfo)
            ((BaseActivity) m_context).makeToast("This contact has no usable info", false);
        else
            m_alertDialog.dismiss();
    }

    private void populateReferrer(String name, String cellNumber)
    {
        // Same logic as populateFamily, on the same two fields.
        Boolean noInfo = true;

        if(!Utilities.stringIsNullOrEmpty(name))
        {
            noInfo = false;
            m_edtName.setText(name);
        }
        else
            m_edtName.setText("");

        if(!Utilities.stringIsNullOrEmpty(cellNumber))
        {
            noInfo = false;
            m_edtCellNumber.setText(cellNumber);
        }
        else
            m_edtCellNumber.setText("");

        if(noInfo)
            ((BaseActivity) m_context).makeToast("This contact has no usable info", false);
        else
            m_alertDialog.dismiss();
    }


    /**
     * Static, so callers need only a resolver and the numeric contact id appended to the contacts
     * URI. Returns null when the contact has no photo stream; decodeStream can also return null
     * for data it can't decode, and a failing close is only logged, with the bitmap still
     * returned.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        if (input == null) {
            return null;
        }
        Bitmap bm = BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

}
