/*
 * Wraps one RedPointTree and one RedPointObserver. Writes and reads always start at the tree's
 * root, and the observer hears a node id only when the tree reports a change. alignValue and its
 * helper are plain arithmetic that does not touch the tree.
 */
package com.cyvorio.fs.services.redPoint;

/**
 * 红点管理类
 */
public class RedPointServiceImpl implements RedPointService {

    private RedPointObserver observer;
    private RedPointTree tree;

    public RedPointServiceImpl() {
        observer = new RedPointObserver();
        tree = new RedPointTree();
    }

    @Override
    public void addNode(int id, int parentId) {
        addNodeWithText(id, "", parentId);
    }

    @Override
    public void addNodeWithText(int id, String text, int parentId) {
        RedPointNode node = new RedPointNode(id, text, parentId);
        // insertNode returns false for a node whose parent is the root (-1) or whose parent is not
        // found, so those inserts send no notification. Re-adding an existing id under its parent
        // replaces its text and does notify.
        if (tree.insertNode(tree.getRoot(), node)) {
            observer.notifyChanged(id);
        }
    }

    @Override
    public void removeNode(int id) {
        // Only a node found with no children is removed. A missing id, or a node that has
        // children, leaves the tree unchanged and sends nothing.
        if (tree.removeLeaf(tree.getRoot(), id)) {
            observer.notifyChanged(id);
        }
    }

    @Override
    public String getText(int id) {
        RedPointNode resultNode = tree.findNode(tree.getRoot(), id);
        // An unknown id yields an empty string.
        return (resultNode == null) ? "" : resultNode.value;
    }

    /**
     * 只有与我数位相等的才能
     */
    @Override
    public int alignValue(int value1, int value2) {
        int value1Degree = getValueDegree(value1);
        int value2Degree = getValueDegree(value2);

        if (value1Degree > value2Degree) {
            return -1;      //位数大 不能
        } else if (value1Degree == value2Degree) {
            return value2; //一样 返回值
        }

        // Example: value1 50 has degree 1 and value2 12345 has degree 3, so value2 is divided by
        // 100 twice, giving 123 and then 1, and 1 is returned.
        int degree = value2Degree - value1Degree;
        for (int i = 0; i < degree; i++) {
            value2 = value2 / 100;
        } //其余情况
        return value2;
    }

    /**
     * Counts base-100 groups. Negatives give 0, 1 to 100 give 1, and 0 and 101 to 9999 give 2. For
     * example, 10000 divides to 100, which is not below 100, then to 1, giving 3.
     */
    private int getValueDegree(int value) {
        if (value < 0) {
            return 0;
        } else if (value <= 100 && value > 0) {
            return 1;
        } else {
            for (int i = 1; i < 20; i++) {
                value = value / 100;
                if (value < 100) {
                    return i + 1;
                }
            }
            return -1;
        }
    }

    @Override
    public boolean hasChildren(int id) {
        // An unknown id gives false.
        RedPointNode resultNode = tree.findNode(tree.getRoot(), id);
        if (resultNode != null) {
            return tree.hasChildren(resultNode);
        }
        return false;
    }

    @Override
    public RedPointObserver getObserver() {
        return observer;
    }
}
