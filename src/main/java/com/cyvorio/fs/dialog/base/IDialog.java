/*
 * Lets the queue service show a dialog without knowing its type.
 */
package com.cyvorio.fs.dialog.base;

public interface IDialog {
    void show();
}
