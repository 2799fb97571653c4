package base;

import android.app.Activity;
import android.content.Intent;

public class BaseActivity extends Activity {

	public void openActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}
}
