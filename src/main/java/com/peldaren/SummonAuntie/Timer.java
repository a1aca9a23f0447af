/*
 * Repeating timer built on an Android Handler. start posts a delegate after the interval, and the
 * delegate runs the tick handler and then reposts itself. stop removes the pending post and clears
 * the tick handler, so a handler must be set again before the timer can tick after a stop.
 */
package com.peldaren.SummonAuntie;

import android.os.Handler;

public class Timer {
	
	private Handler handler;
	
	/**
	 * Delay in milliseconds, as passed to postDelayed. It is read again on every reschedule, so
	 * setInterval takes effect from the next tick.
	 */
	private int _interval;
	public int getInterval() {
		return this._interval;
	}
	public void setInterval(int delay) {
		this._interval = delay;
	}
	
	private boolean ticking;
	public boolean isTicking() {
		return this.ticking;
	}
	
	private Runnable _tickHandler;
	private Runnable delegate;
	
	public Timer(int interval) {
		this._interval = interval;
		// The Handler binds to the Looper of the constructing thread, so ticks run on that thread.
		handler = new Handler();
	}
	
	public Timer(int interval, Runnable onTickHandler) {
		this._interval = interval;
		this.setOnTickHandler(onTickHandler);
		handler = new Handler();
	}
	
	public void start(int interval, Runnable onTickHandler) {
		// The ticking flag stops a second start from posting a second, overlapping chain of ticks.
		if(!ticking) {
			this._interval = interval;
			this.setOnTickHandler(onTickHandler);
			handler.postDelayed(delegate, this._interval);
			this.ticking = true;
		}
	}
	
	public void start() {
		if(!ticking) {
			handler.postDelayed(delegate, this._interval);
			this.ticking = true;
		}
	}
	
	public void stop() {
		handler.removeCallbacks(delegate);
		this.ticking = false;
		this._tickHandler = null;
	}
	
	public void setOnTickHandler(Runnable onTickHandler) {
		// A null handler is ignored and leaves the previous handler and delegate in place.
		if(onTickHandler != null) {
			this._tickHandler = onTickHandler;
			
			// Runs the tick handler and reschedules itself until stopped
			delegate = new Runnable() {  
	            @Override
	            public void run() {
	            	if(_tickHandler != null) {
	            		_tickHandler.run();
	            		handler.postDelayed(delegate, _interval);
	            	}
	            }
	        };
		}
	}
}
