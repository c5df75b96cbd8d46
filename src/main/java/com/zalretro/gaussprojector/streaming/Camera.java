/*
 * Holds a named camera pose as three vectors (position, direction, up) and prints them to standard
 * output, writing null for any vector that is unset.
 */
package com.zalretro.gaussprojector.streaming;

public class Camera {
	public String name;
	public Vector3 position;
	public Vector3 direction;
	public Vector3 up;

	/**
	 * Leaves every field null; printInfo handles that by printing null for each vector.
	 */
	public Camera () {

	}

	/**
	 * Gives each vector a fresh Vector3 so a newly built camera prints values rather than null.
	 */
	public Camera (String name) {
		this.name = name;
		position = new Vector3();
		direction = new Vector3();
		up = new Vector3();
	}

	/**
	 * Print info to std::out
	 */
	public void printInfo () {
		System.out.println("##################################");
		System.out.println("myName: " + name);
		if (position == null) {
			System.out.println("position: " + null);
		} else {
			System.out.println("position: " + position.print());
		}
		if (direction == null) {
			System.out.println("direction: " + null);
		} else {
			System.out.println("direction: " + direction.print());
		}
		if (up == null) {
			System.out.println("up: " + null);
		} else {
			System.out.println("up: " + up.print());
		}
	}
}
