/*
 * Splash activity that checks the files listed in the fsExtra.manifest asset and either starts the
 * game activity at once or stays up to show download progress. onCreate deletes leftover files and
 * runs checkFiles. When files are missing, it passes c.a a PendingIntent that reopens this
 * activity, and a non-zero result builds the overlay, dialogs and clientStub. Downloader callbacks
 * then arrive through the three a overloads, and the state handled by case 5 calls launchGame.
 */
package com.kd.launcher;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

public class KDLauncherActivity extends SplashActivity implements com.android.vending.expansion.downloader.o {
	private com.android.vending.expansion.downloader.r clientStub;
	com.android.vending.expansion.downloader.p remoteService;

	/**
	 * Deletes each file matching DownloadFileFilter that has a sibling with ".origin" appended,
	 * along with that sibling; main.obb goes only if main.obb.origin exists. A null listing
	 * returns with no change.
	 */
	static void removeOriginFiles(File dir) throws IOException {
		File[] originFiles = dir.listFiles(new DownloadFileFilter());
		if (originFiles == null)
			return;

		for (File originFile : originFiles) {
			File origin = new File(originFile.getPath() + ".origin");
			if (origin.exists()) {
				originFile.delete();
				origin.delete();
			}
		}
	}

	private Collection<AssetDescriptor> fileEntries = new HashSet<AssetDescriptor>();

	/**
	 * Returns true only when every entry passes l.a with its name and size. If the manifest cannot
	 * be opened or parsed, the entries read so far are checked, so a missing manifest leaves the
	 * set empty and gives true.
	 */
	boolean checkFiles() {
		try {
			Reader r = new InputStreamReader(getAssets().open("fsExtra.manifest"));
			parseManifest(fileEntries, r);
			r.close();
		} catch (Exception e) {
			System.err.println(e);
		}

		for (AssetDescriptor entry : fileEntries) {
			if (!com.android.vending.expansion.downloader.l.a(this, entry.file.toString(), entry.size, false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each trimmed line is split at its first '/'. The name is the text after it, and the size is
	 * the text before it minus its last character: for "1024 /main.obb", pos is 5, the name is
	 * "main.obb" and the size is "1024". A line without '/', a blank one included, gives pos -1
	 * and substring throws, which ends the parse.
	 */
	static void parseManifest(Collection<AssetDescriptor> entries, Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			int pos = line.indexOf('/');
			String name = line.substring(pos + 1);
			String sizeStr = line.substring(0, pos - 1);

			AssetDescriptor entry = new AssetDescriptor();
			entry.size = Long.parseLong(sizeStr);
			entry.file = new File(name);
			Log.i("g5launcher", entry.toString());
			entries.add(entry);
		}
	}

	private int currentState;

	private void setState(int newState) {
		if (currentState != newState) {
			currentState = newState;
			statusText.setText(com.android.vending.expansion.downloader.l.a(newState));
		}
	}

	private ProgressBar progressBar;
	private TextView statusText;
	private AlertDialog cellularDialog;
	private AlertDialog wifiDialog;

	/**
	 * Must run before any downloader callback, since a(int) and a(DownloadProgressInfo) use the
	 * views and dialogs built here, and it creates clientStub.
	 */
	private void setupViews() {
		clientStub = com.android.vending.expansion.downloader.c.a(this, KDDownloadService.class);

		AbsoluteLayout overlayLayout = getOverlayLayout();
		overlayLayout.setBackgroundColor(0xA0000000);
		DisplayMetrics dm = getDisplayMetrics();

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// At 1280x720 and 240 dpi the bar is 640 wide and 16 high, at x 320 and y 606 (576 + 30).
		// The height divides by 80 before scaling, so at 320 dpi it is 16 * 320 / 240 = 21.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(dm.widthPixels / 2, dm.widthPixels / 80
				* dm.densityDpi / 240, dm.widthPixels / 4, dm.heightPixels * 4 / 5 + 30 * dm.densityDpi / 240));
		progressBar.setMax(1000);
		overlayLayout.addView(progressBar);

		statusText = new TextView(this);
		statusText.setLayoutParams(new AbsoluteLayout.LayoutParams(dm.widthPixels * 2 / 3, 100 * dm.densityDpi / 240,
				dm.widthPixels / 6, dm.heightPixels * 4 / 5 - 75 * dm.densityDpi / 240));
		statusText.setTextColor(0xffffffff);
		statusText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
		statusText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		overlayLayout.addView(statusText);

		cellularDialog = new AlertDialog.Builder(this).create();
		cellularDialog.setCanceledOnTouchOutside(false);
		cellularDialog.setMessage(getString(DownloadStatusIds.text_paused_cellular));
		cellularDialog.setOnCancelListener(new OnCancelFinishListener(this));
		cellularDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(DownloadStatusIds.text_button_resume_cellular), new RetryDownloadListener(this));
		cellularDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(DownloadStatusIds.text_button_wifi_settings), new WifiSettingsListener(this));

		wifiDialog = new AlertDialog.Builder(this).create();
		wifiDialog.setCanceledOnTouchOutside(false);
		wifiDialog.setOnCancelListener(new OnCancelExitListener(this));
		wifiDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), new FinishClickListener(
				this));
	}

	private void launchGame() {
		Intent intent = new Intent();
		intent.setClassName(this, getMetaData("KD_LAUNCH_EXE"));
		intent.putExtra("KD_LAUNCH_DATAPATH", getExternalDataDir());
		// Each putExtra overwrites the same key, so with several entries only the one iterated
		// last (HashSet order) is passed; with no entries KD_OBB_PATH is not set.
		for (AssetDescriptor entry : fileEntries) {
			String path = new File(new File(com.android.vending.expansion.downloader.l.a(this)), entry.file.toString())
					.getAbsolutePath();
			intent.putExtra("KD_OBB_PATH", path);
		}
		handler.postDelayed(new StartActivityTask(this, intent), getMetaDataInt("KD_LAUNCH_DELAY"));
	}

	/**
	 * The switch sets at most one of the overlay, cellular dialog and wifi dialog on; the code
	 * after it only shows or hides what differs from the current screen.
	 */
	@Override
	public void a(int newState) {
		setState(newState);

		boolean showProgress = false;
		boolean showCellularDialog = false;
		boolean showWifi = false;
		boolean indeterminate = true;
		String msg = getString(com.android.vending.expansion.downloader.l.a(newState));
		Log.i("g5launcher", msg);
		switch (newState) {
		case 1:
			showProgress = true;
			break;

		case 2:
		case 3:
			showProgress = true;
			break;

		case 4:
			showProgress = true;
			indeterminate = false;
			break;

		case 5:
			launchGame();
			return;

		case 7:
			showProgress = true;
			indeterminate = false;
			break;

		case 8:
		case 9:
			showCellularDialog = true;
			indeterminate = false;
			break;

		case 10:
		case 12:
			showProgress = true;
			indeterminate = false;
			break;

		case 13:
		case 14:
		case 16:
		case 17:
			showWifi = true;
			indeterminate = false;
			break;

		default:
			showProgress = true;
			break;
		}

		int overlayVisibility = showProgress ? View.VISIBLE : View.GONE;
		if (getOverlayLayout().getVisibility() != overlayVisibility)
			getOverlayLayout().setVisibility(overlayVisibility);

		if (cellularDialog.isShowing() != showCellularDialog) {
			try {
				if (showCellularDialog)
					cellularDialog.show();
				else
					cellularDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (wifiDialog.isShowing() != showWifi) {
			try {
				if (showWifi) {
					// The message is set only when the dialog goes from hidden to shown, so moving
					// between states 13, 14, 16 and 17 while it is visible keeps the old text.
					wifiDialog.setMessage(msg);
					wifiDialog.show();
				} else {
					wifiDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		progressBar.setIndeterminate(indeterminate);
	}

	@Override
	public void a(Messenger m) {
		remoteService = com.android.vending.expansion.downloader.h.a(m);
		remoteService.a(clientStub.a());
		remoteService.c();
	}

	@Override
	public void a(DownloadProgressInfo progress) {
		// Both long fields are shifted right by 8 (divided by 256) before the int cast so large
		// values fit: 2^31 becomes 2^23. This replaces the max of 1000 set in setupViews.
		progressBar.setMax((int) (progress.a >> 8));
		progressBar.setProgress((int) (progress.b >> 8));
	}

	@Override
	public void onBackPressed() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(getString(DownloadStatusIds.text_close));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(DownloadStatusIds.text_button_yes),
				new DismissFinishListener(this));
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(DownloadStatusIds.text_button_no),
				new DismissFinishPauseListener(this));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(DownloadStatusIds.text_button_cancel),
				new DismissListener(this));
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			removeOriginFiles(getExternalDataDir());
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!checkFiles()) {
			try {
				Intent notifierIntent = getIntent();
				Intent intent = new Intent(this, getClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(notifierIntent.getAction());
				if (notifierIntent.getCategories() != null)
					for (String category : notifierIntent.getCategories())
						intent.addCategory(category);
				int startResult = com.android.vending.expansion.downloader.c.a(this,
						PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
						KDDownloadService.class);

				// Zero falls through to launchGame; any other value builds the download UI and
				// returns, leaving the launch to the state callback. A NameNotFoundException also
				// falls through to launchGame.
				if (0 == startResult) {
					// launch the game - no download needed
				} else {
					setupViews();
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("g5launcher", "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		}

		launchGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// clientStub stays null when onCreate launched the game directly, since only setupViews
		// creates it.
		if (null != clientStub)
			clientStub.a(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (null != clientStub)
			clientStub.b(this);
		super.onStop();
	}

}
