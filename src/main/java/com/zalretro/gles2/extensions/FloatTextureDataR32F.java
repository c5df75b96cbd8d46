package com.zalretro.gles2.extensions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.FloatTextureData;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

/**
 * libGDX's float texture data with a single 32-bit float channel (GL_R32F) instead of four,
 * zero-filled on upload. Each model keeps its attention values in one of these.
 */
public class FloatTextureDataR32F extends FloatTextureData {

	FloatBuffer buffer;

	public FloatTextureDataR32F (int width, int height) {
		super(width, height);
	}

	@Override
	public boolean isPrepared () {
		return buffer != null;
	}

	@Override
	public void prepare () {
		buffer = BufferUtils.newFloatBuffer(getWidth() * getHeight());
	}

	@Override
	public void consumeCustomData (int target) {
		Gdx.gl.glTexImage2D(target, 0, GL30.GL_R32F, getWidth(), getHeight(), 0, GL30.GL_RED, GL30.GL_FLOAT, buffer);
	}
}
