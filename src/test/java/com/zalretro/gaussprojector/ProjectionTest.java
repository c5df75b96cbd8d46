/*
 * Tests the projection of attention onto the basic demo scene: where the volume lets attention
 * land, where one or two eyes are placed, the Basic, View, Displayed Info and Export settings,
 * camera dragging and linkage, and the legend's time labels. Every test starts from
 * basicSceneAtTheBaseSize, which shows the scene from (0, 0, 10) along -z with base volume size
 * 0.25. The static helpers here are shared with AnimationTest and RecordingTest. Attention is read
 * from each model's texture, so the constants below name spots by texture coordinates, not world
 * positions.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.zalretro.gles2.extensions.GaussModel;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class ProjectionTest {

	// texture coordinates of the basic scene (data/demoscenes/basic/basic.obj)
	static final float[] CUBE_FRONT_CENTRE = {1 / 6f, 0.25f};
	/**
	 * A point near the left edge of the same front face as CUBE_FRONT_CENTRE, where less attention
	 * should land than at the centre.
	 */
	static final float[] CUBE_FRONT_EDGE = {0.03f, 0.25f};
	static final float[] CUBE_BACK_CENTRE = {0.5f, 0.25f};
	static final float[] WALL_BEHIND_CUBE = {0.5f, 0.18f}; // (0, 0, -3)
	static final float[] WALL_BESIDE_CUBE = {0.788f, 0.18f}; // (3, 0, -3)

	Gaussprojector g;

	/**
	 * Every test relies on base size 0.25 and an 800 x 480 window, so tests that change either set
	 * it back.
	 */
	@Before
	public void basicSceneAtTheBaseSize() {
		g = basicSceneSeenFromTheFront();
		run(() -> g.baseGaussVolumeSize = 0.25f);
	}

	/** The basic scene alone, seen from (0, 0, 10) along -z. */
	static Gaussprojector basicSceneSeenFromTheFront() {
		// Unloading first leaves the basic scene's models as the only ones, which the loops over
		// g.models depend on.
		unload();
		load("data/demoscenes/basic/basic.obj", false, false);
		lookFrom(0, 0, 10, 0, 0, -1);
		return main();
	}

	/**
	 * Always resets up to +y and calls update, so the camera's matrices follow the new position
	 * and direction.
	 */
	static void lookFrom(float x, float y, float z, float dx, float dy, float dz) {
		Gaussprojector g = main();
		run(() -> {
			g.viewCamera.position.set(x, y, z);
			g.viewCamera.direction.set(dx, dy, dz);
			g.viewCamera.up.set(0, 1, 0);
			g.viewCamera.update();
		});
	}

	/** Projection on with the E key for a few frames, then off again. */
	static void project() {
		// E toggles projection, so the two presses must stay paired, or projection is left running
		// into the next test.
		key(Input.Keys.E);
		frames(4);
		key(Input.Keys.E);
	}

	/**
	 * Reads the attention of the named model at a texture-coordinate pair such as
	 * CUBE_FRONT_CENTRE.
	 */
	float at(String model, float[] uv) {
		return TestApp.at(attention(model(model)), uv[0], uv[1]);
	}

	@Test
	public void bothAttentionPathsAddMostAtTheCentreOnlyWhereTheEyesSeeAFacingSurfaceInsideTheVolume() {
		openView("Basic\nSettings");
		Button geometryPath = find("  use geometry-shader backface culling");
		for (boolean geometry : new boolean[] {true, false}) {
			openView("Basic\nSettings");
			check(geometryPath, geometry);
			assertEquals(geometry, onGL(() -> g.geometryShaderSolutionActive));
			ScenesTest.clearColorization();
			lookFrom(0, 0, 10, 0, 0, -1);
			project();
			assertTrue(onGL(() -> g.viewPointIsValid));
			assertEquals(1f, onGL(() -> g.viewPoint.z), 0.01f);
			// The volume grows with distance: the eye at z = 10 is 9 away from the view point at z
			// = 1, and 9 times base 0.25 gives 2.25.
			assertEquals(9 * 0.25f, onGL(() -> g.gaussVolumeSize), 0.01f);
			float centre = at("Cube", CUBE_FRONT_CENTRE);
			// Each valid projection adds at most 1 to a texel, so no value can exceed
			// numValidProjections.
			assertTrue("one projection adds at most 1", centre > 0 && centre <= onGL(() -> g.numValidProjections) + 1e-4f);
			assertTrue("most at the centre", at("Cube", CUBE_FRONT_EDGE) < centre);
			assertEquals("outside the volume", 0f, at("Backwall", WALL_BESIDE_CUBE), 0f);
			float max = 0;
			for (GaussModel model : g.models)
				for (float value : attention(model))
					max = Math.max(max, value);
			// totalScl is the reciprocal of the largest attention across all models, so that
			// maximum displays as 1.
			assertEquals("the maximum sets the normalisation", max, onGL(() -> g.maxColorValue), 1e-4f);
			assertEquals(1 / max, onGL(() -> g.totalScl), 1e-4f);

			// With base 1 the volume is 9, large enough to reach the wall beside the cube, yet the
			// cube still hides the wall behind it.
			run(() -> g.baseGaussVolumeSize = 1f);
			ScenesTest.clearColorization();
			project();
			assertTrue("seen inside the volume", at("Backwall", WALL_BESIDE_CUBE) > 0);
			assertEquals("hidden behind the cube", 0f, at("Backwall", WALL_BEHIND_CUBE), 0f);

			run(() -> g.baseGaussVolumeSize = 0.25f);
			ScenesTest.clearColorization();
			// From behind, the cube's back face is seen, while the back wall faces away and
			// receives nothing.
			lookFrom(0, 0, -10, 0, 0, 1);
			project();
			assertTrue(at("Cube", CUBE_BACK_CENTRE) > 0);
			assertEquals("the wall faces away", 0f, at("Backwall", WALL_BEHIND_CUBE), 0f);
		}
		openView("Basic\nSettings");
		check(geometryPath, true);
	}

	@Test
	public void theEyeIconProjectsAndAMissAddsNothingAndTheArrowKeysChangeTheBaseSize() {
		ScenesTest.clearColorization();
		lookFrom(0, 0, 10, 0, 0, 1);
		Button eye = icon(Assets.iconProject);
		click(eye);
		assertTrue(onGL(() -> Gaussprojector.projectionActive));
		frames(3);
		click(eye);
		assertFalse(onGL(() -> Gaussprojector.projectionActive));
		assertFalse(onGL(() -> g.viewPointIsValid));
		assertTrue(onGL(() -> g.numTotalProjections) > 0);
		assertEquals(0, (int)onGL(() -> g.numValidProjections));
		for (GaussModel model : g.models)
			assertEquals(0f, sum(attention(model)), 0f);

		// Starting from 0.25, UP, RIGHT, RIGHT and LEFT together add 0.011, and DOWN then takes
		// away 0.01.
		key(Input.Keys.UP);
		key(Input.Keys.RIGHT);
		key(Input.Keys.RIGHT);
		key(Input.Keys.LEFT);
		assertEquals(0.261f, onGL(() -> g.baseGaussVolumeSize), 1e-5f);
		key(Input.Keys.DOWN);
		assertEquals(0.251f, onGL(() -> g.baseGaussVolumeSize), 1e-5f);
	}

	@Test
	public void oneEyeProjectsFromTheCameraAndTwoEyesFromEitherSideLookingAtThePoint() {
		openView("Basic\nSettings");
		click("  one eye");
		assertFalse(onGL(() -> g.twoEyeProjection));
		ScenesTest.clearColorization();
		project();
		assertTrue(at("Cube", CUBE_FRONT_CENTRE) > 0);
		// With one eye, the left eye sits at the camera position (0, 0, 10).
		assertEquals(0f, onGL(() -> g.leftEyePosition.dst(0, 0, 10)), 1e-4f);

		openView("Basic\nSettings");
		click("  two eyes");
		assertTrue(onGL(() -> g.twoEyeProjection));
		ScenesTest.clearColorization();
		project();
		assertTrue(at("Cube", CUBE_FRONT_CENTRE) > 0);
		// The two eyes sit 0.3 to either side of the camera, half of the eye distance 0.6 that
		// Basic Settings shows by default, and the right eye's direction points at the view point.
		assertEquals(0f, onGL(() -> g.leftEyePosition.dst(-0.3f, 0, 10)), 1e-4f);
		assertEquals(0f, onGL(() -> g.rightEyePosition.dst(0.3f, 0, 10)), 1e-4f);
		assertEquals(0f, onGL(() -> g.rightEyeCameraDirection.dst(g.viewPoint.cpy().sub(0.3f, 0, 10).nor())), 1e-4f);

		// Projects at 800 x 480 and at 1000 x 600 with base 1. Dividing by the valid projection
		// count removes the effect of how many frames each run took, so the two values must match.
		run(() -> g.baseGaussVolumeSize = 1f);
		float[] perProjection = new float[2];
		for (int i = 0; i < 2; i++) {
			int width = i == 0 ? 800 : 1000, height = i == 0 ? 480 : 600;
			run(() -> Gdx.graphics.setDisplayMode(width, height, false));
			ScenesTest.clearColorization();
			project();
			perProjection[i] = at("Backwall", WALL_BESIDE_CUBE) / onGL(() -> g.numValidProjections);
		}
		// Restores the window size that every other test assumes.
		run(() -> Gdx.graphics.setDisplayMode(800, 480, false));
		assertEquals("a resized window projects as before", perProjection[0], perProjection[1], 1e-4f);
	}

	@Test
	public void basicSettingsApplyAllThreeValuesOrNoneAndSetTheFpsLimit() throws Exception {
		openView("Basic\nSettings");
		TextArea size = textArea(0), eyes = textArea(1), fov = textArea(2), fps = textArea(3);
		// The eye field holds the full distance, so typing 1.0 stores 0.5 as halfEyeDistance.
		type(size, "0.5");
		type(eyes, "1.0");
		type(fov, "60");
		type(fps, "30");
		click("Apply");
		assertEquals(0.5f, onGL(() -> g.baseGaussVolumeSize), 0f);
		assertEquals(0.5f, onGL(() -> g.halfEyeDistance), 0f);
		assertEquals(60f, onGL(() -> g.camera.fieldOfView), 0f);
		// The frame-rate limit is read from the LWJGL configuration held in configChanger's
		// private field config.
		Field config = MyGdxGame.configChanger.getClass().getDeclaredField("config");
		config.setAccessible(true);
		LwjglApplicationConfiguration settings = (LwjglApplicationConfiguration)config.get(MyGdxGame.configChanger);
		assertEquals(30, settings.foregroundFPS);

		type(size, "0.3");
		type(eyes, "0.8");
		// An unparsable field of view makes Apply reject the size and eye distance as well.
		type(fov, "wide");
		click("Apply");
		assertEquals("none is applied", 0.5f, onGL(() -> g.baseGaussVolumeSize), 0f);
		assertEquals(0.5f, onGL(() -> g.halfEyeDistance), 0f);
		assertEquals("0.25", onGL(() -> size.getText()));
		assertEquals("0.6", onGL(() -> eyes.getText()));

		// Restores the default size, eye distance and field of view before the fps options are
		// tested.
		type(size, "0.25");
		type(eyes, "0.6");
		type(fov, "45");
		// No limit sets both the foreground and background rates to 0, which LWJGL's configuration
		// treats as no frame cap.
		click(" no limit");
		click("Apply");
		assertEquals(0, settings.foregroundFPS);
		assertEquals(0, settings.backgroundFPS);
		click(" limited to");
		type(fps, "60");
		click("Apply");
		assertEquals(60, settings.foregroundFPS);
	}

	@Test
	public void viewSettingsChooseTheDisplayAndTheRampThatTheLegendMatches() {
		ScenesTest.clearColorization();
		project();
		// (400, 240) is the centre of the 800 x 480 window, where the cube's front lies; the
		// legend sample sits a quarter of the way up its ramp.
		int centreX = 400, centreY = 240, legendX = 200 + 50, legendY = 15;
		openView("Displayed\nInfo");
		check(find(" show gauss volume"), false);
		check(icon(Assets.iconSettings), false);
		assertColor("heatmap red at the maximum", 0xff0000, pixel(centreX, centreY));
		assertColor("heatmap legend cyan at a quarter", 0x00ffff, pixel(legendX, legendY));

		openView("View\nSettings");
		click("Blue-Green-Red");
		assertEquals(1, (int)onGL(() -> g.colorRampMode));
		assertColor("blue-green-red legend at a quarter", 0x008080, pixel(legendX, legendY));
		click("Enlighten");
		assertEquals(2, (int)onGL(() -> g.colorRampMode));
		assertColor("enlighten legend at a quarter", 0x404040, pixel(legendX, legendY));

		// With the heatmap turned off only the object texture shows. With only the Enlighten
		// heatmap on, the maximum shows as white and must differ from the texture-only pixel.
		click(" display heatmap-texture color");
		assertFalse(onGL(() -> g.displayHeatmapTexture));
		check(icon(Assets.iconSettings), false);
		int textureOnly = pixel(centreX, centreY);
		openView("View\nSettings");
		click(" display object-texture color");
		click(" display heatmap-texture color");
		assertFalse(onGL(() -> g.displayColorTexture));
		check(icon(Assets.iconSettings), false);
		assertColor("enlighten alone shows the attention as grey", 0xffffff, pixel(centreX, centreY));
		assertNotEquals(textureOnly, pixel(centreX, centreY));
		openView("View\nSettings");
		click(" display object-texture color");
		click("Heatmap");
		// Puts back the Heatmap ramp and the gauss volume overlay for later tests.
		openView("Displayed\nInfo");
		check(find(" show gauss volume"), true);
		openView("View\nSettings");

		click(" nearest");
		assertFalse(onGL(() -> g.displayFilteringLinear));
		click(" linear");
		assertTrue(onGL(() -> g.displayFilteringLinear));

		TextArea alpha = textArea(0);
		// 0.4 is applied as typed. 1.5 is out of range and "half" does not parse; both leave the
		// alpha at 1 and rewrite the field to "1.0".
		for (String text : new String[] {"0.4", "1.5", "half"}) {
			type(alpha, text);
			click("apply");
			assertEquals(text, text.equals("0.4") ? 0.4f : 1f, onGL(() -> g.heatmapOverlayAlpha), 0f);
			assertEquals(text.equals("0.4") ? "0.4" : "1.0", onGL(() -> alpha.getText()));
		}
	}

	/**
	 * Compares the three low bytes of the two colours one at a time, each within 24 of 255, so
	 * small filtering and blending differences still match.
	 */
	static void assertColor(String what, int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(what + String.format(": %06x", actual), expected >> shift & 0xff, actual >> shift & 0xff, 24);
	}

	@Test
	public void theLegendLabelsGiveSecondsOrMinutesOfAttention() {
		// Values count projections at pps per second. 1.5 × pps shows as 1.5s and 60 seconds still
		// shows in seconds, while 90 × pps is 90 seconds and shows as 1.5m.
		int pps = Gaussprojector.pps;
		assertEquals("1.5s", g.renderDebugInfos.computeTimeString(1.5f * pps));
		assertEquals("60.0s", g.renderDebugInfos.computeTimeString(60f * pps));
		assertEquals("1.5m", g.renderDebugInfos.computeTimeString(90f * pps));
	}

	@Test
	public void displayedInfoBoxesShowAndHideEachOverlay() {
		openView("Displayed\nInfo");
		String[] boxes = {" show gauss volume", " show FPS", " show projection info", " show shadowmap", " show axis",
			" show colorramp", " show bounding volumes", " show eyes"};
		// A click may flip only the flag at its box's own index, so boxes and flags() must list
		// the overlays in the same order; a second click must restore the flag.
		for (int box = 0; box < boxes.length; box++) {
			boolean[] before = flags();
			click(boxes[box]);
			boolean[] after = flags();
			for (int i = 0; i < before.length; i++)
				assertEquals(boxes[box] + " changes its own overlay only", i == box, before[i] != after[i]);
			click(boxes[box]);
			assertEquals(before[box], flags()[box]);
		}
	}

	boolean[] flags() {
		return onGL(() -> new boolean[] {g.debugActive, g.fpsDisplayed, g.projectionInfoDisplayed, g.shadowMapDisplayed,
			g.axisDisplayed, g.colorRampDisplayed, g.boundingVolumesDisplayed, g.displayEyes});
	}

	@Test
	public void draggingAndScrollingMoveTheViewAndTheLinkageDecidesWhichCameraFollows() {
		float before = onGL(() -> g.viewCamera.position.z);
		run(() -> Gdx.input.getInputProcessor().scrolled(3));
		frames(1);
		assertTrue(onGL(() -> g.viewCamera.position.z) > before);
		run(() -> {
			Gdx.input.getInputProcessor().touchDown(200, 300, 0, Input.Buttons.LEFT);
			Gdx.input.getInputProcessor().touchDragged(260, 300, 0);
			Gdx.input.getInputProcessor().touchUp(260, 300, 0, Input.Buttons.LEFT);
		});
		frames(1);
		assertNotEquals(0f, onGL(() -> g.viewCamera.position.x), 0.01f);
		assertEquals("linked projection to view", 0f, onGL(() -> g.camera.position.dst(g.viewCamera.position)), 1e-4f);

		openView("Instant\nStream");
		SelectBox<String> linkage = all(SelectBox.class).get(0);
		// In the linkage box, index 2 is Unlinked, 1 links the view to the projection and 0 links
		// the projection to the view; the test ends back on 0.
		run(() -> linkage.setSelectedIndex(2));
		assertEquals(Gaussprojector.CameraLinkingMode.Unlinked, onGL(() -> g.currentLinkingMode));
		lookFrom(5, 0, 10, 0, 0, -1);
		frames(2);
		assertTrue(onGL(() -> g.camera.position.dst(g.viewCamera.position)) > 1);

		run(() -> linkage.setSelectedIndex(1));
		assertEquals(Gaussprojector.CameraLinkingMode.LinkViewToProj, onGL(() -> g.currentLinkingMode));
		run(() -> g.camera.position.set(1, 2, 12));
		frames(2);
		assertEquals("view follows projection", 0f, onGL(() -> g.viewCamera.position.dst(1, 2, 12)), 1e-4f);
		run(() -> linkage.setSelectedIndex(0));
		assertEquals(Gaussprojector.CameraLinkingMode.LinkProjToView, onGL(() -> g.currentLinkingMode));
	}

	@Test
	public void exportWritesOnePngPerModelColouredByTheRampWithTheGlobalAlpha() throws Exception {
		ScenesTest.clearColorization();
		project();
		File dir = Files.createTempDirectory("heatmaps").toFile();
		openView("Export\nTextures");
		choose(find("choose"), dir);
		TextArea path = textArea(0), names = textArea(1), alpha = textArea(2);
		// Choosing a folder fills in the path with a trailing slash.
		assertEquals(dir.getPath() + "/", onGL(() -> path.getText()));
		type(names, "heat_<MODELNAME>.png");
		// "opaque" does not parse, so the alpha falls back to 1.0, as the check after Export
		// shows.
		type(alpha, "opaque");
		click("Export");
		assertFalse("the progress bar closes", onGL(() -> g.showProgressBar));
		assertEquals("1.0", onGL(() -> alpha.getText()));
		for (String id : new String[] {"Floor", "Cube", "Backwall"})
			assertTrue(id, new File(dir, "heat_" + id + ".png").exists());
		Pixmap cube = new Pixmap(new FileHandle(new File(dir, "heat_Cube.png")));
		int size = cube.getWidth();
		// PNG rows run from the top down while v runs from the bottom up, so the row index is (1 -
		// v) × size.
		int centre = cube.getPixel((int)(CUBE_FRONT_CENTRE[0] * size), (int)((1 - CUBE_FRONT_CENTRE[1]) * size));
		int back = cube.getPixel((int)(CUBE_BACK_CENTRE[0] * size), (int)((1 - CUBE_BACK_CENTRE[1]) * size));
		// Pixmap.getPixel returns RGBA8888. The mask keeps the top four bits of each colour plus
		// the full alpha byte, so the maximum must read as opaque red.
		assertEquals("red and opaque at the maximum", 0xf00000ff, centre & 0xf0f0f0ff);
		// ORing in the alpha byte leaves only the colour, which must be pure blue where nothing
		// was seen.
		assertEquals("blue where nothing was seen", 0x0000ffff, back | 0xff);

		SelectBox<String> filtering = all(SelectBox.class).get(0);
		// Switching to nearest filtering and exporting again must write the file deleted just
		// before.
		run(() -> filtering.setSelectedIndex(1));
		assertEquals("nearest filtered", onGL(() -> filtering.getSelected()));
		new File(dir, "heat_Cube.png").delete();
		click("Export");
		assertTrue(new File(dir, "heat_Cube.png").exists());

		// Default restores the export folder and the name pattern.
		click("Default");
		assertEquals("export/heatmaps/", onGL(() -> path.getText()));
		assertEquals("texture-<MODELNAME>.png", onGL(() -> names.getText()));
	}
}
