package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.adapters.MyChaynsPushAdapter;
import com.Renrivo.android.slitte.data.model.MyChaynsPushCheckBox;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;

import java.util.ArrayList;

/**
 * Push settings: one row per site of MyChaynsPushManager; a tap switches the site's push on or off,
 * and the settings are sent to the server when the screen is left.
 */
public class NewPushPreferenceActivity extends BaseActivity {

    private final ArrayList<MyChaynsPushCheckBox> m_items = new ArrayList<>();
    private MyChaynsPushAdapter m_adapter;
    private boolean m_changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lvPush = new ListView(this);
        lvPush.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        m_adapter = new MyChaynsPushAdapter(this, R.layout.item_checkboxpreference_sitessetting, m_items);
        lvPush.setAdapter(m_adapter);
        lvPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyChaynsPushData data = getPushDatas().get(position);
                data.getData().setEnabled(!data.getData().getEnabled());	// the manager's own entry: sites carry no location id
                MyChaynsPushManager.getINSTANCE().saveMyChaynsPush(MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas());
                m_changed = true;
                loadItems();
            }
        });
        setContentView(lvPush);
        loadItems();
    }

    private ArrayList<MyChaynsPushData> getPushDatas() {
        MyChaynsPushDatas datas = MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas();
        return datas == null ? new ArrayList<MyChaynsPushData>() : datas.getDatas();
    }

    private void loadItems() {
        m_items.clear();
        for (MyChaynsPushData data : getPushDatas()) {
            m_items.add(new MyChaynsPushCheckBox(data.getData().getSiteId(), data.getData().getName(), data.getData().getEnabled()));
        }
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_changed) {
            m_changed = false;
            MyChaynsPushManager.getINSTANCE().sendMyChaynsPush();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
