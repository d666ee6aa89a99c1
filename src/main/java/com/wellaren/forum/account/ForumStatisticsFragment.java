/*
 * Loads forum statistics for one module and shows them as label/value rows in a themed card. When
 * the activity is created, the fragment reads the module id from its arguments, looks up the
 * account, hides both the card and the empty-state text, and starts a background load. The refresh
 * menu item and a result with request code 111 start the load again. The task fetches off the main
 * thread, then builds one row per non-null count and fills or replaces the card, or else shows the
 * empty view and any service message. The progress bar is shown before each load and faded out
 * after it.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValue;
import com.wellaren.data.model.Account;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.response.ServiceResponse;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.travel.and.fun.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext appContext;
	/**
	 * Set from the "ARG_MODULE_ID" argument in onActivityCreated and read by the load task while
	 * it fetches.
	 */
	protected long moduleId;
	/**
	 * Looked up once per activity creation; fetchStatistics reads its forumConfig, so it must be
	 * non-null before a load runs.
	 */
	private Account account;

	/**
	 * Latest load task: the refresh item starts a new one only when none exists or this one has
	 * finished, while onActivityResult replaces it without that check.
	 */
	private StatisticsLoadTask loadTask;

	/**
	 * These two views are found through the activity and kept in opposite visibility by
	 * onPostExecute once a load completes.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;

	public ForumStatisticsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
		this.setHasOptionsMenu(true);
		// Set here rather than later because onCreateView already reads the theme from it.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value gets the light
		// one.
		if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = this.getArguments();
		// getArguments() must be non-null here; a missing key makes getLong return 0.
		this.moduleId = args.getLong("ARG_MODULE_ID");
		this.account = appContext.forumManager.getAccount(this.moduleId);

		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views start hidden, so neither shows until the first load finishes.
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			// An unparsable colour string throws here; it is logged and the item keeps the icon
			// from the menu resource.
			int color = Color.parseColor(appContext.config.theme.ActionBarBgColor);
			if (ColorUtils.contrastColor(color) == Color.WHITE) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
					loadTask = new StatisticsLoadTask();
					loadTask.execute();
				}
				break;
		}

		// The superclass result is returned for every item, the refresh item included.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with request code 111 triggers a reload, whatever the result code.
		if (requestCode == 111) {
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	private final class StatisticsLoadTask extends BackgroundTask {

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is null when fetchStatistics caught an exception.
			ServiceResponse<ForumStatistics> statisticsData = (ServiceResponse<ForumStatistics>) result;

			// The fragment may have been detached while the fetch ran, and getString or
			// getActivity would then fail.
			if (!isAdded()) {
				return;
			}

			if (statisticsData != null && statisticsData.success && statisticsData.data != null) {
				// The default DecimalFormat uses locale grouping; for example 12345 becomes
				// "12,345" in an English locale.
				DecimalFormat df = new DecimalFormat();

				// Generate a list
				List<LabelValue> list = new ArrayList<LabelValue>();
				// Rows appear in this fixed order and only for non-null counts; a response holding
				// just totalPosts and totalOnline yields two rows.
				if (statisticsData.data.totalThreads != null) {
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_threads);
					item.value = df.format(statisticsData.data.totalThreads);
					list.add(item);
				}
				if (statisticsData.data.totalPosts != null) {
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_posts);
					item.value = df.format(statisticsData.data.totalPosts);
					list.add(item);
				}
				if (statisticsData.data.totalMembers != null) {
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_members);
					item.value = df.format(statisticsData.data.totalMembers);
					list.add(item);
				}
				if (statisticsData.data.activeMembers != null) {
					LabelValue item = new LabelValue();
					item.label = getString(R.string.active_members);
					item.value = df.format(statisticsData.data.activeMembers);
					list.add(item);
				}
				if (statisticsData.data.totalOnline != null) {
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_online);
					item.value = df.format(statisticsData.data.totalOnline);
					list.add(item);
				}
				if (statisticsData.data.guestOnline != null) {
					LabelValue item = new LabelValue();
					item.label = getString(R.string.guest_online);
					item.value = df.format(statisticsData.data.guestOnline);
					list.add(item);
				}

				// A successful response with no counts is treated like an empty result, and no
				// toast is shown.
				if (list.size() > 0) {
					StatisticsCard myCard = new StatisticsCard(appContext);
					// c() iterates items to build the rows, so items is assigned before anything
					// else is done with the card.
					myCard.items = list;
					myCard.w();

					// The first successful load attaches the card; later loads hand the new card
					// to the existing view.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(myCard);
					} else {
						// need update
						statisticsCard.a(myCard);
					}

					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure a toast appears only when the service sent a non-empty message.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				if (statisticsData != null && statisticsData.message != null && statisticsData.message.length() > 0) {
					Toast.makeText(getActivity(), statisticsData.message, Toast.LENGTH_LONG).show();
				}
			}

			try {
				// The view can already be gone when the task ends; the listener hides the bar once
				// the fade finishes.
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);

					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new ProgressFadeListener(progress));
					progress.startAnimation(anim);
				}
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView() may be null here; the resulting exception is logged and the load still
				// proceeds.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// Returns the fetch result, which onPostExecute casts back to a ServiceResponse.
			return fetchStatistics();
		}

		private ServiceResponse<ForumStatistics> fetchStatistics() {
			ServiceResponse<ForumStatistics> statisticsData = null;
			try {
				// The forum config is loaded first when missing, so the statistics request always
				// follows it. Any exception is logged and yields a null result.
				if (account.forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}

				statisticsData = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}

			return statisticsData;
		}
	}

	/**
	 * Card whose rows come from items, with the theme choosing the row layout.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		List<LabelValue> items;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// The header title is the statistics string; imageUrl is not set here, so the header
			// hides its icon.
			HeaderInfoCard headerCard = new HeaderInfoCard(v);
			headerCard.A = getString(R.string.statistics);
			return headerCard;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		public int d() {
			// Same "DARK" test as onCreateView, so the rows match the page theme.
			if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Rows are rebuilt on each call, one per LabelValue, all with the same list icon.
			rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			for (LabelValue item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView subTitleView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) cardRow;
			labelView.setText(row.label);

			// Long values are cut: a 25-character value shows its first 19 characters plus "...",
			// 22 in all, while values of 20 characters or fewer show whole; clicking the row still
			// toasts the full value.
			if (row.value.length() > 20) {
				subTitleView.setText(row.value.substring(0, 19) + "...");
			} else {
				subTitleView.setText(row.value);
			}

			iconView.setImageResource(row.iconRes);
			// A fixed tint with alpha 200 is applied in both themes.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public int iconRes;
			public String label;
			public String value;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// Clicking a row shows its full, untruncated value in a long toast via the
				// application context.
				this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow) {
						StatisticsRow row = (StatisticsRow) cardRow;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public final class HeaderInfoCard extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public HeaderInfoCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView avatarImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatarImageView != null) {
						// A null or empty URL hides the icon; otherwise a controller is built that
						// reuses the old one, and any failure is logged and the icon left as it
						// was.
						if (TextUtils.isEmpty(this.imageUrl)) {
							avatarImageView.setVisibility(View.GONE);
						} else {
							try {
								com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
								        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.imageUrl)).a())
								        .a(false)
								        .a(avatarImageView.getController());
								avatarImageView.setController(controllerBuilder.c());
							} catch (Exception ex) {
								ExceptionLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						// The title text is A, which a() sets to the statistics string; its colour
						// follows the same theme test.
						title.setText(this.A);

						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the progress bar to GONE when the fade-out ends, so after each load the bar is hidden
	 * rather than only faded.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
