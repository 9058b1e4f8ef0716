/*
 * Drives the app from the Dart end in Robolectric tests. The constructor launches the launcher
 * activity and keeps its messenger. call and listen then use the com.obs.navigator method channel
 * and the plug-in's event channel. Anything the plug-in posts to the paused main looper runs only
 * when idle or await idles it, so tests read their event lists through those helpers. startServer
 * has to run before any request is sent to ENDPOINT.
 */
package com.telrevex.flutter_obs;

import static org.robolectric.Shadows.shadowOf;

import Ia.e_2;
import Ia.j_2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.example.cfan_flutter.MainActivity;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Dart side: launches the app through its launcher intent and uses its channels through
 * the engine stand-in's messenger. Also starts the OBS stand-in, S3Proxy, once per JVM.
 */
public class DartSide {
    public static final String ENDPOINT = "http://127.0.0.1:9000";
    public static final String BUCKET = "bucket";
    /**
     * call returns this when the channel has no handler or the handler answers notImplemented.
     */
    public static final Object NOT_IMPLEMENTED = "not implemented";

    public final Intent launch;
    public final ActivityController<MainActivity> app;
    private final e_2 messenger;

    public DartSide() {
        Context context = RuntimeEnvironment.getApplication();
        launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so the messenger is read
        // only after onCreate has run.
        app = Robolectric.buildActivity(MainActivity.class, launch).setup();
        messenger = app.get().getMessenger();
    }

    public Object call(String method, Object arguments) {
        // The one-element array lets the anonymous callback store the answer, because a captured
        // local must be effectively final.
        Object[] answer = {null};
        messenger.invokeMethod("com.obs.navigator", method, arguments, new j_2.d_2() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        // Only an answer given before invokeMethod returns is seen here; a handler that replies
        // later leaves null.
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> listen() {
        List<Map<String, Object>> events = new ArrayList<>();
        // The list is returned empty and filled later by the sink. A non-Map event fails the cast
        // inside the sink.
        messenger.listen(FlutterObsPlugin.eventChannel, null, event -> events.add((Map<String, Object>) event));
        return events;
    }

    public void cancelListen() {
        messenger.cancel(FlutterObsPlugin.eventChannel, null);
    }

    /** Runs what the plug-in posted to the main looper until an event matches, or fails at the timeout. */
    public static Map<String, Object> await(List<Map<String, Object>> events, Predicate<Map<String, Object>> match,
                                            long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling before the scan means even a zero timeout gets one 10 ms looper pass. So
            // await(events, p, 0) checks only events already posted.
            idle(10);
            for (Map<String, Object> event : events) {
                if (match.test(event)) {
                    return event;
                }
            }
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("no such event in " + events);
            }
        }
    }

    /** Runs what the plug-in posts to the main looper for a while. */
    public static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Checks every 50 ms until the condition holds or the timeout passes. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Returns quietly when the time runs out, so callers have to check the condition again
        // themselves.
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    /** Waits up to 5 s for the live scheduled-executor threads, upload threads among them, to fall to a count. */
    public static long uploadThreadsAfterEnd(long count) throws InterruptedException {
        waitUntil(() -> uploadThreads() <= count, 5000);
        return uploadThreads();
    }

    public static long uploadThreads() {
        // The prefix match also catches the executor's nested classes. Every such thread in the
        // JVM is counted, not only the plug-in's, so tests compare against a count taken before
        // they start.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ScheduledThreadPoolExecutor.class.getName()))).count();
    }

    public static Predicate<Map<String, Object>> status(File file, int status) {
        // The expected values call equals, so an event missing either key just fails to match. A
        // status that is not an Integer never matches.
        return event -> file.getPath().equals(event.get("filePath")) && Integer.valueOf(status).equals(event.get("status"));
    }

    public static HashMap<String, Object> request(String endpoint, File file) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("endpoint", endpoint);
        request.put("accessKey", "access");
        request.put("accessSecret", "secret");
        request.put("bucketName", BUCKET);
        request.put("objectKey", file.getName());
        request.put("filePath", file.getPath());
        return request;
    }

    public static File stored(String objectKey) {
        // A relative path where the tests expect the object named objectKey to land, under
        // uploadfile/ in the bucket directory.
        return new File("target/s3/" + BUCKET + "/uploadfile/" + objectKey);
    }

    public static synchronized void startServer() throws Exception {
        // Because the method is synchronized and checks the port first, at most one server is
        // started. Anything already listening on port 9000 is reused.
        if (answers()) {
            return;
        }
        new File("target/s3/" + BUCKET).mkdirs();
        // Runs org.gaul.s3proxy.Main in a separate JVM on this classpath, reading
        // stubs/s3proxy.conf and sending all output to target/s3proxy.log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "org.gaul.s3proxy.Main", "--properties", "stubs/s3proxy.conf")
                .redirectErrorStream(true).redirectOutput(new File("target/s3proxy.log")).start();
        // The server stays up until this JVM exits, so later tests reuse it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitUntil(DartSide::answers, 60_000);
    }

    private static boolean answers() {
        // Opening and closing a TCP connection is the readiness check; any exception, refusal
        // included, counts as not ready.
        try (Socket socket = new Socket("127.0.0.1", 9000)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
