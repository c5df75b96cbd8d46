/*
 * Tests camera recording and list projection on the basic scene. A recording made while projecting
 * must replay the same camera path; one-eyed entries switch to one-eye projection only while the
 * list runs; with both eyes the view point lies where the rays meet; and Stop, a broken file or an
 * empty scene must end a list or keep it from starting. Each entry is one line of nine vectors:
 * camera, left eye and right eye, each with position, direction and up. Entries built here use
 * comma-separated x,y,z; recordings use bracketed [x, y, z], and both replay. Each test writes
 * into its own temporary folder.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static com.zalretro.gaussprojector.TestApp.*;
import static org.junit.Assert.*;

public class RecordingTest {

	Gaussprojector g;
	File dir;

	@Before
	public void basicScene() throws Exception {
		g = ProjectionTest.basicSceneSeenFromTheFront();
		dir = Files.createTempDirectory("projections").toFile();
	}

	/** One list entry: camera, left eye and right eye, each position, direction and up. */
	static String entry(float cameraX, float leftX, float rightX, float rightDirection) {
		// Both eyes sit on z = 10 and look toward the origin: (-leftX / 10, 0, -1) is parallel to
		// the origin minus the eye. rightDirection scales the right eye's direction, so 0 gives it
		// zero length, which the one-eyed test relies on.
		String up = "0,1,0;";
		return cameraX + ",0,10;0,0,-1;" + up + leftX + ",0,10;" + (-leftX / 10) + ",0,-1;" + up + rightX + ",0,10;"
			+ (-rightX / 10 * rightDirection) + ",0," + (-rightDirection) + ";" + up + "\n";
	}

	File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	void startList(File file) {
		openView("List\nProjection");
		TextArea path = textArea(0);
		type(path, file.getPath());
		click("Start projection");
	}

	/**
	 * Waits until list mode ends, then lets one more frame pass before the final state is read.
	 */
	void waitForTheListToEnd() {
		waitFor("the list to end", () -> onGL(() -> !g.listProjectionModeActive));
		frames(1);
	}

	@Test
	public void recordingWritesNineVectorsPerFrameThatReplayToTheSameCameraAndAddAttention() throws Exception {
		openView("Camera\nRecord\nSettings");
		choose(find("choose"), dir);
		TextArea path = textArea(0);
		assertEquals(dir.getPath() + "/projection-recording.txt", onGL(() -> path.getText()));
		File recording = new File(dir, "recording.txt");
		type(path, recording.getPath());
		click("Apply");

		ProjectionTest.project();
		// The first pass records without projecting and must write nothing. The second turns E on
		// before R and off after it, so the recorded frames are projected ones.
		for (boolean projecting : new boolean[] {false, true}) {
			if (projecting) key(Input.Keys.E);
			key(Input.Keys.R);
			assertTrue(onGL(() -> g.recordingActive));
			for (int i = 0; i < 5; i++) {
				// Moves the view camera 0.2 per frame, so consecutive lines differ in x.
				float x = i * 0.2f;
				run(() -> g.viewCamera.position.x = x);
				frames(1);
			}
			key(Input.Keys.R);
			if (projecting) key(Input.Keys.E);
			assertFalse(onGL(() -> g.recordingActive));
			assertEquals("a line only while projecting", projecting, recording.exists());
		}
		List<String> lines = Files.readAllLines(recording.toPath());
		assertTrue(lines.size() >= 5);
		for (String line : lines) {
			// Each line holds nine bracketed vectors. vectors[3] is the left eye's position, 0.3
			// to the left of the camera at the default eye distance.
			assertTrue(line, line.matches("(\\[-?[0-9.E-]+, -?[0-9.E-]+, -?[0-9.E-]+\\];){9}"));
			String[] vectors = line.split(";");
			float camera = Float.parseFloat(vectors[0].substring(1, vectors[0].indexOf(',')));
			assertEquals("the left eye follows the camera", camera - 0.3f, Float.parseFloat(vectors[3].substring(1, vectors[3].indexOf(','))), 1e-4f);
		}

		ScenesTest.clearColorization();
		startList(recording);
		assertEquals("Stop projection", onGL(() -> g.userInterfaceController.listProjectionStartButton.getText().toString()));
		// The progress text counts up to the number of lines read from the recording.
		assertTrue(onGL(() -> g.showProgressBar && g.progressBarText.matches("Projections: \\d+/" + lines.size())));
		waitForTheListToEnd();
		// Each replayed camera position must have the recorded x and z = 10.
		for (int i = 0; i < lines.size(); i++) {
			String[] position = lines.get(i).substring(1, lines.get(i).indexOf(']')).split(", ");
			Vector3 replayed = g.listCameraPositions.get(i);
			assertEquals(Float.parseFloat(position[0]), replayed.x, 0f);
			assertEquals(10f, replayed.z, 0f);
		}
		assertTrue(sum(attention(model("Cube"))) > 0);
		assertFalse("projection turns off at the end", onGL(() -> Gaussprojector.projectionActive));
		assertFalse(onGL(() -> g.showProgressBar));
		assertEquals("Start projection", onGL(() -> g.userInterfaceController.listProjectionStartButton.getText().toString()));
	}

	@Test
	public void oneEyedEntriesProjectWithOneEyeAndTheUsersChoiceComesBack() throws Exception {
		// Thirty entries with rightDirection 0 give the right eye a zero direction.
		String list = "";
		for (int i = 0; i < 30; i++)
			list += entry(0, -0.3f, 0.3f, 0);
		startList(write("one-eyed.txt", list));
		frames(2);
		// Two frames in, the list is running with one eye; once it ends, the two-eye setting and
		// its switch come back.
		assertFalse(onGL(() -> g.twoEyeProjection));
		waitForTheListToEnd();
		assertTrue(onGL(() -> g.twoEyeProjection));
		assertTrue(onGL(() -> g.userInterfaceController.twoEyeSwitchButton.isChecked()));
	}

	@Test
	public void withBothEyesTheViewPointIsWhereTheEyeRaysComeClosest() throws Exception {
		openView("Instant\nStream");
		SelectBox<String> viewpoint = all(SelectBox.class).get(1);
		// Index 2 of the second select box picks the view-point mode tested here; index 0 is put
		// back at the end.
		run(() -> viewpoint.setSelectedIndex(2));
		// d = √(1 + 100) is the distance from (±1, 0, 10) to the origin, so each eye's direction
		// is a unit vector toward (0, 0, 0). The rays meet there, giving a view point of length 0.
		float d = (float)Math.sqrt(1 + 100);
		String both = "0,0,10;0,0,-1;0,1,0;-1,0,10;" + (1 / d) + ",0," + (-10 / d) + ";0,1,0;1,0,10;" + (-1 / d) + ",0," + (-10 / d)
			+ ";0,1,0;\n";
		startList(write("both.txt", both + both));
		waitForTheListToEnd();
		assertEquals(0f, onGL(() -> g.viewPoint.len()), 1e-3f);
		run(() -> viewpoint.setSelectedIndex(0));
	}

	@Test
	public void stopEndsAListEarlyAndAFileThatDoesNotParseOrAnEmptySceneStartsNothing() throws Exception {
		String list = "";
		// 500 entries make the list long enough that Stop, clicked right after the start, lands
		// before the last index.
		for (int i = 0; i < 500; i++)
			list += entry(0, -0.3f, 0.3f, 1);
		startList(write("long.txt", list));
		click("Stop projection");
		assertFalse(onGL(() -> g.listProjectionModeActive));
		assertTrue(onGL(() -> g.currentListProjectionIndex) < 500);
		assertEquals("Start projection", onGL(() -> g.userInterfaceController.listProjectionStartButton.getText().toString()));

		// The second line, "1,2;3", does not parse, so nothing starts, not even for the valid
		// first line.
		startList(write("broken.txt", entry(0, -0.3f, 0.3f, 1) + "1,2;3\n"));
		assertFalse(onGL(() -> g.listProjectionModeActive || Gaussprojector.projectionActive || g.showProgressBar));

		// With no models loaded, even a valid list leaves list mode off and the button text
		// unchanged.
		unload();
		startList(write("valid.txt", list));
		assertFalse(onGL(() -> g.listProjectionModeActive));
		TextButton start = g.userInterfaceController.listProjectionStartButton;
		assertEquals("Start projection", onGL(() -> start.getText().toString()));
	}
}
