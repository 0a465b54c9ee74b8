package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

class SettingsLauncherListener implements View.OnClickListener {
    private final String APPLICATION_PACKAGE_NAME;
    final BookShelfViewActivity activity;

    SettingsLauncherListener(BookShelfViewActivity bshva, String packageName) {
        this.activity = bshva;
        this.APPLICATION_PACKAGE_NAME = packageName;
    }

    @Override
    public void onClick(View v) {
        String CLASS_NAME = String.valueOf(this.APPLICATION_PACKAGE_NAME) + ".SettingActivity";
        Intent intent = new Intent();
        intent.setClassName(this.APPLICATION_PACKAGE_NAME, CLASS_NAME);
        this.activity.startActivityForResult(intent, 9000);
        this.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_state_nochange);
    }
}
