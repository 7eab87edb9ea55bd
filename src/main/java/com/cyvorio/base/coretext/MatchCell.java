package com.cyvorio.base.coretext;

/**
 * Desc: 匹配类型cell管理
 */
public class MatchCell {
}
