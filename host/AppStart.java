/*
 * The app's start in its host, Robolectric: launches the manifest's launcher activity (the intro)
 * with the video path given as -Dvideo and prints the result codes that come back; then, with the
 * SDK server stand-in on this machine and the billing stand-in registered as the device's billing
 * service, opens the SDK screen on the stand-in's login page, plays the page's "play now" call and
 * prints what the screen shows. Run by the README's start command (surefire runs it only by name).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import billingservice.BillingService;

import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.utils.Constants;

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

        StandIn.server();
        BillingService.register(app);
        final WebView web = StandIn.page(StandIn.screen(Constants.URL_USER));
        System.out.println("SDK screen opens " + shadowOf(web).getLastLoadedUrl());
        StandIn.await(() -> GameConfigManager.getInstance().getGameConfig() != null);
        System.out.println("game config from the SDK server: language " + GameConfigManager.getInstance().getGameConfig().getLang());
        StandIn.handler(web).executeFunctionP("vaosgquick", "{}");
        StandIn.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        System.out.println("after the page's play-now call it shows: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        StandIn.server().stop();
    }
}
