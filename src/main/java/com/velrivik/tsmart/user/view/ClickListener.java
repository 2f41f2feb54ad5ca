/*
 * Receives the two photo-source choices; PhotoSelectDialog calls one per tapped option.
 */
package com.velrivik.tsmart.user.view;

public interface ClickListener {
    void onTakePhotoClick();

    void onChoosePhotoClick();
}
