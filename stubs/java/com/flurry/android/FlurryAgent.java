package com.flurry.android;

/**
 * Stand-in for the Flurry analytics agent: the game only hands this class to the native engine
 * (KDNativeContext.kdGetFlurryAgentClass), so it has no members.
 */
public final class FlurryAgent {
}
