package com.Renrivo.android.ReturnObjects;

/**
 * Return object of a request: whether it went through and what it returned.
 */
public class RO {

    public boolean ok;

    private Object object;

    public RO(boolean ok, Object object) {
        this.ok = ok;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
