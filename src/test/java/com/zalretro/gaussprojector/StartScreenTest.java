/*
 * Checks the start screen: all twelve size labels exist, an own size that is not a number keeps
 * the start screen open, and main() then opens the main screen at 512x512 in an 800x480 window
 * with its shaders compiled and its buffers sized.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class StartScreenTest {

	@Test
	public void startScreenKeepsAnOwnSizeThatIsNoNumberAndChooseOpensTheMainScreenAtTheChosenSize() {
		// assertNull below holds only while no test in this JVM has gone through main() yet.
		MyGdxGame game = game();
		Group start = game.startSettingsChooser.stage.getRoot();
		// find fails the test when a label is missing, so the loop alone checks all of them.
		for (String label : new String[] {"4096x4096", "2048x2048", "1024x1024", "512x512", "256x256", "128x128", "64x64",
			"1920x1080", "1366x768", "1024x768", "800x480", "own size: "})
			find(start, label);

		click(find(start, "own size: "));
		// The first TextArea under the start root is taken as the width field that own size uses.
		TextArea width = onGL(() -> {
			Array<com.badlogic.gdx.scenes.scene2d.Actor> areas = new Array<com.badlogic.gdx.scenes.scene2d.Actor>();
			collect(start, areas, actor -> actor instanceof TextArea);
			return (TextArea)areas.first();
		});
		// "wide" is no number, so Choose must leave the start screen current and create no main
		// screen.
		type(width, "wide");
		click(find(start, "Choose"));
		frames(2);
		assertSame(game.startSettingsChooser, game.currentScreen);
		assertNull(game.gaussprojector);

		Gaussprojector g = main();
		assertSame(g, game.currentScreen);
		assertEquals(512, g.TEXTURE_SIZE);
		assertEquals(800, (int)onGL(() -> Gdx.graphics.getWidth()));
		assertEquals(480, (int)onGL(() -> Gdx.graphics.getHeight()));
		assertTrue(g.reductionShader.isCompiled() && g.textureExportShader.isCompiled()
			&& g.overlapDetectionShader.isCompiled() && g.displayLegendShader.isCompiled());
		assertTrue(g.renderDisplay.animShader.program.isCompiled());
		assertTrue(g.renderAttUpdate.geometryAnimShader.program.isCompiled());
		assertEquals(512, g.attentionUpdateFBO.getMaxValueBufferTexture().getWidth());
		// The level buffers shrink down to a last one 2 wide.
		assertEquals(2, g.levelFBO.get(g.levelFBO.size() - 1).getWidth());
	}
}
