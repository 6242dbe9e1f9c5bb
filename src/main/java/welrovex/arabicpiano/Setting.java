package welrovex.arabicpiano;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: key width, pressed keys, note labels and screen on, read back by
 * MainActivity when it resumes.
 */
public class Setting extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
