package com.alrera.mobilehelper.delivery;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.help.AppContainer;

import tasks.ContextTask;

/** Runs delivery for jobs 100 (every 15 minutes) and 101 (soon after an event is queued). */
public final class DeliveryJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AppContainer.factory.getContainer(this).ioExecutor.execute(() -> {
            ContextTask task = new ContextTask(getApplicationContext(), 3);
            task.run();
            jobFinished(params, task.retry);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
