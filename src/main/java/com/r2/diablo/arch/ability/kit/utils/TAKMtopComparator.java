/*
 * Decides whether a prefetched Mtop call can answer a later request, by comparing the two calls'
 * MtopRequest objects field by field.
 */
package com.r2.diablo.arch.ability.kit.utils;

import android.text.TextUtils;

import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.c;

/**
 * A request takes a prefetched answer when both ask the same api and version with the same data.
 */
public class TAKMtopComparator implements c.Comparator {
    @Override
    public boolean compare(MtopBusiness prefetched, MtopBusiness request) {
        MtopRequest a = prefetched.request;
        MtopRequest b = request.request;
        // TextUtils.equals counts two nulls as equal, so two requests that both lack data still
        // match; no other request field is compared.
        return TextUtils.equals(a.getApiName(), b.getApiName()) && TextUtils.equals(a.getVersion(), b.getVersion())
                && TextUtils.equals(a.getData(), b.getData());
    }
}
