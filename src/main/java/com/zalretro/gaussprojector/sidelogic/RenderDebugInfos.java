/*
 * Draws debug and UI overlays from the shared Gaussprojector state, which supplies the sprite
 * batch, font, cameras, textures and shaders: the shadow map, a color-ramp legend with time
 * labels, model names, the overlap texture beside a model's texture, FPS, projection counters, and
 * 3D debug geometry. Most 2D methods set a projection, then begin, draw and end the batch. Several
 * first select texture unit 0 because the display shader leaves unit 2 active. renderDebug changes
 * the transforms of shared renderables in place, then undoes the change, so the next draw starts
 * from the same state.
 */
package com.zalretro.gaussprojector.sidelogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.zalretro.gaussprojector.Assets;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussModel;

public class RenderDebugInfos {

    Gaussprojector g;

    public RenderDebugInfos(Gaussprojector g){
        this.g = g;
    }

    public void renderShadowMap(){
        g.spriteBatch.setProjectionMatrix(g.viewMatrix);
        g.spriteBatch.begin();
        g.spriteBatch.enableBlending();
        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);
        // The shadow map is drawn as a 0.5 by 0.5 square with its corner at (-1,-1) in
        // g.viewMatrix coordinates, and flipped vertically.
        g.spriteBatch.draw(g.shadowMap, -1, -1, 0.5f, 0.5f, 0, 0, g.shadowMap.getWidth(), g.shadowMap.getHeight(), false, true);
        g.spriteBatch.end();
    }

    /**
     * This is the left edge of the ramp in UI pixels; the labels below sit at offsets 0, 50, 100,
     * 150 and 200, matching the 200-pixel ramp width.
     */
    public int colorRampXPos = 200;

    public void renderColorRamp(){

        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);

        g.uiCamera.update();

        g.spriteBatch.setProjectionMatrix(g.uiCamera.combined);
        // The shader must be set before begin; the uniform is set after begin because SpriteBatch
        // binds its shader in begin.
        g.spriteBatch.setShader(g.displayLegendShader);
        g.spriteBatch.begin();

        g.displayLegendShader.setUniformi("colorRampMode", g.colorRampMode);

        g.spriteBatch.enableBlending();
        // With the 30-pixel ramp height, this puts the ramp's top edge at the top of the viewport.
        int renderHeight = (int) g.uiCamera.viewportHeight - 30; // start y pos
        g.spriteBatch.draw(Assets.gradientTexture, colorRampXPos, renderHeight, 200, 30);
        g.spriteBatch.end();

        // Passing null returns the batch to its default shader for the strips and text.
        g.spriteBatch.setShader(null);
        g.spriteBatch.begin();
        g.spriteBatch.draw(Assets.stripsTexture, colorRampXPos, renderHeight - 10, 200, 30);

        // The labels mark 0, 25, 50, 75 and 100 percent of maxColorValue, each centred on its tick
        // by subtracting half its width. For example, a 40-pixel label at the 50 tick starts at
        // colorRampXPos + 30.
        String text = "0 s";
        BitmapFont.TextBounds bounds = g.font.getBounds(text);
        g.font.draw(g.spriteBatch, text, colorRampXPos - (bounds.width / 2), renderHeight - 20);

        text = computeTimeString(g.maxColorValue * 0.25f);
        bounds = g.font.getBounds(text);
        g.font.draw(g.spriteBatch, text, colorRampXPos + 50 - (bounds.width / 2), renderHeight - 20);

        text = computeTimeString(g.maxColorValue * 0.5f);
        bounds = g.font.getBounds(text);
        g.font.draw(g.spriteBatch, text, colorRampXPos + 100 - (bounds.width / 2), renderHeight - 20);

        text = computeTimeString(g.maxColorValue * 0.75f);
        bounds = g.font.getBounds(text);
        g.font.draw(g.spriteBatch, text, colorRampXPos + 150 - (bounds.width / 2), renderHeight - 20);

        text = computeTimeString(g.maxColorValue);
        bounds = g.font.getBounds(text);
        g.font.draw(g.spriteBatch, text, colorRampXPos + 200 - (bounds.width / 2), renderHeight - 20);

        g.spriteBatch.end();
    }

    public void renderModelNames(){
        // project() gives window pixels, which the uiCamera maps to the screen.
        g.spriteBatch.setProjectionMatrix(g.uiCamera.combined);
        g.spriteBatch.begin();
        g.spriteBatch.enableBlending();

        // Each model's name is drawn at the window position of its center.
        for(GaussModel m : g.visibleModels){
            Vector3 dp = g.viewCamera.project(m.center);
            g.font.draw(g.spriteBatch, m.nodeID, dp.x, dp.y);
        }

        g.spriteBatch.end();
    }

    /**
     * value / pps gives seconds, which are rounded to two decimals; a result above 60 is turned
     * into minutes and rounded again. For example, 90.456 becomes 90.46 and then "1.51m", while
     * exactly 60 stays "60.0s". String.valueOf keeps a trailing ".0" on whole numbers.
     */
    public String computeTimeString(float value){
        double time = Math.round(value / Gaussprojector.pps * 100.0f) / 100.0;
        String timeCharacter = "s";
        if(time > 60){
            time = time/60;
            time =  (double) Math.round(time * 100)/100;
            timeCharacter = "m";
        }
        return String.valueOf(time) + timeCharacter;
    }

    public void renderOverlapTexture(){

        g.spriteBatch.setProjectionMatrix(g.uiCamera.combined);
        g.spriteBatch.begin();


        g.spriteBatch.enableBlending();

        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);
        Texture overlapTexture = g.textureExportFBO.getColorBufferTexture();
        // Both images are drawn as squares whose side is the window height minus loadingHeight,
        // placed side by side above the loading area.
        float size = Gdx.graphics.getHeight() - g.loadingHeight;
        g.spriteBatch.draw(overlapTexture, 0, g.loadingHeight, size, size, 0, 0, overlapTexture.getWidth(), overlapTexture.getHeight(), false, true);

        // currentOverlapModelIndex must be at least 1 here, because the model shown is the one
        // before that index.
        Texture baseTexture = g.models.get(g.currentOverlapModelIndex-1).texture;
        g.spriteBatch.draw(baseTexture, size, g.loadingHeight, size, size, 0, 0, baseTexture.getWidth(), baseTexture.getHeight(), false, true);

        g.spriteBatch.end();

    }

    public void renderFPS() {
        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);

        g.uiCamera.update();

        g.spriteBatch.setProjectionMatrix(g.uiCamera.combined);
        g.spriteBatch.begin();

        // The FPS line sits 10 pixels below the top; the projection lines start 30 below and step
        // down by 20.
        int renderHeight = (int) g.uiCamera.viewportHeight - 10; // start y pos

        g.font.draw(g.spriteBatch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 10, renderHeight);
        g.spriteBatch.end();
    }

    public void renderProjectionInformation(){
        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);

        g.uiCamera.update();

        g.spriteBatch.setProjectionMatrix(g.uiCamera.combined);
        g.spriteBatch.begin();

        int renderHeight = (int) g.uiCamera.viewportHeight; // start y pos

        g.font.draw(g.spriteBatch, "Total Projections: " + g.numTotalProjections, 10, renderHeight-30);
        g.font.draw(g.spriteBatch, "Valid Projections: " + g.numValidProjections, 10, renderHeight-50);
        g.font.draw(g.spriteBatch, "totalScl: " + g.totalScl, 10, renderHeight-70);
        g.font.draw(g.spriteBatch, "maxColorValue: " + g.maxColorValue, 10, renderHeight-90);
        g.font.draw(g.spriteBatch, "visibleModels: " + g.visibleModels.size(), 10, renderHeight-110);
        g.font.draw(g.spriteBatch, "gaussvolumeBaseSize: " + g.baseGaussVolumeSize, 10, renderHeight-130);
        g.font.draw(g.spriteBatch, "modelsInsideGaussVolume: " + g.modelsInsideGaussVolume.size(), 10, renderHeight-150);
        g.spriteBatch.end();
    }

    public void renderDebug(){

        // The context wraps both the debug shader draws and the shape lines, so its end comes
        // after both.
        g.debugRenderContext.begin();

        g.debugPointShader.begin(g.viewCamera, g.debugRenderContext);

        if(g.debugActive && g.viewPointIsValid){
            // The shared renderable is scaled in place and then scaled by the reciprocal, so it
            // keeps its earlier transform. The second draw does the same with 0.01 and 100.
            g.debugGaussVolumeRenderable.worldTransform.scl(g.gaussVolumeSize);
            g.debugPointShader.render(g.debugGaussVolumeRenderable);
            g.debugGaussVolumeRenderable.worldTransform.scl(1.0f/g.gaussVolumeSize);

            g.debugGaussVolumeRenderable.worldTransform.scl(0.01f);
            g.debugPointShader.render(g.debugGaussVolumeRenderable);
            g.debugGaussVolumeRenderable.worldTransform.scl(100);
        }

        if(g.axisDisplayed){
            g.debugPointShader.render(g.axisRenderable);
        }


        if(g.boundingVolumesDisplayed){
            // For each model, a sphere of radius boundsRadius is drawn at the instance translation
            // plus the model center. The renderable is then reset to g.viewPoint at unit scale, so
            // later uses do not start from the last model's bounds.
            for(GaussModel m : g.models){
                Vector3 position = new Vector3();
                m.instance.transform.getTranslation(position);
                position.add(m.center); // offset from center to real position
                Vector3 scl = new Vector3(m.boundsRadius, m.boundsRadius, m.boundsRadius);
                g.debugGaussVolumeRenderable.worldTransform.setToTranslationAndScaling(position, scl);
                g.debugPointShader.render(g.debugGaussVolumeRenderable);
                g.debugGaussVolumeRenderable.worldTransform.setToTranslationAndScaling(g.viewPoint, new Vector3(1,1,1));
            }
        }

        if(g.displayEyes){

            // The eye marker is drawn at one fifth scale, and the factor of 5 restores the scale
            // for the next eye.
            g.debugEyeModelRenderable.worldTransform.setToTranslation(g.leftEyePosition);
            g.debugEyeModelRenderable.worldTransform.scl(0.2f);
            g.debugPointShader.render(g.debugEyeModelRenderable);
            g.debugEyeModelRenderable.worldTransform.scl(5.0f);

            if(g.twoEyeProjection){
                g.debugEyeModelRenderable.worldTransform.setToTranslation(g.rightEyePosition);
                g.debugEyeModelRenderable.worldTransform.scl(0.2f);
                g.debugPointShader.render(g.debugEyeModelRenderable);
                g.debugEyeModelRenderable.worldTransform.scl(5.0f);
            }
        }

        g.debugPointShader.end();

        // The lines are drawn after debugPointShader.end because ShapeRenderer binds its own
        // shader. Each line runs 200 times the eye's direction vector from the eye, and copies
        // keep the stored position and direction unchanged.
        if(g.displayEyes){
            g.shapeRenderer.setProjectionMatrix(g.viewCamera.combined);
            g.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            g.shapeRenderer.setColor(1,1,0, 1);
            g.shapeRenderer.line(g.leftEyePosition, g.leftEyePosition.cpy().add(g.leftEyeCameraDirection.cpy().scl(200)));
            if(g.twoEyeProjection){
                g.shapeRenderer.line(g.rightEyePosition, g.rightEyePosition.cpy().add(g.rightEyeCameraDirection.cpy().scl(200)));
            }
            g.shapeRenderer.end();
        }

        g.debugRenderContext.end();

    }
}
