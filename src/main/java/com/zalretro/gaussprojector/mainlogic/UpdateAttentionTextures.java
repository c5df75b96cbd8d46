/*
 * Updates each model's attention texture. For every model inside the Gauss volume it points
 * attentionUpdateFBO at that texture and the shared max-value buffer, binds the shadow map, the
 * attention texture and the max-value texture to units 0, 2 and 3, and draws the model with the
 * simple or geometry-shader variant, static or animated. computeAttentionUpdate sets shared
 * uniforms once, before the per-model loop.
 */
package com.zalretro.gaussprojector.mainlogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.math.Matrix4;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gaussprojector.shaders.AttentionUpdateGeometryShader;
import com.zalretro.gaussprojector.shaders.AttentionUpdateSimpleShader;
import com.zalretro.gles2.extensions.GaussModel;

/**
 * Update the model attention textures, depends on the attention update method
 */
public class UpdateAttentionTextures {

	Gaussprojector g;
	public AttentionUpdateSimpleShader simpleShader;
	public AttentionUpdateSimpleShader simpleAnimShader;
	public AttentionUpdateGeometryShader geometryShader;
	public AttentionUpdateGeometryShader geometryAnimShader;
	public Matrix4 helpMatrix = new Matrix4();


	public UpdateAttentionTextures(Gaussprojector g) {
		this.g = g;
		simpleShader = new AttentionUpdateSimpleShader(g, false);
		simpleAnimShader = new AttentionUpdateSimpleShader(g, true);
		geometryShader = new AttentionUpdateGeometryShader(g, false);
		geometryAnimShader = new AttentionUpdateGeometryShader(g, true);

	}


	/**
	 * Choose between the different attention update shaders
	 */
	public void computeAttentionUpdate() {
		g.tmpVector.set(g.viewPoint);
		g.tmpVector.mul(g.viewMatrix);

		// Only the variant pair that will draw gets uniforms, and the animated one only when the
		// scene has animation.
		if (!g.geometryShaderSolutionActive) {
			simpleShader.setBasicUniforms();
			if (g.sceneContainsAnimation) {
				simpleAnimShader.setBasicUniforms();
			}
		}
		else {
			geometryShader.setBasicUniforms();
			if (g.sceneContainsAnimation) {
				geometryAnimShader.setBasicUniforms();
			}
		}

		for (int i = 0; i < g.modelsInsideGaussVolume.size(); i++) {
			updateAttentionTexture(g.modelsInsideGaussVolume.get(i));

		}
	}

	private void updateAttentionTexture(GaussModel model) {
		// FBO writing to texture
		g.attentionUpdateFBO.setTexture(model.attentionTexture, g.attentionUpdateFBO.getMaxValueBufferTexture());
		g.attentionUpdateFBO.begin();

		GL30 gl = Gdx.graphics.getGL30();
		gl.glActiveTexture(GL30.GL_TEXTURE0);
		// g.shadowMap must already hold the output of RenderShadowMaps.
		g.shadowMap.bind();
		// bind model attention
		gl.glActiveTexture(GL30.GL_TEXTURE2);
		model.attentionTexture.bind();
		// bind max value buffer
		gl.glActiveTexture(GL30.GL_TEXTURE3);
		g.attentionUpdateFBO.getMaxValueBufferTexture().bind();

		if (!g.geometryShaderSolutionActive) {
			if (model.isAnimated)
				simpleAnimShader.render(model);
			else
				simpleShader.render(model);
		}
		else {
			if (model.isAnimated)
				geometryAnimShader.render(model);
			else
				geometryShader.render(model);
		}

		g.attentionUpdateFBO.end();
	}

}
