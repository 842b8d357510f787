// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the account data a queryUserInfo reply carries.
package com.Player.web.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseQueryUserInfoBody {
    public String user_name;
    public String email;
    public String phone;
    public String timezone;
    public int language;

    public String toJsonString() {
        try {
            return new JSONObject().put("user_name", user_name).put("email", email).put("phone", phone)
                    .put("timezone", timezone).put("language", language).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
