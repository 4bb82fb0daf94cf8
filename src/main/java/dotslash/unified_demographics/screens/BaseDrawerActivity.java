package dotslash.unified_demographics.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

/**
 * Base for the screens of the navigation drawer. initView puts a screen's layout into the drawer
 * layout; the drawer lists the screens below in the order of R.array.drawer_items, and the bottom
 * bar switches between the first three.
 */
public abstract class BaseDrawerActivity extends BaseActivity
{
	/**
	 * Request code of the camera permission; QRCodeScreen.onRequestPermissionsResult handles it.
	 */
	protected static final int CAMERA_PERMISSION_CODE = 1;

	private static final Class<?>[] SCREENS = { PatientsScreen.class, QRCodeScreen.class, InboxScreen.class,
			SettingsScreen.class, AboutLogboxScreen.class, ContactUsScreen.class };

	/**
	 * How many of SCREENS are main screens: each starts a new task, as the other ways into
	 * PatientsScreen and InboxScreen do.
	 */
	private static final int MAIN_SCREEN_COUNT = 3;

	private DrawerLayout m_drawerLayout;
	private ActionBarDrawerToggle m_drawerToggle;

	public void initView(int layoutResId)
	{
		initView(layoutResId, true);
	}

	/**
	 * With showDrawer false the drawer stays closed and the action bar's Up arrow goes back.
	 */
	public void initView(int layoutResId, boolean showDrawer)
	{
		setContentView(R.layout.activity_base_drawer);
		getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.drawerContent), true);
		m_drawerLayout = findViewById(R.id.drawerLayout);

		if (showDrawer)
		{
			ListView drawerList = findViewById(R.id.drawerList);
			drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.drawer_items)));
			drawerList.setOnItemClickListener(m_drawerItemClick);

			m_drawerToggle = new ActionBarDrawerToggle(this, m_drawerLayout, R.string.drawer_open, R.string.drawer_close);
			m_drawerLayout.addDrawerListener(m_drawerToggle);
			m_drawerToggle.syncState();
		}
		else
		{
			m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Shows the bar that lies below the content in the drawer layout, with the tab of
	 * selectedIndex marked: 0 patients, 1 QR code, 2 inbox.
	 */
	public void addBottomBar(Bundle savedInstanceState, View content, int selectedIndex)
	{
		ViewGroup bottomBar = findViewById(R.id.bottomBar);
		bottomBar.setVisibility(View.VISIBLE);
		for (int i = 0; i < bottomBar.getChildCount(); i++)
		{
			final int index = i;
			View tab = bottomBar.getChildAt(i);
			tab.setAlpha(i == selectedIndex ? 1f : 0.5f);
			tab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openScreen(index);
				}
			});
		}
	}

	/**
	 * Answers callBack with invocationMethod "Camera" when the camera may be used. Otherwise it asks
	 * for it, and the screen's onRequestPermissionsResult takes the answer.
	 */
	public void checkRuntimePermission(ICallBack callBack)
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			BaseResult result = new BaseResult();
			result.invocationMethod = "Camera";
			result.state = CallState.Success;
			callBack.onResponse(result);
		}
		else
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION_CODE);
		}
	}

	private void openScreen(int position)
	{
		int flags = position < MAIN_SCREEN_COUNT ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : 0;
		goToActivity(this, SCREENS[position].asSubclass(Activity.class), flags, false);
	}

	AdapterView.OnItemClickListener m_drawerItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			m_drawerLayout.closeDrawers();
			openScreen(position);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (m_drawerToggle != null && m_drawerToggle.onOptionsItemSelected(item))
			return true;
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
