/*
 * Receives HTTP task results globally to handle expired sessions. Requests rejected with status
 * 200303 or 200124 are queued while the user's token is refreshed, then replayed with the stored
 * token once the refresh call finishes. Other session status codes clear the login data and notify
 * the kick callback. After release(), success results are ignored and failures only empty the
 * queue.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.velrivik.lib.httplib.base.HttpGlobalCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP global monitoring callback
 */
public class GlobalHttpCallback implements HttpGlobalCallback {

  /**
   * Tasks waiting for a token refresh; the list is emptied after replay or on a kick.
   */
  private List<IHttpBaseTask> mTaskList = new ArrayList<>();
  private AccountKickCallback kickCallback;
  private boolean init = true;

  public void release() {
    init = false;
    mTaskList.clear();
  }

  void setKickCallback(AccountKickCallback kickCallback) {
    this.kickCallback = kickCallback;
  }

  private void doFormatCallback(IHttpBaseTask action, String data) {
    if (action.getFormatCallback() != null) {
      action.getFormatCallback().onFormatData(action, data);
    }
  }

  private void refreshToken() {
    if (null != TSmartApi.TSmartUser()) {
      TSmartApi.TSmartUser().refreshToken();
    }
  }

  @Override
  public void onFailure(IHttpBaseTask action, int errorCode, String error) {
    if (!init) {
      mTaskList.clear();
      return;
    }
    // A refresh call failing with 200303 or 200124 ends the session; any other refresh failure
    // still replays the queued tasks with whatever token is stored.
    if (action.getUrl().contains("/appLogin/v2/refreshAccessToken") &&
        (errorCode == 200303 || errorCode == 200124)) {
      doKikt(errorCode, error);
    } else if (action.getUrl().contains("/appLogin/v2/refreshAccessToken")) {
      handleCacheTasks();
    }
  }

  @Override
  public void onSuccess(IHttpBaseTask action, String data) {
    if (!init) {
      return;
    }
    try {
      JSONObject object = new JSONObject(data);
      // A missing "status" reads as 0, so it is handled as success.
      int code = object.optInt("status");
      switch (code) {
        case 0:
          doFormatCallback(action, data);
          if (action.getUrl() != null && action.getUrl().contains("/appLogin/v2/refreshAccessToken")) {
            handleCacheTasks();
          }
          break;
        case 200303:
        case 200124:
          // queue the task and refresh the token, giving up after three retries
          if (!action.getUrl().contains("/appLogin/v2/refreshAccessToken") && !TextUtils.isEmpty(getRefreshToken())) {
            action.setRetryCount(action.getRetryCount() + 1);
            // The count rises before the check, so a task is queued on its first and second
            // rejection and kicked on its third (count 3).
            if (action.getRetryCount() < 3) {
              mTaskList.add(action);
              refreshToken();
            } else {
              doFormatCallback(action, data);
              doKikt(code, object.optString("message"));
            }
          } else {
            doFormatCallback(action, data);
            doKikt(code, "");
          }
          break;
        case 200302:
        case 50:
        case 200301:
          doFormatCallback(action, data);
          doKikt(code, object.optString("message"));
          break;
        default:
          doFormatCallback(action, data);
          break;
      }
    } catch (JSONException e) {
      // Malformed JSON is only logged; the task's format callback is not invoked.
      e.printStackTrace();
    }

  }

  private void handleCacheTasks() {
    for (IHttpBaseTask task : mTaskList) {
      // Replaces the authorization header the task was first sent with by the token stored after
      // the refresh, then re-runs the task.
      task.getHeads().put(HttpBaseParam.PARAM_AUTHORIZATION, getToken());
      task.executeAction();
    }
    mTaskList.clear();
  }

  private String getToken() {
    return (TSmartApi.TSmartUser() != null && TSmartApi.TSmartUser().loginUser() != null) ?
        TSmartApi.TSmartUser().loginUser().getToken() : "";
  }

  private String getRefreshToken() {
    return (TSmartApi.TSmartUser() != null && TSmartApi.TSmartUser().loginUser() != null) ?
        TSmartApi.TSmartUser().loginUser().getRefreshToken() : "";
  }

  private void doKikt(int status, String msg) {
    // The queue is emptied first so that tasks from the ended session are not replayed later.
    mTaskList.clear();
    if (TSmartApi.TSmartUser() != null) {
      TSmartApi.TSmartUser().clearLoginData();
    }
    if (kickCallback != null) {
      kickCallback.onAccountKick(status, msg);
    }
  }

  @Override
  public void onFormatData(IHttpBaseTask action, String data) {

  }
}
