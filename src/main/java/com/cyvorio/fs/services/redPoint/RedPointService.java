/*
 * Service contract for a tree of int-id nodes with optional text, change notification through an
 * observer, and an alignValue arithmetic helper.
 */
package com.cyvorio.fs.services.redPoint;

import com.solsabex.framework.service.BaseService;

public interface RedPointService extends BaseService {

    /**
     * Listeners registered here are the ones told of node changes.
     */
    RedPointObserver getObserver();

    /**
     * 移除叶子节点
     */
    void removeNode(int id);

    /**
     * 添加节点
     */
    void addNode(int id, int parentId);

    /**
     * 添加带文字的节点
     */
    void addNodeWithText(int id, String text, int parentId);

    /**
     * 均衡值
     */
    int alignValue(int value, int other);

    /**
     * 获取文本
     */
    String getText(int id);

    /**
     * 是否有子元素
     */
    boolean hasChildren(int id);
}
