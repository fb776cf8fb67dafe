/*
 * performClick replaces the stock dropdown with a dialog built afresh on each tap: it copies the
 * adapter's items as text, lists them through a filterable ArrayAdapter under a search box, and
 * maps a tapped row back to a Spinner position by its text.
 */
package com.ralsanor.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * A Spinner that opens a dialog to pick from: a search box above the list filters the items by
 * their text. setTitle and setPositiveButton give the dialog's title and its closing button.
 */
public class SearchableSpinner extends Spinner {

    private String title = "";
    private String positiveButton = "OK";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // Without an adapter there is nothing to list, so the stock Spinner behaviour runs
        // instead.
        if (adapter == null) return super.performClick();
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are shown by their String.valueOf text, which is also what the search and the
            // pick-back match on.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        // The adapter gets its own copy, so items stays the full list in adapter order for looking
        // picks up.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        EditText search = new EditText(getContext());
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's own filter keeps the items whose text, or a word of it, starts
                // with the typed text, ignoring case.
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        // indexOf takes the first equal text, so with items Pune, Mumbai, Pune a tap on either
        // Pune selects position 0.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The filtered list shows a subset, so the pick is found again in the full list.
                setSelection(items.indexOf(listAdapter.getItem(position)));
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true marks the click handled without calling super, so the stock dropdown
        // never opens.
        return true;
    }
}
