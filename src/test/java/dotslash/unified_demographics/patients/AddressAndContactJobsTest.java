/*
 * Tests two contact-detail jobs on AddDependantContactDetailsScreen. The first is choosing,
 * adding, editing and deleting addresses through the address book and the suburb search. The
 * second is filling fields from the phone's contacts, including the case where the contacts
 * permission is refused. PhoneContacts is a ContentProvider, registered under the contacts
 * authority, that answers queries from rows held in memory, so the app's contact picker reads a
 * fixed set of three contacts. Screens are moved through with PatientTestCase helpers such as tap,
 * type, follow and back, and the server's address book is read at the end to confirm what was
 * kept.
 */
package dotslash.unified_demographics.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.ListView;
import android.widget.SearchView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.AddAddressScreen;
import dotslash.unified_demographics.screens.AddDependantContactDetailsScreen;
import dotslash.unified_demographics.screens.SearchSuburbScreen;
import dotslash.unified_demographics.screens.SelectAddressScreen;

import io.swagger.client.api.AddressBookApi;
import io.swagger.client.model.Address;
import io.swagger.client.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressAndContactJobsTest extends PatientTestCase
{
	/**
	 * Calls the long-click listener directly instead of simulating a touch, passing the position
	 * as the id as well. It waits first, so the row exists.
	 */
	static void longPress(ListView list, int position)
	{
		// Without this wait, getView could be asked for a row the adapter does not hold yet.
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void addAnAddressWithTheSuburbSearchChooseItEditItAndDeleteIt() throws Exception
	{
		signedInUser();
		AddDependantContactDetailsScreen contact = start(AddDependantContactDetailsScreen.class, draft(null, null));
		tap(contact, R.id.addContactDetails_edttvResidentialAddress);
		SelectAddressScreen book = follow(SelectAddressScreen.class);
		AddAddressScreen add = follow(AddAddressScreen.class);
		type(add, R.id.addAddress_edttvLine1, "5 Elm St");
		tap(add, R.id.addAddress_edttvSuburb);
		SearchSuburbScreen search = follow(SearchSuburbScreen.class);
		SearchView query = search.findViewById(R.id.suburbSearch_svSearch);
		query.setQuery("Cl", false);
		// A two-letter query shows the hint text instead of results; the five-letter query that
		// follows yields rows.
		assertEquals(search.getString(R.string.suburb_search_hint), text(search, R.id.suburbSearch_tvNoSearchResults));
		query.setQuery("Clare", false);
		row(search.findViewById(R.id.suburbSearch_suburbList), 0);
		back(search, add);
		// Choosing the first suburb row fills suburb, city and postal code together on the add
		// screen.
		assertEquals("Claremont", text(add, R.id.addAddress_edttvSuburb));
		assertEquals("Cape Town", text(add, R.id.addAddress_edttvCity));
		assertEquals("7708", text(add, R.id.addAddress_edttvPostalCode));
		menu(add, R.id.action_next);
		back(add, book);
		back(book, contact);
		assertTrue(text(contact, R.id.addContactDetails_edttvResidentialAddress).contains("5 Elm St"));
		assertNull(error(contact, R.id.addContactDetails_tilResidentialAddress));

		tap(contact, R.id.addContactDetails_edttvPostalAddress);
		book = follow(SelectAddressScreen.class);
		longPress(book.findViewById(R.id.slctAdrs_lstvwAddresses), 0);
		// Edit Address changes the address that the residential field already uses, so both fields
		// end up on that one entry.
		pick("Edit Address");
		add = follow(AddAddressScreen.class);
		type(add, R.id.addAddress_edttvLine1, "7 Elm St");
		menu(add, R.id.action_next);
		back(add, book);
		menu(book, R.id.action_next);
		back(book, contact);
		assertTrue(text(contact, R.id.addContactDetails_edttvPostalAddress).contains("7 Elm St"));

		// Adds a second address, so the book must list two entries before the delete.
		savedAddress("1 Other Rd");
		tap(contact, R.id.addContactDetails_edttvResidentialAddress);
		book = follow(SelectAddressScreen.class);
		ListView rows = book.findViewById(R.id.slctAdrs_lstvwAddresses);
		waitFor("two addresses", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// an add that is cancelled leaves the list to follow the book again
		tap(book, "ADD ADDRESS");
		add = follow(AddAddressScreen.class);
		// Makes isTaskRoot report false, so the add screen's back handling treats it as opened on
		// top of the book.
		shadowOf(add).setIsTaskRoot(false);
		add.onBackPressed();
		back(add, book);
		// The row is chosen by its line1 text, since the test does not rely on the list order.
		longPress(rows, ((Address) rows.getAdapter().getItem(0)).getLine1().equals("7 Elm St") ? 0 : 1);
		pick("Delete Address");
		// The first positive button confirms the delete; the second closes the dialog that reports
		// it.
		button(DialogInterface.BUTTON_POSITIVE);
		dialogSays("Address Deleted");
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor("the book to reload", () -> rows.getAdapter().getCount() == 1);
		book.onBackPressed();
		back(book, contact);
		// Both fields referred to the deleted address, so both are emptied, and the server keeps
		// only the other address.
		assertEquals("", text(contact, R.id.addContactDetails_edttvResidentialAddress));
		assertEquals("", text(contact, R.id.addContactDetails_edttvPostalAddress));
		List<Address> server = new AddressBookApi().getAddressBook(User.getSharedPrefUserId(context()));
		assertEquals(1, server.size());
		assertEquals("1 Other Rd", server.get(0).getLine1());
	}

	/** The phone's address book: rows by table (path under the contacts authority), each for a contact id. */
	public static class PhoneContacts extends ContentProvider
	{
		/**
		 * The key is path#contactId#index, where index is the map size at insert, so several rows
		 * for one contact and table stay apart. A HashMap keeps no order, so query returns rows in
		 * no fixed order.
		 */
		final Map<String, Map<String, Object>> m_rows = new HashMap<>();

		/**
		 * columnsAndValues alternates column name and value; an odd count throws on the last name.
		 * A contact id must hold no # or the key splits wrongly.
		 */
		PhoneContacts add(String path, String contactId, Object... columnsAndValues)
		{
			Map<String, Object> row = new HashMap<>();
			for (int i = 0; i < columnsAndValues.length; i += 2)
				row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
			m_rows.put(path + "#" + contactId + "#" + m_rows.size(), row);
			return this;
		}

		/**
		 * numbersByType alternates a phone type, given as decimal text and parsed to int, with the
		 * number. For example, contact("3", "") adds one row with HAS_PHONE_NUMBER "0" and no
		 * phone rows.
		 */
		PhoneContacts contact(String id, String name, String... numbersByType)
		{
			add(ContactsContract.Contacts.CONTENT_URI.getPath(), id, ContactsContract.Contacts._ID, id, ContactsContract.Contacts.DISPLAY_NAME, name,
					ContactsContract.Contacts.HAS_PHONE_NUMBER, numbersByType.length > 0 ? "1" : "0");
			for (int i = 0; i < numbersByType.length; i += 2)
				add(CommonDataKinds.Phone.CONTENT_URI.getPath(), id, CommonDataKinds.Phone.TYPE, Integer.parseInt(numbersByType[i]), CommonDataKinds.Phone.NUMBER, numbersByType[i + 1]);
			return this;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// The cursor's columns are exactly the projection, and a column a row lacks comes back
			// null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map.Entry<String, Map<String, Object>> row : m_rows.entrySet())
			{
				String[] key = row.getKey().split("#");
				// Matches the table by URI path and, when selection args are given, the first arg
				// against the contact id. The selection text itself is never read, so without args
				// every row of that table matches.
				if (key[0].equals(uri.getPath()) && (selectionArgs == null || selectionArgs[0].equals(key[1])))
				{
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++)
						values[i] = row.getValue().get(projection[i]);
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	static void chooseContact(AddDependantContactDetailsScreen contact, String button, String name)
	{
		contact.getWindow().getDecorView().findViewWithTag(button).performClick();
		ListView list = dialog().findViewById(R.id.listContacts);
		// All three registered contacts must be listed, the unnamed one included, before the loop
		// picks one by name.
		waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// The app's Contact model is named in full. String.valueOf turns a null name into the
			// text null, so that case never matches.
			if (name.equals(String.valueOf(((dotslash.unified_demographics.models.Contact) list.getAdapter().getItem(i)).getName())))
				list.performItemClick(null, i, i);
		}
	}

	@Test
	public void fillContactFieldsFromThePhonesContacts()
	{
		String mobile = String.valueOf(CommonDataKinds.Phone.TYPE_MOBILE), home = String.valueOf(CommonDataKinds.Phone.TYPE_HOME);
		// The second contact has a mobile and a home number written with spaces and dashes, plus a
		// home email. The third has no name and no data.
		PhoneContacts phone = new PhoneContacts().contact("1", "Lerato van Wyk", mobile, "083 555 1234").contact("2", "Thandi Nkosi", mobile, "+27 82 123 4567", home, "021-555-0000")
				.contact("3", "");
		phone.add(CommonDataKinds.Email.CONTENT_URI.getPath(), "2", CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME, CommonDataKinds.Email.ADDRESS, "thandi@example.com");
		// From here on, queries under ContactsContract.AUTHORITY reach this provider, so the app
		// reads only these rows.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, phone);
		AddDependantContactDetailsScreen contact = start(AddDependantContactDetailsScreen.class, draft(null, null));

		chooseContact(contact, "personal", "Thandi Nkosi");
		// Spaces and dashes are stripped from the chosen numbers, and the dialog closes after a
		// choice that yields data.
		assertEquals("+27821234567", text(contact, R.id.addContactDetails_edttvCellNumber));
		assertEquals("0215550000", text(contact, R.id.addContactDetails_edttvHomePhone));
		assertEquals("thandi@example.com", text(contact, R.id.addContactDetails_edttvEmailAddress));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		chooseContact(contact, "emergency", "Lerato van Wyk");
		// The display name is split at its last space: a three-word name gives its first two words
		// as first name and the last word as last name.
		assertEquals("Lerato van", text(contact, R.id.addContactDetails_edttvEmergencyFirstName));
		assertEquals("Wyk", text(contact, R.id.addContactDetails_edttvEmergencyLastName));
		assertEquals("0835551234", text(contact, R.id.addContactDetails_edttvEmergencyPhoneNumber));

		// The unnamed contact is listed as (No name). Choosing it only toasts, and the dialog
		// stays open.
		chooseContact(contact, "family", "(No name)");
		waitFor("the toast", () -> "This contact has no usable info".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog().isShowing());
	}

	@Test
	public void refusingTheContactsPermissionExplainsWhyItIsAsked()
	{
		// The denial is set first, so the screen asks for the permission when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		AddDependantContactDetailsScreen contact = start(AddDependantContactDetailsScreen.class, draft(null, null));
		waitFor("the permission request", () -> shadowOf(contact).getLastRequestedPermission() != null);
		// Reports the denial to the screen as the system would after its request; the contact
		// button then shows why the permission is asked.
		contact.onRequestPermissionsResult(AddDependantContactDetailsScreen.CONTACT_PERMISSION_CODE, new String[]{Manifest.permission.READ_CONTACTS},
				new int[]{PackageManager.PERMISSION_DENIED});
		contact.getWindow().getDecorView().findViewWithTag("personal").performClick();
		dialogSays("Permission to view Contacts");
	}
}
