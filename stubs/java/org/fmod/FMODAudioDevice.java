package org.fmod;

/**
 * Stand-in for the FMOD audio device of the FMOD Ex library (an outside engine, not rebuilt here):
 * it only keeps whether the game started the device ({@link #a()}) or stopped it ({@link #b()}).
 */
public class FMODAudioDevice {
	private boolean running;

	/** Starts the audio device. */
	public synchronized void a() {
		running = true;
		System.out.println("[fmod] audio device started");
	}

	/** Stops the audio device. */
	public synchronized void b() {
		running = false;
		System.out.println("[fmod] audio device stopped");
	}

	public synchronized boolean isRunning() {
		return running;
	}
}
