package com.obterex.sdk.core.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.lproject.ExampleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class DbManagerImplTest {

    private static ReportCacheEvent event(String tag, boolean immediately) {
        ReportCacheEvent event = new ReportCacheEvent();
        event.setTag(tag);
        event.setDetail("{\"n\":1}");
        event.setImmediately(immediately);
        return event;
    }

    private static List<String> tags(List<ReportCacheEvent> events) {
        List<String> tags = new ArrayList<>();
        for (ReportCacheEvent event : events) {
            tags.add(event.getId() + ":" + event.getTag());
        }
        return tags;
    }

    @Test
    public void savedRowsGetTheirIdAndComeBackNewestFirstUntilDeleted() {
        DbManager db = DbManagerImpl.getInstance(new DbManager.DaoConfig("orm_test.db"));
        ReportCacheEvent a = event("a", false), b = event("b", true), c = event("c", false);
        db.saveOrUpdate(a);
        db.saveOrUpdate(b);
        db.saveOrUpdate(c);
        assertEquals("[1:a, 2:b, 3:c]", tags(List.of(a, b, c)).toString());

        List<ReportCacheEvent> last = db.findLast(ReportCacheEvent.class, "id", 2);
        assertEquals("[3:c, 2:b]", tags(last).toString());
        assertTrue(last.get(1).isImmediately());
        assertFalse(last.get(0).isImmediately());
        assertEquals("{\"n\":1}", last.get(1).getDetail());
        assertNull(last.get(1).getBasic());

        b.setTag("b2");
        db.saveOrUpdate(b);
        db.delete(c);
        assertEquals("[2:b2, 1:a]", tags(db.findLast(ReportCacheEvent.class, "id", 10)).toString());
        db.close();
    }
}
