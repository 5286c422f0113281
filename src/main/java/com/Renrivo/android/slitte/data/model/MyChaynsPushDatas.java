package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

public class MyChaynsPushDatas {

    private ArrayList<MyChaynsPushData> datas;

    public ArrayList<MyChaynsPushData> getDatas() { return datas; }
    public void setDatas(ArrayList<MyChaynsPushData> datas) { this.datas = datas; }
}
