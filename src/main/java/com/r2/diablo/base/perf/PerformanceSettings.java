/*
 * Holds the page lists and the dynamic-constants switch that DiablobasePerformance.initialize
 * reads, and is built through the nested Builder. The built object takes the Builder's list
 * references directly, so the lists are shared: adding to the builder after build changes the
 * built settings too. The defaults are two empty ArrayLists with setupDefaultDynamicConstants set
 * to true.
 */
package com.r2.diablo.base.perf;

import androidx.annotation.NonNull;

import com.r2.diablo.base.components.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * 性能监控配置类
 */
public final class PerformanceSettings {
    /**
     * Each class name here is passed to PageList.addBlackPage during initialize.
     */
    public List<String> blackPages;
    public List<String> whitePages;
    /**
     * When true, initialize writes a fixed set of DynamicConstants switches. When false, it leaves
     * them untouched.
     */
    public boolean setupDefaultDynamicConstants;

    private PerformanceSettings(@NonNull Builder builder) {
        this.blackPages = builder.blackPages;
        this.whitePages = builder.whitePages;

        this.setupDefaultDynamicConstants = builder.setupDefaultDynamicConstants;
    }

    public static final class Builder {

        public List<String> blackPages = new ArrayList<>();
        public List<String> whitePages = new ArrayList<>();
        public boolean setupDefaultDynamicConstants = true;

        public Builder() {

        }

        /**
         * Copies references from existing settings, so the new builder and the old settings share
         * the same list objects. Calling addBlackPage on this builder also changes the old
         * settings' list.
         */
        public Builder(@NonNull PerformanceSettings settings) {

            Preconditions.checkNotNull(settings, "Provided settings must not be null.");

            this.blackPages = settings.blackPages;
            this.whitePages = settings.whitePages;
            this.setupDefaultDynamicConstants = settings.setupDefaultDynamicConstants;
        }

        /**
         * Appends without checking for null or duplicates, so a duplicate name reaches PageList
         * twice.
         */
        public Builder addBlackPage(String className) {
            this.blackPages.add(className);
            return this;
        }

        public Builder addWhitePage(String className) {
            this.whitePages.add(className);
            return this;
        }

        public Builder setSetupDefaultDynamicConstants(boolean setup) {
            this.setupDefaultDynamicConstants = setup;
            return this;
        }

        @NonNull
        public PerformanceSettings build() {
            return new PerformanceSettings(this);
        }

        /**
         * Replaces the list reference. A null list makes addBlackPage throw, and makes
         * initialize's loop fail and report PerfInit as failed.
         */
        public void setBlackPages(List<String> blackPages) {
            this.blackPages = blackPages;
        }

        public void setWhitePages(List<String> whitePages) {
            this.whitePages = whitePages;
        }

        public List<String> getBlackPages() {
            return blackPages;
        }

        public List<String> getWhitePages() {
            return whitePages;
        }

        public boolean isSetupDefaultDynamicConstants() {
            return setupDefaultDynamicConstants;
        }
    }
}
