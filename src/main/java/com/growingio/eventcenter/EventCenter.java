/*
 * Keeps one process-wide instance that joins the local EventBus to an IMultiProcessEventManager
 * reached over Binder, so that events can cross process boundaries. Construction fills a static
 * list of subscriber indexes. init then installs the default bus, hands it those indexes and
 * registers a StaticSubscriberCenter. Once the service connection delivers a binder, the instance
 * registers its listener there. Events that come back through that listener are rebuilt from their
 * JSON and class name by reflection and reposted on the local bus, plain or sticky as they
 * arrived. Until that connection exists, each remote method returns null, false or an empty list.
 */
package com.growingio.eventcenter;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.growingio.eventcenter.bus.EventBus;
import com.growingio.eventcenter.bus.meta.StaticSubscriberCenter;
import com.growingio.eventcenter.bus.meta.Subscriber;
import com.growingio.eventcenter.bus.meta.SubscriberInfoIndex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCenter {

    /**
     * Set true in onServiceConnected and false in onServiceDisconnected.
     */
    private boolean connected;
    /**
     * Stays null until onServiceConnected runs. Each remote method checks it first and returns
     * null, false or an empty list while it is null.
     */
    private IMultiProcessEventManager eventManager;
    /**
     * Keys come from buildMethodCacheKey. The map is concurrent because listener callbacks and the
     * sticky getters may look methods up from different threads.
     */
    private static final Map<String, Method> methodCache = new ConcurrentHashMap<String, Method>();
    /**
     * Filled by registerComponents during construction and read once in init. An index added after
     * init is not handed to the bus by this class.
     */
    private static List<SubscriberInfoIndex> subscriberInfoIndexes = new ArrayList<>();
    private static List<Subscriber> subscribers = new ArrayList<>();
    /**
     * Name of the restoring method that findCachedMethod looks up. It takes a single String
     * argument, which is the JSON payload.
     */
    private final String getObjectMethodName = "getObjectFromJSONString";

    /**
     * The service calls this Binder stub back for every broadcast. An event that cannot be rebuilt
     * (unknown class, wrong type, reflection failure) comes back as null and is dropped without
     * being posted.
     */
    private MultiProcessListener listener = new MultiProcessListener.Stub() {
        @Override
        public void onPost(MultiProcessEvent event) {
            Log.e("EventCenter", "onPost：得到异步进程消息：" + event.valid + "  obj:" + event.getData());
            Object obj = deserializeEvent(event);
            if (obj != null) {
                EventBus.getDefault().post(obj);
            }
        }

        @Override
        public void onPostSticky(MultiProcessEvent event) {
            Log.e("EventCenter", "onPostSticky：得到异步进程消息：" + event.valid + "   obj:" + event.getData());
            Object obj = deserializeEvent(event);
            if (obj != null) {
                EventBus.getDefault().postSticky(obj);
            }
        }
    };

    /**
     * On connect, wraps the binder, registers the listener with the manager and links a death
     * recipient to the binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e("EventCenter", "onServiceConnected");
            eventManager = IMultiProcessEventManager.Stub.asInterface(iBinder);
            try {
                eventManager.registerListener(listener);
                iBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                Log.e("EventCenter", "RemoteException:" + e.toString());
            }
            // This runs even when registration threw RemoteException, so connected can be true
            // while the listener is not registered remotely.
            connected = true;
            EventBus.getDefault().onMultiProcessConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("EventCenter", "onServiceConnected");
            connected = false;
        }
    };

    /**
     * Only logs the death. eventManager keeps its stale reference, so later remote calls would
     * throw RemoteException, which each caller catches and logs.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("EventCenter", "binderDied");
        }
    };

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final EventCenter instance = new EventCenter();
    }

    /**
     * The index list is therefore filled before any caller can reach init on the instance.
     */
    private EventCenter() {
        registerComponents();
    }

    public static EventCenter getInstance() {
        return SingletonHolder.instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }


    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * synchronized guards the plain ArrayList against concurrent adds. Any exception from the add
     * is swallowed, which leaves the list unchanged.
     */
    public synchronized static void addSubscriberInfoIndex(SubscriberInfoIndex index) {
        try {
            subscriberInfoIndexes.add(index);
        } catch (Exception e) {
        }
    }

    /**
     * Adds seven fixed indexes. The only caller is the constructor, which runs once, so no index
     * is added twice.
     */
    private synchronized static void registerComponents() {
        addSubscriberInfoIndex(new com.growingio.apt.VdsObservableAutoburry$GIOComponent());
        addSubscriberInfoIndex(new com.growingio.apt.VdsSubscriberDebugger$GIOComponent());
        addSubscriberInfoIndex(new com.growingio.apt.VdsSubscriberHeatmap$GIOComponent());
        addSubscriberInfoIndex(new com.growingio.apt.VdsBaseLibrary$GIOComponent());
        addSubscriberInfoIndex(new com.growingio.apt.VdsSubscriberData$GIOComponent());
        addSubscriberInfoIndex(new com.growingio.apt.VdsObservableStatus$GIOComponent());
        addSubscriberInfoIndex(new com.growingio.apt.VdsSubscriberCircle$GIOComponent());
    }




    /**
     * Indexes are added before StaticSubscriberCenter is registered, so they are already on the
     * bus when that registration runs. The application argument is not read.
     */
    public void init(Application application) {
        EventBus.builder().installDefaultEventBus();
        for (SubscriberInfoIndex subscriberInfoIndex : subscriberInfoIndexes) {
            EventBus.getDefault().addIndex(subscriberInfoIndex);
        }
        EventBus.getDefault().register(new StaticSubscriberCenter());
    }

    /**
     * Returns null in four cases: not connected, nothing stored under eventName, a
     * RemoteException, or an event that could not be rebuilt. The lookup is by exact class name on
     * the service side.
     */
    public MultiProcessSerializeEvent getStickyEvent(String eventName) {
        if (eventManager != null) {
            try {
                MultiProcessEvent event = eventManager.getStickyEvent(eventName);
                // No sticky event is stored under this name
                if (event == null) {
                    return null;
                }
                return (MultiProcessSerializeEvent) deserializeEvent(event);
            } catch (RemoteException e) {
                Log.e("EventCenter", "getStickEvent:" + e.toString());
            }
        }
        return null;
    }

    /**
     * Gets every sticky event whose class is eventName or a subtype of it. Events that fail to
     * rebuild are skipped. The list is empty when not connected or when the remote call throws.
     */
    public List<MultiProcessSerializeEvent> getInheritanceStickyEvents(String eventName) {
        List<MultiProcessSerializeEvent> results = new CopyOnWriteArrayList<>();
        if (eventManager != null) {
            try {
                List<MultiProcessEvent> events = eventManager.getInheritanceStickyEvents(eventName);
                for (MultiProcessEvent event : events) {
                    MultiProcessSerializeEvent sEvent = (MultiProcessSerializeEvent) deserializeEvent(event);
                    if (sEvent != null) {
                        results.add(sEvent);
                    }
                }
            } catch (RemoteException e) {
                Log.e("EventCenter", "getInheritanceStickEvent:" + e.toString());
            }
        }
        return results;
    }


    /**
     * deactivate runs before sending, so every listener receives a copy with valid false. The
     * caller's own object also stays deactivated even if the send fails. Returns true only when
     * the call went through without RemoteException.
     */
    public boolean multiProcessPost(MultiProcessEvent event) {
        if (eventManager != null) {
            try {
                Log.e("EventCenter", "multiProcessEventPost：发布异步进程消息：" + event.valid + "  obj:" + event.getData());
                event.deactivate();
                eventManager.multiProcessPost(event);

                return true;
            } catch (RemoteException e) {
                Log.e("EventCenter", "multiProcessEventPost:" + e.toString());
            }
        }
        return false;
    }

    /**
     * Same flow as multiProcessPost. The service also keeps this event as the sticky one for its
     * class name, replacing any earlier event of that class.
     */
    public boolean multiProcessPostSticky(MultiProcessEvent event) {
        if (eventManager != null) {
            try {
                Log.e("EventCenter", "multiProcessEventPostSticky：发布异步进程消息：" + event.valid + "  obj:" + event.getData());
                event.deactivate();
                eventManager.multiProcessPostSticky(event);
                return true;
            } catch (RemoteException e) {
                Log.e("EventCenter", "multiProcessEventPostSticky:" + e.toString());
            }
        }
        return false;
    }

    // Rebuilds the event object of the event's class from its JSON payload
    private Object deserializeEvent(MultiProcessEvent event) {
        // The payload may be null; it is passed on to the restoring method unchanged.
        final String json = event.getData();
        Object result = null;
        try {
            // Loads the class without running its static initializers. The type check below runs
            // before newInstance, so only MultiProcessSerializeEvent types are ever instantiated.
            Class<?> clz = Class.forName(event.getClassName(), false, EventCenter.class.getClassLoader());
            if (!MultiProcessSerializeEvent.class.isAssignableFrom(clz)) {
                Log.e("EventCenter", "onPost:恢复事件:unexpected event class:" + clz.getName());
                return null;
            }
            // Needs an accessible no-argument constructor. Without one, the InstantiationException
            // or IllegalAccessException is logged and null is returned.
            Object obj = clz.newInstance();
            // The method is looked up on MultiProcessSerializeEvent, not on clz. Reflective invoke
            // still dispatches virtually, so an override in the subclass is the code that runs.
            Method method = findCachedMethod(MultiProcessSerializeEvent.class.getName(), getObjectMethodName);
            if (method != null) {
                // The result is whatever the restoring method returns for this JSON, which may be
                // a different object than obj.
                result = method.invoke(obj, json);
            }
        } catch (ClassNotFoundException e) {
            Log.e("EventCenter", "onPost:恢复事件:ClassNotFoundException:" + e.toString());
        } catch (InstantiationException e) {
            Log.e("EventCenter", "onPost:恢复事件:InstantiationException:" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("EventCenter", "onPost:恢复事件:IllegalAccessException:" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("EventCenter", "onPost:恢复事件:InvocationTargetException:" + e.toString());
        }
        return result;
    }

    // Looks up the JSON restoring method of the given class and caches it
    private Method findCachedMethod(String className, String methodName) {
        String key = buildMethodCacheKey(className, methodName);
        Method m = methodCache.get(key);
        if (m == null) {
            try {
                Class<?> clz = Class.forName(className);
                // The lookup uses the field getObjectMethodName; the methodName argument only
                // forms the cache key. getDeclaredMethod finds only a method declared on that
                // exact class with one String parameter.
                m = clz.getDeclaredMethod(getObjectMethodName, String.class);
            } catch (ClassNotFoundException e) {
                Log.e("EventCenter", "onPost:恢复事件:ClassNotFoundException:" + e.toString());
            } catch (NoSuchMethodException e) {
                Log.e("EventCenter", "onPost:恢复事件:NoSuchMethodException:" + e.toString());
            }

            // Failed lookups are not cached, so each later event retries the reflection and logs
            // the failure again.
            if (m != null) {
                methodCache.put(key, m);
            }
        }

        return m;
    }

    /**
     * For example, class "a.B" and accessor "get" give the key "a.B#:get".
     */
    private String buildMethodCacheKey(String className, String accessorName) {
        return className + "#:" + accessorName;
    }

}
