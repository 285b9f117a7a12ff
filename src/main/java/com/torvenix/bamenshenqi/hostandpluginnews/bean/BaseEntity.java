/*
 * Immutable pair of an integer status and an untyped content object, which plugin results are
 * wrapped in.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

public class BaseEntity {
    private final int status;
    private final Object content;

    public BaseEntity(int status, Object content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public Object getContent() {
        return content;
    }
}
