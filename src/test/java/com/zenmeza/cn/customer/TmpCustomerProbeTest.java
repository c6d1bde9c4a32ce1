package com.zenmeza.cn.customer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dev probe (not kept): starts each screen and prints what fails. */
@RunWith(RobolectricTestRunner.class)
public class TmpCustomerProbeTest {
	@Test
	public void probe() throws Exception {
		CustomerTestSupport.login("13800000001");
		String[] names = System.getProperty("probe", "").split(",");
		for (String n : names) {
			if (n.isEmpty()) continue;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
				Activity a = CustomerTestSupport.start(c, new Intent(RuntimeEnvironment.getApplication(), c));
				CustomerTestSupport.waitFor("idle", () -> true);
				System.out.println("PROBE OK " + n + " :: " + CustomerTestSupport.texts(a.getWindow().getDecorView()).replace('\n', '|'));
			} catch (Throwable t) {
				Throwable r = t;
				while (r.getCause() != null) r = r.getCause();
				System.out.println("PROBE FAIL " + n + " :: " + r);
				for (StackTraceElement e : r.getStackTrace()) {
					if (e.getClassName().startsWith("com.zenmeza")) { System.out.println("    at " + e); }
				}
			}
		}
	}
}
