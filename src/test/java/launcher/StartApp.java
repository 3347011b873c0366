/*
 * Runs the app's launcher activity under Robolectric with native graphics, found through the
 * package manager's launcher query as a home screen would find it. It then pumps the main looper
 * for about three seconds, running each service the app starts. Finally it prints the visible
 * texts and saves PNG screenshots of the window and of any dialog fragment whose dialog exists.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.api.ApiServer;
import stubs.ntp.NtpServer;

/**
 * Starts the app as the host would: the stand-in servers, then the manifest's launcher activity
 * under Robolectric. Prints the texts on screen and saves screenshots under target/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.ensureStarted();
        NtpServer.ensureStarted(0);

        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first matching activity is taken; a manifest without a launcher activity makes
        // get(0) throw.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher =
                Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // The launcher intent is passed on, so the activity sees ACTION_MAIN as it would from a
        // launcher.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        // Lets the first screen load its content from the server. Robolectric records started
        // services without running them, so the host runs each one.
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // 30 rounds with a 100 ms sleep take about three seconds plus the work itself; each round
        // idles the main looper and then drains every recorded service start, passing the round
        // number as start id.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent service; (service = host.getNextStartedService()) != null; ) {
                // Implicit intents have no component and are skipped; a named class that is not a
                // Service makes asSubclass throw ClassCastException.
                if (service.getComponent() != null) { // the app's own services
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, i);
                }
            }
            Thread.sleep(100);
        }

        System.out.println("== " + launcher.getName() + ": " + activity.getTitle());
        show(activity.getWindow().getDecorView(), "screenshot.png");
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    System.out.println("== dialog " + fragment.getClass().getName());
                    // Every dialog writes to the same file, so with several dialogs the last one's
                    // screenshot remains.
                    show(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), "screenshot-dialog.png");
                }
            }
        }
    }

    private static void show(View root, String file) throws Exception {
        printTexts(root);
        // A view that was never laid out reports a size of 0, so 480 by 800 is used instead, since
        // a zero-sized bitmap cannot be created.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException;
        // Maven creates it during the build.
        File out = new File("target", file);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== saved " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with all its children, so only what is
        // actually shown is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
