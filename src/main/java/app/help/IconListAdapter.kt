/*
 * Shows each string of items as a row with the icon at the same index of iconResIds, tinted with
 * mutedColor and sized through the activity's toPx.
 */
package app.help

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.util.AppUtils
import com.alrera.mobilehelper.MainActivity

/** List rows with a tinted leading icon and text. */
class IconListAdapter(
    val activity: MainActivity,
    items: Array<String>,
    val iconResIds: IntArray
) : ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = super.getView(position, convertView, parent) as TextView
        // mutate keeps the tint off other drawables from the same resource; a missing iconResIds
        // entry or a null drawable throws.
        val icon = AppUtils.loadDrawable(v.context, iconResIds[position])!!.mutate()
        icon.setTint(activity.mutedColor)
        // Explicit bounds are required because setCompoundDrawablesRelative draws the icon at its
        // current bounds.
        icon.setBounds(0, 0, activity.toPx(22), activity.toPx(22))
        v.setCompoundDrawablesRelative(icon, null, null, null)
        v.compoundDrawablePadding = activity.toPx(16)
        v.setPaddingRelative(activity.toPx(24), activity.toPx(12), activity.toPx(24), activity.toPx(12))
        v.minHeight = activity.toPx(56)
        v.gravity = Gravity.CENTER_VERTICAL
        v.setTextColor(activity.textColor)
        v.textSize = 16f
        return v
    }
}
