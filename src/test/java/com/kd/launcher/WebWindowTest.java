/*
 * Exercises KDNativeWebWindow, created with native handle 5, under Robolectric. It reads the
 * window's WebView through ShadowWebView and its engine callbacks from Engine.calls. Tests play
 * page events by calling the window's WebViewClient and WebChromeClient directly, and step the
 * main looper with idle. runScript blocks its caller until the page answers through the
 * KDWebWindow interface, so one test runs it on a second thread.
 */
package com.kd.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebWindowTest {
	Activity activity;
	KDNativeContext context;
	KDNativeWebWindow window;
	KDWebView view;
	ShadowWebView web;

	@Before
	public void setUp() {
		Engine.reset();
		activity = Robolectric.setupActivity(Activity.class);
		// With the activity holding its own content view, the realized main layout becomes the
		// content's second child.
		activity.setContentView(new View(activity));
		context = new KDNativeContext(activity);
		window = context.kdCreateWebWindow(5);
		view = window.m_WebView;
		web = shadowOf((WebView) view);
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void realizeLaysTheViewOverTheContent() {
		AbsoluteLayout layout = context.kdGetMainLayout();
		window.realize(layout);
		assertEquals(layout, view.getParent());
		assertEquals(layout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1));
		// The view starts at 0, 0 with MATCH_PARENT (-1) sizes. An equal frame returns true and
		// changes nothing, while a new frame returns false and is applied; repeating that frame
		// returns true.
		assertTrue(window.frameChanged(0, 0, -1, -1));
		assertFalse(window.frameChanged(10, 20, 300, 200));
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		assertEquals("10 20 300 200", params.x + " " + params.y + " " + params.width + " " + params.height);
		assertTrue(window.frameChanged(10, 20, 300, 200));
	}

	@Test
	public void loadsNavigatesScrollsAndSpins() {
		window.realize(context.kdGetMainLayout());
		window.setLoadingIndicatorEnabled(true);
		window.loadUrl("http://example.com/");
		assertEquals("http://example.com/", web.getLastLoadedUrl());
		View spinner = window.m_LoadingIndicator;
		// The spinner is a child of the web view itself: loadUrl shows it and onPageFinished hides
		// it.
		assertEquals(view, spinner.getParent());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		web.getWebViewClient().onPageFinished(view, "http://example.com/");
		assertEquals(View.INVISIBLE, spinner.getVisibility());

		window.loadHtml("<p>Hi</p>");
		// loadHtml hands the markup to loadData base64-encoded, with text/html as the MIME type.
		assertEquals("PHA+SGk8L3A+\n text/html base64", web.getLastLoadData().data + " " + web.getLastLoadData().mimeType + " " + web.getLastLoadData().encoding);
		web.pushEntryToHistory("http://a/1");
		web.pushEntryToHistory("http://a/2");
		window.goBack();
		window.goForward();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getGoForwardInvocations());
		window.setScrollingEnabled(false);
		assertFalse(view.isVerticalScrollBarEnabled() || view.isHorizontalScrollBarEnabled());
	}

	@Test
	public void pagesAndLinksReachTheEngine() {
		WebViewClient client = web.getWebViewClient();
		client.onPageStarted(view, "http://a/1", null);
		assertEquals("http://a/1", window.getUrl());
		web.getWebChromeClient().onReceivedTitle(view, "One");
		client.onPageFinished(view, "http://a/2");
		client.onReceivedError(view, -2, "lost", "http://a/3");
		assertEquals("http://a/2 One", window.getUrl() + " " + window.getTitle());
		assertEquals("[kdHandlePageStarted(5), kdHandlePageFinished(5), kdHandleReceivedError(5)]", Engine.calls.toString());

		// With the engine not handling the link, shouldOverrideUrlLoading returns false, so the
		// WebView loads it itself.
		Engine.handled = false;
		assertFalse(client.shouldOverrideUrlLoading(view, "http://a/4"));
		assertTrue(Engine.calls.contains("kdHandleUrlLoad(5, http://a/4)"));
		// A vnd.youtube link starts an activity with that URI and is never offered to the engine.
		assertTrue(client.shouldOverrideUrlLoading(view, "vnd.youtube:abc"));
		assertEquals("vnd.youtube:abc", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(Engine.called("kdHandleUrlLoad(5, vnd"));
	}

	@Test
	public void runScriptReturnsThePagesAnswer() throws Exception {
		final String[] result = new String[1];
		// runScript waits on its caller's thread, so it runs here while the main looper is stepped
		// below.
		Thread engine = new Thread(() -> {
			try {
				result[0] = window.runScript("1+1");
			} catch (InterruptedException e) {
			}
		});
		engine.start();
		// Spins until the engine thread sits in its timed wait, so the script load is posted
		// before idle(0) runs it.
		while (engine.getState() != Thread.State.TIMED_WAITING)
			Thread.yield();
		idle(0);
		assertTrue(web.getLastLoadedUrl().contains("eval('1+1')"));
		((ScriptResultBridge) web.getJavascriptInterface("KDWebWindow")).onScriptResult("2");
		engine.join();
		assertEquals("2", result[0]);
	}

	WebDialog openChild() {
		WebView.WebViewTransport transport = view.new WebViewTransport();
		// onCreateWindow returns true and shows a WebDialog, whose view is handed back through the
		// transport message.
		assertTrue(web.getWebChromeClient().onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertSame(dialog.webView, transport.getWebView());
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void childWindowOpensInADialog() {
		WebDialog dialog = openChild();
		WebView child = dialog.webView;
		shadowOf(child).getWebChromeClient().onReceivedTitle(child, "Offer");
		TextView title = dialog.findViewById(android.R.id.title);
		assertEquals("Offer", title.getText().toString());
		shadowOf(child).pushEntryToHistory("http://a/1");
		shadowOf(child).pushEntryToHistory("http://a/2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back goes back in the child's history and keeps the dialog open; with no
		// history left, the second back closes it.
		assertTrue(child.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(dialog.isShowing());
		child.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(dialog.isShowing());

		dialog = openChild();
		ViewGroup bar = (ViewGroup) dialog.findViewById(android.R.id.title).getParent().getParent();
		ImageView close = (ImageView) bar.getChildAt(bar.getChildCount() - 1);
		assertNotNull(((BitmapDrawable) close.getDrawable()).getBitmap());
		close.performClick();
		assertFalse(dialog.isShowing());

		dialog = openChild();
		shadowOf(dialog.webView).getWebChromeClient().onCloseWindow(dialog.webView);
		assertFalse(dialog.isShowing());
	}

	@DoNotInstrument
	@Implements(WebView.class)
	public static class CacheShadow extends ShadowWebView {
		/**
		 * The field is static, so the test reads it without reaching the shadow instance; it holds
		 * the includeDiskFiles argument of the last clearCache call.
		 */
		static boolean cleared;

		@Override
		@Implementation
		protected void clearCache(boolean includeDiskFiles) {
			cleared = includeDiskFiles;
		}
	}

	@Test
	@Config(shadows = CacheShadow.class)
	public void destroyDetachesAndTheCacheFlushes() {
		AbsoluteLayout layout = context.kdGetMainLayout();
		KDNativeWebWindow other = context.kdCreateWebWindow(6);
		window.realize(layout);
		other.realize(layout);
		window.destroy();
		idle(0);
		assertNull(view.getParent());
		assertTrue(web.wasDestroyCalled());
		// The main layout stays attached while a realized window remains; destroying the last one
		// detaches it.
		assertNotNull(layout.getParent());
		other.destroy();
		idle(0);
		assertNull(layout.getParent());

		context.kdWebWindowFlushCache();
		assertTrue(CacheShadow.cleared);
	}

	@Test
	public void vndLinkFallsBackToTheMobileYouTubePage() {
		// With checkActivities on, starting an activity that nothing resolves throws, so only
		// intents with a registered ResolveInfo open.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/watch?v=abc"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
		WebViewClient client = web.getWebViewClient();
		// Nothing resolves the vnd.youtube intent, so the link falls back to the mobile YouTube
		// page, which does resolve.
		assertTrue(client.shouldOverrideUrlLoading(view, "vnd.youtube:abc"));
		assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// An unresolved vnd link with no fallback goes to the engine, and the engine's default
		// answer, true, is returned.
		assertTrue(client.shouldOverrideUrlLoading(view, "vnd.other:abc"));
		assertEquals("[kdHandleUrlLoad(5, vnd.other:abc)]", Engine.calls.toString());
	}

	@Test
	public void runScriptQuotesTheScriptAndGivesUpAfterTwoSeconds() throws Exception {
		// Nothing answers the script here, so runScript returns null once its wait runs out.
		assertNull(window.runScript("a = 'x\\n'\nb"));
		// Each single quote becomes \', each backslash is doubled and the newline turns into a
		// space: a = 'x\n' with b on the next line becomes eval('a = \'x\\n\' b').
		assertEquals("javascript:try{KDWebWindow.onScriptResult(eval('a = \\'x\\\\n\\' b'));}catch(e){console.log(e);KDWebWindow.onScriptResult(null);}",
				web.getLastLoadedUrl());
	}

	@Test
	public void xpromoPageHoldsDrawingForASecond() {
		window.realize(context.kdGetMainLayout());
		window.loadUrl("file:///android_asset/xpromo/main.html");
		// At 100 ms in, a draw of the xpromo page does not yet make the view ready to show.
		idle(100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertFalse(view.isReadyToShow());
		// After another 1000 ms the next draw marks the page ready; reloading the same page keeps
		// it ready, and destroy clears it.
		idle(1000);
		view.draw(canvas);
		assertTrue(view.isReadyToShow());
		window.loadUrl("file:///android_asset/xpromo/main.html");
		view.draw(canvas);
		assertTrue(view.isReadyToShow());
		view.destroy();
		assertFalse(view.isReadyToShow());

		KDNativeWebWindow other = context.kdCreateWebWindow(6);
		other.realize(context.kdGetMainLayout());
		other.loadUrl("http://a/");
		idle(100);
		// Any other page becomes ready on its first draw.
		assertFalse(other.m_WebView.isReadyToShow());
		other.m_WebView.draw(canvas);
		assertTrue(other.m_WebView.isReadyToShow());
	}
}
