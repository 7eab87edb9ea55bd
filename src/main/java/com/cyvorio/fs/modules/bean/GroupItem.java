package com.cyvorio.fs.modules.bean;

/**
 * <第一个数据类型 + 第二个数据类型>
 */
public class GroupItem<T, S> {

}
