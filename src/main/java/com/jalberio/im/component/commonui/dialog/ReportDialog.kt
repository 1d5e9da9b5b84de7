/*
 * Offers four report reasons that all fire the same callback and then close. showOnce returns
 * early when a fragment tagged with this class's simple name exists. Otherwise it wraps the given
 * lambda in an OnClickListener and shows a new instance under that tag.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import app.binding.ReportDialogBinding
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

/**
 * The default listener ignores reports.
 */
class ReportDialog(
    val listener: OnClickListener = object : OnClickListener {
        override fun onReport() {}
    }
) : CommonDialogFragment() {
    lateinit var binding: ReportDialogBinding
    interface OnClickListener {
        fun onReport()
    }

    companion object {
        fun showOnce(fm: FragmentManager, report:()->Unit) {
            if (fm.findFragmentByTag(ReportDialog::class.java.simpleName) != null) {
                return
            }
            // Adapts the plain lambda to the OnClickListener interface the constructor expects.
            ReportDialog(object :OnClickListener{
                override fun onReport() {
                    report.invoke()
                }

            })
                .showDialogIfNotShown(fm, ReportDialog::class.java.simpleName)
        }

    }

    override fun initView(inflater: LayoutInflater): View {
        binding = ReportDialogBinding.inflate(inflater)
        // All four reasons call onReport with no argument, so the callback cannot tell which one
        // was chosen.
        binding.spam.clickWithDebounce {
            listener.onReport()
            dismiss()
        }
        binding.violence.clickWithDebounce {
            listener.onReport()
            dismiss()
        }
        binding.porn.clickWithDebounce {
            listener.onReport()
            dismiss()
        }
        binding.humi.clickWithDebounce {
            listener.onReport()
            dismiss()
        }

        // Cancel closes without calling onReport.
        binding.tvDialogCancel.setOnClickListener {
            dismiss()
        }

        return binding.root
    }
}
