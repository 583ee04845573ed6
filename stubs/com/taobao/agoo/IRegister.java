// Stand-in for the Agoo push SDK's registration callback (outside SDK, not served).
package com.taobao.agoo;

public interface IRegister {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
