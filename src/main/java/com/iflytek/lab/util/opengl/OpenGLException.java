package com.iflytek.lab.util.opengl;

/**
 * An unchecked exception for GL setup errors, so callers need not declare it; it offers four
 * constructors combining message and cause.
 */
public class OpenGLException extends RuntimeException {
    public OpenGLException() {
    }

    public OpenGLException(String message) {
        super(message);
    }

    public OpenGLException(String message, Throwable cause) {
        super(message, cause);
    }

    public OpenGLException(Throwable cause) {
        super(cause);
    }
}
