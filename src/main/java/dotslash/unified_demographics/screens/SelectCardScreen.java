/*
 * Two paths end in the same returnCard. Tapping an existing attachment writes its Base64 content
 * to a local image file and returns at once. A new image from CardsScreen.takeImage comes back in
 * onActivityResult, is kept in m_imageFile and uploaded, and returns when the upload answer
 * arrives. onResponse also fills the grid from the first fetch of the user's attachments of this
 * type. m_imageFile links the start of the upload to its answer.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.AttachmentAdapter;
import dotslash.unified_demographics.api.PatientImageAsyncApi;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Attachment;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.PreadmissionDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the card for one pre-admission condition: one of the user's earlier attachments of that
 * kind, or a new image that is uploaded here. Answers RESULT_OK with the attachment's "UUID" and
 * the local "imagePath" of its image.
 */
public class SelectCardScreen extends BaseActivity implements ICallBack
{
	private Condition m_condition;
	private PreadmissionDTO m_preadmissionDTO;
	/**
	 * Null until the attachment list arrives; grid positions index it.
	 */
	private ArrayList<Attachment> m_attachments;
	private GridView m_gridAttachments;
	private File m_imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_card_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "SelectCardScreen");

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}

		Bundle b = getIntent().getExtras();
		m_condition = (Condition) b.getSerializable("condition");
		m_preadmissionDTO = (PreadmissionDTO) b.getSerializable("preAdmission");

		m_gridAttachments = findViewById(R.id.selectCard_gridAttachments);
		m_gridAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Attachment attachment = m_attachments.get(position);
				// The picked attachment is written to a file because the result carries a path,
				// not the image data.
				File file = CardsScreen.imageFile(SelectCardScreen.this, m_condition.getName());
				try
				{
					FileOutputStream out = new FileOutputStream(file);
					out.write(Base64.decode(attachment.getContent(), Base64.DEFAULT));
					out.close();
				}
				catch (IOException e)
				{
					// A failed write leaves no path to return, so the screen stays open.
					makeToast("Could not read the image", false);
					return;
				}
				returnCard(attachment.getUuid(), file);
			}
		});

		m_progDialog = showProgressDialog(this, "");
		// The condition's name selects which type of attachment is listed.
		new PracticeAsyncApi().getTypeOfAttachmentsForUserAsync(this, m_condition.getName());
	}

	/**
	 * The new image button.
	 */
	public void newImage(View v)
	{
		CardsScreen.takeImage(this, m_condition.getName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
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
		// Ignores cancelled picks and every request code other than CardsScreen's TAKE_PHOTO and
		// PICK_IMAGE.
		if (resultCode != RESULT_OK || (requestCode != CardsScreen.TAKE_PHOTO && requestCode != CardsScreen.PICK_IMAGE))
			return;

		try
		{
			m_imageFile = CardsScreen.imageTaken(this, m_condition.getName(), requestCode, data);
		}
		catch (IOException e)
		{
			makeToast("Could not read the image", false);
			return;
		}
		m_progDialog = showProgressDialog(this, "");
		// The answer comes back to onResponse as addPatientAttachment, where the new UUID and
		// m_imageFile form the result.
		new PatientImageAsyncApi().addPatientAttachmentAsync(this, m_preadmissionDTO.getPatient().getId(), m_preadmissionDTO.getHospitalPractice().getId(),
				m_imageFile, String.valueOf(System.currentTimeMillis()), m_condition.getName());
	}

	private void returnCard(String uuid, File image)
	{
		Intent intent = new Intent();
		intent.putExtra("UUID", uuid);
		// Only the path goes back; the caller reads the image from that file.
		intent.putExtra("imagePath", image.getPath());
		setResult(RESULT_OK, intent);
		finish();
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
				if (result.callSuccessful("getTypeOfAttachmentsForUser"))
				{
					m_attachments = new ArrayList<>((List<Attachment>) result.data);
					m_gridAttachments.setAdapter(new AttachmentAdapter(SelectCardScreen.this, m_attachments));
					// The empty-list message shows when the user has no attachments of this type;
					// the new image button still works.
					findViewById(R.id.selectCard_tvNoCards).setVisibility(m_attachments.isEmpty() ? View.VISIBLE : View.GONE);
				}
				else if (result.callSuccessful("addPatientAttachment"))
				{
					// The server's attachment supplies the UUID; the image is the local file that
					// was just uploaded.
					returnCard(((Attachment) result.data).getUuid(), m_imageFile);
				}
				else
				{
					AnalyticsUtils.sendAction((Application) getApplication(), "SelectCardScreen",
							"Call: " + result.invocationMethod + " - unsuccessful");
					makeToast(result.errorMessage, true);
				}
			}
		});
	}
}
