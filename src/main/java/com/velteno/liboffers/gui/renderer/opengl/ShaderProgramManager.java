/*
 * Compiles and links shader programs lazily and caches each by name in a process-wide singleton.
 * SPRITE_PROGRAM is the only known name, and any other name throws IllegalArgumentException.
 * GLES20 calls need a current context, so programNamed and releaseInstance belong on the GL
 * thread. Only the singleton accessors are synchronised, not the map. A build failure is logged
 * and cached as 0, so later calls return 0 at once instead of retrying.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * The GUI's shader programs, compiled by name on first use on the GL thread.
 */
public class ShaderProgramManager {

    /**
     * Draws a texture through uMatrix, faded by uAlpha; attributes aPosition and aTexCoord.
     */
    public static final String SPRITE_PROGRAM = "sprite";

    /**
     * Maps each 2D corner through uMatrix at z 0 and passes its texture coordinate on to the
     * fragment shader.
     */
    private static final String SPRITE_VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
            + "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Scales all four channels by uAlpha, colour as well as alpha, so alpha 0.5 halves red, green
     * and blue too.
     */
    private static final String SPRITE_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /**
     * This field is read and replaced only inside the two synchronized static methods.
     */
    private static ShaderProgramManager sharedInstance = null;

    private final HashMap<String, Integer> programs = new HashMap<String, Integer>();

    public static synchronized ShaderProgramManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ShaderProgramManager();
        }
        return sharedInstance;
    }

    /** Deletes every program; call on the GL thread. */
    public static synchronized void releaseInstance() {
        // After a release, the next getInstance builds an empty manager that compiles programs
        // again on demand, for example for a new GL context.
        if (sharedInstance != null) {
            for (Integer program : sharedInstance.programs.values()) {
                GLES20.glDeleteProgram(program);
            }
            sharedInstance.programs.clear();
            sharedInstance = null;
        }
    }

    /** The compiled program of that name; 0, which draws nothing, if it does not build. */
    public int programNamed(String name) {
        Integer program = programs.get(name);
        if (program == null) {
            // This check runs only on a cache miss, so an unknown name throws every time it is
            // asked for.
            if (!SPRITE_PROGRAM.equals(name)) {
                throw new IllegalArgumentException("Unknown shader program " + name);
            }
            // Both shaders are compiled before the link. If either compile returns 0, link returns
            // 0 without creating a program.
            program = link(compile(GLES20.GL_VERTEX_SHADER, SPRITE_VERTEX_SHADER),
                    compile(GLES20.GL_FRAGMENT_SHADER, SPRITE_FRAGMENT_SHADER));
            // A failed build is stored too, as 0, so the failure is not retried and logged again
            // on every frame.
            programs.put(name, program);
        }
        return program;
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 means the compile failed. The shader is deleted so a failed build leaves
        // no shader object behind.
        if (status[0] == 0) {
            OffersLog.e("OffersShaderProgramManager", "Shader failed to compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private int link(int vertexShader, int fragmentShader) {
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting the shaders right after linking is allowed: GL only flags attached shaders for
        // deletion and frees them with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure deletes the program and returns 0, which drawQuad treats as nothing to
        // draw.
        if (status[0] == 0) {
            OffersLog.e("OffersShaderProgramManager", "Program failed to link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
