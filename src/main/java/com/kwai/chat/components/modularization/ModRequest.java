/*
 * Builder-style request routed through ModRouterCenter and drawn from a shared pool of 32 slots
 * rather than always allocated. obtain claims a slot by flipping its isIdle flag from true to
 * false. ModRouterImpl.route copies the data out and calls idle(), which returns the object to the
 * pool, so a caller must not keep using a request after route(). The raw JSON is stored in the
 * same data map under a reserved key, so a data() call with that key overwrites it.
 */
package com.kwai.chat.components.modularization;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ModRequest {

    /**
     * This must stay a power of two, because obtain maps the counter into the table with index &
     * (MAX_LENGHT - 1); for example, 37 & 31 = 5.
     */
    static final int MAX_LENGHT = 32;

    /**
     * Threshold past which obtain starts resetting the shared counter.
     */
    static final int RESET_MAX_NUM = 512;

    static AtomicInteger sIndex = new AtomicInteger(0);

    static volatile ModRequest[] sTable = new ModRequest[MAX_LENGHT];

    protected final AtomicBoolean isIdle = new AtomicBoolean(true);

    protected final HashMap<String, String> dataMap = new HashMap<>();

    protected String providerName;

    protected String actionName;

    protected Object dataObject;

    private ModRequest() {

    }

    public String getProviderName() {
        return providerName;
    }

    public String getActionName() {
        return actionName;
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }

    public String getJsonData() {
        return dataMap.get("m_r_j_d");
    }

    /**
     * The object is cleared so the pooled request no longer holds it after routing.
     */
    public Object getAndClearDataObject() {
        Object obj = dataObject;
        dataObject = null;
        return obj;
    }

    public ModRequest provider(String provider) {
        this.providerName = provider;
        return this;
    }

    public ModRequest action(String action) {
        this.actionName = action;
        return this;
    }

    public ModRequest data(String key, String value) {
        dataMap.put(key, value);
        return this;
    }

    /**
     * 原始的类似JSON数据，这里暂时不进行序列化,原封不动的传输，在实际Action里面进行序列化
     *
     * @param jsonData
     * @return
     */
    public ModRequest jsonData(String jsonData) {
        dataMap.put("m_r_j_d", jsonData);
        return this;
    }

    public ModRequest dataMap(HashMap<String, String> maps) {
        if (maps != null) {
            dataMap.putAll(maps);
        }
        return this;
    }

    public ModRequest dataObject(Object object) {
        dataObject = object;
        return this;
    }

    public ModRequest idle() {
        isIdle.set(true);
        return this;
    }

    public ModActionResult route() {
        return ModRouterCenter.route(this);
    }

    private ModRequest reset() {
        dataMap.clear();
        providerName = null;
        actionName = null;
        dataObject = null;
        return this;
    }

    public static ModRequest obtain() {
        return obtain(0, 0);
    }

    /**
     * Obtain a ModRequest, either from the pool or, if necessary, a new one.
     */
    public static ModRequest obtain(int count, int traversetime) {
        while (true) {
            int index = sIndex.getAndIncrement();
            if (index > RESET_MAX_NUM) {
                sIndex.compareAndSet(index, 0);
                // Once the counter passes 1024 it is forced back to 0 unconditionally.
                if (index > RESET_MAX_NUM * 2) {
                    sIndex.set(0);
                }
            }

            index = index & (MAX_LENGHT - 1);

            ModRequest node = sTable[index];
            // An empty slot is filled with a new request, marked busy and returned; the slot keeps
            // it for later reuse.
            if (node == null) {
                node = new ModRequest();
                node.isIdle.set(false);
                sTable[index] = node;
                return node;
            }

            // compareAndSet lets only one thread claim an idle slot. The winner gets that slot's
            // request with its map, names and object cleared.
            if (node.isIdle.compareAndSet(true, false)) {
                return node.reset();
            } else {
                // A busy slot counts one retry and moves on to the next counter value. With
                // traversetime 0, as in obtain(), the first busy slot leads to a fresh request.
                // For example, obtain(0, 3) passes up to four busy slots before allocating.
                if (traversetime > 0 && count < traversetime) {
                    count++;
                } else {
                    // A request created here is never stored in sTable, so calling idle() on it
                    // does not affect the pool.
                    return new ModRequest();
                }
            }
        }
    }
}
