package com.elnebex.blurimagebackground.utils;

import android.os.Environment;

public class AppUtils {

    /** Where the app saves its pictures, and where "My creations" lists them. */
    public static final String FOLDER_NAME = Environment.getExternalStorageDirectory().getPath()
            + "/Blur Image Background";
}
