/*
 * Maps an id to a non-negative int by clearing its hash's sign bit.
 */
package com.welrarix.jzkjapp;

public class PushAliasUtil {

    /**
     * 别名操作的序号，同一 id 得到同一序号
     */
    public static int toSequence(String id) {
        return id.hashCode() & Integer.MAX_VALUE;
    }
}
