package com.vs.common.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages don't keep the owner
 * alive; subclasses read the owner through getReference().get() in handleMessage.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T owner) {
        // Bound to the main looper whatever thread creates it, so handleMessage runs on the main
        // thread.
        super(Looper.getMainLooper());
        // get() returns null once the owner is collected, so handleMessage must check it.
        this.reference = new WeakReference<>(owner);
    }

    public WeakReference<T> getReference() {
        return reference;
    }
}
