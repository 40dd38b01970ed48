// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** One provider per service: the last registered. */
public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The priority argument is ignored; Bukkit keeps the highest-priority provider.
        providers.put(service, new RegisteredServiceProvider<>(service, provider, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
