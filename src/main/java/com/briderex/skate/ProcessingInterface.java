/*
 * A unit of work queued for the GL thread, which calls process before stepping the next frame.
 */
package com.briderex.skate;

public interface ProcessingInterface
{
	public void process();
}
