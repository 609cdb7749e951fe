package com.pridelio.academygo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridelio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the Android host's part under Robolectric. Starts the stand-in server, creates the
 * application from the manifest, launches the launcher activity and every activity or service the app starts, lets
 * the main looper run, prints the texts on screen and writes target/screen-N.png. The steps of -Dstart.steps, split
 * by ';', act as the user: "type ID TEXT", "click ID-OR-TEXT", "page ID N" (a pager's page or a list's item), "pull ID"
 * (pull to refresh), "back", "wait SECONDS"; each is followed by a new screen print. As the system, it allows what the
 * app asks permission for, downloads what it hands the download manager from the stand-in server, and gives every media
 * source a length.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Activity top;
    private int screens;
    private long downloads;

    @Test
    public void start() throws Exception {
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0)); // a minute each
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        top = stack.peek().get();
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
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                View view = find(line.substring(6));
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                while (!view.isClickable() && view instanceof ViewGroup) {
                    view = ((ViewGroup) view).getChildAt(0);
                }
                (view.isClickable() ? view : target).performClick();
                break;
            case "page": // a pager to its page N, or a list to its item N
                View paged = find(words[1]);
                if (paged instanceof ViewPager) {
                    ((ViewPager) paged).setCurrentItem(Integer.parseInt(words[2]), false);
                } else {
                    ((RecyclerView) paged).scrollToPosition(Integer.parseInt(words[2]));
                }
                break;
            case "pull": // a finger drawn down the view from its top, as for pull to refresh
                pull(find(words[1]));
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
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** What the app starts of its own; the rest (browser, e-mail, other apps' services) is left to the system. */
    private static boolean ours(Intent intent) {
        boolean ours = intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
        if (!ours) {
            System.out.println("(for another app: " + intent + ")");
        }
        return ours;
    }

    private static void close(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException alreadyGone) {
            // An activity that finished in onCreate has no later states to go through.
        }
    }

    /**
     * Runs the main looper as the host would: starts the activities and services the app starts, takes finished
     * activities off the stack and hands their results back.
     */
    private void run(Duration time) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited <= time.toMillis(); waited += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    allow();
                } else if (ours(next)) {
                    launch(next);
                }
            }
            download();
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (!ours(next)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
            for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext(); ) {
                ActivityController<? extends Activity> controller = i.next();
                if (controller.get().isFinishing()) {
                    boolean wasTop = controller == stack.peek();
                    i.remove();
                    close(controller);
                    if (wasTop && !stack.isEmpty()) {
                        Activity child = controller.get();
                        try {
                            shadowOf(stack.peek().get()).receiveResult(child.getIntent(),
                                    shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // Started without a request code: nothing to hand back.
                        }
                        stack.peek().restart().resume();
                    }
                }
            }
            if (stack.isEmpty()) {
                throw new IllegalStateException("the app closed");
            }
            top = stack.peek().get();
        }
    }

    private static void pull(View view) throws ReflectiveOperationException {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 0; y <= view.getHeight(); y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, view.getHeight(), 0));
        // A second of frames, drawn as the display would, each with its frame time (the display's ViewRootImpl sets
        // it before each draw): the view's own animations run only while it is drawn.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Field frameTime = attachInfo.getType().getDeclaredField("mDrawingTime");
        frameTime.setAccessible(true);
        Canvas frame = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            frameTime.setLong(attachInfo.get(view), SystemClock.uptimeMillis());
            view.draw(frame);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The system's permission request, answered as a user who allows: grants and hands the result back. */
    private void allow() {
        Activity activity = stack.peek().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("(allowed: " + String.join(", ", request.requestedPermissions) + ")");
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The download manager: fetches each new request from the stand-in server into its destination. */
    private void download() {
        ShadowDownloadManager manager = shadowOf((DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        for (; downloads < manager.getRequestCount(); downloads++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(downloads));
            Uri from = request.getUri();
            File to = new File(request.getDestination().getPath());
            to.getParentFile().mkdirs();
            try (InputStream in = new URL(from.toString()).openStream()) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setTotalSize(to.length());
                request.setBytesSoFar(to.length());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                System.out.println("(downloaded " + from + ": " + to.length() + " bytes)");
            } catch (IOException e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
                System.out.println("(download failed: " + from + ": " + e + ")");
            }
        }
    }

    private void show() throws Exception {
        run(Duration.ofSeconds(3));
        System.out.println("=== " + top.getClass().getSimpleName());
        View window = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            print(root, "");
            canvas.save();
            canvas.translate((window.getWidth() - root.getWidth()) / 2f, (window.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screen-" + (++screens) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    /** The activity's window, then the dialogs it shows, the latest last. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == top) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static Context owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** The view whose id name or text is the given word, in the latest dialog first. */
    private View find(String word) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), word);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing on screen is called " + word);
    }

    private void print(View view, String indent) {
        if (!onScreen(view)) {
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

    /** Shown and inside the window: the pages of a pager that are off to the side are not. */
    private static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    /** The view whose id name or text is the given word. */
    private static View find(View view, String word) {
        if (!onScreen(view)) {
            return null;
        }
        if ((name(view).equals(word)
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
