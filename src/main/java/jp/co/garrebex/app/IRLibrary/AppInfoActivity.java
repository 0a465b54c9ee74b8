package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class AppInfoActivity extends Activity {

    private AppGlobal app;
    private ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState) {
		app = (AppGlobal)getApplication();
		setTheme(app.preferences.themeStyle);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!app.locale.equals(Locale.getDefault())) {
        	app.setLocale(app.locale);
        }
		setContentView(R.layout.appinfo);

        app.analytics.sendEvent(app.userName, "BsOpenAppInfo", "BsOpenAppInfo()", 1L);

		Button btn_info = (Button) findViewById(R.id.appInfoBackButton);
		btn_info.setOnClickListener(new FinishClickListener(this));

		TextView docs = (TextView) findViewById(R.id.appInfoDocument);

		// Kept as shown when the package manager cannot find this package.
		String versionName = "x.x.xx";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The tutorial button is made visible only for section 0; otherwise its visibility stays
		// as the layout declares.
		if (app.serverSection == 0) {
	        Button tutorial = (Button)findViewById( R.id.appInfoTutorial );
	        tutorial.setVisibility(View.VISIBLE);
	 		tutorial.setOnClickListener(new AppInfoClickListener(this));
		}
		docs.setText((getString(R.string.app_name))
				+ "\n" + "version " + versionName + "\n\n"
				+ getString(R.string.copyright_name));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    // The close animation is set after super.onBackPressed has finished the activity.
	    overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}

    final void showLocalTutorialDialog() {
		if (progressDialog != null && progressDialog.isShowing())	{
			progressDialog.dismiss();
		}
        AlertDialog.Builder alert = new AlertDialog.Builder(AppInfoActivity.this);
        alert.setTitle(R.string.msg_Tutorial_intLocal_title);
        // Each %@ in the message is replaced with the local home path; string concatenation turns
        // a null path into the text null.
        alert.setMessage(getString(R.string.msg_Tutorial_intLocal_msg).replace("%@", ""+app.localHomePath));
        // A null listener leaves the OK button to just close the dialog.
        alert.setNegativeButton(getString(R.string.btn_ok), null);
        alert.setCancelable(true);
        alert.show();
    }


    @Override
    protected void onPause() {
    	// Screen policy is released here and reapplied in onResume together with the stored
    	// orientation.
    	app.applyScreenPolicy(this, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    	app.applyScreenPolicy(this, true);
    	// 保存されている画面の向きを適用する
    	setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }
}
