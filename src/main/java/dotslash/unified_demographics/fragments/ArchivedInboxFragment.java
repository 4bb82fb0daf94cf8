/*
 * Shows the user's archived inbox as a swipe-to-refresh list and lets a patient invite row be
 * opened and answered. Every server call goes through PatientAsyncApi or PracticeAsyncApi with
 * this fragment as its callback. onResponse then routes each reply on the UI thread by the name of
 * the call it answers. Tapping an invite chains three steps: fetch the invite, fetch its
 * practice's public details, then show the invite popup, whose terms link and accept and reject
 * buttons start further calls or screens. The selected invite, the practice, the popup views and
 * the progress dialog live in fields so later replies and clicks can reach them, and onResume must
 * supply the user id before the first refresh.
 */
package dotslash.unified_demographics.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.collect.Lists;
import com.innovattic.font.FontButton;
import com.innovattic.font.FontTextView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.InvitesAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.enums.InboxItemType;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.ReferralScreen;
import dotslash.unified_demographics.screens.SelectPatientScreen;
import dotslash.unified_demographics.uiextras.TermsPopup;

import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.TermsAndConditions;
import io.swagger.client.model.TermsTypeEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArchivedInboxFragment extends ListFragment implements ICallBack,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Full archived list from the last successful refresh; populateList filters it into
     * m_shownItems.
     */
    private ArrayList<InboxItem> m_archivedInboxItems;

    /**
     * Rows held by the adapter, in the same order; onListItemClick indexes it by list position, so
     * it must always be replaced together with the adapter.
     */
    private ArrayList<InboxItem> m_shownItems;

    private SwipeRefreshLayout m_swipeRefreshLayout;

    /**
     * Shared by every step that waits on the server; each reply branch in onResponse dismisses
     * whichever dialog is stored here at that moment.
     */
    private ProgressDialog m_progressDialog;

    /**
     * Read from the hosting InboxScreen on the first resume and reused for every later call.
     */
    private Long m_userId;

    /**
     * Holds this fragment so the anonymous click listeners, where this means the listener, can
     * pass the fragment as the callback.
     */
    private ICallBack m_callback;

    /**
     * Invite loaded for the last tapped row; the popup's listeners and both navigation methods
     * read it.
     */
    private PatientInviteDTO m_selectedInvite;

    private Dialog m_inviteDialog;

    /**
     * These popup views are replaced each time showInvitePopup inflates a new layout; the HTML
     * terms reply swaps m_ftvTerms for m_webTerms and re-anchors m_btnAccept.
     */
    private FontTextView m_ftvTerms;

    private FontButton m_btnAccept;

    private FontButton m_btnReject;

    /**
     * Public details of the selected invite's practice; its name titles the popup.
     */
    private PracticeDTO m_practice;

    private WebView m_webTerms;

    private ProgressBar m_progWebview;

    /**
     * Filled with the practice owner's addresses when the practice details arrive.
     */
    private Set m_addresses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.activity_archived_inbox_fragment, container, false);
        m_callback = this;

        m_swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // A swipe-down gesture calls onRefresh, which reloads the archive from the server.
        m_swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume reads the id, and the cast requires the host activity to be an
        // InboxScreen.
        if(m_userId == null) {
            m_userId = ((InboxScreen) (getActivity())).m_userId;
        }

        // Posted to the swipe layout's queue so onRefresh runs after the view is laid out rather
        // than inside onResume; as a result, every resume reloads the list.
        m_swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    /**
     * Keeps six of the nine item types, dropping verification requests, practice user invites and
     * SMS failure invites, and installs a new adapter over what remains. With an empty archive it
     * does nothing, so m_shownItems and the adapter stay as onRefresh left them.
     */
    private void populateList() {

        if(m_archivedInboxItems.size() > 0) {
            ArrayList<InboxItem> inboxItems = new ArrayList<>();

            for(InboxItem archivedItem : m_archivedInboxItems) {
                // Example: archived items of types MESSAGE, VERIFICATION_REQUEST and SURVEY give
                // two rows, MESSAGE then SURVEY, in archive order.
                List<InboxItemType> inboxTypes = Lists.newArrayList(InboxItemType.PATIENT_INVITE,
                        InboxItemType.PATIENT_QUESTIONNAIRE,InboxItemType.PATIENT_PREADMISSION,InboxItemType.SURVEY,
                        InboxItemType.MESSAGE, InboxItemType.SPECIAL_QUESTION_ANSWER);
                if(inboxTypes.contains(archivedItem.getType())) {
                    inboxItems.add(archivedItem);
                }
            }

            // Stored alongside the adapter so a clicked position maps back to the same item.
            m_shownItems = inboxItems;
            InvitesAdapter adapter = new InvitesAdapter(getActivity(), inboxItems);
            setListAdapter(adapter);
        }
    }

    /**
     * An invite row is loaded as its PatientInviteDTO; the reply opens the invite popup.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        InboxItem item = m_shownItems.get(position);
        // Rows of other types do nothing when tapped.
        if (item.getType() == InboxItemType.PATIENT_INVITE) {
            // The invite id is the row message's id; the reply comes back to onResponse under the
            // name getPatientInviteAsync.
            new PatientAsyncApi().getPatientInviteAsync(this, m_userId, item.getMessage().getId().longValue());
        }
    }

    /**
     * Needs the invite's practice to be non-null, because getPractice().getId() is dereferenced
     * and putLong unboxes both ids. It ends by starting the practice details fetch.
     */
    private void inviteClicked() {
        Bundle extras = new Bundle();
        Long inviteId = m_selectedInvite.getId();
        Long practiceId = m_selectedInvite.getPractice().getId();
        String code = m_selectedInvite.getPracticeNumber();

        extras.putLong("inviteId", inviteId);
        extras.putLong("practiceId", practiceId);
        extras.putString("code", code);
        getPracDetails();
    }

    /**
     * Looks the practice up by its practice number rather than its id. A non-cancelable progress
     * dialog blocks the screen until onResponse gets the details or an error.
     */
    private void getPracDetails(){
        String practiceId=m_selectedInvite.getPracticeNumber();
        // Reset so addresses from an earlier practice do not carry over.
        m_addresses=new HashSet();
        m_progressDialog = new ProgressDialog(getActivity());
        m_progressDialog.setMessage("Please Wait...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        new PracticeAsyncApi().getPracticePublicDetailsAsync(this,practiceId);
    }

    /**
     * Accepting makes no server call here: an invite without a patient id goes to
     * SelectPatientScreen so a patient can be picked, and any other invite goes straight to
     * ReferralScreen.
     */
    View.OnClickListener m_acceptClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_inviteDialog != null) {
                m_inviteDialog.dismiss();
            }
            if(m_selectedInvite.getPatientId()==null) {
                gotoSelectPatientScreen();
            }
            else{
                goToReferralScreen();
            }

        }
    };

    /**
     * Fetches the practice's terms according to its terms type: HTML terms come back as markup for
     * the popup's WebView, and PDF terms open a TermsPopup.
     */
    View.OnClickListener m_termsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            m_progressDialog = new ProgressDialog(getActivity());
            m_progressDialog.setMessage("Please Wait...");
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();
            if(m_selectedInvite.getPractice().getTermsType() != null) {
                if(m_selectedInvite.getPractice().getTermsType() == TermsTypeEnum.HTML) {
                    new PracticeAsyncApi().getPracticeTermsAndConditionsAsync(m_callback,
                            m_selectedInvite.getPractice().getId());
                }
                else if (m_selectedInvite.getPractice().getTermsType() == TermsTypeEnum.PDF) {
                    new PracticeAsyncApi().getPracticePDFTermsAndConditionsAsync(m_callback,
                            m_selectedInvite.getPractice().getId());
                }
            }
        }
    };

    /**
     * Closes the popup and rejects the invite on the server; the rejectPatientInvite reply then
     * reloads the list.
     */
    View.OnClickListener m_rejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            m_inviteDialog.dismiss();
            m_progressDialog = new ProgressDialog(getActivity());
            m_progressDialog.setMessage("Please Wait...");
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();

            new PatientAsyncApi().rejectPatientInviteAsync(m_callback, m_userId, m_selectedInvite.getId());
        }
    };

    /**
     * Hands ReferralScreen the invite converted to an InboxItem under "invite" and its id under
     * "invite_id".
     */
    private void goToReferralScreen() {
        if (m_inviteDialog != null) {
            m_inviteDialog.dismiss();
        }
        Intent inboxIntent = new Intent(getActivity(), ReferralScreen.class);
        Bundle extras = new Bundle();
        extras.putSerializable("invite", InboxItem.convertToInboxItem(m_selectedInvite));
        extras.putSerializable("invite_id", m_selectedInvite.getId());
        inboxIntent.putExtras(extras);
        startActivity(inboxIntent);
    }

    /**
     * Builds the popup from invite_popup on every call, so each invite gets fresh views. It needs
     * m_practice, which only the practice details reply sets.
     */
    private void showInvitePopup() {
        String pracname = m_practice.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.invite_popup, null);

        m_ftvTerms = view.findViewById(R.id.tvTerms);

        m_btnAccept = view.findViewById(R.id.btnAccept);
        m_btnReject = view.findViewById(R.id.btnReject);
        m_webTerms  = view.findViewById(R.id.webTerms);
        m_progWebview = view.findViewById(R.id.progWebview);
        // WebChromeClient reports progress from 0 to 100, so the bar's maximum matches that range.
        m_progWebview.setMax(100);

        TextView tvDoc = view.findViewById(R.id.tvDocName);
        // Falls back to an empty title when the practice has no name.
        if (pracname != null) {
            tvDoc.setText(pracname);
        } else {
            tvDoc.setText("");
        }

        // Html.fromHtml renders the font tag, so the terms phrase shows in blue; the whole text
        // view is the tap target.
        m_ftvTerms.setText(Html.fromHtml("By accepting this practice you confirm that you accept" +
                " this practice's <font color=blue>terms & conditions</font>"));
        m_ftvTerms.setOnClickListener(m_termsClick);



        m_btnAccept.setOnClickListener(m_acceptClick);
        m_btnReject.setOnClickListener(m_rejectClick);



        builder.setView(view);
        // Cancelable, so back or a tap outside closes the popup without answering the invite.
        builder.setCancelable(true);
        m_inviteDialog = builder.create();
        m_inviteDialog.show();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner here because onResume triggers this method without any swipe.
        m_swipeRefreshLayout.setRefreshing(true);
        // Remove all the invites from the list
        InvitesAdapter adapter = (InvitesAdapter)getListAdapter();
        if (adapter != null) {
            adapter.clearAdapter();
        }
        // The reply is matched as getUserArchivedInboxItems in onResponse; m_userId must already
        // be set.
        new PatientAsyncApi().getUserArchivedInboxItemsAsync(this, m_userId);
    }

    @Override
    public void onResponse(final BaseResult result) {
        // Replies may arrive off the UI thread or after the fragment has detached. With no
        // activity the reply is dropped; otherwise it is handled on the UI thread.
        FragmentActivity activity = ArchivedInboxFragment.this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the spinner on every reply, not only on the list reply.
                m_swipeRefreshLayout.setRefreshing(false);
                // Branches are tried in order and the first matching call name wins; a reply that
                // matches none falls through to the error toast.
                if (result.callSuccessful("getUserArchivedInboxItems")) {
                    Activity activity = ArchivedInboxFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    // listData is cast without a check; the copy keeps this fragment's list
                    // separate from the result's list.
                    ArrayList<InboxItem> archivedItems = (ArrayList<InboxItem>) result.listData;
                    m_archivedInboxItems = new ArrayList<>(archivedItems);
                    // The empty-state image and text are looked up through the activity's view
                    // hierarchy.
                    if(m_archivedInboxItems.size() > 0) {
                        activity.findViewById(R.id.imgInbox_arch_frag_empty).setVisibility(View.GONE);
                        activity.findViewById(R.id.tvInbox_arch_no_activity).setVisibility(View.GONE);
                        populateList();
                    }
                    else {
                        activity.findViewById(R.id.imgInbox_arch_frag_empty).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.tvInbox_arch_no_activity).setVisibility(View.VISIBLE);
                    }
                }
                else if (result.callSuccessful("getPatientInviteAsync")) {
                    // Second step of a tap: keep the invite, then fetch its practice.
                    m_selectedInvite = (PatientInviteDTO) result.data;
                    inviteClicked();
                }
                else if (result.callSuccessful("getPracticePublicDetails")) {
                    if (m_progressDialog != null) {
                        m_progressDialog.dismiss();
                    }
                    m_practice=(PracticeDTO) result.data;
                    // getOwnerUser must be non-null here, or this line throws.
                    m_addresses = m_practice.getOwnerUser().getAddresses();
                    // Last step: the practice name is now available for the popup's title.
                    showInvitePopup();
                }
                else if (result.callSuccessful("getPracticeTermsAndConditions")) {
                    if (m_progressDialog != null) {
                        m_progressDialog.dismiss();
                    }
                    final TermsAndConditions termsAndConditions = (TermsAndConditions)result.data;
                    final String content = termsAndConditions.getContent();
                    final String mimeType = termsAndConditions.getMimeType();
                    // This code already runs on the UI thread, so runOnUiThread runs the WebView
                    // setup at once.
                    ArchivedInboxFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_ftvTerms.setVisibility(View.GONE);
                            m_webTerms.setVisibility(View.VISIBLE);
                            // Removing the BELOW rule and pinning the accept button to the bottom
                            // keeps it visible now that the terms text is gone and the WebView
                            // takes its place.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_btnAccept.getLayoutParams();
                            params.addRule(RelativeLayout.BELOW,0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            m_btnAccept.setLayoutParams(params);
                            m_webTerms.getSettings().setLoadsImagesAutomatically(true);
                            m_webTerms.getSettings().setJavaScriptEnabled(true);
                            m_webTerms.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                            m_progWebview.setVisibility(View.VISIBLE);
                            m_webTerms.setWebChromeClient(new WebChromeClient(){
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    m_progWebview.setProgress(newProgress);
                                    // The bar hides once loading reports 100 percent.
                                    if (newProgress == 100) {
                                        m_progWebview.setVisibility(View.GONE);
                                    }
                                    super.onProgressChanged(view, newProgress);
                                }
                            });
                            // With no base URL, the content is loaded as given, in UTF-8 and with
                            // the mime type the server sent.
                            m_webTerms.loadDataWithBaseURL(null, content, mimeType, "UTF-8", null);
                        }
                    });
                }
                else if(result.callSuccessful("getPracticePDFTermsAndConditions")) {
                    if (m_progressDialog != null) {
                        m_progressDialog.dismiss();
                    }
                    // The PDF reply's data is not read; TermsPopup is handed the invite's practice
                    // instead.
                    new TermsPopup(getActivity()).displayTerms(m_selectedInvite.getPractice());
                }
                else if(result.callSuccessful("acceptPatientInvite")){
                    if(m_progressDialog!=null) {
                        m_progressDialog.dismiss();
                    }
                    if (m_inviteDialog != null) {
                        m_inviteDialog.dismiss();
                    }

                    // An accepted invite closes any open dialogs and moves on to ReferralScreen.
                    goToReferralScreen();
                }
                else if(result.callSuccessful("rejectPatientInvite")){
                    if(m_progressDialog!=null) {
                        m_progressDialog.dismiss();
                    }
                    if (m_inviteDialog != null) {
                        m_inviteDialog.dismiss();
                    }

                    // Calling onResume directly reruns the refresh, so the rejected invite drops
                    // out of the list.
                    ArchivedInboxFragment.this.onResume();
                }
                else {
                    if(m_progressDialog!=null) {
                        m_progressDialog.dismiss();
                    }
                    // Shows the server's error text as a long toast.
                    String errorMessage = result.errorMessage;
                    Toast.makeText(ArchivedInboxFragment.this.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Opens SelectPatientScreen with ACTION_INVITE and the same "invite" and "invite_id" extras
     * that ReferralScreen receives.
     */
    private void gotoSelectPatientScreen(){

        Intent inboxIntent = new Intent(getActivity(), SelectPatientScreen.class);
        Bundle extras = new Bundle();
        extras.putString(SelectPatientScreen.SCREEN_ACTION, SelectPatientScreen.ACTION_INVITE);
        extras.putSerializable("invite", InboxItem.convertToInboxItem(m_selectedInvite));
        extras.putSerializable("invite_id", m_selectedInvite.getId());
        inboxIntent.putExtras(extras);
        startActivity(inboxIntent);
    }
}
