/*
 * A dialog fragment with a title, a message and one positive button, configured by chained setters
 * that each store a value and return the same instance. onCreateView reads the stored values once,
 * when the view is inflated, so setters called after that do not change the shown view.
 */
package com.talberel.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.talberel.corelib.R

/**
 * 通用提示框：标题、内容和一个确认按钮，链式设置后 show
 */
class CommonDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    @StringRes
    private var positiveTextId = 0
    private var positiveListener: View.OnClickListener? = null

    fun setTitle(title: String): CommonDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String): CommonDialog {
        this.message = message
        return this
    }

    fun setPositiveButton(@StringRes textId: Int, listener: View.OnClickListener): CommonDialog {
        positiveTextId = textId
        positiveListener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_common, container, false)
        view.findViewById<TextView>(R.id.common_dialog_title).text = title
        view.findViewById<TextView>(R.id.common_dialog_message).text = message
        val positive = view.findViewById<TextView>(R.id.common_dialog_positive)
        // Zero is never a valid resource id, so zero skips setText.
        if (positiveTextId != 0) {
            positive.setText(positiveTextId)
        }
        // Without setPositiveButton this passes null and a tap runs no callback. Nothing here
        // dismisses the dialog, so a listener that should close it must do so itself.
        positive.setOnClickListener(positiveListener)
        return view
    }
}
