/*
 * Walks a view tree depth-first, parents before children in child order, to read what a page shows
 * and to locate views the way a person would: by their text, their content description, or a text
 * field's hint. Every lookup returns the first match in that order, so an outer match wins over
 * one nested inside it. The text and label lookups stop at any view that is not VISIBLE, so a
 * hidden group hides its whole subtree, while the hint lookup does not check visibility.
 */
package support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/** Finds what the page shows, by text or accessible name, as a person would. */
public final class Views {
    private Views() {}

    /**
     * Gives an empty list when the root itself is not visible.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both stop the walk here, so children marked VISIBLE under a hidden
        // parent are still left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and typed text are collected;
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The first visible view of this type whose text or content description is exactly this. */
    public static <T extends View> T find(View view, String label, Class<T> type) {
        // The untyped search finds the earliest match anywhere below; if it already has the wanted
        // type, or nothing matches at all, that is the answer, since casting null gives null.
        View found = find(view, label);
        if (found == null || type.isInstance(found)) return type.cast(found);
        // The earliest match has the wrong type, so each child is searched again with the type
        // check; a childless wrong match returns null, letting a later match of the right type
        // still be found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T inner = find(((ViewGroup) view).getChildAt(i), label, type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** The text field whose hint is this. */
    public static TextInputLayout input(View view, String hint) {
        // Compares with the layout's own hint, not the inner edit field's text.
        if (view instanceof TextInputLayout && hint.contentEquals(((TextInputLayout) view).getHint())) return (TextInputLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextInputLayout found = input(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first visible view whose text or content description is exactly this. */
    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Text is checked before the content description; contentEquals makes both exact and
        // case-sensitive, so "Save " does not match "Save".
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view.getContentDescription() != null && label.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
