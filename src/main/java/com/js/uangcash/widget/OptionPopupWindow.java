/*
 * Builds a full-width white popup around a single-choice ListView of the values. The row at
 * position starts checked and is scrolled into view. A tap sends that row's value, together with
 * the caller's type, through CustomInterface and then closes the popup.
 */
package com.js.uangcash.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** A picker over the given values, opened at the given position; the pick goes to setData. */
public class OptionPopupWindow extends PopupWindow {

    public interface CustomInterface {
        void setData(String value, int type);
    }

    public OptionPopupWindow(Context context, CustomInterface customInterface, List<String> values, int type, int position) {
        super(context);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, values));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(position, true);
        list.setSelection(position);
        // The type given to the constructor comes back unchanged, so one CustomInterface can serve
        // several pickers and tell their answers apart.
        list.setOnItemClickListener((parent, view, index, id) -> {
            customInterface.setData(values.get(index), type);
            dismiss();
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
