/*
 * Stand-in for the Android Image Cropper library's CropImageView, which no registry here serves:
 * only the Guidelines setting that MainActivity passes to CropImage.activity.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
