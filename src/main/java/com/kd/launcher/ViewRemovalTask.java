/*
 * Runnable that removes a view from its parent once the controller reports that parent ready, and
 * then clears the view's image. Until then it reposts itself every second on the controller's
 * handler. A view with no parent stops the retries without removing anything.
 */
package com.kd.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ViewRemovalTask implements Runnable {
	final NativeBaseActivity controller;
	final View view;
	
	ViewRemovalTask(final NativeBaseActivity controller, final View view) {
		this.controller = controller;
		this.view = view;
	}

	@Override
	public void run() {
		final ViewGroup viewGroup = (ViewGroup) view.getParent();
		
		if (viewGroup != null) {
			if (controller.checkReadyToShow(viewGroup)) {
				viewGroup.removeView(view);
				((ImageView) view).setImageDrawable(null);
			} else {
				controller.m_Handler.postDelayed(this, 1000);
			}
		}
	}
}
