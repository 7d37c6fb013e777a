package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;

/**
 * A web page inside the app: the argument "articleUrl" under the header "headerTitle" (weather
 * news, plan & prepare, a headline's article, an in-app message's content).
 */
public class WeatherNewsFragment extends Fragment {

    public static WeatherNewsFragment newInstance() {
        return new WeatherNewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_news, container, false);
        Bundle bundle = getArguments();
        TextView header = view.findViewById(R.id.weather_news_header);
        header.setText(bundle.getString("headerTitle"));
        WebView webView = view.findViewById(R.id.weather_news_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("articleUrl"));
        return view;
    }
}
