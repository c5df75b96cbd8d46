/*
 * Compiles a display program from two shader text files, puts the same "#version 120" header and
 * base-class prefix in front of both, and caches its uniform locations. setBasicUniforms copies
 * display and lighting settings from the shared Gaussprojector onto the program. render binds a
 * GaussModel's color texture to unit 1 and its attention texture to unit 2, then draws each
 * renderable with its world matrix and the view camera's matrix. render does not set the lighting
 * uniforms itself, and colorRampMode changes only at construction or through setColorRampMode.
 */
package com.zalretro.gaussprojector.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussModel;

public class DisplayShader extends BoneShaderBase {

    /**
     * Each location stays -1 until the constructor looks it up from the compiled program.
     */
    public int DISPLAY_SHADER_displayTextureColor = -1;
    public int DISPLAY_SHADER_displayHeatmapColor = -1;
    public int DISPLAY_SHADER_heatmapAlpha = -1;

    public int DISPLAY_SHADER_diffuseTexture = -1;
    public int DISPLAY_SHADER_attentionTexture = -1;
    public int DISPLAY_SHADER_textureChannel = -1;
    public int DISPLAY_SHADER_u_projView  = -1;
    public int DISPLAY_SHADER_u_normal = -1;
    public int DISPLAY_SHADER_lightPos = -1;
    public int DISPLAY_SHADER_totalScl = -1;
    public int DISPLAY_SHADER_lambient = -1;
    public int DISPLAY_SHADER_ldiffuse = -1;
    public int DISPLAY_SHADER_lspecular = -1;
    public int DISPLAY_SHADER_shininess = -1;

    public int DISPLAY_SHADER_colorRampMode = -1;

    /**
     * Final, so they can only be assigned in the constructor after compilation.
     */
    public final int u_worldTrans;
    public final int u_projTrans;

    Gaussprojector g;

    public DisplayShader(Gaussprojector g, boolean createBoneWeighted) {
        this.g = g;
        // Both stages get the same prefix, so the vertex and fragment code are built with the same
        // version line and the same bone-weighted or plain variant.
        String prefix = "#version 120\n" + makePrefix(createBoneWeighted);
        String vs = Gdx.files.internal("data/shaders/display-vs.txt").readString();
        String fs = Gdx.files.internal("data/shaders/display-fs.txt").readString();

        program = new ShaderProgram(prefix + vs, prefix + fs);
        // The log is printed whether or not compilation succeeded, so warnings show up too.
        System.out.println("Display Shader Log: " + program.getLog());
        // The constructor throws here, before any uniform lookup, so a program that failed to
        // compile never gets locations.
        if (!program.isCompiled())
            throw new GdxRuntimeException("Couldn't compile display shader");

        DISPLAY_SHADER_displayTextureColor = program.getUniformLocation("displayTextureColor");
        DISPLAY_SHADER_displayHeatmapColor = program.getUniformLocation("displayHeatmapColor");
        DISPLAY_SHADER_heatmapAlpha = program.getUniformLocation("heatmapAlpha");

        DISPLAY_SHADER_diffuseTexture = program.getUniformLocation("diffuseTexture");
        DISPLAY_SHADER_attentionTexture = program.getUniformLocation("attentionTexture");
        DISPLAY_SHADER_textureChannel = program.getUniformLocation("textureChannel");
        DISPLAY_SHADER_u_projView = program.getUniformLocation("u_projView");
        DISPLAY_SHADER_u_normal = program.getUniformLocation("u_normal");
        DISPLAY_SHADER_lightPos = program.getUniformLocation("lightPos");
        DISPLAY_SHADER_totalScl = program.getUniformLocation("totalScl");
        DISPLAY_SHADER_lambient = program.getUniformLocation("lambient");
        DISPLAY_SHADER_ldiffuse = program.getUniformLocation("ldiffuse");
        DISPLAY_SHADER_lspecular = program.getUniformLocation("lspecular");
        DISPLAY_SHADER_shininess = program.getUniformLocation("shininess");

        DISPLAY_SHADER_colorRampMode = program.getUniformLocation("colorRampMode");

        u_worldTrans = program.getUniformLocation("u_worldTrans");
        u_projTrans = program.getUniformLocation("u_projTrans");

        // Bone uniform locations are only needed by the bone-weighted variant.
        if(createBoneWeighted){
            fetchBoneLocations();
        }

        // A uniform can only be set while the program is bound, hence the begin/end pair around
        // this first colorRampMode value.
        program.begin();
        program.setUniformi(DISPLAY_SHADER_colorRampMode, g.colorRampMode);
        program.end();
    }

    public void setBasicUniforms(){
        program.begin();

        // The booleans are sent as int uniforms, 1 for true and 0 for false.
        program.setUniformi(DISPLAY_SHADER_displayTextureColor, g.displayColorTexture ? 1 : 0);
        program.setUniformi(DISPLAY_SHADER_displayHeatmapColor, g.displayHeatmapTexture ? 1 : 0);
        program.setUniformf(DISPLAY_SHADER_heatmapAlpha, g.heatmapOverlayAlpha);

        // These sampler units must match the glActiveTexture units that render binds, 1 for the
        // color texture and 2 for the attention texture; changing one without the other samples
        // the wrong texture.
        program.setUniformi(DISPLAY_SHADER_diffuseTexture, 1);
        program.setUniformi(DISPLAY_SHADER_attentionTexture, 2);

        // Because g.normal is reset to identity first, the normal matrix derived from it is the
        // 3x3 identity, and any earlier value of g.normal is overwritten.
        g.normal.idt();
        g.normal3.set(g.normal.toNormalMatrix());
        program.setUniformMatrix(DISPLAY_SHADER_u_normal, g.normal3);

        program.setUniformf(DISPLAY_SHADER_lightPos, g.lightDirection);
        program.setUniformf(DISPLAY_SHADER_totalScl, g.totalScl);

        program.setUniformf(DISPLAY_SHADER_lambient, g.ambientColor);
        program.setUniformf(DISPLAY_SHADER_ldiffuse, g.diffuseColor);
        program.setUniformf(DISPLAY_SHADER_lspecular, g.specularColor);

        program.setUniformf(DISPLAY_SHADER_shininess, g.shininess);

        program.end();
    }

    public void render(GaussModel model) {
        GL30 gl = Gdx.graphics.getGL30();
        // The textures are bound before program.begin, and the call leaves texture unit 2 active
        // for whatever draws next.
        gl.glActiveTexture(GL20.GL_TEXTURE0 + 1);
        model.texture.bind();
        gl.glActiveTexture(GL20.GL_TEXTURE0 + 2);
        model.attentionTexture.bind();

        // Linear filtering on the attention texture lasts only for this draw; the end of render
        // sets it back unconditionally.
        if(g.displayFilteringLinear){
            model.attentionTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        program.begin();

        for (int i = 0; i < model.renderables.size; i++) {
            Renderable renderable = model.renderables.get(i);
            // setAnimation runs only when the program has bone uniforms.
            if(numBones != 0){
                setAnimation(renderable);
            }
            // cpy() keeps the renderable's own worldTransform unchanged, and it is then multiplied
            // by the model instance's transform, which allocates one matrix per renderable on
            // every call.
            program.setUniformMatrix(u_worldTrans, renderable.worldTransform.cpy().mul(model.instance.transform));
            program.setUniformMatrix(u_projTrans, g.viewCamera.combined);
            renderable.mesh.render(program, renderable.primitiveType, renderable.meshPartOffset, renderable.meshPartSize);
        }

        program.end();
        model.attentionTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest); // reset default setting
    }

    /**
     * Only the uniform changes here; g.colorRampMode is not updated, so a shader built later
     * starts from g's value.
     */
    public void setColorRampMode(int colorRampMode){
        program.begin();
        program.setUniformi(DISPLAY_SHADER_colorRampMode, colorRampMode);
        program.end();
    }
}
