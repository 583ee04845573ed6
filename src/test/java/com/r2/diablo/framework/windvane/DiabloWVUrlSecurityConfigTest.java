/*
 * Writes a remote config file, loads it through OrangeConfig during start, and then checks how
 * DiabloWVUrlSecurityConfig rates URLs. The default instance takes its whiteHost and blackHost
 * regular expressions from security_url_config under the WindVane_url_config key. The hijack
 * helper finds no config and uses built-in lists, so the same host can rate differently in the
 * two. The system properties must be set before DiabloStart and InitOrangeConfig run, and
 * forceCheckUpdate loads the file before the rating starts.
 */
package com.r2.diablo.framework.windvane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrirel.superlaunch.task.InitOrangeConfig;
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart;
import com.r2.diablo.base.TestOptions;
import com.taobao.orange.OrangeConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: a url is rated by the remote config's host lists, else by the built-in ones. */
@RunWith(RobolectricTestRunner.class)
public class DiabloWVUrlSecurityConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ratesUrlsByTheRemoteAndBuiltInHostLists() throws Exception {
        File file = folder.newFile("configs.json");
        // Escaping runs in two stages. The Java literal "\\\\s" becomes \\s in the file, and \s
        // once the JSON is parsed, so the white pattern is ([\s\S]*).partner.example, which
        // matches any subdomain prefix.
        Files.write(file.toPath(), ("{\"WindVane_url_config\":{\"security_url_config\":{"
                + "\"whiteHost\":[\"([\\\\s\\\\S]*).partner.example\"],"
                + "\"blackHost\":[\"([\\\\s\\\\S]*).bad.example\"]}}}").getBytes(StandardCharsets.UTF_8));
        System.clearProperty("orange.server");
        System.setProperty("orange.configs", file.getPath());
        new DiabloStart(RuntimeEnvironment.getApplication(), TestOptions.appOptions()).execute();
        new InitOrangeConfig().execute();
        OrangeConfig.getInstance().forceCheckUpdate();
        // The property is cleared once the config has loaded, so later tests do not read this
        // file.
        System.clearProperty("orange.configs");

        DiabloWVUrlSecurityConfig config = DiabloWVUrlSecurityConfig.getDefault();
        assertEquals(DiabloWVUrlSecurityConfig.LEVEL_SAFE, config.calcSecurityLevel("https://m.partner.example/a?b=1"));
        assertEquals(DiabloWVUrlSecurityConfig.LEVEL_DANGER, config.calcSecurityLevel("https://x.bad.example/p"));
        // A host in neither remote list rates WARNING, not UNKNOWN; only the empty URL gives
        // UNKNOWN.
        assertEquals(DiabloWVUrlSecurityConfig.LEVEL_WARNING, config.calcSecurityLevel("https://www.taobao.com/"));
        assertEquals(DiabloWVUrlSecurityConfig.LEVEL_UNKNOWN, config.calcSecurityLevel(""));

        // no config for the hijack key: the built-in lists
        DiabloWVUrlSecurityConfig hijack = DiabloWVUrlSecurityConfig.getHijackHelper();
        // The built-in lists rate this host SAFE even with a port. The host that was SAFE under
        // the remote config is only WARNING here.
        assertEquals(DiabloWVUrlSecurityConfig.LEVEL_SAFE, hijack.calcSecurityLevel("https://www.taobao.com:8080/x"));
        assertEquals(DiabloWVUrlSecurityConfig.LEVEL_WARNING, hijack.calcSecurityLevel("https://m.partner.example/a"));
        assertTrue(hijack.isTrustedUrl("https://oss.aliyuncs.com/f.png"));
    }
}
