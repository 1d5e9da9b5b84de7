package popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.wheel.WheelView

/**
 * The list of downloaded languages shown under the source or target label. Picking one closes the
 * popup and hands its display name to onSelected.
 */
class LanguagePopupWindow(
    context: Context,
    private val onSelected: (String) -> Unit,
) : PopupWindow(context) {

    private val wheel: WheelView

    init {
        contentView = LayoutInflater.from(context).inflate(LayoutRes2.pop_translate_downloaded_list, null)
        wheel = contentView.findViewById(ResourceIds.wheel)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wheel.onItemSelected = { name ->
            dismiss()
            onSelected(name)
        }
    }

    fun setLanguages(names: Array<String>) {
        wheel.setData(names.toList())
    }
}
