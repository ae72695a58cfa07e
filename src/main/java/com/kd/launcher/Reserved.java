/*
 * Declares an empty public final class with no fields or methods.
 */
package com.kd.launcher;

public final class Reserved {
}
