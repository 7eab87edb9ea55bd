/*
 * Empty class with no fields or methods.
 */
package com.cyvorio.fs.modules.detail.beans;

public class DetailOralWorkBaseBean {

}
