/*
 * Base class for a named group of ModAction objects. ModRouterImpl finds a provider by its name
 * and then an action by the action's name. Actions are kept in a map keyed by getActionName, and
 * every access synchronizes on that map. The router given to setRouter is used only to broadcast
 * change events, each stamped with this provider's name. A disabled provider serves no routes and
 * sends no broadcasts.
 */
package com.kwai.chat.components.modularization;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.ArrayMap;

import com.kwai.chat.components.mylogger.MyLog;

import java.lang.reflect.Constructor;

/**
 * 处理动作的逻辑体,
 * 一个Module里面可以有多个sActionProvider,
 *
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class ModActionProvider {

    protected final ArrayMap<String, ModAction> mActions = new ArrayMap<>(4);

    protected boolean mEnable = true;

    protected IRouter mRouter;

    protected abstract String getProviderName();

    public void setRouter(IRouter router) {
        mRouter = router;
    }

    public void registerAction(ModAction modAction) {
        synchronized (mActions) {
            // Registering a second action with the same name replaces the first one.
            mActions.put(modAction.getActionName(), modAction);
        }
    }

    /**
     * className is a fully qualified class name with a no-arg constructor of any visibility. Any
     * load or instantiation failure is logged, and nothing is registered.
     */
    public void registerAction(String className) {
        ModAction modAction = null;
        try {
            final Class<?> actionClass = Class.forName(className);
            final Constructor<?> constructor = actionClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            // If the class does not implement ModAction, the cast throws ClassCastException, which
            // is caught like the other exceptions.
            modAction = (ModAction) constructor.newInstance();
        } catch (Exception e) {
            MyLog.e(e);
        }
        if (modAction != null) {
            registerAction(modAction);
        }
    }

    public ModAction findAction(String actionName) {
        synchronized (mActions) {
            return mActions.get(actionName);
        }
    }

    /**
     * 当前Action提供者是否可用
     *
     * @return
     */
    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }


    public void broadcastModChange(ModChangeEvent event) {
        if (mEnable && mRouter != null && event != null) {
            // This overwrites any providerName already set on the event. Nothing is sent until a
            // router has been set, for example before registration.
            event.providerName = getProviderName();
            mRouter.broadcastModChange(event);
        }
    }
}
