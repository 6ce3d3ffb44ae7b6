package tv.vhx.api.models.subscription

import org.json.JSONObject

data class CustomerWithOAuth(val id: String, val email: String, val token: String) {
    constructor(json: JSONObject) : this(json.getString("id"), json.getString("email"), json.getString("token"))
}
