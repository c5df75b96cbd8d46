/*
 * Tests the stream server of the Instant Stream view by POSTing JSON camera packages over HTTP, as
 * a sender does, and checking how the program applies them. Setup loads the basic scene seen from
 * the front, starts the server if needed and waits until an empty package is accepted. Packages
 * count only while streaming is on: then the camera follows them, and with projection on (key E)
 * each projects from its eyes. Teardown turns streaming and projection off, so each test starts
 * with both off.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.zalretro.gaussprojector.streaming.DataStreamLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class StreamTest {

	Gaussprojector g;

	@Before
	public void basicSceneAndServer() {
		g = ProjectionTest.basicSceneSeenFromTheFront();
		openView("Instant\nStream");
		// The server may still run from an earlier test; clicking Start again is avoided.
		if (!onGL(() -> g.streamServerStarted)) click(find("Start", 0));
		// post gives -1 while the connection is refused, so wait for the 204 of an accepted
		// package.
		waitFor("the stream server", () -> post("{}") == 204);
	}

	@After
	public void streamingOff() {
		if (onGL(() -> Gaussprojector.streaming)) click(icon(Assets.iconStream));
		if (onGL(() -> Gaussprojector.projectionActive)) key(Input.Keys.E);
	}

	/** POSTs a text to the stream server as the sender does; the HTTP status, or -1 when refused. */
	static int post(String text) {
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(DataStreamLink.BASE_URI + "message/data").openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			// getResponseCode sends the request and reads the status: 204 for an accepted package,
			// 400 for bad JSON, as the tests expect.
			return connection.getResponseCode();
		} catch (Exception refused) {
			return -1;
		}
	}

	/**
	 * Builds one "name":{...} entry with up always (0,1,0); concatenated floats read as "2.0", so
	 * camera("camCamera", 2, 0, 10, 0, 0, -1) gives "position":{"x":2.0,"y":0.0,"z":10.0}.
	 */
	static String camera(String name, float x, float y, float z, float dx, float dy, float dz) {
		return "\"" + name + "\":{\"name\":\"" + name + "\",\"position\":{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z
			+ "},\"direction\":{\"x\":" + dx + ",\"y\":" + dy + ",\"z\":" + dz + "},\"up\":{\"x\":0,\"y\":1,\"z\":0}}";
	}

	/** A package whose eyes sit 0.3 beside the camera at (x, 0, 10) and look along -z. */
	static String looking(float x) {
		// looking(2) puts the camera at x = 2, the left eye at 1.7 and the right eye at 2.3.
		return "{" + camera("camCamera", x, 0, 10, 0, 0, -1) + "," + camera("camLeftEye", x - 0.3f, 0, 10, 0, 0, -1) + ","
			+ camera("camRightEye", x + 0.3f, 0, 10, 0, 0, -1) + "}";
	}

	@Test
	public void theServerStartsStopsAndStartsAgainFromItsButtonAndItsIcon() {
		assertTrue(present("Stop"));
		Button serverIcon = icon(Assets.iconServer);
		assertTrue(onGL(() -> serverIcon.isChecked()));
		click(find("Stop", 0));
		assertFalse(onGL(() -> g.streamServerStarted));
		// With the server stopped the connection is refused, so post gives -1.
		assertEquals(-1, post(looking(0)));
		// The control-bar icon restarts the server as well as the button.
		click(serverIcon);
		assertTrue(onGL(() -> g.streamServerStarted));
		waitFor("the server again", () -> post("{}") == 204);
		assertTrue(present("Stop"));
	}

	@Test
	public void packagesQueueOnlyWhileStreamingCarryTheProjectionStateAndBadJsonIsRefused() {
		// Accepted before streaming starts, yet nothing is queued.
		assertEquals(204, post(looking(2)));
		assertTrue(onGL(() -> Gaussprojector.sendPackages.isEmpty()));

		// With the server running its own button reads Stop, so the first Start found is
		// streaming's.
		click(find("Start", 0));
		Button streamIcon = icon(Assets.iconStream);
		assertTrue(onGL(() -> Gaussprojector.streaming && streamIcon.isChecked()));
		assertEquals("bad JSON is refused", 400, post("{ not json"));
		assertEquals(204, post(looking(2)));
		// The camera takes x = 2 from the package.
		waitFor("the streamed camera", () -> onGL(() -> g.camera.position.x == 2));
		assertFalse(onGL(() -> g.currentPackage.isProjected));

		// With projection on, the next package is marked projected.
		key(Input.Keys.E);
		assertEquals(204, post(looking(0)));
		waitFor("a projected package", () -> onGL(() -> g.currentPackage.isProjected));
	}

	@Test
	public void eachPackageProjectsFromItsEyesAndWithoutOneNothingIsProjected() {
		// Attention starts at zero, so the Cube's sum below comes only from these packages;
		// clearColorization leaves the Scene view open, so the stream view is opened again.
		ScenesTest.clearColorization();
		openView("Instant\nStream");
		click(find("Start", 0));
		key(Input.Keys.E);
		for (int i = 0; i < 3; i++)
			assertEquals(204, post(looking(0)));
		waitFor("the packages", () -> onGL(() -> g.numValidProjections == 3));
		// From looking(0) the eyes sit at x = -0.3 and x = 0.3.
		assertEquals(0f, onGL(() -> g.leftEyePosition.dst(-0.3f, 0, 10)), 1e-4f);
		assertEquals(0f, onGL(() -> g.rightEyePosition.dst(0.3f, 0, 10)), 1e-4f);
		// Viewpoint choice 0 projects along the left eye's ray.
		assertEquals("the left eye's ray", -0.3f, onGL(() -> g.viewPoint.x), 0.02f);
		assertTrue(sum(attention(model("Cube"))) > 0);
		// No new package, so further frames add no projections.
		frames(3);
		assertEquals(3, (int)onGL(() -> g.numTotalProjections));

		// The second SelectBox picks the eye that projects: 1 the right eye, 2 both.
		SelectBox<String> viewpoint = all(SelectBox.class).get(1);
		run(() -> viewpoint.setSelectedIndex(1));
		post(looking(0));
		waitFor("the right eye's ray", () -> onGL(() -> g.numTotalProjections == 4));
		assertEquals(0.3f, onGL(() -> g.viewPoint.x), 0.02f);
		run(() -> viewpoint.setSelectedIndex(2));
		// directions of length 2, as a sender need not normalise them
		String converging = "{" + camera("camCamera", 0, 0, 10, 0, 0, -1) + "," + camera("camLeftEye", -1, 0, 10, 0.199f, 0, -1.99f)
			+ "," + camera("camRightEye", 1, 0, 10, -0.199f, 0, -1.99f) + "}";
		// The eyes at x = -1 and x = 1 look inward; from x = -1 at 0.199 per step the left ray
		// reaches x = 0 after about 5.03 steps, when z has dropped by 1.99 times 5.03, about 10,
		// so both rays meet near the origin.
		post(converging);
		waitFor("both eyes", () -> onGL(() -> g.numTotalProjections == 5));
		assertEquals(0f, onGL(() -> g.viewPoint.len()), 0.01f);
		// Back to the left eye, the choice the other tests expect.
		run(() -> viewpoint.setSelectedIndex(0));

		// The first SelectBox links the view camera; choice 1 makes it follow the stream.
		SelectBox<String> linkage = all(SelectBox.class).get(0);
		run(() -> linkage.setSelectedIndex(1));
		post(looking(1.5f));
		// the view follows the streamed camera and, while projecting, the eye that projects
		waitFor("the view to follow", () -> onGL(() -> Math.abs(g.viewCamera.position.x - 1.5f) <= 0.3001f
			&& g.viewCamera.position.equals(g.camera.position)));
		run(() -> linkage.setSelectedIndex(0));
	}

	@Test
	public void eachFlipIsAToggleThatNegatesItsAxisOfEveryStreamedVector() {
		String[] axes = {"flip x: ", "flip y: ", "flip z: "};
		// The flip buttons are the TextButtons that read true or false; skip(axis) picks the one
		// for x, y or z.
		for (int axis = 0; axis < 3; axis++) {
			Button flip = all(TextButton.class).stream().filter(b -> b.getText().toString().matches("true|false"))
				.skip(axis).findFirst().get();
			click(flip);
			assertEquals("true", onGL(() -> ((TextButton)flip).getText().toString()));
			boolean[] flags = onGL(() -> new boolean[] {g.streamingFlipX, g.streamingFlipY, g.streamingFlipZ});
			for (int i = 0; i < 3; i++)
				assertEquals(axes[axis], i == axis, flags[i]);

			// Position (1,2,3), direction (0,0,-1) and up (0,1,0) add up to (1,3,2); a flip
			// negates that axis in each vector and so in the sum: for z, -3 + 1 = -2.
			com.zalretro.gaussprojector.streaming.Camera streamed = new com.zalretro.gaussprojector.streaming.Camera("camera");
			streamed.position.x = 1;
			streamed.position.y = 2;
			streamed.position.z = 3;
			streamed.direction.z = -1;
			streamed.up.y = 1;
			com.badlogic.gdx.math.Vector3 applied = onGL(() -> {
				com.badlogic.gdx.graphics.PerspectiveCamera to = new com.badlogic.gdx.graphics.PerspectiveCamera();
				g.applyFromCameraToCamera(streamed, to);
				return to.position.cpy().add(to.direction).add(to.up);
			});
			float[] expected = {1, 3, 2};
			expected[axis] = -expected[axis];
			assertEquals(expected[0], applied.x, 0f);
			assertEquals(expected[1], applied.y, 0f);
			assertEquals(expected[2], applied.z, 0f);

			// Clicking again turns the flip off, so the next axis starts with all flips off.
			click(flip);
			assertEquals("false", onGL(() -> ((TextButton)flip).getText().toString()));
			assertFalse(onGL(() -> g.streamingFlipX || g.streamingFlipY || g.streamingFlipZ));
		}
	}
}
