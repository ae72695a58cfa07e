/*
 * Accepts readable files unless their parent directory is named Downloads or their path ends in
 * .origin. A readable directory is never accepted: it is passed to the activity's
 * removeOriginFiles instead, and a failure there is printed.
 */
package com.kd.launcher;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

final class DownloadFileFilter implements FileFilter {
	@Override
	public boolean accept(final File pathname) {
		boolean accept = false;

		if (pathname.canRead() && !pathname.getParentFile().getName().equals("Downloads")) {
			if (pathname.isDirectory()) {
				try {
					KDLauncherActivity.removeOriginFiles(pathname);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				accept = !pathname.getPath().endsWith(".origin");
			}
		}

		return accept;
	}
}
