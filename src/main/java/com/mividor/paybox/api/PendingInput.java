package com.mividor.paybox.api;

/**
 * Holds a pending input value and whether it is ready.
 */
public class PendingInput {

	// The text of the pending input
	public String text;

	// Is this input ready to be processed
	public boolean ready = true;

	/**
	 * Clear the text and mark the input as not ready
	 */
	public void reset() {

		// Reset all input values
		this.text = "";
		// A new instance starts as ready, and only this method clears that flag.
		this.ready = false;
	}
}
