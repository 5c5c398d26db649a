/*
 * Holds one event's pieces as strings so they can be stored as TEXT columns and rebuilt later. The
 * annotations name the table and the columns that DbManagerImpl creates and fills.
 */
package com.obterex.sdk.bi.bean;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;

/**
 * The raw parts of an event traced before the log agent was initialised (database
 * DbConfigs.BICACHE); replayed by BaseComponent.reportCache.
 */
@Table(name = "report_cache_event")
public class ReportCacheEvent {
    /**
     * SQLite fills this in. While it is 0, saveOrUpdate inserts a new row and writes the generated
     * id back. There is no setter; FunLogAgent.init compares getId across replays to see whether
     * the newest cached row changed.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "tag")
    private String tag;
    @Column(name = "eventName")
    private String eventName;
    @Column(name = "basic")
    private String basic;
    @Column(name = "detail")
    private String detail;
    @Column(name = "extendProperties")
    private String extendProperties;
    /**
     * ColumnConverterFactory stores this as INTEGER 1 or 0 and reads any non-zero value back as
     * true.
     */
    @Column(name = "immediately")
    private boolean immediately;

    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getBasic() {
        return basic;
    }

    public void setBasic(String basic) {
        this.basic = basic;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtendProperties() {
        return extendProperties;
    }

    public void setExtendProperties(String extendProperties) {
        this.extendProperties = extendProperties;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }
}
