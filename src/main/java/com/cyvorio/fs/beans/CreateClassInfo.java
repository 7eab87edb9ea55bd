package com.cyvorio.fs.beans;

import java.io.Serializable;

/**
 * The create-class form: filled by CreateClasseFragment and ClassePropertyFragment, sent by
 * OnlineServices.buildCreateClassPost.
 */
public class CreateClassInfo implements Serializable {

    /**
     * Plain public fields with no checks of their own; any field left unset stays null.
     */
    public String className;
    public String signUrl;
    public String subject;
    public String grade;
    public String gradeClass;
    public String schoolId;
    public String creatorName;
    public String teacherSubjectId;
}
