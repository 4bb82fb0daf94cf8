/*
 * Supplies the pages of a two-tab inbox pager. Tab 0 is one InboxFragment, made in the constructor
 * and returned on every request, and tab 1 is a fresh ArchivedInboxFragment each time.
 * getInboxFragment hands out that same tab-0 instance.
 */
package dotslash.unified_demographics.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dotslash.unified_demographics.fragments.ArchivedInboxFragment;
import dotslash.unified_demographics.fragments.InboxFragment;

import io.swagger.client.model.PatientInviteDTO;

import java.util.ArrayList;

public class InboxAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private ArrayList<PatientInviteDTO> m_objects;
    private InboxFragment m_inboxFragment;

    public InboxAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        m_inboxFragment = new InboxFragment();
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return m_inboxFragment;

            case 1:
                return new ArchivedInboxFragment();
            default:
                // Positions past 1 get no fragment, so the tab count passed in must not exceed 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public InboxFragment getInboxFragment() {
        return m_inboxFragment;
    }
}
