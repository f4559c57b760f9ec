/*
 * Sends an IHttpRequest synchronously, parses the JSON reply into a TaskResult and returns one of
 * the status strings. doTaskInBackground runs on a worker thread; doTaskPostWithActivity then runs
 * on the main thread with the same status and result, and either passes the data to an
 * ITaskListener or shows a toast. When the server code equals CODE_TOKEN_EXPIRED, the stored token
 * is exchanged and the request is sent at most once more. A single static volatile canceled flag
 * is shared by every task: it is cleared at the start of each run and set by doTaskCancel.
 */
package com.lanvezo.vrcinema.task;

import android.app.Activity;
import android.content.Context;

import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.BestvHttpResponse;
import com.lanvezo.vrcinema.bean.BestvHttpResponseParsed;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.http.BestvHttpCode;
import com.lanvezo.vrcinema.http.HttpUtils;
import com.lanvezo.vrcinema.http.IHttpRequest;
import com.lanvezo.vrcinema.http.PostParam;
import com.lanvezo.vrcinema.json.JsonUtils;
import com.lanvezo.vrcinema.request.BaseRequest;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.L;
import com.lanvezo.vrcinema.util.StringTool;
import com.lanvezo.vrcinema.util.T;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Runs a request on the calling (worker) thread and fills a TaskResult; an expired token is
 * refreshed once and the request sent again. The status strings are what the callers compare.
 */
public class TaskUtil {

    private static final String TAG = "TaskUtil";

    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    public static final String REFRESH_ERROR = "REFRESH_ERROR";
    public static final String REFRESHED = "REFRESHED";

    /** Server code: the token has expired and may be refreshed. */
    public static final int CODE_TOKEN_EXPIRED = 20035;

    /**
     * There is one flag for all tasks, so a cancel hits whichever request is running, and a later
     * doTaskInBackground call clears a cancel made before it.
     */
    private static volatile boolean canceled = false;

    public interface ITaskListener {
        void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode);
    }

    /**
     * Example: the first reply has code 20035 and the refresh succeeds, so the request is sent
     * again and that status is returned. If the refresh fails, REFRESH_ERROR is returned and
     * result still holds the 20035 reply.
     */
    public static String doTaskInBackground(Context context, IHttpRequest request, TaskResult result) {
        canceled = false;
        String status = sendOnce(request, result);
        // A cancel seen inside sendOnce already leaves errorCode at 0; this check covers a cancel
        // that arrives after sendOnce has returned, so no refresh is started.
        if (!canceled && result.getErrorCode() == CODE_TOKEN_EXPIRED) {
            L.e(TAG, "token expired, refreshing");
            if (!REFRESHED.equals(refreshTokenInBackground(context))) {
                return REFRESH_ERROR;
            }
            // The second reply overwrites result, and if it is expired again no further refresh is
            // tried.
            status = sendOnce(request, result);
        }
        return status;
    }

    private static String sendOnce(IHttpRequest request, TaskResult result) {
        // The call blocks here; a cancel is noticed only after it returns, and the request itself
        // is not interrupted.
        BestvHttpResponse response = request.doRequest();
        // These fields are cleared first so that code and data from an earlier attempt never
        // survive into this result; errorMsg is set on every branch below.
        result.setErrorCode(0);
        result.setData(null);
        result.setRootNode(null);
        if (canceled) {
            result.setErrorMsg(null);
            return ERROR;
        }
        // On a missing response or a non-success HTTP status, errorCode stays 0, so a transport
        // failure is never retried as an expired token.
        if (response == null || response.getHttpCode() != BestvHttpCode.HTTP_SUCCESS) {
            result.setErrorMsg(response == null ? null : response.getHttpError());
            return ERROR;
        }
        BestvHttpResponseParsed parsed = JsonUtils.parseHttpResponse(response.getHttpResponseResult());
        result.setErrorCode(parsed.getCode());
        result.setErrorMsg(parsed.getError());
        result.setData(parsed.getDataNode());
        result.setRootNode(parsed.getRootNode());
        // Only server code 0 counts as success; any other code, 20035 included, returns ERROR with
        // the server's message in result.
        return parsed.getCode() == 0 ? SUCCESS : ERROR;
    }

    /**
     * Trades the stored token for a new one; returns "REFRESHED" or "REFRESH_ERROR", never null.
     */
    public static String refreshTokenInBackground(Context context) {
        // With no stored token there is nothing to trade, so the refresh fails without a network
        // call.
        String token = TokenUtil.getToken();
        if (StringTool.isEmpty(token)) {
            return REFRESH_ERROR;
        }
        PostParam params = new PostParam(PostParam.POST_FLAG_NVP);
        params.setParam("token", token);
        BestvHttpResponse response = HttpUtils.sendPostRequestWithNameValuePair(context,
                BaseRequest.getUrl(context, "token/refresh"), params.toNameValuePair());
        if (response.getHttpCode() != BestvHttpCode.HTTP_SUCCESS) {
            return REFRESH_ERROR;
        }
        BestvHttpResponseParsed parsed = JsonUtils.parseHttpResponse(response.getHttpResponseResult());
        // Jackson's findValue returns the first "token" field found anywhere in the tree, not only
        // under the data node.
        JsonNode newToken = parsed.getRootNode() == null ? null : parsed.getRootNode().findValue("token");
        // All three checks must pass; for example, code 0 with "token":"" still fails, because
        // asText gives an empty string.
        if (parsed.getCode() != 0 || newToken == null || StringTool.isEmpty(newToken.asText())) {
            L.e(TAG, "refresh token failed: " + parsed.getError());
            return REFRESH_ERROR;
        }
        // The new token is stored only after every check has passed, so a failed refresh leaves
        // the old token in place.
        TokenUtil.setToken(newToken.asText());
        return REFRESHED;
    }

    /** Marks the running request as cancelled: its answer is dropped and it is not retried. */
    public static void doTaskCancel() {
        canceled = true;
    }

    /**
     * On the main thread after the task: a success goes to the listener, anything else is shown
     * to the user.
     */
    public static void doTaskPostWithActivity(Context context, String taskStatus, TaskResult result, ITaskListener listener) {
        // A null context or a finishing Activity drops the result silently, with no toast and no
        // listener call; any context that is not an Activity always passes this check.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // SUCCESS with a null listener ends here without a message, while SUCCESS with a null
        // result falls through to the default toast.
        if (SUCCESS.equals(taskStatus) && result != null) {
            if (listener != null) {
                // The cast matches what sendOnce stored from getDataNode.
                listener.dealDataAfterTaskFinished((JsonNode) result.getData(), result.getRootNode());
            }
            return;
        }
        String msg = "请求异常";
        // A refresh failure uses the string resource; otherwise the server or HTTP error text is
        // used if it is non-empty, and if not, the fixed default text.
        if (REFRESH_ERROR.equals(taskStatus)) {
            msg = context.getString(R.string.refresh_token_error);
        } else if (result != null && !StringTool.isEmpty(result.getErrorMsg())) {
            msg = result.getErrorMsg();
        }
        T.showShort(context, msg);
    }
}
