/*
 * Common base for survey list items, carrying the viewType that selects their row.
 */
package com.cyvorio.fs.modules.detail.beans;

public class ResearchBaseBean {

	/**
	 * 1: 作为老师 0:作为家长
	 */
	public int viewType;
}
