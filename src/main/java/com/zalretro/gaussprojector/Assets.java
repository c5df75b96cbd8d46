/*
 * Holds the program's shared assets in static fields: a UI skin, nine-patches, textures and icons
 * that are loaded once at startup, plus a model that loads asynchronously through one shared
 * AssetManager. Loading a model takes two calls. loadModel queues fileName and raises the loading
 * flag. Once the manager has the asset, doneLoadingModel builds ModelInstances, records one name
 * per selectable part in modelInstanceNodeIDs and clears the flag. For OBJ files, the object and
 * group names come from the file's text instead of from the model's nodes, and a pool hands out
 * Renderables with their references cleared.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class Assets {
	public static Skin skin;
	public static NinePatch loadingEmpty;
	public static NinePatch loadingFilling;
	public static Texture defaultTexture;
	public static Texture defaultTexture2;
	public static Texture defaultTexture3;
	public static Texture currentDefaultTexture;
	public static Texture gradientTexture;
	public static Texture stripsTexture;
	
	// icons
	public static Texture iconProject;
	public static Texture iconRecord;
	public static Texture iconStream;
	public static Texture iconAnimSwitch;
	public static Texture iconAnimPause;
	public static Texture iconServer;
	public static Texture iconSettings;
	
	/**
	 * True from loadModel until the matching done method finishes, so callers can poll it to learn
	 * that a model is still pending.
	 */
	public static boolean loading = false;
	public static AssetManager manager = new AssetManager();

	public static Model model;
	
	/**
	 * The done methods add to this list and nothing here clears it, so each loaded model adds to
	 * the instances of earlier ones.
	 */
	public static ArrayList<ModelInstance> modelInstances = new ArrayList<ModelInstance>();
	/**
	 * Names of the loaded parts. For OBJ files these come from the file's o and g lines, so their
	 * count can differ from modelInstances.
	 */
	public static ArrayList<String> modelInstanceNodeIDs = new ArrayList<String>();
	/**
	 * Must be set before loadModel and left unchanged until the done method runs, because both
	 * look up the asset by this name.
	 */
	public static String fileName = "";
	/**
	 * Set by loadModel and read by doneLoadingModel to choose the single-instance path.
	 */
	public static boolean loadingSingleAnimatedModel = false;
	
	/**
	 * Every queued name is added here, duplicates included.
	 */
	public static ArrayList<String> allLoadedFileNames = new ArrayList<String>();
	
	public static String armatureMeshLinks = "Knight,Armature";
	
	
	
	
	/**
	 * Loads the UI and texture assets synchronously. MyGdxGame.create calls it before building any
	 * screen, because the start screen reads Assets.skin in its constructor.
	 */
	public static void loadBasicFiles() {
        // load uiskin 
        skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"));
        
        // The four 6s are the left, right, top and bottom borders in pixels, which stay
        // unstretched when the bar is scaled.
        loadingEmpty = new NinePatch(new Texture(Gdx.files.internal("data/ui/loadingEmpty.png")), 6, 6, 6, 6);
        loadingFilling= new NinePatch(new Texture(Gdx.files.internal("data/ui/loadingFilling.png")), 6, 6, 6, 6);
        
        // The true argument builds mipmaps, and RGB565 stores 16 bits per pixel with no alpha
        // channel.
        defaultTexture = new Texture(Gdx.files.internal("data/default_uv_grid_texture.jpg"), Pixmap.Format.RGB565,true);
        defaultTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        defaultTexture2 = new Texture(Gdx.files.internal("data/grey-blue-grid.jpg"), Pixmap.Format.RGB565,true);
        defaultTexture2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        defaultTexture3 = new Texture(Gdx.files.internal("data/white.png"), Pixmap.Format.RGB565,true);
        defaultTexture3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        currentDefaultTexture = defaultTexture;
        
        gradientTexture= new Texture(Gdx.files.internal("data/verlauf.png"), Pixmap.Format.RGB888,false);
        gradientTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        
        // RGBA8888 keeps an alpha channel here, unlike the textures above.
        stripsTexture = new Texture(Gdx.files.internal("data/strips.png"), Pixmap.Format.RGBA8888,false);
        stripsTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        
        iconProject = new Texture(Gdx.files.internal("data/ui/icons/visibility1.png"));
        iconRecord = new Texture(Gdx.files.internal("data/ui/icons/video71.png"));
        iconStream = new Texture(Gdx.files.internal("data/ui/icons/glasses2.png"));
        iconAnimSwitch = new Texture(Gdx.files.internal("data/ui/icons/walking17.png"));
        iconAnimPause = new Texture(Gdx.files.internal("data/ui/icons/play-1.png"));
        iconServer = new Texture(Gdx.files.internal("data/ui/icons/hosting.png"));
        iconSettings = new Texture(Gdx.files.internal("data/ui/icons/settings21.png"));
        
	}
	
	/**
	 * Only queues the file; the manager loads it over later update calls, and the caller must then
	 * call doneLoadingModel.
	 */
	public static void loadModel(boolean loadAsAnimated) {
		manager.load(fileName, Model.class); // load model
		loadingSingleAnimatedModel = loadAsAnimated;
		allLoadedFileNames.add(fileName);
		loading = true;
	}
	
	
	/**
	 * Must run only after the manager has finished loading fileName, because manager.get fails for
	 * an asset that is not loaded yet.
	 */
	public static void doneLoadingModel() {
		if(loadingSingleAnimatedModel) {
			doneLoadingAnimatedModel();
			return;
		}
		
		model = manager.get(fileName, Model.class);
		
		// Each node becomes its own ModelInstance, built from that node's id alone, so each part
		// can be handled separately.
		for(Node node : model.nodes) {
			System.out.println("node: " + node.id);
			modelInstances.add(new ModelInstance(model, node.id));
		}
		
		
		// The check is case-sensitive, so a name ending in ".OBJ" takes the G3DB branch.
		if(!fileName.endsWith(".obj")) {
			// is a .g3db file
			Gaussprojector.loadedFileType = Gaussprojector.LoadedFileType.G3DB;
			for(Node node : model.nodes) {
				System.out.println("modelname|" + node.id);
				modelInstanceNodeIDs.add(node.id);
			}
			
		}else {
			// is a .obj file
			Gaussprojector.loadedFileType = Gaussprojector.LoadedFileType.OBJ;
			// The OBJ file is read a second time as text to collect object and group names from
			// its o and g lines.
			FileHandle handler = Gdx.files.internal(fileName);
			try {
				BufferedReader r = handler.reader(8192);
				
				String line = null;
				// Tracks whether an "l " line element has appeared since the latest o or g line.
				boolean lineElementFound = false;
				
				while(true) {
					line = r.readLine();
					
					if(line != null) {
						if(line.startsWith("o ") || line.startsWith("g ")) {
							if(lineElementFound) {
								System.out.println("removing invalid: " + modelInstanceNodeIDs.get(modelInstanceNodeIDs.size() - 1));
							}
							
							System.out.println("modelname|" + line.substring(2));
							// substring(2) drops the two-character "o " or "g " prefix, so "o
							// Cube" records "Cube".
							modelInstanceNodeIDs.add(line.substring(2));
							lineElementFound = false;
						}
						if(line.startsWith("l ")) {
							// is a line element
							lineElementFound = true;
						}
						
					}else {
						// At end of file, the name of a last group that contained a line element
						// is removed: for "o Cube", "o Wire", "l 1 2" the list ends as [Cube]. The
						// isEmpty check covers files whose "l " lines come before any o or g line.
						if(lineElementFound && !modelInstanceNodeIDs.isEmpty()) {
							modelInstanceNodeIDs.remove(modelInstanceNodeIDs.size() - 1);
						}
						r.close();
						break;
					}
				}
						
			} catch (IOException e) {
				// On a read error the names gathered so far stay in the list, and loading is still
				// cleared below.
				e.printStackTrace();
			}
		}
		
		loading = false;
	}
	
	/**
	 * Builds one instance from the whole model so all its nodes stay together, and records its
	 * first node's id as the only name.
	 */
	public static void doneLoadingAnimatedModel() {
		model = manager.get(fileName, Model.class);
		modelInstances.add(new ModelInstance(model));
		modelInstanceNodeIDs.add(model.nodes.get(0).id);
		loading = false;
	}
	
	
	/**
	 * Shared pool of Renderables. The obtain override nulls the environment, material, mesh and
	 * shader of a reused object, so nothing from its previous use carries over.
	 */
	public static final Pool<Renderable> renderablesPool = new Pool<Renderable>() {
		@Override
		protected Renderable newObject() {
			return new Renderable();
		}
		@Override
		public Renderable obtain() {
			Renderable renderable = super.obtain();
			renderable.environment = null;
			renderable.material = null;
			renderable.mesh = null;
			renderable.shader = null;
			return renderable;
		}
	};
}
