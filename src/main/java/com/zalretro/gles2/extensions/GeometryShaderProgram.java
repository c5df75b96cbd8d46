package com.zalretro.gles2.extensions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * A ShaderProgram with a geometry stage between vertex and fragment stage. ShaderProgram compiles,
 * links and caches its locations in its own constructor, so while that constructor runs GL calls
 * go through a proxy that attaches the compiled geometry shader before the link. The three-stage
 * program is then the one every inherited method uses, and a geometry compile error fails the link
 * and shows in getLog().
 */
public class GeometryShaderProgram extends ShaderProgram {

	public static final int GL_GEOMETRY_SHADER = 0x8DD9;

	public GeometryShaderProgram (String vertexShader, String geometryShader, String fragmentShader) {
		super(attachOnLink(vertexShader, geometryShader), fragmentShader);
		GeometryStage stage = (GeometryStage)Proxy.getInvocationHandler(Gdx.gl20);
		Gdx.gl20 = stage.gl;
	}

	/** Routes Gdx.gl20 through a GeometryStage until the constructor restores it. */
	static String attachOnLink (String vertexShader, String geometryShader) {
		GL30 gl = Gdx.gl30;
		Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class[] {GL30.class},
			new GeometryStage(gl, geometryShader));
		return vertexShader;
	}

	static class GeometryStage implements InvocationHandler {
		final GL30 gl;
		final String source;
		String errorLog = null;

		GeometryStage (GL30 gl, String source) {
			this.gl = gl;
			this.source = source;
		}

		@Override
		public Object invoke (Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("glLinkProgram")) {
				int shader = gl.glCreateShader(GL_GEOMETRY_SHADER);
				gl.glShaderSource(shader, source);
				gl.glCompileShader(shader);
				IntBuffer status = BufferUtils.newIntBuffer(1);
				gl.glGetShaderiv(shader, GL20.GL_COMPILE_STATUS, status);
				if (status.get(0) == 0)
					errorLog = "geometry shader: " + gl.glGetShaderInfoLog(shader);
				else
					gl.glAttachShader((Integer)args[0], shader);
			}
			if (errorLog != null && name.equals("glGetProgramiv") && (Integer)args[1] == GL20.GL_LINK_STATUS) {
				((IntBuffer)args[2]).put(0, 0);
				return null;
			}
			if (errorLog != null && name.equals("glGetProgramInfoLog")) return errorLog;
			try {
				return method.invoke(gl, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
