/*
 * The app's start in its host, Robolectric: launches the manifest's launcher activity (the intro)
 * with the video path given as -Dvideo and prints the result code that comes back; run by the
 * README's start command (surefire runs it only when asked for by name).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("com.ixronia.EXTRA_INTRO_PATH", System.getProperty("video", "intro.mp4"));
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> intro = Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("intro " + launcher.getSimpleName() + " playing " + launch.getStringExtra("com.ixronia.EXTRA_INTRO_PATH")
                + ": result " + shadowOf(intro.get()).getResultCode());
        intro.pause().resume();
        System.out.println("paused and resumed: result " + shadowOf(intro.get()).getResultCode());
        intro.get().findViewById(app.getResources().getIdentifier("skipbtn", "id", app.getPackageName())).performClick();
        System.out.println("skip pressed: result " + shadowOf(intro.get()).getResultCode() + ", finishing " + intro.get().isFinishing());
        ActivityController<? extends Activity> played = Robolectric.buildActivity(launcher, launch).setup();
        VideoView video = played.get().findViewById(app.getResources().getIdentifier("videoView", "id", app.getPackageName()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        System.out.println("video completed: result " + shadowOf(played.get()).getResultCode() + ", finishing " + played.get().isFinishing());
    }
}
