/*
 * Draws the display pass: it chooses a model list from the camera linking mode, sets shared
 * uniforms on the static and, if needed, animated display shaders, then renders each model with
 * the shader that matches its isAnimated flag.
 */
package com.zalretro.gaussprojector.mainlogic;

import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gaussprojector.shaders.DisplayShader;
import com.zalretro.gles2.extensions.GaussModel;

import java.util.ArrayList;

/**
 * Render the display, choosing the model list by the camera linking mode
 */
public class RenderDisplay {

	public Gaussprojector g;
	public DisplayShader shader;
	public DisplayShader animShader;


	public RenderDisplay(Gaussprojector g) {
		this.g = g;
		shader = new DisplayShader(g, false);
		animShader = new DisplayShader(g, true);
	}

	public void renderScene() {
		ArrayList<GaussModel> models = g.visibleModels;
		// visibleModels is the default. displayedModels is used when unlinked, or when linking the
		// projection to the view while streaming or in list projection mode.
		if (g.currentLinkingMode == Gaussprojector.CameraLinkingMode.Unlinked)
			models = g.displayedModels;
		if (g.currentLinkingMode == Gaussprojector.CameraLinkingMode.LinkProjToView) {
			if (Gaussprojector.streaming || g.listProjectionModeActive)
				models = g.displayedModels;
		}

		shader.setBasicUniforms();

		if (g.sceneContainsAnimation) {
			animShader.setBasicUniforms();
		}

		for (int i = 0; i < models.size(); i++) {

			// render each model
			GaussModel model = models.get(i);
			if (model.isAnimated)
				animShader.render(model);
			else
				shader.render(model);
		}


	}

}
