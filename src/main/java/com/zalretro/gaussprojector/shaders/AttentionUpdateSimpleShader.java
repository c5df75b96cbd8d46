/*
 * Builds a vertex and fragment program from shader text files and draws every renderable of a
 * GaussModel with it for the attention update. The constructor compiles the program, records
 * uniform locations and sets numberOfEyes. setBasicUniforms writes texture units, camera
 * directions and volume data, and render then uploads per-renderable world, view and per-eye
 * shadow matrices before drawing each mesh part. Skinning relies on makePrefix, fetchBoneLocations
 * and setAnimation from the base class, which share numBones, bones and u_bones. setNumberOfEyes
 * rewrites the eye count when gaussProjector.twoEyeProjection has changed.
 */
package com.zalretro.gaussprojector.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussModel;

/**
 * Draws a GaussModel through a vertex and fragment pair to update the attention texture, with
 * optional bone skinning when createBoneWeighted is set.
 */
public class AttentionUpdateSimpleShader extends BoneShaderBase 
{
	/**
	 * Uniform locations, all -1 until the constructor fills them from the compiled program.
	 */
	public int ATTENTION_SIMPLE_SHADER_shadowMap					= -1;
	public int ATTENTION_SIMPLE_SHADER_attentionTexture				= -1;
	public int ATTENTION_SIMPLE_SHADER_maxValuesTexture				= -1;
	public int ATTENTION_SIMPLE_SHADER_cameraDirectionLeft			= -1;
	public int ATTENTION_SIMPLE_SHADER_cameraDirectionRight			= -1;
	public int ATTENTION_SIMPLE_SHADER_gaussVolumeSize				= -1;
	public int ATTENTION_SIMPLE_SHADER_gaussVolumePosition			= -1;
	public int ATTENTION_SIMPLE_SHADER_u_projView					= -1;
	public int ATTENTION_SIMPLE_SHADER_shadowMatrixLeft				= -1;
	public int ATTENTION_SIMPLE_SHADER_shadowMatrixRight			= -1;
	public int ATTENTION_SIMPLE_SHADER_numberOfEyes					= -1;
	
	public final int u_worldTrans;
	public final int u_projTrans;
	
	/**
	 * Scratch matrix for the left and right shadow products in render; one instance serves both
	 * because each result is uploaded before it is overwritten.
	 */
	public Matrix4 helpMatrix = new Matrix4();
	
	Gaussprojector gaussProjector;

	public AttentionUpdateSimpleShader(Gaussprojector gaussProjector, boolean createBoneWeighted) 
	{
		this.gaussProjector	= gaussProjector;

		String prefix = "";
		// The version line must come first in each source, so it precedes the withBones define;
		// the same prefix goes to both stages.
		prefix += "#version 120\n";
		prefix += makePrefix(createBoneWeighted);
		
		String vertexShader			= Gdx.files.internal("data/shaders/attention-update-vs.txt").readString();
		String fragmentShader		= Gdx.files.internal("data/shaders/attention-update-fs.txt").readString();
						
		// makePrefix has already run above, so numBones is set by the time fetchBoneLocations
		// needs it.
		program = new ShaderProgram(prefix + vertexShader, prefix + fragmentShader);
		// Printing the log first keeps compiler output visible even when the check below throws.
		System.out.println("Attention Update Shader Log: " + program.getLog());
		if (!program.isCompiled())
			throw new GdxRuntimeException("Couldn't compile attention-update shader");

		// save all locations:
		ATTENTION_SIMPLE_SHADER_shadowMap					= program.getUniformLocation("shadowMap");
		ATTENTION_SIMPLE_SHADER_attentionTexture			= program.getUniformLocation("attentionTexture");
		ATTENTION_SIMPLE_SHADER_maxValuesTexture			= program.getUniformLocation("maxValuesTexture");
		ATTENTION_SIMPLE_SHADER_cameraDirectionLeft			= program.getUniformLocation("cameraDirectionLeft");
		ATTENTION_SIMPLE_SHADER_cameraDirectionRight		= program.getUniformLocation("cameraDirectionRight");
		ATTENTION_SIMPLE_SHADER_gaussVolumeSize				= program.getUniformLocation("gaussVolumeSize");
		ATTENTION_SIMPLE_SHADER_gaussVolumePosition			= program.getUniformLocation("gaussVolumePosition");
		ATTENTION_SIMPLE_SHADER_u_projView					= program.getUniformLocation("u_projView");
		ATTENTION_SIMPLE_SHADER_shadowMatrixLeft			= program.getUniformLocation("shadowMatrixLeft");
		ATTENTION_SIMPLE_SHADER_shadowMatrixRight			= program.getUniformLocation("shadowMatrixRight");
		ATTENTION_SIMPLE_SHADER_numberOfEyes				= program.getUniformLocation("numberOfEyes");
		u_worldTrans = program.getUniformLocation("u_worldTrans");
		u_projTrans = program.getUniformLocation("u_projTrans");
			
		// get bone locations:
		if (createBoneWeighted)
			fetchBoneLocations();
		
		// set initial states:
		program.begin();
		// Setting a uniform needs the program bound; 2 is stored when twoEyeProjection is true, 1
		// otherwise.
		program.setUniformi("numberOfEyes",			gaussProjector.twoEyeProjection ? 2 : 1);
		program.end();
		
		
		
	}

	/**
	 * Uploads values shared by all renderables of a draw: sampler units 0, 2 and 3 for shadowMap,
	 * attentionTexture and maxValuesTexture, eye directions, volume size and position, and the
	 * unmultiplied shadow matrices. Texture binding to those units is not done here. render
	 * overwrites the two shadow matrices per renderable.
	 */
	public void setBasicUniforms()
	{
		program.begin();
		// set texture units:
		program.setUniformi(ATTENTION_SIMPLE_SHADER_shadowMap, 0);
		program.setUniformi(ATTENTION_SIMPLE_SHADER_attentionTexture, 2);
		program.setUniformi(ATTENTION_SIMPLE_SHADER_maxValuesTexture, 3);
		
		// set all the other uniforms that do not change per sub-mesh:
		program.setUniformf(ATTENTION_SIMPLE_SHADER_cameraDirectionLeft,	gaussProjector.leftEyeCameraDirection);
		program.setUniformf(ATTENTION_SIMPLE_SHADER_cameraDirectionRight,	gaussProjector.rightEyeCameraDirection);
		program.setUniformf(ATTENTION_SIMPLE_SHADER_gaussVolumeSize,		gaussProjector.gaussVolumeSize);
		// Uses the value in gaussProjector.tmpVector at call time as the volume position.
		program.setUniformf(ATTENTION_SIMPLE_SHADER_gaussVolumePosition,	gaussProjector.tmpVector);
		program.setUniformMatrix(ATTENTION_SIMPLE_SHADER_shadowMatrixLeft,	gaussProjector.shadowMatrixLeftEye);
		program.setUniformMatrix(ATTENTION_SIMPLE_SHADER_shadowMatrixRight,	gaussProjector.shadowMatrixRightEye);
		program.end();		
	}	
	
	
	/**
	 * Loops over the model's renderables inside one begin/end pair; for each it uploads bones when
	 * numBones is non-zero, then matrices, then draws that mesh part.
	 */
	public void render(GaussModel model)
	{
		program.begin();
		for (int i=0; i<model.renderables.size; ++i)	
		{
			final Renderable renderable = model.renderables.get(i);
			if (numBones != 0)
				setAnimation(renderable);
			// Copy first, because Matrix4.mul modifies the matrix it is called on and would
			// otherwise change renderable.worldTransform.
			program.setUniformMatrix(u_worldTrans, renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(u_projTrans, gaussProjector.viewMatrix);
			// Shadow matrix per eye is shadowMatrixEye × (renderable transform × instance
			// transform), mapping model vertices directly into that eye's shadow space.
			helpMatrix.set(gaussProjector.shadowMatrixLeftEye);
			helpMatrix.mul(renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(ATTENTION_SIMPLE_SHADER_shadowMatrixLeft,	helpMatrix);
			helpMatrix.set(gaussProjector.shadowMatrixRightEye);
			helpMatrix.mul(renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(ATTENTION_SIMPLE_SHADER_shadowMatrixRight,	helpMatrix);
			
			// render a mesh portion:
	        renderable.mesh.render(program, renderable.primitiveType, renderable.meshPartOffset, renderable.meshPartSize);		        
		}			
		program.end();
	}	
	
	
	/**
	 * Writes numberOfEyes again from twoEyeProjection, with its own begin/end around the upload.
	 */
	public void setNumberOfEyes()
	{
		program.begin();
		program.setUniformi("numberOfEyes", gaussProjector.twoEyeProjection ? 2 : 1);	
		program.end();
	}

}
