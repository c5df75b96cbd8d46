/*
 * Checks how the main screen handles its panels: each view button opens and closes its own panel,
 * and the settings icon hides every panel and brings them back. After the window is enlarged and
 * restored, the stage must again be 800 wide and the buttons must still work.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class MainScreenTest {

	@Test
	public void eachViewButtonOpensAndClosesItsPanelAndTheSettingsIconHidesThemAlsoAfterAResize() {
		Gaussprojector g = main();
		// views and shows are parallel arrays: each view's panel is recognised by the text at the
		// same index.
		String[] views = {"Scene", "Basic\nSettings", "View\nSettings", "Displayed\nInfo", "List\nProjection",
			"Export\nTextures", "Camera\nRecord\nSettings", "Instant\nStream", "Animation", "Textures"};
		String[] shows = {"Demoscenes: ", "Eyedistance", "Colorization: ", "Displayed Debug-Info: ", "List file to project: ",
			"texture names: ", "Exportfile: ", "Stream server", "  animation time in seconds", "Select model base texture"};
		for (int i = 0; i < views.length; i++) {
			openView(views[i]);
			assertTrue(views[i], present(shows[i]));
			click(views[i]);
			assertFalse(views[i], present(shows[i]));
		}

		openView("Scene");
		click(icon(Assets.iconSettings));
		assertFalse(present("Demoscenes: ") || present("Textures"));
		click(icon(Assets.iconSettings));
		assertTrue(present("Demoscenes: "));

		// Resizes the window and restores it, letting three frames pass after each change before
		// the stage width is read.
		run(() -> Gdx.graphics.setDisplayMode(900, 540, false));
		frames(3);
		run(() -> Gdx.graphics.setDisplayMode(800, 480, false));
		frames(3);
		assertEquals(800, (int)onGL(() -> (int)g.userInterfaceController.stage.getWidth()));
		click("Basic\nSettings");
		assertTrue(present("Eyedistance"));
		click("Basic\nSettings");
		assertFalse(present("Eyedistance"));
	}
}
