/*
 * Parameterless callback for a single action, with no arguments or result.
 */
package com.alnedex.hmreader.app.base.c;

public interface ActionListener {
    void onAction();
}
