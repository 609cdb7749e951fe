// Stands in for the views of layout v3_activity_login that the kotlin-android-extensions plugin
// would generate (it does not load into this build): each looks its view up by id.
package kotlinx.android.synthetic.main.v3_activity_login

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.facebook.login.widget.LoginButton
import com.pridelio.academygo.R

val Activity.pager get() = findViewById<ViewPager>(R.id.pager)
val Activity.facebookRealButton get() = findViewById<LoginButton>(R.id.facebookRealButton)
