package com.obnomex.p4p.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppConfig;
import app.config.PurchaseStore;
import lib.platform.core.data.PdfPlacesSource;
import shared.lib.app.config.PdfPlaces;

/**
 * The result of an app init: the app config and the data sources loaded for it. Posted with
 * "evAppInitDone" and kept by App.getViewState().
 */
public class ViewState {
    /** States of an init result. */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_LOADED_FROM_CACHE = 2;
    public static final int STATE_FAILED = 3;

    private final AppConfig config;
    private final List<DataSource<? extends DataSource.Content>> dataSources;
    private final int state;
    private final long loadTimestamp;

    private ViewState(Builder builder) {
        this.config = builder.config;
        this.dataSources = Collections.unmodifiableList(new ArrayList<>(builder.dataSources));
        this.state = builder.state;
        this.loadTimestamp = System.currentTimeMillis();
    }

    public AppConfig getConfig() {
        return config;
    }

    /** The app data the server delivered: the app config. */
    public AppConfig getAppData() {
        return config;
    }

    public List<DataSource<? extends DataSource.Content>> getDataSources() {
        return dataSources;
    }

    /** The data source loaded under [name], or null. */
    public DataSource<? extends DataSource.Content> getDataSource(String name) {
        for (DataSource<? extends DataSource.Content> source : dataSources)
            if (name.equals(source.getName())) return source;
        return null;
    }

    /** The catalog (data source "p4pPdfPlaces"), null when the init did not load it. */
    public PdfPlaces getPdfPlaces() {
        DataSource<? extends DataSource.Content> source = getDataSource("p4pPdfPlaces");
        return source instanceof PdfPlacesSource ? ((PdfPlacesSource) source).getContent() : null;
    }

    /** The bundles on offer (data source "p4pPdfBundles"), null when the init did not load them. */
    public PurchaseStore getBundles() {
        DataSource<? extends DataSource.Content> source = getDataSource("p4pPdfBundles");
        return source instanceof PurchaseStore ? (PurchaseStore) source : null;
    }

    public PdfPlaces getCatalog() {
        return getPdfPlaces();
    }

    public int getState() {
        return state;
    }

    /** True when the init produced a config (from the server or from the cache). */
    public boolean isReady() {
        return config != null;
    }

    public long getLoadTimestamp() {
        return loadTimestamp;
    }

    public static class Builder {
        private AppConfig config;
        private final List<DataSource<? extends DataSource.Content>> dataSources = new ArrayList<>();
        private int state = STATE_NONE;

        public Builder setAppConfig(AppConfig config) {
            this.config = config;
            return this;
        }

        public Builder setDataSources(List<? extends DataSource<? extends DataSource.Content>> sources) {
            dataSources.clear();
            if (sources != null) dataSources.addAll(sources);
            return this;
        }

        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        public <T extends DataSource.Content> ViewState build() {
            return new ViewState(this);
        }
    }
}
