package com.cyvorio.fs.modules.guide;

import com.cyvorio.fs.widgets.guide.GuideComponent;

/**
 * 测试引导图
 *
 */
public class TestGuideComponent extends GuideComponent {
}
