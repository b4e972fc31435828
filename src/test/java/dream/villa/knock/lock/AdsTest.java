/*
 * Drives the app's ads features under Robolectric against a local ads server. The server is
 * started for each test from files under stubs/server/adsserver, and its address reaches the app
 * through the maksekure.ads.url system property. Each test builds screens and lets MainLooper run
 * the main looper until a grid fills or a request shows up in server.received(). It then checks
 * the requests, the cell texts and the intents that were started. The last test swaps in a JDK
 * HttpServer with a fixed body to check how failed, empty and partly broken replies are handled.
 */
package dream.villa.knock.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import adsserver.AdsServer;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.AdItem;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.AdsFetcher;
import dream.villa.knock.lock.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import dream.villa.knock.lock.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads jobs against the ads server stand-in: home grid, hot apps, exit dialog, download count,
 * AdsFetcher; then the reply rules the loaders share.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Package of the app under test. Requests carry it as packagename or frompackagename.
     */
    private static final String PKG = "dream.villa.knock.lock";
    private AdsServer server;

    @Before
    public void startServer() throws Exception {
        // Frames run only as MainLooper moves the clock: the grid cells' marquees scroll forever,
        // and unpaused, every frame would move the clock and run the next one inside one idle.
        ShadowChoreographer.setPaused(true);
        // The property is set before any activity is built, so every ads request in the test goes
        // to this server's base URL.
        server = AdsServer.start(0, Paths.get("stubs/server/adsserver"));
        System.setProperty("maksekure.ads.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Stopping the server here makes each test start with a fresh server.
        server.stop();
    }

    @Test
    public void homeGridShowsAdsAndOpensStorePage() {
        // setup() takes the activity through create, start, resume and visible, so the grid exists
        // before any reply arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.ads_gridview);
        // Replies come in on another thread and are delivered through the main looper, so the grid
        // fills only while MainLooper idles. The home grid (adtype 21) is expected to show 4
        // cells.
        assertTrue(MainLooper.idleUntil(() -> grid.getChildCount() == 4));
        assertTrue(server.received().contains("getad.php adtype=21 packagename=" + PKG));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_adstext).getVisibility());
        assertEquals("Puzzle Garden", nameOf(grid.getChildAt(0)));
        // Icons load separately from the names, so a second wait covers the icon request for the
        // second cell.
        NetworkImageView icon = grid.getChildAt(1).findViewById(R.id.appicon);
        assertTrue(MainLooper.idleUntil(() -> icon.getDrawable() != null));
        assertTrue(server.received().contains("icons/blue.png"));

        // A launcher entry makes the package look installed, yet the home grid still opens the
        // store page rather than the app.
        installLauncher("com.example.pocketweather");
        // performItemClick(view, position, id) fires the grid's item listener as a tap on position
        // 1 would.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertStorePage(shadowOf(main).getNextStartedActivity(), "com.example.pocketweather");
    }

    @Test
    public void hotAppsGridCountsClickOpensAppAndBackFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the intent, so the trending screen is built by hand from that
        // recorded intent.
        main.findViewById(R.id.btn_hotapps_main).performClick();
        Intent hot = shadowOf(main).getNextStartedActivity();
        assertEquals(TrendingAppActivity.class.getName(), hot.getComponent().getClassName());
        Activity trending = Robolectric.buildActivity(TrendingAppActivity.class, hot).setup().get();
        GridView grid = trending.findViewById(R.id.ads_gridview);
        // The hot apps list uses adtype 24 and is expected to show 3 cells.
        assertTrue(MainLooper.idleUntil(() -> grid.getChildCount() == 3));
        assertTrue(server.received().contains("getad.php adtype=24 packagename=" + PKG));
        assertEquals("Recipe Box Lite", nameOf(grid.getChildAt(1)));

        installLauncher("com.example.recipeboxlite");
        // Unlike the home grid, this grid launches the installed app directly. The click also
        // sends a count update naming both packages.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("com.example.recipeboxlite",
                shadowOf(trending).getNextStartedActivity().getComponent().getPackageName());
        // The count update arrives in the background, so the test waits for it to appear in the
        // log instead of checking at once.
        assertTrue(MainLooper.idleUntil(() -> server.received().contains(
                "updatecount.php clickedpackagename=com.example.recipeboxlite frompackagename=" + PKG)));

        trending.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(trending.isFinishing());
    }

    @Test
    public void hotAppsOfflineShowsNoInternetAndSendsNothing() {
        // With no active network the screen must show its offline layout and send no request at
        // all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Activity trending = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        // A fixed 300 ms idle gives any stray request time to arrive before the empty log is
        // checked. idleUntil cannot wait for something that should never happen.
        MainLooper.idleFor(300);
        assertEquals(View.VISIBLE, trending.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, trending.findViewById(R.id.ads_gridview).getVisibility());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void exitDialogShowsGridCountsClickAndYesNoClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The exit button shows a dialog with its own grid (adtype 23) instead of finishing the
        // activity.
        main.findViewById(R.id.btn_exit_main).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.ads_gridview);
        assertTrue(MainLooper.idleUntil(() -> grid.getChildCount() == 4));
        assertTrue(server.received().contains("getad.php adtype=23 packagename=" + PKG));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_adstext).getVisibility());
        assertEquals("Sketch Corner", nameOf(grid.getChildAt(2)));

        installLauncher("com.example.sketchcorner");
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("com.example.sketchcorner",
                shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(MainLooper.idleUntil(() -> server.received().contains(
                "updatecount.php clickedpackagename=com.example.sketchcorner frompackagename=" + PKG)));

        // No closes only the dialog; the home screen keeps running.
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Back is sent as a full down/up pair and must open a new dialog instance, not reuse the
        // dismissed one.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // Yes dismisses the dialog and also finishes the home screen.
        again.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertFalse(again.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadCountSentOnceOnFirstLaunchOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainLooper.idleUntil(() -> count("updatedownloadcount.php packagename=" + PKG) == 1));
        // The screens after the first launch bring getad.php to 4 requests in all: home 21, hot
        // apps 24, home 21 again and exit 23. None of them may add a second download count.
        Robolectric.buildActivity(TrendingAppActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.btn_exit_main).performClick();
        assertTrue(MainLooper.idleUntil(() -> count("getad.php") == 4));
        // Waiting for all 4 ad requests and then 300 ms more leaves time for a duplicate count
        // report to show up before the single report is asserted.
        MainLooper.idleFor(300);
        assertEquals(1, count("updatedownloadcount.php"));
    }

    @Test
    public void fetcherHandsAdsToActivityListener() {
        // FetcherHost has no grid, so this checks the adtype 26 request and the parsed list on
        // their own.
        FetcherHost host = Robolectric.buildActivity(FetcherHost.class).setup().get();
        assertTrue(MainLooper.idleUntil(() -> host.ads != null));
        assertTrue(server.received().contains("getad.php adtype=26 packagename=" + PKG));
        assertEquals(4, host.ads.size());
        assertEquals("Bubble Pop Party", host.ads.get(0).getName());
        assertEquals("com.example.sudokusquares", host.ads.get(3).getPackageName());
        // Icon URLs in the list come back resolved against the server's base URL.
        assertEquals(server.baseUrl() + "icons/yellow.png", host.ads.get(1).getIconUrl());
    }

    @Test
    public void failedEmptyOrBrokenRepliesShowNothingOrKeepEarlierEntries() throws Exception {
        // A one-element array lets the handler lambda read a reply that the loop changes between
        // rounds.
        String[] reply = new String[1];
        // Only getad.php requests are counted, so icon or count requests don't upset the wait.
        AtomicInteger getAds = new AtomicInteger();
        // Port 0 asks the system for a free port, and the real port is read back from getAddress()
        // below.
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("getad.php")) {
                getAds.incrementAndGet();
            }
            // Every path gets the current reply, icon requests included.
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        // This overrides the URL from @Before, so both loaders in each round talk to the
        // fixed-reply server.
        System.setProperty("maksekure.ads.url", "http://127.0.0.1:" + canned.getAddress().getPort() + "/");
        try {
            String full = "{\"app_name\":\"A\",\"package_name\":\"a.a\",\"app_icon\":\"x\"}";
            // The rounds are a failure flag, an empty data list, and three entries where the
            // middle one lacks app_icon and the other two are the same app.
            String[] replies = {"{\"success\":0}", "{\"success\":1,\"data\":[]}",
                    "{\"success\":1,\"data\":[" + full + ",{\"app_name\":\"B\",\"package_name\":\"b.b\"}," + full + "]}"};
            for (int i = 0; i < replies.length; i++) {
                reply[0] = replies[i];
                // Each round builds two screens that send one getad.php each, so round i (from 0)
                // is done at 2 * (i + 1) requests, for example 6 after the third round.
                int sent = i + 1;
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                FetcherHost host = Robolectric.buildActivity(FetcherHost.class).setup().get();
                assertTrue(MainLooper.idleUntil(() -> getAds.get() == 2 * sent));
                // The extra idle lets late replies reach the screens before they are checked.
                MainLooper.idleFor(300);
                GridView grid = main.findViewById(R.id.ads_gridview);
                // The first two replies must leave the home grid and its heading hidden and never
                // call the listener, so ads stays null.
                if (i < 2) {
                    assertEquals(replies[i], View.GONE, grid.getVisibility());
                    assertEquals(View.GONE, main.findViewById(R.id.layout_adstext).getVisibility());
                    assertNull(replies[i], host.ads);
                } else {
                    assertEquals(View.VISIBLE, grid.getVisibility());
                    // Of the three entries only one cell remains: the entry without an icon is
                    // dropped and the repeated app appears once.
                    assertEquals(1, grid.getAdapter().getCount());
                    // getView with a null convertView builds a fresh cell just to read its name.
                    assertEquals("A", nameOf(grid.getAdapter().getView(0, null, grid)));
                    assertEquals(1, host.ads.size());
                }
            }
        } finally {
            // Stopping in finally frees the server even when a round fails.
            canned.stop(0);
        }
    }

    /**
     * Requests are matched by prefix, so count("getad.php") counts every ad type and package.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.received()) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    private static String nameOf(View cell) {
        return ((TextView) cell.findViewById(R.id.txt_grid_appname)).getText().toString();
    }

    /**
     * Robolectric's package manager knows no other apps. A MAIN/LAUNCHER filter on an activity in
     * the package gives it a launch intent, so getLaunchIntentForPackage stops returning null.
     */
    private static void installLauncher(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private static void assertStorePage(Intent started, String pkg) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + pkg, started.getDataString());
    }

    /** A screen that uses AdsFetcher the way its listener is meant to be wired. */
    public static class FetcherHost extends Activity implements AdsFetcher.OnAdsFetchedListener {
        /**
         * This stays null until onAdsFetched runs, and the tests read null as "listener never
         * called".
         */
        ArrayList<AdItem> ads;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fetcher gets this activity as its listener, and the result is only stored.
            new AdsFetcher(this);
        }

        @Override
        public void onAdsFetched(ArrayList<AdItem> adsList) {
            ads = adsList;
        }
    }
}
