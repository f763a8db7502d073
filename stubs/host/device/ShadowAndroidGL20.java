/*
 * Robolectric host stand-in for the device's OpenGL ES 2.0 driver behind libGDX's AndroidGL20.
 * Nothing is drawn. It answers what libGDX asks of a driver: its version strings, names for new
 * shaders, programs, textures, buffers and framebuffers, and that shaders compile and programs
 * link. Every other call does nothing and answers zero.
 */
package device;

import com.badlogic.gdx.backends.android.AndroidGL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(AndroidGL20.class)
public class ShadowAndroidGL20 {

    private static final int GL_VENDOR = 0x1F00;
    private static final int GL_RENDERER = 0x1F01;
    private static final int GL_VERSION = 0x1F02;
    private static final int GL_COMPILE_STATUS = 0x8B81;
    private static final int GL_LINK_STATUS = 0x8B82;
    private static final int GL_FRAMEBUFFER_COMPLETE = 0x8CD5;

    private static final AtomicInteger names = new AtomicInteger();

    @Implementation
    public String glGetString(int name) {
        // Names other than vendor, renderer and version get an empty string in this stub, unlike a
        // driver, which also answers for its extensions.
        switch (name) {
            case GL_VENDOR: return "host";
            case GL_RENDERER: return "host";
            case GL_VERSION: return "OpenGL ES 2.0 host";
            default: return "";
        }
    }

    @Implementation
    public int glCreateShader(int type) {
        return names.incrementAndGet();
    }

    @Implementation
    public int glCreateProgram() {
        return names.incrementAndGet();
    }

    private static void generate(int n, IntBuffer buffer) {
        for (int i = 0; i < n; i++) {
            buffer.put(buffer.position() + i, names.incrementAndGet());
        }
    }

    @Implementation
    public void glGenTextures(int n, IntBuffer textures) {
        generate(n, textures);
    }

    @Implementation
    public void glGenBuffers(int n, IntBuffer buffers) {
        generate(n, buffers);
    }

    @Implementation
    public void glGenFramebuffers(int n, IntBuffer framebuffers) {
        generate(n, framebuffers);
    }

    @Implementation
    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        generate(n, renderbuffers);
    }

    @Implementation
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Compile status is always 1 here, whatever the source, and every other query gets 0,
        // where a driver reports the real values.
        params.put(params.position(), pname == GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    public String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    public String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    public int glCheckFramebufferStatus(int target) {
        // Always complete here, whatever is attached.
        return GL_FRAMEBUFFER_COMPLETE;
    }
}
