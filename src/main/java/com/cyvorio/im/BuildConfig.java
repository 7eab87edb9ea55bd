package com.cyvorio.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
