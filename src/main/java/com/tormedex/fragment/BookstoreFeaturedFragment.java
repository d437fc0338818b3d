/*
 * Shows the featured web page under a strip of the user's channels, with an editor that moves
 * channels between two grids. initView builds the views and the adapters, initData starts the page
 * load and fetches the category list in the background, and setChannels splits that list by the
 * saved choice, which moveChannel writes back after each tap. The strip and the my-channels grid
 * share one adapter, so an edit shows in both at once. pageLoaded ties loadPage, freeWebviewMemory
 * and initShareAfterTabChanged together, so the page loads once per stay on the tab.
 */
package com.tormedex.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.activity.MonthlyPayCategoryActivity;
import com.tormedex.adapter.ChannelAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ChannelTypeResBeanInfo;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.net.ServerUrls;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 精选: the featured web page under a strip of the user's channels (categories) and 包月. 频道 opens the channel
 * editor: a tap moves a channel between 我的频道 and 更多频道; the choice is kept in "featured.channels".
 */
public class BookstoreFeaturedFragment extends BaseFragment {
    /**
     * Preference key of the comma-separated ids of the user's channels; in this class only
     * moveChannel writes it.
     */
    private static final String CHANNELS_KEY = "featured.channels";
    private WebView webView;
    private View channelEditView, editButton, monthlyButton;
    private GridView channelStrip, myChannelGrid, moreChannelGrid;
    private ChannelAdapter myChannels, moreChannels;
    /**
     * True from the moment loadPage asks for the page until freeWebviewMemory drops it.
     */
    private boolean pageLoaded;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.ac_bookstore_featured, null);
        webView = (WebView) v.findViewById(R.id.webview_featured);
        // Setting a WebViewClient keeps the links the page follows inside this web view instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        channelEditView = v.findViewById(R.id.layout_channel_edit);
        editButton = v.findViewById(R.id.button_channel_edit);
        monthlyButton = v.findViewById(R.id.button_monthly);
        channelStrip = (GridView) v.findViewById(R.id.gridview_channel);
        myChannelGrid = (GridView) v.findViewById(R.id.gridview_my_channel);
        moreChannelGrid = (GridView) v.findViewById(R.id.gridview_more_channel);
        // Both adapters start empty; setChannels fills them once the categories arrive.
        myChannels = new ChannelAdapter(activity, new ArrayList());
        moreChannels = new ChannelAdapter(activity, new ArrayList());
        // channelStrip and myChannelGrid get the same adapter, so notifying myChannels redraws
        // both.
        channelStrip.setAdapter(myChannels);
        myChannelGrid.setAdapter(myChannels);
        moreChannelGrid.setAdapter(moreChannels);
        return v;
    }

    @Override
    protected void initData() {
        // The page load does not wait for the category request; both proceed at once.
        loadPage();
        // No dialog and no progress view are given, so the fetch runs without a loading indicator.
        new AsyncLoadTask<Void, Void, ClassificationTypeResBeanInfoNew>(activity, false, false) {
            @Override
            protected ClassificationTypeResBeanInfoNew doInBackground(Void... params) {
                // A failure is logged and ends as a null result, which leaves both channel lists
                // empty.
                try {
                    return BookInfoRequester.getInstance(activity).getClassificationTypeInfo();
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ClassificationTypeResBeanInfoNew result) {
                // super runs first, as AsyncLoadTask needs; the lists change only when the status
                // is "0" and a type list came back.
                super.onPostExecute(result);
                if (result != null && result.getPublicBean() != null && "0".equals(result.getPublicBean().getStatus()) && result.typeList != null) {
                    setChannels(result.typeList);
                }
            }
        }.executeNew();
    }

    /** Each category is a channel; the saved ones (at first the first four) are the user's. */
    final void setChannels(List<ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew> types) {
        // Example: with "3,7" saved and types 1, 3, 5, 7 from the server, 3 and 7 become my
        // channels and 1 and 5 more channels, in the server's order, not the saved one.
        String saved = SettingsUtils.getInstance(activity).getString(CHANNELS_KEY, null);
        List<String> mine = saved == null ? null : Arrays.asList(saved.split(","));
        // Both lists are cleared first, so a second call replaces the channels instead of adding
        // to them.
        myChannels.channels.clear();
        moreChannels.channels.clear();
        for (ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew type : types) {
            ChannelTypeResBeanInfo.Channel channel = new ChannelTypeResBeanInfo.Channel();
            channel.channelTypeId = type.id;
            channel.channelTypeName = type.typeName;
            // With nothing saved, the size test rises as channels are added, so it takes the first
            // four types; with six types, the other two go to more channels.
            boolean subscribed = mine == null ? myChannels.channels.size() < 4 : mine.contains(type.id);
            (subscribed ? myChannels : moreChannels).channels.add(channel);
        }
        myChannels.notifyDataSetChanged();
        moreChannels.notifyDataSetChanged();
    }

    /** Moves the channel at position from one list to the other and keeps the user's list. */
    final void moveChannel(ChannelAdapter from, ChannelAdapter to, int position) {
        // The channel is read before the removal, after which position may point at another
        // channel.
        ChannelTypeResBeanInfo.Channel channel = from.getChannel(position);
        from.setSelectedPosition(position);
        from.removeSelected();
        to.addChannel(channel);
        // The ids are built after the move, from the my-channels list, so the saved value matches
        // the editor's list and its order.
        StringBuilder ids = new StringBuilder();
        for (Object c : myChannels.channels) {
            // A comma goes before every id but the first.
            ids.append(ids.length() > 0 ? "," : "").append(((ChannelTypeResBeanInfo.Channel) c).channelTypeId);
        }
        SettingsUtils.getInstance(activity).putString(CHANNELS_KEY, ids.toString());
    }

    @Override
    protected void setListener() {
        channelStrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The strip's adapter is myChannels, so position indexes that list.
                ChannelTypeResBeanInfo.Channel channel = myChannels.getChannel(position);
                BookstoreClassifyActivity.launch(activity, BookstoreClassifyActivity.CATEGORY_TYPE, channel.channelTypeId, channel.channelTypeName);
            }
        });
        myChannelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap in my channels sends the channel to more channels, and a tap there sends
                // it back below; each tap saves the choice.
                moveChannel(myChannels, moreChannels, position);
            }
        });
        moreChannelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveChannel(moreChannels, myChannels, position);
            }
        });
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MonthlyPayCategoryActivity.class));
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the editor; menuCanDrugRight reads this same visibility.
                channelEditView.setVisibility(channelEditView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void loadPage() {
        // The flag stops a second load of a page that is already there.
        if (!pageLoaded) {
            pageLoaded = true;
            webView.loadUrl(ServerUrls.getAdvertUrl());
        }
    }

    /** The menu may be dragged right unless the channel editor is open. */
    @Override
    public boolean menuCanDrugRight() {
        // Before initView runs there is no editor, and dragging is allowed.
        return channelEditView == null || channelEditView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onShow() {
        // Reports the page show under this page's fixed key.
        ActivityStatistics.onPageShow(activity, "c302");
    }

    /** Drops the page while another tab shows; initShareAfterTabChanged loads it again. */
    public void freeWebviewMemory() {
        // Only a loaded page is dropped; clearing pageLoaded lets the next loadPage fetch it
        // again.
        if (webView != null && pageLoaded) {
            pageLoaded = false;
            webView.stopLoading();
            webView.loadUrl("about:blank");
            // false clears the in-memory cache only and keeps the cache files on disk.
            webView.clearCache(false);
        }
    }

    /** Back on this tab: the page is loaded again if it was dropped. */
    public void initShareAfterTabChanged() {
        if (webView != null) {
            loadPage();
        }
    }

    /** Closes the channel editor. */
    public void hintChannelView() {
        if (channelEditView != null) {
            channelEditView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the web view's resources together with the fragment's view.
        webView.destroy();
    }
}
