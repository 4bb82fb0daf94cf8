/*
 * Turns an invite code from the launching intent into a patient invite token and then opens
 * InboxScreen. Without an invite code it forwards straight to the inbox. Otherwise it calls
 * PatientAsyncApi and waits for onResponse. A successful token gets the optional pre-admission ID
 * attached and is saved as JSON in a private shared preferences file, keyed by its invite code.
 * The app lock is then forced and the token is handed to InboxScreen on a cleared task. Failure
 * falls back to the plain inbox.
 */
package dotslash.unified_demographics.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.results.BaseResult;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class ProcessNotificationScreen extends BaseActivity implements ICallBack
{
    /**
     * Stays null unless the extras contain "inviteCode". A null value sends onCreate straight to
     * the inbox.
     */
    private String m_notificationInviteCode = null;
    /**
     * 0 means no pre-admission. onResponse copies only a non-zero value into the token.
     */
    private int m_notificationPreadmissionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink_invite_screen);

        processBundle();

        if(m_notificationInviteCode == null){
            goToInboxScreen();
        } else {
            getInvite();
        }
    }


    private void processBundle(){
        if (getIntent() == null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();

        if(bundle == null){
            return;
        }

        // The pre-admission ID is read only when an invite code key exists, so a bundle holding
        // only "preAdmissionId" leaves both defaults in place.
        if(bundle.containsKey("inviteCode")){
            m_notificationInviteCode = bundle.getString("inviteCode", null);
            m_notificationPreadmissionId = bundle.getInt("preAdmissionId", 0);
        }
    }

    private void getInvite(){
        PatientAsyncApi patientAsyncApi = new PatientAsyncApi();
        patientAsyncApi.getDeeplinkPatientInviteAsync(this, m_notificationInviteCode);
    }

    private void goToInboxScreen(){
        Intent intent = new Intent(this, InboxScreen.class);
        // REORDER_TO_FRONT brings an existing InboxScreen forward instead of stacking a new one,
        // and finish then removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void gotoInboxWithInviteId(PatientInviteTokenDTO invite_token){
        // Makes the passcode prompt appear before the inbox shows the invite.
        AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();


        Bundle bundle = new Bundle();
        bundle.putSerializable("invite_token", invite_token);

        // NEW_TASK together with CLEAR_TASK starts InboxScreen in a fresh task, which drops this
        // screen and any earlier ones.
        goToActivityWithData(this, InboxScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, bundle, true);
    }

    @Override
    public void onResponse(BaseResult result)
    {
        if (result.callSuccessful("getDeeplinkPatientInviteAsync")){
            PatientInviteTokenDTO patientInviteTokenDTO = (PatientInviteTokenDTO) result.data;

            if(m_notificationPreadmissionId != 0){
                patientInviteTokenDTO.setPreAdmissionId(m_notificationPreadmissionId);
            }

            SharedPreferences easterEggs = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
            // The stored set is copied into a new HashSet, because a set returned by getStringSet
            // must not be changed in place.
            Set<String> inviteCodes = new HashSet<>(easterEggs.getStringSet("inviteCodes", new HashSet<>()));
            SharedPreferences.Editor editor = easterEggs.edit();

            // A JSONException only skips the saving step. The code still goes on to the inbox with
            // the token.
            try {
                JSONObject jsonObject = patientInviteTokenDTO.getJson();
                String inviteCode = patientInviteTokenDTO.getInviteCode();
                // The code is saved only when getJson returns non-null. The JSON text is stored
                // under the invite code, and the code is added to the "inviteCodes" set.
                if(jsonObject != null){
                    inviteCodes.add(inviteCode);
                    editor.putString(inviteCode, jsonObject.toString());
                    editor.putStringSet("inviteCodes", inviteCodes);
                    // apply queues the write in the background, and the commit that follows writes
                    // it on this thread.
                    editor.apply();
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            gotoInboxWithInviteId(patientInviteTokenDTO);
        }
        else{
            goToInboxScreen();
        }
    }
}
