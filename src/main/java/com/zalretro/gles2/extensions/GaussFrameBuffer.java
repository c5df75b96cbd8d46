package com.zalretro.gles2.extensions;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FloatFrameBuffer;

/**
 * A frame buffer whose colour attachment is an RGBA 32-bit float texture, so read-backs with
 * GL_FLOAT return unclamped values (world positions, attention sums). The format argument is
 * kept for the callers; the attachment is always float.
 */
public class GaussFrameBuffer extends FloatFrameBuffer {

	/** The colour attachment, public for callers that set its filtering. */
	public Texture colorTexture;

	public GaussFrameBuffer (Pixmap.Format format, int width, int height, boolean hasDepth) {
		super(width, height, hasDepth);
	}

	@Override
	protected void setupTexture () {
		super.setupTexture();
		colorTexture = super.colorTexture;
	}
}
