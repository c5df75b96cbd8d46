/*
 * Builds per-eye camera matrices and renders the visible models' depth into the shadow map FBO,
 * then publishes its color texture as g.shadowMap. makeShadowMapFromEyePosition clears the target
 * and sets shader uniforms. It then calls computeTwoEyes or computeOneEye to fill the eye
 * positions, directions, shadow matrices and combined matrices in the shared state. Finally it
 * draws each eye through renderAll into its own color channel. In streaming and list projection
 * mode the shared camera is moved to the eye poses and left there.
 */
package com.zalretro.gaussprojector.mainlogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.math.Matrix4;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gaussprojector.shaders.DepthShader;
import com.zalretro.gaussprojector.streaming.SendPackage;
import com.zalretro.gles2.extensions.GaussModel;

/**
 * Simple depth renderer. For each eye, the models are rendered into a shadow map FBO, the left eye into color
 * channel 0, the right eye into color channel 1
 */
public class RenderShadowMaps {

	Gaussprojector g;
	DepthShader shader;
	DepthShader animShader;

	/**
	 * Projection-view matrices filled by computeTwoEyes or computeOneEye; they must be computed
	 * before renderAll uses them.
	 */
	public Matrix4 leftEyeCamCombined = new Matrix4();
	public Matrix4 rightEyeCamCombined = new Matrix4();

	public RenderShadowMaps(Gaussprojector g) {
		this.g = g;
		shader = new DepthShader(g, false);
		animShader = new DepthShader(g, true);
	}

	public void makeShadowMapFromEyePosition() {
		GL30 gl = Gdx.graphics.getGL30();

		g.shadowMapFBO.begin();
		gl.glEnable(GL30.GL_DEPTH_TEST);
		gl.glEnable(GL30.GL_CULL_FACE);
		gl.glCullFace(GL30.GL_BACK);
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);

		shader.setBasicUniforms();
		if (g.sceneContainsAnimation) {
			animShader.setBasicUniforms();
		}

		// Both eyes share one color buffer: the left eye writes red, the right eye green.
		if (g.twoEyeProjection) {
			computeTwoEyes();
			// left eye first
			shader.setColorChannel(Gaussprojector.TEXTURE_CHANNEL_RED);
			if (g.sceneContainsAnimation) {
				animShader.setColorChannel(Gaussprojector.TEXTURE_CHANNEL_RED);
			}
			renderAll(leftEyeCamCombined);
			// right eye, second channel
			Gdx.gl30.glClear(GL30.GL_DEPTH_BUFFER_BIT);
			shader.setColorChannel(Gaussprojector.TEXTURE_CHANNEL_GREEN);
			if (g.sceneContainsAnimation) {
				animShader.setColorChannel(Gaussprojector.TEXTURE_CHANNEL_GREEN);
			}
			renderAll(rightEyeCamCombined);
		}
		else {
			computeOneEye();
			// left eye only
			shader.setColorChannel(Gaussprojector.TEXTURE_CHANNEL_RED);
			if (g.sceneContainsAnimation) {
				animShader.setColorChannel(Gaussprojector.TEXTURE_CHANNEL_RED);
			}
			renderAll(leftEyeCamCombined);
		}

		g.shadowMapFBO.end();
		gl.glDisable(GL30.GL_CULL_FACE);
		gl.glDisable(GL30.GL_DEPTH_TEST);
		// Reassigned after end(); readOutViewPoint takes its size and UpdateAttentionTextures
		// binds it to texture unit 0.
		g.shadowMap = g.shadowMapFBO.getColorBufferTexture();
	}

	public void computeTwoEyes() {
		// Interactive mode: both eyes look at the current g.viewPoint, so it must be set before
		// this runs.
		if (!Gaussprojector.streaming && !g.listProjectionModeActive) {
			// compute "view" position from the camera position
			// left eye first
			g.leftEyeMatrix.idt();
			g.viewLeft.idt();
			g.leftEyePosition.set(g.camera.position);
			// direction × up points to the camera's right, so scaling by -halfEyeDistance moves
			// the left eye left; a halfEyeDistance of 0.03 puts the eyes 0.06 apart.
			g.leftEyePosition.add(g.tmpVector.set(g.camera.direction).crs(g.camera.up).nor().scl(-g.halfEyeDistance));
			g.viewLeft.setToLookAt(g.leftEyePosition, g.viewPoint, g.camera.up);
			g.leftEyeMatrix.set(g.camera.projection);
			// Matrix4.mul(a, b) stores a·b in a, leaving projection × view in leftEyeMatrix.
			Matrix4.mul(g.leftEyeMatrix.val, g.viewLeft.val); // use same projection as camera version
			// Composed left to right as bias × projection × view.
			g.shadowMatrixLeftEye.idt().mul(g.biasMatrix).mul(g.camera.projection).mul(g.viewLeft);
			// The direction is recomputed toward the viewpoint rather than copied from the camera,
			// because each eye turns toward the shared point.
			g.leftEyeCameraDirection.set(g.viewPoint).sub(g.leftEyePosition).nor();
			g.leftEyeCameraUp.set(g.camera.up);
			leftEyeCamCombined.set(g.leftEyeMatrix);
			// right eye
			g.rightEyeMatrix.idt();
			g.viewRight.idt();
			g.rightEyePosition.set(g.camera.position);
			g.rightEyePosition.add(g.tmpVector.set(g.camera.direction).crs(g.camera.up).nor().scl(g.halfEyeDistance));
			g.viewRight.setToLookAt(g.rightEyePosition, g.viewPoint, g.camera.up);
			g.rightEyeMatrix.set(g.camera.projection);
			Matrix4.mul(g.rightEyeMatrix.val, g.viewRight.val); // use same projection as camera version
			g.shadowMatrixRightEye.idt().mul(g.biasMatrix).mul(g.camera.projection).mul(g.viewRight);
			g.rightEyeCameraDirection.set(g.viewPoint).sub(g.rightEyePosition).nor();
			g.rightEyeCameraUp.set(g.camera.up);
			rightEyeCamCombined.set(g.rightEyeMatrix);
		}
		else {
			// Streaming and list modes take both eye poses as given; on return the camera holds
			// the right eye pose.
			SendPackage streamPackage = null;
			if (Gaussprojector.streaming) {
				streamPackage = g.currentPackage;
				g.applyFromCameraToCamera(streamPackage.camLeftEye, g.camera);
			}
			else {
				g.camera.position.set(g.listLeftEyePositions.get(g.currentListProjectionIndex - 1));
				g.camera.direction.set(g.listLeftEyeDirections.get(g.currentListProjectionIndex - 1));
				g.camera.up.set(g.listLeftEyeUps.get(g.currentListProjectionIndex - 1));
			}

			g.camera.update();

			// left eye
			g.leftEyePosition.set(g.camera.position);
			g.shadowMatrixLeftEye.idt().mul(g.biasMatrix).mul(g.camera.projection).mul(g.camera.view);
			g.leftEyeCameraDirection.set(g.camera.direction);
			g.leftEyeCameraUp.set(g.camera.up);
			leftEyeCamCombined.set(g.camera.combined);

			if (Gaussprojector.streaming) {
				g.applyFromCameraToCamera(streamPackage.camRightEye, g.camera);
			}
			else {
				g.camera.position.set(g.listRightEyePositions.get(g.currentListProjectionIndex - 1));
				g.camera.direction.set(g.listRightEyeDirections.get(g.currentListProjectionIndex - 1));
				g.camera.up.set(g.listRightEyeUps.get(g.currentListProjectionIndex - 1));
			}

			g.camera.update();
			// right eye
			g.rightEyePosition.set(g.camera.position);
			g.shadowMatrixRightEye.idt().mul(g.biasMatrix).mul(g.camera.projection).mul(g.camera.view);
			g.rightEyeCameraDirection.set(g.camera.direction);
			g.rightEyeCameraUp.set(g.camera.up);
			rightEyeCamCombined.set(g.camera.combined);
		}
	}

	public void computeOneEye() {
		if (Gaussprojector.streaming) {
			SendPackage streamPackage = g.currentPackage;
			g.applyFromCameraToCamera(streamPackage.camLeftEye, g.camera);
			g.camera.update();
		}
		else if (g.listProjectionModeActive) {
			g.camera.position.set(g.listLeftEyePositions.get(g.currentListProjectionIndex - 1));
			g.camera.direction.set(g.listLeftEyeDirections.get(g.currentListProjectionIndex - 1));
			g.camera.up.set(g.listLeftEyeUps.get(g.currentListProjectionIndex - 1));
			g.camera.update();
		}
		// In interactive mode neither branch runs, so the single eye is the camera itself.
		g.leftEyePosition.set(g.camera.position);

		g.shadowMatrixLeftEye.idt().mul(g.biasMatrix).mul(g.camera.projection).mul(g.camera.view);
		g.leftEyeCameraDirection.set(g.camera.direction);
		g.leftEyeCameraUp.set(g.camera.up);
		leftEyeCamCombined.set(g.camera.combined);
	}

	/**
	 * Draws with each shader's current color channel, so callers set the channel first.
	 */
	public void renderAll(Matrix4 camMatrix) {
		for (int i = 0; i < g.visibleModels.size(); i++) {
			// render each visible model
			GaussModel model = g.visibleModels.get(i);
			if (model.isAnimated) {
				animShader.render(model, camMatrix);
			}
			else
				shader.render(model, camMatrix);
		}
	}
}
