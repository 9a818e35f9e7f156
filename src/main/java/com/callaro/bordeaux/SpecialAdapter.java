/*
 * Binds list rows like SimpleAdapter does. When no row is passed in for reuse, it first inflates
 * R.layout.itemlistview, and the parent getView then binds the map values into that view.
 */
package com.callaro.bordeaux;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class SpecialAdapter extends SimpleAdapter {
    private LayoutInflater mInflater;
    private int[] colors = new int[]{R.color.gris_list, R.color.blanc};

    public SpecialAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        mInflater = LayoutInflater.from(context);

    }


    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Because a non-null view is passed on, the parent reuses it instead of inflating the
            // layout given to the constructor. A null parent means the row root's layout params
            // are not applied.
            convertView = mInflater.inflate(R.layout.itemlistview, null);
        }


        return super.getView(position, convertView, parent);
    }

}
