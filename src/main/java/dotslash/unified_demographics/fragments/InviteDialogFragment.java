/*
 * Shows an invite's doctor name and address in a dialog and answers the invite on the server.
 * newInstance packs all its inputs into the fragment arguments, and onViewCreated reads them back
 * into fields and labels. The accept and reject buttons call PatientAsyncApi with this fragment as
 * the callback. onResponse then opens ReferralScreen after an accept or InboxScreen after a
 * reject.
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
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.ReferralScreen;

import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.User;

public class InviteDialogFragment  extends DialogFragment implements ICallBack {
    private TextView m_tvDoc;
    private TextView m_tvAddress;
    /**
     * Kept so an accepted invite can be passed on to ReferralScreen.
     */
    private PatientInviteDTO m_invite;
    private Long m_inviteId;
    private Long m_patientId;

    /**
     * The framework recreates fragments through this empty public constructor; all state travels
     * in the arguments.
     */
    public InviteDialogFragment() {

    }

    /**
     * Requires a non-null patient id, since getPatientId().longValue() throws otherwise. The
     * invite is stored whole as a Serializable, in addition to its two ids.
     */
    public static InviteDialogFragment newInstance(String docName, String address, PatientInviteDTO invite) {
        Long inviteID = invite.getId();
        Long patientId = invite.getPatientId().longValue();
        InviteDialogFragment fragment = new InviteDialogFragment();
        Bundle args = new Bundle();
        args.putString("docName", docName);
        args.putString("address", address);
        args.putLong("inviteId",inviteID);
        args.putLong("patientId",patientId);
        args.putSerializable("invite",invite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature must run before the dialog's content is set, so the title bar is
            // removed here while the view is still being built.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.activity_invite_screen, container);

        Button btnAccept = view.findViewById(R.id.accept_btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });

        Button btnReject = view.findViewById(R.id.invite_btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ignore();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Grab info from the passed input and display it
        m_inviteId = getArguments().getLong("inviteId");
        m_patientId = getArguments().getLong("patientId");
        // "Dr ?" is shown when docName is missing or was stored as null.
        String docName = getArguments().getString("docName", "Dr ?");
        String address = getArguments().getString("address");
        m_invite = (PatientInviteDTO) getArguments().getSerializable("invite");

        m_tvDoc = view.findViewById(R.id.invite_tvDocName);
        m_tvAddress = view.findViewById(R.id.accept_tvAddress);

        m_tvDoc.setText(docName);
        m_tvAddress.setText(address);
    }

    public void ignore() {
        Long userId = User.getUser().getId();
        // Rejects as the user returned by User.getUser(); the reply arrives as
        // rejectPatientInvite.
        new PatientAsyncApi().rejectPatientInviteAsync(this,userId,m_inviteId);
    }

    public void accept() {
        Long userId = User.getUser().getId();
        // An empty InviteAcceptance is sent; the patient is identified by m_patientId from the
        // invite.
        InviteAcceptance acceptance = new InviteAcceptance();
        new PatientAsyncApi().acceptPatientInviteAsync(this,m_patientId,userId,m_inviteId,acceptance);


    }

    public void viewTermsAndConditions(View view) {
    }

    @Override
    public void onResponse(final BaseResult result) {
        // a dismissed dialog has no activity left to go on from
        if (getActivity() == null)
            return;
        //Go to the next screen depending on what the response was and what we called
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failed calls and other call names are ignored, so the dialog stays as it is.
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
    Bundle extras = new Bundle();
    // The invite is converted to an InboxItem, while the id is passed unchanged.
    extras.putSerializable("invite", InboxItem.convertToInboxItem(m_invite));
    extras.putSerializable("invite_id", m_inviteId);
    inviteIntent.putExtras(extras);
    startActivity(inviteIntent);
}

    private void goBackToInbox() {
        // Starts InboxScreen with no extras.
        Intent inboxIntent = new Intent(getActivity(), InboxScreen.class);
        startActivity(inboxIntent);
    }
}
