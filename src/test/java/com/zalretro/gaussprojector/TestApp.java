package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.zalretro.gaussprojector.desktop.DesktopLauncher;
import com.zalretro.gles2.extensions.GaussModel;

import org.lwjgl.opengl.GL11;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The one running program that every test drives: DesktopLauncher.main under the display the
 * README names, with the work posted to the GL thread.
 */
public class TestApp {

	static MyGdxGame game;

	/** Starts the program once per JVM and waits for its start screen. */
	public static synchronized MyGdxGame game() {
		if (game == null) {
			DesktopLauncher.main(new String[0]);
			waitFor("the start screen", () -> Gdx.app != null && ((MyGdxGame)Gdx.app.getApplicationListener()).currentScreen != null);
			game = onGL(() -> (MyGdxGame)Gdx.app.getApplicationListener());
			frames(3);
		}
		return game;
	}

	/** The main screen, reached through the start screen with 512x512 and 800x480 if not yet there. */
	public static Gaussprojector main() {
		MyGdxGame game = game();
		if (game.gaussprojector == null) {
			click(find(game.startSettingsChooser.stage.getRoot(), "512x512"));
			click(find(game.startSettingsChooser.stage.getRoot(), "800x480"));
			click(find(game.startSettingsChooser.stage.getRoot(), "Choose"));
			frames(3);
		}
		return game.gaussprojector;
	}

	/** Runs the work on the GL thread and waits for its result. */
	public static <T> T onGL(Callable<T> work) {
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		Gdx.app.postRunnable(() -> {
			try {
				result.set(work.call());
			} catch (Throwable t) {
				error.set(t);
			}
			done.countDown();
		});
		try {
			if (!done.await(60, TimeUnit.SECONDS)) fail("the GL thread did not answer");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (error.get() != null) throw new RuntimeException(error.get());
		return result.get();
	}

	public static void run(Runnable work) {
		onGL(() -> {
			work.run();
			return null;
		});
	}

	/** Lets n frames render. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			run(() -> { });
	}

	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.call()) return;
				Thread.sleep(20);
			} catch (Exception e) {
				// not there yet
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The index-th button, check box or label on the main screen that shows this text. */
	public static <T extends Actor> T find(String text, int index) {
		return find(main().userInterfaceController.stage.getRoot(), text, index);
	}

	public static <T extends Actor> T find(String text) {
		return find(text, 0);
	}

	public static <T extends Actor> T find(Group root, String text) {
		return find(root, text, 0);
	}

	public static <T extends Actor> T find(Group root, String text, int index) {
		return onGL(() -> {
			Array<Actor> found = new Array<Actor>();
			collect(root, found, actor -> actor instanceof Button && text.equals(textOf(actor)));
			if (found.size <= index) collect(root, found, actor -> text.equals(textOf(actor)));
			assertTrue("no actor shows '" + text + "'", found.size > index);
			return (T)found.get(index);
		});
	}

	/** Whether any actor on the main screen shows this text. */
	public static boolean present(String text) {
		return onGL(() -> {
			Array<Actor> found = new Array<Actor>();
			collect(main().userInterfaceController.stage.getRoot(), found, actor -> text.equals(textOf(actor)));
			return found.size > 0;
		});
	}

	/** The index-th text area of the open view, in the order the view adds them. */
	public static TextArea textArea(int index) {
		return all(TextArea.class).get(index);
	}

	/** Every actor of this class on the main screen, in the order the views add them. */
	public static <T extends Actor> java.util.List<T> all(Class<T> type) {
		return onGL(() -> {
			Array<Actor> found = new Array<Actor>();
			collect(main().userInterfaceController.stage.getRoot(), found, actor -> type.isInstance(actor));
			java.util.List<T> list = new java.util.ArrayList<T>();
			for (Actor actor : found)
				list.add((T)actor);
			return list;
		});
	}

	/** The control-bar button that shows this icon. */
	public static Button icon(Texture texture) {
		return onGL(() -> {
			Array<Actor> found = new Array<Actor>();
			collect(main().userInterfaceController.stage.getRoot(), found, actor -> actor instanceof Image
				&& ((Image)actor).getDrawable() instanceof TextureRegionDrawable && ((TextureRegionDrawable)((Image)actor).getDrawable()).getRegion().getTexture() == texture);
			return (Button)found.first().getParent();
		});
	}

	static String textOf(Actor actor) {
		if (actor instanceof TextButton) return ((TextButton)actor).getText().toString();
		if (actor instanceof CheckBox) return ((CheckBox)actor).getText().toString();
		if (actor instanceof Label && !(actor.getParent() instanceof Button)) return ((Label)actor).getText().toString();
		return null;
	}

	static void collect(Actor actor, Array<Actor> found, Predicate<Actor> matches) {
		if (matches.test(actor)) found.add(actor);
		if (actor instanceof Group)
			for (Actor child : ((Group)actor).getChildren())
				collect(child, found, matches);
	}

	/** A left click at the actor's centre, through the input processor the program set. A button
	 * in a scroll pane is scrolled into view first, as a user would. */
	public static void click(Actor actor) {
		run(() -> {
			for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
				if (parent instanceof ScrollPane) {
					ScrollPane pane = (ScrollPane)parent;
					Vector2 inPane = actor.localToAscendantCoordinates(pane.getWidget(), new Vector2());
					pane.scrollTo(inPane.x, inPane.y, actor.getWidth(), actor.getHeight());
					pane.updateVisualScroll();
				}
			}
		});
		frames(1); // the pane places its widget when it draws
		run(() -> touch(actor));
		frames(1);
	}

	static void touch(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(p);
		Gdx.input.getInputProcessor().touchDown((int)p.x, (int)p.y, 0, Input.Buttons.LEFT);
		Gdx.input.getInputProcessor().touchUp((int)p.x, (int)p.y, 0, Input.Buttons.LEFT);
	}

	public static void click(String text) {
		click(find(text));
	}

	/** Clicks a check box or toggle button until it shows the wanted state. */
	public static void check(Button button, boolean checked) {
		if (onGL(() -> button.isChecked()) != checked) click(button);
		assertEquals(textOf(button), checked, onGL(() -> button.isChecked()));
	}

	public static void type(TextArea area, String text) {
		run(() -> area.setText(text));
	}

	public static void key(int keycode) {
		run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
		frames(1);
	}

	/** The attention texture of a model, read back as floats (row 0 at v = 0). */
	public static float[] attention(GaussModel model) {
		return onGL(() -> read(model.attentionTexture));
	}

	static float[] read(Texture texture) {
		FloatBuffer buffer = BufferUtils.newFloatBuffer(texture.getWidth() * texture.getHeight());
		texture.bind();
		GL11.glGetTexImage(GL30.GL_TEXTURE_2D, 0, GL30.GL_RED, GL30.GL_FLOAT, buffer);
		float[] values = new float[buffer.capacity()];
		buffer.get(values);
		return values;
	}

	/** The value at texture coordinates (u, v). */
	public static float at(float[] values, float u, float v) {
		int size = (int)Math.sqrt(values.length);
		return values[(int)(v * size) * size + (int)(u * size)];
	}

	public static float sum(float[] values) {
		float sum = 0;
		for (float value : values)
			sum += value;
		return sum;
	}

	public static GaussModel model(String nodeID) {
		return onGL(() -> {
			for (GaussModel model : main().models)
				if (model.nodeID.equals(nodeID)) return model;
			fail("no model " + nodeID);
			return null;
		});
	}

	/** Loads a scene through the Scene view as a user does and waits until it is set up. */
	public static void load(String path, boolean overlapCheck, boolean animated) {
		Gaussprojector g = main();
		openView("Scene");
		type(textArea(0), path);
		check(find(" check models for UV-overlaps"), overlapCheck);
		check(find(" load as single animated model"), animated);
		click("Load");
		waitFor("the scene to load", () -> onGL(() -> !g.currentlyLoadingModels
			&& (!g.currentlySearchingForUVOverlaps || g.overlapFound)));
		frames(2);
	}

	/** Unloads the scene through the Scene view. */
	public static void unload() {
		openView("Scene");
		click("unload scene");
	}

	/** Shows the side panels and opens one view of the right-hand column. */
	public static void openView(String name) {
		check(icon(Assets.iconSettings), true);
		check(find(name), true);
	}

	/** The colour the window shows at (x, y), y from the top, as 0xRRGGBB. */
	public static int pixel(int x, int y) {
		frames(2);
		return onGL(() -> {
			main().render(0f); // a frame of the program's own, read before it is swapped
			ByteBuffer rgb = BufferUtils.newByteBuffer(4);
			GL11.glReadPixels(x, Gdx.graphics.getHeight() - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgb);
			return (rgb.get(0) & 0xff) << 16 | (rgb.get(1) & 0xff) << 8 | (rgb.get(2) & 0xff);
		});
	}

	/** Clicks a "choose" button and picks the file in the dialog it opens, as a user would. */
	public static void choose(Actor button, File file) {
		Gdx.app.postRunnable(() -> touch(button));
		waitFor("the file dialog", () -> dialogChooser() != null);
		JFileChooser chooser = dialogChooser();
		try {
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		frames(1);
	}

	static JFileChooser dialogChooser() {
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof JDialog) {
				Component content = ((JDialog)window).getContentPane().getComponent(0);
				if (content instanceof JFileChooser) return (JFileChooser)content;
			}
		return null;
	}
}
