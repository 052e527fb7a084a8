package com.pelnenix.bearing;

import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.testing.CalabashHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import hub.HubServer;

/**
 * Test helper: the hub stand-in on a free loopback port, with the app's hub preference pointing at it.
 */
public class TestHub {
    public static final File SAMPLE_DATA = new File("stubs/hub/data");

    /** A hub over the sample data folder. */
    public static HubServer start() throws IOException {
        return start(SAMPLE_DATA);
    }

    public static HubServer start(File dataDir) throws IOException {
        HubServer hub = new HubServer(dataDir, 0).start();
        PreferencesHelper.setHubBaseUrl("http://127.0.0.1:" + hub.getPort());
        return hub;
    }

    /** A hub over a temporary copy of the sample data, which a test may change. */
    public static HubServer startOnCopy() throws IOException {
        Path copy = Files.createTempDirectory("hub");
        try (Stream<Path> files = Files.walk(SAMPLE_DATA.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(SAMPLE_DATA.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return start(copy.toFile());
    }

    /** Syncs every event from the hub (as the app's sync does) and selects the given one. */
    public static Event syncAndSelect(String eventOid) {
        SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_AGGREGATE, null);
        return Event.setSelectedEvent(eventOid);
    }
}
