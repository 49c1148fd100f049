/*
 * Drives the app screen by screen under Robolectric. run starts StubServer on the bundled data and
 * points HttpClient at it through the goldpig.server property, then opens the launcher activity.
 * For each screen it lets time pass, saves a picture and prints the visible texts, creates the
 * services the app asked for, and follows the next activity the app started until there is none.
 * main runs the class as a JUnit test so it can be started as a plain program.
 */
package com.valtalia.goldpig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command: runs the app as Android would, in its host Robolectric, against the
 * stand-in server. BaseApplication starts, then the manifest's launcher; time passes, and each
 * screen the app opens is shown as target/screens/N-Name.png with its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    public static void main(String[] args) {
        // The single run test executes, and each failure's stack trace is printed.
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run passed, so a script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start("stubs/server-data.json", 0);
        // The property is set before any activity starts, so even the launcher's first request
        // goes to this server, because HttpClient.route reads the property on every request.
        System.setProperty("goldpig.server", server.url());
        System.out.println("stand-in server: " + server.url());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Context context = RuntimeEnvironment.getApplication();
        // The first screen comes from the manifest's launcher entry, as a device would start the
        // app; if that entry is null, the loop never runs.
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Each pass handles one screen, and the number follows launch order: 1 is the launcher and
        // 2 is the screen it opened.
        for (int screen = 1; next != null; screen++) {
            Activity activity = instrumentation.startActivitySync(next);
            // Time passes as on a device: timers (the splash's 3 s) and server answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // The wall-clock sleep, unlike idleFor, gives requests running on OkHttp's threads
            // time to finish.
            Thread.sleep(2000);
            show(instrumentation, activity, screen);
            // Android creates the services the app starts; Robolectric leaves that to its host.
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                // The intent names the service class, which is loaded and checked to be a Service
                // before Robolectric builds it.
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // This copy can be captured by the lambda, since the loop variable is reassigned
                // and so is not effectively final.
                Intent started = service;
                // Only create() runs, so the service gets onCreate on the main thread but no
                // onStartCommand.
                instrumentation.runOnMainSync(() -> Robolectric.buildService(type, started).create());
            }
            // Takes the oldest activity start not yet consumed; further starts from the same
            // screen stay queued for later passes.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        server.stop();
    }

    private static void show(Instrumentation instrumentation, Activity activity, int screen) throws Exception {
        // The name shows launch order and class, for example 2-MainActivity.png.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        StringBuilder texts = new StringBuilder();
        instrumentation.runOnMainSync(() -> {
            View root = activity.getWindow().getDecorView();
            // The decor view's laid-out size sets the picture size: 360x640 dp at xhdpi is
            // 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            collectTexts(root, texts);
        });
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown checks this view and every ancestor, so a hidden container drops all the texts
        // beneath it.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so blank fields print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
