// Stands in for the views of layout fragment_list that the kotlin-android-extensions plugin would
// generate (it does not load into this build): each looks its view up by id.
package kotlinx.android.synthetic.main.fragment_list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pridelio.academygo.R

val View.recycler get() = findViewById<RecyclerView>(R.id.recycler)
