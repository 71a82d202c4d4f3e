/*
 * Client for the app's HTTP API. It builds JSON requests for the auth, add, list and block
 * endpoints, checks status codes, and maps network, TLS, status and JSON errors to SeafException.
 * Requests go through the prepare methods, which set timeouts, device headers and an SSL socket
 * factory. The token header comes from getServerToken, which logs in with the default account when
 * no token is stored and keeps the returned access_token in shared preferences. Login, add and
 * list-to-file wrap a real* method and call it a second time when the first attempt throws.
 */
package com.ixvobex.linedatetaiwan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;
import com.seafile.seadroid2.SeafException;
import com.seafile.seadroid2.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMoreConnection {

    /**
     * Both values are in milliseconds: 4 s to connect and 10 s to read. The read timeout is
     * applied only through setRequestCommon, so only GET and PUT requests get it.
     */
    private static final int CONNECTION_TIMEOUT = 4000;
    private static final int READ_TIMEOUT = 10000;

    //Token key
    public static final String PREF_TOKEN_ID = "pref_token_key";
    /**
     * Preference keys for the profile values that realAddNewLineId copies into the posted body.
     */
    public static final String PREF_GENDER = "pref_gender_key";
    public static final String PREF_BIRTHDAY = "pref_birthday_key";
    public static final String PREF_HEIGHT = "pref_height_key";

    //Client Option
    public static final String PREF_CLIENT_OPTION_GENDER = "pref_client_option_gender_key";

    private static final String DEBUG_TAG = "InviteMoreConnection";

    /**
     * The token, profile values and client gender option all live in the default preferences,
     * shared across instances.
     */
    SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(InviteMoreApplication.getAppContext());

    /**
     * Field initializers run in declaration order, so context must stay above the URL fields. If
     * it were moved below them, context.getString would run on null during construction.
     */
    Context context = InviteMoreApplication.getAppContext();

    /**
     * The endpoint URLs are fixed when the object is built: https, this hostname, this path
     * segment, then the v1 path. A changed resource therefore needs a new instance.
     */
    private String SERVER_API_BASE = context.getString(R.string.app_default_server_hostname);
    private String SERVER_API_CATEGORY = context.getString(R.string.app_default_server_subdomain);

    private String SERVER_API_AUTH_URL = "https://"+SERVER_API_BASE+"/"+SERVER_API_CATEGORY+"/v1/auth";
    private String SERVER_API_ADD_URL = "https://"+SERVER_API_BASE+"/"+SERVER_API_CATEGORY+"/v1/add";
    private String SERVER_API_LIST_URL = "https://"+SERVER_API_BASE+"/"+SERVER_API_CATEGORY+"/v1/list";
    private String SERVER_API_BLOCK_URL = "https://"+SERVER_API_BASE+"/"+SERVER_API_CATEGORY+"/v1/post/delete";

    /**
     * Credentials that getServerToken uses when no token is stored.
     */
    private String SERVER_DEFAULT_ACCOUNT = "guest";
    private String SERVER_DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

    /**
     * Returns the stored token. If it is empty, the method logs in and rereads the preference. A
     * failed login only prints its stack trace, so the result can still be empty. The login does
     * not recurse back here, because realLogin posts without the token header.
     */
    public String getServerToken() {
        String mToken = prefs.getString(PREF_TOKEN_ID, "");

        if(mToken.equals("")) {
            try{
                login(SERVER_DEFAULT_ACCOUNT, SERVER_DEFAULT_PASSWORD);
                mToken = prefs.getString(PREF_TOKEN_ID, "");
            } catch (SeafException e) {
                e.printStackTrace();
            }
        }

        return mToken;
    }

    /**
     * commit writes synchronously, so the reread in getServerToken right after login already sees
     * the new token.
     */
    private void setServerToken(String token) {
        SharedPreferences.Editor ed = prefs.edit();

        ed.putString(PREF_TOKEN_ID, token);

        ed.commit();
    }

    /**
     * GET and PUT preparation uses this. getServerToken is evaluated here, so preparing a request
     * can first trigger a whole login round trip.
     */
    private void setRequestCommon(HttpRequest request) {
        request.readTimeout(READ_TIMEOUT)
        .connectTimeout(CONNECTION_TIMEOUT)
        .followRedirects(true)
        .header("X-IM-Token", getServerToken());
        setRequestHeaders(request);
        prepareHttpsCheck(request);
    }

    /**
     * The version name falls back to empty when the package lookup fails. device_id is the
     * per-device ANDROID_ID setting.
     */
    private void setRequestHeaders(HttpRequest request) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        request.header("platform", "android");
        request.header("device_id", device_id);
        request.header("device_name", Build.MODEL);
        request.header("client_version", version);
        request.header("platform_version", Build.VERSION.RELEASE);
    }

    /**
     * Only HTTPS connections receive the socket factory from SSLTrustManager. Plain HTTP
     * connections are returned unchanged.
     */
    private HttpRequest prepareHttpsCheck(HttpRequest request) {
        HttpURLConnection connection = request.getConnection();
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            httpsConnection.setSSLSocketFactory(SSLTrustManager.instance()
                    .getSSLSocketFactory());
        }

        return request;
    }

    /**
     * Prepare GET request.
     *
     * @param url
     * @param params
     * @throws IOException
     */
    private HttpRequest prepareApiGetRequest(String url, Map<String, ?> params)
            throws IOException {
        HttpRequest request;

        request = HttpRequest.get(url, params, false);
        setRequestCommon(request);

        return request;
    }

    /**
     * Prepare PUT request.
     *
     * @param url
     * @param params
     * @throws IOException
     */
    private HttpRequest prepareApiPutRequest(String url, Map<String, ?> params)
            throws IOException {
        HttpRequest request;

        request = HttpRequest.put(url, params, false);
        setRequestCommon(request);

        return request;
    }


    /**
     * Prepare POST request.
     *
     * @param url
     * @param params
     * @throws HttpRequestException
     */
    private HttpRequest prepareApiPostRequest(String url, boolean tokenNeed,
                                              Map<String, ?> params) throws HttpRequestException {
        HttpRequest request;
        // Unlike setRequestCommon, this sets only the connect timeout, and the token header is
        // optional, so the auth call can run before any token exists.
        request = HttpRequest.post(url, params, true)
                .followRedirects(true);
        request.connectTimeout(CONNECTION_TIMEOUT);
        if (tokenNeed)
            request.header("X-IM-Token", getServerToken());
        setRequestHeaders(request);
        return prepareHttpsCheck(request);
    }

    /**
     * Prepare DELETE request.
     *
     * @param url
     * @param params
     * @throws HttpRequestException
     */
    private HttpRequest prepareApiDeleteRequest(String url,
                                              Map<String, ?> params) throws HttpRequestException {
        HttpRequest request;
        // This adds no token or device headers, only the connect timeout and the socket factory.
        request = HttpRequest.delete(url, params, true)
                .followRedirects(true);
        request.connectTimeout(CONNECTION_TIMEOUT);
        return prepareHttpsCheck(request);
    }

    /**
     * Check if a request is successful. The request is considered to be
     * successful when the response code equals the expected code.
     *
     * @param request
     * @throws SeafException
     *             if the request is failed.
     */
    private void checkRequestResponseStatus(HttpRequest request,
                                            int expectedCode) throws SeafException {
        // Any other code fails. For example, a 404 with message "Not Found" becomes
        // SeafException(404, "Not Found"). A response with no reason phrase gives the shared
        // networkException instead.
        if (request.code() != expectedCode) {
            Log.d(DEBUG_TAG, "HTTP request failed : " + request.url() + ", "
                    + request.code() + ", " + request.message());
            if (request.message() == null)
                throw SeafException.networkException;
            throw new SeafException(request.code(), request.message());
        }
    }

    private SeafException getSeafExceptionFromHttpRequestException(
            HttpRequestException e) {
        // A TLS handshake failure is reported as sslException. Every other transport error becomes
        // networkException.
        if (e.getCause() instanceof SSLHandshakeException) {
            return SeafException.sslException;
        } else {
            return SeafException.networkException;
        }
    }

    public String getOnlineList() throws SeafException {
        String content = "";
        try {
            // If the token is still empty after the automatic login attempt, the method fails at
            // once instead of sending an unauthenticated request.
            if(getServerToken().length() <= 0 )
                throw SeafException.networkException;
            HttpRequest request = prepareApiGetRequest(SERVER_API_LIST_URL, null);
            checkRequestResponseStatus(request, HttpURLConnection.HTTP_OK);
            // The whole body is read into memory and decoded as UTF-8.
            content = new String(request.bytes(), "UTF-8");
            return content;
        } catch (SeafException e) {
            throw e;
        } catch (HttpRequestException e) {
            throw getSeafExceptionFromHttpRequestException(e);
        } catch (IOException e) {
            throw SeafException.networkException;
        }
    }

    public File getOnlineListToFile() throws SeafException {
        // An empty tag means no X-Tag-ID header is sent.
        return getOnlineListToFile("");
    }

    public File getOnlineListToFile(String tag_id) throws SeafException {
        try {
            // If the first attempt throws any Exception, the method calls once more. Whatever the
            // second attempt throws reaches the caller.
            return realOnlineListToFile(tag_id);
        }
        catch (Exception e) {
            return realOnlineListToFile(tag_id);
        }
    }

    public File realOnlineListToFile(String tag_id) throws SeafException {
        try {
            Log.d(DEBUG_TAG, SERVER_API_LIST_URL);
            HttpRequest request = prepareApiGetRequest(SERVER_API_LIST_URL, null);
            // tag_id must be non-null, because its length is read.
            if (tag_id.length() > 0)
                request.header("X-Tag-ID", tag_id);
            String my_gender = prefs.getString(PREF_CLIENT_OPTION_GENDER, "");
            // The gender option is sent only when it is exactly one character. An empty or longer
            // value sends no header.
            if (my_gender.length() == 1)
                request.header("X-Gender", my_gender);
            checkRequestResponseStatus(request, HttpURLConnection.HTTP_OK);
            File file = null;
            // checkRequestResponseStatus has already passed at this point, so ok() holds. The body
            // streams into a new temp file whose suffix is the tag plus ".tmp"; tag "7" gives
            // "7.tmp". The file is not deleted here.
            if(request.ok()) {
                try {
                    file = File.createTempFile("download", tag_id + ".tmp");
                }catch (IOException e){
                    e.printStackTrace();
                    throw e;
                }
                request.receive(file);
            }
            return file;
        } catch (SeafException e) {
            throw e;
        } catch (HttpRequestException e) {
            throw getSeafExceptionFromHttpRequestException(e);
        } catch (IOException e) {
            throw SeafException.networkException;
        }
    }

    public boolean login(String account, String password)throws SeafException {
        try {
            // Retries once on any Exception. The second attempt's exception propagates.
            return realLogin(account, password);
        } catch (Exception e) {
            return realLogin(account, password);
        }
    }

    public boolean realLogin(String account, String password)throws SeafException  {
        String content = "";
        boolean ret = false;
        try {
            // tokenNeed is false because this call is what obtains the token.
            HttpRequest request = prepareApiPostRequest(SERVER_API_AUTH_URL, false, null);

            JSONObject post_data = new JSONObject();
            post_data.put("account", account);
            post_data.put("password", password);
            // The credentials go as a JSON body, encoded with the platform default charset.
            request.send(post_data.toString().getBytes());
            checkRequestResponseStatus(request, HttpURLConnection.HTTP_OK);
            content = new String(request.bytes(), "UTF-8");
            // An empty body or an unparsable object returns false without storing anything. A body
            // without access_token throws JSONException, which becomes illFormatException.
            if (content.length() > 0) {
                JSONObject json = Utils.parseJsonObject(content);
                if (json == null)
                    return ret;
                String received_token = json.getString("access_token");
                setServerToken(received_token);
                return true;
            }
        } catch (SeafException e) {
            throw e;
        } catch (HttpRequestException e) {
            throw getSeafExceptionFromHttpRequestException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw SeafException.networkException;
        } catch (JSONException e) {
            throw SeafException.illFormatException;
        }
        return ret;
    }

    public boolean addNewLineId(String line_id, String fb_id, String message, String[] tags)throws SeafException {
        try {
            // Retries once on any Exception. The second attempt's exception propagates.
            return realAddNewLineId(line_id, fb_id, message, tags);
        } catch (Exception e) {
            return realAddNewLineId(line_id, fb_id, message, tags);
        }
    }

    public boolean realAddNewLineId(String line_id, String fb_id, String message, String[] tags)throws SeafException  {
        String content = "";
        boolean ret = false;
        try {
            // The token header is included, so this can trigger the default login first.
            HttpRequest request = prepareApiPostRequest(SERVER_API_ADD_URL, true, null);

            JSONArray tag_list = new JSONArray();
            // tags must be non-null. An empty array is sent as an empty "tag" list.
            if (tags.length > 0){
                for (int i = 0; i < tags.length; i++) {
                    tag_list.put(tags[i]);
                }
            }

            JSONObject post_data = new JSONObject();
            try {
                post_data.put("line_id", line_id);
                post_data.put("fb_id", fb_id);
                post_data.put("message", message);
                post_data.put("tag", tag_list);

                String gender = prefs.getString(PREF_GENDER, "");
                // An unset gender falls back to the app_default_gender string resource.
                if(gender.equalsIgnoreCase(""))
                    gender = context.getString(R.string.app_default_gender);
                String birthday = prefs.getString(PREF_BIRTHDAY, "");
                String height = prefs.getString(PREF_HEIGHT, "");
                // org.json's put removes the key when the value is null, so an unset height is
                // omitted from the body. An unset birthday is still sent as an empty string.
                if("".equals(height))
                    height = null;

                post_data.put("gender", gender);
                post_data.put("birthday", birthday);
                post_data.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.send(post_data.toString().getBytes());
            // The status is checked inline rather than with checkRequestResponseStatus, because a
            // 400 body has to be read for its error code.
            if (request.code() != HttpURLConnection.HTTP_OK) {
                Log.d(DEBUG_TAG, "HTTP request failed : " + request.url() + ", "
                        + request.code() + ", " + request.message());
                if (request.message() == null)
                    throw SeafException.networkException;
                else {
                    //check status code
                    String message_text = "";
                    boolean needReturnJson = false;
                    // Only a 400 whose JSON has error_code 1020 gets the
                    // share_message_blocked_adult text. A missing error_code stays 0, and every
                    // other case uses the HTTP reason phrase.
                    if(request.code() == HttpURLConnection.HTTP_BAD_REQUEST){
                        String error_json_content = new String(request.bytes(), "UTF-8");
                        if(error_json_content.length() > 0) {
                            JSONObject error_json = Utils.parseJsonObject(error_json_content);
                            if (error_json != null) {
                                int error_code = 0;
                                if(error_json.has("error_code"))
                                    error_code = error_json.getInt("error_code");
                                if (error_code == 1020) {
                                    message_text = context.getString(R.string.share_message_blocked_adult);
                                    needReturnJson = true;
                                }
                            }
                        }
                    }
                    if(needReturnJson)
                        throw new SeafException(request.code(), message_text);
                    else
                        throw new SeafException(request.code(), request.message());
                }
            }
            content = new String(request.bytes(), "UTF-8");
            // Success requires a non-empty body that parses as a JSON object. An empty body is
            // logged and returns false.
            if (content.length() > 0) {
                JSONObject json = Utils.parseJsonObject(content);
                if (json == null)
                    return ret;
                else
                    return true;
            }
            else
                Log.d(DEBUG_TAG, "Error json content is empty!");
        } catch (SeafException e) {
            throw e;
        } catch (HttpRequestException e) {
            throw getSeafExceptionFromHttpRequestException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw SeafException.networkException;
        } catch (JSONException e) {
            throw SeafException.illFormatException;
        }
        return ret;
    }

    public boolean setLineIdBlock(String line_id)throws SeafException  {
        String content = "";
        boolean ret = false;
        try {
            // No user token is sent here. The token header comes only from the resources below.
            HttpRequest request = prepareApiPostRequest(SERVER_API_BLOCK_URL, false, null);

            String SERVER_BLOCK_PASSWORD = context.getString(R.string.SERVER_BLOCK_PASSWORD);
            String SERVER_BLOCK_TOKEN = context.getString(R.string.SERVER_BLOCK_TOKEN);
            // Both the block token and the delete password are added only when the password
            // resource is non-empty. Otherwise the request carries neither header.
            if (SERVER_BLOCK_PASSWORD.length() > 0){
                request.header("X-IM-Token", SERVER_BLOCK_TOKEN);
                request.header("X-Delete-Password", SERVER_BLOCK_PASSWORD);
            }
            JSONObject post_data = new JSONObject();
            post_data.put("line_id", line_id);
            request.send(post_data.toString().getBytes());
            checkRequestResponseStatus(request, HttpURLConnection.HTTP_OK);
            content = new String(request.bytes(), "UTF-8");
            // Returns true only for a non-empty body that parses as a JSON object. Otherwise it
            // returns false.
            if (content.length() > 0) {
                JSONObject json = Utils.parseJsonObject(content);
                if (json == null)
                    return ret;
                else
                    return true;
            }
        } catch (SeafException e) {
            throw e;
        } catch (HttpRequestException e) {
            throw getSeafExceptionFromHttpRequestException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw SeafException.networkException;
        } catch (JSONException e) {
            throw SeafException.illFormatException;
        }
        return ret;
    }
}
