package com.zalretro.gles2.extensions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

/**
 * A frame buffer with two colour targets: attachment 0 is the texture handed to setTexture (a
 * model's attention texture), attachment 1 the max-value buffer this FBO creates. Both are float
 * textures whatever the format argument says, and there is no depth attachment: the one caller
 * draws in texture space and passes hasDepth false.
 */
public class GaussDoubleRTFrameBuffer {

	int framebufferHandle;
	int width;
	int height;
	Texture maxValueBufferTexture;
	final IntBuffer drawBuffers = BufferUtils.newIntBuffer(2);

	public GaussDoubleRTFrameBuffer (Pixmap.Format format, int width, int height, boolean hasDepth) {
		this.width = width;
		this.height = height;
		maxValueBufferTexture = new Texture(new FloatTextureDataR32F(width, height));
		framebufferHandle = Gdx.gl30.glGenFramebuffer();
		drawBuffers.put(GL30.GL_COLOR_ATTACHMENT0).put(GL30.GL_COLOR_ATTACHMENT1).flip();
	}

	/** Attaches the two textures; both must be width x height. */
	public void setTexture (Texture attentionTexture, Texture maxValueBufferTexture) {
		Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferHandle);
		Gdx.gl30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_TEXTURE_2D,
			attentionTexture.getTextureObjectHandle(), 0);
		Gdx.gl30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, GL30.GL_TEXTURE_2D,
			maxValueBufferTexture.getTextureObjectHandle(), 0);
		Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}

	public Texture getMaxValueBufferTexture () {
		return maxValueBufferTexture;
	}

	/** Binds the frame buffer, draws to both attachments and sets the viewport to its size. */
	public void begin () {
		Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferHandle);
		Gdx.gl30.glDrawBuffers(2, drawBuffers);
		Gdx.gl30.glViewport(0, 0, width, height);
	}

	public void end () {
		Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		Gdx.gl30.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/** Releases the frame buffer and the max-value buffer; the attention texture stays its model's. */
	public void dispose () {
		maxValueBufferTexture.dispose();
		Gdx.gl30.glDeleteFramebuffer(framebufferHandle);
	}
}
