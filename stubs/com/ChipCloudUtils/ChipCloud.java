// Stand-in for the ChipCloud library (fiskurgit ChipCloud is not on Maven Central): adds one
// toggle chip per label to the given layout, coloured from the config, and tells the listener
// (index, selected, userAction) when a chip changes. The screens use single mode only: selecting a
// chip clears the one selected before (reported with userAction false).
package com.ChipCloudUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class ChipCloud {

    /**
     * This stub has single mode only, and toggle always clears the other selected chip whatever
     * the config says; the ChipCloud library also offers multi, mandatory and none modes, chosen
     * through its config.
     */
    public enum SelectMode { single }

    /** The mode names under the other name the screens use. */
    public static final class ChipMode {
        public static final SelectMode single = SelectMode.single;
    }

    private final Context context;
    private final FlexboxLayout layout;
    private final ChipCloudConfig config;
    private final List<TextView> chips = new ArrayList<>();
    private ChipListener listener;

    public ChipCloud(Context context, FlexboxLayout layout, ChipCloudConfig config) {
        this.context = context;
        this.layout = layout;
        this.config = config;
    }

    public void addChips(String[] labels) {
        for (String label : labels) {
            addChip(label);
        }
    }

    public void setChipLabels(String[] labels) { addChips(labels); }

    public void setLabels(String[] labels) { addChips(labels); }

    public void setListener(ChipListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(ChipSelectionListener listener) { setListener(listener); }

    private void addChip(String label) {
        final int index = chips.size();
        float density = context.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(context);
        chip.setText(label);
        int padH = (int) (12 * density), padV = (int) (6 * density);
        chip.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * density);
        chip.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * density);
        params.setMargins(margin, margin, margin, margin);
        chip.setClickable(true);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(index);
            }
        });
        chips.add(chip);
        paint(chip, false);
        layout.addView(chip, params);
    }

    private void toggle(int index) {
        TextView chip = chips.get(index);
        boolean selected = !chip.isSelected();
        if (selected) {
            for (int i = 0; i < chips.size(); i++) {
                if (i != index && chips.get(i).isSelected()) {
                    paint(chips.get(i), false);
                    if (listener != null) listener.chipCheckedChange(i, false, false);
                }
            }
        }
        paint(chip, selected);
        if (listener != null) listener.chipCheckedChange(index, selected, true);
    }

    private void paint(TextView chip, boolean selected) {
        chip.setSelected(selected);
        ((GradientDrawable) chip.getBackground())
                .setColor(selected ? config.checkedChipColor : config.uncheckedChipColor);
        chip.setTextColor(selected ? config.checkedTextColor : config.uncheckedTextColor);
    }
}
