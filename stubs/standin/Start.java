package standin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taldelor.api.TaldelorAPI;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric standing in for the Android host: launches the manifest's launcher
 * activity with the stand-ins of stubs/ and prints what started. Run by
 * {@code mvn -q test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		org.junit.runner.Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, launch).setup().get();
			ViewGroup content = activity.findViewById(android.R.id.content);
			boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			System.out.println("started activity: " + activity.getClass().getName());
			System.out.println("content view    : " + content.getChildAt(0).getClass().getName());
			System.out.println("fullscreen      : " + fullscreen);
			System.out.println("app key         : " + TaldelorAPI.getInstance().getAppKey());
		} finally {
			server.stop();
		}
	}
}
