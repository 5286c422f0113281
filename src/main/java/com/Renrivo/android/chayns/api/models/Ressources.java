package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class Ressources {

    private List<Resource> resources;

    private long maxResourceSize;

    private boolean forceDelete;

    public List<Resource> getResources() {
        return resources;
    }

    public long getMaxResourceSize() {
        return maxResourceSize;
    }

    public boolean isForceDelete() {
        return forceDelete;
    }
}
