/*
 * Starts the app as the platform would, creating the manifest's content providers and then the
 * activity named by the launch intent; startLauncher is also the setup the other test classes
 * share. The test checks the native-library flag, the entries startup leaves in A.CALLS and that
 * the game view fills the content frame, then saves target/start.png.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import ll.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the manifest's launcher activity under its Application, with a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    public static void startProviders() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS is needed for the providers field to be filled in; each class is loaded by
        // its manifest name, and asSubclass throws ClassCastException if it is not a
        // ContentProvider.
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    public static Activity startLauncher() throws Exception {
        // Providers are created first, matching Android, where they exist before any activity of
        // the process is created.
        startProviders();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, with
        // the launch intent attached.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void startsTheGameWithItsViewAndSavesAScreenshot() throws Exception {
        GameApp game = (GameApp) startLauncher();

        assertTrue(TitanApplication.nativeLibrariesLoaded);
        assertTrue(A.CALLS.contains("ah()"));
        assertTrue(A.CALLS.stream().anyMatch(call -> call.startsWith("a(")));
        assertTrue(A.CALLS.contains("t(0)"));
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The game's own view must be the single view set as content, the first child of
        // android.R.id.content.
        assertEquals(game.getView(), content);

        View root = game.getWindow().getDecorView();
        // Unlike CoreUiTest.screenshot, no background is erased first, so undrawn areas stay
        // transparent in the PNG.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 320);
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
