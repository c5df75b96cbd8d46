/*
 * Compiles the viewpoint-finder shader pair with the same "#version 120" header and base-class
 * prefix as the display shader. render draws every renderable of a GaussModel with a projection
 * matrix the caller passes in, rather than a camera held by this class.
 */
package com.zalretro.gaussprojector.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.zalretro.gaussprojector.Gaussprojector;
import com.zalretro.gles2.extensions.GaussModel;

public class ViewPointFinderShader extends BoneShaderBase {

    public final int u_worldTrans;
    public final int u_projTrans;

    Gaussprojector g;

    public ViewPointFinderShader(Gaussprojector g, boolean createBoneWeighted){
        this.g = g;
        String prefix = "";
        prefix += "#version 120\n" + makePrefix(createBoneWeighted);
        String vs = Gdx.files.internal("data/shaders/helpshaders/viewpoint-finder-vs.txt").readString();
        String fs = Gdx.files.internal("data/shaders/helpshaders/viewpoint-finder-fs.txt").readString();

        // The shared prefix goes in front of both stages so that they agree on the version and on
        // the bone-weighted variant.
        program = new ShaderProgram(prefix + vs, prefix + fs);
        System.out.println("ViewPoint Finder Shader Log: " + program.getLog());
        // A failed compile throws before uniform locations are read.
        if (!program.isCompiled())
            throw new GdxRuntimeException("Couldn't compile viewpoint-finder shader");

        u_worldTrans = program.getUniformLocation("u_worldTrans");
        u_projTrans = program.getUniformLocation("u_projTrans");
        if(createBoneWeighted) fetchBoneLocations();
    }

    /**
     * camMatrix is used unchanged for every renderable, so the caller must pass an already
     * combined projection-view matrix.
     */
    public void render(GaussModel model, Matrix4 camMatrix) {
        program.begin();

        for (int i = 0; i < model.renderables.size; i++) {
            Renderable renderable = model.renderables.get(i);
            if(numBones != 0){
                setAnimation(renderable);
            }
            // The copy keeps renderable.worldTransform from being changed by the multiplication
            // with the instance transform.
            program.setUniformMatrix(u_worldTrans, renderable.worldTransform.cpy().mul(model.instance.transform));
            program.setUniformMatrix(u_projTrans, camMatrix);
            renderable.mesh.render(program, renderable.primitiveType, renderable.meshPartOffset, renderable.meshPartSize);
        }
        program.end();
    }

}
