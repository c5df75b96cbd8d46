/*
 * Finds the 3D point the viewer looks at and stores it in g.viewPoint with the g.viewPointIsValid
 * flag. In the list projection or streaming intersection case, it moves the shared camera to each
 * eye in turn and takes the point from computeLineLineIntersection of the two eye rays, skipping
 * rendering. Otherwise it picks a transform (one eye pose or the interactive camera), renders the
 * visible models into the intersection FBO with the viewpoint-finder shaders, and readOutViewPoint
 * decodes the position from the centre pixels. In the list and streaming branches, g.camera is
 * left at the last eye pose applied.
 */
package com.zalretro.gaussprojector.mainlogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.math.Matrix4;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gaussprojector.shaders.ViewPointFinderShader;
import com.zalretro.gles2.extensions.GaussModel;

/**
 * Finds the viewpoint as intersection of the view ray with the scene in a small FBO, or as intersection of the
 * two eye rays
 */
public class FindViewPoint {

	Gaussprojector g;
	public Matrix4 helpMatrix = new Matrix4();

	/**
	 * The same shader class is built twice; the instance made with true draws models flagged
	 * isAnimated.
	 */
	ViewPointFinderShader shader;
	ViewPointFinderShader animShader;

	public FindViewPoint(Gaussprojector g) {
		this.g = g;
		shader = new ViewPointFinderShader(g, false);
		animShader = new ViewPointFinderShader(g, true);
	}

	public void findViewPoint() {
		Matrix4 splattingTransform;
		// List entries are read at currentListProjectionIndex - 1, so the index is taken as
		// 1-based.
		if (g.listProjectionModeActive) {
			// Without two-eye projection only the left-eye lists are used, whatever
			// sViewPointCompMode says.
			if (!g.twoEyeProjection) {
				// single eye versions
				g.camera.position.set(g.listLeftEyePositions.get(g.currentListProjectionIndex - 1));
				g.camera.direction.set(g.listLeftEyeDirections.get(g.currentListProjectionIndex - 1));
				g.camera.up.set(g.listLeftEyeUps.get(g.currentListProjectionIndex - 1));
				g.camera.update();
				splattingTransform = g.camera.combined;
			}
			else {
				if (g.sViewPointCompMode == Gaussprojector.StreamViewPointComputation.LeftEye) {
					// single eye versions
					g.camera.position.set(g.listLeftEyePositions.get(g.currentListProjectionIndex - 1));
					g.camera.direction.set(g.listLeftEyeDirections.get(g.currentListProjectionIndex - 1));
					g.camera.up.set(g.listLeftEyeUps.get(g.currentListProjectionIndex - 1));
					g.camera.update();
					splattingTransform = g.camera.combined;
				}
				else
				if (g.sViewPointCompMode == Gaussprojector.StreamViewPointComputation.RightEye) {
					g.camera.position.set(g.listRightEyePositions.get(g.currentListProjectionIndex - 1));
					g.camera.direction.set(g.listRightEyeDirections.get(g.currentListProjectionIndex - 1));
					g.camera.up.set(g.listRightEyeUps.get(g.currentListProjectionIndex - 1));
					g.camera.update();
					splattingTransform = g.camera.combined;
				}
				else { // Intersection
					// left eye
					g.camera.position.set(g.listLeftEyePositions.get(g.currentListProjectionIndex - 1));
					g.camera.direction.set(g.listLeftEyeDirections.get(g.currentListProjectionIndex - 1));
					g.camera.up.set(g.listLeftEyeUps.get(g.currentListProjectionIndex - 1));
					g.camera.update();
					// Position and direction are copied out before the camera moves to the right
					// eye, because the one camera object is reused for both eyes.
					g.leftEyePosition.set(g.camera.position);
					g.leftEyeCameraDirection.set(g.camera.direction);

					g.camera.position.set(g.listRightEyePositions.get(g.currentListProjectionIndex - 1));
					g.camera.direction.set(g.listRightEyeDirections.get(g.currentListProjectionIndex - 1));
					g.camera.up.set(g.listRightEyeUps.get(g.currentListProjectionIndex - 1));
					g.camera.update();
					g.rightEyePosition.set(g.camera.position);
					g.rightEyeCameraDirection.set(g.camera.direction);

					// Each eye line is given by two points, the eye and the point one direction
					// length behind it; the code then takes the result from
					// computedStreamingViewpoint.
					g.computeLineLineIntersection(g.leftEyePosition,
					                              g.leftEyePosition.cpy().sub(g.leftEyeCameraDirection),
					                              g.rightEyePosition,
					                              g.rightEyePosition.cpy().sub(g.rightEyeCameraDirection));
					// viewPoint now refers to the same object as computedStreamingViewpoint, so
					// later set() calls on viewPoint also write into that object. Validity is
					// forced true and no render pass runs.
					g.viewPoint = g.computedStreamingViewpoint;
					g.viewPointIsValid = true;
					return;
				}
			}
		}
		else if (Gaussprojector.streaming) {
			if (g.sViewPointCompMode == Gaussprojector.StreamViewPointComputation.LeftEye) {
				g.applyFromCameraToCamera(g.currentPackage.camLeftEye, g.camera);
				g.camera.update();
				splattingTransform = g.camera.combined;
			}
			else
			if (g.sViewPointCompMode == Gaussprojector.StreamViewPointComputation.RightEye) {
				g.applyFromCameraToCamera(g.currentPackage.camRightEye, g.camera);
				g.camera.update();
				splattingTransform = g.camera.combined;
			}
			else { // Intersection
				// left eye
				g.applyFromCameraToCamera(g.currentPackage.camLeftEye, g.camera);
				g.camera.update();

				g.leftEyePosition.set(g.camera.position);
				g.leftEyeCameraDirection.set(g.camera.direction);

				g.applyFromCameraToCamera(g.currentPackage.camRightEye, g.camera);
				g.camera.update();
				g.rightEyePosition.set(g.camera.position);
				g.rightEyeCameraDirection.set(g.camera.direction);
				g.computeLineLineIntersection(g.leftEyePosition,
				                              g.leftEyePosition.cpy().sub(g.leftEyeCameraDirection),
				                              g.rightEyePosition,
				                              g.rightEyePosition.cpy().sub(g.rightEyeCameraDirection));
				g.viewPoint = g.computedStreamingViewpoint;
				g.viewPointIsValid = true;
				return;
			}
		}
		else
			splattingTransform = g.camera.combined;


		GL30 gl = Gdx.graphics.getGL30();

		// The depth test with back-face culling keeps the nearest front surface per pixel; the
		// clear alpha of 0 is the miss marker that readOutViewPoint tests.
		g.intersectionFBO.begin();
		gl.glEnable(GL30.GL_DEPTH_TEST);
		gl.glEnable(GL30.GL_CULL_FACE);
		gl.glCullFace(GL30.GL_BACK);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);

		//render
		for (int j = 0; j < g.visibleModels.size(); j++) {
			GaussModel model = g.visibleModels.get(j);
			if (model.isAnimated)
				animShader.render(model, splattingTransform);
			else
				shader.render(model, splattingTransform);
		}

		// Must run while the FBO is still bound, so glReadPixels reads the intersection target.
		readOutViewPoint();
		g.intersectionFBO.end();

		gl.glDisable(GL30.GL_CULL_FACE);
		gl.glDisable(GL30.GL_DEPTH_TEST);
	}

	public void readOutViewPoint() {
		g.viewPointReadOutBuffer.clear();
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		// The centre comes from shadowMap's size, not the intersection FBO's; for example, a
		// 800x480 map reads the block at (400,240). Only the first pixel of the 2x2 block is
		// decoded.
		Gdx.gl.glReadPixels(g.shadowMap.getWidth() / 2, g.shadowMap.getHeight() / 2, 2, 2, GL30.GL_RGBA, GL30.GL_FLOAT,
		                    g.viewPointReadOutBuffer);
		// Validity starts true and is revoked only if alpha is exactly 0; viewPoint is overwritten
		// even on a miss.
		g.viewPointIsValid = true;
		float r = g.viewPointReadOutBuffer.get();
		float gr = g.viewPointReadOutBuffer.get();
		float b = g.viewPointReadOutBuffer.get();
		float a = g.viewPointReadOutBuffer.get();
		g.viewPoint.set(r, gr, b);
		// zero alpha means nothing was hit
		if (a == 0)
			g.viewPointIsValid = false;
	}
}
