/*
 * Builds the global setup for the ability kit engine and starts it. The setup is a map from
 * ability keys to builders that each produce an ability, plus debug-log, UT-tracking and open-URL
 * handlers. Most abilities are registered twice, under a numeric-string key and under a readable
 * name, so either form of key leads to the same ability type. Callers go through init(), which
 * runs the setup once. After the engine is initialised, init() also registers the AbilityHub
 * plugin with WindVane.
 */
package com.r2.diablo.arch.ability.kit;

import android.taobao.windvane.jsbridge.WVPluginManager;

import com.alibaba.ability.builder.AbilityBuilder;
import com.r2.diablo.arch.ability.AppMonitorAbility;
import com.r2.diablo.arch.ability.kit.dx.DXPartialUpdateTemplateAbility;
import com.r2.diablo.arch.ability.kit.dx.DXRefreshTemplateAbility;
import com.r2.diablo.arch.ability.kit.dx.DXUpdateTemplateAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerAppendItemsAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerDeleteItemsAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerInsertItemsAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerInsertItemsByOffsetAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerRefreshDataAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerScrollToPositionAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerUpdateAllItemsAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerUpdateCurrentItemAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerUpdateItemsAbility;
import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerUpdateStateAbility;
import com.r2.diablo.arch.ability.kit.dx.viewpager.DXViewPagerChangeIndexAbility;
import com.r2.diablo.arch.ability.kit.dxc.DXCInsertAbility;
import com.r2.diablo.arch.ability.kit.dxc.DXCInsertByOffsetAbility;
import com.r2.diablo.arch.ability.kit.dxc.DXCRemoveCurItemAbility;
import com.r2.diablo.arch.ability.kit.dxc.DXCRemoveItemsOfParentAbility;
import com.r2.diablo.arch.ability.kit.dxc.DXCScrollToAnchorById;
import com.r2.diablo.arch.ability.kit.dxc.DXCUpdateCurItemAbility;
import com.r2.diablo.arch.ability.kit.locaition.TAKAbilityCheckLocationService;
import com.r2.diablo.arch.ability.kit.locaition.TAKAbilityStartLocationService;
import com.r2.diablo.arch.ability.kit.render.TAKAbilityHubPlugin;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKAbilityGlobalInitConfig;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.abilitykit.mega.Mega2AKBuilder;
import com.taobao.android.abilitykit.mega.MegaInvokeBuiler;

import java.util.HashMap;

public class TAKAbilityEngineWrapper {

    /**
     * Set only after _init() returns normally. If _init() throws, the flag stays false and the
     * next init() call repeats the whole setup.
     */
    private static boolean hasInit = false;

    /**
     * All entries go into one HashMap, and a later put with the same key would replace the earlier
     * builder. Keys must therefore stay distinct across every group below.
     */
    private static void _init() {
        AKAbilityGlobalInitConfig.Builder builder = new AKAbilityGlobalInitConfig.Builder();
        HashMap<String, AKIBuilderAbility> builderHashMap = new HashMap<>();
        builderHashMap.put(TAKMtopAbility.MTOP_KEY, new TAKMtopAbility.Builder());
        // The location and broadcast abilities get fresh Builder instances here and again under
        // their readable names further down. The two builders are separate objects of the same
        // type.
        builderHashMap.put("7458050951944093004", new TAKAbilityStartLocationService.Builder());
        builderHashMap.put("3520998369804419612", new TAKAbilityCheckLocationService.Builder());
        builderHashMap.put("-2419143124621388726", new TAKSendBroadcastAbility.Builder());

        //ShareAbility
         Mega2AKBuilder mega2AKBuilder = new Mega2AKBuilder(new AbilityBuilder(ShareAbility.class, 4), "openShare");
        // One Mega2AKBuilder, wrapping an AbilityBuilder for ShareAbility with the name openShare,
        // is stored under both keys. Both keys therefore share the same builder object.
        builderHashMap.put("openShare",mega2AKBuilder);
        builderHashMap.put("-5311945073853041490",mega2AKBuilder);

        //PermissionAbility
         mega2AKBuilder = new Mega2AKBuilder(new AbilityBuilder(PermissionAbility.class, 4), "requestPermission");
        // The variable is reused, but the previous builder is already stored in the map, so
        // reassigning it leaves the Share entries untouched.
        builderHashMap.put("requestPermission",mega2AKBuilder);
        builderHashMap.put("9066184681639157315",mega2AKBuilder);

        //StdPopAbility
        MegaInvokeBuiler builder1;
        // A single MegaInvokeBuiler for StdPopAbility backs every StdPop entry. Each
        // Mega2AKBuilder below pairs it with a different name (changeSize, showOldDx, showDx,
        // showH5, showUltron, close), and that name is the only thing that differs between the
        // entries.
        builder1 = new MegaInvokeBuiler(StdPopAbility.class);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "changeSize");
        builderHashMap.put("9130609484923694635",mega2AKBuilder);
        builderHashMap.put("changeSTDPopSize",mega2AKBuilder);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "showOldDx");
        builderHashMap.put("3986215614396433045",mega2AKBuilder);
        builderHashMap.put("showDxPop",mega2AKBuilder);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "showDx");
        builderHashMap.put("6190661440942079171",mega2AKBuilder);
        builderHashMap.put("showStdDxPop",mega2AKBuilder);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "showH5");
        builderHashMap.put("-2141506650088772581",mega2AKBuilder);
        builderHashMap.put("showWindVanePop",mega2AKBuilder);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "showUltron");
        builderHashMap.put("5675667486637347457",mega2AKBuilder);
        builderHashMap.put("showUltronPop",mega2AKBuilder);
        // The close builder is registered under eight keys, four numeric and four dismiss names,
        // so all of them map to one shared builder object.
        mega2AKBuilder = new Mega2AKBuilder(builder1, "close");
        builderHashMap.put("-5054721624037696157",mega2AKBuilder);
        builderHashMap.put("dismissStdPop",mega2AKBuilder);
        builderHashMap.put("-8725661404328822574",mega2AKBuilder);
        builderHashMap.put("dismissWeexPop",mega2AKBuilder);
        builderHashMap.put("-2460236430925693351",mega2AKBuilder);
        builderHashMap.put("dismissWindVanePop",mega2AKBuilder);
        builderHashMap.put("1450428148730664147",mega2AKBuilder);
        builderHashMap.put("dismissDxPop",mega2AKBuilder);

        //AppMonitorAbility
        builder1 = new MegaInvokeBuiler(AppMonitorAbility.class);
        // Same pattern as StdPop: one invoke builder for AppMonitorAbility is shared by the
        // alarmSuccess, alarmFail and counter entries. Each entry sits under a numeric key and an
        // appMonitor name.
        mega2AKBuilder = new Mega2AKBuilder(builder1, "alarmSuccess");
        builderHashMap.put("6178545469881757715",mega2AKBuilder);
        builderHashMap.put("appMonitorSuccess",mega2AKBuilder);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "alarmFail");
        builderHashMap.put("617925804773697203",mega2AKBuilder);
        builderHashMap.put("appMonitorFail",mega2AKBuilder);
        mega2AKBuilder = new Mega2AKBuilder(builder1, "counter");
        builderHashMap.put("-3175030764863182054",mega2AKBuilder);
        builderHashMap.put("appMonitorCounter",mega2AKBuilder);

        // Readable aliases for the first four abilities. These create new Builder objects rather
        // than reusing the ones stored under the numeric keys.
        builderHashMap.put("mtop", new TAKMtopAbility.Builder());
        builderHashMap.put("startLocationService", new TAKAbilityStartLocationService.Builder());
        builderHashMap.put("checkLocationService", new TAKAbilityCheckLocationService.Builder());
        builderHashMap.put("sendBroadcast", new TAKSendBroadcastAbility.Builder());
        /* 以下为DinamicCore 相关Ability */
        builderHashMap.put("-6128951945406790549", new DXCUpdateCurItemAbility.Builder());
        // The DinamicCore, Recycler and template abilities are registered here by numeric key and
        // again by readable name further down, each with its own Builder instance. Adding an
        // ability to these groups means adding both entries so that both key forms reach it.
        builderHashMap.put("-5784857144909885578", new DXCRemoveCurItemAbility.Builder());
        builderHashMap.put("-2159622590176083267", new DXCInsertAbility.Builder());
        builderHashMap.put("-1690796545856864281", new DXCInsertByOffsetAbility.Builder());
        builderHashMap.put("2771430812060430052", new DXCRemoveItemsOfParentAbility.Builder());
        builderHashMap.put("-3230627156620387701", new DXUpdateTemplateAbility.Builder());
        builderHashMap.put("7422142528371307081", new DXCScrollToAnchorById.Builder());
        /* Recycler相关Ability */
        builderHashMap.put("5078008358199333072", new RecyclerUpdateStateAbility.Builder());
        builderHashMap.put("594193460083487942", new RecyclerAppendItemsAbility.Builder());
        builderHashMap.put("569819291112290497", new RecyclerDeleteItemsAbility.Builder());
        builderHashMap.put("5583930555706880739", new RecyclerInsertItemsAbility.Builder());
        builderHashMap.put("-3125948611212114707", new RecyclerUpdateAllItemsAbility.Builder());
        builderHashMap.put("3807884119613639239", new RecyclerUpdateCurrentItemAbility.Builder());
        builderHashMap.put("-7285141697498298699", new RecyclerRefreshDataAbility.Builder());
        builderHashMap.put("5055136543337834961", new RecyclerUpdateItemsAbility.Builder());
        builderHashMap.put("2378982137915074040", new RecyclerScrollToPositionAbility.Builder());
        builderHashMap.put("2259045112721041933", new RecyclerInsertItemsByOffsetAbility.Builder());

        builderHashMap.put("-3922734880382485599", new DXPartialUpdateTemplateAbility.Builder());
        builderHashMap.put("3886183279055418426", new DXRefreshTemplateAbility.Builder());
        // Readable-name counterparts of the numeric DXC, Recycler and template entries above.
        // Their order differs in places, so match entries by builder class, not by position.
        builderHashMap.put("dxcUpdateCurItem", new DXCUpdateCurItemAbility.Builder());
        builderHashMap.put("dxcRemoveCurItem", new DXCRemoveCurItemAbility.Builder());
        builderHashMap.put("dxcInsert", new DXCInsertAbility.Builder());
        builderHashMap.put("dxcInsertByOffset", new DXCInsertByOffsetAbility.Builder());
        builderHashMap.put("dxcRemoveItemsOfParent", new DXCRemoveItemsOfParentAbility.Builder());
        builderHashMap.put("dxUpdateTemplate", new DXUpdateTemplateAbility.Builder());
        builderHashMap.put("dxcScrollToAnchorById", new DXCScrollToAnchorById.Builder());
        builderHashMap.put("recyclerUpdateState", new RecyclerUpdateStateAbility.Builder());
        builderHashMap.put("recyclerAppendItems", new RecyclerAppendItemsAbility.Builder());
        builderHashMap.put("recyclerDeleteItems", new RecyclerDeleteItemsAbility.Builder());
        builderHashMap.put("recyclerInsertItems", new RecyclerInsertItemsAbility.Builder());
        builderHashMap.put("recyclerInsertItemsByOffset", new RecyclerInsertItemsByOffsetAbility.Builder());
        builderHashMap.put("recyclerUpdateAllItems", new RecyclerUpdateAllItemsAbility.Builder());
        builderHashMap.put("recyclerUpdateCurrentItem", new RecyclerUpdateCurrentItemAbility.Builder());
        builderHashMap.put("recyclerRefreshData", new RecyclerRefreshDataAbility.Builder());
        builderHashMap.put("recyclerUpdateItems", new RecyclerUpdateItemsAbility.Builder());
        builderHashMap.put("recyclerScrollToPosition", new RecyclerScrollToPositionAbility.Builder());
        builderHashMap.put("partialUpdateTemplate", new DXPartialUpdateTemplateAbility.Builder());
        builderHashMap.put("refreshTemplate", new DXRefreshTemplateAbility.Builder());

        /* 以下为dinamicx Viewpage相关Ability */
        builderHashMap.put("-8963138421018785284", new DXViewPagerChangeIndexAbility.Builder());
        // The ViewPager ability follows the same dual-key rule, with a separate Builder for each
        // key.
        builderHashMap.put("viewPagerChangeIndex", new DXViewPagerChangeIndexAbility.Builder());

        // The map is handed to the config builder only after every entry is added. The remote
        // debug log handler has empty methods, so engine debug logs sent to it go nowhere.
        builder.withGlobalAbilityKitMap(builderHashMap);
        builder.withAbilityRemoteDebugLog(new TAKAbilityRemoteDebugLogImpl());
        builder.withAbilityUTTracker(new TAKUTAbilityImpl());
        builder.withAbilityOpenUrl(new TAKOpenUrlAbilityImpl());

        // The engine is initialised before the WindVane plugin registration. A failure in that
        // registration therefore cannot leave the engine without its ability map.
        AKAbilityEngine.init(builder.build());
        try {
            WVPluginManager.registerPlugin("AbilityHub", TAKAbilityHubPlugin.class);
        } catch (Throwable throwable) {
            // ClassNotFoundException is swallowed silently and any other Throwable is printed.
            // Either way _init() returns normally and init() marks the setup as done.
            if (!(throwable instanceof ClassNotFoundException)) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Entry point for callers. Once a call has completed the setup, later calls return
     * immediately.
     */
    public static void init() {
        if (hasInit) {
            return;
        }
        _init();
        hasInit = true;
    }
}
