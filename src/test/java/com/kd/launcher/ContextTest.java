/*
 * Tests KDNativeContext and the launcher helpers under Robolectric: notifications with their
 * alarms, message dialogs, URL handling, context queries, the string table, properties and CSV
 * parsing, Base64, URL parameters and tablet layout. Each test starts with the Engine log cleared
 * and the static displayMetrics cache set to null. Work the code posts to the main looper runs
 * only when idle() is called, so the tests call it before they inspect a dialog.
 */
package com.kd.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContextTest {
	MainActivity activity;
	KDNativeContext context;

	@Before
	public void setUp() throws Exception {
		// Clears the native calls that Engine records, so each test's checks on Engine.calls start
		// from an empty list.
		Engine.reset();
		// displayMetrics is a static cache in RunnableDispatcher; clearing it keeps screen
		// qualifiers set by one test from leaking into the next.
		reset("displayMetrics");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		context = new KDNativeContext(activity);
	}

	@After
	public void tearDown() throws Exception {
		reset("displayMetrics");
	}

	/**
	 * Sets a private static field to null through reflection; passing null as the target only
	 * works because the field is static.
	 */
	static void reset(String field) throws Exception {
		Field f = RunnableDispatcher.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationsAreScheduledAndDelivered() throws Exception {
		LocalNotification[] notes = new LocalNotification[2];
		for (int i = 0; i < 2; i++) {
			notes[i] = context.kdCreateNotification(0);
			notes[i].setText("text" + i);
			// Alarm times 1000 and 1001, so after notes[0] is cancelled the next scheduled alarm
			// must be the one at 1001.
			notes[i].setTime(1000 + i);
			notes[i].post();
		}
		Object[] scheduled = context.kdQueryScheduledNotifications();
		assertEquals(2, scheduled.length);
		// Index 1 holding text1 shows that the query lists notifications in the order they were
		// posted.
		assertEquals("text1", ((LocalNotification) scheduled[1]).getText());
		assertEquals(1001, ((LocalNotification) scheduled[1]).getTime());
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		notes[0].cancel();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(1001, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(1, context.kdQueryScheduledNotifications().length);
		// After delivery the record is gone and the posted notification, under notes[1].m_ID,
		// carries text1; this matches what KDNotificationReceiver does.
		Host.deliverAlarm(alarms.peekNextScheduledAlarm());
		assertEquals(0, context.kdQueryScheduledNotifications().length);
		assertEquals("text1", shadowOf(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(notes[1].m_ID)).getContentText());
	}

	@Test
	public void messageReportsClickedButtonOnce() {
		context.kdShowMessage("Title", "Text", new String[] { "Yes", "No", "Later" });
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Text", shadowOf(dialog).getMessage());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// The negative button is the second label, No, so the reported index is 1; closing the
		// dialog afterwards adds no second report because MessageDismissListener sees hasResult
		// already set.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("[kdShowMessageNative(1)]", Engine.calls.toString());
	}

	@Test
	public void messageDismissedOrWithoutButtons() {
		context.kdShowMessage("Title", "Text", new String[] { "Yes" });
		idle();
		// Cancelling closes the dialog without a click, so the dismiss listener reports 0.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals("[kdShowMessageNative(0)]", Engine.calls.toString());
		// Both a null and an empty label array still give a dialog, with its positive button
		// hidden.
		for (String[] buttons : new String[][] { null, {} }) {
			context.kdShowMessage("Title", "Text", buttons);
			idle();
			assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		}
	}

	@Test
	public void openUrl() {
		assertEquals(0, context.kdOpenURL("http://example.com/a"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a", view.getDataString());
		// A mailto URL becomes an HTML send intent: the address and cc go into the EMAIL and CC
		// arrays, and the percent-encoded body is decoded and rendered from markup into the plain
		// word bold.
		assertEquals(0, context.kdOpenURL("mailto:to@x.org?cc=cc@x.org&subject=Hi&body=%3Chtml%3E%3Cb%3Ebold%3C%2Fb%3E"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("[to@x.org]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("[cc@x.org]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_CC)));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("bold", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
		// A custom store scheme becomes that store's details action, with the ean query value as
		// an extra.
		assertEquals(0, context.kdOpenURL("nookapps://details?ean=123"));
		Intent nook = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", nook.getAction());
		assertEquals("123", nook.getStringExtra("product_details_ean"));
		// With activity checking on, Robolectric cannot resolve the view intent, so kdOpenURL
		// reports -1.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals(-1, context.kdOpenURL("http://example.com/a"));
	}

	@Test
	public void contextQueries() throws Exception {
		assertEquals(activity.getExternalFilesDir(null).getPath(), context.kdGetExternalDataPath());
		assertEquals(activity.getFilesDir().getPath(), context.kdGetInternalDataPath());
		assertEquals(activity.getCacheDir().getPath(), context.kdGetInternalCachePath());
		assertEquals(Locale.getDefault().toString(), context.kdGetLocale());
		// 128 is PackageManager.GET_META_DATA, so the returned info carries its metaData bundle.
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 128);
		info.metaData = new Bundle();
		info.metaData.putInt("KD_KEY", 3);
		shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
		// An int in the metadata comes back as the string "3"; a missing key gives null.
		assertEquals("3", context.kdGetenv("KD_KEY"));
		assertNull(context.kdGetenv("KD_NONE"));
		assertTrue(context.kdGetIdleTimerState());
		context.kdSetIdleTimerState(false);
		assertFalse(context.kdGetIdleTimerState());
		context.kdSetIdleTimerState(true);
		assertTrue(context.kdGetIdleTimerState());
		assertEquals(KDStore.class, context.kdGetStoreClass("KDStore"));
		assertEquals("FiksuTrackingManager", context.kdGetFiksuAgentClass().getSimpleName());
		assertEquals("FlurryAgent", context.kdGetFlurryAgentClass().getSimpleName());
		AbsoluteLayout layout = context.kdGetMainLayout();
		assertSame(layout, context.kdGetMainLayout());
		View a = new View(activity), b = new View(activity);
		// The layout is attached while it has children and detached once the last child is
		// removed.
		layout.addView(a);
		layout.addView(b);
		assertNotNull(layout.getParent());
		layout.removeView(a);
		assertNotNull(layout.getParent());
		layout.removeView(b);
		assertNull(layout.getParent());
	}

	@Test
	public void launcherDataPathAndStoreSuffix() throws Exception {
		// The KD_LAUNCH_DATAPATH extra replaces the external files directory as the data path.
		Intent intent = new Intent(activity, MainActivity.class).putExtra("KD_LAUNCH_DATAPATH", new java.io.File("/data/x"));
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("/data/x", new KDNativeContext(activity).kdGetExternalDataPath());
		try {
			// StoreActivity's package name makes kdGetStoreClass look in a subpackage that holds
			// no such class, so the exception names the class it tried.
			new KDNativeContext(Robolectric.buildActivity(StoreActivity.class).setup().get()).kdGetStoreClass("KDStore");
			fail();
		} catch (ClassNotFoundException e) {
			assertEquals("com.kd.launcher.amzn.KDStore", e.getMessage());
		}
	}

	public static class StoreActivity extends android.app.Activity {
		@Override
		public String getPackageName() {
			return "com.kd.launcher.amzn.nook";
		}
	}

	@Test
	public void stringTableFollowsLocale() throws Exception {
		Locale saved = Locale.getDefault();
		// An unusual locale, with the cached table cleared, forces a reload; the results show
		// entries from the language level, from the region level and from the defaults, and null
		// for an unknown key.
		Locale.setDefault(new Locale("xx", "YY"));
		reset("stringTable");
		try {
			assertEquals("lang", RunnableDispatcher.getString("STORE_PLEASE_WAIT"));
			assertEquals("region", RunnableDispatcher.getString("STORE_PURCHASE_UNABLE"));
			assertEquals("The licence key is not valid.", RunnableDispatcher.getString("LICENSE_ERROR_INVALID_PUBLIC_KEY"));
			assertNull(RunnableDispatcher.getString("NONE"));
		} finally {
			Locale.setDefault(saved);
			// Restores the locale and clears the table again, so other tests load the strings for
			// the real default locale.
			reset("stringTable");
		}
	}

	@Test
	public void propertiesParsing() throws Exception {
		String text = "# c\n ! c\na=1\nb : 2\nc 3\nd\\=e=4\nf\\ g = 5\\n6\nh=\\u0041\\t\\\\\n  i = long\\\n      line\r\nj\\\r\n k=7\n#x\\\nl=8\nm\n:n\n\\#o=p\\\n";
		LoadableProperties ours = new LoadableProperties();
		ours.load(new StringReader(text));
		Properties java = new Properties();
		java.load(new StringReader(text));
		assertEquals(java, ours);
	}

	@Test
	public void csvJoinsQuotedFieldsOverLines() throws Exception {
		// The separator is ';'. A quoted field may span a newline and hold the separator, and a
		// doubled quote inside quotes yields one quote.
		CsvReader csv = new CsvReader(new StringReader("a;\"b\nc\";d\n\"x;y\";\"q\"\"\"\n"), ';');
		assertEquals("[a, b\nc, d]", Arrays.toString(csv.readRecord()));
		assertEquals("[x;y, q\"]", Arrays.toString(csv.readRecord()));
		assertNull(csv.readRecord());
		BenchmarkTable table = new BenchmarkTable();
		assertEquals(1900, table.get("tablet2012_3g"));
		// A name with a suffix after an underscore gives the same value as its base name.
		assertEquals(1900, table.get("tablet2012"));
		assertEquals(300, table.get("goldfish"));
		assertEquals(1040, table.get("iphone4"));
	}

	@Test
	public void base64() {
		byte[] data = new byte[58];
		for (int i = 0; i < 58; i++)
			data[i] = (byte) (i * 7);
		// Lengths 0 to 58 cover all three remainders. At 57 bytes the 19 groups fill a
		// 76-character line, so the wrap is reached, and at 58 a second line is started.
		for (int len = 0; len <= 58; len++) {
			byte[] part = Arrays.copyOf(data, len);
			assertEquals(android.util.Base64.encodeToString(part, 0), Base64.encodeToString(part, 0));
		}
	}

	@Test
	public void urlParameter() {
		// The match must cover the whole parameter name, so xbody=1 is skipped and 2 is returned.
		assertEquals("2", RunnableDispatcher.getUrlParameter("a?xbody=1&body=2", "body"));
		assertEquals("a b", RunnableDispatcher.getUrlParameter("a?x=1&body=a%20b&c", "body"));
		// Null is returned for a name without '=', for body appearing only as a value, and for a
		// URL with no query part.
		assertNull(RunnableDispatcher.getUrlParameter("a?body", "body"));
		assertNull(RunnableDispatcher.getUrlParameter("a?x=body", "body"));
		assertNull(RunnableDispatcher.getUrlParameter("body=1", "body"));
	}

	@Test
	public void tabletGetsTwoThirdsOfScreen() throws Exception {
		assertFalse(RunnableDispatcher.isTablet(activity));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, RunnableDispatcher.createLayoutParams(activity).width);
		// At 1280x800 dp the layout is two thirds of each side: 1280*2/3 = 853.3 gives 853 and
		// 800*2/3 = 533.3 gives 533.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		reset("displayMetrics");
		assertTrue(RunnableDispatcher.isTablet(activity));
		ViewGroup.LayoutParams params = RunnableDispatcher.createLayoutParams(activity);
		assertEquals(853, params.width);
		assertEquals(533, params.height);
	}
}
