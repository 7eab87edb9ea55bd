/*
 * Callback that receives the ClassInfo of a newly created class.
 */
package com.cyvorio.fs.modules.grade;

import com.cyvorio.fs.beans.ClassInfo;

public interface ICreateClassSuccessCallback {
    public void onClassCreated(ClassInfo classInfo);
}
