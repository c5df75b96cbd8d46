/*
 * Drives the Scene and Textures views of the running program through TestApp's helpers, as a user
 * would, and checks the Gaussprojector state that follows. The program starts once per JVM and
 * outlives each test, so emptyScene first unloads whatever an earlier test left. Loading runs on
 * after Load is clicked, so the tests poll currentlyLoadingModels and
 * currentlySearchingForUVOverlaps before they read models. Every read of program state goes
 * through onGL, which runs it on the GL thread and waits for the answer.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.zalretro.gles2.extensions.GaussModel;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class ScenesTest {

	/**
	 * The main screen; main() passes the start screen only while gaussprojector is null, so every
	 * test gets the same instance.
	 */
	Gaussprojector g;

	@Before
	public void emptyScene() {
		g = main();
		unload();
		assertEquals(0, (int)onGL(() -> g.models.size()));
	}

	@Test
	public void loadingAChosenObjMakesOneModelPerObjectWithItsOwnAttentionTextureAndAMissingPathDoesNothing() {
		// A path to no file, with the overlap check on, must add no model and leave no progress
		// bar showing.
		load("data/demoscenes/does-not-exist.obj", true, false);
		assertEquals(0, (int)onGL(() -> g.models.size()));
		assertFalse(onGL(() -> g.showProgressBar));

		// choose works through the real Swing file dialog, which should then write this absolute
		// path into the first text area.
		File basic = new File("data/demoscenes/basic/basic.obj").getAbsoluteFile();
		choose(find("choose"), basic);
		TextArea path = textArea(0);
		assertEquals(basic.getPath(), onGL(() -> path.getText()));
		click("Load");
		// Load returns before loading ends, so wait until both the load and the overlap search
		// have finished.
		waitFor("the scene to load", () -> onGL(() -> !g.currentlyLoadingModels && !g.currentlySearchingForUVOverlaps));
		// Builds the node IDs in load order on the GL thread and, on the way, checks each model's
		// attention texture is TEXTURE_SIZE wide.
		assertEquals("[Floor, Cube, Backwall]", onGL(() -> {
			StringBuilder ids = new StringBuilder();
			for (GaussModel model : g.models) {
				assertEquals(g.TEXTURE_SIZE, model.attentionTexture.getWidth());
				ids.append(ids.length() == 0 ? "[" : ", ").append(model.nodeID);
			}
			return ids.append("]").toString();
		}));
		// Each model gets its own attention texture rather than one shared texture.
		assertNotSame(model("Floor").attentionTexture, model("Cube").attentionTexture);
		assertFalse("a scene without overlaps opens no pop-up", present("Ignore"));
		assertTrue(onGL(() -> g.displayScene));
	}

	@Test
	public void eachDemoButtonFillsItsPathAndLoadLoadsIt() {
		// Each row is a button label and the path under data/demoscenes it should write; only the
		// paths under "animated/" should tick the animated option.
		String[][] demos = {{"Basic", "basic/basic.obj"}, {"Kitchen", "kitchen/kitchen.obj"}, {"Street", "street/street.obj"},
			{"Head", "head/head.obj"}, {"BMW", "bmw/bmw.obj"}, {"Girls Room", "girls_room/girls_room.obj"},
			{"House", "legohouse/legohouse.obj"}, {"Knight", "animated/knight/knight.g3db"}, {"Boy", "animated/boy/boy.g3db"}};
		for (String[] demo : demos) {
			// Unload before each demo, so the count below covers that demo alone.
			unload();
			click(demo[0]);
			TextArea path = textArea(0);
			assertEquals("data/demoscenes/" + demo[1], onGL(() -> path.getText()));
			boolean animated = demo[1].startsWith("animated");
			Button loadAsAnimated = find(" load as single animated model");
			assertEquals(animated, onGL(() -> loadAsAnimated.isChecked()));
			click("Load");
			waitFor(demo[0] + " to load", () -> onGL(() -> !g.currentlyLoadingModels && !g.currentlySearchingForUVOverlaps));
			// An animated demo loads as one model, any other as three: Knight gives 1, Kitchen 3;
			// the demo name is the failure message.
			assertEquals(demo[0], animated ? 1 : 3, (int)onGL(() -> g.models.size()));
			assertEquals(demo[0], animated, onGL(() -> g.models.get(0).isAnimated));
		}
	}

	@Test
	public void anOverlapOpensThePopUpThatExportsTheOverlapAndIgnoreGoesOnUntilTheSceneIsRestored() throws Exception {
		File dir = Files.createTempDirectory("overlaps").toFile();
		// With the check on, load returns once an overlap is found, while the pop-up is open.
		load("src/test/resources/overlap.obj", true, false);
		// The pop-up opens once per overlapping model, Twice first, then Again; Ignore moves the
		// search on.
		for (String overlapping : new String[] {"Twice", "Again"}) {
			waitFor("the pop-up for " + overlapping, () -> present("Ignore"));
			// currentOverlapModelIndex already points past the model the pop-up is for, hence the
			// -1.
			assertEquals(overlapping, onGL(() -> g.models.get(g.currentOverlapModelIndex - 1).nodeID));
			assertFalse(onGL(() -> g.displayScene));
			// The file read below is overlap-Twice.png or overlap-Again.png, so <MODELNAME> must
			// become the node ID.
			type(textArea(0), dir.getPath() + "/overlap-<MODELNAME>.png");
			click("Export");
			Pixmap exported = new Pixmap(new FileHandle(new File(dir, "overlap-" + overlapping + ".png")));
			// Pixmap.getPixel gives RGBA8888, so bits 24 to 31 hold red and bits 16 to 23 green; a
			// pixel counts as red when red > 200 and green < 50, and as green when red < 50 and
			// green > 100.
			int red = 0, green = 0;
			for (int x = 0; x < exported.getWidth(); x++)
				for (int y = 0; y < exported.getHeight(); y++) {
					int rgba = exported.getPixel(x, y);
					if ((rgba >>> 24) > 200 && ((rgba >>> 16) & 0xff) < 50) red++;
					if ((rgba >>> 24) < 50 && ((rgba >>> 16) & 0xff) > 100) green++;
				}
			assertTrue("the overlap is red", red > 1000);
			if (overlapping.equals("Twice")) assertTrue("the rest of the UV space is marked", green > 1000);
			else assertEquals("Again maps both its quads onto the same UVs", 0, green);
			click("Ignore");
		}
		// After the last Ignore the search runs on alone; with three models it ends with the index
		// at 3 and the scene shown.
		waitFor("the search to end", () -> onGL(() -> !g.currentlySearchingForUVOverlaps));
		assertEquals(3, (int)onGL(() -> g.currentOverlapModelIndex));
		assertTrue(onGL(() -> g.displayScene));
		assertFalse(present("Ignore"));

		unload();
		// Reloaded with the check off; frames(3) gives a check time to open a pop-up if it ran at
		// all.
		load("src/test/resources/overlap.obj", false, false);
		frames(3);
		assertFalse("with the option off no check runs", present("Ignore"));
		assertEquals(3, (int)onGL(() -> g.models.size()));
	}

	/**
	 * Also used by StreamTest to start from zero attention; it leaves the Scene view open.
	 */
	static void clearColorization() {
		openView("Scene");
		click("clear colorization");
	}

	@Test
	public void clearColorizationZeroesTheAttentionAndUnloadEmptiesTheSceneForTheNextLoad() {
		load("data/demoscenes/basic/basic.obj", false, false);
		// E switches projection on, five frames project, and E switches it off again.
		key(Input.Keys.E);
		frames(5);
		key(Input.Keys.E);
		assertTrue(sum(attention(model("Cube"))) > 0);
		assertTrue(onGL(() -> g.numTotalProjections) > 0);

		openView("Scene");
		click("clear colorization");
		for (String id : new String[] {"Floor", "Cube", "Backwall"})
			assertEquals(0f, sum(attention(model(id))), 0f);
		assertEquals(0, (int)onGL(() -> g.numTotalProjections + g.numValidProjections));
		assertEquals("the legend starts again at 0", 0f, onGL(() -> g.maxColorValue), 0f);

		// Unload must empty both UI choosers as well; all three sizes are summed so one assert
		// covers them.
		unload();
		assertEquals(0, (int)onGL(() -> g.models.size() + g.userInterfaceController.modelChooser.getItems().size
			+ g.userInterfaceController.animChooser.getItems().size));
		// A reload after unload gives three models, not six.
		load("data/demoscenes/basic/basic.obj", false, false);
		assertEquals(3, (int)onGL(() -> g.models.size()));
	}

	@Test
	public void theTexturesViewSetsTheBaseTextureAndANewSizeUnloadsAndRebuildsForTheNextLoad() {
		load("data/demoscenes/basic/basic.obj", false, false);
		openView("Textures");
		Texture[] bases = {Assets.defaultTexture2, Assets.defaultTexture3, Assets.defaultTexture};
		for (int i = 0; i < 3; i++) {
			// Buttons with empty text, in view order: i = 0 clicks the second one and expects
			// defaultTexture2, i = 1 the third and defaultTexture3, i = 2 the first and
			// defaultTexture.
			click(find("", (i + 1) % 3));
			for (GaussModel model : g.models)
				assertSame(bases[i], model.texture);
		}

		// Changing the size unloads the scene and rebuilds the buffers: the max-value texture
		// becomes 256 wide and the first level buffer 128, half of it.
		click("256x256");
		click("change");
		assertEquals(0, (int)onGL(() -> g.models.size()));
		assertEquals(256, (int)onGL(() -> g.attentionUpdateFBO.getMaxValueBufferTexture().getWidth()));
		assertEquals(128, (int)onGL(() -> g.levelFBO.get(0).getWidth()));
		load("data/demoscenes/basic/basic.obj", false, false);
		assertEquals(256, model("Cube").attentionTexture.getWidth());

		// Back to 512, the size main() chose, so later tests see the sizes they expect.
		openView("Textures");
		click("512x512");
		click("change");
		assertEquals(512, (int)onGL(() -> g.TEXTURE_SIZE));
	}
}
