package com.Renrivo.android.log.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.Renrivo.android.log.sdk.exceptions.EmptyMetaDataException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void sendsTheAllowedEntriesWhenTheFlushCountIsReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(TobitLogger.META_DATA_KEY, "app-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", standin.StandInSite.port()), 0);
        server.createContext("/" + Tracker.PATH, exchange -> {
            InputStream in = new GZIPInputStream(exchange.getRequestBody());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            bodies.add(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            TobitLogger.initialize(app);
            Configuration configuration = TobitLogger.getConfiguration();
            configuration.setFlushMode(Configuration.FLUSH_MODE_COUNT);
            configuration.setFlushCount(2);
            configuration.setSendingLevel(Configuration.SENDING_LEVEL_ERROR | Configuration.SENDING_LEVEL_CRITICAL);
            Tracker tracker = TobitLogger.getTracker();

            tracker.send(new Builders.EventBuilder("open", "not-sent"));
            tracker.send(new Builders.EventBuilder("open", "first", LogLevel.ERROR));
            assertNull(bodies.poll(300, TimeUnit.MILLISECONDS));
            tracker.send(new Builders.ScreenBuilder("second", LogLevel.CRITICAL));

            String body = bodies.poll(5, TimeUnit.SECONDS);
            assertTrue(body, body.contains("\"applicationKey\":\"app-key\""));
            assertTrue(body, body.contains("\"value\":\"first\"") && body.contains("\"name\":\"second\""));
            assertTrue(body, body.contains("\"sessionUid\":\"" + TobitLogger.getSessionUID() + "\""));
            assertFalse(body, body.contains("not-sent"));
            assertEquals(2, body.split("\"level\"").length - 1);
        } finally {
            server.stop(0);
        }
    }

    @Test(expected = EmptyMetaDataException.class)
    public void initializeNeedsTheApplicationKeyInTheManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        TobitLogger.initialize(app);
    }
}
