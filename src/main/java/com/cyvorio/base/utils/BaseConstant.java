package com.cyvorio.base.utils;

/**
 * base lib - 工程下的常量类。
 */
public class BaseConstant {

}
