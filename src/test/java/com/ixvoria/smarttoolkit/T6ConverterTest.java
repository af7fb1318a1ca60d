/*
 * Robolectric tests of the unit converter. They pick a category and two units in spinners by
 * label, type a value and read the result text. The first test serves a fixed rates reply from a
 * local HTTP server acting as proxy, then checks the downloaded rates, the list of other units and
 * the swap button. The second starts with no network and converts a table of cases both ways.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T6ConverterTest {

    /**
     * Linear search by label; throws AssertionError naming the label if the spinner has no such
     * item.
     */
    private static void select(Spinner s, String label) {
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(label)) {
                s.setSelection(i);
                // Idling runs the posted selection callback, so the screen has reacted before the
                // next spinner is set.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no unit " + label);
    }

    /** Picks the category and units in the spinners, types the value and presses Convert. */
    private static String convert(ConverterMainActivity a, String type, String from, String to, String value) {
        // The category is set first, so the unit spinners are searched after its selection has
        // run.
        select((Spinner) a.findViewById(R.id.spinnerType), type);
        select((Spinner) a.findViewById(R.id.spinnerFrom), from);
        select((Spinner) a.findViewById(R.id.spinnerTo), to);
        ((EditText) a.findViewById(R.id.editTextFrom)).setText(value);
        a.findViewById(R.id.buttonConvert).performClick();
        return ((TextView) a.findViewById(R.id.textViewTo)).getText().toString();
    }

    @Test
    public void convertsSwapsListsAllUnitsAndTakesDownloadedRates() throws Exception {
        // The rates service, served from this machine as the HTTP proxy that the request goes through.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request URI. Through a proxy the request line carries the absolute URL,
        // which the check below compares.
        List<String> asked = new ArrayList<String>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = "{\"base\":\"USD\",\"rates\":{\"EUR\":0.5,\"GBP\":0.8,\"XYZ\":3.0}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // These standard properties send plain HTTP connections through the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        // Runs AsyncTask work on the calling thread, so the rate download completes inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConverterMainActivity a;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.buttonConverter).performClick();
            a = Robolectric.buildActivity(ConverterMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        } finally {
            // Restored in finally, so a failed setup still puts the executor, proxy properties and
            // server back for later tests.
            ShadowPausedAsyncTask.reset();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        // Exactly one request, for rates with a US dollar base.
        assertEquals("[http://api.exchangeratesapi.io/latest?base=USD]", asked.toString());
        // With 0.5 EUR per USD from the reply, 10 EUR is 20 USD.
        assertEquals("20", convert(a, "Currencies", "EUR", "USD", "10"));
        assertEquals("16", convert(a, "Currencies", "EUR", "GBP", "10"));    // 20 USD at 1.25 USD per GBP

        assertEquals("2500", convert(a, "Length", "km", "m", "2.5"));
        ListView list = (ListView) a.findViewById(R.id.list);
        assertEquals(8, list.getAdapter().getCount());                      // every length unit but km and m
        Cursor row = (Cursor) list.getAdapter().getItem(6);
        // Column 1 is the value and column 2 the unit. 2.5 km divided by 1.609344 km per mile is
        // 1.5534, shown to three decimals.
        assertEquals("1.553 mi", row.getString(1) + " " + row.getString(2));

        assertEquals("100", convert(a, "Temperature", "°F", "°C", "212"));
        // Swap exchanges the two units and moves the result into the input, so the old input and
        // result trade places.
        a.findViewById(R.id.buttonSwap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("°C", ((Spinner) a.findViewById(R.id.spinnerFrom)).getSelectedItem().toString());
        assertEquals("100", ((EditText) a.findViewById(R.id.editTextFrom)).getText().toString());
        assertEquals("212", ((TextView) a.findViewById(R.id.textViewTo)).getText().toString());
    }

    @Test
    public void factorsHoldBothWays() {
        // With no active network, the activity starts offline and is expected to show the
        // no-network dialog.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ConverterMainActivity a = Robolectric.buildActivity(ConverterMainActivity.class).setup().get();
        assertEquals(a.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty value is refused with the wrong-input toast.
        convert(a, "Length", "km", "m", "");
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        // Columns are category, from unit, to unit, input and expected display. Results are
        // compared as text, so display rounding matters.
        String[][] cases = {
                {"Currencies", "EUR", "USD", "10", "10.8"},                       // seeded rate, offline
                {"Length", "in", "cm", "1", "2.54"}, {"Length", "mi", "m", "1", "1609.344"},
                {"Length", "yd", "ft", "1", "3"}, {"Length", "mm", "dm", "100", "1"},
                {"Area", "ha", "m²", "1", "10000"}, {"Area", "km²", "ha", "1", "100"},
                {"Area", "ft²", "cm²", "1", "929"}, {"Area", "in²", "cm²", "1", "6.452"},
                {"Volume", "m³", "l", "1", "1000"}, {"Volume", "dl", "cm³", "1", "100"},
                {"Volume", "gal (UK)", "ml", "1", "4546.09"}, {"Volume", "in³", "ml", "10", "163.87"},
                {"Weight", "t", "kg", "1", "1000"}, {"Weight", "lb", "oz", "1", "16"},
                {"Temperature", "°F", "°C", "-40", "-40"}, {"Temperature", "°C", "°F", "100", "212"},
                {"Data", "B", "bit", "1", "8"}, {"Data", "GB", "MB", "1", "1024"}, {"Data", "TB", "KB", "1", "1073741824"},
                {"Speed", "m/s", "km/h", "10", "36"}, {"Speed", "kn", "km/h", "1", "1.852"}, {"Speed", "Mach", "km/h", "1", "1224"},
                {"Pressure", "bar", "hPa", "1", "1000"}, {"Pressure", "mbar", "Pa", "1", "100"}, {"Pressure", "MPa", "kPa", "1", "1000"},
                {"Power", "MW", "kW", "1", "1000"}, {"Power", "PS", "W", "2", "1471"},
                {"Energy", "kWh", "kJ", "1", "3600"}, {"Energy", "kcal", "cal", "1", "1000"},
        };
        for (String[] c : cases) {
            String name = c[0] + " " + c[1] + " -> " + c[2];
            assertEquals(name, c[4], convert(a, c[0], c[1], c[2], c[3]));
            // The reverse conversion must display the original input. For example, 2 PS is
            // 1470.9975 W shown as 1471, and 1471 W is 2.0000034 PS shown as 2.
            assertEquals(name + " back", c[3], convert(a, c[0], c[2], c[1], c[4]));
        }
    }
}
