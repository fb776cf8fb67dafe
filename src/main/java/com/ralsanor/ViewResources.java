package com.ralsanor;

/** Styleable arrays read by the app's custom views; the same arrays as R.styleable. */
public class ViewResources {

    public static class Styleable {
        public static final int[] CarouselPicker = com.ralsanor.R.styleable.CarouselPicker;
    }
}
