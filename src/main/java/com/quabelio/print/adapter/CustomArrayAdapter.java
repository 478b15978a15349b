/*
 * Shows an array of strings as list rows and highlights exactly one row, the one whose index was
 * passed to the constructor, with swapped text and background colors. getView inflates a row view
 * or reuses one, fills in its text and paints it as either selected or default.
 */
package com.quabelio.print.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quabelio.print.R;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private final int selectedTextColor;
    private final int defaultTextColor;
    private final int selectedBackColor;
    private final int defaultBackColor;
    private int choosePosition;

    /**
     * position is unboxed into choosePosition, so a null Integer throws NullPointerException here.
     * An index outside the item range just leaves every row in its default colors.
     */
    public CustomArrayAdapter(Context context, String[] items, Integer position) {
        super(context, 0, items);
        //选中字体颜色
        selectedTextColor = ContextCompat.getColor(context, R.color.color_FFFFFF);
        //默认字体颜色
        defaultTextColor = ContextCompat.getColor(context, R.color.text_getcode_true);
        //选中背景颜色
        selectedBackColor = ContextCompat.getColor(context, R.color.text_getcode_false);
        //默认背景颜色
        defaultBackColor = ContextCompat.getColor(context, R.color.color_FFFFFF);
        choosePosition=position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_layout, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.list_item_text);
        LinearLayout linearLayout = convertView.findViewById(R.id.list_item_ll);
        String item = getItem(position);
        textView.setText(item);

        // Both branches set both colors because a recycled convertView keeps the colors of the row
        // it last showed. With choosePosition 2, a view reused from row 2 for row 5 would
        // otherwise stay highlighted.
        if (choosePosition==position) {
            textView.setTextColor(selectedTextColor);
            linearLayout.setBackgroundColor(selectedBackColor);
        } else {
            textView.setTextColor(defaultTextColor);
            linearLayout.setBackgroundColor(defaultBackColor);
        }



        return convertView;
    }

}
