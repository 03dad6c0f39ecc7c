/*
 * Loads shader source from a resource or a string, compiles it as one GL shader, and keeps the
 * handle until delete; failures throw OpenGLException.
 */
package com.iflytek.lab.util.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.iflytek.lab.util.FileUtils;

public class GLShader {
    private static final String TAG = "GLShader";
    private final int INVALID_GL_HANDLE = 0;
    private int shader = INVALID_GL_HANDLE;

    public GLShader compile(Context context, int shaderType, int resId) {
        // If the resource gives null or empty text, the check in compile(int, String) rejects it.
        String code = FileUtils.readResSilent(context, resId);
        return compile(shaderType, code);
    }

    public GLShader compile(int shaderType, String code) throws OpenGLException {
        // Empty source is rejected before any GL object is created, so nothing needs freeing.
        if (code == null || code.length() < 1) {
            throw new OpenGLException("compile：代码为空");
        }

        shader = GLES20.glCreateShader(shaderType);
        if (shader == INVALID_GL_HANDLE) {
            throw new OpenGLException("glCreateShader失败");
        }

        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On a compile error the log is read first, then the shader is freed and the handle reset
        // to 0, so getShader reports an invalid handle.
        if (status[0] == 0) {
            String error = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            shader = INVALID_GL_HANDLE;
            throw new OpenGLException("编译着色器失败：" + error);
        }

        return this;
    }

    /**
     * The handle is reset to 0 after deletion, so a repeat call does nothing.
     */
    public void delete() {
        if (shader != INVALID_GL_HANDLE) {
            GLES20.glDeleteShader(shader);
            shader = INVALID_GL_HANDLE;
        }
    }

    public int getShader() {
        return shader;
    }
}
