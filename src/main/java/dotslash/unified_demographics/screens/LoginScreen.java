/*
 * Drives a chain of calls through the single onResponse. login checks the fields and starts
 * authenticate. A successful answer keeps the user and starts registerDevice. Either that call's
 * answer or a missing OneSignal id leads to gotoNextScreen. onResponse tells the server answers
 * apart by call name and moves to the UI thread before touching views. m_user and
 * m_oneSignalUserId are shared between the steps.
 */
package dotslash.unified_demographics.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.NotificationAsyncApi;
import dotslash.unified_demographics.api.SecurityAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SubscriberDevice;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Credentials;
import io.swagger.client.model.User;

/**
 * Logs in with username and password, keeps the user and registers the device as SignUpScreen
 * does, then opens the inbox for an "invite_token" or else the patients screen. With "login" true
 * the "username" and "password" extras (from a password reset) are used at once. Application
 * exempts this screen from the passcode lock.
 */
public class LoginScreen extends BaseActivity implements ICallBack
{
	private EditText m_etUsername, m_etPassword;
	/**
	 * Invite from the launching intent, or null. It is passed on to SignUpScreen and decides the
	 * target in gotoNextScreen.
	 */
	private PatientInviteTokenDTO m_tokenDto;
	private User m_user;
	/**
	 * Set only by the OneSignal handler in registerDevice, and null until that handler has run.
	 */
	private String m_oneSignalUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "LoginScreen");
		setContentView(R.layout.activity_login_screen);

		m_etUsername = findViewById(R.id.etUsername);
		m_etPassword = findViewById(R.id.etPassword);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no invite token and no automatic login, so the fields stay
		// empty.
		if (extras == null)
			return;
		m_tokenDto = (PatientInviteTokenDTO) extras.getSerializable("invite_token");
		// Automatic login fills both fields and calls login with a null View, which login never
		// reads.
		if (extras.getBoolean("login"))
		{
			m_etUsername.setText(extras.getString("username"));
			m_etPassword.setText(extras.getString("password"));
			login(null);
		}
	}

	public void login(View view)
	{
		AnalyticsUtils.sendAction((Application) getApplication(), "LoginScreen", "Login");
		// Both fields are marked before the check, so every failing field shows its error at once
		// rather than one per attempt.
		m_etUsername.setError(shouldSetError(m_etUsername));
		m_etPassword.setError(shouldSetError(m_etPassword));
		if (m_etUsername.getError() != null || m_etPassword.getError() != null)
			return;

		Credentials credentials = new Credentials();
		// Only the username is trimmed; the password is sent exactly as typed.
		credentials.setUsername(m_etUsername.getText().toString().trim());
		credentials.setPassword(m_etPassword.getText().toString());
		// onResponse dismisses this dialog first, whatever the answer.
		m_progDialog = showProgressDialog(this, "Logging In...");
		new SecurityAsyncApi().authenticateAsync(this, credentials);
	}

	public void forgotPassword(View view)
	{
		goToActivity(this, ForgotPasswordScreen.class, 0, false);
	}

	public void forgotUsername(View view)
	{
		goToActivity(this, ForgotUsernameScreen.class, 0, false);
	}

	public void signUp(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("invite_token", m_tokenDto);
		goToActivityWithData(this, SignUpScreen.class, bundle);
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
				if (result.callSuccessful("authenticate", false))
				{
					AnalyticsUtils.sendAction((Application) getApplication(), "LoginScreen", "Successful: authenticate user");
					// authenticate answers the user together with its token.
					m_user = (User) result.data;
					// The password as typed here is copied onto the answered user before
					// User.setUser keeps it.
					m_user.setPassword(m_etPassword.getText().toString());
					User.setUser(m_user);
					loadUserSharedPreferences(m_user);
					// The progress dialog was already dismissed above; registerDevice shows a new
					// one only when it actually makes a call.
					registerDevice();
				}
				else if ("registerDevice".equals(result.invocationMethod))
				{
					// Reached whether registration succeeded or failed, so a registration error
					// never keeps the user out.
					gotoNextScreen();
				}
				else
				{
					// Any other answer, including a failed authenticate, ends on this dialog and
					// leaves the user here to try again.
					AnalyticsUtils.sendAction((Application) getApplication(), "LoginScreen", "Call: " + result.invocationMethod + " - unsuccessful");
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginScreen.this);
					builder.setTitle("Error");
					builder.setMessage(result.errorMessage);
					builder.setPositiveButton("OK", null);
					builder.show();
				}
			}
		});
	}

	/**
	 * As in SignUpScreen: without a OneSignal id yet, the device is not registered.
	 */
	private void registerDevice()
	{
		// If this handler has not run by the time of the null check below, m_oneSignalUserId is
		// still null and the device goes unregistered for this login.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler()
		{
			@Override
			public void idsAvailable(String userId, String registrationId)
			{
				Log.d("debug", "One signal User id:" + userId);
				m_oneSignalUserId = userId;
			}
		});
		if (m_oneSignalUserId == null)
		{
			gotoNextScreen();
			return;
		}
		m_progDialog = showProgressDialog(this, null);
		// The answer returns to onResponse under "registerDevice", which then calls
		// gotoNextScreen.
		new NotificationAsyncApi().registerDeviceAsync(this, new SubscriberDevice(m_oneSignalUserId, m_user.getId()));
	}

	private void gotoNextScreen()
	{
		// NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back from the
		// next screen does not return to log-in.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		if (m_tokenDto != null)
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("invite_token", m_tokenDto);
			goToActivityWithData(this, InboxScreen.class, flags, bundle, true);
		}
		else
		{
			goToActivity(this, PatientsScreen.class, flags, true);
		}
	}

	/**
	 * The same preferences as SignUpScreen.loadUserSharedPreferences: id, "First Last" and the
	 * number of patients.
	 */
	private void loadUserSharedPreferences(User user)
	{
		// Example: first "Ann" and last null gives "Ann " with a trailing space; first null and
		// last "Lee" gives "Lee".
		StringBuilder name = new StringBuilder();
		if (user.getFirstname() != null)
			name.append(user.getFirstname()).append(" ");
		if (user.getLastname() != null)
			name.append(user.getLastname());

		SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE).edit();
		editor.putLong("user_id", user.getId());
		editor.putString("user_name", name.toString());
		// A null patient list is stored as 0.
		editor.putInt("user_patient_count", user.getPatients() != null ? user.getPatients().size() : 0);
		// apply writes to disk in the background, but the values can be read back from memory at
		// once.
		editor.apply();
	}
}
