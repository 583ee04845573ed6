/*
 * Mutable Serializable bean, so it can travel in a Bundle. The defaults are success false, null
 * modules and message, and code 0.
 */
package com.r2.diablo.middleware.installer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a split install, handed on in a result Bundle under "installResult".
 */
public class DynamicFeatureInstallerEvent implements Serializable {
    private boolean success;
    private List<String> modules;
    private String message;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        // Stores its own ArrayList copy, so the field stays Serializable and later changes to the
        // caller's list do not reach it.
        this.modules = modules == null ? null : new ArrayList<>(modules);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
