/*
 * Binds ticker news entries to full-size list cards whose layout follows each entry's image
 * position: bottom, left, none, right or top, plus a placeholder card. getItemViewType maps the
 * entry to one of these types, and getView inflates the matching layout once per recycled view,
 * caches its child views in a holder and on each call binds date, caption, message, image and
 * delete icon. When an entry has no caption, setFirstWordsStyle styles the opening words of the
 * message as a title, truncating to the view's line limit where it can measure it. The delete icon
 * leads to a confirmed server delete on a background thread, and the entry is removed only after
 * success.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterDefault extends ArrayAdapter<RssNews> implements
		View.OnClickListener {
	private boolean m_bShowRSSDate = true;
	/**
	 * Both constructors replace this initial value with the app's group check; setShowDeleteIcon
	 * can change it afterwards.
	 */
	private boolean m_bShowDeleteIcon = true;
	/**
	 * Only the three-argument constructor changes this; when false, captionless messages are shown
	 * as plain text.
	 */
	private boolean m_firstWordStyleEnabled = true;
	private Activity m_Activity = null;

	public LayoutInflater m_inflater;

	public TickerListAdapterDefault(Context context, List<RssNews> dataList) {
		super(context, R.id.tvTickerCardDate, dataList);
		// The cast requires an Activity; the delete dialog and the runOnUiThread calls use it.
		m_Activity = (Activity) context;
		this.m_inflater = LayoutInflater.from(getContext());
		this.m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}

	public TickerListAdapterDefault(Context context, List<RssNews> dataList,
			boolean firstWordsStyleEnabled) {
		super(context, R.id.tvTickerCardDate, dataList);
		m_Activity = (Activity) context;
		this.m_inflater = LayoutInflater.from(getContext());

		this.m_firstWordStyleEnabled = firstWordsStyleEnabled;
		this.m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}

	/**
	 * ListView passes back only views of the same type, so a non-null v already has the layout and
	 * holder for this type. Inflating, child lookups and coloring happen only when v is null; the
	 * binding after the if runs on every call.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		RssNews item = getItem(position);
		int type = getItemViewType(position);

		MainViewHolder mainViewHolder;

		String date = item.getFormatedTime();
		String message = item.getMessage();
		final String caption = item.getCaption();

		if (v == null) {
			// Example: an entry whose image position is LEFT gets type 2 and inflates
			// item_ticker_card_left; a placeholder gets type 6 and falls to the default branch.
			switch (type) {
			case 1: // image bottom
				v = m_inflater.inflate(R.layout.item_ticker_card_bottom,
						parent, false);
				break;
			case 2: // image left
				v = m_inflater.inflate(R.layout.item_ticker_card_left, parent,
						false);
				break;
			case 3: // no image
				v = m_inflater.inflate(R.layout.item_ticker_card_none, parent,
						false);
				break;
			case 4: // image right
				v = m_inflater.inflate(R.layout.item_ticker_card_right, parent,
						false);
				break;
			case 5: // image top
				v = m_inflater.inflate(R.layout.item_ticker_card_top, parent,
						false);
				break;
			default: // placeholder
				v = m_inflater.inflate(R.layout.item_ticker_card_placeholder,
						parent, false);
				break;
			}

			mainViewHolder = new MainViewHolder();
			// A placeholder gets a holder with every field left null, and the binding below skips
			// placeholders, so those fields are never read for one.
			if (!item.isPlaceholder()) {
				mainViewHolder.ivDeleteEntry = (ImageView) v
						.findViewById(R.id.ivTickerCardShortDeleteIcon);
				mainViewHolder.tvTickerCardDate = (TextView) v
						.findViewById(R.id.tvTickerCardDate);
				mainViewHolder.tvTickerCardMessage = (TextView) v
						.findViewById(R.id.tvTickerCardMessage);
				mainViewHolder.tvTickerCardTitle = (TextView) v
						.findViewById(R.id.tvTickerCardTitle);
				// Types here range from 0 to 6, so this lookup runs for every non-placeholder; in
				// the no-image layout the result may be null, and the image load below skips type
				// 3.
				if (type != -5) {
					mainViewHolder.ivTickerCardImage = (ImageView) v
							.findViewById(R.id.ivTickerCardImage);
				}

				mainViewHolder.tvTickerCardDate.setTextColor(ColorManager
						.getINSTANCE().getBodyText());
				mainViewHolder.tvTickerCardMessage.setTextColor(ColorManager
						.getINSTANCE().getBodyText());
				mainViewHolder.tvTickerCardTitle.setTextColor(ColorManager
						.getINSTANCE().getTitle());
			}

			// These two backgrounds are colored for placeholders too, so every card layout must
			// contain both ids.
			View rlTickerCard = v.findViewById(R.id.rlTickerCardContent);
			rlTickerCard.setBackgroundColor(ColorManager.getINSTANCE()
					.getEntryBackground());

			v.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(
					ColorManager.getINSTANCE().getEntryLine());

			v.setTag(mainViewHolder);
		} else {
			mainViewHolder = (MainViewHolder) v.getTag();
		}

		if (!item.isPlaceholder()) {
			// Cleared first so a reused view never keeps the previous entry's text, for example
			// when setFirstWordsStyle leaves an empty message untouched.
			mainViewHolder.tvTickerCardTitle.setText("");
			mainViewHolder.tvTickerCardMessage.setText("");
			mainViewHolder.tvTickerCardDate.setText(date);

			if (!TextUtils.isEmpty(caption)) {
				mainViewHolder.tvTickerCardTitle.setVisibility(View.VISIBLE);
				mainViewHolder.tvTickerCardTitle.setText(caption);
				// Selected state lets a marquee ellipsize scroll, if the layout defines one for
				// the title.
				mainViewHolder.tvTickerCardTitle.setSelected(true);

				mainViewHolder.tvTickerCardMessage.setText(message);
			} else {
				mainViewHolder.tvTickerCardTitle.setVisibility(View.GONE);
				// Without a caption the title view is hidden and the message's opening words are
				// styled as the title instead.
				setFirstWordsStyle(mainViewHolder.tvTickerCardMessage, message);
			}

			mainViewHolder.tvTickerCardDate
					.setVisibility(m_bShowRSSDate ? View.VISIBLE
							: View.GONE);

			if (type != 3)
				NewImageLoader.getINSTANCE().loadNewsImage(item,
						mainViewHolder.ivTickerCardImage);

			// The null check covers layouts in which findViewById finds no delete icon; listener
			// and tag are reset on each bind so a reused icon deletes the entry now shown.
			if (mainViewHolder.ivDeleteEntry != null && m_bShowDeleteIcon) {
				mainViewHolder.ivDeleteEntry.setOnClickListener(this);
				mainViewHolder.ivDeleteEntry.setTag(item);
				mainViewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else {
				if (mainViewHolder.ivDeleteEntry != null)
					mainViewHolder.ivDeleteEntry.setVisibility(View.GONE);
			}

		}
		// Animation state is stored on the entry, so each entry, placeholders included, animates
		// only the first time it is shown and only on API level 11 or higher.
		if (!item.isHasAnimated() && Build.VERSION.SDK_INT >= 11) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.ticker_list_item_anim_new);
			v.startAnimation(anim);
			item.setHasAnimated(true);
		}
		return v;
	}

	private class MainViewHolder extends BaseViewHolder {
	}

	/**
	 * Holds the child views found at inflate time; for placeholders all fields stay null.
	 */
	protected class BaseViewHolder {
		protected TextView tvTickerCardMessage;
		protected TextView tvTickerCardTitle;
		protected ImageView ivTickerCardImage;
		protected TextView tvTickerCardDate;
		protected ImageView ivDeleteEntry;
	}

	@Override
	public int getViewTypeCount() {
		// Covers types 0 to 6: the five image positions, the base type 0 and the placeholder type
		// 6.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		RssNews rssNews = getItem(position);

		if (rssNews.isPlaceholder())
			return 6;

		// The stored image position is used as an index into the enum's values, so a value outside
		// its range throws ArrayIndexOutOfBoundsException. Any constant not listed falls back to
		// the base type 0, which getView inflates as the placeholder layout.
		switch (RssNews.eImagePosition.values()[rssNews.getImagePosition()]) {
		case BOTTOM:
			return 1;
		case LEFT:
			return 2;
		case NONE:
			return 3;
		case RIGHT:
			return 4;
		case TOP:
			return 5;
		default:
			return super.getItemViewType(position);
		}
	}

	public void setShowRSSDate(boolean show) {
		this.m_bShowRSSDate = show;
	}

	/**
	 * Replaces the value the constructor took from the group check; takes effect on the next bind.
	 */
	public void setShowDeleteIcon(boolean show) {
		this.m_bShowDeleteIcon = show;
	}

	private void setFirstWordsStyle(TextView view, String text) {
		setFirstWordsStyle(view, text, true);
	}

	/**
	 * Does nothing for a null view or for null or empty text; otherwise sets the text and, if
	 * styling is on, spans the first words.
	 */
	private void setFirstWordsStyle(final TextView _view, final String _text,
			final boolean allowRetry) {
		if (_view != null && _text != null && _text.length() > 0) {
			_view.setText(_text);

			if (!m_firstWordStyleEnabled)
				return;

			// The styled prefix ends at the first newline, or at the first space at position 20 or
			// later, or covers the whole text. Example: in "Breaking news today: markets rally"
			// the first such space is at 20, so "Breaking news today:" is styled; "Alert\nDetails"
			// stops at 5, styling "Alert".
			int index = _text.length();
			for (int i = 0; i < _text.length(); i++) {
				char c = _text.charAt(i);
				if ((i >= 20 && c == ' ') || c == '\n') {
					index = i;
					break;
				}
			}

			// getMaxLines needs API level 16, so truncation only happens there.
			if (Build.VERSION.SDK_INT >= 16) {

				// A line count of 0 means the view has no layout yet; one retry is posted 2 ms
				// later with allowRetry false, so it cannot repeat, while this call still goes on
				// to style the unmeasured text.
				if (_view.getLineCount() == 0 && allowRetry /* invisible */) {
					_view.postDelayed(new Runnable() {
						@Override
						public void run() {
							setFirstWordsStyle(_view, _text, false);
						}
					}, 2);
				}

				if (_view.getLineCount() > _view.getMaxLines()) {
					Layout layout = _view.getLayout();

					// Cuts three characters before the visible end of the last allowed line to
					// make room for the ellipsis. Example: with maxLines 3 and line index 2 ending
					// at 120, 117 characters are kept plus "…".
					int len = layout.getLineVisibleEnd(_view.getMaxLines() - 1) - 3;
					_view.setText(_view.getText().toString().substring(0, len)
							+ "\u2026");
				}
			}

			// Truncation can leave the text shorter than the chosen prefix; clamping keeps the
			// span end within the text.
			if (_view.getText().toString().length() < index) {
				index = _view.getText().toString().length();
			}

			Spannable stext = new SpannableString(_view.getText().toString());
			// Both spans cover the same prefix; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
			// either edge out of the styling.
			stext.setSpan(new TextAppearanceSpan(getContext(), R.style.Title),
					0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stext.setSpan(
					new ForegroundColorSpan(ColorManager.getINSTANCE()
							.getTitle()), 0, index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			_view.setText(stext, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * Only delete icons register this listener and carry their entry in the tag; a tag that is not
	 * an RssNews makes the cast throw, and the click is then ignored.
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
						// The server delete runs off the UI thread; both results are posted back
						// with runOnUiThread because the dialog and the adapter's list must be
						// changed on the UI thread.
						TaskExecutor.executeAsynchronous(new Runnable() {
							@Override
							public void run() {
								// delete on server
								SlitteDataConnector connector = new SlitteDataConnector();
								// On failure the entry stays listed and only an OK dialog is
								// shown; on success it is removed by equals and the list is
								// redrawn.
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
											TickerListAdapterDefault.this
													.remove(finalNews);
											TickerListAdapterDefault.this
													.notifyDataSetChanged();
										}
									});
								}

							}
						});

					}
				}, SlitteApp.getAppContext().getString(R.string.no), null, true);
	}
}
