/*
 * Holds the SubscriberMethodInfo descriptors for one subscriber class and turns them into
 * SubscriberMethod objects through the base class's createSubscriberMethod.
 */
package com.growingio.eventcenter.bus.meta;

import com.growingio.eventcenter.bus.SubscriberMethod;

public class SimpleSubscriberInfo extends AbstractSubscriberInfo {
    private final SubscriberMethodInfo[] methodInfos;

    @Override
    public synchronized SubscriberMethod[] getSubscriberMethods() {
        int length = this.methodInfos.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo info = this.methodInfos[i];
            methods[i] = createSubscriberMethod(info.methodName, info.eventType, info.threadMode, info.priority, info.sticky, info.methodSignature);
        }
        return methods;
    }

    public SimpleSubscriberInfo(Class subscriberClass, boolean b, SubscriberMethodInfo[] methodInfos) {
        super(subscriberClass, null, b);
        this.methodInfos = methodInfos;
    }
}
