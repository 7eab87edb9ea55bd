package com.cyvorio.fs.widgets;

/**
 * Empty class.
 */
public class MainPageDecoration {
}
