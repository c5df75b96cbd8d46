/*
 * Sets up the desktop window (title, icon, 800x480, GL 3.0, vsync off) and starts the game,
 * passing it a config changer that wraps the same configuration object.
 */
package com.zalretro.gaussprojector.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.zalretro.gaussprojector.MyGdxGame;

public class DesktopLauncher {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Gaussprojector";
		config.addIcon("data/window_icon.png", Files.FileType.Local);

		config.width = 800;
		config.height = 480;

		config.useGL30 = true;
		config.vSyncEnabled = false;

		// The changer keeps this exact config instance, so FPS limits it sets later write into the
		// object the LwjglApplication was started with.
		DesktopRuntimeConfigChanger configChanger = new DesktopRuntimeConfigChanger(config);
		new LwjglApplication(new MyGdxGame(configChanger), config);
	}
}
