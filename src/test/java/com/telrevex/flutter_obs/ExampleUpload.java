package com.telrevex.flutter_obs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, left out of the default test run: launches the app and, as the Dart side,
 * uploads the files given as -Dfiles=path[,path...] to the OBS stand-in, printing each event.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleUpload {
    @Test
    public void upload() throws Exception {
        DartSide.startServer();
        DartSide dart = new DartSide();
        System.out.println("getPlatformVersion: " + dart.call("getPlatformVersion", null));
        List<Map<String, Object>> events = dart.listen();
        List<Map<String, Object>> files = new ArrayList<>();
        for (String path : System.getProperty("files").split(",")) {
            files.add(DartSide.request(DartSide.ENDPOINT, new File(path).getAbsoluteFile()));
        }
        System.out.println("startUpload: " + dart.call("startUpload", Map.of("files", files)));
        for (int seen = 0, done = 0; done < files.size(); DartSide.idle(100)) {
            for (; seen < events.size(); seen++) {
                Object status = events.get(seen).get("status");
                System.out.println("event: " + events.get(seen));
                done += status.equals(2) || status.equals(3) ? 1 : 0;
            }
        }
    }
}
