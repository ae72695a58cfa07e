/*
 * Three-way result: YES, NO, or MAYBE, which is declared first so its ordinal is 0.
 */
package com.kd.launcher;

enum Decision
{
    MAYBE, YES, NO

}
