/*
 * Start screen where the user picks a texture size and a window resolution before the main screen
 * starts. Two button groups each keep exactly one checkbox checked. When Choose is pressed, its
 * listener turns the checked boxes into numbers and passes them to MyGdxGame.startGaussprojector,
 * which replaces this screen and disposes it. Input goes to this screen's stage from construction
 * on.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;

public class StartSettingsChooser implements Screen {

	/**
	 * Used by the Choose listener to switch screens.
	 */
	public MyGdxGame applicationBase;

	public Stage stage;

	public Table mainTable;
	public Table screenSizeTable;

	/**
	 * Side length of the square texture, set only when Choose is pressed.
	 */
	public int chosenSize;
	TextButton applyButton;

	public int screenWidth;
	public int screenHeight;

	public StartSettingsChooser(MyGdxGame applicationBase) {
		this.applicationBase = applicationBase;

		mainTable = new Table();
		mainTable.defaults().align(Align.left);

		CheckBox size4096CheckBox = new CheckBox("4096x4096", Assets.skin);
		CheckBox size2048CheckBox = new CheckBox("2048x2048", Assets.skin);
		CheckBox size1024CheckBox = new CheckBox("1024x1024", Assets.skin);
		CheckBox size512CheckBox = new CheckBox("512x512", Assets.skin);
		CheckBox size256CheckBox = new CheckBox("256x256", Assets.skin);
		CheckBox size128CheckBox = new CheckBox("128x128", Assets.skin);
		CheckBox size64CheckBox = new CheckBox("64x64", Assets.skin);

		// Preselected default, so pressing Choose straight away gives 1024.
		size1024CheckBox.setChecked(true);

		ButtonGroup selectionGroup = new ButtonGroup();
		// A minimum and maximum of 1 keep exactly one size checked, so exactly one of the if
		// blocks in the listener sets chosenSize.
		selectionGroup.setMinCheckCount(1);
		selectionGroup.setMaxCheckCount(1);

		selectionGroup.add(size4096CheckBox);

		selectionGroup.add(size2048CheckBox);

		selectionGroup.add(size1024CheckBox);

		selectionGroup.add(size512CheckBox);

		selectionGroup.add(size256CheckBox);

		selectionGroup.add(size128CheckBox);

		selectionGroup.add(size64CheckBox);

		Label explainLabel = new Label("attention texture size: ", Assets.skin);

		mainTable.add(explainLabel);
		mainTable.row();
		mainTable.add(size4096CheckBox);
		mainTable.row();
		mainTable.add(size2048CheckBox);
		mainTable.row();
		mainTable.add(size1024CheckBox);
		mainTable.row();
		mainTable.add(size512CheckBox);
		mainTable.row();
		mainTable.add(size256CheckBox);
		mainTable.row();
		mainTable.add(size128CheckBox);
		mainTable.row();
		mainTable.add(size64CheckBox);
		mainTable.row();
		mainTable.add().height(20);

		CheckBox screenSize1080pCheckBox = new CheckBox("1920x1080", Assets.skin);
		CheckBox screenSize768pCheckBox = new CheckBox("1366x768", Assets.skin);
		CheckBox screenSizeOldCheckBox = new CheckBox("1024x768", Assets.skin);
		CheckBox screenSizeSmallCheckBox = new CheckBox("800x480", Assets.skin);
		CheckBox screenSizeOwnCheckBox = new CheckBox("own size: ", Assets.skin);

		// The window is 800x480 unless another option is picked.
		screenSizeSmallCheckBox.setChecked(true);

		final ButtonGroup selectionGroupScreen = new ButtonGroup();
		selectionGroupScreen.setMinCheckCount(1);
		selectionGroupScreen.setMaxCheckCount(1);
		selectionGroupScreen.add(screenSize1080pCheckBox);
		selectionGroupScreen.add(screenSize768pCheckBox);
		selectionGroupScreen.add(screenSizeOldCheckBox);
		selectionGroupScreen.add(screenSizeSmallCheckBox);

		// Belongs to the same group even though it sits in ownSizeTable, so picking it unchecks
		// the preset sizes.
		selectionGroupScreen.add(screenSizeOwnCheckBox);

		Label screenSizeExplainLabel = new Label("screen-resolution:", Assets.skin);

		screenSizeTable = new Table();

		screenSizeTable.defaults().align(Align.left);
		screenSizeTable.add(screenSizeExplainLabel);
		screenSizeTable.row();
		screenSizeTable.add(screenSize1080pCheckBox);
		screenSizeTable.row();
		screenSizeTable.add(screenSize768pCheckBox);
		screenSizeTable.row();
		screenSizeTable.add(screenSizeOldCheckBox);
		screenSizeTable.row();
		screenSizeTable.add(screenSizeSmallCheckBox);
		screenSizeTable.row();

		// Starting text of the own-size fields; with "own size" checked these give a 1900x1080
		// window.
		TextArea width = new TextArea("1900", Assets.skin);
		TextArea height = new TextArea("1080", Assets.skin);

		Table ownSizeTable = new Table();
		ownSizeTable.defaults().padLeft(5).padRight(5);
		// padLeft(0) overrides the row default so the checkbox lines up with the preset boxes
		// above.
		ownSizeTable.add(screenSizeOwnCheckBox).padLeft(0);
		ownSizeTable.add(width).width(50).height(26);
		ownSizeTable.add(new Label("x", Assets.skin));
		ownSizeTable.add(height).width(50).height(26);

		screenSizeTable.add(ownSizeTable);

		screenSizeTable.row();

		applyButton = new TextButton("Choose", Assets.skin);

		applyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				// These ifs are independent, but the group allows only one checked box, so only
				// one assignment takes effect.
				if (size4096CheckBox.isChecked()) {
					chosenSize = 4096;
				}
				if (size2048CheckBox.isChecked()) {
					chosenSize = 2048;
				}

				if (size1024CheckBox.isChecked()) {
					chosenSize = 1024;
				}

				if (size512CheckBox.isChecked()) {
					chosenSize = 512;
				}
				if (size256CheckBox.isChecked()) {
					chosenSize = 256;
				}
				if (size128CheckBox.isChecked()) {
					chosenSize = 128;
				}
				if (size64CheckBox.isChecked()) {
					chosenSize = 64;
				}

				if (screenSize1080pCheckBox.isChecked()) {
					screenWidth = 1920;
					screenHeight = 1080;
				}
				if (screenSize768pCheckBox.isChecked()) {
					screenWidth = 1366;
					screenHeight = 768;
				}
				if (screenSizeOldCheckBox.isChecked()) {
					screenWidth = 1024;
					screenHeight = 768;
				}
				if (screenSizeSmallCheckBox.isChecked()) {
					screenWidth = 800;
					screenHeight = 480;
				}
				if (screenSizeOwnCheckBox.isChecked()) {
					// Non-numeric text, including an empty field, makes parseInt throw. The
					// listener then returns without starting, and this screen stays open so the
					// values can be corrected.
					int chosenWidth = 0;
					int chosenHeight = 0;
					try {
						chosenWidth = Integer.parseInt(width.getText());
						chosenHeight = Integer.parseInt(height.getText());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					screenWidth = chosenWidth;
					screenHeight = chosenHeight;
				}

				// Reached with one texture size and one resolution set; this call also disposes
				// this screen's stage.
				applicationBase.startGaussprojector(chosenSize, screenWidth, screenHeight);
			}
		});

		Table containerTable = new Table();
		containerTable.defaults().pad(20).align(Align.top);
		containerTable.setFillParent(true);
		containerTable.add(mainTable);
		containerTable.add(screenSizeTable);
		containerTable.row();
		// colspan(2) centers Choose under both option columns, which pad(20) keeps apart.
		containerTable.add(applyButton).colspan(2);
		containerTable.pack();

		stage = new Stage();
		stage.addActor(containerTable);

		// Without this the stage's checkboxes and button would receive no clicks.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		// Caps the step at 1/30 s, so a 0.1 s frame stall moves UI actions forward by only about
		// 0.033 s.
		delta = Math.min(delta, 1f / 30f);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Releases the stage; MyGdxGame calls this once the main screen is shown.
		stage.dispose();
	}

}
