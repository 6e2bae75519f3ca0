/*
 * Shows a form as one labelled edit box per field, with a submit button last. Each FormFieldView
 * writes what the user types back into its own rendering and calls onTextChanged. On submit,
 * FormView reads those texts from its field views in order and passes them to onFormCompleted.
 * render rebuilds every field view from the given field renderings, so the text shown after a
 * render is whatever those renderings carry.
 */
package zendesk.ui.android.conversation.form

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** A field of a shown form, with the [value] the user has typed. */
public data class DisplayedField(val index: Int, val value: String)

/** A shown form, with the fields the user has filled in so far. */
public data class DisplayedForm(val formId: String, val fields: List<DisplayedField>)

/**
 * A form field: its [label] and the [text] typed in it, for the [field] of type T.
 */
public data class FormFieldRendering<T>(
    val field: T? = null,
    val label: String = "",
    val text: String = "",
    val onTextChanged: (String) -> Unit = {},
)

/**
 * A form: its [fields] and a button labelled [submitText] that hands the typed texts, in field
 * order, to [onFormCompleted].
 */
public data class FormRendering(
    val fields: List<FormFieldRendering<*>> = emptyList(),
    val submitText: String = "",
    val onFormCompleted: (List<String>) -> Unit = {},
)

public class FormFieldView<T>(context: Context) : LinearLayout(context) {
    internal var rendering = FormFieldRendering<T>()
        private set
    private val labelView = TextView(context)
    private val editText = EditText(context)

    init {
        orientation = VERTICAL
        addView(labelView)
        addView(editText)
        editText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: android.text.Editable?) {
                // Fires only when the text really differs. The setText in render passes the
                // rendering's own text, so it triggers no callback.
                if (s.toString() != rendering.text) {
                    // The rendering is updated before the callback, so the submit button reads the
                    // new text even if the callback renders nothing.
                    rendering = rendering.copy(text = s.toString())
                    rendering.onTextChanged(rendering.text)
                }
            }
        })
    }

    public fun render(renderingUpdate: (FormFieldRendering<T>) -> FormFieldRendering<T>) {
        rendering = renderingUpdate(rendering)
        labelView.text = rendering.label
        // Skipped when the text is equal, which keeps the cursor where the user left it.
        if (editText.text.toString() != rendering.text) editText.setText(rendering.text)
    }
}

public class FormView(context: Context) : LinearLayout(context) {
    internal var rendering = FormRendering()
        private set
    private val fieldViews = mutableListOf<FormFieldView<Any?>>()
    private val submitView = Button(context)

    init {
        orientation = VERTICAL
        submitView.setOnClickListener { rendering.onFormCompleted(fieldViews.map { it.rendering.text }) }
    }

    public fun render(renderingUpdate: (FormRendering) -> FormRendering) {
        rendering = renderingUpdate(rendering)
        // Removes the submit button too; it is added back at the end, so it always stays below the
        // fields.
        removeAllViews()
        fieldViews.clear()
        rendering.fields.forEach { field ->
            @Suppress("UNCHECKED_CAST")
            val fieldView = FormFieldView<Any?>(context).apply { render { field as FormFieldRendering<Any?> } }
            fieldViews += fieldView
            addView(fieldView)
        }
        submitView.text = rendering.submitText
        addView(submitView)
    }
}
