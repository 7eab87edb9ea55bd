/*
 * Builds the framework's internal services and keeps them in a name-keyed map for later lookup.
 * registerServices creates each service and stores it under a fixed string key, and getService
 * returns whatever was stored under a name. The player bus service is also attached to the bus
 * service as a status listener, so it learns the bus connection state from it.
 */
package com.solsabex.framework.service;

import com.solsabex.framework.service.action.ActionServiceImpl;
import com.solsabex.framework.service.action.IOHandlerServiceImpl;
import com.solsabex.framework.service.audio.PlayerBusServiceImpl;
import com.solsabex.framework.service.bus.BusService;
import com.solsabex.framework.service.bus.BusServiceImpl;
import com.solsabex.framework.service.event.EventChainServiceImpl;
import com.solsabex.framework.service.navigate.impl.SceneManageImpl;
import com.solsabex.framework.service.network.NetworkObserverImpl;
import com.solsabex.framework.service.web.WebEventServiceImpl;
import com.solsabex.framework.utils.BaseApp;

import java.util.HashMap;

/**
 * 内部服务管理器
 */
public class BaseServiceManager implements IServiceManager {

    /**
     * Keys are the fixed names used in registerServices, and values are the service instances
     * stored under them.
     */
    private HashMap<String, Object> services = new HashMap<String, Object>();

    /**
     * 服务注册
     */
    public void registerServices() {
        addService("networkobserver_srv", new NetworkObserverImpl());
        BusService busService = new BusServiceImpl(BaseApp.getAppContext());
        addService("service_bus", busService);
        PlayerBusServiceImpl playerBusService = new PlayerBusServiceImpl(BaseApp.getAppContext());
        addService("player_bus", playerBusService);
        // Registering the player service as a listener lets it receive onBusServiceConnected,
        // which is where PlayerBusServiceImpl obtains the Messenger that all its commands are sent
        // through.
        busService.addStatusListener(playerBusService);
        addService("svs_event_chain", new EventChainServiceImpl());
        // Each IO handler service starts its own background thread named after its key, so these
        // two keys give two separate work queues.
        addService("srv_io_handler", new IOHandlerServiceImpl("srv_io_handler"));
        addService("srv_io_handler_network", new IOHandlerServiceImpl("srv_io_handler_network"));
        addService("srv_scene_manager", new SceneManageImpl());
        addService("web_event_srv", new WebEventServiceImpl());
        addService("action_event_srv", new ActionServiceImpl(BaseApp.getAppContext()));
    }

    @Override
    public Object getService(String name) {
        // Returns null for a name that was never added.
        return services.get(name);
    }

    /**
     * The first service added under a name wins, and later adds with the same name are silently
     * ignored.
     */
    public void addService(String name, Object service) {
        if (!services.containsKey(name)) {
            services.put(name, service);
        }
    }

}
