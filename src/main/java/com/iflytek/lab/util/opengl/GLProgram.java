/*
 * Compiles a vertex shader and a fragment shader from resources, links them into a GL program and
 * makes it current. Any failure frees every handle created so far and throws OpenGLException.
 * Subclasses fill in initProgramArgs, which runs after glUseProgram. All calls need a current GL
 * context on the calling thread.
 */
package com.iflytek.lab.util.opengl;

import android.content.Context;
import android.opengl.GLES20;

public class GLProgram {
    public static final int INVALID_GL_HANDLE = 0;
    protected int program = INVALID_GL_HANDLE;
    protected GLShader vertexShader = new GLShader(), fragmentShader = new GLShader();

    public GLProgram init(Context context, int vertexShaderId, int fragmentShaderId) throws OpenGLException {
        try {
            vertexShader.compile(context, GLES20.GL_VERTEX_SHADER, vertexShaderId);
            fragmentShader.compile(context, GLES20.GL_FRAGMENT_SHADER, fragmentShaderId);
        } catch (OpenGLException e) {
            // Frees whichever shader compiled before the other one failed.
            delete();
            throw new OpenGLException("编译着色器失败", e);
        }

        // glCreateProgram returns 0 on failure, which equals INVALID_GL_HANDLE.
        program = GLES20.glCreateProgram();
        if (program == INVALID_GL_HANDLE) {
            delete();
            throw new OpenGLException("创建program失败");
        }

        GLES20.glAttachShader(program, vertexShader.getShader());
        GLES20.glAttachShader(program, fragmentShader.getShader());
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A link status of 0 means failure. The info log is read before delete() frees the
        // program.
        if (linkStatus[0] == 0) {
            String error = GLES20.glGetProgramInfoLog(program);
            delete();
            throw new OpenGLException("连接程序出错：" + error);
        }
        GLES20.glUseProgram(program);

        // The program is already bound at this point, so subclasses can look up uniform and
        // attribute locations here.
        initProgramArgs();

        return this;
    }

    /**
     * Each handle is reset to 0 once freed, so a second call deletes nothing.
     */
    public void delete() {
        vertexShader.delete();
        fragmentShader.delete();

        if (program != INVALID_GL_HANDLE) {
            GLES20.glDeleteProgram(program);
            program = INVALID_GL_HANDLE;
        }
    }

    public int getProgram() {
        return program;
    }

    protected void initProgramArgs() {

    }
}
