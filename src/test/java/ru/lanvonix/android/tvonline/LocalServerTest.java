package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.interfaces.IStartWindowNetwork;
import ru.lanvonix.android.tvonline.models.StartWindowModel;

/** The code's own https and http URLs reach the local server's files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // none of App's start-up is needed here
public class LocalServerTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Test
    public void messageApiAndAdUrlAreServedFromFiles() throws Exception {
        StartWindowModel model = IStartWindowNetwork.Factory.create()
                .getInformationForWindow().execute().body();
        assertEquals("News", model.getInfoMessage().getTitle());

        String adUrl = RuntimeEnvironment.getApplication().getString(R.string.ad_url);
        byte[] body = new URL(adUrl + "channelsandroid.php").openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(
                Paths.get("stubs/server/files/tvapi.example/channelsandroid.php")), body);

        assertEquals(Arrays.asList(
                "GET https://messages.example/api/getMessage?id_app=8&token=YOUR_API_TOKEN&lang=ru",
                "GET http://tvapi.example/channelsandroid.php"), server.requests());
    }
}
