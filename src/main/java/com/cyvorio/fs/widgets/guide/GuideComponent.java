package com.cyvorio.fs.widgets.guide;

/**
 * 操作引导组件
 */
public abstract class GuideComponent implements IGuideComponent {

}
