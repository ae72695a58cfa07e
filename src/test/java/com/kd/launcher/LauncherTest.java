/*
 * Tests the launcher activity that starts MainActivity with an expansion file it finds or
 * downloads, and its download service. A local HttpServer answers the download requests, reached
 * through the http.proxyHost and proxyPort properties, which stopServer clears after each test.
 * launch creates the activity, runs the service it started through Host, then brings the activity
 * to visible. await polls the main looper until the status text matches a state or a game start is
 * pending. It sleeps in real time too, so the server's threads can run.
 */
package com.kd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.downloader.l;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * 2 to the 20th bytes, the served file's length; the progress bar's max is SIZE >> 8, which is
	 * 4096.
	 */
	static final int SIZE = 1048576;
	/**
	 * Requested below the server's /extra/ path and expected in the download folder.
	 */
	static final String OBB = "main.1.com.kd.launcher.obb";
	HttpServer server;
	/**
	 * Set by launch, so tests can reach the running service's alarms.
	 */
	static KDDownloadService service;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Serves the expansion file as the other store's server, through the proxy setting. */
	void serve(final int... statuses) throws Exception {
		// Request n gets statuses[n], or the last status once they run out: serve(200, 206)
		// answers 200 first and 206 to every later request.
		final AtomicInteger request = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/extra/" + OBB, exchange -> {
			int status = statuses[Math.min(request.getAndIncrement(), statuses.length - 1)];
			// 404 sends no body (length -1). 206 announces a full 200 response, writes half the
			// bytes and then throws, so the client sees the transfer end short.
			exchange.sendResponseHeaders(status == 206 ? 200 : status, status == 404 ? -1 : SIZE);
			OutputStream out = exchange.getResponseBody();
			try {
				out.write(new byte[status == 206 ? SIZE / 2 : SIZE]);
				out.flush();
			} catch (Exception closedByClient) {
			}
			if (status == 206)
				throw new java.io.IOException("connection lost");
			exchange.close();
		});
		server.start();
		// Routes the launcher's HTTP requests to this server. The device brand is set as well,
		// which the download service reads when choosing its policy.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ShadowBuild.setBrand("nook");
	}

	static KDLauncherActivity launch() {
		ActivityController<KDLauncherActivity> controller = Robolectric.buildActivity(KDLauncherActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName("com.kd.launcher", KDLauncherActivity.class.getName())).create();
		// The service started during create is run here, before start and resume, and kept in the
		// static field.
		service = Host.runStartedService(KDDownloadService.class);
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Runs the main looper until the launcher shows the state's text or starts the game. */
	static void await(KDLauncherActivity launcher, int state) throws InterruptedException {
		String text = launcher.getString(l.a(state));
		// At most 1000 rounds of 10 ms looper time plus 10 ms real time. A timeout returns
		// silently, so the caller's assertions fail instead.
		for (int i = 0; i < 1000 && !text.contentEquals(status(launcher).getText()) && shadowOf(launcher).peekNextStartedActivity() == null; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	static TextView status(KDLauncherActivity launcher) {
		// Child 1 of the overlay is the status text; child 0 is the progress bar.
		return (TextView) launcher.getOverlayLayout().getChildAt(1);
	}

	@Test
	public void presentFileStartsTheGameAfterTheDelayAndCleansTheDataDir() throws Exception {
		File obb = Host.installExpansionFiles(RuntimeEnvironment.getApplication()).get(0);
		// The path from l.a with /obb/ swapped for /data/, plus files.
		File data = new File(l.a(RuntimeEnvironment.getApplication()).replace("/obb/", "/data/"), "files");
		// Only files with an .origin copy outside Downloads are removed, together with that copy.
		// a.dat and sub/c.dat go with their copies, b.dat has none and stays, and Downloads keeps
		// d.dat and its copy.
		File[] files = { new File(data, "a.dat"), new File(data, "a.dat.origin"), new File(data, "b.dat"),
				new File(data, "sub/c.dat"), new File(data, "sub/c.dat.origin"), new File(data, "Downloads/d.dat"),
				new File(data, "Downloads/d.dat.origin") };
		for (File file : files) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		long created = SystemClock.uptimeMillis();
		KDLauncherActivity launcher = launch();
		// Idles to 499 ms after the launch began: no game start yet. 20 ms more passes the
		// half-second delay and the game starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 499 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(launcher).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		// The game receives the found file's path and the data folder, and the launcher finishes
		// with no enter animation.
		assertEquals(obb.getAbsolutePath(), game.getStringExtra("KD_OBB_PATH"));
		assertEquals(data.getPath(), String.valueOf(game.getExtras().get("KD_LAUNCH_DATAPATH")));
		assertTrue(launcher.isFinishing());
		assertEquals(0, shadowOf(launcher).getPendingTransitionEnterAnimationResourceId());
		boolean[] kept = { false, false, true, false, false, true, true };
		for (int i = 0; i < files.length; ++i)
			assertEquals(files[i].getPath(), kept[i], files[i].exists());
	}

	@Test
	public void playBuildWithoutTheFileIsRefusedByTheLicenceCheck() throws Exception {
		KDLauncherActivity launcher = launch();
		// Without serve no brand or proxy is set, and with no file present the unlicensed text is
		// shown and no game starts.
		await(launcher, 15);
		assertEquals(launcher.getString(DownloadStatusIds.state_failed_unlicensed), status(launcher).getText().toString());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void otherStoreDownloadsOverTheMobileNetworkOnceAllowedAndStartsTheGame() throws Exception {
		serve(200);
		KDLauncherActivity launcher = launch();
		// The dialog raised at state 9 must be accepted before the download goes ahead.
		await(launcher, 9);
		AlertDialog cellular = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(cellular.isShowing());
		cellular.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(launcher, 5);
		// After the download, 500 ms more lets the delayed game start happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		Intent game = shadowOf(launcher).getNextStartedActivity();
		File obb = new File(l.a(launcher), OBB);
		assertEquals(obb.getAbsolutePath(), game.getStringExtra("KD_OBB_PATH"));
		assertEquals(SIZE, obb.length());
		ProgressBar bar = (ProgressBar) launcher.getOverlayLayout().getChildAt(0);
		// The bar counts in 256-byte units: 1048576 >> 8 gives 4096 for both max and progress once
		// complete.
		assertEquals(SIZE >> 8, bar.getMax());
		assertEquals(SIZE >> 8, bar.getProgress());
	}

	@Test
	public void otherStoreFailuresShowTheirState() throws Exception {
		// A 404 ends in the URL fetch failure. A 500, or no server listening after stop, ends in
		// the unlicensed text. Each round launches a fresh activity and service.
		serve(404);
		KDLauncherActivity launcher = launch();
		await(launcher, 16);
		assertEquals(launcher.getString(DownloadStatusIds.state_failed_fetching_url), status(launcher).getText().toString());
		server.stop(0);
		serve(500);
		launcher = launch();
		await(launcher, 15);
		assertEquals(launcher.getString(DownloadStatusIds.state_failed_unlicensed), status(launcher).getText().toString());
		server.stop(0);
		launcher = launch();
		await(launcher, 15);
		assertEquals(launcher.getString(DownloadStatusIds.state_failed_unlicensed), status(launcher).getText().toString());
	}

	@Test
	public void interruptedDownloadRetriesThroughTheReceiver() throws Exception {
		// The first request succeeds and every later one breaks off halfway; once the download is
		// allowed, the launcher reaches state 6.
		serve(200, 206);
		KDLauncherActivity launcher = launch();
		await(launcher, 9);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(launcher, 6);

		// The service has scheduled an alarm, and delivering it through Host must start
		// KDDownloadService again.
		ShadowAlarmManager alarms = shadowOf(service.getSystemService(android.app.AlarmManager.class));
		Host.deliverAlarm(alarms.getNextScheduledAlarm());
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KDDownloadService.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void dialogsOfTheDownload() throws Exception {
		KDLauncherActivity launcher = launch();
		await(launcher, 15);
		// After launcher.a(9), the neutral button of the latest dialog opens the Wi-Fi settings,
		// and cancelling that dialog finishes the launcher.
		launcher.a(9);
		AlertDialog cellular = ShadowAlertDialog.getLatestAlertDialog();
		cellular.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
		launcher.a(9);
		cellular.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());

		// For these four states the dialog's message is the state's text. Its neutral button,
		// tried for 13, and a cancel both end the launcher.
		for (int state : new int[] { 13, 14, 16, 17 }) {
			launcher = launch();
			launcher.a(state);
			AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(launcher.getString(l.a(state)), shadowOf(wifi).getMessage().toString());
			if (state == 13)
				wifi.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			else
				wifi.cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(launcher.isFinishing());
		}

		launcher = launch();
		await(launcher, 15);
		// Back asks for confirmation: the negative button keeps the launcher, the positive and
		// neutral ones finish it, and the status then reads paused by request.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL }) {
			launcher.onBackPressed();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button != DialogInterface.BUTTON_NEGATIVE, launcher.isFinishing());
		}
		await(launcher, 7);
		assertEquals(launcher.getString(DownloadStatusIds.state_paused_by_request), status(launcher).getText().toString());
	}

	@Test
	public void stateMapsToOverlayDialogsAndBar() throws Exception {
		KDLauncherActivity launcher = launch();
		// State 5 is skipped. States 8, 9, 13, 14, 16 and 17 hide the overlay and show a dialog.
		// Every other state keeps it visible with no dialog.
		for (int state = 1; state <= 19; ++state) {
			if (state == 5)
				continue;
			launcher.a(state);
			boolean cellular = state == 8 || state == 9;
			boolean wifi = state == 13 || state == 14 || state == 16 || state == 17;
			assertEquals("state " + state, cellular || wifi ? View.GONE : View.VISIBLE, launcher.getOverlayLayout().getVisibility());
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("state " + state, cellular || wifi, latest != null && latest.isShowing());
			boolean indeterminate = state <= 3 || state == 6 || state == 11 || state == 15 || state >= 18;
			assertEquals("state " + state, indeterminate, ((ProgressBar) launcher.getOverlayLayout().getChildAt(0)).isIndeterminate());
		}
	}

	@Test
	public void manifestLinesGiveSizeAndName() throws Exception {
		List<AssetDescriptor> entries = new ArrayList<AssetDescriptor>();
		// Each line is a size, then a path. Surrounding spaces are trimmed and the leading slash
		// dropped, so "  77 /patch.2.obb  " gives 77 and patch.2.obb.
		KDLauncherActivity.parseManifest(entries, new StringReader("1024 /main.obb\n  77 /patch.2.obb  \n"));
		assertEquals(2, entries.size());
		assertEquals(1024, entries.get(0).size);
		assertEquals("main.obb", entries.get(0).file.getPath());
		assertEquals(77, entries.get(1).size);
		assertEquals("patch.2.obb", entries.get(1).file.getPath());
	}

	@Test
	public void downloadServicePicksThePolicyByBrandAndPackage() {
		// The plain package and one ending in .tstr get LicenseManager. The other store's package
		// suffix, or the brand set below, gets ExpansionPolicy.
		KDDownloadService service = Robolectric.buildService(KDDownloadService.class).get();
		assertTrue(service.a(service) instanceof LicenseManager);
		assertTrue(service.a(packaged(service, "com.kd.launcher.tstr")) instanceof LicenseManager);
		assertTrue(service.a(packaged(service, "com.kd.launcher.amzn")) instanceof ExpansionPolicy);
		ShadowBuild.setBrand("NOOK");
		assertTrue(service.a(service) instanceof ExpansionPolicy);
	}

	/** The service as built for another store's package. */
	static Context packaged(Context context, final String packageName) {
		// Installs a package of that name so the package manager knows it, and wraps the context
		// so getPackageName reports it.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		shadowOf(context.getPackageManager()).installPackage(info);
		return new ContextWrapper(context) {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
	}
}
