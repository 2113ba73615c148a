// Stand-in for the support library's AlertDialog (not served here): its Builder is the platform's.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * create() here returns the platform AlertDialog, unlike the support Builder, which returns
     * the support one.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
