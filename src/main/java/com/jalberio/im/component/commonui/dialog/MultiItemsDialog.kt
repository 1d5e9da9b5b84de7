/*
 * Shows a dialog that lists caller-supplied labelled actions, one row per item, with a cancel
 * button. The item views are rebuilt from the items list each time updateItems runs: once when the
 * view is inflated and again on every applySkin call. Tapping a row runs its action and then
 * dismisses the dialog. showOnce is the entry point, and it skips showing when a fragment with the
 * class-name tag already exists.
 */
package com.jalberio.im.component.commonui.dialog

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import app.binding.DialogMultiItemsBinding
import app.res2.ColorIds
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.R

class MultiItemsDialog(val items: List<DialogItem>) : CommonDialogFragment() {
  /**
   * When the framework recreates the fragment, it uses this no-argument constructor, so items is
   * empty in that case.
   */
  constructor() : this(emptyList())

  data class DialogItem(val name: String, val action: () -> Unit)

  lateinit var binding: DialogMultiItemsBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A restored instance has lost its items, because the lambdas cannot be saved, so it closes
    // itself instead of showing an empty list.
    if (savedInstanceState != null) dismissAllowingStateLoss()
  }

  private fun updateItems() {
    val binding = binding
    // Clearing the container first means each later call from applySkin replaces the rows instead
    // of adding duplicates.
    binding.itemsContainer.removeAllViews()

    items.forEachIndexed { index, item ->
      val text =
        TextView(context).apply {
          layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 58.dpToPx())
          gravity = Gravity.CENTER
          setText(item.name)
          setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
          // Colours and drawables are resolved from the current theme on each rebuild, which is
          // how applySkin repaints the rows.
          setTextColor(ThemeUtils.resolveThemeColor(ColorIds.dialog_bottom_confirm_text_color))
          typeface = ResourcesCompat.getFont(requireContext(), R.font.manrope_medium)
        }

      binding.itemsContainer.addView(text)

      // Dividers go only between rows, so three items give five children: row, divider, row,
      // divider, row.
      if (index != items.lastIndex) {
        val divider =
          View(context).apply {
            background = ThemeUtils.getThemeDrawable(ColorIds.dialog_bottom_divider_color)
            // The height of 1 is in raw pixels, not dp.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
          }

        binding.itemsContainer.addView(divider)
      }

      // The action runs before the dismiss, so it still executes while the fragment is attached.
      text.invokeThrottled {
        item.action()
        dismissAllowingStateLoss()
      }
    }

    binding.cancelButton.invokeThrottled { dismissAllowingStateLoss() }
  }

  override fun initView(inflater: LayoutInflater): View {
    binding = DialogMultiItemsBinding.inflate(inflater)
    updateItems()

    return binding.root
  }

  override fun applySkin() {
    updateItems()
  }

  companion object {
    fun showOnce(fm: FragmentManager, vararg items: DialogItem) {
      // The tag is the class simple name, which is the same tag passed to showDialogIfNotShown
      // below.
      if (fm.findFragmentByTag(MultiItemsDialog::class.java.simpleName) != null) return

      MultiItemsDialog(items.toList()).showDialogIfNotShown(fm, MultiItemsDialog::class.java.simpleName)
    }
  }
}
