/*
 * Compiles a depth-texture program and draws a GaussModel's renderables with a caller-supplied
 * camera matrix, optionally skinned via the base class. The constructor records uniform locations.
 * setBasicUniforms binds the shadow map to unit 0 and sets the screen-to-texture scale.
 * setColorChannel picks the sampled channel, and render then draws each mesh part with world and
 * camera matrices.
 */
package com.zalretro.gaussprojector.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussModel;

/**
 * Draws a GaussModel with bone skinning when createBoneWeighted is set. It samples the shadow map
 * as depthTexture and chooses a channel with textureChannel.
 */
public class DepthShader extends BoneShaderBase 
{
	public int DEPTH_SHADER_depthTexture					= -1;
	public int DEPTH_SHADER_screenToTextureScale			= -1;
	public int DEPTH_SHADER_u_projView						= -1;
	public int DEPTH_SHADER_textureChannel					= -1;
	
	public final int u_worldTrans;
	public final int u_projTrans;
	
	public Matrix4 helpMatrix = new Matrix4();
	
	Gaussprojector gaussProjector;

	public DepthShader(Gaussprojector gaussProjector, boolean createBoneWeighted) 
	{
		this.gaussProjector	= gaussProjector;

		String prefix = "";
		prefix += "#version 120\n";
		prefix += makePrefix(createBoneWeighted);
		
		String vertexShader			= Gdx.files.internal("data/shaders/depth-texture-vs.txt").readString();
		String fragmentShader		= Gdx.files.internal("data/shaders/depth-texture-fs.txt").readString();
		
		program = new ShaderProgram(prefix + vertexShader, prefix + fragmentShader);
		System.out.println("Depth Shader Log: " + program.getLog());
		if (!program.isCompiled())
			throw new GdxRuntimeException("Couldn't compile depth shader");

		// save all locations:
		DEPTH_SHADER_depthTexture					= program.getUniformLocation("depthTexture");
		DEPTH_SHADER_screenToTextureScale			= program.getUniformLocation("screenToTextureScale");
		DEPTH_SHADER_u_projView						= program.getUniformLocation("u_projView");
		DEPTH_SHADER_textureChannel					= program.getUniformLocation("textureChannel");
		u_worldTrans = program.getUniformLocation("u_worldTrans");
		u_projTrans = program.getUniformLocation("u_projTrans");

		// get bone locations:
		if (createBoneWeighted)
			fetchBoneLocations();
	}

	public void setBasicUniforms()
	{
		program.begin();
		// bind the shadow map to texture unit 0:
		Gdx.gl30.glActiveTexture(GL30.GL_TEXTURE0);
		gaussProjector.shadowMap.bind();
		
		program.setUniformi(DEPTH_SHADER_depthTexture, 0);
		program.setUniformf(DEPTH_SHADER_screenToTextureScale, gaussProjector.screenToTextureScale);
		program.end();		
	}
	
	/**
	 * Stores channel in textureChannel; it binds the program itself, so it can be called at any
	 * point before render.
	 */
	public void setColorChannel(int channel)
	{
		program.begin();
		program.setUniformi(DEPTH_SHADER_textureChannel, channel);
		program.end();
	}
	
	/**
	 * Like the attention shaders' render, but u_projTrans comes from camMatrix rather than the
	 * projector's view matrix, and no shadow matrices are uploaded.
	 */
	public void render(GaussModel model, Matrix4 camMatrix)
	{
		program.begin();
		for (int i=0; i<model.renderables.size; ++i)	
		{
			final Renderable renderable = model.renderables.get(i);
			if (numBones != 0)
				setAnimation(renderable);
			// cpy protects renderable.worldTransform, since mul overwrites the matrix it is called
			// on.
			program.setUniformMatrix(u_worldTrans, renderable.worldTransform.cpy().mul(model.instance.transform));
			program.setUniformMatrix(u_projTrans, camMatrix);
			
			// render a mesh portion:
	        renderable.mesh.render(program, renderable.primitiveType, renderable.meshPartOffset, renderable.meshPartSize);		        
		}			
		program.end();
	}	
}
