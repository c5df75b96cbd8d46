package com.zalretro.gaussprojector.streaming;

/**
 * A streamed vector. Jackson builds it through the no-argument constructor and sets the public
 * fields from the JSON object {x, y, z}.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3 () {

	}

	public String print () {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
