/*
 * Adapts the desktop LWJGL configuration to the game's runtime config interface, applying one FPS
 * cap to both the foreground and background limits.
 */
package com.zalretro.gaussprojector.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.zalretro.gaussprojector.RuntimeConfigChanger;

public class DesktopRuntimeConfigChanger implements RuntimeConfigChanger {

	LwjglApplicationConfiguration config;

	public DesktopRuntimeConfigChanger(LwjglApplicationConfiguration config) {
		this.config = config;
	}

	@Override
	public void setFPSLimit(int fps) {
		config.foregroundFPS = fps;
		config.backgroundFPS = fps;
	}

}
