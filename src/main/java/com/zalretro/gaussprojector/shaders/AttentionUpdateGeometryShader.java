/*
 * Compiles a vertex, geometry and fragment program from shader text files and draws every
 * renderable of a GaussModel with it, uploading per-renderable world and per-eye shadow matrices.
 * The constructor looks up all uniform locations once and writes numberOfEyes. setBasicUniforms
 * then uploads sampler units, eye directions and volume data that stay fixed during a draw, and
 * render loops over the renderables. Bone skinning comes from the inherited makePrefix,
 * fetchBoneLocations and setAnimation, which share numBones, bones, u_bones and program with this
 * class. numberOfEyes is only rewritten through setNumberOfEyes, so call it after
 * gaussProjector.twoEyeProjection changes.
 */
package com.zalretro.gaussprojector.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussModel;
import com.zalretro.gles2.extensions.GeometryShaderProgram;

/**
 * Draws a GaussModel through vertex, geometry and fragment stages to update the attention texture,
 * with optional bone skinning when createBoneWeighted is set.
 */
public class AttentionUpdateGeometryShader extends BoneGeomShaderBase 
{
	/**
	 * Uniform locations; each starts at -1 and is replaced by the lookup in the constructor.
	 */
	public int ATTENTION_GEOMETRY_SHADER_shadowMap					= -1;
	public int ATTENTION_GEOMETRY_SHADER_attentionTexture			= -1;
	public int ATTENTION_GEOMETRY_SHADER_maxValuesTexture			= -1;
	public int ATTENTION_GEOMETRY_SHADER_leftEyeDirection			= -1;
	public int ATTENTION_GEOMETRY_SHADER_rightEyeDirection			= -1;
	public int ATTENTION_GEOMETRY_SHADER_gaussVolumeSize			= -1;
	public int ATTENTION_GEOMETRY_SHADER_gaussVolumePosition		= -1;
	public int ATTENTION_GEOMETRY_SHADER_u_projView					= -1;
	public int ATTENTION_GEOMETRY_SHADER_shadowMatrixLeft			= -1;
	public int ATTENTION_GEOMETRY_SHADER_shadowMatrixRight			= -1;
	public int ATTENTION_GEOMETRY_SHADER_numberOfEyes				= -1;
	
	public final int u_worldTrans;
	public final int u_projTrans;
	
	/**
	 * Scratch matrix reused in render for both eyes' shadow products; each product is uploaded
	 * before the next overwrites it.
	 */
	public Matrix4 helpMatrix = new Matrix4();
	
	Gaussprojector gaussProjector;

	public AttentionUpdateGeometryShader(Gaussprojector gaussProjector, boolean createBoneWeighted) 
	{
		this.gaussProjector	= gaussProjector;
		
		// Runs before anything else so numBones and bones are set before fetchBoneLocations runs
		// further down.
		String prefix = makePrefix(createBoneWeighted);
		
		String vertexShader			= Gdx.files.internal("data/shaders/geometry-extension/attention-update-geometry-vs.txt").readString();
		String geometryShader		= Gdx.files.internal("data/shaders/geometry-extension/attention-update-geometry-gs.txt").readString();
		String fragmentShader		= Gdx.files.internal("data/shaders/attention-update-fs.txt").readString();
						
		// The vertex and geometry stages get version 400 and the fragment stage version 120; the
		// withBones prefix goes into the vertex and fragment sources but not the geometry source.
		program = new GeometryShaderProgram("#version 400\n" + prefix + vertexShader, "#version 400\n" + geometryShader, "#version 120\n" + prefix + fragmentShader);
		// The log is printed before the compile check, so compiler messages still appear when the
		// constructor then throws.
		System.out.println("Attention Update Geometry Shader Log: " + program.getLog());
		if (!program.isCompiled())
			throw new GdxRuntimeException("Couldn't compile attention-update-geometry shader");

		// save all locations:
		ATTENTION_GEOMETRY_SHADER_shadowMap					= program.getUniformLocation("shadowMap");
		ATTENTION_GEOMETRY_SHADER_attentionTexture			= program.getUniformLocation("attentionTexture");
		ATTENTION_GEOMETRY_SHADER_maxValuesTexture			= program.getUniformLocation("maxValuesTexture");
		ATTENTION_GEOMETRY_SHADER_leftEyeDirection			= program.getUniformLocation("leftEyeDirection");
		ATTENTION_GEOMETRY_SHADER_rightEyeDirection			= program.getUniformLocation("rightEyeDirection");
		ATTENTION_GEOMETRY_SHADER_gaussVolumeSize			= program.getUniformLocation("gaussVolumeSize");
		ATTENTION_GEOMETRY_SHADER_gaussVolumePosition		= program.getUniformLocation("gaussVolumePosition");
		ATTENTION_GEOMETRY_SHADER_u_projView				= program.getUniformLocation("u_projView");
		ATTENTION_GEOMETRY_SHADER_shadowMatrixLeft			= program.getUniformLocation("shadowMatrixLeft");
		ATTENTION_GEOMETRY_SHADER_shadowMatrixRight			= program.getUniformLocation("shadowMatrixRight");
		ATTENTION_GEOMETRY_SHADER_numberOfEyes				= program.getUniformLocation("numberOfEyes");
		u_worldTrans = program.getUniformLocation("u_worldTrans");
		u_projTrans = program.getUniformLocation("u_projTrans");
			
		// get bone locations:
		if (createBoneWeighted)
			fetchBoneLocations();
		
		// set initial states:
		program.begin();
		// Uniforms can only be set while the program is bound, hence the begin/end pair; the value
		// is 2 with two-eye projection, otherwise 1.
		program.setUniformi("numberOfEyes",			gaussProjector.twoEyeProjection ? 2 : 1);
		program.end();
		
		
		
	}

	/**
	 * Binds the program and uploads values that are the same for every renderable in a draw. The
	 * samplers are pointed at texture units 0, 2 and 3; this class binds no textures to those
	 * units itself. The shadow matrices written here are replaced per renderable inside render.
	 */
	public void setBasicUniforms()
	{
		program.begin();
		// set texture units:
		program.setUniformi(ATTENTION_GEOMETRY_SHADER_shadowMap, 0);
		program.setUniformi(ATTENTION_GEOMETRY_SHADER_attentionTexture, 2);
		program.setUniformi(ATTENTION_GEOMETRY_SHADER_maxValuesTexture, 3);
		
		// set all the other uniforms that do not change per sub-mesh:
		program.setUniformf(ATTENTION_GEOMETRY_SHADER_leftEyeDirection,		gaussProjector.leftEyeCameraDirection);
		program.setUniformf(ATTENTION_GEOMETRY_SHADER_rightEyeDirection,	gaussProjector.rightEyeCameraDirection);
		program.setUniformf(ATTENTION_GEOMETRY_SHADER_gaussVolumeSize,		gaussProjector.gaussVolumeSize);
		// The volume position uniform takes whatever gaussProjector.tmpVector holds at the moment
		// this runs.
		program.setUniformf(ATTENTION_GEOMETRY_SHADER_gaussVolumePosition,	gaussProjector.tmpVector);
		program.setUniformMatrix(ATTENTION_GEOMETRY_SHADER_shadowMatrixLeft,	gaussProjector.shadowMatrixLeftEye);
		program.setUniformMatrix(ATTENTION_GEOMETRY_SHADER_shadowMatrixRight,	gaussProjector.shadowMatrixRightEye);
		program.end();		
	}	
	
	
	/**
	 * Draws each renderable in order within one begin/end pair, uploading bones when skinning is
	 * on, the world matrix, the view matrix as u_projTrans and both eyes' shadow matrices. An
	 * empty renderables array uploads and draws nothing.
	 */
	public void render(GaussModel model)
	{
		program.begin();
		for (int i=0; i<model.renderables.size; ++i)	
		{
			final Renderable renderable = model.renderables.get(i);
			// numBones is only non-zero when the program was built with createBoneWeighted, so
			// u_bones exists whenever this runs.
			if (numBones != 0)
				setAnimation(renderable);
			// The world matrix is the renderable's transform times the instance transform; cpy is
			// needed because mul changes its receiver, which would otherwise alter
			// renderable.worldTransform.
			program.setUniformMatrix(u_worldTrans, renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(u_projTrans, gaussProjector.viewMatrix);
			// Each eye's shadow matrix becomes shadowMatrixEye × world, so the shader gets one
			// matrix from model space straight into that eye's shadow space.
			helpMatrix.set(gaussProjector.shadowMatrixLeftEye);
			helpMatrix.mul(renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(ATTENTION_GEOMETRY_SHADER_shadowMatrixLeft,	helpMatrix);
			helpMatrix.set(gaussProjector.shadowMatrixRightEye);
			helpMatrix.mul(renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(ATTENTION_GEOMETRY_SHADER_shadowMatrixRight,	helpMatrix);
			
			// render a mesh portion:
	        renderable.mesh.render(program, renderable.primitiveType, renderable.meshPartOffset, renderable.meshPartSize);		        
		}			
		program.end();
	}	
	
	
	/**
	 * Re-uploads numberOfEyes from the current twoEyeProjection flag, binding the program for just
	 * this write.
	 */
	public void setNumberOfEyes()
	{
		program.begin();
		program.setUniformi("numberOfEyes", gaussProjector.twoEyeProjection ? 2 : 1);	
		program.end();
	}

}
