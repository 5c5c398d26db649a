package com.obterex.sdk.bi;

import android.text.TextUtils;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;
import com.obterex.sdk.bi.internal.db.ReportDBHelper;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Stores the built events in the BI database and uploads them: POST of a JSON array of the
 * events' data to the config's report URL, in batches, one at a time. A batch's rows are deleted
 * once the server answers 2xx with code 0; else they stay and go with the next upload. An
 * immediately event starts an upload at once, any other within BATCH_DELAY_MS. The work runs on
 * one thread of its own.
 */
public class BIReport {

    private static final BIReport sInstance = new BIReport();
    private static final int BATCH_SIZE = 20;
    private static final long BATCH_DELAY_MS = 500;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FunLogAgent-report");
        thread.setDaemon(true);
        return thread;
    });
    // touched on the worker only
    private boolean uploadScheduled;
    private boolean uploading;
    private boolean uploadAgain;

    public static BIReport getInstance() {
        return sInstance;
    }

    private BIReport() {
    }

    public void report(ReportEvent event) {
        worker.execute(() -> {
            ReportDBHelper.getInstance().insert(event);
            if (event.isImmediately()) {
                send();
            } else if (!uploadScheduled) {
                uploadScheduled = true;
                worker.schedule(() -> {
                    uploadScheduled = false;
                    send();
                }, BATCH_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    public void preEvent(ReportCacheEvent event) {
        CacheDBHelper.getInstance().insert(event);
    }

    /**
     * Uploads what is stored.
     */
    public void upload() {
        worker.execute(this::send);
    }

    void exec(Runnable task) {
        worker.execute(task);
    }

    private void send() {
        if (uploading) {
            uploadAgain = true;
            return;
        }
        FunLogAgent.Config config = FunLogAgent.getInstance().getConfig();
        if (config == null || TextUtils.isEmpty(config.getReportUrl())) {
            return;
        }
        List<ReportEvent> batch = ReportDBHelper.getInstance().getLastEvent(BATCH_SIZE);
        if (batch.isEmpty()) {
            return;
        }
        JSONArray events = new JSONArray();
        for (ReportEvent event : batch) {
            events.put(FunJson.toJObject(event.getEventData()));
        }
        uploading = true;
        FunHttpHelper.send(new FunRequest.Builder()
                .url(config.getReportUrl())
                .post(FunRequestBody.createJsonBody(events.toString()))
                .build(), new FunCallback() {
            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.w("BIReport.upload failed, {0} events kept: {1}", batch.size(), ex.httpInfo());
                worker.execute(() -> sent(batch, false));
            }

            @Override
            public void onResponse(FunResponse response) {
                int code = FunJson.optInt(response.bodyJson(), "code", -1);
                if (code != 0) {
                    FunLog.w("BIReport.upload refused, {0} events kept: {1}", batch.size(), response.bodyString());
                }
                worker.execute(() -> sent(batch, code == 0));
            }
        });
    }

    private void sent(List<ReportEvent> batch, boolean accepted) {
        uploading = false;
        boolean again = uploadAgain;
        uploadAgain = false;
        if (accepted) {
            ReportDBHelper.getInstance().delete(batch);
            if (again || batch.size() == BATCH_SIZE) {
                send();
            }
        }
    }
}
