// Stands in for the views of layout v3_activity_membership that the kotlin-android-extensions
// plugin would generate (it does not load into this build): each looks its view up by id.
package kotlinx.android.synthetic.main.v3_activity_membership

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pridelio.academygo.R

val Activity.image get() = findViewById<ImageView>(R.id.image)
val Activity.logout get() = findViewById<View>(R.id.logout)
val Activity.help get() = findViewById<View>(R.id.help)
val Activity.text get() = findViewById<TextView>(R.id.text)
