/*
 * Opens the SettingActivity in the stored package through an explicit intent built from the
 * package name, and plays the open-enter animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

class SettingsLauncherListener implements View.OnClickListener {
    private final String packageName;
    final BookShelfViewActivity activity;

    SettingsLauncherListener(BookShelfViewActivity bshva, String packageName) {
        this.activity = bshva;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        String className = this.packageName + ".SettingActivity";
        Intent intent = new Intent();
        intent.setClassName(this.packageName, className);
        // The result comes back to this activity's onActivityResult with request code 9000.
        this.activity.startActivityForResult(intent, 9000);
        this.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_state_nochange);
    }
}
