/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/**
 * One intercepted call on a TakePhoto: the object to run it on, the method and its arguments, so
 * that it can be replayed once permissions are granted.
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    /** The object the call is made on (the wrapped TakePhoto implementation). */
    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
