/*
 * Builds toasts from an inflated layout whose icon and background follow a style code, with any
 * unknown code getting the info look. makeText is the only path that sets customView, and setText
 * needs customView to change the text after creation, so a CustomToast built directly with its
 * constructor throws on setText.
 */
package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import com.velbevel.naturalplus.R

class CustomToast(private val context: Context) : Toast(context) {
    private var customView: View? = null
    /**
     * Holds the style code that makeText passes to setStyle.
     */
    private var style = 0

    companion object Factory {

        private var toastCount = 1

        fun makeText(
            context: Context, text: String?, duration: Int,
            style: Int
        ): CustomToast {

            val toast = CustomToast(context)
            val layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so the layout's root becomes the whole toast view.
            val view: View = layoutInflater.inflate(R.layout.custom_toast_container, null)
            val iconView: ImageView = view.findViewById(R.id.icon)!!
            val textView: TextView = view.findViewById(R.id.text)!!
            val background: Int
            // For example, style 2 gives the alert icon and the warn background, while 0 or any
            // code outside 1 to 3 takes the else branch.
            when (style) {
                TypedToastStyles.SUCCESS -> {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right_tick))
                    background = R.drawable.custom_toast_success_background
                }
                TypedToastStyles.WARN -> {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alert))
                    background = R.drawable.custom_toast_warn_background
                }
                TypedToastStyles.ERROR -> {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_error))
                    background = R.drawable.custom_toast_error_background
                }
                else -> {
                    iconView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_information
                        )
                    )
                    background = R.drawable.custom_toast_info_background
                }

            }

            view.background = ContextCompat.getDrawable(context, background)

            textView.text = text

            toast.duration = duration
            toast.view = view
            // Sets customView, which later setText calls depend on to find the text view.
            setCustomView(toast, view)
            toast.setStyle(style)

            return toast
        }

        private fun setCustomView(toast: CustomToast, view: View) {
            toast.customView = view
        }
    }

    /**
     * IntDef lets lint flag values other than these three where the annotation is applied;
     * makeText's style parameter is not annotated, so any Int is accepted there.
     */
    @IntDef(
        TypedToastStyles.SUCCESS,
        TypedToastStyles.WARN,
        TypedToastStyles.ERROR
    )
    annotation class TypedToastStyles {
        companion object {
            const val SUCCESS = 1
            const val WARN = 2
            const val ERROR = 3
        }
    }

    override fun setText(resId: Int) {
        // Resolves the resource to a string and routes it through setText(CharSequence), so both
        // overloads share the customView check.
        setText(context.getString(resId))
    }

    override fun setText(s: CharSequence) {
        // customView is null only when the toast was not made by makeText.
        if (customView == null) throw RuntimeException("This Toast was not created with Toast.makeText()")

        // Looks up the text view by id on each call instead of keeping a reference to it.
        val textView: TextView = customView!!.findViewById(R.id.text)!!
        textView.text = s
    }

    fun setStyle(style: Int) {
        this.style = style
    }
}
