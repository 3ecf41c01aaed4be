package com.syratra.synchronserver;

import java.util.Hashtable;

/**
 * 当添加，更新，删除对象时，需要实现的接口
 */
public interface ObjectSychronDispose {
    /**
     * 当需要同步，更新一个对象时，调用此函数
     * @param attributes Hashtable
     */
    public void sychronUpdate(Hashtable attributes);

    /**
     * 当需要同步，把一个对象从索引中删除时，调用此函数
     */
    public void sychronDelete();

}
