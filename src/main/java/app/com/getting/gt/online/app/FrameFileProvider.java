package app.com.getting.gt.online.app;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider for the second authority the screens name
 * (gd.com.getting.gt.gdappframe.android.fileprovider). The support library's FileProvider serves
 * one authority per declaration, so each authority has a provider of its own in the manifest.
 */
public class FrameFileProvider extends FileProvider {
}
