/*
 * Builds a drawer screen from the activity_about_logbox_screen layout through
 * BaseDrawerActivity.initView and reports the screen name to analytics when it is created.
 */
package dotslash.unified_demographics.screens;

import android.os.Bundle;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.tools.AnalyticsUtils;

public class AboutLogboxScreen extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initView(R.layout.activity_about_logbox_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "AboutLogboxScreen");
    }
}
