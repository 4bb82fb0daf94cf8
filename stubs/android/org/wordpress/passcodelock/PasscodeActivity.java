// Stands in for the passcode entry screen shared by WordPress PasscodeLock's activities (a fork of
// org.wordpress:passcodelock, not served here): a title, a passcode field and an OK button.
package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dotslash.unified_demographics.R;

public abstract class PasscodeActivity extends Activity
{
	private TextView m_tvTitle;
	private EditText m_edtPasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_entry);
		m_tvTitle = findViewById(R.id.passcode_title);
		m_edtPasscode = findViewById(R.id.passcode_field);
		findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String passcode = m_edtPasscode.getText().toString();
				m_edtPasscode.setText("");
				onPasscodeEntered(passcode);
			}
		});
	}

	/**
	 * Asks for the next passcode with the given title.
	 */
	protected void showTitle(int titleId)
	{
		m_tvTitle.setText(titleId);
	}

	protected void showError(int messageId)
	{
		m_edtPasscode.setError(getString(messageId));
	}

	protected abstract void onPasscodeEntered(String passcode);
}
