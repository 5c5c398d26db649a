/*
 * BIReport reads these rows in batches through ReportDBHelper, puts each one's eventData in the
 * upload's JSON array, and deletes the rows once the server accepts them.
 */
package com.obterex.sdk.bi.bean;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;

/**
 * A built BI event waiting for upload (database DbConfigs.BI).
 */
@Table(name = "report_event")
public class ReportEvent {
    /**
     * DbManagerImpl.delete matches rows on this column, so an entity must still carry the id it
     * was stored or read with.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "tag")
    private String tag;
    @Column(name = "eventName")
    private String eventName;
    @Column(name = "eventData")
    private String eventData;
    @Column(name = "immediately")
    private boolean immediately;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }
}
