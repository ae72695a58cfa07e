/*
 * Dialog that holds a web view with JavaScript enabled and a loading spinner centred over it, with
 * its window sized from RunnableDispatcher's layout params. Its title follows the page title
 * through the chrome client, and it tries to add a close icon to the title bar. The web view is
 * created only in onCreate, so dismiss, which destroys it, depends on onCreate having run first.
 */
package com.kd.launcher;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class WebDialog extends Dialog {
	WebView webView;
	
	public WebDialog(final Context context) {
		super(context);
	}
	
	@Override
    public void dismiss() {
		super.dismiss();
		// Destroyed after super.dismiss(), so the window is already closed when the view is torn
		// down.
		webView.destroy();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Placeholder title shown until the chrome client reports the page's own title.
		setTitle("Loading...");

		final ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		
		webView = new DialogWebView(this, getContext());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new ProgressWebViewClient(this, progressBar));
		webView.setWebChromeClient(new TitleWebChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Web storage goes in the parent directory of the app's database path for web, which is
		// the app's databases directory.
		webView.getSettings().setDatabasePath(getContext().getDatabasePath("web").getParent());

		final FrameLayout frameLayout = new FrameLayout(getContext());
		frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frameLayout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Only its width and height are used, to size the window once super.onCreate has run.
		final ViewGroup.LayoutParams screenSize = RunnableDispatcher.createLayoutParams(getContext());

		// The content view is set before super.onCreate, and the window flags and size are applied
		// after it.
		setContentView(frameLayout);
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setLayout(screenSize.width, screenSize.height);

		try {
			final TextView title = getWindow().findViewById(android.R.id.title);
			// Relies on the platform title layout and uses the title's grandparent as the
			// container for the close icon. Any failure, such as a missing title view, is printed
			// and leaves the dialog without the icon.
			final ViewGroup titleViews = (ViewGroup) title.getParent().getParent();
			// Makes the title bar two text lines tall; e.g. a 20 px line height gives 40 px.
			final int height = 2 * title.getLineHeight();
			title.setMinimumHeight(height);
			title.setHeight(height);

			final ImageView close = new ImageView(getContext());
			close.setOnClickListener(new CloseClickListener(this));
			close.setImageDrawable(RunnableDispatcher.loadDrawable(getContext(), "close"));
			// Centres the icon in a square of the title height; e.g. a height of 40 and an icon 24
			// px wide give 8 px of padding on each side.
			int padding = (height - close.getDrawable().getIntrinsicWidth()) / 2;
			close.setPadding(padding, padding, padding, padding);
			titleViews.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
