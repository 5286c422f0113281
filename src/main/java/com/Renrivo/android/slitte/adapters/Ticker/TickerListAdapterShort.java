/*
 * Shows RssNews items as short ticker cards, reusing inflated rows through a ViewHolder kept in
 * each row's tag and coloring them from ColorManager. Whether a row shows its date and icon, and
 * whether it shows a delete icon, is decided by two flags. The delete icon's tag carries the
 * RssNews of the row it is bound to, and a click on it opens a yes/no dialog. On yes, the entry is
 * deleted on a background thread through SlitteDataConnector. The result then goes back to the UI
 * thread, which either shows a failure dialog or removes the item from the adapter. The context
 * given to the constructor must be an Activity, because dialogs and runOnUiThread both go through
 * it.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterShort extends ArrayAdapter<RssNews> implements View.OnClickListener
{
    //----------------------------------------------VIEWHOLDER------------------------------------------------------------------

    protected static class ViewHolder
    {
        /**
         * The child views are looked up once when a row is inflated, so that recycled rows skip
         * the findViewById calls.
         */
        public final TextView tvTitle;
        public final TextView tvDate;
        public final ImageView ivIcon;
        public final ImageView ivDeleteEntry;

        public ViewHolder(TextView text1,TextView text2, ImageView ivIcon,ImageView ivDelete)
        {
            this.tvTitle = text1;
            this.tvDate = text2;
            this.ivIcon = ivIcon;
            this.ivDeleteEntry = ivDelete;
        }
    }

    /**
     * Cast from the constructor's context; the delete flow uses it as the dialog owner and to
     * return to the UI thread from the worker.
     */
    private Activity    m_Activity;
    /**
     * Starts as true and is read on every getView call, so a change reaches only rows that are
     * bound afterwards.
     */
    private boolean      m_bShowRSSDate;
    /**
     * Set once at construction from the group check, so the delete icon cannot be switched on or
     * off for an existing adapter.
     */
    private boolean     m_bShowDeleteIcon;

    public TickerListAdapterShort(Context context, List<RssNews> data)
    {
        super(context, R.id.tvTickerCardDate, data);
        m_bShowRSSDate = true;
        m_Activity = null;
        m_bShowDeleteIcon = false;
        // A context that is not an Activity throws ClassCastException here.
        m_Activity = ((Activity) context);
        Logger.enter();
        m_bShowDeleteIcon = SlitteApp.isInUACGroup(1,true);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Logger.enter();
        RssNews news = getItem(position);

        ViewHolder listItem = null;
        // A new row is built only when there is no recycled view; its colors and holder are set up
        // once and are kept when the row is reused.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ticker_card_short, parent, false);

            TextView title = ((TextView) convertView.findViewById(R.id.tvTickerCardShortTitle));
            TextView date = ((TextView) convertView.findViewById(R.id.tvTickerCardShortDate));
            ImageView icon = ((ImageView) convertView.findViewById(R.id.ivTickerCardShortIcon));
            ImageView ivDeleteIcon = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

            convertView.findViewById(R.id.rlTickerCardShort).setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
            convertView.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
            ivDeleteIcon.setOnClickListener(this);
            ivDeleteIcon.setTag(news);

            listItem = new ViewHolder(title, date, icon,ivDeleteIcon);
            listItem.tvTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
            listItem.tvDate.setTextColor(ColorManager.getINSTANCE().getBodyText());
            convertView.setTag(listItem);

        } else
        {
            listItem = (ViewHolder) convertView.getTag();
        }

        // The tag is set again on every bind because a recycled row would otherwise keep the
        // RssNews it was first inflated for, and its delete click would target the wrong entry.
        if(m_bShowDeleteIcon)
        {
            listItem.ivDeleteEntry.setOnClickListener(this);
            listItem.ivDeleteEntry.setTag(news);
            listItem.ivDeleteEntry.setVisibility(View.VISIBLE);
        }
        else
        {
            listItem.ivDeleteEntry.setVisibility(View.GONE);
        }

        listItem.tvTitle.setText(news.getCaption());
        if (m_bShowRSSDate)
        {
            listItem.tvDate.setText(news.getFormatedTime());
            listItem.tvDate.setVisibility(View.VISIBLE);
            listItem.ivIcon.setVisibility(View.VISIBLE);
        } else
        {
            listItem.tvDate.setVisibility(View.GONE);
            listItem.ivIcon.setVisibility(View.GONE);
        }

        // The flag is stored on the model, so each item animates only the first time it is bound
        // and not again when scrolled back into view.
        if (!news.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new));
            news.setHasAnimated(true);
        }
        return convertView;
    }

    /**
     * No refresh is triggered here; rows already on screen keep their old date visibility until
     * they are bound again.
     */
    public void setShowRSSDate(boolean bShowRSSDate)
    {
        this.m_bShowRSSDate = bShowRSSDate;
    }

    @Override
    public void onClick(View v)
    {

        RssNews  news = null;
        try
        {
            // A tag that is not an RssNews throws, the exception is caught, and news stays null,
            // so the click does nothing; a null tag also does nothing.
            news = (RssNews) v.getTag();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(news != null)
        {
            // The id and the item are copied into finals so the nested listeners and runnables can
            // capture them.
            final long newsID = news.getId();
            final RssNews finalNews = news;
            // The arguments are the title, the message, the yes label with its listener, then the
            // no label with no listener, so a no answer only closes the dialog.
            DialogManager.show(m_Activity,
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
                    SlitteApp.getAppContext().getString(R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // The network delete runs off the UI thread; only its outcome is
                            // posted back.
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run()
                                {
                                    boolean bRet = new SlitteDataConnector().deleteTickerEntry(newsID);
                                    if (!bRet)
                                    {
                                        // Dialogs and adapter changes must run on the main thread,
                                        // so both branches post through the Activity.
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                DialogManager.showOkDialog(m_Activity,SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text),null,false);
                                            }
                                        });
                                    } else
                                    {
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                // The item is removed by object reference, so it is
                                                // the same instance that was bound to the clicked
                                                // icon.
                                                remove(finalNews);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                        }},
                    SlitteApp.getAppContext().getString(R.string.no),
                    null,
                    true);

        }
    }

}
