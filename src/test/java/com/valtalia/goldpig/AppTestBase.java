/*
 * Base for the app's Robolectric tests. Before each test it clears the cached WeChat handle and
 * starts StubServer on the bundled data; after each test it finishes the open activities, cancels
 * HTTP calls still in flight and stops the server. waitFor polls a condition every 50 ms for up to
 * 10 s, and waitForText, waitForPopup and nextStarted build on it, while click, text, toast and
 * popup run once on the main thread through onMain. serve, networkDown, storeToken and
 * recordWeChat prepare the server, network, login token and WeChat handle before a test opens a
 * screen.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.util.PreferenceHelper;
import com.valtalia.goldpig.util.WeChatApi;
import com.valtalia.goldpig.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * Runs the app as it joins itself (BaseApplication, its activities, HttpClient) against the
 * stand-in server, with the main looper on its own thread as on a device: the test thread clicks
 * through the main thread and waits for what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set in setUpApp for each test from Robolectric's current instrumentation and application.
     */
    protected Instrumentation instrumentation;
    protected Application app;
    /**
     * Replaced by each serve call; tearDownApp stops whichever server is current.
     */
    protected StubServer server;
    /** What the app handed to the WeChat SDK, when recordWeChat replaced it. */
    protected final List<BaseReq> weChatRequests = new ArrayList<>();
    /** The codes of the app's events posted while a test has registered itself with EventBus. */
    protected final List<Integer> events = new CopyOnWriteArrayList<>();

    /**
     * The list is copy-on-write because EventBus may deliver from a thread other than the test
     * thread.
     */
    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.code);
    }

    @Before
    public void setUpApp() throws Exception {
        instrumentation = InstrumentationRegistry.getInstrumentation();
        app = RuntimeEnvironment.getApplication();
        // Clearing WeChatApi's cached handle makes getApi build a new one instead of reusing one
        // left by an earlier test.
        Field weChat = WeChatApi.class.getDeclaredField("api");
        weChat.setAccessible(true);
        weChat.set(null, null);
        // Starts the server on the unchanged data; a test that needs other data calls serve again.
        serve(data -> { });
    }

    @After
    public void tearDownApp() {
        // Activities in every lifecycle stage are finished, including screens paused or stopped
        // behind the top one.
        onMain(() -> {
            for (Stage stage : Stage.values()) {
                for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                    activity.finish();
                }
            }
        });
        // One second of looper time lets the finish calls run through the activities' lifecycles.
        idle(1);
        // Answers still on their way would reach the next test's main thread: end them here.
        OkHttpClient client = onMain(() -> {
            // HttpClient's OkHttpClient is a private static field, so reflection is the only way
            // to reach it.
            Field field = HttpClient.class.getDeclaredField("client");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        });
        // Cancelling makes pending calls fail with an IOException instead of answering into the
        // next test.
        client.dispatcher().cancelAll();
        // cancelAll only signals the calls, so this waits until none is running, which means their
        // callbacks have returned.
        waitFor("the requests to end", () -> client.dispatcher().runningCallsCount() == 0);
        // The empty task queues behind main-thread messages already posted, so the work the
        // callbacks handed over runs before the server stops.
        onMain(() -> { });
        server.stop();
    }

    /** (Re)starts the stand-in server on stubs/server-data.json, changed by edit. */
    protected void serve(Consumer<JsonObject> edit) throws Exception {
        // The previous server is stopped first, so at most one runs per test.
        if (server != null) {
            server.stop();
        }
        // The bundled data is read again on each call, so changes from an earlier serve never
        // carry over.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server-data.json"))).getAsJsonObject();
        edit.accept(data);
        // The edited data is written to a temporary file because StubServer.start takes a path.
        Path file = Files.createTempFile("server-data", ".json");
        Files.writeString(file, data.toString());
        server = StubServer.start(file.toString(), 0);
        // Every later request moves to the new server, including those from screens already open,
        // since route reads the property per request.
        System.setProperty("goldpig.server", server.url());
    }

    /** Sends the app's next requests to a closed port: they fail as with no network. */
    protected void networkDown() {
        // Nothing listens on port 1 of the loopback address, so connections are refused and the
        // app's failure path runs; a later serve call points the app at a live server again.
        System.setProperty("goldpig.server", "http://127.0.0.1:1");
    }

    /** Logs in as the server's visitor and stores the token as the login screen does. */
    protected void storeToken() throws Exception {
        // Logs in by talking to the server directly, bypassing the app, so the app first sees the
        // token when it reads preferences.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/app/token/noAuth").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"productId\":\"77\"}".getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The token is taken from data[0].token of the answer; an answer of any other shape makes
        // this parse throw and fails the test.
        String token = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("token").getAsString();
        // Stored under KEY_TOKEN, where HttpClient.post and uploadFile read it for the token
        // header.
        PreferenceHelper.putString(app, PreferenceHelper.KEY_TOKEN, token);
    }

    /** Replaces the app's WeChat API with one that records each request; WeChat is not on this machine. */
    protected void recordWeChat(boolean installed) throws Exception {
        // A dynamic proxy answers every IWXAPI method without a real SDK client.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            weChatRequests.add((BaseReq) args[0]);
                            return true;
                        case "isWXAppInstalled":
                            // The installed flag lets a test take both the installed and the
                            // not-installed path through the app.
                            return installed;
                        default:
                            // Every other method returns true for a boolean, 0 for an int and null
                            // for anything else.
                            return method.getReturnType() == boolean.class ? true
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        Field field = WeChatApi.class.getDeclaredField("api");
        field.setAccessible(true);
        // Overwrites the handle getApi caches, so the app's next getApi call returns the proxy; it
        // must run after setUpApp, whose reset would clear it.
        field.set(null, api);
    }

    /** WeChat's answer to a request, as WeChat hands it to the app's WXEntryActivity. */
    protected Intent weChatAnswer(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, which becomes the extras of the Intent
        // passed to WXEntryActivity.
        resp.toBundle(bundle);
        // The content names APP_ID, the same id getApi and createApi register with.
        String content = "weixin://sendresp?appid=" + WeChatApi.APP_ID;
        return new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    protected <T extends Activity> T launch(Intent intent) {
        // The cast to T is unchecked, so asking for the wrong type fails only where the result is
        // used.
        @SuppressWarnings("unchecked")
        T activity = (T) instrumentation.startActivitySync(intent);
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type));
    }

    /** The next screen the app started, waiting for it. */
    protected Intent nextStarted() {
        // Each start is taken off Robolectric's queue, so a second call waits for the next start
        // rather than returning the same one.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor("a started activity", () -> {
            next.set(shadowOf(app).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Lets the app's clock run: timers fire. */
    protected void idle(int seconds) {
        // Advances the paused main looper's clock and runs the timers that fall due within the
        // span; it does not wait for network answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void onMain(Runnable runnable) {
        instrumentation.runOnMainSync(runnable);
    }

    protected <T> T onMain(Callable<T> callable) {
        // The AtomicReference carries the result from the main thread back to the caller, and
        // checked exceptions are wrapped so they can cross runOnMainSync.
        AtomicReference<T> result = new AtomicReference<>();
        instrumentation.runOnMainSync(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    protected void waitFor(String what, Callable<Boolean> condition) {
        // Ten seconds of wall-clock time checked every 50 ms gives about 200 tries before the test
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A view not there yet counts as not yet.
            if (Boolean.TRUE.equals(onMain(() -> {
                try {
                    return condition.call();
                } catch (RuntimeException e) {
                    // Only RuntimeExceptions count as not yet; a checked exception or an
                    // AssertionError still fails the test at once.
                    return false;
                }
            }))) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void click(View view) {
        onMain(() -> {
            view.performClick();
        });
    }

    protected void click(Activity activity, int id) {
        onMain(() -> {
            // The lookup and the click run in one main-thread task, so the view cannot change
            // between them; a missing id fails with its number.
            View view = activity.findViewById(id);
            assertNotNull("no view " + id, view);
            view.performClick();
        });
    }

    protected String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView.
        return onMain(() -> ((TextView) activity.findViewById(id)).getText().toString());
    }

    protected void waitForText(Activity activity, int id, String expected) {
        // A missing view throws NullPointerException and a non-TextView throws ClassCastException,
        // and waitFor treats both as not yet.
        waitFor("text " + expected, () -> expected.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    protected String toast() {
        // Only the latest toast is returned; earlier toasts are not checked.
        return onMain(ShadowToast::getTextOfLatestToast);
    }

    protected PopupWindow popup() {
        return onMain(() -> shadowOf(app).getLatestPopupWindow());
    }

    /** Waits for a popup that shows the text, and returns it. */
    protected PopupWindow waitForPopup(String text) {
        waitFor("a popup with " + text, () -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            // Being shown and holding the text are checked together, so a closed popup or one with
            // other text does not count.
            return popup != null && popup.isShowing() && texts(popup.getContentView()).contains(text);
        });
        return popup();
    }

    /** The texts a view and its children show, one per line. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Only the view's own visibility is checked, unlike AppHost's isShown, so texts of visible
        // children of a hidden parent still appear.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Each text ends in a newline, so searching for a name plus newline matches only where
            // a text ends with that name.
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    protected JsonObject state() {
        // The server's current data, such as ticket, account, goods and present, as the app's
        // requests have left it.
        return server.state();
    }
}
