/*
 * Wraps the base context through GameApp.wrapWithLanguage before the Application attaches it, so
 * the whole process runs on the wrapped context.
 */
package com.lorrator.vacationdiscount;

import android.app.Application;
import android.content.Context;

import com.lorrator.vacationdiscount.logic.GameApp;

public class App extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(GameApp.wrapWithLanguage(base));
    }
}
