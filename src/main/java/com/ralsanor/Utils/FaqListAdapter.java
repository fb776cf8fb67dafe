/*
 * Serves the FAQ to an ExpandableListView from two string arrays read once in the constructor,
 * pairing each question with the answer at the same index. Group rows and child rows both go
 * through textRow, which reuses the recycled row or inflates a one-line platform layout and then
 * sets its text1 view.
 */
package com.ralsanor.Utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralsanor.R;

/** FAQ entries: each question is a group whose one child is its answer (string arrays faq_questions, faq_answers). */
public class FaqListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final String[] questions;
    /**
     * Must hold at least as many entries as questions, because getChild and getChildView index it
     * by group position.
     */
    private final String[] answers;

    public FaqListAdapter(Activity activity) {
        this.activity = activity;
        questions = activity.getResources().getStringArray(R.array.faq_questions);
        answers = activity.getResources().getStringArray(R.array.faq_answers);
    }

    @Override
    public int getGroupCount() {
        return questions.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this id is 0, and positions in fixed arrays are what let
        // hasStableIds report true.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_expandable_list_item_1, questions[groupPosition], convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_list_item_1, answers[groupPosition], convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers cannot be selected; tapping a question still expands or collapses its group.
        return false;
    }

    private View textRow(int layout, String text, View convertView, ViewGroup parent) {
        // Both platform layouts contain a text1 TextView, so a recycled row only needs its text
        // replaced.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
        return row;
    }
}
