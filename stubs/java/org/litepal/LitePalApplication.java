// Stand-in for the LitePal library's application class, written for this project (no registry
// serves LitePal). It only keeps the application Context for the SQLite code in org.litepal.crud.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static volatile Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext() != null ? getApplicationContext() : this;
    }

    /** The Context kept by onCreate; used by DataSupport to open the database. */
    public static Context getContext() {
        Context c = appContext;
        if (c == null) {
            throw new IllegalStateException(
                    "LitePalApplication.onCreate() has not run: declare the Application subclass in the manifest");
        }
        return c;
    }
}
