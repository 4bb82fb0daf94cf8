/*
 * Test variant whose true isTestMode makes onTerminate leave the Sugar database open.
 */
package dotslash.unified_demographics;

import android.content.Context;

public class TestApplication extends Application
{
	private static Context m_context;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	protected boolean isTestMode()
	{
		return true;
	}
}
