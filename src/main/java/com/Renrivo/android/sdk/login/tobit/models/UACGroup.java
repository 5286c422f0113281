/*
 * Holds a group's ID and name. The active flag is transient, so Gson neither saves nor restores
 * it.
 */
package com.Renrivo.android.sdk.login.tobit.models;

public class UACGroup {

    private int groupID;
    private String groupName;

    private transient boolean active = true;

    public UACGroup() {
        active = true;
    }

    public UACGroup(int groupID, String groupName, boolean active) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.active = active;

        // Group 1 is always created inactive, whatever flag is passed.
        if (this.groupID == 1) this.active = false;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

}
