/*
 * Runs patient sign-up: validates the email, cellphone and password fields, then sends a
 * registration request and chains the later steps through the single onResponse callback. A
 * successful register triggers authentication. A successful authenticate saves user details to
 * shared preferences and registers the push-notification device. The device step, or skipping it,
 * leads to a security-code prompt. The chosen option finally navigates to the inbox (invite flow)
 * or the patients screen. State shared across these steps lives in fields: the returned user, the
 * entered password, the patient and person built at submit, the optional invite token and the
 * progress dialog that each async call shows.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.NotificationAsyncApi;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.RegistrationAsyncApi;
import dotslash.unified_demographics.api.SecurityAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SubscriberDevice;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;
import dotslash.unified_demographics.uiextras.TermsPopup;

import io.swagger.client.model.Credentials;
import io.swagger.client.model.CustomUser;
import io.swagger.client.model.Email;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.Registration;
import io.swagger.client.model.User;

import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeManagePasswordActivity;

public class SignUpScreen 		extends BaseActivity
								implements ICallBack
{
	/**
	 * Request code for the passcode activity; onActivityResult only acts when this value comes
	 * back.
	 */
	private final static int PASSCODESCREEN_CODE = 1;
	private User m_user;
	private Patient m_patient;
	private Person m_person;
	private Credentials m_credentials;
	/**
	 * Invite token taken from the intent extras, or null. Its invite code is added to the
	 * registration, and its patient invite id decides whether the flow ends at the inbox or the
	 * patients screen.
	 */
	private PatientInviteTokenDTO m_tokenDto ;

	private EditText 						m_etEmail, m_etCell, m_etPassword;
	private TextView						m_tvTerms, m_tvLogin, m_btnTogglePassword;
	
	private String					m_oneSignalUserId;
	private String 					m_email, m_cell, m_password;
	/**
	 * Tracks the visibility state flipped by toggleShowPassword; false matches the field starting
	 * masked.
	 */
	private Boolean 				m_showPassword = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Views are looked up before processBundle runs, because that method hides the login link
		// when an invite token is present.
		super.onCreate(savedInstanceState);
		AnalyticsUtils.sendScreenName((Application)getApplication(), "SignUpScreen");
		setContentView(R.layout.activity_signup_screen);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!= null)
            actionBar.hide();
		instantiateScreen();
		processBundle() ;
	}

	private void processBundle() {
		Bundle extras = getIntent().getExtras() ;
		if ( extras == null ) return ;
		// When an invite token is present, the login link is hidden so an invited user stays in
		// the sign-up path.
		m_tokenDto = (PatientInviteTokenDTO) extras.getSerializable("invite_token") ;
		if ( m_tokenDto != null ) {
			m_tvLogin.setVisibility( View.GONE );
		}
	}

	private void instantiateScreen() {
		m_etEmail = findViewById(R.id.etEmail);
		m_etCell = findViewById(R.id.etCell);
		m_etPassword = findViewById(R.id.etPassword);

		m_btnTogglePassword = findViewById(R.id.btnShowPassword);

		m_tvLogin = findViewById(R.id.tvLogin);
		m_tvTerms = findViewById(R.id.tvTerms);
		// Only the words in the font tag are shown in blue; termsClick is what opens the terms
		// when the text is tapped.
		m_tvTerms.setText(Html.fromHtml("By proceeding with registration I agree to the "
					+ "<font color=blue>terms & conditions</font>."));
	}

	public void toggleShowPassword(View v) {
		m_showPassword = !m_showPassword;
		if (m_showPassword) {
			m_btnTogglePassword.setText("Hide Password");
			// A null transformation method shows the password as plain text; restoring
			// PasswordTransformationMethod masks it again.
			m_etPassword.setTransformationMethod(null);
		} else {
			m_btnTogglePassword.setText("Show Password");
			m_etPassword.setTransformationMethod(new PasswordTransformationMethod());
		}
	}

	public void termsClick( View v ) {
		new TermsPopup(this).displayTerms(getString(R.string.registration_terms_url));
	}

	public void gotoLogin( View v ) {
		// These flags clear the existing task, so the login screen becomes the root and back does
		// not return here.
		goToActivity(this, LoginScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * When a field loses focus while still empty, its placeholder hint and light gray hint color
	 * are restored. Focus gain and views that are not EditText are ignored.
	 */
	View.OnFocusChangeListener m_onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			 if (hasFocus) {
				// do nothing --> already focused
			 } else {
				 Editable editable = null;
				 if ( v instanceof EditText) {
					 EditText t = (EditText) v;
					 editable = t.getText();
				 } else {
					 return;
				 }
				 if (editable == null) return;

				 if (v == m_etEmail) {
					 if (TextUtils.isEmpty(editable)) {
						 m_etEmail.setHint("Email");
						 m_etEmail.setHintTextColor(getResources().getColor(R.color.light_gray));
					 }
				 } else if (v == m_etCell) {
					 if (TextUtils.isEmpty(editable)) {
						 m_etCell.setHint("Cellphone");
						 m_etCell.setHintTextColor(getResources().getColor(R.color.light_gray));
                     }
                 } else if (v == m_etPassword) {
					 if (TextUtils.isEmpty(editable)) {
						 m_etPassword.setHint("Password");
						 m_etPassword.setHintTextColor(getResources().getColor(R.color.light_gray));
					 }
				 }
			 }
		}
	};

	public void signUp( View view )
	{
		AnalyticsUtils.sendAction((Application)getApplication(), "SignUpScreen", "Submit form");
		// validateScreen also copies the valid field values into m_password, m_cell and m_email,
		// which the request below and loadPatient read.
		if (!validateScreen() ) return;

		Registration reg = new Registration();
        reg.setPassword(m_password);
		reg.setCellularNumber(m_cell);
		reg.setEmailAddress(m_email);
		reg.setType("PATIENT");
		// The invite code is attached only when a token exists and its code is non-empty;
		// otherwise a plain patient registration is sent.
		if ( m_tokenDto != null && !TextUtils.isEmpty(m_tokenDto.getInviteCode())) {
			reg.setInviteCode(m_tokenDto.getInviteCode()) ;
		}
		// Builds m_patient and m_person now so addPatient and the final navigation extras can use
		// them after the async replies.
		loadPatient();
		
		// display progress dialog
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Creating User...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();
		
		// The result arrives in onResponse, whose register branch dismisses this dialog and starts
		// authentication.
		new RegistrationAsyncApi().registerAsync( this, reg );        
	}

	private void loadPatient() {
		// Creates fresh objects on each submit, so a retry replaces the patient and person built
		// by an earlier attempt. The person is left empty apart from what addPatient later sets.
		m_patient = new Patient();
		m_person = new Person();
		Email email = new Email();
		email.setAddress(m_email);
		Phone phone = new Phone();
		phone.setNumber(m_cell);
		m_patient.setEmail(email);
		m_patient.setCellPhone(phone);
		m_patient.setPerson( m_person );
	}

	private boolean validateScreen() {
		// All three fields are checked without stopping at the first failure, so every invalid
		// field shows its own error. Because focus is requested in the order password, cell,
		// email, the last failing field keeps focus. For example, an empty password plus an
		// invalid email marks both, and focus ends on email.
		boolean bRetVal = true;
		if ( TextUtils.isEmpty(m_etPassword.getText())) {
			m_etPassword.requestFocus();
			m_etPassword.setError("Password required");
			bRetVal = false;
		} else if ( !Utilities.validatePassword(m_etPassword.getText().toString())) {
			m_etPassword.requestFocus() ;
			m_etPassword.setError("Password needs at least 8 characters. Must consist of at least one number character and one alphabet character");
			bRetVal = false;
		} else {
			m_etPassword.setError(null);
            // A field value is copied into its member only when it passes, so a failing field
            // leaves any earlier value in place. signUp returns before using them in that case.
            m_password = m_etPassword.getText().toString();
		}
		if (TextUtils.isEmpty(m_etCell.getText())) {
			m_etCell.requestFocus();
			m_etCell.setError("Cellphone Required");
			bRetVal = false;
		} else if (!Utilities.validatePhoneNumber(m_etCell.getText().toString())) {
			m_etCell.requestFocus();
			m_etCell.setError("Invalid Cellphone");
			bRetVal = false;
		} else {
			m_cell = m_etCell.getText().toString();
			m_etCell.setError(null);
		}
		if (TextUtils.isEmpty(m_etEmail.getText())) {
			m_etEmail.requestFocus();
			m_etEmail.setError("Email Required");
			bRetVal = false;
		} else if (!Utilities.validateEmail(m_etEmail.getText().toString())) {
			m_etEmail.requestFocus();
			m_etEmail.setError("Invalid email");
			bRetVal = false;
		} else {
			m_email = m_etEmail.getText().toString();
			m_etEmail.setError(null);
		}

		return bRetVal;
	}

	private void processOneSignal() {
		// The handler stores the OneSignal user id in m_oneSignalUserId whenever OneSignal
		// delivers it. The registration id is only logged.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				Log.d("debug", "One signal User id:" + userId);
				m_oneSignalUserId = userId;
				if (registrationId != null) {
					Log.d("debug", "One signal registrationId:" + registrationId);
				}
			}
		});
	}

	private void registerDevice() {
		processOneSignal();
		// If no id has been delivered by the time of this check, device registration is skipped
		// and the flow goes straight to the security prompt.
		if (m_oneSignalUserId == null) {
			promptSecurity();
			return ;
		}
		// display progress dialog
		m_progDialog = new ProgressDialog(this);
		m_progDialog.setMessage("Please Wait...");
		m_progDialog.setCancelable(false);
		m_progDialog.show();

		// Needs m_user, which the register branch of onResponse sets before authentication leads
		// here.
		SubscriberDevice device = new SubscriberDevice(m_oneSignalUserId, m_user.getId()) ;

		new NotificationAsyncApi().registerDeviceAsync(this, device);
	}

	@Override
	public void onResponse(final BaseResult result) 
	{
		// Posts the handling onto the main thread so that dialogs and views are touched there,
		// whichever thread delivers the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every branch starts by closing the dialog shown for the call that just
				// completed. A branch that starts another call then shows a new one.
				if ( m_progDialog != null  && m_progDialog.isShowing()) {
					m_progDialog.dismiss();
				}
				if (result.callSuccessful("register")) {
					AnalyticsUtils.sendAction((Application)getApplication(), "SignUpScreen", "Successfully signed up");
					// Clears any app-lock passcode so a new account starts without one until
					// promptSecurity offers to set it.
					AppLockManager.getInstance().getCurrentAppLock().setPassword(null);
					User user = (User)result.data;
					if (user == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SignUpScreen.this);
						builder.setTitle("Error");
						builder.setMessage("There was an error when trying to register your account.\nPlease try again");
						builder.setPositiveButton("OK", null);
						builder.show();
						return;
					}

					// The entered password is copied onto the returned user and reused in the
					// credentials, so the login runs with exactly what was typed.
					user.setPassword(m_password);
					m_user = user;
					User.setUser(user) ;
					m_credentials = new Credentials();
					m_credentials.setUsername(user.getUsername());
					m_credentials.setPassword(m_password);
					// display progress dialog
					m_progDialog = new ProgressDialog(SignUpScreen.this);
					m_progDialog.setMessage("Logging In...");
					m_progDialog.setCancelable(false);
					m_progDialog.show();
					// The reply comes back as the authenticate branch, which reads the user back
					// through User.getUser().
					new SecurityAsyncApi().authenticateAsync(SignUpScreen.this, m_credentials);
				} else if (result.callSuccessful("patientAdd")) {
					AnalyticsUtils.sendAction((Application) getApplication(), "SignUpScreen", "Successful: Add user as patient");
					gotoPatientScreen(null);
				} else if (result.callSuccessful("authenticate")) {
					AnalyticsUtils.sendAction((Application)getApplication(), "SignUpScreen", "Successful: authenticate user");
					CustomUser customUser = (CustomUser)result.data;
					// A missing user, missing response or missing token all end in the same error
					// dialog, and no device registration follows.
					User user = User.getUser();
					if (user == null || customUser == null || customUser.getToken() == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SignUpScreen.this);
						builder.setTitle("Error");
						builder.setMessage("There was an error when trying to register your account.\nPlease try again");
						builder.setPositiveButton("OK", null);
						builder.show();
						return;
					}
					user.setToken(customUser.getToken());
					User.setUser(user);
					// Must run after m_user is set by the register branch, since
					// loadUserSharedPreferences reads the user id from m_user.
					loadUserSharedPreferences(user);
					registerDevice();
				} else if ("registerDevice".equals(result.invocationMethod)) {
					if (m_progDialog != null && !SignUpScreen.this.isFinishing())
						m_progDialog.dismiss();
					AnalyticsUtils.sendAction((Application) getApplication(), "SignUpScreen", "Registration successful");
					promptSecurity();
				} else if ( result.callSuccessful("findPatientPublic")) {
					AnalyticsUtils.sendAction((Application) getApplication(), "SignUpScreen", "Successful: find patient");
					// A non-empty list opens duplicate selection. A null or empty list creates a
					// new patient instead.
					if ( result.listData != null ) {
						if ( result.listData.size() > 0) {
							showFoundList() ;
						} else {
							addPatient();
						}
					} else {
						addPatient();
					}
				} else 	{
					AnalyticsUtils.sendAction((Application) getApplication(), "SignUpScreen", "Call: " + result.invocationMethod + " - unsuccessful");
					AlertDialog.Builder builder = new AlertDialog.Builder(SignUpScreen.this);
					builder.setTitle("Error");
					builder.setMessage(result.errorMessage);
					builder.setPositiveButton("OK", null);
					builder.show();
				}
			}
		});
	}

	private void gotoPatientScreen(Bundle extras) {
		Intent intent = new Intent(this, PatientsScreen.class) ;
		// These flags clear the back stack, so returning from the patients screen does not reopen
		// sign-up. gotoInboxScreen below uses the same flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if ( extras != null ) intent.putExtras(extras);
		startActivity( intent );
	}
	private void gotoInboxScreen(Bundle extras) {
		Intent intent = new Intent(this, InboxScreen.class) ;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if ( extras != null ) intent.putExtras(extras);
		startActivity( intent );
	}

	private void addPatient() {
		AnalyticsUtils.sendAction((Application)getApplication(), "SignUpScreen", "Add patient");
		// The person built in loadPatient has no identity type, so "UNKNOWN" is set before the
		// patient is sent.
		String identityType = "UNKNOWN" ;
		// display progress dialog
		m_progDialog = new ProgressDialog(this);
		m_progDialog.setMessage("Adding Patient...");
		m_progDialog.setCancelable(false);
		m_progDialog.show();

		m_patient.getPerson().setIdentityType( identityType );
		// Depends on signUp having called loadPatient; the reply lands in the patientAdd branch,
		// which opens the patients screen.
		new PatientAsyncApi().patientAddAsync(this, m_patient);
	}
	
	public void showFoundList()
	{
		AnalyticsUtils.sendAction((Application)getApplication(), "SignUpScreen", "Go to select duplicate");
		// A new, empty Person is passed along with the "from" marker; the found list itself is not
		// put in the bundle.
		Person person = new Person();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Person", person);
		bundle.putSerializable("from", "signUp");

		Intent intent = new Intent( this, SelectDuplicatePatientActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
		intent.putExtras( bundle );
		startActivity( intent );		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the flow moves on both after a passcode is set and
        // after the passcode screen is left. Routing matches m_securityNoClick: an invite with a
        // patient invite id goes to the inbox, and anything else goes to the patients screen with
        // the person and patient.
        if ( requestCode == PASSCODESCREEN_CODE ) {
            Bundle bundle = new Bundle();
            if ( m_tokenDto != null && m_tokenDto.getPatientInviteId() != null ) {
                bundle.putSerializable("invite_token", m_tokenDto );
                gotoInboxScreen(bundle) ;
            } else {
                bundle.putSerializable("person", m_person);
                bundle.putSerializable("patient", m_patient);
                gotoPatientScreen(bundle);
            }
		}
	}

	public  void promptSecurity()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Secure your information");
		builder.setMessage("Add a four digit security code to access the app.\nYou can always change this option in settings.");
		builder.setPositiveButton("Add", m_securityYesClick);
		builder.setNegativeButton("Not now", m_securityNoClick);
		// Not cancelable, so the user must pick one of the two buttons. Each button leads to
		// navigation, either directly or through onActivityResult.
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create() ;
		alertDialog.show();
	}

	DialogInterface.OnClickListener m_securityYesClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			AnalyticsUtils.sendAction((Application)getApplication(), "SignUpScreen", "Set security");
			Intent intent = new Intent(SignUpScreen.this, PasscodeManagePasswordActivity.class);
			intent.putExtra("type", 0);
			// Launched for a result so onActivityResult can continue navigation once the passcode
			// screen closes.
			startActivityForResult(intent, PASSCODESCREEN_CODE);
		}
	};

	DialogInterface.OnClickListener m_securityNoClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Declining clears any app-lock passcode, then navigates right away with the same
			// routing that onActivityResult uses.
			AppLockManager.getInstance().getCurrentAppLock().setPassword(null);
			Bundle bundle = new Bundle();
			if ( m_tokenDto != null && m_tokenDto.getPatientInviteId() != null ) {
				bundle.putSerializable("invite_token", m_tokenDto );
				gotoInboxScreen(bundle) ;
			} else {
				if (m_user != null) {
					m_user.getUsername();
					m_user.getId();
				}
				bundle.putSerializable("person", m_person);
				bundle.putSerializable("patient", m_patient);
				gotoPatientScreen(bundle);
			}
		}
	};

	private void loadUserSharedPreferences( User user ){
		SharedPreferences sharedPref = getSharedPreferences(
				getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE) ;
		// The display name is built as first name, then a space, then last name. For example,
		// "Ann" and "Lee" give "Ann Lee". A first name alone gives "Ann " with a trailing space,
		// and neither name gives an empty string.
		String lastName = null, firstName = null ;
		if ( user != null ) {
			firstName = user.getFirstname() ;
			lastName = user.getLastname() ;
		}
		StringBuilder sb = new StringBuilder() ;
		if ( firstName != null ) {
			sb.append(firstName) ;
			sb.append(" ") ;
		}
		if ( lastName != null ) {
			sb.append(lastName) ;
		}

		SharedPreferences.Editor editor = sharedPref.edit() ;
		// The id is read from m_user, not the user parameter. In the authenticate branch both
		// refer to the object stored by User.setUser.
		editor.putLong("user_id", m_user.getId()) ;
		editor.putString("user_name", sb.toString()) ;
		if ( user != null && user.getPatients() != null ) {
			// A missing patients list is stored as a count of 0.
			editor.putInt( "user_patient_count", user.getPatients().size()) ;
		} else {
			editor.putInt( "user_patient_count", 0) ;
		}
		// apply writes the preferences in the background and does not report failures, unlike
		// commit.
		editor.apply() ;
	}

}
