/*
 * Builds and runs a libGDX scene2d overlay through which the user drives a Gaussprojector
 * instance. There is a top-right panel of icon buttons, a scrollable column of navigation toggles,
 * and a left slot that shows one settings view at a time. Most listeners write straight into
 * gaussprojector fields or call its methods. Some panel icons and view buttons copy their checked
 * state to each other. Only one root table, mainTable or popUpTable, sits on the stage at a time,
 * and currentlyShowTable records which one, so that resizing and closing the pop-up can put it
 * back. render must be called every frame for input and drawing to happen.
 */
package com.zalretro.gaussprojector.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalretro.gaussprojector.Assets;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gaussprojector.MyGdxGame;
import com.zalretro.gles2.extensions.GaussModel;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Owns the whole on-screen interface. A single instance is built around one Gaussprojector and
 * keeps references to the widgets that outside code or sibling listeners need to read or flip.
 */
public class UserInterfaceController {

	/**
	 * Public and reassigned by renewStageOnResize, so any holder of this reference, such as an
	 * input multiplexer, must fetch it again after a resize.
	 */
	public Stage stage;
	/**
	 * Target of almost every listener; the controller only forwards user input to it and never
	 * keeps copies of its settings.
	 */
	Gaussprojector gaussprojector;
	
	/**
	 * Root layout that fills the stage. Its cells are rebuilt from scratch by adjustMainTable
	 * whenever visibility changes.
	 */
	Table mainTable;
	
	/**
	 * Last value given to setVisible. renewStageOnResize and closePopUp re-apply it after they
	 * rebuild the stage contents.
	 */
	boolean isVisible = true;
	/**
	 * The root table currently on the stage, either mainTable or popUpTable. It is the only actor
	 * carried over when the stage is replaced.
	 */
	Table currentlyShowTable = null;
	/**
	 * Full-screen holder for the overlap window. It is created inside createBaseControls, so the
	 * pop-up can only be built after that call.
	 */
	Table popUpTable;
	
	  Table rightSideTable; //basically controll
	  /**
	   * Holds at most one of the view tables at a time; switchToView empties and refills it.
	   */
	  Table leftSideTable; //basically display
	
	
	/**
	 * Groups the ten navigation toggles so that at most one is checked and none is allowed, which
	 * is how "no view open" is represented.
	 */
	ButtonGroup selectionGroup; //for navigation
	/**
	 * Public so that code outside this class can reach the list projection start button.
	 */
	public TextButton listProjectionStartButton;
	TextButton startStopServer;
	TextButton startStopStreaming;
	SelectBox<String> cameraLinkChooser;
	public TextButton loadButton;
	public SelectBox<String> modelChooser;
	public SelectBox<String> animChooser;
	public TextButton pauseAllButton;
	public CheckBox oneEyeSwitchButton;
	public CheckBox twoEyeSwitchButton;
	
	//views to pack in left side
	Table textureExportTable;
	Table debugViewTable;
	Table recordSettingsTable;
	Table projectListTable;
	Table baseSettingsTable;
	Table sceneLoaderTable;
	Table streamLinkTable;
	Table animationTable;
	Table texturesTable; //select model base texture, change texture size
	Table displayedInfoTable;
	
	/**
	 * Row of icon buttons that stays visible even when the side panels are hidden.
	 */
	Table controlPanel;
	public Button buttonE;
	public Button buttonR;
	Button buttonN;
	Button buttonP;
	Button buttonT;
	Button buttonS;
	Button buttonSettings;
	
	/**
	 * Built once and kept inside popUpTable; displayPopUp only swaps the root table, so the window
	 * keeps its text field contents between showings.
	 */
	Window overlapDetectedWindow;
	
	JPanel fileChooserPanel = new JPanel(); //parent for the file chooser dialogs
	
	/**
	 * The call order matters. controlPanel must exist before createBaseControls adds it to
	 * mainTable, and popUpTable is created inside createBaseControls before the pop-up window is
	 * added to it. Listeners that name fields built later, such as pauseAllButton or
	 * startStopServer, read them only when clicked, so they are set by then.
	 */
	public UserInterfaceController(Gaussprojector gaussprojector) {
		this.gaussprojector = gaussprojector;
		
		stage = new Stage();
		mainTable = new Table();
		mainTable.setFillParent(true);
		
		// Must run before createBaseControls, which places controlPanel into mainTable.
		createControlPanel();
		createBaseControls(); //at bottom constructs mainTable
		stage.addActor(mainTable);
		currentlyShowTable = mainTable;
		

		// Each call fills one field that the navigation listeners pass to switchToView.
		// createStreamLinkView also calls gaussprojector during construction, so the projector
		// must already be usable here.
		createTextureExportView();
		createDebugView();
		createRecordSettingsView();
		createProjectListView();
		createBaseSettingsView();
		createSceneLoaderView();
		createAnimationView();
		createStreamLinkView();
		createDisplayedInfoView();
		createTexturesView();
		
		// Relies on popUpTable having been created in createBaseControls.
		createOverlapDetectedPopUp();
		popUpTable.add(overlapDetectedWindow);
		popUpTable.pack();
	}
	
	/**
	 * Advances and draws the stage once; call it every frame after the scene so that the interface
	 * is drawn on top.
	 */
	public void render(float delta) {
		
		// Caps the step at 1/30 s so that a long frame does not jump widget animations. For
		// example, a 0.1 s hitch is applied as about 0.033 s, while a 0.016 s frame passes
		// unchanged.
		stage.act(Math.min(delta, 1 / 30f));
        stage.draw();	
		
	}
	
	public void renewStageOnResize(){
		// The stage is replaced, not resized. A new Stage takes the current window size. Only
		// currentlyShowTable moves to it, so anything else on the old stage is dropped. The old
		// stage is disposed, which also clears it, so code holding its reference must take the
		// new one.
		stage.dispose();
		stage = new Stage();
		stage.addActor(currentlyShowTable);
		// Rebuilds mainTable's cells for the remembered visibility so that the layout is laid out
		// again for the new stage size.
		setVisible(isVisible);
	}
	
	/**
	 * Runs from every navigation toggle's change event, whether that toggle was checked or
	 * unchecked. The branch looks at the group rather than at the button that fired. When nothing
	 * is checked, for example when the open toggle is clicked again, the left slot is emptied.
	 * Otherwise the given table replaces whatever was shown, and pack resizes the slot to fit it.
	 */
	public void switchToView(Table newTable){
		if (selectionGroup.getAllChecked().size == 0){
			leftSideTable.clear();
			leftSideTable.pack();
		} else {
			leftSideTable.clear();
			leftSideTable.add(newTable);
			leftSideTable.pack();
		}

	}
	
	/**
	 * Public entry used by the settings icon. It rebuilds the layout first, then stores the flag
	 * for later rebuilds.
	 */
	public void setVisible(boolean visible){
		adjustMainTable(visible);
		isVisible = visible;
	}
	
	/**
	 * The parameter shadows the field; only the argument decides the layout. When visible, the
	 * control panel spans both columns on top, and below it a fresh helper table puts
	 * leftSideTable and rightSideTable side by side. The current view inside leftSideTable
	 * survives because that table is re-added, not rebuilt.
	 */
	public void adjustMainTable(boolean isVisible){
		if(isVisible){
			mainTable.clear();			
	        mainTable.add(controlPanel).align(Align.right).colspan(2);
	        mainTable.row();
	        // A new helper is needed each time, because mainTable.clear() removed the previous one
	        // and the side tables are being re-parented.
	        Table helper = new Table();
	        helper.add(leftSideTable).expand();
	        helper.add(rightSideTable).expand();
	        mainTable.add(helper).align(Align.right).expand();
	        mainTable.pack();
		} else {
			// Hidden mode keeps only the control panel. Expanding its cell and aligning it
			// top-right pins the icons to the corner of the full-screen table.
			mainTable.clear();			
	        mainTable.add(controlPanel).align(Align.topRight).expand();
	        mainTable.pack();  
		}

	}
	
	/**
	 * Takes mainTable off the stage entirely, so nothing behind the pop-up can receive clicks
	 * until closePopUp runs.
	 */
	public void displayPopUp(){
		stage.clear();
		stage.addActor(popUpTable);
		currentlyShowTable = popUpTable;
	}
	
	/**
	 * Puts mainTable back as the root and restores it in the visibility state it had before the
	 * pop-up.
	 */
	public void closePopUp(){
		currentlyShowTable = mainTable;
		
		stage.clear();
		stage.addActor(currentlyShowTable);
		// Re-running setVisible rebuilds mainTable's cells, so the control panel and side tables
		// reappear with their current contents.
		setVisible(isVisible);
	}
	
	/**
	 * Builds the navigation column and the first layout of mainTable. It also creates the side
	 * tables and popUpTable, which later construction steps depend on.
	 */
	public void createBaseControls(){
		
		Table baseControlsTable = new Table();
		
		  // This local shadows the field of the same name; the field is assigned later in
		  // createSceneLoaderView to that view's Load button.
		  TextButton loadButton = new TextButton("Scene", Assets.skin, "toggle");
		  TextButton basicSettingsButton = new TextButton("Basic\nSettings", Assets.skin, "toggle");
		  TextButton textureExportButton = new TextButton("Export\nTextures", Assets.skin, "toggle");
		  TextButton listProjectionButton = new TextButton("List\nProjection", Assets.skin, "toggle");
		  TextButton viewSettingsButton = new TextButton("View\nSettings", Assets.skin, "toggle");
		  TextButton displayedInfoButton = new TextButton("Displayed\nInfo", Assets.skin, "toggle");
		  TextButton recordSettingsButton = new TextButton("Camera\nRecord\nSettings", Assets.skin, "toggle");
		  TextButton streamingButton = new TextButton("Instant\nStream", Assets.skin, "toggle");
		  TextButton animationButton = new TextButton("Animation", Assets.skin, "toggle");
		  TextButton texturesButton = new TextButton("Textures", Assets.skin, "toggle");	
		
		  // Minimum 0 and maximum 1 means clicking a second toggle unchecks the first one, and
		  // clicking the open toggle closes its view.
		  selectionGroup = new ButtonGroup();
		  selectionGroup.setMinCheckCount(0);
		  selectionGroup.setMaxCheckCount(1);
		  selectionGroup.add(loadButton);
		  selectionGroup.add(basicSettingsButton);
		  selectionGroup.add(textureExportButton);
		  selectionGroup.add(listProjectionButton);
		  selectionGroup.add(viewSettingsButton);
		  selectionGroup.add(displayedInfoButton);
		  selectionGroup.add(recordSettingsButton);
		  selectionGroup.add(streamingButton);
		  selectionGroup.add(animationButton);
		  selectionGroup.add(texturesButton);
		  // Makes sure the interface opens with no view selected, so the left slot starts empty.
		  selectionGroup.uncheckAll();
		  
		  Table buttonsTable = new Table();			
		  // The order of rows here is the on-screen order and differs from the order in which the
		  // buttons were added to the group; the group order has no effect on layout.
		  buttonsTable.defaults().padRight(22); 
		  buttonsTable.add(loadButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(basicSettingsButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(viewSettingsButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(displayedInfoButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(listProjectionButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(textureExportButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(recordSettingsButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(streamingButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(animationButton).prefSize(100);
		  buttonsTable.row();
		  buttonsTable.add(texturesButton).prefSize(100);
		  
		  baseControlsTable.add(buttonsTable).align(Align.right).fill();
		  baseControlsTable.pack();
		  
			// Each toggle maps to exactly one view table. Because these fields are read when the
			// event fires, the tables built after this method are the ones shown.
			loadButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					switchToView(sceneLoaderTable);
						
				}
				});
			basicSettingsButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(baseSettingsTable);
						
					}
					});
			textureExportButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(textureExportTable);

					}
					});
			listProjectionButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(projectListTable);
						
					}
					});
			viewSettingsButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(debugViewTable);
						
					}
					});
			displayedInfoButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(displayedInfoTable);
						
					}
					});
			recordSettingsButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(recordSettingsTable);
						
					}
					});
			streamingButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(streamLinkTable);
						
					}
					});
			animationButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(animationTable);
						
					}
					});
			texturesButton.addListener(
					new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						
						switchToView(texturesTable);
						
					}
					});	
			
		  // Lets the button column scroll vertically on short windows. Horizontal scrolling is
		  // turned off and the scroll bars stay visible instead of fading out.
		  ScrollPane baseControls = new ScrollPane(baseControlsTable,Assets.skin, "default");
		  baseControls.setScrollingDisabled(true,false);
		  baseControls.setFadeScrollBars(false);
			
		  leftSideTable = new Table();
		  
		  rightSideTable = new Table();
		  // An empty expanding cell 124 wide and 0 high, placed in the row above the scroll pane.
		  rightSideTable.add().expand().size(124,0);
		  rightSideTable.row();
		  rightSideTable.add(baseControls).expand();
		  rightSideTable.pack();
	        
		  // This is the same layout that adjustMainTable(true) produces later; the initial state
		  // is visible.
		  mainTable.add(controlPanel).align(Align.right).colspan(2);
	      mainTable.row();
	        
	      Table helper = new Table();
	      helper.add(leftSideTable).expand();
	      helper.add(rightSideTable).expand();
	        
	      mainTable.add(helper).align(Align.right).expand();
	      mainTable.pack();
	        
	        //pop up window UV-overlap detected
	        popUpTable = new Table();
	        // Filling the parent makes the pop-up table cover the whole stage, so its window is
	        // centred on screen.
	        popUpTable.setFillParent(true);
	        
	}
	
	/**
	 * Creates the corner icon bar. Several listeners forward to widgets created later, so clicking
	 * them only works once construction has finished.
	 */
	public void createControlPanel(){
		
		controlPanel = new Table(Assets.skin);
		controlPanel.setBackground("default-rect");
		
		controlPanel.defaults().pad(5); //set padding for every new added cell
     	
        // A toggle whose checked state is copied into the static Gaussprojector.projectionActive
        // on each change.
        buttonE = new Button(Assets.skin, "toggle");
        buttonE.add(new Image(Assets.iconProject)).size(32).pad(1);
        buttonE.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	// The flag follows the button exactly; for example, a second click
                    	// unchecks it and sets the flag to false.
                    	if (buttonE.isChecked()){
                    		Gaussprojector.projectionActive = true;
                    	} else {
                    		Gaussprojector.projectionActive = false;
                    	}
                    }
                });
                
        buttonR = new Button(Assets.skin, "toggle");
        buttonR.add(new Image(Assets.iconRecord)).size(32).pad(1);
        buttonR.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	if (buttonR.isChecked()){
                    		// Unlike projectionActive, this flag is an instance field on the
                    		// projector.
                    		gaussprojector.recordingActive = true;
                    	} else {
                    		gaussprojector.recordingActive = false;
                    	}

                    }
                });
        // Uses the plain skin style, not "toggle", and acts on every change event by passing the N
        // key code to the projector's keyDown.
        buttonN = new Button(Assets.skin);
        buttonN.add(new Image(Assets.iconAnimSwitch)).size(32).pad(1);
        buttonN.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	gaussprojector.keyDown(Input.Keys.N); //simulate N key to switch animation
                    }
                });
        buttonP = new Button(Assets.skin, "toggle");
        buttonP.add(new Image(Assets.iconAnimPause)).size(32).pad(1);
        buttonP.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	pauseAllButton.setChecked(buttonP.isChecked()); //same effect onClick
                    }
                });
        buttonT = new Button(Assets.skin, "toggle");
        buttonT.add(new Image(Assets.iconStream)).size(32).pad(1);
        buttonT.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	// Copies the state to the streaming view's button, whose own listener
                    	// flips streaming and copies the state back. setChecked does nothing when
                    	// the state is already equal, so the two listeners stop after one round
                    	// trip.
                    	startStopStreaming.setChecked(buttonT.isChecked());
                    }
                });
        buttonS = new Button(Assets.skin, "toggle");
        buttonS.add(new Image(Assets.iconServer)).size(32).pad(1);
        buttonS.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	// Same round trip as buttonT, with startStopServer. The server button then
                    	// updates its own label from the projector's reported state.
                    	startStopServer.setChecked(buttonS.isChecked()); //same effect onClick
                    }
                });
        buttonSettings = new Button(Assets.skin, "toggle");
        buttonSettings.add(new Image(Assets.iconSettings)).size(32).pad(1);
        // Checked before the listener is attached, so building the panel does not call setVisible;
        // this matches isVisible starting as true.
        buttonSettings.setChecked(true);
        buttonSettings.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                    	// Toggles between the full layout and the icons-only layout. The scene
                    	// loader also unchecks this button after a load to hide the panels.
                    	if(buttonSettings.isChecked()){
                    		setVisible(true);
                    	} else {
                    		setVisible(false);
                    	}
                    }
                });
        
        controlPanel.add(buttonE);
        controlPanel.add(buttonR);
        controlPanel.add(buttonN);
        controlPanel.add(buttonP);
        controlPanel.add(buttonT);
        controlPanel.add(buttonS);
        controlPanel.add(buttonSettings);
        
        controlPanel.pack();
	}
	
	/**
	 * Builds the texture export view. The export button reads the alpha field, the filter choice,
	 * the directory and the naming pattern at click time and hands them to exportTextures.
	 */
	public void createTextureExportView(){
		
		textureExportTable = new Table(Assets.skin);
		textureExportTable.setBackground("default-rect");
		
		//export path and export botton
		final TextArea exportPathArea = new TextArea("export/heatmaps/", Assets.skin);
		// The naming pattern is passed to exportTextures unchanged; this view does not substitute
		// anything for <MODELNAME>.
		final TextArea namingConventionArea = new TextArea("texture-<MODELNAME>.png", Assets.skin);
		final TextArea textureExportAlphaArea = new TextArea("1.0", Assets.skin);
		TextButton chooseButton = new TextButton("choose", Assets.skin);
		
		chooseButton.addListener(
			new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Opens a modal Swing directory picker parented to fileChooserPanel. The dialog
				// blocks until the user closes it.
				JFileChooser chooser = new JFileChooser(); 
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = chooser.showOpenDialog(fileChooserPanel);
				
			    if(returnVal == JFileChooser.APPROVE_OPTION) {
			       System.out.println("You chose to export to: " +
			            chooser.getCurrentDirectory());
			       
			       // Normalises separators and appends a slash, so the field always ends in a
			       // directory separator. For example, a selection of C:\out\maps becomes
			       // C:/out/maps/. A cancelled dialog leaves the field as it was.
			       String path = chooser.getSelectedFile().getAbsolutePath().replace("\\", "/");
			       path += "/";
			       
			       exportPathArea.setText(path);

			    }
			}
			});
		
		Table chooseFileTable = new Table();
		chooseFileTable.add(new Label("dir:  ", Assets.skin));
		chooseFileTable.add(exportPathArea).size(350, 50);
		chooseFileTable.add().width(10);
		chooseFileTable.add(chooseButton).size(70, 28);
		
		TextButton exportButton = new TextButton("Export", Assets.skin);
		
		final SelectBox<String> exportFilterChooser = new SelectBox<String>(Assets.skin);
		exportFilterChooser.setItems("linear filtered","nearest filtered");
		
		TextButton defaultSettings = new TextButton("Default",Assets.skin);
		
		defaultSettings.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					exportPathArea.setText("export/heatmaps/");
					namingConventionArea.setText("texture-<MODELNAME>.png");
					textureExportAlphaArea.setText("1.0");
				}
				});
		
		exportButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					try {
						// Any text that parses as a float is passed on as is, so "0.5" gives 0.5
						// and "2" gives 2. Text that fails to parse, such as "abc" or an empty
						// field, resets both the field and the alpha to 1.
						float alpha = Float.parseFloat(textureExportAlphaArea.getText());
						gaussprojector.textureExportAlpha = alpha; //set textureExportAlpha
					} catch (Exception e){
						textureExportAlphaArea.setText("1.0");
						gaussprojector.textureExportAlpha = 1f;
					}
					
					// Nearest is the fallback; only the exact item "linear filtered" switches to
					// Linear. Renaming either list item without updating this comparison would
					// silently change the result.
					Texture.TextureFilter selectedTextureFilter = Texture.TextureFilter.Nearest;
					String selectedOption = exportFilterChooser.getSelected();
							
					if (selectedOption.equals("linear filtered")){
						selectedTextureFilter = Texture.TextureFilter.Linear;
					}
					
					String directory = exportPathArea.getText();
					
					// The directory and the pattern are sent exactly as typed; no check is made
					// here that the directory exists.
					gaussprojector.exportTextures(directory, 
												  selectedTextureFilter, namingConventionArea.getText());

				}
				});
		
		//adjust overall layout for view
		textureExportTable.add(defaultSettings).height(20).padTop(5).align(Align.right).colspan(2);
		textureExportTable.row();
		
		Label pathLabel = new Label("export to directory: ", Assets.skin);
		textureExportTable.add(pathLabel).colspan(2);
		textureExportTable.row();
		textureExportTable.add(chooseFileTable).size(500, 50).colspan(2);
		textureExportTable.row();
		textureExportTable.add().height(20);
		textureExportTable.row();
		
		Label namingLabel = new Label("texture names: ", Assets.skin);
		textureExportTable.add(namingLabel).colspan(2);
		textureExportTable.row();
		textureExportTable.add(namingConventionArea).size(300, 28).colspan(2);
		textureExportTable.row();
		textureExportTable.add().height(20);
		textureExportTable.row();
		
		// Alpha field and its caption share one row across the two columns, while most other rows
		// use colspan 2.
		textureExportTable.add(textureExportAlphaArea).size(40, 28).padLeft(40);
		textureExportTable.add(" global alpha").size(300, 28);
		textureExportTable.row();
		textureExportTable.add(exportFilterChooser).colspan(2);
		textureExportTable.row();
		
		textureExportTable.add().height(20);
		textureExportTable.row();
		textureExportTable.add(exportButton).size(100, 28).colspan(2);
		textureExportTable.row();
		textureExportTable.add().height(20);
		textureExportTable.row();

		textureExportTable.pack();
		
	}
	
	/**
	 * Builds the display settings view. Each control writes one projector field or calls one
	 * projector method when it changes.
	 */
	public void createDebugView(){
		
		debugViewTable = new Table(Assets.skin);
		debugViewTable.setBackground("default-rect");
		
		CheckBox displayTextureColor = new CheckBox(" display object-texture color", Assets.skin);
		// The initial checked states are set before the listeners are attached, so building the
		// view does not write these projector fields.
		displayTextureColor.setChecked(true);
		CheckBox displayHeatmapColor = new CheckBox(" display heatmap-texture color", Assets.skin);
		displayHeatmapColor.setChecked(true);
		final CheckBox displayFilteringNearest = new CheckBox(" nearest", Assets.skin);
		final CheckBox displayFilteringLinear = new CheckBox(" linear", Assets.skin);
		
		Label filteringExplainLabel = new Label("Display with Texturefiltering-mode: ", Assets.skin);
		
		displayFilteringLinear.setChecked(true);
		
		// Minimum and maximum of 1 keep exactly one filter mode checked. Clicking the checked box
		// does nothing, and clicking the other swaps them.
		ButtonGroup filteringModeGroup = new ButtonGroup();
		filteringModeGroup.setMinCheckCount(1);
		filteringModeGroup.setMaxCheckCount(1);
		filteringModeGroup.add(displayFilteringLinear);
		filteringModeGroup.add(displayFilteringNearest);
		
		TextArea heatmapOverlayAlphaArea = new TextArea("1.0", Assets.skin);
		TextButton applyOverlayAlpha = new TextButton("apply", Assets.skin);
	
		displayTextureColor.addListener(
			new ChangeListener() {
    		@Override
    		public void changed(ChangeEvent event, Actor actor) {
    			
    			// Copies the box's state into the projector every time it toggles.
    			gaussprojector.displayColorTexture = displayTextureColor.isChecked();

    		}
    	 });
		
		displayHeatmapColor.addListener(
				new ChangeListener() {
	    		@Override
	    		public void changed(ChangeEvent event, Actor actor) {
	    			
	    			gaussprojector.displayHeatmapTexture = displayHeatmapColor.isChecked();

	    		}
	    	 });
		
		// Only the linear box has a listener. When nearest is clicked, the group unchecks linear,
		// which runs this listener with false, so this one listener tracks both choices.
		displayFilteringLinear.addListener(
				new ChangeListener() {
	    		@Override
	    		public void changed(ChangeEvent event, Actor actor) {
	    			
	    			gaussprojector.displayFilteringLinear = displayFilteringLinear.isChecked();

	    		}
	    	 });
		
		applyOverlayAlpha.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					float alpha = Float.parseFloat(heatmapOverlayAlphaArea.getText());
					// Values outside 0 to 1 are replaced by 1 and the field is reset. For example,
					// "1.5" becomes 1.0, while "0.3" is applied as 0.3. Nothing changes until
					// apply is clicked.
					if (alpha < 0  || alpha > 1) {
						alpha = 1f;
						heatmapOverlayAlphaArea.setText("1.0");
					}
					gaussprojector.heatmapOverlayAlpha = alpha; //set heatmapOverlayAlpha to TextArea value
				} catch (Exception e){
					heatmapOverlayAlphaArea.setText("1.0");
					gaussprojector.heatmapOverlayAlpha = 1f;
				}
			}
			 });
		
		//COLORIZING METHOD SELECTION
		final CheckBox colorModeHeatmap = new CheckBox("Heatmap", Assets.skin);
		final CheckBox colorModeBlueGreenRed = new CheckBox("Blue-Green-Red", Assets.skin);
		final CheckBox colorModeEnlighten = new CheckBox("Enlighten", Assets.skin);
		colorModeHeatmap.setChecked(true);
		// Exactly one colour mode is checked at any time, with Heatmap checked at start.
		ButtonGroup colorModeGroup = new ButtonGroup();
		colorModeGroup.setMinCheckCount(1);
		colorModeGroup.setMaxCheckCount(1);
		colorModeGroup.add(colorModeHeatmap);
		colorModeGroup.add(colorModeBlueGreenRed);
		colorModeGroup.add(colorModeEnlighten);
		
		// All three listeners run the same checks over the whole group, so it does not matter
		// which box fired. Each call sends the mode that is checked at that moment, and none is
		// sent while no box is checked.
		colorModeHeatmap.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (colorModeHeatmap.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_HEATMAP);
				}
				if (colorModeBlueGreenRed.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_BLUEGREENRED);
				}
				if (colorModeEnlighten.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_ENLIGHTEN);
				}	
			}
			 });
		colorModeBlueGreenRed.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (colorModeHeatmap.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_HEATMAP);
				}
				if (colorModeBlueGreenRed.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_BLUEGREENRED);
				}
				if (colorModeEnlighten.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_ENLIGHTEN);
				}	
			}
			 });
		colorModeEnlighten.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (colorModeHeatmap.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_HEATMAP);
				}
				if (colorModeBlueGreenRed.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_BLUEGREENRED);
				}
				if (colorModeEnlighten.isChecked()){
					gaussprojector.switchColorRampMode(Gaussprojector.COLORMODE_ENLIGHTEN);
				}	
			}
			 });
		
		//ADJUST OVERALL LAYOUT
		debugViewTable.defaults().align(Align.left).pad(2).padRight(30).colspan(2);
		
		Label displaySettingsLabel = new Label("Display Settings: ", Assets.skin);
		debugViewTable.add(displaySettingsLabel);
		debugViewTable.row();
		
		// The table defaults span two columns; these cells override that to 1 so that the two
		// boxes sit side by side in one row.
		debugViewTable.add(displayTextureColor).colspan(1);
		debugViewTable.add(displayHeatmapColor).colspan(1);
		debugViewTable.row();
		
		
		// An empty table with the skin background, stretched across the width by fillX, serves as
		// a horizontal divider line. The same pattern is used in the other views.
		Table splitterTable1 = new Table(Assets.skin);
		splitterTable1.setBackground("default-rect");
		debugViewTable.add().height(5);
		debugViewTable.row();
		debugViewTable.add(splitterTable1).fillX().padLeft(5).padRight(5);
		debugViewTable.row();
		
		
		
		debugViewTable.add(filteringExplainLabel);
		debugViewTable.row();
		
		debugViewTable.add(displayFilteringLinear).colspan(1);
		debugViewTable.add(displayFilteringNearest).colspan(1);
		debugViewTable.row();
		
		Table splitterTable2 = new Table(Assets.skin);
		splitterTable2.setBackground("default-rect");
		debugViewTable.add().height(5);
		debugViewTable.row();
		debugViewTable.add(splitterTable2).fillX().padLeft(5).padRight(5);
		debugViewTable.row();
		
		debugViewTable.add(new Label("Alpha of heatmap overlay: ", Assets.skin));
		debugViewTable.row();
		
		Table combineTable = new Table();
		combineTable.add(heatmapOverlayAlphaArea).size(50, 26).padRight(50);
		combineTable.add(applyOverlayAlpha);
		debugViewTable.add(combineTable);
		debugViewTable.row();
		
		Table splitterTable3 = new Table(Assets.skin);
		splitterTable3.setBackground("default-rect");
		debugViewTable.add().height(5);
		debugViewTable.row();
		debugViewTable.add(splitterTable3).fillX().padLeft(5).padRight(5);
		debugViewTable.row();
		
		debugViewTable.add(new Label("Colorization: ", Assets.skin));
		debugViewTable.row();
		
		Table colorsTable = new Table();
		colorsTable.defaults().padRight(50);
		colorsTable.add(colorModeHeatmap);
		colorsTable.add(colorModeBlueGreenRed);
		colorsTable.add(colorModeEnlighten);
		debugViewTable.add(colorsTable).fill();
		debugViewTable.row();
		
		debugViewTable.add().height(20);
		debugViewTable.row();
		
		debugViewTable.pack();
	}

	/**
	 * Builds the view that selects the file into which recorded camera movement is written. The
	 * choice takes effect only when Apply passes the field's text to changeRecordProjectionsFile.
	 */
	public void createRecordSettingsView(){
		
		recordSettingsTable = new Table(Assets.skin);
		recordSettingsTable.setBackground("default-rect");
		
		final TextArea recordFilePathArea = new TextArea("export/projection_lists/projections.txt", Assets.skin);
		TextButton chooseButton = new TextButton("choose", Assets.skin);
		
		chooseButton.addListener(
			new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				JFileChooser chooser = new JFileChooser(); 
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = chooser.showOpenDialog(fileChooserPanel);
				
			    if(returnVal == JFileChooser.APPROVE_OPTION) {
			       System.out.println("You chose to export to: " +
			            chooser.getCurrentDirectory());
			       
			       String path = chooser.getSelectedFile().getAbsolutePath().replace("\\", "/");
			       // The picker chooses a directory and a fixed file name is appended. For
			       // example, C:\rec becomes C:/rec/projection-recording.txt.
			       path += "/projection-recording.txt";
			       
			       recordFilePathArea.setText(path);

			    }
			}
			});
		
		Table chooseFileTable = new Table();
		chooseFileTable.add(new Label("dir:  ", Assets.skin));
		chooseFileTable.add(recordFilePathArea).size(350, 50);
		chooseFileTable.add().width(10);
		chooseFileTable.add(chooseButton).size(70, 28);
		
		
		TextButton applyButton = new TextButton("Apply", Assets.skin);
		applyButton.addListener(
			new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Sends whatever text is in the field, so paths typed by hand work as well as
				// chosen ones.
				gaussprojector.changeRecordProjectionsFile(recordFilePathArea.getText());

			}
			});
		
			
		recordSettingsTable.add().height(10);
		recordSettingsTable.row();
		
		Label explainLabel = new Label("To toggle recording camera-movement for later projection press R ", Assets.skin);
		explainLabel.setWrap(true);
		explainLabel.setAlignment(Align.center);
		recordSettingsTable.add(explainLabel).width(400);
		recordSettingsTable.row();
		
		recordSettingsTable.add().height(20);
		recordSettingsTable.row();
		
		Label pathLabel = new Label("Exportfile: ", Assets.skin);
		recordSettingsTable.add(pathLabel);
		recordSettingsTable.row();
		recordSettingsTable.add(chooseFileTable).size(500, 50);
		recordSettingsTable.row();
		
		recordSettingsTable.add().height(20);
		recordSettingsTable.row();
		
		recordSettingsTable.add(applyButton).colspan(2).size(100, 28);
		recordSettingsTable.row();
		
		recordSettingsTable.add().height(10);
		
		recordSettingsTable.pack();
		
	}
	
	/**
	 * Builds the view that selects a projection list file and starts or stops projecting it.
	 */
	public void createProjectListView(){
		
		projectListTable = new Table(Assets.skin);
		projectListTable.setBackground("default-rect");
		
		final TextArea filePathArea = new TextArea("export/projection_lists/projections.txt", Assets.skin);
		listProjectionStartButton = new TextButton("Start projection", Assets.skin);
		
		listProjectionStartButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					// Clicking while no models are loaded does nothing, so a list can only be
					// projected onto a loaded scene.
					if (gaussprojector.models.isEmpty()) {
						return;
					} else {
						gaussprojector.switchStartStopListProjection(filePathArea.getText());
					}
					
				}
				});
		
		TextButton chooseButton = new TextButton("choose", Assets.skin);
		chooseButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					JFileChooser chooser = new JFileChooser();
					
					// Limits the dialog to .txt files by default. The text field still accepts any
					// path typed by hand.
					FileNameExtensionFilter filter = new FileNameExtensionFilter("Projection Lists", "txt");
					chooser.setFileFilter(filter);
					
					int returnVal = chooser.showOpenDialog(fileChooserPanel);
					
				    if(returnVal == JFileChooser.APPROVE_OPTION) {
				       System.out.println("You chose to open this file: " +
				            chooser.getSelectedFile().getName());
				       
				       // The chosen file's full path is stored with forward slashes, for example
				       // C:\lists\a.txt becomes C:/lists/a.txt.
				       String path = chooser.getSelectedFile().getAbsolutePath().replace("\\", "/");
				       filePathArea.setText(path);

				    }
				}
				});
			
		Table chooseFileTable = new Table();
		chooseFileTable.add(new Label("file  ", Assets.skin));
		chooseFileTable.add(filePathArea).size(350, 50);
		chooseFileTable.add().width(10);
		chooseFileTable.add(chooseButton).size(70, 28);
		
		projectListTable.add().height(10);
		
		   
		projectListTable.row();
		
		Label pathLabel = new Label("List file to project: ", Assets.skin);
		projectListTable.add(pathLabel).padBottom(7);
		projectListTable.row();
		projectListTable.add(chooseFileTable).size(500, 50);
		projectListTable.row();
		projectListTable.add().height(20);
		projectListTable.row();
		projectListTable.add(listProjectionStartButton).size(200, 28);
		projectListTable.row();
		
		projectListTable.add().height(10);
		
		projectListTable.pack();

	}
	
	/**
	 * Builds the basic settings view: gauss volume size, eye distance, field of view and FPS
	 * limit, applied together, plus two controls that act immediately.
	 */
	public void createBaseSettingsView(){
		
		baseSettingsTable = new Table(Assets.skin);
		baseSettingsTable.setBackground("default-rect");
		
		baseSettingsTable.defaults().pad(5);
		//input option 
		final TextArea gaussVolumeSizeArea = new TextArea("0.25", Assets.skin);
		final TextArea eyeDistanceArea = new TextArea("0.6", Assets.skin);
		final TextArea fieldOfViewArea = new TextArea("45", Assets.skin);
		TextButton applyButton = new TextButton("Apply", Assets.skin);
		
		final CheckBox notLimited = new CheckBox(" no limit", Assets.skin);
		final CheckBox limited = new CheckBox(" limited to", Assets.skin);
		
		// Read only when limited is checked at apply time.
		final TextArea fpsLimit = new TextArea("60", Assets.skin);
		
		
		limited.setChecked(true);
		// Exactly one of "no limit" and "limited to" stays checked; limited starts checked.
		ButtonGroup fpsLimitGroup = new ButtonGroup();
		fpsLimitGroup.setMinCheckCount(1);
		fpsLimitGroup.setMaxCheckCount(1);
		fpsLimitGroup.add(notLimited);
		fpsLimitGroup.add(limited);
		
		// Its listener calls switchGeometryShaderSolution on every change, in either direction,
		// without passing the box's state.
		CheckBox geometryShaderButton = new CheckBox("  use geometry-shader backface culling", Assets.skin);
		geometryShaderButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchGeometryShaderSolution();
			}
		 });
		// The listener is attached first, so this setChecked already runs
		// switchGeometryShaderSolution once while the view is being built.
		geometryShaderButton.setChecked(true);
		
		// Neither eye listener reads isChecked. When the group unchecks the other box first, that
		// box's call goes out first, and the newly checked box's call comes last.
		oneEyeSwitchButton = new CheckBox("  one eye", Assets.skin);
		oneEyeSwitchButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchOneEyeTwoEyes(1);
			}
		 });
		
		// Listener attached before setChecked below, so the two-eye mode is sent to the projector
		// while the view is built.
		twoEyeSwitchButton = new CheckBox("  two eyes", Assets.skin);
		twoEyeSwitchButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchOneEyeTwoEyes(2);
			}
		 });
		// Checked before the group exists, so the group starts with two eyes as its checked
		// member.
		twoEyeSwitchButton.setChecked(true);
		
		// Minimum and maximum of 1 keep exactly one eye mode selected. Clicking the selected box
		// again is refused, so no extra switch call is made.
		ButtonGroup eyeAmountGroup = new ButtonGroup();
		eyeAmountGroup.setMinCheckCount(1);
		eyeAmountGroup.setMaxCheckCount(1);
		eyeAmountGroup.add(oneEyeSwitchButton);
		eyeAmountGroup.add(twoEyeSwitchButton);
			
		Table eyeOptionTable = new Table();
		eyeOptionTable.add(oneEyeSwitchButton);
		eyeOptionTable.add().width(50);
		eyeOptionTable.add(twoEyeSwitchButton);
		
		applyButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					// setBasicSettings runs only if all three floats parse. A parse failure in any
					// of them skips every later step, including the FPS change.
					try {
						float gaussVolumeSize = Float.parseFloat(gaussVolumeSizeArea.getText());
						float eyeDistance = Float.parseFloat(eyeDistanceArea.getText());
						float fieldOfView = Float.parseFloat(fieldOfViewArea.getText());
						
						gaussprojector.setBasicSettings(gaussVolumeSize, eyeDistance, fieldOfView);
						
						// A limit of 0 is passed to mean no limit. Exactly one of these two
						// branches runs, because the group keeps one box checked.
						if (notLimited.isChecked()){
							MyGdxGame.changeFPSLimit(0);
						}
						
						if (limited.isChecked()){
							// A non-integer value such as "abc" or "30.5" throws here, after
							// setBasicSettings has already been applied, and lands in the same
							// catch.
							int desiredFPS = Integer.parseInt(fpsLimit.getText());
							MyGdxGame.changeFPSLimit(desiredFPS);
						}
						
					} catch (Exception e){
						
						// Only these two fields are reset on failure; the field of view and the
						// FPS field keep whatever text they had.
						gaussVolumeSizeArea.setText("0.25");
						eyeDistanceArea.setText("0.6");
						
						e.printStackTrace();
					}

				}
				});
		
		baseSettingsTable.add().height(5);
		baseSettingsTable.row();
		baseSettingsTable.add(gaussVolumeSizeArea).size(50, 26);
		baseSettingsTable.add(new Label("Basic GaussVolume size at a Distance of 1", Assets.skin)).size(300, 28);
		baseSettingsTable.row();
		
		baseSettingsTable.add(eyeDistanceArea).size(50, 26).pad(5);
		baseSettingsTable.add(new Label("Eyedistance", Assets.skin)).size(300, 28);
		baseSettingsTable.row();
		
		baseSettingsTable.add(fieldOfViewArea).size(50, 26).pad(5);
		baseSettingsTable.add(new Label("The eyes field of view in degrees", Assets.skin)).size(300, 28);
		baseSettingsTable.row();
		
		baseSettingsTable.add(geometryShaderButton).pad(5).align(Align.left).padLeft(30).colspan(2);
		baseSettingsTable.row();
		
		baseSettingsTable.add(eyeOptionTable).pad(5).align(Align.left).padLeft(30).colspan(2);
		baseSettingsTable.row();
		
		baseSettingsTable.add().height(8);
		baseSettingsTable.row();
		
		Table splitterTable = new Table(Assets.skin);
		splitterTable.setBackground("default-rect");
		baseSettingsTable.add(splitterTable).colspan(2).fillX().padLeft(5).padRight(5);
		baseSettingsTable.row();
		
		
		baseSettingsTable.add(new Label("FPS limit", Assets.skin)).padBottom(0);
		baseSettingsTable.row();
		
		baseSettingsTable.add(notLimited).padTop(0);
		Table limitedTable = new Table();
		limitedTable.add(limited).padRight(5);
		limitedTable.add(fpsLimit).size(30, 26);
		baseSettingsTable.add(limitedTable).padTop(0);
		baseSettingsTable.row();
		
		baseSettingsTable.add().height(8);
		baseSettingsTable.row();
		
		baseSettingsTable.add().height(5);
		baseSettingsTable.row();
		baseSettingsTable.add(applyButton).colspan(3).size(100, 28);
		baseSettingsTable.row();
		
		baseSettingsTable.add().height(10);
		
		baseSettingsTable.pack();
		
	}
	
	/**
	 * Builds the scene loader view. It chooses a model path and load options, fills in demo
	 * scenes, and clears or unloads the current scene.
	 */
	public void createSceneLoaderView(){
		
		sceneLoaderTable = new Table(Assets.skin);
		sceneLoaderTable.setBackground("default-rect");
		
		final TextArea modelFileArea = new TextArea("data/demoscenes/knight/knight.g3db", Assets.skin);
		
		final CheckBox checkUVOverlaps = new CheckBox(" check models for UV-overlaps", Assets.skin);
		checkUVOverlaps.setChecked(true);
		final CheckBox loadAsAnimated = new CheckBox(" load as single animated model", Assets.skin);
		final CheckBox rotateForEyetrackerDemo = new CheckBox(" load rotated for eyetracker demo", Assets.skin);
		
		TextButton chooseButton = new TextButton("choose", Assets.skin);
		// Assigns the public field, so code outside this class gets the Load button of this view.
		loadButton = new TextButton("Load", Assets.skin);
		//select demo scenes
		
		TextButton loadBasicDemoButton = new TextButton("Basic", Assets.skin);
		TextButton loadKitchenDemoButton = new TextButton("Kitchen", Assets.skin);
		TextButton loadStreetDemoButton = new TextButton("Street", Assets.skin);
		TextButton loadHeadDemoButton = new TextButton("Head", Assets.skin);
		TextButton loadBMWDemoButton = new TextButton("BMW", Assets.skin);
		TextButton loadGirlsRoomDemoButton = new TextButton("Girls Room", Assets.skin);
		TextButton loadHouseDemoButton = new TextButton("House", Assets.skin);
		TextButton loadKnightDemoButton = new TextButton("Knight", Assets.skin);
		TextButton loadBoyDemoButton = new TextButton("Boy", Assets.skin);

		
		chooseButton.addListener(
			new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				JFileChooser chooser = new JFileChooser();
				
				// Limits the dialog to .obj and .fbx files by default. Paths to other formats can
				// still be typed by hand.
				FileNameExtensionFilter filter = new FileNameExtensionFilter("OBJ & FBX Models", "obj", "fbx");
				chooser.setFileFilter(filter);
				
				int returnVal = chooser.showOpenDialog(fileChooserPanel);
				
			    if(returnVal == JFileChooser.APPROVE_OPTION) {
			       System.out.println("You chose to open this file: " +
			            chooser.getSelectedFile().getName());
			       
			       String path = chooser.getSelectedFile().getAbsolutePath().replace("\\", "/");
			       modelFileArea.setText(path);

			    }
			}
			});
		
		loadButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					String fileName = modelFileArea.getText();
					
					// Loading goes ahead only when Gdx.files.internal reports that the path
					// exists; otherwise the click does nothing.
					boolean exists = Gdx.files.internal(fileName).exists();
					
					if (!exists) {
						return; //nothing to load
					} else {
						// The rotation flag is written before loadModel is called, so it is
						// already in place when loading begins.
						gaussprojector.rotateForEyetrackerDemo = rotateForEyetrackerDemo.isChecked();
						gaussprojector.loadModel(fileName, checkUVOverlaps.isChecked(), loadAsAnimated.isChecked());
						// Unchecking the settings icon runs its listener, which hides the side
						// panels so the loaded scene is unobstructed.
						buttonSettings.setChecked(false);
					}

				}
				});
		
		loadBasicDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// The demo buttons only fill in the path and options; the user still has
						// to press Load.
						modelFileArea.setText("data/demoscenes/basic/basic.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadKitchenDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/kitchen/kitchen.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadStreetDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/street/street.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadHeadDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/head/head.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadBMWDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/bmw/bmw.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadGirlsRoomDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/girls_room/girls_room.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadHouseDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/legohouse/legohouse.obj");
						loadAsAnimated.setChecked(false);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadKnightDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// Both animated demos turn on "load as single animated model"; the static
						// demos turn it off.
						modelFileArea.setText("data/demoscenes/animated/knight/knight.g3db");
						loadAsAnimated.setChecked(true);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		loadBoyDemoButton.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						modelFileArea.setText("data/demoscenes/animated/boy/boy.g3db");
						loadAsAnimated.setChecked(true);
						rotateForEyetrackerDemo.setChecked(false);
					}
					});
		
		// Calls clearScene on the projector; the loaded models are left in place, unlike with the
		// unload button.
		TextButton clearColorsButton = new TextButton("clear colorization", Assets.skin);
		clearColorsButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					gaussprojector.clearScene();
				}
				});
		// Calls removeAllModels on the projector. Afterwards the list projection start button does
		// nothing until a scene is loaded again.
		TextButton removeModelsButton = new TextButton("unload scene", Assets.skin);
		removeModelsButton.addListener(
				new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					gaussprojector.removeAllModels();
				}
				});
		
		Table chooseFileTable = new Table();
		chooseFileTable.add(new Label("file  ", Assets.skin));
		chooseFileTable.add(modelFileArea).size(350, 50);
		chooseFileTable.add().width(10);
		chooseFileTable.add(chooseButton).size(70, 28);
		
		sceneLoaderTable.add().height(5);
		sceneLoaderTable.row();
		
		Label pathLabel = new Label("Scene", Assets.skin);
		sceneLoaderTable.add(pathLabel);
		sceneLoaderTable.row();
		sceneLoaderTable.add(chooseFileTable).size(500, 50);
		sceneLoaderTable.row();
		sceneLoaderTable.add(checkUVOverlaps).align(Align.left).padLeft(15);
		sceneLoaderTable.row();
		sceneLoaderTable.add(loadAsAnimated).align(Align.left).padLeft(15);
		
		
		sceneLoaderTable.row();
		sceneLoaderTable.add(loadButton).colspan(2).size(100, 28);
		sceneLoaderTable.row();
		
		Table splitterTable = new Table(Assets.skin);
		splitterTable.setBackground("default-rect");
		sceneLoaderTable.add().height(15);
		sceneLoaderTable.row();
		sceneLoaderTable.add(splitterTable).fillX().padLeft(5).padRight(5);
		sceneLoaderTable.row();
		
		
		Label demoScenesLabel = new Label("Demoscenes: ", Assets.skin);
		sceneLoaderTable.add(demoScenesLabel).colspan(2);
		sceneLoaderTable.row();
		
		Table combineTable = new Table(); 
		combineTable.defaults().padRight(10).padLeft(10);
		combineTable.add(loadBasicDemoButton);
		combineTable.add(loadKitchenDemoButton);
		combineTable.add(loadStreetDemoButton);
		combineTable.add(loadHeadDemoButton);
		combineTable.add(loadBMWDemoButton);
		combineTable.add(loadGirlsRoomDemoButton);
		combineTable.add(loadHouseDemoButton);
		
		sceneLoaderTable.add(combineTable);
		sceneLoaderTable.row();
		
		sceneLoaderTable.add().height(10);
		sceneLoaderTable.row();
		
		Table splitterTable1 = new Table(Assets.skin);
		splitterTable1.setBackground("default-rect");
		sceneLoaderTable.add().height(15);
		sceneLoaderTable.row();
		sceneLoaderTable.add(splitterTable1).fillX().padLeft(5).padRight(5);
		sceneLoaderTable.row();
		
		
		Label animObjLabel = new Label("Animated Objects: ", Assets.skin);
		sceneLoaderTable.add(animObjLabel).colspan(2);
		sceneLoaderTable.row();
		
		Table animCombineTable = new Table();
		animCombineTable.defaults().padRight(10).padLeft(10);
		animCombineTable.add(loadKnightDemoButton);
		animCombineTable.add(loadBoyDemoButton);
		
		sceneLoaderTable.add(animCombineTable);
		sceneLoaderTable.row();
		
		sceneLoaderTable.add().height(10);
		sceneLoaderTable.row();
		
		
		Table splitterTable2 = new Table(Assets.skin);
		splitterTable2.setBackground("default-rect");
		sceneLoaderTable.add().height(15);
		sceneLoaderTable.row();
		sceneLoaderTable.add(splitterTable2).fillX().padLeft(5).padRight(5);
		sceneLoaderTable.row();
		
		Label optionsLabel = new Label("Options: ", Assets.skin);
		sceneLoaderTable.add(optionsLabel).colspan(2);
		sceneLoaderTable.row();
		
		Table optionsTable = new Table();
		optionsTable.defaults().padRight(10).padLeft(10);
		optionsTable.add(clearColorsButton);
		optionsTable.add(removeModelsButton);
		sceneLoaderTable.add(optionsTable);
		sceneLoaderTable.row();
		
		sceneLoaderTable.add().height(10);
		sceneLoaderTable.row();
		
		sceneLoaderTable.pack();
		
	}

	/**
	 * Builds a list of check boxes that toggle the projector's debug overlays. The initial checked
	 * states are set before the listeners are attached, so building the view calls none of the
	 * switch methods.
	 */
	public void createDisplayedInfoView(){
		
		CheckBox gaussVolume = new CheckBox(" show gauss volume", Assets.skin);
		gaussVolume.setChecked(true);
		CheckBox fps = new CheckBox(" show FPS", Assets.skin);
		fps.setChecked(true);
		CheckBox projectionInfo = new CheckBox(" show projection info", Assets.skin);
		projectionInfo.setChecked(false);
		CheckBox shadowMap = new CheckBox(" show shadowmap", Assets.skin);
		shadowMap.setChecked(false);
		CheckBox axis = new CheckBox(" show axis", Assets.skin);
		axis.setChecked(false);
		CheckBox colorRamp = new CheckBox(" show colorramp", Assets.skin);
		colorRamp.setChecked(true);
		CheckBox modelBoundingVolumes = new CheckBox(" show bounding volumes", Assets.skin);
		modelBoundingVolumes.setChecked(false);
		CheckBox renderEyes = new CheckBox(" show eyes", Assets.skin);
		renderEyes.setChecked(false);
		
		// Each listener calls its switch method once per toggle and passes nothing, so the box's
		// state is not sent to the projector.
		gaussVolume.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchGaussVolumeDisplayed();
			}
		 });
		
		fps.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayFPS();
			}
		 });
		
		projectionInfo.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayProjectionInformation();
			}
		 });
		
		shadowMap.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayShadowMap();
			}
		 });
		
		axis.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayAxis();
			}
		 });
		
		colorRamp.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayColorRamp();
			}
		 });
		
		modelBoundingVolumes.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayBoundingVolumes();
			}
		 });
		
		renderEyes.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gaussprojector.switchDisplayEyes();
			}
		 });
		
		displayedInfoTable = new Table(Assets.skin);
		displayedInfoTable.setBackground("default-rect");
		displayedInfoTable.defaults().align(Align.left).padLeft(10).padRight(10);
		
		Label debugDisplaySettingsLabel = new Label("Displayed Debug-Info: ", Assets.skin);
		displayedInfoTable.add(debugDisplaySettingsLabel);
		displayedInfoTable.row();
		displayedInfoTable.add(gaussVolume);
		displayedInfoTable.row();
		displayedInfoTable.add(fps);
		displayedInfoTable.row();
		displayedInfoTable.add(projectionInfo);
		displayedInfoTable.row();
		displayedInfoTable.add(shadowMap);
		displayedInfoTable.row();
		displayedInfoTable.add(axis);
		displayedInfoTable.row();
		displayedInfoTable.add(colorRamp);
		displayedInfoTable.row();
		displayedInfoTable.add(modelBoundingVolumes);
		displayedInfoTable.row();
		displayedInfoTable.add(renderEyes);
		
		
		displayedInfoTable.pack();
		
	}
	
	/**
	 * Builds the view that picks one of three base textures, which takes effect immediately, and
	 * the attention texture size, which takes effect when "change" is clicked.
	 */
	public void createTexturesView(){
		
		texturesTable = new Table(Assets.skin);
		texturesTable.setBackground("default-rect");
		
		//checkboxes to select default texture
		Stack imgStack1 = new Stack();
		// Each choice is a Stack, so the check box is drawn over its preview image and the whole
		// 100 by 100 tile acts as the selector.
		Image image1 = new Image(Assets.defaultTexture);
		
		final CheckBox box1 = new CheckBox("", Assets.skin);
		imgStack1.add(image1);
		imgStack1.add(box1);
		
		Stack imgStack2 = new Stack();
		Image image2 = new Image(Assets.defaultTexture2);
		final CheckBox box2 = new CheckBox("", Assets.skin);
		imgStack2.add(image2);
		imgStack2.add(box2);
		
		Stack imgStack3 = new Stack();
		Image image3 = new Image(Assets.defaultTexture3);
		final CheckBox box3 = new CheckBox("", Assets.skin);
		imgStack3.add(image3);
		imgStack3.add(box3);
		
		// Exactly one base texture stays checked, so clicking the current tile does nothing.
		ButtonGroup chosenTextureGroup = new ButtonGroup();
		chosenTextureGroup.setMinCheckCount(1);
		chosenTextureGroup.setMaxCheckCount(1);
		chosenTextureGroup.add(box1);
		chosenTextureGroup.add(box2);
		chosenTextureGroup.add(box3);
		
		
		box1.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The listener acts only when its box becomes checked. When the group unchecks the
				// previous box, that box's listener ignores the event. The shared
				// Assets.currentDefaultTexture is updated as well as the projector.
				if (box1.isChecked()){
					Assets.currentDefaultTexture = Assets.defaultTexture;
					gaussprojector.changeDefaultTextureTo(Assets.defaultTexture);
				}
			}
		 });
		
		box2.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (box2.isChecked()){
					Assets.currentDefaultTexture = Assets.defaultTexture2;
					gaussprojector.changeDefaultTextureTo(Assets.defaultTexture2);
				}
			}
		 });
		
		box3.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (box3.isChecked()){
					Assets.currentDefaultTexture = Assets.defaultTexture3;
					gaussprojector.changeDefaultTextureTo(Assets.defaultTexture3);
				}
			}
		 });
		
		
		texturesTable.add(new Label("Select model base texture", Assets.skin));
		texturesTable.row();
		
		Table helper = new Table();
		helper.defaults().pad(5);
		helper.add(imgStack1).width(100).height(100);
		helper.add(imgStack2).width(100).height(100);
		helper.add(imgStack3).width(100).height(100);
		
		
		texturesTable.add(helper);
		texturesTable.row();

		CheckBox size4096 = new CheckBox("4096x4096", Assets.skin);
		CheckBox size2048 = new CheckBox("2048x2048", Assets.skin);
		CheckBox size1024 = new CheckBox("1024x1024", Assets.skin);
		CheckBox size512 = new CheckBox("512x512", Assets.skin);
		CheckBox size256 = new CheckBox("256x256", Assets.skin);
		CheckBox size128 = new CheckBox("128x128", Assets.skin);
		CheckBox size64 = new CheckBox("64x64", Assets.skin);

		
		size1024.setChecked(true);
		
		// This local shadows the navigation field of the same name. It groups only the size boxes,
		// keeping exactly one size checked, with 1024 checked at start.
		ButtonGroup selectionGroup = new ButtonGroup();
		selectionGroup.setMinCheckCount(1);
		selectionGroup.setMaxCheckCount(1);
		selectionGroup.add(size4096);
		selectionGroup.add(size2048);
		selectionGroup.add(size1024);
		selectionGroup.add(size512);
		selectionGroup.add(size256);
		selectionGroup.add(size128);
		selectionGroup.add(size64);
		
		TextButton applyButton = new TextButton("change", Assets.skin);
		applyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Each check overwrites the previous one, and the group keeps one box checked, so
				// the result is that box's size. For example, with 512 checked the projector
				// receives changeTextureSize(512).
				int chosenSize = 0;
				
				if (size4096.isChecked()){
					chosenSize = 4096;
				}
				if (size2048.isChecked()){
					chosenSize = 2048;
				}
				if (size1024.isChecked()){
					chosenSize = 1024;
				}
				if (size512.isChecked()){
					chosenSize = 512;
				}
				if (size256.isChecked()){
					chosenSize = 256;
				}
				if (size128.isChecked()){
					chosenSize = 128;
				}
				if (size64.isChecked()){
					chosenSize = 64;
				}
				
				// Guards the case where no box is checked, leaving the current texture size
				// untouched.
				if (chosenSize == 0) {
					return;
				}
				
				gaussprojector.changeTextureSize(chosenSize);
			}
		 });
		
		Table splitterTable = new Table(Assets.skin);
		splitterTable.setBackground("default-rect");
		texturesTable.add().height(15);
		texturesTable.row();
		texturesTable.add(splitterTable).fillX().padLeft(5).padRight(5);
		texturesTable.row();
		
		texturesTable.add(new Label("Change attention texture size", Assets.skin));
		texturesTable.row();
		
		texturesTable.add(size4096);
		texturesTable.row();
		texturesTable.add(size2048);
		texturesTable.row();
		texturesTable.add(size1024);
		texturesTable.row();
		texturesTable.add(size512);
		texturesTable.row();
		texturesTable.add(size256);
		texturesTable.row();
		texturesTable.add(size128);
		texturesTable.row();
		texturesTable.add(size64);
		texturesTable.row();
		
		texturesTable.add(applyButton);
		texturesTable.add().height(20);
		
		texturesTable.pack();
	}

	/**
	 * Builds the animation view. Choosing a model fills the animation list, apply starts or stops
	 * the chosen animation, and the pause button toggles every animation at once.
	 */
	public void createAnimationView(){
		
		animationTable = new Table(Assets.skin);
		animationTable.setBackground("default-rect");
		
		modelChooser = new SelectBox<String>(Assets.skin);
		animChooser = new SelectBox<String>(Assets.skin);
		final TextArea animTimeArea = new TextArea("1", Assets.skin);
		// Fires on every selection change and rebuilds animChooser from the chosen model's
		// animations.
		modelChooser.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				String selected = modelChooser.getSelected();
				selectModelForAnimationControl(selected);
			}
		 });
		
		TextButton applyButton = new TextButton("apply", Assets.skin);
		applyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				String selected = modelChooser.getSelected();
				
				// Every animated model whose nodeID equals the selected text is affected, so
				// models sharing a nodeID all receive the same command.
				for (int i = 0; i < gaussprojector.models.size(); i++){
					
					GaussModel model = gaussprojector.models.get(i);
					
					if (model.isAnimated && model.nodeID.equals(selected)){
						
						String selectedAnimation = animChooser.getSelected();
						
						// "STOP" is the fixed first entry added by selectModelForAnimationControl,
						// not an animation id.
						if (selectedAnimation.equals("STOP")){
							// Stops repetition by setting the current animation's remaining loop
							// count to 0, instead of switching animations.
							model.animController.current.loopCount = 0;
						} else {
							float animTime = 1f;
							
							try {
								// Text that fails to parse falls back to 1 after printing the
								// stack trace.
								animTime = Float.parseFloat(animTimeArea.getText());
							} catch (Exception e){
								e.printStackTrace();
								animTime = 1f;
							}
					
							// Loop count -1 repeats the animation continuously, the parsed field
							// value goes in the speed position, and 0.2 is the blend time from the
							// previous animation. The chosen id is also recorded on the model.
							model.animController.animate(selectedAnimation, -1, animTime, null, 0.2f);
							model.currentAnimation = selectedAnimation;
						}
					}
				}
			}
		 });
		
		pauseAllButton = new TextButton("pause all [P]", Assets.skin);
		pauseAllButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Flips the projector flag rather than copying the checked state, then labels the
				// button with the action the next click will perform.
				gaussprojector.animationsPaused = !gaussprojector.animationsPaused;
				if (gaussprojector.animationsPaused){
					pauseAllButton.setText("start all");
				} else {
					pauseAllButton.setText("pause all");
				}
				// Copies the state to the panel icon. Since buttonP forwards to this button and
				// setChecked with an equal state does nothing, the pair settles after one
				// exchange.
				buttonP.setChecked(pauseAllButton.isChecked());
			}
		 });
		
		animationTable.add().height(10);
		animationTable.defaults().pad(5);
		animationTable.row();
		
		
		
		animationTable.add(new Label("Model", Assets.skin)).width(200);
		animationTable.add(new Label("Animation", Assets.skin)).width(200);
		animationTable.row();
		
		animationTable.add(modelChooser).width(200);
		animationTable.add(animChooser).width(200);
		animationTable.row();
		
		
		Table helperTable = new Table();
		helperTable.add(animTimeArea).width(50).height(26);
		helperTable.add(new Label("  animation time in seconds", Assets.skin)).width(200);
		
		animationTable.add(helperTable).colspan(2);
		animationTable.row();
		
		animationTable.add(applyButton).colspan(2);
		// Placed in a third column next to the two-column apply button.
		animationTable.add(pauseAllButton).width(70);
		animationTable.row();
		
		animationTable.pack();
		
	}
	
	/**
	 * Called whenever the model choice changes, with the model's nodeID as the item text. For
	 * every animated model with a matching nodeID, the animation list is rebuilt to "STOP"
	 * followed by that model's animation ids. For example, a model with walk and run gives STOP,
	 * walk, run. If nothing matches, the list keeps its previous items.
	 */
	public void selectModelForAnimationControl(String selected){
		
		for (int i = 0; i < gaussprojector.models.size(); i++){
			
			GaussModel model = gaussprojector.models.get(i);
			
			if (model.isAnimated && model.nodeID.equals(selected)){ //nodeID used as textID
					
				// Built fresh on each call, so the list never keeps entries from a previously
				// selected model.
				Array<String> items = new Array<String>();
				items.add("STOP");
				
				for (int j = 0; j < model.instance.animations.size; j++){
					items.add(model.instance.animations.get(j).id);
				}
				
				// When several models match, the last one's list is the one left in the chooser.
				animChooser.setItems(items);
			}
		}
	}
	
	/**
	 * Builds the streaming view: server and streaming switches, camera linking mode, how the
	 * streamed viewpoint is computed, and per-axis flips for streamed camera data.
	 */
	public void createStreamLinkView(){
		
		streamLinkTable = new Table(Assets.skin);
		streamLinkTable.setBackground("default-rect");
		
		Label serverLabel = new Label("Stream server", Assets.skin);
		startStopServer = new TextButton("Start", Assets.skin);
		startStopServer.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// The label is set from streamServerStarted after the call, so it shows the state
				// the projector reports rather than the button's checked state.
				gaussprojector.startStopServer();
				
				if (gaussprojector.streamServerStarted) {
					startStopServer.setText("Stop");
				} else {
					startStopServer.setText("Start");
				}
				
				// Copies the state to the panel icon; the equal-state check in setChecked ends the
				// exchange with buttonS.
				buttonS.setChecked(startStopServer.isChecked());
				
			}
		 });
		
		Label streamingLabel = new Label("Streaming", Assets.skin);
		startStopStreaming = new TextButton("Start", Assets.skin);
		startStopStreaming.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Flips the static flag rather than copying the checked state, so the label
				// follows the flag.
				Gaussprojector.streaming = !Gaussprojector.streaming;
				
				if (Gaussprojector.streaming) {
					startStopStreaming.setText("Stop");
				} else {
					startStopStreaming.setText("Start");
				}
				
				// Copies the state to the panel icon, completing the round trip started when
				// buttonT is clicked.
				buttonT.setChecked(startStopStreaming.isChecked());
				
			}
		 });
		
		Label cameraLabel = new Label("camera linkage", Assets.skin);
		
		cameraLinkChooser = new SelectBox<String>(Assets.skin);
		cameraLinkChooser.setItems("Link projection to view - let your view be the projectors eyes",
								   "Link view to projection - see through the projectors eyes",
								   "Unlink - independent viewing");

		
		cameraLinkChooser.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Index 0 maps to LinkProjToView and 1 to LinkViewToProj; any other index, which
				// here is only the third item, falls through to Unlinked. Reordering the items
				// changes this mapping.
				int selectedOptionIndex = cameraLinkChooser.getSelectedIndex();
				
				Gaussprojector.CameraLinkingMode selectedMode = Gaussprojector.CameraLinkingMode.Unlinked;
				
				if (selectedOptionIndex == 0){
					selectedMode = Gaussprojector.CameraLinkingMode.LinkProjToView;
				} else if (selectedOptionIndex == 1){
					selectedMode = Gaussprojector.CameraLinkingMode.LinkViewToProj;
				}
				
				gaussprojector.switchCamerasLinked(selectedMode);
				
			}
		} );
		
		// The items were set before the listener was attached, so no event ran. This call sends
		// the mode that matches the first item, which is shown selected at start.
		gaussprojector.switchCamerasLinked(Gaussprojector.CameraLinkingMode.LinkProjToView); //set initial
		
		Label cameraAxisFlippingLabel = new Label("flip camera axis: ", Assets.skin);
		
		// Toggle-styled buttons whose label shows the current flip flag, "true" or "false", and
		// which write the matching projector field on each change.
		final TextButton flipCameraX = new TextButton("false", Assets.skin, "toggle");
		final TextButton flipCameraY = new TextButton("false", Assets.skin, "toggle");
		final TextButton flipCameraZ = new TextButton("false", Assets.skin, "toggle");
		
		flipCameraX.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				if (flipCameraX.isChecked()){
					gaussprojector.streamingFlipX = true;
					flipCameraX.setText("true");
				} else {
					gaussprojector.streamingFlipX = false;
					flipCameraX.setText("false");
				}
				
			}
		 });
		
		flipCameraY.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				if (flipCameraY.isChecked()){
					gaussprojector.streamingFlipY = true;
					flipCameraY.setText("true");
				} else {
					gaussprojector.streamingFlipY = false;
					flipCameraY.setText("false");
				}
				
			}
		 });
		
		flipCameraZ.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				if (flipCameraZ.isChecked()){
					gaussprojector.streamingFlipZ = true;
					flipCameraZ.setText("true");
				} else {
					gaussprojector.streamingFlipZ = false;
					flipCameraZ.setText("false");
				}
				
			}
		 });
		
		Table flippingTable = new Table();
		flippingTable.defaults().padRight(5);
		flippingTable.add(new Label("flip x: ", Assets.skin));
		flippingTable.add(flipCameraX);
		flippingTable.add().width(40);
		flippingTable.add(new Label("flip y: ", Assets.skin));
		flippingTable.add(flipCameraY);
		flippingTable.add().width(40);
		flippingTable.add(new Label("flip z: ", Assets.skin));
		flippingTable.add(flipCameraZ);
		flippingTable.add().width(40);
		
		//choose how the streamed viewpoint is computed from the eye data
		final SelectBox<String> viewpointSelection = new SelectBox<String>(Assets.skin);
		viewpointSelection.setItems("left eye:   ray intersect with scene",
									"right eye:   ray intersect with scene",
									"both eyes:   compute closest point of eye direction lines");
		
		viewpointSelection.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Index 0 selects the left eye, 1 the right eye, and anything else the both-eyes
				// computation. Only a change of selection writes sViewPointCompMode, so nothing is
				// written when the view is built.
				int currentlySelected = viewpointSelection.getSelectedIndex();
				
				if (currentlySelected == 0){
					gaussprojector.sViewPointCompMode = Gaussprojector.StreamViewPointComputation.LeftEye; //for rayLeft
				} else if (currentlySelected == 1) {
					gaussprojector.sViewPointCompMode = Gaussprojector.StreamViewPointComputation.RightEye; //for rayRight
				} else {
					gaussprojector.sViewPointCompMode = Gaussprojector.StreamViewPointComputation.BothEyesCompute;
				}
				
			}
			
		});
		
		streamLinkTable.add().height(10);
		streamLinkTable.defaults().pad(5).align(Align.left);
		streamLinkTable.row();
		
		
		Table serverTable = new Table();
		serverTable.defaults().padRight(10);
		serverTable.add(serverLabel);
		serverTable.add(startStopServer);
		streamLinkTable.add(serverTable);
		streamLinkTable.row();
		
		Table streamingTable = new Table();
		streamingTable.defaults().padRight(10);
		streamingTable.add(streamingLabel);
		streamingTable.add(startStopStreaming);
		streamLinkTable.add(streamingTable);
		streamLinkTable.row();
		
		Table cameraTable = new Table();
		cameraTable.defaults().padRight(10);
		cameraTable.add(cameraLabel);
		cameraTable.add(cameraLinkChooser);
		streamLinkTable.add(cameraTable);
		streamLinkTable.row();
		
		Table viewPointTable = new Table();
		viewPointTable.defaults().padRight(10);
		viewPointTable.add(new Label("viewpoint compute: ", Assets.skin));
		viewPointTable.add(viewpointSelection);
		streamLinkTable.add(viewPointTable);
		streamLinkTable.row();
		
		Table splitterTable = new Table(Assets.skin);
		splitterTable.setBackground("default-rect");
		streamLinkTable.row();
		streamLinkTable.add(splitterTable).fillX().padLeft(5).padRight(5);
		streamLinkTable.row();
		
		
		streamLinkTable.add(cameraAxisFlippingLabel);
		streamLinkTable.row();
		
		streamLinkTable.add(flippingTable).width(500);
		streamLinkTable.row();


		
		
		streamLinkTable.pack();
		
	}
	
	/**
	 * Builds the window shown inside popUpTable when a UV overlap is found. It offers to ignore
	 * the overlap or to export the overlap texture to a path.
	 */
	public void createOverlapDetectedPopUp(){
		
		overlapDetectedWindow = new Window("Overlap detected", Assets.skin);
		
		Label exportLabel = new Label("Export file:", Assets.skin); 
		final TextArea exportPathArea = new TextArea("export/overlaps/texture-<MODELNAME>.png", Assets.skin);
		
		TextButton ignoreButton = new TextButton("Ignore", Assets.skin);
		ignoreButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The projector is told first, then mainTable is restored; Ignore is the only
				// control in this window that closes the pop-up.
				gaussprojector.overlapIgnored();
				closePopUp();
			}
		 });
		
		TextButton exportButton = new TextButton("Export", Assets.skin);
		exportButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Export passes the path text as typed and leaves the pop-up open, so the user
				// still chooses Ignore afterwards to return.
				gaussprojector.exportOverlapTexture(exportPathArea.getText());
			}
		 });
		
		
		overlapDetectedWindow.add().height(10);
		overlapDetectedWindow.row();
		Label explainLabel = new Label("An UV-overlap was detected for one of your models. Projecting on overlaped regions" +
				" will cause wrong results. The texture is displayed and overlapping regions are tinted in red. What would you like" +
				" to do?", Assets.skin); 
		explainLabel.setWrap(true);
		overlapDetectedWindow.add(explainLabel).colspan(2).width(400);
		overlapDetectedWindow.row();
		
		overlapDetectedWindow.add().height(10);
		overlapDetectedWindow.row();
		
		overlapDetectedWindow.add(ignoreButton);
		overlapDetectedWindow.add(exportButton);
		overlapDetectedWindow.row();
		
		overlapDetectedWindow.add(exportLabel).colspan(2);
		overlapDetectedWindow.row();
		overlapDetectedWindow.add(exportPathArea).colspan(2).width(400).height(50);
		overlapDetectedWindow.row();
		
		overlapDetectedWindow.add().height(10);
		
		// Sizes the window to its content once; popUpTable centres it because that table fills the
		// stage.
		overlapDetectedWindow.pack();
	}
	
	
}
