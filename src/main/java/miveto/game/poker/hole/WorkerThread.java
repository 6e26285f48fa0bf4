package miveto.game.poker.hole;

abstract class WorkerThread implements Runnable {
	public static final int IDLE = 0;
	public final RuntimeException closeException = new IllegalStateException("closing");
	public final RuntimeException invalidRequestException = new IllegalArgumentException("invalid request");
	public static final int SLEEP_MILLIS = 100;
	
	private boolean paused, closing;
	protected int lastCode, lastArg;
	private int pendingCode, pendingArg;
	private Thread thread;
	protected boolean stopAfterExit;
	
	protected WorkerThread() {
	}
	
	protected void waitWhilePaused() {
		try {
			if (closing) throw closeException;
			while (paused) {
				try { Thread.sleep(SLEEP_MILLIS); }
				catch (Throwable e) { throw new IllegalStateException(e.toString()); }
			}
			if (closing) throw closeException;
		}
		catch (RuntimeException e) {
			// Clearing closing as it is thrown is what ends the busy wait in stop, so each close
			// request is consumed once, and one that comes after the last check waits for the next.
			paused = closing = false;
			throw e;
		}
	}
	
	public void stop(boolean stopAfterExit) {
		closing = true; paused = false;
		this.stopAfterExit = stopAfterExit;
		Thread worker = thread; // run() clears the field when it ends
		if (worker != null) {
			synchronized (worker) {
				worker.notify();
			}
			//wait until the worker has seen the close request, or has ended without it
			for (;;) {
				if (closing && thread != null) Thread.yield();
				else {
					// Waits further until the finally block in run has cleared the thread field.
					if (stopAfterExit) {
						while (thread != null) Thread.yield();
					}
					break;
				}
			}
		}
	}
	
	protected abstract void onFinish();
	
	protected abstract void onRun();
	
	protected abstract void onStart();

	public void pause() {
		paused = true;
	}
	
	public synchronized void submit(int code, int arg) {
		// Code 0 means no request in awaitInput, so IDLE is never queued.
		Thread worker = thread; // run() clears the field when it ends
		if ((worker == null) || (code == IDLE)) return;
		synchronized (worker) {
			pendingCode = code;
			pendingArg = arg;
			worker.notify();
			try {
				// Blocks until awaitInput takes the request and notifies back, or the thread ends.
				if (thread == worker) worker.wait();
			}
			catch (Throwable e) { throw new IllegalStateException(e.toString()); }
		}
	}

	public void resume() {
		paused = false;
	}
	
	public synchronized void start() {
		stopAfterExit = paused = closing = false;
		pendingCode = IDLE; // a request that the last run never took
		onStart();
		thread = new Thread(this);
		thread.start();
	}
	
	protected boolean awaitInput(int timeout) {
		synchronized (thread) {
			waitWhilePaused();
			try {
				if (pendingCode == 0) {
					try {
						thread.wait(timeout);
					}
					catch (Throwable e) {
						throw new IllegalStateException(e.toString());
					}
				}
				waitWhilePaused();
				lastCode = pendingCode;
				lastArg = pendingArg;
				pendingCode = pendingArg = 0;
				// False when the timeout passed with no request.
				return lastCode != 0;
			}
			finally {
				thread.notify();
			}
		}
	}
	
	public void run() {
		try {
			onRun();
		}
		catch (RuntimeException e) {
			// Compared by identity: only this instance's close exception counts as a normal
			// shutdown.
			if (e != closeException) {
				e.printStackTrace();
				throw e;
			}
		}
		finally {
			stopAfterExit = paused = closing = false;
			synchronized (thread) {
				thread = null;
			}
			onFinish();
		}
	}

}
