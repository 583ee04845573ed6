/*
 * Hands out typed MTOP clients for the four real-name and real-person APIs, each made on demand
 * from the shared DiablobaseData instance. Nothing is cached in this class, so every getter call
 * goes to createMTopInterface again. DiablobaseData therefore has to be set up before any of these
 * getters is used.
 */
package cn.selberix.ieu.rnrp;

import cn.selberix.ieu.rnrp.api.QueryRNRPApi;
import cn.selberix.ieu.rnrp.api.QueryRealPersonResultApi;
import cn.selberix.ieu.rnrp.api.QueryRealPersonTokenApi;
import cn.selberix.ieu.rnrp.api.RealnameUpdateAuthURLApi;

import com.r2.diablo.base.data.DiablobaseData;

/** The SDK's MTOP services, made on the app's mtop client. */
public class MTopInterfaceManager {

    public static RealnameUpdateAuthURLApi getRealnameUpdateAuthURLApi() {
        return DiablobaseData.getInstance().createMTopInterface(RealnameUpdateAuthURLApi.class);
    }

    public static QueryRealPersonTokenApi getQueryRealPersonTokenApi() {
        return DiablobaseData.getInstance().createMTopInterface(QueryRealPersonTokenApi.class);
    }

    public static QueryRealPersonResultApi getQueryRealPersonResultApi() {
        return DiablobaseData.getInstance().createMTopInterface(QueryRealPersonResultApi.class);
    }

    public static QueryRNRPApi getQueryRNRPApi() {
        return DiablobaseData.getInstance().createMTopInterface(QueryRNRPApi.class);
    }
}
