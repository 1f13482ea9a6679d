package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gametalkingdata.push.service.PushService;
import com.ixderia.sgsdk.adsdk.ThirdPartyAdSDK;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityMethods;
import com.taldelor.api.TaldelorAPI;
import com.tendcloud.tenddata.game.EnvStart;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
			// The push/environment helpers' start entry; the host runs each service it starts.
			EnvStart.start(activity);
			List<String> services = new ArrayList<>();
			for (Intent s; (s = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
				Class<? extends Service> service = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, s).create().startCommand(0, 1);
				services.add(service.getSimpleName());
			}
			System.out.println("env watchers    : " + shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).get(0).getClass().getSimpleName()
					+ ", " + shadowOf(activity.getSystemService(TelephonyManager.class)).getListener().getClass().getSimpleName());
			System.out.println("push services   : " + services + ", commands " + PushService.commands);
			System.out.println("ping alarm      : in " + Math.round((shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
			// The game's part, as its Unity scripts do it: the ad SDK initialized, preloaded and shown
			// for the rewarded scene against the stand-in server, until the ad closes.
			TgsdkRoutes.install(server);
			TGSDKUnityMethods.initialize();
			printMessagesUntil("initSDK");
			TGSDKUnityMethods.preloadAd();
			printMessagesUntil("onPreloadSuccess");
			TGSDKUnityMethods.showAd("award");
			printMessagesUntil("onADShowSuccess");
			server.await(r -> r.path.equals("/ad/show"), 10000);
			Thread.sleep(200);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ThirdPartyAdSDK.VIDEO_MILLIS));
			printMessagesUntil("onADClose");
		} finally {
			server.stop();
		}
	}

	private int printed = 0;

	/** Runs the main looper, printing each UnitySendMessage as it comes, until one for the method (10 s at most). */
	private void printMessagesUntil(String method) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
			for (; printed < UnityPlayer.messages.size(); printed++) {
				String[] m = UnityPlayer.messages.get(printed);
				System.out.println("UnitySendMessage: " + m[0] + "." + m[1] + "(\"" + m[2] + "\")");
				if (m[1].equals(method)) {
					printed++;
					return;
				}
			}
		}
	}
}
