// Stands in for the views of layout item_npq_category that the kotlin-android-extensions plugin
// would generate (it does not load into this build): each looks its view up by id.
package kotlinx.android.synthetic.main.item_npq_category.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.pridelio.academygo.R

val View.content get() = findViewById<View>(R.id.content)
val View.name get() = findViewById<TextView>(R.id.name)
val View.progress get() = findViewById<ProgressBar>(R.id.progress)
val View.percentage get() = findViewById<TextView>(R.id.percentage)
val View.correct get() = findViewById<TextView>(R.id.correct)
val View.attempted get() = findViewById<TextView>(R.id.attempted)
val View.icon get() = findViewById<ImageView>(R.id.icon)
