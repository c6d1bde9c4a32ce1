package com.zenmeza.cn.server;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
  @Test public void probe() throws Exception {
    TestServer.start();
    System.out.println("PROBE " + com.zenmeza.cn.net.ApiRequests.login("13800000002","123456","d","android","ua"));
    System.out.println("PROBE2 " + com.zenmeza.cn.net.ApiRequests.queryMenuList("2"));
  }
}
