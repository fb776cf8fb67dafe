package com.ralsanor.Pojo;

/**
 * One home grid entry: icon and label.
 */
public class SimpleMenu {

    private int image;
    private String name;

    public SimpleMenu(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
