package rc;

import android.Manifest;

import permission.Permission;

/**
 * The permissions the app asks for.
 */
public final class PermissionConstants {

    public static Permission cameraPermission() {
        return new Permission(Manifest.permission.CAMERA, 23, Integer.MAX_VALUE);
    }

    public static Permission recordAudioPermission() {
        return new Permission(Manifest.permission.RECORD_AUDIO, 23, Integer.MAX_VALUE);
    }

    /**
     * Replaced by the media permissions from API 33.
     */
    public static Permission readStoragePermission() {
        return new Permission(Manifest.permission.READ_EXTERNAL_STORAGE, 23, 32);
    }

    /**
     * Without effect under scoped storage, from API 30.
     */
    public static Permission writeStoragePermission() {
        return new Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23, 29);
    }

    public static Permission readImagesPermission() {
        return new Permission(Manifest.permission.READ_MEDIA_IMAGES, 33, Integer.MAX_VALUE);
    }

    public static Permission readVideoPermission() {
        return new Permission(Manifest.permission.READ_MEDIA_VIDEO, 33, Integer.MAX_VALUE);
    }

    /**
     * Installing the downloaded update: a special permission from API 26.
     */
    public static Permission installPackagesPermission() {
        return new Permission(Manifest.permission.REQUEST_INSTALL_PACKAGES, 26, Integer.MAX_VALUE);
    }
}
