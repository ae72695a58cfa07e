package com.fiksu.asotracking;

/**
 * Stand-in for the Fiksu tracking manager: the game only hands this class to the native engine
 * (KDNativeContext.kdGetFiksuAgentClass), so it has no members.
 */
public final class FiksuTrackingManager {
}
