/*
 * Base for the login presenters: holds the view-side bridge only through a WeakReference so a
 * pending request does not keep it alive, and offers isValid to check before each use.
 */
package com.kwai.experience.combus.login.presenter.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

import java.lang.ref.WeakReference;

public abstract class BaseRxPresenter<B extends BaseRxPresenter.IRxBridge> {

    public interface IRxBridge {

        <T> LifecycleTransformer<T> bindDestroy();
    }

    protected WeakReference<B> mBridgeWeakRef;

    public BaseRxPresenter(B bridge) {
        mBridgeWeakRef = new WeakReference<>(bridge);
    }

    protected boolean isValid() {
        //会判断是否弱引用已被回收
        return mBridgeWeakRef != null && mBridgeWeakRef.get() != null;
    }
}
