package com.pridelio.academygo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the Android host's part under Robolectric. Starts the stand-in server, creates the
 * application from the manifest, launches the launcher activity and every activity or service the app starts, lets
 * the main looper run, prints the texts on screen and writes target/screen-N.png. The steps of -Dstart.steps, split
 * by ';', act as the user: "type ID TEXT", "click ID-OR-TEXT", "back", "wait SECONDS"; each is followed by a new
 * screen print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private Activity top;
    private int screens;

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        show();
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                show();
            }
        }
    }

    private void act(String line) throws Exception {
        System.out.println("> " + line);
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "type":
                ((TextView) find(root(), words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                find(root(), line.substring(6)).performClick();
                break;
            case "back":
                top.onBackPressed();
                break;
            case "wait":
                run(Duration.ofSeconds(Long.parseLong(words[1])));
                break;
            default:
                System.out.println("unknown: " + line);
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        top = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, starting what the app starts, as the host would. */
    private void run(Duration time) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited <= time.toMillis(); waited += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
            }
        }
    }

    private void show() throws Exception {
        run(Duration.ofSeconds(3));
        System.out.println("=== " + top.getClass().getSimpleName());
        print(root(), "");
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (++screens) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top.getWindow().getDecorView();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name(view) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    /** The view whose id name or text is the given word. */
    private static View find(View view, String word) {
        if (view.getVisibility() == View.VISIBLE && (name(view).equals(word)
                || view instanceof TextView && ((TextView) view).getText().toString().equals(word))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
