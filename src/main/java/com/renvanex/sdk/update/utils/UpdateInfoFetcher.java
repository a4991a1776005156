/*
 * Runnable that sends a GET to UpdateUtils.checkUrl with an Apache HttpClient, joins the response
 * body lines into one string and hands it to UpdateUtils.parseUpdateResultInfo. Only a 200 status
 * reaches the parser; other statuses and any exception end the run with nothing parsed, and
 * exceptions are only printed. The finally block closes the stream and shuts down the client's
 * connections whatever the outcome.
 */
package com.renvanex.sdk.update.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 请求检查更新接口的runnable
 */
final class UpdateInfoFetcher implements Runnable {

    final UpdateUtils updateUtils;

    UpdateInfoFetcher(UpdateUtils updateUtils) {
        this.updateUtils = updateUtils;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        HttpGet httpGet = new HttpGet(updateUtils.checkUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpGet);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String retStr = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a body of "a", newline, "b" reaches the
                    // parser as "ab".
                    retStr += line;
                }
                updateUtils.parseUpdateResultInfo(retStr);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A new client is built on each run, so its connection manager is shut down here to
            // free its connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
