/*
 * onCreate reads the intent once to settle type, categoryId and the title, then builds the screen
 * with SimpleScreen and asks StreamCatViewModel for the streams. The view model's LiveData feeds
 * showStreams, which creates a new adapter on every delivery. In search mode a text field filters
 * the current adapter as the user types. The typed text is kept in query, so a later delivery
 * applies the same filter again.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapter;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import java.util.ArrayList;

/**
 * Stream grid of one category ("model": a CategoryModel whose categoryType is the stream kind; id
 * "-1" is all categories, type "tv_archive" the catch-up channels, "playlist" the playlists), or,
 * with the search action and "type", a search over all streams of that kind.
 */
public class StreamWithCatActivity extends BaseActivity implements StreamAdapter.StreamActionListener {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private StreamAdapter adapter;
    private StreamCatViewModel viewModel;
    /**
     * Defaults used when the intent gives no type or category: movies from all categories.
     */
    private String type = "movie";
    private String categoryId = "-1";
    /**
     * The last search text. It outlives each adapter so showStreams can apply it to the next one.
     */
    private CharSequence query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Search mode is chosen only when the intent action equals AppSettings' search action.
        // Every other start is treated as category browsing.
        boolean search = AppSettings.INSTANCE.getSearchAction().equals(getIntent().getAction());
        // The search title stays unless a category model replaces it. With no model at all, a
        // browse screen also shows this title.
        CharSequence title = getString(R.string.search);
        if (search) {
            String extraType = getIntent().getStringExtra("type");
            if (extraType != null && !extraType.isEmpty()) {
                type = extraType;
            }
        } else {
            // A missing model leaves the defaults in place: movie streams of category -1.
            CategoryModel model = getIntent().getParcelableExtra("model");
            if (model != null) {
                if (model.getCategoryType() != null) {
                    type = model.getCategoryType();
                }
                if (model.getCategoryId() != null) {
                    categoryId = model.getCategoryId();
                }
                // A model with no name gives an empty title rather than the search title.
                title = model.getCategoryName() != null ? model.getCategoryName() : "";
            }
        }
        LinearLayout column = SimpleScreen.column(this, title);
        if (search) {
            EditText searchInput = new EditText(this);
            searchInput.setHint(R.string.search);
            searchInput.setSingleLine(true);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    query = s.toString();
                    // Text typed before the first delivery finds no adapter yet. query keeps it,
                    // and showStreams applies it once the adapter exists.
                    if (adapter != null) {
                        adapter.getFilter().filter(query);
                    }
                }
            });
            column.addView(searchInput);
        }
        emptyText = SimpleScreen.text(column, getString(R.string.please_wait));
        recyclerView = new RecyclerView(this);
        // Five columns on a TV device and three on other devices.
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppUtils.isTvDevice(this) ? 5 : 3));
        column.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        viewModel = new ViewModelProvider(this, new ViewModelFactory(new StreamRepository())).get(StreamCatViewModel.class);
        // With this activity as owner, deliveries follow its lifecycle. Each delivery, including
        // the reload from onPositionSelected, goes through showStreams.
        viewModel.getStreamDataList().observe(this, this::showStreams);
        viewModel.getStreamData(type, categoryId, type);
    }

    private void showStreams(ArrayList<StreamDataModel> streams) {
        ArrayList<StreamDataModel> list = streams != null ? streams : new ArrayList<>();
        // On the first delivery the text changes from please wait to no data found. It is shown
        // only while the list is empty.
        emptyText.setText(R.string.no_data_found);
        emptyText.setVisibility(list.isEmpty() ? TextView.VISIBLE : TextView.GONE);
        // A new adapter on every delivery drops the previous filter, so the filter is applied
        // again below from query.
        adapter = new StreamAdapter(list, this, type, categoryId, true, this);
        recyclerView.setAdapter(adapter);
        if (query.length() > 0) {
            adapter.getFilter().filter(query);
        }
    }

    @Override
    public void onStreamRemoved(StreamDataModel model) {
        // the options menu's "Add to playlist"
        PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(this, model, null);
    }

    @Override
    public void onCategoryChanged(String categoryId) {
    }

    @Override
    public void onPositionSelected(int position) {
        // 1: a stream was taken out of a playlist, so the grid is read again
        if (position != 0) {
            viewModel.getStreamData(type, categoryId, type);
        }
    }
}
