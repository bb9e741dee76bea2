/*
 * Loads one forum module's statistics in the background and shows them as a themed card with one
 * row per available count, or an empty view when nothing can be shown. After the activity is
 * created, the fragment reads the module id, fetches that module's session, hides the card and the
 * empty view, and starts a StatisticsLoadTask. The task fetches the forum configuration if the
 * session lacks it, then requests the statistics. Back on the UI thread it turns the non-null
 * counts into label/value pairs, builds a StatisticsCard from them, and fades out the progress
 * bar. The refresh menu item and activity request code 111 both start a new task, stored in
 * statisticsTask.
 */
package com.wellaren.forum;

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
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.forum.ForumResult;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.prestonplayz.hkhf.minecraft.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate from the activity's application context; every theme, repository and toast
     * lookup below goes through it.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated, and used for both the session
     * lookup and every repository request.
     */
    protected long moduleId;

    private TextView emptyView;
    private CardViewNative statisticsCard;
    /**
     * The most recently started load; the refresh item reads its status to avoid starting a second
     * load while one is running.
     */
    private StatisticsLoadTask statisticsTask;
    /**
     * Session of this module; the background task reads its config field to decide whether the
     * configuration must be loaded first.
     */
    private ForumSession forumData;

    /**
     * Card whose rows come from items, which must be assigned before the rows are built because
     * c() iterates over it directly.
     */
    public final class StatisticsCard extends a_2 {
        List<LabelValue> items;
        private List<c> rows;

        /**
         * One statistic row; value holds the full formatted text, while the list only shows a
         * shortened form when it is long.
         */
        public final class StatisticsRow extends a_3 {
            public int iconRes;
            public String label;
            public String value;

            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                // The callback registered here shows the row's untruncated value as a long toast
                // when it is invoked with this row.
                a(new d() {
                    @Override
                    public final void a(c row) {
                        Toast.makeText(ForumStatisticsFragment.this.appContext, ((StatisticsRow) row).value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // No thumbnail URL is assigned to this header, so its bind step hides the header image
            // and only the title is shown.
            StatisticsCardHeader header = new StatisticsCardHeader(m());
            header.a(ForumStatisticsFragment.this.getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c> c() {
            // Each call rebuilds the row list from scratch, one row per item in the same order,
            // all with the same list icon.
            this.rows = new ArrayList<>();
            for (LabelValue stat : this.items) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = stat.label;
                row.value = stat.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                this.rows.add(row);
            }
            return this.rows;
        }

        @Override
        public final View a(c row, View view) {
            // Binds one row to a view inflated from the layout chosen in d(); that layout must
            // contain row_label, row_value and the icon id.
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            StatisticsRow statisticsRow = (StatisticsRow) row;
            rowLabel.setText(statisticsRow.label);
            // Shorten long values so they fit into the row
            if (statisticsRow.value.length() > 20) {
                // For example, a 25-character value shows its first 19 characters followed by
                // "...", while a value of exactly 20 characters is shown whole.
                rowValue.setText(statisticsRow.value.substring(0, 19) + "...");
            } else {
                rowValue.setText(statisticsRow.value);
            }
            icon.setImageResource(statisticsRow.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            // Any theme value other than exactly "DARK" falls through to the light layout.
            if (ForumStatisticsFragment.this.appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            return R.layout.forum_statistics_cardwithlist_item_light;
        }

        public final class StatisticsCardHeader extends i {
            public String thumbnailUrl;

            public StatisticsCardHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // Each child view is optional; a header layout missing the image or the title
                // simply skips that part.
                if (view != null) {
                    SimpleDraweeView cardThumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (cardThumbnail != null) {
                        if (TextUtils.isEmpty(this.thumbnailUrl)) {
                            // With no thumbnail URL, the image takes no space in the header.
                            cardThumbnail.setVisibility(View.GONE);
                        } else {
                            try {
                                // Builds a Fresco controller for the URL, with tap-to-retry off,
                                // and passes the view's current controller as the old one; a parse
                                // or build failure is only logged.
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.thumbnailUrl)).build());
                                builder.setTapToRetryEnabled(false);
                                cardThumbnail.setController(builder.setOldController(cardThumbnail.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(this.A);
                        // The title colour follows the same "DARK" check as the layouts, so the
                        // title stays readable on either background.
                        if (ForumStatisticsFragment.this.appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(ForumStatisticsFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(ForumStatisticsFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the progress bar only once the fade-out finishes, so the fade plays before the bar
     * leaves the layout.
     */
    final class HideAnimationListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideAnimationListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Each instance runs a single load; refresh and activity results create a fresh instance
     * rather than reusing one.
     */
    private final class StatisticsLoadTask extends BaseAsyncTask {
        private StatisticsLoadTask() {
        }

        /**
         * Any exception from either repository call is logged and turned into null, which
         * onPostExecute handles the same way as a failed result.
         */
        private ForumResult<ForumStatistics> loadStatistics() {
            try {
                // The forum configuration has to be loaded before statistics can be requested
                if (ForumStatisticsFragment.this.forumData.config == null) {
                    ForumStatisticsFragment.this.appContext.forumRepository.loadConfig(ForumStatisticsFragment.this.moduleId);
                }
                // Runs after the optional config load, so the statistics request can rely on the
                // configuration being present.
                return ForumStatisticsFragment.this.appContext.forumRepository.getStatistics(ForumStatisticsFragment.this.moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            ForumResult<ForumStatistics> loadResult = (ForumResult) result;
            StatisticsCard statisticsCardContent;
            // Results that arrive after the fragment is detached are dropped, since getString and
            // getActivity need an attached fragment.
            if (ForumStatisticsFragment.this.isAdded()) {
                // A null result, a failure flag or missing data all lead to the empty view; a
                // toast follows only when the result carries a non-empty message.
                if (loadResult == null || !loadResult.success || loadResult.data == null) {
                    ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                    ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
                    if (!(loadResult == null || loadResult.message == null || loadResult.message.length() <= 0)) {
                        Toast.makeText(ForumStatisticsFragment.this.getActivity(), loadResult.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // DecimalFormat uses the default locale's pattern, so a count of 12345 shows
                    // as "12,345" in a US locale.
                    DecimalFormat formatter = new DecimalFormat();
                    List<LabelValue> statistics = new ArrayList<>();
                    // Each of the six counts becomes a row only when non-null, in a fixed order:
                    // threads, posts, members, active members, total online, guests. A zero count
                    // still gets a row.
                    if (loadResult.data.totalThreads != null) {
                        LabelValue stat = new LabelValue();
                        stat.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
                        stat.value = formatter.format(loadResult.data.totalThreads);
                        statistics.add(stat);
                    }
                    if (loadResult.data.totalPosts != null) {
                        LabelValue stat = new LabelValue();
                        stat.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
                        stat.value = formatter.format(loadResult.data.totalPosts);
                        statistics.add(stat);
                    }
                    if (loadResult.data.totalMembers != null) {
                        LabelValue stat = new LabelValue();
                        stat.label = ForumStatisticsFragment.this.getString(R.string.total_members);
                        stat.value = formatter.format(loadResult.data.totalMembers);
                        statistics.add(stat);
                    }
                    if (loadResult.data.activeMembers != null) {
                        LabelValue stat = new LabelValue();
                        stat.label = ForumStatisticsFragment.this.getString(R.string.active_members);
                        stat.value = formatter.format(loadResult.data.activeMembers);
                        statistics.add(stat);
                    }
                    if (loadResult.data.totalOnline != null) {
                        LabelValue stat = new LabelValue();
                        stat.label = ForumStatisticsFragment.this.getString(R.string.total_online);
                        stat.value = formatter.format(loadResult.data.totalOnline);
                        statistics.add(stat);
                    }
                    if (loadResult.data.guestOnline != null) {
                        LabelValue stat = new LabelValue();
                        stat.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
                        stat.value = formatter.format(loadResult.data.guestOnline);
                        statistics.add(stat);
                    }
                    // When all six counts are null, the response counts as empty and the empty
                    // view is shown instead of a blank card.
                    if (statistics.size() > 0) {
                        statisticsCardContent = new StatisticsCard(ForumStatisticsFragment.this.appContext);
                        statisticsCardContent.items = statistics;
                        statisticsCardContent.A();
                        // The first successful load attaches the card with setCard; once a card is
                        // present, later loads hand the new card to the view's a method instead.
                        if (ForumStatisticsFragment.this.statisticsCard.getCard() == null) {
                            ForumStatisticsFragment.this.statisticsCard.setCard(statisticsCardContent);
                        } else {
                            ForumStatisticsFragment.this.statisticsCard.a(statisticsCardContent);
                        }
                        ForumStatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
                        ForumStatisticsFragment.this.emptyView.setVisibility(View.GONE);
                    } else {
                        ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                        ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Fade out the progress indicator
                try {
                    // The fade runs after both the success and the failure branch, but only while
                    // the fragment still has a view; any error here is logged.
                    if (ForumStatisticsFragment.this.getView() != null) {
                        ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new HideAnimationListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Cancelling leaves the UI untouched, so a progress bar shown in onPreExecute stays
         * visible.
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            // Shows the progress bar before the background work starts; if the fragment has no
            // view yet, the resulting exception is logged and loading goes on.
            try {
                ((ProgressBar) ForumStatisticsFragment.this.getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before onCreateView, which reads the theme through appContext.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, using the dark or the light layout according to the same
        // "DARK" theme check as the card.
        if (this.appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments bundle is required; if the key is absent, getLong yields 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.forumData = this.appContext.forumRepository.getSession(this.moduleId);
        // Both views are looked up in the activity's view hierarchy and stay hidden until the
        // first load decides which one to show.
        this.statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        this.statisticsCard.setVisibility(View.GONE);
        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        this.statisticsTask = new StatisticsLoadTask();
        this.statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            // Pick the icon variant that contrasts with the action bar
            if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
                refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only reload when no load is in progress
                if (this.statisticsTask == null || this.statisticsTask.status == BaseAsyncTask.Status.FINISHED) {
                    // A tap while a load is running does nothing; in both cases control falls
                    // through to the superclass result.
                    this.statisticsTask = new StatisticsLoadTask();
                    this.statisticsTask.execute();
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // Reloads without the status check that the refresh item uses; any other request
                // code is ignored.
                this.statisticsTask = new StatisticsLoadTask();
                this.statisticsTask.execute();
                return;
            default:
                return;
        }
    }
}
