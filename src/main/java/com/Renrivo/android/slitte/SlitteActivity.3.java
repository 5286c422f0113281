/*
 * Builds and maintains the main screen's bottom navigation from the tab data held by TabManager.
 * It also runs a few related screen actions: opening the preference screens, sliding away a
 * screenshot overlay, and returning to the first tapp. setBottomNavigationItems rebuilds the menu
 * only when the set of bottom tabs has changed. It draws each font icon into a bitmap through
 * iconAsBitmap and stores the tapp ID as each item's condensed title, which
 * changeBottomMenuItemIcon, setBottomTabBadges and the selection code later parse back to map
 * items to tapps. A locationID of 378 switches to a layout with a settings gear and a fixed first
 * item.
 */
package com.Renrivo.android.slitte;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The Class SlitteActivity.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	/**
	 * Set while hideWebviewScreenshot's animation runs and cleared when it ends, so a second call
	 * during the slide returns early instead of starting overlapping animations.
	 */
	public boolean isAnimating;

	/**
	 * Bottom tabs the menu was last built from; setBottomNavigationItems compares each new tab
	 * list against this one to decide whether to rebuild.
	 */
	private ArrayList<Tab> currentBottomTabs;

	/**
	 * Internal screens that startInternalActivity can open; the int value is only read back
	 * through getValue.
	 */
	public enum ACTIVITIES {
		Preferences(0), Push(1);

		private int value;

		ACTIVITIES(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Maps the enum to its activity class and starts it with a slide-from-right transition; both
	 * constants are handled, so cls is never null when the Intent is built.
	 */
	public void startInternalActivity(ACTIVITIES activity) {
		Class<?> cls = null;
		switch (activity) {
			case Push:
				cls = NewPushPreferenceActivity.class;
				break;
			case Preferences:
				cls = SlittePreferenceActivity.class;
				break;
		}
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		Intent activityIntent = new Intent(SlitteActivity.this, cls);
		startActivity(activityIntent);
	}


	// ACTION BAR

	public ActionBarManager m_actionBarManager;

	public ActionBarManager getActionBarManager() {
		return m_actionBarManager;
	}

	/**
	 * Blendet den Screenshot im slitte aus.
	 */
	public void hideWebviewScreenshot() {

		// Without a screenshot there is nothing to hide, and while isAnimating is true an earlier
		// call is still sliding it out.
		if (screenshot == null || isAnimating) return;

		// The drawing cache is enabled only long enough to copy it into b, whose height sets how
		// far the screenshot moves.
		rlMainContent.setDrawingCacheEnabled(true);
		final Bitmap b = Bitmap.createBitmap(rlMainContent.getDrawingCache());
		rlMainContent.setDrawingCacheEnabled(false);

		isAnimating = true;


		ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>();

		// Moving the screenshot to y = -height takes it fully above the content; for example, a
		// 1200 px tall content area sends it to y = -1200 while the shadow fades to alpha 0 over
		// the same 600 ms.
		objectAnimators.add(ObjectAnimator.ofFloat(screenshot, "y", -1 * b.getHeight()));
		objectAnimators.add(ObjectAnimator.ofFloat(shadowBackground, "alpha", 0));

		ObjectAnimator[] anims = new ObjectAnimator[objectAnimators.size()];
		anims = objectAnimators.toArray(anims);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(anims);
		animatorSet.setDuration(600);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Both views are hidden only after the run ends so the slide stays visible; then
				// the flag is cleared and ImageView children of rlMainContent are removed.
				shadowBackground.setVisibility(View.GONE);
				screenshot.setVisibility(View.GONE);

				isAnimating = false;
				for (int i = 0; i < rlMainContent.getChildCount(); i++) {
					View v = rlMainContent.getChildAt(i);
					if (v instanceof ImageView) {
						rlMainContent.removeView(v);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.start();

	}

	/**
	 * Vergleicht zwei ArrayLists
	 *
	 * @param oldTabs Eine ArrayList
	 * @param newTabs Eine ArrayList
	 * @return Wenn die Objekte gleich sind gibt er true zurück
	 */
	private boolean checkArrayLists(ArrayList<Tab> oldTabs, ArrayList<Tab> newTabs) {
		// Two null lists count as equal and exactly one null as different. Otherwise the lists
		// match when their sizes agree and every old tab's tappID appears somewhere in newTabs, so
		// order and all other tab fields are ignored: [3,5] and [5,3] count as equal.
		if (oldTabs == null && newTabs == null) return true;
		else if (oldTabs == null && newTabs != null) return false;
		else if (oldTabs != null && newTabs == null) return false;
		else {
			if (oldTabs.size() != newTabs.size()) return false;

			for (Tab newTab : oldTabs) {
				boolean contains = false;
				for (Tab t : newTabs) {
					if (t.getTappID() == newTab.getTappID()) {
						contains = true;
					}
				}
				if (!contains) return false;
			}
		}
		return true;
	}

	/**
	 * Setzt die Tabs aus der BottomNavigation, oder versteckt diese falls der Nutzer nicht eingelogged ist.
	 */
	public void setBottomNavigationItems() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// When login is forced and the user is logged out, the menu is emptied and nothing
				// else runs, so no bottom tabs show; currentBottomTabs is left as it was.
				if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
					bottomNavigationView.getMenu().clear();
					return;
				}

				ArrayList<Tab> al = TabManager.getINSTANCE().getBottomNavigationTabs();

				// only rebuild the menu if the bottom tabs changed
				if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, al)) {

					// Stored before building so the next call can skip the rebuild if TabManager
					// returns tabs with the same IDs.
					currentBottomTabs = al;


					// Outside locationID 378 the menu is rebuilt from empty; for 378 existing
					// items stay and only missing ones are added.
					if (locationID != 378) {
						bottomNavigationView.getMenu().clear();
						BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
					}


					// A cleared menu has size 0, so the else branch that only refreshes badges and
					// selection is reached only for locationID 378 with the menu already at
					// getMaxItemCount.
					int max = bottomNavigationView.getMaxItemCount();

					if (bottomNavigationView.getMenu().size() < max) {

						// For 378 the burger button is swapped for a settings gear and the first
						// tapp of defaultGroupId is added as item 0, with firstTappId rather than
						// that tab's own ID stored as its condensed title.
						if (locationID == 378) {
							tbSettingsGear.setVisibility(View.VISIBLE);
							tbBurgerOpen.setVisibility(View.GONE);
							Tab t = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
							if (t != null) {
								Bitmap icon = iconAsBitmap(t.getIcon());

								//BitmapDrawable takes a bitmap as a constructor and returns drawable
								BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
								bottomNavigationView.getMenu().add(0, t.getTappID(), 0, t.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
								MenuItem item = bottomNavigationView.getMenu().getItem(0);
								item.setTitleCondensed(String.valueOf(firstTappId));
							}
						}

						// index is both the order of each added item and the child position looked
						// up in the menu view for its badge; it only advances when an item is
						// actually added.
						int index = 1;

						if (al != null && al.size() > 0) {

							for (Tab tab : al) {
								// Tabs in EXCLUSIVE view mode never get a bottom item. The size
								// check stops adding once getMaxItemCount items exist, and
								// findItem skips IDs already present, so a repeated ID in al
								// yields a single item.
								if (tab != null && tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
									if (bottomNavigationView.getMenu().size() < max) {
										if (bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {

											// Tabs without an icon fall back to fa-plus.
											String fontAwesomeName = "fa-plus";
											if (tab.getIcon() != null) {
												fontAwesomeName = tab.getIcon();
											}

											Bitmap icon = iconAsBitmap(fontAwesomeName);

											//BitmapDrawable takes a bitmap as a constructor and returns drawable
											BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);

											bottomNavigationView.getMenu().add(0, tab.getTappID(), index, tab.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

											final MenuItem item = bottomNavigationView.getMenu().findItem(tab.getTappID());

											// Child 0 of the BottomNavigationView is its menu
											// view, whose children are the item views; if there is
											// no view at index, biv is null and the badge step is
											// skipped.
											BottomNavigationMenuView bnmv = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
											BottomNavigationItemView biv = (BottomNavigationItemView) bnmv.getChildAt(index);
											if (biv != null) {
												TabManager.getINSTANCE().getTapp(tab.getTappID());

												// A badge shows only for a non-empty suffix text.
												// The badge layout is inflated once per item view
												// and reused through its rlBadge ID; otherwise any
												// existing badge is removed.
												if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
													View parent = biv.findViewById(R.id.rlBadge);
													if (parent == null) {
														parent = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, biv, false);
														biv.addView(parent);
													}

													TextView badge = (TextView) parent.findViewById(R.id.badge);
													badge.setText(tab.getSuffix().getText().getValue());
													badge.setVisibility(View.VISIBLE);
												} else {
													View parent = biv.findViewById(R.id.rlBadge);
													biv.removeView(parent);
												}
											}

											// This stored ID is what later code parses with
											// Integer.parseInt to find the tab behind a menu item.
											item.setTitleCondensed(String.valueOf(tab.getTappID()));
											index++;
										}
									}
								}
							}
						}
					} else {
						// With a full menu only badges change: each tab is matched to the item
						// whose condensed title parses to its tappID.
						if (al != null && al.size() > 0) {
							for (Tab tab : al) {

								for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
									BottomNavigationMenuView bnmv = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
									BottomNavigationItemView biv = (BottomNavigationItemView) bnmv.getChildAt(index);
									MenuItem item = bottomNavigationView.getMenu().getItem(index);
									if (biv != null && item != null && item.getTitleCondensed() != null && tab.getTappID() == Integer.parseInt(item.getTitleCondensed().toString())) {
										if (tab.getSuffix() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
											View parent = biv.findViewById(R.id.rlBadge);
											if (parent == null) {
												parent = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, biv, false);
												biv.addView(parent);
											}

											TextView badge = (TextView) parent.findViewById(R.id.badge);
											badge.setText(tab.getSuffix().getText().getValue());
											badge.setVisibility(View.VISIBLE);
										} else {
											View parent = biv.findViewById(R.id.rlBadge);
											biv.removeView(parent);
										}

									}
								}
							}

							// The last entry of lastTapps is taken as the current tapp. Its item
							// is checked after group 0 is made exclusively checkable, so only one
							// item shows as selected.
							if (lastTapps.size() > 0) {
								int lastMenuItem = lastTapps.get(lastTapps.size() - 1);
								for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
									MenuItem item = bottomNavigationView.getMenu().getItem(index);
									if (item.getTitleCondensed() != null && lastMenuItem == Integer.parseInt(item.getTitleCondensed().toString())) {
										bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
										item.setChecked(true);
										break;
									}
								}
							}

						}
					}
					BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
				}
				// Selection runs on every call, even when the rebuild was skipped. The ID is
				// looked up as a tapp, then as a sub-tapp; -2 is accepted without a tab, and any
				// other ID must be positive and resolve to a tab.
				int id = TabManager.getINSTANCE().getCurrentTappId();

				Tab tab = TabManager.getINSTANCE().getTapp(id);
				if (tab == null) {
					tab = SubTappManager.getINSTANCE().getSubTapp(id);
				}

				if (id == -2 || (id > 0 && tab != null)) {
					if (locationID != 378) {
						// getTapp can return null here, when id is -2 or belongs to a sub-tapp.
						addTabToBottomTabView(TabManager.getINSTANCE().getTapp(id));
					}
					setSelectedTabItem(id);
				}
			}
		});
	}

	/**
	 * Ersetzt ein Icon der BottomNavigation
	 *
	 * @param tappId ID des Tabs
	 * @param icon   Icon das in den Tab soll
	 */
	public void changeBottomMenuItemIcon(final int tappId, final String icon) {
		// An item whose condensed title is null or not a number throws inside the try and is
		// skipped, so the search continues; the break makes the first match win.
		if (bottomNavigationView != null && bottomNavigationView.getMenu().size() >= 1) {
			for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
				final MenuItem item = bottomNavigationView.getMenu().getItem(i);
				try {
					if (Integer.parseInt(item.getTitleCondensed().toString()) == tappId) {
						// The lookup runs on the calling thread, but the icon swap and the
						// following badge refresh over all items are posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bitmap iconAsBitmap = iconAsBitmap(icon);

								BitmapDrawable drawable = new BitmapDrawable(getResources(), iconAsBitmap);
								item.setIcon(drawable);
								setBottomTabBadges();
							}
						});
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fuegt die Badge in der BottomNavigation hinzu, falls es eine gibt in diesem Tab
	 */
	public void setBottomTabBadges() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TabManager.getINSTANCE().getTabGroups();

				System.out.println();
				// Each item is mapped back through its parsed condensed title, and only TabManager
				// tapps are looked up, so an item whose ID has no tapp loses its badge.
				for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
					BottomNavigationMenuView bnmv = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
					BottomNavigationItemView biv = (BottomNavigationItemView) bnmv.getChildAt(i);
					MenuItem item = bottomNavigationView.getMenu().getItem(i);
					if (biv != null && item != null && item.getTitleCondensed() != null) {
						Tab tab = TabManager.getINSTANCE().getTapp(Integer.parseInt(item.getTitleCondensed().toString()));
						if (tab != null && tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
							View parent = biv.findViewById(R.id.rlBadge);
							if (parent == null) {
								parent = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, biv, false);
								biv.addView(parent);
							}

							TextView badge = (TextView) parent.findViewById(R.id.badge);
							badge.setText(tab.getSuffix().getText().getValue());
							badge.setVisibility(View.VISIBLE);
						} else {
							View parent = biv.findViewById(R.id.rlBadge);
							biv.removeView(parent);
						}
					}
				}
				BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
			}
		});
	}


	/**
	 * Wandelt ein Icon in eine Bitmap um
	 *
	 * @param icon Icon das umgewandelt werden soll
	 * @return Das Icon als Bitmap
	 */
	private Bitmap iconAsBitmap(String icon) {
		// icon1 stays null if anything throws before the bitmap is created; if a later step
		// throws, the bitmap is returned blank or partly drawn.
		Bitmap icon1 = null;
		try {
			//Create a bitmap of desired size
			Resources resources = getResources();
			// A square ARGB bitmap, with both sides taken from bottom_navigation_icon_width.
			icon1 = Bitmap.createBitmap(resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), Bitmap.Config.ARGB_8888);
			Iconify.IconValue iconName = IconManager.getINSTANCE().getFontAwesomeIconName(icon);

			IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconName) {
				@Override
				public void draw(Canvas canvas) {

					final TextPaint mPaintTextIcon = new TextPaint();

					Typeface typeface = Iconify.getTypeface(SlitteApp.getAppContext(), iconName != null ? iconName.formattedName() : null);

					mPaintTextIcon.setTypeface(typeface);
					mPaintTextIcon.setStyle(Paint.Style.FILL_AND_STROKE);
					mPaintTextIcon.setTextAlign(Paint.Align.CENTER);
					mPaintTextIcon.setUnderlineText(false);

					String value = String.valueOf(iconName.character());

					mPaintTextIcon.setColor(ColorManager.getINSTANCE().getBodyText());
					mPaintTextIcon.setAntiAlias(true);

					Rect size = new Rect();
					// The text size starts at the drawable's bound height so the glyph roughly
					// fills it.
					mPaintTextIcon.setTextSize(getBounds().height());
					mPaintTextIcon.getTextBounds(value, 0, 1, size);

					float measureText = mPaintTextIcon.measureText(value);
					int textBoundsWidth = size.width();

					// shrink the text if the glyph is wider than the bounds
					float ratio = 0;
					// If the glyph's right edge passes the height, the text size is scaled by
					// height/right and the glyph is measured again. For example, height 48 and
					// right 60 give a ratio of 0.8 and a size of 38, since 38.4 is truncated.
					if (size.right > getBounds().height()) {
						ratio = (float) getBounds().height() / size.right;
						mPaintTextIcon.setTextSize((int) (getBounds().height() * ratio));
						mPaintTextIcon.getTextBounds(value, 0, 1, size);
						measureText = mPaintTextIcon.measureText(value);
						textBoundsWidth = size.width();
					}

					Log.i("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", measureText, textBoundsWidth, size.right, getBounds().height(), ratio));
					// Computes the baseline that centres the glyph vertically: with bound height
					// 48, glyph height 30 and bottom 2, y = 30 + 9 - 2 = 37. Horizontal centring
					// comes from Align.CENTER at width / 2.
					float y = ((size.height() + (getBounds().height() - size.height()) / 2f) - size.bottom);
					canvas.drawText(value, getBounds().width() / 2f, y, mPaintTextIcon);
				}
			}.sizeRes(R.dimen.bottom_navigation_icon_width);

			// Drawing through a Canvas that wraps icon1 is what fills the returned bitmap.
			id.getCurrent().draw(new Canvas(icon1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon1;
	}

	/**
	 * Geht zurück zum Standard Tab, gelten für slitte
	 */
	void gotoHome() {
		// Runs the same selection path as a tab tap, typed FIRSTTAPP, then checks item 0, so the
		// menu must hold at least one item.
		onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false ));
		bottomNavigationView.getMenu().getItem(0).setChecked(true);

		// For 378 the site view slides out and any external URL open in the drawer is closed.
		if (locationID == 378 && vChaynsSite != null && rlChaynsContent != null) {
			vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
			closeExternalUrlInDrawer();
		}

	}

	private ImageView tbSettingsGear;
	private ImageView tbBurgerOpen;

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns everything read; an empty stream
	 * gives a zero-length array. The stream is not closed here.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}


	private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
		Response originalResponse;
		try {
			originalResponse = chain.proceed(chain.request());
			Response newResponse = originalResponse.newBuilder()
					.body(ResponseBody.create(originalResponse.body().contentType(), originalResponse.toString()))
					.build();
			return newResponse;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chain.proceed(chain.request());
	}

	private RelativeLayout rlChaynsContent;
	private RelativeLayout rlMainContent;
	/**
	 * Overlay that hideWebviewScreenshot slides out and then hides.
	 */
	private ImageView screenshot;
	private ImageView shadowBackground;
	private Animation chaynsSiteViewOutAnimation;
	/**
	 * Tapp IDs, of which setBottomNavigationItems reads only the last; it must be non-null when
	 * the full-menu branch runs.
	 */
	private ArrayList<Integer> lastTapps;


	/**
	 * Group whose first tapp fills slot 0 when locationID is 378.
	 */
	private int defaultGroupId;
	/**
	 * Tapp opened by gotoHome and stored as slot 0's condensed title in the 378 layout.
	 */
	private int firstTappId;

	/**
	 * Compared against 378 to choose between the two bottom navigation layouts.
	 */
	private int locationID;
	private View vChaynsSite;
	private BottomNavigationView bottomNavigationView;
}
