/*
 * Drives the running application through its animation features using the Knight and Boy demo
 * scenes: loading them, choosing and pacing animations in the Animation view, pausing and
 * stepping, and projecting onto a posed skinned model. Each test begins from knight(), which
 * leaves exactly one loaded Knight model at g.models.get(0), and every state read goes through
 * onGL. The paused flag belongs to the whole application, so the pose test presses P again before
 * it returns.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.zalretro.gles2.extensions.GaussModel;

import org.junit.Before;
import org.junit.Test;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class AnimationTest {

	Gaussprojector g;

	/**
	 * Unloads whatever earlier tests left, then waits until both the model loading and the UV
	 * overlap search flags are clear, so the knight's animation controller exists before any test
	 * reads it.
	 */
	@Before
	public void knight() {
		g = main();
		unload();
		openView("Scene");
		click("Knight");
		click("Load");
		waitFor("the knight", () -> onGL(() -> !g.currentlyLoadingModels && !g.currentlySearchingForUVOverlaps));
		frames(2);
	}

	AnimationController.AnimationDesc current() {
		return onGL(() -> g.models.get(0).animController.current);
	}

	@Test
	public void theAnimatedDemosLoadAsOneModelThatLoopsItsFirstAnimation() {
		// Reloads each demo in turn, so this test also covers the Boy scene, which knight() never
		// loads.
		for (String demo : new String[] {"Boy", "Knight"}) {
			unload();
			openView("Scene");
			click(demo);
			click("Load");
			waitFor(demo, () -> onGL(() -> !g.currentlyLoadingModels && !g.currentlySearchingForUVOverlaps));
			assertEquals(1, (int)onGL(() -> g.models.size()));
			assertEquals(demo, onGL(() -> g.models.get(0).nodeID));
			assertTrue(onGL(() -> g.models.get(0).isAnimated && g.sceneContainsAnimation));
			assertEquals("wave", current().animation.id);
			// A loop count of -1 makes libGDX's AnimationController repeat the animation
			// endlessly.
			assertEquals(-1, current().loopCount);
			float time = current().time;
			frames(5);
			assertNotEquals(time, current().time, 0f);
		}
	}

	@Test
	public void theAnimationViewPlaysTheChosenAnimationAtTheTypedSpeedAndStopEndsTheLoop() {
		openView("Animation");
		assertEquals("[Knight]", onGL(() -> g.userInterfaceController.modelChooser.getItems().toString()));
		assertEquals("[STOP, wave, bow]", onGL(() -> g.userInterfaceController.animChooser.getItems().toString()));
		// "2" applies speed 2; "fast" does not parse, so the speed comes out as 1 while the chosen
		// animation and the endless loop still take effect.
		for (String speed : new String[] {"2", "fast"}) {
			run(() -> g.userInterfaceController.animChooser.setSelected("bow"));
			type(textArea(0), speed);
			click("apply");
			assertEquals("bow", current().animation.id);
			assertEquals(speed.equals("2") ? 2f : 1f, current().speed, 0f);
			assertEquals(-1, current().loopCount);
		}
		// Stepping on from bow, the last animation, wraps round to wave.
		key(Input.Keys.N);
		assertEquals("N steps on from the applied animation", "wave", current().animation.id);
		run(() -> g.userInterfaceController.animChooser.setSelected("STOP"));
		click("apply");
		assertEquals(0, current().loopCount);
	}

	@Test
	public void pauseKeyButtonAndIconStayInStepAndNextSwitchesToTheNextAnimationWrappingAround() {
		// The P key, the pause icon and the view's pause button all toggle one flag; assertPaused
		// checks after every step that the flag and both widgets agree.
		key(Input.Keys.P);
		assertPaused(true);
		float time = current().time;
		frames(3);
		assertEquals(time, current().time, 0f);
		click(icon(Assets.iconAnimPause));
		assertPaused(false);
		openView("Animation");
		click(g.userInterfaceController.pauseAllButton);
		assertPaused(true);
		key(Input.Keys.P);
		assertPaused(false);

		key(Input.Keys.N);
		assertEquals("bow", onGL(() -> g.models.get(0).currentAnimation));
		click(icon(Assets.iconAnimSwitch));
		assertEquals("wave", onGL(() -> g.models.get(0).currentAnimation));
		frames(12);
		assertEquals("wave", current().animation.id);
	}

	void assertPaused(boolean paused) {
		assertEquals(paused, onGL(() -> g.animationsPaused));
		assertEquals(paused, onGL(() -> g.userInterfaceController.pauseAllButton.isChecked()));
		com.badlogic.gdx.scenes.scene2d.ui.Button pauseIcon = icon(Assets.iconAnimPause);
		assertEquals(paused, onGL(() -> pauseIcon.isChecked()));
	}

	@Test
	public void skinnedModelsAreDrawnHitAndProjectedInTheirCurrentPose() {
		key(Input.Keys.P);
		run(() -> {
			GaussModel knight = g.models.get(0);
			knight.animController.setAnimation("wave", -1);
			knight.animController.update(0.5f); // the upper bone turned 45 degrees about z
		});
		// (0, 1.8) lies in the upper segment at rest, but not once it is turned
		ProjectionTest.lookFrom(0, 1.8f, 10, 0, 0, -1);
		ScenesTest.clearColorization();
		key(Input.Keys.E);
		frames(2);
		key(Input.Keys.E);
		// At (0, 1.8) the ray hits no surface of the knight in this pose, so the view point stays
		// invalid.
		assertFalse(onGL(() -> g.viewPointIsValid));

		// the turned segment's centre, outside the segment at rest
		ProjectionTest.lookFrom(-0.354f, 1.354f, 10, 0, 0, -1);
		key(Input.Keys.E);
		frames(3);
		key(Input.Keys.E);
		assertTrue(onGL(() -> g.viewPointIsValid));
		// The hit lands on the turned segment's front at depth 0.3, within 0.02 of the aimed-at
		// centre.
		assertEquals(0.3f, onGL(() -> g.viewPoint.z), 0.01f);
		assertTrue(sum(attention(g.models.get(0))) > 0);
		assertEquals(0f, onGL(() -> g.viewPoint.dst(-0.354f, 1.354f, 0.3f)), 0.02f);
		check(icon(Assets.iconSettings), false);
		assertTrue("drawn in its pose", pixel(400, 240) != 0);
		// Resumes animations, because the paused flag outlives this test.
		key(Input.Keys.P);
	}
}
