/*
 * Finds the subscriber methods for a class by asking the registered SubscriberInfoIndex objects.
 * It caches the result per class in a static map that every finder instance shares.
 * findSubscriberMethods checks the cache first, then calls findUsingIndex, and throws when no
 * methods are found, so failed lookups are not cached. StaticSubscriberCenter merges the results
 * of all indexes, while any other class takes the result of the first index that knows it.
 */
package com.growingio.eventcenter.bus;

import com.growingio.eventcenter.bus.meta.StaticSubscriberCenter;
import com.growingio.eventcenter.bus.meta.SubscriberInfo;
import com.growingio.eventcenter.bus.meta.SubscriberInfoIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SubscriberMethodFinder {
    /**
     * Keyed only by class. Two threads that miss at the same time may both compute a list and put
     * it, and the later put replaces the earlier.
     */
    private static final Map<Class<?>, List<SubscriberMethod>> methodCache = new ConcurrentHashMap<>();
    private final boolean eventInheritance;
    private List<SubscriberInfoIndex> subscriberIndexes;

    SubscriberMethodFinder(List<SubscriberInfoIndex> subscriberIndexes, boolean strictMethodVerification, boolean eventInheritance) {
        this.subscriberIndexes = subscriberIndexes;
        this.eventInheritance = eventInheritance;
    }

    /**
     * Creates the list on first use when the constructor got null. Adding the same index twice
     * makes it contribute its static subscribers twice.
     */
    void addSubscriberIndex(SubscriberInfoIndex index) {
        if (this.subscriberIndexes == null) {
            this.subscriberIndexes = new ArrayList<>();
        }
        this.subscriberIndexes.add(index);
    }

    List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<SubscriberMethod> subscriberMethods = methodCache.get(subscriberClass);
        if (subscriberMethods == null) {
            subscriberMethods = findUsingIndex(subscriberClass);
            // Null and empty both raise the exception, so nothing is cached and a later call tries
            // the indexes again.
            if (subscriberMethods == null || subscriberMethods.isEmpty()) {
                throw new EventCenterException("Subscriber " + subscriberClass + " and its super classes have no public methods with the @Subscribe annotation");
            }
            methodCache.put(subscriberClass, subscriberMethods);
        }
        return subscriberMethods;
    }

    private List<SubscriberMethod> findUsingIndex(Class<?> subscriberClass) {
        // With no indexes, null is returned and the caller throws.
        if (this.subscriberIndexes == null)
            return null;

        if (subscriberClass == StaticSubscriberCenter.class) {
            // static subscribers are collected from every index
            List<SubscriberMethod> subscriberMethods = new ArrayList<>();
            for (SubscriberInfoIndex index : this.subscriberIndexes) {
                SubscriberInfo info = index.getSubscriberInfo(subscriberClass);
                if (info != null) {
                    subscriberMethods.addAll(Arrays.asList(info.getSubscriberMethods()));
                }
            }
            // An empty merge becomes null so the caller reports it as no methods found.
            return subscriberMethods.isEmpty() ? null : subscriberMethods;
        } else {
            // Order of addition decides the result: if indexes A then B both know the class, only
            // A's methods are returned.
            for (SubscriberInfoIndex index : this.subscriberIndexes) {
                SubscriberInfo info = index.getSubscriberInfo(subscriberClass);
                if (info != null) {
                    // Arrays.asList returns a fixed-size list backed by the array, so the cached
                    // list rejects add and remove.
                    List<SubscriberMethod> list = Arrays.asList(info.getSubscriberMethods());
                    return list;
                }
            }
        }
        return null;
    }
}
