package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dispatch of tapp calls: JSON → GeneralCallsInterface → call class → ChaynsCalls → factory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeneralCallsInterfaceTest {

    private final List<String> loadedUrls = new ArrayList<>();
    private final List<Float> volumes = new ArrayList<>();
    private GeneralCallsInterface callsInterface;

    @Before
    public void setUp() {
        ICallsWebview webView = new ICallsWebview() {
            public void loadUrl(String url) { loadedUrls.add(url); }
            public boolean post(Runnable action) { action.run(); return true; }
            public void addJavascriptInterface(Object object, String name) { }
        };
        FTLFactory ftlFactory = new FTLFactory() {
            public boolean isFTLRegistered() { return true; }
            public void playSound(FTLPlaySoundCall.FTLSounds type) { }
            public void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback) { }
            public void stopFTLGame() { }
            public void setFTLVolume(float level) { volumes.add(level); }
        };
        callsInterface = new GeneralCallsInterface(new ChaynsCalls(new ArrayList<Object>(Collections.singletonList(ftlFactory))), webView);
    }

    @Test
    public void wellFormedCallReachesItsFactoryWithTheJsonValues() {
        callsInterface.jsonCall("{\"action\":108,\"value\":{\"percent\":40}}");

        assertEquals(Collections.singletonList(0.4f), volumes);
    }

    @Test
    public void missingFieldReachesTheErrorListener() {
        callsInterface.jsonCall("{\"action\":75,\"value\":{\"callback\":\"onError\"}}");

        callsInterface.jsonCall("{\"action\":108,\"value\":{}}");

        assertEquals(1, loadedUrls.size());
        assertTrue(loadedUrls.get(0), loadedUrls.get(0).startsWith("javascript:onError(") && loadedUrls.get(0).contains("\"errorCode\":\"MISSING_VARIABLE\"") && loadedUrls.get(0).contains("percent"));
        assertTrue(volumes.isEmpty());
    }
}
