// Stand-in for an OpenGL ES 1.x renderer: a GL10 that draws nothing. Under Robolectric
// GLSurfaceView never calls its renderer, so a run calls it itself with this GL10 to let frames
// run. Every call does nothing and returns its type's default (glGetError: 0, GL_NO_ERROR), except
// glGenTextures(n, int[] textures, offset), which hands out increasing texture names.
package stub;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GL10Stub {
    private GL10Stub() {}

    public static GL10 create() {
        AtomicInteger names = new AtomicInteger();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures") && args[1] instanceof int[])
                for (int i = 0; i < (int) args[0]; i++) ((int[]) args[1])[(int) args[2] + i] = names.incrementAndGet();
            Class<?> type = method.getReturnType();
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
    }
}
