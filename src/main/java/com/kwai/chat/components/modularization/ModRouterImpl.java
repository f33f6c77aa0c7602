/*
 * Router that holds providers by name and change callbacks in a set, each guarded by synchronizing
 * on its own collection. route copies what it needs out of the pooled ModRequest, releases the
 * request with idle(), and only then invokes the action on its own copy of the data. A failed
 * lookup resolves to a ModErrorAction instead of null, so a missing provider, a disabled provider
 * or an unknown action still yields a result with the matching code. A broadcast reaches only
 * callbacks whose isAccepted returns true.
 */
package com.kwai.chat.components.modularization;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 模块路由实现中心
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ModRouterImpl implements IRouter {

    public ModRouterImpl() {
    }

    protected final ArrayMap<String, ModActionProvider> fProviderMap = new ArrayMap<>(8);

    protected final HashSet<ModChangeCallback> fCallbacks = new HashSet<>();

    @SuppressWarnings("unused")
    public ModActionProvider registerActionProvider(ModActionProvider modActionProvider) {
        synchronized (fProviderMap) {
            // Providers are keyed by getProviderName, so registering another with the same name
            // replaces the first. The newly registered provider gets this router for its
            // broadcasts.
            fProviderMap.put(modActionProvider.getProviderName(), modActionProvider);
        }
        modActionProvider.setRouter(this);
        return modActionProvider;
    }

    public ModActionProvider registerActionProvider(String className) {
        ModActionProvider modactionProvider = null;
        try {
            final Class<?> providerClass = Class.forName(className);
            final Constructor<?> constructor = providerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Any failure to load, construct or cast the class is swallowed; null is returned and
            // nothing is registered.
            modactionProvider = (ModActionProvider) constructor.newInstance();
        } catch (Exception e) {
        }
        if (modactionProvider != null) {
            registerActionProvider(modactionProvider);
        }
        return modactionProvider;
    }

    @Override
    public ModActionResult route(@NonNull ModRequest request) {
        if (request == null) {
            return null;
        }

        // The map is copied because the request goes back to the pool at idle(), and the next
        // obtain clears its map.
        final HashMap<String, String> dataMap = new HashMap<>();
        dataMap.putAll(request.getDataMap());

        // jsonData is read from the same map under the reserved key, so it is also present in the
        // copied dataMap.
        final Object dataObject = request.getAndClearDataObject();
        final String jsonData = request.getJsonData();
        final ModAction modAction = findModAction(request);

        //请求中的数据已全部取出，请求对象可以回收复用
        request.idle();

        // The action runs after the request is released, so it works only on the copied values.
        return modAction.invoke(dataMap, jsonData, dataObject);
    }

    @Override
    public void broadcastModChange(@NonNull ModChangeEvent event) {
        synchronized (fCallbacks) {
            Iterator<ModChangeCallback> it = fCallbacks.iterator();
            while (it.hasNext()) {
                ModChangeCallback callback = it.next();
                // Callbacks run while the set's lock is held, in HashSet iteration order, which is
                // not fixed.
                if (callback.isAccepted(event)) {
                    callback.onModChanged(event);
                }
            }
        }
    }

    @Override
    public void registerModChangeCallback(@NonNull ModChangeCallback modChangeCallback) {
        synchronized (fCallbacks) {
            // HashSet ignores a callback that is already registered, so each callback receives an
            // event at most once.
            fCallbacks.add(modChangeCallback);
        }
    }

    @Override
    public void unregisterModChangeCallback(@NonNull ModChangeCallback modChangeCallback) {
        synchronized (fCallbacks) {
            fCallbacks.remove(modChangeCallback);
        }
    }

    /**
     * 查找动作
     *
     * @return
     */
    private ModAction findModAction(ModRequest request) {
        ModActionProvider provider = null;
        synchronized (fProviderMap) {
            provider = fProviderMap.get(request.getProviderName());
        }

        if (provider == null) {
            // The lookup order decides the code: a missing provider gives CODE_NOT_FOUND_PROVIDER,
            // then a disabled one gives CODE_PROVIDER_DISABLED, then a missing action gives
            // CODE_INVALID_ACTION. Each of these results has a null message.
            return new ModErrorAction(ModActionResult.CODE_NOT_FOUND_PROVIDER, null);
        }

        if (!provider.isEnable()) {
            return new ModErrorAction(ModActionResult.CODE_PROVIDER_DISABLED, null);
        }

        final ModAction act = provider.findAction(request.getActionName());
        return (act != null) ? act : new ModErrorAction(ModActionResult.CODE_INVALID_ACTION, null);
    }
}
