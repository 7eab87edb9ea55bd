package com.cyvorio.fs.modules.messages.interfaces;

import java.util.List;

/**
 * 列表项数据适配器的基本行为接口
 *
 * @param <DataType> 持有数据类型
 */
public interface AdapterBehavior<DataType> {

    /**
     * 获得当前Adapter对应的宿主上下文环境。
     */
    LifeCircleContext getLifeCircleContext();

    /**
     * 获取持有的数据
     */
    List<DataType> getData();

    /**
     * 强制进行数据内容刷新
     */
    void notifyDataSetChanged();
}
