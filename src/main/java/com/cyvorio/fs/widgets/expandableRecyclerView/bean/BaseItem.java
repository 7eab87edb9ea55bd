/*
 * Empty abstract base type that GroupItem extends; it declares no members.
 */
package com.cyvorio.fs.widgets.expandableRecyclerView.bean;

public abstract class BaseItem {

}
