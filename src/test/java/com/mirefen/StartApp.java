/*
 * Starts the API server on its configured port, then launches the app's launcher activity under
 * Robolectric with native graphics so the screen can be drawn. It writes the drawn screen to a PNG
 * file and prints, depth first, the text or hint of every visible text view.
 */
package com.mirefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirefen.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part only. Starts the API server replacement, opens the launcher activity
 * named in the manifest, saves a screenshot to target/start.png and prints the texts on screen.
 * Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, so that any request the activity
        // makes while setting up has something to answer it.
        ApiServer.start(ApiServer.portFromConfig());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.mirefen.oa");
        // get(0) takes the first matching activity and throws if the package declares no launcher
        // activity.
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // setup() takes the activity through create, start and resume, so its layout has a size
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + name + " (screenshot " + png.getAbsolutePath() + "):");
        print(screen);
    }

    private static void print(View view) throws IOException {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view with no text shows its hint in square brackets instead; a view with neither
            // prints nothing, but its children are still visited.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
