/*
 * Wraps a server answer whose payload may be absent; read netState before object, which can be
 * null.
 */
package com.meizu.smart.wristband.servers;

/**
 * An answer of the server that may hold nothing: netState 1 with an object, 2 without.
 */
public class NetData<T> {
    public int netState;
    public T object;

    public int getNetState() {
        return netState;
    }

    public T getObject() {
        return object;
    }
}
