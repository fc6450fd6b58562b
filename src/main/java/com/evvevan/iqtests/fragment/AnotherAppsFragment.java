/*
 * Shows a list of other apps, each with an icon, two screenshots and a title, through a
 * SimpleAdapter. onCreate fills parallel arrays of drawable ids and titles. onActivityCreated
 * turns each index into a map keyed by the four key constants and binds those maps to the row
 * views. Tapping a row opens the store page for that app, but only when InternetConnect reports
 * the device is online. When it is offline, an offline message is shown instead.
 */
package com.evvevan.iqtests.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.tools.InternetConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnotherAppsFragment extends Fragment {
    /**
     * The four keys link each map entry to a row view: the from and to arrays below pair them by
     * position.
     */
    private final String ICON_IMAGE = "icon";
    private final String SCREEN_1_IMAGE = "screen1";
    private final String SCREEN_2_IMAGE = "screen2";
    private final String TITLE_TEXT = "title";


    private int[] mIcons;
    private int[] mScreen1;
    private int[] mScreen2;
    private String[] mTitleApp;
    private ListView mAnotherAppsListView;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Parallel arrays: index i of each describes the same app. mIcons decides how many rows
        // are built, so the other three arrays need at least as many entries.
        mIcons = new int[]{R.drawable.icon1};
        mScreen1 = new int[]{R.drawable.screen_shot1_1};
        mScreen2 = new int[]{R.drawable.screen_shot1_2};
        mTitleApp = new String[]{getString(R.string.mouse_visual_memory)};
     }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_another_apps, container, false);

        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up here instead of in onCreateView, which relies on getView being
        // non-null by this point.
        mAnotherAppsListView = (ListView) getView().findViewById(R.id.anotherAppsListView);
        mAnotherAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                if(InternetConnect.isOnline(mContext)) {
                    // Only position 0 has a case, so a tap on any other row does nothing even when
                    // online.
                    switch (position) {
                        case 0:
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.apps.boobom.mousememory"));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                mContext.startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                // Without an app that handles the market: scheme, a toast is shown
                                // instead of an exception.
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.there_is_no_app_store), Toast.LENGTH_SHORT).show();
                            }
                            break;
                     }
                }else {
                    InternetConnect.msgOffLine(mContext);
                }
            }
        });
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> m;
        for (int i = 0; i < mIcons.length; i++) {
            // A new map is made for each row; reusing one map would make every row show the last
            // app's values.
            m = new HashMap<String, Object>();
            m.put(ICON_IMAGE, mIcons[i]);
            m.put(SCREEN_1_IMAGE, mScreen1[i]);
            m.put(SCREEN_2_IMAGE, mScreen2[i]);
            m.put(TITLE_TEXT, mTitleApp[i]);

            data.add(m);

        }

        String[] from = { ICON_IMAGE, SCREEN_1_IMAGE, SCREEN_2_IMAGE, TITLE_TEXT };

        int[] to = { R.id.iconImageView, R.id.screen1ImageView, R.id.screen2ImageView, R.id.titleTextView  };

        // SimpleAdapter takes the from keys in order and sets each value on the view with the same
        // index in to, for example "icon" goes to iconImageView.
        SimpleAdapter sAdapter = new SimpleAdapter(mContext, data, R.layout.list_item_another_apps,
                from, to);

        // The adapter is set after the click listener is attached; both happen before the list is
        // first drawn.
        mAnotherAppsListView.setAdapter(sAdapter);

    }
}
