/*
 * Callback that receives the ClassInfo of the class just joined.
 */
package com.cyvorio.fs.modules.grade;

import com.cyvorio.fs.beans.ClassInfo;

public interface IJoinClassSuccessCallback {
    public void onClassJoined(ClassInfo classInfo);
}
