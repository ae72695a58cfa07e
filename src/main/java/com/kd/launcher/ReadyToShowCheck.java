/*
 * Contract for an object that reports whether it is ready to be displayed.
 */
package com.kd.launcher;

interface ReadyToShowCheck {
	boolean isReadyToShow();
}
