/*
 * Shows a confirmation dialog with a practice's doctor name and address, reusing the invite screen
 * layout with its buttons relabelled. newInstance packs the values into the arguments,
 * onCreateView wires the buttons, and onViewCreated fills the text from those arguments. Tapping
 * Add opens SelectPatientScreen with the stored practice code and the practice taken from the
 * arguments. As an ICallBack it also reacts to a successful invitePatientViaScanAsync result by
 * opening the inbox and, after a pause, the referral screen.
 */
package dotslash.unified_demographics.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.ReferralScreen;
import dotslash.unified_demographics.screens.SelectPatientScreen;

public class PatientQRDialogFragment extends DialogFragment implements ICallBack {
    private TextView m_tvDoc;
    private TextView m_tvAddress;
    /**
     * Copied from the arguments in onViewCreated so goToSelectPatientScreen can forward it without
     * reading the Bundle again.
     */
    private String m_practiceCode;

    /**
     * Build the dialog through this factory. onViewCreated reads all three values back from the
     * arguments Bundle, so a fragment made with the bare constructor has none. The caller adds the
     * practice, a PracticeDTO, to the arguments under "practice"; Add passes it on.
     */
    public static PatientQRDialogFragment newInstance(String docName, String address, String practiceCode) {
        PatientQRDialogFragment frag = new PatientQRDialogFragment();
        Bundle args = new Bundle();
        args.putString("docName", docName);
        args.putString("address", address);
        args.putString("practiceCode", practiceCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before content is set on the window, so the title bar is
        // removed before inflating; the null checks skip this when the fragment is not shown as a
        // dialog.
        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.activity_invite_screen, container);
        Button accept = v.findViewById(R.id.accept_btnAccept);
        accept.setText("Add");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
        Button reject = v.findViewById(R.id.invite_btnReject);
        reject.setText("Cancel");
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        Button viewTCsDialogButton = v.findViewById(R.id.invite_btnViewTnC);
        viewTCsDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewTermsAndConditions();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_practiceCode = getArguments().getString("practiceCode");
        // A missing or null docName shows as "Dr ?"; a missing address leaves its view empty.
        String doc = getArguments().getString("docName", "Dr ?");
        String address = getArguments().getString("address");
        m_tvDoc = view.findViewById(R.id.invite_tvDocName);
        m_tvAddress = view.findViewById(R.id.accept_tvAddress);
        m_tvDoc.setText(doc);
        m_tvAddress.setText(address);

        TextView heading = view.findViewById(R.id.tvInviteHeading);
        String newHeading = "Is this the practice you wish to add?";
        heading.setText(newHeading);
    }

    public void accept() {
        goToSelectPatientScreen();

    }
    public void goToSelectPatientScreen(){
        Bundle bundle = new Bundle();
        // String.valueOf turns a null code into the text "null" rather than leaving the extra out.
        bundle.putString("code", String.valueOf(m_practiceCode));
        bundle.putString(SelectPatientScreen.SCREEN_ACTION, SelectPatientScreen.ACTION_INVITE_CODE);
        // If the caller never added a practice, this extra is null.
        bundle.putSerializable("practice", getArguments().getSerializable("practice"));
        Intent intent = new Intent(getActivity(), SelectPatientScreen.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResponse(final BaseResult result) {
        // The result may arrive off the main thread, so the check and the navigation run on the UI
        // thread; getActivity() is null once the fragment is detached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a successful invitePatientViaScanAsync call navigates; any other result is
                // ignored.
                if(result.callSuccessful("invitePatientViaScanAsync")){
                    goToReferralScreen();
                }
            }
        });
    }
    private void goToReferralScreen(){
        // The Handler binds to the calling thread's looper, here the UI thread. Because this task
        // waits 1500 ms, goBackToInbox below starts InboxScreen first; the referral screen then
        // opens on top and the host activity is finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ReferralScreen.class);
                startActivity(intent);
                getActivity().finish();
            }
        }, 1500);
        goBackToInbox();
    }
    private void goBackToInbox(){
        Intent intent = new Intent(getActivity(), InboxScreen.class);
        startActivity(intent);
    }
    public void viewTermsAndConditions() {
    }
}
