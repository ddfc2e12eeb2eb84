/*
 * Runs one timed download on a background thread and posts the outcome back to the UI thread.
 * runTest builds the guide address from AppPrefs, disables the start button and passes the address
 * to measure. measure reads until the stream ends or a limit is reached, then turns bytes and
 * elapsed time into megabits per second. Any exception leads to the failure text, and the button
 * is enabled again in both cases.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.AppPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Network speed test against the IPTV server: downloads the server's XMLTV guide (the largest thing the
 * app fetches, at the address XmlEpgParser uses) for at most ten seconds (or 20 MB) and shows the rate
 * in Mbit/s.
 */
public class SpeedTestActivity extends AppCompatActivity {
    private static final long MAX_MILLIS = 10_000L;
    /**
     * 20 MiB is 20,971,520 bytes. The limit is checked only after each read, so up to one 16 KiB
     * buffer more can be counted.
     */
    private static final long MAX_BYTES = 20L * 1024 * 1024;
    private TextView result;
    private Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.speed_test));
        start = new Button(this);
        start.setText(R.string.start);
        column.addView(start);
        result = SimpleScreen.text(column, "");
        start.setOnClickListener(v -> runTest());
    }

    private void runTest() {
        final String url = AppPrefs.INSTANCE.getUrl() + "xmltv.php?username=" + AppPrefs.INSTANCE.getUsername()
                + "&password=" + AppPrefs.INSTANCE.getPassword();
        // The button stays disabled until the result is posted, so a second tap cannot start a
        // parallel test.
        start.setEnabled(false);
        result.setText(R.string.please_wait);
        new Thread(() -> {
            String text;
            try {
                double mbps = measure(url);
                // Locale.US keeps the decimal separator a dot whatever the device language is.
                text = getString(R.string.speed_test_result, String.format(Locale.US, "%.2f", mbps));
            } catch (Exception e) {
                e.printStackTrace();
                text = getString(R.string.speed_test_failed);
            }
            final String shown = text;
            // Views may only be changed on the UI thread, so the text and the button are updated
            // there.
            runOnUiThread(() -> {
                result.setText(shown);
                start.setEnabled(true);
            });
        }).start();
    }

    private static double measure(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        long bytes = 0;
        // The clock starts before getInputStream, so connecting and waiting for the response
        // headers count toward the elapsed time.
        long begin = System.currentTimeMillis();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes += read;
                if (bytes >= MAX_BYTES || System.currentTimeMillis() - begin >= MAX_MILLIS) {
                    break;
                }
            }
        } finally {
            connection.disconnect();
        }
        // At least 1 ms, so a very fast or empty transfer never divides by zero.
        long millis = Math.max(1, System.currentTimeMillis() - begin);
        // Bits divided by a million, then by seconds. For example, 20,971,520 bytes in 10,000 ms
        // gives 167.77 Mbit over 10 s, about 16.78 Mbit/s.
        return bytes * 8.0 / 1_000_000.0 / (millis / 1000.0);
    }
}
