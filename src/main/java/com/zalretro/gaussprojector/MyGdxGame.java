/*
 * Loads the shared assets, shows the start settings screen, then switches to the main
 * Gaussprojector screen with the chosen texture size and window size. Render and resize calls go
 * to whichever screen is current. FPS changes go to the platform-supplied RuntimeConfigChanger.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

public class MyGdxGame extends ApplicationAdapter {
	public Screen currentScreen;

	/**
	 * Static so that changeFPSLimit can be called from anywhere; it is set only when this class is
	 * constructed.
	 */
	public static RuntimeConfigChanger configChanger;

	public StartSettingsChooser startSettingsChooser;

	public Gaussprojector gaussprojector;

	public MyGdxGame(RuntimeConfigChanger config) {
		configChanger = config;
	}

	public static void changeFPSLimit(int fps) {
		configChanger.setFPSLimit(fps);
	}

	@Override
	// runs before render and resize
	public void create() {
		Assets.loadBasicFiles();

		startSettingsChooser = new StartSettingsChooser(this);
		setScreen(startSettingsChooser);
	}

	@Override
	public void render() {
		// currentScreen is set in create, which runs before the first render.
		currentScreen.render(Gdx.graphics.getDeltaTime());
	}

	public void setScreen(Screen screen) {
		currentScreen = screen;
		currentScreen.show();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		currentScreen.resize(width, height);
	}

	// performs transition from StartSettingChooser screen to Gaussprojector screen
	public void startGaussprojector(int chosenTextureSize, int screenWidth, int screenHeight) {
		// Resizes the window before the main screen is built; false requests windowed mode.
		Gdx.graphics.setDisplayMode(screenWidth, screenHeight, false);
		gaussprojector = new Gaussprojector(chosenTextureSize);
		setScreen(gaussprojector);
		// There is no way back to the start screen.
		startSettingsChooser.dispose();
	}

}
