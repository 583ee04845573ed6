/*
 * Host-side hooks the abilities read: a context, a bundle wrapper, the ability engine, the page
 * spm and name, and the bridge source given to web-view handlers.
 */
package com.r2.diablo.arch.ability.kit;

import android.content.Context;

import com.r2.diablo.arch.componnent.gundamx.core.BundleWrapper;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.taobao.android.abilitykit.AKAbilityEngine;

public interface IAbilityBridgeSource {

  Context getContext();

  BundleWrapper getBizLogPageBundleWrapper();

  AKAbilityEngine getAbilityEngine();

  String getPageSpm();

  IWVBridgeSource getBridgeSource();

  String getPageName();
}
