/*
 * Loads the headlines feed off the main thread each time the view is created, then shows the
 * titles in a ListView. The single-thread executor fetches and parses the feed; the main-thread
 * handler hands the result to showHeadlines, which fills the adapter only while the fragment is
 * still added. A tap replaces the shared container with the article and adds the change to the
 * back stack. Coming back with Back recreates the view, so a new adapter is made and the feed is
 * fetched again.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ContentManager;
import com.belnotra.androidhurricanesapp.model.DataFeed;
import com.belnotra.androidhurricanesapp.model.NewsFeed;
import com.belnotra.androidhurricanesapp.model.SectionFeed;
import com.belnotra.androidhurricanesapp.presenter.Network;
import com.belnotra.androidhurricanesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The headlines feed (HurricanesConfiguration.getWeatherHeadlinesURL()) as a list of titles,
 * without its section rows; a headline opens its article in WeatherNewsFragment. An empty or
 * failed feed leaves the list empty.
 */
public class HeadlinesFragment extends Fragment {

    /**
     * Runs one fetch at a time. It is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The adapter must be changed on the main thread, so parsed results are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<DataFeed> headlinesAdapter;

    public static HeadlinesFragment newInstance() {
        return new HeadlinesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_headlines, container, false);
        // This resource-only adapter constructor needs the item layout's root to be a TextView;
        // super.getView fills in toString(), and the title then replaces it.
        headlinesAdapter = new ArrayAdapter<DataFeed>(requireContext(), R.layout.headline_list_item) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView titleView = (TextView) super.getView(position, convertView, parent);
                titleView.setText(getItem(position).getTitle());
                return titleView;
            }
        };
        ListView headlinesList = view.findViewById(R.id.headlines_list_view);
        headlinesList.setAdapter(headlinesAdapter);
        // The list has no header rows, so the clicked position indexes the adapter directly.
        headlinesList.setOnItemClickListener((parent, itemView, position, id) ->
                openArticle(headlinesAdapter.getItem(position)));

        String url = HurricanesConfiguration.getInstance().getWeatherHeadlinesURL();
        // The network read and the parsing both stay off the main thread.
        executor.execute(() -> {
            NewsFeed newsFeed = parseFeed(Network.getResponseAsString(url,
                    ContentManager.FeedRefreshType.NORMALREFRESH.ordinal()));
            // The result is posted even if the view is gone by now; showHeadlines guards this with
            // isAdded.
            handler.post(() -> showHeadlines(newsFeed));
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // shutdown lets a fetch already running finish but takes no new tasks. The late post then
        // finds the fragment detached.
        executor.shutdown();
        super.onDestroy();
    }

    private void showHeadlines(NewsFeed newsFeed) {
        if (isAdded() && Utils.checkFeed(newsFeed)) {
            Utils.ignoreSectionFeeds(newsFeed);
            headlinesAdapter.addAll(newsFeed.getItems());
        }
    }

    /**
     * The feed is {"items": [{"title", "url"}, ...]}; an item with "type": "section" is a section
     * row. Text that is not such JSON, or no text (Network's answer to a failure), gives null.
     */
    private static NewsFeed parseFeed(String response) {
        if (response == null) {
            return null;
        }
        try {
            // getJSONArray throws when "items" is missing, so such text also gives a null feed.
            JSONArray jsonItems = new JSONObject(response).getJSONArray("items");
            List<DataFeed> items = new ArrayList<>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                // optString returns "" for a missing key, so an item without "type" becomes a
                // plain DataFeed. Likewise {"title":"A"} gets the url "".
                DataFeed item = "section".equals(jsonItem.optString("type")) ? new SectionFeed() : new DataFeed();
                item.setTitle(jsonItem.optString("title"));
                item.setUrl(jsonItem.optString("url"));
                items.add(item);
            }
            NewsFeed newsFeed = new NewsFeed();
            newsFeed.setItems(items);
            return newsFeed;
        } catch (JSONException e) {
            return null;
        }
    }

    private void openArticle(DataFeed headline) {
        Bundle bundle = new Bundle();
        // WeatherNewsFragment reads the article URL and its header title from these two keys.
        bundle.putString("articleUrl", headline.getUrl());
        bundle.putString("headerTitle", Constants.HEADLINES);
        WeatherNewsFragment fragment = WeatherNewsFragment.newInstance();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // The article replaces the whole shared container, so this fragment's view is destroyed.
        // Back restores it through the back-stack entry.
        transaction.replace(R.id.layout_container, fragment, Constants.HEADLINES);
        transaction.addToBackStack(null);
        // Allowing state loss lets a tap made after the activity saved its state still navigate;
        // the transaction may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
