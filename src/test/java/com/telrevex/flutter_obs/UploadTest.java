/*
 * Checks the upload flow end to end through the method and event channels against the local
 * server. Each test launches a fresh activity, writes random files into a temporary folder and
 * sends requests for them. The tests then await status events by file path. They check stored
 * bytes, one final event per file, retries before a single error, cancellation, and that events
 * reach only the newest listener.
 */
package com.telrevex.flutter_obs;

import static com.telrevex.flutter_obs.DartSide.ENDPOINT;
import static com.telrevex.flutter_obs.DartSide.await;
import static com.telrevex.flutter_obs.DartSide.request;
import static com.telrevex.flutter_obs.DartSide.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartSide dart;

    @Before
    public void launch() throws Exception {
        DartSide.startServer();
        dart = new DartSide();
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable, so a 1000-byte file holds the same
        // bytes on every run.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private Object startUpload(Object... requests) {
        return dart.call("startUpload", Map.of("files", List.of(requests)));
    }

    @Test
    public void uploadReportsProgressThenOneSuccessPerFile() throws Exception {
        List<Map<String, Object>> events = dart.listen();
        File small = file("small.txt", 1000);
        // 6 << 20 is 6,291,456 bytes. A progress event, status 1, is expected for this file.
        File large = file("large.bin", 6 << 20);
        // This baseline is taken before the uploads start, so leftover executor threads from
        // elsewhere do not count against the plug-in.
        long threads = DartSide.uploadThreads();
        assertEquals(true, startUpload(request(ENDPOINT, small), request(ENDPOINT, large)));
        for (File file : List.of(small, large)) {
            Map<String, Object> done = await(events, status(file, 2), 60_000);
            assertNotNull(done.get("requestId"));
            assertNotNull(done.get("objectUrl"));
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(DartSide.stored(file.getName()).toPath()));
            // Exactly one status-2 event is allowed per file, so a repeated success would fail
            // here.
            assertEquals(1, events.stream().filter(status(file, 2)).count());
        }
        // With a zero timeout, this only scans events already received after both uploads
        // finished.
        assertNotNull(await(events, status(large, 1), 0).get("progress"));
        assertEquals(threads, DartSide.uploadThreadsAfterEnd(threads));
    }

    @Test
    public void nothingToUploadAnswersFalse() {
        // Both null arguments and an empty files list are expected to answer false.
        assertEquals(false, dart.call("startUpload", null));
        assertEquals(false, dart.call("startUpload", Map.of("files", List.of())));
    }

    @Test
    public void failingUploadRetriesThenReportsOneError() throws Exception {
        List<Map<String, Object>> events = dart.listen();
        File file = file("fails.txt", 100);
        long start = System.currentTimeMillis();
        // Without a scheme the endpoint is taken as https, which the plain-http stand-in refuses.
        assertEquals(true, startUpload(request("127.0.0.1:9000", file)));
        Map<String, Object> failed = await(events, status(file, 3), 120_000);
        // The retries are expected to take at least 10 × 500 = 5000 ms before the error event
        // arrives.
        assertTrue(System.currentTimeMillis() - start >= 10 * 500);
        assertNotNull(failed.get("error"));
        // Only the keys must be present; their values may be null.
        assertTrue(failed.containsKey("errorCode") && failed.containsKey("errorMessage"));
        assertEquals(1, events.stream().filter(status(file, 3)).count());
    }

    @Test
    public void cancelUploadByPathOrAll() throws Exception {
        List<Map<String, Object>> events = dart.listen();
        // 64 << 20 is 67,108,864 bytes, large enough that the upload is still running when its
        // first progress event arrives.
        File file = file("cancelled.bin", 64 << 20);
        long threads = DartSide.uploadThreads();
        startUpload(request(ENDPOINT, file));
        await(events, status(file, 1), 60_000);
        assertEquals(true, dart.call("cancelUpload", Map.of("filePath", file.getPath())));
        assertEquals(false, dart.call("cancelUpload", Map.of("filePath", "/no/such/file")));
        // Null arguments cancel everything and are still expected to answer true.
        assertEquals(true, dart.call("cancelUpload", null));
        // The cancelled upload is neither retried nor resumed: its thread ends and it never succeeds.
        assertEquals(threads, DartSide.uploadThreadsAfterEnd(threads));
        // Half a second more of idling lets any late success event be delivered before the check.
        DartSide.idle(500);
        assertTrue(events.stream().noneMatch(status(file, 2)));
    }

    @Test
    public void eventsReachOnlyTheLatestListener() throws Exception {
        List<Map<String, Object>> cancelled = dart.listen();
        // This listener is cancelled at once, so its list must stay empty.
        dart.cancelListen();
        File first = file("first.txt", 100);
        startUpload(request(ENDPOINT, first));
        // waitUntil does not fail at the timeout. This only lets the first upload land, and idle
        // then delivers its events while no one listens.
        DartSide.waitUntil(() -> DartSide.stored(first.getName()).exists(), 10_000);
        DartSide.idle(1000);

        List<Map<String, Object>> replaced = dart.listen();
        // The second listen replaces the first, so only latest should receive events.
        List<Map<String, Object>> latest = dart.listen();
        File second = file("second.txt", 100);
        startUpload(request(ENDPOINT, second));
        await(latest, status(second, 2), 60_000);
        assertTrue(cancelled.isEmpty() && replaced.isEmpty());
        // Events posted for the first file while no one listened must not be replayed to the new
        // listener.
        assertTrue(latest.stream().noneMatch(event -> first.getPath().equals(event.get("filePath"))));
    }
}
