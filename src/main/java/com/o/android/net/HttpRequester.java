/*
 * Runs one HTTP request as a queue item. After start succeeds, an AsyncTask on the shared pool
 * turns mRequest into form-encoded parameters and sends them in the query string or the body, then
 * reads the whole reply as text. The reply is kept as a String or parsed as JSON, checked for an
 * error code, and decoded into the subclass's RESPONSE type. onPostExecute passes the result or
 * the exception to NetTaskListener listeners and then stops the item. Setters work only before
 * start or stop, and session cookies are cached for each host and port through CookieCache.
 */
package com.o.android.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.o.android.queue.BaseQueueItem;
import com.o.android.queue.QueueItemListener;
import com.o.android.codec.JsonCodec;
import com.brinerix.trader.request.FutureNetHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpRequester<REQUEST, RESPONSE> extends BaseQueueItem<NetTask<REQUEST, RESPONSE>>
    implements NetTask<REQUEST, RESPONSE> {

  public static final String METHOD_GET = "GET";

  public static final String METHOD_POST = "POST";

  public static final String METHOD_PUT = "PUT";

  public static final String METHOD_DELETE = "DELETE";

  /**
   * These fields are static and mutable, and the API strings below are concatenated only once,
   * when the class initializes, so changing these later does not change them.
   */
  public static String URL_OKCOIN = "https://www.trade-cn.example";
  public static String URL_OKCOIN_COM = "https://www.trade.example";


  public static String URL_OKCOIN_API = URL_OKCOIN + "/api";
  public static String URL_OKCOIN_API_COM = URL_OKCOIN_COM + "/api";

  public static final String REFERER_OKCOIN = "www.trade-cn.example";

  public static final String REFERER_OKCOIN_COM = "www.trade.example";


  /**
   * A Set-Cookie value that contains this name followed by "=" is cached. With caching off, this
   * name is sent with a random UUID value.
   */
  public static final String SESSION_ID = "coin_session_id_o";

  /**
   * With the system property trader.server set (e.g. http://127.0.0.1:8080), turns
   * scheme://host[:port]/path?q into ${trader.server}/host/path?q; unset, returns url unchanged.
   */
  public static String serverUrl(String url) {
    String server = System.getProperty("trader.server");
    int start = url.indexOf("://");
    // A URL without "://" is returned unchanged, even when the property is set.
    if (server == null || server.length() == 0 || start < 0) {
      return url;
    }
    int end = start + 3;
    // The scan stops at the first '/', '?' or '#'. A URL with no path leaves end at its length, so
    // nothing is appended after the host.
    while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
      end++;
    }
    String host = url.substring(start + 3, end);
    if (host.indexOf(':') >= 0) {
      host = host.substring(0, host.indexOf(':'));
    }
    return server + "/" + host + url.substring(end);
  }

  /**
   * Source of the parameters. When mRequestConvertible is set, convertToRequest overwrites it on
   * the background thread.
   */
  protected REQUEST mRequest;

  /**
   * Written on the background thread once parsing succeeds. stop cancels the task only while this
   * is still null.
   */
  protected RESPONSE mResponse;

  /**
   * Base URL. For methods other than POST and PUT, "?" and the parameters are appended even when
   * the parameters are empty.
   */
  public String mUrl = "";

  public String mRequestMethod = METHOD_POST;

  /**
   * Controls every debuging call. The hook does nothing here, so debug output needs a subclass
   * that overrides it.
   */
  protected boolean mDebug;

  public boolean mRequestConvertible;

  public boolean mResponseConvertible;

  protected Object mResponseConverted;

  /**
   * True sends the cookie cached for this host and port; false sends a fresh random session id on
   * each request.
   */
  public boolean mCookieCached = true;

  public String mReferer = REFERER_OKCOIN;

  public boolean isDebug() {
    return mDebug;
  }

  public void setDebug(boolean debug) {
    this.mDebug = debug;
  }

  /**
   * No-op hook that receives one of the DEBUG_* keys and a message.
   */
  protected void debuging(String key, String msg) {
  }

  public boolean isRequestConvertible() {
    return mRequestConvertible;
  }

  public void setRequestConvertible(boolean requestConvertible) {
    // Like the other setters, this call is ignored once the item has started or stopped, so all
    // configuration has to happen before start.
    if (!mStarted && !mStoped) {
      this.mRequestConvertible = requestConvertible;
    }
  }

  public boolean isResponseConvertible() {
    return mResponseConvertible;
  }

  public void setResponseConvertible(boolean responseConvertible) {
    if (!mStarted && !mStoped) {
    this.mResponseConvertible = responseConvertible; }
  }

  /**
   * Default hook returns null, which convertToParameters turns into an empty parameter string.
   */
  protected REQUEST convertToRequest() {
    return null;
  }

  @SuppressWarnings("unchecked")
  protected Object convertFromResponse(RESPONSE response) {
    return null;
  }

  /**
   * The value convertFromResponse made, typed as the caller reads it.
   */
  @SuppressWarnings("unchecked")
  public <T> T getResponseConverted() {
    return (T) mResponseConverted;
  }

  public String getUrl() {
    return mUrl;
  }

  public void setUrl(String url) {
    if (!mStarted && !mStoped) {
      this.mUrl = url;
    }
  }

  public String getRequestMethod() {
    return mRequestMethod;
  }

  public void setRequestMethod(String requestMethod) {
    if (!mStarted && !mStoped) {
      this.mRequestMethod = requestMethod;
    }
  }

  public REQUEST getRequest() {
    return mRequest;
  }

  public void setRequest(REQUEST request) {
    if (!mStarted && !mStoped) {
      this.mRequest = request;
    }
  }

  public RESPONSE getResponse() {
    return mResponse;
  }

  public void setResponse(RESPONSE response) {
    // Unlike the other setters, this stays allowed while running and is blocked only after stop.
    if (!mStoped) {
      this.mResponse = response;
    }
  }

  /**
   * This is the process-wide AsyncTask pool, so the policy set below applies to every AsyncTask
   * that uses it.
   */
  private static final ThreadPoolExecutor sExecutor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

  static {
    // When the pool's queue is full, the oldest waiting task is dropped without error, so that
    // request never runs and its listeners are never called.
    sExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
  }

  protected HttpRequestTask mTask;

  @Override
  @SuppressLint("NewApi")
  public boolean start() {
    // The global init and the background task happen only when super.start reports true.
    boolean started = super.start();

    if (started) {
      netGlobalInit();

      mTask = new HttpRequestTask();

      // The empty argument array is ignored, because doInBackground reads only the item's fields.
      mTask.executeOnExecutor(sExecutor, new String[0]);
    }

    return started;
  }

  @Override
  public boolean stop() {
    // A task is cancelled with interruption only if no response was parsed yet. The stop that
    // onPostExecute calls therefore finds mResponse set after a success and cancels nothing.
    boolean stoped = super.stop();

    if (stoped && mResponse == null && mTask != null) {
      mTask.cancel(true);
    }

    return stoped;
  }

  public boolean isCookieCached() {
    return mCookieCached;
  }


  public void setCookieCached(boolean cookieCached) {
    if (!mStarted && !mStoped) {
      this.mCookieCached = cookieCached;
    }
  }

  /**
   * Builds a URL-encoded "name=value&..." string from a map's entries or
   * from the public, non-final, non-static fields of an object.
   */
  public String convertToParameters(Object request) {
    // A null request gives "", so a GET URL ends with a bare "?".
    if (request == null) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    boolean first = true;

    if (request instanceof Map) {
      // Entries with a null key or value are skipped. Keys are written as they are, and values are
      // URL-encoded from toString: {a="x y", b=null} gives "a=x+y".
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) request).entrySet()) {
        Object key = entry.getKey();
        Object value = entry.getValue();
        if (key != null && value != null) {
          if (first) {
            first = false;
          } else {
            builder.append("&");
          }
          builder.append(key.toString());
          builder.append("=");
          try {
            builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
          } catch (Exception e) {
          }
        }
      }
    } else {
      // Only public fields are seen. Final and static ones, and null values, are skipped, and each
      // value goes through JsonCodec.stringify before encoding. getFields does not guarantee field
      // order, so parameter order can vary.
      for (Field field : request.getClass().getFields()) {
        int modifiers = field.getModifiers();
        if (Modifier.isFinal(modifiers)) {
          continue;
        }
        try {
          if (!Modifier.isStatic(modifiers)) {
            field.setAccessible(true);
            Object value = field.get(request);
            if (value != null) {
              if (first) {
                first = false;
              } else {
                builder.append("&");
              }
              builder.append(field.getName());
              builder.append("=");
              builder.append(URLEncoder.encode(JsonCodec.stringify(value), "UTF-8"));
            }
          }
        } catch (Exception e) {
        }
      }
    }

    return builder.toString();
  }

  /**
   * doInBackground returns either the parsed response or an Exception object; onPostExecute tells
   * the two apart on the main thread.
   */
  final class HttpRequestTask extends AsyncTask<String, Integer, Object> {

    @Override
    protected final Object doInBackground(String ... params) {
      return fetchResponse();
    }

    @SuppressWarnings("unchecked")
    private Object fetchResponse() {
      Object obtainedRequest = null;
      try {
        // mContext must be set before start. If it is null, the NullPointerException is caught
        // below and reported as an exception.
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Without an active connected network, no request is made and ApiGenericException is
        // delivered.
        if (networkInfo != null && networkInfo.isConnected()) {
          URL url = null;
          String params = "";

          // POST and PUT send the parameters as the body; GET, DELETE and any other method put
          // them in the query string.
          boolean post = METHOD_POST.equals(mRequestMethod) || METHOD_PUT.equals(mRequestMethod);

          if (mRequestConvertible) {
            mRequest = convertToRequest();
          }

          params = convertToParameters(mRequest);

          url = new URL((post ? mUrl : mUrl + "?" + params));

          // The cookie below stays keyed by the given URL's host, also when serverUrl redirects.
          HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url.toString())).openConnection();

          String cookie;
          if (mCookieCached) {
            cookie = CookieCache.getCookie(mContext, url);
          } else {
            cookie = SESSION_ID + "=" + UUID.randomUUID();
          }

          if (mDebug) {
            debuging(DEBUG_URL, mUrl);
            debuging(DEBUG_REQUEST_METHOD, mRequestMethod);
            debuging(DEBUG_PARAMS, params);
            debuging(DEBUG_REQUEST_COOKIE, cookie);
          }

          connection.setRequestMethod(mRequestMethod);
          connection.setRequestProperty("Cookie", cookie);

          connection.setRequestProperty("Referer", mReferer);

          connection.setRequestProperty("Content-Type",
              "application/x-www-form-urlencoded; charset=utf-8");

          connection.setRequestProperty("User-Agent", UserAgent.getUserAgent());
          // Connect timeout is 10 s and read timeout 40 s. Output is enabled only for body
          // methods, so GET and DELETE never open an output stream.
          connection.setConnectTimeout(10000);
          connection.setReadTimeout(40000);
          connection.setUseCaches(false);
          connection.setDoOutput(post);

          connection.connect();

          // The body is written after connect and before headers or body are read, which is the
          // order HttpURLConnection needs.
          if (post) {
            OutputStream os = connection.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.flush();
            os.close();
          }

          Map<String, List<String>> heads = connection.getHeaderFields();
          // Only the first Set-Cookie value that contains the session name is saved, under the
          // requested URL's host and port; the other values are ignored.
          List<String> cks = heads.get("Set-Cookie");
          if (cks != null) {
            for (String ck : cks) {
              if (ck.contains(SESSION_ID + "=")) {
                if (mDebug) {
                  debuging(DEBUG_RESPONSE_COOKIE, ck);
                }

                CookieCache.saveCookie(mContext, url, ck);
                break;
              }
            }
          }

          BufferedReader reader = null;

          StringBuilder responseBuilder = new StringBuilder();
          InputStream is = null;
          // A status of 400 or above makes getInputStream throw, and that surfaces as an exception
          // result. The stream and the connection are still released in the finally block.
          try {
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
              // readLine strips line endings and none are added back, so a multi-line body is
              // joined into one line.
              responseBuilder.append(line);
            }
          } finally {
            if (is != null) {
              is.close();
            }

            connection.disconnect();
          }

          String responseString = responseBuilder.toString();
          if (mDebug) {
            debuging(DEBUG_RESPONSE, responseString);
          }
          // The RESPONSE type argument of the concrete subclass decides how the body is parsed.
          Type superType = ((ParameterizedType) HttpRequester.this.getClass().getGenericSuperclass())
              .getActualTypeArguments()[1];
          Class<String> superClass = String.class;
          // A String RESPONSE gets the raw text. Any other type needs JSON.
          if (!superClass.isAssignableFrom((Class<?>) superType)) {
            // nextValue yields a JSONObject, a JSONArray, or a scalar; a scalar such as a bare
            // number or string fails with JSONException.
            obtainedRequest = new JSONTokener(responseString).nextValue();

            if (obtainedRequest instanceof JSONObject) {
              JSONObject json = (JSONObject) obtainedRequest;

              // An error payload throws here, before any decoding, so error replies never reach
              // decode.
              checkValidResponse(json);

              // With RESPONSE JSONObject, the parsed object is passed through undecoded; the same
              // holds for JSONArray below.
              if (!JSONObject.class.isAssignableFrom((Class<?>) superType)) {
                obtainedRequest = JsonCodec.decode(json, (Class<?>) superType, null);
              }
            } else if (obtainedRequest instanceof JSONArray) {
              if (!JSONArray.class.isAssignableFrom((Class<?>) superType)) {
                obtainedRequest = JsonCodec.decode((JSONArray) obtainedRequest, (Class<?>) superType, null);
              }
            } else {
              throw new JSONException("");
            }
          } else {
            obtainedRequest = responseString;
          }

          mResponse = (RESPONSE) obtainedRequest;

          // Conversion runs only after mResponse is set, so the hook sees the typed response.
          if (mResponseConvertible) {
            mResponseConverted = convertFromResponse(mResponse);
          }
        } else {
          obtainedRequest = new ApiGenericException();
        }
      } catch (Exception e) {
        if (mDebug) {
          debuging(DEBUG_EXCEPTION, e.toString());
        }
        // Catching here turns every failure, including the API exceptions from checkValidResponse,
        // into the task result, which onPostExecute passes to onException.
        obtainedRequest = e;
      }

      return obtainedRequest;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object o) {
      // Listeners that are not NetTaskListener are skipped. onComplete gets getResponse(), not the
      // returned object, though both are the same on success.
      for (QueueItemListener<NetTask<REQUEST, RESPONSE>> l : HttpRequester.this.mListeners) {
        if (l instanceof NetTaskListener<?, ?>) {
          NetTaskListener<REQUEST, RESPONSE> lr = (NetTaskListener<REQUEST, RESPONSE>) l;

          if (o instanceof Exception) {
            lr.onException(HttpRequester.this, (Exception) o);
          } else {
            lr.onComplete(HttpRequester.this, HttpRequester.this.getResponse());
          }
        }
      }

      // Stopping after notification ends the item, so a finished requester cannot be started again
      // through its guarded state.
      HttpRequester.this.stop();
    }
  }

  protected static final Object sSync = new Object();

  protected static boolean sNetGlobalInited = false;

  /**
   * The unlocked check skips the lock after the first call. CookieManager becomes the process-wide
   * default only when no handler is installed yet.
   */
  public static void netGlobalInit() {
    if (!sNetGlobalInited) {
      synchronized (sSync) {
        if (CookieHandler.getDefault() == null) {
          CookieHandler.setDefault(new CookieManager());
        }

        sNetGlobalInited = true;
      }
    }
  }

  public static final class ApiAuthException extends Exception {
  }

  public static final class ApiSignatureException extends Exception {
  }

  public static final class ApiPermissionException extends Exception {
  }

  public static final class ApiGenericException extends Exception {
  }

  /**
   * Carries the server code that checkValidResponse does not map to a specific exception.
   */
  public static final class ApiUnknownErrorException extends Exception {
    public int errorCode;
    public ApiUnknownErrorException(int errorCode) {
      this.errorCode = errorCode;
    }
  }

  public static final class ApiIllegalArgumentException extends Exception {
  }

  public static final class ApiAccountLockedException extends Exception {
  }

  public static final class ApiFundsException extends Exception {
  }

  public static final class ApiOrderNotFoundException extends Exception {
  }

  public static final class ApiOrderAlreadyException extends Exception {
  }

  public static final class ApiRequestTooFrequentException extends Exception {
  }

  public static final class ApiApiKeyException extends Exception {
  }

  public static final class ApiMaintenanceException extends Exception {
  }

  public static final class ApiIpRestrictedException extends Exception {
  }

  public static final class ApiWithdrawLimitException extends Exception {
  }

  /**
   * Empty hook called before the fixed mapping. A subclass can throw its own exception for a code
   * here; if it returns, the switch below still throws.
   */
  protected void handleErrorCode(int errorCode, JSONObject json) throws ApiFundsException, ApiMaintenanceException, FutureNetHelper.FutureException, JSONException {

  }

  protected void checkValidResponse(JSONObject json)
      throws ApiAuthException, ApiFundsException, ApiMaintenanceException, ApiRequestTooFrequentException, ApiIllegalArgumentException,
      ApiAccountLockedException, ApiPermissionException, ApiApiKeyException, ApiWithdrawLimitException,
      ApiOrderAlreadyException, ApiSignatureException, ApiIpRestrictedException, ApiUnknownErrorException, ApiOrderNotFoundException, FutureNetHelper.FutureException, JSONException {
    int errorCode;

    // The check applies only when "result" is present with one of the code keys and result is
    // false. If both keys are present, "errorCode" wins. {"result":false,"error_code":10010}
    // throws ApiFundsException.
    if (json.has("result") && (json.has("errorCode") || json.has("error_code"))) {
      boolean result = json.getBoolean("result");

      if (!result) {
        boolean hasIt = false;
        if (json.has("errorCode")) {
          errorCode = json.getInt("errorCode");
          hasIt = true;
        } else if (json.has("error_code")) {
          errorCode = json.getInt("error_code");

          hasIt = true;
        } else {
          errorCode = 0;
        }

        if (hasIt) {
          if (mDebug) {
            debuging(DEBUG_ERROR_CODE, String.valueOf(errorCode));
          }

          handleErrorCode(errorCode, json);

          switch (errorCode) {
            case 10006:
              throw new ApiAuthException();

            case 10000:
              throw new ApiPermissionException();

            case 10216:
              throw new ApiMaintenanceException();

            case 10010:
              throw new ApiFundsException();

            case 10009:
              throw new ApiAccountLockedException();

            case 10013:
              throw new ApiRequestTooFrequentException();

            case 10008:
              throw new ApiIllegalArgumentException();

            case 10015:
              throw new ApiApiKeyException();

            case 20030:
              throw new ApiWithdrawLimitException();

            case 10012:
              throw new ApiOrderAlreadyException();

            case 10002:
              throw new ApiSignatureException();

            case 10217:
              throw new ApiIpRestrictedException();

            case 10011:
              throw new ApiOrderNotFoundException();
            // Any code not listed, such as 99, becomes ApiUnknownErrorException(99), so a false
            // result with a code always throws.
            default:
              throw new ApiUnknownErrorException(errorCode);
          }
        }
      }
    }
  }

  /**
   * These keys label the messages passed to debuging.
   */
  protected static final String DEBUG_URL = "debug.url";

  protected static final String DEBUG_REQUEST_METHOD = "debug.request.method";

  protected static final String DEBUG_PARAMS = "debug.params";

  protected static final String DEBUG_RESPONSE = "debug.response";

  protected static final String DEBUG_ERROR_CODE = "debug.error.code";

  protected static final String DEBUG_EXCEPTION = "debug.exception";

  protected static final String DEBUG_REQUEST_COOKIE = "debug.request.cookie";

  protected static final String DEBUG_RESPONSE_COOKIE = "debug.response.cookie";
}
