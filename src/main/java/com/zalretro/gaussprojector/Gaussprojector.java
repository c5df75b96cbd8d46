/*
 * Runs a visual-attention projection tool as a libGDX screen: each frame it takes the projection
 * camera's pose from a streaming package, a loaded projection list or the linked debug camera.
 * When a projection is active it locates a viewpoint, sizes a volume around it, renders shadow
 * maps from the eye positions, accumulates attention into one float texture per model and
 * normalizes the result through a chain of halving framebuffers. It then draws the scene, debug
 * overlays, the UI and a progress bar. It also loads models through Assets, checks their UV
 * layouts for overlaps one model per frame, records and replays camera and eye vectors as
 * semicolon-separated text lines, and exports textures as PNG files. The helper renderers built at
 * the end of show() receive this object and work on its public fields, so show() must run before
 * render() or any method that uses the framebuffers, shaders or helpers.
 */
package com.zalretro.gaussprojector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;
import com.zalretro.gaussprojector.mainlogic.ComputeNormalization;
import com.zalretro.gaussprojector.mainlogic.FindViewPoint;
import com.zalretro.gaussprojector.mainlogic.RenderDisplay;
import com.zalretro.gaussprojector.mainlogic.RenderShadowMaps;
import com.zalretro.gaussprojector.mainlogic.UpdateAttentionTextures;
import com.zalretro.gaussprojector.sidelogic.OverlapDetector;
import com.zalretro.gaussprojector.sidelogic.RenderDebugInfos;
import com.zalretro.gaussprojector.streaming.Camera;
import com.zalretro.gaussprojector.streaming.DataStreamLink;
import com.zalretro.gaussprojector.streaming.SendPackage;
import com.zalretro.gaussprojector.ui.UserInterfaceController;
import com.zalretro.gles2.extensions.FloatTextureDataR32F;
import com.zalretro.gles2.extensions.GaussDoubleRTFrameBuffer;
import com.zalretro.gles2.extensions.GaussFrameBuffer;
import com.zalretro.gles2.extensions.GaussModel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Serves as both the screen and an input processor. show() places it between the UI stage and the
 * camera controller in a multiplexer, which tries each processor in order until one returns true.
 * Because every key handler here returns true, key events never reach the camera controller. Touch
 * and scroll handlers return false, so mouse input still moves viewCamera.
 */
public class Gaussprojector implements Screen, InputProcessor {
	
	/**
	 * Colour-ramp ids that switchColorRampMode pushes to both display shaders and that
	 * getPixmapForGaussTexture sends as the colorRampMode uniform.
	 */
	public static final int COLORMODE_HEATMAP = 0;
	public static final int COLORMODE_BLUEGREENRED = 1;
	public static final int COLORMODE_ENLIGHTEN = 2;
	public static final int TEXTURE_CHANNEL_RED = 0;
	public static final int TEXTURE_CHANNEL_GREEN = 1;
	
	public static int pps = 30; //camera: projections per second
	
	public SpriteBatch spriteBatch;
	public BitmapFont font;
	public OrthographicCamera uiCamera;
	/**
	 * Left as identity, so a SpriteBatch using it maps coordinates -1..1 straight to the whole
	 * viewport. This is why the export methods draw a quad at (-1,-1) with size 2.
	 */
	public final Matrix4 viewMatrix = new Matrix4(); //used for rendering in the uiCamera
	/**
	 * Scratch vector overwritten by the visibility tests, setCameraNearFarPlanes and the
	 * moving-model test, so it never holds a value from one call to the next.
	 */
	public Vector3 tmpVector = new Vector3();
	/**
	 * The projection camera. Its near and far planes are narrowed around the viewpoint during a
	 * projection and reset afterwards by setCameraNearFarPlanesBack.
	 */
	public PerspectiveCamera camera;
	public PerspectiveCamera viewCamera; //for better debug view
	public CameraInputController camController; //for this viewCamera only
	
	/**
	 * With LinkProjToView, render copies viewCamera's pose into camera unless list mode or
	 * streaming is running. With LinkViewToProj, camera's pose is always copied into viewCamera.
	 * Unlinked copies nothing.
	 */
	public static enum CameraLinkingMode {LinkViewToProj, LinkProjToView, Unlinked}
	public CameraLinkingMode currentLinkingMode = CameraLinkingMode.LinkProjToView; 
	
	public static enum LoadedFileType {NONE, OBJ, G3DB};
	public static LoadedFileType loadedFileType = LoadedFileType.NONE; //type of loaded scene
	public boolean sceneContainsAnimation = false; 
	public boolean animationsPaused = false;
	
	public ShaderProgram reductionShader;
	public ShaderProgram textureExportShader;
	public ShaderProgram overlapDetectionShader;
	public ShaderProgram displayLegendShader;
	
	public boolean currentlyLoadingModels = false;
	public boolean currentlySearchingForUVOverlaps = false;
	public boolean searchOverlapsAfterLoad = true; //should overlaps be checked after a model has been loaded?
	/**
	 * Index of the next model to check. Right after a check it points one past the checked model,
	 * which is why exportOverlapTexture uses index - 1.
	 */
	public int currentOverlapModelIndex = 0; //how many overlaps have been checked
	public boolean overlapFound = false; //is only drawn, then checking for overlaps stops
	
	//======================= Model related =========================
	public ArrayList<GaussModel> models = new ArrayList<GaussModel>();
	public ArrayList<Texture> attentionTextures = new ArrayList<Texture>();
	/**
	 * Rebuilt every frame from camera's frustum; setCameraNearFarPlanes and
	 * computeModelsInsideGaussVolume both read it.
	 */
	public ArrayList<GaussModel> visibleModels = new ArrayList<GaussModel>();
	/**
	 * Built from viewCamera's frustum, but render rebuilds it only when the cameras are unlinked,
	 * or when linked projector-to-view while streaming or replaying a list.
	 */
	public ArrayList<GaussModel> displayedModels = new ArrayList<GaussModel>();
	/**
	 * Subset of visibleModels whose bounding sphere reaches into the Gauss volume around
	 * viewPoint.
	 */
	public ArrayList<GaussModel> modelsInsideGaussVolume = new ArrayList<GaussModel>();
	
	//======================= Scene related =========================
	public static boolean projectionActive = false;
	public boolean recordingActive = false;
	public boolean debugActive = true;
	public boolean shadowMapDisplayed = false;
	public boolean colorRampDisplayed = true;
	public boolean boundingVolumesDisplayed = false;
	public boolean axisDisplayed = false;
	public boolean fpsDisplayed = true;
	public boolean projectionInfoDisplayed = false;
	public boolean displayScene = true; //needs to be deactivated when detecting overlaps
	public boolean displayEyes = false;
	public boolean geometryShaderSolutionActive = false; //whether to use or not use the geometry shader solution
	public boolean twoEyeProjection = true;
	
	public ModelBuilder modelBuilder;
	public RenderContext debugRenderContext;
	
	public Shader debugPointShader;
	public Model debugGaussVolume;
	public Renderable debugGaussVolumeRenderable;
	
	public Model debugEyeModel;
	public Renderable debugEyeModelRenderable;
	
	public Renderable axisRenderable;
	public ShapeRenderer shapeRenderer; //used to draw bounding volumes
	
	public GaussFrameBuffer intersectionFBO; //used to find the viewPoint
	public FloatBuffer viewPointReadOutBuffer = BufferUtils.newFloatBuffer(16); //16 Floats is needed for readPixels
	public Vector3 viewPoint = new Vector3();
	public Vector3 computedStreamingViewpoint = new Vector3();
	/**
	 * render runs the rest of the projection pipeline and counts a valid projection only while
	 * this is true; recordProjections writes a line only while it is true.
	 */
	public boolean viewPointIsValid = true; //when the background is hit
	
	//=========================== ShadowMapping related ============================
	public GaussFrameBuffer shadowMapFBO;
	public Texture shadowMap;
	public Matrix4 biasMatrix; //for getting from light-clipspace to texture coords
	public Matrix4 shadowMatrixLeftEye = new Matrix4(); //for rendering(displaying) later
	public Matrix4 shadowMatrixRightEye = new Matrix4(); //for rendering(displaying) later
	
	public Vector3 leftEyeCameraDirection = new Vector3(); //computed by rendering from the eye position
	public Vector3 rightEyeCameraDirection = new Vector3();
	public Vector3 leftEyeCameraUp = new Vector3();
	public Vector3 rightEyeCameraUp = new Vector3();
	
	/**
	 * Reciprocal of the shadow-map size in pixels; for a 1280x720 window this is (1/1280, 1/720).
	 */
	public Vector2 screenToTextureScale; //needed to convert 0-screenwidth to 0-texturewidth
	
	//====================== Attention update shader related =========================
	public Matrix4 leftEyeMatrix = new Matrix4(); //the eye view*proj-matrix for left eye
	public Matrix4 viewLeft = new Matrix4(); //the eye view-matrix for left eye
	public Vector3 leftEyePosition = new Vector3(); //the eye position
	
	public Matrix4 rightEyeMatrix = new Matrix4(); //the eye view*proj-matrix for right eye
	public Matrix4 viewRight = new Matrix4(); //the eye view-matrix for right eye
	public Vector3 rightEyePosition = new Vector3(); //the eye position
	
	//===================== Normalization related ===========================
	public GaussDoubleRTFrameBuffer attentionUpdateFBO; //TEXTURE_SIZE*TEXTURE_SIZE for fast texture changing
	/**
	 * Holds one framebuffer per power of two from TEXTURE_SIZE/2 down to 2. For 1024 that is nine
	 * framebuffers: 512, 256 and so on down to 2.
	 */
	public ArrayList<GaussFrameBuffer> levelFBO = new ArrayList<GaussFrameBuffer>(); //log-amount of FBOs to avoid texture changing
	public FloatBuffer highestValues = BufferUtils.newFloatBuffer(16); //4 RGBA-values needed
	//From that a scale is computed to upscale color values again
	public float totalScl = 1f; //just for debug information
	public float maxColorValue = 0f;
	
	/**
	 * Both counters are reset by clearScene. Valid projections can never exceed the total, because
	 * both are incremented in the same block and the valid count only when viewPointIsValid is
	 * true.
	 */
	public int numTotalProjections = 0; //With respect to the current framerate
	public int numValidProjections = 0; //only valid projections are meaningful to the colors in the texture
	
	//================= Render projection list related ======================
	public boolean listProjectionModeActive = false; //file loaded and run through one projection per frame
	public int currentListProjectionIndex = 0;
	/**
	 * The nine list* collections are parallel: index i in each holds one vector of the i-th parsed
	 * line.
	 */
	public ArrayList<Vector3> listCameraPositions = new ArrayList<Vector3>();
	public ArrayList<Vector3> listCameraDirections = new ArrayList<Vector3>();
	public ArrayList<Vector3> listCameraUps = new ArrayList<Vector3>();
	public ArrayList<Vector3> listLeftEyePositions = new ArrayList<Vector3>();
	public ArrayList<Vector3> listLeftEyeDirections = new ArrayList<Vector3>();
	public ArrayList<Vector3> listLeftEyeUps = new ArrayList<Vector3>();
	public ArrayList<Vector3> listRightEyePositions = new ArrayList<Vector3>();
	public ArrayList<Vector3> listRightEyeDirections = new ArrayList<Vector3>();
	public ArrayList<Vector3> listRightEyeUps = new ArrayList<Vector3>();
	
	/**
	 * Holds the user's eye-count choice while list lines with a zero right-eye direction force a
	 * one-eyed projection, so it can be restored afterwards.
	 */
	public boolean userChoiceTwoEyedProjection = false; //works together with listProjectionMode
	public boolean forcedOneEyedProjection = false; //works together with listProjectionMode
	
	//================= Test setting ======================
	public boolean movingModelTest = false;
	public boolean movingRight = true;
	public int indexOfMovingModel = 2;
	
	//===================== Gauss volume related ===================
	public float baseGaussVolumeSize = 0.25f; //multiplied so it fits the scene scale
	public float gaussVolumeSize = 3f;
	
	//======================= Other parameters ========================
	public float textureExportAlpha = 1f;
	/**
	 * setBasicSettings stores half the given eye distance here, so 0.6 becomes 0.3.
	 */
	public float halfEyeDistance = 0.3f; //half of the distance between the eyes
	
	/**
	 * Side length of every attention texture and of the update and export framebuffers. createFBOs
	 * needs at least 4 here, so that halving stops at exactly 1.
	 */
	public int TEXTURE_SIZE = 1024;
	public int colorRampMode = COLORMODE_HEATMAP; //The current color-ramp mode (0 = heatmap, 1 = blue-green-red, 2 = enlighten)
	public boolean displayColorTexture = true; //whether to display the color texture
	public boolean displayHeatmapTexture = true; //if color is on, should the heatmap be displayed too?
	public boolean displayFilteringLinear = true; //to switch between display with linear and nearest filtering
	public float heatmapOverlayAlpha = 1f; //how heatmap should be displayed with regard to original color texture
	
	//========================== 3D related ===########
	public final Matrix4 transform = new Matrix4();
	public final Matrix4 normal = new Matrix4();
	public final Matrix3 normal3 = new Matrix3();
	
	public Vector3 lightPosition = new Vector3(15f, 15f, -9f);
	public Vector3 lightDirection = new Vector3(10f, 10f, 0f);
	public Vector3 ambientColor = new Vector3(0.8f, 0.8f, 0.8f);
	public Vector3 diffuseColor = new Vector3(0f, 0f, 0f);
	public Vector3 specularColor = new Vector3(0f, 0f, 0f);
	public float shininess = 32f;
	
	UserInterfaceController userInterfaceController;
	
	//======================= Renderer to render or calculate parts of Gaussprojector
	public RenderDisplay renderDisplay;
	public UpdateAttentionTextures renderAttUpdate;
	public ComputeNormalization computeNormalization; 
	public RenderShadowMaps renderShadowMaps;
	public FindViewPoint findViewPoint;
	public RenderDebugInfos renderDebugInfos;
	public OverlapDetector overlapDetector;
	
	/*####################### Constructors #######################*/
	
	public Gaussprojector(int textureSize) {
		super();
		// Stored before show() so that createFBOs and setupModels use this size.
		TEXTURE_SIZE = textureSize;
	}
	
	/**
	 * Creates every GL resource the screen uses: cameras, input routing, shaders, framebuffers,
	 * debug meshes, and finally the helper renderers. It throws a GdxRuntimeException if OpenGL ES
	 * 3.0 is missing or if any of the four shader programs fails to compile.
	 */
	@Override
	public void show() {
		//environment for models
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
        
		System.out.println("GLES3.0: " + Gdx.graphics.getGL30()); //should be != null
		if(!Gdx.graphics.isGL30Available()) {
			throw new GdxRuntimeException("OpenGLES 3.0 is required.");
		}
		
		//rendering
		spriteBatch = new SpriteBatch();
		//font Setup
		font = new BitmapFont();
		font.setColor(Color.RED);
		
		userInterfaceController = new UserInterfaceController(this);

		//camera Setup
		//cameras for normal projector-view
		uiCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Moves the orthographic camera's centre to half the window size, so UI coordinates run
		// from 0 at the bottom-left. A 1280x720 window centres it at (640,360).
		uiCamera.translate(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2);
		
		camera = new PerspectiveCamera(45, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(0,0,10);
		camera.direction.set(new Vector3(0,0,0)).sub(camera.position).nor();
		camera.lookAt(0,0,0);
		// These starting planes only last until the first projection. After one,
		// setCameraNearFarPlanesBack leaves them at 0.1 and 100.
		camera.far = 30;
		camera.near = 0.1f;
		camera.update();
		
		//cameras for enhanced debugging
		viewCamera = new PerspectiveCamera(45, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		viewCamera.position.set(0,0,10);
		viewCamera.direction.set(new Vector3(0,0,0)).sub(viewCamera.position).nor();
		viewCamera.lookAt(0,0,0);
		viewCamera.far = 100f;
		viewCamera.near = 0.1f;
		viewCamera.update();
		
		camController = new CameraInputController(viewCamera);
		
		// The stage comes first so UI widgets take events before this screen and the camera
		// controller see them.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(userInterfaceController.stage);
		multiplexer.addProcessor(this);
		multiplexer.addProcessor(camController); //the cameramovment
		Gdx.input.setInputProcessor(multiplexer);
		
		//Render shaders
		ShaderProgram.pedantic = false;
		reductionShader = new ShaderProgram(Gdx.files.internal("data/shaders/reduction-vs.txt"),
											 Gdx.files.internal("data/shaders/reduction-fs.txt"));
		
		textureExportShader = new ShaderProgram(Gdx.files.internal("data/shaders/helpshaders/texture-export-vs.txt"),
				Gdx.files.internal("data/shaders/helpshaders/texture-export-fs.txt"));
		
		overlapDetectionShader = new ShaderProgram(Gdx.files.internal("data/shaders/helpshaders/overlap-detection-vs.txt"),
				Gdx.files.internal("data/shaders/helpshaders/overlap-detection-fs.txt"));
		
		displayLegendShader = new ShaderProgram(Gdx.files.internal("data/shaders/helpshaders/display-legend-vs.txt"),
				Gdx.files.internal("data/shaders/helpshaders/display-legend-fs.txt"));
		
		System.out.println("Reduction Shader Log: " + reductionShader.getLog());
		System.out.println("Texture Export Shader Log: " + textureExportShader.getLog());
		System.out.println("Overlap Detection Shader Log: " + overlapDetectionShader.getLog());
		System.out.println("Display Legend Shader Log: " + displayLegendShader.getLog());
		
        
        // The logs are printed before these checks, so compile errors are visible before the
        // exception stops startup.
        if(!reductionShader.isCompiled())
        	throw new GdxRuntimeException("Couldn't compile reduction shader");
        
        if(!textureExportShader.isCompiled())
        	throw new GdxRuntimeException("Couldn't compile texture-export shader");
        
        if(!overlapDetectionShader.isCompiled())
        	throw new GdxRuntimeException("Couldn't compile overlap-detection shader");
        
        if(!displayLegendShader.isCompiled())
        	throw new GdxRuntimeException("Couldn't compile display-legend shader");
        
        // Both FBOs are sized to the window at show() time. resize() does not recreate them, so
        // screenToTextureScale stays at the shadow map's size.
        shadowMapFBO = new GaussFrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // The shadow map is the colour attachment of shadowMapFBO; it is not a separate texture.
        shadowMap = shadowMapFBO.getColorBufferTexture();
        intersectionFBO = new GaussFrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        screenToTextureScale = new Vector2(1f / shadowMap.getWidth(), 1f / shadowMap.getHeight());
		
		//Render FBOs
		createFBOs();
        
        // Matrix4 takes its values in column-major order, so the last four values form the
        // translation column. Each clip-space coordinate becomes 0.5*c + 0.5; for example -1 maps
        // to 0, 0 to 0.5 and 1 to 1.
        biasMatrix = new Matrix4(new float[]{ 0.5f, 0, 0, 0,
                 0, 0.5f, 0, 0,
                 0, 0, 0.5f, 0,
                 0.5f, 0.5f, 0.5f, 1.0f });

		//create debugging spheres
		modelBuilder = new ModelBuilder();
		// A sphere with width, height and depth of 2 has a radius of 1. render moves it to
		// viewPoint through the renderable's world transform.
		debugGaussVolume = modelBuilder.createSphere(2f, 2f, 2f, 20, 20, new Material(), Usage.Position | Usage.Normal | Usage.TextureCoordinates);
		Node node = debugGaussVolume.nodes.get(0);
		NodePart blockPart = node.parts.get(0);
		debugGaussVolumeRenderable = new Renderable();
		// Copies the mesh part and material of the first node part into the renderable, so it can
		// be drawn without the Model's node hierarchy.
		blockPart.setRenderable(debugGaussVolumeRenderable);
		// Draws the sphere's mesh indices as line segments instead of filled triangles, which
		// gives a wireframe.
		debugGaussVolumeRenderable.primitiveType = GL30.GL_LINES;
		debugGaussVolumeRenderable.environment = null;
		debugGaussVolumeRenderable.worldTransform.idt();
		debugRenderContext = new RenderContext(new DefaultTextureBinder(1, 1));
		
		// The shader is built against the debug sphere's renderable and has to be initialised
		// before it can render anything.
		debugPointShader = new DefaultShader(debugGaussVolumeRenderable);
		debugPointShader.init();
		
		//create a sphere for each eye
		debugEyeModel = modelBuilder.createSphere(2f, 2f, 2f, 20, 20, new Material(), Usage.Position | Usage.Normal | Usage.TextureCoordinates);
		node = debugEyeModel.nodes.get(0);
		NodePart eyeBlockPart = node.parts.get(0);
		debugEyeModelRenderable = new Renderable();
		eyeBlockPart.setRenderable(debugEyeModelRenderable);
		debugEyeModelRenderable.primitiveType = GL30.GL_LINES;
		debugEyeModelRenderable.environment = null;
		debugEyeModelRenderable.worldTransform.idt();
		
		Model model = modelBuilder.createXYZCoordinates(20f, new Material(), Usage.Position | Usage.ColorPacked | Usage.Normal);
		node = model.nodes.get(0);
		NodePart axisNodePart = node.parts.get(0);
		axisRenderable = new Renderable();
		axisNodePart.setRenderable(axisRenderable);
		axisRenderable.primitiveType = GL30.GL_TRIANGLES;
		axisRenderable.environment = null;
		axisRenderable.worldTransform.idt();
        
		//Bounding volume rendering
		shapeRenderer = new ShapeRenderer();
		
		// Default recording target relative to the local storage root; changeRecordProjectionsFile
		// replaces it with an absolute path.
		recordingfile = Gdx.files.local("export/projection_lists/projections.txt");
		
		// Created last, so that every framebuffer, shader and mesh they might read already exists.
		renderDisplay = new RenderDisplay(this);
		renderAttUpdate = new UpdateAttentionTextures(this);
		computeNormalization = new ComputeNormalization(this);
		renderShadowMaps = new RenderShadowMaps(this);
		findViewPoint = new FindViewPoint(this);
		renderDebugInfos = new RenderDebugInfos(this);
		overlapDetector = new OverlapDetector(this, overlapDetectionShader);
	}
	
	public void createFBOs() {
		// A new size replaces the FBOs of the old one, which are released first.
		if(attentionUpdateFBO != null) {
			attentionUpdateFBO.dispose();
			textureExportFBO.dispose();
			helperFBO.dispose();
		}
		for(GaussFrameBuffer fbo : levelFBO)
			fbo.dispose();
		levelFBO.clear();
		// Created without a depth buffer; the attention textures are only written as 2D targets.
		attentionUpdateFBO = new GaussDoubleRTFrameBuffer(Pixmap.Format.RGBA8888, TEXTURE_SIZE, TEXTURE_SIZE, false);
		textureExportFBO = new FrameBuffer(Pixmap.Format.RGBA8888, TEXTURE_SIZE, TEXTURE_SIZE, false);
		helperFBO = new FrameBuffer(Pixmap.Format.RGBA8888, TEXTURE_SIZE, TEXTURE_SIZE, false);
		
		//create a level for each 2's power, starting from TEXTURE_SIZE/2 down to 2
		int size = TEXTURE_SIZE/2;
		// A do-while loop creates the first level before testing the size. For 1024 it creates 512
		// down to 2 and stops when size reaches 1.
		do {
			GaussFrameBuffer newFBO = new GaussFrameBuffer(Pixmap.Format.RGBA8888, size, size, false);
			// Nearest filtering keeps each reduction step reading exact texel values instead of
			// blends of neighbouring texels.
			newFBO.colorTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			System.out.println("created FBO with size: " + size);
			levelFBO.add(newFBO);
			size = size/2;
		} while(size != 1);
	}
	
	public void computeDisplayedModels() { //same as computeVisibleModels but with viewCamera
		displayedModels.clear();
		
		boolean visible = false;
		for(GaussModel model : models) {
			//create matrix from model position
			Matrix4 matrix = new Matrix4();
			matrix.set(model.instance.transform);
			matrix.translate(model.center);
			matrix.getTranslation(tmpVector);
			
			// A model counts as displayed as soon as its bounding sphere touches the frustum, even
			// if none of its triangles are actually inside it.
			visible = viewCamera.frustum.sphereInFrustum(tmpVector, model.boundsRadius);
			if(visible) {
				displayedModels.add(model);
			}
		}
	}
	
	public void computeVisibleModels() {
		visibleModels.clear();
		
		boolean visible = false;
		for(GaussModel model : models) {
			//create matrix from model position
			Matrix4 matrix = new Matrix4();
			matrix.set(model.instance.transform);
			matrix.translate(model.center);
			matrix.getTranslation(tmpVector);
			
			// Uses the projection camera's frustum; models outside it are skipped by all later
			// projection steps of this frame.
			visible = camera.frustum.sphereInFrustum(tmpVector, model.boundsRadius);
			if(visible) {
				visibleModels.add(model);
			}
		}
	}
	
	/**
	 * Needs visibleModels and viewPoint from the current frame, and gaussVolumeSize as set by
	 * computeGaussVolumeSize.
	 */
	public void computeModelsInsideGaussVolume() {
		modelsInsideGaussVolume.clear();
		
		boolean isInside = false;
		for(GaussModel model : visibleModels) {
			//create matrix from model position
			Matrix4 matrix = new Matrix4();
			matrix.set(model.instance.transform);
			matrix.translate(model.center);
			matrix.getTranslation(tmpVector);
			
			// Compares the centre distance with the sum of the two radii. A centre 4 units from
			// viewPoint, with a radius of 1 and a volume of 3.5, gives 4 < 4.5, so the model is
			// inside.
			isInside = tmpVector.dst(viewPoint) < model.boundsRadius + gaussVolumeSize;
			if(isInside) {
				modelsInsideGaussVolume.add(model);
			}
		}
	}
	
	/**
	 * Only starts loading: render polls Assets each frame and calls setupModels when loading
	 * finishes. If Assets.loadModel throws, the exception is printed and none of the three flags
	 * change.
	 */
	public void loadModel(String filePath, boolean doOverlapCheck, boolean isAnimated) {
		try {
			Assets.fileName = filePath;
			Assets.loadModel(isAnimated);
			this.currentlyLoadingModels = true;
			this.searchOverlapsAfterLoad = doOverlapCheck;
			this.showProgressBar = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Can be called after each load. Instances are matched by reference, so models already wrapped
	 * are skipped and only new instances get a GaussModel and a texture.
	 */
	public void setupModels() {
		//only create the structure for instances that are not yet known
		Texture tex = null;
		for(int i = 0; i < Assets.modelInstances.size(); i++) {
			boolean alreadyLoaded = false;
			for(GaussModel model : models) {
				if(model.instance == Assets.modelInstances.get(i)) {
					alreadyLoaded = true;
					break;
				}
			}

			if(!alreadyLoaded) {
				GaussModel newModel = new GaussModel(Assets.modelInstances.get(i));
				newModel.nodeID = Assets.modelInstanceNodeIDs.get(i);
				models.add(newModel);
				
				// Each new model gets its own single-channel float texture of TEXTURE_SIZE
				// squared, used as its attention texture.
				FloatTextureDataR32F gaussValueData = new FloatTextureDataR32F(TEXTURE_SIZE, TEXTURE_SIZE);		
				tex = new Texture(gaussValueData);
				// Nearest filtering and clamping keep the stored attention values unblended and
				// stop lookups from wrapping at the texture edges.
				tex.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
				tex.setWrap(TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				
				attentionTextures.add(tex);
				
				newModel.attentionTexture = tex;
				System.out.println("model " + newModel.nodeID + " has texture: " + newModel.attentionTexture);
				newModel.createAnimationController();
				
				// Animated models are appended to the model chooser and selected, so the animation
				// controls point at the newest one.
				if(newModel.isAnimated) {
					this.sceneContainsAnimation = true;
					// The chooser's items are copied into a new Array before setItems replaces the
					// whole list.
					Array<String> items = new Array();
					items.addAll(userInterfaceController.modelChooser.getItems());
					items.add(newModel.nodeID);
					userInterfaceController.modelChooser.setItems(items);
					userInterfaceController.modelChooser.setSelected(newModel.nodeID);
					userInterfaceController.selectModelForAnimationControl(newModel.nodeID);
				}
				
				// When the flag declared below is set, every newly added model gets the same fixed
				// translation and rotation.
				if(rotateForEyetrackerDemo) {
					newModel.instance.transform.translate(-0.23f, 0f, 0f);
					newModel.instance.transform.rotateRad(0.435739f, 0.636383f, 0.636513f, 2.31988f);
				}
			}
		}
		System.out.println("amount models: " + models.size() + ", amount of model names: " + Assets.modelInstanceNodeIDs.size() + ", amount Textures: " + attentionTextures.size());
	}
	
	
	public boolean rotateForEyetrackerDemo = false;
	
	public void computeGaussVolumeSize() {
		//the Gauss volume grows with the distance between camera and viewpoint
		gaussVolumeSize = viewPoint.dst(camera.position) * baseGaussVolumeSize;
	}
	
	/**
	 * Fits the projection camera's depth range to the scene. The near plane ends at the closest
	 * visible bounding sphere and the far plane at the back of the Gauss volume. It then repeats
	 * render's camera linking, because it updates the cameras again.
	 */
	public void setCameraNearFarPlanes() {
		//near
		float shortestDistance = 100000000f;
		GaussModel closestModel = null;
		for(GaussModel model : visibleModels) {
			//create matrix from model position
			Matrix4 matrix = new Matrix4();
			matrix.set(model.instance.transform);
			matrix.translate(model.center);
			matrix.getTranslation(tmpVector);
			
			float distance = camera.position.dst(tmpVector); 
			if(distance < shortestDistance) {
				shortestDistance = distance;
				closestModel = model;
			}
		}
		
		if(closestModel != null) {
			//when the camera is inside the bounding sphere of the closest model,
			//its vertices could lie behind the camera
			//in that case -> set near to 1
			camera.near = shortestDistance <= closestModel.boundsRadius ? 1f : shortestDistance - closestModel.boundsRadius;
		} else {
			camera.near = 1f;
		}
		
		//far
		camera.far = camera.position.dst(viewPoint) + gaussVolumeSize;
		camera.update();
		camController.update();
		viewCamera.update();
		
		// Only position, direction and up are copied, so the near and far planes just set on
		// camera are kept.
		if(!listProjectionModeActive && !streaming && currentLinkingMode == CameraLinkingMode.LinkProjToView) {
			camera.position.set(viewCamera.position);
			camera.direction.set(viewCamera.direction);
			camera.up.set(viewCamera.up);
			camera.update();
		}
		if(currentLinkingMode == CameraLinkingMode.LinkViewToProj) {
			viewCamera.position.set(camera.position);
			viewCamera.direction.set(camera.direction);
			viewCamera.up.set(camera.up);
			viewCamera.update();
		}
	}
	
	/**
	 * Does not call camera.update(); render's next update picks up these values.
	 */
	public void setCameraNearFarPlanesBack() {
		camera.near = 0.1f;
		camera.far = 100f;
	}
	
	/**
	 * Finds the midpoint of the closest points on two infinite lines, each given by two points,
	 * and stores it in computedStreamingViewpoint. Nothing is returned.
	 */
	public void computeLineLineIntersection(Vector3 line1_p0, Vector3 line1_p1, Vector3 line2_p0, Vector3 line2_p1) {
        //finds the closest points of the two lines and uses their midpoint as viewpoint
        Vector3 u = (line1_p1.cpy()).sub(line1_p0);
        Vector3 v = (line2_p1.cpy()).sub(line2_p0);
        Vector3 w = (line1_p0.cpy()).sub(line2_p0);
        
        float a = u.dot(u);
        float b = u.dot(v);
        float c = v.dot(v);
        float d = u.dot(w);
        float e = v.dot(w);
        
        // By Cauchy-Schwarz this is never negative and is zero for parallel lines. In that case
        // the first line's start point is used and the second line's parameter is taken from a
        // one-dimensional projection.
        float denom = a * c - b * b;
        float sc;
        float tc;
        if(denom <= 0f) { //lines are parallel
        	sc = 0f;
        	tc = b > c ? d / b : e / c;
        } else {
        	sc = (b * e - c * d) / denom;
        	tc = (a * e - b * d) / denom;
        }
        
        //put the factor back on the original lines
        Vector3 closestOn1 = (line1_p0.cpy()).add(u.scl(sc));
        Vector3 closestOn2 = (line2_p0.cpy()).add(v.scl(tc));
		
        computedStreamingViewpoint.set((closestOn1.x + closestOn2.x)/2f, (closestOn1.y + closestOn2.y)/2f, (closestOn1.z + closestOn2.z)/2f);
	}
	
	/**
	 * Copies a streamed camera pose onto a libGDX camera, negating each axis whose flip flag is
	 * set. Position, direction and up are flipped the same way, so the pose stays consistent. It
	 * does not call update; render does that later in the frame.
	 */
	public void applyFromCameraToCamera(Camera fromCam, com.badlogic.gdx.graphics.Camera toCam) {	
		toCam.position.set(streamingFlipX? -fromCam.position.x : fromCam.position.x, 
							streamingFlipY? -fromCam.position.y : fromCam.position.y, 
							streamingFlipZ? -fromCam.position.z : fromCam.position.z);
		toCam.direction.set(streamingFlipX? -fromCam.direction.x : fromCam.direction.x, 
							streamingFlipY? -fromCam.direction.y : fromCam.direction.y, 
							streamingFlipZ? -fromCam.direction.z : fromCam.direction.z);
		toCam.up.set(streamingFlipX? -fromCam.up.x : fromCam.up.x, 
							streamingFlipY? -fromCam.up.y : fromCam.up.y, 
							streamingFlipZ? -fromCam.up.z : fromCam.up.z);
	}
	
	/**
	 * The frame order matters. The camera source is chosen first, then linking, motion and
	 * animation, visibility, the optional projection pipeline, drawing, recording, model loading,
	 * the overlap search, and finally the UI and progress bar.
	 */
	@Override
	public void render(float delta) {
		if(streaming) {
			// Takes at most one package per frame, oldest first, from the shared static queue; an
			// empty queue means no projection this frame.
			if(sendPackages.isEmpty()) {
				forceProjection = false;
			} else {
				currentPackage = sendPackages.get(0);
				sendPackages.remove(0);
				
				if(currentPackage.isProjected) {
					forceProjection = true;
				} else {
					forceProjection = false;
				}
				// Only the package's camCamera pose is applied; viewCamera follows it only under
				// LinkViewToProj.
				applyFromCameraToCamera(currentPackage.camCamera, camera);
			}
		}
		
		//========================== Movement Section ============================
		if(listProjectionModeActive) {
			// Consumes one parsed line per frame until the lists run out.
			if(currentListProjectionIndex < this.listCameraPositions.size()) {
				camera.position.set(listCameraPositions.get(currentListProjectionIndex));
				camera.direction.set(listCameraDirections.get(currentListProjectionIndex));
				camera.up.set(listCameraUps.get(currentListProjectionIndex));
				
				Vector3 right = listRightEyeDirections.get(currentListProjectionIndex);
				// A zero right-eye direction marks a one-eyed line. The user's choice is saved
				// only on the first such line, so later one-eyed lines cannot overwrite it with
				// the forced state.
				if(right.isZero()) {
					if(!forcedOneEyedProjection) {
						userChoiceTwoEyedProjection = this.twoEyeProjection;
						forcedOneEyedProjection = true;
					}
					userInterfaceController.oneEyeSwitchButton.setChecked(true);
				} else if(forcedOneEyedProjection) {
					forcedOneEyedProjection = false;
					this.twoEyeProjection = userChoiceTwoEyedProjection;
					if(twoEyeProjection)
						userInterfaceController.twoEyeSwitchButton.setChecked(true);
					else
						userInterfaceController.oneEyeSwitchButton.setChecked(true);
				}
				
				currentListProjectionIndex++;
				
				this.progressBarText = "Projections: " + this.currentListProjectionIndex + "/" + this.listCameraPositions.size();
				this.currentProgress = (float)this.currentListProjectionIndex / this.listCameraPositions.size();
			} else {
				// The lists are exhausted, so list mode stops, the buttons reset and any forced
				// eye count is restored.
				showProgressBar = false;
				listProjectionModeActive = false;
				userInterfaceController.buttonE.setChecked(false);
				userInterfaceController.listProjectionStartButton.setText("Start projection");
				
				if(forcedOneEyedProjection) {
					forcedOneEyedProjection = false;
					this.twoEyeProjection = userChoiceTwoEyedProjection;
					if(twoEyeProjection)
						userInterfaceController.twoEyeSwitchButton.setChecked(true);
					else
						userInterfaceController.oneEyeSwitchButton.setChecked(true);
				}
			}
		}
		// The cameras are updated before the linking copies below, so the controller's movement
		// this frame is included.
		camera.update();
		camController.update();
		viewCamera.update();
		
		if(!listProjectionModeActive && !streaming && currentLinkingMode == CameraLinkingMode.LinkProjToView) {
			camera.position.set(viewCamera.position);
			camera.direction.set(viewCamera.direction);
			camera.up.set(viewCamera.up);
			camera.update();
		}
		if(currentLinkingMode == CameraLinkingMode.LinkViewToProj) {
			viewCamera.position.set(camera.position);
			viewCamera.direction.set(camera.direction);
			viewCamera.up.set(camera.up);
			viewCamera.update();
		}
		
		if(movingModelTest) {
			GaussModel model = models.get(indexOfMovingModel);
			model.instance.transform.getTranslation(tmpVector);
			// The direction flips once the model's z reaches 5 or -5. Matrix4.translate moves it
			// along its own local z axis, by delta units each frame.
			if(tmpVector.z >= 5f)
				movingRight = !movingRight;
			if(tmpVector.z <= -5f)
				movingRight = !movingRight;
			
			if(movingRight)
				model.instance.transform.translate(tmpVector.set(0f, 0f, 1f * delta));
			else 
				model.instance.transform.translate(tmpVector.set(0f, 0f, -1f * delta));
		}
		
		if(sceneContainsAnimation && !animationsPaused) {
			for(int i = 0; i < models.size(); i++) {
				GaussModel model = models.get(i);
				if(model.isAnimated) {
					model.animController.update(Gdx.graphics.getDeltaTime());
				}
			}
		}
		
		//computes models that are inside camera
		computeVisibleModels();
		
		// Because && binds tighter than ||, this means: Unlinked, or LinkProjToView while
		// streaming or replaying a list.
		if(currentLinkingMode == CameraLinkingMode.Unlinked || 
		   currentLinkingMode == CameraLinkingMode.LinkProjToView && (streaming || listProjectionModeActive))
			computeDisplayedModels();
		
		GL30 gl = Gdx.graphics.getGL30();
		
		//project attention in light-view
		if(streaming ? forceProjection : projectionActive) {
			//Test whether ViewPoint exists, if not, don't calculate further
			numTotalProjections++;
			
			findViewPoint.findViewPoint();
			// The debug sphere follows viewPoint even on frames where the viewpoint turns out to
			// be invalid.
			debugGaussVolumeRenderable.worldTransform.setToTranslation(viewPoint);
			
			// Each step depends on the one before: the volume size needs viewPoint, the planes
			// need the size, the shadow maps need the planes, and the attention update needs the
			// shadow maps and the models inside the volume. Normalization runs on the updated
			// textures.
			if(viewPointIsValid) {
				numValidProjections++;
				
				//compute gauss volume size
				computeGaussVolumeSize();
				
				//compute near- and far-plane, for shader
				setCameraNearFarPlanes();
				
				renderShadowMaps.makeShadowMapFromEyePosition();
				
				//computes models that are inside the Gauss Volume
				computeModelsInsideGaussVolume();
				
				//update sphere-attention-Texture
				renderAttUpdate.computeAttentionUpdate();
					
				//normalize the attention textures
				computeNormalization.computeNormalization();
				
				//Put Camera back to old camera settings for projector-view
				setCameraNearFarPlanesBack();
			}
		}
		
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);
		gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL30.GL_DEPTH_TEST);
		// Back-face culling stays on for the scene and the 3D debug pass, and is switched off
		// before the 2D overlays.
		gl.glEnable(GL30.GL_CULL_FACE);
		gl.glCullFace(GL30.GL_BACK);
		
		//main Scene drawing
		if(displayScene) {
			renderDisplay.renderScene();
		}
		
		//debug rendering
		if(debugActive || boundingVolumesDisplayed || axisDisplayed || displayEyes) {
			renderDebugInfos.renderDebug();
		}
		
		gl.glDisable(GL30.GL_DEPTH_TEST);
		gl.glDisable(GL30.GL_CULL_FACE);
		
		//show stuff how its recorded
		if(shadowMapDisplayed) {
			renderDebugInfos.renderShadowMap();
		}
		
		if(colorRampDisplayed) {
			renderDebugInfos.renderColorRamp();
		}
		
		if(fpsDisplayed) {
			renderDebugInfos.renderFPS();
		}
		
		if(projectionInfoDisplayed) {
			renderDebugInfos.renderProjectionInformation();
		}

		// Runs after this frame's projection, so the recorded eye vectors are the ones just used.
		if(recordingActive) {
			recordProjections();
		}
		
		
		
		if(currentlyLoadingModels) {
			// The model is set up once the Assets loading flag is set and the asset manager
			// reports that every queued asset has finished. Until then the bar shows "Loading
			// Scene" at zero progress.
			if(Assets.loading && Assets.manager.update()) {
				Assets.doneLoadingModel();
				setupModels();
				currentlyLoadingModels = false;
				// A fresh overlap search starts at the first model with no overlap found; the 0.5
				// progress is replaced later in this same frame.
				if(searchOverlapsAfterLoad) {
					this.currentProgress = 0.5f;
					this.progressBarText = "Detecting UV-Overlaps";
					currentlySearchingForUVOverlaps = true;
					currentOverlapModelIndex = 0;
					overlapFound = false;
				} else {
					currentlySearchingForUVOverlaps = false;
					showProgressBar = false;
				}
			}
			else {
				this.currentProgress = 0;
				this.progressBarText = "Loading Scene";
			}
		}
		
		if(currentlySearchingForUVOverlaps) {
			if(!overlapFound) {
				// Checks one model per frame so the UI keeps drawing during long searches. After
				// the last model, overlapIgnored ends the search.
				if(currentOverlapModelIndex < models.size()){
					overlapFound = overlapDetector.detectOverlapsFor(models.get(currentOverlapModelIndex));
					System.out.println("Model: " + this.models.get(this.currentOverlapModelIndex).nodeID + " has overlap: " + overlapFound);
					currentOverlapModelIndex++;
					
					//pop up warning window if checking for overlaps
					if(overlapFound) {
						userInterfaceController.displayPopUp();
					}
				}
				else {
					overlapIgnored();
				}
			} else { //only render the overlap texture
				// While an overlap is pending, only the overlap texture is drawn. overlapIgnored
				// restores displayScene once every model has been checked, but the FPS and
				// projection info displays stay off.
				displayScene = false;
				fpsDisplayed = false;
				projectionInfoDisplayed = false;
				renderDebugInfos.renderOverlapTexture();
			}
			
			// With 2 of 4 models checked this is 0.5. With no models it is 0/0, which is NaN in
			// float arithmetic, but the search has already ended in this frame and the bar is
			// hidden.
			this.currentProgress = (float)currentOverlapModelIndex / models.size();
			this.progressBarText = "Detecting UV-Overlaps for Model: " + currentOverlapModelIndex + "/" + models.size();
		}
		
		
		// Draw the GUI elements
		gl.glActiveTexture(GL30.GL_TEXTURE0);
		userInterfaceController.render(delta);
		
		if(showProgressBar) {
			renderProgressBar();
		}
	}
	
	/**
	 * Renders a float attention texture through the export shader into textureExportFBO and reads
	 * it back as an RGBA8888 Pixmap that the caller must dispose. The FBO is TEXTURE_SIZE square,
	 * so the read region matches only textures of that size, as setupModels creates them.
	 */
	public Pixmap getPixmapForGaussTexture(Texture gaussTexture, TextureFilter filtering) {
		// Only the min filter is saved, and it is restored as both min and mag filter afterwards.
		TextureFilter prevFilterTexture = gaussTexture.getMinFilter();
		TextureFilter prevFilterFBO = textureExportFBO.getColorBufferTexture().getMinFilter();
		
		gaussTexture.setFilter(filtering, filtering);
		textureExportFBO.getColorBufferTexture().setFilter(filtering, filtering);
		
		textureExportFBO.begin();
		//reset
		Gdx.gl30.glClearColor(1f, 1f, 1f, 0f);
		Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
		
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setShader(textureExportShader);
		spriteBatch.begin();
		
		// The uniforms are set after begin(), because SpriteBatch binds the shader only when the
		// batch begins.
		textureExportShader.setUniformi("colorRampMode", colorRampMode); //sets colorRamp
		textureExportShader.setUniformf("totalScl", totalScl); //set scaling of all maximum colors
		textureExportShader.setUniformf("alpha", textureExportAlpha); //set alpha of the exported texture
		
		spriteBatch.enableBlending();
		
		GL30 gl = Gdx.graphics.getGL30();
		gl.glActiveTexture(GL30.GL_TEXTURE0);
		
		
		spriteBatch.draw(gaussTexture, -1, -1, 2, 2, 0, 0, gaussTexture.getWidth(), gaussTexture.getHeight(), false, false);
		
		spriteBatch.end();
		
		// Read back while the FBO is still bound, so the pixels come from the export target and
		// not from the screen.
		Pixmap pm = ScreenUtils.getFrameBufferPixmap(0, 0, gaussTexture.getWidth(), gaussTexture.getHeight());
		
		textureExportFBO.end();
		
		gaussTexture.setFilter(prevFilterTexture, prevFilterTexture);
		textureExportFBO.getColorBufferTexture().setFilter(prevFilterFBO,prevFilterFBO);
		
		return pm;
	}
	
	/**
	 * Copies any texture into helperFBO with the default SpriteBatch shader and reads it back,
	 * optionally flipped in v. The caller disposes the result.
	 */
	public Pixmap getPixmapOfTexture(Texture texture, boolean flipVertical) {
		helperFBO.begin();
		//reset
		Gdx.gl30.glClearColor(1f, 1f, 1f, 0f);
		Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
		
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setShader(null);
		spriteBatch.begin();
		
		spriteBatch.enableBlending();
		
		GL30 gl = Gdx.graphics.getGL30();
		gl.glActiveTexture(GL30.GL_TEXTURE0);
		
		spriteBatch.draw(texture, -1, -1, 2, 2, 0, 0, texture.getWidth(), texture.getHeight(), false, flipVertical);
		
		spriteBatch.end();
		
		Pixmap pm = ScreenUtils.getFrameBufferPixmap(0, 0, texture.getWidth(), texture.getHeight());
		
		helperFBO.end();
		
		return pm;
	}
	
	
	
	
	//=============================== Streaming Section ==================================
	DataStreamLink dataStreamLink;
	public boolean streamServerStarted = false;
	/**
	 * Static, so the queue is shared by everything in the process that reaches this class, not
	 * just this screen instance.
	 */
	public static ArrayList<SendPackage> sendPackages = new ArrayList<>();
	public static boolean streaming = false; //Whether Data is streamed from somewhere
	public SendPackage currentPackage = new SendPackage(); //used to transmit data from streamer to displayer
	public boolean forceProjection = false;
	
	public static enum StreamViewPointComputation {LeftEye, RightEye, BothEyesCompute};
	public StreamViewPointComputation sViewPointCompMode = StreamViewPointComputation.LeftEye; //which viewcamera should be used to compute the viewpoint
	/**
	 * Read by applyFromCameraToCamera to negate the matching axis of every streamed vector.
	 */
	public boolean streamingFlipX = false;
	public boolean streamingFlipY = false;
	public boolean streamingFlipZ = false;

	/**
	 * Toggles the stream server. Starting creates a new link and runs it on its own thread;
	 * stopping calls stop(0) on its server. The flag flips in both cases.
	 */
	public void startStopServer() {
		if(streamServerStarted) {
			dataStreamLink.server.stop(0);
		} else {//create server
			dataStreamLink = new DataStreamLink(this);
			(new Thread(dataStreamLink)).start();
		}
		
		streamServerStarted = !streamServerStarted;
	}
	//=============================== Streaming Section End ==================================
	
	public ModelBatch modelBatch = new ModelBatch();
	public Environment environment;
	
	
	
	
	/**
	 * Used by texture export and read back by exportOverlapTexture.
	 */
	public FrameBuffer textureExportFBO;
	FrameBuffer helperFBO;
	
	public boolean showProgressBar = false;
	public float currentProgress = 0.5f;
	public String progressBarText = "EMPTY";
	
	/**
	 * Taken from the window width when this object is constructed, and not updated on resize; a
	 * 1280-wide window gives 1156.
	 */
	public float loadingWidth = Gdx.graphics.getWidth() - 100 - 22 - 2;
	public float loadingHeight = 30f;
	public float loadingX = 0, loadingY = 0;
	
	/**
	 * Erases all accumulated attention: the helper target, every model's attention texture and
	 * every reduction level. It also resets the projection counters and the maximum colour value.
	 */
	public void clearScene() {
		helperFBO.begin();
		Gdx.gl30.glClearColor(0f, 0f, 0f, 0f);
		Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
		helperFBO.end();
		
		for(int i = 0; i < models.size(); i++) {
			GaussModel model = this.models.get(i);
			
			//clear the attention texture of the model
			attentionUpdateFBO.setTexture(model.attentionTexture, attentionUpdateFBO.getMaxValueBufferTexture());
			attentionUpdateFBO.begin();
			Gdx.gl30.glClearColor(0f, 0f, 0f, 0f);
			Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
			attentionUpdateFBO.end();
			
			
		}

		for(int i = 0; i < levelFBO.size(); i++) {
			GaussFrameBuffer fbo = this.levelFBO.get(i);
			fbo.begin();
			
			Gdx.gl30.glClearColor(0f, 0f, 0f, 0f);
			Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
			
			fbo.end();
		}
		
		this.numTotalProjections = 0;
		this.numValidProjections = 0;
		this.maxColorValue = 0f;
	}
	
	FileHandle recordingfile; 
	/**
	 * Appends one line per frame. Outside streaming, a line is written whenever the last viewpoint
	 * was valid while projection is on. When streaming, a line is written only for packages that
	 * forced a projection.
	 */
	public void recordProjections() {
		// Both branches write the same nine vectors, each converted by Vector3's toString and
		// followed by ';'. Lines are appended to recordingfile rather than replacing it.
		if(viewPointIsValid) {
			//STRUCTURE OF THE LINE PUT INTO THE FILE, each vector followed by ';':
			/*
	         * cameraPosition;cameraDirection;cameraUp;
	         * leftEyePos;leftEyeDir;leftEyeUp;
	         * rightEyePos;rightEyeDir;rightEyeUp;
	         * 
	         * next line with the next iteration  
	         */
			String line;
			
			if(!streaming && projectionActive) {
				line  = this.camera.position + ";" +
						this.camera.direction + ";" +
						this.camera.up + ";" +
						this.leftEyePosition + ";" +
						this.leftEyeCameraDirection + ";" +
						this.leftEyeCameraUp + ";" +
						this.rightEyePosition + ";" +
						this.rightEyeCameraDirection + ";" +
						this.rightEyeCameraUp + ";" +
						"\n";
				recordingfile.writeString(line, true);
			} else if(forceProjection) {
				line  = this.camera.position + ";" +
						this.camera.direction + ";" +
						this.camera.up + ";" +
						this.leftEyePosition + ";" +
						this.leftEyeCameraDirection + ";" +
						this.leftEyeCameraUp + ";" +
						this.rightEyePosition + ";" +
						this.rightEyeCameraDirection + ";" +
						this.rightEyeCameraUp + ";" +
						"\n";
				recordingfile.writeString(line, true);
			}
		}
	}
	
	/**
	 * Replaces the nine lists with the vectors of the given text, one line per projection, and
	 * rewinds the index. A line with fewer than nine columns or a non-numeric component throws,
	 * which can leave the lists partly filled.
	 */
	public void parseListProjection(String readText) {
		listCameraPositions.clear();
		listCameraDirections.clear();
		listCameraUps.clear();
		listLeftEyePositions.clear();
		listLeftEyeDirections.clear();
		listLeftEyeUps.clear();
		listRightEyePositions.clear();
		listRightEyeDirections.clear();
		listRightEyeUps.clear();
		
		//lineSeparated between all lines
		String[] readLines = readText.split("\\r?\\n");
		
		for(int i = 0; i < readLines.length; i++) {
			//line columns are separated by ';'
			String[] columns = readLines[i].replaceAll("[\\[\\] ]", "").split(";");
			
			String[] values = columns[0].split(",");
			listCameraPositions.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			
			values = columns[1].split(",");
			listCameraDirections.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[2].split(",");
			listCameraUps.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[3].split(",");
			listLeftEyePositions.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[4].split(",");
			listLeftEyeDirections.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[5].split(",");
			listLeftEyeUps.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[6].split(",");
			listRightEyePositions.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[7].split(",");
			listRightEyeDirections.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
			
			values = columns[8].split(",");
			listRightEyeUps.add(new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
		}
		
		currentListProjectionIndex = 0;
	}
	
	/**
	 * Stops list mode and restores any forced eye count, or else loads the file at the absolute
	 * path, parses it and starts list mode. If reading or parsing fails, the exception is printed
	 * and the mode stays off.
	 */
	public void switchStartStopListProjection(String fileName) {
		if(this.listProjectionModeActive) {
			this.listProjectionModeActive = !this.listProjectionModeActive;
			userInterfaceController.buttonE.setChecked(false);
			this.showProgressBar = false;
			userInterfaceController.listProjectionStartButton.setText("Start projection");
			
			if(this.forcedOneEyedProjection) {
				this.forcedOneEyedProjection = false;
				this.twoEyeProjection = userChoiceTwoEyedProjection;
				if(twoEyeProjection)
					userInterfaceController.twoEyeSwitchButton.setChecked(true);
				else
					userInterfaceController.oneEyeSwitchButton.setChecked(true);
			}
		} else {
			try {
		        FileHandle file = Gdx.files.absolute(fileName);
		        String fileText = file.readString();
				this.parseListProjection(fileText);
		        showProgressBar = true;
		        userInterfaceController.buttonE.setChecked(true);
		        this.listProjectionModeActive = !this.listProjectionModeActive;
				userInterfaceController.listProjectionStartButton.setText("Stop projection");
				
				// Saved when the list starts, so the eye count can be restored when the list ends
				// or is stopped.
				userChoiceTwoEyedProjection = this.twoEyeProjection;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void switchOneEyeTwoEyes(int eyes) {
		
		//can be called before show() created the renderers
		if(renderAttUpdate == null)
			return;
		
	    // Any value other than 1 selects two eyes.
	    if(eyes == 1) {
	    	this.twoEyeProjection = false;
	    } else {
	    	this.twoEyeProjection = true;
	    }
		
	    // setNumberOfEyes takes no argument, so each of the four attention shaders is told only
	    // after twoEyeProjection has been set.
	    renderAttUpdate.simpleShader.setNumberOfEyes();
	    renderAttUpdate.simpleAnimShader.setNumberOfEyes();
	    renderAttUpdate.geometryShader.setNumberOfEyes();
	    renderAttUpdate.geometryAnimShader.setNumberOfEyes();
		
		//reset the eye parameters
		leftEyePosition.setZero();
		leftEyeCameraDirection.setZero();
		leftEyeCameraUp.setZero();
		
		rightEyePosition.setZero();
		rightEyeCameraDirection.setZero();
		rightEyeCameraUp.setZero();
	}
	
	public void switchGeometryShaderSolution() {
		geometryShaderSolutionActive = !geometryShaderSolutionActive;
	}
	
	public void switchColorRampMode(int colorRamp) {
		this.colorRampMode = colorRamp;
		
		// Only the two display shaders get the mode here; the export shader reads colorRampMode
		// when each export runs.
		renderDisplay.shader.setColorRampMode(this.colorRampMode);
		renderDisplay.animShader.setColorRampMode(this.colorRampMode);
	}
	
	///################ button triggerd methods
	
	public void switchGaussVolumeDisplayed() {
		// Toggles debugActive, one of the flags that decides whether render calls renderDebug.
		debugActive = !debugActive;
	}
	
	public void switchDisplayShadowMap() {
		shadowMapDisplayed = !shadowMapDisplayed;
	}
	
	public void switchDisplayFPS() {
		fpsDisplayed = !fpsDisplayed;
	}
	
	public void switchDisplayProjectionInformation() {
		projectionInfoDisplayed = !projectionInfoDisplayed;
	}
	
	public void switchDisplayAxis() {
		axisDisplayed = !axisDisplayed;
	}
	
	public void switchDisplayColorRamp() {
		colorRampDisplayed = !colorRampDisplayed;
	}
	
	public void switchDisplayBoundingVolumes() {
		boundingVolumesDisplayed = !boundingVolumesDisplayed;
	}
	
	public void switchDisplayEyes() {
		displayEyes = !displayEyes;
	}
	
	//################## End button triggered methods

	public void switchCamerasLinked(CameraLinkingMode mode) {
		currentLinkingMode = mode;
	}
	
	/**
	 * Does nothing unless the file named in Assets.fileName is loaded. clearScene runs before the
	 * attention textures are disposed, because it renders into each of them.
	 */
	public void removeAllModels() {
		if(!Assets.manager.isLoaded(Assets.fileName)) {
			return;
		}
		
		this.clearScene();
		
		for(String fileName : Assets.allLoadedFileNames) {
			if(Assets.manager.isLoaded(fileName)) {
				Assets.manager.unload(fileName);
			}
		}
		
		for(GaussModel model : models) {
			model.attentionTexture.dispose(); //dispose each texture
		}
		models.clear();
		
		Assets.model = null;
		Assets.modelInstances.clear();
		Assets.modelInstanceNodeIDs.clear();
		Assets.allLoadedFileNames.clear();
		
		sceneContainsAnimation = false;
		
		// Empties both choosers, so they no longer list any removed model or its animations.
		userInterfaceController.modelChooser.setItems(new String[] {});
		userInterfaceController.animChooser.setItems(new String[] {});
	}
	
	public void changeDefaultTextureTo(Texture texture) {
		for(int i = 0; i < models.size(); i++) {
			// All models end up sharing the same texture object.
			models.get(i).texture = texture;
		}
	}
	
	public void changeTextureSize(int size) {
		// Models are removed first because their attention textures have the old size; models
		// loaded afterwards get textures of the new size from setupModels.
		this.removeAllModels();
		TEXTURE_SIZE = size;
		createFBOs();
	}
	
	/**
	 * Writes one PNG per model and redraws the progress bar after each, on whatever framebuffer is
	 * bound at that moment. The model name is substituted directly into the file name:
	 * "<MODELNAME>_att.png" for model "chair" becomes exportPath + "chair_att.png", so exportPath
	 * needs its own trailing separator.
	 */
	public void exportTextures(String exportPath, TextureFilter filtering, String namingConvention) {
		for(int i = 0; i < models.size(); i++) {
			Pixmap pm = getPixmapForGaussTexture(models.get(i).attentionTexture, filtering);
			String correctedName = namingConvention.replace("<MODELNAME>", models.get(i).nodeID);
			exportPixmap(exportPath + correctedName, pm);
			pm.dispose();
			
			//add ProgressBar
			this.showProgressBar = true;
			// The label shows the zero-based index of the texture just written.
			this.progressBarText = "Texture: " +  i;
			renderProgressBar();
		}
		this.showProgressBar = false;
	}
	
	public void exportOverlapTexture(String fileName) {
		Pixmap pm = getPixmapOfTexture(textureExportFBO.getColorBufferTexture(), false);
		// The index already points past the model whose overlap was found, hence the -1.
		String correctedName = fileName.replace("<MODELNAME>", models.get(this.currentOverlapModelIndex-1).nodeID);
		exportPixmap(correctedName, pm);
		pm.dispose();
	}
	
	/**
	 * Clears the pending overlap so the search can continue with the next model. Once every model
	 * has been checked, it also ends the search, hides the bar and shows the scene again.
	 */
	public void overlapIgnored() {
		overlapFound = false;
		
		if(currentOverlapModelIndex >= models.size()) {
			currentlySearchingForUVOverlaps = false;
			showProgressBar = false;
			displayScene = true;
		}
	}
	
	public void setBasicSettings(float gaussVolSize, float distanceBetweenEyes, float camFOV) {
		baseGaussVolumeSize = gaussVolSize;
		halfEyeDistance = distanceBetweenEyes/2f;
		camera.fieldOfView = camFOV;
		camera.update();
	}
	
	public void changeRecordProjectionsFile(String filePath) {
		this.recordingfile = Gdx.files.absolute(filePath);
	}
	
	/**
	 * Draws the bar in window coordinates through uiCamera.
	 */
	public void renderProgressBar() {
		//prepare drawing
		uiCamera.update();
		spriteBatch.setProjectionMatrix(uiCamera.combined);
		spriteBatch.begin();
		Assets.loadingEmpty.draw(spriteBatch, loadingX, loadingY, loadingWidth, loadingHeight);
		// The fill never drops below 5% of the width, so an empty bar stays visible; with a width
		// of 1156 that is 57.8 pixels.
		Assets.loadingFilling.draw(spriteBatch, loadingX, loadingY, loadingWidth * (float)Math.max(0.05, currentProgress), loadingHeight);
		
		font.draw(spriteBatch, progressBarText, loadingX+50, loadingY+22);
		spriteBatch.end();
	}
	

	/**
	 * The multiplexer is rebuilt with the same order, because renewStageOnResize may replace the
	 * stage it held. Framebuffers, uiCamera and loadingWidth keep their old sizes.
	 */
	@Override
	public void resize(int width, int height) {
		userInterfaceController.renewStageOnResize();
		
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(userInterfaceController.stage);
		multiplexer.addProcessor(this);
		multiplexer.addProcessor(camController); //the cameramovment
		Gdx.input.setInputProcessor(multiplexer);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void dispose() {
		
	}
	
	/**
	 * Replaces any existing file. If creating it throws an IOException, the exception is printed
	 * and the PNG write is still attempted.
	 */
	public void exportPixmap(String fileName, Pixmap pm) {
		File fi = new File(fileName);
		try {
			fi.delete();
			fi.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FileHandle fileHandle = new FileHandle(fi);
		PixmapIO.writePNG(fileHandle, pm);
	}
	
	
	//writes the current screen content to screenPic.png
		public void exportScreenPic() {
			// The path is relative, so the file lands in the process's working directory.
			File fi = new File("screenPic.png");
			try {
				fi.delete();
				fi.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			int w = Gdx.graphics.getWidth();
			int h = Gdx.graphics.getHeight();
			
			// Reads from whichever framebuffer is bound when this is called.
			Pixmap pm = getScreenshot(0, 0, w, h, true, null);
			FileHandle fileHandle = new FileHandle(fi);
			PixmapIO.writePNG(fileHandle, pm);
		}
		
		//reads the pixels directly from the currently bound framebuffer
		public Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown, Pixmap pixmap) {
			// A pack alignment of 1 makes each row exactly w*4 bytes, which the flip below relies
			// on.
			Gdx.gl30.glPixelStorei(GL30.GL_PACK_ALIGNMENT, 1);

			// A supplied pixmap is reused and must hold at least w*h RGBA8888 pixels.
			if (pixmap == null) pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			ByteBuffer pixels = pixmap.getPixels();
			Gdx.gl30.glReadPixels(x, y, w, h, GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, pixels);

			final int numBytes = w * h * 4;
			byte[] lines = new byte[numBytes];
			if (yDown) {
				// Flip the pixmap upside down.
				final int numBytesPerLine = w * 4;
				for (int i = 0; i < h; i++) {
					// Output row i takes source row h-i-1. With h=3, row 0 gets row 2 and row 2
					// gets row 0.
					pixels.position((h - i - 1) * numBytesPerLine);
					pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
				}
				// clear() resets the position to 0, so put() overwrites the buffer from the start.
				pixels.clear();
				pixels.put(lines);
			} else {
				pixels.clear();
				pixels.get(lines);
			}
			return pixmap;
		}

		Vector3 preCamPos = new Vector3();
		Vector3 preCamDir = new Vector3();
		boolean camdebug = false;
		/**
		 * The arrow keys adjust baseGaussVolumeSize in steps of 0.01 and 0.001, with no lower
		 * limit. Returning true for every key stops the camera controller from receiving key
		 * presses.
		 */
		@Override
		public boolean keyDown(int keycode) {
			switch(keycode) {
				case Input.Keys.UP:
					this.baseGaussVolumeSize += 0.01;
					break;
				case Input.Keys.DOWN:
					this.baseGaussVolumeSize -= 0.01;
					break;
				case Input.Keys.LEFT:
					this.baseGaussVolumeSize -= 0.001;
					break;
				case Input.Keys.RIGHT:
					this.baseGaussVolumeSize += 0.001;
					break;
				case Input.Keys.E:
					// Flips the button's checked state; the button's own listener reacts to the
					// change.
					userInterfaceController.buttonE.setChecked(!userInterfaceController.buttonE.isChecked());
					break;
				case Input.Keys.N: //switch to the next animation of each animated model
					for(GaussModel model : models) {
						if(model.isAnimated) {
							//get current index and add 1 to it. If out of bounds -> new Index = 0
							int indexInList = 0;
							for(int i = 0; i < model.availableAnimations.size(); i++) {
								if(model.availableAnimations.get(i).equals(model.currentAnimation)) {
									indexInList = i;
								}
							}
							
							int newIndex = indexInList + 1;
							if(newIndex >= model.availableAnimations.size()) {
								newIndex = 0;
							}
							model.currentAnimation = model.availableAnimations.get(newIndex);
							
							System.out.println("current animation: " + model.currentAnimation);
							
							// A loop count of -1 repeats the animation indefinitely at normal
							// speed, blending in over 0.2 seconds.
							model.animController.animate(model.currentAnimation, -1, 1f, null, 0.2f);
						}
					}
					break;
				case Input.Keys.P: //pause/resume playback
					// Sets the pause button to the opposite of the current pause state.
					userInterfaceController.pauseAllButton.setChecked(!animationsPaused);
					break;
				case Input.Keys.R:
					userInterfaceController.buttonR.setChecked(!userInterfaceController.buttonR.isChecked());
					break;
				default:
					break;
			}
			
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			return true;
		}

		@Override
		public boolean keyTyped(char character) {
			return true;
		}

		/**
		 * Touch handlers return false, so drags and clicks fall through to the camera controller.
		 */
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(int amount) {
			return false;
		}
}
