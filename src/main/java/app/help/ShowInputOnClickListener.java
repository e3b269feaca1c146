/*
 * Reveals a hidden text input when its button is clicked. The layout becomes visible, the button
 * is removed with GONE, and focus moves into the field so typing can start right away.
 */
package app.help;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ShowInputOnClickListener implements View.OnClickListener {
  public final TextInputLayout layout;

  public final MaterialButton button;

  public final TextInputEditText input;

  public ShowInputOnClickListener(TextInputLayout layout, MaterialButton button, TextInputEditText input) {
    this.layout = layout;
    this.button = button;
    this.input = input;
  }

  @Override
  public final void onClick(View view) {
    this.layout.setVisibility(View.VISIBLE);
    this.button.setVisibility(View.GONE);
    // Focus is requested after the layout is made visible, because a view inside a hidden parent
    // cannot take focus.
    this.input.requestFocus();
  }
}
