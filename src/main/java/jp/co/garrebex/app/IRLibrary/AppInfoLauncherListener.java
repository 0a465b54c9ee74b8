/*
 * Opens the AppInfoActivity in the stored package by building an explicit intent from the package
 * name. It then plays the open-enter animation while the shelf screen stays still.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

class AppInfoLauncherListener implements View.OnClickListener {
    private final String packageName;
    final BookShelfViewActivity activity;

    AppInfoLauncherListener(BookShelfViewActivity bshva, String packageName) {
        this.activity = bshva;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        // For example, the package "a.b" gives the class name "a.b.AppInfoActivity".
        String className = this.packageName + ".AppInfoActivity";
        Intent intent = new Intent();
        intent.setClassName(this.packageName, className);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_state_nochange);
    }
}
