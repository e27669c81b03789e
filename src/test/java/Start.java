import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ContentServer;

/**
 * The app's start (README), left out of the test run: serves examples/, runs the Lua script
 * -Dscript in CoronaActivity with the server's address as the Lua global baseUrl, lets -Dseconds
 * of simulated time pass and writes target/screen.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(new File("examples")).start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
                    .putExtra("script", System.getProperty("script", "examples/main.lua"))
                    .putExtra("baseUrl", server.getBaseUrl());
            CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class, intent).setup().get();
            long steps = Long.parseLong(System.getProperty("seconds", "20")) * 10;
            for (long i = 0; i < steps; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Real time for the loads on other threads
                Thread.sleep(20);
            }
            View window = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
