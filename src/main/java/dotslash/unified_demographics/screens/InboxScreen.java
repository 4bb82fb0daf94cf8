package dotslash.unified_demographics.screens;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.InboxAdapter;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.User;

/**
 * The inbox, with the live and the archived items on two tabs. An invite handed over as
 * "invite_token", or by its id as "invite_code", is passed to the inbox tab to open.
 */
public class InboxScreen extends BaseDrawerActivity
{
	/**
	 * Read by the inbox fragments, so it is set before they resume.
	 */
	public Long m_userId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initView(R.layout.activity_inbox_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "InboxScreen");

		addBottomBar(savedInstanceState, findViewById(R.id.inbox_content), 2);

		m_userId = User.getSharedPrefUserId(this);

		TabLayout tabLayout = findViewById(R.id.inbox_tabLayout);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.inbox_tab_inbox));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.inbox_tab_archived));

		ViewPager viewPager = findViewById(R.id.inbox_viewPager);
		InboxAdapter adapter = new InboxAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			return;
		}
		if (extras.containsKey("invite_token"))
		{
			adapter.getInboxFragment().openInvite((PatientInviteTokenDTO) extras.getSerializable("invite_token"));
		}
		else if (extras.containsKey("invite_code"))
		{
			// SplashScreen passes the invite's id under this key, not its code.
			PatientInviteTokenDTO token = new PatientInviteTokenDTO();
			token.setPatientInviteId(extras.getLong("invite_code"));
			adapter.getInboxFragment().openInvite(token);
		}
	}
}
