/*
 * Declares progress callbacks: begin, end, and progress with current and end counts.
 */
package com.selraria.exchange;

public interface IProgress
{

	public void begin();
	public void end();		
	public void progress(long current, long end);
	
}
