package com.cyvorio.fs.widgets.guide;

/**
 * 操作引导组件接口
 */
public interface IGuideComponent {
}
