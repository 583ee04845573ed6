/*
 * Opens the developer settings page inside MainActivity the same way the app does, then checks it
 * end to end. start() sets up DiablobaseApp with a utdid, rebuilds the gundamx facade, sets up
 * navigation and jumps to DevSettingFragment; top() idles the looper and returns the top of the
 * back stack. The first test switches the MTOP row's environment and follows the change into
 * NGHost, the saved preference, DevTool and a newly created host. The second test copies the utdid
 * and opens the test home page.
 */
package com.r2.diablo.arch.mpass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrirel.brivovia.modules.main.index.demo.fragment.TestHomeFragment;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.arch.mpass.base.R;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.arch.mpass.launcher.task.InitGundamX;
import com.r2.diablo.arch.mpass.launcher.task.InitNavigation;
import com.r2.diablo.arch.mpass.settings.host.NGEnv;
import com.r2.diablo.arch.mpass.settings.host.NGHost;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The developer settings page, opened as the env label opens it (DevelopersTool). */
@RunWith(RobolectricTestRunner.class)
public class DevSettingFragmentTest {

    private MainActivity host;

    @Before
    public void start() throws Exception {
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), new DiablobaseOptions.Builder()
                .setAppKey("APP_KEY_PLACEHOLDER").setApplicationPackageName("com.example.game").build());
        // The page's utdid button copies this value, so it is set here from DeviceUtil for the
        // later comparison.
        DiablobaseApp.getInstance().getOptions().setUtdid(DeviceUtil.getUtdid());
        Field facade = FrameworkFacade.class.getDeclaredField("sInstance");
        facade.setAccessible(true);
        facade.set(null, null);
        new InitGundamX().run();
        new InitNavigation().run();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The jump comes after the activity exists, so the page is added to this host's fragment
        // manager.
        Navigation.jumpTo(new Navigation.PageType("Dev", "Dev", DevSettingFragment.class.getName()));
    }

    private BaseFragment top() {
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentHelper.getBackStackTopFragment(host.getSupportFragmentManager());
    }

    @Test
    public void listsTheHostsAndASwitchedEnvIsKeptForTheNextStart() {
        View page = top().getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Two host rows are expected, and the MTOP row comes first.
        assertEquals(2, list.getChildCount());
        View mtopRow = list.getChildAt(0);
        assertEquals("MTOP服务", ((TextView) mtopRow.findViewById(R.id.tv_name)).getText().toString());
        RadioGroup options = mtopRow.findViewById(R.id.rg_options);
        // The row offers three environment options.
        assertEquals(3, options.getChildCount());

        // Each radio button's id is the hash code of its label, so checking that id selects the
        // matching option.
        options.check("预发".hashCode());
        assertEquals(NGEnv.PREPARE, NGHost.MTOP_SERVICE.getEnv());
        assertEquals("api-staging.example", ((TextView) mtopRow.findViewById(R.id.tv_preview)).getText().toString());
        // The choice is saved under the row's name as the enum name.
        assertEquals("PREPARE", Prefs.main().get("MTOP服务", ""));
        assertEquals(NGEnv.PREPARE.getMode(), DevTool.getEnvMode(host));

        // the next start builds the host again from the saved setting
        NGHost next = NGHost.create("MTOP服务", "api.example");
        assertEquals(NGEnv.PREPARE, next.getEnv());
        assertEquals("api-staging.example", next.getHost());
        // Removes the new host from the shared config so it does not carry into other tests.
        NGHost.HOST_CONFIG.remove(next);
    }

    @Test
    public void copiesTheUtdidAndOpensTheTestHome() {
        View page = top().getView();
        page.findViewById(R.id.btn_utdid).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the click, the clipboard's first item is exactly the utdid.
        assertEquals(DeviceUtil.getUtdid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.findViewById(R.id.btn_open_test_page).performClick();
        // top() idles the looper first, so the test home fragment is on top once its transaction
        // has run.
        assertTrue(top() instanceof TestHomeFragment);
    }
}
