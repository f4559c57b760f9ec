/*
 * Builds a titleless dialog whose grid shows one cell per entry in ITEMS, with each cell's text
 * bound from the "ItemText" map value through a SimpleAdapter. Taps are reported through
 * setOnItemClickListener, and the position it passes follows the order of ITEMS.
 */
package com.lanvezo.vrcinema.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lanvezo.vrcinema.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Share-target picker: a grid of the platforms, each item a map with its "ItemText".
 */
public class ShareDialog extends Dialog {

    /**
     * The order here fixes each cell's position, so a click listener that maps positions to
     * platforms must change whenever this array does.
     */
    private static final String[] ITEMS = {"QQ", "QQ空间", "新浪微博", "微信好友", "微信朋友圈"};

    private GridView gridView;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before findViewById, or share_grid cannot be found and
        // gridView stays null.
        setContentView(R.layout.share_dialog);
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (String name : ITEMS) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemText", name);
            items.add(item);
        }
        gridView = (GridView) findViewById(R.id.share_grid);
        gridView.setAdapter(new SimpleAdapter(context, items, R.layout.share_item,
                new String[]{"ItemText"}, new int[]{R.id.share_item_text}));
    }

    /**
     * Valid only after the constructor has found the grid; a second call replaces the earlier
     * listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }
}
