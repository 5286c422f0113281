/*
 * Binds ticker news entries to compact list rows in one of two shapes: a card with a picture, or a
 * short entry without one. getItemViewType picks the shape from whether the entry has image URLs
 * and from the platform level. getView then inflates or reuses the matching row and binds caption,
 * date, picture and delete icon through a cached holder. Tapping the delete icon asks for
 * confirmation, calls the server on a background thread and, back on the UI thread, removes the
 * entry from the adapter only after the server reports success. Each entry animates once, the
 * first time it is shown.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

////////////////////////////////////////
// Array Adapter, welcher für den speziellen Eintrag im Ticker verwendet wird
////////////////////////////////////////
public class TickerListAdapterCompact extends ArrayAdapter<RssNews> implements
		View.OnClickListener {
	private LayoutInflater m_inflater = null;
	/**
	 * Read on every bind, so rows already on screen keep their old date state until getView binds
	 * them again.
	 */
	private boolean m_bShowRSSDate = true;
	/**
	 * Holds the constructor's context cast to Activity; the delete dialog and the runOnUiThread
	 * calls need it.
	 */
	private Activity m_Activity = null;
	/**
	 * Decided once in the constructor from the app's group check; nothing in this class changes it
	 * later.
	 */
	private boolean m_bShowDeleteIcon = false;

	public TickerListAdapterCompact(Context context, List<RssNews> listNews) {
		// getView inflates its own layouts, so the id passed here is not used for the rows this
		// adapter builds.
		super(context, R.id.tvTickerCardDate, listNews);
		Logger.enter();
		this.m_inflater = LayoutInflater.from(getContext());
		// Throws ClassCastException unless the adapter is built with an Activity.
		this.m_Activity = (Activity) context;
		this.m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}

	/**
	 * ListView hands back only a convertView of the same view type, which is why each branch can
	 * cast the tag to its own holder class. Inflating, coloring and child lookups happen only when
	 * no view is recycled; the binding after the inner if runs on every call so a reused row shows
	 * the current entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.enter();
		int type = getItemViewType(position);
		View v;
		RssNews rssEntry = getItem(position);
		switch (type) {
		case 0: // card with picture
			ViewHolderCompact holderCard;
			// The holder stored with setTag lets later binds of this view skip findViewById;
			// colors are applied once here because they do not depend on the entry.
			if (convertView == null) {
				v = m_inflater.inflate(R.layout.item_ticker_card_compact,
						parent, false);

				RelativeLayout rlContainer = (RelativeLayout) v
						.findViewById(R.id.rlTickerCardCompactDefault);
				TextView tvTitle = (TextView) v
						.findViewById(R.id.tvTickerCardCompactDefaultTitle);
				TextView tvDate = (TextView) v
						.findViewById(R.id.tvTickerCardCompactDefaultDate);

				ImageView ivPicture = (ImageView) v
						.findViewById(R.id.ivTickerCardCompactDefaultPicture);

				ImageView ivDeleteEntry = (ImageView) v
						.findViewById(R.id.ivTickerCardDeleteIcon);

				View rlTickerCard = v.findViewById(R.id.rlTickerCardCompact);
				rlTickerCard.setBackgroundColor(ColorManager.getINSTANCE()
						.getEntryBackground());

				v.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(
						ColorManager.getINSTANCE().getEntryLine());

				holderCard = new ViewHolderCompact(rlContainer, tvTitle,
						tvDate, ivPicture, ivDeleteEntry);
				holderCard.rlContainer.setVisibility(View.VISIBLE);
				holderCard.tvTitle.setText(rssEntry.getCaption());
				holderCard.tvTitle.setTextColor(ColorManager.getINSTANCE()
						.getTitle());

				holderCard.tvDate.setTextColor(ColorManager.getINSTANCE()
						.getBodyText());
				holderCard.tvDate.setText(rssEntry.getFormatedTime());

				v.setTag(holderCard);
			} else {
				holderCard = (ViewHolderCompact) convertView.getTag();
				v = convertView;
			}
			// Runs for fresh and reused views alike; the date is made visible first because a
			// reused row may have had it hidden by an earlier bind.
			holderCard.rlContainer.setVisibility(View.VISIBLE);
			holderCard.tvTitle.setText(rssEntry.getCaption());
			holderCard.tvDate.setVisibility(View.VISIBLE);
			if (m_bShowRSSDate)
				holderCard.tvDate.setText(rssEntry.getFormatedTime());
			else
				holderCard.tvDate.setVisibility(View.GONE);
			NewImageLoader.getINSTANCE().loadNewsImage(rssEntry,
					holderCard.ivPicture);

			// Listener and tag are set on each bind so a click on a reused icon resolves to the
			// entry now shown, not the one the view first held.
			if (m_bShowDeleteIcon) {
				holderCard.ivDeleteEntry.setOnClickListener(this);
				holderCard.ivDeleteEntry.setTag(rssEntry);
				holderCard.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else
				holderCard.ivDeleteEntry.setVisibility(View.GONE);

			break;
		case 1: // short entry without picture
			ViewHolderShort holderShort;
			if (convertView == null) {
				// The short shape inflates the same layout as the card and looks up the short
				// container and its own title and date views inside it.
				v = m_inflater.inflate(R.layout.item_ticker_card_compact,
						parent, false);

				RelativeLayout rlContainer = (RelativeLayout) v
						.findViewById(R.id.rlTickerCardCompactShort);
				TextView tvTitle = (TextView) v
						.findViewById(R.id.tvTickerCardCompactShortTitle);
				TextView tvDate = (TextView) v
						.findViewById(R.id.tvTickerCardCompactShortDate);

				ImageView ivDeleteEntry = (ImageView) v
						.findViewById(R.id.ivTickerCardDeleteIcon);

				View rlTickerCard = v.findViewById(R.id.rlTickerCardCompact);
				rlTickerCard.setBackgroundColor(ColorManager.getINSTANCE()
						.getEntryBackground());

				v.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(
						ColorManager.getINSTANCE().getEntryLine());

				holderShort = new ViewHolderShort(rlContainer, tvTitle, tvDate,
						ivDeleteEntry);
				holderShort.rlContainer.setVisibility(View.VISIBLE);
				holderShort.tvTitle.setText(rssEntry.getCaption());
				holderShort.tvDate.setText(rssEntry.getFormatedTime());

				holderShort.tvTitle.setTextColor(ColorManager.getINSTANCE()
						.getTitle());
				holderShort.tvDate.setTextColor(ColorManager.getINSTANCE()
						.getBodyText());

				v.setTag(holderShort);
			} else {
				holderShort = (ViewHolderShort) convertView.getTag();
				v = convertView;
			}
			holderShort.rlContainer.setVisibility(View.VISIBLE);

			holderShort.tvTitle.setText(rssEntry.getCaption());
			holderShort.tvDate.setVisibility(View.VISIBLE);
			if (m_bShowRSSDate)
				holderShort.tvDate.setText(rssEntry.getFormatedTime());
			else
				holderShort.tvDate.setVisibility(View.GONE);

			if (m_bShowDeleteIcon) {
				holderShort.ivDeleteEntry.setOnClickListener(this);
				holderShort.ivDeleteEntry.setTag(rssEntry);
				holderShort.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else
				holderShort.ivDeleteEntry.setVisibility(View.GONE);
			break;
		// getItemViewType in this class returns only 0 or 1, so this branch passes the incoming
		// view through unchanged.
		default:
			v = convertView;
			break;
		}

		// The flag lives on the entry, so scrolling a row away and back does not replay the
		// animation; an entry animates only the first time getView shows it, and only on API level
		// 11 or higher.
		if (!rssEntry.isHasAnimated() && Build.VERSION.SDK_INT >= 11) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.ticker_list_item_anim_new);
			v.startAnimation(anim);
			rssEntry.setHasAnimated(true);
		}

		return v;
	}

	public void setShowRSSDate(boolean show) {
		this.m_bShowRSSDate = show;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		RssNews rssEntry = getItem(position);
		// Example: an entry with two image URLs on API level 19 gets 0, the picture card; the same
		// entry on level 10, or any entry with a null or empty URL list, gets 1.
		if (rssEntry.getImageUrls() != null && rssEntry.getImageUrls().size() > 0) {
			if (Build.VERSION.SDK_INT >= 11)
				return 0;
			else
				return 1;
		} else
			return 1;
	}

	/**
	 * Only the delete icons register this listener, and getView stores their entry in the tag. A
	 * tag that is not an RssNews makes the cast throw; the exception is printed, rssNews stays
	 * null and the click is ignored.
	 */
	@Override
	public void onClick(View v) {
		RssNews rssNews = null;
		try {
			rssNews = (RssNews) v.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rssNews == null)
			return;
		// Copied into final locals so the anonymous listener and runnables below can capture them.
		final long newsID = rssNews.getId();
		final RssNews finalNews = rssNews;
		DialogManager.show(
				m_Activity,
				SlitteApp.getAppContext().getString(
						R.string.ticker_delete_entry_title), SlitteApp
						.getAppContext().getString(
								R.string.ticker_delete_entry_text), SlitteApp
						.getAppContext().getString(R.string.yes),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The server call runs off the UI thread; each outcome is posted back with
						// runOnUiThread because the dialog and the adapter's list and views must
						// be touched on the UI thread.
						TaskExecutor.executeAsynchronous(new Runnable() {
							@Override
							public void run() {
								// delete on server
								SlitteDataConnector connector = new SlitteDataConnector();
								// On failure the entry stays in the list and only an OK dialog is
								// shown.
								if (!connector.deleteTickerEntry(newsID)) {
									m_Activity.runOnUiThread(new Runnable() {
										public void run() {
											DialogManager
													.showOkDialog(
															m_Activity,
															SlitteApp
																	.getAppContext()
																	.getString(
																			R.string.ticker_delete_entry_failure_text),
															null, false);
										}
									});
								} else {
									m_Activity.runOnUiThread(new Runnable() {
										public void run() {
											// remove finds the entry in the backing list by
											// equals, and notifyDataSetChanged redraws the list
											// without it.
											TickerListAdapterCompact.this
													.remove(finalNews);
											TickerListAdapterCompact.this
													.notifyDataSetChanged();
										}
									});
								}

							}
						});

					}
				}, SlitteApp.getAppContext().getString(R.string.no), null, true);
	}

	/**
	 * View holder for entries with picture
	 * 
	 */
	protected static class ViewHolderCompact {
		/**
		 * Filled once at inflate time and never reassigned; the same holder serves every entry
		 * later bound to its view.
		 */
		public final RelativeLayout rlContainer;
		public final TextView tvTitle;
		public final TextView tvDate;
		public final ImageView ivPicture;
		public final ImageView ivDeleteEntry;

		public ViewHolderCompact(RelativeLayout rlContainer, TextView tvTitle,
				TextView tvDate, ImageView ivPicture, ImageView ivDeleteEntry) {
			this.rlContainer = rlContainer;
			this.tvTitle = tvTitle;
			this.tvDate = tvDate;
			this.ivPicture = ivPicture;
			this.ivDeleteEntry = ivDeleteEntry;
		}

	}

	/**
	 * View holder for short entries without picture
	 * 
	 */
	protected static class ViewHolderShort {
		/**
		 * Same as the picture holder minus the image view, since short entries show no picture.
		 */
		public final RelativeLayout rlContainer;
		public final TextView tvTitle;
		public final TextView tvDate;
		public final ImageView ivDeleteEntry;

		public ViewHolderShort(RelativeLayout rlContainer, TextView tvTitle,
				TextView tvDate, ImageView ivDeleteEntry) {
			this.rlContainer = rlContainer;
			this.tvTitle = tvTitle;
			this.tvDate = tvDate;
			this.ivDeleteEntry = ivDeleteEntry;
		}

	}

}
