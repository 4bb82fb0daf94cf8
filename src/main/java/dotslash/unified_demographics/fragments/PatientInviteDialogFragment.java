/*
 * Shows an invite's doctor name and address from its arguments, using the same layout as
 * InviteDialogFragment. Reject goes to the server with this fragment as the callback, and a
 * rejectPatientInvite reply opens InboxScreen. Only the invite id is kept in a field; the invite
 * itself is read back from the arguments each time accept or goToReferralScreen needs it.
 */
package dotslash.unified_demographics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.ReferralScreen;
import dotslash.unified_demographics.screens.SelectPatientScreen;

import io.swagger.client.model.User;

/**
 * Invite dialog for an invite that names no patient yet. Accepting does not call the API; it
 * hands the invite and its id to SelectPatientScreen, where the user picks the patient.
 */
public class PatientInviteDialogFragment extends DialogFragment implements ICallBack {

    private TextView m_tvDoc;

    private TextView m_tvAddress;

    /**
     * Set in onViewCreated; it is 0 when the arguments hold no inviteId.
     */
    private Long m_inviteId;

    /**
     * Public no-argument constructor for re-creation by the framework; state comes back through
     * the arguments.
     */
    public PatientInviteDialogFragment() {

    }

    /**
     * putLong unboxes inviteId, so a null id throws here. The caller adds the invite itself, an
     * InboxItem, to the arguments under "invite"; accepting passes it on.
     */
    public static PatientInviteDialogFragment newInstance(String docName, String address, Long inviteId) {
        PatientInviteDialogFragment fragment = new PatientInviteDialogFragment();
        Bundle args = new Bundle();
        args.putString("docName", docName);
        args.putString("address", address);
        args.putLong("inviteId",inviteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(getDialog() != null && getDialog().getWindow() != null) {
            // Removes the title bar before the dialog's content is set, as requestFeature
            // requires.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.activity_invite_screen, container);

        Button btnAccept = view.findViewById(R.id.accept_btnAccept);
        // Both listeners are field initializers, so they are already set when the fragment is
        // constructed, before onCreateView runs.
        btnAccept.setOnClickListener(m_positiveClick);

        Button btnReject = view.findViewById(R.id.invite_btnReject);
        btnReject.setOnClickListener(m_negativeClick);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Grab info from the passed input and display it
        m_inviteId = getArguments().getLong("inviteId");
        // getString returns "Dr ?" when docName is missing or null.
        String docName = getArguments().getString("docName", "Dr ?");
        String address = getArguments().getString("address");

        m_tvDoc = view.findViewById(R.id.invite_tvDocName);
        m_tvAddress = view.findViewById(R.id.accept_tvAddress);

        m_tvDoc.setText(docName);
        m_tvAddress.setText(address);
    }

    View.OnClickListener m_positiveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            accept();
        }
    };

    View.OnClickListener m_negativeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ignore();
        }
    };

    public void ignore() {
        Long userId = User.getUser().getId();
        // The reply comes back to onResponse as rejectPatientInvite.
        new PatientAsyncApi().rejectPatientInviteAsync(this,userId,m_inviteId);
    }

    public void accept() {
        Intent selectPatientIntent = new Intent(getContext(), SelectPatientScreen.class);
        Bundle args = new Bundle();
        // ACTION_INVITE tells SelectPatientScreen it was opened for an invite. The invite is null
        // if the caller never added it to the arguments.
        args.putString(SelectPatientScreen.SCREEN_ACTION, SelectPatientScreen.ACTION_INVITE);
        args.putSerializable("invite", getArguments().getSerializable("invite"));
        // The id goes in as a primitive long under "invite_id".
        args.putLong("invite_id", m_inviteId);
        selectPatientIntent.putExtras(args);
        startActivity(selectPatientIntent);
    }

    public void viewTermsAndConditions(View view) {
    }

    @Override
    public void onResponse(final BaseResult result) {
        //Go to the next screen depending on what the response was and what we called
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replies that match neither name, including failures, are ignored.
                if (result.callSuccessful("acceptPatientInvite")) {
                    goToReferralScreen();
                }
                else if(result.callSuccessful("rejectPatientInvite")){
                    goBackToInbox();
                }
            }
        });
    }

    private void goToReferralScreen() {
        Intent inviteIntent = new Intent(getActivity(), ReferralScreen.class);
        // The extras are put straight on the intent rather than through a Bundle, under the same
        // "invite" and "invite_id" keys.
        inviteIntent.putExtra("invite", getArguments().getSerializable("invite"));
        inviteIntent.putExtra("invite_id", m_inviteId);
        startActivity(inviteIntent);
    }

    private void goBackToInbox() {
        // Starts InboxScreen with no extras.
        Intent inboxIntent = new Intent(getActivity(), InboxScreen.class);
        startActivity(inboxIntent);
    }
}
