/*
 * Uploads one file per queued intent on the IntentService worker thread and reports progress
 * through broadcasts with action com.mibetec.msg. onHandleIntent announces the start and builds a
 * progress listener that rebroadcasts total and transferred counts. It then shows an ongoing
 * notification and passes the file path and upload id to Configuration.upload. On success or
 * failure it decrements ActivityBase.queue and broadcasts the outcome, and a failure also replaces
 * the notification with an error one. A separate "Stop" intent, handled on the main thread, sets
 * the shared listener's cancel flag.
 */
package com.mibetec;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibetec.config.Configuration;
import com.mibetec.config.CustomMultiPartEntity;
import com.mibetec.config.UploadCancelledException;
import com.mibetec.reply.exceptions.ReplyErrorException;

public class MibetecUploadService extends IntentService {
    /**
     * Extra keys for the status broadcasts, one per broadcast: STARTED and FINISHED carry the
     * value 1, UPDATE and TOTAL carry a long count.
     */
    final static public String SERVICE_RESPONSE_UPLOAD_FINISHED = "serviceResponseFinish",
            SERVICE_RESPONSE_UPLOAD_UPDATE = "serviceResponseUpdat",
            SERVICE_RESPONSE_UPLOAD_STARTED = "serviceResponseStart", SERVICE_RESPONSE_UPLOAD_TOTAL = "serviceResponseTotal";
    private Configuration config;
    private Notification notification;
    private NotificationManager mNotificationManager;
    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in
     * onStartCommand, hence volatile; it stays null until the first intent is handled.
     */
    volatile CustomMultiPartEntity.ProgressListener listener;

    /**
     * Extras of the current intent, kept so errorOccured can echo them in the failure broadcast.
     */
    private String path, id, name;

    public MibetecUploadService() {
        super("MibetecUploadService");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A "Stop" action cancels the running upload
        if (intent.getAction() != null)
            if (intent.getAction().equals("Stop")) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10002);
                Log.i("log.mibetec", "Service will stopSelf()");
                if (listener != null)
                    listener.cancel();
                stopSelf();
                return Service.START_NOT_STICKY;
            }

        // Any other intent is queued by IntentService and handled one at a time on its worker
        // thread.
        super.onStartCommand(intent, flags, startId);
        return Service.START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction("com.mibetec.msg");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(SERVICE_RESPONSE_UPLOAD_STARTED, 1);
        sendBroadcast(i);

        listener = new CustomMultiPartEntity.ProgressListener() {
            // Set from the main thread by cancel() and read through isCancelled().
            volatile boolean cancelled = false;

            @Override
            public void transferred(long num) {
                Intent i = new Intent();
                i.setAction("com.mibetec.msg");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(SERVICE_RESPONSE_UPLOAD_UPDATE, num);
                sendBroadcast(i);
            }

            @Override
            public void total(long val) {
                Log.i("log.mibetec", "Total from service: " + String.valueOf(val));
                Intent i = new Intent();
                i.setAction("com.mibetec.msg");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(SERVICE_RESPONSE_UPLOAD_TOTAL, val);
                sendBroadcast(i);
            }

            @Override
            public void cancel() {
                cancelled = true;
            }

            @Override
            public boolean isCancelled() {
                return cancelled;
            }

        };
        path = intent.getStringExtra("imgUri");
        id = intent.getStringExtra("uploadId");
        name = intent.getStringExtra("imageName");
        // Must run before the try block, because it sets mNotificationManager, which both the
        // success path and errorOccured use.
        showNotificationInfo(name);
        config = new Configuration(this);
        Log.i("log.mibetec", "Started service");
        try {
            config.upload(intent.getStringExtra("imgUri"), intent.getStringExtra("uploadId"), listener);

            ActivityBase.queue--;
            mNotificationManager.cancel(10002);
            i = new Intent();
            i.setAction("com.mibetec.msg");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra(SERVICE_RESPONSE_UPLOAD_FINISHED, 1);
            ActivityBase.uploadSuccesfull = true;
            sendBroadcast(i);
        } catch (ReplyErrorException e) {
            // An unknown-resource reply clears the cache and last directory in Configuration
            // before the failure is reported.
            if (e.getError().isUnknownResourceError()) {
                config.setCache(null);
                config.setLastDir("", "");
            }
            e.printStackTrace();
            errorOccured();
            
        } catch (UploadCancelledException e) {
            // Cancellation is only logged; unlike the other catches it neither decrements the
            // queue nor broadcasts a failure.
            Log.i("log.mibetec", "UploadCancelledException catched");
        } catch (Exception e) {
            e.printStackTrace();
            errorOccured();
        }

    }

    @SuppressWarnings("deprecation")
    private void showNotificationInfo(String name) {
        Intent intent = new Intent(MibetecUploadService.this, LoginActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // Tapping the notification opens LoginActivity as a launcher main entry.
        PendingIntent pIntent = PendingIntent.getActivity(MibetecUploadService.this, 0, intent, 0);
        notification = new Notification(R.drawable.ic_action_search, "", System.currentTimeMillis());
        notification.setLatestEventInfo(MibetecUploadService.this, "Uploading file", name, pIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10002, notification);

    }
    
    @SuppressWarnings("deprecation")
    private void errorOccured() {
        Log.i("log.mibetec", "error occured");
        ActivityBase.queue--;
        Intent myIntent = new Intent();
        myIntent.setAction("com.mibetec.msg");
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The failure broadcast repeats the upload intent's extras under the same keys it arrived
        // with.
        myIntent.putExtra("uploadFailed", true);
        myIntent.putExtra("imgUri", path);
        myIntent.putExtra("uploadId", id);
        myIntent.putExtra("imageName", name);
        sendBroadcast(myIntent);
        Intent intent = new Intent(MibetecUploadService.this,
                LoginActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // Posting under id 10002 replaces the progress notification with a failure one whose
        // launch intent also carries uploadFailed.
        intent.putExtra("uploadFailed", true);
        PendingIntent pIntent = PendingIntent
                .getActivity(MibetecUploadService.this,
                        0, intent, 0);
        notification = new Notification(R.drawable.ic_action_search, "", System.currentTimeMillis());
        notification.setLatestEventInfo(this, "Uploading file failed!", name, pIntent);
        mNotificationManager.notify(10002, notification);
        
    }
}
