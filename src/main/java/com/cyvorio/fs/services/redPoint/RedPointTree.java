/*
 * Holds a tree under a root node with id -1 and offers recursive insert, pre-order lookup and leaf
 * removal. A parent is found by id among the descendants of the node passed in, so a node can be
 * inserted only after its parent. Duplicate ids are checked only among siblings, and a lookup
 * returns the first match it meets.
 */
package com.cyvorio.fs.services.redPoint;

public class RedPointTree {
    //根节点
    private RedPointNode root;


    public RedPointTree() {
        root = new RedPointNode(-1);
    }


    /**
     * 插入子节点
     * tree--存在的老树，即父树
     * newNode--要插入的新树，即子树
     */
    public boolean insertNode(RedPointNode tree, RedPointNode newNode) {
        // Nodes whose parent is the root go straight into tree's children. Duplicates by id are
        // ignored and the call always returns false.
        if (newNode.parentId == root.id) {
            //一般是自己添加的 不能重复
            if (tree.children.indexOf(newNode) == -1) {
                tree.children.add(newNode);
            }
            return false;

        }

        // From here the parent must be one of tree's descendants, not tree itself. If no node has
        // that id, the call returns false and nothing is stored.
        boolean isChangeTree = false;
        for (RedPointNode n : tree.children) {
            // Stops scanning siblings once a recursive call below has placed the node.
            if (isChangeTree) {
                break;
            } else {
                if (n.id == newNode.parentId) {
                    // A copy is stored, so later changes to newNode do not reach the tree.
                    RedPointNode copy = new RedPointNode(newNode);
                    if (n.children.indexOf(copy) == -1) {
                        n.children.add(copy);
                        isChangeTree = true;
                    } else {
                        // The id already exists under this parent, so only its text is replaced,
                        // and the call still counts as a change.
                        RedPointNode nodeResult = n.children.get(n.children.indexOf(copy));
                        //老树也要赋值
                        nodeResult.value = newNode.value;
                        isChangeTree = true;
                    }
                    break;
                } else {
                    if (n.children.size() > 0) {
                        // Recursion goes only into nodes with children, since a leaf holds no
                        // child that could be the parent.
                        isChangeTree = insertNode(n, newNode);
                    } else {
                        continue;
                    }
                }
            }


        }
        return isChangeTree;
    }


    /**
     * 查找一个节点
     *
     * @param id 为节点id
     */
    public RedPointNode findNode(RedPointNode node1, int id) {
        // node1 must be non-null, since its children are read below. It is itself returned when
        // its id matches.
        if (node1 != null && node1.id == id) {
            return node1;
        }
        RedPointNode result = null;
        for (RedPointNode n : node1.children) {
            if (n.id == id) {
                return n;
            } else {
                if (n.children.size() > 0) {
                    result = findNode(n, id);

                }
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 减去一个叶子节点
     */
    public boolean removeLeaf(RedPointNode node1, int id) {
        RedPointNode _node = findNode(node1, id);
        boolean isChange = false;
        //是叶子
        if (_node != null && _node.children.size() <= 0) {
            // The parent is looked up by the leaf's parentId. For a top-level node that is -1,
            // which matches the root itself.
            RedPointNode parentNode = findNode(node1, _node.parentId);
            if (parentNode.children.size() > 0) {
                parentNode.children.remove(_node);
            }
            isChange = true;
        }
        return isChange;
    }

    /**
     * 是否有子节点
     */
    public boolean hasChildren(RedPointNode node) {
        return node.children.size() > 0;
    }

    public RedPointNode getRoot() {
        return root;
    }
}
