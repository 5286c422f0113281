package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    private static Tab tab(String json) {
        return new Tab(new Gson().fromJson(json, Tapp.class));
    }

    @Test
    public void typeKeepsTheServersFlags() {
        int type = Tapp.TAPP_TYPE.TAPP.getValue() | Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue();
        Tab tab = tab("{id:5,type:" + type + ",tapps:[{id:6,type:1}]}");

        assertTrue((tab.getType() & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue()) > 0);
        assertFalse((tab.getType() & Tapp.TAPP_TYPE.SHOWADMINMODESWITCH.getValue()) > 0);
        assertEquals(6, tab.getChilds().get(0).getTappID());
    }

    @Test
    public void parcelKeepsTheKindAndState() {
        Tab tab = tab("{id:5,type:8193,url:'https://example.org/'}");
        tab.setUrlLoaded(true);
        Parcel parcel = Parcel.obtain();
        tab.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        Tab copy = Tab.CREATOR.createFromParcel(parcel);
        assertEquals(8193, copy.getType());
        assertTrue(copy.isUrlLoaded());
        assertTrue(copy.isURLHTTPS());
        assertFalse(copy.isSubTapp());
    }
}
