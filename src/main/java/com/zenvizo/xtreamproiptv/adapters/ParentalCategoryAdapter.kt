/*
 * Shows parental-control categories as a list, each with a title and a lock icon, and lets a tap
 * toggle whether that category is locked. The tap updates the shared `CategoryModel` in place and
 * stores the change in `ParentalControlDb`: locking saves the category, unlocking deletes it. It
 * also clears the app caches, tells a hosting `ParentalControlActivity` to return on back, and
 * redraws only that row's icon.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity
import com.zenvizo.xtreamproiptv.database.ParentalControlDb
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.utils.AppUtils

class ParentalCategoryAdapter(
    private var categoriesList: ArrayList<CategoryModel>,
    var context: Context,
    private val type: String
) : RecyclerView.Adapter<ParentalCategoryAdapter.CategoryViewHolder>() {

    /**
     * One database helper is made per adapter and shared by every row's click handler.
     */
    val store: ParentalControlDb = ParentalControlDb(context)

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val icon: ImageView = itemView.findViewById(R.id.ivLock)!!
        val container: RelativeLayout = itemView.findViewById(R.id.rlOuter)!!

        val title: TextView = itemView.findViewById(R.id.tv_title)!!

    }


    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {

        val category = categoriesList[position]

        holder.title.text = category.categoryName ?: ""

        // A locked category shows the password drawable; an unlocked one shows the unlock
        // drawable.
        val lockIcon = if (category.locked) {
            R.drawable.ic_password
        } else {
            R.drawable.ic_unlock
        }

        holder.icon?.setImageDrawable(ContextCompat.getDrawable(context, lockIcon))

        // The handler holds this bound `category`, so a tap acts on the model itself and not on a
        // copy.
        holder.container.setOnClickListener {
            if (context is ParentalControlActivity) {
                (context as ParentalControlActivity).setReturnOnBack(true)
            }

            AppUtils.clearAllCaches()

            // The order differs by direction: unlocking clears the flag before deleting by
            // `categoryId`, while locking saves the model before setting the flag.
            if (category.locked) {
                category.locked = false
                store.deleteCategory(category.categoryId)
            } else {
                store.saveCategory(category, false)
                category.locked = true
            }

            // The icon is worked out again from the new flag, so the row shows the new state
            // without a rebind.
            val icon = if (category.locked) {
                R.drawable.ic_password
            } else {
                R.drawable.ic_unlock
            }
            holder.icon?.setImageDrawable(ContextCompat.getDrawable(context, icon))
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.parental_category_adapter, viewGroup, false)

        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int = categoriesList.size
}
