/*
 * Started service that polls a push endpoint every 30 seconds on a background thread and shows the
 * latest message as a high-importance notification. onStartCommand starts one thread, which loops
 * while flagCont is true. Each round, sendPost fetches a JSON reply, count and message are parsed
 * from it, and NotificationHandler builds the notification. It is posted under id 1, so each round
 * replaces the previous one. onDestroy clears flagCont to end the loop.
 */
package com.torleza.parkgrove.residences.app.notifications;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNotification extends Service {

    /**
     * volatile so the polling thread sees the false that onDestroy writes on the main thread. The
     * loop checks it only before each round, so the thread exits at most one sleep later.
     */
    private volatile boolean flagCont = true;
    private Context thisContext = this;

    private NotificationHandler notificationHandler;

    /**
     * The endpoint can be overridden through the push.url system property; otherwise the fixed
     * default is used.
     */
    private final String urlAdress = System.getProperty("push.url", "https://push-api.example/prod/push-notification");

    private String title = "";
    private String message = "";

    int count = 0;

    private Thread thread;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        notificationHandler = new NotificationHandler(this);
    }

    @Override
    public void onDestroy() {
        this.flagCont = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One polling thread per service: a further start command finds it running.
        if (thread != null && thread.isAlive()) return START_STICKY;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(flagCont){
                        try {
                            String stringResponse = sendPost();
                            // sendPost returns null when the request fails
                            if (stringResponse != null) {
                                JSONObject jsonObject = new JSONObject(stringResponse);

                                // If count is absent, getInt throws before message is assigned, so
                                // the previous message is kept.
                                count = jsonObject.getInt("count");
                                message = jsonObject.getString("message");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even when the request or the parsing failed. It then reposts the
                        // last message received, or empty text if no round has succeeded yet.
                        Notification.Builder notification = notificationHandler.createNotification("Title Notificacion", message, true);
                        notificationHandler.getManager().notify(1, notification.build());

                        // An interrupt during this sleep lands in the outer catch and ends the
                        // thread.
                        Thread.sleep(1000*30);
                    }

                }catch (InterruptedException e){

                }
            }
        });
        thread.start();

        // START_STICKY asks the system to restart the service if its process is killed.
        return START_STICKY;
    }

    public String sendPost(){
        URL url;
        HttpURLConnection urlConnection = null;

        String ans = null;

        try {
            url = new URL(urlAdress);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A connect or read that stalls gives up after 20 seconds, and the exception makes the
            // round return null.
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/json");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("accountId", "YOUR_ACCOUNT_ID");
            jsonParam.put("action", "get");

            Log.i("JSON", jsonParam.toString());
            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
            bufferedWriter.write(jsonParam.toString()); //Bufferea la estructura json dentro del cuerpo de la petición HTTP
            bufferedWriter.flush(); // Enviamos lo que tenga el buffer para que se ejecute la petición
            bufferedWriter.close();
            outputStream.close();

            // Only a 200 reply is read. Any other status, or any exception, leaves ans null, which
            // the polling loop treats as a failed round.
            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK){

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                StringBuffer stringBuffer = new StringBuffer("");
                while ((line = br.readLine()) != null) {
                    stringBuffer.append(line);
                    break;
                }

                br.close();

                ans = stringBuffer.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect(); // also closes its streams
        }

        return ans;
    }
}
