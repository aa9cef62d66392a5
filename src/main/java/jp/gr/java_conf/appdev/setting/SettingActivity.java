/*
 * Runs the settings screen. onCreate loads one Settings object from storage, passes it to a
 * ViewSetting that is the whole content view, and fills the custom title bar, whose menu button
 * finishes the activity. onPause writes the same object back, so the values held there are saved
 * each time the screen is left, whether by the title button or otherwise.
 */
package jp.gr.java_conf.appdev.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.app.explorer.Settings;

//-----------------------------------------------
// 設定アクティビティ
// settings.datを読んでViewSettingで編集し、画面を離れる時に書き戻す
//-----------------------------------------------
public class SettingActivity extends Activity {
	private Settings	mSettings	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView().
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// The Settings instance is read before the view is built, so the view starts from the
		// stored values and shares the object that onPause later writes.
		mSettings = new Settings();
		mSettings.read(this);
		setContentView(new ViewSetting(this, mSettings));

		// The custom title layout is installed after setContentView, and the button and title text
		// are looked up on the window because they belong to that title layout, not to the content
		// view.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarlayout_setting);
		ImageButton imgBtn = (ImageButton) getWindow().findViewById(R.id.menubutton);
		if ( imgBtn != null ) {
			imgBtn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					finish();
				}
			});
		}
		TextView titleText = (TextView) getWindow().findViewById(R.id.titletext);
		if ( titleText != null ) {
			titleText.setText(R.string.text_setting);
		}
	}

	@Override
	protected void onPause() {
		mSettings.write(this);
		super.onPause();
	}
}
