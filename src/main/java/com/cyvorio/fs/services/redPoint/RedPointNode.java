/*
 * Tree node holding an int id, its parent's id, an optional text value and a mutable list of child
 * nodes. A node's identity is its id alone.
 */
package com.cyvorio.fs.services.redPoint;

import java.util.ArrayList;
import java.util.List;

public class RedPointNode {

    //父节点ID
    public int parentId;
    //节点ID
    public int id;
    //节点值
    public String value;
    //子节点
    public List<RedPointNode> children;


    public RedPointNode(int id) {
        children = new ArrayList<>();
        this.id = id;
    }

    public RedPointNode(int id, String value, int parentId) {
        children = new ArrayList<>();
        this.id = id;
        this.parentId = parentId;
        this.value = value;
    }

    /**
     * Copies id, parentId and value but starts a fresh empty child list, so the copy carries no
     * subtree.
     */
    public RedPointNode(RedPointNode node) {
        children = new ArrayList<>();
        this.parentId = node.parentId;
        this.id = node.id;
        this.value = node.value;

    }

    /**
     * Two nodes are equal when their ids match, whatever their value or parent. The tree's indexOf
     * and remove calls on child lists rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj == null) {
            isEquals = false;
        } else if (this == obj) {
            isEquals = true;
        } else if ((obj instanceof RedPointNode) && (((RedPointNode) obj).id == this.id)) {
            isEquals = true;
        }
        return isEquals;
    }
}
