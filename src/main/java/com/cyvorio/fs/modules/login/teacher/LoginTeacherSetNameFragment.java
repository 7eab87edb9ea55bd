package com.cyvorio.fs.modules.login.teacher;

public class LoginTeacherSetNameFragment {
}
