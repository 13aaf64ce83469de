/*
 * Builds, shows and handles a dialog that creates a named list, public or private, holding the
 * given item. Validation and the API call run in a positive-button handler installed after show().
 * Because of that, the dialog stays open on bad input or a failed request and closes only when
 * creation succeeds.
 */
package ua.com.valvilix.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import ua.com.valvilix.R;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.util.ErrorHandler;

public class CreateListDialog {
  private ApiService service;
  private EditText nameInput;
  /**
   * 1 means public and 0 means private; the value is recomputed from the checkbox on each create
   * attempt.
   */
  private int visibility = 1;

  public CreateListDialog(int itemId, String type, Context context, Activity activity) {
    service = ApiClient.createAuthenticatedApi(context);
    final AlertDialog.Builder builder =
        new AlertDialog.Builder(context);
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.dialog_create_list2, null);
    nameInput = (EditText) dialogView.findViewById(R.id.name);
    final CheckBox privateCheckbox = (CheckBox) dialogView.findViewById(R.id.private_list);
    builder
        .setPositiveButton(R.string.create_list, null)
        .setNegativeButton(R.string.cancel, null)
        .setView(dialogView);

    final AlertDialog dialog = builder.create();
    // getButton returns the buttons only once the dialog is shown, so show() must come before the
    // listeners below; setting them there also replaces the default click handling that would
    // dismiss the dialog.
    dialog.show();

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The name is trimmed first: "  abc " becomes "abc", length 3, so it is rejected as too
        // short; names need at least 5 characters after trimming.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
          nameInput.setError(context.getString(R.string.error_field_required));
        } else if (name.length() < 5) {
          nameInput.setError(context.getString(R.string.error_field_short));
        } else {
          visibility = privateCheckbox.isChecked() ? 0 : 1;
          Call<SlugRef> call = service.createList(name, type, visibility, itemId);
          call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
              if (!response.isSuccessful()) {
                ErrorHandler.showHttpError(context, response.code());
              } else {
                ErrorHandler.showToast(context, context.getString(R.string.list_created));
                dialog.dismiss();
              }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
              ErrorHandler.showInternetError(context);
            }
          });
        }
      }
    });
  }
}
