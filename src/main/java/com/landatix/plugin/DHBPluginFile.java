/*
 * Bridges file download and multipart upload requests from a web page into native HTTP calls and
 * reports each outcome back by evaluating JavaScript in the engine. download parses its JSON
 * request on the calling thread, then runs downloadFile on a new thread, saving into the app's
 * external Downloads directory. upload parses and sends entirely on a new thread through
 * uploadFileNative, which streams one file as multipart/form-data. Both paths end in onCompletion
 * or onError, which wrap the original request and a response string into JSON and call
 * handle.notify from the 'dhb/plugin/file' module. pluginInitialize loads the dhbpluginFile.js
 * asset into the engine through injectJS.
 */
package com.landatix.plugin;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.landatix.DHBUtil;
import com.landatix.DHBridgePlugin;
import com.landatix.TlsSocketFactory;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DHBPluginFile extends DHBridgePlugin {
    /**
     * Returns the path of the saved file. The name comes from a "fileName" entry in head if
     * present; otherwise from the filename= part of Content-Disposition; otherwise from the last
     * URL segment before any '?'. If a regular file with that name already exists in fileDir, its
     * path is returned and nothing is downloaded. A non-200 reply or an I/O failure is thrown to
     * the caller.
     */
    private String downloadFile(String path,String fileDir,HashMap head) throws Exception{
        String filePath = "";
        try {
            //创建远程连接
            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(1000 * 20);
            urlConnection.setConnectTimeout(1000 * 20);
            String fileName="";
            // HTTPS connections get a socket factory from a fresh TLS context, wrapped in
            // TlsSocketFactory before the connection is opened.
            if (urlConnection instanceof HttpsURLConnection) {
                //设置ssl验证 http
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform defaults.
                sslcontext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(new TlsSocketFactory(sslcontext.getSocketFactory()));

            }
            if (head!=null){
                Iterator iterator = head.entrySet().iterator();
                if (iterator!=null){
                    while (iterator.hasNext()){
                        Map.Entry entry = (Map.Entry)iterator.next();
                        urlConnection.setRequestProperty(entry.getKey().toString(),entry.getValue().toString());
                        // The "fileName" key overrides the saved name, but it has already been
                        // sent to the server as a request header on the line above.
                        if (entry.getKey().toString().equals("fileName")){
                            fileName=entry.getValue().toString();
                        }
                    }
                }
            }
            int responseCode = urlConnection.getResponseCode();
            // Only exactly 200 counts as success, so any other code, such as 201 or 206, aborts
            // with the code in the message.
            if (responseCode != HttpURLConnection.HTTP_OK){
                urlConnection.disconnect();
                throw new Exception("No file to download. Server replied HTTP code: " + responseCode);
            }

            String disposition = urlConnection.getHeaderField("Content-Disposition");
            String contentType = urlConnection.getContentType();
            int contentLength = urlConnection.getContentLength();

            if (TextUtils.isEmpty(fileName)){
                if (disposition != null) {
                    // extracts file name from header field
                    int index = disposition.indexOf("filename=");
                    // For example, attachment; filename="a%20b.pdf" gives index 12. The text after
                    // the 9 characters of "filename=" is "a%20b.pdf", which loses its quotes and
                    // is then URI-decoded to a b.pdf.
                    if (index > 0) {
                        fileName = disposition.substring(index + 9).replace("\"", "");
                        fileName = Uri.decode(fileName);
                    }

                } else{
                    // extracts file name from URL
                    int end = path.lastIndexOf("?");
                    if (end <= 0){
                        end = path.length();
                    }
                    fileName = path.substring(path.lastIndexOf("/") + 1,end);
                }
            }

            System.out.println("Content-Type = " + contentType);
            System.out.println("Content-Disposition = " + disposition);
            System.out.println("Content-Length = " + contentLength);
            System.out.println("fileName = " + fileName);

            InputStream inputStream = urlConnection.getInputStream();
            // getName keeps only the last path component, so a name like ../a/b.txt is saved as
            // b.txt directly inside fileDir.
            filePath = fileDir + File.separator + new File(fileName).getName();
            File file = new File(filePath);
            // The existence check works as a cache keyed only by file name: the response body is
            // never read and the earlier file is returned unchanged.
            Boolean isExist=file.exists()&&file.isFile();
            if (isExist){
                urlConnection.disconnect();
                return filePath;
            }
            FileOutputStream outputStream = new FileOutputStream(filePath);
            int bytesRead = -1;
            byte[] buffer = new byte[1024];
            try {
                // Copies in 1 KB chunks until read signals end of stream with -1.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // A failure partway through deletes the partial file before rethrowing. The
                // finally block still closes both streams afterwards.
                file.delete();
                urlConnection.disconnect();
                throw e;
            } finally {
                outputStream.close();
                inputStream.close();
            }
            System.out.println("File downloaded");
            urlConnection.disconnect();
        } catch (Exception e) {
            throw e;
        }

        return filePath;
    }

    /**
     * Asks MediaMetadataRetriever for the MIME type of a local path. It falls back to "text/plain"
     * when url is null, when setDataSource throws because the source cannot be read, or when no
     * type is reported. The retriever is released on every path.
     */
    public static String getMimeType(String url) {
        String mimeType = "text/plain";

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (url != null) {
            try {
                retriever.setDataSource(url);
                String type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                mimeType = type != null ? type : mimeType;
            } catch (RuntimeException ex) {
                // keep the default type when the source cannot be read
            }
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * fileInfo is a JSON object with "path" (the URL) and an optional "head" object of request
     * headers. The network work runs on a new thread, so onCompletion and onError are called from
     * that thread with the original fileInfo string.
     */
    public void download(String fileInfo){
        Gson gson = new Gson();
        HashMap request = gson.fromJson(fileInfo,HashMap.class);
        String fileURL = (String)request.get("path");
        String saveDir = engine.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        HashMap head = null;
        // Gson parses nested objects into maps whose string form is "{}" when empty, so an empty
        // head is treated as none. A non-empty head is round-tripped through JSON into a fresh
        // HashMap.
        if (request.get("head")!=null && !request.get("head").toString().equals("{}")){
            head = gson.fromJson(gson.toJson(request.get("head")),HashMap.class);
        }
        // The anonymous Runnable can only capture an effectively final variable, so head is copied
        // here.
        HashMap finalHead = head;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseString= null;
                try {
                    responseString = downloadFile(fileURL, saveDir, finalHead);
                    // The response reported to the page is the local path of the saved file.
                    onCompletion(fileInfo,responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(fileInfo,e);
                }
            }
        }).start();
    }

    @Override
    public void pluginInitialize(String jsonObject) {
        Log.d("TAG","TAG");
        try {
            injectJS();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset line by line and joins the lines without newline characters. It then
     * evaluates the result and blocks the calling thread, polling every 100 ms, until the engine's
     * callback marks evaluation finished.
     */
    public void injectJS() throws IOException, InterruptedException {
        final InputStream inputStream = engine.getActivity().getAssets().open("dhbpluginFile.js");
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder stringBuilder = new StringBuilder();
        String line;
        do {
            line = bufferedReader.readLine();
            if (line != null) {
                stringBuilder.append(line);
            }
        } while (line != null);
        bufferedReader.close();
        inputStream.close();
        // A one-element array lets the anonymous callback change a flag that the enclosing method
        // holds as final.
        final Boolean[] isFinish = {false};
        engine.evaluateJavaScript(stringBuilder.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isFinish[0] =true;
            }
        });
        while (!isFinish[0]){
            Thread.sleep(100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Parsing happens inside the thread as well, so malformed JSON or a field of the wrong type
     * also reaches onError. The keys read are "path" (target URL), "filePath", optional "head" and
     * "body" objects, and an optional "custom" object whose "fieldName" sets the form field name.
     */
    public void upload(String fileInfo){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Gson gson = new Gson();
                    HashMap request = gson.fromJson(fileInfo,HashMap.class);
                    HashMap head = null;
                    if (request.get("head")!=null && !request.get("head").toString().equals("{}")){
                        head = gson.fromJson(gson.toJson(request.get("head")),HashMap.class);
                    }

                    HashMap customParam = null;
                    if (request.get("custom")!=null && !request.get("custom").toString().equals("{}")){
                        customParam = gson.fromJson(gson.toJson(request.get("custom")),HashMap.class);
                    }

                    String filePath = "";
                    // A non-string filePath value makes the cast throw, which is caught below and
                    // reported through onError.
                    if (request.get("filePath")!=null && !request.get("filePath").toString().equals("{}")){
                        filePath = (String) request.get("filePath");
                    }

                    String uploadFileURL = "";
                    if (request.get("path")!=null){
                        uploadFileURL = (String)request.get("path");
                    }

                    HashMap body = null;
                    if (request.get("body")!=null && !request.get("body").toString().equals("{}")){
                        body = gson.fromJson(gson.toJson(request.get("body")),HashMap.class);
                    }

                    // The form field name defaults to "file" unless custom.fieldName is given. For
                    // example, {"custom":{"fieldName":"avatar"}} names the part avatar.
                    String name = "file";
                    if (customParam!=null && customParam.get("fieldName")!=null){
                        name=customParam.get("fieldName").toString();
                    }

                    // UTF-8 is used both for the Charset header and for decoding the server's
                    // reply.
                    uploadFileNative(uploadFileURL, new File(filePath),"UTF-8",head,body,fileInfo,name);

                } catch (Exception e) {
                    e.printStackTrace();
                    onError(fileInfo, e);
                }
            }
        };
        thread.start();
    }

    public void onCompletion(String requestInfo,String response){
        Log.e("Upload","onCompletion");
        try {
            Gson gson = new Gson();
            Map map = new HashMap();
            Gson resultGson = new Gson();
            Map request = resultGson.fromJson(requestInfo,HashMap.class);
            map.put("request",request);
            map.put("response",response);
            String script = String.format(
                    "var handle = dhb.require('dhb/plugin/file');" +
                            "handle.notify(handle.statu.completion,'%s');", DHBUtil.jsURLEncoder(gson.toJson(map)));
            engine.evaluateJavaScript(script, null);
        } catch (Exception e) {
            onError(requestInfo,e);
            e.printStackTrace();
        }
    }

    public void onError(String requestInfo,Exception exception){
        Log.e("Upload","onError");
        try {
            Gson gson = new Gson();
            Map map = new HashMap();
            Gson resultGson = new Gson();
            Map request = resultGson.fromJson(requestInfo,HashMap.class);
            map.put("request",request);
            map.put("response",exception.getLocalizedMessage());
            String script = String.format(
                    "var handle = dhb.require('dhb/plugin/file');" +
                            "handle.notify(handle.statu.error,'%s');", DHBUtil.jsURLEncoder(gson.toJson(map)));
            engine.evaluateJavaScript(script, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST whose body is one text part per body entry followed by a single file part. The
     * fileName parameter carries the form field name, not the uploaded file's name. A 200 reply
     * goes to onCompletion with the response text; any other code goes to onError with "upload
     * error". Any exception, including connection setup, is reported through onError instead of
     * being thrown.
     */
    public void uploadFileNative(String RequestURL, File uploadFile,String charset, HashMap head,HashMap body,String requestInfo,String fileName) {
        // A random UUID as the boundary makes a clash with file content very unlikely.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINEND = "\r\n";
        try {
            //创建远程连接
            URL url = new URL(RequestURL);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(1000 * 20);
            urlConnection.setConnectTimeout(1000 * 20);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Headers and the method must be set before getOutputStream below opens the
            // connection.
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", charset);
            urlConnection.setRequestProperty("connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            if (urlConnection instanceof HttpsURLConnection) {
                //设置ssl验证 http
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(new TlsSocketFactory(sslcontext.getSocketFactory()));

            }

            // Caller headers are applied after the defaults, so a head entry such as Content-Type
            // replaces the multipart header and its boundary.
            if (head!=null){
                    Iterator iterator = head.entrySet().iterator();
                    if (iterator!=null){
                        while (iterator.hasNext()){
                            Map.Entry entry = (Map.Entry)iterator.next();
                            urlConnection.setRequestProperty(entry.getKey().toString(),entry.getValue().toString());
                        }
                    }

                }


                //首先组拼文本类型的参数
                DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());
                // upload always passes a non-null File. With null, nothing is written and no reply
                // is read.
                if (uploadFile != null) {
                    StringBuffer sb = new StringBuffer();
                    if (body!=null){
                        Iterator iterator = body.entrySet().iterator();
                        if (iterator!=null){
                            while (iterator.hasNext()){
                                Map.Entry entry = (Map.Entry)iterator.next();
                                // Each text part is written as --BOUNDARY, a CRLF,
                                // Content-Disposition: form-data; name="key"; and a CRLF, then a
                                // blank line, the value and a CRLF.
                                sb.append(PREFIX);
                                sb.append(BOUNDARY);
                                sb.append(LINEND);
                                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey().toString() + "\";"+LINEND);
                                sb.append(LINEND);
                                sb.append(entry.getValue().toString());
                                sb.append(LINEND);
                            }
                        }

                    }

                    // For the field "file" and the file photo.jpg this writes Content-Disposition:
                    // form-data; name="file"; filename="photo.jpg".
                    sb.append(PREFIX).append(BOUNDARY).append(LINEND).append(
                            String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"" + uploadFile.getName() + "\""+LINEND,fileName));

                    String fileType = getMimeType(uploadFile.getPath());
                    Log.e("Upload","request before fileType："+fileType);
                    // Any detected type containing "wav" is sent as audio/wave.
                    if(fileType.contains("wav")){
                        fileType = "audio/wave";
                    }
                    Log.e("Upload","request end fileType："+fileType);
                    sb.append("Content-Type:" +fileType+LINEND).append(LINEND);
                    // The part headers are encoded with the platform default charset (UTF-8 on
                    // Android), not with the charset parameter.
                    outStream.write(sb.toString().getBytes());
                    InputStream is = new FileInputStream(uploadFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while((len = is.read(buffer)) != -1){
                        outStream.write(buffer, 0, len);
                    }
                    is.close();
                    outStream.write(LINEND.getBytes());

                    //请求结束标志
                    byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
                    outStream.write(end_data);
                    outStream.flush();
                    outStream.close();

                    //得到响应码
                    int res = urlConnection.getResponseCode();



                  if(res==200){
                      Log.e("Upload","request success");
                      InputStreamReader input = new InputStreamReader(urlConnection.getInputStream(), charset);
                      StringBuffer reply= new StringBuffer();
                      int ch=0;
                      // Decodes the reply one character at a time in the given charset until the
                      // end of the stream.
                      while((ch=input.read())!=-1){
                          reply.append((char)ch);
                      }
                      String result= reply.toString();
                      Log.e("Upload","result : "+result);
                      if (result!=null){
                          // Removes newlines and tabs and turns \/ into /, so {"u":"a\/b"}
                          // followed by a newline becomes {"u":"a/b"}.
                          onCompletion(requestInfo,result.replaceAll("\n","").replaceAll("\t","").replaceAll("\\\\/","/"));
                      }

                    }else{
                      Log.e("Upload","request fail ,response code:"+res);
                      // The error body is read only for logging; the page receives the fixed
                      // message "upload error".
                      InputStreamReader errorStream = new InputStreamReader(urlConnection.getErrorStream(), charset);
                      StringBuffer reply= new StringBuffer();
                      int ch=0;
                      while((ch=errorStream.read())!=-1){
                          reply.append((char)ch);
                      }
                      String result= reply.toString();
                      Log.e("Upload","result : "+result);
                      if (result!=null){
                          onError(requestInfo,new Exception("upload error"));
                      }
                    }
                    urlConnection.disconnect();
                }

        }catch(Exception e){
            onError(requestInfo,e);
            e.printStackTrace();
        }
    }
}
