package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.tools.AnalyticsUtils;

/**
 * Plays the intro video. When "canGoBack" is false, it goes on to LoginScreen and drops itself
 * from the back stack. Otherwise it returns to the previous screen.
 */
public class VideoScreen extends BaseActivity {

    //track the position of the video so we can compare and seek
    private int m_position = 0;

    //variables for the view controls
    private VideoView m_videoPlayer;

    private Button m_btnskip;

    //has the user already seen the video before?
    boolean m_canGoBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(),"VideoScreen");

        Bundle extras = getIntent().getExtras();

        // Without extras, m_canGoBack stays false and the first-run path is taken.
        if (extras != null)
            m_canGoBack = extras.getBoolean("canGoBack", false);

        //get the video player and control views
        m_videoPlayer =  findViewById(R.id.videoPlayer);
        m_btnskip =  findViewById(R.id.btnskip);

        //set location of the video file to play
        m_videoPlayer.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dotslash_nitebit));

        //set the player on focus
        m_videoPlayer.requestFocus();

        //pause or resume the video when it is touched
        m_videoPlayer.setOnTouchListener(m_touchVideo);

        //what actions to take when the video is ready
        m_videoPlayer.setOnPreparedListener(m_playerPrepare);

        //what actions to take when the video is has completed playing
        m_videoPlayer.setOnCompletionListener(m_completion);

    }

    /**
     * The skip button shows only when it is GONE and this is the first run. A later prepare while
     * it is visible hides it.
     */
    MediaPlayer.OnPreparedListener m_playerPrepare = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer player) {

            //start playing the video
            m_videoPlayer.start();

            //if this is the first time the page appears then show the skip video button
            if (m_btnskip.getVisibility() == View.GONE && !m_canGoBack)
                m_btnskip.setVisibility(View.VISIBLE);
            else //otherwise hide it
                m_btnskip.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResume(){

        super.onResume();

        // 0 means no recorded position, so a fresh start relies on onPrepared to begin playback.
        if(m_position != 0){
            m_videoPlayer.seekTo(m_position);
            m_videoPlayer.start();
        }
    }

    MediaPlayer.OnCompletionListener m_completion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            //go to login

            if (!m_canGoBack) {
                //create an intent
                Intent intent = new Intent(VideoScreen.this, LoginScreen.class);
                //move to next screen
                startActivity(intent);
                //so now we may not go back when the user presses the back button
                finish();
            } else {
                // Returns to whichever screen opened this one.
                onBackPressed();
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //skip the video
    public void skipVideo(View e) {
        AnalyticsUtils.sendAction((Application) getApplication(),"VideoScreen","Skip video");
        // Playback stops before either exit path runs.
        m_videoPlayer.stopPlayback();

        if (!m_canGoBack) {
            //go to next screen
            startActivity(new Intent(this, LoginScreen.class));
            //so now we may not go back when the user presses the back button
            finish();

        } else {

            onBackPressed();
        }
    }

    View.OnTouchListener m_touchVideo = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (m_videoPlayer.isPlaying()) {
                //pause the video
                AnalyticsUtils.sendAction((Application) getApplication(),"VideoScreen","Pause video");
                m_videoPlayer.pause();
                //so that the video position can be tracked
                m_position = m_videoPlayer.getCurrentPosition();
            } else {
                AnalyticsUtils.sendAction((Application) getApplication(),"VideoScreen","Play video");
                // m_position is only updated on pauses, so playback resumes from the last recorded
                // pause point. An example is after a restore, when the player is back at 0.
                if (m_position != m_videoPlayer.getCurrentPosition()) //if the video position has changed,
                {
                    //seek the video to the original position
                    m_videoPlayer.seekTo(m_position);
                }

                m_videoPlayer.start();
            }

            // Returning false leaves the event unconsumed for the view's own handling.
            return false;
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        //pause the video while the screen is in the background
        m_videoPlayer.pause();
        //so that the video position can be tracked
        m_position = m_videoPlayer.getCurrentPosition();
    }

    //so that the current position of the video can be saved while the app is in background
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The saved position is whatever onPause or a touch pause last recorded. It is not re-read
        // here.
        m_videoPlayer.pause();

        // Save current position
        savedInstanceState.putInt("Position", m_position);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore current position
        m_position = savedInstanceState.getInt("Position");

        // Seeks only when the restored position differs from the player's current one.
        if (m_position != m_videoPlayer.getCurrentPosition())
            m_videoPlayer.seekTo(m_position);
    }

}
