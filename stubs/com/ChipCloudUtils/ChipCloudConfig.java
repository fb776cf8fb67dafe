// Stand-in for the ChipCloud library's config (fiskurgit ChipCloud is not on Maven Central):
// the four chip colours (single selection is the only mode), under each setter name the screens use.
package com.ChipCloudUtils;

/**
 * Builder whose setters each store one of four colour fields and return this for chaining; every
 * alias forwards to one of five base setters, and the mode argument is discarded.
 */
public class ChipCloudConfig {

    int checkedChipColor;
    int checkedTextColor;
    int uncheckedChipColor;
    int uncheckedTextColor;

    public ChipCloudConfig selectMode(ChipCloud.SelectMode mode) {
        return this;
    }

    public ChipCloudConfig checkedChipColor(int color) {
        checkedChipColor = color;
        return this;
    }

    public ChipCloudConfig checkedTextColor(int color) {
        checkedTextColor = color;
        return this;
    }

    public ChipCloudConfig uncheckedChipColor(int color) {
        uncheckedChipColor = color;
        return this;
    }

    public ChipCloudConfig uncheckedTextColor(int color) {
        uncheckedTextColor = color;
        return this;
    }

    public ChipCloudConfig setMode(ChipCloud.SelectMode mode) { return selectMode(mode); }

    public ChipCloudConfig setSelectedColor(int color) { return checkedChipColor(color); }

    public ChipCloudConfig setSelectedFontColor(int color) { return checkedTextColor(color); }

    public ChipCloudConfig setUnselectedColor(int color) { return uncheckedChipColor(color); }

    public ChipCloudConfig setUnselectedFontColor(int color) { return uncheckedTextColor(color); }

    public ChipCloudConfig withMode(ChipCloud.SelectMode mode) { return selectMode(mode); }

    public ChipCloudConfig withSelectedColor(int color) { return checkedChipColor(color); }

    public ChipCloudConfig withSelectedTextColor(int color) { return checkedTextColor(color); }

    public ChipCloudConfig withUnselectedColor(int color) { return uncheckedChipColor(color); }

    public ChipCloudConfig withUnselectedTextColor(int color) { return uncheckedTextColor(color); }
}
