/*
 * Turns a list of names into initials for a RecyclerView of letter icons, keeping at most
 * MAXIMUM_ICONS. Setting contactsList converts the list and redraws. Each holder gets its views
 * from IconGroupItemUiImpl and is bound with one letter.
 */
package co.syvelix.view.referfriend.v2.views.home.widget

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.BuildConfig
import co.syvelix.util.logNonFatalException
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class IconGroupItemAdapter : RecyclerView.Adapter<IconGroupItemViewHolder>(), KoinComponent {

     var contactsList: List<String> = emptyList()
         set(value) {
             // Names become their first characters, so "Ann", "Bo", "Cy", "Di" show A, B, C; an
             // empty name makes first() throw NoSuchElementException.
             field = value.take(MAXIMUM_ICONS).map { it.first().toString() }
             notifyDataSetChanged()
         }

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconGroupItemViewHolder {
        return IconGroupItemUiImpl(AnkoContext.createReusable(parent.context, parent, false)).let {
            IconGroupItemViewHolder(it.container, it)
        }
    }

    override fun getItemCount(): Int {
        return contactsList.size
    }

    /**
     * The position serves as the stable id, so ids follow slots rather than names.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: IconGroupItemViewHolder, position: Int) {
        val item = contactsList[position]
        val container: View = holder.container
        try {
            container as ConstraintLayout
            holder.iconTextView.text = item
        } catch (e: Exception) {
            // Outside the production flavor the error is rethrown; in production it is only
            // logged.
            if (BuildConfig.FLAVOR != "production") {
                throw e
            }
            logNonFatalException(e)
        }
    }
}
