/*
 * Drives IntroActivity under Robolectric with an intent naming a video path, and checks through
 * the VideoView and activity shadows what it plays and which result it sets at each stage: 114
 * while playing, 115 after skip, 116 on completion, finishing in the last two.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.ixronia.dmcen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private static final String PATH = "/sdcard/intro.mp4";

    /**
     * Robolectric's setup() runs create, start, post-create, resume and visible, so each test
     * begins with the activity resumed and the video started.
     */
    private ActivityController<IntroActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("com.ixronia.EXTRA_INTRO_PATH", PATH);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup();
    }

    @Test
    public void playsThePathAndReportsPlayingThenSkip() {
        ActivityController<IntroActivity> controller = start();
        IntroActivity activity = controller.get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(PATH, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(114, shadowOf(activity).getResultCode());

        // The skip click should replace 114 with 115, send the same path back in the result intent
        // and finish the activity.
        activity.findViewById(R.id.skipbtn).performClick();
        assertEquals(115, shadowOf(activity).getResultCode());
        assertEquals(PATH, shadowOf(activity).getResultIntent().getStringExtra("com.ixronia.EXTRA_INTRO_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completionReports116AndPauseResumeKeepsThePosition() {
        ActivityController<IntroActivity> controller = start();
        IntroActivity activity = controller.get();
        VideoView view = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(view);
        view.seekTo(4200);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Moving the view to 0 while paused shows that resume restores the 4200 from before the
        // pause rather than keeping the view's current position.
        view.seekTo(0);
        controller.resume();
        assertEquals(4200, view.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The shadow never reaches the end of a video by itself, so the test calls the activity's
        // registered completion listener directly.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(116, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
