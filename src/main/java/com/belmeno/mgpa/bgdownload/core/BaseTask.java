/*
 * Runnable base with an optional successor that callers may submit after it runs; the named
 * variant also carries a url.
 */
package com.belmeno.mgpa.bgdownload.core;

public abstract class BaseTask implements Runnable {
    protected Runnable next;

    public void setNext(Runnable next) {
        this.next = next;
    }

    public static abstract class NamedTask extends BaseTask {
        public String url;
    }
}
