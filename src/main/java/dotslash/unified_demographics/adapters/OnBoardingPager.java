/*
 * Pager adapter for a fixed five-page onboarding sequence, each page inflated from its own layout
 * when the pager asks for it. The last page holds a VideoView playing a bundled raw video, wired
 * to the touch, prepared and completion listeners given to the constructor. The adapter remembers
 * that VideoView so the hosting screen can pause it, keep the returned position, and later resume
 * from the same point with playVideo.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import dotslash.unified_demographics.R;

public class OnBoardingPager extends PagerAdapter {

    private LayoutInflater m_LayoutInflator;
    private Context m_context;
    private MediaPlayer.OnPreparedListener m_playerPrepare;
    private MediaPlayer.OnCompletionListener m_completion;
    private VideoView m_videoPlayer;
    private View.OnTouchListener m_touchVideo;

    public OnBoardingPager(Context context, View.OnTouchListener touch, MediaPlayer.OnPreparedListener onPrepareListener, MediaPlayer.OnCompletionListener onCompletionListener) {
        m_context = context;
        m_LayoutInflator = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_touchVideo = touch;
        m_playerPrepare = onPrepareListener;
        m_completion = onCompletionListener;
    }

    /**
     * Returns the playback position in milliseconds after pausing, or -1 when the video page has
     * not been created yet.
     */
    public int pauseVideo() {
        int pausePoint = -1;
        if (m_videoPlayer != null) {
            m_videoPlayer.pause();
            pausePoint = m_videoPlayer.getCurrentPosition();
        }
        return pausePoint;
    }

    /**
     * Does nothing until the video page exists; otherwise seeks to the given position and starts.
     */
    public void playVideo(int pausedCurrentPosition) {
        if (m_videoPlayer != null) {
            m_videoPlayer.seekTo(pausedCurrentPosition);
            m_videoPlayer.start();
        }
    }

    @Override
    public int getCount() {

        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are their own keys, since instantiateItem returns the inflated view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        // Positions 0 to 3 use layouts 2 to 5 and position 4 uses layout 1, so the video page is
        // shown last.
        if (position == 0) {
            itemView = m_LayoutInflator.inflate(R.layout.on_boarding_page_2, container, false);
        } else if (position == 1) {
            itemView = m_LayoutInflator.inflate(R.layout.on_boarding_page_3, container, false);
        } else if (position == 2) {
            itemView = m_LayoutInflator.inflate(R.layout.on_boarding_page_4, container, false);
            TextView textView = itemView.findViewById(R.id.onboardingpage4_detail);
            textView.setMovementMethod(new ScrollingMovementMethod());
        } else if (position == 3) {
            itemView = m_LayoutInflator.inflate(R.layout.on_boarding_page_5, container, false);

        } else if (position == 4) {
            itemView = m_LayoutInflator.inflate(R.layout.on_boarding_page_1, container, false);

            m_videoPlayer = itemView.findViewById(R.id.onboardingpage1_videoView);
            // The android.resource URI addresses the raw video by package name and resource ID.
            m_videoPlayer.setVideoURI(Uri.parse("android.resource://" + m_context.getPackageName() + "/" + R.raw.dotslash_nitebit));
            m_videoPlayer.setOnTouchListener(m_touchVideo);
            m_videoPlayer.setOnPreparedListener(m_playerPrepare);
            m_videoPlayer.setOnCompletionListener(m_completion);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of every page layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

}
