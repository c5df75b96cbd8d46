/*
 * Runs the attention update's max-value buffer through the chain of level framebuffers with the
 * reduction shader and reads back a 2x2 block from the last level. The largest red value read is
 * stored in g.maxColorValue, and its reciprocal in g.totalScl, for other passes to use.
 */
package com.zalretro.gaussprojector.mainlogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussFrameBuffer;

/**
 * Normalize view attention values. The normalization factor is stored in totalScl
 */
public class ComputeNormalization {

	Gaussprojector g;

	public ComputeNormalization(Gaussprojector g) {
		this.g = g;
	}

	public void computeNormalization() {
		Texture topLevelTexture = g.attentionUpdateFBO.getMaxValueBufferTexture();

		g.highestValues.clear();
		// Each pass draws the previous texture over the -1..1 square into the next FBO, so the
		// order of levelFBO sets the order of the reduction.
		for (int i = 0; i < g.levelFBO.size(); i++) {
			// draw
			GaussFrameBuffer currentFBO = g.levelFBO.get(i);
			currentFBO.begin();
			g.spriteBatch.setProjectionMatrix(g.viewMatrix);
			g.spriteBatch.setShader(g.reductionShader);
			g.spriteBatch.begin();
			Gdx.gl30.glActiveTexture(GL30.GL_TEXTURE0);
			topLevelTexture.bind();
			g.spriteBatch.draw(topLevelTexture, -1, -1, 2, 2, 0, 0, topLevelTexture.getWidth(),
			                   topLevelTexture.getHeight(), false, true);
			g.spriteBatch.end();

			// Readback happens only on the last level, while its FBO is still bound: 2x2 RGBA
			// floats, 16 values, with pack alignment 1 so rows are not padded.
			if (i == (g.levelFBO.size() - 1)) {
				Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
				Gdx.gl.glReadPixels(0, 0, 2, 2, GL30.GL_RGBA, GL30.GL_FLOAT, g.highestValues);
			}
			currentFBO.end();
			topLevelTexture = currentFBO.getColorBufferTexture();
		}
		g.spriteBatch.setShader(null);

		float maxHelpColorValue = 0;
		// Walks the four pixels; only red feeds the maximum, and green, blue and alpha are read
		// just to advance the buffer. Starting at 0 means negative values never win.
		for (int i = 0; i < 4 * 4; i += 4) {
			float r = g.highestValues.get();
			float gr = g.highestValues.get();
			float b = g.highestValues.get();
			float a = g.highestValues.get();

			if (maxHelpColorValue < r)
				maxHelpColorValue = r;


		}
		g.maxColorValue = maxHelpColorValue;

		// If no red value is above 0, maxColorValue stays 0 and the float division gives an
		// infinite totalScl.
		g.totalScl = 1 / g.maxColorValue;


	}
}
