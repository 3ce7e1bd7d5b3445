/*
 * Checks that stopping a key throws IllegalStateException unless that key was started and has not
 * been stopped yet.
 */
package com.lanbelor.stopwatch;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class StopwatchTest {

	@Test
	public void stopOfAKeyNotRunningThrows() {
		assertThrows(IllegalStateException.class, () -> Stopwatch.stop("neverStarted"));

		Stopwatch.start("once");
		Stopwatch.stop("once");
		assertThrows(IllegalStateException.class, () -> Stopwatch.stop("once"));
	}

}
