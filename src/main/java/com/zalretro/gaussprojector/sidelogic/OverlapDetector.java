package com.zalretro.gaussprojector.sidelogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussFrameBuffer;
import com.zalretro.gles2.extensions.GaussModel;

/**
 * Renders a model with the overlap shader into textureExportFBO, reduces that image through each
 * level of g.levelFBO and reads back a 2×2 result. Any red value above 0.1 counts as overlap.
 */
public class OverlapDetector {

    Gaussprojector g;
    ShaderProgram overlapDetectionShader;

    public OverlapDetector(Gaussprojector g, ShaderProgram overlapDetectionShader){
        this.g = g;
        this.overlapDetectionShader = overlapDetectionShader;
    }

    public boolean detectOverlapsFor(GaussModel modelBase){

        GL30 gl = Gdx.graphics.getGL30();

        g.textureExportFBO.begin();

        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);
        // Nearest filtering is used while the reduction below samples this texture on unit 0.
        // Linear is restored at the end.
        g.textureExportFBO.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Texels the pass does not cover keep red 0, meaning no overlap, and alpha 0.
        gl.glClearColor(0,0.6f,0,0);
        gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);

        // The pass never reads the texture it draws into: blending counts the coverage. The first
        // fragment on a texel keeps the green and sets alpha 1, each later one writes the red.
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFuncSeparate(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA, GL20.GL_ONE, GL20.GL_ZERO);

        overlapDetectionShader.begin();

        for(int i = 0; i < modelBase.renderables.size; i++){
            Renderable r = modelBase.renderables.get(i);
            r.mesh.render(overlapDetectionShader, r.primitiveType, r.meshPartOffset, r.meshPartSize);
        }

        overlapDetectionShader.end();
        gl.glDisable(GL20.GL_BLEND);

        g.textureExportFBO.end();

        // start the reduction
        Texture sourceTexture = g.textureExportFBO.getColorBufferTexture();

        // clear() resets the buffer position so readPixels fills it from the start and the check
        // below reads from the first float. The buffer must hold at least 16 floats (2×2 RGBA).
        g.highestValues.clear();

        // Each level draws the previous level's texture into its own FBO with reductionShader. If
        // levelFBO is empty, no pixels are read and the check below sees the buffer's earlier
        // contents.
        for(int i = 0; i <  g.levelFBO.size(); i++){

            GaussFrameBuffer currentFBO =  g.levelFBO.get(i);

            currentFBO.begin();

            g.spriteBatch.setProjectionMatrix(g.viewMatrix);
            g.spriteBatch.setShader(g.reductionShader);
            g.spriteBatch.begin();

            Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);
            sourceTexture.bind();

            g.spriteBatch.enableBlending();
            g.spriteBatch.draw(sourceTexture, -1, -1, 2, 2, 0, 0, sourceTexture.getWidth(), sourceTexture.getHeight(), false, true);

            g.spriteBatch.end();

            // Pixels are read while the last FBO is still bound, so the last level must be at
            // least 2×2.
            if(i == g.levelFBO.size()-1){
                // Alignment 1 keeps the float rows packed without padding.
                Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
                Gdx.gl.glReadPixels(0, 0, 2, 2, GL30.GL_RGBA, GL30.GL_FLOAT, g.highestValues);
            }

            currentFBO.end();
            // The next level samples from this one.
            sourceTexture = currentFBO.getColorBufferTexture();
        }

        g.spriteBatch.setShader(null);

        g.textureExportFBO.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); // reset default setting

        boolean overlapFound = false;

        // only the red channel of each read pixel is checked
        for(int i = 0; i < 16; i+=4){
            // Each pixel is four floats. Only red is kept, and the other three gets just advance
            // the position.
            float red = g.highestValues.get();
            g.highestValues.get();
            g.highestValues.get();
            g.highestValues.get();
            if(red > 0.1f){
                overlapFound = true;
                return overlapFound;
            }
        }

        return overlapFound;
    }

}
