/*
 * Platform hook that lets shared code change the frame-rate limit at runtime.
 */
package com.zalretro.gaussprojector;

public interface RuntimeConfigChanger {
	void setFPSLimit(int fps);
}
