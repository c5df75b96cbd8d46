/*
 * Holds the skinning state shared by geometry-shader programs: the bone count, a flat float buffer
 * of bone matrices and their uniform locations, filled in order by makePrefix, fetchBoneLocations
 * and setAnimation.
 */
package com.zalretro.gaussprojector.shaders;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Matrix4;
import com.zalretro.gles2.extensions.GeometryShaderProgram;

import java.util.Arrays;

public class BoneGeomShaderBase 
{
	public int numBones;
	
	public GeometryShaderProgram program;
	public int [] u_bones;
	public float [] bones;
	public final Matrix4 idtMatrix = new Matrix4();

	/**
	 * Must run before fetchBoneLocations. With createBoneWeighted it sets 12 bones of 16 floats
	 * each (192 floats). Otherwise numBones stays 0 and bones is empty.
	 */
	public String makePrefix(boolean createBoneWeighted) 
	{
		String prefix = "";
		
		if (createBoneWeighted)
		{
			prefix += "#define withBones \n";
			numBones		= 12;
			bones = new float[numBones * 16];
		}	
		else
			bones = new float[0];
				
		return prefix;
	}
	
	public void fetchBoneLocations()
	{
		u_bones = new int[numBones];
		for (int b = 0; b < numBones; b++) {
			u_bones[b] = program.getUniformLocation("u_bone" + b);
		}
	}

	public void setAnimation(final Renderable renderable) {
		for (int i = 0; i < bones.length; i++) {
			// Bone index is i / 16 and element i % 16; for example i = 35 reads element 3 of bone
			// 2, and missing bones fall back to identity.
			final int idx = i / 16;
			bones[i] = (renderable.bones == null || idx >= renderable.bones.length || renderable.bones[idx] == null) ? idtMatrix.val[i % 16]
					: renderable.bones[idx].val[i % 16];
		}
		for (int b = 0; b < numBones; ++b) 
		{
			// Slices bone b's 16 floats into its own matrix and uploads it to u_bone followed by
			// b.
			float [] matrix = Arrays.copyOfRange(bones, b*16, b*16+16);		
			Matrix4 mat = new Matrix4(matrix);	
			program.setUniformMatrix(u_bones[b], mat);
		}
	}
	
	
	
}
