package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.conn.ConnState;

import org.json.JSONObject;

/**
 * A query from the server about this client's state; the SDK answers it itself by writing its
 * state to the log and uploading the log, like an upload command.
 */
public class QueryCommand extends BaseCommand {

    private String query;

    private QueryCommand(String content) {
        super(content);
    }

    public static QueryCommand fill(JSONObject jo) {
        QueryCommand command = new QueryCommand(jo.toString());
        command.query = jo.optString("query");
        return command;
    }

    public void reportState() {
        // The state is written before the upload so that the uploaded log holds it. The query is
        // echoed so the line can be matched to its query.
        QuillHelper.write(String.format("Query %s -> state: %s, heartbeat: %s, pings: %s", query,
                ConnState.getStateContent(ConnState.INSTANCE.getState()),
                HeartbeatState.getState(), HeartbeatState.getPingCount()));
        QuillHelper.batchUpload(HCSDK.INSTANCE.getSDKContext());
    }
}
