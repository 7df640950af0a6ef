/*
 * Feeds a list view with past finds, one row per Item showing its description and its find date as
 * day/month/year. The list can be swapped with setItemList.
 */
package com.evvivan.gofind.adaptors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.database.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PreviousFindAdaptor extends BaseAdapter {

    private static final String TAG = "evvivan_" + PreviousFindAdaptor.class.getSimpleName();

    private final Activity activity;

    /**
     * A single formatter is reused for every row; find dates are epoch milliseconds passed to
     * Date.
     */
    private final SimpleDateFormat formatter;

    private final Context context;

    private ArrayList<Item> itemList;

    public PreviousFindAdaptor(Activity activity, ArrayList<Item> itemList) {
        this.activity = activity;
        context = activity.getApplicationContext();
        formatter = new SimpleDateFormat("dd/MM/yyyy");

        this.itemList = itemList;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setItemList(ArrayList<Item> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view starts as null, so a fresh row is inflated on every call and convertView is not
        // used.
        View view = null;

        if (view == null) {
            Log.d(TAG, "inflating view");
            view = activity.getLayoutInflater().inflate(R.layout.past_find_item, parent, false);
        }

        Item item = itemList.get(position);

        TextView titleTextField = (TextView) view.findViewById(R.id.description);
        TextView dateTextField = (TextView) view.findViewById(R.id.date);

        titleTextField.setText(item.getDescription());

        dateTextField.setText(formatter.format(new Date(item.getFindDate())));

        return view;
    }
}
