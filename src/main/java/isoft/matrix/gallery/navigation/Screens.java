/*
 * Every screen navigate can open; MainActivity maps each value to the fragment it adds.
 */
package isoft.matrix.gallery.navigation;

public enum Screens {
    GALLERY,
    imageViewer,
    PHOTO_VIEW,
    PHOTO_VIEWER,
    PHOTO_SCREEN,
    VIDEO_SCREEN,
    PRIVATE_VIDEO_VIEW,
    COPY_MOVE,
    SET_PASSWORD,
    CHANGE_PASSWORD,
    PRIVATE_PHOTOS,
    FORGOT_PASSWORD,
    MEMORY_DETAIL,
    MEMORY_IMAGE_VIEW,
    CLOUD_PHOTO,
    FAVOURITE_PREVIEW,
    FAVOURITES,
    CLOUD
}
