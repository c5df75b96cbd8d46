/*
 * Bundles the main camera, the left-eye and right-eye cameras and a projection flag as the unit
 * that the message endpoint parses and queues.
 */
package com.zalretro.gaussprojector.streaming;

public class SendPackage {
	public Camera camCamera;
	public Camera camLeftEye;
	public Camera camRightEye;
	public boolean isProjected;

	/**
	 * The no-argument constructor lets Jackson build instances; each camera gets its name and
	 * fresh vectors.
	 */
	public SendPackage () {
		camCamera = new Camera("camera");
		camLeftEye = new Camera("leftEye");
		camRightEye = new Camera("rightEye");
	}

	public SendPackage (Camera camCamera, Camera camLeftEye, Camera camRightEye) {
		this.camCamera = camCamera;
		this.camLeftEye = camLeftEye;
		this.camRightEye = camRightEye;
	}
}
