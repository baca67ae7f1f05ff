package styd.saas.staff.layout.mine

import android.app.Activity
import android.os.Bundle

import styd.saas.staff.R

class MsgActivity : Activity() {

    private var mToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        mToken = intent.getStringExtra("token") ?: ""
        // An empty or missing token closes the screen at once without a layout; super.onCreate
        // must still run first.
        if (mToken.isEmpty()) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)

    }
}
