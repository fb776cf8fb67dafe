// Stand-in for the ChipCloud library's chip listener under the names the screens override
// (onChipChanged, onChipSelectionChanged, onChipSelected): a call runs down the chain to the one
// a screen overrides.
package com.ChipCloudUtils;

public interface ChipSelectionListener extends ChipListener {

    @Override
    default void chipCheckedChange(int index, boolean selected, boolean userAction) {
        onChipChanged(index, selected, userAction);
    }

    default void onChipChanged(int index, boolean selected, boolean userAction) {
        onChipSelectionChanged(index, selected, userAction);
    }

    default void onChipSelectionChanged(int index, boolean selected, boolean userAction) {
        onChipSelected(index, selected, userAction);
    }

    default void onChipSelected(int index, boolean selected, boolean userAction) {
    }
}
