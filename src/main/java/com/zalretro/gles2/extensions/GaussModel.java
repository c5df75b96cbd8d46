/*
 * Wraps a libGDX ModelInstance with what is needed to draw it: its renderables, a diffuse texture,
 * its bounds and an optional animation controller. The constructor collects renderables through
 * the shared pool in Assets and makes sure at least one material exists. It takes the first
 * material's diffuse texture, or the default texture when there is none, then computes the bounds.
 * createAnimationController is a separate call; it loops the first animation and records every
 * animation id.
 */
package com.zalretro.gles2.extensions;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.zalretro.gaussprojector.Assets;
import com.zalretro.gaussprojector.shaders.DisplayShader;

import java.util.ArrayList;

public class GaussModel {
	public ModelInstance instance;

	public Matrix4 helpMatrix;

	public Array<Renderable> renderables;

	public AnimationController animController;
	public boolean isAnimated = false;

	public String nodeID;

	public DisplayShader displayShader;
	public Texture attentionTexture;

	public ArrayList<String> availableAnimations;
	public String currentAnimation;


	public Vector3 center;
	public Vector3 dimensions;
	public BoundingBox bounds;
	public float boundsRadius;

	public ModelMaterial material;
	public Texture texture;

	public GaussModel (ModelInstance modelInstance) {
		helpMatrix = new Matrix4();
		currentAnimation = "";
		availableAnimations = new ArrayList<String>();

		center = new Vector3();
		dimensions = new Vector3();
		bounds = new BoundingBox();

		this.instance = modelInstance;
		renderables = new Array<Renderable>();
		// Fills the list once, at construction, with Renderable objects taken from
		// Assets.renderablesPool.
		modelInstance.getRenderables(renderables, Assets.renderablesPool);

		System.out.println("model materials-size: " + modelInstance.materials.size);
		// Adding an empty Material guarantees that get(0) below has an element on a model with no
		// materials.
		if (modelInstance.materials.size == 0) {
			modelInstance.materials.add(new Material());
		}

		Material mat = modelInstance.materials.get(0);
		TextureAttribute tex = (TextureAttribute) mat.get(TextureAttribute.Diffuse);
		// Falls back to Assets.currentDefaultTexture when the first material has no diffuse
		// attribute, or the attribute has no texture description or texture.
		if (tex != null && tex.textureDescription != null && tex.textureDescription.texture != null) {
			this.texture = tex.textureDescription.texture;
			System.out.println("tex: "+tex.textureDescription.texture);
		} else {
			this.texture = Assets.currentDefaultTexture;
			System.out.println("tex: using default texture");
		}


		// calculating model dimensions and center
		calcBounds();
	}

	public void createAnimationController() {
		animController = new AnimationController(instance);
		// Only models with animations are marked as animated; the first one loops continuously
		// (count -1) at speed 1 with a 0.2 second transition.
		if (instance.animations.size > 0) {
			isAnimated = true;
			animController.animate(instance.animations.get(0).id, -1, 1f, null, 0.2f);
			currentAnimation = instance.animations.get(0).id;
		}
		System.out.println("model: " + nodeID + " has animations: ");
		// Lists every animation id, including the one started above, in the model's own order.
		for (int i = 0; i < instance.animations.size; i++) {
			System.out.println(instance.animations.get(i).id);
			availableAnimations.add(instance.animations.get(i).id);
		}
	}


	/** calculates model bounds and center*/
	public void calcBounds () {
		try {
			instance.calculateBoundingBox(bounds);
			center.set(bounds.getCenter());
			dimensions.set(bounds.getDimensions());
			// The radius is half the box diagonal; for example, a 2 by 2 by 1 box has a diagonal
			// of 3 and a radius of 1.5.
			boundsRadius = dimensions.len()/2f;
		} catch (Exception e) {
			// Any exception from the bounds calculation leaves a fixed radius of 100, and center
			// and dimensions may not be updated.
			boundsRadius = 100f;
			e.printStackTrace();
		}
	}
}
