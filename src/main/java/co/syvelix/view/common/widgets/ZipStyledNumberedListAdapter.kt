/*
 * Shows at most three strings as a numbered list. Each row gets a numbered icon drawable that is
 * looked up by name from its position and the chosen color. Rows are built from
 * ZipStyledNumberedListItemUiImpl views. Errors during binding are logged through
 * logNonFatalException, so a bad row leaves the list shown.
 */
package co.syvelix.view.common.widgets

import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.util.logNonFatalException
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class ZipStyledNumberedListAdapter(
        content: List<String>,
        val color: ZipStyledNumberColor = ZipStyledNumberColor.NAVY
    )
    : RecyclerView.Adapter<ZipStyledNumberedListViewHolder>(), KoinComponent {

    private val maxNumberedListItems = 3
    private var contentItems: List<String> = emptyList()
        set(value) {
            // Anything past the third item is dropped, so getItemCount never exceeds three, and
            // every assignment refreshes the whole list.
            field = value.take(maxNumberedListItems)
            notifyDataSetChanged()
        }

    init {
        // Assigned here rather than in the declaration so the truncating setter runs.
        contentItems = content
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZipStyledNumberedListViewHolder {
        val ui = ZipStyledNumberedListItemUiImpl(AnkoContext.Companion.createReusable(parent.context, parent, false))
        return ZipStyledNumberedListViewHolder(ui.container, ui)
    }

    override fun getItemCount(): Int = contentItems.size

    override fun onBindViewHolder(holder: ZipStyledNumberedListViewHolder, position: Int) {
        val content = contentItems[position]

        holder.container.apply {
            try {
                content.let {
                    holder.contentTv.text = it
                }
                // Numbers start at 1, so TEAL at position 1 gives ic_instore_help_green_2 and NAVY
                // at position 0 gives ic_instore_help_dark_1. This is why only three icons per
                // color are needed.
                val drawableID = "ic_instore_help_${when(color) {
                    ZipStyledNumberColor.TEAL -> {
                        "green_${position+1}"
                    }
                    ZipStyledNumberColor.NAVY -> {
                        "dark_${position+1}"
                    }
                }}".let { drawableName ->
                    context.resources.getIdentifier(drawableName, "drawable", context.packageName)
                }
                // An icon that cannot be resolved throws, and the catch below handles it, so the
                // text stays set but the icon keeps whatever the view already showed.
                holder.iconIv.setImageDrawable(AppCompatResources.getDrawable(context, drawableID)!!)
            } catch (e: Exception) {
                if ("production" != "production") throw e else logNonFatalException(e)
            }
        }
    }
}
