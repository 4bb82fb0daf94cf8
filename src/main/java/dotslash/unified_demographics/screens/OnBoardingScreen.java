/*
 * Runs the onboarding pager, whose pages include a video, with a Skip button that reads Done on
 * the last page. The page listener pauses the video on pages 0 and 3 and resumes it on page 4 from
 * a remembered position. That position, m_position, is shared by the page listener, the video
 * touch listener, the completion listener and doneTap, so each of them keeps it current. Finishing
 * the video or tapping the button both lead to the sign up screen.
 */
package dotslash.unified_demographics.screens;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.OnBoardingPager;
import dotslash.unified_demographics.tools.AnalyticsUtils;

public class OnBoardingScreen extends BaseActivity {

    private ViewPager m_vwpgrScreenViewer;
    private CirclePageIndicator m_pgindPips;
    private OnBoardingPager m_pager;
    /**
     * Last known video playback position in milliseconds; 0 means start from the beginning.
     */
    private int m_position = 0;
    private Button m_btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "OnBoardingScreen");

        // Instantiate screen variables.
        m_vwpgrScreenViewer = findViewById(R.id.onboarding_vwpgrScreenViewer);
        m_pgindPips = findViewById(R.id.onboarding_pgindPips);
        m_btnDone = findViewById(R.id.onboarding_btndone);

        // Uses m_pager, which is assigned further down, before the adapter is attached and pages
        // can change.
        m_vwpgrScreenViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsUtils.sendAction((Application) getApplication(), "OnBoardingScreen", "Screen " + position);
                System.out.println("onPageSelected - " + position);
                // Reset on every page change, so only page 4 shows DONE and leaving it reverts to
                // SKIP.
                m_btnDone.setText("SKIP");

                if(position == 3 || position == 0) {
                    // A return of -1 is treated as no position to keep, leaving m_position at its
                    // previous value.
                    int lastVideoPos = m_pager.pauseVideo();
                    if(lastVideoPos != -1){
                        m_position = lastVideoPos;
                    }
                }
                else if(position == 4) {
                    m_btnDone.setText("DONE");
                    m_pager.playVideo(m_position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("onPageScrollStateChanged - " + state);
            }
        });

        // The three listeners are field initializers, so they already exist when passed here.
        m_pager = new OnBoardingPager(this, m_touchVideo, m_playerPrepare, m_completion);

        // Set the viewpager and the circlepageindicator.
        m_vwpgrScreenViewer.setAdapter(m_pager);
        // The pips start in step with the pager's first page.
        m_pgindPips.setViewPager(m_vwpgrScreenViewer, 0);
    }


    // On touch of the video toggle playback, remembering the current position.
    View.OnTouchListener m_touchVideo = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            AnalyticsUtils.sendAction((Application) getApplication(), "OnBoardingScreen", "Video Click");
            System.out.println("onTouch");
            if(view instanceof VideoView) {
                VideoView vw = (VideoView)view;
                if(vw.isPlaying()) {
                    vw.pause();
                    // Records where playback stopped so the next tap resumes from that point.
                    m_position = vw.getCurrentPosition();
                }
                else {
                    // Seeks only when the stored position differs from the player's, for example
                    // after the pager paused and reset it.
                    if( m_position != vw.getCurrentPosition() )
                        vw.seekTo(m_position);

                    vw.start();
                }
            }
            // Returning false leaves the touch unconsumed, so other handling of the event still
            // runs.
            return false;
        }
    };

    // Play video on view prepared
    MediaPlayer.OnPreparedListener m_playerPrepare = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            System.out.println("onPrepared");
            // Only start playback from the beginning while the first page is showing.
            if(m_vwpgrScreenViewer.getCurrentItem() == 0) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        }
    };

    // On video complete, proceed to the sign up screen.
    MediaPlayer.OnCompletionListener m_completion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            // Reset so a later play starts from the beginning instead of the end.
            m_position = 0;
            System.out.println("onCompletion");
            // Passes null because doneTap never reads its view argument.
            doneTap(null);
        }
    };

    // On tap of done, go to the sign up screen.
    public void doneTap(View v) {
        AnalyticsUtils.sendAction((Application) getApplication(), "OnBoardingScreen", "Done");

        // Pause the video and remember its position.
        int lastVideoPos = m_pager.pauseVideo();
        if(lastVideoPos != -1){
            m_position = lastVideoPos;
        }
        goToActivity(this, SignUpScreen.class, 0, true);
    }

}
