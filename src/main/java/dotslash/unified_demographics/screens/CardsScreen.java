/*
 * Collects one card image per condition of an invite and then accepts the invite. Tapping a row
 * remembers its position and offers a photo or a picked image; onActivityResult turns the answer
 * into a file and uploads it, and onResponse marks the row as done once the upload succeeds. Done
 * checks that every non-optional condition has an image before calling the accept API, and its
 * success runs inviteAccepted. The static helpers keep no state of their own, so other screens can
 * reuse them with their own activity.
 */
package dotslash.unified_demographics.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.CardAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.PatientImageAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Invite step for a practice that asks for cards: each card is taken as an image and uploaded to
 * the practice, and Done accepts the invite once every required card is in. It also holds the
 * image taking that SelectCardScreen shares and the end of an accepted invite that
 * QuestionnaireScreen shares.
 */
public class CardsScreen extends BaseActivity implements ICallBack
{
	/**
	 * Request codes that takeImage starts with and imageTaken tells apart; they are public so
	 * other screens use the same values.
	 */
	public static final int TAKE_PHOTO = 2;
	public static final int PICK_IMAGE = 3;
	private ArrayList<Condition> m_conditionsList;
	private ArrayList<String> m_imageList;
	private CardAdapter m_cardAdapter;
	private InboxItem m_inboxItem;
	private long m_inviteId;
	private InviteAcceptance m_inviteAcceptance;
	/**
	 * Set on each tap and read both when the image comes back and when its upload answers, so it
	 * must still point at that row by then.
	 */
	private int m_selectedItemPosition;
	/**
	 * File of the upload in flight, kept so its path can be stored when the upload succeeds.
	 */
	private File m_imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cards_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "CardsScreen");

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}

		Bundle b = getIntent().getExtras();
		m_conditionsList = (ArrayList<Condition>) b.getSerializable("conditions");
		m_inboxItem = (InboxItem) b.getSerializable("invite");
		m_inviteId = b.getLong("invite_id");
		m_inviteAcceptance = (InviteAcceptance) b.getSerializable("invite_acceptance");

		// One "" slot per condition; a slot gets the image's path once its upload succeeded.
		m_imageList = new ArrayList<>();
		for (Condition condition : m_conditionsList)
			m_imageList.add("");

		m_cardAdapter = new CardAdapter(this, m_conditionsList, m_imageList);
		ListView listView = findViewById(R.id.cards_listview);
		listView.setAdapter(m_cardAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_selectedItemPosition = position;
				takeImage(CardsScreen.this, m_conditionsList.get(position).getName());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_done)
		{
			// Optional conditions may stay empty; the first required one without an uploaded image
			// stops Done, and nothing is sent.
			for (int i = 0; i < m_conditionsList.size(); i++)
			{
				if (!m_conditionsList.get(i).getOptional() && m_imageList.get(i).isEmpty())
				{
					makeToast("Please upload the required documents", false);
					return true;
				}
			}
			m_progDialog = showProgressDialog(this, "");
			// The accept call sends the acceptance passed in by the intent and the user id from
			// shared preferences.
			new PatientAsyncApi().acceptPatientInviteAsync(this, m_inboxItem.getMessage().getPatientId(),
					User.getSharedPrefUserId(this), m_inviteId, m_inviteAcceptance);
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and the results of other requests leave the rows unchanged.
		if (resultCode != RESULT_OK || (requestCode != TAKE_PHOTO && requestCode != PICK_IMAGE))
			return;

		Condition condition = m_conditionsList.get(m_selectedItemPosition);
		Message message = m_inboxItem.getMessage();
		try
		{
			// A failed copy of a picked image stops here without uploading and leaves the row
			// empty.
			m_imageFile = imageTaken(this, condition.getName(), requestCode, data);
		}
		catch (IOException e)
		{
			makeToast("Could not read the image", false);
			return;
		}
		m_progDialog = showProgressDialog(this, "");
		// The practice id goes as a string, followed by the current time in milliseconds as a
		// string and the condition name as the last two arguments.
		new PatientImageAsyncApi().addPatientAttachmentAndLinkToPracticeAsync(this, String.valueOf(message.getPractice().getId()),
				message.getPatientId(), m_imageFile, String.valueOf(System.currentTimeMillis()), condition.getName());
	}

	@Override
	public void onResponse(final BaseResult result)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissProgressDialog();
				// Upload success is checked before accept success; any other answer, a failed
				// upload included, only shows the error and leaves the row empty.
				if (result.callSuccessful("addPatientAttachmentAndLinkToPractice"))
				{
					// Storing the path makes the slot non-empty, which both the adapter and the
					// Done check read.
					m_imageList.set(m_selectedItemPosition, m_imageFile.getPath());
					m_cardAdapter.notifyDataSetChanged();
				}
				else if (result.callSuccessful("acceptPatientInvite"))
				{
					inviteAccepted(CardsScreen.this, m_inboxItem);
				}
				else
				{
					AnalyticsUtils.sendAction((Application) getApplication(), "CardsScreen",
							"Call: " + result.invocationMethod + " - unsuccessful");
					makeToast(result.errorMessage, true);
				}
			}
		});
	}

	/**
	 * Offers a photo or a picked image. The answer comes to the activity's onActivityResult with
	 * TAKE_PHOTO or PICK_IMAGE, and imageTaken turns it into the file of the given name.
	 */
	static void takeImage(final BaseActivity activity, final String name)
	{
		ArrayList<String> options = new ArrayList<>();
		options.add("Take a photo");
		options.add("Choose an image");
		activity.showListDialog(activity, options, "Add card", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Index 0 is "Take a photo", following the order in which the options were added;
				// any other index picks an image.
				if (which == 0)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight into imageFile through the app's file provider,
					// so a photo result needs no copying.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
							activity.getPackageName() + ".provider", imageFile(activity, name)));
					activity.startActivityForResult(intent, TAKE_PHOTO);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					activity.startActivityForResult(intent, PICK_IMAGE);
				}
			}
		}, activity.getString(R.string.cancel), null);
	}

	static File imageFile(Context context, String name)
	{
		// The same name always gives the same file, so taking a card again overwrites the last
		// one; for example, a condition named ID gives ID.jpg in the app's external pictures
		// folder.
		return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".jpg");
	}

	/**
	 * A photo is already in the file; a picked image's bytes are copied into it.
	 */
	static File imageTaken(Context context, String name, int requestCode, Intent data) throws IOException
	{
		File file = imageFile(context, name);
		// For a photo, the camera has already written the file, so it is returned as it is.
		if (requestCode == PICK_IMAGE)
		{
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in chunks of up to 8192 bytes until read reports no more data.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			in.close();
			out.close();
		}
		return file;
	}

	/**
	 * Drops the invite's code from the stored ones and names the practice on the success screen.
	 */
	static void inviteAccepted(BaseActivity activity, InboxItem invite)
	{
		Message message = invite.getMessage();
		SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.easter_preference_file_key), MODE_PRIVATE);
		// Copied because the set returned by getStringSet must not be changed in place.
		Set<String> codes = new HashSet<>(sharedPreferences.getStringSet("inviteCodes", new HashSet<String>()));
		// Preferences are written only when the code was among the stored ones, and the code's own
		// key is removed in the same edit.
		if (codes.remove(message.getInviteCode()))
			sharedPreferences.edit().remove(message.getInviteCode()).putStringSet("inviteCodes", codes).apply();

		AnalyticsUtils.sendAction((Application) activity.getApplication(), activity.getClass().getSimpleName(), "Successfully accepted invite");

		Intent intent = new Intent(activity, SuccessScreen.class);
		// The success screen gets the sentence and the practice name as separate extras.
		intent.putExtra("msg", message.getPatient() + "'s information has been shared successfully with");
		intent.putExtra("prac_name", message.getPracticeName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		// This activity finishes after starting the success screen, so back does not return to the
		// invite step.
		activity.finish();
	}
}
